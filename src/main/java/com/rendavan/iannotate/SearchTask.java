/*
 * Searches a PDF for a string on a background AsyncTask, covering both the page text from
 * MuPDFCore and the annotation contents from the reader view. go cancels any running search, then
 * visits pages from the displayed page to the end and wraps around to the pages before it.
 * Subclasses get the collected SearchResultItem list in onTextFound. For text hits, copyLineText
 * finds the line under the hit rectangle and builds a snippet in which highlight wraps the match
 * in a coloured font tag. mWordRect and mStartIndex carry the last matched word and offset between
 * calls, so repeated matches inside one word move forward.
 */
package com.rendavan.iannotate;

import android.content.Context;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;

import com.rendavan.ia4.Annotation;
import com.rendavan.iannotate.model.SearchResultItem;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.mupdf.MuPDFReaderView;
import com.rendavan.iannotate.mupdf.TextWord;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchTask {
	protected static final String TAG = SearchTask.class.getSimpleName();
	private static final int SEARCH_PROGRESS_DELAY = 200;
	private final Context mContext;
	private final MuPDFCore mCore;
	/**
	 * Word and end offset of the previous text hit. copyLineText reads them when a word holds the
	 * search string more than once, so that the next hit starts after the last one; go resets
	 * both.
	 */
	public RectF mWordRect;
	public int mStartIndex;
	/**
	 * These characters are removed from the text around the highlighted match, so the inserted
	 * font tag is the only markup.
	 */
	private String REGEX = "[<>]";
	private final Handler mHandler;
	private AsyncTask<Void, Integer, ArrayList<SearchResultItem>> mSearchTask;
	private MuPDFReaderView pdfReaderView;

	public SearchTask(Context context, MuPDFCore core) {
		mContext = context;
		mCore = core;
		mHandler = new Handler();
	}

	protected abstract void onTextFound(String text, ArrayList<SearchResultItem> syncResults);

	public void stop() {
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
	}

	public void go(final String text, int direction,
			final int displayPage, final MuPDFReaderView readerView) {
		// Without a core there is nothing to search, and no task is started.
		if (mCore == null)
			return;

		// Any earlier search is cancelled first; a cancelled AsyncTask skips onPostExecute, so
		// only the latest query delivers results.
		stop();
		mWordRect = null;
		mStartIndex = 0;

		// Zero-based page where the search begins: with 10 pages and displayPage 7, pages 7 to 9
		// are visited, then 0 to 6.
		final int startIndex = displayPage;
		pdfReaderView = readerView;
		pdfReaderView.getAnnotationSource();
		mSearchTask = new AsyncTask<Void, Integer, ArrayList<SearchResultItem>>() {

			@Override
			protected ArrayList<SearchResultItem> doInBackground(Void... params) {
				int index;
				ArrayList<SearchResultItem> searchResult = new ArrayList<SearchResultItem>();
				// Counts pages visited, not page numbers, so progress runs from 0 to n-1 wherever
				// the search started.
				int pageProgress = 0;

				index = startIndex;
				// isCancelled is checked before each page, so stop() ends the loop between pages.
				while (index < mCore.countPages() && !isCancelled()) {
					searchResult.addAll(searchPage(pageProgress, index));
					searchResult.addAll(searchPageAnnotations(index));
					index++;
					pageProgress++;
				}

				index = 0;
				while (index < startIndex && !isCancelled()) {
					searchResult.addAll(searchPage(pageProgress, index));
					searchResult.addAll(searchPageAnnotations(index));
					index++;
					pageProgress++;
				}
				return searchResult;
			}

			private List<SearchResultItem> searchPageAnnotations(int index) {
				List<SearchResultItem> searchResultItemList = new ArrayList<SearchResultItem>();
				List<Annotation> annotationsList = pdfReaderView.getAnnotationSource().getIA4AnnotationForPage(index);

				if (annotationsList != null && !annotationsList.isEmpty()) {
					for (Annotation annot : annotationsList) {
						// Matching ignores case, and an annotation gives at most one result even
						// if its contents hold the text several times.
						if (annot.contents() != null
								&& !annot.contents().isEmpty()
								&& annot.contents().toLowerCase()
										.contains(text.toLowerCase())) {
							// The snippet runs from the first match to the last character of the
							// contents.
							String highlightText = highlight(annot.contents(), annot.contents()
									.toLowerCase().indexOf(text.toLowerCase()), (annot.contents()
									.length() - 1), text);
							// Type 2 marks an annotation hit and type 1 a text hit.
							// annot.pageIndex() is passed unchanged here, whereas text hits add
							// one to the zero-based index.
							SearchResultItem resultItem = new SearchResultItem(2,
									highlightText, annot.pageIndex(), null);
							resultItem.setAnnotation(annot);
							searchResultItemList.add(resultItem);
						}
					}
				}
				return searchResultItemList;
			}

			private ArrayList<SearchResultItem> searchPage(int pageProgress,
					int currentPageIndex) {
				// Reports how many pages have been visited so far.
				publishProgress(new Integer[] { pageProgress });
				ArrayList<SearchResultItem> mSearchTaskResults = new ArrayList<SearchResultItem>();
				RectF[] searchHits = mCore.searchPage(currentPageIndex, text);
				TextWord[][] textline = mCore.textLines(currentPageIndex);
				// Holds a hit whose line text could not be confirmed. The next hit either flushes
				// it or is merged into it.
				RectF reIterateRect = null;
				if (searchHits.length > 0) {
					for (int index = 0; index < searchHits.length; index++) {

						String textHighLighted = copyLineText(textline, searchHits[index], text);
						if (textHighLighted != null) {
							// A pending rectangle gets another try on its own before the confirmed
							// hit is added, which keeps the results in page order.
							if (reIterateRect != null) {
								String prevSearch = copyLineText(textline,reIterateRect, text);
								if (prevSearch != null) {
									mSearchTaskResults.add(new SearchResultItem(
											1, prevSearch,
											(currentPageIndex + 1), reIterateRect));
								}
								reIterateRect = null;
							}
							mSearchTaskResults.add(new SearchResultItem(
									1, textHighLighted,
									(currentPageIndex + 1), searchHits[index]));
						} else {
							if (reIterateRect == null) {
								reIterateRect = searchHits[index];
							} else {
								// The union covers a match that spans two word boxes. If the
								// merged box still fails, it stays pending and grows with the next
								// failing hit.
								reIterateRect.union(searchHits[index]);
								String prevSearch = copyLineText(textline, reIterateRect, text);
								if (prevSearch != null) {
									mSearchTaskResults.add(new SearchResultItem(
											1, prevSearch,
											(currentPageIndex + 1), reIterateRect));
									reIterateRect = null;
								}
							}
						}
					}
					// A pending rectangle left at the end of the page gets one last try.
					if (reIterateRect != null) {
						String prevSearch = copyLineText(textline,reIterateRect, text);
						if (prevSearch != null) {
							mSearchTaskResults.add(new SearchResultItem(
									1, prevSearch,
									(currentPageIndex + 1), reIterateRect));
						}
					}
				}
				return mSearchTaskResults;
			}

			@Override
			protected void onPostExecute(ArrayList<SearchResultItem> result) {
				onTextFound(text, result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		};
		mSearchTask.execute();
	}

	/**
	 * Copy text from the document
	 * 
	 * @param selectBox
	 *            Selected area on screen
	 */
	public String copyLineText(TextWord[][] textLines,RectF selectBox, String searchStr) {
		String textHighlighted = null;

		// Returns null when the lines or the box are missing, when no line overlaps the box, or
		// when a word under the box does not read as the search text.
		if (textLines == null || selectBox == null)
			return null;

		ArrayList<TextWord[]> lines = new ArrayList<TextWord[]>();
		TextWord wordRect = null;
		TextWord[] completeLine = null;
		for (TextWord[] line : textLines) {
			// Keeps every line whose first word overlaps the box vertically.
			if (line[0].bottom > selectBox.top
					&& line[0].top < selectBox.bottom) {
				lines.add(line);
			}
		}

		// With several overlapping lines, every word that fully contains the box must equal the
		// search text, ignoring case. The line used is the last one whose first word spans the box
		// from top to bottom.
		if (lines.size() > 1) {
			for (TextWord[] mline : lines) {
				if (mline.length > 0) {
					for (int i = 0; i < mline.length; i++) {
						TextWord word = mline[i];
						if (word.top <= selectBox.top
								&& word.bottom >= selectBox.bottom
								&& word.left <= selectBox.left
								&& word.right >= selectBox.right) {
							String subString = word
									.getSubString(selectBox);
							if (!(searchStr.equalsIgnoreCase(subString))) {
								return null;
							}
						}
					}
				}
			}
			for (TextWord[] mLine : lines) {
				if (mLine[0].top <= selectBox.top
						&& mLine[0].bottom >= selectBox.bottom) {
					completeLine = mLine;
				}
			}
		} else if (!lines.isEmpty()) {
			TextWord[] mline = lines.get(0);
			if (mline.length > 0) {
				for (int i = 0; i < mline.length; i++) {
					TextWord word = mline[i];
					if (word.top <= selectBox.top
							&& word.bottom >= selectBox.bottom
							&& word.left <= selectBox.left
							&& word.right >= selectBox.right) {
						String subString = word.getSubString(selectBox);
						if (!(searchStr.equalsIgnoreCase(subString))) {
							return null;
						}
					}
				}
			}
			completeLine = lines.get(0);
		} else {
			return null;
		}

		if (completeLine != null) {

			TextWord[] line = completeLine;
			// If the line spans both the top and the bottom of the box, only words that overlap
			// the box's x-range count. Otherwise the range stays open on the side the line does
			// not cover.
			boolean firstLine = line[0].top <= selectBox.top;
			boolean lastLine = line[0].bottom >= selectBox.bottom;
			float start = Float.NEGATIVE_INFINITY;
			float end = Float.POSITIVE_INFINITY;
			if (firstLine && lastLine) {
				start = Math.min(selectBox.left, selectBox.right);
				end = Math.max(selectBox.left, selectBox.right);
			} else if (firstLine) {
				start = selectBox.left;
			} else if (lastLine) {
				end = selectBox.right;
			}
			// startIndex stays -1 until a word overlaps the range; lastIndex is where the last
			// such word ends in the joined line text.
			int startIndex = -1;
			int lastIndex = 0;

			StringBuilder text = new StringBuilder();
			for (TextWord word : line) {
				if (word.right > start && word.left < end) {
					wordRect = word;
					// If this word holds the search string twice and is the word of the previous
					// hit, the offset continues from mStartIndex, so the later occurrence is used.
					if ((wordRect.w.indexOf(searchStr) != wordRect.w
							.lastIndexOf(searchStr))
							&& mWordRect != null && mWordRect.equals(wordRect)) {
						startIndex = mStartIndex;
					}
					// Only the first word of a query with several words locates the start.
					String firstWordSearchString = searchStr.split(" ")[0];
					if (startIndex == -1) {
						if (text.length() > 0) {
							// Adding text.length() + 1 turns the offset inside the word into a
							// line offset that counts the space added before this word. For
							// example, with text "the big" (7 chars) and a match at 0 in "cat",
							// the result is 8.
							startIndex = word.w.toLowerCase().indexOf(
									firstWordSearchString.toLowerCase())
									+ text.length() + 1;
						} else {
							startIndex = word.w.toLowerCase().indexOf(
									firstWordSearchString.toLowerCase());
						}
					} else {
						// Once an offset is known, the next occurrence is searched from that
						// position inside the word and the distance moved is added; earlier words
						// add one for the joining space.
						startIndex = startIndex
								+ (word.w.toLowerCase().indexOf(firstWordSearchString.toLowerCase(), (startIndex - text.length())) - (startIndex - text.length()))
								+ (text.length() > 0 ? 1 : 0);
					}
					lastIndex = word.w.length() + text.length();
				}
				if (text.length() > 0) {
					text.append(' ');
				}
				text.append(word.w);
			}
			// The match ends here, and this value becomes mStartIndex, so a repeat inside the same
			// word is searched after it.
			int endIndex = startIndex + searchStr.length();
			// A snippet is built only when some word overlapped the range.
			if (startIndex != -1 && lastIndex != 0) {
				mWordRect = wordRect;
				mStartIndex = endIndex;
				textHighlighted = highlight(text.toString(), startIndex, lastIndex,searchStr.trim());
			}
		}
		return textHighlighted;
	}

	private String highlight(String lineText, int startIndex, int lastIndex,
			String searchStr) {
		StringBuilder highlightedTextLine = new StringBuilder();
		// If the query occurs exactly once in lineText, ignoring case, that occurrence is wrapped.
		// For example, "Big cat" with "cat" gives "Big <font color='#00ccb3'>cat</font>".
		// Otherwise the branch below highlights word by word.
		int firstIndex = lineText.toLowerCase().indexOf(searchStr.toLowerCase());
		int endIndex = lineText.toLowerCase().lastIndexOf(searchStr.toLowerCase());
		String highlightText = null;
		if(firstIndex!=-1 && endIndex!=-1 && firstIndex == endIndex)
		{
			highlightedTextLine.append(lineText.substring(0,firstIndex)
					.replaceAll(REGEX, ""));
			highlightText = "<font color='#00ccb3'>" + lineText.substring(firstIndex,firstIndex+searchStr.length()) + "</font>";
			highlightedTextLine.append(highlightText);
			highlightedTextLine.append(lineText.substring(firstIndex+searchStr.length(),lineText.length())
					.replaceAll(REGEX, ""));
		}
		else
		{
			String subString = "";
			// When the line is longer, lastIndex+1 takes in the character after the last word;
			// otherwise the slice ends at the end of the line.
			if(lineText.length()>lastIndex){
				subString = lineText.substring(startIndex, lastIndex+1);
			}else{
				subString = lineText.substring(startIndex,lastIndex);
			}
			String[] stringsArray = subString.split(" ");
			String[] searchArray = searchStr.split(" ");
			// Each space-separated piece is matched against the query word at the same position,
			// and only the matched part of the piece is wrapped.
			for (int i=0; i<stringsArray.length && i<searchArray.length;i++) 
			{
				int index = stringsArray[i].toLowerCase().indexOf(searchArray[i].toLowerCase());
				if(index!= -1){
					String subStr = stringsArray[i].substring(index, searchArray[i].length()+index);
					StringBuilder textBuilder = new StringBuilder();
					highlightText = "<font color='#00ccb3'>" + subStr + "</font>";
					if (index == 0) {
						textBuilder.append(highlightText);
						if (subStr.length() < stringsArray[i].length()) {
							textBuilder.append(stringsArray[i].substring(subStr.length(),
									stringsArray[i].length()));
						}
						textBuilder.append(" ");
					} else {
						textBuilder.append(stringsArray[i].substring(0, index));
						textBuilder.append(highlightText);
						if (subStr.length() + index < stringsArray[i].length()) {
							textBuilder.append(stringsArray[i].substring(
									subStr.length() + index,
									stringsArray[i].length()));
						}
					}
					stringsArray[i] = textBuilder.toString();
				}
			}
			highlightedTextLine.append(lineText.substring(0,startIndex)
					.replaceAll(REGEX, ""));
			for (int i = 0; i < stringsArray.length; i++) {
				if (i > 0) {
					highlightedTextLine.append(" ");
				}
				highlightedTextLine.append(stringsArray[i]);
			}
			// The text after lastIndex+1 is appended only when the line reaches past lastIndex.
			if (lineText.length() > lastIndex) {
				highlightedTextLine.append(lineText.substring(lastIndex + 1,
						lineText.length()).replaceAll(REGEX, ""));
			}
		}
		return highlightedTextLine.toString();
	}

	public void cancleSearchTask() {
		// Unlike stop, this keeps mSearchTask set and has no null check, so go must have started a
		// task first.
		mSearchTask.cancel(true);
	}

}
