package com.eltanor.realisticguitar;

import android.media.SoundPool;

/**
 * One play job; the result is passed back through the shared one-element array so the caller
 * sees the stream ID once the task has run.
 */
public class SoundTask implements Runnable {
    public final SoundPool soundPool;
    public final int noteSoundID;
    public float rate;
    final int[] soundId;

    public SoundTask(SoundPool soundPool, int noteSoundID, float rate, int[] soundId)
    {
        this.soundPool = soundPool;
        this.noteSoundID = noteSoundID;
        this.rate = rate;
        this.soundId = soundId;
    }

    @Override
    public void run() {
        // Volume 1 on both channels, priority 1, no loop; rate is the pitch multiplier.
        soundId[0] = soundPool.play(noteSoundID, 1, 1, 1, 0, rate);
    }
}
