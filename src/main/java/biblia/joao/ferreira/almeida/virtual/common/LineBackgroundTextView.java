/*
 * Text view that paints a translucent black box behind every laid-out line before the normal text
 * drawing. The glyphs therefore sit on top of per-line backgrounds rather than on one block.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public class LineBackgroundTextView extends AppCompatTextView {
    public LineBackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Draws a translucent black background behind each line of text
        Layout layout = getLayout();
        // Before the first layout pass there is no Layout, so the view draws as a plain text view.
        if (layout != null) {
            int lineCount = layout.getLineCount();

            Rect rect = new Rect();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);

            paint.setAlpha(200);
            for (int i = 0; i < lineCount; i++) {

                rect.top = getLayout().getLineTop(i);
                rect.left = (int) (getLayout().getLineLeft(i) - 10);
                rect.right = (int) getLayout().getLineRight(i) + 10;
                // Extra line spacing is trimmed from every line but the last. With spacingAdd 8
                // and a line bottom of 50, the box ends at 42, so boxes stop short of the added
                // spacing.
                rect.bottom = (int) (getLayout().getLineBottom(i) - (i + 1 == lineCount ? 0 : getLayout().getSpacingAdd()));

                canvas.drawRect(rect, paint);

            }
        }
        super.draw(canvas);
    }
}
