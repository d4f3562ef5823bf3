/*
 * Holds process-wide static state: the logged-in user, set by LoginActivity after a successful
 * login, and two flags; isLogin is true while a user is set.
 */
package com.fennovel.app;

import com.fennovel.app.entitys.UserInfo;

public class GlobalData {
    public static boolean isPush;
    public static boolean isFirstLoad;
    private static UserInfo user;

    public static UserInfo getUser() {
        return user;
    }

    public static void setUser(UserInfo userInfo) {
        user = userInfo;
    }

    public static boolean isLogin() {
        return user != null;
    }
}
