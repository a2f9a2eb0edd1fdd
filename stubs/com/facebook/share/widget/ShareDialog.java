// Stand-in for Facebook Share's ShareDialog (no Facebook app here): shows nothing and keeps the content it was asked to show.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {
    // Everything any dialog was asked to show, oldest first, for a run to read.
    public static final List<ShareContent> shownContents =
            Collections.synchronizedList(new ArrayList<ShareContent>());

    public ShareDialog(Activity activity) {
    }

    /**
     * Only records the content; nothing opens Facebook's share screen.
     */
    public void show(ShareContent content) {
        shownContents.add(content);
    }
}
