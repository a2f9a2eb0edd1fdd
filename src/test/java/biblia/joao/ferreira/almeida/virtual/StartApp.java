/*
 * Starts the launcher activity, builds the screen whose class the launcher's started intent names,
 * and lets that screen's loaders run. It then lays the screen out at 480×800, prints every visible
 * non-empty text in tree order and writes the drawing to a PNG. Native graphics mode makes draw
 * paint real pixels into the bitmap.
 */
package biblia.joao.ferreira.almeida.virtual;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;

import biblia.joao.ferreira.almeida.virtual.propihirao.SofrerDesampa;

/**
 * Not a test: starts the app as Android does (the launcher activity, then the screen it opens),
 * prints the visible texts of that screen and saves target/start.png.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A device where the user has granted what the intro asks for, so the launcher opens home.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // The overlay permission is reported as granted as well, alongside the runtime permissions
        // above.
        ShadowSettings.setCanDrawOverlays(true);
        Activity launcher = Robolectric.buildActivity(SofrerDesampa.class).setup().get();
        // The screen's class is read from the intent the launcher started, so whichever screen the
        // launcher picks is the one that gets built and shown.
        Activity screen = Robolectric.buildActivity(Class.forName(Shadows.shadowOf(launcher)
                .getNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class),
                Shadows.shadowOf(launcher).peekNextStartedActivity()).setup().visible().get();
        // Idles the main looper 100 times with a 10 ms sleep each, about one second, so background
        // loaders can post their results. Unlike idleUntil it has no condition and always waits
        // the full time.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        View root = screen.getWindow().getDecorView();
        // Exact measure specs fix the view tree to the bitmap's 480×800 size. Without measure and
        // layout, the views would have no size to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory, so the target folder must
        // already exist or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE is skipped together with all of its
     * children, so text inside a hidden parent is never printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
