// Stand-in for the JPush push SDK. No push server is reached; local notifications are scheduled
// for real with AlarmManager, keyed by their notification id.
package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
    static final String ACTION_LOCAL_NOTIFICATION = "cn.jpush.android.intent.LOCAL_NOTIFICATION";

    /**
     * The flag is ignored here, while JPush's own setDebugMode switches its debug logging.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        Intent intent = new Intent(ACTION_LOCAL_NOTIFICATION)
                .putExtra("title", notification.getTitle())
                .putExtra("content", notification.getContent());
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, notification.getBroadcastTime(),
                pendingIntent(context, notification.getNotificationId(), intent));
    }

    public static void removeLocalNotification(Context context, long notificationId) {
        alarmManager(context).cancel(pendingIntent(context, notificationId, new Intent(ACTION_LOCAL_NOTIFICATION)));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent pendingIntent(Context context, long notificationId, Intent intent) {
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, (int) notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
