package com.rendavan.annotation;

import com.rendavan.bfserver.Record;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One server activity entry. Its document and page are resolved lazily from objectId.
 */
public final class Activity2
	{
	Activity2(Map values, DocumentAnnotations owner)
		{
		this.container = owner;
		this.id = Record.toInt(values.get("id"));
		this.objectId = Record.toInt(values.get("object"));
		this.type = (String)values.get("activityType");
		this.description = (String)values.get("description");
		// The stamp is in seconds. It is widened to long before multiplying, so 2,000,000,000 s
		// becomes 2,000,000,000,000 ms without int overflow.
		this.date = new Date(1000L * (long)Record.toInt(values.get("stamp")));
	
		this.aggregate = Record.toInt(values.get("aggregate")) != 0;
		
		this.user = Entity.ofUser(this.aggregate ? Entity.Type.AGGREGATE : Entity.Type.USER, (String)values.get("user"));

		this.targets = (List)values.get("target");
		}
	
	public String getDisplayType()
		{
		String result = this.type;
		
		// Suffixes are tested in the order Comment, Asset, Annotation. Other types are returned
		// unchanged.
		if(this.type.endsWith("Comment"))
			result = "comment";
		else if(this.type.endsWith("Asset"))
			result = "asset";
		else if(this.type.endsWith("Annotation"))
			{
			// The page's annoType is used when available, with "annotation" as the fallback when
			// the page or the property is missing.
			result = null;
			if(this.getPage() != null)
				result = (String)this.getPage().getProperties().get("annoType");
		
			if(result == null)
				result = "annotation";
			}
		
		return result;
		}
	
	public Document getDocument()
		{
		// The associated page/document may not be cached
		this.resolveTargets();
		return this.document;
		}
	
	public Annotation2 getPage()
		{
		// Resolves the page on first access
		this.resolveTargets();
		return this.page;
		}
	
	public Entity getEntity()
		{
		// Map the entity by the first share target specified
		Entity result = null;
		// Only the first target counts. "all" maps to everyone, and any other string is treated as
		// a user email.
		if(this.targets != null && this.targets.size() != 0)
			{
			final String entity = (String)this.targets.get(0);
			if("all".equals(entity))
				result = Entity.everyone();
			else
				result = Entity.ofUser(Entity.Type.USER, entity);
			}
		
		return result;
		}
	
	// Cache the page/document associated with this activity
	private void resolveTargets()
		{
		// An objectId of 0 means there is nothing to resolve, and document and page stay null.
		if(!this.resolved && this.objectId != 0)
			{
			Record objectRef = this.container.document.getObjectById(this.objectId);
			int contextId = 0, pageId = 0;
			
			if(this.type.endsWith("Comment"))
				{
				// The comment's context record
				Record comment = objectRef.getLinkedRecord("context");
				this.comment = this.container.findComment(objectRef.recordId, comment.recordId);
				
				// ...whose own context is the document
				Record anno = comment.getLinkedRecord("context");
				contextId = anno.recordId;
				}
			else if(this.type.endsWith("Annotation"))
				{
				// Annotation attached to a document
				contextId = objectRef.getLinkedRecord("context").recordId;
				pageId = objectRef.recordId;
				}
			else if(this.type.endsWith("Asset") || this.aggregate)
				{
				// The object is the document itself
				contextId = objectRef.recordId;
				}

			// A type matching no branch, and not aggregated, leaves contextId at 0. The assertion
			// then fires and document stays null.
			AppUtils.checkAssertion(contextId != 0);

			// Load the document and page directly
			if(contextId != 0)
				this.document = this.container.findAnnotationById(contextId);

			if(pageId != 0 && this.document != null)
				this.page = this.document.findAnnotation(pageId);

			// This is set even when the lookups returned null, so a failed lookup is never
			// retried.
			this.resolved = true;
			}
		}
	
	// Store information from an associated comment when present
	private CommentInfo comment;

	// Used to resolve the associated page and document
	private DocumentAnnotations container;

	// Set for aggregated activity
	private boolean aggregate;
	private boolean resolved;

	// Cached reference to a page in the database
	private Annotation2 page;

	// Cached reference to the document
	private Document document;

	// Activity identifier
	private int id;

	private List targets;

	// Activity category
	public String type;

	// Activity description
	public String description;

	// Activity timestamp
	public Date date;

	// User who performed the activity
	// If the activity is aggregated this represents a virtual identity
	public Entity user;

	public static SimpleDateFormat dateFormat;
	public static SimpleDateFormat timeFormat;
	public static SimpleDateFormat stampFormat;

	// Used to load the referenced object from the related container
	private int objectId;
	}
