/*
 * Publishes the application in static fields during onCreate so helpers without a Context of their
 * own can reach one.
 */
package com.fennovel.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
    public static Context context;
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both fields stay null before this runs, so helpers that read context must not be created
        // earlier.
        instance = this;
        context = this;
    }

    /** 不保存活动：没有代码读取活动列表 */
    public void addActivity(Activity activity) {
    }
}
