package com.rendavan.iannotate.view;

import com.rendavan.iannotate.model.TextLine;

import java.util.ArrayList;

final class LineRangeCollector {
	// Adds the lines from start (inclusive) to end (exclusive) that exist in the array
	static void addLines(TextLine[] lines, int start, int end, ArrayList<TextLine> textLines) {
		// A one-line range is added without checking the index. Only the loop skips indices at or
		// past lines.length.
		if (start == end - 1) {
			textLines.add(lines[start]);
		} else {
			for (; start < end; start++) {
				if (lines.length > start) {
					textLines.add(lines[start]);
				}
			}
		}
	}
}
