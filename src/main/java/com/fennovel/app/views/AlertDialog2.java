/*
 * Builder-style wrapper over JMPromptDialog; createDialog must be called first, since every other
 * method uses the dialog it creates.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;

import com.fennovel.app.views.dialog.JMPromptDialog;

public class AlertDialog2 {
    private final Context mContext;
    private JMPromptDialog mDialog;

    public AlertDialog2(Context context) {
        mContext = context;
    }

    public void createDialog() {
        mDialog = new JMPromptDialog(mContext).setShowType(2);
    }

    public void setMsg(String msg) {
        // The message is wrapped as an unstyled SpannableString.
        mDialog.setHintSpanned(new SpannableString(msg));
    }

    public void setOkButtonText(String text) {
        mDialog.setConfirmStr(text);
    }

    public void setOkOnClickListener(View.OnClickListener listener) {
        mDialog.setPositiveButton(v -> {
            // The dialog closes before the caller's listener runs.
            mDialog.dismiss();
            listener.onClick(v);
        });
    }

    public void show() {
        mDialog.show();
    }
}
