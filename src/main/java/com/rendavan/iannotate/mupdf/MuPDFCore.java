/*
 * Wraps a native MuPDF document handle, kept in globals, for opening a file or an in-memory
 * buffer, rendering pages into bitmaps, extracting text, reading and adding annotations, driving
 * form widgets and saving. The native side works on one current page, so most public methods are
 * synchronized and call gotoPage first; the native render, search and text calls then act on
 * whichever page was loaded last. gotoPage refreshes the cached page width and height, and it
 * clamps against the page count that countPages caches. Edits routed through increamentCount bump
 * a static counter shared by every instance and notify an optional listener.
 */
package com.rendavan.iannotate.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.PageText;
import com.rendavan.iannotate.model.TextBlock;
import com.rendavan.iannotate.model.TextLine;
import com.rendavan.iannotate.util.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.SneakyThrows;

public class MuPDFCore implements Serializable  {
	private static final String TAG = MuPDFCore.class.getSimpleName();
	public static final int MAX_OPERATION_COUNT = 7;
	/* load our native library */
	static {
		// Runs once, at class initialisation, so the library is bound before any native method in
		// this class can be called.
		System.loadLibrary("mupdf");
	}

	/* Readable members */
	private boolean destroyed;

	/**
	 * A value of -1 means the page count has not been fetched yet; countPages replaces it on first
	 * use.
	 */
	private int numPages = -1;
	/**
	 * Set only by gotoPage and gotoThumbNailPage, so both values describe whichever page was
	 * loaded last.
	 */
	private float pageWidth;
	private float pageHeight;
	/**
	 * Native document handle; zero means opening failed, or that onDestroy has released it.
	 */
	private long globals;
	private byte fileBuffer[];
	private String file_format;
	private String mFileName;
	private boolean isUnencryptedPDF;
	private final boolean wasOpenedFromBuffer;

	/* The native functions */
	private native long openFile(String filename);
	private native long openBuffer(String magic);
	private native String fileFormatInternal();
	private native boolean isUnencryptedPDFInternal();
	public native boolean javascriptSupported();
	private native int countPagesInternal();
	private native void gotoPageInternal(int localActionPageNum);
	private native float getPageWidth();
	private native float getPageHeight();
	private native void updatePageInternal(Bitmap bitmap,
			int page,
			int pageW, int pageH,
			int patchX, int patchY,
			int patchW, int patchH,
			long cookiePtr);
	private native RectF[] searchPage(String text);
	private native TextChar[][][][] text();
	private native byte[] textAsHtml(int mode);
	private native void addMarkupAnnotationInternal(PointF[] quadPoints, String author, int type, int color, int blendmode, int opacity, String subject, String contents, String label);
	private native void addInkAnnotationInternal(PointF[][] arcs, String author, int color, int opacity, int width, String subject, String contents);
	private native void addLineAnnotationInternal(PointF[] points, String author, int color, int opacity, int width, String subject, String contents);
	private native void addShapeAnnotationInternal(int shapeType, PointF[] points, String author, int color, int opacity, int width, String subject, String contents);
	private native void deleteAnnotationInternal(int annot_index);
	private native void deleteAllAnnotationInternal();
	private native String checkFocusedSignatureInternal();
	private native boolean signFocusedSignatureInternal(String keyFile, String password);
	private native boolean hasOutlineInternal();
	private native OutlineItem [] getOutlineInternal();
	private native boolean needsPasswordInternal();
	private native boolean authenticatePasswordInternal(String password);
	private native void destroying();
	private native int passClickEventInternal(int page, float x, float y);
	private native String getFocusedWidgetTextInternal();
	private native int getFocusedWidgetTypeInternal();
	private native String[] getFocusedWidgetChoiceOptions();
	private native String[] getFocusedWidgetChoiceSelected();
	private native int getFocusedWidgetSignatureState();
	private native int setFocusedWidgetTextInternal(String text);
	private native void setFocusedWidgetChoiceSelectedInternal(String [] selected);
	public native int addTextAnnotationInternal(String text, int type, float x,float y, int color, int iconName, String author, String subject);
	private native Annotation[] getAnnotationsInternal(int page);
	private native Annotation getAnnotationAtIndexInternal(int page, int index);
	private native RectF[] getWidgetAreasInternal(int page);
	private native LinkInfo [] getPageLinksInternal(int page);
	final native long createCookie();
	final native void destroyCookie(long ptr);
	final native void abortCookie(long ptr);
	private native boolean hasChangesInternal();
	private native void startAlertsInternal();
    private native void stopAlertsInternal();
	private native void saveInternal();
    private	native void save();
    private	native void saveAt(String fileName);
	private native MuPDFAlertInternal waitForAlertInternal();
	private native void replyToAlertInternal(MuPDFAlertInternal alert);
	/**
	 * Static, so every MuPDFCore instance in the process adds to and resets one shared count.
	 */
	private static int updateCount;
	public interface OnDocumentUpdatedListener{
		void onDocumentUpdated (int updateCount);
	}
	/**
	 * Transient, so a listener is not written out when the core is serialized and must be set
	 * again afterwards.
	 */
	transient OnDocumentUpdatedListener onDocumentUpdatedListener;

