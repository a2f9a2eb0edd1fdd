/*
 * Opens FareiMaravil over other apps once the phone returns to idle after a call. Three checks
 * must all pass first. BibleHelper's call mode is then set before the activity starts, so it is
 * already on when FareiMaravil opens.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import biblia.joao.ferreira.almeida.virtual.propihirao.FareiMaravil;

/**
 * Receives PHONE_STATE; when a call ends, with "pref_caller" on and drawing over other apps
 * allowed, turns call mode on and opens FareiMaravil with from="call".
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ringing, off-hook or a missing state extra fails the equals check and returns early. An
        // unset "pref_caller" counts as on. Below API 23 the overlay check is skipped entirely.
        if (!TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
                || !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_caller", true)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) {
            return;
        }
        BibleHelper.INSTANCE.setCallMode(context, true);
        Intent open = new Intent(context, FareiMaravil.class);
        open.putExtra("from", "call");
        // A receiver's Context is not an activity, so starting one from it needs a new task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}
