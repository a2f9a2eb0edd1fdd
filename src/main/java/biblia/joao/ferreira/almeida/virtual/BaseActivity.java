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

    /** Each group of names below is one object, named differently by the screens. */
    public Context context, appContext;
    public SharedPreferences prefs, preferences;
    public BibleHelper bibleHelper, helper, utils;
    public AnalyticsTracker tracker, analytics, analyticsTracker;
    public BibleDatabase database, db, bibleDatabase, bibleData, verseStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = appContext = this;
        bibleHelper = helper = utils = BibleHelper.INSTANCE;
        prefs = preferences = bibleHelper.getPreferences(this);
        tracker = analytics = analyticsTracker = AnalyticsTracker.INSTANCE;
        database = db = bibleDatabase = bibleData = verseStore = BibleDatabase.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
    }
}
