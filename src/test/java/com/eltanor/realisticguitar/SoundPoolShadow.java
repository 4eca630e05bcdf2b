package com.eltanor.realisticguitar;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Robolectric's SoundPool shadow, which records the plays, made safe for the app's several sound threads and
 * recording rate changes and stops too.
 */
@Implements(SoundPool.class)
public class SoundPoolShadow extends ShadowSoundPool {
    final List<Float> rates = new ArrayList<>();
    final List<Integer> stops = new ArrayList<>();

    @Implementation
    @Override
    protected synchronized int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
        return super._play(soundId, left, right, priority, loop, rate, playerId);
    }

    @Implementation
    protected synchronized void setRate(int streamId, float rate) {
        rates.add(rate);
    }

    @Implementation
    protected synchronized void stop(int streamId) {
        stops.add(streamId);
    }

    /**
     * The rates, in ascending order, at which the sound resource res was played, once at least count plays have
     * run: the threads that play may take them in any order.
     */
    synchronized List<Float> played(int res, int count) throws InterruptedException {
        // A string learns its stream id only once its sound thread is done, so that is waited for too.
        ThreadPoolExecutor threads = (ThreadPoolExecutor) GuitarView.soundThreadPool;
        for (int waited = 0; (getResourcePlaybacks(res).size() < count || threads.getActiveCount() > 0) && waited < 5000; waited += 10) {
            wait(10);
        }
        List<Float> played = new ArrayList<>();
        for (Playback playback : getResourcePlaybacks(res)) {
            played.add(playback.rate);
        }
        Collections.sort(played);
        return played;
    }
}
