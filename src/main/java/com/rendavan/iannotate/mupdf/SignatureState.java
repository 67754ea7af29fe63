/*
 * Whether a document lacks signature support, is unsigned, or is signed.
 */
package com.rendavan.iannotate.mupdf;

enum SignatureState {
	NoSupport,
	Unsigned,
	Signed
}
