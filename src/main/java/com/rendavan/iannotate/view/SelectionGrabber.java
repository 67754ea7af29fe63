package com.rendavan.iannotate.view;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.rendavan.iannotate.model.PageText;
import com.rendavan.iannotate.model.TextBlock;
import com.rendavan.iannotate.model.TextLine;
import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.mupdf.TextChar;
import com.rendavan.iannotate.mupdf.TextWord;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.GeometryUtils;

import java.util.ArrayList;

/*
 * Selects the text covered by a selection rectangle: whole words on the inner lines and characters on the first
 * and last lines. It invokes callbacks that allow the user to do custom actions on the selection. The
 * TextSelectionListener subclasses receive the lines, chars and words of the selection (through callbacks)
 */

public class SelectionGrabber {
    private static final String TAG = SelectionGrabber.class.getSimpleName();

    public SelectionListener selectionListener = null;
    public SelectionResetter selectionResetter = null;
    public RectF selection;
    private RectF lastSelection;
    private MuPDFView.Mode mode;
    // Set by selectText when the selection's start point lies after its end point
    private boolean selectionInverted;
    PageText pageText;
    private SparseArray blockLines;
    private SparseArray blockRects;
    /**
     * Static, so every grabber shares it. selectText sets it when a selection is accepted, and
     * hands it to selectionResetter when neither corner hits a block.
     */
    private static RectF sharedSelection;

    /**
     * initBlocks reads pageText.blocks right away, so pageText and its blocks array must not be
     * null.
     */
    public SelectionGrabber(RectF rect, PageText pageText, MuPDFView.Mode mode) {
        selection = rect;
        this.pageText = pageText;
        this.mode = mode;
        initBlocks();
    }

    // Find index of the text block that fully contains given point
    private int findBlockIndex(PointF point) {
        // Returns the first block whose bounds contain the point, or -1 if none do. Blocks with
        // null bounds are skipped, and on overlap the earlier block wins.
        int idx = -1;
        TextBlock[] blocks = pageText.blocks;
        for (int i = 0; i < blocks.length; i++) {
            RectF block = blocks[i].getBounds();
            if (block != null && GeometryUtils.containsPoint(block, point)) {
                DebugLog.log();
                idx = i;
                break;
            }

        }
        return idx;
    }

    // Find index of the line that fully contains given point
    private static int findLineIndex(TextLine[] lines, PointF point) {
        // Returns the first line that contains the point, or the first line whose top is below the
        // point (the point sits in a gap above it). If no line matches, the last line's position
        // is returned. -1 only means lines is null or holds no lines.
        int idx = -1;
        RectF lnRect;
        if (lines != null) {
            for (TextLine line : lines) {
                if (line != null) {
                    idx++;
                    lnRect = line.getBounds();
                    if ((point.y >= lnRect.top && GeometryUtils.containsPoint(lnRect, new PointF(point.x, point.y)))
                            || point.y < lnRect.top) {
                        break;
                    }
                }
            }
        }
        return idx;
    }

