/*
 * Callback that receives a property name and its new value.
 */
package com.rendavan.annotationbridge;

public interface Ia4AnnotationObserver {

	void onPropertyChangedListener(String propertyName, Object newValue);
}
