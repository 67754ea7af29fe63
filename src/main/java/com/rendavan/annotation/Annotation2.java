/*
 * Wraps one annotation's properties in either of two stores: a server Record when the annotation
 * is backed (backend set), or a local HashMap for an annotation built in memory by the public
 * constructor. The getters and setters go through getProperty and setValue, which pick the store
 * by whether backend is null. They convert between typed values (Quad, Vec2, Vec4, Date) and plain
 * lists and numbers. Writes to a backed annotation pass through isAuthoredByUser, which reads
 * session, so attachContainer must first have run with a non-null document. Comment observers are
 * kept in the session's shared commentListeners list under its lock.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Record;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Annotation with convenience accessors for its commonly used properties.
 */
public class Annotation2 implements Commentable {

	public Document container;
	/**
	 * Local store; set only by the public constructor and left null for Record-backed annotations,
	 * which use backend instead.
	 */
	private Map properties;
	public Record backend;
	public DocumentAnnotations session;
	private static final String TAG = Annotation2.class.getSimpleName();
	/**
	 * Built on the first validateType call and reused afterwards.
	 */
	private static Set VALID_TYPES = null;

	/**
	 * Backed form: reads and writes go to the Record, and session comes from document.container
	 * when document is non-null.
	 */
	Annotation2(Record container, Document document) {
		this.backend = container;
		attachContainer(document);
	}

	public Annotation2(String annoType, Quad color, int pageNum, Vec4 rect,
			String author, Date created) {
		// Rejects a missing type, color or author, and an empty author, before anything is stored;
		// a null rect or created fails below with its own NullPointerException.
		if (annoType == null || color == null || author == null
				|| author.length() == 0) {
			throw new NullPointerException("Missing required annotation field");
		}

		properties = new HashMap();
		properties.put("type", "annotation");
		properties.put("annoType", validateType(annoType));
		properties.put("color", color.toList());
		properties.put("page", new Integer(pageNum));
		properties.put("rect", rect.toList());
		properties.put("author", author);
		// created and lastModified start equal; touchLastModified later moves lastModified
		// forward.
		properties.put("created", dateToStamp(created));
		properties.put("lastModified", dateToStamp(created));
	}

	/**
	 * Stores time as seconds since the epoch in a Double: 1500 ms becomes 1.5.
	 */
	static Object dateToStamp(Date d) {
		return new Double((double) d.getTime() / 1000.0D);
	}

	/**
	 * Inverse of dateToStamp: 1.5 becomes 1500 ms. A missing or non-Double stamp yields the
	 * current time instead of null, so the date getters always return a Date.
	 */
	private static Date stampToDate(Object o) {
		Date date;
		if (o == null || !(o instanceof Double)) {
			date = new Date();
		} else {		
			date = new Date((long) (((Double) o).doubleValue() * 1000D));
		}
		return date;
	}

	/**
	 * Returns s unchanged if it is one of the nine known types, else throws RuntimeException; a
	 * null s is not in the set, so it throws too.
	 */
	private static String validateType(String s) {
		if (VALID_TYPES == null) {
			VALID_TYPES = new HashSet();
			VALID_TYPES.add("ink");
			VALID_TYPES.add("highlight");
			VALID_TYPES.add("underline");
			VALID_TYPES.add("strikeout");
			VALID_TYPES.add("note");
			VALID_TYPES.add("typewriter");
			VALID_TYPES.add("square");
			VALID_TYPES.add("circle");
			VALID_TYPES.add("arrow");
		}
		if (!VALID_TYPES.contains(s)) {
			throw new RuntimeException((new StringBuilder(
					"Invalid annotation type: ")).append(s).toString());
		} else {
			return s;
		}
	}

	public final Quad getColor() {
		return new Quad(getProperty("color"));
	}

	public final void setPenWidth(double d) {
		setValue(new Double(d), "penWidth");
	}

	/**
	 * With a null document, session keeps whatever value it had before.
	 */
	final void attachContainer(Document document) {
		this.container = document;
		if (document != null)
			this.session = document.container;
	}

