/*
 * Tests how the notes list ImpiedaProfeci handles the return from the note editor. A note is saved
 * in BibleDatabase, picked through ListScreens' helpers, and each editor dialog button sends a
 * single-top intent back to the list. Handing that intent to the running list with newIntent must
 * reload its cursor and then show a message for the action taken.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import static biblia.joao.ferreira.almeida.virtual.propihirao.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

/** The notes list: the return from the note editor. */
@RunWith(RobolectricTestRunner.class)
public class ImpiedaProfeciTest {

    /**
     * The test writes notes through the same database instance that the list reads.
     */
    private final BibleDatabase db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void returningFromTheNoteEditorShowsWhatHappenedAndReloads() throws Exception {
        db.saveNote("1", "nota");
        ActivityController<ImpiedaProfeci> controller = Robolectric.buildActivity(ImpiedaProfeci.class).setup().visible();
        ImpiedaProfeci notes = controller.get();
        reloaded(notes, null);
        // Save, then delete: the message for each, and the list with the note, then without it.
        int[][] buttons = {{DialogInterface.BUTTON_POSITIVE, R.string.zcwrmhSofre, 2}, {DialogInterface.BUTTON_NEUTRAL, R.string.hsozinhEsteri, 1}};
        for (int[] button : buttons) {
            pick(notes, 1, R.id.note);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent back = shadowOf(notes).getNextStartedActivity();
            // The return intent must be single-top so that it reaches the existing list through
            // newIntent rather than starting a new list.
            assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
            // The cursor from before the return is kept so the reload check can tell the new
            // cursor from the old one.
            Cursor old = cursor(notes);
            controller.newIntent(back);
            reloaded(notes, old);
            assertEquals(button[2], list(notes).getAdapter().getCount());
            // One second of main-looper time passes before the message is looked for, so anything
            // posted with a delay has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(shown(notes, button[1]));
        }
    }
}
