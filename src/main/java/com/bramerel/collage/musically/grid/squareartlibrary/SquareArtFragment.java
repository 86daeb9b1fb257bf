/*
 * Edits a bitmap together with its PhotoAdjustment. Whichever of setBitmap and onActivityCreated
 * comes last calls start, which scales a preview copy and fits the focus effect to it. Each
 * slider, filter or focus change writes into settings and calls refresh, which redraws the preview
 * only when settings differ from the shown snapshot. When a focus effect is set, the blur is used
 * for a separate mask shown through the effect's shaders instead of over the whole image. Apply
 * repeats the same steps on the full source in render.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.gradient.EffectSettings;
import com.bramerel.collage.musically.grid.gradient.GradientImageView;
import com.bramerel.collage.musically.grid.gradient.GradientMaskRenderer;
import com.bramerel.collage.musically.grid.lightfilter.LightFilter;
import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;

import dsa.love.photo.frames.R;

/**
 * Adjusts a photo with sliders, filters and a focus effect. The preview works on a copy scaled to
 * PREVIEW_SIZE; apply renders the source at full size.
 */
public class SquareArtFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The longest side of the preview. A 1440x1080 source gives scale 0.25 and a 360x270 preview.
     * A 200x100 source keeps its size because the scale is capped at 1.
     */
    static final int PREVIEW_SIZE = 360;
    // blur radius of the focus effect, in preview pixels, while the blur slider is at 0
    static final int FOCUS_BLUR = 12;
    /**
     * The index order matters: it is each slider's tag, the case order in onProgressChanged and
     * the order of values in updateControls.
     */
    static final String[] SLIDERS = {"Brightness", "Contrast", "Saturation", "Hue", "Temperature", "Tint", "Vignette", "Blur", "Opacity"};

    SquareArtListener listener;
    Bitmap source, preview;
    PhotoAdjustment settings = new PhotoAdjustment();
    // what the preview shows, null when it must be drawn again
    PhotoAdjustment shown;
    LightFilterHelper filterHelper;
    SeekBar[] sliders = new SeekBar[SLIDERS.length];
    /**
     * Button 0 means no filter; button n applies the helper's filter n - 1 in adjust.
     */
    Button[] filterButtons = new Button[50];
    /**
     * Null until onActivityCreated, which lets setBitmap tell whether the views exist yet.
     */
    View[] panels;
    /**
     * True while updateControls sets slider positions, so those changes are not written back into
     * settings.
     */
    boolean updating;

    public interface SquareArtListener {
        void onApply(Bitmap bitmap, PhotoAdjustment settings);

        void onCancel();
    }

    public void setListener(SquareArtListener listener) {
        this.listener = listener;
    }

    /**
     * settings becomes a new PhotoAdjustment built from adjustment. start runs now only if the
     * views already exist; otherwise onActivityCreated runs it.
     */
    public void setBitmap(Bitmap bitmap, PhotoAdjustment adjustment) {
        source = bitmap;
        settings = new PhotoAdjustment(adjustment);
        if (panels != null && bitmap != null) start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_square_art, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        filterHelper = new LightFilterHelper(getActivity());
        LinearLayout list = getView().findViewById(R.id.art_slider_list);
        for (int n = 0; n < SLIDERS.length; n++) {
            TextView label = new TextView(getActivity());
            label.setText(SLIDERS[n]);
            label.setTextColor(Color.WHITE);
            list.addView(label);
            sliders[n] = new SeekBar(getActivity());
            sliders[n].setMax(100);
            sliders[n].setTag(n);
            sliders[n].setOnSeekBarChangeListener(this);
            list.addView(sliders[n]);
        }
        list = getView().findViewById(R.id.art_filter_list);
        for (int n = 0; n < filterButtons.length; n++) {
            filterButtons[n] = new Button(getActivity());
            filterButtons[n].setText(n == 0 ? "None" : String.valueOf(n));
            filterButtons[n].setTextColor(Color.WHITE);
            filterButtons[n].setTag(n);
            filterButtons[n].setOnClickListener(this);
            list.addView(filterButtons[n]);
        }
        panels = new View[]{getView().findViewById(R.id.art_adjust_panel), getView().findViewById(R.id.art_filter_panel), getView().findViewById(R.id.art_focus_panel)};
        if (source != null) start();
    }

    void start() {
        float scale = Math.min(1f, PREVIEW_SIZE / (float) Math.max(source.getWidth(), source.getHeight()));
        // Math.max(1, …) keeps each side at least one pixel for very thin sources.
        preview = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)), Math.max(1, Math.round(source.getHeight() * scale)), true);
        // From here on the effect is kept in preview pixels; render converts it back to the full
        // source size.
        if (settings.effect != null) settings.effect = scaledEffect(settings.effect, preview.getWidth(), preview.getHeight());
        showPanel(-1);
        // Clearing the snapshot makes refresh redraw for the new preview.
        shown = null;
        updateControls();
    }

    void updateControls() {
        updating = true;
        // Same order as SLIDERS.
        int[] values = {settings.getBrightness(), settings.getContrast(), settings.saturation, settings.getHue(), settings.getTemperature(),
                settings.getTint(), settings.getVignetteValue(), settings.getBlur(), settings.getOpacity()};
        for (int n = 0; n < sliders.length; n++) sliders[n].setProgress(values[n]);
        for (int n = 0; n < filterButtons.length; n++) filterButtons[n].setBackgroundColor(n == settings.filter ? 0xFF2E7DD7 : 0xFF505050);
        updating = false;
        refresh();
    }

    void refresh() {
        // Redraws only when the filter, or what differsFrom compares, has changed since the last
        // draw.
        if (shown != null && settings.filter == shown.filter && !settings.differsFrom(shown)) return;
        // A separate snapshot, so later edits to settings show up as a difference.
        shown = new PhotoAdjustment(settings);
        Bitmap adjusted = adjust(preview, settings);
        FrameLayout container = getView().findViewById(R.id.art_preview_container);
        container.removeAllViews();
        View view;
        if (hasEffect(settings)) {
            // Before layout the container measures 0, so the screen width and half the screen
            // height are used instead.
            int width = container.getWidth() > 0 ? container.getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = container.getHeight() > 0 ? container.getHeight() : getResources().getDisplayMetrics().heightPixels / 2;
            view = new GradientImageView(getActivity(), adjusted, blurredMask(adjusted, settings), width, height, settings.effect);
        } else {
            view = new ImageView(getActivity());
            ((ImageView) view).setImageBitmap(adjusted);
        }
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    static boolean hasEffect(PhotoAdjustment adjustment) {
        return adjustment.effect != null && adjustment.effect.mode != EffectSettings.EffectMode.NONE;
    }

    /**
     * The filter, the tone sliders, hue and opacity (a white veil), and the blur over the whole
     * photo while no focus effect is chosen.
     */
    Bitmap adjust(Bitmap image, PhotoAdjustment adjustment) {
        // Works on a mutable ARGB_8888 copy so the filters can change pixels without altering the
        // preview or the source.
        Bitmap bitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        if (adjustment.filter > 0) filterHelper.applyFilterAt(bitmap, adjustment.filter - 1);
        LightFilter tones = new LightFilter();
        tones.brightness = adjustment.brightness;
        tones.contrast = adjustment.contrast;
        // A saturation factor of 1 maps to 0 and 1.5 maps to 50.
        tones.saturation = Math.round(adjustment.getSaturation() * 100) - 100;
        tones.temperature = adjustment.temperature / 5f;
        tones.tint = adjustment.getNegatedTint() / 4;
        tones.vignette = adjustment.getVignette() / 50f;
        tones.shadows = adjustment.shadow;
        tones.highlights = adjustment.highlight;
        tones.clarity = adjustment.clarity / 100f;
        tones.grain = adjustment.grain / 100f;
        LightFilterHelper.applyFilter(bitmap, tones);

        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Hue is scaled by 1.8 into degrees, so a hue of 50 turns colours by 90 degrees.
        paint.setColorFilter(new ColorMatrixColorFilter(hueMatrix(adjustment.hue * 1.8f)));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // A white veil whose alpha is opacity × 255: opacity 0.5 gives alpha 128, and 0 leaves the
        // image as it is.
        canvas.drawColor(Color.argb(Math.round(adjustment.opacity * 255), 255, 255, 255));
        // The intermediate bitmap has been drawn into result and is no longer needed.
        bitmap.recycle();
        // With a focus effect the blur is not spread over the whole image; blurredMask uses it
        // instead.
        if (adjustment.blur > 0 && !hasEffect(adjustment)) {
            result = blur(result, result.getWidth(), result.getHeight(), blurRadius(adjustment.blur, result, 1));
        }
        return result;
    }

    // rotates hues by degrees, keeping luminance
    static float[] hueMatrix(float degrees) {
        // A 4x5 ColorMatrix in row order R, G, B, A, built from the luminance weights 0.213, 0.715
        // and 0.072. At 0 degrees c is 1 and s is 0, so the first row reduces to 1, 0, 0 and the
        // whole matrix is the identity.
        float c = (float) Math.cos(Math.toRadians(degrees)), s = (float) Math.sin(Math.toRadians(degrees));
        float r = 0.213f, g = 0.715f, b = 0.072f;
        return new float[]{
                r + c * (1 - r) - s * r, g - c * g - s * g, b - c * b + s * (1 - b), 0, 0,
                r - c * r + s * 0.143f, g + c * (1 - g) + s * 0.140f, b - c * b - s * 0.283f, 0, 0,
                r - c * r - s * (1 - r), g - c * g + s * g, b + c * (1 - b) + s * b, 0, 0,
                0, 0, 0, 1, 0};
    }

    // radius in preview pixels, scaled to the image and to the bitmap it runs on
    static int blurRadius(int radius, Bitmap image, float scale) {
        // Scales the radius by the image's longest side over PREVIEW_SIZE, divided by scale for a
        // smaller target. Radius 12 on a 1440-pixel image with scale 1 gives 12 × 1440 / 360 = 48,
        // while on the 360-pixel preview it stays 12. The result is never below 1.
        return Math.max(1, Math.round(radius * Math.max(image.getWidth(), image.getHeight()) / (PREVIEW_SIZE * scale)));
    }

    Bitmap blur(Bitmap image, int width, int height, int radius) {
        jp.wasabeef.blurry.internal.BlurFactor blurFactor = new jp.wasabeef.blurry.internal.BlurFactor();
        blurFactor.width = width;
        blurFactor.height = height;
        blurFactor.radius = radius;
        return jp.wasabeef.blurry.internal.Blur.of(getActivity(), image, blurFactor);
    }

    // the blurred copy the focus effect shows, BITMAP_SCALE times smaller than the image
    Bitmap blurredMask(Bitmap image, PhotoAdjustment adjustment) {
        float scale = GradientMaskRenderer.BITMAP_SCALE;
        // Ceil rounds the sizes up so a leftover column or row still gets a pixel. The slider's
        // blur is used when it is set, FOCUS_BLUR otherwise, and the radius shrinks by the same
        // scale as the mask.
        return blur(image, (int) Math.ceil(image.getWidth() / scale), (int) Math.ceil(image.getHeight() / scale),
                blurRadius(adjustment.blur > 0 ? adjustment.blur : FOCUS_BLUR, image, scale));
    }

    // the same effect for an image of width x height
    static EffectSettings scaledEffect(EffectSettings effect, int width, int height) {
        EffectSettings scaled = new EffectSettings(effect.mode, width, height);
        float sx = width / (float) effect.width, sy = height / (float) effect.height;
        scaled.matrix.set(effect.matrix);
        // Together these make S·M·S⁻¹, where sx and sy are the new size over the old. Points go
        // back to the old size, move by M, then scale up again, so a 10-pixel shift at 360 wide
        // becomes 40 pixels at 1440.
        scaled.matrix.preScale(1 / sx, 1 / sy);
        scaled.matrix.postScale(sx, sy);
        scaled.update();
        return scaled;
    }

    Bitmap render() {
        // The same steps as the preview, run on the full-size source.
        Bitmap result = adjust(source, settings);
        if (hasEffect(settings)) {
            int width = result.getWidth(), height = result.getHeight();
            // The effect is converted from preview pixels to the result's size before the blurred
            // mask is drawn over the result.
            GradientMaskRenderer.drawGradientLayer(new Canvas(result), blurredMask(result, settings), width, height,
                    scaledEffect(settings.effect, width, height));
        }
        return result;
    }

    void showPanel(int index) {
        // An index of -1 hides every panel.
        for (int n = 0; n < panels.length; n++) panels[n].setVisibility(n == index ? View.VISIBLE : View.GONE);
    }

    void setEffect(EffectSettings.EffectMode mode) {
        // A new effect is made only when the mode changes, so picking the current mode again keeps
        // the shape where it was moved. New effects are sized to the preview.
        if (settings.effect == null || settings.effect.mode != mode) {
            settings.effect = new EffectSettings(mode, preview.getWidth(), preview.getHeight());
        }
        refresh();
    }

    public boolean handleBack() {
        for (View panel : panels) {
            // Back closes an open panel and returns true; false lets the caller handle it.
            if (panel.getVisibility() == View.VISIBLE) {
                showPanel(-1);
                return true;
            }
        }
        return false;
    }

    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.button_art_adjust) {
            showPanel(0);
        } else if (id == R.id.button_art_filter) {
            showPanel(1);
        } else if (id == R.id.button_art_focus) {
            showPanel(2);
        } else if (id == R.id.button_focus_none) {
            setEffect(EffectSettings.EffectMode.NONE);
        } else if (id == R.id.button_focus_linear) {
            setEffect(EffectSettings.EffectMode.LINEAR);
        } else if (id == R.id.button_focus_radial) {
            setEffect(EffectSettings.EffectMode.RADIAL);
        } else if (id == R.id.button_art_reset) {
            // The filter is zeroed separately after reset.
            settings.reset();
            settings.filter = 0;
            updateControls();
        } else if (id == R.id.button_art_cancel) {
            showPanel(-1);
            listener.onCancel();
        } else if (id == R.id.button_art_apply) {
            showPanel(-1);
            // The listener gets a separate PhotoAdjustment object built from settings.
            listener.onApply(render(), new PhotoAdjustment(settings));
        }
    }

    // a filter button
    @Override
    public void onClick(View view) {
        settings.filter = (Integer) view.getTag();
        updateControls();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores the changes made by updateControls.
        if (updating) return;
        switch ((Integer) seekBar.getTag()) {
            case 0: settings.setBrightness(progress); break;
            case 1: settings.setContrast(progress); break;
            case 2: settings.setSaturation(progress); break;
            case 3: settings.setHue(progress); break;
            case 4: settings.setTemperature(progress); break;
            case 5: settings.setTint(progress); break;
            case 6: settings.setVignette(progress); break;
            case 7: settings.setBlur(progress); break;
            default: settings.setOpacity(progress); break;
        }
        // refresh skips the redraw when nothing it compares has changed.
        refresh();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
