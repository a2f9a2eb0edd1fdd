/*
 * Gathers the app's shared services on one enum instance. Its mutable state is the application
 * context kept by init, the last dialog it showed with the activity that owns it, a
 * once-per-process rating flag and a Random. Screens call init when they start and release when
 * they close; dialogs shown in between are tracked so release can dismiss them. Most other methods
 * only read or write the BiblePreferences file or the default preferences, so settings written by
 * one screen are seen by the rest.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.propihirao.MeninDissemo;
import biblia.joao.ferreira.almeida.virtual.propihirao.PerpleDario;
import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The app's helper: settings kept in the "BiblePreferences" file, the daily-verse alarm and verse,
 * navigation, dialogs, sharing, verse-mark colours, ads and small view utilities.
 */
public enum BibleHelper {
    /**
     * Being an enum constant, the instance and its fields live as long as the process, so the
     * tracked dialog and rateChecked span all screens.
     */
    INSTANCE;

    private static final String PREFERENCES = "BiblePreferences";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String SHARE_DIR = "shared";
    /**
     * The overlay settings screen's result arrives in the fragment with this request code.
     */
    private static final int OVERLAY_REQUEST = 45;
    /**
     * The value written to ShorcutInstalled once the launcher accepts the pin request.
     */
    private static final int SHORTCUT_STATE = 1;

    /** Verse-mark colours: the mark stored for a verse is the position in this list plus one. */
    private static final String[] COLOR_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    /**
     * Parallel to COLOR_NAMES: the colour at index i belongs to the name at index i, so both
     * arrays must keep the same length and order.
     */
    private static final int[] COLOR_VALUES = {0xFFE0E0E0, 0xFFBBDEFB, 0xFFF8BBD0, 0xFFB3E5FC,
            0xFFB0BEC5, 0xFFFFF59D, 0xFFFFCC80, 0xFFD1C4E9, 0xFFC8E6C9, 0xFFD7CCC8};

    /** Backgrounds of the verse image, chosen by index (top and bottom colour of a gradient). */
    private static final int[][] BACKGROUNDS = {{0xFF1A237E, 0xFF3949AB}, {0xFF004D40, 0xFF26A69A},
            {0xFF3E2723, 0xFF8D6E63}, {0xFF4A148C, 0xFF8E24AA}, {0xFFB71C1C, 0xFFE57373},
            {0xFF0D47A1, 0xFF42A5F5}, {0xFF33691E, 0xFF9CCC65}, {0xFFE65100, 0xFFFFB74D}};

    /** Snackbar tints of the message styles 1 to 4; style 0 keeps the default look. */
    private static final int[] MESSAGE_COLORS = {0, 0xFF2E7D32, 0xFF1565C0, 0xFF6A1B9A, 0xFFEF6C00};

    /** OEM screens where the user lets the app start by itself (Xiaomi, Huawei, Oppo, Vivo, ...). */
    public final List<Intent> autoStartIntents = Collections.unmodifiableList(Arrays.asList(
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"),
            component("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity")));

    /**
     * Used only by getImageBackground, which picks the background index stored with the daily
     * verse.
     */
    private final Random random = new Random();
    /**
     * Null until some screen calls init; setupAds does nothing until then.
     */
    private Context appContext;
    /**
     * Only the most recent dialog is tracked, so release can dismiss that one alone.
     */
    private Dialog shownDialog;
    private Activity dialogOwner;
    /**
     * Not stored in preferences, so checkRate offers the store rating at most once per process.
     */
    private boolean rateChecked;

