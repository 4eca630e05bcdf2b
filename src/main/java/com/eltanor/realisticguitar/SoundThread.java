/*
 * Plays a loaded SoundPool sample at a given rate and returns its stream ID; playSound calls run
 * directly, so the play happens on the caller's thread.
 */
package com.eltanor.realisticguitar;

import android.media.SoundPool;

public class SoundThread extends Thread {
    public SoundPool soundPool;
    int noteSoundID;
    float rate;
    int soundId;

    public SoundThread(SoundPool soundPool)
    {
        this.soundPool = soundPool;
    }

    public int playSound(int noteID, float rate)
    {
        noteSoundID = noteID;
        this.rate = rate;
        run();
        return soundId;
    }

    @Override
    public void run() {
        soundId = soundPool.play(noteSoundID, 1, 1, 1, 0, rate);
    }
}
