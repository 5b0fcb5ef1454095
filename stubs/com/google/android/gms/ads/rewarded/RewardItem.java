package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardItem: the amount that a shown ad rewards.
 */
public interface RewardItem {
    int getAmount();
}
