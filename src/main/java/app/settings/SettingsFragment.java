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
import biblia.joao.ferreira.almeida.virtual.common.GnqbmOriente;
import biblia.joao.ferreira.almeida.virtual.common.SettingsHelper;
import biblia.joao.ferreira.almeida.virtual.propihirao.DespidAssiria;
import biblia.joao.ferreira.almeida.virtual.propihirao.EntendiFiliste;
import biblia.joao.ferreira.almeida.virtual.propihirao.ImpiedaProfeci;
import biblia.joao.ferreira.almeida.virtual.propihirao.ResgateZsioh;

import font.FontSettings;
import pub.devrel.easypermissions.EasyPermissions;
import theme.ThemeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * Settings screen: reacts to preference changes, sets up text-to-speech lists, shows the daily
 * verse time picker and handles runtime permission results.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        TextToSpeech.OnInitListener,
        TimePickerDialog.OnTimeSetListener,
        EasyPermissions.PermissionCallbacks {

    //Settings helper
    private final SettingsHelper settingsHelper = SettingsHelper.gsoproulLiberta;
    private final AnalyticsTracker analyticsTracker = AnalyticsTracker.gsoproulLiberta;
    private TextToSpeech textToSpeech;
    private ListPreference voicesPref;
    private ListPreference languagePref;
    private ListPreference dailyVersesPref;
    /**
     * 2 pairs with p3.P0(true), and any other value with P0(false); it defaults to 1 when nothing
     * is stored.
     */
    private int modeType;
    private Context context;
    private Activity activity;
    //cached shared prefs
    private SharedPreferences prefs;
    //Daily verse time picker
    private TimePickerDialog timePickerDialog;
    private Dialog timeDialog;
    /**
     * Holds "H:M", as read from "verTime".
     */
    private String dailyTime;
    //true when one of the autostart intents resolves
    private boolean alarmSet = false;

    //permissions
    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;

    //adjust text_info
    private boolean textSizeChanged;

    /**
     * The range is inclusive: API 21 and 22.
     */
    @SuppressLint("ObsoleteSdkInt")
    private static boolean isLollipopRange() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @SuppressLint("ObsoleteSdkInt")
    private static boolean isSdkInRange(final int min, final int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void loadVoices() {
        // Voice objects exist from API 21. Below that, or while the engine is null, the else
        // branch runs.
        if (textToSpeech != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<VoiceOption> options = new ArrayList<>();
            try {
                Set<Voice> voices = textToSpeech.getVoices();
                if (voices != null) {
                    for (Voice voice : voices) {
                        String currLocale = PreferenceManager.getDefaultSharedPreferences(context)
                                .getString("pref_audio_lang", a0(R.string.ipedernCarro));
                        // Keys stored by loadLanguages are Locale.toString() values such as
                        // "pt_BR". Only the language part is kept, so "pt" matches every voice
                        // whose locale string starts with "pt", both pt_PT and pt_BR.
                        if (currLocale.contains("_")) {
                            currLocale = currLocale.split("_")[0];
                        }
                        if (voice.getLocale().toString().startsWith(currLocale)) {
                            StringBuilder voiceToString = new StringBuilder();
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
                            // The value saved for a voice is the ';'-joined description, not the
                            // bare name; the name serves only as the label.
                            options.add(new VoiceOption(voiceToString.toString(), voice.getName()));
                        }
                    }
                } else {
                    // When the engine returns no voice set, its data installer is opened. The list
                    // stays empty, so the entries are not refreshed.
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    W1(installIntent);
                }
            } catch (Exception ignored) {
            }
            // Sorting happens before the labels are reformatted, so the list order follows raw
            // voice names. If an exception interrupts the loop above, the voices collected so far
            // are still sorted and shown.
            java.util.Collections.sort(options, VoiceOption.BY_LABEL);
            int count = options.size();
            CharSequence[] labels = new CharSequence[count];
            CharSequence[] values = new CharSequence[options.size()];
            for (int i = 0; i < count; i++) {
                // Each rewrite below works on the output of the one before it. For example,
                // "en-us-x-sfg-local" becomes "en_US (" + toDisplayName("sfg local") + ")".
                String lang = options.get(i).getLabel();
                // For example, "en-us#female_1-local" becomes "en_US (" + toDisplayName("female 1
                // local") + ")". The part before '#' must contain '-', otherwise index 1 throws,
                // and this loop is outside the try.
                if (lang.contains("#")) {
                    String[] voiceStr = lang.split("#");
                    String voiceName = voiceStr[1].replace("_", " ").replace("-", " ");
                    voiceStr = voiceStr[0].split("-");
                    lang = voiceStr[0] + "_" + voiceStr[1].toUpperCase() + " (" + settingsHelper.toDisplayName(voiceName) + ")";
                }
                if (lang.contains("-x-")) {
                    String[] voiceStr = lang.split("-x-");
                    String[] localeStr = voiceStr[0].split("-");
                    String voiceName = voiceStr[1].replace("-", " ");
                    lang = localeStr[0] + "_" + localeStr[1].toUpperCase() + " (" + settingsHelper.toDisplayName(voiceName) + ")";
                }
                // Two parts, as in "de-de", become "de (" + toDisplayName("de") + ")". Three parts
                // keep the region in its original case, as in "en_us". Any other count leaves the
                // label as it is.
                if (lang.contains("-")) {
                    String[] voiceStr = lang.split("-");
                    if (voiceStr.length == 2) {
                        lang = voiceStr[0] + " (" + settingsHelper.toDisplayName(voiceStr[1]) + ")";
                    } else if (voiceStr.length == 3) {
                        lang = voiceStr[0] + "_" + voiceStr[1] + " (" + settingsHelper.toDisplayName(voiceStr[2]) + ")";
                    }
                }
                labels[i] = lang;
                values[i] = options.get(i).getKey();
            }
            // With no matching voices, the previous entries and state stay as they were.
            if (count > 0) {
                //Refresh Voice List
                voicesPref.a1(labels);
                voicesPref.b1(values);
                voicesPref.D0(true);
            }
        } else {
            voicesPref.I0(false);
        }
    }

    private void loadLanguages() {
        List<VoiceOption> options = new ArrayList<>();
        Locale[] locales = java.util.Locale.getAvailableLocales();
        for (Locale locale : locales) {
            try {
                // Only LANG_AVAILABLE counts. Locales whose country is also supported report
                // LANG_COUNTRY_AVAILABLE or LANG_COUNTRY_VAR_AVAILABLE and are left out.
                if (textToSpeech != null && textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                    // Only MissingResourceException is caught, so an empty display name would make
                    // substring throw out of this method.
                    String displayName = locale.getDisplayName().substring(0, 1).toUpperCase()
                            + locale.getDisplayName().substring(1);
                    VoiceOption option = new VoiceOption(String.valueOf(locale), displayName);
                    options.add(option);
                }
            } catch (MissingResourceException ignored) {
            }
        }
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
            languagePref.a1(labels);
            languagePref.b1(values);
            languagePref.D0(true);
        }

        // The resource default is set on the list preference only when nothing is stored yet.
        if (prefs.getString("pref_audio_lang", null) == null) {
            String def = a0(R.string.ipedernCarro);
            languagePref.c1(def);
        }
    }

    private void shutdownSpeech(TextToSpeech textToSpeech) {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    @Override
    public void i2(Bundle savedInstanceState, String rootKey) {
        //load a different preference screen for low sdk devices
        int idRes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.xml.pref : R.xml.pref_low;
        K1(true);
        a2(idRes);

        // context is set in w0 and cleared in H0; when it is null, the application context stands
        // in.
        if (context == null) {
            context = OfertasPorta.getAppContext();
        }
        if (q() != null && q().getWindow() != null)
            settingsHelper.styleWindow(context, q().getWindow());
        //Restore use preferences
        SharedPreferences pref = settingsHelper.getPreferences(context);
        modeType = pref.getInt("modType", 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //Restore last font size
        int fontSize = pref.getInt("fontSize", 0);
        // Both defaults come from string resources and must parse as integers, or parseInt throws.
        int pref_state = pref.getInt("state", Integer.parseInt(context.getString(R.string.vsalvaraPrzmu)));
        int find = pref.getInt("find", Integer.parseInt(context.getString(R.string.iwyhoaAmare)));
        //Permission preferences
        locationPref = (SwitchPreference) e("pref_perm_location");
        statePref = (SwitchPreference) e("pref_perm_state");
        overlayPref = (SwitchPreference) e("pref_perm_overlay");
        Preference autoStartPref = (SwitchPreference) e("pref_perm_autostart");
        //Daily verse preference
        dailyVersesPref = (ListPreference) e("pref_daily_verses");
        //Audio preferences
        languagePref = (ListPreference) e("pref_audio_lang");
        voicesPref = (ListPreference) e("pref_audio_voices");
        //Restore font size
        String density = "" + "1." + fontSize + "f";
        settingsHelper.applyFontScale(context, T().getConfiguration(), Float.parseFloat(density));
        if (statePref != null) {
            statePref.I0(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Preference p = (SwitchPreference) e("pref_toolbar");
            Preference p2 = (SwitchPreference) e("pref_caller");
            TwoStatePreference p3 = (SwitchPreference) e("pref_night_mode");
            if (p != null) {
                if (pref.getInt("toolbar", Integer.parseInt(context.getString(R.string.qdiziaBrasei))) == 0
                        || settingsHelper.isToolbarUnavailable(context))
                    ((SwitchPreference) p).I0(false);
            }
            // statePref is not handled here because it already got I0(false) above on every SDK.
            if (pref_state == 0) {
                if (p2 != null) {
                    ((SwitchPreference) p2).I0(false);
                }
                if (overlayPref != null) {
                    overlayPref.I0(false);
                }
            }
            if (modeType == 2) {
                if (p3 != null) {
                    p3.P0(true);
                }
            } else {
                if (p3 != null) {
                    p3.P0(false);
                }
            }
        } else {
            Preference p = (CheckBoxPreference) e("pref_toolbar");
            Preference p2 = (CheckBoxPreference) e("pref_caller");
            Preference p3 = (CheckBoxPreference) e("pref_night_mode");
            if (p != null) {
                if (pref.getInt("toolbar", Integer.parseInt(context.getString(R.string.qdiziaBrasei))) == 0
                        || settingsHelper.isToolbarUnavailable(context))
                    ((CheckBoxPreference) p).I0(false);
            }
            if (pref_state == 0) {
                if (p2 != null) {
                    ((CheckBoxPreference) p2).I0(false);
                }
                if (statePref != null) {
                    statePref.I0(false);
                }
                if (overlayPref != null) {
                    overlayPref.I0(false);
                }
            }

            if (modeType == 2) {
                if (p3 != null) {
                    ((CheckBoxPreference) p3).P0(true);
                }
            } else {
                if (p3 != null) {
                    ((CheckBoxPreference) p3).P0(false);
                }
            }
        }
        // Runtime permissions start at API 23, so below it all four permission rows and their
        // category get I0(false).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null) {
                locationPref.I0(false);
            }
            if (statePref != null) {
                statePref.I0(false);
            }
            if (overlayPref != null) {
                overlayPref.I0(false);
            }
            if (autoStartPref != null) {
                autoStartPref.I0(false);
            }
            Preference targetPreference = e("pref_permissions");

            if (targetPreference != null) {
                ((PreferenceCategory) targetPreference).I0(false);

            }
        } else {
            // locationPref is used without a null check here, so the API 23+ screen must contain
            // "pref_perm_location" when find is 0.
            if (find == 0) {
                locationPref.I0(false);
            }
        }
        //show the autostart option only if one of its intents resolves
        for (Intent intent : settingsHelper.autoStartIntents) {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                alarmSet = true;
                break;
            }
        }
        if (autoStartPref != null) {
            autoStartPref.I0(alarmSet);
        }
        // Create a new TextToSpeech object
        textToSpeech = new TextToSpeech(OfertasPorta.getAppContext(), this, "com.google.android.tts");
        // Log the screen view
        analyticsTracker.logScreen(activity, "Settings");
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        Preference button = e("btnDateFilter");
        if (button != null) {
            button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference1) {
                    showTimePicker();
                    // Returning false leaves the click unconsumed, unlike the other buttons here.
                    return false;
                }
            });
        }

        Preference pref_subscribe = e("pref_subscribe");
        if (pref_subscribe != null) {
            pref_subscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference1) {
                    // Generate an Analytics event for this settings button
                    analyticsTracker.logEvent(context, "Preferences", "Button", "Subscribe");
                    // Launch subscription screen in fresh activity
                    Intent intent = new Intent(activity, EntendiFiliste.class);
                    W1(intent);
                    return true;
                }
            });
        }
        Preference pref_text_size = e("pref_text_size");
        if (pref_text_size != null) {
            pref_text_size.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference1) {
                    FontSettings.gsoproulLiberta.open(context, 1, 1, 1, 1, "", 7);
                    // Once set, this stays true, so every later W0 and E0 closes the font
                    // settings.
                    textSizeChanged = true;
                    return true;
                }
            });
        }

        // The category gets I0(false) only when all four rows exist and each reports T() false; a
        // missing row leaves it alone.
        if (statePref != null
                && !statePref.T()
                && autoStartPref != null
                && !autoStartPref.T()
                && locationPref != null
                && !locationPref.T()
                && overlayPref != null && !overlayPref.T()) {
            PreferenceCategory targetPreference = (PreferenceCategory) e("pref_permissions");

            if (targetPreference != null) {
                targetPreference.I0(false);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void f(int requestCode, List<String> perms) {
        // Codes 25 and 35 match the location and phone-state requests made in
        // onSharedPreferenceChanged; any other code logs nothing.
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
    public void d(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analyticsTracker.logEvent(context, "Permission", "Location", "Denied");
                // When the stored value was true, writing false fires onSharedPreferenceChanged
                // for this key on the same preferences file. That call takes its unchecked branch
                // and shows its own toast before the one below.
                prefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.P0(false);

                break;
            case 35:
                analyticsTracker.logEvent(context, "Permission", "State", "Denied");
                prefs.edit().putBoolean("pref_perm_state", false).apply();
                statePref.P0(false);

                break;
        }
        // This toast shows for every request code, including ones not handled above.
        Toast.makeText(context, T().getText(R.string.yyidzkFrustra) + "",
                Toast.LENGTH_LONG).show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions sorts the results and calls f for granted and d for denied permissions.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void u0(int requestCode, int resultCode, Intent data) {
        //the overlay permission exists from API 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context.getApplicationContext())) {
            // Writing false here re-enters onSharedPreferenceChanged, where a false overlay value
            // requests nothing.
            prefs.edit().putBoolean("pref_perm_overlay", false).apply();
            overlayPref.P0(false);
            Toast.makeText(context, T().getText(R.string.yyidzkFrustra) + "",
                    Toast.LENGTH_LONG).show();
        }
        super.u0(requestCode, resultCode, data);

    }

    @Override
    public void C0(Menu menu, MenuInflater inflater) {
        MenuCompat.setGroupDividerEnabled(menu, true);

        inflater.inflate(R.menu.contrad_ordenar, menu);
        MenuItem settingsItem = menu.findItem(R.id.menu_settings);
        MenuItem btnStore = menu.findItem(R.id.menu_store);
        MenuItem btnVideo = menu.findItem(R.id.menu_video);
        // btnStore and btnVideo must exist in the inflated menu, since findItem returns null
        // otherwise.
        if (!settingsHelper.isMenuItemEnabled(context, "str")) {
            btnStore.setVisible(false);
        }
        if (!settingsHelper.isMenuItemEnabled(context, "vid")) {
            btnVideo.setVisible(false);
        }
        settingsItem.setVisible(false);
    }

    @Override
    public boolean N0(MenuItem item) {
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

            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{T().getString(R.string.sdeitaSobrem)});
            i.putExtra(Intent.EXTRA_SUBJECT, T().getString(R.string.wrcmfaMalhado) + ": " + context.getPackageName());

            i.setType("message/rfc822");

            W1(Intent.createChooser(i, T().getString(R.string.mproveitYdavq)));
            return true;
        } else if (item.getItemId() == R.id.menu_ads) {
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
            settingsHelper.openMenuItem(context, "str");
            return true;
        } else if (item.getItemId() == R.id.menu_video) {
            analyticsTracker.logEvent(context, "Conf menu", "Click", "Video");
            settingsHelper.openMenuItem(context, "vid");
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Back is triggered, and the item still goes to the superclass.
            activity.onBackPressed();
            return super.N0(item);
        }
        return super.N0(item);
    }

    @Override
    public void W0() {
        super.W0();

        if (textSizeChanged) {
            FontSettings.gsoproulLiberta.close();
        }
    }

    @Override
    public void H0() {
        super.H0();

        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        // i2 falls back to the application context while this is null.
        context = null;
    }

    @Override
    public void w0(Context context) {
        super.w0(context);

        this.context = context;
        activity = q();
    }

    @Override
    public void E0() {
        shutdownSpeech(textToSpeech);
        if (textSizeChanged) {
            FontSettings.gsoproulLiberta.close();
        }
        if (timeDialog != null) {
            timeDialog.dismiss();
            timeDialog.cancel();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.E0();
    }

    @Override
    public void G0() {
        shutdownSpeech(textToSpeech);
        super.G0();
    }

    @Override
    public void P0() {
        super.P0();
        e2().K().unregisterOnSharedPreferenceChangeListener(this);

        //Shutdown TTS Engine
        shutdownSpeech(textToSpeech);
    }

    @Override
    public void T0() {
        super.T0();
        e2().K().registerOnSharedPreferenceChangeListener(this);

    }

    private void showTimePicker() {
        dailyTime = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("verTime", settingsHelper.getDefaultVerseTime());
        // A stored "0:00" is treated as unset and replaced with the default. The value must be
        // "H:M" with numeric parts, or the parsing below throws.
        if (dailyTime.equals("0:00"))
            dailyTime = settingsHelper.getDefaultVerseTime();
        // split hours and minutes
        String[] dailyTimeStr = dailyTime.split(":");
        int minutes = Integer.parseInt(dailyTimeStr[1]);
        int hours = Integer.parseInt(dailyTimeStr[0]);
        String amPM = "AM";
        // The framework picker is used except on API 21, 22 and 23, which get the spinner dialog
        // below. It opens in 24-hour mode with the stored hour unchanged.
        if (!isLollipopRange() && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            timePickerDialog = new TimePickerDialog(q(), 0, this, hours, minutes, true);
            //show if activity is running
            if (activity != null && !activity.isFinishing()) {
                timePickerDialog.show();
            }
        } else {
            // The stored 24-hour value is split up for the spinners: 15:30 becomes "03", "30",
            // "PM". 12:xx stays "12" AM and 0:xx stays "00" AM, so saving without changes returns
            // the same hour.
            if (hours > 12) {
                amPM = "PM";
                hours = hours - 12;
            }
            // The padding must match the list entries exactly: getPosition finds "05" but not "5".
            String hoursStr = (hours < 10 ? "0" + hours : String.valueOf(hours));
            String minutesStr = (minutes < 10 ? "0" + minutes : String.valueOf(minutes));
            List<String> hoursList = new ArrayList<>();
            // Hours run from 00 to 12, thirteen entries, since both 12 and 0 remain after the
            // conversion above.
            for (int a = 0; a <= 12; a++) {
                String number = Integer.toString(a);
                if (a < 10) number = "0" + number;
                hoursList.add(number);
            }
            ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(context,
                    R.layout.caminh_embota, hoursList);
            List<String> minutesList = new ArrayList<>();
            for (int a = 0; a <= 59; a++) {
                String number = Integer.toString(a);
                if (a < 10) number = "0" + number;
                minutesList.add(number);
            }
            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(context,
                    R.layout.caminh_embota, minutesList);
            List<String> amPMlist = new ArrayList<>();
            amPMlist.add("AM");
            amPMlist.add("PM");
            ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<>(context,
                    R.layout.caminh_embota, amPMlist);
            timeDialog = new Dialog(context, R.style.popupRationaleStyle);
            timeDialog.setCancelable(true);

            final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.milagro_piedoso, null);

            final Spinner hoursCombo = (Spinner) layout.findViewById(R.id.hanciaoFazen);
            hoursCombo.setAdapter(dataAdapter1);
            final Spinner minutesCombo = (Spinner) layout.findViewById(R.id.vgracaFbcay);
            minutesCombo.setAdapter(dataAdapter2);
            final Spinner amPMcombo = (Spinner) layout.findViewById(R.id.rsecaniSomente);
            amPMcombo.setAdapter(dataAdapter3);

            hoursCombo.setSelection(dataAdapter1.getPosition(hoursStr));
            minutesCombo.setSelection(dataAdapter2.getPosition(minutesStr));
            amPMcombo.setSelection(dataAdapter3.getPosition(amPM));

            Button btSetTime = layout.findViewById(R.id.qacampTomou);
            btSetTime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Hours come from the zero-padded list, and PM adds 12: "03" PM gives 15, "12"
                    // AM gives 12 and "12" PM gives 24.
                    int selectedHoursIndex = Integer.parseInt(hoursCombo.getSelectedItem().toString());
                    String ampmSelectedItem = amPMcombo.getSelectedItem().toString();
                    if (ampmSelectedItem.equals("PM")) {
                        selectedHoursIndex = selectedHoursIndex + 12;
                    }
                    // Only daily ("0") and weekly ("1") schedule the alarm; any other value just
                    // closes the dialog. Minutes keep their padding here ("7:05"), whereas
                    // onSharedPreferenceChanged passes "7:5".
                    if (dailyVersesPref.Y0().equals("0")) {
                        settingsHelper.setAlarm(1, "" + selectedHoursIndex + ":" + minutesCombo.getSelectedItem().toString(), context, "day", "ardiamminis.FronteiLivra", 1, "verTime");
                    } else if (dailyVersesPref.Y0().equals("1")) {
                        settingsHelper.setAlarm(1, "" + selectedHoursIndex + ":" + minutesCombo.getSelectedItem().toString(), context, "week", "ardiamminis.FronteiLivra", 1, "verTime");

                    }
                    timeDialog.dismiss();
                }
            });

            Button bClose = layout.findViewById(R.id.mcolheiVizinh);
            bClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    @Override
    public void onInit(int status) {
        // This runs for any status, and languages load before voices.
        loadLanguages();
        loadVoices();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        SharedPreferences pref = settingsHelper.getPreferences(OfertasPorta.getAppContext());
        if (sharedPreferences != null) {
            if (key.equals("pref_perm_location")) {
                if (sharedPreferences.getBoolean("pref_perm_location", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // These request codes must match the cases in f and d.
                        EasyPermissions.e(settingsHelper.buildPermissionRequest(context, SettingsFragment.this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                    }
                } else {
                    Toast.makeText(context, T().getText(R.string.osetarboTrezent) + "",
                            Toast.LENGTH_LONG).show();
                }
            }
            if (key.equals("pref_perm_state")) {
                if (sharedPreferences.getBoolean("pref_perm_state", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                        EasyPermissions.e(settingsHelper.buildPermissionRequest(context, SettingsFragment.this, 35, Manifest.permission.READ_PHONE_STATE));
                    }
                } else {
                    Toast.makeText(context, T().getText(R.string.osetarboTrezent) + "",
                            Toast.LENGTH_LONG).show();
                }
            }
            if (key.equals("pref_perm_overlay")
                    && sharedPreferences.getBoolean("pref_perm_overlay", true)) {
                // Turning the overlay switch off requests nothing.
                settingsHelper.requestOverlayPermission(context, SettingsFragment.this);
            }
            if (key.equals("pref_perm_autostart")) {
                // This opens the first autostart screen that resolves and records that in the
                // helper's preferences; if none resolves, nothing happens.
                for (Intent intent : settingsHelper.autoStartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        W1(intent);

                        if (pref != null) {
                            pref.edit().putInt("chinesePermission", 1).apply();
                        }
                        break;
                    }
                }
            }

            if (key.equals("pref_toolbar")) {
                // The new state is read through the helper, not from sharedPreferences.
                // toolbar_mode becomes 2 when off, with the service stopped, and 1 when on.
                boolean isToolbarEnabled = settingsHelper.isToolbarEnabled(context);
                if (!isToolbarEnabled) {
                    context.stopService(new Intent(context, GnqbmOriente.class));
                    if (pref != null) {
                        pref.edit().putInt("toolbar_mode", 2).apply();
                    }
                } else {
                    if (pref != null) {
                        pref.edit().putInt("toolbar_mode", 1).apply();
                    }
                    settingsHelper.startToolbar(context);
                }
                analyticsTracker.logEvent(context, "Preferences", "Toolbar", String.valueOf(isToolbarEnabled));
            }


            if (key.equals("pref_caller")) {
                // The caller switch defaults to true, and the state and overlay rows follow it
                // through I0.
                boolean enable = sharedPreferences.getBoolean("pref_caller", true);
                if (statePref != null) {
                    statePref.I0(enable);
                }
                if (overlayPref != null) {
                    overlayPref.I0(enable);
                }
            }

            if (key.equals("pref_night_mode")) {
                //Custom theme
                analyticsTracker.logEvent(OfertasPorta.getAppContext(), "Preferences", "Action", "NightMode");
                // The new mode is a flip of the in-memory modeType, not a read of the switch. So
                // modeType must match the stored "modType" for the switch and the theme to agree.
                // Any value other than 1 or 2 resets to 1.
                if (modeType == 2) {
                    modeType = 1;
                    if (pref != null) {
                        pref.edit().putInt("modType", modeType).apply();
                    }
                    ThemeUtil.setNightMode(1);
                } else if (modeType == 1) {
                    modeType = 2;
                    if (pref != null) {
                        pref.edit().putInt("modType", modeType).apply();
                    }
                    ThemeUtil.setNightMode(2);
                } else {
                    modeType = 1;
                    if (pref != null) {
                        pref.edit().putInt("modType", modeType).apply();
                    }
                    ThemeUtil.setNightMode(1);
                }

            }

            if (key.equals("pref_audio_voices")) {
                if (voicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // This writes the key it was notified about. SharedPreferences notifies only
                    // when a value actually changes, so this ends after at most one extra call
                    // with the same key.
                    edit.putString("pref_audio_voices", voicesPref.Y0());
                    edit.apply();
                }
            }

            if (key.equals("pref_audio_lang")) {
                // Voices are filtered by the stored language, so they are reloaded whenever it
                // changes.
                loadVoices();
            }

            if (key.equals("pref_daily_verses")) {
                if (dailyVersesPref != null) {
                    //restore time
                    dailyTime = sharedPreferences.getString("verTime", settingsHelper.getDefaultVerseTime());
                    if (dailyTime.equals("0:00"))
                        dailyTime = settingsHelper.getDefaultVerseTime();
                    // split hours and minutes
                    String[] dailyTimeStr = dailyTime.split(":");
                    int minutes = Integer.parseInt(dailyTimeStr[1]);
                    int hours = Integer.parseInt(dailyTimeStr[0]);
                    // "0" means daily, "1" weekly and "2" never; other values schedule nothing.
                    // The time is rebuilt from ints, so 07:05 is passed as "7:5".
                    switch (dailyVersesPref.Y0()) {
                        case "0":
                            settingsHelper.setAlarm(1, "" + hours + ":" + minutes, context, "day", "ardiamminis.FronteiLivra", 1, "verTime");
                            analyticsTracker.logEvent(context, "Alarm", "Set", "day");
                            break;
                        case "1":
                            settingsHelper.setAlarm(1, "" + hours + ":" + minutes, context, "week", "ardiamminis.FronteiLivra", 1, "verTime");
                            analyticsTracker.logEvent(context, "Alarm", "Set", "week");
                            break;
                        case "2":
                            analyticsTracker.logEvent(context, "Alarm", "Set", "never");
                            settingsHelper.setAlarm(1, "" + hours + ":" + minutes, context, "never", "ardiamminis.FronteiLivra", 1, "verTime");
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
        // The same rule as the spinner dialog applies: only "0" and "1" schedule. The framework
        // picker supplies 24-hour values.
        if (dailyVersesPref.Y0().equals("0")) {
            settingsHelper.setAlarm(1, "" + hours + ":" + minutes, context, "day", "ardiamminis.FronteiLivra", 1, "verTime");
        } else if (dailyVersesPref.Y0().equals("1")) {
            settingsHelper.setAlarm(1, "" + hours + ":" + minutes, context, "week", "ardiamminis.FronteiLivra", 1, "verTime");
        }
    }

    /**
     * Pairs a stored value (key) with a display label for the list preferences.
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

        public static Comparator<VoiceOption> BY_LABEL = new Comparator<VoiceOption>() {
            public int compare(VoiceOption l, VoiceOption r) {
                // Labels are compared case-insensitively, and a null label throws.
                return l.getLabel().toUpperCase().compareToIgnoreCase(r.getLabel().toUpperCase());
            }
        };
    }
}
