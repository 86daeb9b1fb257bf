package com.bramerel.collage.musically.grid.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * One MediaStore bucket: its images' ids, orientations and paths, and the items shown for them.
 */
public class Album {
    public int bucketId;
    public String name;
    public long coverId;
    public List<Long> imageIds = new ArrayList<>();
    public List<Integer> orientations = new ArrayList<>();
    public List<String> paths = new ArrayList<>();
    public List<MediaItem> items = new ArrayList<>();
}
