/*
 * Displays a swipeable full-screen pager of media items starting at a chosen index, with a back
 * button that removes the fragment. The items and start index travel in the fragment's argument
 * bundle, set by newInstance and read back in onCreateView.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import dsa.love.photo.frames.R;

import java.util.ArrayList;

public class FullscreenFragment extends Fragment {

    /**
     * Both keys, "data" and "position", must match the ones read in onCreateView.
     */
    public static FullscreenFragment newInstance(ArrayList<MediaItem> items, int startPosition) {

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", items);
        bundle.putInt("position", startPosition);
        FullscreenFragment frag = new FullscreenFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fullscreen_image,
                parent, false);
        ViewPager vpg = view.findViewById(R.id.vpg_fullscreen_img);
        ImageButton backButton = view.findViewById(R.id.imb_fullscreen_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        Bundle bundle = getArguments();
        // Without arguments the pager gets no adapter and stays empty.
        if (bundle != null) {
            int position = bundle.getInt("position");
            ArrayList<MediaItem> items = bundle.getParcelableArrayList("data");
            vpg.setAdapter(new FullscreenPagerAdapter(getActivity(), items));
            vpg.setCurrentItem(position);
        }

        RelativeLayout root = view.findViewById(R.id.rlt_fullscreen_root);
        root.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_main));
        // MULTIPLY blends the back icon's colors with the tint instead of replacing them.
        backButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black_30), PorterDuff.Mode.MULTIPLY);

        return view;
    }

    /**
     * commitAllowingStateLoss lets the removal run even after the activity has saved its state,
     * where a plain commit would throw.
     */
    public void close() {

        ((FragmentActivity) getActivity()).getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }
}
