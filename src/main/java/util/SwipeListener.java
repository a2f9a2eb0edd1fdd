/*
 * Records the finger's y on ACTION_DOWN and compares each ACTION_MOVE with it. Once the finger has
 * moved more than 30 pixels since the last reset, it calls hideControls or showControls. Every
 * event is then passed to the parent, so horizontal flings are still reported.
 */
package util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import gestures.SwipeTouchListener;

/**
 * SwipeTouchListener that also reports vertical drags: dragging the content up (reading on) calls
 * hideControls, dragging it down calls showControls. The touch still reaches the view.
 */
public class SwipeListener extends SwipeTouchListener {

    private static final int DRAG_DISTANCE = 30;

    private float lastY;

    public SwipeListener(Context context) {
        super(context);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A negative dy means the finger moved up. Example: down at 500 and a move to 460
                // give -40, so hideControls runs and lastY becomes 460; a move to 480 then gives
                // +20 and does nothing.
                float dy = event.getY() - lastY;
                if (dy < -DRAG_DISTANCE) {
                    hideControls();
                    // lastY is reset only after a call, so small moves add up until they cross 30
                    // in either direction.
                    lastY = event.getY();
                } else if (dy > DRAG_DISTANCE) {
                    showControls();
                    lastY = event.getY();
                }
                break;
        }
        // Returns the parent's false, which leaves the event to the view.
        return super.onTouch(view, event);
    }

    public void showControls() {
    }

    public void hideControls() {
    }
}
