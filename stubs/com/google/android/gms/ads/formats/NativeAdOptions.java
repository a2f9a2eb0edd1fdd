// Stand-in for Google Mobile Ads' old formats.NativeAdOptions (no ad network here): options of an old native ad request.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int ORIENTATION_PORTRAIT = 1;

    private final int imageOrientation;

    NativeAdOptions(Builder builder) {
        this.imageOrientation = builder.imageOrientation;
    }

    public static final class Builder {
        private int imageOrientation;

        public Builder setImageOrientation(int imageOrientation) {
            this.imageOrientation = imageOrientation;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
