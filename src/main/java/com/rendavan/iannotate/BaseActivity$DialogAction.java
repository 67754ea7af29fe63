/*
 * Dialog events that BaseActivity relays to the callbacks registered for a dialog tag.
 */
package com.rendavan.iannotate;

enum DialogAction
{
	POSITIVE, NEGATIVE, NEUTRAL, CHOICE_SELECTED, CANCEL, DISMISS
}
