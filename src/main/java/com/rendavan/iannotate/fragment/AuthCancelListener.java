/*
 * Declares no methods; it serves only as the type of the owner's authCancelListener field.
 */
package com.rendavan.iannotate.fragment;

public interface AuthCancelListener {
}
