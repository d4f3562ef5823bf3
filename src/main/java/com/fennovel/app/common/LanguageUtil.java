/*
 * Single shared instance that looks up string resources by name through MainApplication.context.
 */
package com.fennovel.app.common;

import android.content.Context;

import com.fennovel.app.MainApplication;

public class LanguageUtil {
    private static final LanguageUtil instance = new LanguageUtil();

    public static LanguageUtil getInstance() {
        return instance;
    }

    public String getString(String key) {
        Context context = MainApplication.context;
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // An unknown name yields id 0, so the key itself is returned, e.g. an undefined
        // "login_button" shows as that text.
        return id == 0 ? key : context.getString(id);
    }
}
