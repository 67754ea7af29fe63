package com.rendavan.iannotate.eventbus;

/**
 * runnable to post events on main thread of event bus
 */
final class PostEventRunnable implements Runnable
{
	final MainThreadBus bus;

	final Object event;

	PostEventRunnable(MainThreadBus bus, Object event)
	{
		this.bus = bus;
		this.event = event;
	}

	@Override
	public final void run()
	{
		// This runs on the main looper, so the call takes the direct branch in post.
		bus.post(event);
	}
}
