/*
 * Base for document search. startSearch runs a SearchAsyncTask over the PDF core, which calls
 * extractSnippet for each hit rectangle. extractSnippet picks the text line under the rectangle
 * and passes a character range to buildSnippet, which wraps the match in font markup. Subclasses
 * receive the finished results through onSearchComplete. lastMatchRect and lastMatchIndex carry
 * state between extractSnippet calls, so repeated occurrences of the query within one word advance
 * instead of repeating.
 */
package com.rendavan.iannotate;

import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;

import com.rendavan.annotate.AnnotationManager;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.mupdf.TextWord;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class SearchTaskBase {
    public static final String TAG = SearchTaskBase.class.getSimpleName();
    final BaseActivity activity;
    /**
     * The TextWord that last produced a snippet; lastMatchIndex holds that match's start plus the
     * query length.
     */
    public RectF lastMatchRect;
    public int lastMatchIndex;
    MuPDFCore core;
    private final Handler handler;
    /**
     * The running task; null before any search and after cancelSearch.
     */
    private AsyncTask searchTask;
    /**
     * Regex matching '<' or '>', stripped from text outside the highlight so that only the
     * inserted font tags remain as markup.
     */
    private String tagPattern = "[<>]";

    public abstract void onSearchComplete(SearchResults searchResults);

    public SearchTaskBase(BaseActivity baseActivity, MuPDFCore muPDFCore) {
        this.activity = baseActivity;
        this.core = muPDFCore;
        this.handler = new Handler();
    }

    // Wraps the matched query in highlight markup and strips angle brackets from the surrounding text.
    final String buildSnippet(String str, int i, int i2, String str2) {
        String[] split;
        StringBuilder sb = new StringBuilder();
        int indexOf = str.toLowerCase().indexOf(str2.toLowerCase());
        int lastIndexOf = str.toLowerCase().lastIndexOf(str2.toLowerCase());
        // Exactly one occurrence: that span is wrapped with its original casing. Example: "Big
        // Cat" with query "cat" gives "Big <font color='#00ccb3'>Cat</font>".
        if (indexOf != -1 && lastIndexOf != -1 && indexOf == lastIndexOf) {
            sb.append(str.substring(0, indexOf).replaceAll(this.tagPattern, ""));
            sb.append("<font color='#00ccb3'>" + str.substring(indexOf, str2.length() + indexOf) + "</font>");
            sb.append(str.substring(indexOf + str2.length(), str.length()).replaceAll(this.tagPattern, ""));
        } else {
            // Otherwise only the range i..i2 is highlighted, word by word; i2 counts as inclusive
            // when the text extends past it.
            if (str.length() > i2) {
                split = str.substring(i, i2 + 1).split(" ");
            } else {
                split = str.substring(i, i2).split(" ");
            }
            String[] split2 = str2.split(" ");
            // Word k of the range is matched against word k of the query, so a multi-word query
            // highlights aligned words, and unmatched words stay unchanged.
            for (int i3 = 0; i3 < split.length && i3 < split2.length; i3++) {
                int indexOf2 = split[i3].toLowerCase().indexOf(split2[i3].toLowerCase());
                if (indexOf2 != -1) {
                    String substring = split[i3].substring(indexOf2, split2[i3].length() + indexOf2);
                    StringBuilder sb2 = new StringBuilder();
                    String str3 = "<font color='#00ccb3'>" + substring + "</font>";
                    if (indexOf2 == 0) {
                        sb2.append(str3);
                        if (substring.length() < split[i3].length()) {
                            sb2.append(split[i3].substring(substring.length(), split[i3].length()));
                        }
                        sb2.append(" ");
                    } else {
                        sb2.append(split[i3].substring(0, indexOf2));
                        sb2.append(str3);
                        if (substring.length() + indexOf2 < split[i3].length()) {
                            sb2.append(split[i3].substring(indexOf2 + substring.length(), split[i3].length()));
                        }
                    }
                    split[i3] = sb2.toString();
                }
            }
            // Text before the range is appended with brackets removed, and so is text after it
            // when the string extends past i2.
            sb.append(str.substring(0, i).replaceAll(this.tagPattern, ""));
            for (int i4 = 0; i4 < split.length; i4++) {
                if (i4 > 0) {
                    sb.append(" ");
                }
                sb.append(split[i4]);
            }
            if (str.length() > i2) {
                sb.append(str.substring(i2 + 1, str.length()).replaceAll(this.tagPattern, ""));
            }
        }
        return sb.toString();
    }

    /**
     * Returns a highlighted snippet for a hit rectangle, or null when no line can be chosen, when
     * no usable match is found in the window, or when a word wholly containing the hit shows text
     * other than the query. Each inner array is one line, judged by its first word.
     */
    public final String extractSnippet(TextWord[][] textWordArr, RectF rectF, String str) {
        boolean z;
        boolean z2;
        TextWord[] textWord;
        String str2;
        if (textWordArr == null || rectF == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (TextWord[] textWordArr2 : textWordArr) {
            // A line overlaps the hit when its first word's vertical span intersects the
            // rectangle's.
            if (textWordArr2[0].bottom > rectF.top && textWordArr2[0].top < rectF.bottom) {
                arrayList.add(textWordArr2);
            }
        }
        if (arrayList.size() > 1) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                TextWord[] textWordArr3 = (TextWord[]) it.next();
                if (textWordArr3.length > 0) {
                    for (int i = 0; i < textWordArr3.length; i++) {
                        if (textWordArr3[i].top <= rectF.top && textWordArr3[i].bottom >= rectF.bottom && textWordArr3[i].left <= rectF.left && textWordArr3[i].right >= rectF.right && !str.equalsIgnoreCase(textWordArr3[i].getSubString(rectF))) {
                            return null;
                        }
                    }
                }
            }
            textWord = null;
            // Keep the last line that fully spans the match vertically.
            for (TextWord[] line : (ArrayList<TextWord[]>) arrayList) {
                if (line[0].top <= rectF.top) {
                    z2 = true;
                } else {
                    z2 = false;
                }
                if (line[0].bottom >= rectF.bottom) {
                    z = true;
                } else {
                    z = false;
                }
                if (z2 && z) {
                    textWord = line;
                }
            }
        } else if (!arrayList.isEmpty()) {
            TextWord[] textWordArr4 = (TextWord[]) arrayList.get(0);
            if (textWordArr4.length > 0) {
                for (int i2 = 0; i2 < textWordArr4.length; i2++) {
                    if (textWordArr4[i2].top <= rectF.top && textWordArr4[i2].bottom >= rectF.bottom && textWordArr4[i2].left <= rectF.left && textWordArr4[i2].right >= rectF.right && !str.equalsIgnoreCase(textWordArr4[i2].getSubString(rectF))) {
                        return null;
                    }
                }
            }
            textWord = (TextWord[]) arrayList.get(0);
        } else {
            textWord = null;
        }
        if (textWord == null) {
            return null;
        }
        // If the line spans the rectangle vertically, words must overlap its horizontal extent. If
        // it covers only the top, words to the right of the left edge count; if only the bottom,
        // words to the left of the right edge.
        boolean z3 = textWord[0].top <= rectF.top;
        boolean z4 = textWord[0].bottom >= rectF.bottom;
        float f = Float.POSITIVE_INFINITY;
        float f2 = Float.NEGATIVE_INFINITY;
        if (z3 && z4) {
            f2 = Math.min(rectF.left, rectF.right);
            f = Math.max(rectF.left, rectF.right);
        } else if (z3) {
            f2 = rectF.left;
        } else if (z4) {
            f = rectF.right;
        }
        int i3 = -1;
        int i4 = 0;
        StringBuilder sb = new StringBuilder();
        TextWord textWord2 = null;
        for (TextWord textWord3 : textWord) {
            // Only words in the window set the match start i3 and end i4, but every word is
            // appended, so offsets index the whole line text.
            if (textWord3.right > f2 && textWord3.left < f) {
                // The query occurs more than once in this word, and the word has the same
                // rectangle as the last match, so matching resumes from the stored offset.
                if (textWord3.w.indexOf(str) != textWord3.w.lastIndexOf(str) && this.lastMatchRect != null && this.lastMatchRect.equals(textWord3)) {
                    i3 = this.lastMatchIndex;
                }
                String str3 = str.split(" ")[0];
                if (i3 == -1) {
                    if (sb.length() > 0) {
                        // The +1 skips the space appended before this word. Example: sb "The",
                        // word "cat", query "cat" gives 3 + 0 + 1 = 4, the index of "cat" in "The
                        // cat", with i4 = 6 as its inclusive end.
                        i3 = sb.length() + textWord3.w.toLowerCase().indexOf(str3.toLowerCase()) + 1;
                    } else {
                        i3 = textWord3.w.toLowerCase().indexOf(str3.toLowerCase());
                    }
                } else {
                    i3 += (textWord3.w.toLowerCase().indexOf(str3.toLowerCase(), i3 - sb.length()) - (i3 - sb.length())) + 1;
                }
                i4 = sb.length() + textWord3.w.length();
                textWord2 = textWord3;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(textWord3.w);
        }
        int length = str.length() + i3;
        // A snippet needs both a start and an end; the matched word and offset are remembered for
        // the next call.
        if (i3 != -1 && i4 != 0) {
            this.lastMatchRect = textWord2;
            this.lastMatchIndex = length;
            str2 = buildSnippet(sb.toString(), i3, i4, str.trim());
        } else {
            str2 = null;
        }
        return str2;
    }

    /**
     * Cancels and drops the task; stopSearch cancels it too but keeps the reference.
     */
    public final void cancelSearch() {
        if (this.searchTask != null) {
            this.searchTask.cancel(true);
            this.searchTask = null;
        }
    }

    public final void startSearch(String str, int i, AnnotationManager annotationManager) {
        // Without a core nothing starts, and any running search is left alone.
        if (this.core != null) {
            cancelSearch();
            this.searchTask = new SearchAsyncTask(this, i, annotationManager, str);
            this.searchTask.execute(new Void[0]);
        }
    }

    public final void stopSearch() {
        if (this.searchTask != null) {
            this.searchTask.cancel(true);
        }
    }
}
