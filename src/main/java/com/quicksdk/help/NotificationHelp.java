/*
 * Schedules daily local reminders as AlarmManager broadcasts to AlarmReceiver and posts system
 * notifications that open the app's launch activity. addNotificationAtTime skips hours already
 * passed today, turns the hour into a wall-clock trigger time and schedules it under the next
 * value of a static counter. cancelAllAlarm uses that counter to cancel every request code handed
 * out. sendNotification posts to the "default" channel and, while SdkHelp reports the app in the
 * foreground, also shows an in-app banner.
 */
package com.quicksdk.help;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;

import androidx.core.app.NotificationCompat;

import com.gitonway.lee.niftynotification.lib.Configuration;
import com.gitonway.lee.niftynotification.lib.Effects;
import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;
import com.quicksdk.R;
import com.quicksdk.receiver.AlarmReceiver;
import com.quicksdk.utils.LogUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class NotificationHelp {
    // 平台本地推送消息类型ID
    public static final int PF_PUSH_LOCAL_TYPE_ID = 10000001;

    /**
     * Fixed id for immediate notifications, so each showNotificationNow call replaces the previous
     * one instead of stacking.
     */
    private static final int PF_PUSH_LOCAL_ID = 10000002;

    /**
     * Supplies request codes for alarms. Each distinct code is a separate PendingIntent, so alarms
     * don't overwrite each other. cancelAllAlarm cancels codes 0 to MAX_ALARM_NUM - 1, or every
     * code handed out when there were more, and resets this counter.
     */
    private static int alarmCounter = 0;

    /**
     * Lower bound on how many request codes cancelAllAlarm clears, even when fewer were issued
     * since the last reset.
     */
    private static final int MAX_ALARM_NUM = 10;

    public static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static void addAlarmAtTime(Context context, int reqCode, long triggerAtMillis, String title,
                                      String content) {
        AlarmManager am = getAlarmManager(context);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // With FLAG_UPDATE_CURRENT, reusing a request code updates the stored title and content,
        // and setRepeating then replaces the earlier alarm for that PendingIntent.
        PendingIntent sender = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP uses wall-clock time and wakes the device. The alarm repeats daily.
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, sender);
    }

    public static void cancelAlarm(Context context, int reqCode) {
        AlarmManager am = getAlarmManager(context);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The lookup intent has no extras; PendingIntent matching ignores extras, so it still
        // finds the alarm set with a title and content.
        PendingIntent sender = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (sender != null) {
            am.cancel(sender);
        }
    }

    public static void cancelAllAlarm(Context context) {
        AlarmManager am = getAlarmManager(context);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // For example, after 13 scheduled alarms the loop cancels codes 0 to 12; after 3 it still
        // clears 0 to 9.
        for (int i = 0; i < Math.max(MAX_ALARM_NUM, alarmCounter); i++) {
            PendingIntent sender = PendingIntent
                    .getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (sender != null) {
                am.cancel(sender);
            }
        }

        // Codes restart from 0, so the next scheduled alarm reuses code 0.
        alarmCounter = 0;
    }

    public static void showNotificationNow(Context context, String title, String content) {
        sendNotification(context, PF_PUSH_LOCAL_ID, title, content);
    }

    public static void addNotificationAtTime(Context context, int hourOfDay, String title, String content) {
        // 检查条件是否满足

        if (conditionTimeover(hourOfDay)) {
            // An hour already passed today schedules nothing; for example, hourOfDay 20 called at
            // 21:00 returns here.
            return;
        }

        // Today's local midnight plus one second.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MILLISECOND, 0);

        long startTime = calendar.getTimeInMillis();

        // The raw offset leaves out daylight saving time.
        long offset = TimeZone.getDefault().getRawOffset();

        // Trigger = midnight + 1 s − raw offset + hourOfDay h − 4 h. For example, with a +8 h
        // offset and hourOfDay 20 this gives local midnight + 8 h + 1 s.
        long interval = startTime - offset + hourOfDay * 60 * 60 * 1000 - (4 * 60 * 60 * 1000);

        // Post-increment hands out codes 0, 1, 2 and so on, so each call gets its own alarm until
        // cancelAllAlarm resets the counter.
        addAlarmAtTime(context, alarmCounter++, interval, title, content);
    }

    /**
     * Compares now with a point built from today's local midnight plus the given hours.
     */
    public static boolean conditionTimeover(int hour) {
        boolean over = false;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long startTime = calendar.getTimeInMillis();
        startTime += hour * 60 * 60 * 1000;
        calendar.setTimeInMillis(startTime);
        long calTime = System.currentTimeMillis();
        // True once now is past midnight plus the hours; for example, hour 9 gives true at 10:30
        // and false at 8:00.
        if (calTime > startTime) {
            over = true;
        }

        return over;
    }

    public static void sendNotification(Context context, int notification_id, String title, String content) {
        PackageManager pm = context.getPackageManager();
        String pkName = context.getPackageName();
        Intent it = pm.getLaunchIntentForPackage(pkName);
        // The truncated timestamp gives each notification its own request code, so its
        // PendingIntent does not update an earlier one's.
        int reqCode = (int) System.currentTimeMillis();
        // These flags bring an existing app task forward and reuse its top activity instead of
        // stacking a new launch activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent
                .getActivity(context, reqCode, it, PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = 0;
        // The icon comes from the application info. If lookup fails it falls back to an
        // ic_launcher resource from mipmap, then drawable, and stays 0 when neither exists.
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkName, PackageManager.GET_META_DATA);
            icon = info.icon;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError(e.getLocalizedMessage());
            icon = context.getResources().getIdentifier("ic_launcher", "mipmap",
                    context.getPackageName());
            if (icon == 0) {
                icon = context.getResources().getIdentifier("ic_launcher", "drawable",
                        context.getPackageName());
            }
        } finally {
            // Building and posting run in finally, so the notification is sent whether or not the
            // icon lookup succeeded.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default")
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setContentIntent(contentIntent);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from Android 8.0 on; creating the "default" channel again on each
            // call creates no duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(new NotificationChannel("default",
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }

            mNotificationManager.notify(notification_id, mBuilder.build());

            // The in-app banner is added only while SdkHelp reports the app running and not in the
            // background.
            if (SdkHelp.getInstance().isRunning(context) && !SdkHelp.getInstance().isBackground(context)) {
                showNotificationView(title, content);
            }
        }
    }


    public static void showNotificationView(String title, String content) {

        // Uses the SDK's stored application context rather than the caller's.
        Context activity = SdkHelp.getInstance().appContext;

        // Any failure while building or showing the banner is logged and dropped; the system
        // notification has already been posted.
        try {
            Configuration configuration = new Configuration.Builder()
                    .setAnimDuration(700)
                    .setDispalyDuration(1500)
                    .setBackgroundColor("#FFBDC3C7")
                    .setTextColor("#FF444444")
                    .setIconBackgroundColor("#FFFFFFFF")
                    .setTextPadding(5)
                    .setViewHeight(48)
                    .setTextLines(2) //You had better use setViewHeight or  setTextLines to limit the view height
                    .setTextGravity(Gravity.CENTER)
                    .build();

            NiftyNotificationView.build(activity, content, Effects.slideIn, R.layout.quick_layout_notification, configuration)
                    .show();
        } catch (Exception e) {
            LogUtil.logError(e.getLocalizedMessage());
        }
    }
}
