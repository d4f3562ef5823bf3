/*
 * Lazily created, synchronized singleton that opens "download.db" through xUtils DbUtils, so it
 * needs MainApplication.context at first use; DownloadListenerImpl is a plain holder of an id,
 * save path and user id.
 */
package com.fennovel.app.modules.misc.download;

import com.fennovel.app.MainApplication;
import com.lidroid.xutils.DbUtils;

public class DownloadManager {
    private static DownloadManager instance;
    public final DbUtils db = DbUtils.create(MainApplication.context, "download.db");

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public static class DownloadListenerImpl {
        public long id;
        public String mFileSavePath;
        public String mUserId;
    }
}
