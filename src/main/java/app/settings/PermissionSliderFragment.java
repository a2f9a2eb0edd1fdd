/*
 * Shows one slide of a permission walkthrough: the slide index from the arguments picks a title,
 * description, icon and background from four parallel arrays. Tapping the icon or the action text
 * runs the step tied to that title id. A step either asks for a runtime permission through
 * EasyPermissions, whose result arrives in onPermissionsDenied or onPermissionsGranted by request
 * code, or opens a system settings screen and records flags in preferences. onCreate must run
 * before the view is built, since it sets the context, preferences, font size and slide index that
 * later methods read. The application object holds the active step's title id across slides, and
 * onDestroy resets it to 0.
 */
package app.settings;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.AnalyticsTracker;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;

import pub.devrel.easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.util.List;

public class PermissionSliderFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Parallel arrays indexed by slide position, where the entries at one index describe one
     * slide, so all four must keep the same length (seven) and order. Title ids also select the
     * step in runActionAt and runAction.
     */
    private static final int[] titleIds = new int[]{
            R.string.ujangaAcheit,
            R.string.premistAchand,
            R.string.qdemoresViolent,
            R.string.fescrituPaterna,
            R.string.gdorminSaduceu,
            R.string.mvisteFizer,
            R.string.eangustMulti
    };

    /**
     * Slots 4 and 5 reuse one description string.
     */
    private static final int[] descriptionIds = new int[]{
            R.string.kpkedqMilhar,
            R.string.ajgmydCorde,
            R.string.ypoucosRepart,
            R.string.bmagrasZnuo,
            R.string.rrevelRepree,
            R.string.rrevelRepree,
            R.string.vguardarTiral
    };

    private static final int[] iconIds = new int[]{
            R.drawable.outro_oportun,
            R.drawable.ficar_coracao,
            R.drawable.enigma_amoni,
            R.drawable.generos_produz,
            R.drawable.passari_infru,
            R.drawable.portant_desprez,
            R.drawable.bronz_esper
    };

    private static final int[] backgroundIds = new int[]{
            R.drawable.apronto_dizendo,
            R.drawable.apronto_dizendo,
            R.drawable.apronto_dizendo,
            R.drawable.apronto_dizendo,
            R.drawable.apronto_dizendo,
            R.drawable.apronto_dizendo,
            R.drawable.apronto_dizendo,
    };

    private final AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
    private final BibleHelper bibleHelper = BibleHelper.INSTANCE;
    private SharedPreferences preferences;
    private Context context;
    /**
     * sliderPosition comes from the "slider-position" argument and indexes the arrays, so it must
     * be 0 to 6. fontSize is read from preferences in onCreate and stays 0 when there is no
     * context.
     */
    private int sliderPosition, fontSize;
    /**
     * Loaded from the application object in onCreate. setUserVisibleHint replays the step for this
     * id when the slide becomes visible.
     */
    private int activePermission = 0;
    /**
     * Removed from the handler in onDestroy, onPause and runActionAt, so a queued callback does
     * not run after the slide goes away or a new step starts.
     */
    private Runnable pendingRunnable;

    private final SafeHandler handler = new SafeHandler(this);
    private static class SafeHandler extends Handler {

        SafeHandler(PermissionSliderFragment fragment) {
            new WeakReference<>(fragment);
        }
    }

    /**
     * These argument keys must match the ones read back in onCreate.
     */
    public static PermissionSliderFragment newInstance(int sliderPosition, int sliderQuantity) {
        PermissionSliderFragment fragment = new PermissionSliderFragment();
        Bundle args = new Bundle();
        // The position must be 0 to 6 because onViewCreated indexes the arrays with it.
        args.putInt("slider-position", sliderPosition);
        args.putInt("slider-quantity", sliderQuantity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.suporta_feriram, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // Clearing both the field and the application-wide value means a slide created after this
        // one reads 0 in onCreate, and runAction then matches no step.
        activePermission = 0;
        ((OfertasPorta) requireActivity().getApplication()).setActivePermission(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the slide becomes visible, and slide 0 is skipped. For other slides the
        // stored step is replayed first, then this slide's title id is stored if it is one of the
        // five step ids. For slide 2 with a stored id of 0, runAction does nothing and then
        // R.string.qdemoresViolent is stored.
        if (!isVisibleToUser) return;
        if (sliderPosition > 0) {
            runAction(activePermission);
            if (titleIds[sliderPosition] == R.string.premistAchand ||
                titleIds[sliderPosition] == R.string.qdemoresViolent ||
                titleIds[sliderPosition] == R.string.fescrituPaterna ||
                titleIds[sliderPosition] == R.string.gdorminSaduceu) {
                ((OfertasPorta) requireActivity().getApplication()).setActivePermission
                        (titleIds[sliderPosition]);

            } else if (titleIds[sliderPosition] == R.string.mvisteFizer) {
                ((OfertasPorta) requireActivity().getApplication()).setActivePermission
                        (titleIds[sliderPosition]);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context != null) {
            // the stored font size becomes the fraction digits of the scale, e.g. 2 -> 1.2
            String fontSizeStr = "1." + fontSize + "f";
            // With the default fontSize of 0 the string is "1.0f" and the scale is 1.0.
            // Float.parseFloat accepts the trailing f.
            float fontScale = Float.parseFloat(fontSizeStr);
            bibleHelper.applyFontScale(context, getResources().getConfiguration(), fontScale);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context is assigned in onCreate. A fragment with no host at that point has a null context
        // here.
        view.setBackground(ContextCompat.getDrawable(context, backgroundIds[sliderPosition]));

        TextView title = view.findViewById(R.id.xhomemEspargi);
        TextView description = view.findViewById(R.id.description);
        ImageView icon = view.findViewById(R.id.aproverbServido);
        title.setText(titleIds[sliderPosition]);
        description.setText(descriptionIds[sliderPosition]);
        icon.setImageResource(iconIds[sliderPosition]);

        final TextView actionView = view.findViewById(R.id.bexperimDistr);

        // Slide 0 hides the action text, and the last slide swaps in the R.string.fbetegiPront
        // label, which the click listener below checks.
        if (actionView != null)
            if (titleIds[sliderPosition] ==  R.string.ujangaAcheit) {
                actionView.setVisibility(View.GONE);

            } else if (titleIds[sliderPosition] == R.string.eangustMulti) {
                actionView.setText(getText(R.string.fbetegiPront));
            }


        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The branch depends on the shown text matching R.string.fbetegiPront. That
                    // label decides whether a tap opens the non-cancelable dialog or runs this
                    // slide's step.
                    if (actionView.getText().toString().equals(context.getString(R.string.fbetegiPront))) {
                        new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                                .setTitle(context.getString(R.string.tcheioReclin))
                                .setMessage(context.getString(R.string.idistraFicaste))
                                .setCancelable(false)
                                .setPositiveButton
                                        (context.getString(R.string.lmontamFazend),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // preferences stays null when onCreate ran without a context.
                                                        if (preferences != null) {
                                                            preferences.edit().putBoolean("neverPermissions", true).apply();
                                                        }
                                                        analyticsTracker.logEvent(context, "Intro", "Click", "Never permissions");
                                                    }
                                                })
                                .setNegativeButton(context.getString(R.string.yvingandAmpara), null)
                                .show();
                    } else {
                        runActionAt(sliderPosition);
                    }
                }
            });
        }
        // The icon runs the same step as the action text. On slide 0 the title matches no branch
        // in runActionAt, so nothing happens.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runActionAt(sliderPosition);
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Codes 25 and 35 come from requestLocationPermission and requestPhoneStatePermission. Any
        // other code skips logging but still shows the toast.
        switch (requestCode) {
            case 25:
                analyticsTracker.logEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                analyticsTracker.logEvent(context, "Permission", "State", "Denied");
                break;
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.yyidzkFrustra)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Any other code returns without logging, and no toast is shown on a grant.
        switch (requestCode) {
            case 25:
                analyticsTracker.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analyticsTracker.logEvent(context, "Permission", "State", "Granted");
                break;
            default:
                return;
        }
    }

    /**
     * Takes a slide index rather than a title id. It clears any pending callback first, also
     * handles the location step, logs a granted overlay result, and opens the second settings
     * screen only when that screen resolves.
     */
    public void runActionAt(int position) {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (titleIds[position] == R.string.premistAchand)
            requestLocationPermission();
        else if (titleIds[position] == R.string.qdemoresViolent)
            requestPhoneStatePermission();
        else if (titleIds[position] == R.string.fescrituPaterna) {
            // A true result from requestOverlayPermission is logged as a granted overlay
            // permission.
            if (bibleHelper.requestOverlayPermission(context, this)) {
                analyticsTracker.logEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (titleIds[position] == R.string.gdorminSaduceu) {
            // Starts only the first intent in autoStartIntents that resolves to an activity, then
            // records both flags. If none resolves, nothing is started or saved.
            for (Intent intent : bibleHelper.autoStartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (preferences != null) {
                        preferences.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleIds[position] == R.string.mvisteFizer) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            // Xiaomi phones without MIUI lack this screen.
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null)
                startActivity(intent);
            if (preferences != null) {
                preferences.edit().putInt("xiaomiPermission", 1).apply();
            }
            // These flags are saved even when the screen did not resolve and was not opened.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    // Runs the action for a slide title resource id; pending callbacks are left untouched
    private void runAction(int titleId) {
        // Title ids not listed here, including 0 and R.string.premistAchand, fall through and do
        // nothing.
        if (titleId == R.string.qdemoresViolent)
            requestPhoneStatePermission();
        else if (titleId == R.string.fescrituPaterna) {
            // The return value is ignored here, so no analytics event is logged.
            bibleHelper.requestOverlayPermission(context, this);
        } else if (titleId == R.string.gdorminSaduceu) {
            for (Intent intent : bibleHelper.autoStartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (preferences != null) {
                        preferences.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleId == R.string.mvisteFizer) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (preferences != null) {
                preferences.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    /**
     * Does nothing when coarse location is already held.
     */
    private void requestLocationPermission() {
        // The result comes back through onPermissionsDenied/onPermissionsGranted with code 25.
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            EasyPermissions.requestPermissions(
                bibleHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION)
            );
        }
    }

    private void requestPhoneStatePermission() {
        // No request is made when the permission is already held. The result comes back through
        // onPermissionsDenied/onPermissionsGranted with code 35.
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(
                bibleHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE)
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsDenied or onPermissionsGranted on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code. On API 23 and later, where Settings.canDrawOverlays exists,
        // the toast appears whenever drawing over other apps is still not allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(context.getApplicationContext())) {
            Toast.makeText(context, String.valueOf(getResources().getText(R.string.yyidzkFrustra)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If getContext() is null here, preferences and fontSize keep their defaults, and the later uses of
        // context need it set.
        context = getContext();
        if (context != null) {
            preferences = bibleHelper.getPreferences(context);
            fontSize = preferences.getInt("fontSize", 0);
        }
        // Holds a title id, or 0 after onDestroy, rather than a slide index.
        activePermission = ((OfertasPorta) requireActivity().getApplication()).getActivePermission();
        if (getArguments() != null) {
            // Missing arguments leave sliderPosition at 0, so the fragment shows the first slide.
            sliderPosition = getArguments().getInt("slider-position");
            int sliderQuantity = getArguments().getInt("slider-quantity");
        }
    }
}
