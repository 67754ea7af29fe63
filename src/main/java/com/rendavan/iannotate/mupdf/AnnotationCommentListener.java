package com.rendavan.iannotate.mupdf;

import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.CommentInfo;
import com.rendavan.annotation.CommentListener;
import com.rendavan.annotation.Commentable;

class AnnotationCommentListener
  implements CommentListener
{
  final MuPDFPageView pageView;
  
  AnnotationCommentListener(MuPDFPageView paramMuPDFPageView)
  {
    this.pageView = paramMuPDFPageView;
  }
  
  /**
   * Adding a comment only redraws the annotation's view on this page.
   */
  public void didAddCommentToObject(CommentInfo paramCommentInfo, Commentable paramCommentable)
  {
    Annotation2 localAnnotation2 = (Annotation2)paramCommentable;
    this.pageView.updateAnnotationView(localAnnotation2.backend.recordId);
  }
  
  /**
   * Removing a comment redraws the same view as adding one does.
   */
  public void didRemoveCommentFromObject(CommentInfo paramCommentInfo, Commentable paramCommentable)
  {
    Annotation2 localAnnotation2 = (Annotation2)paramCommentable;
    this.pageView.updateAnnotationView(localAnnotation2.backend.recordId);
  }
}
