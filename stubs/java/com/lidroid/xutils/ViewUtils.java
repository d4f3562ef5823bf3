// Stand-in for xUtils' ViewUtils: sets the @ContentView layout, fills @ViewInject fields (static ones too)
// and binds @OnClick methods, for the activity's class and its superclasses.
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {
    public static void inject(Activity activity) {
        try {
            injectViews(activity);
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown here, whereas xUtils' ViewUtils logs it and carries
            // on.
            throw new IllegalStateException(e);
        }
    }

    private static void injectViews(Activity activity) throws ReflectiveOperationException {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        // This walks every superclass up to Activity, whereas xUtils reads only the activity's own
        // declared members.
        for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(inject.value()));
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                for (int id : onClick == null ? new int[0] : onClick.value()) {
                    method.setAccessible(true);
                    activity.findViewById(id).setOnClickListener(v -> {
                        try {
                            method.invoke(activity, v);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }
            }
        }
    }
}
