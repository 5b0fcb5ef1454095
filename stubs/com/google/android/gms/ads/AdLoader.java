package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Stand-in for the Google Mobile Ads SDK's AdLoader, as no ad service is asked: a load serves the
 * next ad queued with NativeAd.queue, or fails with code 3 (no fill) when none is, posted to the
 * main looper after loadAd has returned.
 */
public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener mOnLoadedListener;
    private final AdListener mAdListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener onLoadedListener, AdListener adListener) {
        mOnLoadedListener = onLoadedListener;
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAd nativeAd = NativeAd.next(mAdListener);
            if (nativeAd == null) {
                mAdListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            } else {
                mOnLoadedListener.onNativeAdLoaded(nativeAd);
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener mOnLoadedListener;
        private AdListener mAdListener = new AdListener() {
        };

        /**
         * The unit id is ignored in this stub, unlike the SDK, which loads from that unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onLoadedListener) {
            mOnLoadedListener = onLoadedListener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            mAdListener = adListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mOnLoadedListener, mAdListener);
        }
    }
}
