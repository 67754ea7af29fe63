/*
 * Shared projection naming the single column "data1".
 */
package com.rendavan.iannotate.fragment;

interface DataProjectionColumns {
	String[] PROJECTION = { "data1" };
}
