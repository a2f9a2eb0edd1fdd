/*
 * Robolectric tests of the verse reader PerpleDario. Each test builds it from an intent with the
 * Book, Chap, ChapQuant and BookName extras the other screens send, plus Ver to select a verse.
 * open stores bookTotal, builds and shows the activity, and waits until the list adapter has rows
 * instead of assuming setup filled it; tests reopen the reader by calling open again, often with
 * the intent the reader just started. Helpers read rows by adapter position, read the context menu
 * from the window's mContextMenu field, and describe the next started activity as a compact
 * string. The cases cover navigation, marks, notes, toggles, speech, search, menu targets,
 * counting back presses to exit, and the ad chain.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.TestSupport;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;
import biblia.joao.ferreira.almeida.virtual.common.CompaixMorrer;
import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

import java.time.Duration;

/** The verse reader, opened as the chapter grid and the other screens open it. */
@RunWith(RobolectricTestRunner.class)
public class PerpleDarioTest {

    /**
     * Expected text of verse 1 of Gênesis 1 in the test data; copies, shares and speech are
     * checked against it.
     */
    private static final String GEN_1_1 = "Texto de exemplo do versículo 1 do capítulo 1 de Gênesis.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = BibleHelper.INSTANCE.getPreferences(app);
    private ActivityController<PerpleDario> controller;
    private PerpleDario reader;

