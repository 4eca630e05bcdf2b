/*
 * Draws a bent string by cutting its bitmap at the touch point into two pieces, stretching each by
 * the bend offset delta and tilting it toward that point. animateBend stores the inputs in fields
 * and calls run directly, so the work happens on the caller's thread and no new thread starts; any
 * exception leaves both slots for that string null.
 */
package com.eltanor.realisticguitar;

import android.graphics.Bitmap;

public class BendAnimationThread extends Thread {

    Bitmap stringBitmap;
    float xPos, activityWidth;
    double delta;

    Bitmap[] leftBitmap = new Bitmap[6], rightBitmap = new Bitmap[6];

    int currentStringId;

    @Override
    public void run() {

        leftBitmap[currentStringId] = GuitarView.cropImageFromRight(stringBitmap, activityWidth-xPos);
        // Width becomes the hypotenuse of the piece width and delta plus 5 pixels: a 400-pixel
        // piece with delta 30 gives sqrt(160900), about 401, so 406, tilted by atan(30/400), about
        // 4.3 degrees.
        leftBitmap[currentStringId] = Bitmap.createScaledBitmap(leftBitmap[currentStringId], (int)Math.sqrt( (float) leftBitmap[currentStringId].getWidth() * leftBitmap[currentStringId].getWidth()+delta*delta )+5, leftBitmap[currentStringId].getHeight(), false);
        leftBitmap[currentStringId] = GuitarView.RotateBitmap(leftBitmap[currentStringId], (float)Math.toDegrees(Math.atan(delta/(xPos))));

        rightBitmap[currentStringId] = GuitarView.cropImageFromLeft(stringBitmap, xPos);
        // xPos is reused as the right piece's run, so the right tilt is minus
        // atan(delta/(activityWidth-xPos)) and the field keeps that changed value afterwards.
        xPos = activityWidth-xPos;
        rightBitmap[currentStringId] = Bitmap.createScaledBitmap(rightBitmap[currentStringId], (int)Math.sqrt( (float) rightBitmap[currentStringId].getWidth() * rightBitmap[currentStringId].getWidth()+delta*delta ), rightBitmap[currentStringId].getHeight(), false);
        rightBitmap[currentStringId] = GuitarView.RotateBitmap(rightBitmap[currentStringId], -(float)Math.toDegrees(Math.atan(delta/(xPos))));

    }


    public void animateBend(double delta, float xPos, float activityWidth, Bitmap stringBitmap, int currentStringId){
        this.stringBitmap = stringBitmap;
        this.xPos = xPos;
        this.activityWidth = activityWidth;
        this.delta = delta;
        this.currentStringId = currentStringId;
        try {
            this.run();
        } catch (Exception e){
            leftBitmap[this.currentStringId]=null;
            rightBitmap[this.currentStringId]=null;
        }
    }
}
