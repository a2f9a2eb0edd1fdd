package biblia.joao.ferreira.almeida.virtual;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/** Waiting for loaders, which answer from a background thread. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (loaders answer from a background thread). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
