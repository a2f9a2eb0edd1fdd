// Stand-in for Facebook Audience Network's NativeBannerAd (no ad network here): a blank native banner with an icon view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Registers nothing, unlike the real ad, which tracks clicks.
     */
    public void registerViewForInteraction(View view, MediaView adIconView, List<View> clickableViews) {
    }
}
