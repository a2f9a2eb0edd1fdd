/*
 * Holds the shared helpers for the tests: a bounded wait that pumps the main looper, a three-event
 * horizontal swipe, and a TextToSpeech shadow that behaves like a device engine. None of them
 * keeps state between calls.
 */
package biblia.joao.ferreira.almeida.virtual;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.function.BooleanSupplier;

/** Waiting for loaders, which answer from a background thread, a swipe, and a speech engine that acts as a device's. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (loaders answer from a background thread). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition first, then idles and sleeps 10 ms, for at most 500 rounds (about
        // five seconds). On timeout it returns silently, so the caller's assertion must catch the
        // failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the loop runs whatever was posted along with the result that made
        // the condition true.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A horizontal swipe across the view, from fromX to toX. */
    public static void swipe(View view, float fromX, float toX) {
        // All three events share the down time t and come 0, 20 and 40 ms after it, at a fixed y
        // of 200. The move event sits at the midpoint, so a swipe from 400 to 50 moves through x
        // 225.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    /** As on a device: the engine refuses a null text and is speaking until stopped. */
    @Implements(TextToSpeech.class)
    public static class DeviceTts extends ShadowTextToSpeech {
        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            // A null text returns ERROR without queuing anything. Any other text goes to the
            // normal shadow.
            return text == null ? TextToSpeech.ERROR : super.speak(text, queueMode, params, utteranceId);
        }

        @Implementation
        protected boolean isSpeaking() {
            // Reports speaking from creation until stop is called, not only while an utterance is
            // playing.
            return !isStopped();
        }
    }
}
