package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.dorvidex.android.library.whistle.util.Logger;

/**
 * Dialog fragment whose buttons depend on type. Clicks, cancel and dismiss go to the hosting
 * activity if it implements DialogActionHandler, tagged with requestId.
 */
public class AlertDialogFragment extends android.support.v4.app.y implements DialogInterface.OnClickListener {
    private int color;
    DialogActionHandler dialogActionHandler;
    private View customView;
    private int layoutResId;
    private String message;
    private String negativeText;
    private String neutralText;
    String[] items;
    private String positiveText;
    private String requestId;
    int selectedIndex;
    private String htmlMessage;
    private static final String TAG = AlertDialogFragment.class.getSimpleName();
    private int type;

    public AlertDialogFragment() {
        super();
        // -1 means no custom color, so c() leaves the builder's default.
        this.color = -1;
    }

    public static AlertDialogFragment showContactUsAlert(Context context, android.support.v4.app.ah fmgr, String requestId) {
        AlertDialogFragment fragment = AlertDialogFragment.createAlert(requestId, 3, context.getString(R.string.contact_us),
                context.getString(R.string.alert_upgrade_pro_user));
        // Button texts are set before the fragment is added. c() reads them when the dialog is
        // built and only fills defaults for texts still null.
        fragment.positiveText = context.getString(R.string.contact_us);
        fragment.negativeText = context.getString(R.string.cancel);
        fragment.a(fmgr, requestId);
        return fragment;
    }

    public static AlertDialogFragment showUpgradeAlert(Context context, android.support.v4.app.ah fmgr, String requestId, String message) {
        AlertDialogFragment fragment = AlertDialogFragment.createAlert(requestId, 3, context.getString(R.string.alert_title_upgrade), message);
        fragment.positiveText = context.getString(R.string.alert_btn_upgrade_yes);
        fragment.negativeText = context.getString(R.string.alert_btn_upgrade_no);
        fragment.a(fmgr, requestId);
        return fragment;
    }

    /**
     * Type 2 shows a single OK button.
     */
    public static final AlertDialogFragment showAlert(android.support.v4.app.ah fmgr, String requestId, String message, String htmlMessage) {
        return AlertDialogFragment.showTypedAlert(fmgr, requestId, message, htmlMessage, 2);
    }

    /**
     * Returns null when fmgr is null, so callers must handle a null result.
     */
    public static final AlertDialogFragment showTypedAlert(android.support.v4.app.ah fmgr, String requestId, String message, String htmlMessage, int type) {
        AlertDialogFragment fragment = null;
        if (fmgr == null) {
            Logger.w(TAG, "Skip showing alert. fragmentManager is null");
        } else {
            fragment = AlertDialogFragment.createAlert(requestId, type, message, htmlMessage);
            fragment.a(fmgr, requestId);
        }
        return fragment;
    }

    public static AlertDialogFragment createAlert(String requestId, int type, String message, String htmlMessage) {
        return AlertDialogFragment.newInstance(requestId, type, message, htmlMessage, null);
    }

    public static AlertDialogFragment createViewAlert(String requestId, String message, View customView) {
        // The message argument goes into htmlMessage, so it is rendered through Html.fromHtml, not
        // as plain text.
        return AlertDialogFragment.newInstance(requestId, 3, null, message, customView);
    }

    private static AlertDialogFragment newInstance(String requestId, int type, String message, String htmlMessage, View customView) {
        AlertDialogFragment result = new AlertDialogFragment();
        result.requestId = requestId;
        result.type = type;
        result.htmlMessage = htmlMessage;
        result.message = message;
        result.customView = customView;
        // 0 means no layout resource. A customView, when present, takes precedence over it in c().
        result.layoutResId = 0;
        result.items = null;
        result.selectedIndex = 0;
        result.k();
        return result;
    }

