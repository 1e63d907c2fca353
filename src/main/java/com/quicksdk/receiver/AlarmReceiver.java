/*
 * Turns a received broadcast into a local notification: the intent's "title" and "content" string
 * extras are passed to NotificationHelp under its local-push type id.
 */
package com.quicksdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quicksdk.help.NotificationHelp;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        NotificationHelp.sendNotification(context, NotificationHelp.PF_PUSH_LOCAL_TYPE_ID, title, content);
    }
}
