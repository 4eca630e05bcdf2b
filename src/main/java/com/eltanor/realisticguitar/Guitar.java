/*
 * Describes one guitar by its name, note resource, picture, per-string notes, widths and
 * drawables, an unlock flag and an ID, all set by the one constructor.
 */
package com.eltanor.realisticguitar;

public class Guitar {

    public String name;
    public int noteFile;
    public int drawableImage;
    public int[] StringsNotes;
    public float[] stringWidths;
    public int[] stringsDrawables;
    /**
     * The garage list reads this flag: false dims the row and offers an ad unlock instead of
     * opening the guitar.
     */
    public boolean unlocked = false;

    int ID;

    public Guitar(String name, int noteFile, int drawableImage, int[] stringsNotes, float[] stringWidths, int[] stringsDrawables, boolean unlocked, int ID) {
        this.name = name;
        this.noteFile = noteFile;
        this.drawableImage = drawableImage;
        StringsNotes = stringsNotes;
        this.stringWidths = stringWidths;
        this.stringsDrawables = stringsDrawables;
        this.unlocked = unlocked;
        this.ID = ID;
    }
}
