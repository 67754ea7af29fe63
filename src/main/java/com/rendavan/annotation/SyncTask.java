/*
 * Applies an activity response to its container: it replaces the container's recent activity list,
 * records the response's last id, and notifies the container's ActivityListeners.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Connection.Response;
import com.rendavan.bfserver.Record;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class SyncTask implements Runnable
	{
	
	SyncTask(final SyncCallback callback, final Response response)
		{
		this.callback = callback;
		this.response = response;
		}
	
	final SyncCallback callback;
	final Response response;

	@Override
	public void run()
		{
		DocumentAnnotations container = this.callback.owner;
		Response r = this.response;
		
		final int afterId = Record.toInt(r.get("last"));
		// A missing or zero last id, or one equal to the stored id, skips the update. For example,
		// stored 42 and received 42 does nothing, while 57 is applied.
		if(container.lastActivityId != afterId && afterId != 0)
			{
			final List items = (List)r.get("activity");
			// An empty list leaves lastActivityId unchanged, so a later response with the same id
			// is still applied.
			if(items != null && items.size() != 0)
				{
				// Update the contents to represent the new state
				synchronized(container.lock)
					{
					container.recentItems.clear();

					Iterator it = items.iterator();
					while(it.hasNext())
						{
						Activity2 item = new Activity2((Map)it.next(), container);
						container.recentItems.add(item);
						}
					}
		
				container.lastActivityId = afterId;

				// Notify registered listeners waiting for container activity
				List observers = new LinkedList();
				// Listeners are copied under the lock and called outside it. Each exception is
				// logged, so the remaining listeners are still notified.
				synchronized(container.lock)
					{
					for(ActivityListener o : (List<ActivityListener>)container.observers)
						observers.add(o);
					}

				final Iterator it = observers.iterator();
				while(it.hasNext())
					{
					final ActivityListener o = (ActivityListener)it.next();

					try	{
						o.onActivitiesUpdated(container);
						}
					catch(final Exception e)
						{
						container.getClass().getName();
						AppUtils.logError();
						}
					}
				}
			}
		}
	}
