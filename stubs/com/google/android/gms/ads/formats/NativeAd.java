// Stand-in for Google Mobile Ads' old formats.NativeAd (no ad network here): base of the old native formats and their Image.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
