/*
 * Queues calls that met an expired session and, for the first one while no auto-login is running,
 * posts a single "autoLogin" event on the main thread.
 */
package com.fennovel.app.service;

import android.os.Handler;
import android.os.Looper;

import com.fennovel.app.entitys.EventBusModel;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** 会话过期时暂存的调用，自动登录后由 MainActivity 重发 */
public class AssistProcessService {
    /** 服务器回答会话已过期的 code */
    public static final int SESSION_EXPIRED = 401;
    public static boolean isAutoLogining;
    /**
     * Vector methods are synchronized, so adds from network callback threads do not corrupt the
     * list.
     */
    public static List<Map<String, Object>> mAllMethodList = new Vector<>();

    static synchronized void sessionExpired(String method, String caller, Map<String, Object> parameter) {
        // Each entry keeps method name, caller and parameters under fixed keys, the same three
        // values connectMethod takes.
        Map<String, Object> call = new HashMap<>();
        call.put("methodname", method);
        call.put("caller", caller);
        call.put("parameter", parameter);
        mAllMethodList.add(call);
        if (!isAutoLogining) {
            isAutoLogining = true;
            // 等 onCreate 注册
            new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new EventBusModel(0, "autoLogin", caller, null)));
        }
    }
}
