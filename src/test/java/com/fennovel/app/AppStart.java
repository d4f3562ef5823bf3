/*
 * Drives the app under Robolectric, starting from a launcher intent for SplashActivity and
 * building each activity it starts in turn. When a login screen appears, it logs in once with the
 * account and password system properties. It then prints the class and visible texts of the screen
 * it ends on and saves that window as target/screen.png. GraphicsMode NATIVE is what makes draw
 * produce real pixels.
 */
package com.fennovel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.modules.user.LoginActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start, not a test (README): the host's part, from the launcher to the screen the app ends on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String account = System.getProperty("account");
        Intent next = new Intent(app, SplashActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = null;
        // Each pass builds the activity that the previous one started. The loop ends when nothing
        // more was started or the intent names no component, leaving screen as the last activity
        // built.
        for (; next != null && next.getComponent() != null; next = shadowOf(app).getNextStartedActivity()) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (screen instanceof LoginActivity && account != null) {
                // typeLogin builds a second LoginActivity from the same intent and logs in through
                // that one. The password defaults to empty.
                AppTest.typeLogin(next, account, System.getProperty("password", ""));
                // Clearing account means a login screen reached again is only shown, not filled
                // in, so the loop ends there instead of retrying.
                account = null;
                // Waits up to 250 × 20 ms, about 5 s, for the login to start another activity,
                // idling the main looper so its callbacks run.
                for (int i = 0; i < 250 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                    Thread.sleep(20);
                    AppTest.idle();
                }
            }
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + texts(root));
        // Uses the laid-out size of the decor view; a width or height of 0 would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
    }

    static String texts(View view) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees add no
        // text.
        TextView text = view.isShown() && view instanceof TextView ? (TextView) view : null;
        // An empty TextView prints its hint instead, so a blank field shows its hint. Each text
        // goes on its own indented line.
        String texts = text == null ? "" : "\n  " + (text.length() > 0 ? text.getText() : text.getHint());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