    // Find the full rectangle of the word containing given point
    public static RectF findWordAt(PointF point, PageText pageText) {
        // Returns the word under the point, or null when no block, line or word contains it. All
        // bounds tests include the edges.
        if (pageText == null)
            return null;
        
        TextBlock[] blocks = pageText.blocks;
        if (blocks == null)
            return null;
        
        for (TextBlock block : blocks) {
            if (block == null)
                continue;
            RectF blockRect = block.getBounds();
            if (blockRect.left <= point.x && blockRect.right >= point.x && blockRect.top <= point.y
                    && blockRect.bottom >= point.y) {
                TextLine[] lines = block.lines;
                // Counts every entry, null ones too, so it stays equal to the array index used for
                // lines[lineIdx].
                int lineIdx = 0;
                for (TextLine line : lines) {
                    if (line != null) {
                        RectF lineRect = line.getBounds();
                        if (lineRect.left <= point.x && lineRect.right >= point.x && lineRect.top <= point.y
                                && lineRect.bottom >= point.y) {
                            
                            for (TextWord word : line.words) {
                                if (word.left <= point.x && word.right >= point.x && word.top <= point.y
                                        && word.bottom >= point.y) {
                                 
                                	// Only one neighbour is used: the next line if it overlaps,
                                	// otherwise the previous one. Top and bottom are both trimmed
                                	// by the same offset.
                                	RectF wordRect;
                                    TextLine currentLine = lines[lineIdx];
                                    RectF nextLineRect;
                                    float offset;
                                    // Shrink the word by the overlap with the next line
                                    if (lineIdx + 1 < lines.length
                                            && GeometryUtils.containsPoint(nextLineRect = lines[lineIdx + 1].getBounds(),
                                                    new PointF(nextLineRect.left, nextLineRect.top))
                                            && (offset = currentLine.getBounds().bottom - nextLineRect.top) > 0) {
                                        // The extra 0.01 moves the edges just past the overlap.
                                        // Example: line bottom 110 and next top 105 give offset
                                        // 5.01, so the word loses 5.01 at its top and bottom.
                                        offset = offset + 0.01f;
                                        wordRect = new RectF(word.left, word.top + offset, word.right,
                                                word.bottom - offset);
                                    } else if (lineIdx - 1 >= 0) {
                                        // Otherwise shrink it by the overlap with the previous line
                                    	RectF topLineRect = lines[lineIdx - 1].getBounds();
                                        if (GeometryUtils.containsPoint(topLineRect, new PointF(
                                                topLineRect.left, topLineRect.top))) {
                                            offset = topLineRect.bottom - currentLine.getBounds().top;
                                            if (offset > 0) {
                                                offset = offset + 0.01f;
                                                wordRect = new RectF(word.left, word.top + offset, word.right,
                                                        word.bottom - offset);
                                            } else {
                                                wordRect = null;
                                            }
                                        } else {
                                            wordRect = null;
                                            
                                        }
                                    } else {
                                        wordRect = null;
                                    }
                                    if (wordRect == null) {
                                        // With no overlap on either side, the word's own bounds
                                        // are returned unchanged.
                                        wordRect = word;
                                    }
                                    return wordRect;
                                }
                            }
                        }
                    }
                    lineIdx++;
                }

            }

        }
        return null;
    }

    /**
     * Static, so this clears the selection for every grabber.
     */
    public static void clearSharedSelection() {
    	sharedSelection = null;
    }
    
    // Passes the given lines to the listener: characters within the selection
    // bounds on the first and last lines, whole words on the lines between
    private void appendLines(ArrayList<TextLine> textLines, TextSelectionListener listener) {
        // The first line keeps characters from the upper point's x to its end and the last line
        // keeps them up to the lower point's x. Lines in between pass whole words. An empty list sends no
        // callbacks but still records lastSelection.
        int i = -1;
        float leftBound;
        float rightBound;
        for (TextLine textLine : textLines) {
            i++;

            if (i == 0 && i == textLines.size() - 1) {
            	// A single line takes min and max, so a backwards drag still works. Example: left
            	// 200 and right 80 give the range 80..200.
            	leftBound = Math.min(selection.left, selection.right);
            	rightBound = Math.max(selection.left, selection.right);
            } else if (i == 0) {
            	leftBound = selectionInverted ? selection.right : selection.left;
            	rightBound = Float.POSITIVE_INFINITY;
            } else if (i == textLines.size() - 1) {
            	leftBound = Float.NEGATIVE_INFINITY;
            	rightBound = selectionInverted ? selection.left : selection.right;
            } else {
            	leftBound = Float.NEGATIVE_INFINITY;
            	rightBound = Float.POSITIVE_INFINITY;
            }

            // Sent even for a null line, so each list entry yields exactly one start/end pair.
            listener.onStartLine();

            if (textLine != null) {
                if (i != 0 && i != textLines.size() - 1) {
                    TextWord[] textWords = textLine.words;
                    for (TextWord word : textWords) {
                        listener.onWord(word);
                    }
                } else {
                    TextWord[] textWords = textLine.words;
                    for (TextWord word : textWords) {
                    	ArrayList<TextChar> charArray = word.charArray;
                    	for (TextChar c : charArray) {
                    		// A character must lie wholly inside the bounds, so one that straddles
                    		// a bound is dropped.
                    		if (c.left >= leftBound && c.right <= rightBound) {
                    			listener.onChar(c, word, textLine);
                    		}
                    	}
                    }
                }
            }
		    listener.onEndLine();
        }
        // Set state
        lastSelection = new RectF(selection);
    }

