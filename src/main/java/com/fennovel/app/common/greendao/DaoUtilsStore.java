/*
 * Lazily created singleton that opens the "ping.db" database through xUtils DbUtils and exposes it
 * via PingBeanUtils, which lists, saves and deletes PingBean rows.
 */
package com.fennovel.app.common.greendao;

import com.fennovel.app.MainApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.List;

public class DaoUtilsStore {
    private static DaoUtilsStore instance;
    /**
     * Runs at construction, so the first getInstance needs MainApplication.context already set.
     */
    private final PingBeanUtils mPingBeanUtils = new PingBeanUtils(DbUtils.create(MainApplication.context, "ping.db"));
    private int mType;

    /**
     * Synchronized so two threads cannot each create an instance; ServiceProcessProxy calls it
     * from network callback threads.
     */
    public static synchronized DaoUtilsStore getInstance() {
        if (instance == null) {
            instance = new DaoUtilsStore();
        }
        return instance;
    }

    public void setType(int type) {
        mType = type;
    }

    public PingBeanUtils getPingBeanUtils() {
        return mPingBeanUtils;
    }

    public static class PingBeanUtils {
        private final DbUtils mDb;

        PingBeanUtils(DbUtils db) {
            mDb = db;
        }

        public List<PingBean> queryAll() {
            return mDb.findAll(Selector.from(PingBean.class));
        }

        public void insert(PingBean bean) {
            mDb.saveOrUpdate(bean);
        }

        public void delete(PingBean bean) {
            mDb.delete(bean);
        }
    }
}
