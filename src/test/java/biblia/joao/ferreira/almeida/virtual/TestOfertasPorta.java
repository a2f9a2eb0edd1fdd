/*
 * Does all its resetting in the constructor, which runs before the application's own onCreate, so
 * every step here is finished before any of the app's code reads the old values.
 */
package biblia.joao.ferreira.almeida.virtual;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.collection.ArraySet;
import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import biblia.joao.ferreira.almeida.virtual.common.AnalyticsTracker;
import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;
import dialog.ChapterPicker;
import dialog.FontSettings;
import dialog.NoteStore;

/**
 * Robolectric runs this in place of OfertasPorta in tests. Robolectric keeps the app's statics
 * and the loaders' threads from test to test, so each test's application waits for the previous
 * test's loaders to end, then starts as a fresh process would: no screens of earlier tests for a
 * night-mode change to recreate, no database
 * singleton (it builds its own database from the SQL asset), FileProvider's cached folders
 * forgotten (each test has its own cache folder), no dialog of an earlier test's screen held,
 * no analytics logger set up before the application's own onCreate, no snackbar of an earlier
 * test's screen waiting to go before a new one shows,
 * both ad networks on and the back-press count at zero.
 */
public class TestOfertasPorta extends OfertasPorta {

    public TestOfertasPorta() throws Exception {
        // Loaders of the previous test's screens may still be querying on the loaders' threads.
        ThreadPoolExecutor loaders = ReflectionHelpers.getStaticField(
                Class.forName("androidx.loader.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        // Polls for up to 500 rounds of 10 ms, about five seconds, while the pool has an active or
        // queued task. After that it carries on regardless.
        for (int i = 0; i < 500 && (loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
        // Once this set is cleared, a later default night-mode change has no delegates of earlier
        // screens to recreate.
        ReflectionHelpers.<ArraySet<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
        // The next getInstance call builds a new database.
        ReflectionHelpers.setStaticField(BibleDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ReflectionHelpers.setStaticField(
                Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        // Each of these singletons keeps a dialog field, and setting it to null drops a dialog
        // held for an earlier test's screen.
        for (Object dialogs : new Object[]{NoteStore.INSTANCE, ChapterPicker.INSTANCE, FontSettings.INSTANCE}) {
            ReflectionHelpers.setField(dialogs, "dialog", null);
        }
        // These members of OfertasPorta get their starting values: both ad networks on and no back
        // presses counted.
        admobEnabled = true;
        facebookEnabled = true;
        backCount = 0;
        // Both loggers are cleared so that the application's onCreate sets them up again.
        ReflectionHelpers.setField(AnalyticsTracker.INSTANCE, "firebaseAnalytics", null);
        ReflectionHelpers.setStaticField(AnalyticsTracker.class, "facebookLogger", null);
    }
}
