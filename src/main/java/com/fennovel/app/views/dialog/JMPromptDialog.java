/*
 * Builds a plain framework dialog in code: a vertical layout of title, hint text and a row holding
 * a cancel and a confirm button. Both buttons close the dialog until setPositiveButton replaces
 * the confirm button's listener. The setters return this for chaining and can be called in any
 * order before show. The hint and the spanned flag are only read when show runs, so changing them
 * after show takes effect on the next show.
 */
package com.fennovel.app.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.common.LanguageUtil;

/** 提示框：标题、提示文字、取消和确定按钮；显示类型 2 只有确定按钮 */
public class JMPromptDialog {
    private final Dialog mDialog;
    private final TextView mTitle;
    private final TextView mHint;
    private final Button mCancel;
    private final Button mConfirm;
    /**
     * Starts as an empty string so that show has text to set even when no hint was given.
     */
    private CharSequence mHintText = "";
    private boolean mSpanned;

    public JMPromptDialog(Context context) {
        mDialog = new Dialog(context);
        mTitle = new TextView(context);
        mHint = new TextView(context);
        mCancel = new Button(context);
        mConfirm = new Button(context);
        mCancel.setText(LanguageUtil.getInstance().getString("common_cancel_text"));
        // By default both buttons only close the dialog. setPositiveButton replaces the confirm
        // listener entirely, so a caller's listener must call dismiss itself if the dialog should
        // close.
        mCancel.setOnClickListener(v -> dismiss());
        mConfirm.setOnClickListener(v -> dismiss());
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(mCancel);
        buttons.addView(mConfirm);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is in raw pixels, so its size on screen changes with screen density.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(mTitle);
        layout.addView(mHint);
        layout.addView(buttons);
        mDialog.setContentView(layout);
    }

    public JMPromptDialog setHintSpanned(Spanned hint) {
        mHintText = hint;
        return this;
    }

    /** true：提示文字带格式显示；false：纯文字 */
    public JMPromptDialog setHintSpanned(boolean spanned) {
        mSpanned = spanned;
        return this;
    }

    public JMPromptDialog setTitleStr(String title) {
        mTitle.setText(title);
        return this;
    }

    public JMPromptDialog setSetCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public JMPromptDialog setConfirmStr(String text) {
        mConfirm.setText(text);
        return this;
    }

    public JMPromptDialog setCancelColor(int color) {
        mCancel.setTextColor(color);
        return this;
    }

    /**
     * Type 2 hides the cancel button with GONE, so it takes no space. Every other value, including
     * 0, shows it again.
     */
    public JMPromptDialog setShowType(int type) {
        mCancel.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        return this;
    }

    public JMPromptDialog setPositiveButton(View.OnClickListener listener) {
        mConfirm.setOnClickListener(listener);
        return this;
    }

    public boolean isVisible() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void show() {
        // Plain mode strips spans through toString, so a bold hint is shown as unstyled text.
        mHint.setText(mSpanned ? mHintText : mHintText.toString());
        mDialog.show();
    }
}
