/*
 * Checks that the end of a phone call opens a verse screen. callEnds() broadcasts the idle phone
 * state, runs the main looper so the receiver acts, and returns whatever activity was started.
 * With overlay drawing allowed, the started screen is FareiMaravil, marked as coming from "call".
 * Once built, it loads a verse asynchronously and shows the reference in one view and the text in
 * another. Setting pref_caller to false in the default shared preferences stops the call end from
 * opening anything.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.TestSupport;
import biblia.joao.ferreira.almeida.virtual.propihirao.FareiMaravil;

/** A call's end opens a verse over the screen while the caller setting is on. */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns null when the broadcast started no activity.
     */
    private Intent callEnds() {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // The receiver runs on the main looper, so the looper must be idle before the started
        // intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void callEndOpensAVerseFromTheDataUnlessTheCallerSettingIsOff() throws Exception {
        // Grants overlay permission before the broadcast, since the tested path needs it.
        ShadowSettings.setCanDrawOverlays(true);
        Intent open = callEnds();
        assertEquals(FareiMaravil.class.getName(), open.getComponent().getClassName());
        assertEquals("call", open.getStringExtra("from"));
        FareiMaravil screen = Robolectric.buildActivity(FareiMaravil.class, open).setup().visible().get();
        TextView reference = screen.findViewById(R.id.kconheciMulhe);
        // The verse loads asynchronously, so the test waits until the reference view has text.
        TestSupport.idleUntil(() -> reference.length() > 0);
        // The sample texts name their own place: "... versículo V do capítulo C de Book."
        Matcher m = Pattern.compile("versículo (\\d+) do capítulo (\\d+) de (.+)\\.")
                .matcher(((TextView) screen.findViewById(R.id.wcereaEstatur)).getText());
        assertTrue(m.find());
        // Worked example: "... versículo 2 do capítulo 3 de João." must show as "João 3:2".
        assertEquals(m.group(3) + " " + m.group(2) + ":" + m.group(1), reference.getText().toString());

        // This flag lives in the default shared preferences, not in BibleHelper's store.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_caller", false).apply();
        assertNull(callEnds());
    }
}
