/*
 * Wraps a popup window for an activity; the window exists only after init.
 */
package com.fennovel.app.common;

import android.app.Activity;
import android.widget.PopupWindow;

public class ShareHelper {
    private final Activity mActivity;
    private PopupWindow mWindow;

    public ShareHelper(Activity activity) {
        mActivity = activity;
    }

    public void init() {
        mWindow = new PopupWindow(mActivity);
    }

    public boolean isShow() {
        // Before init there is no window, so this returns false.
        return mWindow != null && mWindow.isShowing();
    }

    public void dismiss() {
        // Needs init first, since the window is used directly.
        mWindow.dismiss();
    }
}
