/*
 * Checks the native ad wrapper against the Robolectric main looper. Creating a screen adds its
 * hidden view to the activity's content, and a load fills that view from the next queued ad;
 * clicks, hiding, sizing, expiry and destroy then change it as asserted. Each test gets a fresh
 * activity because JUnit builds a new instance per test. Helpers queue the ad before calling load
 * and then call idle to run the posted result. adView reads the newest child of content, so the
 * last screen created is the one checked.
 */
package com.obralix.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.two.legend.ninja.warrior.R;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    private static final int GREEN = 0xff0a9224;
    private static final int BLUE = 0xff029de0;

    /** Plays the game's native side, recording each callback. */
    static class Game extends Native {
        /**
         * Callbacks in arrival order, each tagged with the ptr 7 passed to the constructor.
         */
        final List<String> calls = new ArrayList<>();

        Game(Activity activity) {
            super(activity, 7);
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
        public void onClicked(long ptr) {
            calls.add("clicked " + ptr);
        }
    }

    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final ViewGroup content = controller.get().findViewById(android.R.id.content);

    private Game create(int idx, boolean needReload, int buttonColor) {
        Game game = new Game(controller.get());
        game.create("unit", idx, needReload, buttonColor);
        return game;
    }

    private static NativeAd queue(String store, double rating) {
        return NativeAd.queue("Headline", "Body", store, new ColorDrawable(Color.RED), "Play", rating);
    }

    /**
     * Creates, queues, loads and idles, so the returned game has already been reported loaded or
     * failed.
     */
    private Game loaded(int idx, boolean needReload, int buttonColor, String store, double rating) {
        Game game = create(idx, needReload, buttonColor);
        queue(store, rating);
        game.load();
        idle();
        return game;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a reload run off the UI thread to post its result. */
    private static void await(Game game, int calls) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds; on timeout it returns quietly and leaves
        // the failure to the caller's asserts.
        for (int i = 0; i < 300 && game.calls.size() < calls; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private View adView() {
        // Each create adds one view, so the last child belongs to the most recent screen.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private <T extends View> T find(int id) {
        return adView().findViewById(id);
    }

    private FrameLayout.LayoutParams params() {
        return (FrameLayout.LayoutParams) adView().getLayoutParams();
    }

    @Test
    public void createAddsEachScreenHiddenWithItsBackground() {
        int white = controller.get().getColor(R.color.ad_background);
        // One expected background per screen index 0 to 14; a 0 entry is a colour with no alpha,
        // and every background must be a ColorDrawable for the cast below.
        int[] backgrounds = {white, white, white, white, white, white, white, 0x80323232, 0, white, white, white, white, 0, 0};
        for (int idx = 0; idx < backgrounds.length; idx++) {
            create(idx, false, 0);
            assertEquals(idx + 1, content.getChildCount());
            assertEquals(View.GONE, adView().getVisibility());
            assertTrue(find(R.id.ad_headline) instanceof TextView);
            assertEquals("idx " + idx, backgrounds[idx], ((ColorDrawable) adView().getBackground()).getColor());
        }
    }

    @Test
    public void loadFillsTheAdCuttingLongTexts() {
        Game game = create(1, false, 0);
        String headline = "h".repeat(40);
        String body = "b".repeat(100);
        NativeAd.queue(headline, body, null, new ColorDrawable(Color.RED), "Play", 4.0);
        game.load();
        // Nothing is reported before idle, as the load result is posted to the main looper.
        assertEquals(List.of(), game.calls);
        idle();

        assertEquals(List.of("loaded 7"), game.calls);
        // The 40-character headline keeps its first 30 characters plus an ellipsis, and the
        // 100-character body keeps its first 90.
        assertEquals(headline.substring(0, 30) + "...", ((TextView) find(R.id.ad_headline)).getText().toString());
        TextView bodyView = find(R.id.ad_body);
        assertEquals(View.VISIBLE, bodyView.getVisibility());
        assertEquals(body.substring(0, 90) + "...", bodyView.getText().toString());
        assertEquals("Play", ((Button) find(R.id.ad_call_to_action)).getText().toString());
        // With no store, the body is shown and the star row is gone.
        assertEquals(View.GONE, find(R.id.star_layout).getVisibility());
    }

    @Test
    public void adWithStoreShowsStarsBelowItsRatingInsteadOfBody() {
        loaded(1, false, 0, "Store", 3.7);
        assertEquals(View.GONE, find(R.id.ad_body).getVisibility());
        LinearLayout stars = find(R.id.star_layout);
        assertEquals(View.VISIBLE, stars.getVisibility());
        for (int i = 0; i < 5; i++) {
            // A 3.7 rating shows stars 0, 1 and 2 only, the whole part of the rating.
            assertEquals("star " + i, i < 3 ? View.VISIBLE : View.GONE, stars.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void callToActionColourFollowsScreenAndButtonColour() {
        // Each case is screen index, button colour and expected tint, where 0 means no tint list;
        // for example, screen 1 with colour 0 gives GREEN, but with colour 1 it gives BLUE.
        int[][] cases = {{0, 0, BLUE}, {1, 0, GREEN}, {1, 1, BLUE}, {1, 2, 0}, {8, 0, 0}, {13, 1, 0}};
        for (int[] c : cases) {
            // Each pass creates a new screen and consumes one queued ad, so find reads the button
            // of that new view.
            loaded(c[0], false, c[1], null, 5);
            Button button = find(R.id.ad_call_to_action);
            int tint = button.getBackgroundTintList() == null ? 0 : button.getBackgroundTintList().getDefaultColor();
            assertEquals("idx " + c[0] + " colour " + c[1], c[2], tint);
        }
    }

    @Test
    public void failedLoadReportsItsCode() {
        Game game = create(1, false, 0);
        game.load();
        idle();
        // Nothing was queued, so the load fails with code 3, the loader's no-fill code.
        assertEquals(List.of("failed 7 3"), game.calls);
    }

    @Test
    public void loadIsSkippedWhilePendingOrWhileAValidAdIsHeld() {
        Game game = create(1, false, 0);
        queue(null, 5);
        game.load();
        // A second load before the result arrives must be skipped; if it ran, it would find the
        // queue empty and add failed 7 3.
        game.load();
        idle();
        // Skipped again because the held ad is still valid.
        game.load();
        idle();
        assertEquals(List.of("loaded 7"), game.calls);
    }

    @Test
    public void showAndHide() {
        Game game = loaded(1, false, 0, null, 5);
        game.show();
        assertEquals(View.VISIBLE, adView().getVisibility());
        game.hide();
        assertEquals(View.GONE, adView().getVisibility());
    }

    @Test
    public void placedTopLeftWithNegativeOffsetsAtZeroAndWhileHiddenAtNextShow() {
        Game game = create(1, false, 0);
        game.setSize(300, 200);
        // The negative left offset is placed at 0, as the margins below show.
        game.setPosition(-5, 40);
        FrameLayout.LayoutParams params = params();
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        assertEquals(List.of(300, 200, 0, 40), List.of(params.width, params.height, params.leftMargin, params.topMargin));

        game.hide();
        game.setSizeAndPosition(100, 50, 10, 20);
        // After hide, the new size and position are held back until show applies them.
        assertEquals(300, params().width);
        game.show();
        params = params();
        assertEquals(List.of(100, 50, 10, 20), List.of(params.width, params.height, params.leftMargin, params.topMargin));
    }

    @Test
    public void hasAdForOneHourAfterLoad() throws Exception {
        Game game = create(1, false, 0);
        assertFalse(game.hasAd());
        queue(null, 5);
        game.load();
        idle();
        assertTrue(game.hasAd());

        Field loadedTime = Native.class.getDeclaredField("mLoadedTime");
        loadedTime.setAccessible(true);
        // Backdates the load by 3,600,000 ms, one hour, through the private field, so this test
        // breaks if that field is renamed.
        loadedTime.setLong(game, loadedTime.getLong(game) - 3600_000);
        assertFalse(game.hasAd());
    }

    @Test
    public void clickHidesReportsAndShowsTheReloadedAd() throws Exception {
        Game game = loaded(1, true, 0, null, 5);
        game.show();
        // Queued before the click, this is the ad the click's reload serves.
        NativeAd.queue("Second", "Body", null, null, "Play", 5.0);
        find(R.id.ad_call_to_action).performClick();
        assertEquals(View.GONE, adView().getVisibility());
        // The click hides the view and reports clicked at once, before any reload result.
        assertEquals(List.of("loaded 7", "clicked 7"), game.calls);

        await(game, 3);
        assertEquals("loaded 7", game.calls.get(2));
        assertEquals("Second", ((TextView) find(R.id.ad_headline)).getText().toString());
        // The reload refills the view and shows it again, since the caller did not hide it
        // meanwhile.
        assertEquals(View.VISIBLE, adView().getVisibility());
    }

    @Test
    public void clickReloadsOnlyWhenAskedAndKeepsTheCallersHide() throws Exception {
        Game once = loaded(1, false, 0, null, 5);
        once.show();
        find(R.id.ad_call_to_action).performClick();
        // With needReload false, nothing more arrives even after 100 ms of waiting.
        Thread.sleep(100);
        idle();
        assertEquals(List.of("loaded 7", "clicked 7"), once.calls);

        Game reloading = loaded(1, true, 0, null, 5);
        reloading.show();
        queue(null, 5);
        find(R.id.ad_call_to_action).performClick();
        // Hiding after the click but before the reload lands keeps the view hidden once the new ad
        // is loaded.
        reloading.hide();
        await(reloading, 3);
        assertEquals(List.of("loaded 7", "clicked 7", "loaded 7"), reloading.calls);
        assertEquals(View.GONE, adView().getVisibility());
    }

    @Test
    public void destroyReleasesTheAdAndRemovesTheView() {
        Game game = create(1, false, 0);
        NativeAd ad = queue(null, 5);
        game.load();
        idle();
        game.destroy();
        // A null headline shows the ad was destroyed and its content cleared.
        assertNull(ad.getHeadline());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void adArrivingAfterDestroyIsReleasedUnreported() {
        Game destroyed = create(1, false, 0);
        NativeAd early = queue(null, 5);
        destroyed.load();
        // Destroyed before idle, so the posted result arrives afterward and must be destroyed
        // without a callback.
        destroyed.destroy();
        idle();
        assertEquals(List.of(), destroyed.calls);
        assertNull(early.getHeadline());

        Game game = create(1, false, 0);
        NativeAd ad = queue(null, 5);
        game.load();
        // For a result still in flight, destroying the activity has the same effect as destroying
        // the screen.
        controller.pause().stop().destroy();
        idle();
        assertEquals(List.of(), game.calls);
        assertNull(ad.getHeadline());
    }
}