	static void writeStringToFile(String string,File file)
			throws FileNotFoundException {
		// PrintWriter creates or truncates the file at that path, and throws FileNotFoundException
		// if it cannot be opened for writing.
		PrintWriter out = new PrintWriter(file.getPath());
		out.print(string);
		out.close();
}

	/**
	 * Native cookie handle passed to drawPage and updatePage; abort is meant for another thread
	 * while a render runs, and destroy releases the handle, which must not be used afterwards.
	 */
	public class Cookie {
		final long cookiePtr;

		public Cookie() {
			cookiePtr = createCookie();
			// A zero handle means native allocation failed, so it is reported as an
			// OutOfMemoryError.
			if (cookiePtr == 0)
				throw new OutOfMemoryError();
		}

		public void abort() {
			abortCookie(cookiePtr);
		}

		public void destroy() {
			destroyCookie(cookiePtr);
		}
	}

	/**
	 * SneakyThrows lets the checked Exception below leave the constructor without a throws clause,
	 * so callers see it as an unchecked failure.
	 */
	@SneakyThrows
	public MuPDFCore(Context context, byte buffer[], String magic) {
		fileBuffer = buffer;
		// A null magic is sent as an empty string, because the native call is given a string in
		// every case. The buffer stays referenced by fileBuffer for the life of the core.
		globals = openBuffer(magic != null ? magic : "");
		if (globals == 0) {
			throw new Exception(context.getString(R.string.message_cannot_open_buffer));
		}
		file_format = fileFormatInternal();
		isUnencryptedPDF = isUnencryptedPDFInternal();
		wasOpenedFromBuffer = true;
	}

	@SneakyThrows
	public MuPDFCore(String filename) {
		// Only file-opened cores set mFileName; for a buffer-opened core it stays null, so
		// getFileName returns null and getFileDirectory must not be called.
		mFileName = filename;
		globals = openFile(filename);
		if (globals == 0) {
			throw new Exception("Cannot open file: " + filename);
		}
		file_format = fileFormatInternal();
		isUnencryptedPDF = isUnencryptedPDFInternal();
		wasOpenedFromBuffer = false;
	}

	public boolean wasOpenedFromBuffer() {
		return wasOpenedFromBuffer;
	}

	public String fileFormat() {
		return file_format;
	}

	public boolean isUnencryptedPDF() {
		return isUnencryptedPDF;
	}

	// lock-free
	public int countPages() {
		// The read is not locked. Two threads may both see -1 and both count, but each stores the
		// same native count.
		if (numPages < 0)
			numPages = countPagesSynchronized();

		return numPages;
	}

