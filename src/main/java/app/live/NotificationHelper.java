/*
 * Posts system notifications built from the helper's icon, color and channel fields, and records
 * every posted id in a static list shared by all instances so that cancelAll can later remove
 * them. The constructor derives the channel id from the package name and the channel name from the
 * app label. show assembles the notification, registers the channel on Android O and above, posts
 * it under a random id and records that id. cancelAll needs no instance: it cancels each recorded
 * id through the application context and then empties the list.
 */
package app.live;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenleto.liveplus.App;

import java.util.ArrayList;
import java.util.Random;

public class NotificationHelper {

    /**
     * Static, so ids posted by any instance are visible to cancelAll; entries are appended by show
     * and removed only by cancelAll.
     */
    public static final ArrayList<Integer> notificationIds = new ArrayList<>();

    /**
     * Passed to setSmallIcon in show; it stays 0 unless the caller assigns a drawable resource
     * before posting.
     */
    public int iconRes = 0;

    public int largeIconRes = 0;

    public int accentColor = 0;

    public String channelId = "notifChannelId";

    public String channelName = "notifChannelName";

    public Context context;

    /**
     * When labelRes is 0 the label comes from nonLocalizedLabel, otherwise from the string
     * resource; any exception, such as a null nonLocalizedLabel, leaves the default channel id and
     * name in place.
     */
    public NotificationHelper(Context context) {
        this.context = context;

        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            String appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() :
                    context.getString(stringId);
            String notification = appName + " Notification";
            channelId = context.getApplicationContext().getPackageName();
            // Appended with no space, so a label "Live" gives the channel name "LiveChannel".
            channelName = appName + "Channel";
        } catch (Exception e) {

        }


    }

    /**
     * Builds, posts and records one notification; the channel is created just before notify so
     * that it exists on Android O and above when the notification is delivered.
     */
    public void show(String title, String message, PendingIntent pendingIntent) {

        int icon = iconRes;
        long when = System.currentTimeMillis();

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        builder.setSmallIcon(icon);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setWhen(when);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes));
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        // Only non-zero values are applied, so 0 leaves the default color.
        if (accentColor != 0) {
            builder.setColor(accentColor);
        }
        // The explicit notification sound is only set from Android N upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setSound(android.media.RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        Notification notification = builder.build();
        // These default flags are OR-ed into the built notification, adding vibration, lights and
        // sound on top of the builder settings.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The notification alerts only once, even if it is later updated under the same id.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            /*
             * Notification Channel
             */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {
                // Runs on every show; for an id that already exists, the system keeps the earlier
                // channel's importance and behaviour rather than resetting them.
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each call draws a fresh random int, so successive notifications normally stack; posting
        // with an id already in use replaces that notification.
        int notifyId = new Random().nextInt();

        notificationManager.notify(notifyId, notification);

        notificationIds.add(notifyId);
    }

    /**
     * Cancels only ids recorded by show; the list is cleared only when the notification service
     * was obtained.
     */
    public static void cancelAll() {
        NotificationManager notificationManager =
                (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            for (int notifyId : notificationIds) {
                try {
                    notificationManager.cancel(notifyId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            notificationIds.clear();
        }
    }


}
