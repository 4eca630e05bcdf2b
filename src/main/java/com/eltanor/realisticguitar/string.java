/*
 * Models one guitar string. It plays its note through a shared SoundPool, retunes the playing
 * stream as frets change or the string is bent, fades the stream out when muted or re-picked, and
 * draws itself on the guitar canvas, straight or bent. Pitch comes from decideRate, which combines
 * the string's base note, the current fret and the bend amount. Every rate change and stop is
 * mirrored to gv.recorder while it is recording, and updateFrets reads currentTappedId to choose
 * the fret.
 */
package com.eltanor.realisticguitar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.CountDownTimer;

import java.util.concurrent.ExecutorService;

public class string {
    GuitarView gv;
    int id, fret = 0, currentPickedId = -1;
    /**
     * currentSoundId is a one-element array so a SoundTask on the executor can write the stream ID
     * back into it, with -1 meaning no stream. Each tapped array has ten slots, and -1 marks a
     * free slot.
     */
    int[] currentSoundId = new int[]{-1}, currentTappedId, currentTappedIdBend;
    SoundPool soundPool;
    ExecutorService soundThreadPool;
    SoundTask task;
    float vol = 1F, yPos, animateDelta, yPosPick, fretWidth, pickWidth;
    int noteSoundID;
    Canvas c;
    Paint p, shadowPaint = new Paint();
    double deltaBend = 0;
    float BEND_FACTOR = 210;
    boolean animateBend = false, flipBend = false;
    float bendAnimateXPos;
    Bitmap stringBitmap, leftBitmap[] = new Bitmap[1], rightBitmap[] = new Bitmap[1];
    float yPosBitmap, bitmapWidth, buffer;
    int MUTE_TIME = 60;
    CountDownTimer stopSoundTimer;

    public string(float yPos, float fretWidth, float pickWidth, float strWidth, Canvas c, GuitarView gv, int id, SoundPool soundPool, ExecutorService soundThreadPool, Bitmap stringBitmap)
    {
        this.yPos = yPos;
        // Centres the pick band within the fret width, and then the string bitmap within the pick
        // band. For example, yPos 100, fretWidth 60 and pickWidth 40 give yPosPick 110, and
        // strWidth 10 then puts yPosBitmap at 125.
        this.yPosPick = yPos + (fretWidth - pickWidth) / 2;
        this.fretWidth = fretWidth;
        this.pickWidth = pickWidth;
        this.c = c;
        this.gv = gv;
        this.id = id;

        currentTappedId = new int[10];
        for (int i = 0; i < currentTappedId.length; i++) {
            currentTappedId[i] = -1;
        }
        currentTappedIdBend = new int[10];
        for (int i = 0; i < currentTappedIdBend.length; i++) {
            currentTappedIdBend[i] = -1;
        }

        p = new Paint();
        p.setColor(Color.BLACK);

        this.soundPool = soundPool;
        this.soundThreadPool = soundThreadPool;
        this.noteSoundID = soundPool.load(gv.activity, GuitarView.guitar.noteFile, 1);
        this.stringBitmap = stringBitmap;
        yPosBitmap = yPosPick;
        this.bitmapWidth = strWidth;
        yPosBitmap += ((pickWidth - strWidth) / 2);
        // A string starts at the capo fret, which serves as its open position.
        fret = GuitarView.capo;

        // buffer is the bend dead zone and scales with view height: a height of 1110 gives 40.
        buffer = gv.height / 27.75f;
    }

    public void changeFret(int newFret)
    {
        fret = newFret;
        // Only a stream that has already started is retuned; before any pick, the new fret simply
        // waits for the next pick.
        if (currentSoundId[0] != -1) {
            float rate = decideRate();
            soundPool.setRate(currentSoundId[0], rate);
            if (gv.recorder.recording) {
                gv.recorder.setRate(currentSoundId[0], rate);
            }
        }
    }

    public void mute()
    {
        // Returns the string to the capo fret and fades the stream over MUTE_TIME milliseconds
        // instead of cutting it.
        fret = GuitarView.capo;
        if (currentSoundId[0] != -1) {
            stopSound(currentSoundId[0]);
            if (gv.recorder.recording) { gv.recorder.stopSound(currentSoundId[0]); }
        }
    }

    public void pickString()
    {
        // The previous note of this string is faded first, so a repick does not layer two sounds.
        if (currentSoundId[0] != -1)
        {
            stopSound(currentSoundId[0]);
            if (gv.recorder.recording) { gv.recorder.stopSound(currentSoundId[0]); }
        }

        float rate = decideRate();

        // Each pick queues its own task, so a second pick before the first runs keeps both rates.
        task = new SoundTask(soundPool, noteSoundID, rate, currentSoundId);
        soundThreadPool.execute(task);
        if (gv.recorder.recording) {
            gv.recorder.playSound(rate);
        }
    }

