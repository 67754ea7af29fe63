/*
 * Lets an implementer hand out its host as a CloudAuthHelper.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.CloudAuthHelper;

public interface ActivityHost {
	CloudAuthHelper getHostActivity();
}
