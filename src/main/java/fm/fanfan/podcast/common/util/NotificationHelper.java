package fm.fanfan.podcast.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import fm.fanfan.podcast.R;

/**
 * Heads-up notifications for messages JS wants the user to see outside the app's pages.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "fanfan_heads_up";
    private static final int NOTIFICATION_ID = 0x1001;

    /**
     * Posts the text as a high-priority notification; on 8.0+ it goes through its own channel of
     * high importance, which is what makes it show as heads-up. A new message replaces the last.
     */
    public static void showErrorNotification(Context context, String text) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the service, nothing is posted.
        if (manager == null) {
            return;
        }
        String appName = context.getString(R.string.app_name);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps the importance it was made with.
            // Changing IMPORTANCE_HIGH here only reaches installs that never made CHANNEL_ID.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appName,
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Before 8.0 there are no channels. Maximum priority with sound is what gets the
            // heads-up here.
            builder = new Notification.Builder(context)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_SOUND);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(appName)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
