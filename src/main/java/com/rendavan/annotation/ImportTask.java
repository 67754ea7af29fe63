package com.rendavan.annotation;

/**
 * Holds the import arguments so importDocument runs only when executed.
 */
final class ImportTask implements Runnable
{
	final DocumentAnnotations owner;
	final ResourceInfo info;
	final Object obj;

	ImportTask(final DocumentAnnotations dc, final ResourceInfo n, final Object o)
	{
		this.owner = dc;
		this.info = n;
		this.obj = o;
	}

    @Override
	public final void run()
	{
		this.owner.importDocument(this.info, this.obj);
	}
}
