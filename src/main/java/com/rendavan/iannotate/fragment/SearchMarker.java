package com.rendavan.iannotate.fragment;

/**
 * Marker interface
 */
public interface SearchMarker {

}
