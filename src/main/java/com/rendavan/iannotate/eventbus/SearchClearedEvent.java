package com.rendavan.iannotate.eventbus;

/**
 * Posted after the search query is cleared, following the SearchActionEvent with Action.CLEARED.
 */
public final class SearchClearedEvent
{
}
