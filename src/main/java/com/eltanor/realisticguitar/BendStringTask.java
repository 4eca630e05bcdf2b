/*
 * Performs the same split, stretch and tilt of a string bitmap as a Runnable with final inputs,
 * writing the left and right pieces to slot 0 of arrays the caller passes in. The inputs are never
 * changed, so the right tilt uses activityWidth-xPos directly.
 */
package com.eltanor.realisticguitar;

import android.graphics.Bitmap;

public class BendStringTask implements Runnable {

    final Bitmap stringBitmap;
    final float xPos, activityWidth;
    final double delta;

    /**
     * Only index 0 of each array is written; the arrays carry the results back to whoever ran the
     * task.
     */
    final Bitmap[] leftBitmap;
    final Bitmap[] rightBitmap;

    public BendStringTask(Bitmap stringBitmap, float xPos, float activityWidth, double delta, Bitmap[] leftBitmap, Bitmap[] rightBitmap){
        this.stringBitmap = stringBitmap;
        this.xPos = xPos;
        this.activityWidth = activityWidth;
        this.delta = delta;
        this.leftBitmap = leftBitmap;
        this.rightBitmap = rightBitmap;
    }

    @Override
    public void run(){
        leftBitmap[0] = GuitarView.cropImageFromRight(stringBitmap, activityWidth-xPos);
        // Unlike the right piece, the left one gets 5 extra pixels beyond the hypotenuse of its
        // width and delta.
        leftBitmap[0] = Bitmap.createScaledBitmap(leftBitmap[0], (int)Math.sqrt( (float) leftBitmap[0].getWidth() * leftBitmap[0].getWidth()+delta*delta )+5, leftBitmap[0].getHeight(), false);
        leftBitmap[0] = GuitarView.RotateBitmap(leftBitmap[0], (float)Math.toDegrees(Math.atan(delta/(xPos))));

        rightBitmap[0] = GuitarView.cropImageFromLeft(stringBitmap, xPos);
        rightBitmap[0] = Bitmap.createScaledBitmap(rightBitmap[0], (int)Math.sqrt( (float) rightBitmap[0].getWidth() * rightBitmap[0].getWidth()+delta*delta ), rightBitmap[0].getHeight(), false);
        rightBitmap[0] = GuitarView.RotateBitmap(rightBitmap[0], -(float)Math.toDegrees(Math.atan(delta/(activityWidth-xPos))));
    }
}
