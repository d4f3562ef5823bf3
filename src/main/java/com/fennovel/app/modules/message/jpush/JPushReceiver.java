/*
 * Turns push broadcasts into EventBus events that use the receiver's class name as both flag and
 * caller; other actions are ignored.
 */
package com.fennovel.app.modules.message.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.fennovel.app.MainActivity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

/** 推送广播：收到通知显示角标，点开通知打开主页面 */
public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String name = getClass().getName();
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // Type 3 for a received notification, type 4 for an opened one; neither event carries
            // data.
            EventBus.getDefault().post(new EventBusModel(3, name, name, null));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            EventBus.getDefault().post(new EventBusModel(4, name, name, null));
            Intent main = new Intent(context, MainActivity.class);
            // The push's extra JSON is parsed into NotifiPushModel and passed on with a click
            // marker and the notification id, 0 when absent.
            main.putExtra("msg_model", new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), NotifiPushModel.class));
            main.putExtra("msg_click", true);
            main.putExtra("nid", intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0));
            // Required because a BroadcastReceiver's context is not an Activity.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(main);
        }
    }
}
