/*
 * Checks the rewarded ad wrapper on the Robolectric main looper. A load reports loaded when a
 * reward was queued and the no-fill code 3 when none was, and show reports one close carrying the
 * reward amount. Each Game builds its own activity and passes 9 back as ptr.
 */
package com.obralix.admob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedTest {
    /** Plays the game's native side, recording each callback. */
    static class Game extends Rewarded {
        final List<String> calls = new ArrayList<>();

        Game() {
            super(Robolectric.buildActivity(Activity.class).setup().get(), 9);
        }

        @Override
        public void onLoaded(long ptr) {
            calls.add("loaded " + ptr);
        }

        @Override
        public void onFailedToLoad(long ptr, int errorCode) {
            calls.add("failed " + ptr + " " + errorCode);
        }

        @Override
        public void onClosed(long ptr, int amount) {
            calls.add("closed " + ptr + " " + amount);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadReportsLoadedOrItsFailure() {
        Game game = new Game();
        game.load("unit");
        idle();
        RewardedAd.queue(25);
        game.load("unit");
        idle();
        // The first load finds the queue empty and fails with code 3; the second takes the reward
        // queued just before it.
        assertEquals(List.of("failed 9 3", "loaded 9"), game.calls);
    }

    @Test
    public void loadIsIgnoredWhileAnAdIsHeld() {
        Game game = new Game();
        RewardedAd.queue(25);
        game.load("unit");
        idle();
        // Ignored while the loaded ad is held; had it run, the empty queue would add failed 9 3.
        game.load("unit");
        idle();
        assertEquals(List.of("loaded 9"), game.calls);
    }

    @Test
    public void showReportsClosedWithTheRewardOnce() throws InterruptedException {
        Game game = new Game();
        RewardedAd.queue(25);
        game.load("unit");
        idle();
        game.show();
        idle();
        // The first show used up the ad, so this one reports nothing.
        game.show();
        idle();
        assertEquals(List.of("loaded 9", "closed 9 25"), game.calls);

        RewardedAd.queue(5);
        game.load("unit");
        idle();
        // Both shows come from a thread other than the main one, as a GL thread would call them,
        // and still yield a single close with amount 5.
        Thread glThread = new Thread(() -> {
            game.show();
            game.show();
        });
        glThread.start();
        // Joined before idle so both shows have returned before their posted results run.
        glThread.join();
        idle();
        assertEquals(List.of("loaded 9", "closed 9 25", "loaded 9", "closed 9 5"), game.calls);
    }
}
