/*
 * Sets its only int field from the constructor argument; declaring that constructor leaves the
 * class without a no-argument one.
 */
package com.rendavan.iannotate.eventbus;

public class UpdateLandmarkViewEvent {
    public int pageNum;

    public UpdateLandmarkViewEvent(int pageNo){
        pageNum = pageNo;
    }
}
