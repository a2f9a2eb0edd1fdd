package biblia.joao.ferreira.almeida.virtual.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.propihirao.FareiMaravil;

/**
 * Receives the daily-verse alarm ("ardiamminis.FronteiLivra") and posts the day's verse as
 * notification 3010; a tap opens FareiMaravil with the daily extras.
 */
public class DailyVerseReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 3010;
    private static final String CHANNEL_ID = "daily_verse";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Same eight-entry list as the Daily menu item; an empty list posts nothing.
        ArrayList<String> params = BibleHelper.INSTANCE.getDailyVerse(context);
        if (params.size() == 0) {
            return;
        }
        final String text = params.get(1);
        final String name = params.get(3);
        final int verse = Integer.parseInt(params.get(4));
        final int chapter = Integer.parseInt(params.get(5));

        Intent open = new Intent(context, FareiMaravil.class);
        open.putExtra("ChapQuant", Integer.parseInt(params.get(0)));
        open.putExtra("v_text", text);
        open.putExtra("b_name", name);
        open.putExtra("v_number", verse);
        open.putExtra("c_number", chapter);
        open.putExtra("b_id", Integer.parseInt(params.get(2)));
        open.putExtra("imgBg", Integer.parseInt(params.get(7)));
        open.putExtra("from", "daily");
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, open, flags);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.menu_daily), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(name + " " + chapter + ":" + verse)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
