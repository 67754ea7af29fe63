/*
 * Refreshes the page view's drawing of an annotation whenever a comment is added to or removed
 * from it. Both callbacks pass the annotation's backend record id to the page view.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.CommentInfo;
import com.rendavan.annotation.CommentListener;
import com.rendavan.annotation.Commentable;

class AnnotationCommentListener
  implements CommentListener
{
  final MuPDFPageView pageView;
  
  AnnotationCommentListener(MuPDFPageView pageView)
  {
    this.pageView = pageView;
  }
  
  public void didAddCommentToObject(CommentInfo comment, Commentable commentable)
  {
    // The cast throws ClassCastException if the commentable is not an Annotation2.
    Annotation2 annotation = (Annotation2)commentable;
    this.pageView.updateAnnotationView(annotation.backend.recordId);
  }
  
  public void didRemoveCommentFromObject(CommentInfo comment, Commentable commentable)
  {
    Annotation2 annotation = (Annotation2)commentable;
    this.pageView.updateAnnotationView(annotation.backend.recordId);
  }
}
