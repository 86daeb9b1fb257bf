package com.bramerel.collage.musically.grid.pattern;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dsa.love.photo.frames.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pattern detail: the patterns of one downloaded folder (argument "folder", a name under
 * getDirectory), shown as a grid. Downloaded folders live in the app's own files, away from the
 * saved pictures.
 */
public class PatternStorage extends Fragment {

    public static File getDirectory(Context context, String name) {
        return new File(context.getFilesDir(), "patterns/" + name);
    }

    /**
     * By name, so folders keep their order between runs.
     */
    public static void sortFiles(File[] files) {
        Arrays.sort(files);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.layout_pattern_detail, container, false);
        ArrayList<GridItem> items = PatternRepository.listPatternsInDirectory(getDirectory(getActivity(), getArguments().getString("folder")) + "/");
        String[] patterns = new String[items.size()];
        for (int i = 0; i < patterns.length; i++) {
            patterns[i] = items.get(i).filePath;
        }
        view.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        view.setAdapter(new PatternDetailAdapter(getActivity(), patterns));
        return view;
    }
}
