/*
 * Describes one grid cell image as either a drawable resource id or a file path; isFile tells
 * binders which field to read.
 */
package com.bramerel.collage.musically.grid.pattern;

public class GridItem {
    public int resourceId;
    public String filePath;
    public boolean isFile = false;

    public GridItem(int resourceId) {
        this.resourceId = resourceId;
        this.isFile = false;
    }

    public GridItem(String path) {
        this.filePath = path;
        this.isFile = true;
    }
}
