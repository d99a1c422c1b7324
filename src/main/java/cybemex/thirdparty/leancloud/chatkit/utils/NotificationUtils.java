/*
 * Posts and clears chat message notifications through the system NotificationManager, using one
 * shared instance. showMessageNotification ensures the channel exists on API 26 and later, then
 * builds an auto-cancelling notification that opens the given intent. It posts that notification
 * under the conversation tag. clearAllNotification removes all of the app's notifications.
 */
package cybemex.thirdparty.leancloud.chatkit.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The notifications of chat messages that arrive while their conversation is not on screen.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "lcim_message";
    private static final NotificationUtils INSTANCE = new NotificationUtils();

    public static NotificationUtils IMPL() {
        return INSTANCE;
    }

    /** One notification per conversation; a newer message replaces the older one. */
    public void showMessageNotification(Context context, String tag, String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists is allowed. Here the channel's name is
            // set from the title passed on each call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_IMMUTABLE exists from API 23, so below that only FLAG_UPDATE_CURRENT is set.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, flags))
                .build();
        manager.notify(tag, 0, notification);
    }

    public void clearAllNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app posted, not only chat ones.
        manager.cancelAll();
    }
}
