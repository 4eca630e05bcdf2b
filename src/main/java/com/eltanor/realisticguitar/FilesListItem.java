/*
 * Holds one recording's file name, changed in place when its row renames the file.
 */
package com.eltanor.realisticguitar;

public class FilesListItem {
    String name;

    public FilesListItem(String name) {
        this.name = name;
    }
}