	private synchronized int countPagesSynchronized() {
		return countPagesInternal();
	}

	/* Shim function */
	// clamps against the cached page count
	public void gotoPage(int page) {
		// Once countPages has cached 10 pages, a request for page 12 loads page 9 and a request
		// for -3 loads page 0.
		if (page > numPages - 1) {
			page = numPages - 1;
		} else if (page < 0) {
			page = 0;
		}
		this.gotoPageInternal(page);
		this.pageWidth = getPageWidth();
		this.pageHeight = getPageHeight();
	}
	
	public void gotoThumbNailPage()
	{
		// Always page 0 and unclamped, so no cached page count is needed.
		this.gotoPageInternal(0);
		this.pageWidth = getPageWidth();
		this.pageHeight = getPageHeight();
	}
	
	public synchronized int drawSinglePage(int page,Bitmap bitmap, int pageW, int pageH) {
		// Renders the whole page: the patch starts at 0,0 and is as large as the page size.
		return drawPageSynchrinized(page,bitmap,pageW, pageH, 0, 0, pageW, pageH);
	}

	public synchronized int drawPageSynchrinized(int page,Bitmap bitmap,
			int pageW, int pageH,
			int patchX, int patchY,
			int patchW, int patchH) {
		gotoPage(page);
		DebugLog.e();
		// A cookie pointer of 0 renders without a cookie, so this render cannot be aborted.
		return	 drawPage(bitmap, pageW, pageH, patchX, patchY, patchW, patchH,0);
	}
	
	public synchronized int drawPage(Bitmap bitmap, int page, int pageW, int pageH,
			int patchX, int patchY, int patchW, int patchH, Cookie cookie) {
		gotoPage(page);
		// The cookie must not be null, since its pointer is read here; it lets another thread
		// abort this render.
		return	 drawPage(bitmap, pageW, pageH, patchX, patchY, patchW, patchH,cookie.cookiePtr);
	}
	
	private native int drawPage(Bitmap bm, int pageW, int pageH,
								int patchX, int patchY,
								int patchW, int patchH, long cookiePtr);




	public synchronized void updatePage(Bitmap bitmap,int page,
			int pageW, int pageH,
			int patchX, int patchY,
			int patchW, int patchH,
			Cookie cookie) {
		// Unlike drawPage, this passes the page number to native code and does not call gotoPage
		// first.
		updatePageInternal(bitmap, page,pageW, pageH, patchX, patchY, patchW, patchH, cookie.cookiePtr);

	}


	public	 void getAllAnnotations() {
	}

	public synchronized SparseArray getAllAnnotations(int numPages) {
		SparseArray<List<Annotation>> annotations = new SparseArray<>() ;
		for (int i=0;i<numPages;i++){
			// Copies into an ArrayList because the list returned by Arrays.asList cannot be handed
			// on as an independent list.
			List<Annotation> annotationList = new ArrayList<Annotation>( Arrays.asList(getAnnotations(i)));
			Collections.sort(annotationList, new Comparator<Annotation>() {
				@Override
				public int compare(Annotation lhs, Annotation rhs) {
					// The float difference is cast to int, so tops of 100.7 and 100.2 differ by
					// 0.5, give 0 and count as tied. Collections.sort is stable, so tied
					// annotations keep their native order.
					return (int)(lhs.top - rhs.top) ;
				}
			});
			// Keys run 0 to numPages-1 in ascending order, which append requires to stay
			// efficient; an empty page still gets an empty list.
			annotations.append(i, annotationList);
		}
		return annotations;
	}
	public synchronized Annotation[] getAnnotations(int pageNumber) {
		return getAnnotationsInternal(pageNumber);
	}

	public synchronized RectF[] searchPage(int pageNumber, String text) {
		gotoPage(pageNumber);
		 // Search runs on the page just loaded by gotoPage, which is why the two steps share this
		 // lock.
		 return searchPage(text);
	}

