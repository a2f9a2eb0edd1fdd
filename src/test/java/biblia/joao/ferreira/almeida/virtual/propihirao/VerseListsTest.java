/*
 * Runs every test three times through the parameterized runner, once per list screen, with screen
 * indexing the parallel arrays SCREENS, MENU_IDS and EMPTY. Most tests seed the same two verses
 * with startFilled, open the screen and then act through the static helpers imported from
 * ListScreens. They check rows, dialogs, the clipboard and the Intents each action starts. Where
 * the screens differ, the expected values branch on screen: favourites loses an unfavourited row,
 * marked loses an unmarked one, and only notes and marked are checked for italics.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import static biblia.joao.ferreira.almeida.virtual.propihirao.ListScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;
import biblia.joao.ferreira.almeida.virtual.common.CompaixMorrer;
import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

/** The favourites, notes and marked lists: the same jobs, each screen with its own code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class VerseListsTest {

    /**
     * The second value only names each run in reports; the constructor ignores it.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{{0, "favourites"}, {1, "notes"}, {2, "marked"}});
    }

    /**
     * Index-aligned with MENU_IDS, EMPTY and the numbers from screens(): 0 is favourites, 1 is
     * notes and 2 is marked.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(DespidAssiria.class, ImpiedaProfeci.class, ResgateZsioh.class);
    private static final int[] MENU_IDS = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high};
    private static final int[] EMPTY = {R.string.wacendaSujeito, R.string.ramedrPintan, R.string.qalegrarXfbmi};

    private final int screen;
    private final Context app = RuntimeEnvironment.getApplication();
    private final BibleHelper helper = BibleHelper.INSTANCE;

    public VerseListsTest(int screen, String name) {
        this.screen = screen;
    }

    /** With the reader's favourite, mark and note on Gênesis 1:1 (commentary) and 50:3 (bis). */
    private Activity startFilled() throws InterruptedException {
        BibleDatabase db = BibleDatabase.getInstance(app);
        // Both verses get a favourite and a note, so whichever screen runs lists both of them.
        for (String id : new String[]{"1", "12"}) {
            db.toggleFavorite(id);
            db.saveNote(id, "nota " + id);
        }
        // Each verse gets its own colour, so the background checks can tell the two rows apart.
        db.setMark("1", helper.getColorIdByName("SoftPink"));
        db.setMark("12", helper.getColorIdByName("SoftYellow"));
        return open(SCREENS.get(screen));
    }

    /**
     * Colour of the list's child at index child, read from its background, which must be a
     * ColorDrawable.
     */
    private static int background(Activity activity, int child) {
        return ((ColorDrawable) list(activity).getChildAt(child).getBackground()).getColor();
    }

    /**
     * Text of the first item of the clipboard's primary clip, as the copy items left it.
     */
    private static String clip(Activity activity) {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Joins the parts with single spaces so several fields compare in one assertion. For example,
     * "Gênesis", "1", "50", "3" and "50" give "Gênesis 1 50 3 50".
     */
    private static String text(CharSequence... parts) {
        return String.join(" ", parts);
    }

    @Test
    public void showsItsVersesWithMarkCommentaryAndNote() throws Exception {
        Activity list = startFilled();
        // Three rows: the seeded verses at positions 1 and 2, plus one row at 0, which is also the
        // only row an empty screen shows.
        assertEquals(3, list(list).getAdapter().getCount());
        // The chapter view holds the colon, so "Gênesis", "1:" and "1" join to "Gênesis 1: 1".
        assertEquals("Gênesis 1: 1", text(row(list, 1).bookName.getText(), row(list, 1).chapter.getText(), row(list, 1).number.getText()));
        assertTrue(row(list, 1).text.getText().toString().contains("versículo 1 do capítulo 1 de Gênesis"));
        assertEquals(helper.getColorByName(app, "SoftPink"), background(list, 1));
        assertTrue(row(list, 1).comment.getText().toString().startsWith("Comentário de exemplo"));
        assertTrue(row(list, 1).note.getText().toString().contains("nota 1"));
        assertEquals("50: 3", text(row(list, 2).chapter.getText(), row(list, 2).number.getText()));
        assertEquals(helper.getColorByName(app, "SoftYellow"), background(list, 2));
        // Verse 50:3 has no commentary, so its comment view is GONE rather than shown empty.
        assertEquals(View.GONE, row(list, 2).comment.getVisibility());
        // Only the notes and marked screens are checked for typeface: verse 1:1 in normal style,
        // 50:3 in italics.
        if (screen != 0) {
            assertEquals(Typeface.NORMAL, row(list, 1).text.getTypefaceStyle());
            assertEquals(Typeface.ITALIC, row(list, 2).text.getTypefaceStyle());
        }
    }

    @Test
    public void anEmptyListShowsItsMessage() throws Exception {
        Activity list = open(SCREENS.get(screen));
        // An empty screen still has one adapter row, and it shows that screen's EMPTY message.
        assertEquals(1, list(list).getAdapter().getCount());
        assertTrue(shown(list, EMPTY[screen]));
    }

    @Test
    public void tappingARowOpensTheReaderAtThatVerse() throws Exception {
        Activity list = startFilled();
        // Child 2 is the row of Gênesis 50:3, so the reader must get book 1, chapter 50, verse 3
        // and ChapQuant 50.
        list(list).getChildAt(2).performClick();
        Intent reader = shadowOf(list).getNextStartedActivity();
        assertEquals(PerpleDario.class.getName(), reader.getComponent().getClassName());
        assertEquals("Gênesis 1 50 3 50", text(reader.getStringExtra("BookName"), "" + reader.getIntExtra("Book", 0),
                "" + reader.getIntExtra("Chap", 0), "" + reader.getIntExtra("Ver", 0), "" + reader.getIntExtra("ChapQuant", 0)));
    }

    @Test
    public void favouriteItemTogglesTheVerse() throws Exception {
        Activity list = startFilled();
        // The cursor in use before the action is handed to reloaded, so the count check that
        // follows reads the list after the change.
        Cursor old = cursor(list);
        pick(list, 1, R.id.fav);
        assertFalse(BibleDatabase.getInstance(app).isFavorite("1"));
        assertTrue(shown(list, R.string.icorrerFyhgk));
        reloaded(list, old);
        // Unfavouriting removes verse 1:1 only from the favourites screen, taking it from 3 rows
        // to 2. The notes and marked screens keep all 3.
        assertEquals(screen == 0 ? 2 : 3, list(list).getAdapter().getCount());
    }

    @Test
    public void markItemUnmarksAndTheColourSheetMarks() throws Exception {
        Activity list = startFilled();
        Cursor old = cursor(list);
        pick(list, 1, R.id.mark);
        assertTrue(shown(list, R.string.wtecelaPenetr));
        reloaded(list, old);
        // On the marked screen, unmarking removes the row (3 rows to 2), so the rest of the test
        // does not apply there.
        if (screen == 2) {
            assertEquals(2, list(list).getAdapter().getCount());
            return;
        }
        // On the other screens the row stays and takes the colour tayqnvCobicar.
        assertEquals(list.getColor(R.color.tayqnvCobicar), background(list, 1));
        old = cursor(list);
        // Picking mark again on the now unmarked row opens the colour sheet, and its green choice
        // marks the verse SoftGreen.
        pick(list, 1, R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        reloaded(list, old);
        assertEquals(helper.getColorByName(app, "SoftGreen"), background(list, 1));
        assertTrue(shown(list, R.string.sgananYkhvi));
    }

    @Test
    public void noteItemEditsTheNoteAndOpensTheNotes() throws Exception {
        Activity list = startFilled();
        pick(list, 1, R.id.note);
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        // The EditText is the first child of the dialog's AppCompat custom-view container, and it
        // opens holding the stored note.
        EditText input = (EditText) ((ViewGroup) editor.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("nota 1", input.getText().toString());
        input.setText("nota nova");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button queued on the main looper before the database and the
        // started Intents are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nota nova", BibleDatabase.getInstance(app).getNote("1"));
        Intent notes = shadowOf(list).getNextStartedActivity();
        assertEquals(ImpiedaProfeci.class.getName(), notes.getComponent().getClassName());
        // The notes screen is started with From 1 whichever list screen the edit began on.
        assertEquals(1, notes.getIntExtra("From", 0));
    }

    @Test
    public void copyItemsCopyTheVerseAndItsCommentary() throws Exception {
        Activity list = startFilled();
        pick(list, 1, R.id.copy);
        // Copied text is the reference, a newline, then the verse in straight double quotes.
        assertTrue(clip(list).startsWith("Gênesis 1:1\n\"Texto de exemplo do versículo 1"));
        assertTrue(shown(list, R.string.ziniquiInteira));
        pick(list, 1, R.id.copycom);
        assertTrue(clip(list).startsWith("Comentário de exemplo sobre o versículo 1"));
        // Verse 50:3 has no commentary, so its menu has no copy-commentary item, and find answers
        // -1.
        assertEquals(-1, find(menu(list, 2), R.id.copycom));
    }

    @Test
    public void shareItemsOpenTheChooserFacebookAndWhatsAppOnlyWhenInstalled() throws Exception {
        Activity list = startFilled();
        pick(list, 1, R.id.share);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Gênesis 1:1\n"));
        // shownContents is static and only grows, so its size before this test is the index of the
        // first entry this test adds.
        int before = ShareDialog.shownContents.size();
        pick(list, 1, R.id.face);
        // The row's own share button takes the same route for verse 50:3 and adds the second
        // entry.
        row(list, 2).shareButton.performClick();
        ShareLinkContent fromMenu = (ShareLinkContent) ShareDialog.shownContents.get(before);
        // The quote puts the verse after a space in typographic quotes, unlike the copied text,
        // which uses a newline and straight quotes.
        assertTrue(fromMenu.getQuote().contains("Gênesis 1:1 “Texto de exemplo do versículo 1"));
        assertTrue(((ShareLinkContent) ShareDialog.shownContents.get(before + 1)).getQuote().contains("Gênesis 50:3 “"));

        // While no com.whatsapp package is installed, the menu has no whats item. Installing it in
        // the shadow package manager makes the item appear.
        assertEquals(-1, find(menu(list, 1), R.id.whats));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        pick(list, 1, R.id.whats);
        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        // The WhatsApp text starts with the reference between asterisks.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Gênesis 1:1*"));
    }

    @Test
    public void shareAsImageOpensTheVerseImage() throws Exception {
        Activity list = startFilled();
        // Row 2 is verse 50:3, so the image screen gets its book, chapter and verse, ChapQuant 50
        // and from "verse".
        pick(list, 2, R.id.share_as_img);
        Intent image = shadowOf(list).getNextStartedActivity();
        assertEquals(FareiMaravil.class.getName(), image.getComponent().getClassName());
        assertEquals("Gênesis 1 50 3 50 verse", text(image.getStringExtra("b_name"), "" + image.getIntExtra("b_id", 0),
                "" + image.getIntExtra("c_number", 0), "" + image.getIntExtra("v_number", 0),
                "" + image.getIntExtra("ChapQuant", 0), image.getStringExtra("from")));
        assertTrue(image.getStringExtra("v_text").contains("versículo 3 do capítulo 50"));
    }

    @Test
    public void optionsMenuOpensTheOtherScreens() throws Exception {
        Activity list = open(SCREENS.get(screen));
        // Each pair is a menu id and the activity it must start. The last two pairs are the other
        // list screens, found by stepping the index round modulo 3: screen 2 gives favourites (0),
        // then notes (1).
        Object[][] targets = {{R.id.menu_home, BaalinMuitos.class}, {R.id.menu_settings, CompaixMorrer.class},
                {R.id.menu_store, MeninDissemo.class}, {R.id.menu_ads, EntendiFiliste.class},
                {MENU_IDS[(screen + 1) % 3], SCREENS.get((screen + 1) % 3)}, {MENU_IDS[(screen + 2) % 3], SCREENS.get((screen + 2) % 3)}};
        for (Object[] target : targets) {
            // getNextStartedActivity takes each Intent off the queue as it reads it, so every
            // click is checked against its own Intent.
            shadowOf(list).clickMenuItem((Integer) target[0]);
            assertEquals(((Class<?>) target[1]).getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(list).clickMenuItem(R.id.menu_feedback);
        // Feedback goes through a chooser whose inner Intent has the email type message/rfc822.
        assertEquals("message/rfc822", ((Intent) shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The up button finishes the screen instead of starting another one.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }

    @Test
    public void resumeAppliesTheFontScaleAndClearsExtraData() throws Exception {
        SharedPreferences prefs = helper.getPreferences(app);
        // fontSize 3 must give a font scale of 1.3, and opening a list screen must reset ExtraData
        // to the empty string.
        prefs.edit().putInt("fontSize", 3).putString("ExtraData", "verse").apply();
        Activity list = open(SCREENS.get(screen));
        assertEquals(1.3f, list.getResources().getConfiguration().fontScale, 0.001f);
        assertEquals("", prefs.getString("ExtraData", null));
    }
}
