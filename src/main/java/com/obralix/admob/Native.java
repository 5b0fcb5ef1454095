/*
 * Shows one native ad in a view placed over the activity's content and reports its load, failure
 * and click events to native code through the pointer given at construction. The caller must call
 * create first, which fixes the ad unit, the screen index and the colour choice and builds the
 * hidden view, before load, show or positioning do anything useful. Loading goes through loadAd,
 * whose callbacks fill the view, record the load time read by hasAd and clear mIsLoading. Size,
 * offsets and the hidden flag are kept in fields and turned into layout params by getLayoutParams
 * on the UI thread.
 */
package com.obralix.admob;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.two.legend.ninja.warrior.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.obralix.AdmobHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

public class Native {
    private final Activity mActivity;
    /**
     * Opaque handle passed back unchanged to every native callback so native code can find its own
     * object.
     */
    private final long mNativeObjectPtr;

    private NativeAdView mAdView;
    private NativeAd mNativeAd;
    private String mAdUnitId;
    private int mHorizontalOffset;
    private int mVerticalOffset;
    private int mWidth;
    private int mHeight;
    /**
     * Start time for the one-hour validity check in hasAd; set in create and again on each
     * successful load.
     */
    private long mLoadedTime;
    private int mButtonColor;
    private int mIdx;
    private boolean mNeedReload;
    /**
     * True from the moment a request is sent until onAdLoaded or onAdFailedToLoad runs; it blocks
     * a second request meanwhile.
     */
    private boolean mIsLoading;
    /**
     * Set only by the public show and hide; privateHide leaves it alone, so an ad hidden by a
     * click still counts as shown for the reload in onAdLoaded.
     */
    private boolean mHidden;

    public Native(Activity activity, long nativeObjectPtr) {
        mActivity = activity;
        mNativeObjectPtr = nativeObjectPtr;
    }

    public void create(String adUnitId, int idx, boolean needReload, int buttonColor) {
        mAdUnitId = adUnitId;
        mIdx = idx;
        mNeedReload = needReload;
        mButtonColor = buttonColor;
        // With mNativeAd still null, hasAd stays false whatever this time is.
        mLoadedTime = Calendar.getInstance().getTimeInMillis();
        // Views may only be built on the UI thread, so later calls that need mAdView return early
        // until this has run.
        mActivity.runOnUiThread(this::createAdView);
    }

    public void load() {
        loadAd(false);
    }

    public void show() {
        if (mAdView == null) {
            return;
        }

        // Cleared before posting so that updatePosition, run inside the posted task, does not skip
        // the layout update.
        mHidden = false;
        mActivity.runOnUiThread(() -> {
            // On the UI thread runOnUiThread runs its task at once, so the new layout params are
            // applied before the view becomes visible.
            updatePosition();
            mAdView.setVisibility(View.VISIBLE);
        });
    }

    public void hide() {
        if (mAdView == null) {
            return;
        }

        // With the flag set, updatePosition skips layout changes while the ad stays hidden.
        mHidden = true;
        mActivity.runOnUiThread(() -> mAdView.setVisibility(View.GONE));
    }

    public void setSize(int width, int height) {
        // Fields are written on the UI thread, so getLayoutParams always reads them together with
        // the other UI-thread writes.
        mActivity.runOnUiThread(() -> {
            mWidth = width;
            mHeight = height;
            updatePosition();
        });
    }

    public void setPosition(int horizontalOffset, int verticalOffset) {
        mActivity.runOnUiThread(() -> {
            mHorizontalOffset = horizontalOffset;
            mVerticalOffset = verticalOffset;
            updatePosition();
        });
    }

    public void setSizeAndPosition(int width, int height, int horizontalOffset, int verticalOffset) {
        mActivity.runOnUiThread(() -> {
            mWidth = width;
            mHeight = height;
            mHorizontalOffset = horizontalOffset;
            mVerticalOffset = verticalOffset;
            updatePosition();
        });
    }

    public boolean hasAd() {
        // a loaded ad counts as valid for one hour
        int seconds = (int) ((Calendar.getInstance().getTimeInMillis() - mLoadedTime) / 1000.0f + 0.5f);
        return mNativeAd != null && seconds < 3600;
    }

