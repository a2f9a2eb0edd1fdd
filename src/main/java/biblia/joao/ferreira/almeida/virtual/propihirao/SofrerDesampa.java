/*
 * Decides at each launch which screen comes next and then closes itself. It first stores the
 * number of books for later screens. It reads the "find" and "state" switches, which fall back to
 * integer string resources, and probes the location, phone-state and overlay grants. It also
 * checks whether any autostart intent resolves and whether the maker is Xiaomi, and compares all
 * of this with the stored grant flags. Any gap sends the user to PalavraEnvialo with every probe
 * result as an extra, unless "neverPermissions" is set; otherwise BaalinMuitos starts.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;
import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher: opens the intro while a permission it offers is missing and the user has not
 * chosen never to be asked, else the home screen with "Ref" "Splash".
 */
public class SofrerDesampa extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = BibleHelper.INSTANCE.getPreferences(this);
        // The readers stop "next" after the last book, read from "bookTotal".
        try (Cursor books = BibleDatabase.getInstance(this).getBooks(0, 100)) {
            // getBooks(0, 100) spans ids 0 to 100, so the count is the number of book rows whose
            // ids fall in that range. The try-with-resources closes the cursor before the method
            // goes on.
            preferences.edit().putInt("bookTotal", books.getCount()).apply();
        }
        // A stored value wins over the resource default. Only a value of 1 makes the matching
        // grants count below, e.g. find 1 with location missing.
        int find = preferences.getInt("find", Integer.parseInt(getString(R.string.iwyhoaAmare)));
        int state = preferences.getInt("state", Integer.parseInt(getString(R.string.vsalvaraPrzmu)));

        boolean location = EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean phoneState = EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE);
        // Before Android 6.0 (M) drawing over other apps needs no runtime grant, so it counts as
        // granted.
        boolean overlay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
        boolean chinese = false;
        // One resolvable autostart intent is enough to set chinese, and |= keeps it true once set.
        for (Intent intent : BibleHelper.INSTANCE.autoStartIntents) {
            chinese |= getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        }
        boolean xiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        boolean chinesePerm = preferences.getInt("chinesePermission", 0) == 1;
        boolean xiaomiPerm = preferences.getInt("xiaomiPermission", 0) == 1;

        // Example: with find 0 a missing location grant is ignored, but on a Xiaomi device with
        // xiaomiPermission still 0 the result is true.
        boolean missing = (!location && find == 1) || (!phoneState && state == 1) || (!overlay && state == 1)
                || (chinese && !chinesePerm) || (xiaomi && !xiaomiPerm);
        Intent intent;
        // When neverPermissions is true, the home screen opens even though something is missing.
        if (missing && !preferences.getBoolean("neverPermissions", false)) {
            intent = new Intent(this, PalavraEnvialo.class)
                    .putExtra("Perm_Location", location).putExtra("Perm_State", phoneState)
                    .putExtra("Perm_Overlay", overlay).putExtra("Perm_Chinese", chinesePerm)
                    .putExtra("Perm_Xiaomi", xiaomiPerm).putExtra("Is_Chinese", chinese)
                    .putExtra("Is_Xiaomi", xiaomi);
        } else {
            intent = new Intent(this, BaalinMuitos.class).putExtra("Ref", "Splash");
        }
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
