/*
 * Maps each SearchUtilData.Views constant's ordinal to a case number: SEARCH 1, ANNOTATIONS 2,
 * ACTIVITY 3. The array is sized by the current values(), and each entry is set in its own try so
 * that a constant absent at run time leaves its slot 0 instead of failing class initialization.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.util.SearchUtilData;

final class ViewsSwitchMap {

    static final int $SwitchMap$com$rendavan$iannotate$util$SearchUtilData$Views[];

    static 
    {
        $SwitchMap$com$rendavan$iannotate$util$SearchUtilData$Views = new int[SearchUtilData.Views.values().length];
        try
        {
            $SwitchMap$com$rendavan$iannotate$util$SearchUtilData$Views[SearchUtilData.Views.SEARCH.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$rendavan$iannotate$util$SearchUtilData$Views[SearchUtilData.Views.ANNOTATIONS.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror1) { }
        try
        {
            $SwitchMap$com$rendavan$iannotate$util$SearchUtilData$Views[SearchUtilData.Views.ACTIVITY.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror2) { }
    }
}
