package com.rendavan.iannotate.eventbus;

import android.os.Handler;
import android.os.Looper;

/**
 * override the bus to ensure that events are posted on the main thread
 */
public final class MainThreadBus extends com.squareup.otto.Bus
{
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public MainThreadBus()
	{
		super(com.squareup.otto.ThreadEnforcer.MAIN);
	}

	@Override
	public final void post(Object event)
	{
		// When already on the main looper, the event goes straight to the superclass.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			super.post(event);
		}
		else
		{
			// Other threads queue the event; the runnable calls post again, this time from the main
			// thread.
			mainHandler.post(new PostEventRunnable(this, event));
		}
	}
}
