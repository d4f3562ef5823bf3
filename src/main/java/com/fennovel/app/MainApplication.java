package com.fennovel.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {
    public static Context context;
    private static MainApplication instance;
    private final List<Activity> mActivities = new ArrayList<>();

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }
}
