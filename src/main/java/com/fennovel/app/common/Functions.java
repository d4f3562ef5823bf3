/*
 * Stateless helpers for pixel sizes, connectivity, market-link support and the current language.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.fennovel.app.MainApplication;

public class Functions {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 0 表示无网络 */
    public static int getNetworkState(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Returns 1 only for an active network that reports connected.
        return info != null && info.isConnected() ? 1 : 0;
    }

    /** 有应用商店时才可评分 */
    public static boolean isRateApp(String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        return !MainApplication.context.getPackageManager().queryIntentActivities(market, 0).isEmpty();
    }

    public static String language(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