	public  synchronized TextWord [][] textWordArray (int pageNumber) {
		gotoPage(pageNumber);

		// The array levels are blocks, lines, spans and characters; null blocks are skipped below.
		TextChar [][][][] text = text();

		ArrayList<TextWord[]> lns = new ArrayList<TextWord[]>();
		for (TextChar [][][] block: text) {
			if (block == null)
				continue;
			for (TextChar [][] line: block) {
				ArrayList<TextWord> wds = new ArrayList<TextWord>();
				TextWord wd = new TextWord();
				for (TextChar [] span: line) {
					for (TextChar tc: span) {
						// Splits on space characters only; a word is added when a space ends it.
						// The length check means two spaces in a row add no empty word, so "ab  c"
						// gives two words.
						if (tc.c != ' ') {
							wd.Add(tc);
						} else if (wd.w.length() > 0) {
							wds.add(wd);
							wd = new TextWord();
						}
					}
				}
				// Keeps the last word of a line, which has no space after it; lines with no words
				// are left out of the result.
				if (wd.w.length() > 0)
					wds.add(wd);
				if (wds.size() > 0)
					lns.add(wds.toArray(new TextWord[wds.size()]));
			}
		}
		return lns.toArray(new TextWord[lns.size()][]);
	}

	public synchronized PageText textLines(int pageNumber) {
		gotoPage(pageNumber);

		TextChar [][][][] text = text();

		PageText pageText = new PageText();


		// Sized for every native block, but filled only up to blockCount, so trailing entries are
		// null whenever a block was null.
		TextBlock[] textBlocks = new TextBlock[text.length];
		int blockCount = 0;
		for (TextChar [][][] block : text) {
			if (block == null)
				continue;
			TextBlock textBlock = new TextBlock(blockCount);
			// Both the block and each line store the page number in index, while the block's own
			// position goes to the constructor.
			textBlock.index = pageNumber ;
			// Sized for every line in the block, but only lines with words are stored from the
			// front, so callers must stop at the first null entry.
			TextLine [] lns = new TextLine[block.length];
			int count = 0;
			for (TextChar [][] line: block) {
				ArrayList<TextWord> wds = new ArrayList<TextWord>();
				TextWord wd = new TextWord();
				for (TextChar [] span: line) {
					for (TextChar tc: span) {
						if (tc.c != ' ') {
							wd.Add(tc);
						} else if (wd.w.length() > 0) {
							wds.add(wd);
							wd = new TextWord();
						}
					}
				}
				if (wd.w.length() > 0)
					wds.add(wd);
				if (wds.size() > 0) {
					TextLine textLine = new TextLine();
					textLine.index = pageNumber;
					textLine.words = wds.toArray(new TextWord[wds.size()]);
					lns[count] = textLine;
					count++;
				}
			}

			textBlock.lines = lns;
			textBlocks[blockCount] = textBlock;
			blockCount++;
		}
		pageText.blocks = textBlocks;

		return pageText;
	}

	public synchronized byte[] html(int pageNumber, int mode) {
		gotoPage(pageNumber);

		// The mode value is passed through to native code unchanged.
		return textAsHtml(mode);
	}
	
	public synchronized void addMarkupAnnotation(int pageNumber,
													PointF[] quadPoints,
													String author,
													Annotation.Type type, int color,int opacity,
													String subject,String contents,String label) {
		int blendMode = 1; //normal blend mode
		// The native type code is the enum ordinal, so the order of Annotation.Type must match the
		// codes the native side expects.
		addMarkupAnnotationInternal(quadPoints, author, type.ordinal(), color, blendMode, opacity, subject, contents,label);
	}


	public synchronized void addInkAnnotation(int pageNumber,
											PointF[][] arcs,
											String author,
											int color,
											int opacity,
											int width,
											String subject,
											String contents){
		// A null or empty stroke list adds nothing and makes no native call; the same guard
		// applies to line and shape annotations below.
		if (arcs != null && arcs.length > 0)
			addInkAnnotationInternal(arcs, author, color, opacity,width,subject,contents);
	}

