/*
 * Builds a support AlertDialog inside a retained DialogFragment and reports the user's choice back
 * to the hosting activity under a request id. The static show and create methods fill the
 * fragment's fields through newInstance. show then adds the fragment to a FragmentManager, tagged
 * with the request id. Later, onCreateDialog turns those fields into a dialog, and the type field
 * chooses which buttons or list appear. Clicks, cancel and dismiss reach the activity only when it
 * implements DialogActionHandler, which onAttach captures.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;
import com.dorvidex.android.library.whistle.util.Logger;

public class AlertDialogFragment extends android.support.v4.app.DialogFragment implements DialogInterface.OnClickListener {
    private int color;
    DialogActionHandler dialogActionHandler;
    private View customView;
    private int layoutResId;
    /**
     * Shown as the dialog title, not its body; the body comes from htmlMessage, which is parsed
     * with Html.fromHtml.
     */
    private String message;
    private String negativeText;
    private String neutralText;
    String[] items;
    private String positiveText;
    /**
     * Passed as the first argument of every DialogActionHandler call, so one handler can tell
     * dialogs apart; the show methods also use it as the fragment tag.
     */
    private String requestId;
    int selectedIndex;
    private String htmlMessage;
    private static final String TAG = AlertDialogFragment.class.getSimpleName();
    /**
     * Chooses what onCreateDialog adds: 2 is one button, 3 and 4 are two buttons, 5 adds a neutral
     * button, 6 is a single-choice list, and 7 is two buttons with the cancel/delete texts; any
     * other value adds no buttons.
     */
    private int type;

    public AlertDialogFragment() {
        super();
        // -1 means no custom color, so onCreateDialog leaves the builder's default.
        this.color = -1;
    }

    /**
     * Type 3 dialog whose title is the contact-us string and whose body is the pro-upgrade
     * message; the click reaches the handler under requestId.
     */
    public static AlertDialogFragment showContactUsAlert(Context context, android.support.v4.app.FragmentManager fmgr, String requestId) {
        AlertDialogFragment fragment = AlertDialogFragment.createAlert(requestId, 3, context.getString(R.string.contact_us),
                context.getString(R.string.alert_upgrade_pro_user));
        // Button texts are set before the fragment is added. onCreateDialog reads them when the dialog is
        // built and only fills defaults for texts still null.
        fragment.positiveText = context.getString(R.string.contact_us);
        fragment.negativeText = context.getString(R.string.cancel);
        fragment.show(fmgr, requestId);
        return fragment;
    }

    /**
     * Same shape as showContactUsAlert, with the upgrade title and yes/no upgrade texts; message
     * becomes the HTML body because createAlert's fourth argument is htmlMessage.
     */
    public static AlertDialogFragment showUpgradeAlert(Context context, android.support.v4.app.FragmentManager fmgr, String requestId, String message) {
        AlertDialogFragment fragment = AlertDialogFragment.createAlert(requestId, 3, context.getString(R.string.alert_title_upgrade), message);
        fragment.positiveText = context.getString(R.string.alert_btn_upgrade_yes);
        fragment.negativeText = context.getString(R.string.alert_btn_upgrade_no);
        fragment.show(fmgr, requestId);
        return fragment;
    }

    /**
     * Single-button alert (type 2) whose button defaults to the platform OK text; message is the
     * title and htmlMessage is the body.
     */
    public static final AlertDialogFragment showAlert(android.support.v4.app.FragmentManager fmgr, String requestId, String message, String htmlMessage) {
        return AlertDialogFragment.showTypedAlert(fmgr, requestId, message, htmlMessage, 2);
    }

    /**
     * With a null FragmentManager nothing is created or shown and null is returned, so callers
     * must check the result before using it.
     */
    public static final AlertDialogFragment showTypedAlert(android.support.v4.app.FragmentManager fmgr, String requestId, String message, String htmlMessage, int type) {
        AlertDialogFragment fragment = null;
        if (fmgr == null) {
            Logger.w(TAG, "Skip showing alert. fragmentManager is null");
        } else {
            fragment = AlertDialogFragment.createAlert(requestId, type, message, htmlMessage);
            fragment.show(fmgr, requestId);
        }
        return fragment;
    }

    public static AlertDialogFragment createAlert(String requestId, int type, String message, String htmlMessage) {
        return AlertDialogFragment.newInstance(requestId, type, message, htmlMessage, null);
    }

    /**
     * Two-button (type 3) dialog with no title: the message argument goes into the htmlMessage
     * slot, and customView is used instead of any layout.
     */
    public static AlertDialogFragment createViewAlert(String requestId, String message, View customView) {
        return AlertDialogFragment.newInstance(requestId, 3, null, message, customView);
    }

    /**
     * Fields are set by plain assignment rather than through arguments. setRetainInstance(true)
     * keeps this same instance, including customView and the button texts, across activity
     * recreation. A fragment that the framework re-creates from saved state starts with the
     * constructor defaults instead.
     */
    private static AlertDialogFragment newInstance(String requestId, int type, String message, String htmlMessage, View customView) {
        AlertDialogFragment result = new AlertDialogFragment();
        result.requestId = requestId;
        result.type = type;
        result.htmlMessage = htmlMessage;
        result.message = message;
        result.customView = customView;
        // 0 means no layout resource. A customView, when present, takes precedence over it in onCreateDialog.
        result.layoutResId = 0;
        result.items = null;
        result.selectedIndex = 0;
        result.setRetainInstance(true);
        return result;
    }

    /**
     * Fills positiveText only when no caller set it, choosing by alertType: 0 gives the platform
     * OK text, 2 gives the app's cancel string, and any other value gives the platform Yes text.
     * The chosen text is stored, so rebuilding the dialog reuses it.
     */
    private void setPositiveButton(android.support.v7.app.AlertDialog.Builder builder, int alertType) {
        if(this.positiveText == null) {
            if(alertType == 0) {
                this.positiveText = getString(android.R.string.ok);
            } else if(alertType == 2) {
                this.positiveText = getString(R.string.cancel);
            } else {
                this.positiveText = getString(android.R.string.yes);
            }
        }
        builder.setPositiveButton(this.positiveText, this);
    }

    /**
     * Type 4, so buttons without preset texts default to Yes and No; returns null when fmgr is
     * null.
     */
    public static final AlertDialogFragment showDeleteAlert(android.support.v4.app.FragmentManager fmgr, String requestId, String message, String htmlMessage) {
        return AlertDialogFragment.showTypedAlert(fmgr, requestId, message, htmlMessage, 4);
    }

    /**
     * Mirrors setPositiveButton: alertType 0 gives the platform Cancel text, 2 gives the app's
     * delete string, and other values give the platform No text, each kept in negativeText once
     * chosen.
     */
    private void setNegativeButton(android.support.v7.app.AlertDialog.Builder builder, int alertType) {
        if(this.negativeText == null) {
            if(alertType == 0) {
                this.negativeText = getString(android.R.string.cancel);
            } else if(alertType == 2) {
                this.negativeText = getString(R.string.delete);
            } else {
                this.negativeText = getString(android.R.string.no);
            }
        }
        builder.setNegativeButton(this.negativeText, this);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the activity does not implement DialogActionHandler the field stays null: clicks
        // then only log a warning, and cancel and dismiss reach no handler.
        if(activity instanceof DialogActionHandler) {
            this.dialogActionHandler = (DialogActionHandler) activity;
        }

        return;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return;
    }

    @Override
    public final void show(android.support.v4.app.FragmentManager fmgr, String tag) {
        android.support.v4.app.FragmentTransaction tran = fmgr.beginTransaction();
        tran.add(this, tag);
        tran.commit();
        return;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog dialog;
        Logger.d(TAG ,"onCreateDialog()" + type);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this.getActivity(),
                R.style.MaterialDialog);
        // The value is passed to setIcon, so it is used as a drawable resource id.
        if(this.color != -1) {
            builder.setIcon(this.color);
        }

        if(this.htmlMessage != null) {
            Spanned spanned = Html.fromHtml(this.htmlMessage);
            builder.setMessage(spanned);
        }

        if(this.message != null) {
            builder.setTitle(this.message);
        }

        // A View can have only one parent, and after a retained instance is recreated the old
        // dialog may still hold customView. It is therefore detached before setView, or adding it
        // would fail with IllegalStateException.
        if(this.customView != null) {
            if(this.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.customView.getParent()).removeView(this.customView);
            }
            builder.setView(this.customView);
        } else if(this.layoutResId != 0) {
            int res = this.layoutResId;
            builder.setView(res);
        }

        switch(this.type) {
            case 2: {
                this.setPositiveButton(builder, 0);
                break;
            }
            case 3: {
                this.setPositiveButton(builder, 0);
                this.setNegativeButton(builder, 0);
                break;
            }
            case 4: {
                this.setPositiveButton(builder, 1);
                this.setNegativeButton(builder, 1);
                break;
            }
            // neutralText gets no default here, unlike the positive and negative texts.
            case 5: {
                this.setPositiveButton(builder, 0);
                this.setNegativeButton(builder, 0);
                String neutralText = this.neutralText;
                builder.setNeutralButton(neutralText, this);
                break;
            }
            // List mode adds no buttons; each tap on a row arrives in onClick with which equal to
            // the row index.
            case 6: {
                String[] items = this.items;
                int selectedIndex = this.selectedIndex;
                builder.setSingleChoiceItems(items, selectedIndex, this);
                break;
            }
            case 7: {
                // alertType 2 puts the cancel text on the positive button and the delete text on
                // the negative one.
                this.setPositiveButton(builder, 2);
                this.setNegativeButton(builder, 2);
            }
        }

        dialog = builder.create();
        dialog.getWindow().setSoftInputMode(5);
        if(this.customView != null) {
            // Storing the dialog as the view's tag lets code that only holds customView reach the
            // dialog.
            this.customView.setTag(dialog);
        }

        return dialog;
    }

    @Override
    public final void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the view teardown during
        // recreation from delivering onDismiss to this fragment and its handler.
        if(this.getDialog() != null && this.getRetainInstance()) {
            this.getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
        return;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The handler is told before super.onCancel; since a cancelled dialog is also dismissed, a
        // handler can get onCancelled and then onDismissed for one request.
        if(this.dialogActionHandler != null) {
            this.dialogActionHandler.onCancelled(this.requestId, dialog);
        }

        super.onCancel(dialog);
        return;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(this.dialogActionHandler == null) {
            Logger.w(TAG, "dialogActionHandler is null");
        } else if(this.type == 6) {
            this.dialogActionHandler.onItemClick2(this.requestId, dialog, which);
        } else {
            // which is DialogInterface.BUTTON_NEUTRAL (-3), BUTTON_NEGATIVE (-2) or
            // BUTTON_POSITIVE (-1); any other value only logs.
            switch(which) {
                case -3: {
                    this.dialogActionHandler.onNeutralClick(this.requestId, dialog);
                    break;
                }
                case -2: {
                    this.dialogActionHandler.onNegativeClick(this.requestId, dialog);
                    break;
                }
                case -1: {
                    this.dialogActionHandler.onPositiveClick(this.requestId, dialog);
                    break;
                }
                default: {
                    Logger.w(TAG, "Unknown action button [" + which + "]");
                }
            }
        }

        return;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(this.dialogActionHandler != null) {
            this.dialogActionHandler.onDismissed(this.requestId, dialog);
        }

        super.onDismiss(dialog);
        return;
    }
}
