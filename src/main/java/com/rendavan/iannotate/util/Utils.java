package com.rendavan.iannotate.util;

/**
 * The older name of IAnnotateUtils: its callers reach the same helpers, some under their older
 * names (declared here).
 */
public class Utils extends IAnnotateUtils {

}