	public synchronized int addTextAnnotation(String text, int sourceViewPage, float x, float y, int color, int icon, String author, String subject){
		return addTextAnnotationInternal(text, sourceViewPage, x, y,color,icon,author,subject);
	}

	public synchronized int addFreeTextAnnotation(String text, int sourceViewPage, float pdfPointX, float pdfPointY, int color, String fontName, float fontSize, int style ,String author, String subject){
		// The count goes up before the native call, so listeners hear of the change before the
		// annotation exists.
		increamentCount();
		return addFreeTextAnnotationInternal(text, sourceViewPage, pdfPointX, pdfPointY,color, fontName, fontSize, style, author, subject);
	}
	public native int addFreeTextAnnotationInternal(String text,
													int type, float pdfPointX,float pdfPointY,
													int color, String fontName, float fontSize, int align,
													String author, String subject);

	public synchronized void addLineAnnotation(int pageNumber,
										Annotation.Type type,
										PointF[] points,
										String author,
										int color,int opacity,int width,
										String subject,
										String contents){
		if (points != null && points.length > 0)
			addLineAnnotationInternal(points, author, color, opacity,width, subject,contents);
	}
	
	public synchronized void addShapeAnnotation(int pageNumber,
										Annotation.Type type,
										PointF[] points,
										String author,
										int color, int opacity,int width,
										String subject,
										String contents){
		if (points != null && points.length > 0)
			addShapeAnnotationInternal(type.ordinal(), points, author, color, opacity,width, subject,contents);
	}

	public synchronized  boolean setFocusedWidgetText(int page,String text) {
		gotoPage(page);
		boolean success;
		// The native call returns an int, and any nonzero value counts as success.
		success = setFocusedWidgetTextInternal(text) != 0;
		return success;
	}

	public synchronized void setFocusedWidgetChoiceSelected(String [] selected) {
		setFocusedWidgetChoiceSelectedInternal(selected);
	}

	public synchronized String checkFocusedSignature() {
		return checkFocusedSignatureInternal();
	}

	public synchronized boolean signFocusedSignature(String keyFile, String password) {
		return signFocusedSignatureInternal(keyFile, password);
	}

	public synchronized int getFocusedWidgetType(int page,float x,float y)
	{
		// The click is passed first so the native focus moves to the widget under x and y; the
		// type read next belongs to that widget.
		passClickEventInternal(page,x,y);
		return getFocusedWidgetTypeInternal();
	}
	public synchronized PassClickResult passClickEvent(int page,float x, float y) {
		boolean changed = passClickEventInternal(page,x,y) != 0;

		// The native type number is used as an index into WidgetType.values(), so it must lie
		// within the enum's range and follow its order.
		switch (WidgetType.values()[getFocusedWidgetTypeInternal()]) {
		case TEXT:
			return new PassClickResultText(changed, getFocusedWidgetTextInternal());
		case LISTBOX:
		case COMBOBOX:
			return new PassClickResultChoice(changed, getFocusedWidgetChoiceOptions(), getFocusedWidgetChoiceSelected());
		case SIGNATURE:
			return new PassClickResultSignature(changed, getFocusedWidgetSignatureState());
		default:
			return new PassClickResult(changed);
		}
	}

	public synchronized boolean hasOutline() {
		return hasOutlineInternal();
	}

	public synchronized OutlineItem [] getOutline() {
		return  getOutlineInternal();
	}

	public synchronized boolean needsPassword() {
		return needsPasswordInternal();
	}

	public synchronized boolean authenticatePassword(String password) {
		return authenticatePasswordInternal(password);
	}

	public synchronized void onDestroy(){
		// Releases the native document, then zeroes globals so the freed handle is not kept.
		destroying();
		globals = 0;
		destroyed = true;
	}