    private static Intent chapter(int book, int chap, int quant, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), PerpleDario.class)
                .putExtra("Book", book).putExtra("Chap", chap).putExtra("ChapQuant", quant).putExtra("BookName", name);
    }

    private void open(Intent intent) throws InterruptedException {
        // Stored before every open; the end-of-Bible checks below run with 66 books.
        prefs.edit().putInt("bookTotal", 66).apply(); // as the launcher stores it
        controller = Robolectric.buildActivity(PerpleDario.class, intent).setup().visible();
        reader = controller.get();
        TestSupport.idleUntil(() -> list().getAdapter().getCount() > 0);
    }

    private void genesis1() throws InterruptedException {
        open(chapter(1, 1, 50, "Gênesis"));
    }

    private ListView list() {
        return reader.findViewById(android.R.id.list);
    }

    private View row(int position) {
        // Turns an adapter position into a child index by subtracting the first visible position;
        // the result is null when that position is off screen.
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private Cursor cursor() {
        return ((CursorAdapter) list().getAdapter()).getCursor();
    }

    private int shown(int position, int id) {
        return row(position).findViewById(id).getVisibility();
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private Menu longPress(int position) {
        row(position).performLongClick();
        // The long-press context menu has no public getter, so the window's field is read by
        // reflection; it holds the menu built by the last long press.
        return ReflectionHelpers.getField(reader.getWindow(), "mContextMenu");
    }

    private Intent next() {
        return shadowOf(reader).getNextStartedActivity();
    }

    private String target() {
        Intent intent = next();
        // Example: an intent for book 39, Malaquias, chapter 3 of 4 gives "39 Malaquias 3/4"; null
        // means nothing was started.
        return intent == null ? null : intent.getIntExtra("Book", 0) + " " + intent.getStringExtra("BookName") + " "
                + intent.getIntExtra("Chap", 0) + "/" + intent.getIntExtra("ChapQuant", 0);
    }

    private static View custom(Dialog dialog) {
        // The dialog's custom frame holds a single child, the editor or grid that was given to the
        // dialog.
        return ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
    }

    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void opensTheChapterScrolledToTheVerse() throws Exception {
        open(chapter(19, 23, 150, "Salmos").putExtra("Ver", 5));
        // Six rows for Salmos 23, where row 1 shows verse 2; Ver 5 selects position 4 because
        // positions start at 0.
        assertEquals(6, list().getAdapter().getCount());
        assertEquals("Salmos 23", ((TextView) reader.getSupportActionBar().getCustomView()).getText().toString());
        assertEquals("2", ((TextView) row(1).findViewById(R.id.zlitoraBabilon)).getText().toString());
        assertEquals(4, list().getSelectedItemPosition());
    }

    @Test
    public void dailyModeRecordsLastReadAndClearsTheNotification() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 3010 so the test can see the reader cancel it.
        notifications.notify(3010, new Notification.Builder(app).setSmallIcon(android.R.drawable.ic_dialog_info).build());
        // openChapter starts the reader as daily mode does; the intent it started is then replayed
        // through open.
        BibleHelper.INSTANCE.openChapter(app, "Mateus", 1, 40, 3, 28, 1);
        open(shadowOf(app).getNextStartedActivity());
        // Daily mode records the chapter read under lastMateus and the book under lastBook.
        assertEquals("1", prefs.getString("lastMateus", null));
        assertEquals(40, prefs.getInt("lastBook", 0));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void nextAndPreviousCrossBookEnds() throws Exception {
        open(chapter(39, 4, 4, "Malaquias"));
        reader.findViewById(R.id.next).performClick();
        // Next from the last chapter of book 39 crosses into chapter 1 of book 40, which has 28
        // chapters, and records that chapter as last read.
        assertEquals("40 Mateus 1/28", target());
        assertEquals("1", prefs.getString("lastMateus", null));
        // This swipe acts as previous, giving chapter 3 of 4; the reversed swipe below acts as
        // next.
        TestSupport.swipe(list(), 50, 400);
        assertEquals("39 Malaquias 3/4", target());

        open(chapter(40, 1, 28, "Mateus"));
        reader.findViewById(R.id.prev).performClick();
        assertEquals("39 Malaquias 4/4", target());
        TestSupport.swipe(list(), 400, 50);
        assertEquals("40 Mateus 2/28", target());

        genesis1();
        reader.findViewById(R.id.prev).performClick();
        // At Gênesis 1 and Apocalipse 22 the buttons start nothing, so target returns null.
        assertNull(target());
        open(chapter(66, 22, 22, "Apocalipse"));
        reader.findViewById(R.id.next).performClick();
        assertNull(target());
    }

    @Test
    public void tapMarksAVerseAndTapOrMenuClearsIt() throws Exception {
        genesis1();
        BibleDatabase database = BibleDatabase.getInstance(app);
        int blue = BibleHelper.INSTANCE.getColorByName(app, "SoftBlue");
        // Runs for position 1 and then position 0, clearing the mark in two ways: by tapping the
        // marked row again, or through the context menu's mark item.
        for (int position = 1; position >= 0; position--) {
            int at = position;
            Cursor before = cursor();
            // The id passed is position plus one, as verse 1 sits at position 0.
            list().performItemClick(row(at), at, at + 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
            // Waits for both a reloaded cursor and the blue background before checking the stored
            // highlight.
            TestSupport.idleUntil(() -> cursor() != before && background(row(at)) == blue);
            assertEquals(blue, background(row(at)));
            assertEquals(1, database.getHighlights().getCount());
            if (at == 1) {
                list().performItemClick(row(1), 1, 2);
            } else {
                longPress(0).performIdentifierAction(R.id.mark, 0);
            }
            assertEquals(0, database.getHighlights().getCount());
        }
    }

    @Test
    public void contextMenuFavouritesCopiesAndShares() throws Exception {
        genesis1();
        Menu menu = longPress(0);
        // The share-to-app item stays hidden until package com.whatsapp is installed below.
        assertFalse(menu.findItem(R.id.whats).isVisible());
        menu.performIdentifierAction(R.id.fav, 0);
        assertTrue(BibleDatabase.getInstance(app).isFavorite("1"));
        menu.performIdentifierAction(R.id.copy, 0);
        assertTrue(clip().contains(GEN_1_1));
        menu.performIdentifierAction(R.id.copycom, 0);
        assertTrue(clip().startsWith("Comentário de exemplo sobre o versículo 1"));
        menu.performIdentifierAction(R.id.share, 0);
        // Share wraps the text intent in a chooser, so the verse text is read from the chooser's
        // EXTRA_INTENT.
        assertTrue(((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(GEN_1_1));
        menu.performIdentifierAction(R.id.face, 0);
        // shownContents records every content the share dialog showed; the last entry is the one
        // just shared.
        assertTrue(((ShareLinkContent) ShareDialog.shownContents.get(ShareDialog.shownContents.size() - 1)).getQuote().contains(GEN_1_1));
        menu.performIdentifierAction(R.id.share_as_img, 0);
        Intent image = next();
        assertEquals(FareiMaravil.class.getName(), image.getComponent().getClassName());
        assertEquals(GEN_1_1, image.getStringExtra("v_text"));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        menu = longPress(0);
        assertTrue(menu.findItem(R.id.whats).isVisible());
        menu.performIdentifierAction(R.id.whats, 0);
        assertEquals("com.whatsapp", next().getPackage());
    }

    @Test
    public void noteAddedFromTheMenuIsShownAndEdited() throws Exception {
        genesis1();
        longPress(1).performIdentifierAction(R.id.note, 0);
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) custom(editor)).setText("Minha nota");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = next(); // handed back to this reader, on top, without reopening it
        assertEquals(PerpleDario.class.getName(), back.getComponent().getClassName());
        // The flags must be exactly single-top, and the intent is then delivered to the running
        // reader through newIntent instead of a new instance.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        controller.newIntent(back);
        // Gives the reader time after the new intent to show the zcwrmhSofre Snackbar before shown
        // polls for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ListScreens.shown(reader, R.string.zcwrmhSofre));
        TestSupport.idleUntil(() -> shown(1, R.id.verse_note) == View.VISIBLE);
        assertEquals("Minha nota", ((TextView) row(1).findViewById(R.id.verse_note)).getText().toString());
        Menu menu = longPress(1);
        // With a note present, the note item's title becomes aalcancaJhoz, and item 7777 copies
        // the note's text.
        assertEquals(reader.getString(R.string.aalcancaJhoz), menu.findItem(R.id.note).getTitle().toString());
        menu.performIdentifierAction(7777, 0);
        assertEquals("Minha nota", clip());
    }

    @Test
    public void togglesHideCommentsNotesNumbersAndPersist() throws Exception {
        genesis1();
        assertEquals(View.VISIBLE, shown(0, R.id.verse_comment));
        reader.findViewById(R.id.notes).performClick(); // refused while there are no notes
        assertFalse(prefs.contains("showNotes"));
        BibleDatabase.getInstance(app).saveNote("2", "Nota");
        reader.findViewById(R.id.comments).performClick();
        reader.findViewById(R.id.notes).performClick();
        reader.findViewById(R.id.numbers).performClick();

        // Reopening reads the toggles back from preferences: the comment and the note are GONE,
        // and the verse number is INVISIBLE, so it keeps its space.
        genesis1();
        assertEquals(View.GONE, shown(0, R.id.verse_comment));
        assertEquals(View.GONE, shown(1, R.id.verse_note));
        assertEquals(View.INVISIBLE, shown(0, R.id.zlitoraBabilon));
        // Switching notes back on reloads the list, and the note saved for verse 2 shows again.
        reader.findViewById(R.id.notes).performClick();
        TestSupport.idleUntil(() -> row(1) != null && shown(1, R.id.verse_note) == View.VISIBLE);
        assertEquals(View.VISIBLE, shown(1, R.id.verse_note));
    }

    @Test
    @Config(shadows = TestSupport.DeviceTts.class)
    public void readsChapterAndVerseAloudWithTheChosenVoice() throws Exception {
        // Speed 15 and voice 12 are expected to reach the engine parameters as rate 150 and pitch
        // 120; from the voice preference only its name is checked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_audio_lang", "pt")
                .putString("pref_audio_voices", "pt-br-x-afs-local;pt_BR;400;200;false;[]")
                .putInt("pref_audio_speed", 15).putInt("pref_audio_voice", 12).apply();
        genesis1();
        reader.findViewById(R.id.sound).performClick();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        TestSupport.DeviceTts tts = (TestSupport.DeviceTts) shadowOf(engine);
        // The shadow engine does not call back by itself, so init success is delivered by hand
        // before anything is spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("pt", tts.getCurrentLanguage().getLanguage());
        assertEquals("pt-br-x-afs-local", tts.getCurrentVoice().getName());
        Bundle params = ReflectionHelpers.getField(engine, "mParams");
        assertEquals(150, params.getInt("rate"));
        assertEquals(120, params.getInt("pitch"));
        // The first three utterances are the chapter heading, the chapter title and verse 1; the
        // whole chapter makes seven utterances.
        assertEquals("[Gênesis 1, Título de exemplo: o primeiro capítulo, " + GEN_1_1,
                tts.getSpokenTextList().subList(0, 3).toString().replace("]", ""));
        assertEquals(7, tts.getSpokenTextList().size());

        reader.findViewById(R.id.sound).performClick();
        assertTrue(tts.isStopped());
        // Listen on position 2 speaks the reference Gênesis 1 3 and then the text of verse 3.
        longPress(2).performIdentifierAction(R.id.listen, 0);
        assertTrue(tts.getSpokenTextList().contains("Gênesis 1 3"));
        assertEquals("Texto de exemplo do versículo 3 do capítulo 1 de Gênesis.", tts.getLastSpokenText());
        // Destroying the activity must shut the engine down.
        controller.destroy();
        assertTrue(tts.isShutdown());
    }

    @Test
    public void fontSizeAndChapterPickerReopenTheReader() throws Exception {
        open(chapter(1, 1, 50, "Gênesis").putExtra("Ver", 2));
        float size = ((TextView) row(0).findViewById(R.id.zfornaJudeu)).getTextSize();
        reader.findViewById(R.id.text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        Intent sized = next();
        assertEquals(2, sized.getIntExtra("Ver", 0));
        open(sized);
        assertTrue(((TextView) row(0).findViewById(R.id.zfornaJudeu)).getTextSize() > size);

        // Tapping the title opens the chapter grid, where grid position 1 is chapter 2.
        reader.getSupportActionBar().getCustomView().performClick();
        GridView grid = (GridView) custom(ShadowDialog.getLatestDialog());
        grid.performItemClick(null, 1, 1);
        assertEquals("1 Gênesis 2/50", target());
    }

    @Test
    public void searchFiltersTheChapterFromTwoCharacters() throws Exception {
        genesis1();
        MenuItem item = ((Toolbar) reader.findViewById(R.id.action_bar)).getMenu().findItem(R.id.iwyhoaAmare);
        Cursor chapter = cursor();
        item.expandActionView(); // reloads the chapter
        TestSupport.idleUntil(() -> cursor() != chapter);
        SearchView search = (SearchView) item.getActionView();
        // lo 3 narrows the chapter to one verse; the one-character query 3 below shows all five
        // rows again.
        search.setQuery("lo 3", false);
        TestSupport.idleUntil(() -> list().getAdapter().getCount() == 1);
        assertEquals(1, list().getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle(); // the "no verse found" text lies under the match
        assertTrue(reader.findViewById(android.R.id.empty).getBottom() <= row(0).getBottom());
        search.setQuery("3", false);
        TestSupport.idleUntil(() -> list().getAdapter().getCount() == 5);
        assertEquals(5, list().getAdapter().getCount());

        reader.findViewById(R.id.numbers).performClick(); // a toggle builds a new adapter
        TestSupport.idleUntil(() -> cursor() != null);
        // The filter must still work on the new adapter built by the toggle.
        search.setQuery("lo 3", false);
        TestSupport.idleUntil(() -> list().getAdapter().getCount() == 1);
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void anUtteranceErrorToastsAndTheNextTapShutsTheOldEngineDown() throws Exception {
        genesis1();
        reader.findViewById(R.id.sound).performClick();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The error callback is raised from another thread; the toast appears only after the main
        // looper runs the work that callback posted.
        Thread engine = new Thread(() -> shadowOf(first).getUtteranceProgressListener().onError("Chapter"));
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reader.getResources().getStringArray(R.array.mmefibSinai)[0], ShadowToast.getTextOfLatestToast());
        reader.findViewById(R.id.sound).performClick();
        // The next tap after the error creates a new engine and must shut down the old one.
        assertTrue(shadowOf(first).isShutdown());
    }

    @Test
    public void menuTargetsNightModeAndExitOnTenthBack() throws Exception {
        genesis1();
        // Each menu item id is paired with the activity class that item must start.
        Object[][] targets = {{R.id.init, BaalinMuitos.class}, {R.id.favorites, DespidAssiria.class},
                {R.id.notes, ImpiedaProfeci.class}, {R.id.highlighted, ResgateZsioh.class},
                {R.id.menu_random, FareiMaravil.class}, {R.id.menu_ads, EntendiFiliste.class},
                {R.id.menu_settings, CompaixMorrer.class}};
        for (Object[] screen : targets) {
            shadowOf(reader).clickMenuItem((Integer) screen[0]);
            assertEquals(((Class<?>) screen[1]).getName(), next().getComponent().getClassName());
        }
        shadowOf(reader).clickMenuItem(R.id.menu_daily);
        assertEquals("daily", next().getStringExtra("from"));
        shadowOf(reader).clickMenuItem(R.id.menu_night);
        // Night mode is stored under modType and also applied as the default night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        OfertasPorta.backCount = 8; // eight back presses on other screens
        genesis1();
        // With eight presses already counted, this ninth press just finishes the reader without
        // the exit dialog; the tenth, after reopening, shows it.
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        Dialog shown = ShadowDialog.getLatestDialog(); // a rating prompt may show, the exit dialog not
        assertTrue(shown == null || shown.findViewById(R.id.yes) == null);
        genesis1();
        reader.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(reader.isFinishing() && BibleHelper.INSTANCE.shouldFinish(reader));
        // Confirming the exit resets the shared counter to 0.
        assertEquals(0, OfertasPorta.backCount);
    }

    @Test
    public void adChainFallsBackAndStaysOffWhenPurchased() throws Exception {
        genesis1();
        // The banner container holds one child; failing the native banner's listener with a
        // no-fill error moves the chain on to the next ad source.
        assertEquals(1, ((ViewGroup) reader.findViewById(R.id.aaflitDeleita)).getChildCount());
        NativeAdListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "nativeBannerAd"), "listener");
        listener.onError(null, new AdError(1001, "No fill"));
        ViewGroup ads = reader.findViewById(R.id.blibacoConvid);
        // The fallback places a NativeAdView in the blibacoConvid container.
        TestSupport.idleUntil(() -> ads.getChildAt(0) instanceof NativeAdView);
        assertTrue(ads.getChildAt(0) instanceof NativeAdView);

        // With isPurchased set, a reopened reader hides the ad container.
        prefs.edit().putBoolean("isPurchased", true).apply();
        genesis1();
        assertEquals(View.GONE, reader.findViewById(R.id.blibacoConvid).getVisibility());
    }
}
