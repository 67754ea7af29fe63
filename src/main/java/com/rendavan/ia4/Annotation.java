/*
 * Represents one page annotation whose fields live either in a local property map, when built with
 * the public constructor, or in a server-backed BFObject paired with a Session. Most accessors go
 * through valueForProperty and setValueForProperty, which choose the backing store. For the
 * BFObject form, writes first ask the session whether the local user may modify the annotation.
 * Colors, rects and points are stored as lists of doubles, dates as seconds since the epoch, and
 * annoType must be one of the nine type constants.
 */
package com.rendavan.ia4;

import com.rendavan.bfserver.BFObject;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Annotation {

    /**
     * These nine strings are the only values validatedTypeString accepts for annoType.
     */
    public static final String HIGHLIGHT = "highlight";
    public static final String UNDERLINE = "underline";
    public static final String STRIKEOUT = "strikeout";
    public static final String NOTE = "note";
    public static final String TYPEWRITER = "typewriter";
    public static final String INK = "ink";
    public static final String SQUARE = "square";
    public static final String CIRCLE = "circle";
    public static final String ARROW = "arrow";

    /**
     * Filled on the first validatedTypeString call.
     */
    private static Set<String> s_types = null;

    /**
     * Stored as a four-element list in red, green, blue, alpha order.
     */
    public static class Color {
        public double red;
        public double green;
        public double blue;
        public double alpha;

        public Color(double red, double green, double blue, double alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }

        /**
         * Alpha defaults to 1.0, fully opaque.
         */
        public Color(double red, double green, double blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = 1.0;
        }

        @SuppressWarnings("unchecked")
        Color(Object value) {
            // The stored value must be a list of at least four Double elements in mapValue's
            // order; a missing color arrives here as null and throws NullPointerException.
            List<Double> array = (List<Double>)value;
            red = array.get(0).doubleValue();
            green = array.get(1).doubleValue();
            blue = array.get(2).doubleValue();
            alpha = array.get(3).doubleValue();
        }

        Object mapValue() {
            List<Double> array = new LinkedList<Double>();
            array.add(new Double(red));
            array.add(new Double(green));
            array.add(new Double(blue));
            array.add(new Double(alpha));
            return array;
        }
    }

    /**
     * Stored as a list in the order x, y, width, height.
     */
    public static class Rect {
        public double x;
        public double y;
        public double width;
        public double height;

        public Rect(double x, double y, double w, double h) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
        }

        @SuppressWarnings("unchecked")
        Rect(Object value) {
            // Expects the same four-Double list that mapValue writes.
            List<Double> array = (List<Double>)value;
            x = array.get(0).doubleValue();
            y = array.get(1).doubleValue();
            width = array.get(2).doubleValue();
            height = array.get(3).doubleValue();
        }

        Object mapValue() {
            List<Double> array = new LinkedList<Double>();
            array.add(new Double(x));
            array.add(new Double(y));
            array.add(new Double(width));
            array.add(new Double(height));
            return array;
        }
    }

    /**
     * Stored as a two-element list; paths instead flatten their points into one list.
     */
    public static class Point {
        public double x;
        public double y;

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }

        @SuppressWarnings("unchecked")
        Point(Object value) {
            List<Double> array = (List<Double>)value;
            x = array.get(0).doubleValue();
            y = array.get(1).doubleValue();
        }

        Object mapValue() {
            List<Double> array = new LinkedList<Double>();
            array.add(new Double(x));
            array.add(new Double(y));
            return array;
        }
    }

    private static final String TAG = Annotation.class.getSimpleName();

    /**
     * When set, every property lives on this server-backed object and m_properties is null.
     */
    private BFObject m_object;
    /**
     * Consulted for modify and view permissions; only the BFObject constructor sets it.
     */
    private Session m_session;
    // only used if m_object is null:
    private Map<String, Object> m_properties;


    /**
     * Builds a local annotation: every argument except pageIndex must be present and the author
     * non-empty, or NullPointerException is thrown; an unknown type throws RuntimeException from
     * validatedTypeString.
     */
    public Annotation(String type, Color color, int pageIndex, Rect rect,
                      String author, Date created) {
        if (null == type || null == color || null == rect || null == author || null == created ||
            0 == author.length())
            throw new NullPointerException("Missing required annotation field");

        m_properties = new HashMap<String, Object>();

        // The generic "type" key marks the kind of object, while the annotation style goes under
        // "annoType".
        m_properties.put("type", "annotation");
        m_properties.put("annoType", validatedTypeString(type));
        m_properties.put("color", color.mapValue());
        m_properties.put("page", new Integer(pageIndex));
        m_properties.put("rect", rect.mapValue());
        m_properties.put("author", author);
        m_properties.put("created", mapValueForDate(created));
    }

    static Object mapValueForDate(Date date) {
        // Milliseconds become fractional seconds: 1500 ms maps to 1.5.
        return new Double(((double)date.getTime()) / 1000.0);
    }

    static Date dateForMapValue(Object value) {
        // A missing or non-Double value yields the current time instead of null; otherwise 2.5
        // maps back to 2500 ms.
        if (null == value || false == value instanceof Double)
            return new Date();
        Double doubleDate = (Double)value;

        return new Date((long)(1000.0 * doubleDate.doubleValue()));
    }

    /**
     * Wraps an existing BFObject; m_properties stays null, so only accessors that route through
     * valueForProperty and setValueForProperty apply.
     */
    Annotation(BFObject object, Session session) {
        m_object = object;
        m_session = session;
    }

    public Color color() { return new Color(valueForProperty("color")); }
    /**
     * Writes the local map directly, without the permission check or updateLastMod, so it needs an
     * annotation built with the public constructor.
     */
    public void setLastModifiedDate(Date lastModified) {
        m_properties.put("lastModified", mapValueForDate(lastModified));
    }
    /**
     * The setters for color, page, rect, author, contents, markup text and font name also stamp
     * lastModified; the area, path, arrow, pen width and font size setters do not.
     */
    public void setColor(Color color) { setValueForProperty(color.mapValue(), "color"); updateLastMod(); }
    /**
     * Conversion of the stored page value is left to BFObject.integerForValue.
     */
    public int pageIndex() { return BFObject.integerForValue(valueForProperty("page")); }
    public void setPageIndex(int pageIndex) { setValueForProperty(new Integer(pageIndex), "page"); updateLastMod(); }
    public Rect rect() { return new Rect(valueForProperty("rect")); }
    public void setRect(Rect rect) { setValueForProperty(rect.mapValue(), "rect"); updateLastMod(); }
    public String author() { return (String) valueForProperty("author"); }
    void setAuthor(String author) { setValueForProperty(author, "author"); updateLastMod(); }
    public Date created() {
        return dateForMapValue(valueForProperty("created"));
    }
    public Date lastModified() {
        return dateForMapValue(valueForProperty("lastModified"));
    }
    public String contents() { return (String) valueForProperty("contents"); }
    public void setContents(String contents) { setValueForProperty(contents, "contents"); updateLastMod(); }
    public String markupText() { return (String) valueForProperty("markupText"); }
    public void setMarkupText(String markupText) { setValueForProperty(markupText, "markupText"); updateLastMod(); }
    /**
     * Returns null when no areas were set; otherwise returns a fresh list of Rects decoded from
     * the stored lists.
     */
    public List<Rect> areas() {
        @SuppressWarnings("unchecked")
        List<Object> array = (List<Object>)valueForProperty("areas");
        if (null == array)
            return null;

        List<Rect> result = new LinkedList<Rect>();
        for (Object item : array)
            result.add(new Rect(item));

        return result;
    }
    public void setAreas(List<Rect> areas) {
        List<Object> array = new LinkedList<Object>();
        for (Rect rect : areas)
            array.add(rect.mapValue());
        setValueForProperty(array, "areas");
    }
    /**
     * A missing penWidth reads as 0.0.
     */
    public double penWidth() {
        Double result = (Double) valueForProperty("penWidth");
        if (null == result)
            return 0.0;
        return result.doubleValue();
    }
    public void setPenWidth(double penWidth) { setValueForProperty(new Double(penWidth), "penWidth"); }
    /**
     * Example: a stored path of 1, 2, 3, 4 becomes the points (1, 2) and (3, 4); an odd-length
     * path throws IndexOutOfBoundsException on the last idx+1 read.
     */
    public List<List<Point>> paths() {
        @SuppressWarnings("unchecked")
        List<Object> array = (List<Object>)valueForProperty("paths");
        if (null == array)
            return null;

        List<List<Point>> result = new LinkedList<List<Point>>();
        for (Object item : array) {
            // each path is stored as a flat list of x, y coordinates
            @SuppressWarnings("unchecked")
            List<Double> points = (List<Double>)item;
            List<Point> pointList = new LinkedList<Point>();

            for (int idx = 0; idx < points.size(); idx += 2)
                pointList.add(new Point(points.get(idx).doubleValue(), points.get(idx+1).doubleValue()));
            result.add(pointList);
        }

        return result;
    }
    /**
     * Inverse of paths(): each path is flattened into alternating x and y values.
     */
    public void setPaths(List<List<Point>> paths) {
        List<Object> array = new LinkedList<Object>();
        for (List<Point> points : paths) {
            List<Double> pathList = new LinkedList<Double>();
            for (Point point : points) {
                pathList.add(new Double(point.x));
                pathList.add(new Double(point.y));
            }
            array.add(pathList);
        }
        setValueForProperty(array, "paths");
    }
    /**
     * Arrow endpoints are stored under linePoint1 and linePoint2; an unset endpoint reads as null.
     */
    public Point arrowStart() {
        Object value = valueForProperty("linePoint1");
        if (null == value)
            return null;
        return new Point(value);
    }
    public void setArrowStart(Point arrowStart) {
        setValueForProperty(arrowStart.mapValue(), "linePoint1");
    }
    public Point arrowEnd() {
        Object value = valueForProperty("linePoint2");
        if (null == value)
            return null;
        return new Point(value);
    }
    public void setArrowEnd(Point arrowEnd) {
        setValueForProperty(arrowEnd.mapValue(), "linePoint2");
    }
    String fontName() { return (String) valueForProperty("fontName"); }
    void setFontName(String fontName) { setValueForProperty(fontName, "fontName"); updateLastMod(); }
    /**
     * A missing fontSize reads as 0.0.
     */
    public double fontSize() {
        Double result = (Double) valueForProperty("fontSize");
        if (null == result)
            return 0.0;
        return result.doubleValue();
    }
    public void setFontSize(double fontSize) { setValueForProperty(new Double(fontSize), "fontSize"); }



    /**
     * The BFObject takes precedence when present; the local map is used only otherwise.
     */
    Object valueForProperty(String key) {
        if (null != m_object)
            return m_object.valueForProperty(key);
        return m_properties.get(key);
    }
    /**
     * For a BFObject-backed annotation, the write happens only if the session lets the local user
     * modify it; otherwise the assertion fires and the value is dropped. Local annotations accept
     * every write.
     */
    void setValueForProperty(Object value, String key) {
        if (null != m_object) {
            if (!localUserCanModify()) {
                Utils.ASSERT_NOT_REACHED();
                return;
            }
            m_object.setValueForProperty(value, key);
        } else
            m_properties.put(key, value);
    }

    /**
     * Stamps the current time as lastModified under the same permission rule as
     * setValueForProperty.
     */
    void updateLastMod() {
        Object lastMod = mapValueForDate(new Date());
        if (null != m_object) {
            if (!localUserCanModify()) {
                Utils.ASSERT_NOT_REACHED();
                return;
            }
            m_object.setValueForProperty(lastMod, "lastModified");
        } else
            m_properties.put("lastModified", lastMod);
    }

    public boolean validate() {
        // FIXME: validate
        return true;
    }

    /**
     * Returns the type unchanged when it is one of the nine known names, and throws
     * RuntimeException otherwise, including for null.
     */
    static String validatedTypeString(String type) {
        if (null == s_types) {
            s_types = new HashSet<String>();
            s_types.add("ink");
            s_types.add("highlight");
            s_types.add("underline");
            s_types.add("strikeout");
            s_types.add("note");
            s_types.add("typewriter");
            s_types.add("square");
            s_types.add("circle");
            s_types.add("arrow");
        }

        if (false == s_types.contains(type))
            throw new RuntimeException("Invalid annotation type: " + type);
        return type;
    }

    public String annotationType() {
        // Re-validates the stored value, so an unknown stored annoType throws here instead of
        // being returned.
        return validatedTypeString((String) valueForProperty("annoType"));
    }
    /**
     * Needs a BFObject-backed annotation; a local one has no object to ask.
     */
    public int identifier() { return m_object.identifier(); }

    @SuppressWarnings("unchecked")
    Map<String, Object> properties() { return null != m_object ? m_object.properties() : m_properties; }
    /**
     * Local annotations take the new map wholesale; BFObject-backed ones merge it through
     * updatePropertiesWithDictionary after the permission check.
     */
    void setProperties(Map<String, Object> properties) {
        if (null == m_object)
            m_properties = properties;
        else {
            if (!localUserCanModify()) {
                Utils.ASSERT_NOT_REACHED();
                return;
            }
            m_object.updatePropertiesWithDictionary(properties);
        }
    }

    /**
     * Both permission checks delegate to the Session, so they need the BFObject constructor; the
     * public constructor leaves m_session null.
     */
    public boolean localUserCanModify() { return m_session.localUserCanModifyAnnotation(this); }
    public boolean localUserCanView() { return m_session.localUserCanViewAnnotation(this); }

    /** Delegates to the BFObject's tag of the same name. */
    public String localTag() { return m_object.localTag(); }

    /** Delegates to the BFObject's tag of the same name. */
    public void setLocalTag(String tag) { m_object.setLocalTag(tag); }

    /**
     * Marks the object deleted by setting the string "1" directly on the BFObject, without the
     * localUserCanModify check that setValueForProperty applies.
     */
    public void delete() { m_object.setValueForProperty("1", "deleted"); }

    /** The local identifier for the session that this annotation belongs to. */
    public int getSessionLocalIdentifier() { return m_session.localIdentifier(); }

}
