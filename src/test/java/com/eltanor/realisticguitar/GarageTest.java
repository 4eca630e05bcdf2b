/*
 * Drives the garage screen, opened the way the launcher icon opens it, and checks what a person
 * sees and what the app keeps between launches. Each test starts from App.reset, so a later launch
 * in the same test can only find an unlock, a setting or a finished tutorial through storage other
 * than the static fields. The helpers reach list rows through the RecyclerView's view holders,
 * click past the tutorial, and read the current tutorial slide as a drawable id. Tests that click
 * a row or Settings first finish the tutorial.
 */
package com.eltanor.realisticguitar;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed landscape screen of 800 by 400 dp at mdpi gives every test the same layout, so the
 * rows, the tutorial and the settings panel are laid out alike each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class GarageTest {

    @Before
    public void setUp() {
        // Statics outlive an activity, so without this a guitar unlocked or a capo set in one test
        // would show in the next.
        App.reset();
    }

    /** Row i of the garage list, as the RecyclerView lays it out. */
    static View row(MainMenu menu, int i) {
        RecyclerView list = menu.findViewById(R.id.garageRecyclerView);
        // findViewHolderForAdapterPosition gives null for a row that has no bound holder, so this
        // throws for a position that isn't laid out.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static void finishTutorial(MainMenu menu) {
        // Four clicks end the tutorial from its first slide: slides 2, 3 and 4 follow the first
        // three, and the fourth hides it, as the tutorial test traces.
        for (int i = 0; i < 4; i++) {
            App.click(menu, "Next");
        }
    }

    static int slide(MainMenu menu) {
        // Compared against R.drawable.slide1 to slide4 by the tutorial test.
        return App.imageOf(menu.findViewById(R.id.slide));
    }

    @Test
    public void firstLaunchShowsEightGuitarsWithTheLockedOnesHalfTransparent() throws Exception {
        MainMenu menu = (MainMenu) App.launch();
        // Listed in garage order, so index i also picks the matching entry of MainMenu.guitars.
        String[] names = {"Clean Guitar", "Overdriven Guitar", "Distorted Guitar", "Acoustic Guitar",
                "Classical Guitar", "Bass Guitar", "Acoustic Bass Guitar", "Ukelele"};
        RecyclerView list = menu.findViewById(R.id.garageRecyclerView);
        assertEquals(8, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            View row = row(menu, i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
            // MainMenu.guitars is filled by the launch, so each row's picture is checked against
            // its own guitar's drawableImage.
            assertEquals(MainMenu.guitars.get(i).drawableImage, App.imageOf(row.findViewById(R.id.drawable)));
            // Only the first two guitars start unlocked and fully opaque; the other six show at
            // half alpha. A zero delta works because both values are exact in float.
            assertEquals(i < 2 ? 1f : 0.5f, row.getAlpha(), 0f);
        }
    }

    @Test
    public void anUnlockedGuitarOpensTheGuitarScreenOnceTheTutorialIsOver() throws Exception {
        MainMenu menu = (MainMenu) App.launch();
        row(menu, 1).performClick();
        // While the tutorial covers the screen, even an unlocked row starts nothing.
        assertNull(shadowOf(menu).getNextStartedActivity());

        finishTutorial(menu);
        row(menu, 1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // The chosen guitar reaches the guitar screen through the static GuitarView.guitar, the
        // very object from the list.
        assertSame(MainMenu.guitars.get(1), GuitarView.guitar);
    }

    @Test
    public void aLockedGuitarIsUnlockedOnlyByAWatchedVideo() throws Exception {
        MainMenu menu = (MainMenu) App.launch();
        finishTutorial(menu);
        View popup = menu.findViewById(R.id.unlockGuitarPopup);

        row(menu, 2).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        App.withText(menu.getWindow().getDecorView(), "Close").performClick();
        // Close doesn't hide the popup at once; it is gone only after 300 ms of main-looper time
        // have run.
        assertEquals(View.VISIBLE, popup.getVisibility());
        App.wait(300);
        assertEquals(View.GONE, popup.getVisibility());
        assertNull(shadowOf(menu).getNextStartedActivity());

        row(menu, 2).performClick();
        menu.findViewById(R.id.positive).performClick();
        // No video is loaded yet, so confirming shows this toast and the guitar stays locked.
        assertEquals("Couldn't Find Ad, Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(MainMenu.guitars.get(2).unlocked);

        // The test plays the ad SDK's part: a video is ready, is shown, and is rewarded.
        final boolean[] shown = {false};
        // Replaces the activity's video with one that reports itself loaded and records that show
        // was called; its other methods do nothing.
        menu.mRewardedVideoAd = new RewardedVideoAd() {
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { }
            public void loadAd(String adUnitId, AdRequest request) { }
            public boolean isLoaded() { return true; }
            public void show() { shown[0] = true; }
            public void resume(Context context) { }
            public void pause(Context context) { }
            public void destroy(Context context) { }
        };
        row(menu, 2).performClick();
        menu.findViewById(R.id.positive).performClick();
        assertTrue(shown[0]);
        // Called directly, as the video's listener would be on a reward.
        menu.onRewarded(new RewardItem() { });
        // Lets what the reward posts to the main thread run before the rows are read.
        App.wait(0);
        assertEquals(1f, row(menu, 2).getAlpha(), 0f);
        // Only the guitar whose popup was confirmed is unlocked; the next row stays at half alpha.
        assertEquals(0.5f, row(menu, 3).getAlpha(), 0f);

        App.reset();
        // After the statics are cleared, a fresh launch still shows row 2 unlocked, so the unlock
        // was stored elsewhere.
        assertEquals(1f, row((MainMenu) App.launch(), 2).getAlpha(), 0f);
    }

    @Test
    public void settingsSlideInAndOutAndAreKeptForTheNextLaunch() throws Exception {
        // Set before launch to show that the launch replaces them: with nothing stored yet, it
        // restores bends on and capo 0.
        GuitarView.bend = false;
        GuitarView.capo = 5;
        MainMenu menu = (MainMenu) App.launch();
        assertTrue(GuitarView.bend);
        assertEquals(0, GuitarView.capo);
        View settings = menu.findViewById(R.id.settings_view);
        assertEquals(View.INVISIBLE, settings.getVisibility());

        finishTutorial(menu);
        App.click(menu, "Settings");
        assertEquals(View.VISIBLE, settings.getVisibility());
        App.wait(600);
        // After 600 ms of looper time the panel has slid fully in, to a translation of 0.
        assertEquals(0f, settings.getTranslationX(), 0f);

        Switch bends = menu.findViewById(R.id.bendsSwitch);
        assertTrue(bends.isChecked());
        bends.performClick();
        // The switch writes GuitarView.bend as soon as it changes.
        assertFalse(GuitarView.bend);
        ((SeekBar) menu.findViewById(R.id.seekBar)).setProgress(3);
        // setProgress fires the seek bar's listener, which sets the capo and its label to the same
        // value.
        assertEquals(3, GuitarView.capo);
        assertEquals("3", ((TextView) menu.findViewById(R.id.capoValue)).getText().toString());

        App.click(menu, "Settings");
        App.wait(600);
        // A second Settings click slides the panel out to its own width left of the screen edge.
        assertEquals(-settings.getWidth(), settings.getTranslationX(), 0f);

        App.reset();
        menu = (MainMenu) App.launch();
        // A relaunch after clearing the statics reads back bends off and capo 3, and sets the
        // switch, seek bar and label to match.
        assertFalse(GuitarView.bend);
        assertEquals(3, GuitarView.capo);
        assertFalse(((Switch) menu.findViewById(R.id.bendsSwitch)).isChecked());
        assertEquals(3, ((SeekBar) menu.findViewById(R.id.seekBar)).getProgress());
        assertEquals("3", ((TextView) menu.findViewById(R.id.capoValue)).getText().toString());
    }

    @Test
    public void theTutorialStepsThroughFourSlidesOnceAndCanBeReplayed() throws Exception {
        MainMenu menu = (MainMenu) App.launch();
        View tutorial = menu.findViewById(R.id.tutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertEquals(R.drawable.slide1, slide(menu));
        App.click(menu, "Back");
        // Back on the first slide stays on it.
        assertEquals(R.drawable.slide1, slide(menu));
        int[] slides = {R.drawable.slide2, R.drawable.slide3, R.drawable.slide4};
        for (int s : slides) {
            App.click(menu, "Next");
            assertEquals(s, slide(menu));
        }
        App.click(menu, "Back");
        // Back from slide 4 returns to slide 3, so the next two Next clicks reach slide 4 and then
        // close the tutorial.
        assertEquals(R.drawable.slide3, slide(menu));
        App.click(menu, "Next");
        App.click(menu, "Next");
        assertEquals(View.GONE, tutorial.getVisibility());

        App.reset();
        menu = (MainMenu) App.launch();
        // The finished tutorial is remembered, so a later launch skips it.
        assertEquals(View.GONE, menu.findViewById(R.id.tutorial).getVisibility());
        App.click(menu, "Tutorial");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tutorial).getVisibility());
        // The Tutorial button replays it from the first slide.
        assertEquals(R.drawable.slide1, slide(menu));
    }
}
