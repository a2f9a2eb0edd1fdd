/*
 * Handles taps on the toolbar notification's buttons, each of which delivers an intent whose
 * action names a destination. The handler collapses the notification shade on older Android
 * versions, then logs and stores the action. It then opens the matching screen or, when the gate
 * is enabled and not yet passed, sends the action to SofrerDesampa instead. Work runs on the
 * IntentService worker thread, one intent at a time.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.propihirao.DespidAssiria;
import biblia.joao.ferreira.almeida.virtual.propihirao.FareiMaravil;
import biblia.joao.ferreira.almeida.virtual.propihirao.ImpiedaProfeci;
import biblia.joao.ferreira.almeida.virtual.propihirao.SofrerDesampa;

import java.util.ArrayList;

public class ToolbarActionService extends IntentService {
    private final AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
    private final BibleHelper bibleHelper = BibleHelper.INSTANCE;

    public ToolbarActionService() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = null;
        Context context = getApplicationContext();

        // Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS closes the notification shade. It is done only
        // below Android 12, where apps may still send it, and a failure is logged rather than
        // stopping the tap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                analyticsTracker.logEvent(context, "Tool service", "Close notification", "Error: " + e);
            }
        }

        if (intent != null) {
            action = intent.getAction();
            analyticsTracker.logEvent(context, "Toolbar", "Action", action);
        }

        // Stored even when null, and a null value removes the key, so a tap without an action
        // clears the previous value.
        bibleHelper.getPreferences(context).edit().putString("ExtraData", action).apply();

        Intent dataIntent = null;

        if (action != null) {
            if (bibleHelper.isGatePassed(context) || !bibleHelper.isGateEnabled(context)) {
                //dando o intent com base na action recebida (vinda do botao clicado da notificação)
                switch (action) {
                    case "Bible":
                        dataIntent = new Intent(context, BaalinMuitos.class); // Lista dos livros
                        break;
                    case "Favorites":
                        dataIntent = new Intent(context, DespidAssiria.class); // Favoritos
                        break;
                    case "Settings":
                        dataIntent = new Intent(context, CompaixMorrer.class); // Configurações
                        break;
                    case "Notes":
                        dataIntent = new Intent(context, ImpiedaProfeci.class); // Notas
                        break;
                    case "Random":
                        dataIntent = new Intent(context, FareiMaravil.class); // Versículo aleatório
                        break;
                    case "Daily":
                        dataIntent = new Intent(context, FareiMaravil.class); // Versículo do Dia
                        ArrayList<String> dailyVerseArr = bibleHelper.getDailyVerse(context);
                        // An empty daily-verse list still opens FareiMaravil, but without verse
                        // extras. A non-empty list must hold at least eight entries with numeric
                        // values at indices 0, 2, 4, 5 and 7. Index 6 is not read, and a
                        // non-numeric value throws NumberFormatException out of the handler.
                        if (dailyVerseArr.size() > 0) {
                            int chapQuant = Integer.parseInt(dailyVerseArr.get(0));
                            String verseText = dailyVerseArr.get(1);
                            int bookId = Integer.parseInt(dailyVerseArr.get(2));
                            String bookName = dailyVerseArr.get(3);
                            int verseNumber = Integer.parseInt(dailyVerseArr.get(4));
                            int chapterNumber = Integer.parseInt(dailyVerseArr.get(5));
                            int imgBg = Integer.parseInt(dailyVerseArr.get(7));

                            dataIntent.putExtra("ChapQuant", chapQuant);
                            dataIntent.putExtra("v_text", verseText);
                            dataIntent.putExtra("b_name", bookName);
                            dataIntent.putExtra("v_number", verseNumber);
                            dataIntent.putExtra("c_number", chapterNumber);
                            dataIntent.putExtra("b_id", bookId);
                            dataIntent.putExtra("imgBg", imgBg);
                            dataIntent.putExtra("from", "daily");
                        }
                        break;
                }
            } else {
                dataIntent = new Intent(context, SofrerDesampa.class);
                dataIntent.putExtra("Action", action);
            }
        }

        // An unrecognised action leaves dataIntent null, so nothing is opened. NEW_TASK is
        // required to start an activity from a service context, and CLEAR_TOP clears activities
        // above an existing instance of the target.
        if (dataIntent != null) {
            dataIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(dataIntent);
        }
    }
}
