/*
 * Alarm screen without a back button, titled with the localized "main_alarm" text followed by the
 * "imei" intent extra.
 */
package com.fennovel.app.modules.message;

import com.fennovel.app.modules.BaseActivity;

public class AlarmActivity extends BaseActivity {
    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("main_alarm") + " " + getIntent().getStringExtra("imei"));
    }
}
