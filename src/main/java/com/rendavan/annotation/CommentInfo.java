/*
 * Pairs a comment Record with its DocumentAnnotations target; isAuthor chooses whether the
 * "author" or the "user" attribute is read as the name.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Record;

final public class CommentInfo {

    public Record properties;
    public DocumentAnnotations target;
    public boolean isAuthor;


    public final String getAuthorName()
    {
        return (String) this.properties.getAttribute(this.isAuthor ? "author" : "user");
    }

    public final boolean isOwnComment()
    {
        // Author entries never count as own; for other entries the user attribute must be
        // non-null, since equals is called on it.
        return this.isAuthor == false && getAuthorName().equals(AppData.getInstance().getAccountEmail());
    }

    CommentInfo(Record a_cmt, DocumentAnnotations a_target, boolean a_isAuthor)
    {
        this.properties = a_cmt;
        this.target = a_target;
        this.isAuthor = a_isAuthor;
    }
}
