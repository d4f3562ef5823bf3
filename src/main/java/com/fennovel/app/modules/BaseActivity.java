/*
 * Base for activities: injects views and click handlers with xUtils, lets subclasses set up the
 * action bar, and offers one progress dialog, toasts, debug logging and localized strings.
 */
package com.fennovel.app.modules;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.views.WaitProgressDialog;
import com.lidroid.xutils.ViewUtils;

public abstract class BaseActivity extends Activity {
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    private final Navigation mNavigation = new Navigation();
    private WaitProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before initNavigationBar so subclasses can already use annotated views
        // there.
        ViewUtils.inject(this);
        initNavigationBar();
    }

    public abstract void initNavigationBar();

    public Navigation getNavigation() {
        return mNavigation;
    }

    public void showProgressDialog(String title) {
        // Closing first keeps at most one dialog open.
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(this, title, true);
    }

    public void closeProgressDialog() {
        // Does nothing when no dialog was shown.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(String text) {
        ToastUtil.showToast(this, text);
    }

    public void log(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    /**
     * Inner, not static, so it drives the enclosing activity's action bar and title.
     */
    public class Navigation {
        public void setShowBackButton(boolean show) {
            getActionBar().setDisplayHomeAsUpEnabled(show);
        }

        public void setNavTitle(String title) {
            setTitle(title);
        }
    }
}
