package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardedAd, as no ad service is asked: a load serves
 * the next reward queued with queue, or fails with code 3 (no fill) when none is; show gives the
 * reward, then closes the ad. Each result is posted to the main looper after the call returns.
 */
public class RewardedAd {
    private static final Queue<RewardItem> sQueued = new ConcurrentLinkedQueue<>();

    private final RewardItem mRewardItem;
    private FullScreenContentCallback mFullScreenContentCallback;

    private RewardedAd(RewardItem rewardItem) {
        mRewardItem = rewardItem;
    }

    /**
     * Queues the ad that a later load serves, rewarding amount when shown.
     */
    public static void queue(int amount) {
        sQueued.add(() -> amount);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardItem rewardItem = sQueued.poll();
            if (rewardItem == null) {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            } else {
                loadCallback.onAdLoaded(new RewardedAd(rewardItem));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mFullScreenContentCallback = callback;
    }

    /**
     * The activity is ignored and nothing is displayed here; the SDK shows the ad full screen
     * first.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> rewardListener.onUserEarnedReward(mRewardItem));
        handler.post(() -> {
            if (mFullScreenContentCallback != null) {
                mFullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
