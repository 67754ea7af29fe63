/*
 * Marker interface with no methods, typing objects that comment callbacks receive.
 */
package com.rendavan.annotation;

public interface Commentable {

}
