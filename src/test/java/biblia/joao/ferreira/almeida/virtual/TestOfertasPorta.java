package biblia.joao.ferreira.almeida.virtual;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;
import dialog.ChapterPicker;
import dialog.FontSettings;
import dialog.NoteStore;

/**
 * Robolectric runs this in place of OfertasPorta in tests. Robolectric keeps the app's statics
 * from test to test, so each test's application starts as a fresh process would: no database
 * singleton (it builds its own database from the SQL asset), FileProvider's cached folders
 * forgotten (each test has its own cache folder), no dialog of an earlier test's screen held,
 * both ad networks on and the back-press count at zero.
 */
public class TestOfertasPorta extends OfertasPorta {

    public TestOfertasPorta() {
        ReflectionHelpers.setStaticField(BibleDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        for (Object dialogs : new Object[]{NoteStore.INSTANCE, ChapterPicker.INSTANCE, FontSettings.INSTANCE}) {
            ReflectionHelpers.setField(dialogs, "dialog", null);
        }
        admobEnabled = true;
        facebookEnabled = true;
        backCount = 0;
    }
}