	public final void setLinePoint1(Vec2 vec2) {
		setValue(vec2.toList(), "linePoint1");
	}

	/**
	 * Adds an observer for comments on this annotation.
	 */
	public final void addObserver(CommentListener comment_listener) {
		// The same list holds subscriptions for many annotations, so additions and removals here
		// take the session lock.
		synchronized (session.lock) {
			session.commentListeners.add(new Subscription(backend, this,
					comment_listener));
		}
	}

	/** Set the specified annotation property to the specified value. */
	public final void setValue(Object value, String attribute) {
		// A backed annotation accepts the write only from its author or from a user with write
		// access to the session; otherwise checkAssertion(false) is called and nothing is stored.
		// A local annotation writes straight into the map.
		if (this.backend != null) {
			if (isAuthoredByUser()) {
				backend.setAttribute(value, attribute);
			} else {
				AppUtils.checkAssertion(false);
			}
		} else {
			properties.put(attribute, value);
		}
	}

	public final void setContents(String s) {
		setValue(s, "contents");
		touchLastModified();
	}

	/**
	 * Stores each Vec4 in its list form; an element that is not a Vec4 throws ClassCastException.
	 */
	public final void setAreas(List list) {
		List list1 = new LinkedList();
		for (Iterator iterator = list.iterator(); iterator.hasNext(); list1
				.add(((Vec4) iterator.next()).toList()))
			;
		setValue(list1, "areas");
	}

	public final int getPage() {
		return Record.toInt(getProperty("page"));
	}

	/** Retrieve the specified annotation property. */
	public final Object getProperty(String attribute) {
		Object returnValue = null;
		if (backend != null) {
			returnValue = backend.getAttribute(attribute);
		} else {
			returnValue = properties.get(attribute);
		}
		return returnValue;
	}

	public final void setFontSize(double size) {
		setValue(new Double(size), "fontSize");
	}

	public final void setLinePoint2(Vec2 vec2) {
		setValue(vec2.toList(), "linePoint2");
	}

	/**
	 * Flattens each path of Vec2 points into one list of alternating coordinates: points
	 * (1,2),(3,4) become [1.0, 2.0, 3.0, 4.0].
	 */
	public final void setPaths(List list) {
		List paths = new LinkedList();
		Iterator pathsItr = list.iterator();
		do {
			if (!pathsItr.hasNext())
				break;
			List list2 = (List) pathsItr.next();
			List path = new LinkedList();
			Iterator vecItr = list2.iterator();
			while (vecItr.hasNext()) {
				Vec2 vec2 = (Vec2) vecItr.next();
				path.add(new Double(vec2.x));
				path.add(new Double(vec2.y));
			}
			paths.add(path);
		} while (true);
		setValue(paths, "paths");
	}

	public final Vec4 getRect() {
		return new Vec4(getProperty("rect"));
	}

	public final String getAuthor() {
		return (String) getProperty("author");
	}

	public final java.util.Date getCreated() {
		return stampToDate(getProperty("created"));
	}

	public final java.util.Date getLastModified() {
		return stampToDate(getProperty("lastModified"));
	}

	public final String getContents() {
		return (String) getProperty("contents");
	}

	public final String getMarkupText() {
		return (String) getProperty("markupText");
	}

	public final List getAreas() {
		// Returns null when no areas were stored, otherwise a new list of Vec4 rebuilt from the
		// stored lists.
		List areas = (List) getProperty("areas");
		List return_areas = null;
		if (areas == null) {
			return_areas = null;
		} else {
			return_areas = new LinkedList();
			Iterator a_itr = areas.iterator();
			while (a_itr.hasNext()) {
				Vec4 a_vec = new Vec4(a_itr.next());
				return_areas.add(a_vec);
			}
		}
		return return_areas;
	}

