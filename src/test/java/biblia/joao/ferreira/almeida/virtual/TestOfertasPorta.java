package biblia.joao.ferreira.almeida.virtual;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.HashMap;

import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

/**
 * Robolectric runs this in place of OfertasPorta in tests. Robolectric keeps the app's statics
 * from test to test, so each test's application starts with no database singleton (it builds its
 * own database from the SQL asset), with FileProvider's cached folders forgotten (each test has
 * its own cache folder) and with both ad networks on.
 */
public class TestOfertasPorta extends OfertasPorta {

    public TestOfertasPorta() throws Exception {
        Field field = BibleDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        BibleDatabase old = (BibleDatabase) field.get(null);
        if (old != null) {
            old.close();
        }
        field.set(null, null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        admobEnabled = true;
        facebookEnabled = true;
    }
}
