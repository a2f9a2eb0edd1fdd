// Stand-in for Google Mobile Ads' old formats.NativeContentAdView (no ad network here): a FrameLayout that keeps its asset views and ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

/** Its asset views are kept as the current native ad view keeps them. */
public class NativeContentAdView extends com.google.android.gms.ads.nativead.NativeAdView {
    private NativeAd nativeAd;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the ad; the SDK also tracks clicks on asset views.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