	public final double getPenWidth() {
		// An unset pen width reads as 0.0.
		Double lineWidth = (Double) getProperty("penWidth");
		if (lineWidth == null)
			return 0.0D;
		return lineWidth.doubleValue();
	}

	public final List getPaths() {
		List paths = (List) getProperty("paths");
		List return_values = null;
		if (paths == null) {
			return_values = null;
		} else {
			return_values = new LinkedList();
			Iterator paths_itr = paths.iterator();
			do {
				if (!paths_itr.hasNext())
					break;
				List path = (List) paths_itr.next();
				List return_path = new LinkedList();
				// Reads the flattened coordinates two at a time back into Vec2 points; a path of
				// odd length throws IndexOutOfBoundsException at its last element.
				for (int i = 0; i < path.size(); i += 2) {
					Vec2 vecPath = new Vec2(
							((Double) path.get(i)).doubleValue(),
							((Double) path.get(i + 1)).doubleValue());
					return_path.add(vecPath);
				}

				return_values.add(return_path);
			} while (true);
		}
		return return_values;
	}

	public final Vec2 getLinePoint1() {
		// An absent point reads as null and is not passed to the Vec2 constructor.
		Object val = getProperty("linePoint1");
		if(val == null) {
			return null;
		}
		return new Vec2(val);
	}

	public final Vec2 getLinePoint2() {
		Object val = getProperty("linePoint2");
		if(val == null) {
			return null;
		}
		return new Vec2(val);
	}

	/**
	 * Same authorship rule as setValue, applied to the current time stamp.
	 */
	public final void touchLastModified() {
		Object stamp = dateToStamp(new Date());
		if (backend != null) {
			if (isAuthoredByUser()) {
				backend.setAttribute(stamp, "lastModified");
			} else {
				AppUtils.checkAssertion(false);
			}
		} else {
			properties.put("lastModified", stamp);
		}
	}

	public final String getAnnoType() {
		// The type is validated again on read, so a stored type outside the known set throws here.
		return validateType((String) getProperty("annoType"));
	}

	public final int getRevision() {
		// Reads through the session's document, so it needs attachContainer to have run.
		return session.document.localId;
	}

	public final Map getProperties() {
		// A local annotation returns the properties map itself, so a caller that changes it
		// changes this annotation.
		if (backend != null) {
			return backend.getAttributes();
		}
		return properties;
	}

	public final boolean isAuthoredByUser() {
		boolean rv = true;
		// Write access to the session is enough; without it, the stored author must equal the
		// signed-in account's email, and a missing author counts as not authored.
		if (!session.getEntity().canWrite()) {
			String author = (String) getProperties().get("author");
			if (author == null
					|| !author
							.equals(AppData.getInstance().getAccountEmail())) {
				rv = false;
			}
		}
		return rv;
	}

	public final boolean hasReplies() {
		// True when collectComments returns at least one comment for this annotation's record.
		return session.collectComments(backend).size() > 0;
	}

	public final List getReplies() {
		return session.collectComments(backend);
	}

	public final void removeObserver() {
		synchronized (session.lock) {
			for (Iterator iter = session.commentListeners.iterator(); iter.hasNext();) {
				Subscription subscr = (Subscription) iter.next();

				// Matches by reference on both record and annotation, and removes only the first
				// such subscription, whatever its listener; the loop stops right after removing
				// through the list instead of the iterator.
				if (subscr.record == this.backend && subscr.commentable == this) {
					session.commentListeners.remove(subscr);
					break;
				}
			}
		}

	}

	/**
	 * Removes only the subscription of the given listener on this annotation.
	 */
	public final void removeObserver(CommentListener comment_listener) {
		synchronized (session.lock) {
			for (Iterator iter = session.commentListeners.iterator(); iter.hasNext();) {
				Subscription subscr = (Subscription) iter.next();

				// The listener is compared by reference too, and only the first match is removed.
				if (subscr.record == this.backend && subscr.commentable == this
						&& subscr.listener == comment_listener) {
					session.commentListeners.remove(subscr);
					break;
				}
			}
		}
	}
}
