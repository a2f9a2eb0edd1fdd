/*
 * Turns the daily-verse alarm into a notification. BibleHelper supplies the verse as a list of
 * strings, which is parsed into the title, body and the tap intent's extras.
 * NotificationHelper.post then shows it under a fixed id, so a new day's verse replaces the one
 * still showing.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.gcm.NotificationHelper;
import biblia.joao.ferreira.almeida.virtual.propihirao.FareiMaravil;

/**
 * Receives the daily-verse alarm ("ardiamminis.FronteiLivra") and posts the day's verse as
 * notification 3010; a tap opens FareiMaravil with the daily extras.
 */
public class DailyVerseReceiver extends BroadcastReceiver {

    /**
     * Also serves as the request code of the tap's PendingIntent, so under FLAG_UPDATE_CURRENT a
     * new day's extras overwrite the previous ones.
     */
    public static final int NOTIFICATION_ID = 3010;
    private static final String CHANNEL_ID = "daily_verse";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Same eight-entry list as the Daily menu item; an empty list posts nothing.
        ArrayList<String> params = BibleHelper.INSTANCE.getDailyVerse(context);
        if (params.size() == 0) {
            return;
        }
        // Indices read here: 0 chapter count, 1 verse text, 2 book id, 3 book name, 4 verse, 5
        // chapter, 7 background image; index 6 is not used. The numeric entries must parse as
        // ints, otherwise parseInt throws and nothing is posted.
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
        // CLEAR_TOP closes any activities stacked above an existing FareiMaravil in its task
        // rather than piling another copy on top.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // For book name "João", chapter 3 and verse 16 the title line reads "João 3:16", and the
        // expanded body shows the full verse text.
        NotificationHelper.post(context, NOTIFICATION_ID, CHANNEL_ID, context.getString(R.string.menu_daily),
                name + " " + chapter + ":" + verse, text, open);
    }
}