    public void Update()
    {
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(100);
        if (!animateBend || leftBitmap[0] == null || rightBitmap[0] == null)
        {
            c.drawRect(0, yPosBitmap + 15, gv.width, yPosBitmap + bitmapWidth + 15, shadowPaint);
            c.drawBitmap(stringBitmap, 0, yPosBitmap, p);
        }
        else
        {
            shadowPaint.setStrokeWidth(bitmapWidth);
            // When delta was negative, flipBend lifts the shadow apex and both bitmaps by
            // animateDelta; otherwise the shadow apex sits animateDelta lower.
            if (!flipBend)
            {
                c.drawLine(0, yPosBitmap + 15 + bitmapWidth / 2, bendAnimateXPos, yPosBitmap + animateDelta + 15 + bitmapWidth / 2, shadowPaint);
                c.drawLine(bendAnimateXPos, yPosBitmap + animateDelta + 15 + bitmapWidth / 2, gv.width, yPosBitmap + 15 + bitmapWidth / 2, shadowPaint);

                c.drawBitmap(leftBitmap[0], 0, yPosBitmap, p);
                c.drawBitmap(rightBitmap[0], bendAnimateXPos, yPosBitmap, p);
            }
            else
            {
                c.drawLine(0, yPosBitmap + 15 + bitmapWidth / 2, bendAnimateXPos, yPosBitmap - animateDelta + 15 + bitmapWidth / 2, shadowPaint);
                c.drawLine(bendAnimateXPos, yPosBitmap - animateDelta + 15 + bitmapWidth / 2, gv.width, yPosBitmap + 15 + bitmapWidth / 2, shadowPaint);

                c.drawBitmap(leftBitmap[0], 0, yPosBitmap - animateDelta, p);
                c.drawBitmap(rightBitmap[0], bendAnimateXPos, yPosBitmap - animateDelta, p);
            }
        }
    }

    public float decideRate()
    {
        // Works in semitones: base note plus fret plus deltaBend / BEND_FACTOR, so 210 units of
        // bend add one semitone. 2^(n/12) turns that into a playback rate; for example, fret 12 on
        // a base of 0 gives 2.0, an octave up.
        double noteFreq = GuitarView.guitar.StringsNotes[id] + fret + deltaBend / BEND_FACTOR;
        return (float)Math.pow(2, noteFreq / 12);
    }

    public void bendString(double delta, float xPos)
    {
        // Exceptions from the drawing step are swallowed, so the pitch update below still runs.
        try {
            animateBend(delta, xPos);
        }
        catch (Exception e) {

        }

        delta = Math.abs(delta);
        animateDelta = (float)delta;

        // Inside the dead zone the string counts as unbent, so the pitch goes back to the note.
        if (delta < buffer)
        {
            delta = buffer;
        }

        // With buffer 40, delta 250 gives deltaBend 210 (one semitone), while delta 30 gives 0.
        deltaBend = delta - buffer;

        if (currentSoundId[0] != -1)
        {
            float rate = decideRate();
            soundPool.setRate(currentSoundId[0], rate);
            if (gv.recorder.recording) {
                gv.recorder.setRate(currentSoundId[0], rate);
            }
        }
    }

    public boolean isStringUntouched()
    {
        for (int i = 0; i < currentTappedId.length; i++)
        {
            if (currentTappedId[i] != -1)
            {
                return false;
            }
        }
        return true;
    }

    public void updateFrets()
    {
        if (isStringUntouched()) {
            // With no finger left on the string, a leftover bend below 1.9 × buffer mutes it,
            // while a larger one keeps the note ringing at the capo fret. In both cases the bend
            // drawing stops.
            if (animateDelta < (buffer * 1.9)) {
                mute();
            }
            else {
                changeFret(GuitarView.capo);
            }
            animateBend = false;
            return;
        }

        // The highest tapped fret wins; free slots hold -1, so they never beat the starting value
        // of 0.
        int maxFret = 0;
        for (int i = 0; i < currentTappedId.length; i++)
        {
            if (currentTappedId[i] > maxFret)
            {
                maxFret = currentTappedId[i];
            }
        }

        changeFret(maxFret);
    }

    public void animateBend(double delta, float xPos)
    {
        animateBend = true;
        if (delta < 0)
        {
            flipBend = true;
        }
        else
        {
            flipBend = false;
        }
        bendAnimateXPos = xPos;

        //LEFT SIDE
        leftBitmap[0] = GuitarView.cropImageFromRight(stringBitmap, gv.width - xPos);

        // Each half is stretched to the hypotenuse of its width and delta, then rotated by
        // atan(delta / width). With delta 30 and width 40 the length becomes 50, and the left half
        // gets 5 extra pixels.
        float hyp1 = leftBitmap[0].getWidth();
        leftBitmap[0] = Bitmap.createScaledBitmap(leftBitmap[0], (int)Math.sqrt(delta*delta + hyp1* hyp1)+5, leftBitmap[0].getHeight(), false);
        float angle = (float)Math.toDegrees(Math.atan(delta/xPos));
        leftBitmap[0] = GuitarView.RotateBitmap(leftBitmap[0], angle);

        //RIGHT SIDE
        rightBitmap[0] = GuitarView.cropImageFromLeft(stringBitmap, xPos);

        // The right half's angle uses the distance from xPos to the view's right edge, and is
        // negated so that half tilts the opposite way.
        hyp1 = gv.width - xPos;
        float hyp2 = rightBitmap[0].getWidth();
        rightBitmap[0] = Bitmap.createScaledBitmap(rightBitmap[0], (int)Math.sqrt(delta*delta + hyp2 * hyp2), rightBitmap[0].getHeight(), false);
        angle = -(float)Math.toDegrees(Math.atan(delta / hyp1));
        rightBitmap[0] = GuitarView.RotateBitmap(rightBitmap[0], angle);
    }

    public void stopSound(final int soundID)
    {
        // Volume falls linearly over MUTE_TIME, with a tick every 10 ms, so 30 ms left gives 0.5;
        // stop is issued only once the countdown ends.
        stopSoundTimer = new CountDownTimer(MUTE_TIME, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                soundPool.setVolume(soundID, 1f * millisUntilFinished / MUTE_TIME, 1f * millisUntilFinished / MUTE_TIME);
            }

            @Override
            public void onFinish() {
                soundPool.stop(soundID);
            }
        }.start();
    }
}
