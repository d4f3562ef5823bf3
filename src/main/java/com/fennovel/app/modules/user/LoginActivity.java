/*
 * Login screen: it checks the two fields, encrypts account and password, sends "reg_login" through
 * ServiceProcessProxy and waits on EventBus for the answer. On success it stores the credentials
 * and user, sets GlobalData's user and opens MainActivity with the extras it was started with;
 * otherwise it shows a toast.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.service.ServiceProcessProxy;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.login_activity)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.login_account)
    private EditText mAccount;
    @ViewInject(R.id.login_password)
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, which injects the views the handler reads; unregistered
        // in onDestroy so a finished screen gets no events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("login_button"));
    }

    @OnClick(R.id.login_button)
    public void login(View view) {
        String account = mAccount.getText().toString().trim();
        // The account is trimmed but the password is used exactly as typed.
        String password = mPassword.getText().toString();
        if (account.isEmpty() || password.isEmpty()) {
            showToast(mLanguageUtil.getString("login_empty"));
            return;
        }
        try {
            Des des = new Des("DES_KEY_PLACEHOLDER");
            showProgressDialog(mLanguageUtil.getString("common_loading"));
            // The caller tag is read from the stack as "LoginActivity.login", so renaming this
            // method or calling Method from a helper stops the match below. The third argument
            // becomes the "type" parameter: "KH" for one package name, otherwise empty.
            ServiceProcessProxy.getInstance().Method("reg_login", des.encrypt(account), des.encrypt(password),
                    "com.gps.gettrack".equals(getPackageName()) ? "KH" : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(EventBusModel model) {
        boolean answered = model.flag.equals(C.message.getSuccessFlag("reg_login"));
        // Ignores events for other callers and any flag other than reg_login's success or failure,
        // such as autoLogin or handlerPingData.
        if (!"LoginActivity.login".equals(model.caller) || !answered && !model.flag.equals(C.message.getFailureFlag("reg_login"))) {
            return;
        }
        closeProgressDialog();
        // A success flag still carries the server code; only 0 logs in, any other code shows
        // login_failed, while a failure flag shows the send-error text.
        if (answered && model.getCode() == 0) {
            UserInfo user = (UserInfo) model.getData().getData();
            SharedPre.getInstance(this).saveUser(mAccount.getText().toString().trim(), mPassword.getText().toString(), user);
            GlobalData.setUser(user);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        } else {
            showToast(mLanguageUtil.getString(answered ? "login_failed" : "protocol_send_failure_and_error_code"));
        }
    }
}
