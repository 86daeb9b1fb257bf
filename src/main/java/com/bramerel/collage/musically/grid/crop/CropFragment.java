/*
 * Hosts the crop editor. Once started, it builds a CropView sized from the display, centres it in
 * the inflated layout, and wires eleven ratio buttons plus OK, apply and cancel to one shared
 * click handler. A ratio button sets the matching mode on the view and highlights itself. OK or
 * apply reads the region back from the view in source-bitmap pixels and passes it to the
 * CropListener, while cancel reports onCancel. Callers must supply the bitmap and listener before
 * onStart runs, and onAttach must already have stored the context that onStart hands to the view.
 */
package com.bramerel.collage.musically.grid.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import dsa.love.photo.frames.R;

public class CropFragment extends Fragment {

    /**
     * Receives crop results. It is set through setListener and called without a null check by
     * cancel, notifyCancel and notifyCrop.
     */
    CropListener listener;
    /**
     * Stored in onAttach and passed to the CropView constructor in onStart, so it must be set
     * before the fragment starts.
     */
    Context context;
    Activity activity;
    /**
     * Created again on each onStart. The notify methods read its current region.
     */
    CropView cropView;
    /**
     * Eleven ratio buttons. Index i holds button(i+1) and matches CropView mode i, which both
     * myClickHandler and highlightButton rely on.
     */
    Button[] buttons;
    /**
     * Handed to the CropView in onStart. When it is null, the view falls back to decoding from
     * sourcePath instead.
     */
    Bitmap sourceBitmap;
    /**
     * Reset to null at each onStart before the view is built, so the view never receives a path
     * from an earlier start.
     */
    String sourcePath;
    String outputPath;
    /**
     * Set in onStart(). Until then, notifyCancel and notifyCrop do nothing.
     */
    boolean ready = false;
    /**
     * One listener shared by all fourteen buttons. It forwards every click to myClickHandler,
     * which tells them apart by view id.
     */
    View.OnClickListener clickListener = new ClickForwarder();

    private void notifyCancel() {
        if(ready)
        listener.onCancel();
    }

    /**
     * Reports the region as left, top, right and bottom in source-bitmap pixels, matching onCrop's
     * x1, y1, x2 and y2.
     */
    private void notifyCrop() {
        if(ready)
        listener.onCrop(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so fields such as the
        // listener and bitmap carry over when the activity is recreated.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_crop_editor, container, false);
    }

    /**
     * Unlike notifyCancel, this skips the ready check, so the listener must already be set or the
     * call throws.
     */
    public void cancel() {
        listener.onCancel();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Both fields hold the attached activity. The context must be set here, before onStart
        // passes it to the CropView constructor.
        context = getActivity();
        this.activity = getActivity();
    }

    public void setBitmap(Bitmap bitmap) {
        // Must be called before onStart(), because the view takes this bitmap when it is constructed.
        sourceBitmap = bitmap;
    }
    /**
     * Must be set before any OK, apply or cancel click, since those paths call the listener
     * directly.
     */
    public void setListener(CropListener listener) {
        this.listener = listener;

    }

    @Override
    public void onStart() {
        super.onStart();
        this.sourcePath = null;
        this.outputPath = null;
        // Opens the notify gate. The click listeners are only attached further down, after
        // cropView is assigned, so notifyCrop can always read a view.
        ready = true;
        // The display width and height bound the view's size. Output scale 1 means the reported
        // coordinates are in the given bitmap's own pixels.
        cropView = new CropView(context, sourcePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, sourceBitmap , 1);
        RelativeLayout cropViewContainer = getView().findViewById(R.id.crop_view_container);
        // Wrap-content plus both centring rules places the view, whose onMeasure returns the
        // scaled bitmap plus its margin, in the middle of the container.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        cropViewContainer.addView(cropView, layoutParams);

        // Set up option buttons by mode
        buttons = new Button[11];
        buttons[0] = getView().findViewById(R.id.button1);
        buttons[1] = getView().findViewById(R.id.button2);
        buttons[2] = getView().findViewById(R.id.button3);
        buttons[3] = getView().findViewById(R.id.button4);
        buttons[4] = getView().findViewById(R.id.button5);
        buttons[5] = getView().findViewById(R.id.button6);
        buttons[6] = getView().findViewById(R.id.button7);
        buttons[7] = getView().findViewById(R.id.button8);
        buttons[8] = getView().findViewById(R.id.button9);
        buttons[9] = getView().findViewById(R.id.button10);
        buttons[10] = getView().findViewById(R.id.button11);

        // Each of the eleven ids must exist in the layout; a missing one leaves a null entry and
        // setOnClickListener throws.
        for (Button button : buttons) {
            button.setOnClickListener(clickListener);
        }

        // OK and apply both end in notifyCrop, and cancel ends in notifyCancel, all through the
        // same shared listener.
        getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);

        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);

        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

        //Crop options
        highlightButton(0);
        // Starts in free mode with button1 highlighted, so the selected button and the view's mode
        // agree from the start.
        cropView.setMode(0);

    }
    /**
     * Resets every button to the plain border and grey text, then marks only selectedIndex. The
     * index must be 0 to 10, or the array access throws.
     */
    void highlightButton(int selectedIndex)
    {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setBackgroundResource(R.drawable.crop_border);
            buttons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        buttons[selectedIndex].setBackgroundResource(R.drawable.crop_border_selected);
        buttons[selectedIndex].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    class ClickForwarder implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            myClickHandler(v);
        }
    }

    /**
     * Callback for the crop result. onCrop receives the top-left and bottom-right corners in
     * source-bitmap pixels.
     */
    public interface CropListener
    {
        public void onCrop(int x1, int y1, int x2, int y2);
        public void onCancel();
    }


    /**
     * Button n selects mode n−1 and highlights index n−1; for example, button4 gives mode 3, the
     * 1:2 ratio in CropView. Ids that match no branch are ignored.
     */
    public void myClickHandler(View v) {
        int id= v.getId();
        if (id == R.id.button1) {
            cropView.setMode(0);
            highlightButton(0);
        }
        else
            if (id == R.id.button2) {
                cropView.setMode(1);
                highlightButton(1);
            }
            else
                if (id == R.id.button3) {
                    cropView.setMode(2);
                    highlightButton(2);
                }
                else
                    if (id == R.id.button4) {
                        cropView.setMode(3);
                        highlightButton(3);
                    }
                    else
                        if (id == R.id.button5) {
                            cropView.setMode(4);
                            highlightButton(4);
                        }
                        else
                            if (id == R.id.button6) {
                                cropView.setMode(5);
                                highlightButton(5);
                            }
                            else
                                if (id == R.id.button7) {
                                    cropView.setMode(6);
                                    highlightButton(6);
                                }
                                else
                                    if (id == R.id.button8) {
                                        cropView.setMode(7);
                                        highlightButton(7);
                                    }
                                    else
                                        if (id == R.id.button9) {
                                            cropView.setMode(8);
                                            highlightButton(8);
                                        }
                                        else
                                            if (id == R.id.button10) {
                                                cropView.setMode(9);
                                                highlightButton(9);
                                            }
                                            else
                                                if (id == R.id.button11) {
                                                    cropView.setMode(10);
                                                    highlightButton(10);
                                                }
                                                else
                                                    if (id == R.id.button_ok || id == R.id.button_apply_action) {
                                                        notifyCrop();
                                                    }
                                                    else
                                                        if (id == R.id.button_cancel_action) {
                                                            notifyCancel();
                                                        }
    }
}
