/*
 * Robolectric tests of the intro PalavraEnvialo, reached the way a first start reaches it:
 * SofrerDesampa's setup starts it, and that same intent is used to build the intro. Which slides
 * appear depends on permissions and device state, so each test grants permissions or sets the
 * manufacturer before firstStart. slide idles the main looper and returns the single resumed
 * fragment's view, and title reads its heading. The tests cover the slide count and tab
 * navigation, the opt-out stored in preferences, a denied permission request, and a slide whose
 * target screen no app handles.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;

/** The intro the launcher opens on a first start: one slide per missing permission, then home. */
@RunWith(RobolectricTestRunner.class)
public class PalavraEnvialoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher and then the intro it asks for. */
    private PalavraEnvialo firstStart() {
        SofrerDesampa launcher = Robolectric.buildActivity(SofrerDesampa.class).setup().get();
        Intent intro = shadowOf(launcher).getNextStartedActivity();
        // The launcher must have chosen the intro; its intent, extras included, is reused to start
        // it.
        assertEquals(PalavraEnvialo.class.getName(), intro.getComponent().getClassName());
        return Robolectric.buildActivity(PalavraEnvialo.class, intro).setup().visible().get();
    }

    /** The slide on screen: the only resumed page. */
    private static View slide(PalavraEnvialo activity) {
        // Fragment changes from clicks and tab selection apply only when the main looper runs, so
        // it is idled before looking for the resumed page.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.isResumed()) {
                return page.getView();
            }
        }
        throw new AssertionError("no slide on screen");
    }

    private static String title(View slide) {
        return ((TextView) slide.findViewById(R.id.xhomemEspargi)).getText().toString();
    }

    @Test
    public void slidesFollowTheMissingPermissionsAndTheLastOneEndsInHome() {
        // Granting coarse location in advance leaves out that permission's slide, which leaves the
        // four tabs counted below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // loggedEvents is a static list, so it is cleared to make the intro's screen event its
        // first entry.
        FirebaseAnalytics.loggedEvents.clear();
        PalavraEnvialo intro = firstStart();
        assertNull(intro.getSupportActionBar()); // no title bar over the slides
        assertEquals("Intro", FirebaseAnalytics.loggedEvents.get(0).second.getString(FirebaseAnalytics.Param.SCREEN_NAME));
        TabLayout tabs = intro.findViewById(R.id.tabs);
        Button next = intro.findViewById(R.id.button);
        assertEquals(4, tabs.getTabCount());
        assertEquals(app.getString(R.string.ujangaAcheit), title(slide(intro)));
        next.performClick();
        assertEquals(app.getString(R.string.qdemoresViolent), title(slide(intro)));
        // Selecting the last tab jumps straight past the slides between; on the last slide the
        // button text becomes nimpetuFressur.
        tabs.getTabAt(3).select();
        assertEquals(app.getString(R.string.eangustMulti), title(slide(intro)));
        assertEquals(app.getString(R.string.nimpetuFressur), next.getText().toString());

        TextView never = slide(intro).findViewById(R.id.bexperimDistr);
        assertEquals(app.getString(R.string.fbetegiPront), never.getText().toString());
        // The bexperimDistr link on the last slide asks for confirmation; only the dialog's
        // positive button stores neverPermissions, which is written once the looper runs.
        never.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BibleHelper.INSTANCE.getPreferences(app).getBoolean("neverPermissions", false));

        // On the last slide the button starts home, tagged with Ref set to IntroActivity.
        next.performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(BaalinMuitos.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
    }

    @Test
    public void slideActionAsksForItsPermissionAndADenialShowsTheToast() {
        PalavraEnvialo intro = firstStart();
        intro.findViewById(R.id.button).performClick();
        View slide = slide(intro);
        assertEquals(app.getString(R.string.premistAchand), title(slide));
        // Robolectric records the permission request as an activity started for result, whose
        // intent lists the requested names.
        slide.findViewById(R.id.bexperimDistr).performClick();
        Intent asked = shadowOf(intro).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, names[0]);
        // Replying with PERMISSION_DENIED for the same name drives the activity's result handling,
        // which must show the yyidzkFrustra toast.
        shadowOf(intro).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(app.getString(R.string.yyidzkFrustra), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void xiaomiSlideOnAPhoneWithoutTheMiuiScreenIsAnsweredWithoutACrash() {
        ShadowBuild.setManufacturer("Xiaomi");
        // With both permissions and overlay drawing already allowed, their slides drop out, so the
        // second slide is the manufacturer-specific one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        PalavraEnvialo intro = firstStart();
        // From here on, starting an activity that no installed app handles throws, so the slide's
        // click has to cope with that failure.
        shadowOf(app).checkActivities(true);
        intro.findViewById(R.id.button).performClick();
        View slide = slide(intro);
        assertEquals(app.getString(R.string.mvisteFizer), title(slide));
        slide.findViewById(R.id.bexperimDistr).performClick();
        // Even after the failed start, the slide records its answer as 1 under xiaomiPermission.
        assertEquals(1, BibleHelper.INSTANCE.getPreferences(app).getInt("xiaomiPermission", 0));
    }
}
