package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAdView, inflated from the ad layouts: holds the
 * registered asset views, and once an ad is set, reports a click on the call-to-action view as a
 * click on that ad to the listener of the loader that served it.
 */
public class NativeAdView extends FrameLayout {
    private View mHeadlineView;
    private View mBodyView;
    private View mIconView;
    private View mCallToActionView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public View getHeadlineView() {
        return mHeadlineView;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public View getBodyView() {
        return mBodyView;
    }

    public void setIconView(View view) {
        mIconView = view;
    }

    public View getIconView() {
        return mIconView;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public View getCallToActionView() {
        return mCallToActionView;
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Only the call-to-action reports clicks here; the SDK counts clicks on every registered
        // asset view.
        if (mCallToActionView != null) {
            mCallToActionView.setOnClickListener(v -> {
                if (nativeAd.mAdListener != null) {
                    nativeAd.mAdListener.onAdClicked();
                }
            });
        }
    }

    public void destroy() {
        if (mCallToActionView != null) {
            mCallToActionView.setOnClickListener(null);
        }
    }
}
