/*
 * Notice data parsed from a Notifiy answer.
 */
package com.fennovel.app.entitys;

public class NotifyInfo {
    public String title;
    public String content;
    public String startDate;
    public String endDate;
    public String version;

    public String getVersionStr() {
        // Version "3" gives "notice_version_3".
        return "notice_version_" + version;
    }
}
