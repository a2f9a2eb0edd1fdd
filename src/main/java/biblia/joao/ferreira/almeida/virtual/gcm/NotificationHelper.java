/*
 * Builds and posts the app's notifications. show picks a tap target for a pushed message and hands
 * it to post, which DailyVerseReceiver also calls directly. post wraps the intent in a
 * PendingIntent keyed by the notification id and creates the channel on Android 8 and later. It
 * then notifies under that id, so a later post with the same id replaces the earlier notification.
 */
package biblia.joao.ferreira.almeida.virtual.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.R;

/**
 * Posts a pushed message as a notification. A tap opens the message's link, or the home screen
 * when the message has no link.
 */
public class NotificationHelper {

    /**
     * Every pushed message shares this id, so a new message replaces the one still showing.
     */
    private static final int NOTIFICATION_ID = 2;
    private static final String CHANNEL_ID = "push";

    /** The extra field of the message is not used. */
    public void show(Context context, String title, String desc, String link, String extra) {
        Intent open;
        // A null or empty link opens BaalinMuitos. Any other string is parsed as a URI and handed
        // to whichever app handles ACTION_VIEW for it.
        if (link != null && !link.isEmpty()) {
            open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            open = new Intent(context, BaalinMuitos.class);
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        post(context, NOTIFICATION_ID, CHANNEL_ID, context.getString(R.string.push_channel), title, desc, open);
    }

    /** Posts a notification with the app's icon and the text in full; a tap starts the given intent. */
    public static void post(Context context, int id, String channelId, String channelName,
                            String title, String text, Intent open) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE stops the app that fires the intent from altering its extras. It only
            // exists from API 23, hence the check.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open, flags);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps the user's earlier settings for it, so
            // this can run on every post.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Because of setAutoCancel, tapping the notification also dismisses it.
        manager.notify(id, builder.build());
    }
}
