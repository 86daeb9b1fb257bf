/*
 * Lists the app's saved images from MediaStore as a two-column grid, with tap-to-open full screen,
 * share and delete, plus a banner ad unless the app is ad-free. On each resume it queries images
 * whose path contains the app's directory string and groups them into albums by bucket. It then
 * appends a summary album of one cover item per album and hands the first album's items to a new
 * CollectionAdapter. Taps come back through ItemActionListener, which opens FullscreenFragment
 * over that list, shares by intent, or confirms and removes the entry. Back presses close the
 * full-screen overlay first and only otherwise notify BackListener.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bramerel.collage.musically.grid.collage.CollectionLauncher;
import com.bramerel.collage.musically.grid.loader.AdConfig;

import dsa.love.photo.frames.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {

    public interface BackListener {
        void onClose();
    }

    private static final String tag = GalleryFragment.class.getSimpleName();
    Activity activity;
    private RecyclerView recyclerView;
    CollectionAdapter adapter;
    View backButton;
    List<Album> albums;
    private GridLayoutManager layoutManager;
    /**
     * Layout manager state captured in onResume before the adapter is rebuilt, and reapplied
     * afterwards by RestoreScrollRunnable.
     */
    Parcelable scrollState;
    private AdView adView;

    /**
     * One builder is reused for every delete confirmation; its positive button is replaced on each
     * click.
     */
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    BackListener listener;

    View.OnClickListener backClickListener = new BackClickListener();

    /**
     * Deletes the MediaStore Files row whose DATA column equals the file's path. It tries the
     * canonical path first, since symlinks can make it differ from the absolute one. If resolving
     * the canonical path throws, the absolute path is used for the first try.
     */
    private void removeFromMediaStore(ContentResolver cr, File file) {
        String filePath;
        try{
            filePath = file.getCanonicalPath();
        }catch(IOException ex) {
            filePath = file.getAbsolutePath();
        }

        Uri uri = MediaStore.Files.getContentUri("external");
        // Retry with the absolute path when no row matched the canonical one.
        if (cr.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}) == 0) {
            String path = file.getAbsolutePath();
            if (!path.equals(filePath)){
                cr.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            }
        }
    }

    /**
     * Shows the first album's items. When any images were found, albums.get(0) is the bucket
     * holding the most recently modified image; otherwise it is the appended summary album with an
     * empty list.
     */
    private void setupAdapter() {
        if (albums.size() <= 0) {
            adapter = new CollectionAdapter(getActivity(), new ArrayList<MediaItem>());
        }
        else {
            adapter = new CollectionAdapter(getActivity(),
                    albums.get(0).items);
        }
        adapter.setItemListener(new ItemActionListener());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds albums from scratch. Rows sorted newest-modified first are grouped by BUCKET_ID,
     * and ids tracks the bucket order so that ids.indexOf(bucketId) finds the matching album. For
     * example, rows from buckets 7, 9, 7 yield two albums: bucket 7 with two images and bucket 9
     * with one. Each album's cover is its first, and so newest, row. After the summary album is
     * appended, every other album's items are built by loadImages. Always returns true.
     */
    private boolean loadAlbums() {

        albums = new ArrayList<>();

        List<Integer> ids = new ArrayList<>();
        final String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        String where = "_data like ? ";
        // The LIKE pattern %dir% matches any path containing the directory string, not only paths
        // starting with it.
        Cursor query = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.BUCKET_ID,
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.ORIENTATION,
                        MediaStore.Images.ImageColumns.DATA
                },
                where, new String[]{
                        "%" + getString(R.string.directory) + "%"
                }, sortOrder);

        if (query != null && query.moveToFirst()) {
            final int bucketColumn = query.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            final int bucketIDColumn = query.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            final int idColumn = query.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            final int orientationColumn = query.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            final int pathColumn = query.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            do {
                Album album = new Album();
                album.bucketId = query.getInt(bucketIDColumn);

                if (ids.contains(album.bucketId)) {
                    album = albums.get(ids.indexOf(album.bucketId));

                    album.imageIds.add(query.getLong(idColumn));
                    album.orientations.add(query.getInt(orientationColumn));
                    album.paths.add(query.getString(pathColumn));
                    continue;
                }

                ids.add(album.bucketId);

                album.name = query.getString(bucketColumn);
                album.coverId = query.getLong(idColumn);
                album.imageIds.add(album.coverId);
                albums.add(album);

                album.orientations.add(query.getInt(orientationColumn));
                album.paths.add(query.getString(pathColumn));
            }
            while (query.moveToNext());

            List<MediaItem> coverItems = new ArrayList<>();

            for (int i = 0; i < albums.size(); i++){
                // Each summary item carries the album name, its image count, and the cover image's
                // id and orientation.
                coverItems.add(new MediaItem(activity, albums.get(i).name, albums.get(i).imageIds.size(), true,
                        albums.get(i).coverId, albums.get(i).orientations.get(0)));
            }

            // The trailing album holds one summary item per album.
            albums.add(new Album());

            albums.get(albums.size() - 1).items = coverItems;

            // The bound excludes the summary album just appended, whose items are already set.
            for (int i = 0; i < albums.size() - 1; i++){

                albums.get(i).items = loadImages(i);
            }
        }

        else {
            List<MediaItem> coverItems = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++){
                coverItems.add(new MediaItem(activity, albums.get(i).name, albums.get(i).imageIds.size(), true,
                        albums.get(i).coverId, albums.get(i).orientations.get(0)));
            }

            albums.add(new Album());
            albums.get(albums.size() - 1).items = coverItems;

            for (int i = 0; i < albums.size() - 1; i++){

                albums.get(i).items = loadImages(i);
            }
        }
        if (query != null) query.close();

        return true;
    }

    private void openFullscreen(int startPosition) {
        // The cast holds because loadImages and the summary builder both create ArrayList
        // instances.
        CollectionLauncher.showFullscreen(
                (FragmentActivity) getActivity(), R.id.fml_collection_fullscreen,
                (ArrayList<MediaItem>) albums.get(0).items, startPosition
        );
    }

    /**
     * For example, 10 dp on a screen with density 2.0 gives 20 px; rounding avoids truncating
     * fractional pixels.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()
        ));
    }

    /**
     * The image id, orientation and path lists are parallel, so index i in each describes the same
     * image.
     */
    private List<MediaItem> loadImages(int index) {
        List<MediaItem> imageList = new ArrayList<>();
        Album curAlbum = albums.get(index);

        List<Long> ids = curAlbum.imageIds;
        List<Integer> orientation = curAlbum.orientations;
        List<String> paths = curAlbum.paths;

        for (int i = 0; i < ids.size(); i++){
            imageList.add(new MediaItem(activity, "", 0 , false,
                    ids.get(i), orientation.get(i), paths.get(i)));
        }

        return imageList;
    }

    /**
     * Returns true in every case, so the caller treats the back press as consumed whether the
     * overlay was closed or the listener was notified.
     */
    boolean dismissOverlay() {
        FullscreenFragment overlay = CollectionLauncher.findFullscreen((FragmentActivity) getActivity());
        if (overlay != null && overlay.isVisible()) {
            overlay.close();
        }
        else if (listener != null) {
            listener.onClose();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_collection,
                parent, false);
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.collage_lib_delete_message);
        // The empty handler still lets the button dismiss the dialog.
        dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        backButton = view.findViewById(R.id.gallery_header_back_button);
        backButton.setOnClickListener(backClickListener);

        recyclerView = view.findViewById(R.id.rcv_collection);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // Span count 2 matches the GridLayoutManager above; the spacing is 10 dp converted to
        // pixels.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        adView = view.findViewById(R.id.adv_collection_fragment);

        // When the app is ad-free, the banner is hidden and no request is made.
        if(AdConfig.isAdFree(getActivity())){
            adView.setVisibility(View.GONE);
        }else{
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    public void setListener(BackListener listener) {
        this.listener = listener;
    }

    public boolean handleBackPressed() {
        return dismissOverlay();
    }

    @Override
    public void onDestroy() {
        // adView is set only once onCreateView has run, hence the null check.
        if(adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first visible position decides below whether a scroll restore is worth posting; at
        // position 0 the fresh adapter already starts at the top.
        int pos = layoutManager.findFirstVisibleItemPosition();
        if (layoutManager != null) {
            try {
                scrollState = layoutManager.onSaveInstanceState();
            }
            catch (Exception ex) {}
        }

        // Albums are reloaded on every resume, so images saved or removed elsewhere appear when
        // the user returns.
        loadAlbums();
        setupAdapter();

        if (albums != null && pos > 0 && recyclerView != null) {
            // Posting defers the restore until after the new adapter has been attached and laid
            // out.
            recyclerView.post(new RestoreScrollRunnable());
        }

        adapter.notifyDataSetChanged();
    }

    class ItemActionListener implements CollectionAdapter.ItemListener {

        @Override
        public void onItemClicked(View view, int itemIndex) {
            openFullscreen(itemIndex);
        }

        @Override
        public void onDeleteClicked(View view, final int itemIndex, final String path) {
                // Setting the positive button each time replaces the previous one, so the captured
                // index and path belong to this click.
                dialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        File file = new File(path);
                        // Nothing happens when the file no longer exists on disk. Otherwise the
                        // MediaStore row and the list entry are removed, and the whole grid is
                        // redrawn.
                        if(file.exists()){
                            removeFromMediaStore(getActivity().getContentResolver(), file);
                            // The adapter holds the same list object as albums.get(0).items, so
                            // that album loses the item as well.
                            adapter.removeItem(itemIndex);
                            adapter.notifyDataSetChanged();
                        }

                    }
                });
                dialog = dialogBuilder.create();
                dialog.show();
            }


        @Override
        public void onShareClicked(View view, int itemIndex, String path) {
            // Any exception from building or starting the intent, such as no app handling
            // ACTION_SEND, is reported by a toast; a null path does nothing.
            try{
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("image/jpeg");
                if(path != null){
                    File file = new File(path);
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    startActivity(share);
                }
            }catch(Exception e){
                Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reapplies the saved layout state; skipped when onResume could not capture it.
     */
    class RestoreScrollRunnable implements Runnable {

        @Override
        public void run() {
            if (scrollState != null) {
                layoutManager.onRestoreInstanceState(scrollState);
            }
        }
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the header back button is handled; other ids are ignored.
            switch (v.getId()) {
                case R.id.gallery_header_back_button:
                    dismissOverlay();
                    break;
            }
        }
    }
}
