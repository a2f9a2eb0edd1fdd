/*
 * Tests the toolbar notification's start-up chain: BibleHelper.startServices starts
 * ToolbarStarterService, and that service starts ToolbarService, so the test builds each service
 * by hand from the intent the step before recorded. The service and the helper share two flags.
 * One is "toolbarRunning" in BibleHelper's preferences, which the service sets when it goes to the
 * foreground. The other is the "pref_toolbar" switch in the default preferences. Removing the task
 * clears both flags, and the helper starts nothing while the switch is off or notifications are
 * blocked.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.R;

/** The toolbar notification: started from the helper, kept in the foreground, its six buttons. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarServiceTest {

    /**
     * The application's shadow keeps started and stopped services in queues, and each
     * getNextStartedService or getNextStoppedService call takes one entry off the front.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startServicesPutsTheToolbarInTheForegroundWithSixButtonsUntilTheTaskIsRemoved() {
        BibleHelper.INSTANCE.startServices(app);
        Intent starter = shadowOf(app).getNextStartedService();
        assertEquals(ToolbarStarterService.class.getName(), starter.getComponent().getClassName());
        // Robolectric does not run a started service on its own, so the starter is built from its
        // recorded intent and given one start command, which starts ToolbarService in turn.
        Robolectric.buildService(ToolbarStarterService.class, starter).create().startCommand(0, 1);
        Intent toolbar = shadowOf(app).getNextStartedService();
        assertEquals(ToolbarService.class.getName(), toolbar.getComponent().getClassName());

        ToolbarService service = Robolectric.buildService(ToolbarService.class, toolbar).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.qcercaXrbyh), notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(BibleHelper.INSTANCE.getPreferences(app).getBoolean("toolbarRunning", false));
        // After the toolbar reaches the foreground, the starter service is stopped, as the
        // stopped-services queue shows.
        assertEquals(ToolbarStarterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The notification's remote views are inflated into real views so that clicking them fires
        // their pending intents.
        View buttons = notification.contentView.apply(app, new FrameLayout(app));
        int[] ids = {R.id.hcadeiAjudara, R.id.xlavradDeixaio, R.id.mtiraraTrazelo, R.id.apoeirXcyqp,
                R.id.xmdqvzDoencas, R.id.apassavaEsvaece};
        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        // The queue is cleared so that each click below reads only its own service start, not the
        // ones recorded above.
        shadowOf(app).clearStartedServices();
        for (int i = 0; i < ids.length; i++) {
            // Each button starts ToolbarActionService with an action string, and ids and actions
            // are matched by index, so the two arrays must stay in the same order.
            buttons.findViewById(ids[i]).performClick();
            Intent tap = shadowOf(app).getNextStartedService();
            assertEquals(ToolbarActionService.class.getName(), tap.getComponent().getClassName());
            assertEquals(actions[i], tap.getAction());
        }

        // A null intent is enough to clear both flags, and the default of true in each read makes
        // the assert fail unless the key was really written as false.
        service.onTaskRemoved(null);
        assertFalse(BibleHelper.INSTANCE.getPreferences(app).getBoolean("toolbarRunning", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_toolbar", true));
    }

    @Test
    public void homeStartsTheToolbarThoughAnEarlierProcessLeftItStoredAsRunning() {
        // A true flag left over from an earlier process must not keep the home activity from
        // starting the toolbar again.
        BibleHelper.INSTANCE.setToolbarRunning(app, true);
        Robolectric.buildActivity(BaalinMuitos.class).setup();
        assertEquals(ToolbarStarterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startServicesStartsNothingWhileSwitchedOffOrNotificationsBlocked() {
        // First pass: the switch is off. Second pass: the switch is on, but the notification
        // manager's shadow reports notifications as blocked. Neither call may start a service, so
        // the queue stays empty.
        BibleHelper.INSTANCE.setToolbarEnabled(app, false);
        BibleHelper.INSTANCE.startServices(app);
        BibleHelper.INSTANCE.setToolbarEnabled(app, true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        BibleHelper.INSTANCE.startServices(app);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
