/*
 * Describes one document together with how it was being viewed. The document side is its name,
 * identifiers, source, paths and mime type; the view side is session ids, page, zoom, scroll
 * offsets, password, read mode and reflow mode. It can travel as an Android Parcel, written by
 * writeToParcel and read back by the Parcel constructor through IADocCreator, or by Java
 * serialization. The two routes do not carry the same data: readMode and reflowViewMode are
 * transient, so only the Parcel route keeps them.
 */
package com.rendavan.iannotate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rendavan.annotation.ResourceInfo;
import com.rendavan.iannotate.mupdf.MuPDFReflowView.ReflowViewMode;

import java.io.Serializable;

public class IADoc implements Parcelable, ResourceInfo, Serializable{

	/**
	 * Changing this value makes previously serialized documents unreadable.
	 */
	private static final long serialVersionUID = 4604978521572687743L;
	private String name;
	private String identifier;
	private String sourceType;
	private String sourceIdentifier;
	private String relativePath;
	private String path;
	private String mimeType;
	private int sessionId;
	private int sessionDocumentId;
	private int pageIndex;
	private float zoomScale;
	private int xScroll;
	private int yScroll;
	private String password;
	/**
	 * Java serialization drops these two fields, so a deserialized document has readMode false and
	 * reflowViewMode null, which getReflowViewMode reads as DAY.
	 */
	private transient boolean readMode;
	private transient String reflowViewMode;
	
	/**
	 * Starts on page 0 at zoom 1.0 with zero scroll and no password; all other strings stay null.
	 */
	public IADoc() {
		pageIndex = 0;
		zoomScale = 1.0F;
		xScroll = 0;
		yScroll = 0;
		password = null;
	}
		
	/**
	 * Reads fields in exactly the order writeToParcel writes them: eight strings, two session
	 * ints, the page, a float zoom, two scroll ints, a one-element boolean array and the reflow
	 * string. Any change to one side must be made to the other, or every later field is read from
	 * the wrong place.
	 */
	public IADoc(Parcel p) {
		this.name = p.readString();
		this.identifier = p.readString();
		this.sourceType = p.readString();
		this.sourceIdentifier = p.readString();
		this.relativePath = p.readString();
		this.path = p.readString();
		this.mimeType = p.readString();
		this.password = p.readString();
		this.sessionId = p.readInt();
		this.sessionDocumentId = p.readInt();
		this.pageIndex = p.readInt();
		this.zoomScale = p.readFloat();
		this.xScroll = p.readInt();
		this.yScroll = p.readInt();
		
		// The array must have length 1 to match the one written, since Parcel.readBooleanArray
		// rejects a length mismatch.
		boolean[] b = new boolean[1];
		p.readBooleanArray(b);
		this.readMode = b[0];

		this.reflowViewMode = p.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getPageIndex() {
		return pageIndex;
	}
	
	public String getPassword() {
		return password;
	}
	
	public ReflowViewMode getReflowViewMode() {
		// A null mode becomes DAY, while a stored name that is not a ReflowViewMode constant makes
		// valueOf throw IllegalArgumentException.
		return ReflowViewMode.valueOf((reflowViewMode == null) ? ReflowViewMode.DAY.name() : reflowViewMode);
	}
	
	public int getSessionDocumentId() {
		return sessionDocumentId;
	}
	
	public int getSessionId() {
		return sessionId;
	}
	
	public int getXScroll() {
		return xScroll;
	}
	
	public int getYScroll() {
		return yScroll;
	}
	
	public float getZoomScale() {
		return zoomScale;
	}
	
	@Override
	public String identifier() {
		return identifier;
	}
	
	public boolean isReadMode() {
		return readMode;
	}
	
	@Override
	public String mimeType() {
		return mimeType;
	}
	
	@Override
	public String name() {
		return name;
	}
	
	@Override
	public String path() {
		return path;
	}
	
	@Override
	public String relativePath() {
		return relativePath;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public void setReadMode(boolean readMode) {
		this.readMode = readMode;
	}
	
	public void setReflowViewMode(String reflowViewMode) {
		this.reflowViewMode = reflowViewMode;
	}
	
	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}
	
	public void setSessionDocumentId(int sessionDocumentId) {
		this.sessionDocumentId = sessionDocumentId;
	}
	
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
	
	public void setSourceIdentifier(String sourceIdentifier) {
		this.sourceIdentifier = sourceIdentifier;
	}
	
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	
	public void setXScroll(int xScroll) {
		this.xScroll = xScroll;
	}
	
	public void setYScroll(int yScroll) {
		this.yScroll = yScroll;
	}
	
	public void setZoomScale(float zoomScale) {
		this.zoomScale = zoomScale;
	}
	
	@Override
	public String sourceIdentifier() {
		return sourceIdentifier;
	}
	
	@Override
	public String sourceType() {
		return sourceType;
	}
	
	@Override
	public String toString() {
		return "IADoc [name=" + name + ", identifier=" + identifier
				+ ", sourceType=" + sourceType + ", sourceIdentifier="
				+ sourceIdentifier + ", relativePath=" + relativePath
				+ ", path=" + path + ", mimeType=" + mimeType + ", pageIndex="
				+ pageIndex + ", zoomScale=" + zoomScale + ", xScroll="
				+ xScroll + ", yScroll=" + yScroll + ", password=" + password
				+ ", readMode=" + readMode + ", reflowViewMode="
				+ reflowViewMode + "]";
	}
		
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(this.name);
		p.writeString(this.identifier);
		p.writeString(this.sourceType);
		p.writeString(this.sourceIdentifier);
		p.writeString(this.relativePath);
		p.writeString(this.path);
		p.writeString(this.mimeType);
		p.writeString(this.password);
		p.writeInt(this.sessionId);
		p.writeInt(this.sessionDocumentId);
		p.writeInt(this.pageIndex);
		p.writeFloat(this.zoomScale);
		p.writeInt(this.xScroll);
		p.writeInt(this.yScroll);
		// Wrapped in a one-element array, which the reading constructor unwraps.
		p.writeBooleanArray(new boolean[] { this.readMode });
		p.writeString(this.reflowViewMode);
	}
	
	/**
	 * Android looks up this public static CREATOR field to rebuild IADoc objects from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new IADocCreator();

}
