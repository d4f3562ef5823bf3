/*
 * Shows an indeterminate framework progress dialog whose message is the title argument and which
 * has no title; dismiss before any show does nothing.
 */
package com.fennovel.app.views;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitProgressDialog {
    private ProgressDialog mDialog;

    public void show(Context context, String title, boolean cancelable) {
        mDialog = ProgressDialog.show(context, null, title, true, cancelable);
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
