/*
 * Tests FareiMaravil, the verse-image screen. It is reached from home's daily menu item, from a
 * chapter grid's random menu item and from the reader's verse dialog, or directly with a "from"
 * extra. Each helper builds the source activity, clicks its item and builds FareiMaravil from the
 * recorded intent, and show waits until the reference text is filled. The sample verse texts spell
 * out their own place, so assertTextMatchesReference can check that text and reference agree.
 * Sharing tests register fake apps that accept image sends, and the ad tests pick a source through
 * the "adProvider" preference and the static OfertasPorta flags.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.TestSupport;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;
import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

/** The verse-image screen: daily, random and share-as-image verses, refresh, sharing, navigation, ads. */
@RunWith(RobolectricTestRunner.class)
public class FareiMaravilTest {

    /**
     * The same application gives the tests the database and preferences that the screen reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps its roots in a static map, but each test has its own cache directory. */
    private FareiMaravil daily() throws InterruptedException {
        // A fresh home activity is built each time, so its menu click records exactly one started
        // activity, and that activity's intent opens the screen.
        return show(menu(Robolectric.buildActivity(BaalinMuitos.class).setup().get(), R.id.menu_daily));
    }

    private static FareiMaravil show(Intent intent) throws InterruptedException {
        FareiMaravil screen = Robolectric.buildActivity(FareiMaravil.class, intent).setup().visible().get();
        // The reference field stays empty until the verse is in, so a non-empty reference means
        // the screen can be read.
        TestSupport.idleUntil(() -> text(screen, R.id.kconheciMulhe).length() > 0);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent menu(Activity from, int item) {
        shadowOf(from).clickMenuItem(item);
        // Returns the intent the menu item started, taken from the activity shadow's queue.
        return shadowOf(from).getNextStartedActivity();
    }

    private FareiMaravil random() throws InterruptedException {
        // A chapter grid for book 1 is used only as the host of the random menu item.
        Intent intent = new Intent(app, AntioquCarreir.class).putExtra("Book", 1).putExtra("BookName", "Gênesis");
        return show(menu(Robolectric.buildActivity(AntioquCarreir.class, intent).setup().get(), R.id.menu_random));
    }

    /** The sample texts name their own place: "... versículo V do capítulo C de Book." */
    private static void assertTextMatchesReference(FareiMaravil screen) {
        // The groups are verse, chapter and book, and the reference puts them as book,
        // chapter:verse. For example, text naming verse 2 of chapter 23 of Salmos must go with
        // "Salmos 23:2".
        Matcher m = Pattern.compile("versículo (\\d+) do capítulo (\\d+) de (.+)\\.").matcher(text(screen, R.id.wcereaEstatur));
        assertTrue(m.find());
        assertEquals(m.group(3) + " " + m.group(2) + ":" + m.group(1), text(screen, R.id.kconheciMulhe));
    }

    @Test
    public void dailyMenuShowsTheDayVerseOverItsBackground() throws Exception {
        FareiMaravil daily = daily();
        // The daily verse list holds the text at index 1, the book number at 2, the book name at
        // 3, the verse at 4, the chapter at 5 and the background number at 7. The screen shows the
        // text in double quotes.
        ArrayList<String> day = BibleHelper.INSTANCE.getDailyVerse(app);
        assertEquals("\"" + day.get(1) + "\"", text(daily, R.id.wcereaEstatur));
        assertEquals(day.get(3) + " " + day.get(5) + ":" + day.get(4), text(daily, R.id.kconheciMulhe));
        // Gradient colours are compared instead of the drawables, because the helper and the
        // screen each make their own drawable object.
        GradientDrawable expected = (GradientDrawable) BibleHelper.INSTANCE.backgroundDrawable(app, Integer.parseInt(day.get(7)));
        assertArrayEquals(expected.getColors(), ((GradientDrawable) daily.findViewById(R.id.oinvocMadur).getBackground()).getColors());
    }

    @Test
    public void randomMenuShowsAVerseFromTheData() throws Exception {
        assertTextMatchesReference(random());
    }

    @Test
    public void readerShareAsImageShowsTheGivenVerse() throws Exception {
        Intent intent = new Intent(app, PerpleDario.class).putExtra("Book", 19).putExtra("Chap", 23)
                .putExtra("ChapQuant", 150).putExtra("BookName", "Salmos");
        PerpleDario reader = Robolectric.buildActivity(PerpleDario.class, intent).setup().visible().get();
        ListView list = reader.findViewById(android.R.id.list);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Row 1 is verse 2 of chapter 23. Tapping it opens a dialog whose button starts
        // FareiMaravil, so the image must show "Salmos 23:2".
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, list.getAdapter().getItemId(1));
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.twokdiSanta).performClick();
        FareiMaravil image = show(shadowOf(reader).getNextStartedActivity());
        assertEquals("Salmos 23:2", text(image, R.id.kconheciMulhe));
        assertTextMatchesReference(image);
    }

    @Test
    public void refreshChangesTheBackgroundAndForARandomVerseTheVerse() throws Exception {
        FareiMaravil daily = daily();
        View image = daily.findViewById(R.id.oinvocMadur);
        Drawable before = image.getBackground();
        String verse = text(daily, R.id.wcereaEstatur);
        // Refresh puts a new background drawable on the image but keeps the daily verse text
        // unchanged.
        daily.findViewById(R.id.ufavoreGypta).performClick();
        assertNotSame(before, image.getBackground());
        assertEquals(verse, text(daily, R.id.wcereaEstatur));

        FareiMaravil random = random();
        // One verse is left, from a book other than the one shown.
        boolean malachi = text(random, R.id.kconheciMulhe).startsWith("Malaquias");
        // With every other row deleted, the random button can land only on the kept verse, so the
        // next reference is known. It is book 40 chapter 1 verse 1 when Malaquias is shown, and
        // book 39 chapter 4 verse 4 otherwise.
        BibleDatabase.getInstance(app).getWritableDatabase().execSQL(malachi
                ? "DELETE FROM versiculos WHERE NOT (libro = 40 AND capitulo = 1 AND numero = 1)"
                : "DELETE FROM versiculos WHERE NOT (libro = 39 AND capitulo = 4 AND numero = 4)");
        random.findViewById(R.id.bequidaAltur).performClick();
        assertEquals(malachi ? "Mateus 1:1" : "Malaquias 4:4", text(random, R.id.kconheciMulhe));
        assertTextMatchesReference(random);
        Intent chapter = openChapterFromVerse(random);
        // The chapter count sent on follows the kept book: 28 for book 40 and 4 for book 39.
        assertEquals(malachi ? 40 : 39, chapter.getIntExtra("Book", 0));
        assertEquals(malachi ? 28 : 4, chapter.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void aVerseShownAfterACallOpensItsChapterWithTheBookChapterCount() throws Exception {
        // Whichever verse the screen shows when opened this way, the chapter count sent to the
        // reader must equal the database's count for that verse's book.
        Intent chapter = openChapterFromVerse(show(new Intent(app, FareiMaravil.class).putExtra("from", "call")));
        int book = chapter.getIntExtra("Book", 0);
        assertEquals(BibleDatabase.getInstance(app).getChapterCount(book), chapter.getIntExtra("ChapQuant", 0));
    }

    private static Intent openChapterFromVerse(FareiMaravil screen) {
        // Tapping the verse text opens an AlertDialog whose positive button starts PerpleDario.
        // The main looper is idled so that work posted by the click runs before the started
        // activity is read.
        screen.findViewById(R.id.wcereaEstatur).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chapter = shadowOf(screen).getNextStartedActivity();
        assertEquals(PerpleDario.class.getName(), chapter.getComponent().getClassName());
        return chapter;
    }

    /**
     * Adds an activity for pkg with a default-category ACTION_SEND filter for images, so the
     * package manager reports that app as installed and able to take a shared picture.
     */
    private static void install(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(share, filter);
    }

    /**
     * Each share button starts a chooser that wraps the real send intent, and the wrapped intent
     * is returned so its package, type and extras can be checked.
     */
    private static Intent share(FareiMaravil screen, int button) {
        screen.findViewById(button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareToAllAppsWritesThePictureAndSendsIt() throws Exception {
        install("org.example.gallery");
        FareiMaravil daily = daily();
        Intent send = share(daily, R.id.tistamVestido);
        // Sharing to all apps sends a JPEG with no target package, which leaves the choice of
        // receiver to the chooser.
        assertEquals(Intent.ACTION_SEND + " image/jpeg null", send.getAction() + " " + send.getType() + " " + send.getPackage());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is read back from the stream URI through the content resolver, and its
        // height must equal the image view's height.
        Bitmap written = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(picture));
        assertEquals(daily.findViewById(R.id.oinvocMadur).getHeight(), written.getHeight());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(text(daily, R.id.kconheciMulhe)));
    }

    @Test
    public void shareToAnAppTargetsItOnlyWhenInstalled() throws Exception {
        FareiMaravil daily = daily();
        Intent noApp = share(daily, R.id.yporteirDirei);
        // With none of the three packages installed, this button falls back to a plain-text send
        // with no target package.
        assertEquals("null text/plain", noApp.getPackage() + " " + noApp.getType());

        install("com.whatsapp");
        install("com.instagram.android");
        install("com.facebook.lite");
        // After the three installs, each button targets its own package, and the last one also
        // attaches the picture as a stream.
        assertEquals("com.whatsapp", share(daily, R.id.oachadBroqu).getPackage());
        assertEquals("com.instagram.android", share(daily, R.id.kcidadesMulher).getPackage());
        Intent facebook = share(daily, R.id.drecorreAparece);
        assertEquals("com.facebook.lite", facebook.getPackage());
        assertNotNull(facebook.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tappingTheVerseOpensTheVerseDialogWhichOpensTheChapter() throws Exception {
        FareiMaravil daily = daily();
        ArrayList<String> day = BibleHelper.INSTANCE.getDailyVerse(app);
        Intent chapter = openChapterFromVerse(daily);
        // The reader gets the book number from index 2 of the daily list, the verse from index 4,
        // and a "Daily" extra of 1.
        assertEquals(Integer.parseInt(day.get(2)), chapter.getIntExtra("Book", 0));
        assertEquals(Integer.parseInt(day.get(4)), chapter.getIntExtra("Ver", 0));
        assertEquals(1, chapter.getIntExtra("Daily", 0));
    }

    @Test
    public void homeButtonOpensHomeAndBackAndUpFinish() throws Exception {
        FareiMaravil daily = daily();
        // The home button starts BaalinMuitos, and afterwards both back and up finish the screen.
        daily.findViewById(R.id.prebanhBinui).performClick();
        assertEquals(BaalinMuitos.class.getName(), shadowOf(daily).getNextStartedActivity().getComponent().getClassName());
        daily.onBackPressed();
        assertTrue(daily.isFinishing());

        FareiMaravil random = random();
        random.onSupportNavigateUp();
        assertTrue(random.isFinishing());
    }

    private FareiMaravil withAdSource(int source) throws InterruptedException {
        // The stored "adProvider" value selects the ad source. The looper is idled after setup so
        // the ad views are in place before they are checked, and the verse check shows the screen
        // loaded normally.
        BibleHelper.INSTANCE.getPreferences(app).edit().putInt("adProvider", source).apply();
        FareiMaravil screen = random();
        shadowOf(Looper.getMainLooper()).idle();
        assertTextMatchesReference(screen);
        return screen;
    }

    @Test
    public void adChainShowsAnAdFromEachSourceAndEndsInTheWebBanner() throws Exception {
        // Source 1 puts a single child into one container, while sources 2 and 4 fill the other
        // container with a NativeAdView and an AdView.
        ViewGroup facebook = withAdSource(1).findViewById(R.id.aaflitDeleita);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        assertEquals(1, facebook.getChildCount());
        ViewGroup admobNative = withAdSource(2).findViewById(R.id.ealtisUlceras);
        assertTrue(admobNative.getChildAt(0) instanceof NativeAdView);
        ViewGroup admobBanner = withAdSource(4).findViewById(R.id.ealtisUlceras);
        assertTrue(admobBanner.getChildAt(0) instanceof AdView);

        // With both static flags off and source 1 chosen, the web view is shown instead. It loads
        // a page named after the package from the base string resource.
        OfertasPorta.admobEnabled = false;
        OfertasPorta.facebookEnabled = false;
        FareiMaravil screen = withAdSource(1);
        WebView web = screen.findViewById(R.id.ypratiVossa);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(screen.getString(R.string.vcomecarRoupa) + "a/" + app.getPackageName() + ".banner.html",
                shadowOf(web).getLastLoadedUrl());
    }
}
