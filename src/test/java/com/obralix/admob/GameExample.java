/*
 * Drives one native ad and then one rewarded ad through a Robolectric activity, printing each
 * callback and what the native view ends up showing. The second constructor argument is the value
 * each callback receives as ptr. Each overridden onLoaded calls show, so a successful load shows
 * the ad at once. Ads are queued before load because a load serves the next queued ad when its
 * posted result runs on the main looper, and idle is what runs it.
 */
package com.obralix.admob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.two.legend.ninja.warrior.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's native side once: a native ad on the main screen, then a rewarded ad. Run it
 * with mvn test -Dtest=GameExample.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sends Android log output to standard output, beside the printed callbacks.
        ShadowLog.stream = System.out;
        ViewGroup content = activity.findViewById(android.R.id.content);

        Native nativeAd = new Native(activity, 1) {
            @Override
            public void onLoaded(long ptr) {
                System.out.println("native onLoaded(" + ptr + ")");
                show();
            }

            @Override
            public void onFailedToLoad(long ptr, int errorCode) {
                System.out.println("native onFailedToLoad(" + ptr + ", " + errorCode + ")");
            }

            @Override
            public void onClicked(long ptr) {
                System.out.println("native onClicked(" + ptr + ")");
            }
        };
        // Screen index 12, reloading after a click, button colour 0; the view is added to content
        // hidden.
        nativeAd.create("main-screen-unit", 12, true, 0);
        NativeAd.queue("Ninja Legends: the warrior returns", "Fight through fifty levels.", "Store",
                new ColorDrawable(Color.RED), "Install", 4.5);
        nativeAd.setSizeAndPosition(600, 300, 20, 40);
        nativeAd.load();
        // Runs the posted load result, so onLoaded fires and calls show before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        // The native view is the only child of content here, since create added just one.
        View view = content.getChildAt(0);
        View stars = view.findViewById(R.id.star_layout);
        int shownStars = 0;
        for (int i = 0; i < 5; i++) {
            shownStars += ((ViewGroup) stars).getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        System.out.println("headline: " + ((TextView) view.findViewById(R.id.ad_headline)).getText());
        System.out.println("body shown: " + (view.findViewById(R.id.ad_body).getVisibility() == View.VISIBLE)
                + ", stars shown: " + (stars.getVisibility() == View.VISIBLE ? shownStars : 0));
        System.out.println("button: " + ((TextView) view.findViewById(R.id.ad_call_to_action)).getText());
        System.out.println("visible: " + (view.getVisibility() == View.VISIBLE) + ", size: "
                + view.getLayoutParams().width + "x" + view.getLayoutParams().height);

        Rewarded rewarded = new Rewarded(activity, 2) {
            @Override
            public void onLoaded(long ptr) {
                System.out.println("rewarded onLoaded(" + ptr + ")");
                show();
            }

            @Override
            public void onFailedToLoad(long ptr, int errorCode) {
                System.out.println("rewarded onFailedToLoad(" + ptr + ", " + errorCode + ")");
            }

            @Override
            public void onClosed(long ptr, int amount) {
                System.out.println("rewarded onClosed(" + ptr + ", " + amount + ")");
            }
        };
        // The rewarded load serves this reward of 25, so once shown, onClosed should report amount
        // 25.
        RewardedAd.queue(25);
        rewarded.load("reward-unit");
        // One idle is enough: the reward and close that show posts from inside onLoaded run in the
        // same idle.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
