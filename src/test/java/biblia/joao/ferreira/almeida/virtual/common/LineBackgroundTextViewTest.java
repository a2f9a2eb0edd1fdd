/*
 * Inflates the justi_ncfzs layout under AppTheme and checks that its LineBackgroundTextView draws
 * a box behind each line of text. The layout is measured and laid out by hand at 300 by 600 pixels
 * so the long sample text wraps. NATIVE graphics mode lets the test draw into a real bitmap and
 * read pixels back. A pixel just left of the first line's text must be dark, while the bottom-left
 * corner must stay white.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import biblia.joao.ferreira.almeida.virtual.R;

/** The resource pipeline: an app layout holding a project view inflates through R under the app theme. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineBackgroundTextViewTest {

    @Test
    public void verseViewInflatesAndDrawsABoxBehindEachLine() {
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Inflated with no parent, so measure and layout below must be called by hand before
        // getLayout() returns a layout.
        View root = LayoutInflater.from(themed).inflate(R.layout.justi_ncfzs, null);
        LineBackgroundTextView verse = root.findViewById(R.id.wcereaEstatur);
        verse.setText("No princípio era o texto de exemplo, longo o bastante para ocupar várias linhas na tela.");
        // An exact width of 300 forces the sample sentence onto more than one line.
        root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 300, 600);

        Layout layout = verse.getLayout();
        assertTrue(layout.getLineCount() > 1);

        Bitmap bitmap = Bitmap.createBitmap(verse.getWidth(), verse.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap is filled white first, so any pixel the view leaves untouched compares equal
        // to Color.WHITE.
        bitmap.eraseColor(Color.WHITE);
        verse.draw(new Canvas(bitmap));
        // Samples 5 pixels left of where the first line's text starts, and 1 pixel below its top:
        // a box wider than the text covers this spot. The line must start more than 5 pixels in,
        // or x goes negative and getPixel throws.
        int x = (int) layout.getLineLeft(0) - 5;
        int y = layout.getLineTop(0) + 1;
        assertTrue(Color.red(bitmap.getPixel(x, y)) < 80);
        assertEquals(Color.WHITE, bitmap.getPixel(1, bitmap.getHeight() - 2));
    }
}