    private static Intent component(String packageName, String className) {
        // Builds an explicit intent for a package that may not be installed; starting it then
        // throws ActivityNotFoundException.
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    // ---- Stored settings and app state ----

    /** The "BiblePreferences" file, the same one BaseActivity holds as preferences. */
    public SharedPreferences getPreferences(Context context) {
        // MODE_MULTI_PROCESS asks the framework to reload the file when it was changed on disk, so
        // separate processes see each other's writes.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_MULTI_PROCESS);
    }

    /** Called when a screen starts: keeps the application context and marks the app active. */
    public void init(Context context) {
        // The application context is kept rather than the activity, since this instance outlives
        // every screen.
        appContext = context.getApplicationContext();
        setAppActive(context, true);
    }

    /** Cleared when the user leaves through the exit dialog; set again by init. */
    public void setAppActive(Context context, boolean active) {
        // apply writes to disk asynchronously, but reads through the same preferences object see
        // the new value at once.
        getPreferences(context).edit().putBoolean("appActive", active).apply();
    }

    /** True when the app was closed from the exit dialog, so a leftover screen should close too. */
    public boolean shouldFinish(Activity activity) {
        // appActive defaults to true when never stored, so on a fresh install this returns false
        // and no screen is closed.
        return !getPreferences(activity).getBoolean("appActive", true);
    }

    /** Dismisses the dialog this helper showed on the activity; exit also marks the app inactive. */
    public void release(boolean exit, Activity activity) {
        // The dialog is dismissed only when it belongs to the activity passed in, so one screen
        // closing does not dismiss another screen's dialog.
        if (shownDialog != null && dialogOwner == activity) {
            shownDialog.dismiss();
            shownDialog = null;
            dialogOwner = null;
        }
        if (exit) {
            setAppActive(activity, false);
        }
    }

    /** Set while the daily verse is shown over a phone call (FareiMaravil with from="call"). */
    public void setCallMode(Context context, boolean callMode) {
        getPreferences(context).edit().putBoolean("callMode", callMode).apply();
    }

    /** The toolbar gate counts as passed while the app is active. */
    public boolean isGatePassed(Context context) {
        // Here a missing appActive defaults to false, so the gate does not count as passed until
        // setAppActive has stored the flag once.
        return getPreferences(context).getBoolean("appActive", false);
    }

    public boolean isGateEnabled(Context context) {
        return getPreferences(context).getBoolean("gateEnabled", true);
    }

    /** The purchase flag that EntendiFiliste stores after a purchase. */
    public boolean isAdFree(Context context) {
        return getPreferences(context).getBoolean("isPurchased", false);
    }

    public void setAdState(Context context, String state) {
        getPreferences(context).edit().putString("adState", state).apply();
    }

    public boolean isAnalyticsEnabled(Context context) {
        return getPreferences(context).getBoolean("analytics", true);
    }

    /** The last chapter read in the book (pref "last"+bookName), or null. */
    public String getReference(Context context, String bookName) {
        // The key is "last" joined directly to the name: "Salmos" reads "lastSalmos".
        return getPreferences(context).getString("last" + bookName, null);
    }

    /** The Android id of the device. */
    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Base64 of the text, the stored form of the purchase info (an encoding, not a key). */
    public String encode(String text) {
        // NO_WRAP keeps the result on one line with no trailing newline. Decoding with Base64 and
        // UTF-8 gives the text back.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    // ---- Toolbar notification and services ----

    /** Starts the toolbar starter service when the toolbar is enabled and possible. */
    public void startServices(Context context) {
        // The service is started only when the feature switch is on and notifications are allowed.
        if (isToolbarEnabled(context) && !isToolbarUnavailable(context)) {
            try {
                context.startService(new Intent(context, ToolbarStarterService.class));
            } catch (IllegalStateException e) {
                // Background start not allowed; the next screen start tries again.
            }
        }
    }

    public void startToolbar(Context context) {
        // startForegroundService requires ToolbarService to call startForeground soon after it
        // starts on API 26 and up, or the system stops the app.
        ContextCompat.startForegroundService(context, new Intent(context, ToolbarService.class));
    }

    public void setToolbarRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("toolbarRunning", running).apply();
    }

    /** The settings switch pref_toolbar, when the toolbar feature (pref "toolbar") is on. */
    public boolean isToolbarEnabled(Context context) {
        // The qdiziaBrasei string resource must hold an integer, because it is parsed as the
        // default of the feature flag.
        int feature = getPreferences(context).getInt("toolbar",
                Integer.parseInt(context.getString(R.string.qdiziaBrasei)));
        // Two stores are read: the feature flag comes from BiblePreferences, and the user's switch
        // from the default preferences, where setToolbarEnabled writes it.
        return feature != 0
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", true);
    }

    public void setToolbarEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    /** The toolbar is a notification, so it cannot be shown while notifications are blocked. */
    public boolean isToolbarUnavailable(Context context) {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    // ---- Daily verse ----

    /** "H:M" used while the user has not chosen a time for the daily verse. */
    public String getDefaultVerseTime() {
        return "8:00";
    }

    /**
     * Stores the time under timeKey in the default preferences and sets the repeating alarm that
     * sends action to DailyVerseReceiver at "H:M" every "day" or "week"; "never" cancels it.
     */
    public void setAlarm(int requestCode, String time, Context context, String repeat, String action,
                         int alarmType, String timeKey) {
        // The time is stored even for "never", so it is kept after the alarm is cancelled.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(timeKey, time).apply();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) {
            return;
        }
        Intent intent = new Intent(context, DailyVerseReceiver.class).setAction(action).putExtra("type", alarmType);
        // FLAG_IMMUTABLE exists from API 23; recent Android versions reject a PendingIntent that
        // sets neither the mutable nor the immutable flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        // Cancelling with an equal PendingIntent first removes the previous schedule, so a new
        // time replaces the old one instead of adding a second alarm. Equality means the same
        // request code, action and component; extras are ignored.
        alarms.cancel(pending);

        long interval;
        if ("day".equals(repeat)) {
            interval = AlarmManager.INTERVAL_DAY;
        } else if ("week".equals(repeat)) {
            interval = 7 * AlarmManager.INTERVAL_DAY;
        } else {
            // Any repeat other than "day" or "week", such as "never", stops here with the alarm
            // already cancelled.
            return;
        }
        // time must be "H:M": "7:30" sets 07:30:00.000 today. Without a ':' the minute part is
        // missing and an ArrayIndexOutOfBoundsException is thrown; non-digits throw
        // NumberFormatException.
        String[] parts = time.split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        next.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time already past today moves to tomorrow. At 09:00, "8:00" first fires tomorrow at
        // 08:00, then once every interval.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        // From API 19 setRepeating is inexact, so the system may shift the delivery time.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), interval, pending);
    }

    /**
     * The verse of the day, picked at random once a day and kept in the preferences: 0 chapter
     * count, 1 text, 2 book id, 3 book name, 4 verse number, 5 chapter, 6 verse count of the
     * chapter, 7 background index. Empty when the database has no verses.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Locale.US keeps the digits of the day key ASCII whatever the device locale.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        ArrayList<String> daily = new ArrayList<>();
        // A stored list is reused only when it was written today and parses to exactly 8 entries;
        // otherwise a new verse is picked.
        if (today.equals(preferences.getString("dailyDate", ""))) {
            try {
                JSONArray stored = new JSONArray(preferences.getString("dailyVerse", "[]"));
                for (int i = 0; i < stored.length(); i++) {
                    daily.add(stored.getString(i));
                }
            } catch (JSONException e) {
                // A stored value that does not parse counts as no cache.
                daily.clear();
            }
            if (daily.size() == 8) {
                return daily;
            }
            daily.clear();
        }

        BibleDatabase bibleDatabase = BibleDatabase.getInstance(context);
        // 0 verse number, 1 book id, 2 chapter, 3 book name, 4 text
        ArrayList<String> verse = bibleDatabase.loadVerses();
        // Fewer than 5 fields means no verse. The empty list is returned without being stored, so
        // the next call tries again.
        if (verse.size() < 5) {
            return daily;
        }
        int bookId = Integer.parseInt(verse.get(1));
        int chapter = Integer.parseInt(verse.get(2));
        int verseCount;
        // The chapter's verses are counted only for entry 6, and the cursor is closed in finally
        // even if getCount throws.
        Cursor verses = bibleDatabase.getVerses(bookId, chapter);
        try {
            verseCount = verses.getCount();
        } finally {
            verses.close();
        }
        // The adds reorder the loadVerses fields into the stored layout. Its index 4 (text) goes
        // to 1, 1 (book id) to 2, 3 (name) to 3, 0 (verse) to 4 and 2 (chapter) to 5.
        daily.add(String.valueOf(bibleDatabase.getChapterCount(bookId)));
        daily.add(verse.get(4));
        daily.add(verse.get(1));
        daily.add(verse.get(3));
        daily.add(verse.get(0));
        daily.add(verse.get(2));
        daily.add(String.valueOf(verseCount));
        daily.add(String.valueOf(getImageBackground(context)));
        // The date and the list are written in one edit, so the cache changes only when a full
        // 8-entry list exists.
        preferences.edit().putString("dailyDate", today).putString("dailyVerse", new JSONArray(daily).toString()).apply();
        return daily;
    }

    // ---- Navigation ----

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity, such as a service or the
        // application, needs FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the home screen with the given "Ref" (e.g. "IntroActivity"). */
    public void openActivity(Context context, String ref) {
        start(context, new Intent(context, BaalinMuitos.class).putExtra("Ref", ref));
    }

    /** Opens the in-app web page of a section: "str" (store) or "vid" (videos). */
    public void openLink(Context context, String section) {
        start(context, new Intent(context, MeninDissemo.class).putExtra("whoUrl", section));
    }

    /** A section can be shown while its pages have a base URL. */
    public boolean isEnabled(Context context, String section) {
        // Any other section is refused, and the two known ones only while the vcomecarRoupa string
        // resource is not empty.
        return ("str".equals(section) || "vid".equals(section))
                && !context.getString(R.string.vcomecarRoupa).isEmpty();
    }

    /** Opens the chapter at the verse; mode is passed on as the "Daily" extra. */
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse,
                            int chapterCount, int mode) {
        Intent intent = new Intent(context, PerpleDario.class)
                .putExtra("Book", bookId)
                .putExtra("Chap", chapter)
                .putExtra("Ver", verse)
                .putExtra("ChapQuant", chapterCount)
                .putExtra("BookName", bookName)
                .putExtra("Daily", mode);
        start(context, intent);
    }

