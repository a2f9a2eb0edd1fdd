/*
 * Launches SofrerDesampa under Robolectric with chosen permissions and overlay setting, then
 * checks which activity it starts next: PalavraEnvialo, carrying one flag per permission, when one
 * is missing, or BaalinMuitos marked "Splash" when none is. Both tests allow overlays, so only the
 * runtime permissions decide the route.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;

/** The launcher: the intro while a permission it offers is missing, else home. */
@RunWith(RobolectricTestRunner.class)
public class SofrerDesampaTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the launcher through setup() and returns the first Intent it started, or null if it
     * started none.
     */
    private Intent launch() {
        SofrerDesampa launcher = Robolectric.buildActivity(SofrerDesampa.class).setup().get();
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void missingPermissionsOpenTheIntroWithWhatIsMissing() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        Intent intro = launch();
        assertEquals(PalavraEnvialo.class.getName(), intro.getComponent().getClassName());
        // Each extra holds a permission's granted state. Location was not granted above, so it
        // reads false against a default of true, which shows the extra was sent.
        assertFalse(intro.getBooleanExtra("Perm_Location", true));
        assertEquals(true, intro.getBooleanExtra("Perm_State", false));
    }

    @Test
    public void grantedPermissionsOrNeverAskOpenHomeFromTheSplash() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        Intent home = launch();
        assertEquals(BaalinMuitos.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("Ref"));
        assertEquals(66, BibleHelper.INSTANCE.getPreferences(app).getInt("bookTotal", 0));

        // Location is denied again, but once neverPermissions is set it no longer keeps the
        // launcher from opening home.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BibleHelper.INSTANCE.getPreferences(app).edit().putBoolean("neverPermissions", true).apply();
        assertEquals(BaalinMuitos.class.getName(), launch().getComponent().getClassName());
    }
}
