/*
 * Supplies the picker's data: fixed drawable ids for the icon row and the built-in pattern groups,
 * plus helpers that scan the pattern storage directory for downloaded packs. buildPatternList
 * orders icons as the two fixed entries, then downloaded pack icons, then one icon for each
 * built-in group, and PatternGridManager relies on that order. A downloaded pack is a subdirectory
 * holding a file whose name contains pattern_icon alongside its pattern images.
 * listPatternsInDirectory turns such an icon path back into the images of that pack.
 */
package com.bramerel.collage.musically.grid.pattern;

import android.content.Context;

import dsa.love.photo.frames.R;

import java.io.File;
import java.util.ArrayList;

public class PatternRepository {
    /**
     * Entries 0 and 1 are fixed leading icons; entries from index 2 on match the rows of
     * patternIds one to one, six groups in all.
     */
    public static final int[] iconIds = new int[]{R.drawable.no_pattern, R.drawable.color_picker, R.drawable.pattern_icon_g1,
            R.drawable.pattern_icon_g2, R.drawable.pattern_icon_g3, R.drawable.pattern_icon_g4,
            R.drawable.pattern_icon_g5, R.drawable.pattern_icon_g6};
    /**
     * Each row holds one built-in group's pattern drawables: 16 in the first group and 12 in each
     * of the others.
     */
    public static final int[][] patternIds = {
            {R.drawable.pattern_g1_01,
                    R.drawable.pattern_g1_02, R.drawable.pattern_g1_03, R.drawable.pattern_g1_04,
                    R.drawable.pattern_g1_05, R.drawable.pattern_g1_06, R.drawable.pattern_g1_07,
                    R.drawable.pattern_g1_08, R.drawable.pattern_g1_09, R.drawable.pattern_g1_10,
                    R.drawable.pattern_g1_11, R.drawable.pattern_g1_12, R.drawable.pattern_g1_13,
                    R.drawable.pattern_g1_14, R.drawable.pattern_g1_15, R.drawable.pattern_g1_16,
            }, {
            R.drawable.pattern_g2_01,
            R.drawable.pattern_g2_02, R.drawable.pattern_g2_03, R.drawable.pattern_g2_04,
            R.drawable.pattern_g2_05, R.drawable.pattern_g2_06, R.drawable.pattern_g2_07,
            R.drawable.pattern_g2_08, R.drawable.pattern_g2_09, R.drawable.pattern_g2_10,
            R.drawable.pattern_g2_11, R.drawable.pattern_g2_12,
    }, {
            R.drawable.pattern_g3_01,
            R.drawable.pattern_g3_02, R.drawable.pattern_g3_03, R.drawable.pattern_g3_04,
            R.drawable.pattern_g3_05, R.drawable.pattern_g3_06, R.drawable.pattern_g3_07,
            R.drawable.pattern_g3_08, R.drawable.pattern_g3_09, R.drawable.pattern_g3_10,
            R.drawable.pattern_g3_11, R.drawable.pattern_g3_12,
    }, {
            R.drawable.pattern_g4_01,
            R.drawable.pattern_g4_02, R.drawable.pattern_g4_03, R.drawable.pattern_g4_04,
            R.drawable.pattern_g4_05, R.drawable.pattern_g4_06, R.drawable.pattern_g4_07,
            R.drawable.pattern_g4_08, R.drawable.pattern_g4_09, R.drawable.pattern_g4_10,
            R.drawable.pattern_g4_11, R.drawable.pattern_g4_12,
    }, {
            R.drawable.pattern_g5_01,
            R.drawable.pattern_g5_02, R.drawable.pattern_g5_03, R.drawable.pattern_g5_04,
            R.drawable.pattern_g5_05, R.drawable.pattern_g5_06, R.drawable.pattern_g5_07,
            R.drawable.pattern_g5_08, R.drawable.pattern_g5_09, R.drawable.pattern_g5_10,
            R.drawable.pattern_g5_11, R.drawable.pattern_g5_12,
    }, {
            R.drawable.pattern_g6_01,
            R.drawable.pattern_g6_02, R.drawable.pattern_g6_03, R.drawable.pattern_g6_04,
            R.drawable.pattern_g6_05, R.drawable.pattern_g6_06, R.drawable.pattern_g6_07,
            R.drawable.pattern_g6_08, R.drawable.pattern_g6_09, R.drawable.pattern_g6_10,
            R.drawable.pattern_g6_11, R.drawable.pattern_g6_12,
    }
    };

    public static ArrayList<GridItem> buildPatternList(Context context) {
        ArrayList<GridItem> items = new ArrayList<GridItem>();
        items.add(new GridItem(iconIds[0]));
        items.add(new GridItem(iconIds[1]));
        // Inserted between the fixed pair and the group icons, so n pack icons take positions 2
        // through n + 1.
        collectPatternFiles(context, items, true);
        for (int i = 2; i < iconIds.length; i++) {
            items.add(new GridItem(iconIds[i]));
        }
        return items;
    }

    static ArrayList<GridItem> listPatternsInDirectory(String dirPath) {
        // Keeps the path up to and including its last separator, so /a/pack1/pattern_icon.png
        // becomes /a/pack1/.
        String absPatternDir = dirPath.substring(0, dirPath.lastIndexOf(File.separator) + 1);
        ArrayList<GridItem> results = new ArrayList<GridItem>();
        File dir = new File(absPatternDir);
        if (dir != null) {
            if (dir.exists()) {
                String[] files = dir.list();
                // A directory with zero or one entry, or one that cannot be listed, yields an
                // empty list; the method never returns null.
                if (files == null || files.length <= 1) {
                    // do nothing
                } else {
                    for (String file : files) {
                        // Any name containing icon is skipped, so the icon of the pack never shows
                        // as a pattern.
                        if (file.contains("icon")) {
                            continue;
                        }
                        // Matching is a case-sensitive substring test anywhere in the name, so
                        // a.png and jpg_notes.txt both pass while A.PNG does not.
                        if (file.contains("jpg") || file.contains("png")) {
                            // absPatternDir already ends with the separator, so the joined path
                            // holds a doubled slash.
                            results.add(new GridItem(absPatternDir + "/" + file));
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * With icon true, collects the icon files of each pack; with false, every pack file whose name
     * lacks pattern_icon. Results are appended to files in place.
     */
    static void collectPatternFiles(Context context, ArrayList<GridItem> files, boolean icon) {
        File[] dirs = PatternStorage.getDirectory(context, "").listFiles();
        if (dirs != null && dirs.length > 0) {
            // The sorted order of packs decides both icon positions and adapter indexes in
            // PatternGridManager.
            PatternStorage.sortFiles(dirs);
            for (int i = 0; i < dirs.length; i++) {
                String[] dirFileList = dirs[i].list();
                // File.list returns null for a non-directory, so stray files are skipped, as are
                // packs with fewer than two entries.
                if (dirFileList == null || dirFileList.length <= 1) {
                    continue;
                } else {
                    // Entry order within a pack follows File.list, which guarantees no particular
                    // order.
                    for (String fileName : dirFileList) {
                        if (icon) {
                            if (fileName.contains("pattern_icon")) {
                                files.add(new GridItem(dirs[i].getAbsolutePath() + "/" + fileName));
                            }
                        } else {
                            if (fileName.contains("pattern_icon")) {
                                continue;
                            } else {
                                files.add(new GridItem(dirs[i].getAbsolutePath() + "/" + fileName));
                            }
                        }
                    }
                }
            }
        }
    }

}
