/*
 * Robolectric tests of MeninDissemo, the in-app web page. open fakes an active Wi-Fi network that
 * is either connected or disconnected, then starts the activity with the section in the whoUrl
 * extra. Online, the page loads the vcomecarRoupa base string plus the section and a slash, and
 * back walks the WebView history before it finishes the activity. Offline, nothing loads and a
 * Snackbar carries the hdentroEstendi text. The last test checks which link schemes the
 * WebViewClient hands to other apps and which it leaves to the WebView.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import biblia.joao.ferreira.almeida.virtual.R;

/** The in-app web page of the store and video sections. */
@RunWith(RobolectricTestRunner.class)
public class MeninDissemoTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private MeninDissemo open(String section, boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the activity is built, so the network state is already in place when setup
        // runs and decides whether to load.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online));
        Intent intent = new Intent(app, MeninDissemo.class).putExtra("whoUrl", section);
        return Robolectric.buildActivity(MeninDissemo.class, intent).setup().visible().get();
    }

    private static WebView web(MeninDissemo page) {
        return page.findViewById(R.id.isenteCaminha);
    }

    @Test
    public void onlineTheSectionPageLoadsAndBackGoesBackInItsHistory() {
        // For section vid the loaded URL is the base string followed by vid/; the store section
        // below gives the same base followed by str/.
        assertEquals(app.getString(R.string.vcomecarRoupa) + "vid/", shadowOf(web(open("vid", true))).getLastLoadedUrl());
        MeninDissemo page = open("str", true);
        String store = app.getString(R.string.vcomecarRoupa) + "str/";
        assertEquals(store, shadowOf(web(page)).getLastLoadedUrl());

        // Two pushed entries make the history store then store plus item. The first back returns
        // to store and leaves the activity running; the second finds nothing to go back to and
        // finishes it.
        shadowOf(web(page)).pushEntryToHistory(store);
        shadowOf(web(page)).pushEntryToHistory(store + "item");
        page.onBackPressed();
        assertEquals(store, web(page).getUrl());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void offlineNothingLoadsAndTheNoNetworkMessageShows() {
        MeninDissemo page = open("str", false);
        // Runs pending main-looper work before checking that no URL was loaded and reading the
        // Snackbar text.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(web(page)).getLastLoadedUrl());
        TextView message = page.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(page.getString(R.string.hdentroEstendi), message.getText().toString());
    }

    @Test
    public void mailPhoneSmsAndMapLinksHandOffToTheirApps() {
        MeninDissemo page = open("str", true);
        WebViewClient client = shadowOf(web(page)).getWebViewClient();
        String[][] links = {{"mailto:a@b.org?subject=Oi", Intent.ACTION_CHOOSER}, {"tel:123", Intent.ACTION_DIAL},
                {"sms:123", Intent.ACTION_VIEW}, {"map:Belém", Intent.ACTION_VIEW}};
        for (String[] link : links) {
            // true means the client consumed the link; each link must also have started an intent
            // with the expected action, a chooser for mail and a dial for tel.
            assertTrue(client.shouldOverrideUrlLoading(web(page), link[0]));
            assertEquals(link[1], shadowOf(page).getNextStartedActivity().getAction());
        }
        // false leaves an ordinary http URL for the WebView to load itself.
        assertFalse(client.shouldOverrideUrlLoading(web(page), "http://localhost:8080/str/other"));
    }
}
