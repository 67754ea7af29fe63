package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.CloudAuthHelper;

/**
 * Implemented by activities that give their fragments access to a CloudAuthHelper.
 */
public interface NavigatorProvider {

    /**
     * AddCloudItemClickListener casts its activity to this interface, so host activities must
     * implement it.
     */
    public CloudAuthHelper getNavigator();

}
