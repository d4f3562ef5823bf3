/*
 * Fetches a JSON version record over HTTP and handles its data object on the main thread,
 * comparing versionCode with the installed app's long version code. When the server's version is
 * newer, and for automatic checks is not the version saved as ignored, it shows an alert whose
 * texts come from mStringMap, so callers fill the map before checking. The update button opens the
 * download URL. A forced update cannot be cancelled and has no ignore button, and refusing it
 * passes the dialog to the callback.
 */
package com.fennovel.version.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** 版本升级：服务器版本较新时弹框；强制升级被拒绝时回调 */
public class UpdateManager {
    /**
     * The keys read are versionUpdateTitle, app_version, versionUpdateNow, versionNotNow and
     * versionIgnore. A missing button key gives null text, which hides that button, and a missing
     * app_version prints "null" in the message.
     */
    public Map<String, String> mStringMap = new HashMap<>();
    private final Context mContext;
    /**
     * Holds ignored_version, the versionCode the user chose to skip; it reads as 0 when unset.
     */
    private final SharedPreferences mPreferences;
    private ICallBack mCallBack;

    public interface ICallBack {
        void callBack(Dialog dialog);
    }

    public UpdateManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("version_update", Context.MODE_PRIVATE);
    }

    public void setCallBack(ICallBack callBack) {
        mCallBack = callBack;
    }

    /** type 0：自动检查，忽略过的版本不提示 */
    public void checkUpdate(String url, final int type) {
        // A new client is made for each check. A failure only prints the stack trace, so neither a
        // dialog nor the callback follows.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonObject data = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
                // onResponse runs on an OkHttp thread, so the dialog work is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(() -> onVersion(data, type));
            }
        });
    }

    private void onVersion(JsonObject data, int type) {
        int code = data.get("versionCode").getAsInt();
        long installed;
        try {
            installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // && binds tighter than ||. Example: installed 12, server 13, ignored 13: type 0 returns
        // silently, while any other type still shows the dialog. With server 12 nothing is shown
        // for any type.
        if (code <= installed || type == 0 && code == mPreferences.getInt("ignored_version", 0)) {
            return;
        }
        boolean force = data.get("force").getAsBoolean();
        Uri download = Uri.parse(data.get("url").getAsString());
        // With force, setCancelable(false) blocks Back and outside taps, and the null neutral text
        // hides the ignore button.
        new AlertDialog.Builder(mContext)
                .setTitle(mStringMap.get("versionUpdateTitle"))
                .setMessage(mStringMap.get("app_version") + " " + data.get("versionName").getAsString())
                .setCancelable(!force)
                .setPositiveButton(mStringMap.get("versionUpdateNow"), (dialog, which) -> mContext.startActivity(new Intent(Intent.ACTION_VIEW, download)))
                .setNegativeButton(mStringMap.get("versionNotNow"), (dialog, which) -> {
                    // Only a refused forced update reports back. The callback gets the dialog,
                    // which the framework dismisses after the click.
                    if (force && mCallBack != null) {
                        mCallBack.callBack((Dialog) dialog);
                    }
                })
                .setNeutralButton(force ? null : mStringMap.get("versionIgnore"), (dialog, which) -> mPreferences.edit().putInt("ignored_version", code).apply())
                .show();
    }
}