    // Find index of the text block that is nearest to the given point
    private int nearestBlockIndex(PointF point) {
        // Distance from the point to the closest spot on each block's bounds. Example: block x
        // 0..100, y 0..50 and point (130, 20) clamp to (100, 20), giving distance 30. A block at
        // distance 0 is never chosen.
        int idx = -1;
        TextBlock[] blocks = pageText.blocks;
        float min = Float.MAX_VALUE;

        for (int i = 0; i < blocks.length; i++) {
            DebugLog.log();
            RectF r = blocks[i].getBounds();
            if (r != null) {
                float minX = r.left;
                float maxX = r.right;
                float minY = r.top;
                float maxY = r.bottom;
                float pX = point.x < minX ? minX : point.x > maxX ? maxX : point.x;
                float pY = point.y < minY ? minY : point.y > maxY ? maxY : point.y;
                float diffX = point.x - pX;
                float diffY = point.y - pY;
                float dist = (float) Math.sqrt(diffX * diffX + diffY * diffY);
                if ((dist != 0 && dist < min)) {
                    DebugLog.log();
                    min = dist;
                    idx = i;
                }
            }
        }

        // When no block qualifies, blocks[0] is treated as the top block and the last entry as the
        // bottom one. A point above the first or below the last snaps to it; otherwise -1 is
        // returned.
        if (idx == -1 && blocks.length > 0) {
            RectF r1 = blocks[0].getBounds();
            new StringBuilder("##Grabber select min -1 block ").append(r1.toShortString()).append(" point ")
                    .append(point.toString());
            DebugLog.log();
            if (r1.top > point.y) {
                DebugLog.log();
                return 0;
            }

            RectF r2 = blocks[blocks.length - 1].getBounds();
            if (r2.bottom < point.y) {
                return blocks.length - 1;
            }
        }
        return idx;
    }

    // Build up lookup maps for TextBlocks and bounding Rects
	private void initBlocks() {
		// blockLines and blockRects use the same indices as pageText.blocks, so block indices can
		// key them directly. A null block entry would throw here.
		TextBlock[] blocks = pageText.blocks;
        blockLines = new SparseArray<TextLine[]>(blocks.length);
        blockRects = new SparseArray(blocks.length);

		for (int i = 0; i < blocks.length; i++) {
			final TextBlock block = blocks[i];
			final TextLine[] lines = block.lines;
			blockLines.append(i, lines);
			final RectF rect = block.getBounds();
			blockRects.append(i, rect);
		}
	}

