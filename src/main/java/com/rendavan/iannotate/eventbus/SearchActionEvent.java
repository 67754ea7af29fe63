package com.rendavan.iannotate.eventbus;

/**
 * search event
 */
public final class SearchActionEvent
{
	/**
	 * The constructor sets only action; query and text stay null until assigned.
	 */
	public Action action;

	public String query;

	public String text;

	/**
	 * create using action
	 * 
	 * @param action
	 */
	public SearchActionEvent(Action action)
	{
		super();

		this.action = action;
	}

	/**
	 * search actions
	 */
	public enum Action
	{
		STARTED, COMPLETED, SELECTED, NONE, STOPPED, CLEARED;
	}
}
