package com.rendavan.iannotate.adapter;

/**
 * Receives clicks on the delete button of an annotation list item.
 *
 */
public interface AnnotationDeleteListener {

    /**
     * Called when an annotation delete is clicked by the user.
     * 
     * @param position position of the annotation in the list
     */
    void onDeleteClick(int position);

}