	public void destroy() {
		// Only sets the flag; the native document stays open until onDestroy runs.
		destroyed = true;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
	
	public synchronized PointF getPageSize(int page){
		gotoPage(page);
		// Both values were refreshed by the gotoPage call just made, and the lock keeps another
		// thread from changing the page in between.
		return new PointF( pageWidth ,
				pageHeight);
	}
	
	public synchronized PointF getSinglePageSize(int page){
		gotoPage(page);
		return new PointF( pageWidth ,
				pageHeight);
	}
	
	public synchronized PointF getThumbnailPageSize(){
		// Always measures page 0, whatever page was loaded before.
		gotoThumbNailPage();
		return new PointF( pageWidth ,
				pageHeight);
	}

	public synchronized RectF[] getWidgetAreas(int page) {
		return getWidgetAreasInternal(page);
	}

	public synchronized LinkInfo [] getPageLinks(int page) {
		return getPageLinksInternal(page);
	}

	public synchronized boolean hasChanges() {
		return hasChangesInternal();
	}


    public  synchronized void saveOnly() {
        save();
    }
    public  synchronized void savePdfAt(String fileName) {
        saveAt(fileName);
    }

	public synchronized void saveAndClose() {
	}

	@SneakyThrows
	public void reload(Context context, String filename) {
		// Opens a new native document into globals; mFileName is not changed by this call.
		globals = openFile(filename);
		if (globals == 0) {
			throw new Exception(String.format(context.getString(R.string.message_cannot_open_file_Path), filename));
		}
		file_format = fileFormatInternal();
		isUnencryptedPDF = isUnencryptedPDFInternal();
    }
	/**
	 * The alert methods are not synchronized, so they do not wait on the lock held by rendering
	 * and editing calls.
	 */
	public void startAlerts() {
		startAlertsInternal();
	}

	public void stopAlerts() {
		stopAlertsInternal();
	}

	public MuPDFAlert waitForAlert() {
		MuPDFAlertInternal alert = waitForAlertInternal();
		// A null from native code is returned as null rather than converted.
		return alert != null ? alert.toAlert() : null;
	}
	
	public void replyToAlert(MuPDFAlert alert) {
		// The public alert is wrapped in the internal form before native code sees it.
		replyToAlertInternal(new MuPDFAlertInternal(alert));
	}

	public synchronized void deleteAllAnnotation() {
		deleteAllAnnotationInternal();
	}
	public synchronized void deleteAnnotation(int pageNumber,int annotationIndex) {
		gotoPage(pageNumber);
		// Loads the page first so the index refers to an annotation on that page; the listener is
		// told before the native delete runs.
		increamentCount();
		deleteAnnotationInternal(annotationIndex);
	}

	private void increamentCount() {
		// The listener runs on the calling thread, and inside the caller's synchronized method, so
		// it must not block on this core.
		updateCount++;
		if (onDocumentUpdatedListener!=null){
			onDocumentUpdatedListener.onDocumentUpdated(updateCount);
		}

	}
	private void resetCount(){
		updateCount = 0;
		if (onDocumentUpdatedListener!=null){
			onDocumentUpdatedListener.onDocumentUpdated(updateCount);
		}

	}
	private int displayPages = 1;

	public int getDisplayPages() {
		return displayPages;
	}

	public void setDisplayPages(int pages) {
		// Only 1 and 2 are accepted; 0, negative values or 3 throw IllegalStateException and leave
		// the current value unchanged.
		if (pages <= 0 || pages > 2)
			throw new IllegalStateException("MuPDFCore can only handle 1 or 2 pages per screen!");
		displayPages = pages;
	}

	public void setOnDocumentUpdatedListener(OnDocumentUpdatedListener onDocumentUpdatedListener) {
		this.onDocumentUpdatedListener = onDocumentUpdatedListener;
	}

	public String getFileDirectory() {
		// Returns the parent directory of the opened path, or null if the path has none.
		return new File(getFileName()).getParent();
	}

	public String getFileName() {
		return mFileName;
	}
}
