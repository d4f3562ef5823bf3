// Stand-in for the JPush push service's client (not on Maven Central): keeps the state the app sets
// (stopped, alias, tags); the service's broadcasts carry the actions and extras named here.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    public static boolean stopped;
    public static String alias = "";
    public static Set<String> tags = new HashSet<>();

    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = new HashSet<>(tags);
    }

    /**
     * Calls back at once with code 0 in this stub; the JPush service answers asynchronously after
     * reaching its server.
     */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        setTags(context, 0, tags);
        callback.gotResult(0, alias, JPushInterface.tags);
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        callback.gotResult(0, alias, tags);
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    /**
     * Only sets a flag here; the real client stops its push service.
     */
    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
