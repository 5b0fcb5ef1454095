package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAd, as no ad service is asked: the caller queues
 * each ad's content with queue, and the stand-in AdLoader serves them in turn; destroy releases
 * the content.
 */
public class NativeAd {
    private static final Queue<NativeAd> sQueued = new ConcurrentLinkedQueue<>();

    private String mHeadline;
    private String mBody;
    private String mStore;
    private Image mIcon;
    private String mCallToAction;
    private Double mStarRating;
    AdListener mAdListener;

    private NativeAd(String headline, String body, String store, Drawable icon, String callToAction, Double starRating) {
        mHeadline = headline;
        mBody = body;
        mStore = store;
        mIcon = icon == null ? null : new Image(icon);
        mCallToAction = callToAction;
        mStarRating = starRating;
    }

    /**
     * Queues the ad that a later load serves; returned so the caller can see it released.
     */
    public static NativeAd queue(String headline, String body, String store, Drawable icon, String callToAction, Double starRating) {
        NativeAd nativeAd = new NativeAd(headline, body, store, icon, callToAction, starRating);
        sQueued.add(nativeAd);
        return nativeAd;
    }

    /**
     * For the stand-in AdLoader: the next queued ad, or null, with its clicks going to adListener.
     */
    public static NativeAd next(AdListener adListener) {
        NativeAd nativeAd = sQueued.poll();
        if (nativeAd != null) {
            nativeAd.mAdListener = adListener;
        }
        return nativeAd;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getBody() {
        return mBody;
    }

    public String getStore() {
        return mStore;
    }

    public Image getIcon() {
        return mIcon;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public Double getStarRating() {
        return mStarRating;
    }

    public void destroy() {
        mHeadline = mBody = mStore = mCallToAction = null;
        mIcon = null;
        mStarRating = null;
        mAdListener = null;
    }

    public static class Image {
        private final Drawable mDrawable;

        Image(Drawable drawable) {
            mDrawable = drawable;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
