package biblia.joao.ferreira.almeida.virtual.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import biblia.joao.ferreira.almeida.virtual.BaseActivity;

/**
 * Opened from the notification's settings entry. It logs the source of the visit and forwards to
 * CompaixMorrer.
 */
public class NotificationSettingsActivity extends BaseActivity {
    int modType;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 1 when "modType" has never been stored.
        modType = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(modType);
        AnalyticsTracker.INSTANCE.logEvent(this, "Settings", "Open", "From notification");

        Intent intent = new Intent(NotificationSettingsActivity.this, CompaixMorrer.class);
        // NO_HISTORY keeps CompaixMorrer out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }
}
