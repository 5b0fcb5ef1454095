/*
 * Loads and shows one rewarded ad at a time, reporting the load result and, on dismissal, the
 * earned amount to native code through the stored pointer. load skips the request while an ad is
 * held. show gives the ad up, so the next load can fetch another.
 */
package com.obralix.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.obralix.AdmobHelper;

public class Rewarded {

    RewardedAd mRewardedAd;
    int mRewardedAmount;
    final long mNativeObjectPtr;
    private final Activity mActivity;

    public Rewarded(Activity activity, long nativeObjectPtr) {
        mActivity = activity;
        mNativeObjectPtr = nativeObjectPtr;
    }

    public void load(String adUnitId) {
        // A held ad that has not yet been shown makes this call do nothing.
        if (mRewardedAd != null) return;

        mActivity.runOnUiThread(() -> {
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(mActivity, adUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    mRewardedAd = rewardedAd;
                    AdmobHelper.runOnGLThread(() -> onLoaded(mNativeObjectPtr));
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Cleared so that the next load call is not blocked.
                    mRewardedAd = null;
                    AdmobHelper.runOnGLThread(() -> onFailedToLoad(mNativeObjectPtr, adError.getCode()));
                }
            });
        });
    }

    public void show() {
        if (mRewardedAd == null) return;

        mActivity.runOnUiThread(() -> {
            // Checked again on the UI thread because the field may have changed between posting
            // and running.
            if (mRewardedAd == null) return;
            // The callback is attached before show so that dismissal is reported to native code
            // with the recorded amount.
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    AdmobHelper.runOnGLThread(() -> onClosed(mNativeObjectPtr, mRewardedAmount));
                }
            });
            mRewardedAd.show(mActivity, rewardItem -> {
                // The only place the amount is set; onClosed reads this field.
                mRewardedAmount = rewardItem.getAmount();
            });
            // The ad is given up here, which lets load fetch a new one.
            mRewardedAd = null;
            mRewardedAmount = 0;
        });
    }

    public native void onLoaded(long nativeObjectPtr);
    public native void onFailedToLoad(long nativeObjectPtr, int errorCode);
    public native void onClosed(long nativeObjectPtr, int amount);
}
