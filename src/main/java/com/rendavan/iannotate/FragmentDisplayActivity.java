/*
 * Shows one fragment whose class name arrives in the "fragment_class" extra. onCreate loads the
 * class by reflection, calls its public static no-argument newInstance(), passes the intent extras
 * as arguments and puts the result in R.id.container. Each failed step is logged and turned into
 * an IllegalArgumentException or IllegalStateException, so a bad extra stops onCreate with an
 * exception. On recreation nothing is built, because the fragment manager restores the fragment.
 */
package com.rendavan.iannotate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.DebugLog;

import java.lang.reflect.Method;

public class FragmentDisplayActivity extends BaseActivity
{
    private static final String TAG4 = FragmentDisplayActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (isFinishing())
            return;
        
        setContentView(R.layout.activity_fragment_display);
        
        boolean restore = savedInstanceState != null;
        // After recreation the fragment manager restores the fragment, so creating another would
        // duplicate it.
        if (restore)
            return;
        
        String fragClassName = getIntent().getStringExtra("fragment_class");
        if (TextUtils.isEmpty(fragClassName))
        {
            throw new IllegalArgumentException("Fragment class name empty");
        }
        
        Class<?> clazz = null;
        try
        {
            clazz = Class.forName(fragClassName);
        }
        catch (ClassNotFoundException e)
        {
            DebugLog.logException();
        }
        
        if (clazz == null)
        {
            throw new IllegalArgumentException("Couldn't identify the class [" + 
                    fragClassName + "]");
        }
        
        Method newInstanceMethod = null;
        
        try
        {
            // getMethod finds only public methods, inherited ones included. The method must be
            // static, because it is invoked below with a null receiver.
            newInstanceMethod = clazz.getMethod("newInstance");
        }
        catch (NoSuchMethodException e)
        {
            DebugLog.logException();
        }
        
        if (newInstanceMethod == null)
        {
            throw new IllegalStateException("newInstance() not found");
        }
        
        
        Fragment fragmentInstance = null;
        try
        {
            // Any failure here, whether newInstance throws, is not static, or returns a
            // non-Fragment, is rethrown as "wrongly defined".
            fragmentInstance = (Fragment) newInstanceMethod.invoke(null);
        }
        catch (Exception e)
        {
            DebugLog.logException();
            throw new IllegalStateException("newInstance() wrongly defined");
        }
        
        if (fragmentInstance == null)
        {
            throw new IllegalStateException("newInstance() returns null");
        }
        
        Bundle extras = getIntent().getExtras();
        // Extras are forwarded only when present, so a fragment keeps whatever arguments
        // newInstance gave it when the intent has none.
        if (extras != null)
        {
            fragmentInstance.setArguments(extras);
        }
        
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentInstance).commitAllowingStateLoss();
    }

}
