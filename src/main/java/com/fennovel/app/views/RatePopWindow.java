/*
 * Shows a focusable five-star rating popup centred on an activity; picking a rating reports it as
 * an int to an optional listener and closes the window.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.fennovel.app.common.SharedPre;

/** 评分窗口：无论如何关闭都记下评分时间 */
public class RatePopWindow {
    private final Activity mActivity;
    private final PopupWindow mWindow;
    private RateWindowClickListener mListener;

    public interface RateWindowClickListener {
        void onSelectedRate(int rate);
    }

    public RatePopWindow(Activity activity) {
        mActivity = activity;
        RatingBar bar = new RatingBar(activity);
        bar.setNumStars(5);
        // A step of 1 keeps ratings whole, so the int cast loses nothing, e.g. 4.0 gives 4.
        bar.setStepSize(1);
        // The last argument makes the popup focusable, so it takes touch and key input, including
        // back to dismiss.
        mWindow = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mWindow.setOnDismissListener(() -> SharedPre.getInstance(activity).saveAppRateTime(System.currentTimeMillis()));
        bar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (mListener != null) {
                mListener.onSelectedRate((int) rating);
            }
            mWindow.dismiss();
        });
    }

    public void setRateWindowClickListener(RateWindowClickListener listener) {
        mListener = listener;
    }

    public void showWindow() {
        // Uses the decor view as anchor, so the activity's window must already be attached.
        mWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
