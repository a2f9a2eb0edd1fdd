/*
 * The static getInstance hides LinkMovementMethod.getInstance and hands out one lazily created
 * object. It has no locking; TextViews are set up on the main thread.
 */
package util;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * One shared LinkMovementMethod, so links in a TextView (the verse commentary) can be tapped.
 */
public class TextLinks extends LinkMovementMethod {

    private static TextLinks instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new TextLinks();
        }
        return instance;
    }
}
