/*
 * Gives every screen shared handles that are filled at the start of onCreate. Subclasses must call
 * super.onCreate before using them; code that runs earlier, such as a field initialiser, sees
 * null.
 */
package biblia.joao.ferreira.almeida.virtual;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import biblia.joao.ferreira.almeida.virtual.common.AnalyticsTracker;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;
import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

/**
 * Base of the app's screens: the screen's context, the "BiblePreferences" file, the helper, the
 * tracker and the database, set before the subclass's onCreate code runs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Context context;
    public SharedPreferences preferences;
    public BibleHelper bibleHelper;
    public AnalyticsTracker analyticsTracker;
    public BibleDatabase bibleDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        bibleHelper = BibleHelper.INSTANCE;
        preferences = bibleHelper.getPreferences(this);
        analyticsTracker = AnalyticsTracker.INSTANCE;
        bibleDatabase = BibleDatabase.getInstance(getApplicationContext());
        // The fields are assigned before super.onCreate, so code reached from the superclass's
        // creation step already finds them set.
        super.onCreate(savedInstanceState);
    }
}