    public void destroy() {
        // Everything is released and set to null, so later show, hide and privateHide return early
        // and onAdLoaded destroys any ad that arrives afterwards.
        mActivity.runOnUiThread(() -> {
            if (mNativeAd != null) {
                mNativeAd.destroy();
                mNativeAd = null;
            }
            if (mAdView != null) {
                mAdView.destroy();
                // The view was added with addContentView, so it is removed from that parent to
                // take it off the screen.
                ViewParent parent = mAdView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mAdView);
                }
                mAdView = null;
            }
        });
    }

    private void createAdView() {
        // Indices missing from sScreenLayouts fall back to ad_unified; for example, index 20 uses
        // ad_unified.
        int layoutId = sScreenLayouts.containsKey(mIdx) ? Objects.requireNonNull(sScreenLayouts.get(mIdx)) : R.layout.ad_unified;
        // Inflated without a root; addContentView then attaches it with the params from
        // getLayoutParams.
        mAdView = (NativeAdView) mActivity.getLayoutInflater().inflate(layoutId, null, false);
        // Added hidden; it appears only once show is called.
        mAdView.setVisibility(View.GONE);
        mActivity.addContentView(mAdView, getLayoutParams());

        if (sScreenBgColors.containsKey(mIdx)) {
            mAdView.setBackgroundColor(Objects.requireNonNull(sScreenBgColors.get(mIdx)));
        }
    }

    private void updatePosition() {
        if (mAdView != null && !mHidden) {
            mActivity.runOnUiThread(() -> mAdView.setLayoutParams(getLayoutParams()));
        }
    }

    /**
     * Offsets are applied as left and top margins, with negative values clamped to 0, so an offset
     * of -20 places the view at the edge. Width and height stay 0 until setSize or
     * setSizeAndPosition sets them.
     */
    private FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Utils.getLayoutGravityForPositionCode(-1);

        layoutParams.bottomMargin = 0;
        layoutParams.rightMargin = 0;

        layoutParams.leftMargin = mHorizontalOffset < 0 ? 0 : mHorizontalOffset;
        layoutParams.topMargin = mVerticalOffset < 0 ? 0 : mVerticalOffset;
        layoutParams.width = mWidth;
        layoutParams.height = mHeight;

        return layoutParams;
    }

    private void loadAd(boolean isReload) {
        // A request is sent only when none is in flight and either no valid ad is held or a reload
        // is forced after a click.
        if (!mIsLoading && (!hasAd() || isReload)) {
            AdLoader adLoader = new AdLoader.Builder(mActivity, mAdUnitId)
                    .forNativeAd(nativeAd -> onAdLoaded(nativeAd, isReload))
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Native.this.onAdFailedToLoad(adError);
                        }

                        @Override
                        public void onAdClicked() {
                            Native.this.onAdClicked();
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();

            // Set before the request is sent, so a second call while it is pending is ignored.
            mIsLoading = true;
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    private void onAdLoaded(NativeAd nativeAd, boolean isReload) {
        mIsLoading = false;
        // Restarts the hour counted by hasAd.
        mLoadedTime = Calendar.getInstance().getTimeInMillis();

        // The ad is released rather than bound to a view of a finished activity or after destroy.
        if (mActivity.isDestroyed() || mAdView == null) {
            nativeAd.destroy();
            return;
        }

        Utils.log("load native %d ok", mIdx);

        // The previously held ad is released before the new one replaces it.
        destroyAd();
        mNativeAd = nativeAd;
        populateAdView(nativeAd, mAdView, getButtonColor());

        // Native code is told after the view is filled, so a show it triggers displays the new
        // content.
        AdmobHelper.runOnGLThread(() -> onLoaded(mNativeObjectPtr));
        // After a click hid the ad, a reloaded ad is shown again unless the caller hid it with
        // hide in the meantime.
        if (isReload && !mHidden) {
            show();
        }
    }

    private void onAdFailedToLoad(LoadAdError adError) {
        Utils.log("load native %d error: %s", mIdx, adError.getMessage());
        // Cleared so that a later load or reload may try again.
        mIsLoading = false;
        AdmobHelper.runOnGLThread(() -> onFailedToLoad(mNativeObjectPtr, adError.getCode()));
    }

    private void onAdClicked() {
        // Hides the view without setting mHidden, so a reload that finishes later shows the ad
        // again.
        privateHide();

        if (mNeedReload) {
            // loadAd is run on a new thread; the loader delivers its result through onAdLoaded or
            // onAdFailedToLoad.
            new Thread(() -> loadAd(true)).start();
        }

        AdmobHelper.runOnGLThread(() -> onClicked(mNativeObjectPtr));
    }

    private void privateHide() {
        if (mAdView == null) {
            return;
        }

        mActivity.runOnUiThread(() -> mAdView.setVisibility(View.GONE));
    }

    private void destroyAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    /**
     * Splash always gets blue and the last-chance and lose screens get -1, meaning no tint. Other
     * screens map mButtonColor through sButtonColors: 0 gives green, 1 gives blue, and any other
     * value, such as 2, gives -1.
     */
    private int getButtonColor() {
        if (mIdx == NATIVE_IDX_SPLASH) {
            return BUTTON_COLOR_BLUE;
        }
        if (mIdx == NATIVE_IDX_LAST_CHANCE ||
                mIdx == NATIVE_IDX_LOSE) {
            return -1;
        }
        return sButtonColors.containsKey(mButtonColor) ? Objects.requireNonNull(sButtonColors.get(mButtonColor)) : -1;
    }

    private static void populateAdView(NativeAd nativeAd, NativeAdView adView, int buttonColor) {
        // The views must be registered with the NativeAdView before setNativeAd is called at the
        // end, so that it can track them.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        // When a store name is present, the star row is shown and the body text is hidden. Without
        // one, the body is shown and the stars are hidden.
        boolean hasStore = nativeAd.getStore() != null && !nativeAd.getStore().isEmpty();

        TextView headLineView = (TextView) adView.getHeadlineView();
        if (headLineView != null) {
            // At most 30 characters before the ellipsis; the body allows 90.
            headLineView.setText(TruncateAfter(nativeAd.getHeadline(), 30));
        }

        TextView bodyView = (TextView) adView.getBodyView();
        if (bodyView != null) {
            if (nativeAd.getBody() == null || hasStore) {
                bodyView.setVisibility(View.GONE);
            } else {
                bodyView.setVisibility(View.VISIBLE);
                bodyView.setText(TruncateAfter(nativeAd.getBody(), 90));
            }
        }

        ImageView iconView = (ImageView) adView.getIconView();
        if (iconView != null) {
            if (nativeAd.getIcon() == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
        }

        Button callToActionView = (Button) adView.getCallToActionView();
        if (callToActionView != null) {
            if (nativeAd.getCallToAction() == null) {
                callToActionView.setVisibility(View.GONE);
            } else {
                callToActionView.setVisibility(View.VISIBLE);
                callToActionView.setText(nativeAd.getCallToAction());
                // -1 leaves the button's own background; the tint needs API level 21 or higher.
                if (buttonColor != -1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        callToActionView.setBackgroundTintList(ColorStateList.valueOf(buttonColor));
                    }
                }
            }
        }

        LinearLayout starLayout = adView.findViewById(R.id.star_layout);
        if (starLayout != null) {
            if (nativeAd.getStarRating() == null || !hasStore) {
                starLayout.setVisibility(View.GONE);
            } else {
                starLayout.setVisibility(View.VISIBLE);
                // Example: rating 3.7 becomes 3, so with five star children the fourth and fifth
                // are hidden; children hidden for an earlier ad are made visible again here.
                int starRating = nativeAd.getStarRating().intValue();

                // Every child is set each time, so a layout reused for a new ad never keeps stale
                // visibility.
                for (int i = starLayout.getChildCount() - 1; i >= 0; i--) {
                    starLayout.getChildAt(i).setVisibility(i >= starRating ? View.GONE : View.VISIBLE);
                }
            }
        }

        adView.setNativeAd(nativeAd);
    }

    private static String TruncateAfter(String text, int numOfChars) {
        // Returns the text unchanged if the limit is 0 or less or the text fits. Otherwise the
        // text is cut and an ellipsis is added: "abcdef" with limit 3 becomes "abc...".
        if (numOfChars <= 0 || text.length() <= numOfChars) {
            return text;
        }
        return text.substring(0, numOfChars) + "...";
    }

    /**
     * Implemented in native code; each callback is run through AdmobHelper.runOnGLThread with the
     * stored pointer.
     */
    public native void onLoaded(long nativeObjectPtr);
    public native void onFailedToLoad(long nativeObjectPtr, int errorCode);
    public native void onClicked(long nativeObjectPtr);

    //region Constants
    private final static int NATIVE_IDX_SPLASH = 0;
    private final static int NATIVE_IDX_REWARD = 1;
    private final static int NATIVE_IDX_LANGUAGE = 2;
    private final static int NATIVE_IDX_QUEST = 3;
    private final static int NATIVE_IDX_SETTINGS = 4;
    private final static int NATIVE_IDX_SHOP = 5;
    private final static int NATIVE_IDX_COMING = 6;
    private final static int NATIVE_IDX_WIN = 7;
    private final static int NATIVE_IDX_LAST_CHANCE = 8;
    private final static int NATIVE_IDX_TRY_ONCE = 9;
    private final static int NATIVE_IDX_LUCKY_BOX = 10;
    private final static int NATIVE_IDX_X2_LIFE = 11;
    private final static int NATIVE_IDX_MAIN = 12;
    private final static int NATIVE_IDX_LOSE = 13;
    private final static int NATIVE_IDX_LV_COMPLETE = 14;

    /**
     * ARGB colours used to tint the call-to-action button.
     */
    private static final int BUTTON_COLOR_GREEN = 0xff0a9224;
    private static final int BUTTON_COLOR_BLUE = 0xff029de0;

    /**
     * Several screens share a layout; getButtonColor and the background map add the differences
     * between them.
     */
    private final static HashMap<Integer, Integer> sScreenLayouts = new HashMap<Integer, Integer>() {{
        put(NATIVE_IDX_SPLASH, R.layout.ad_unified);
        put(NATIVE_IDX_REWARD, R.layout.ad_unified_1);
        put(NATIVE_IDX_LANGUAGE, R.layout.ad_unified_2);
        put(NATIVE_IDX_QUEST, R.layout.ad_unified_1);
        put(NATIVE_IDX_SETTINGS, R.layout.ad_unified_2);
        put(NATIVE_IDX_SHOP, R.layout.ad_unified_1);
        put(NATIVE_IDX_COMING, R.layout.ad_unified_2);
        put(NATIVE_IDX_WIN, R.layout.ad_unified_1);
        put(NATIVE_IDX_LAST_CHANCE, R.layout.ad_unified_2_1);
        put(NATIVE_IDX_TRY_ONCE, R.layout.ad_unified_2_1);
        put(NATIVE_IDX_LUCKY_BOX, R.layout.ad_unified_2_1);
        put(NATIVE_IDX_X2_LIFE, R.layout.ad_unified_2_1);
        put(NATIVE_IDX_MAIN, R.layout.ad_unified_3);
        put(NATIVE_IDX_LOSE, R.layout.ad_unified_2_1);
        put(NATIVE_IDX_LV_COMPLETE, R.layout.ad_unified_2);
    }};

    /**
     * Only these screens override the layout's background; an alpha of 0x00 makes it fully
     * transparent.
     */
    private final static HashMap<Integer, Integer> sScreenBgColors = new HashMap<Integer, Integer>() {{
        put(NATIVE_IDX_WIN, 0x80323232);
        put(NATIVE_IDX_LAST_CHANCE, 0x00000000);
        put(NATIVE_IDX_LOSE, 0x00000000);
        put(NATIVE_IDX_LV_COMPLETE, 0x00000000);
    }};

    /**
     * Keys are the buttonColor values passed to create.
     */
    private final static HashMap<Integer, Integer> sButtonColors = new HashMap<Integer, Integer>() {{
        put(0, BUTTON_COLOR_GREEN);
        put(1, BUTTON_COLOR_BLUE);
    }};
    //endregion
}
