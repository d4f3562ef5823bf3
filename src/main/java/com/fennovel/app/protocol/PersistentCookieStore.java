/*
 * OkHttp cookie jar that writes each received cookie to a private "cookies" preferences file and
 * loads a host's unexpired cookies for every request.
 */
package com.fennovel.app.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** 保存在 SharedPreferences 中的 Cookie，键为 “主机;名称” */
public class PersistentCookieStore implements CookieJar {
    private final SharedPreferences mPreferences;

    public PersistentCookieStore(Context context) {
        mPreferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
    }

    /** 该主机未过期的 Cookie */
    public List<Cookie> get(String host) {
        List<Cookie> cookies = new ArrayList<>();
        HttpUrl url = HttpUrl.get("http://" + host + "/");
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            // The ";" in the prefix keeps host "ab" from matching keys of host "abc"; each stored
            // value is re-parsed against an http URL for the host.
            Cookie cookie = entry.getKey().startsWith(host + ";") ? Cookie.parse(url, (String) entry.getValue()) : null;
            // Expired cookies are skipped but stay stored; cookies without an expiry get a
            // far-future date from OkHttp and pass.
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = mPreferences.edit();
        for (Cookie cookie : cookies) {
            // The key holds only host and name, so a later cookie with the same name on that host
            // replaces the earlier one.
            editor.putString(url.host() + ";" + cookie.name(), cookie.toString());
        }
        editor.apply();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return get(url.host());
    }
}
