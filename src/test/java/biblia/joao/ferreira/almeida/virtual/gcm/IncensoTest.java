/*
 * Tests that Incenso turns a data message's Title and Description into a notification's title and
 * text. Tapping that notification opens the message's Link with ACTION_VIEW, or opens BaalinMuitos
 * when no Link is sent. receiveAndTap drives one message from delivery to tap and returns the
 * activity the tap started.
 */
package biblia.joao.ferreira.almeida.virtual.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;

/** Push messages: shown as a notification that opens the message's link, or the app. */
@RunWith(RobolectricTestRunner.class)
public class IncensoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The Link field is added only when link is non-null, and that choice decides which of the two
     * tap targets the notification gets.
     */
    private Intent receiveAndTap(String link) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app").addData("Title", "Culto")
                .addData("Description", "Hoje às 19h").addData("Extra", "x");
        if (link != null) {
            message.addData("Link", link);
        }
        // The service is created and its handler is called directly, so no messaging backend takes
        // part.
        Robolectric.buildService(Incenso.class).create().get().onMessageReceived(message.build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric gives each test a fresh notification manager, so index 0 is the notification
        // this message just posted.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Culto", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hoje às 19h", shown.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent records the started activity on the application's shadow, and
        // the caller asserts on that activity.
        shown.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aMessageWithALinkShowsItsTitleAndTextAndOpensTheLink() throws Exception {
        Intent opened = receiveAndTap("https://example.org/culto");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/culto", opened.getDataString());
    }

    @Test
    public void aMessageWithoutALinkOpensTheApp() throws Exception {
        assertEquals(BaalinMuitos.class.getName(), receiveAndTap(null).getComponent().getClassName());
    }
}
