package com.eltanor.realisticguitar;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;

/** Opens the guitar screen as the garage does, and plays it with touches on the real GuitarView. */
abstract class GuitarScreenCase {
    MainActivity activity;
    GuitarView gv;

    @Before
    public void setUp() {
        App.reset();
    }

    /** Opens the guitar screen with guitar id, as the garage does. */
    void open(int id) {
        MainMenu.UnlockedGuitars = new ArrayList<>();
        MainMenu.loadGuitars();
        GuitarView.guitar = MainMenu.guitars.get(id);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.wait(0);
        gv = activity.gv;
    }

    SoundPoolShadow sound() {
        return Shadow.extract(gv.soundPool);
    }

    /** Pointers 0, 1, ... at the given x, y pairs; action may carry the index of the pointer it concerns. */
    void touch(int action, int index, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        gv.dispatchTouchEvent(MotionEvent.obtain(now, now, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The middle of string s's pick band, which lies inside its fret band too. */
    float y(int s) {
        return gv.Strings[s].yPosPick + gv.Strings[s].pickWidth / 2;
    }

    /** An x in the middle of the given fret, with the neck unscrolled. */
    float fret(int fret) {
        return gv.spaceBetweenFrets * (fret - 0.5f);
    }

    float pickX() {
        return gv.width * 0.9f;
    }

    static float rate(int semitones) {
        return (float) Math.pow(2, semitones / 12.0);
    }

    /** Holds string s at the given x with pointer 0, picks it with pointer 1 and lifts both. */
    void holdAndPick(int s, float x) {
        touch(MotionEvent.ACTION_DOWN, 0, x, y(s));
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, x, y(s), pickX(), y(s));
        touch(MotionEvent.ACTION_POINTER_UP, 1, x, y(s), pickX(), y(s));
        touch(MotionEvent.ACTION_UP, 0, x, y(s));
    }
}
