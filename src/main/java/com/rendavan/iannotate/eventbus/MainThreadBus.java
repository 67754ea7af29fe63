package com.rendavan.iannotate.eventbus;

import android.os.Handler;
import android.os.Looper;

/**
 * override the bus to ensure that events are posted on the main thread
 */
public final class MainThreadBus extends com.a.a.b
{
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public MainThreadBus()
	{
		super(com.a.a.m.b);
	}

	@Override
	public final void a(Object event)
	{
		// When already on the main looper, the event goes straight to the superclass.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			super.a(event);
		}
		else
		{
			// Other threads queue the event; the runnable calls a again, this time from the main
			// thread.
			mainHandler.post(new PostEventRunnable(this, event));
		}
	}
}
