package biblia.joao.ferreira.almeida.virtual;

import java.lang.reflect.Field;

import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

/**
 * Robolectric runs this in place of OfertasPorta in tests. Robolectric keeps the app's statics
 * from test to test, so each test's application starts with no database singleton and builds its
 * own database from the SQL asset.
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
    }
}
