/*
 * Forwards straight to LoginActivity, copying the launching intent's extras so they reach the next
 * screen, then finishes so the splash is not left on the back stack.
 */
package com.fennovel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennovel.app.modules.user.LoginActivity;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
