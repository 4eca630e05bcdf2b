/*
 * Holds a guitar's display name and picture id, plus the Guitar for tap handling.
 */
package com.eltanor.realisticguitar;

public class GarageItem {
    String name;
    int drawable;
    Guitar guitar;

    public GarageItem(Guitar guitar) {
        this.name = guitar.name;
        this.drawable = guitar.drawableImage;
        this.guitar = guitar;
    }
}
