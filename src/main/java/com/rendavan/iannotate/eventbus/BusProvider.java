package com.rendavan.iannotate.eventbus;

/**
 * holds the shared bus that posts its events on the main thread
 */
public final class BusProvider
{
	/**
	 * There is a single bus, created at class load, and every getBus caller shares it.
	 */
	private static final MainThreadBus bus = new MainThreadBus();

	public static MainThreadBus getBus()
	{
		return bus;
	}
}
