/*
 * Robolectric tests of SettingsFragment inside CompaixMorrer, driven as a user would drive them.
 * Rows are clicked through the RecyclerView, list dialogs are answered by item clicks, and
 * permission requests by a faked system result. State is read back from two stores: BibleHelper's
 * preferences (toolbar, modes, grant flags, fontSize) and the default shared preferences written
 * by the preference keys. open() builds a fresh activity each time, so a test can change a stored
 * value and reopen to see the screen rebuilt from it.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;
import biblia.joao.ferreira.almeida.virtual.common.CompaixMorrer;
import biblia.joao.ferreira.almeida.virtual.common.ToolbarService;
import biblia.joao.ferreira.almeida.virtual.propihirao.DespidAssiria;
import biblia.joao.ferreira.almeida.virtual.propihirao.EntendiFiliste;
import biblia.joao.ferreira.almeida.virtual.propihirao.ImpiedaProfeci;
import biblia.joao.ferreira.almeida.virtual.propihirao.MeninDissemo;
import biblia.joao.ferreira.almeida.virtual.propihirao.ResgateZsioh;

/** The settings screen as the home menu opens it: rows, switches, lists, dialogs and menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * BibleHelper's own preferences, kept apart from the default ones on the next line; they hold
     * switches such as toolbar, state, find and fontSize.
     */
    private final SharedPreferences helperPrefs = BibleHelper.INSTANCE.getPreferences(app);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private CompaixMorrer activity;
    private SettingsFragment fragment;

    private void open() {
        // setup runs create, start and resume, and visible attaches the window so rows can be laid
        // out and clicked.
        activity = Robolectric.buildActivity(CompaixMorrer.class, new Intent(app, CompaixMorrer.class)).setup().visible().get();
        // The fragment sits in the activity's content container, so it is found under
        // android.R.id.content.
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private boolean visible(String key) {
        return fragment.findPreference(key).isVisible();
    }

    private boolean checked(String key) {
        return ((TwoStatePreference) fragment.findPreference(key)).isChecked();
    }

    /** Clicks the preference's row in the list, as the user does. */
    private void click(String key) {
        RecyclerView list = fragment.getListView();
        // The preference adapter turns a key into its position in the list.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        // A tall manual layout makes sure the scrolled-to row has a view holder; otherwise
        // findViewHolderForAdapterPosition could return null.
        list.layout(0, 0, 480, 10000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs the work the click posted, such as opening a dialog or starting an activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a list row and picks an entry in its dialog. */
    private void choose(String key, int entry) {
        click(key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        // Idling lets the item click finish its handling. entry is the index in the dialog's list
        // and is passed as both position and id, as a tap would pass them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the system's permission screen: denied. */
    private String deny() {
        // The runtime permission request appears as an activity started for a result, and its
        // extras name the permissions asked for.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Replies the way the system does, with RESULT_OK and one DENIED result, so it covers a
        // request for a single permission.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        shadowOf(Looper.getMainLooper()).idle();
        // Returning the name lets each caller check which permission its row asked for.
        return names[0];
    }

    @Test
    public void opensWithItsRowsAndKeepsFlaggedRowsHidden() {
        open();
        // With default preferences these rows show. pref_perm_autostart stays hidden here, where
        // no autostart activity is registered with the package manager.
        assertTrue(visible("pref_toolbar") && visible("pref_perm_location") && visible("pref_perm_overlay"));
        assertFalse(visible("pref_perm_autostart"));

        // Zero for toolbar, state and find hides the rows tied to them, and reopening rebuilds the
        // screen from these values.
        helperPrefs.edit().putInt("toolbar", 0).putInt("state", 0).putInt("find", 0).apply();
        open();
        for (String key : new String[]{"pref_toolbar", "pref_caller", "pref_perm_location", "pref_perm_state",
                "pref_perm_overlay", "pref_permissions"}) {
            assertFalse(key, visible(key));
        }
    }

    @Test
    public void toolbarSwitchStopsAndStartsTheServiceAndNightSwitchPersistsTheMode() {
        open();
        click("pref_toolbar");
        // Turning the toolbar switch off stops ToolbarService and stores toolbar_mode 2; turning
        // it back on starts the service and stores 1.
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, helperPrefs.getInt("toolbar_mode", 0));
        click("pref_toolbar");
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, helperPrefs.getInt("toolbar_mode", 0));

        click("pref_night_mode");
        // The night switch stores the mode in modType and applies it app-wide through
        // AppCompatDelegate.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, helperPrefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        open();
        // After reopening, the switch is read back from the stored mode.
        assertTrue(checked("pref_night_mode"));
        click("pref_night_mode");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, helperPrefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void permissionSwitchesAskAndADenialUnchecksTheSwitchWithTheToast() {
        // Registering the first autostart intent's component with an empty filter makes that
        // intent resolve, so its row can be shown and clicked later in this test.
        ComponentName autostart = BibleHelper.INSTANCE.autoStartIntents.get(0).getComponent();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(autostart, new IntentFilter());
        open();
        click("pref_perm_location");
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, deny());
        // After the denial the switch and its stored value are both false, and a toast reports it.
        assertFalse(checked("pref_perm_location") || prefs.getBoolean("pref_perm_location", true));
        assertEquals(app.getString(R.string.yyidzkFrustra), ShadowToast.getTextOfLatestToast());

        // the phone-state row shows once the caller switch is turned back on
        click("pref_caller");
        click("pref_caller");
        click("pref_perm_state");
        assertEquals(Manifest.permission.READ_PHONE_STATE, deny());
        assertFalse(checked("pref_perm_state"));

        // The overlay row sends the user to the system overlay settings instead of a runtime
        // request.
        click("pref_perm_overlay");
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // Reset so that the toast read next comes from this refusal, not from the earlier one.
        ShadowToast.reset();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(checked("pref_perm_overlay"));
        assertEquals(app.getString(R.string.yyidzkFrustra), ShadowToast.getTextOfLatestToast());

        click("pref_perm_autostart");
        assertEquals(autostart, shadowOf(activity).getNextStartedActivity().getComponent());
        // Clicking the row opens the registered component and stores chinesePermission 1, the flag
        // the launcher reads.
        assertEquals(1, helperPrefs.getInt("chinesePermission", 0));
    }

    @Test
    public void speechListsFillFromTheEngineAndTheChoiceIsStoredForTheReader() {
        // Two languages and one voice for each are registered before the screen creates its
        // engine.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "BR"));
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addVoice(new Voice("pt-br-x-afs-local", new Locale("pt", "BR"), 400, 200, false, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg-local", Locale.US, 400, 200, false, Collections.emptySet()));
        open();
        // The engine's init callback is fired by hand, because the lists fill only after it runs.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference languages = (ListPreference) fragment.findPreference("pref_audio_lang");
        ListPreference voices = (ListPreference) fragment.findPreference("pref_audio_voices");
        // A voice entry shows the locale and then the words of the voice name after its locale
        // part, capitalised: "pt-br-x-afs-local" becomes "pt_BR (Afs Local)". Only voices matching
        // the chosen language are listed.
        assertEquals("pt_BR (Afs Local)", voices.getEntries()[0].toString());
        assertEquals(1, voices.getEntries().length);

        // After en_GB is chosen, the en_US voice is listed, so voices are matched by language and
        // not by country.
        choose("pref_audio_lang", languages.findIndexOfValue("en_GB"));
        assertEquals("en_GB", prefs.getString("pref_audio_lang", null));
        assertEquals("en_US (Sfg Local)", voices.getEntries()[0].toString());
        choose("pref_audio_voices", 0);
        // The stored voice joins the name, locale, quality, latency and network flag with
        // semicolons, in the order of the Voice constructor arguments.
        assertTrue(prefs.getString("pref_audio_voices", "").startsWith("en-us-x-sfg-local;en_US;400;200;false"));
    }

    @Test
    public void dailyFrequencySetsTheAlarmAndThePickerStoresTheTime() {
        open();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Entry 1 schedules a repeating weekly alarm; entry 0 below schedules a daily one and
        // entry 2 cancels it.
        choose("pref_daily_verses", 1);
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);

        click("btnDateFilter");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // With no verTime stored, the picker starts at hour 8.
        assertEquals(8, shadowOf(picker).getHourOfDay());
        picker.updateTime(21, 45);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // The time is stored as "H:mm" text in the default preferences.
        assertEquals("21:45", prefs.getString("verTime", null));

        choose("pref_daily_verses", 0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);
        choose("pref_daily_verses", 2);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void spinnerDialogKeepsNoonAndStoresTwelveAmAsMidnight() {
        prefs.edit().putString("verTime", "12:15").apply();
        open();
        // Pretending the SDK level is M makes the fragment show its spinner dialog instead;
        // finally restores the level so later code sees the usual one.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            click("btnDateFilter");
            // Confirming without changes keeps "12:15", so noon is read as 12 PM and not as 0.
            ShadowDialog.getLatestDialog().findViewById(R.id.qacampTomou).performClick();
            assertEquals("12:15", prefs.getString("verTime", null));
            click("btnDateFilter");
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((Spinner) dialog.findViewById(R.id.rsecaniSomente)).setSelection(0);
            // Spinner entry 0 is taken as AM, and 12 AM is stored as hour 0, giving "0:15".
            dialog.findViewById(R.id.qacampTomou).performClick();
            assertEquals("0:15", prefs.getString("verTime", null));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void textSizeSubscribeAndMenuOpenTheirTargets() {
        open();
        click("pref_text_size");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // The dialog's index 3 is stored as fontSize 3, the same preference FontSettings writes.
        assertEquals(3, helperPrefs.getInt("fontSize", 0));

        open();
        click("pref_subscribe");
        assertEquals(EntendiFiliste.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each menu id must start its matching screen; getNextStartedActivity consumes the intent,
        // so each check sees only its own.
        Object[][] targets = {{R.id.menu_ads, EntendiFiliste.class}, {R.id.menu_high, ResgateZsioh.class},
                {R.id.menu_notes, ImpiedaProfeci.class}, {R.id.menu_fav, DespidAssiria.class},
                {R.id.menu_home, BaalinMuitos.class}, {R.id.menu_store, MeninDissemo.class}};
        for (Object[] target : targets) {
            shadowOf(activity).clickMenuItem((Integer) target[0]);
            assertEquals(((Class<?>) target[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(activity).clickMenuItem(R.id.menu_feedback);
        // Feedback starts a chooser, and the intent wrapped in its EXTRA_INTENT is the mail
        // intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The up arrow finishes the settings activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
