/*
 * Builds and runs the app's settings screen. onCreatePreferences loads one of two preference XML
 * resources depending on the SDK level, restores stored values such as night mode and font scale,
 * and hides rows that the device or stored flags rule out. It also creates a TextToSpeech engine
 * whose onInit callback fills the language list and then the voice list. After that, each
 * preference edit reaches onSharedPreferenceChanged. That method requests runtime permissions
 * (their results come back through EasyPermissions into onPermissionsGranted and
 * onPermissionsDenied), starts or stops the toolbar service, flips night mode and schedules the
 * daily verse alarm. The fragment keeps the context and activity taken in onAttach, and tears down
 * the speech engine and any open time dialogs during its own teardown.
 */
package app.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.AnalyticsTracker;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;
import biblia.joao.ferreira.almeida.virtual.common.ToolbarService;
import biblia.joao.ferreira.almeida.virtual.propihirao.DespidAssiria;
import biblia.joao.ferreira.almeida.virtual.propihirao.EntendiFiliste;
import biblia.joao.ferreira.almeida.virtual.propihirao.ImpiedaProfeci;
import biblia.joao.ferreira.almeida.virtual.propihirao.ResgateZsioh;

import dialog.FontSettings;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * The fragment is its own listener for preference changes, TextToSpeech initialisation, the native
 * time picker and EasyPermissions results, so each of those callbacks lands on this one instance
 * and shares its fields.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        TextToSpeech.OnInitListener,
        TimePickerDialog.OnTimeSetListener,
        EasyPermissions.PermissionCallbacks {

    //Settings helper
    private final BibleHelper bibleHelper = BibleHelper.INSTANCE;
    private final AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
    /**
     * Created in onCreatePreferences. onDetach, onDestroyView and onDestroy stop and shut it down,
     * and onInit and the language-change branch read it, so it is null only before
     * onCreatePreferences has run.
     */
    private TextToSpeech textToSpeech;
    /**
     * Filled by loadVoices. Each entry value is a semicolon-joined voice descriptor, and each
     * label is a display form built from the voice name.
     */
    private ListPreference voicesPref;
    /**
     * Filled by loadLanguages. Entry values are locale strings such as "pt_BR", and labels are the
     * locales' display names with the first letter capitalised.
     */
    private ListPreference languagePref;
    /**
     * Its value picks the alarm schedule: "0" daily, "1" weekly and, in the daily-verses branch
     * only, "2" never. These map to the setAlarm modes "day", "week" and "never".
     */
    private ListPreference dailyVersesPref;
    /**
     * 2 pairs with nightModePref.setChecked(true), and any other value with setChecked(false); it defaults to 1 when nothing
     * is stored.
     */
    private int modeType;
    private Context context;
    /**
     * Taken from getActivity in onAttach. It is used to start the menu targets and to check
     * isFinishing before a time dialog is shown.
     */
    private Activity activity;
    //cached shared prefs
    private SharedPreferences defaultPreferences;
    //Daily verse time picker
    private TimePickerDialog timePickerDialog;
    /**
     * Holds the custom spinner dialog used on API 21 to 23, while timePickerDialog holds the
     * native picker used on other levels. onDestroy dismisses whichever exists.
     */
    private Dialog timeDialog;
    /**
     * Holds the stored verse time as an "hours:minutes" string. Both readers split it on the colon
     * and parse each side as an integer, so "7:5" and "07:05" both give 7 and 5.
     */
    private String dailyTime;
    //true when one of the autostart intents resolves
    private boolean autoStartAvailable = false;

    //permissions
    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;

    //adjust text_info
    private boolean textSizeChanged;

    /**
     * True only on API 21 and 22. showTimePicker adds API 23 to this range to choose the spinner
     * dialog over the native picker.
     */
    @SuppressLint("ObsoleteSdkInt")
    private static boolean isLollipopRange() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Both bounds are inclusive, so isSdkInRange(21, 22) is true on 21 and on 22.
     */
    @SuppressLint("ObsoleteSdkInt")
    private static boolean isSdkInRange(final int min, final int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    /**
     * Runs from onInit and again whenever the language preference changes. Below API 21, or before
     * the engine exists, it only hides the voices row. Otherwise it keeps the engine voices whose
     * locale matches the stored language, sorts them by name and rewrites the row's entries with
     * readable labels.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void loadVoices() {
        if (textToSpeech != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<VoiceOption> options = new ArrayList<>();
            try {
                // If the engine returns no voice set, the system TTS data installer is opened
                // instead and the list stays empty.
                Set<Voice> voices = textToSpeech.getVoices();
                if (voices != null) {
                    for (Voice voice : voices) {
                        // The stored language is read again for each voice. It falls back to a
                        // string resource when nothing is stored.
                        String currLocale = PreferenceManager.getDefaultSharedPreferences(context)
                                .getString("pref_audio_lang", getString(R.string.ipedernCarro));
                        // Only the part before the first underscore is kept, so a stored "pt_BR"
                        // becomes "pt" and matches voices with locale "pt_BR" or "pt_PT" alike.
                        if (currLocale.contains("_")) {
                            currLocale = currLocale.split("_")[0];
                        }
                        // Matching is a plain prefix test on the locale string, so "pt" also
                        // accepts any locale string that merely starts with those letters.
                        if (voice.getLocale().toString().startsWith(currLocale)) {
                            StringBuilder voiceToString = new StringBuilder();
                            // The entry value packs name, locale, quality, latency, network flag
                            // and feature set into one string joined by ";". That whole string is
                            // what the voices preference stores.
                            voiceToString.append(voice.getName())
                                    .append(";")
                                    .append(voice.getLocale())
                                    .append(";")
                                    .append(voice.getQuality())
                                    .append(";")
                                    .append(voice.getLatency())
                                    .append(";")
                                    .append(voice.isNetworkConnectionRequired())
                                    .append(";")
                                    .append(voice.getFeatures());
                            // The key is the packed descriptor and the label is the raw voice
                            // name, so sorting and the label rewriting below both work on names.
                            options.add(new VoiceOption(voiceToString.toString(), voice.getName()));
                        }
                    }
                } else {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            } catch (Exception ignored) {
            }
            // An exception from the engine is swallowed by the catch above, and whatever voices
            // were collected before it are still sorted and shown.
            java.util.Collections.sort(options, VoiceOption.BY_LABEL);
            int count = options.size();
            CharSequence[] labels = new CharSequence[count];
            CharSequence[] values = new CharSequence[options.size()];
            for (int i = 0; i < count; i++) {
                String lang = options.get(i).getLabel();
                // A name with "#" is split into locale and voice parts. For example,
                // "en-us#abc_1-local" gives voice text "abc 1 local" and locale parts "en" and
                // "us", so the label becomes "en_US (" plus toDisplayName of the voice text plus
                // ")".
                if (lang.contains("#")) {
                    String[] voiceStr = lang.split("#");
                    String voiceName = voiceStr[1].replace("_", " ").replace("-", " ");
                    voiceStr = voiceStr[0].split("-");
                    lang = voiceStr[0] + "_" + voiceStr[1].toUpperCase() + " (" + bibleHelper.toDisplayName(voiceName) + ")";
                }
                // A name with "-x-" is split the same way. For example, "en-us-x-abc-local" gives
                // locale parts "en" and "us" and voice text "abc local", so the label becomes
                // "en_US (…)" with the toDisplayName result inside.
                if (lang.contains("-x-")) {
                    String[] voiceStr = lang.split("-x-");
                    String[] localeStr = voiceStr[0].split("-");
                    String voiceName = voiceStr[1].replace("-", " ");
                    lang = localeStr[0] + "_" + localeStr[1].toUpperCase() + " (" + bibleHelper.toDisplayName(voiceName) + ")";
                }
                // A label that still has dashes is handled by the number of parts. Two parts, as
                // in "en-abc", give "en (…)". Three parts, as in "en-us-abc", give "en_us (…)"
                // with the country left in lowercase. Any other count keeps the label unchanged.
                if (lang.contains("-")) {
                    String[] voiceStr = lang.split("-");
                    if (voiceStr.length == 2) {
                        lang = voiceStr[0] + " (" + bibleHelper.toDisplayName(voiceStr[1]) + ")";
                    } else if (voiceStr.length == 3) {
                        lang = voiceStr[0] + "_" + voiceStr[1] + " (" + bibleHelper.toDisplayName(voiceStr[2]) + ")";
                    }
                }
                labels[i] = lang;
                // Labels and values share index i, so the label shown at a position always belongs
                // to the descriptor stored for that position.
                values[i] = options.get(i).getKey();
            }
            // With no matching voices, the previous entries and enabled state of the row are left
            // untouched.
            if (count > 0) {
                //Refresh Voice List
                voicesPref.setEntries(labels);
                voicesPref.setEntryValues(values);
                voicesPref.setEnabled(true);
            }
        } else {
            // This is reached below API 21 or when the engine was never created.
            voicesPref.setVisible(false);
        }
    }

    /**
     * Scans every locale the JVM knows and lists those the engine reports as LANG_AVAILABLE. The
     * stored value of each entry is the locale's toString form, which loadVoices later cuts at the
     * underscore.
     */
    private void loadLanguages() {
        List<VoiceOption> options = new ArrayList<>();
        Locale[] locales = java.util.Locale.getAvailableLocales();
        for (Locale locale : locales) {
            try {
                // Only the exact LANG_AVAILABLE result is accepted, so locales the engine reports
                // at the country or variant level are not listed. Locales whose lookup throws
                // MissingResourceException are skipped.
                if (textToSpeech != null && textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                    // Capitalises only the first character of the display name, so "português
                    // (Brasil)" becomes "Português (Brasil)".
                    String displayName = locale.getDisplayName().substring(0, 1).toUpperCase()
                            + locale.getDisplayName().substring(1);
                    options.add(new VoiceOption(String.valueOf(locale), displayName));
                }
            } catch (MissingResourceException ignored) {
            }
        }
        // BY_LABEL sorts by display name, so the list reads alphabetically no matter what order
        // the JVM returned the locales in.
        Collections.sort(options, VoiceOption.BY_LABEL);
        int count = options.size();
        CharSequence[] labels = new CharSequence[count];
        CharSequence[] values = new CharSequence[options.size()];
        for (int i = 0; i < count; i++) {
            labels[i] = options.get(i).getLabel();
            values[i] = options.get(i).getKey();
        }
        if (count > 0) {
            //Refresh Language List
            languagePref.setEntries(labels);
            languagePref.setEntryValues(values);
            languagePref.setEnabled(true);
        }

        // Only when no language has been stored yet is the row set to the default language from a
        // string resource. An existing choice is never overwritten.
        if (defaultPreferences.getString("pref_audio_lang", null) == null) {
            languagePref.setValue(getString(R.string.ipedernCarro));
        }
    }

    /**
     * Stop comes before shutdown so that any speech in progress ends before the engine is
     * released. A null engine is ignored.
     */
    private void shutdownSpeech(TextToSpeech textToSpeech) {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    /**
     * The order matters. The XML must be added before any findPreference call. Then the stored
     * flags decide visibility, the TTS engine is created, the change listener is registered, and
     * click handlers are attached. The permissions category is hidden last, once every row's
     * visibility is final.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        //load a different preference screen for low sdk devices
        int idRes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.xml.pref : R.xml.pref_low;
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below would not be called
        // for this fragment.
        setHasOptionsMenu(true);
        addPreferencesFromResource(idRes);

        // context is set in onAttach and cleared in onDetach; when it is null, the application context stands
        // in.
        if (context == null) {
            context = OfertasPorta.getAppContext();
        }
        if (getActivity() != null && getActivity().getWindow() != null)
            bibleHelper.setupWindow(context, getActivity().getWindow());
        //Restore use preferences
        SharedPreferences preferences = bibleHelper.getPreferences(context);
        // The helper's store, not the default preferences, holds the night mode, font size and
        // visibility flags read here. Night mode defaults to MODE_NIGHT_NO.
        modeType = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        //Restore last font size
        int fontSize = preferences.getInt("fontSize", 0);
        // A stored 0 under "state" hides the caller and overlay rows below, and a stored 0 under
        // "find" hides the location row on API 23 and up. Both defaults are parsed from string
        // resources.
        int pref_state = preferences.getInt("state", Integer.parseInt(context.getString(R.string.vsalvaraPrzmu)));
        int find = preferences.getInt("find", Integer.parseInt(context.getString(R.string.iwyhoaAmare)));
        //Permission preferences
        locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        // The autostart row is cast to a switch. The night mode, toolbar and caller lookups below
        // cast to SwitchPreference or CheckBoxPreference to match the XML loaded for the SDK
        // level.
        Preference autoStartPref = (SwitchPreference) findPreference("pref_perm_autostart");
        //Daily verse preference
        dailyVersesPref = findPreference("pref_daily_verses");
        //Audio preferences
        languagePref = findPreference("pref_audio_lang");
        voicesPref = findPreference("pref_audio_voices");
        //Restore font size
        String density = "" + "1." + fontSize + "f";
        bibleHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(density));
        if (statePref != null) {
            statePref.setVisible(false);
        }
        // On API 21 and up the XML uses switches, and below it uses checkboxes. Each branch casts
        // to the matching type, so the two branches must stay in step with their XML files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Preference toolbarPref = (SwitchPreference) findPreference("pref_toolbar");
            Preference callerPref = (SwitchPreference) findPreference("pref_caller");
            TwoStatePreference nightModePref = (SwitchPreference) findPreference("pref_night_mode");
            if (toolbarPref != null) {
                // The toolbar row is hidden when the stored "toolbar" flag is 0 or the helper
                // reports the toolbar unavailable on this device.
                if (preferences.getInt("toolbar", Integer.parseInt(context.getString(R.string.qdiziaBrasei))) == 0
                        || bibleHelper.isToolbarUnavailable(context))
                    toolbarPref.setVisible(false);
            }
            // statePref is not handled here because it already got setVisible(false) above on every SDK.
            if (pref_state == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }
            // The switch is checked only for MODE_NIGHT_YES. Any other stored mode, including
            // follow-system values, shows it unchecked.
            if (modeType == AppCompatDelegate.MODE_NIGHT_YES) {
                if (nightModePref != null) {
                    nightModePref.setChecked(true);
                }
            } else {
                if (nightModePref != null) {
                    nightModePref.setChecked(false);
                }
            }
        } else {
            Preference toolbarPref = (CheckBoxPreference) findPreference("pref_toolbar");
            Preference callerPref = (CheckBoxPreference) findPreference("pref_caller");
            Preference nightModePref = (CheckBoxPreference) findPreference("pref_night_mode");
            if (toolbarPref != null) {
                if (preferences.getInt("toolbar", Integer.parseInt(context.getString(R.string.qdiziaBrasei))) == 0
                        || bibleHelper.isToolbarUnavailable(context))
                    toolbarPref.setVisible(false);
            }
            // The low-SDK branch also hides the state row together with caller and overlay when
            // the "state" flag is 0.
            if (pref_state == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (statePref != null) {
                    statePref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }

            if (modeType == AppCompatDelegate.MODE_NIGHT_YES) {
                if (nightModePref != null) {
                    ((CheckBoxPreference) nightModePref).setChecked(true);
                }
            } else {
                if (nightModePref != null) {
                    ((CheckBoxPreference) nightModePref).setChecked(false);
                }
            }
        }
        // Runtime permissions start at API 23, so below it all four permission rows and their
        // category get setVisible(false).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null) {
                locationPref.setVisible(false);
            }
            if (statePref != null) {
                statePref.setVisible(false);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(false);
            }
            if (autoStartPref != null) {
                autoStartPref.setVisible(false);
            }
            Preference targetPreference = findPreference("pref_permissions");

            if (targetPreference != null) {
                ((PreferenceCategory) targetPreference).setVisible(false);

            }
        } else {
            // Only the location row depends on the "find" flag. The other rows keep the visibility
            // set above.
            if (find == 0) {
                locationPref.setVisible(false);
            }
        }
        //show the autostart option only if one of its intents resolves
        for (Intent intent : bibleHelper.autoStartIntents) {
            // The first intent that resolves to an activity is enough. If none resolves on this
            // device, autoStartAvailable stays false and the row is hidden.
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autoStartAvailable = true;
                break;
            }
        }
        if (autoStartPref != null) {
            autoStartPref.setVisible(autoStartAvailable);
        }
        // Create a new TextToSpeech object
        textToSpeech = new TextToSpeech(OfertasPorta.getAppContext(), this, "com.google.android.tts");
        // Log the screen view
        analyticsTracker.logScreen(activity, "Settings");
        // The listener is registered on the androidx default preferences here, and again on the
        // preference screen's store in onResume. onPause unregisters it.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        // Opens the verse time picker. Returning false leaves the click unconsumed, so the
        // preference's own click handling still runs afterwards.
        Preference button = findPreference("btnDateFilter");
        if (button != null) {
            button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();
                    return false;
                }
            });
        }

        // Logs the click and opens the subscription screen. Returning true marks the click as
        // handled.
        Preference pref_subscribe = findPreference("pref_subscribe");
        if (pref_subscribe != null) {
            pref_subscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Generate an Analytics event for this settings button
                    analyticsTracker.logEvent(context, "Preferences", "Button", "Subscribe");
                    // Launch subscription screen in fresh activity
                    Intent intent = new Intent(activity, EntendiFiliste.class);
                    startActivity(intent);
                    return true;
                }
            });
        }
        Preference pref_text_size = findPreference("pref_text_size");
        if (pref_text_size != null) {
            pref_text_size.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The font dialog is shown with the fragment's context and fixed arguments.
                    FontSettings.INSTANCE.show(context, 1, 1, 1, 1, "", 7);
                    // Once set, this stays true, so every later onStop and onDestroy closes the font
                    // settings.
                    textSizeChanged = true;
                    return true;
                }
            });
        }

        // The category gets setVisible(false) only when all four rows exist and each reports isVisible() false; a
        // missing row leaves it alone.
        if (statePref != null
                && !statePref.isVisible()
                && autoStartPref != null
                && !autoStartPref.isVisible()
                && locationPref != null
                && !locationPref.isVisible()
                && overlayPref != null && !overlayPref.isVisible()) {
            // This check runs on every SDK level, so on API 23 and up the category also disappears
            // once the stored flags have hidden all four rows.
            PreferenceCategory targetPreference = findPreference("pref_permissions");

            if (targetPreference != null) {
                targetPreference.setVisible(false);
            }
        }
    }

    /**
     * Only request codes 25 (location) and 35 (phone state) are logged. These are the codes passed
     * to buildPermissionRequest in onSharedPreferenceChanged, and any other code is ignored.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analyticsTracker.logEvent(context,"Permission", "Location","Granted");
                break;
            case 35:
                analyticsTracker.logEvent(context,"Permission", "State","Granted");
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A refusal is written back as false under the same key and the switch is unchecked, so
        // the screen no longer shows a permission the app does not hold.
        switch (requestCode) {
            case 25:
                analyticsTracker.logEvent(context, "Permission", "Location", "Denied");
                defaultPreferences.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);

                break;
            case 35:
                analyticsTracker.logEvent(context, "Permission", "State", "Denied");
                defaultPreferences.edit().putBoolean("pref_perm_state", false).apply();
                statePref.setChecked(false);

                break;
        }
        // This toast appears for every denied request, including codes that matched no case above.
        Toast.makeText(context, getResources().getText(R.string.yyidzkFrustra) + "",
                Toast.LENGTH_LONG).show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions sorts the results and calls onPermissionsGranted for granted and onPermissionsDenied for denied permissions.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Every activity result, whatever its request code, is treated as a possible return from the
     * overlay settings screen.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //the overlay permission exists from API 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context.getApplicationContext())) {
            // If overlays are still not allowed on API 23 and up, the stored flag and the switch
            // are reset to false and the user sees a toast. When the permission was granted,
            // nothing changes here.
            defaultPreferences.edit().putBoolean("pref_perm_overlay", false).apply();
            overlayPref.setChecked(false);
            Toast.makeText(context, getResources().getText(R.string.yyidzkFrustra) + "",
                    Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Group dividers are turned on before inflating, so the menu XML's groups show separators.
        MenuCompat.setGroupDividerEnabled(menu, true);

        inflater.inflate(R.menu.contrad_ordenar, menu);
        MenuItem settingsItem = menu.findItem(R.id.menu_settings);
        MenuItem btnStore = menu.findItem(R.id.menu_store);
        MenuItem btnVideo = menu.findItem(R.id.menu_video);
        // The store and video items show only when the helper enables "str" and "vid". The
        // settings item is always hidden on this screen.
        if (!bibleHelper.isEnabled(context, "str")) {
            btnStore.setVisible(false);
        }
        if (!bibleHelper.isEnabled(context, "vid")) {
            btnVideo.setVisible(false);
        }
        settingsItem.setVisible(false);
    }

    /**
     * Each branch logs a "Conf menu" click and then acts. Items with a target start it through the
     * held activity and return true, while unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        if (item.getItemId() == R.id.menu_high) {
            analyticsTracker.logEvent(context, "Conf menu", "Click", "High");
            intent = new Intent(activity, ResgateZsioh.class);
            activity.startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.menu_notes) {
            analyticsTracker.logEvent(context, "Conf menu", "Click", "Notes");
            // Launch notes screen in fresh activity
            intent = new Intent(activity, ImpiedaProfeci.class);
            activity.startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.menu_fav) {
            analyticsTracker.logEvent(context, "Conf menu", "Click", "Favorites");
            // Launch favorites screen in fresh activity
            intent = new Intent(activity, DespidAssiria.class);
            activity.startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.menu_home) {
            analyticsTracker.logEvent(context, "Conf menu", "Click", "Home");
            // Launch home screen in fresh activity
            intent = new Intent(activity, BaalinMuitos.class);
            activity.startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.menu_feedback) {
            analyticsTracker.logEvent(context, "Conf menu", "Click", "Feedback");

            // Builds the feedback email from string resources, with the package name added to the
            // subject. The "message/rfc822" type narrows the chooser to apps that handle email.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.sdeitaSobrem)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wrcmfaMalhado) + ": " + context.getPackageName());

            emailIntent.setType("message/rfc822");

            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.mproveitYdavq)));
            return true;
        } else if (item.getItemId() == R.id.menu_ads) {
            // The subscription screen opens only when both string resources are non-empty. If
            // either is empty, the click is still consumed and nothing opens.
            analyticsTracker.logEvent(context, "Conf menu", "Click", "Remove ads");
            // Launch subscription screen in fresh activity
            if (!context.getResources().getString(R.string.dysconGilgal).equals("")
                    && !context.getResources().getString(R.string.nbondaEstupid).equals("")) {
                intent = new Intent(activity, EntendiFiliste.class);
                activity.startActivity(intent);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_store) {
            analyticsTracker.logEvent(context, "Conf menu", "Click", "Store");
            // Both link items pass the same key used for their visibility check in
            // onCreateOptionsMenu to the helper.
            bibleHelper.openLink(context, "str");
            return true;
        } else if (item.getItemId() == R.id.menu_video) {
            analyticsTracker.logEvent(context, "Conf menu", "Click", "Video");
            bibleHelper.openLink(context, "vid");
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Leaves through the activity's back handling and still passes the item to the
            // superclass.
            activity.onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Font settings are released only after the text size row was tapped at least once in this
     * fragment.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (textSizeChanged) {
            FontSettings.INSTANCE.release();
        }
    }

    /**
     * The activity field is kept. Only the context is cleared after the engine is shut down.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        // onCreatePreferences falls back to the application context while this is null.
        context = null;
    }

    /**
     * Stores both the attach context and the hosting activity. Callbacks and click handlers read
     * these fields instead of calling getContext or getActivity each time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        activity = getActivity();
    }

    /**
     * Releases everything that may outlive the view: the speech engine, the font settings if they
     * were opened, and whichever time dialog was created, before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        shutdownSpeech(textToSpeech);
        if (textSizeChanged) {
            FontSettings.INSTANCE.release();
        }
        if (timeDialog != null) {
            timeDialog.dismiss();
            timeDialog.cancel();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The engine is shut down when the view goes, so a fragment whose view is rebuilt no
        // longer has working speech until onCreatePreferences creates a new engine.
        shutdownSpeech(textToSpeech);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so no preference callbacks reach the fragment while it is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }

    /**
     * Reads the stored time, treating a missing value or "0:00" as the helper's default time. It
     * then shows either the native 24-hour picker or, on API 21 to 23, a custom dialog with hour,
     * minute and AM/PM spinners. Both paths end in setAlarm.
     */
    private void showTimePicker() {
        dailyTime = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("verTime", bibleHelper.getDefaultVerseTime());
        if (dailyTime.equals("0:00"))
            dailyTime = bibleHelper.getDefaultVerseTime();
        // split hours and minutes
        String[] dailyTimeStr = dailyTime.split(":");
        int minutes = Integer.parseInt(dailyTimeStr[1]);
        int hours = Integer.parseInt(dailyTimeStr[0]);
        String amPM = "AM";
        // Every level except 21, 22 and 23 gets the native picker. Its choice comes back through
        // onTimeSet on this fragment.
        if (!isLollipopRange() && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hours, minutes, true);
            //show if activity is running
            if (activity != null && !activity.isFinishing()) {
                timePickerDialog.show();
            }
        } else {
            // The stored 24-hour value is split up for the spinners: 15:30 becomes "03", "30",
            // "PM". 12:xx shows "12" PM and 0:xx "00" AM, so saving without changes returns the
            // same hour.
            if (hours > 12) {
                amPM = "PM";
                hours = hours - 12;
            }
            if (hours == 12) amPM = "PM";
            // Pads to two digits so getPosition finds the matching spinner entry. For example, 7
            // becomes "07" and 30 stays "30".
            String hoursStr = (hours < 10 ? "0" + hours : String.valueOf(hours));
            String minutesStr = (minutes < 10 ? "0" + minutes : String.valueOf(minutes));
            List<String> hoursList = new ArrayList<>();
            // Hour entries run "00" to "12" (13 items) and minute entries "00" to "59", matching
            // the padding above.
            for (int hour = 0; hour <= 12; hour++) {
                String number = Integer.toString(hour);
                if (hour < 10) number = "0" + number;
                hoursList.add(number);
            }
            ArrayAdapter<String> hoursAdapter = new ArrayAdapter<>(context,
                    R.layout.caminh_embota, hoursList);
            List<String> minutesList = new ArrayList<>();
            for (int minute = 0; minute <= 59; minute++) {
                String number = Integer.toString(minute);
                if (minute < 10) number = "0" + number;
                minutesList.add(number);
            }
            ArrayAdapter<String> minutesAdapter = new ArrayAdapter<>(context,
                    R.layout.caminh_embota, minutesList);
            List<String> amPMlist = new ArrayList<>();
            amPMlist.add("AM");
            amPMlist.add("PM");
            ArrayAdapter<String> amPMadapter = new ArrayAdapter<>(context,
                    R.layout.caminh_embota, amPMlist);
            // The dialog can be cancelled, so back or an outside tap closes it without scheduling
            // anything.
            timeDialog = new Dialog(context, R.style.popupRationaleStyle);
            timeDialog.setCancelable(true);

            final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.milagro_piedoso, null);

            final Spinner hoursCombo = layout.findViewById(R.id.hanciaoFazen);
            hoursCombo.setAdapter(hoursAdapter);
            final Spinner minutesCombo = layout.findViewById(R.id.vgracaFbcay);
            minutesCombo.setAdapter(minutesAdapter);
            final Spinner amPMcombo = layout.findViewById(R.id.rsecaniSomente);
            amPMcombo.setAdapter(amPMadapter);

            hoursCombo.setSelection(hoursAdapter.getPosition(hoursStr));
            minutesCombo.setSelection(minutesAdapter.getPosition(minutesStr));
            amPMcombo.setSelection(amPMadapter.getPosition(amPM));

            Button btSetTime = layout.findViewById(R.id.qacampTomou);
            btSetTime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Hours come from the zero-padded list, and PM adds 12 below 12: "03" PM gives
                    // 15, "12" PM gives 12 and "12" AM gives 0.
                    int selectedHours = Integer.parseInt(hoursCombo.getSelectedItem().toString());
                    String ampmSelectedItem = amPMcombo.getSelectedItem().toString();
                    if (ampmSelectedItem.equals("AM") && selectedHours == 12) selectedHours = 0;
                    if (ampmSelectedItem.equals("PM") && selectedHours < 12) {
                        selectedHours = selectedHours + 12;
                    }
                    // "0" schedules daily and "1" weekly, with minutes passed as the padded
                    // spinner text, for example "15:05". Any other value schedules nothing, but
                    // the dialog still closes.
                    if (dailyVersesPref.getValue().equals("0")) {
                        bibleHelper.setAlarm(1, "" + selectedHours + ":" + minutesCombo.getSelectedItem().toString(), context, "day", "ardiamminis.FronteiLivra", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        bibleHelper.setAlarm(1, "" + selectedHours + ":" + minutesCombo.getSelectedItem().toString(), context, "week", "ardiamminis.FronteiLivra", 1, "verTime");

                    }
                    timeDialog.dismiss();
                }
            });

            Button bClose = layout.findViewById(R.id.mcolheiVizinh);
            bClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close only dismisses the dialog. The stored time and alarm are left as they
                    // were.
                    timeDialog.dismiss();
                }
            });

            timeDialog.setContentView(layout);

            if (timeDialog.getWindow() != null) {
                timeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            //show if activity is running
            if (activity != null && !activity.isFinishing()) {
                timeDialog.show();
            }
        }

    }

    /**
     * The status is not checked. Languages are loaded before voices, so a first run can write the
     * default language first.
     */
    @Override
    public void onInit(int status) {
        loadLanguages();
        loadVoices();
    }

    /**
     * Dispatches on the changed key. Each branch reads the new value from the store that changed,
     * while flags such as "modType", "toolbar_mode" and "chinesePermission" go to the helper's
     * separate store. Several keys can lead to permission requests, service changes or alarm
     * scheduling.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        SharedPreferences preferences = bibleHelper.getPreferences(OfertasPorta.getAppContext());
        if (sharedPreferences != null) {
            // Turning the switch on requests the permission only if it is not already held.
            // Turning it off only shows a toast and leaves any granted permission in place.
            if (key.equals("pref_perm_location")) {
                if (sharedPreferences.getBoolean("pref_perm_location", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // These request codes must match the cases in onPermissionsGranted and onPermissionsDenied.
                        EasyPermissions.requestPermissions(bibleHelper.buildPermissionRequest(context, SettingsFragment.this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                    }
                } else {
                    Toast.makeText(context, getResources().getText(R.string.osetarboTrezent) + "",
                            Toast.LENGTH_LONG).show();
                }
            }
            if (key.equals("pref_perm_state")) {
                if (sharedPreferences.getBoolean("pref_perm_state", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                        EasyPermissions.requestPermissions(bibleHelper.buildPermissionRequest(context, SettingsFragment.this, 35, Manifest.permission.READ_PHONE_STATE));
                    }
                } else {
                    Toast.makeText(context, getResources().getText(R.string.osetarboTrezent) + "",
                            Toast.LENGTH_LONG).show();
                }
            }
            // Only switching overlay on starts the request. Its result is checked in
            // onActivityResult.
            if (key.equals("pref_perm_overlay")
                    && sharedPreferences.getBoolean("pref_perm_overlay", true)) {
                bibleHelper.requestOverlayPermission(context, SettingsFragment.this);
            }
            // Any change to the autostart switch, on or off, opens the first resolvable autostart
            // screen and records 1 under "chinesePermission".
            if (key.equals("pref_perm_autostart")) {
                for (Intent intent : bibleHelper.autoStartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);

                        if (preferences != null) {
                            preferences.edit().putInt("chinesePermission", 1).apply();
                        }
                        break;
                    }
                }
            }

            if (key.equals("pref_toolbar")) {
                // The helper is asked again instead of reading the switch value. A disabled
                // toolbar stops the service and stores mode 2, and an enabled one stores mode 1
                // and starts it.
                boolean isToolbarEnabled = bibleHelper.isToolbarEnabled(context);
                if (!isToolbarEnabled) {
                    context.stopService(new Intent(context, ToolbarService.class));
                    if (preferences != null) {
                        preferences.edit().putInt("toolbar_mode", 2).apply();
                    }
                } else {
                    if (preferences != null) {
                        preferences.edit().putInt("toolbar_mode", 1).apply();
                    }
                    bibleHelper.startToolbar(context);
                }
                analyticsTracker.logEvent(context, "Preferences", "Toolbar", String.valueOf(isToolbarEnabled));
            }


            if (key.equals("pref_caller")) {
                // The caller switch defaults to true, and the state and overlay rows follow it
                // through setVisible.
                boolean enable = sharedPreferences.getBoolean("pref_caller", true);
                if (statePref != null) {
                    statePref.setVisible(enable);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(enable);
                }
            }

            // The field is flipped without reading the switch value: 2 becomes 1, 1 becomes 2, and
            // any other value becomes 1. The new mode is stored under "modType" and applied
            // app-wide through setDefaultNightMode.
            if (key.equals("pref_night_mode")) {
                //Custom theme
                analyticsTracker.logEvent(OfertasPorta.getAppContext(), "Preferences", "Action", "NightMode");
                if (modeType == AppCompatDelegate.MODE_NIGHT_YES) {
                    modeType = AppCompatDelegate.MODE_NIGHT_NO;
                    if (preferences != null) {
                        preferences.edit().putInt("modType", modeType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (modeType == AppCompatDelegate.MODE_NIGHT_NO) {
                    modeType = AppCompatDelegate.MODE_NIGHT_YES;
                    if (preferences != null) {
                        preferences.edit().putInt("modType", modeType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    modeType = AppCompatDelegate.MODE_NIGHT_NO;
                    if (preferences != null) {
                        preferences.edit().putInt("modType", modeType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }

            }

            // Writes the list's current value back under the same key.
            if (key.equals("pref_audio_voices")) {
                if (voicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("pref_audio_voices", voicesPref.getValue());
                    editor.apply();
                }
            }

            if (key.equals("pref_audio_lang")) {
                // A new language restricts the voices to that language's prefix, so the voice list
                // is rebuilt.
                loadVoices();
            }

            // Changing the schedule reschedules at the stored time. For example, "verTime" of
            // "6:30" with value "1" calls setAlarm with "6:30" and "week", and value "2" passes
            // "never". Minutes are not padded here, so 6:05 is sent as "6:5".
            if (key.equals("pref_daily_verses")) {
                if (dailyVersesPref != null) {
                    //restore time
                    dailyTime = sharedPreferences.getString("verTime", bibleHelper.getDefaultVerseTime());
                    if (dailyTime.equals("0:00"))
                        dailyTime = bibleHelper.getDefaultVerseTime();
                    // split hours and minutes
                    String[] dailyTimeStr = dailyTime.split(":");
                    int minutes = Integer.parseInt(dailyTimeStr[1]);
                    int hours = Integer.parseInt(dailyTimeStr[0]);
                    switch (dailyVersesPref.getValue()) {
                        case "0":
                            bibleHelper.setAlarm(1, "" + hours + ":" + minutes, context, "day", "ardiamminis.FronteiLivra", 1, "verTime");
                            analyticsTracker.logEvent(context, "Alarm", "Set", "day");
                            break;
                        case "1":
                            bibleHelper.setAlarm(1, "" + hours + ":" + minutes, context, "week", "ardiamminis.FronteiLivra", 1, "verTime");
                            analyticsTracker.logEvent(context, "Alarm", "Set", "week");
                            break;
                        case "2":
                            analyticsTracker.logEvent(context, "Alarm", "Set", "never");
                            bibleHelper.setAlarm(1, "" + hours + ":" + minutes, context, "never", "ardiamminis.FronteiLivra", 1, "verTime");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Called by the native picker with hours from 0 to 23. Minutes are not padded, so 7:05 is
     * passed as "7:5". A schedule value other than "0" or "1" leaves the alarm unchanged.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
        if (dailyVersesPref.getValue().equals("0")) {
            bibleHelper.setAlarm(1, "" + hours + ":" + minutes, context, "day", "ardiamminis.FronteiLivra", 1, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            bibleHelper.setAlarm(1, "" + hours + ":" + minutes, context, "week", "ardiamminis.FronteiLivra", 1, "verTime");
        }
    }

    /**
     * An immutable pair of a stored value (key) and a shown text (label), used by both list
     * loaders. Lists of it are ordered with the BY_LABEL comparator.
     */
    static class VoiceOption implements Comparable<VoiceOption> {
        private final String key;
        private final String label;

        VoiceOption(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public String getKey() {
            return key;
        }

        @Override
        public int compareTo(VoiceOption o) {
            return (0);
        }

        /**
         * Both labels are uppercased and then compared ignoring case, so "abc" sorts before "ABD"
         * and labels that differ only in case compare as equal.
         */
        public static Comparator<VoiceOption> BY_LABEL = new Comparator<VoiceOption>() {
            public int compare(VoiceOption l, VoiceOption r) {
                return l.getLabel().toUpperCase().compareToIgnoreCase(r.getLabel().toUpperCase());
            }
        };
    }
}
