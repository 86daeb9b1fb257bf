package com.bramerel.collage.musically.grid.framelibrary;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.d_2;
import com.bramerel.collage.musically.grid.canvas.CanvasItemView;
import com.bramerel.collage.musically.grid.canvas.ItemData;
import com.bramerel.collage.musically.grid.canvas.ItemMatrix;
import com.bramerel.collage.musically.grid.canvas.TextData;
import com.bramerel.collage.musically.grid.canvas.TextItemView;
import com.bramerel.collage.musically.grid.canvas.TextStickerManager;
import com.bramerel.collage.musically.grid.collage.ImageUtils;
import com.bramerel.collage.musically.grid.collage.SaveActivity;
import com.bramerel.collage.musically.grid.collage.TouchTransformer;
import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.image.BitmapDecoder;
import com.bramerel.collage.musically.grid.image.PatternLoader;
import com.bramerel.collage.musically.grid.frames.FrameTable;
import com.bramerel.collage.musically.grid.loader.AdConfig;
import com.bramerel.collage.musically.grid.loader.BaseAsyncTask;
import com.bramerel.collage.musically.grid.squareartlibrary.PhotoAdjustment;
import com.bramerel.collage.musically.grid.squareartlibrary.SquareArtFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerData;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerManager;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;

import dsa.love.photo.frames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity's fields hold the bitmaps and matrices that FrameView reads on every draw, so
 * FrameView, the seek bar and dialog listeners, the loader callback and the save task all read and
 * replace the same objects rather than private copies.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameActivity extends FragmentActivity
{
    // ////////////////////////////////////////////////////////////////////
    // members
    private static final int[] PINK_FOOTER_ICONS = new int[]{R.drawable.ic_frame_pic_pink, R.drawable.square_tools_pink, R.drawable.collage_border_pink,
            R.drawable.collage_blur_pink};
    
    /**
     * Both icon arrays are indexed by tab number 0 to 3, in the same order as tabButtons;
     * selectTab gives an unselected tab its pink icon and the selected tab its white icon on a red
     * background.
     */
    private static final int[] WHITE_FOOTER_ICONS = new int[]{R.drawable.ic_frame_pic_white, R.drawable.square_tools, R.drawable.collage_border, R.drawable.collage_blur};
    
    private Animation slideInLeft, slideOutLeft, slideInRight, slideOutRight;
    
    StickerManager stickerController;
    
    /**
     * Request code of the gallery pick whose result is still loading, or -1 when none is pending;
     * onActivityResult sets it before handing the result to the loader, and ImageReadyCallback
     * reads and clears it.
     */
    private int pendingRequest;
    
    FrameLayout stickerContainer;
    
    TextStickerManager textController;
    
    Context context;
    
    private CropFragment cropFragment;
    
    protected static final String TAG = FrameActivity.class.getSimpleName();
    
    /**
     * Action codes passed to SaveImageTask and compared in its onPostExecute; the footer save
     * button sends ACTION_OPEN and the save dialog sends ACTION_SAVE.
     */
    int ACTION_SAVE = 4, ACTION_SHARE = 5, ACTION_OPEN = 3;
    
    private final int REQUEST_GALLERY_BACKGROUND = 221, REQUEST_GALLERY_IMAGE = 443;
    
    private FrameAdapter frameAdapter;
    
    ArrayList<FrameItem> frameList;
    
    PatternLoader imageLoader;
    
    private RecyclerView.LayoutManager frameLayoutManager;
    
    private RecyclerView frameRecycler;
    
    /**
     * originalBitmap is the photo; sourceBitmap is the background, and is the very same object as
     * the photo until loadBackground replaces it; frameBitmap is the mask layer the photo is
     * clipped to; overlayBitmap is the frame artwork drawn on top; artBitmap, when set, is a
     * blurred or square-art version drawn in place of the photo.
     */
    Bitmap sourceBitmap, frameBitmap, overlayBitmap, originalBitmap, blurredBitmap;
    
    /**
     * imageMatrix maps photo pixels to the screen; backgroundMatrix, overlayMatrix and frameMatrix
     * do the same for the background, overlay and mask, and FrameView.resetLayout rebuilds all
     * four.
     */
    Matrix imageMatrix, backgroundMatrix, overlayMatrix, frameMatrix;
    
    /**
     * maxSize is replaced in onCreate by the MAX_SIZE extra. imageMode stays 2 in the shown code,
     * and drawContent and openCrop use artBitmap only when imageMode is 0 or 2.
     */
    int maxSize = 600, imageMode = 2;
    
    AdView adView;
    
    Button[] tabButtons;
    
    android.support.v7.app.AlertDialog dialog;
    
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    
    private TextView blurText;
    
    CropFragment.CropListener cropListener;
    
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    
    PatternLoader.LoadListener loadListener;
    
    RelativeLayout mainLayout;
    
    Bitmap artBitmap;
    
    private float statusBarHeight;
    
    private int selectedTab, footerHeight;
    
    /**
     * frameIndex indexes frameList; 0 means no frame, in which case the photo is drawn alone,
     * contain-fitted, and touches on FrameView are not consumed.
     */
    int screenWidth, screenHeight, frameIndex = 1;
    
    FrameView frameView;
    
    SquareArtFragment squareArtFragment;
    
    PhotoAdjustment squareArtSettings;
    
    /**
     * Set in onCreate to 92 dp and 140 dp in pixels; with a display density of 3 they become 276
     * and 420.
     */
    float topOffset;
    
    float bottomOffset;
    
    ViewFlipper flipper;
    
    boolean firstLaunch;
    
    final int LOAD_ACTION = 1;
    
    FragmentActivity activity;
    
    private final int REQUEST_INTERSTITIAL = 357;
    
    /**
     * The constructor runs before onCreate, so it only sets defaults and creates the listener
     * objects; views, bitmaps and screen size are filled in by onCreate.
     */
    public FrameActivity()
    {
        selectedTab = -1;
        activity = this;
        firstLaunch = true;
        context = this;
        cropListener = new CropFragment.CropListener()
        {
            // The crop rectangle comes back in photo pixels and is applied through
            // FrameView.cropPhoto, which also re-fits the photo into the frame; the fragment is
            // then removed.
            @Override
            public void onCrop(int left, int top, int right, int bottom)
            {
                frameView.cropPhoto(left, top, right, bottom);
                cropFragment.setBitmap(null);
                getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
            }
            
            @Override
            public void onCancel()
            {
                getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
            }
        };
        imageMode = 2;
        loadListener = new ImageReadyCallback();
        tempMatrix = new Matrix();
        tempMatrix2 = new Matrix();
        screenWidth = screenHeight = 0;
        frameIndex = 1;
        pendingRequest = -1;
        seekBarListener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                final int id = seekBar.getId();
                int value = seekBar.getProgress();
                if (id == R.id.skb_pip_background)
                {
                    
                    // backgroundPaint draws the mask layer, and the photo is drawn into that layer
                    // with SRC_IN, which keeps the mask's alpha; lowering this bar therefore fades
                    // the photo inside the frame. Any alpha below 255 also makes saveToFile write
                    // a PNG.
                    frameView.backgroundPaint.setAlpha(value);
                    frameView.postInvalidate();
                }
                else if (id == R.id.skb_pip_foreground)
                {
                    
                    frameView.framePaint.setAlpha(value);
                    frameView.postInvalidate();
                }
                else if (id == R.id.pip_blur_seek_bar)
                {
                    
                    // The progress is divided by 4 and clamped to 0..25. Example: progress 60
                    // gives 15; progress 120 gives 30, clamped to 25. The label shows the
                    // whole-number radius.
                    float blurValue = (float)value / 4.0F;
                    blurValue = blurValue > 25 ? 25 : blurValue;
                    blurValue = blurValue < 0 ? 0 : blurValue;
                    blurText.setText("" + (int)blurValue);
                    frameView.setBlur((int)blurValue);
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }
        };
    }
    
    /**
     * Receives PatternLoader's completion after a gallery pick and reads the picked file from
     * imageLoader.filePath, so it relies on imageLoader being the loader that handleResult was
     * called on.
     */
    class ImageReadyCallback implements PatternLoader.LoadListener
    {
        @Override
        public void onImageLoaded()
        {
            // pendingRequest decides which bitmap the picked file replaces: the photo for
            // REQUEST_GALLERY_IMAGE, the background source for REQUEST_GALLERY_BACKGROUND. It is reset
            // to -1 on every path.
            int maxSize = ImageUtils.getMaxImageSize(context, 1, 600.0f);
            String filePath = imageLoader.filePath;
            if (pendingRequest == REQUEST_GALLERY_IMAGE)
            {
                Bitmap tempBitmap = BitmapDecoder.decodeFile(filePath, maxSize);
                if (tempBitmap == null)
                {
                    pendingRequest = -1;
                    return;
                }
                // The new photo is decoded before the old one is recycled, so a failed decode
                // keeps the current photo. artBitmap was made from the old photo and would
                // otherwise still be drawn in its place, so it is discarded.
                if (originalBitmap != null) originalBitmap.recycle();
                originalBitmap = tempBitmap;
                if (artBitmap != null) artBitmap.recycle();
                artBitmap = null;
                if (frameView != null)
                {
                    frameView.resetLayout();
                    frameView.invalidate();
                }
                pendingRequest = -1;
            }
            // This branch runs only when the photo branch above did not, since that branch has
            // already set pendingRequest to -1.
            if (pendingRequest == REQUEST_GALLERY_BACKGROUND) loadBackground(filePath, maxSize);
            
            // resetLayout rebuilds every matrix for the new bitmap sizes; the background branch
            // relies on it for a backgroundMatrix that matches the new background's width.
            if (frameView != null)
            {
                frameView.resetLayout();
                frameView.invalidate();
            }
            pendingRequest = -1;
        }
    }
    
    class FrameSelectListener implements FrameAdapter.OnFrameSelectedListener
    {
        
        @Override
        public void onSelectionChanged(int position, boolean force)
        {
            // Re-selecting the current frame is ignored unless force is set, so its bitmaps are
            // not decoded again.
            if (frameIndex != position || force)
            {
                selectFrame(position);
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A window feature must be requested before any content is set, or the platform throws, so
        // this comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        topOffset = 92.0f * dm.density;
        bottomOffset = 140.0f * dm.density;
        
        // The photo path and decode limit come from the launching intent. If the photo cannot be
        // decoded, an error toast is shown and the activity finishes before any view is built.
        Bundle extras = getIntent().getExtras();
        String filePath = extras.getString("selectedImagePath");
        maxSize = extras.getInt("MAX_SIZE");
        originalBitmap = BitmapDecoder.decodeFile(filePath, maxSize);
        if (originalBitmap == null)
        {
            Toast toast = Toast.makeText(context, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
            
        }
        // sourceBitmap starts as the photo itself; drawContent skips the background while the two
        // are the same object.
        setSourceBitmap(originalBitmap);
        
        WindowManager wm = getWindowManager();
        // The screen size must be known before FrameView is built, because its constructor and
        // resetLayout size everything from screenWidth and screenHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            Display disp = wm.getDefaultDisplay();
            Point size = new Point();
            disp.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        else
        {
            Display d = wm.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }
        frameRecycler = findViewById(R.id.pip_recyler);
        
        frameRecycler.setHasFixedSize(true);
        frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(frameLayoutManager);
        frameList = new ArrayList<FrameItem>();
        // frameList must be filled before selectFrame, which reads frameList.get(frameIndex).
        loadFrames();
        frameAdapter = new FrameAdapter(frameList);
        frameAdapter.setListener(new FrameSelectListener());
        // frameView is still null here, so this call only decodes frame 1's overlay and mask. That
        // order is needed: FrameView's constructor calls resetLayout, which returns without doing
        // anything while frameBitmap is null.
        selectFrame(frameIndex);
        frameRecycler.setAdapter(frameAdapter);
        frameAdapter.selectItem(1, false);
        mainLayout = findViewById(R.id.layout_pip_main);
        statusBarHeight = d_2.g.a(this);
        frameView = new FrameView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // FrameView is added at wrap size and centred in the main layout; its drawing uses screen
        // coordinates derived from the full screen size.
        mainLayout.addView(frameView, params);
        flipper = findViewById(R.id.pip_view_flipper);
        
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        // Called only after flipper and the four animations exist; it highlights the frame tab and
        // shows panel 0.
        switchPanel(0);
        // In ad-free mode the banner is hidden and no interstitial is created, so interstitialAd
        // stays null; onActivityResult checks ad-free mode again before showing one.
        if (AdConfig.isAdFree(context))
        {
            
            adView = findViewById(R.id.pip_editor_id);
            adView.setVisibility(View.GONE);
        }
        else
        {
            adView = findViewById(R.id.pip_editor_id);
            adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
        
        stickerContainer = findViewById(R.id.sticker_view_container);
        stickerContainer.bringToFront();
        // Every view later added to the sticker container, sticker or text, gets a touch-up
        // listener through HierarchyListener.
        stickerContainer.setOnHierarchyChangeListener(new HierarchyListener());
        flipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        
        final View footer = findViewById(R.id.pip_footer);
        // The footer's height is known only after the first layout pass. The listener removes
        // itself after one call; until then resetLayout uses the header_height dimension in its
        // place.
        footer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // removeOnGlobalLayoutListener exists from API 16; older versions only have the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    footer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    footer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                footerHeight = footer.getHeight();
            }
        });
        // Each bringToFront moves that view to the end of its parent's child list, so it is drawn
        // above its siblings; the order of these calls decides what ends up on top.
        footer.bringToFront();
        
        findViewById(R.id.pip_header).bringToFront();
        
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        
        findViewById(textContainerId).bringToFront();
        textController = new TextStickerManager();
        findViewById(stickerContainerId).bringToFront();
        stickerController = new StickerManager();
        
        // After recreation, the text and sticker fragments are restored into the sticker
        // container.
        if (savedInstanceState != null)
        {
            if (textController != null) textController.restoreTextFragment(activity, stickerContainer, textContainerId);
            if (stickerController != null) stickerController.restoreStickers(activity, stickerContainer);
        }
        
        ((SeekBar)findViewById(R.id.skb_pip_foreground)).setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar)findViewById(R.id.skb_pip_background)).setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar)findViewById(R.id.pip_blur_seek_bar)).setOnSeekBarChangeListener(seekBarListener);
        blurText = findViewById(R.id.pip_blur_text_view);
        // squareArtSettings must exist before initSquareArt, which may pass it to an already
        // existing fragment.
        squareArtSettings = new PhotoAdjustment();
        initSquareArt();
    }
    
    /**
     * The crop view shows artBitmap when it can be drawn, otherwise the photo. A fragment found by
     * its tag, for example after recreation, is reused and gets the listener again; the chosen
     * rectangle comes back through cropListener.
     */
    void openCrop()
    {
        findViewById(R.id.crop_fragment_container).bringToFront();
        cropFragment = (CropFragment)getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null)
        {
            cropFragment = new CropFragment();
            cropFragment.setListener(cropListener);
            // artBitmap has the photo's size, since setBlur and cropPhoto keep it the same size,
            // so a rectangle chosen on it is valid for the photo too.
            if (artBitmap != null && !artBitmap.isRecycled() && (imageMode == 0 || imageMode == 2)) cropFragment.setBitmap(artBitmap);
            else cropFragment.setBitmap(originalBitmap);
            cropFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container, cropFragment, "crop_fragment").commitAllowingStateLoss();
        }
        else
        {
            cropFragment.setListener(cropListener);
            if (artBitmap != null && !artBitmap.isRecycled() && (imageMode == 0 || imageMode == 2)) cropFragment.setBitmap(artBitmap);
            else cropFragment.setBitmap(originalBitmap);
        }
    }
    
    // ////////////////////////////////////////////////////////////////////
    
    void initImageLoader()
    {
        // A new loader is made on each call; its listener routes finished loads to
        // ImageReadyCallback.
        imageLoader = new PatternLoader(this);
        imageLoader.setListener(loadListener);
    }
    
    // ////////////////////////////////////////////////////////////////////
    
    public void refreshSquareArt()
    {
        // The fragment gets the unedited photo and the last applied settings, so adjustments start
        // again from the original pixels.
        squareArtFragment.setBitmap(originalBitmap, squareArtSettings);
        toggleSquareArt(true);
    }
    
    /**
     * A negative index is treated as 0. Index 0 keeps the previously loaded overlay and mask,
     * which resetLayout still reads for sizes and offsets, along with frameList entry 0. Larger
     * indexes are clamped to the last entry: with 12 frames, 20 becomes 11.
     */
    private void selectFrame(int index)
    {
        
        if (index < 0) index = 0;
        if (index == 0)
        {
            frameIndex = index;
            if (frameView != null)
            {
                frameView.resetLayout();
                frameView.invalidate();
            }
        }
        else
        {
            frameIndex = index > frameList.size() - 1 ? frameList.size() - 1 : index;
            if (overlayBitmap != null) overlayBitmap.recycle();
            overlayBitmap = BitmapFactory.decodeResource(getResources(), frameList.get(frameIndex).overlayResId);
            if (frameBitmap != null) frameBitmap.recycle();
            // The mask goes through decodeFrameBitmap, which keeps only the resource's size: the
            // result is an opaque black rectangle of the same width and height.
            frameBitmap = decodeFrameBitmap(frameList.get(frameIndex).maskResId);
            if (frameView != null)
            {
                frameView.resetLayout();
                frameView.invalidate();
            }
            ImageUtils.logMemory(context);
        }
    }
    
    /**
     * Container ids that the text and sticker controllers use to place their fragments.
     */
    int stickerContainerId = R.id.sticker_grid_fragment_container;
    
    int textContainerId = R.id.pip_text_view_fragment_container;
    
    // ////////////////////////////////////////////////////////////////////
    class FrameView extends View
    {
        private ScaleGestureDetector scaleDetector;
        
        float availableWidth;
        
        private float availableHeight;
        
        /**
         * Upper bound passed to ImageUtils.getMaxImageSize in saveToFile; the export's longer side
         * is set to the value that call returns.
         */
        int maxExportSize = 1280;
        
        /**
         * The photo's on-screen bounds, recomputed from imageMatrix by updateMatrix.
         */
        RectF imageRect = new RectF();
        
        float viewWidth, viewHeight; // View's size
        
        RectF imageBounds = new RectF();
        
        private int activePointerId = MotionEvent.INVALID_POINTER_ID;
        
        /**
         * On-screen rectangle of the mask, set by resetLayout; a drag starts only when the first
         * finger lands inside it.
         */
        RectF frameBounds = new RectF();
        
        /**
         * minScale is the smallest scale ScaleListener lets the photo reach.
         */
        float lastTouchX, lastTouchY, minScale = 0.05f;
        
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        
        
        private float fitScale;// The initial scale to fit the bitmap to the
                               // screen
        

        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        
        float[] centerPoints = new float[2];// Temporary center point float array
        

        RectF clipRect = new RectF();// For clipping the canvas
        
        /**
         * Set on every first-finger down; while true, ACTION_MOVE returns false and the photo does
         * not move.
         */
        boolean outsideTouch = true;
        
        float[] matrixValues = new float[9];
        
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        
        float imageWidth, imageHeight;
        
        float[] pointBuffer = new float[2];
        
        PointF centerPoint = new PointF();
        
        boolean scaling = false;
        
        /**
         * Screen position of the overlay's top-left corner, set by resetLayout; fitMatrix adds it
         * to its centring shift and saveToFile uses it as the export origin when a frame is shown.
         */
        float offsetX, offsetY;
        
        private RectF frameRect = new RectF();
        
        float accumulatedScale = 0;
        
        float maxScale = 4;
        
        /**
         * Gesture events are passed to gestureTransform in onTouchEvent, but this callback does
         * nothing with them.
         */
        TouchTransformer.TransformListener frameListener = new TouchTransformer.TransformListener()
        {
            @Override
            public void onTransform(TouchTransformer view)
            {
                
            }
        };
        
        private TouchTransformer gestureTransform;
        
        Paint guidePaint = new Paint();
        
        Path verticalGuide, horizontalGuide;
        
        /**
         * maskPaint uses SRC_IN, so the photo keeps pixels only where the mask layer already has
         * alpha. The guide stroke is a fifteenth of... a hundred-and-twentieth of the screen
         * width, for example 9 px on a 1080-wide screen, with dashes of the same length; a zero or
         * negative result falls back to 5.
         */
        public FrameView(Context context)
        {
            super(context);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            availableWidth = screenWidth;
            updateSize();
            resetLayout();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            imageWidth = originalBitmap.getWidth();
            imageHeight = originalBitmap.getHeight();
            verticalGuide = new Path();
            horizontalGuide = new Path();
            gestureTransform = new TouchTransformer(frameListener);
            frameRect.set(0, 0, imageWidth, imageHeight);
            float thickness = screenWidth / 120.0f;
            if (thickness <= 0) thickness = 5;
            guidePaint.setStrokeWidth(thickness);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{thickness, thickness}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);
        }
        
        /**
         * Builds a dashed cross through the photo centre in photo coordinates, each line reaching
         * a fifth of the photo beyond both edges. Example: a 1000x800 photo gets a vertical line
         * at x 500 from y -160 to 960.
         */
        private void resetGuides()
        {
            verticalGuide.reset();
            horizontalGuide.reset();
            verticalGuide.moveTo(imageWidth / 2, -imageHeight / 5.0F);
            verticalGuide.lineTo(imageWidth / 2, imageHeight * 6 / 5.0F);
            horizontalGuide.moveTo(-imageWidth / 5.0F, imageHeight / 2.0F);
            horizontalGuide.lineTo(imageWidth * 6 / 5.0F, imageHeight / 2.0F);
        }
        
        /**
         * Called after each drag or pinch step: refreshes the photo's screen bounds, then
         * re-applies the photo transform to the sticker and text views.
         */
        private void updateMatrix()
        {
            imageRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
            imageMatrix.mapRect(imageRect);
            imageBounds.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
            applyMatrix(computeMatrix());
        }
        
        /**
         * Cover-fits a bitmap to the view and adds the overlay offset. Example: a 1080x1500 view
         * and a 600x600 bitmap give scale max(1.8, 2.5) = 2.5, a 1500x1500 result, and a shift of
         * (-210 + offsetX, 0 + offsetY).
         */
        void fitMatrix(Matrix m, float bitmapWidth, float bitmapHeight)
        {
            float scale;
            m.reset();
            scale = Math.max(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
            float translateX = (viewWidth - (scale * bitmapWidth)) / 2 + offsetX;
            float translateY = (viewHeight - (scale * bitmapHeight)) / 2 + offsetY;
            m.postScale(scale, scale);
            m.postTranslate(translateX, translateY);
        }
        
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // The factor is the change since the previous scale event. It is clamped to 0.1..5
                // per event and applied around the mask's centre, not between the fingers.
                float scale = detector.getScaleFactor();
                float[] pivots;
                if (detector.isInProgress())
                {
                    pivots = getFrameCenter();
                    scale = Math.max(0.1f, Math.min(scale, 5.0f));
                    imageMatrix.postScale(scale, scale, pivots[0], pivots[1]);
                }
                else
                {
                    pivots = getFrameCenter();
                    scale = Math.max(0.1f, Math.min(scale, 5.0f));
                    imageMatrix.postScale(scale, scale, pivots[0], pivots[1]);
                }
                imageMatrix.getValues(matrixValues);
                // The photo's scale, which rotation and flips leave unchanged.
                float scaleValue = (float)Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);
                // If the scale is below minScale (0.05), the photo is scaled back up to it
                // around the same pivot.
                if (scaleValue < minScale)
                {
                    imageMatrix.postScale(minScale / scaleValue, minScale / scaleValue, pivots[0], pivots[1]);
                }
                
                updateMatrix();
                invalidate();
                
                return true;
            }
        }
        
        /**
         * Stores a copy of the applied settings in the activity, where refreshSquareArt hands them
         * back to the fragment next time.
         */
        void setSquareArtSettings(final PhotoAdjustment settings)
        {
            squareArtSettings = new PhotoAdjustment(settings);
        }
        
        /**
         * A negative radius becomes 0 and an unchanged radius does nothing. Otherwise the unedited
         * photo is blurred into artBitmap, which replaces any square-art result on screen and in
         * the crop view.
         */
        public void setBlur(int radius)
        {
            radius = radius < 0 ? 0 : radius;
            
            if (blurRadius != radius)
            {
                jp.wasabeef.blurry.internal.BlurFactor blurFactor = new jp.wasabeef.blurry.internal.BlurFactor();
                blurFactor.width = originalBitmap.getWidth();
                blurFactor.height = originalBitmap.getHeight();
                blurFactor.radius = radius;
                artBitmap = jp.wasabeef.blurry.internal.Blur.of(context, originalBitmap, blurFactor);
                blurRadius = radius;
                postInvalidate();
            }
        }
        
        public int blurRadius = 0;
        
        private int rotation = 0;
        
        /**
         * Codes: 0 re-fits the photo to the frame, 1 cover-fits it to the mask size, 2 and 3
         * rotate by +90 and -90 degrees, 4 flips left-right and 5 flips top-bottom. Rotations and
         * flips pivot on the photo's current on-screen centre; any other code only re-applies the
         * matrix and redraws.
         */
        public void transformImage(int param)
        {
            PointF p = getCenter();
            if (param == 0)
            {
                resetLayout();
            }
            else if (param == 1)
            {
                fitMatrix(imageMatrix, frameBitmap.getWidth(), frameBitmap.getHeight());
            }
            else if (param == 2)
            {
                rotation += 90;
                imageMatrix.postRotate(90, p.x, p.y);
            }
            else if (param == 3)
            {
                rotation -= 90;
                imageMatrix.postRotate(-90, p.x, p.y);
            }
            else if (param == 5)
            {
                imageMatrix.postScale(1, -1, p.x, p.y);
            }
            else if (param == 4)
            {
                imageMatrix.postScale(-1, 1, p.x, p.y);
            }
            // Sticker and text views follow the new photo transform through applyMatrix.
            applyMatrix(imageMatrix);
            postInvalidate();
        }
        
        /**
         * The view area is the full screen width and the screen height less bottomOffset. Example:
         * a 1920-pixel-tall screen at density 3 gives 1920 - 420 = 1500.
         */
        void updateSize()
        {
            viewWidth = screenWidth;
            viewHeight = screenHeight - bottomOffset;
        }
        
        /**
         * Needs the mask, photo and background bitmaps, and returns doing nothing while any is
         * null; overlayBitmap and frameList.get(frameIndex) are read too. It places the overlay
         * fitted to the free area, then the mask at its frame offset on the overlay, then the
         * photo scaled to cover the mask and centred on it.
         */
        public void resetLayout()
        {
            if (frameBitmap == null || originalBitmap == null || sourceBitmap == null) return;
            updateSize();
            
            rotation = 0;
            availableWidth = screenWidth;
            float fWidth = frameBitmap.getWidth();
            float fHeight = frameBitmap.getHeight();
            float bWidth = originalBitmap.getWidth();
            float bHeight = originalBitmap.getHeight();
            // Rotation and flips pivot on the centre of the current photo, which a replace changes.
            imageWidth = bWidth;
            imageHeight = bHeight;
            // The photo is scaled so it covers the whole mask. Example: a 600x600 mask and an
            // 800x600 photo give max(0.75, 1.0) = 1, so the scaled photo is 800x600.
            float scale = Math.max(fWidth / bWidth, fHeight / bHeight);
            // Before the footer has been measured, footerHeight is 0 and the header_height
            // dimension is subtracted in its place.
            float offset = footerHeight == 0 ? getResources().getDimension(R.dimen.header_height) : footerHeight;
            
            availableHeight = screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - statusBarHeight - getResources().getDimension(R.dimen.header_height) - offset;
            
            // A frame that fits the full width is fitted by width and sits at offsetX 0, since
            // updateSize sets viewWidth to screenWidth; otherwise it is fitted by height and
            // centred horizontally. Example: height 1400 and a 1000x1500 overlay give fitScale ≈
            // 0.933 and offsetX ≈ 540 - 466.7 = 73.3 on a 1080-wide screen.
            if (isWideFrame())
            {
                fitScale = availableWidth / (float)overlayBitmap.getWidth();
                offsetX = (int)((screenWidth - viewWidth) / 2.0f);
            }
            else
            {
                fitScale = availableHeight / (float)overlayBitmap.getHeight();
                offsetX = screenWidth / 2.0f - ((float)overlayBitmap.getWidth() * fitScale / 2.0f);
            }
            // The overlay is centred vertically on the screen height plus statusBarHeight.
            offsetY = (screenHeight + statusBarHeight) / 2.0f - ((float)overlayBitmap.getHeight()) * fitScale / 2.0f;
            // With no frame the photo is contain-fitted in the view and placed below topOffset.
            // Example: a 1080x1500 view and a 2000x1000 photo give 0.54, an on-screen size of
            // 1080x540 and a top edge at topOffset + 480.
            if (frameIndex == 0)
            {
                float containScale = Math.min(viewWidth / bWidth, viewHeight / bHeight);
                if (imageMatrix == null) imageMatrix = new Matrix();
                imageMatrix.reset();
                imageMatrix.postScale(containScale, containScale);
                imageMatrix.postTranslate((viewWidth - (containScale * bWidth)) / 2, topOffset + (viewHeight - (containScale * bHeight)) / 2);
            }
            else
            {
                if (imageMatrix == null) imageMatrix = new Matrix();
                imageMatrix.reset();
                imageMatrix.postScale(scale, scale);
            }
            // This is the centering shift of the cover-scaled photo over the mask. With the
            // example above, shiftX = -(800 - 600) / 2 = -100 and shiftY = 0.
            float shiftX = -((scale * bWidth) - fWidth) / 2.0f;
            float shiftY = -((scale * bHeight) - fHeight) / 2.0f;
            overlayMatrix = new Matrix();
            overlayMatrix.reset();
            overlayMatrix.postScale(fitScale, fitScale);
            overlayMatrix.postTranslate(offsetX, offsetY);
            float backgroundScale = availableWidth / (float)sourceBitmap.getWidth();
            backgroundMatrix = new Matrix();
            backgroundMatrix.reset();
            backgroundMatrix.postScale(backgroundScale, backgroundScale);
            backgroundMatrix.postTranslate(offsetX, offsetY);
            frameMatrix = new Matrix();
            frameMatrix.reset();
            frameMatrix.postScale(fitScale, fitScale);
            // The cover scale maps photo pixels to mask pixels and fitScale maps mask pixels to
            // the screen, so the photo gets both, in that order.
            if (frameIndex != 0)
            {
                imageMatrix.postScale(fitScale, fitScale);
            }
            // FrameItem offsets are in overlay pixels, so they are scaled by fitScale and added to
            // the overlay's origin. Example: offsetX 120, fitScale 0.5 and an overlay at x 73 put
            // the mask at x 133.
            float frameX = offsetX + (frameList.get(frameIndex).offsetX * fitScale);
            float frameY = (frameList.get(frameIndex).offsetY * fitScale) + offsetY;
            frameMatrix.postTranslate(frameX, frameY);
            // The centring shift is in mask pixels, so it is scaled too: with the example above
            // and fitScale 0.5, the photo starts 50 px left of the mask.
            if (frameIndex != 0) imageMatrix.postTranslate(frameX + shiftX * fitScale, frameY + shiftY * fitScale);
            frameBounds.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
            frameMatrix.mapRect(frameBounds);
            // Sticker and text views get the new photo transform, and matrixValues is refreshed
            // from the rebuilt matrix.
            applyMatrix(computeMatrix());
            imageMatrix.getValues(matrixValues);
        }
        
        /**
         * Maps the photo's centre through imageMatrix; the returned PointF is a shared field, so
         * the next call overwrites it.
         */
        PointF getCenter()
        {
            if (centerPoint == null) centerPoint = new PointF();
            if (pointBuffer == null) pointBuffer = new float[2];
            pointBuffer[0] = imageWidth / 2;
            pointBuffer[1] = imageHeight / 2;
            imageMatrix.mapPoints(pointBuffer);
            centerPoint.set(pointBuffer[0], pointBuffer[1]);
            return centerPoint;
        }
        
        /**
         * Maps the mask's centre through frameMatrix into a shared array that the next call
         * overwrites.
         */
        float[] getFrameCenter()
        {
            centerPoints[0] = (float)frameBitmap.getWidth() / 2;
            centerPoints[1] = (float)frameBitmap.getHeight() / 2;
            frameMatrix.mapPoints(centerPoints);
            return centerPoints;
        }
        
        /**
         * The third and fourth arguments are used as right and bottom edges, clamped to the image
         * size, so the width is right - left. Example: left 100 and right 2000 on a 1200-wide image give right
         * 1200 and a width of 1100. An empty or inverted rectangle returns with nothing changed.
         */
        public void cropPhoto(int left, int top, int right, int bottom)
        {
            Bitmap old = originalBitmap;
            right = right > imageWidth ? (int)imageWidth : right;
            bottom = bottom > imageHeight ? (int)imageHeight : bottom;
            if (((right - left) <= 0) || (bottom - top) <= 0) return;
            // Below API 12 the crop is drawn into a new bitmap by cropBitmap.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
            {
                originalBitmap = cropBitmap(old, left, top, right - left, bottom - top, false);
            }
            else
            {
                // Bitmap.createBitmap can hand back the source itself when the rectangle covers
                // the whole image, which is why the old photo is recycled only when a different
                // object came back.
                originalBitmap = Bitmap.createBitmap(old, left, top, right - left, bottom - top);
            }
            if (old != originalBitmap) old.recycle();
            // A blur or art result, which the crop view showed, is cut to the same rectangle.
            if (artBitmap != null && !artBitmap.isRecycled()) artBitmap = Bitmap.createBitmap(artBitmap, left, top, right - left, bottom - top);
            // The photo's new size is stored, then transformImage(0) runs resetLayout, so the
            // cropped photo is fitted into the frame again.
            imageHeight = originalBitmap.getHeight();
            imageWidth = originalBitmap.getWidth();
            frameRect.set(0, 0, imageWidth, imageHeight);
            updateSize();
            resetGuides();
            transformImage(0);
        }
        
        /**
         * True when the overlay, scaled to the available width, also fits the available height.
         * Example: width 1080 and a 1000x1500 overlay need a height of 1620; with 1400 available
         * it returns false and resetLayout fits by height.
         */
        public boolean isWideFrame()
        {
            float scale = availableWidth / (float)overlayBitmap.getWidth();
            return availableHeight >= scale * (float)overlayBitmap.getHeight();
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            boolean consume = false;
            
            // Both gesture helpers see every event before the drag handling, so a pinch works next
            // to a one-finger drag.
            gestureTransform.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            int action = event.getAction();
            int actionCode = action & MotionEvent.ACTION_MASK;
            consume = true;
            // With no frame the method returns false, so this view gets no further events of that
            // gesture and the photo cannot be dragged.
            if (frameIndex != 0)
            {
                switch (actionCode)
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        final float x = event.getX();
                        final float y = event.getY();
                        lastTouchX = x;
                        lastTouchY = y;
                        activePointerId = event.getPointerId(0);
                        
                        // A touch outside the mask rectangle leaves the photo in place for the
                        // rest of that gesture.
                        if (x < frameBounds.left || x > frameBounds.right || y < frameBounds.top || y > frameBounds.bottom)
                        {
                            outsideTouch = true;
                        }
                        else outsideTouch = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        if (!outsideTouch)
                        {
                            int pointerIndex = event.findPointerIndex(activePointerId);
                            // Each move shifts the photo by the distance since the previous event,
                            // then stores the new point as the reference.
                            final float deltaX, deltaY, currentX = event.getX(pointerIndex), currentY = event.getY(pointerIndex);
                            deltaX = currentX - lastTouchX;
                            deltaY = currentY - lastTouchY;
                            imageMatrix.postTranslate(deltaX, deltaY);
                            updateMatrix();
                            lastTouchX = currentX;
                            lastTouchY = currentY;
                            invalidate();
                            break;
                        }
                        // a drag that started outside the frame is not consumed
                        return false;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        activePointerId = MotionEvent.INVALID_POINTER_ID;
                        scaling = false;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    {
                        accumulatedScale = 0;
                        scaling = false;
                        // The index of the finger that lifted is packed into the action. Example:
                        // action 0x0106 is ACTION_POINTER_UP (6) for pointer index (0x0106 &
                        // 0xff00) >> 8 = 1.
                        int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerIndex);
                        if (pointerId == activePointerId)
                        {
                            // When the tracked finger lifts, tracking moves to the other of the
                            // first two fingers and the reference point is reset to it, so the
                            // next move does not jump.
                            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                            lastTouchX = event.getX(newPointerIndex);
                            lastTouchY = event.getY(newPointerIndex);
                            activePointerId = event.getPointerId(newPointerIndex);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            else consume = false;
            return consume;
        }
        
        @Override
        public void onDraw(Canvas canvas)
        {
            drawContent(canvas);
        }
        
        /**
         * Draws, in order, the loaded background, then the photo clipped to the mask, then the
         * frame overlay, all in screen coordinates; saveToFile calls it with a canvas whose matrix
         * shifts and scales those coordinates into the export bitmap.
         */
        private void drawContent(Canvas canvas)
        {
            // A loaded background lies under everything the photo layer lets through.
            if (sourceBitmap != originalBitmap && sourceBitmap != null && !sourceBitmap.isRecycled()) canvas.drawBitmap(sourceBitmap, backgroundMatrix, null);
            if (frameIndex != 0)
            {
                clipRect.set(0, 0, screenWidth, screenHeight);
                if (frameBitmap != null && !frameBitmap.isRecycled())
                {
                    // the photo is drawn into the frame mask (SRC_IN)
                    int layer = canvas.saveLayer(clipRect, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    // The mask is drawn first as the layer's destination; the photo drawn with
                    // SRC_IN then keeps only the pixels where the mask has alpha, scaled by that
                    // alpha. The separate layer keeps the background already drawn from acting as
                    // destination too.
                    canvas.drawBitmap(frameBitmap, frameMatrix, backgroundPaint);
                    if (originalBitmap != null && !originalBitmap.isRecycled())
                    {
                        if (artBitmap != null && !artBitmap.isRecycled() && (imageMode == 0 || imageMode == 2))
                        {
                            canvas.drawBitmap(artBitmap, imageMatrix, maskPaint);
                        }
                        else
                        {
                            canvas.drawBitmap(originalBitmap, imageMatrix, maskPaint);
                        }
                    }
                    canvas.restoreToCount(layer);
                    
                }
                // The overlay is drawn after the layer is merged, over both photo and background,
                // faded by the foreground seek bar through framePaint.
                if (overlayBitmap != null && !overlayBitmap.isRecycled()) canvas.drawBitmap(overlayBitmap, overlayMatrix, framePaint);
                
            }
            else
            {
                // With no frame the photo is drawn directly with framePaint, so the foreground
                // seek bar fades the photo itself.
                if (originalBitmap != null && !originalBitmap.isRecycled())
                {
                    
                    if (artBitmap != null && !artBitmap.isRecycled() && (imageMode == 0 || imageMode == 2))
                    {
                        
                        canvas.drawBitmap(artBitmap, imageMatrix, framePaint);
                        
                    }
                    else
                    {
                        canvas.drawBitmap(originalBitmap, imageMatrix, framePaint);
                        
                    }
                }
            }
        }
        
        /**
         * Runs on SaveImageTask's background thread: renders the current edit into a new bitmap,
         * writes it under external storage, recycles the bitmap and returns the file path, or null
         * when writing fails.
         */
        private String saveToFile()
        {
            Bitmap bitmap;
            Canvas canvas;
            float scale = 1.0f, originX = 0, originY = 0;
            // This local limit comes from ImageUtils with maxExportSize and hides the activity's
            // maxSize field.
            int maxSize = ImageUtils.getMaxImageSize(context, 1, maxExportSize);
            if (frameIndex == 0)
            {
                float absWidth = originalBitmap.getWidth();
                float absHeight = originalBitmap.getHeight();
                float containScale = Math.min(viewWidth / absWidth, viewHeight / absHeight);
                originX = (viewWidth - (containScale * absWidth)) / 2;
                originY = topOffset + (viewHeight - (containScale * absHeight)) / 2;
                int width = (int)(absWidth * containScale);
                int height = (int)(absHeight * containScale);
                // This scale makes the longer side of the on-screen photo equal to maxSize.
                // Example: a 1080x1600 view and a 2000x1000 photo give containScale = min(0.54, 1.6) =
                // 0.54 and an on-screen size of 1080x540. With maxSize 1280 the scale is 1280 /
                // 1080 ≈ 1.185 and the export is 1280x640.
                scale = (float)maxSize / (float)Math.max(height, width);
                int destWidth = (int)(width * scale), destHeight = (int)(height * scale);
                // A scale that truncates a side to 0 falls back to the on-screen size for that
                // side.
                destWidth = destWidth > 0 ? destWidth : width;
                destHeight = destHeight > 0 ? destHeight : height;
                bitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                Matrix tmpMatrix = new Matrix();
                tmpMatrix.reset();
                tmpMatrix.postTranslate(-originX, -originY);
                tmpMatrix.postScale(scale, scale);
                canvas.setMatrix(tmpMatrix);
            }
            else
            {
                // With a frame the export covers the overlay: its origin is the overlay's top-left
                // and its size is the overlay size times frameScale, scaled so the longer side
                // equals maxSize. Example: a 1000x1500 overlay at fitScale 0.933 is 933x1400 on
                // screen; with maxSize 1280 the scale is about 0.914 and the output is 853x1280.
                originX = offsetX;
                originY = offsetY;
                float width = overlayBitmap.getWidth(), height = overlayBitmap.getHeight();
                // noinspection SuspiciousNameCombination
                float frameScale = isWideFrame() ? Math.min(viewWidth / width, viewHeight / height) : fitScale;
                int destWidth = (int)(width * frameScale), destHeight = (int)(frameScale * height);
                scale = (float)maxSize / (float)Math.max(destHeight, destWidth);
                destWidth = (int)(destWidth * scale);
                destHeight = (int)(destHeight * scale);
                destWidth = destWidth > 0 ? destWidth : (int)(width * frameScale);
                destHeight = destHeight > 0 ? destHeight : (int)(height * frameScale);
                bitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                Matrix tmpMatrix = new Matrix();
                tmpMatrix.reset();
                tmpMatrix.postTranslate(-originX, -originY);
                tmpMatrix.postScale(scale, scale);
                canvas.setMatrix(tmpMatrix);
            }
            // The canvas matrix moves the origin to (0, 0) and then scales, so drawContent's
            // screen coordinates land inside the output bitmap.
            drawContent(canvas);
            // Stickers and text are drawn on top in child order; each child sets its own canvas
            // matrix, its canvas matrix followed by the same origin shift and scale, replacing the
            // previous one.
            for (int i = 0; i < stickerContainer.getChildCount(); i++)
            {
                Matrix tmpMatrix = new Matrix();
                View child = stickerContainer.getChildAt(i);
                
                if (child instanceof StickerView)
                {
                    StickerView stickerView = (StickerView)child;
                    StickerData data = stickerView.getStickerData();
                    tmpMatrix.set(data.getCanvasMatrix());
                    tmpMatrix.postTranslate(-originX, -originY);
                    tmpMatrix.postScale(scale, scale);
                    canvas.setMatrix(tmpMatrix);
                    if (stickerView.stickerBitmap != null && !stickerView.stickerBitmap.isRecycled()) canvas.drawBitmap(stickerView.stickerBitmap, data.xPos, data.yPos, stickerView.stickerPaint);
                }
                else if (child instanceof TextItemView)
                {
                    TextItemView textView = (TextItemView)child;
                    TextData textData = textView.getTextData();
                    // Text still at its default position keeps an identity matrix before the shift
                    // and scale.
                    if (!textData.isDefaultPosition()) tmpMatrix.set(textData.getCanvasMatrix());
                    tmpMatrix.postTranslate(-originX, -originY);
                    tmpMatrix.postScale(scale, scale);
                    canvas.setMatrix(tmpMatrix);
                    TextStickerManager.drawText(canvas, textData, screenWidth);
                }
            }
            // A faded overlay or mask leaves transparent pixels, so the output is written as PNG;
            // otherwise as JPEG at quality 90.
            boolean alphaLayer = frameView.framePaint.getAlpha() < 255 || frameView.backgroundPaint.getAlpha() < 255 ? true : false;
            // The file name is the current time in milliseconds, under the directory named by
            // R.string.directory in external storage; missing parent folders are created first.
            String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + String.valueOf(System.currentTimeMillis()) + (alphaLayer ? ".png" : ".jpg");
            File photo = new File(path);
            File parent = photo.getParentFile();
            parent.mkdirs();
            try (FileOutputStream outStream = new FileOutputStream(path))
            {
                boolean written;
                if (alphaLayer) written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                else written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                // A failed write returns null in place of the path.
                outStream.flush();
                if (!written) path = null;
                
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                path = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                path = null;
            }
            // The export bitmap is recycled whether or not the write succeeded.
            bitmap.recycle();
            return path;
        }
    };
    
    /**
     * For each child of the sticker container with a saved matrix, the view's new matrix is its
     * base matrix followed by the given photo matrix, so stickers and text move with the photo.
     * Children without a saved matrix are left alone. A null matrix or an empty container does
     * nothing, and each child must be a CanvasItemView.
     */
    void applyMatrix(Matrix matrix)
    {
        if (matrix == null || stickerContainer == null || stickerContainer.getChildCount() <= 0) return;
        int size = stickerContainer.getChildCount();
        
        for (int i = 0; i < size; i++)
        {
            CanvasItemView view = (CanvasItemView)stickerContainer.getChildAt(i);
            final ItemData data = view.getData();
            final ItemMatrix backupMatrix = data.getSavedMatrix();
            
            if (backupMatrix != null)
            {
                view.setMatrix(backupMatrix);
                ItemMatrix tmpMatrix = new ItemMatrix(data.getBaseMatrix());
                tmpMatrix.postConcat(matrix);
                view.setMatrix(tmpMatrix);
                view.postInvalidate();
            }
        }
    }
    
    /**
     * The controllers and the container are re-created if missing, then the text controller
     * restores its views into the container.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (textController == null) textController = new TextStickerManager();
        if (stickerController == null) stickerController = new StickerManager();
        if (stickerContainer == null)
        {
            stickerContainer = findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }
        if (textController != null) textController.restoreInstanceState(activity, savedInstanceState, stickerContainer, textContainerId, null);
    }
    
    /**
     * Attaches a touch-up listener to each view added to the sticker container.
     */
    class HierarchyListener implements ViewGroup.OnHierarchyChangeListener
    {
        
        @Override
        public void onChildViewAdded(View parent, View child)
        {
            ((CanvasItemView)child).setOnDecorateViewTouchUp(new DecorateTouchListener());
        }
        
        @Override
        public void onChildViewRemoved(View parent, View child)
        {
            
        }
        
        class DecorateTouchListener implements CanvasItemView.DecorateTouchUpListener
        {
            
            @Override
            public void onTouchUp(ItemData data)
            {
                // When a sticker or text item is released, the current photo transform is stored
                // as its canvas matrix; computeMatrix returns a shared Matrix object that later
                // calls overwrite.
                data.setCanvasMatrix(computeMatrix());
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (textController != null) textController.saveInstanceState(outState, stickerContainer, null);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Back is handled by the first layer that can close: the crop view, the text fragment, the
     * text edit fragment, the sticker fragment, then a selected sticker or text item. Only when
     * none of them acts does it fall through to the square-art view and the panels.
     */
    @Override
    public void onBackPressed()
    {
        if (stickerController == null) stickerController = new StickerManager();
        if (textController == null) textController = new TextStickerManager();
        if (cropFragment != null && cropFragment.isVisible())
        {
            cropFragment.cancel();
        }
        else if ((textController == null || !textController.closeTextFragment(activity)) && (textController == null || !textController.closeEditFragment(activity))
                && (stickerController == null || !stickerController.closeStickerFragment())
                && (textController == null || stickerContainer == null || !TextStickerManager.clearSelection(stickerContainer)))
        {
            // The square-art view handles back first; only when it declines is it hidden.
            if (squareArtFragment != null && squareArtFragment.isVisible())
            {
                if (!squareArtFragment.handleBack()) toggleSquareArt(false);
            }
            else if (flipper.getDisplayedChild() != 4)
            {
                // From any tool panel, back switches to panel 4, where no tab is highlighted; back
                // on panel 4 asks whether to save.
                switchPanel(4);
            }
            else
            {
                showSaveDialog();
            }
        }
    }
    
    Matrix tempMatrix = new Matrix(), tempMatrix2 = new Matrix();
    
    /**
     * Returns a copy of imageMatrix held in the shared tempMatrix; tempMatrix2 was just reset, so
     * the concatenation leaves the copy equal to imageMatrix. The next call overwrites the same
     * object.
     */
    Matrix computeMatrix()
    {
        this.tempMatrix.reset();
        this.tempMatrix2.reset();
        tempMatrix.set(imageMatrix);
        tempMatrix.postConcat(tempMatrix2);
        return tempMatrix;
    }
    
    /**
     * width and height give the output size, not end points. The source is drawn shifted by
     * (-x, -y), so the output starts at (x, y), and parts beyond the source stay transparent.
     */
    public static Bitmap cropBitmap(Bitmap b, int x, int y, int width, int height, boolean filterBitmap)
    {
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(cropped);
        Paint paint = new Paint();
        paint.setFilterBitmap(filterBitmap);
        can.drawBitmap(b, -x, -y, paint);
        return cropped;
    }
    
    /**
     * Decodes the picked background at half the limit, crops it to a centred square, then blurs it
     * into sourceBitmap with a radius that grows with its width.
     */
    private void loadBackground(String path, int maxSize)
    {
        // Until a background is loaded, sourceBitmap is the photo itself, which must stay.
        if (sourceBitmap != null && sourceBitmap != originalBitmap) sourceBitmap.recycle();
        Bitmap tempBitmap = BitmapDecoder.decodeFile(path, maxSize / 2);
        if (tempBitmap != null)
        {
            sourceBitmap = tempBitmap;
            // crop to a centered square, then blur it
            Bitmap cropBitmap = null;
            if (sourceBitmap.getWidth() > sourceBitmap.getHeight())
            {
                // Example: an 800x600 image gives moveX = 400 - 300 = 100 and a 600x600 square
                // from its middle; a square image is left uncropped.
                int moveX = sourceBitmap.getWidth() / 2 - (sourceBitmap.getHeight() / 2);
                cropBitmap = cropBitmap(sourceBitmap, moveX, 0, sourceBitmap.getHeight(), sourceBitmap.getHeight(), false);
            }
            else if (sourceBitmap.getWidth() < sourceBitmap.getHeight())
            {
                int moveY = sourceBitmap.getHeight() / 2 - (sourceBitmap.getWidth() / 2);
                cropBitmap = cropBitmap(sourceBitmap, 0, moveY, sourceBitmap.getWidth(), sourceBitmap.getWidth(), false);
            }
            if (cropBitmap != null && sourceBitmap != cropBitmap)
            {
                if (sourceBitmap != null) sourceBitmap.recycle();
                sourceBitmap = cropBitmap;
            }
            if (blurredBitmap != null) blurredBitmap.recycle();
            blurredBitmap = null;
            // The radius is 9 per 400 pixels of width, since sqrt(w * w / 160000) = w / 400,
            // rounded, with a minimum of 2. Example: width 600 gives 13.5, rounded to 14; width 50
            // gives 1.125, rounded to 1 and raised to 2.
            float size = sourceBitmap.getWidth() * sourceBitmap.getWidth();
            float radius = 9 * (float)Math.sqrt(size / (float)(400 * 400));
            radius = Math.round(radius);
            radius = radius < 2 ? 2 : radius;
            if (context != null)
            {
                jp.wasabeef.blurry.internal.BlurFactor blurFactor = new jp.wasabeef.blurry.internal.BlurFactor();
                blurFactor.width = sourceBitmap.getWidth();
                blurFactor.height = sourceBitmap.getHeight();
                blurFactor.radius = (int)radius;
                // The blurred result replaces sourceBitmap; resetLayout, which ImageReadyCallback
                // runs next, scales its width to the available width.
                sourceBitmap = jp.wasabeef.blurry.internal.Blur.of(context, sourceBitmap, blurFactor);
            }
        }
    }
    
    /**
     * Click handler for the editor buttons: tool panels are shown with switchPanel, photo changes
     * go to FrameView.transformImage, and other ids are handed to the square-art fragment while it
     * is visible.
     */
    public void myClickHandler(View view)
    {
        final int id = view.getId();
        if (id == R.id.button_pip_replace)
        {
            // The third item, "Cancel", matches neither branch in PickImageListener, so choosing
            // it only closes the dialog.
            final CharSequence[] items = {getString(R.string.pip_lib_foreground), getString(R.string.pip_lib_background), "Cancel"};
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.pip_lib_select_image));
            builder.setItems(items, new PickImageListener());
            builder.create().show();
        }
        else if (id == R.id.button_pip_sticker)
        {
            switchPanel(4);
            if (stickerController != null) stickerController.openStickerFragment(activity, stickerContainer, stickerContainerId);
        }
        else if (id == R.id.button_pip_text)
        {
            switchPanel(4);
            if (textController != null) textController.openTextFragment(activity, stickerContainer, textContainerId);
        }
        else if (id == R.id.button_pip_adj)
        {
            switchPanel(4);
            refreshSquareArt();
        }
        else if (id == R.id.button_pip)
        {
            switchPanel(0);
        }
        else if (id == R.id.button_save_pip_image)
        {
            // The footer save button sends ACTION_OPEN, which leads to the save screen after
            // writing.
            new SaveImageTask().execute(ACTION_OPEN);
        }
        else if (id == R.id.button_cancel_pip_image)
        {
            showSaveDialog();
        }
        else if (id == R.id.button_pip_layout)
        {
            switchPanel(1);
        }
        else if (id == R.id.button_straighten_rotate_left)
        {
            frameView.transformImage(3);
        }
        else if (id == R.id.button_straighten_rotate_right)
        {
            frameView.transformImage(2);
        }
        else if (id == R.id.button_straighten_flip_horizontal)
        {
            frameView.transformImage(4);
        }
        else if (id == R.id.button_straighten_flip_vertical)
        {
            frameView.transformImage(5);
        }
        else if (id == R.id.nocrop_center)
        {
            frameView.transformImage(0);
        }
        else if (id == R.id.button_pip_crop)
        {
            openCrop();
        }
        else if (id == R.id.button_pip_blur)
        {
            switchPanel(3);
        }
        else if (id == R.id.button_pip_blender)
        {
            switchPanel(2);
        }
        else if (squareArtFragment != null && squareArtFragment.isVisible())
        {
            // Ids not matched above reach the square-art fragment only while it is visible;
            // otherwise the click is ignored.
            squareArtFragment.myClickHandler(view);
        }
    }
    
    /**
     * Creates the square-art fragment once, reusing one found by its tag after recreation, hides
     * it at once and connects its apply and cancel callbacks; exceptions from the fragment
     * transactions are ignored.
     */
    void initSquareArt()
    {
        if (squareArtFragment == null)
        {
            
            squareArtFragment = (SquareArtFragment)getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (squareArtFragment == null)
            {
                squareArtFragment = new SquareArtFragment();
                squareArtFragment.setArguments(getIntent().getExtras());
                try
                {
                    
                    getSupportFragmentManager().beginTransaction().add(R.id.pip_effect_fragment_container, squareArtFragment, "FULL_FRAGMENT").commitAllowingStateLoss();
                }
                catch (Exception ex)
                {
                }
            }
            else
            {
                // A reused fragment gets the photo now; a new one gets it when refreshSquareArt
                // runs.
                squareArtFragment.setBitmap(originalBitmap, squareArtSettings);
            }
            try
            {
                
                getSupportFragmentManager().beginTransaction().hide(squareArtFragment).commitAllowingStateLoss();
            }
            catch (Exception ex)
            {
            }
            squareArtFragment.setListener(new SquareArtFragment.SquareArtListener()
            {
                
                @Override
                public void onApply(Bitmap bitmap, PhotoAdjustment settings)
                {
                    // The result becomes artBitmap, which drawContent draws in place of the photo
                    // while imageMode is 0 or 2.
                    artBitmap = bitmap;
                    frameView.setSquareArtSettings(settings);
                    frameView.postInvalidate();
                    getSupportFragmentManager().beginTransaction().hide(squareArtFragment).commitAllowingStateLoss();
                    frameView.postInvalidate();
                }
                
                @Override
                public void onCancel()
                {
                    toggleSquareArt(false);
                    frameView.postInvalidate();
                }
            });
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }
    
    /**
     * Shows the fragment only when it is hidden and hides it only when it is visible; its
     * container is brought to the front in both cases.
     */
    void toggleSquareArt(boolean visible)
    {
        if (visible && squareArtFragment.isHidden())
        
        {
            getSupportFragmentManager().beginTransaction().show(squareArtFragment).commitAllowingStateLoss();
        }
        if (!visible && squareArtFragment.isVisible()) getSupportFragmentManager().beginTransaction().hide(squareArtFragment).commitAllowingStateLoss();
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
        
    }
    
    /**
     * Panels 0 to 3 match the tab buttons button_pip, button_pip_layout, button_pip_blender and
     * button_pip_blur, and panel 4 has no tab. The tab highlight is updated before the early
     * return, so re-selecting the current panel still highlights its tab. Panel 0 always slides in
     * from the left and panel 4 from the right; panel 1 comes from the right only when leaving
     * panel 0, panels 2 and 3 from the left only when leaving panel 4. A null flipper or another
     * index does nothing.
     */
    void switchPanel(int panelIndex)
    {
        if (flipper != null)
        {
            final int oldIndex = flipper.getDisplayedChild();
            if (panelIndex == 0)
            {
                selectTab(0);
                if (oldIndex == 0) return;
                else
                {
                    flipper.setInAnimation(slideInLeft);
                    flipper.setOutAnimation(slideOutRight);
                    flipper.setDisplayedChild(0);
                }
            }
            if (panelIndex == 1)
            {
                selectTab(1);
                if (oldIndex == 1) return;
                else
                {
                    if (oldIndex == 0)
                    {
                        flipper.setInAnimation(slideInRight);
                        flipper.setOutAnimation(slideOutLeft);
                    }
                    else
                    {
                        flipper.setInAnimation(slideInLeft);
                        flipper.setOutAnimation(slideOutRight);
                    }
                    flipper.setDisplayedChild(1);
                }
            }
            if (panelIndex == 2)
            {
                selectTab(2);
                if (oldIndex == 2) return;
                else
                {
                    if (oldIndex == 4)
                    {
                        flipper.setInAnimation(slideInLeft);
                        flipper.setOutAnimation(slideOutRight);
                    }
                    else
                    {
                        flipper.setInAnimation(slideInRight);
                        flipper.setOutAnimation(slideOutLeft);
                    }
                    flipper.setDisplayedChild(2);
                }
            }
            if (panelIndex == 3)
            {
                selectTab(3);
                if (oldIndex == 3) return;
                else
                {
                    if (oldIndex == 4)
                    {
                        flipper.setInAnimation(slideInLeft);
                        flipper.setOutAnimation(slideOutRight);
                    }
                    else
                    {
                        flipper.setInAnimation(slideInRight);
                        flipper.setOutAnimation(slideOutLeft);
                    }
                    flipper.setDisplayedChild(3);
                }
            }
            if (panelIndex == 4)
            {
                selectTab(-1);
                if (oldIndex == 4) return;
                else
                {
                    flipper.setInAnimation(slideInRight);
                    flipper.setOutAnimation(slideOutLeft);
                    flipper.setDisplayedChild(4);
                }
            }
        }
    }
    
    /**
     * The four tab buttons are looked up on first use. The previously selected tab goes back to
     * the pink icon on the footer background, and the new one, if the index is 0 or more, gets the
     * white icon on red; -1 only clears the highlight.
     */
    private void selectTab(int tabIndex)
    {
        if (tabButtons == null)
        {
            tabButtons = new Button[4];
            tabButtons[0] = findViewById(R.id.button_pip);
            tabButtons[1] = findViewById(R.id.button_pip_layout);
            tabButtons[2] = findViewById(R.id.button_pip_blender);
            tabButtons[3] = findViewById(R.id.button_pip_blur);
        }
        if (selectedTab >= 0)
        {
            Button b = tabButtons[selectedTab];
            b.setBackgroundResource(R.drawable.collage_footer_button);
            b.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, PINK_FOOTER_ICONS[selectedTab]), null, null);
            b.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        }
        if (tabIndex >= 0)
        {
            tabButtons[tabIndex].setBackgroundResource(R.color.red_main);
            tabButtons[tabIndex].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, WHITE_FOOTER_ICONS[tabIndex]), null, null);
            tabButtons[tabIndex].setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        selectedTab = tabIndex;
    }
    
    public void setSourceBitmap(Bitmap b)
    {
        sourceBitmap = b;
    }
    
    /**
     * Copies FrameTable.frames in order; selectFrame and resetLayout index this list, including
     * entry 0 for the no-frame case.
     */
    private void loadFrames()
    {
        for (FrameItem frame : FrameTable.frames)
        {
            frameList.add(frame);
        }
    }
    
    /**
     * Returning from the save screen shows an interstitial unless ad-free; gallery picks are
     * handled only with RESULT_OK, so a cancelled pick leaves pendingRequest as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INTERSTITIAL)
        {
            if (!AdConfig.isAdFree(context))
            {
                
                BitmapDecoder.showInterstitial(interstitialAd, this, "FRAME_ACT");
            }
        }
        // The loader can be missing if the activity was recreated while the picker was open, so
        // one is made before handing over the result.
        if (resultCode == RESULT_OK)
        {
            if (imageLoader == null) initImageLoader();
            if (requestCode == REQUEST_GALLERY_IMAGE)
            {
                // pendingRequest is set before handleResult, because ImageReadyCallback reads it
                // to decide which bitmap the file replaces.
                pendingRequest = REQUEST_GALLERY_IMAGE;
                imageLoader.handleResult(data);
            }
            if (requestCode == REQUEST_GALLERY_BACKGROUND)
            {
                pendingRequest = REQUEST_GALLERY_BACKGROUND;
                imageLoader.handleResult(data);
            }
        }
    }
    
    /**
     * Item 0 picks a new photo and item 1 a background; a fresh loader is made before each picker
     * is launched.
     */
    class PickImageListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int item)
        {
            if (item == 0)
            {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                initImageLoader();
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY_IMAGE);
            }
            if (item == 1)
            {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                initImageLoader();
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY_BACKGROUND);
            }
        }
    }
    
    /**
     * The input bitmap is recycled; the result is an opaque black bitmap of the same size.
     */
    private Bitmap makeBlackBitmap(final Bitmap b)
    {
        Bitmap result = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(result);
        can.drawColor(Color.BLACK);
        b.recycle();
        return result;
    }
    
    Bitmap decodeFrameBitmap(final int resourceId)
    {
        return makeBlackBitmap(BitmapFactory.decodeResource(getResources(), resourceId));
    }
    
    /**
     * The main bitmaps are recycled and cleared when the activity is destroyed; while no
     * background is loaded, sourceBitmap and originalBitmap are the same object.
     */
    @Override
    public void onDestroy()
    {
        if (sourceBitmap != null) sourceBitmap.recycle();
        sourceBitmap = null;
        if (frameBitmap != null) frameBitmap.recycle();
        frameBitmap = null;
        if (overlayBitmap != null) overlayBitmap.recycle();
        overlayBitmap = null;
        if (originalBitmap != null) originalBitmap.recycle();
        originalBitmap = null;
        super.onDestroy();
    }
    
    /**
     * Adds a saved file to the media store: the constructor connects, the scan starts once the
     * connection is up, and the connection is closed when the scan completes.
     */
    final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
    {
        
        private MediaScannerConnection connection;
        
        private String filePath, mimeType;
        
        public MediaScanner(Context context, File file, String mimeType)
        {
            filePath = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }
        
        @Override
        public void onMediaScannerConnected()
        {
            connection.scanFile(filePath, mimeType);
        }
        
        @Override
        public void onScanCompleted(String path, Uri uri)
        {
            connection.disconnect();
        }
    }
    
    /**
     * Yes saves with ACTION_SAVE and closes the editor after writing, No only closes the dialog,
     * and the neutral button finishes without saving.
     */
    private void showSaveDialog()
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.save_image_lib_save_image_message)).setCancelable(true).setPositiveButton(getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                new SaveImageTask().execute(ACTION_SAVE);
            }
        }).setNegativeButton(getString(R.string.negative_dialog_button), new NoOpClickListener()).setNeutralButton(getString(R.string.save_image_lib_save_no), new FinishClickListener());
        
        dialog = builder.create();
        dialog.show();
    }
    
    class NoOpClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
        }
    }
    
    class FinishClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            finish();
        }
    }
    
    /**
     * Shows a progress dialog on the UI thread, renders and writes the image in doInBackground,
     * then acts on the stored action code in onPostExecute.
     */
    private class SaveImageTask extends BaseAsyncTask<Object, Object, Object>
    {
        private int savedAction = 0;
        
        private String imagePath = null;
        
        private ProgressDialog progressDialog;
        
        @Override
        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Saving image ...");
            progressDialog.show();
        }
        
        @Override
        protected Object doInBackground(Object... params)
        {
            // params[0] is the action code, one of ACTION_SAVE, ACTION_SHARE or ACTION_OPEN.
            if (params != null) savedAction = (Integer)params[0];
            imagePath = frameView.saveToFile();
            return null;
        }
        
        @Override
        protected void onPostExecute(Object result)
        {
            try
            {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
            }
            catch (Exception exc)
            {
            }
            // A failed write is told, and the editor stays open with nothing saved, shared or opened.
            if (imagePath == null)
            {
                Toast.makeText(context, getString(R.string.save_image_lib_save_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            // Save shows a toast and closes the editor. Share targets the Instagram app and falls
            // back to the save screen if that app cannot be started. Open goes straight to the
            // save screen. The written file is passed to the media scanner in every case.
            if (savedAction == ACTION_SAVE)
            {
                super.onPostExecute(result);
                Toast t = Toast.makeText(context, String.format(getString(R.string.save_image_lib_image_saved_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                t.show();
                new MediaScanner(getApplicationContext(), new File(imagePath), null);
                finish();
            }
            else if (savedAction == ACTION_SHARE)
            {
                try
                {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    Uri pictureUri = Uri.fromFile(new File(imagePath));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                }
                catch (Exception e)
                {
                    Toast t = Toast.makeText(context, getString(R.string.no_instagram_app), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                    openSaveScreen(imagePath);
                }
            }
            else if (savedAction == ACTION_OPEN)
            {
                openSaveScreen(imagePath);
            }
            new MediaScanner(getApplicationContext(), new File(imagePath), null);
        }
    }
    
    /**
     * Opens the save screen for the written file; it is started for result with
     * REQUEST_INTERSTITIAL, so coming back runs the interstitial branch of onActivityResult.
     */
    void openSaveScreen(String imagePath)
    {
        if (imagePath != null)
        {
            Intent i = new Intent(context, SaveActivity.class);
            i.putExtra("imagePath", imagePath);
            i.putExtra("folder", getString(R.string.directory));
            i.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
            i.putExtra("should_show_ads", !AdConfig.isAdFree(context));
            i.putExtra("show_inter_ad", true);
            startActivityForResult(i, REQUEST_INTERSTITIAL);
        }
    }
}
