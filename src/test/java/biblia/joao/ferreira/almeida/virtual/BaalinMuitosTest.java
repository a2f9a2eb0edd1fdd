/*
 * Drives the home activity under Robolectric and checks what it shows and stores: how many books
 * the grid lists per tab, which activity each tap or menu item starts and with which extras, and
 * the values written to the shared preferences. Every test goes through start, which builds and
 * shows a new activity and then waits until the grid's adapter has rows, because the books arrive
 * from a loader on a background thread. After each tab change, idleLoader waits for the exact new
 * count, since the old count stays non-zero until the loader answers.
 */
package biblia.joao.ferreira.almeida.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;
import biblia.joao.ferreira.almeida.virtual.common.CompaixMorrer;
import biblia.joao.ferreira.almeida.virtual.propihirao.AntioquCarreir;
import biblia.joao.ferreira.almeida.virtual.propihirao.DespidAssiria;
import biblia.joao.ferreira.almeida.virtual.propihirao.EntendiFiliste;
import biblia.joao.ferreira.almeida.virtual.propihirao.FareiMaravil;
import biblia.joao.ferreira.almeida.virtual.propihirao.ImpiedaProfeci;
import biblia.joao.ferreira.almeida.virtual.propihirao.ResgateZsioh;

/** The home screen: the book grid, its tabs, the menu and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class BaalinMuitosTest {

    /**
     * The application Robolectric built for the current test, used as the context of every intent
     * that start builds.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the same helper the activity uses, so the assertions read exactly the keys the
     * activity wrote, such as lastTab, lastBook, modType, numRun and isAlarm.
     */
    private final SharedPreferences prefs = BibleHelper.INSTANCE.getPreferences(app);

    /**
     * setup runs the activity through create, start and resume, and visible attaches its window.
     * The "Ref" extra is added only when ref is non-null. The wait then polls for up to about five
     * seconds (500 rounds of 10 ms) for the first loader result, so callers can read the grid at
     * once. If the adapter never fills, idleUntil just returns and the caller's own assertion
     * fails.
     */
    private BaalinMuitos start(String ref) throws InterruptedException {
        Intent intent = new Intent(app, BaalinMuitos.class);
        if (ref != null) {
            intent.putExtra("Ref", ref);
        }
        ActivityController<BaalinMuitos> controller = Robolectric.buildActivity(BaalinMuitos.class, intent).setup().visible();
        GridView grid = controller.get().findViewById(R.id.tsagradoZedequ);
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() > 0);
        return controller.get();
    }

    /**
     * Reads the adapter on every call, so the value reflects the latest loader result rather than
     * the count at creation.
     */
    private static int books(BaalinMuitos home) {
        return ((GridView) home.findViewById(R.id.tsagradoZedequ)).getAdapter().getCount();
    }

    /**
     * Waits for one specific count, not just a non-empty grid, because after a tab switch the
     * previous tab's count is still showing until the new result arrives.
     */
    private static void idleLoader(BaalinMuitos home, int count) throws InterruptedException {
        TestSupport.idleUntil(() -> books(home) == count);
    }

    @Test
    public void showsAllBooksUnderTheAppTitle() throws Exception {
        BaalinMuitos home = start("Splash");
        // A first start with no stored tab lists all 66 books.
        assertEquals(66, books(home));
        TextView title = home.getSupportActionBar().getCustomView().findViewById(R.id.fuzdsbPassas);
        assertEquals(home.getString(R.string.qcercaXrbyh), title.getText().toString());
    }

    @Test
    public void tabsAndSwipesSwitchBetweenTestamentsAndTheTabIsRemembered() throws Exception {
        BaalinMuitos home = start(null);
        home.findViewById(R.id.ifamiliPreocup).performClick();
        idleLoader(home, 39);
        assertEquals(39, books(home));
        GridView grid = home.findViewById(R.id.tsagradoZedequ);
        // A right-to-left swipe (x from 400 to 50) moves to the tab with 27 books and stores
        // "vmesmasLouvar" under lastTab.
        TestSupport.swipe(grid, 400, 50);
        idleLoader(home, 27);
        assertEquals(27, books(home));
        assertEquals("vmesmasLouvar", prefs.getString("lastTab", ""));
        // The opposite swipe (50 to 400) returns to the 39-book tab.
        TestSupport.swipe(grid, 50, 400);
        idleLoader(home, 39);
        assertEquals(39, books(home));
        // Clicking that tab's view sets the stored tab back to the 27-book one, so the activity
        // started next must open showing 27 books, which proves lastTab is read on create.
        home.findViewById(R.id.vmesmasLouvar).performClick();

        BaalinMuitos again = start(null);
        idleLoader(again, 27);
        assertEquals(27, books(again));
    }

    @Test
    public void tappingABookOpensItsChaptersAndRemembersIt() throws Exception {
        BaalinMuitos home = start(null);
        GridView grid = home.findViewById(R.id.tsagradoZedequ);
        home.findViewById(R.id.ifamiliPreocup).performClick();
        idleLoader(home, 39);
        // Position 18 in the 39-book list is the nineteenth book. The started intent carries 19,
        // one-based, with the name "Salmos", and 19 is also stored under lastBook.
        // performItemClick needs a row view, so one is built from the adapter.
        grid.performItemClick(grid.getAdapter().getView(18, null, grid), 18, grid.getAdapter().getItemId(18));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AntioquCarreir.class.getName(), next.getComponent().getClassName());
        assertEquals(19, next.getIntExtra("Book", 0));
        assertEquals("Salmos", next.getStringExtra("BookName"));
        assertEquals(19, prefs.getInt("lastBook", 0));
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        BaalinMuitos home = start(null);
        // Each pair is a menu item id and the activity class its click must start.
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // from its own click.
        Object[][] targets = {{R.id.menu_settings, CompaixMorrer.class}, {R.id.menu_fav, DespidAssiria.class},
                {R.id.menu_notes, ImpiedaProfeci.class}, {R.id.menu_high, ResgateZsioh.class},
                {R.id.menu_random, FareiMaravil.class}, {R.id.menu_ads, EntendiFiliste.class}};
        for (Object[] target : targets) {
            shadowOf(home).clickMenuItem((Integer) target[0]);
            assertEquals(((Class<?>) target[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The daily item starts the same activity as the random one; it differs by the "from"
        // extra and by carrying a non-empty verse text.
        shadowOf(home).clickMenuItem(R.id.menu_daily);
        Intent daily = shadowOf(home).getNextStartedActivity();
        assertEquals(FareiMaravil.class.getName(), daily.getComponent().getClassName());
        assertEquals("daily", daily.getStringExtra("from"));
        assertTrue(daily.getStringExtra("v_text").length() > 0);

        // Share goes through a chooser, and the wrapped intent's text must end with the package
        // name.
        shadowOf(home).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));

        // Feedback is also wrapped in a chooser. Its first recipient comes from a string resource.
        shadowOf(home).clickMenuItem(R.id.menu_feedback);
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.sdeitaSobrem), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadowOf(home).clickMenuItem(R.id.menu_more);
        assertEquals(home.getString(R.string.ainvoqueJecoli), shadowOf(home).getNextStartedActivity().getDataString());

        shadowOf(home).clickMenuItem(R.id.menu_rateus);
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().endsWith("id=" + app.getPackageName()));
    }

    @Test
    public void nightModeTogglesAndPersists() throws Exception {
        BaalinMuitos home = start(null);
        // One click sets both the stored modType and AppCompat's default night mode.
        shadowOf(home).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // A second activity built after the toggle takes the night theme. A red channel below 0x80
        // (128) counts as dark.
        int background = ((ColorDrawable) start(null).getWindow().getDecorView().getBackground()).getColor();
        assertTrue(Color.red(background) < 0x80); // a dark window
        // A second click turns night mode off again and stores MODE_NIGHT_NO.
        shadowOf(home).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, prefs.getInt("modType", 0));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        BaalinMuitos home = start(null);
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // "no" only closes the dialog and leaves the activity running.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // "yes" finishes the activity, and the helper's shouldFinish then reports true.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
        assertTrue(BibleHelper.INSTANCE.shouldFinish(home));
    }

    @Test
    public void runsAreCountedFromTheLauncherAndTheDailyAlarmIsSetOnce() throws Exception {
        // Three starts raise numRun only to 2, so one of them is not counted. isAlarm reaches 1
        // and exactly one alarm is scheduled, so later starts add no second alarm.
        start("Splash");
        start(null);
        start("IntroActivity");
        assertEquals(2, prefs.getInt("numRun", 0));
        assertEquals(1, prefs.getInt("isAlarm", 0));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
