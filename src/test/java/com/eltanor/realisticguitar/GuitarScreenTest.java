/*
 * Plays the guitar screen with built multi-touch events and checks what the SoundPool shadow
 * recorded: plays, rate changes and stops. Each test opens a guitar by its index in the garage
 * list and touches gv directly. A pitch is checked as rate(semitones), 2 to the power
 * semitones/12, where the semitones are the string's own offset plus the fret sounded; the traces
 * show open offsets of 14, 9, 5 and -5 for strings 0, 1, 2 and 4 of the first guitar. played
 * returns rates in ascending order, so the expected lists are sorted.
 */
package com.eltanor.realisticguitar;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi", shadows = SoundPoolShadow.class)
public class GuitarScreenTest extends GuitarScreenCase {

    @Test
    public void aHeldStringPlaysItsFretAndAnOpenOneTheCapo() throws Exception {
        // Capo 2 must be set before open, since the view takes the static when it starts. String 1
        // held at fret 3 sounds 9+3; string 0 picked open sounds at the capo, 14+2, since the
        // finger at fret 3 lies on string 5, not on it; string 4 held at fret 2 sounds -5+2.
        GuitarView.capo = 2;
        open(0);
        assertEquals(6, gv.Strings.length);
        holdAndPick(1, fret(3));
        touch(MotionEvent.ACTION_DOWN, 0, pickX(), y(0));
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, pickX(), y(0), fret(3), y(5));
        touch(MotionEvent.ACTION_POINTER_UP, 1, pickX(), y(0), fret(3), y(5));
        touch(MotionEvent.ACTION_UP, 0, pickX(), y(0));
        holdAndPick(4, fret(2));
        assertEquals(Arrays.asList(rate(-5 + 2), rate(9 + 3), rate(14 + 2)),
                sound().played(R.raw.note_d_acoustic_new, 3));
    }

    @Test
    public void aFifthFingerStrumsTheFourStringsOfTheUkulele() throws Exception {
        // Index 7 is the ukulele, which has four strings.
        open(7);
        assertEquals(4, gv.Strings.length);
        // Room for five pointers as x, y pairs.
        float[] xy = new float[10];
        for (int s = 0; s < 4; s++) {
            xy[2 * s] = fret(1);
            xy[2 * s + 1] = y(s);
            // Every event carries all pointers already down, so each new finger's event holds the
            // first 2s+2 values.
            touch(s == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN, s, Arrays.copyOf(xy, 2 * s + 2));
        }
        xy[8] = pickX();
        // The fifth pointer lands near the top at the pick x; the move to the bottom edge crosses
        // all four pick bands, and each string plays at fret 1: 5, 9, 12 and 14 plus 1.
        xy[9] = 1;
        touch(MotionEvent.ACTION_POINTER_DOWN, 4, xy);
        xy[9] = gv.height - 1;
        touch(MotionEvent.ACTION_MOVE, 0, xy);
        assertEquals(Arrays.asList(rate(5 + 1), rate(9 + 1), rate(12 + 1), rate(14 + 1)),
                sound().played(R.raw.note_g_classical, 4));
    }

    @Test
    public void aDragPastTheDeadZoneBendsTheRingingStringOnlyWithBendsOn() throws Exception {
        open(0);
        float x = fret(1);
        float y = y(2);
        // The string's dead zone: a drag shorter than this doesn't bend.
        float buffer = gv.Strings[2].buffer;
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, x, y, pickX(), y(2));
        // Waits for the first play, so the rate changes read below follow it.
        sound().played(R.raw.note_d_acoustic_new, 1);
        // The shadow's live list, so later reads see newer rate changes.
        List<Float> rates = sound().rates;
        touch(MotionEvent.ACTION_MOVE, 0, x, y + buffer / 2, pickX(), y(2));
        // Half the dead zone leaves the last rate set at the unbent fret-1 rate, 5+1.
        assertEquals(rate(5 + 1), rates.get(rates.size() - 1), 0f);
        touch(MotionEvent.ACTION_MOVE, 0, x, y + 2 * buffer, pickX(), y(2));
        // Twice the dead zone raises the rate and starts the bend animation.
        assertTrue(rates.get(rates.size() - 1) > rate(5 + 1));
        assertTrue(gv.Strings[2].animateBend);
        touch(MotionEvent.ACTION_POINTER_UP, 1, x, y + 2 * buffer, pickX(), y(2));
        touch(MotionEvent.ACTION_UP, 0, x, y + 2 * buffer);

        GuitarView.bend = false;
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, x, y, pickX(), y(2));
        sound().played(R.raw.note_d_acoustic_new, 2);
        touch(MotionEvent.ACTION_MOVE, 0, x, y + 2 * buffer, pickX(), y(2));
        // With bends off, the same drag leaves the last rate unbent and no animation starts.
        assertEquals(rate(5 + 1), rates.get(rates.size() - 1), 0f);
        assertFalse(gv.Strings[2].animateBend);
    }

    @Test
    public void theMutePadStopsEveryRingingStringWhenItsFadeEnds() throws Exception {
        open(0);
        for (int s = 0; s < 2; s++) {
            touch(MotionEvent.ACTION_DOWN, 0, pickX(), y(s));
            touch(MotionEvent.ACTION_UP, 0, pickX(), y(s));
        }
        // Waits until strings 0 and 1 both play.
        sound().played(R.raw.note_d_acoustic_new, 2);
        activity.findViewById(R.id.mutePad).performClick();
        // The pad starts a fade; no stream stops at the click itself.
        assertEquals(0, sound().stops.size());
        App.wait(100);
        // Within 100 ms of looper time the fade ends and stops both ringing streams, one stop
        // each.
        assertEquals(2, sound().stops.size());
    }

    @Test
    public void theNeckAndFretSizeBarsMoveTheFretUnderAFinger() throws Exception {
        open(0);
        float x = gv.width * 0.3f;
        // The same touch point lands on fret 2, then on fret 13 once the neck is scrolled to 50,
        // then on fret 11 once the fret size is also set to 0; the neck stays at 50 for the last
        // step.
        int[] expected = {2, 13, 11};
        for (int i = 0; i < expected.length; i++) {
            if (i == 1) {
                ((SeekBar) activity.findViewById(R.id.neckProgress)).setProgress(50);
            }
            if (i == 2) {
                ((SeekBar) activity.findViewById(R.id.fretSize)).setProgress(0);
            }
            touch(MotionEvent.ACTION_DOWN, 0, x, y(0));
            assertEquals(expected[i], gv.Strings[0].fret);
            touch(MotionEvent.ACTION_UP, 0, x, y(0));
        }
    }

    @Test
    public void theExpandButtonHidesAndShowsTheMenuBar() throws Exception {
        open(0);
        ImageView expand = activity.findViewById(R.id.expandMenuButton);
        View menuBar = activity.findViewById(R.id.menuBar);
        expand.performClick();
        assertEquals(View.GONE, menuBar.getVisibility());
        // The arrow points down while the bar is hidden and up once it shows again.
        assertEquals(android.R.drawable.arrow_down_float, App.imageOf(expand));
        expand.performClick();
        assertEquals(View.VISIBLE, menuBar.getVisibility());
        assertEquals(android.R.drawable.arrow_up_float, App.imageOf(expand));
    }

    @Test
    public void theMenuButtonGoesBackToTheGarage() throws Exception {
        open(0);
        App.click(activity, "Menu");
        assertEquals(MainMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