    /** Opens a web address outside the app. */
    public void openUrl(Context context, String url) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No browser: nothing to open it with.
        }
    }

    /** Opens the app's page in the store app, or on the web without one. */
    public void rateApp(Context context) {
        String packageName = context.getPackageName();
        try {
            // The store scheme needs a store app. Without one, ActivityNotFoundException sends the
            // user to the web page through openUrl.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openUrl(context, STORE_URL + packageName);
        }
    }

    // ---- Dialogs ----

    private Dialog show(Activity activity, AlertDialog.Builder builder) {
        // Showing a dialog on a finishing activity can fail with a window token error, so nothing
        // is shown and callers get null.
        if (activity.isFinishing()) {
            return null;
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // Tracked so that release can dismiss the dialog when its owner closes.
        shownDialog = dialog;
        dialogOwner = activity;
        return dialog;
    }

    /** Asks for a rating; "rate" opens the store and sets prefKey to 1 so it is not asked again. */
    private Dialog rateDialog(final Activity activity, final String prefKey) {
        // The negative button only closes the dialog and leaves prefKey unset.
        return show(activity, new AlertDialog.Builder(activity)
                .setTitle(R.string.qcercaXrbyh)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The key is written before rateApp, so it is recorded even when no store
                        // or browser opens.
                        getPreferences(activity).edit().putInt(prefKey, 1).apply();
                        rateApp(activity);
                    }
                })
                .setNegativeButton(R.string.rate_later, null));
    }

    /** The rate dialog of the home screen ("tool", pref rateMeTool) or of the chapters ("dial", pref rateMeCall). */
    public Dialog createDialog(Context context, String kind) {
        // A dialog needs an activity window; from any other context nothing is built and null is
        // returned.
        if (!(context instanceof Activity)) {
            return null;
        }
        // Any kind other than "tool" uses rateMeCall.
        return rateDialog((Activity) context, "tool".equals(kind) ? "rateMeTool" : "rateMeCall");
    }

    /** True while the store rating was not given (pref rateMeNow) and a store app can open it. */
    public boolean canShowPlayDialog(Context context) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // resolveActivity gives null when no installed app handles the store scheme, so no dialog
        // is offered without one.
        return getPreferences(context).getInt("rateMeNow", 0) == 0
                && context.getPackageManager().resolveActivity(market, 0) != null;
    }

    public Dialog buildPlayDialog(Context context, Activity activity) {
        return rateDialog(activity, "rateMeNow");
    }

    /** Offers the store rating at most once per run. */
    public void checkRate(Context context, Activity activity) {
        // rateChecked is set as soon as the checks pass, even when the activity was finishing and
        // no dialog appeared. Without a store app it stays false and later calls check again.
        if (!rateChecked && canShowPlayDialog(context)) {
            rateChecked = true;
            buildPlayDialog(context, activity);
        }
    }

    /** Shows the verse reference and offers to open its chapter. */
    public void openVerseDialog(final Activity activity, final String bookName, final int chapter,
                                final int bookId, final int verse, final int chapterCount, final int mode) {
        // The title reads as in "Salmos 23:1". The chapter opens only when the positive button is
        // pressed.
        show(activity, new AlertDialog.Builder(activity)
                .setTitle(bookName + " " + chapter + ":" + verse)
                .setPositiveButton(R.string.open_chapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openChapter(activity, bookName, chapter, bookId, verse, chapterCount, mode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /** A Snackbar with "SHORT"/"LONG" duration; styles 1 to 4 tint it. A Toast when no view can hold it. */
    public void showMessage(Context context, View view, String message, String length, int style) {
        // Any length other than "LONG", null included, is short.
        boolean longer = "LONG".equals(length);
        if (view != null) {
            try {
                Snackbar snackbar = Snackbar.make(view, message, longer ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
                // Because of the bounds check, negative styles and styles of 5 and above are shown
                // untinted instead of throwing.
                if (style > 0 && style < MESSAGE_COLORS.length) {
                    snackbar.setBackgroundTint(MESSAGE_COLORS[style]);
                }
                snackbar.show();
                return;
            } catch (IllegalArgumentException e) {
                // The view is not attached to a layout a Snackbar can use.
            }
        }
        // Reached for a null view, or when Snackbar.make threw.
        Toast.makeText(context, message, longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    // ---- Home-screen shortcut ----

    /** The ShorcutInstalled value once the shortcut was requested. */
    public int getShortcutState(Context context) {
        return SHORTCUT_STATE;
    }

    public boolean shouldShowShortcut(Context context) {
        // False on launchers that cannot pin shortcuts; createShortcut then returns without making
        // a request.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /** Asks the launcher to pin a shortcut that starts the app, and records it in ShorcutInstalled. */
    public void createShortcut(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent launch = packageManager.getLaunchIntentForPackage(context.getPackageName());
        // A null launch intent means the package has no launcher activity for the shortcut to
        // open.
        if (launch == null || !shouldShowShortcut(context)) {
            return;
        }
        Bitmap icon = toBitmap(packageManager.getApplicationIcon(context.getApplicationInfo()));
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "home")
                .setShortLabel(context.getString(R.string.qcercaXrbyh))
                .setIcon(IconCompat.createWithBitmap(icon))
                .setIntent(launch.setAction(Intent.ACTION_MAIN))
                .build();
        // requestPinShortcut returns true when the request was passed to the launcher, not when
        // the user accepted it, and the pref is written on that result.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutState(context)).apply();
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as it is, without drawing it again.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, which report -1, are drawn at 96 by 96 px.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 96;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 96;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // ---- Sharing ----

    /**
     * The text to share for a verse: "FB" the quote for Facebook, "WA" the WhatsApp text with the
     * reference in bold, "Other" reference, quoted text, app name and store link.
     */
    public String buildShareText(Context context, String kind, String bookName, String chapter,
                                 String verse, String text) {
        // Book "Salmos", chapter "23" and verse "1" give "Salmos 23:1".
        String reference = bookName + " " + chapter + ":" + verse;
        if ("FB".equals(kind)) {
            return "✝️ " + reference + " “" + text + "” \uD83D\uDE4F";
        }
        if ("WA".equals(kind)) {
            // Only the reference gets the asterisks; otherwise WA shares the same layout as any
            // other kind.
            reference = "*" + reference + "*";
        }
        // Any kind other than FB and WA, null included, gets this plain layout.
        return reference + "\n\"" + text + "\"\n" + context.getString(R.string.app_name)
                + "\n" + STORE_URL + context.getPackageName();
    }

    public boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed. From
            // API 30 a package the app may not query also looks absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isAppInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context context) {
        return isAppInstalled(context, "com.instagram.android");
    }

    /** The view drawn into a bitmap, or null while it has no size. */
    public Bitmap captureView(View view) {
        // A view that has not been laid out has zero size, and createBitmap would throw for it, so
        // null is returned instead.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap matches the view's current size, so content outside its bounds is not
        // captured.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the image to share: into the gallery with title and description when toGallery (and
     * allowed), otherwise as fileName in the app's cache (subfolder folder, "" for none), shared
     * through the FileProvider. Returns null when it cannot be saved.
     */
    public Uri saveShareBitmap(Context context, Bitmap bitmap, boolean toGallery, String title,
                               String description, String fileName, String folder, boolean jpeg) {
        if (bitmap == null) {
            return null;
        }
        if (toGallery) {
            // insertImage returns null when the insert fails, which also falls through to the
            // cache copy.
            try {
                String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, description);
                if (url != null) {
                    return Uri.parse(url);
                }
            } catch (SecurityException e) {
                // No storage permission: the cache copy below is shared instead.
            }
        }
        // Folder "img" gives shared/img under the cache directory; null or "" gives shared. If the
        // FileProvider paths do not cover this directory, getUriForFile throws and null is
        // returned below.
        String path = folder == null || folder.isEmpty() ? SHARE_DIR : SHARE_DIR + "/" + folder;
        File dir = new File(context.getCacheDir(), path);
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // A second save with the same fileName and format overwrites the earlier image.
        File file = new File(dir, fileName + (jpeg ? ".jpg" : ".png"));
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 90 only affects JPEG; PNG is lossless and ignores it.
                bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            } finally {
                // The stream is closed in finally, so the file handle is released even when
                // compress throws.
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
        try {
            // The authority is the package name plus ".fileprovider", and it must match the
            // provider declared for the app.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A random background index for a verse image. */
    public int getImageBackground(Context context) {
        // Uniform over the 8 gradients, so 0 to 7. getDailyVerse stores the result as entry 7.
        return random.nextInt(BACKGROUNDS.length);
    }

    /** The gradient of a background index (any int is wrapped into the list). */
    public Drawable backgroundDrawable(Context context, int index) {
        // The double modulo also maps negative indexes: -1 gives (-1 % 8 + 8) % 8 = 7, and 9 gives
        // 1.
        int[] colors = BACKGROUNDS[(index % BACKGROUNDS.length + BACKGROUNDS.length) % BACKGROUNDS.length];
        // The drawable gets its own copy of the colour pair rather than the BACKGROUNDS row
        // itself.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors.clone());
    }

    /** Text size in sp for the verse image: the step, smaller for longer texts. */
    public float scaledTextSize(int step, String text) {
        // Null text counts as length 0 and keeps the full step.
        int length = text == null ? 0 : text.length();
        float size = step;
        // Step 20 with 250 characters gives 14. Step 16 with 400 characters gives 8, which the
        // floor raises to 12.
        if (length > 300) {
            size -= 8;
        } else if (length > 200) {
            size -= 6;
        } else if (length > 120) {
            size -= 4;
        } else if (length > 60) {
            size -= 2;
        }
        return Math.max(size, 12f);
    }

    // ---- Verse marks and text ----

    /** The mark id stored for a colour name (1 to 10), 0 for an unknown name. */
    public int getColorIdByName(String name) {
        // indexOf gives -1 for an unknown or null name, and adding 1 turns that into 0; "SoftBlue"
        // gives 2.
        return Arrays.asList(COLOR_NAMES).indexOf(name) + 1;
    }

    /** The colour name of a mark id, or null for 0 and unknown ids. */
    public String getColorNameById(int id) {
        // The inverse of getColorIdByName: 2 gives "SoftBlue", and 0 or 11 give null.
        return id >= 1 && id <= COLOR_NAMES.length ? COLOR_NAMES[id - 1] : null;
    }

    /** The ARGB colour of a colour name; transparent for an unknown name. */
    public int getColorByName(Context context, String name) {
        int index = Arrays.asList(COLOR_NAMES).indexOf(name);
        // TRANSPARENT is 0, so an unknown name gives a fully transparent colour.
        return index >= 0 ? COLOR_VALUES[index] : Color.TRANSPARENT;
    }

    /** Fades the view's background from one colour to another; mode is the caller's daily flag. */
    public void animateBackground(Context context, final View view, int fromColor, int toColor,
                                  int duration, int mode) {
        if (view == null) {
            return;
        }
        // ArgbEvaluator interpolates each colour channel separately, so the fade passes through
        // blended colours rather than stepping through raw integers.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Wraps the verse text in the chosen font ("DEFAULT", "SERIF", "SANS_SERIF", "MONOSPACE") as HTML. */
    public String formatVerseText(String text, String font) {
        if (font == null || font.isEmpty() || "DEFAULT".equals(font)) {
            return text;
        }
        // "SANS_SERIF" becomes face="sans-serif", and "MONOSPACE" becomes face="monospace".
        return "<font face=\"" + font.toLowerCase(Locale.US).replace('_', '-') + "\">" + text + "</font>";
    }

    /** A voice name part for display: every word capitalised ("sfg local" gives "Sfg Local"). */
    public String toDisplayName(String name) {
        StringBuilder display = new StringBuilder();
        // Splitting the trimmed name on runs of whitespace collapses repeated spaces. A blank name
        // splits into one empty string, which the isEmpty check skips, so the result is "".
        for (String word : name.trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (display.length() > 0) {
                display.append(' ');
            }
            // Only the first letter of each word changes, and the rest of the word is kept as
            // given.
            display.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return display.toString();
    }

    /** True when the media volume is below a quarter, so reading aloud would hardly be heard. */
    public boolean isVolumeLow(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return false;
        }
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Tests volume below max / 4 without division: with max 15, volume 3 gives 12 < 15 (low)
        // and volume 4 gives 16 (not low).
        return volume * 4 < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    // ---- Network ----

    @SuppressWarnings("deprecation")
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no active network, which counts as
        // unavailable.
        return network != null && network.isConnected();
    }

    // ---- Ads ----

    /** With the purchase flag set, this run's ad switches go off. The key is not used by the ad stand-in. */
    public void setupAds(String key) {
        // Does nothing before init has stored appContext. The switches are only turned off here,
        // never back on.
        if (appContext != null && isAdFree(appContext)) {
            OfertasPorta.admobEnabled = false;
            OfertasPorta.facebookEnabled = false;
        }
    }

    /** First ad source of the chain: 0 none, 1 Facebook native, 2 AdMob native, 3 web banner, 4 AdMob banner. */
    public int getAdProvider(Context context) {
        return getPreferences(context).getInt("adProvider", 1);
    }

    /** The AdMob native format; only 1 is requested. */
    public int getNativeAdFormat(Context context) {
        return getPreferences(context).getInt("nativeFormat", 1);
    }

    public boolean isFacebookEnabled(Context context) {
        return getPreferences(context).getBoolean("facebook", true);
    }

    /** An anchored banner as wide as the screen. */
    public AdSize getAdSize(Context context, Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width in dp, for example 1080 px at density 3 gives 360, with a fixed height of 50
        // dp.
        return new AdSize((int) (metrics.widthPixels / metrics.density), 50);
    }

    /** Binds the ad's texts, and with withIcon its icon, to ad_headline, ad_body, ad_call_to_action and ad_icon. */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean withIcon) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.ad_icon);
        // Each asset view is registered and filled before setNativeAd, which is called last.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setIconView(icon);
        if (headline != null) {
            headline.setText(nativeAd.getHeadline());
        }
        if (body != null) {
            body.setText(nativeAd.getBody());
            // INVISIBLE rather than GONE keeps the space of a missing body or call to action,
            // while a missing icon is removed with GONE.
            body.setVisibility(nativeAd.getBody() == null ? View.INVISIBLE : View.VISIBLE);
        }
        if (callToAction != null) {
            callToAction.setText(nativeAd.getCallToAction());
            callToAction.setVisibility(nativeAd.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);
        }
        if (icon != null) {
            if (withIcon && nativeAd.getIcon() != null) {
                icon.setImageDrawable(nativeAd.getIcon().getDrawable());
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        adView.setNativeAd(nativeAd);
    }

    // ---- Permissions ----

    /** A permission request from the fragment, its rationale shown in popupRationaleStyle. */
    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode,
                                                    String permission) {
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /** True when drawing over other apps is allowed; otherwise opens its settings screen for the fragment. */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // Before API 23 drawing over other apps needs no runtime grant, so true is returned
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        try {
            // The result comes back to the fragment with OVERLAY_REQUEST. false is returned now
            // because the user has not decided yet.
            fragment.startActivityForResult(intent, OVERLAY_REQUEST);
        } catch (ActivityNotFoundException e) {
            // No such settings screen on this device.
        }
        return false;
    }

    // ---- Window and views ----

    /** Colours the status bar with the theme's colorPrimaryDark. */
    public void setupWindow(Context context, Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        TypedValue value = new TypedValue();
        // Only a colour value is applied. An attribute that does not resolve, or resolves to a
        // non-colour such as a drawable, leaves the status bar as it was.
        if (context.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            // setStatusBarColor takes effect only with the system-bar flag set and translucent
            // status cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(value.data);
        }
    }

    /** Applies the user's font scale to the context's resources. */
    @SuppressWarnings("deprecation")
    public void applyFontScale(Context context, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // scaledDensity is set as well so that sp sizes follow the new scale at once: scale 1.2 at
        // density 2 gives 2.4.
        metrics.scaledDensity = scale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    public int dpToPx(Context context, float dp) {
        // 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        // Rounds to the nearest dp: 45 px at density 2.75 gives 16.36, rounded to 16.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Height of the status bar in px (0 when unknown). */
    public int statusBarHeight(Context context) {
        // The system dimen is looked up by name, and 0 means it was not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Scrolls the list or grid smoothly back to its top. */
    public void smoothScroll(AbsListView view, int duration) {
        // Position 0 with offset 0 puts the first item flush with the top.
        view.smoothScrollToPositionFromTop(0, 0, duration);
    }

    /** The row view at a list position, built by the adapter when it is off screen. */
    public View getViewByPosition(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        // Rows outside the visible range are not children of the ListView, so the adapter builds a
        // fresh detached view for them, and changes to that view do not reach the screen.
        if (position < first || position > last) {
            return listView.getAdapter().getView(position, null, listView);
        }
        // Children are indexed from the first visible position: with first 10, position 12 is
        // child 2.
        return listView.getChildAt(position - first);
    }

    /**
     * The book name as the chosen translation (pref "provAassapso") shows it. The database holds
     * one translation, so the stored name is the one shown.
     */
    public String localizeBookName(String name, String translation) {
        return name;
    }
}
