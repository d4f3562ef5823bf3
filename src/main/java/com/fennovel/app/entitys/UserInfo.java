/*
 * Gson target for a user; SharedPre.getUserID reads the id.
 */
package com.fennovel.app.entitys;

public class UserInfo {
    public String id;
}
