/*
 * Tests the toolbar buttons handled by ToolbarActionService. tap() builds the service, calls
 * onHandleIntent directly with the button's action, checks that the action was saved under
 * ExtraData, and returns the activity that was started. When setAppActive is true, each button
 * opens its own screen with NEW_TASK. Otherwise the button goes to SofrerDesampa, which starts
 * BaalinMuitos, and the home screen then routes the pending action and clears ExtraData. The Daily
 * button carries the day's verse in its extras.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.propihirao.DespidAssiria;
import biblia.joao.ferreira.almeida.virtual.propihirao.FareiMaravil;
import biblia.joao.ferreira.almeida.virtual.propihirao.ImpiedaProfeci;
import biblia.joao.ferreira.almeida.virtual.propihirao.SofrerDesampa;

/** The toolbar buttons: each opens its screen, or goes through the launcher and home first. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarActionServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = BibleHelper.INSTANCE.getPreferences(app);

    private Intent tap(String action) {
        // onHandleIntent is called synchronously, so the started activity is queued by the time it
        // returns.
        Robolectric.buildService(ToolbarActionService.class).create().get()
                .onHandleIntent(new Intent(app, ToolbarActionService.class).setAction(action));
        assertEquals(action, prefs.getString("ExtraData", null));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreenOnceTheGateIsPassed() {
        // Marking the app active means each button opens its target screen directly.
        BibleHelper.INSTANCE.setAppActive(app, true);
        Object[][] targets = {{"Bible", BaalinMuitos.class}, {"Favorites", DespidAssiria.class},
                {"Notes", ImpiedaProfeci.class}, {"Random", FareiMaravil.class}, {"Settings", CompaixMorrer.class}};
        for (Object[] target : targets) {
            Intent screen = tap((String) target[0]);
            assertEquals(((Class<?>) target[1]).getName(), screen.getComponent().getClassName());
            // The screen is started from a service context, so the intent must carry NEW_TASK.
            assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        Intent daily = tap("Daily");
        assertEquals(FareiMaravil.class.getName(), daily.getComponent().getClassName());
        assertEquals("daily", daily.getStringExtra("from"));
        // The verse text matches index 1 of the day's verse list, and the book and chapter ids
        // must be positive.
        assertEquals(BibleHelper.INSTANCE.getDailyVerse(app).get(1), daily.getStringExtra("v_text"));
        assertTrue(daily.getIntExtra("b_id", 0) > 0 && daily.getIntExtra("c_number", 0) > 0);
    }

    @Test
    public void afterTheSettingsButtonANewHomeOpensNoOtherScreen() {
        BibleHelper.INSTANCE.setAppActive(app, true);
        // Opening the settings screen from the button leaves nothing for a later home screen to
        // act on, so a fresh BaalinMuitos starts no activity.
        Robolectric.buildActivity(CompaixMorrer.class, tap("Settings")).setup();
        Robolectric.buildActivity(BaalinMuitos.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void beforeTheGateTheButtonGoesThroughTheLauncherAndHomeRoutesIt() {
        prefs.edit().putBoolean("neverPermissions", true).apply();
        // Before the app is marked active, the tap opens SofrerDesampa and passes the button's
        // action in the "Action" extra.
        Intent gate = tap("Notes");
        assertEquals(SofrerDesampa.class.getName(), gate.getComponent().getClassName());
        assertEquals("Notes", gate.getStringExtra("Action"));

        // The launcher passes on to the home screen, which reads the pending action and opens
        // ImpiedaProfeci.
        Robolectric.buildActivity(SofrerDesampa.class, gate).setup();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(BaalinMuitos.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(BaalinMuitos.class, home).setup();
        assertEquals(ImpiedaProfeci.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Once routed, ExtraData is stored as an empty string.
        assertEquals("", prefs.getString("ExtraData", null));
    }
}
