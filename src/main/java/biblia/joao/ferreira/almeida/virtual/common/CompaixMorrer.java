/*
 * Hosts SettingsFragment as the whole content of a settings screen with an up arrow in the action
 * bar. Each time the screen comes to the front it blanks the shared "ExtraData" preference, and
 * back simply finishes the activity.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.settings.SettingsFragment;

import biblia.joao.ferreira.almeida.virtual.BaseActivity;

/**
 * The settings screen. SettingsFragment fills it and brings its own options menu, the up button
 * included; permission and activity results reach the fragment through the superclass.
 */
public class CompaixMorrer extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After a recreation (e.g. the night-mode switch) the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // preferences comes from BaseActivity. The empty string is written on every resume,
        // including returns from other screens, not just the first start.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly instead of relying on the default back handling.
        finish();
    }
}
