/*
 * Sends named API calls as form POSTs over one OkHttp client with persistent cookies and reports
 * each outcome as an EventBusModel addressed to the calling method. Method turns positional
 * arguments into named parameters from METHODS and tags the caller; connectMethod posts
 * asynchronously. Answers yield a success flag with code and data, failures a failure flag plus a
 * stored PingBean, and a session-expired code hands the call to AssistProcessService.
 */
package com.fennovel.app.service;

import android.os.RemoteException;

import com.fennovel.app.MainApplication;
import com.fennovel.app.common.C;
import com.fennovel.app.common.greendao.DaoUtilsStore;
import com.fennovel.app.common.greendao.PingBean;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifyInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.protocol.PersistentCookieStore;
import com.fennovel.app.utils.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** 调用平台 API，结果以 EventBusModel 发回调用者 */
public class ServiceProcessProxy {
    /** 方法名 -> 回答中 data 的类型，再接参数名 */
    private static final Map<String, Object[]> METHODS = new HashMap<>();

    static {
        // For example, reg_login parses data as UserInfo and maps Method("reg_login", a, p, t) to
        // account=a, password=p, type=t.
        METHODS.put("reg_login", new Object[]{UserInfo.class, "account", "password", "type"});
        METHODS.put("GetConfigure", new Object[]{Configure.class, "userId"});
        METHODS.put("queryDataMigration", new Object[]{Boolean.class, "userId"});
        METHODS.put("AddSuggestion", new Object[]{Object.class, "source", "content", "email", "phone"});
        METHODS.put("Notifiy", new Object[]{NotifyInfo.class, "language"});
    }

    private static ServiceProcessProxy instance;
    /**
     * Built when the singleton is created, so MainApplication.context must already be set.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder().cookieJar(new PersistentCookieStore(MainApplication.context)).build();

    public static synchronized ServiceProcessProxy getInstance() {
        if (instance == null) {
            instance = new ServiceProcessProxy();
        }
        return instance;
    }

    public void Method(String method, Object... args) {
        // Index 1 is the method that called Method; e.g. a call from LoginActivity.login yields
        // caller "LoginActivity.login", the string subscribers compare.
        StackTraceElement from = new Throwable().getStackTrace()[1];
        String className = from.getClassName();
        String caller = className.substring(className.lastIndexOf('.') + 1) + "." + from.getMethodName();
        Map<String, Object> parameter = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            // Argument i takes the name at index i + 1; more arguments than names throw
            // ArrayIndexOutOfBoundsException, fewer leave parameters unsent.
            parameter.put((String) METHODS.get(method)[i + 1], args[i]);
        }
        try {
            connectMethod(method, caller, parameter);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void connectMethod(final String method, final String caller, final Map<String, Object> parameter) throws RemoteException {
        FormBody.Builder form = new FormBody.Builder().add("method", method);
        for (Map.Entry<String, Object> entry : parameter.entrySet()) {
            // Every value is sent as text; null becomes "null".
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request request = new Request.Builder().url(Constant.API_HOST + "api").post(form.build()).build();
        // enqueue returns at once and callbacks run on OkHttp worker threads, so UI subscribers
        // such as LoginActivity receive through onEventMainThread.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 失败的请求缓存起来，稍后上报（上报本身失败的不缓存）
                if (!method.equals("AddSuggestion")) {
                    PingBean bean = new PingBean();
                    bean.url = call.request().url() + "?method=" + method;
                    bean.error = e.toString();
                    bean.time = System.currentTimeMillis();
                    DaoUtilsStore.getInstance().getPingBeanUtils().insert(bean);
                    EventBus.getDefault().post(new EventBusModel(0, "handlerPingData", caller, null));
                }
                EventBus.getDefault().post(new EventBusModel(0, C.message.getFailureFlag(method), caller, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    int code = json.get("code").getAsInt();
                    if (code == AssistProcessService.SESSION_EXPIRED) {
                        // No event reaches the caller here; the call is only queued.
                        AssistProcessService.sessionExpired(method, caller, parameter);
                    } else {
                        // A missing "data" field makes Gson return null, so the PackageModel is
                        // marked isNullRecord; success is posted for every other code, error codes
                        // included.
                        Object data = new Gson().fromJson(json.get("data"), (Class<?>) METHODS.get(method)[0]);
                        EventBus.getDefault().post(new EventBusModel(0, C.message.getSuccessFlag(method), caller, new PackageModel(code, data)));
                    }
                } catch (RuntimeException e) {
                    // Bad JSON, a missing code or a type mismatch becomes a failure, so the caller
                    // still gets a failure flag and, unless the method is AddSuggestion, a ping is
                    // stored.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }
}