    /**
     * alertType picks the default label: 0 gives OK, 2 gives Cancel, and any other value gives
     * Yes. An explicitly set positiveText always wins.
     */
    private void setPositiveButton(android.support.v7.app.r builder, int alertType) {
        if(this.positiveText == null) {
            if(alertType == 0) {
                this.positiveText = a(android.R.string.ok);
            } else if(alertType == 2) {
                this.positiveText = a(R.string.cancel);
            } else {
                this.positiveText = a(android.R.string.yes);
            }
        }
        builder.a(this.positiveText, this);
    }

    /**
     * Type 4 shows Yes/No buttons.
     */
    public static final AlertDialogFragment showDeleteAlert(android.support.v4.app.ah fmgr, String requestId, String message, String htmlMessage) {
        return AlertDialogFragment.showTypedAlert(fmgr, requestId, message, htmlMessage, 4);
    }

    /**
     * alertType picks the default label: 0 gives Cancel, 2 gives Delete, and any other value gives
     * No.
     */
    private void setNegativeButton(android.support.v7.app.r builder, int alertType) {
        if(this.negativeText == null) {
            if(alertType == 0) {
                this.negativeText = a(android.R.string.cancel);
            } else if(alertType == 2) {
                this.negativeText = a(R.string.delete);
            } else {
                this.negativeText = a(android.R.string.no);
            }
        }
        builder.b(this.negativeText, this);
    }

    @Override
    public final void a(Activity activity) {
        super.a(activity);
        // Only a DialogActionHandler activity receives button events. Otherwise onClick only logs
        // a warning.
        if(activity instanceof DialogActionHandler) {
            this.dialogActionHandler = (DialogActionHandler) activity;
        }

        return;
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        return;
    }

    @Override
    public final void a(android.support.v4.app.ah fmgr, String tag) {
        android.support.v4.app.av tran = fmgr.a();
        tran.a(this, tag);
        tran.c();
        return;
    }

    @Override
    public final Dialog c(Bundle savedInstanceState) {
        android.support.v7.app.q dialog;
        Logger.d(TAG ,"onCreateDialog()" + type);
        android.support.v7.app.r builder = new android.support.v7.app.r(this.g(),
                R.style.MaterialDialog);
        if(this.color != -1) {
            builder.a.c = this.color;
        }

        if(this.htmlMessage != null) {
            Spanned spanned = Html.fromHtml(this.htmlMessage);
            builder.a.h = spanned;
        }

        if(this.message != null) {
            builder.a(this.message);
        }

        if(this.customView != null) {
            builder.a(this.customView);
        } else if(this.layoutResId != 0) {
            int res = this.layoutResId;
            builder.a.w = null;
            builder.a.v = res;
            builder.a.B = false;
        }

        // Button sets by type: 2 gives OK; 3 gives OK/Cancel; 4 gives Yes/No; 5 gives OK/Cancel
        // plus neutralText; 6 gives a single-choice list of items with selectedIndex checked; 7
        // gives Cancel/Delete. Any other type gets no buttons.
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
            case 5: {
                this.setPositiveButton(builder, 0);
                this.setNegativeButton(builder, 0);
                String neutralText = this.neutralText;
                builder.a.m = neutralText;
                builder.a.n = this;
                break;
            }
            case 6: {
                String[] items = this.items;
                int selectedIndex = this.selectedIndex;
                builder.a.s = items;
                builder.a.u = this;
                builder.a.F = selectedIndex;
                builder.a.E = true;
                break;
            }
            case 7: {
                // Under alertType 2 the positive button reads Cancel and the negative one Delete.
                this.setPositiveButton(builder, 2);
                this.setNegativeButton(builder, 2);
            }
        }

        dialog = builder.a();
        // 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard is shown when the dialog opens.
        dialog.getWindow().setSoftInputMode(5);
        if(this.customView != null) {
            // Tagging the custom view with the dialog lets code that holds only the view reach the
            // dialog through getTag().
            this.customView.setTag(dialog);
        }

        return dialog;
    }

    @Override
    public final void e() {
        if(this.f != null && this.L) {
            this.f.setDismissMessage(null);
        }

        super.e();
        return;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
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
            switch(which) {
                // -3, -2 and -1 are DialogInterface.BUTTON_NEUTRAL, BUTTON_NEGATIVE and
                // BUTTON_POSITIVE.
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