    /**
     * Select and process the text within the current view selection
     * 
     * @param listener custom TextSelectionListener selection subclass 
     *   that can be used to implement custom selection handling.
     */
	public final boolean selectText(TextSelectionListener listener) {
		if (lastSelection != null && lastSelection.equals(selection)) {
			DebugLog.log();
		}

		TextBlock[] blocks = pageText.blocks;
		// Bail early if nothing to process
		if (blocks == null || blocks.length == 0 || selection == null) {
			return false;
		}

        int firstBlock = 0;
        int lastBlock = 0;
        selectionInverted = false;
        
        // selPt1 is the selection's left/top corner and selPt2 its right/bottom corner. After a
        // backwards drag they may fall in reverse order, which is handled below.
        PointF selPt1 = new PointF(selection.left, selection.top);
        PointF selPt2 = new PointF(selection.right, selection.bottom);
        firstBlock = findBlockIndex(selPt1);
        lastBlock = findBlockIndex(selPt2);
        new StringBuilder("###Grabber selection block ").append(firstBlock).append(",").append(lastBlock);
        DebugLog.log();
        
        // Try to find the nearest point even if outside of the selection
        if (firstBlock == -1 && lastBlock == -1) {
        	// Neither corner is on text, so the last accepted selection is offered back to the
        	// resetter and nothing is selected.
        	if (sharedSelection != null && selectionResetter != null) {
        		selectionResetter.resetSelection(sharedSelection);
        	}

            return false;
        } else if (firstBlock == -1) {
            // Only one corner missed, so it snaps to the nearest block.
            firstBlock = nearestBlockIndex(selPt1);
        } else if (lastBlock == -1) {
            lastBlock = nearestBlockIndex(selPt2);
        }

        new StringBuilder("###Grabber selection block ").append(firstBlock).append(",").append(lastBlock);
        DebugLog.log();
        
        // Bail early if nothing to process
        if (firstBlock == -1 || lastBlock == -1) {
        	return false;
        }
        
        // Update shared selection
        sharedSelection = selection;
        
		// Single block: the range is found by line index alone.
		if (firstBlock == lastBlock) {
			ArrayList<TextLine> textLines = new ArrayList<TextLine>();
            
            TextLine[] lines = (TextLine[]) blockLines.get(firstBlock);
            int firstLine = findLineIndex(lines, selPt1);
            int lastLine = findLineIndex(lines, selPt2);

            // Lines are swapped so the range runs downward, and the listener is told the selection
            // was inverted.
            if (lastLine < firstLine) {
            	int temp = firstLine;
            	firstLine = lastLine;
            	lastLine = temp;
            	selectionInverted = true;
            	
            	// Invoke callback to indicate selection was inverted
            	if (selectionListener != null) {
            		selectionListener.onSelectionChanged();
            	}
            }
            new StringBuilder("##Grabber selection line ").append(firstLine).append(",").append(lastLine);
            DebugLog.log();
            
            // Bail early if nothing to process
            if (firstLine != -1 && lastLine != -1) {
            	lastLine = lastLine + 1;
            	LineRangeCollector.addLines(lines, firstLine, lastLine, textLines);
            }
            
            // Process the accumulated lines
            appendLines(textLines, listener);
            
			return true;
		}

        // Blocks are put in top-to-bottom index order before the lines are collected.
        if (lastBlock < firstBlock) {
        	int temp = firstBlock;
        	firstBlock = lastBlock;
        	lastBlock = temp;
        	PointF tempPt = selPt1;
        	selPt1 = selPt2;
        	selPt2 = tempPt;
        	selectionInverted = true;
        	// Invoke callback to indicate selection was inverted
        	if (selectionListener != null) {
        		selectionListener.onSelectionChanged();
        	}
        }
        
        // Get first block
        ArrayList<TextLine> textLines = new ArrayList<TextLine>();
        TextLine[] lines = (TextLine[]) blockLines.get(firstBlock);
        int firstLine = findLineIndex(lines, selPt1);
        // Bail if nothing to process
        if (firstLine != -1) {
            // The first block contributes every line from firstLine to its end.
            LineRangeCollector.addLines(lines, firstLine, lines.length, textLines);
        }
        
        // Get middle blocks
        for (int i = firstBlock + 1; i < lastBlock; i++) {
            lines = (TextLine[]) blockLines.get(i);
            LineRangeCollector.addLines(lines, 0, lines.length, textLines);
        }

        // Get last block
        lines = (TextLine[]) blockLines.get(lastBlock);
        int lastLine = findLineIndex(lines, selPt2);
        // Bail if nothing to process
        if (lastLine != -1) {
            lastLine = lastLine + 1;
            // The last block contributes from its first line through lastLine.
            LineRangeCollector.addLines(lines, 0, lastLine, textLines);
        }
        
        // Process the accumulated lines
        appendLines(textLines, listener);
        return true;
	}
}
