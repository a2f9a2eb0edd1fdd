/*
 * Follows the daily verse from its alarm to the screens it leads to. fireAlarmSetAtStart() starts
 * the home screen as if from the splash, which schedules the alarm. It then fires the next
 * scheduled alarm, runs the looper and returns the notification posted under id 3010. tap()
 * launches the notification's saved content intent as FareiMaravil and waits for its verse to
 * load. The tests check that the notification shows the same verse as BibleHelper.getDailyVerse.
 * They also check that the notification is cancelled only once the chapter screen it leads to is
 * created.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.TestSupport;
import biblia.joao.ferreira.almeida.virtual.propihirao.FareiMaravil;
import biblia.joao.ferreira.almeida.virtual.propihirao.PerpleDario;

/** The daily-verse alarm, its notification and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class DailyVerseReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private Notification fireAlarmSetAtStart() {
        // The "Ref" extra set to "Splash" is the launch that schedules the daily alarm.
        Robolectric.buildActivity(BaalinMuitos.class, new Intent(app, BaalinMuitos.class).putExtra("Ref", "Splash")).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the earliest scheduled alarm, so this must be the one the home screen set.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if nothing was posted under this id. The second test checks the same id for
        // cancellation.
        return shadowOf(notifications).getNotification(3010);
    }

    private FareiMaravil tap(Notification notification) throws InterruptedException {
        // Launches the saved intent directly in place of sending the PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        FareiMaravil daily = Robolectric.buildActivity(FareiMaravil.class, open).setup().visible().get();
        TextView shown = daily.findViewById(R.id.kconheciMulhe);
        TestSupport.idleUntil(() -> shown.length() > 0);
        return daily;
    }

    @Test
    public void alarmPostsTheDayVerseWhoseTapOpensTheDailyScreen() throws Exception {
        Notification notification = fireAlarmSetAtStart();
        ArrayList<String> day = BibleHelper.INSTANCE.getDailyVerse(app);
        // The title is built as "book chapter:verse" from list indices 3, 5 and 4 in that order.
        // The notification body is index 1, the verse text.
        String reference = day.get(3) + " " + day.get(5) + ":" + day.get(4);
        assertEquals(reference, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(day.get(1), notification.extras.getString(Notification.EXTRA_TEXT));

        FareiMaravil daily = tap(notification);
        // The daily screen shows the same text wrapped in quotes.
        assertEquals("\"" + day.get(1) + "\"", ((TextView) daily.findViewById(R.id.wcereaEstatur)).getText().toString());
    }

    @Test
    public void chapterOpenedFromTheDailyVerseCancelsTheNotification() throws Exception {
        FareiMaravil daily = tap(fireAlarmSetAtStart());
        daily.findViewById(R.id.wcereaEstatur).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chapter = shadowOf(daily).getNextStartedActivity();
        // Starting the chapter screen alone leaves the notification posted. Only PerpleDario's
        // setup removes it.
        assertNotNull(shadowOf(notifications).getNotification(3010));
        Robolectric.buildActivity(PerpleDario.class, chapter).setup();
        assertNull(shadowOf(notifications).getNotification(3010));
    }
}
