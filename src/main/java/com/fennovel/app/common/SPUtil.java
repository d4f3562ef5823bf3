/*
 * String key-value storage in a private "sp_util" preferences file; writes use apply, which
 * updates memory at once and disk in the background.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private final SharedPreferences mPreferences;

    public SPUtil(Context context) {
        mPreferences = context.getSharedPreferences("sp_util", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
