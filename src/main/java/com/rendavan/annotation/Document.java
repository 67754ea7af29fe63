package com.rendavan.annotation;

import com.rendavan.bfserver.FileNode;
import com.rendavan.bfserver.Record;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Metadata about a document
 * 
 */
public final class Document implements Commentable
	{
	/**
	 * Create an Document given the container and document definition.
	 * 
	 */
	Document(final DocumentAnnotations b, final FileNode e)
		{
		// info may be null. Every getter checks for that, but refresh does not.
		this.container = b;
		this.info = e;
		this.pages = new LinkedList();
		this.pageMap = new HashMap();
		this.observers = new LinkedList();
		this.lock = new Object();
		}
	
	/**
	 * Create an Annotation given the reference annotation and the specified
	 * type.
	 * 
	 */
	public final Annotation2 createAnnotation(final Annotation2 a, final String type)
		{
		return this.container.createAnnotation(a, type, this);
		}
	
	/**
	 * Sets the page count.
	 */
	public final void setPageCount(int count)
		{
		// This writes into the node returned by getPdfFile, so a PDF node must exist.
		this.getPdfFile().set(new Integer(count), "pageCount");
		}
	
	/**
	 * Registers a listener notified when the document file is attached.
	 */
	public final void addAttachListener(final DocumentAttachListener o)
		{
		synchronized(this.lock)
			{
			this.observers.add(o);				
			}
		}

	final void notifyObservers()
		{
		// While not connected, notification is reposted as a DocumentLoadTask, which calls this
		// again until connected.
		if(!AppUtils.isOnUiQueue())
			{
			// Notify from a posted task instead
			AppUtils.postRunnable(AppUtils.safeRunnable(new DocumentLoadTask(this)));
			}
		else
			{
			// Notify all dependencies that this item is ready
			synchronized(this.lock)
				{
				// Listeners run with the lock held and are never removed, so every call notifies
				// all of them again.
				for(final DocumentAttachListener item : (List<DocumentAttachListener>)this.observers)
					item.onDocumentReady(this);
				}
			}
		}
	
	final void attachFile(final FileNode db)
		{
		// The attached file takes precedence over info in getPdfFile.
		pdfInfo = db;
		notifyObservers();
		}
	
	/**
	 * Adds an annotation to the document.
	 */
	final void addAnnotation(final Annotation2 annotation)
		{
		synchronized(this.lock)
			{
			// Adding the same record id twice leaves two list entries but only one map entry.
			pages.add(annotation);

			// Quickly find the object by Id
			pageMap.put(new Integer(annotation.backend.recordId), annotation);
			}
		}

	final Annotation2 findAnnotation(final int annotationId)
		{
		boolean valid = false;
		Annotation2 target = null;

		synchronized(this.lock)
			{
			target = (Annotation2)pageMap.get(new Integer(annotationId));
			valid = target != null;
			}

		// A missing id trips the assertion and returns null.
		AppUtils.checkAssertion(valid);
		return target;
		}
	
	/**
	 * Retrieves the document name.
	 */
	public final String getName()
		{
		String result = info == null ? null : (String)info.get("name");
		// A missing or empty name falls back to the container's name.
		if(result == null || result.length() == 0)
			result = container.getName();
		
		return result;
		}
	
	/**
	 * Drop an annotation from the local document.
	 */
	public final void removeAnnotation(final Annotation2 a)
		{
		synchronized(this.lock)
			{
			for(final Annotation2 page : (List<Annotation2>)this.pages)
				{
				// Match by record id
				if(page.backend.recordId == a.backend.recordId)
					{
					// Safe to remove while iterating as long as the iterator
					// isn't advanced.
					this.pages.remove(page);
					break;
					}
				}

			// The map entry is removed even when no list entry matched.
			this.pageMap.remove(new Integer(a.backend.recordId));
			}
		}
	
	/**
	 * Retrieves the primary PDF file associated with this document
	 */
	public final FileNode getPdfFile()
		{
		// The attached file wins. Otherwise info is used only when its kind is "pdf" or its
		// mimeType is application/pdf, compared case-insensitively.
		FileNode result = null;
		if(pdfInfo != null)
			result = pdfInfo;
		else if(info != null)
			{
			result = info;
			if(result != null && !"pdf".equals(result.kind.toLowerCase()))
				{
				final Object mimeType = result.get("mimeType");
				if(mimeType == null || !"application/pdf".equals(((String)mimeType).toLowerCase()))
					result = null;
				}
			}
		
		return result;
		}

	/**
	 * Retrieves the document creation date.
	 */
	public final Date getDate()
		{
		// The stamp is in seconds and widened to long before multiplying to avoid int overflow.
		return this.info == null ? null : new Date(1000L * (long)Record.toInt(this.info.get("stamp")));
		}
	
	/**
	 * Determines the existence of the document file.
	 */
	public final boolean hasFile()
		{
		final FileNode pdf = this.getPdfFile();
		return pdf != null && pdf.file.exists();
		}

	/**
	 * Retrieves the absolute document path.
	 */
	public final String getFilePath()
		{
		FileNode db = this.getPdfFile();
		return db == null ? null : db.file.getPath();
		}

	/**
	 * Retrieves the document source type.
	 */
	public final String getSourceType()
		{
		return this.info == null ? null : (String)this.info.get("sourceType");
		}
	
	/**
	 * Retrieves the relative path.
	 */
	public final String getRelativePath()
		{
		return this.info == null ? null : (String)this.info.get("relativePath");
		}

	/**
	 * Retrieves the PDF document MIME type.
	 */
	public final String getMimeType()
		{
		return this.info == null ? null : (String)this.info.get("mimeType");
		}
	
	/**
	 * Retrieves the document identifier.
	 */
	public final String getDocumentIdentifier()
		{
		return this.info == null ? null : (String)this.info.get("documentIdentifier");
		}
	
	/**
	 * Retrieves the local info path.
	 */
	final String getInfoPath()
		{
		return this.info == null ? null : this.info.name;
		}
	
	/**
	 * Returns a copy of the document's annotations.
	 */
	public final List getPagesCopy()
		{
		// A snapshot: later additions or removals don't affect it, but the elements are the same
		// objects.
		List result = new LinkedList();

		// Copy the annotations while the iterator is valid
		synchronized(this.lock)
			{
			final Iterator it = this.pages.iterator();
			while(it.hasNext())
				{
				final Annotation2 a = (Annotation2)it.next();
				result.add(a);
				}
			}

		return result;
		}

	/**
	 * Determines whether the user can directly edit this document.
	 */
	public final boolean canEdit()
		{
		// Editing requires the container's entity to have the WRITE bit.
		return this.container.getEntity() != null && this.container.getEntity().canWrite();
		}
	
	/**
	 * Invalidates the cached file records of this document and removes it
	 * from the container.
	 */
	public final void refresh()
		{
		// A non-editable document only trips the assertion and stays in the container.
		if(!this.canEdit())
			AppUtils.checkAssertion(false);
		else
			{
			this.info.record.markDeleted();
			// The check against info prevents invalidating the same record twice.
			if(pdfInfo != null && pdfInfo != this.info)
				pdfInfo.record.markDeleted();

			container.removeAnnotation(this);
			}
		}
	
	public final List getActivities()
		{
		List result = new LinkedList();
		// Each call resolves the targets of every activity, and the reversed container order is
		// kept.
		List acts = container.getCommentsReversed();
		for(Activity2 a : (List<Activity2>)acts)
			{
			if(a.getDocument() == this)
				result.add(a);
			}
		
		return result;
		}
	
	// Attached PDF file
	private FileNode pdfInfo;
	
	// Observers notified when the document is attached
	public List observers;
	
	// Lock used to access the shared document information
	public Object lock;

	// Annotations indexed by record id
	Map pageMap;

	/**
	 * pages and pageMap are always changed together under lock.
	 */
	List pages;
	
	// Retrieves the container
	public DocumentAnnotations container;

	// Observer used to notify listeners whenever the document changes
	public DocumentObserver observer;

	// Storage information for the current document
	public FileNode info;
	}
