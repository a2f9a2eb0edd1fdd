/*
 * Checks the entry point the system uses to open an app's notification settings. An intent with
 * ACTION_MAIN, the notification-preferences category and this package must resolve to
 * NotificationSettingsActivity. Launching it must apply the night mode stored under modType, then
 * start CompaixMorrer with NO_HISTORY. The settings screen's fragment must show the night-mode
 * switch as on. The default night mode is static process state, so an @After method resets it for
 * later tests.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.TwoStatePreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.settings.SettingsFragment;

/** The system's notification-settings link: the stored night mode, then the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreTheLibraryDefault() {
        // Resets the library's process-wide default so later tests don't start in night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void appliesTheStoredNightModeAndOpensTheSettings() {
        // Stored before launch so the entry activity reads it on create.
        BibleHelper.INSTANCE.getPreferences(app).edit().putInt("modType", AppCompatDelegate.MODE_NIGHT_YES).apply();
        Intent link = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
                .setPackage(app.getPackageName());
        // Resolves through the manifest the same way the system would, and takes the first match.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(link, 0);
        assertEquals(NotificationSettingsActivity.class.getName(), found.get(0).activityInfo.name);

        NotificationSettingsActivity entry = Robolectric.buildActivity(NotificationSettingsActivity.class, link).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(CompaixMorrer.class.getName(), next.getComponent().getClassName());
        // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

        CompaixMorrer settings = Robolectric.buildActivity(CompaixMorrer.class, next).setup().get();
        // The settings fragment sits in android.R.id.content, so it is looked up there.
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(((TwoStatePreference) fragment.findPreference("pref_night_mode")).isChecked());
    }
}
