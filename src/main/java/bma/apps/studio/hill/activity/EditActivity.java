/*
 * Loads the photo named by the "FINAL_URI" intent extra on a background task, cuts it to the
 * stored frame shape and adds it to editLayout as the first ShapeView. More photos go through the
 * gallery picker, the crop screen and a mask preview, where Done snapshots the preview and adds it
 * as another shape. Text and clip-art results from other activities become views in
 * stickerViewLayout, and effects apply to the shape last tapped. The ShapeStore.shapes list, the
 * selected view id, the isTap flag and the "prf_selected_frame_position" preference are shared
 * across these paths. On confirmation both layouts are combined into ShapeStore.finalBitmap before
 * FinalActivity starts.
 */
package bma.apps.studio.hill.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bma.apps.studio.hill.ShapeUtils.ShapeItem;
import bma.apps.studio.hill.ShapeUtils.ShapeView;
import bma.apps.studio.fruit.StickUtils.ClipArt;
import bma.apps.studio.fruit.StickUtils.StickerTextView;
import bma.apps.studio.fruit.StickUtils.StickerView;
import bma.apps.studio.hill.utils.AssetRegistry;
import bma.apps.studio.fruit.utils.ImageLoader;
import bma.apps.studio.fruit.utils.NewTouchImageView;
import bma.apps.studio.fruit.utils.PreferenceHelper;
import bma.apps.studio.hill.utils.ShapeStore;
import bma.apps.studio.fruit.utils.PathUtils;
import bma.apps.studio.fruit.activity.RuntimePermissionsActivity;
import bma.apps.studio.fruit.activity.SmileyActivity;
import bma.apps.studio.fruit.activity.AddtextActivity;
import bma.apps.studio.leaf.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.lyrebirdstudio.lyrebirdlibrary.e;
import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;
import com.standlib.imagetasklib.bitmaputils.MessageHelper;

public class EditActivity extends RuntimePermissionsActivity implements OnClickListener {

    /**
     * Unmasked photo that effects start from. addShape sets it to the new photo, and each shape
     * tap replaces it with that shape's stored mask bitmap.
     */
    Bitmap sourceBitmap;
    /**
     * Mutable ARGB_8888 copy of sourceBitmap. It is recopied before each effect, so whatever an
     * earlier effect left in it is thrown away.
     */
    Bitmap workingBitmap;
    /**
     * Both are decoded from the same cropped file. originalBitmap is shown first in the preview,
     * and croppedBitmap is shown again when an enabled mask thumbnail is picked.
     */
    Bitmap croppedBitmap, originalBitmap;
    Bitmap maskedBitmap,blendedBitmap;
    RecyclerView effectRecyclerView;
    /**
     * Built in applyEffect and attached to effectRecyclerView in showResult, only after
     * applyEffect returns.
     */
    e effectAdapter;
    /**
     * Written by the adapter's second listener with the position it reports.
     */
    int selectedEffect;
    ImageView backEffectButton;
    LinearLayout effectMenuLayout;

    LinearLayout frameNavButton;
    LinearLayout textNavButton;
    LinearLayout addMenuButton;
    LinearLayout effectNavButton;
    LinearLayout stickerNavButton;
    RelativeLayout editLayout;
    RelativeLayout stickerViewLayout;
    Activity activityRef;
    StickerTextView stickerTextView;
    ClipArt clipArtView;
    ImageView imageFrameView;
    RelativeLayout mainFrameLayout;
    RecyclerView frameRecyclerView;
    GalleryFrameAdapter galleryFrameAdapter;
    LinearLayout frameMenuLayout;
    ImageView backFrameButton;
    ImageView backButton;
    ImageView confirmNavButton;
    LinearLayout navigationMenuLayout;
    RelativeLayout photoFrameLayout;
    LinearLayout opacityShapeLayout;

    NewTouchImageView maskImageView;
    ImageView frameImageView;
    RecyclerView themeRecyclerView;
    ImageView doneButton;
    ImageView backPhotoEditButton;
    /**
     * Frame index passed to showFrame when the first image finishes loading.
     */
    int selectedFrame = 0;

    /**
     * Parsed from the launching intent. MaskFrameAdapter applies a mask choice only while this is
     * non-null.
     */
    Uri imageUri;
    Bitmap shapeBitmap;
    ShapeView shapeView;
    MaskFrameAdapter maskFrameAdapter;
    /**
     * Incremented before use, so the first shape gets id 1 and the next gets 2. The same id is
     * stored in its ShapeItem so clicks and effects can find it again.
     */
    int shapeCounter = 0;
    /**
     * Post-incremented, so the first clip art and the first text sticker each get id 0.
     */
    int clipArtCounter = 0;
    int stickerCounter = 0;
    /**
     * Id of the selected shape, or -1 after a tap on the empty edit area.
     */
    int viewId = 0;
    SeekBar opacitySeekBar;
    int selectedGalleryIndex = 0;
    int selectedMaskIndex = 0;
    /**
     * These three flags become true once any shape, clip art or text sticker is added. After that,
     * hideAllControls does its work.
     */
    boolean isShape = false;
    boolean isClipArt = false;
    boolean isSticker = false;
    /**
     * True only after a shape is tapped. Adding or tapping stickers and clip art, tapping the
     * background, or starting a new photo clears it, and both effect paths refuse to run while it
     * is false.
     */
    boolean isTap = false;
    AdRequest adRequest; // Google Ad
    AdView bannerAdView; // Google Ad



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);

        activityRef = this;
        // Views must be found before the load task and the layout managers below use them.
        initViews();

        try {
            final Intent intent = getIntent();
            if (intent != null) {
                // A missing extra, a parse error or a task start failure is caught below, and the
                // editor then stays without a photo.
                imageUri = Uri.parse(intent.getStringExtra("FINAL_URI"));

                // Decoding runs off the main thread. showResult then adds the first shape,
                // attaches both adapters and dismisses the progress dialog.
                new ImageLoadTask(imageUri).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only layout managers are set here. The frame and effect adapters are attached later in
        // showResult, once the bitmap exists.
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameRecyclerView.setLayoutManager(mLayoutManager2);

        LinearLayoutManager MyLayoutManager = new LinearLayoutManager(this);
        MyLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecyclerView.setLayoutManager(MyLayoutManager);
    }

    private void initViews() {
        bannerAdView = (AdView) findViewById(R.id.banner_adView); // Google Ad
        imageFrameView = (ImageView) findViewById(R.id.imageFrame);
        editLayout = (RelativeLayout) findViewById(R.id.relative_edit);
        photoFrameLayout = (RelativeLayout) findViewById(R.id.relLayout_PhotoFrame);
        mainFrameLayout = (RelativeLayout) findViewById(R.id.relLayout_MainFrame);
        stickerViewLayout = (RelativeLayout) findViewById(R.id.relative_stickerview);
        frameRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewFrame);
        effectRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewEffect);
        navigationMenuLayout = (LinearLayout) findViewById(R.id.layout_navigation_menu);
        frameMenuLayout = (LinearLayout) findViewById(R.id.layout_frame);
        effectMenuLayout = (LinearLayout) findViewById(R.id.layout_effect);
        opacityShapeLayout = (LinearLayout) findViewById(R.id.layout_opacity_shape);
        addMenuButton = (LinearLayout) findViewById(R.id.btn_addNAVMENU);
        frameNavButton = (LinearLayout) findViewById(R.id.btn_frameNAVMENU);
        effectNavButton = (LinearLayout) findViewById(R.id.btn_effectNAVMENU);
        stickerNavButton = (LinearLayout) findViewById(R.id.btn_stickerNAVMENU);
        textNavButton = (LinearLayout) findViewById(R.id.btn_textNAVMENU);
        confirmNavButton = (ImageView) findViewById(R.id.btn_confirmNAVMENU);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backFrameButton = (ImageView) findViewById(R.id.btn_back_frame);
        backEffectButton = (ImageView) findViewById(R.id.btn_back_effect);
        maskImageView = (NewTouchImageView) findViewById(R.id.imageview_Mask);
        frameImageView = (ImageView) findViewById(R.id.imageview_Frame);
        themeRecyclerView = (RecyclerView) findViewById(R.id.theme_recyclerview);
        backPhotoEditButton = (ImageView) findViewById(R.id.btn_BackPhotoEdit);
        doneButton = (ImageView) findViewById(R.id.btn_Done);

        // Every button and container registered here goes to the single onClick switch. The
        // opacity seek bar gets no listener here; it is handed to each shape, clip art and text
        // sticker view instead.
        doneButton.setOnClickListener(this);
        backPhotoEditButton.setOnClickListener(this);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity_shape);

        addMenuButton.setOnClickListener(this);
        frameNavButton.setOnClickListener(this);
        effectNavButton.setOnClickListener(this);
        stickerNavButton.setOnClickListener(this);
        textNavButton.setOnClickListener(this);
        confirmNavButton.setOnClickListener(this);
        backFrameButton.setOnClickListener(this);
        backEffectButton.setOnClickListener(this);

        navigationMenuLayout.setOnClickListener(this);
        frameMenuLayout.setOnClickListener(this);

        editLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids with no case fall through and do nothing.
        switch (v.getId()) {

            // Leaves the mask preview without adding a shape.
            case R.id.btn_BackPhotoEdit:
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_Done:
                // Snapshots maskImageView exactly as drawn, including any touch moves or zoom,
                // while the preview is still visible. addShape then cuts that snapshot to the
                // frame position stored in preferences.
                AssetRegistry.selectedPhoto = captureView(maskImageView);
                addShape(AssetRegistry.selectedPhoto);
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_addNAVMENU:
                isTap = false;
                // The limit counts every ShapeItem in ShapeStore.shapes, including the photo
                // loaded at start. So the start photo plus two more added photos blocks a fourth.
                // When allowed, a granted permission leads through onPermissionGranted(200) to
                // pickImage.
                selectedMaskPosition = 0;
                if (ShapeStore.shapes.size() == 3) {
                    MessageHelper.showMessage(getApplicationContext(), "Sorry, you can't add more than 3 photos");
                } else {
                    requestStoragePermissions();
                }
                break;
            case R.id.btn_frameNAVMENU:
                navigationMenuLayout.setVisibility(View.GONE);
                frameMenuLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_effectNAVMENU:
                // With only one child in editLayout the effect menu is refused. Otherwise a shape
                // must have been tapped since the last clear of isTap. The effect callback repeats
                // both checks.
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else if (isTap == false) {
                    Toast.makeText(getApplicationContext(), "Please Tap to Select Image",
                            Toast.LENGTH_SHORT).show();
                } else {
                    navigationMenuLayout.setVisibility(View.GONE);
                    effectMenuLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_back_frame:

                // Scrolls back to the start so the list opens at its first item next time.
                frameRecyclerView.scrollToPosition(0);
                frameMenuLayout.setVisibility(View.GONE);
                navigationMenuLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back_effect:

                effectRecyclerView.scrollToPosition(0);
                effectMenuLayout.setVisibility(View.GONE);
                navigationMenuLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_stickerNAVMENU:
                // Request code 3 sends the chosen category and index to addSmiley in
                // onActivityResult.
                Intent intentSmilyPicker = new Intent(getApplicationContext(), SmileyActivity.class);
                startActivityForResult(intentSmilyPicker, 3);

                break;
            case R.id.btn_textNAVMENU:
                // Control overlays are hidden before the text editor opens. Request code 2 returns
                // to addText.
                hideShapeControls();
                hideClipArtControls();
                hideStickerControls();
                startActivityForResult(new Intent(getApplicationContext(), AddtextActivity.class), 2);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirmNAVMENU:
                try {
                    // Custom confirmation dialog that cannot be dismissed by tapping outside it,
                    // so only YES or CANCEL closes it.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view2 = inflater.inflate(R.layout.native_dialoglayout, null);
                    TextView title = (TextView) view2.findViewById(R.id.txt_titleAlert);
                    TextView msg = (TextView) view2.findViewById(R.id.txt_titleMessage);
                    title.setText(R.string.native_confirmationtitle);
                    msg.setText(R.string.native_confirmmessage);
                    alertDialog.setView(view2);
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Every control overlay is hidden before ShapeStore.combineLayouts
                            // renders editLayout and stickerViewLayout. ShapeStore.finalBitmap is
                            // assigned before FinalActivity is started.
                            hideShapeControls();
                            hideStickerControls();
                            hideClipArtControls();

                            ShapeStore.finalBitmap = ShapeStore.combineLayouts(editLayout, stickerViewLayout);

                            Intent saveIntent = new Intent(EditActivity.this,
                                    FinalActivity.class);
                            startActivity(saveIntent);
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.relative_edit:
                // A tap on the empty edit area clears the selection: the opacity panel closes, and
                // the navigation menu shows unless the frame menu is open. isTap and viewId are
                // reset, so effects are refused until a shape is tapped again.
                opacityShapeLayout.setVisibility(View.GONE);

                if (frameMenuLayout.getVisibility() == View.VISIBLE) {
                    navigationMenuLayout.setVisibility(View.GONE);
                } else {
                    navigationMenuLayout.setVisibility(View.VISIBLE);
                }

                isTap = false;
                hideAllControls();

                setSelectedViewId(-1);
                break;

            case R.id.relative_stickerview:

                hideClipArtControls();
                break;

        }

    }

    private void showFrame(final int selectedFrameIndex) {

        // The index comes from an adapter position or from selectedFrame and must be within
        // AssetRegistry.frames.
        imageFrameView.setImageResource(AssetRegistry.frames[selectedFrameIndex]);
    }

    /**
     * Masked bitmap of the most recently added shape, used to build its ShapeView.
     */
    Bitmap rawBitmap;
    /**
     * Mask position of the last tapped shape. It is reset to 0 when adding a photo starts and in
     * onDestroy.
     */
    int selectedMaskPosition = 0;

    private void addShape(final Bitmap bitmap) {
        // This is the position MaskFrameAdapter stores when an enabled mask is picked. Preferences
        // persist, so the first photo uses whatever was stored last, or 0 if nothing was.
        final int position = PreferenceHelper
                .getInt(getApplicationContext(), "prf_selected_frame_position", 0);

        hideShapeControls();
        try {

            if (editLayout.getChildCount() != 0) {
                hideShapeControls();

            }

            sourceBitmap = bitmap;
            // The masked result is built at the input bitmap's own size; createMaskedBitmap
            // stretches the mask and overlay to fit.
            Bitmap newmaskedBitmap = createMaskedBitmap(position, bitmap);
            rawBitmap = newmaskedBitmap;

            // The shared opacity seek bar and the three menu layouts are handed to the new
            // ShapeView.
            shapeView = new ShapeView(getApplicationContext(), rawBitmap,
                    opacitySeekBar, opacityShapeLayout, navigationMenuLayout,
                    frameMenuLayout, effectMenuLayout);
            editLayout.addView(shapeView);
            shapeCounter++;
            // The view id equals the post-increment counter and is also written into the
            // ShapeItem. Click and effect lookups compare these two ids.
            shapeView.setId(shapeCounter);

            ShapeItem shapeItem = new ShapeItem();
            shapeItem.setImageView(shapeView.getImageView());
            shapeItem.setViewId(shapeCounter);
            // maskBitmap keeps the unfiltered input for later effects. The item's bitmap field,
            // set below to the same input, is replaced by effect output in applyEffect.
            shapeItem.setMaskBitmap(bitmap);

            shapeItem.setRawBitmap(rawBitmap);
            // The mask position is passed back to createMaskedBitmap when the shape is re-masked
            // after an effect.
            shapeItem.setMaskPosition(position);
            shapeItem.setBitmap(sourceBitmap);

            // Shared static list. Its size is what the three-photo limit checks, and onDestroy
            // clears it.
            ShapeStore.shapes.add(shapeItem);
            isShape = true;
            hideAllControls();

            // A tap selects this shape: it sets isTap, records the view id, and makes the matching
            // item's unfiltered mask bitmap the new sourceBitmap. The next effect therefore starts
            // from this shape's original photo, not from another shape's.
            shapeView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isTap = true;
                    hideAllControls();
                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {

                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenuLayout.setVisibility(View.VISIBLE);

                    }

                    for (int index = 0; index < ShapeStore.shapes.size(); index++) {
                        if (ShapeStore.shapes.get(index).getViewId() == v.getId()) {
                            int viewId = v.getId();
                            setSelectedViewId(viewId);
                            ShapeItem selectedShapeItem = ShapeStore.shapes
                                    .get(index);

                            sourceBitmap = selectedShapeItem.getMaskBitmap();

                            selectedMaskPosition = selectedShapeItem
                                    .getMaskPosition();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Cuts the photo to the frame's mask shape and draws the frame's overlay on top.
    public Bitmap createMaskedBitmap(final int selectedFramePosition, Bitmap imagebitmap) {
        // The mask and overlay for the frame index are decoded before the null check, so an index
        // out of range throws even when imagebitmap is null.
        Bitmap overlay = BitmapFactory.decodeResource(getResources(),
                AssetRegistry.shapeOverlays[selectedFramePosition]);
        Bitmap shapeMask = BitmapFactory.decodeResource(
                this.getResources(),
                AssetRegistry.shapeMasks[selectedFramePosition]);

        if (imagebitmap != null) {
            Bitmap resultBitmap = null;


            try {

                int imageWidth = imagebitmap.getWidth();
                int imageHeight = imagebitmap.getHeight();
                resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
                        Bitmap.Config.ARGB_8888);
                // Mask and overlay are stretched to the photo's exact size without keeping aspect
                // ratio. For example, a 500x500 mask on an 800x600 photo becomes 800x600.
                Bitmap scaledMask = Bitmap.createScaledBitmap(
                        shapeMask, imageWidth, imageHeight, true);

                Bitmap scaledOverlay = Bitmap.createScaledBitmap(overlay, imageWidth,
                        imageHeight, true);

                Canvas mCanvas = new Canvas(resultBitmap);
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps the photo already on the canvas only where the mask is opaque,
                // scaling each pixel's alpha by the mask's alpha. Mask alpha 0 makes the photo
                // pixel transparent, 255 keeps it, and about 128 halves its alpha.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                mCanvas.drawBitmap(imagebitmap, 0, 0, null);
                mCanvas.drawBitmap(scaledMask, 0, 0, mPaint);
                // With the xfermode cleared, the overlay is drawn with normal source-over blending
                // on top of the cut-out photo.
                mPaint.setXfermode(null);
                mCanvas.drawBitmap(scaledOverlay, 0, 0, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            return resultBitmap;
        }
        return null;
    }


    public void applyEffect() {


        try {

            // With no source bitmap nothing is built, and effectAdapter keeps its earlier value,
            // which is null on first load.
            if (sourceBitmap != null) {

                if (workingBitmap == null) {
                    // The workingBitmap copy is made mutable (second argument true) and only when
                    // none exists yet.
                    workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                // EffectFragment.a() runs only while the static EffectFragment.d is null, so later
                // calls skip it.
                if (EffectFragment.d == null) {
                    EffectFragment.a();
                }

                effectAdapter = new e(com.lyrebirdstudio.lyrebirdlibrary.b.a,
                        new e.a_2() {

                            @Override
                            public void a(int position) {
                                // The selection may have changed since the menu opened, so the
                                // same child-count and tap checks are made again here.
                                int viewId = getSelectedViewId();

                                if (editLayout.getChildCount() == 1) {
                                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                                } else if (isTap == false) {
                                    Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                                } else {
                                    // -1 means the background was tapped and no shape is selected,
                                    // so nothing changes.
                                    if (viewId != -1) {

                                        for (int index = 0; index < ShapeStore.shapes
                                                .size(); index++) {
                                            if (ShapeStore.shapes.get(index).getViewId() == viewId) {
                                                final ShapeItem selectedShapeItem = ShapeStore.shapes
                                                        .get(index);

                                                if (workingBitmap != null) {
                                                    // workingBitmap is recopied from sourceBitmap, the
                                                    // tapped shape's unfiltered photo, so earlier effect
                                                    // output is discarded. Choosing one item and then
                                                    // another leaves only the second item's processing
                                                    // on the copy.
                                                    workingBitmap = sourceBitmap
                                                            .copy(Bitmap.Config.ARGB_8888, true);
                                                }
                                                // Positions above 33 skip the EffectFragment.a call,
                                                // so the shape is rebuilt from the plain copy.
                                                if (position <= 33) {
                                                    EffectFragment.a(position,
                                                            workingBitmap);
                                                }

                                                // Only the item's bitmap is replaced; its maskBitmap
                                                // keeps the original for later effects.
                                                ShapeStore.shapes.get(index).setBitmap(
                                                        workingBitmap);

                                                // The shape is rebuilt from the stored bitmap using
                                                // the saved mask position, so it keeps the same
                                                // cut-out shape.
                                                shapeBitmap = createMaskedBitmap(
                                                        selectedShapeItem.getMaskPosition(),
                                                        selectedShapeItem.getBitmap());

                                                BitmapDrawable shapeDrawable = new BitmapDrawable(
                                                        getResources(),
                                                        shapeBitmap);
                                                ImageView shapeImageview = selectedShapeItem
                                                        .getImageView();

                                                shapeImageview.setBackground(null);
                                                shapeImageview
                                                        .setBackground(shapeDrawable);
                                                // Drawable alpha runs from 0 to 255 and is taken
                                                // directly from the seek bar progress. A progress of
                                                // 128 draws the shape at about half opacity.
                                                shapeImageview.getBackground()
                                                        .setAlpha(
                                                                opacitySeekBar
                                                                        .getProgress());
                                                shapeImageview.invalidate();

                                                if (shapeBitmap != null) {
                                                    // The field references are dropped after the
                                                    // drawable is built; the background drawable still
                                                    // holds the masked bitmap.
                                                    shapeBitmap = null;
                                                    maskedBitmap = null;
                                                    blendedBitmap = null;
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }, R.color.colorBottomToolbar, R.color.colorBlack, 100,
                        false);

                // The second listener only stores the reported position in selectedEffect.
                effectAdapter.a(new e.b() {

                    @Override
                    public void a(int position) {
                        selectedEffect = position;
                    }
                });


            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void pickImage() {
        try {
            // Opens the gallery with request code 1. onActivityResult passes the chosen image to
            // the crop screen.
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    public int getSelectedViewId() {
        // Returns the id of the selected shape, or -1 when none is selected.
        return viewId;
    }

    public void setSelectedViewId(int viewId) {
        this.viewId = viewId;
    }

    public void hideShapeControls() {
        // Only ShapeView children are touched; other children of editLayout are skipped.
        for (int i = 0; i < editLayout.getChildCount(); i++) {
            if (editLayout.getChildAt(i) instanceof ShapeView) {
                ShapeView v = (ShapeView) editLayout.getChildAt(i);
                v.hideControls();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    // The picked image goes to the crop screen, and the mask preview is shown in
                    // place of the main editor while cropping runs.
                    Uri selectedImageUri = data.getData();
                    startCrop(selectedImageUri);
                    photoFrameLayout.setVisibility(View.VISIBLE);
                    mainFrameLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Missing extras fall back to empty-color 0, position 0 and disabled, and every
                // value is passed straight to addText.
                String text = data.getStringExtra("TEXT");
                int color = data.getIntExtra("TEXT_COLOR", 0);
                int TypefacePos = data.getIntExtra(
                        "TEXT_TYPEFACE_POS", 0);
                int PatternPos = data.getIntExtra(
                        "TEXT_PATTERN_POS", 0);
                boolean PatternChange = data.getBooleanExtra(
                        "TEXT_PATTERN_ENABLED", false);
                int ShaderPos = data.getIntExtra(
                        "TEXT_SHADER_POS", 0);
                boolean ShaderChange = data.getBooleanExtra(
                        "TEXT_SHADER_ENABLED", false);

                addText(text, color, TypefacePos, PatternPos, PatternChange,
                        ShaderPos, ShaderChange);
            }

        }

        else if (requestCode == 3) {

            if (resultCode == Activity.RESULT_OK) {
                // The category is a string key that addSmiley compares against "1" to "8",
                // together with the index of the chosen item.
                addSmiley(data.getStringExtra("CATAGORY_NAME"),
                        data.getIntExtra("SELECT_SMILEY_POSITION",
                                0));
            }

        }

        // This is a separate if, not part of the chain above, so it is checked for every result
        // code.
        if (requestCode == CropImage.CROP_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.a(data);
            if (resultCode == Activity.RESULT_OK) {
                try {

                    // The Uri returned from the crop result is turned into a file path, and that
                    // path is parsed back into a Uri for ImageLoader.
                    Uri resultUri = result.c();
                    String picturePath = PathUtils.resolvePath(getApplicationContext(),
                            resultUri.getPath());
                    // Two separate loads of the same file give two distinct bitmap objects: one
                    // for the first preview and one for later mask changes.
                    originalBitmap = ImageLoader.loadBitmap(Uri.parse(picturePath));
                    croppedBitmap = ImageLoader.loadBitmap(Uri.parse(picturePath));
                    int position = PreferenceHelper.getInt(getApplicationContext(), "prf_selected_frame_position", 0);

                    // The preview background follows the stored frame position. A new
                    // MaskFrameAdapter is built after every successful crop.
                    frameImageView.setBackgroundResource(AssetRegistry.maskFrameBackgrounds[position]);
                    maskImageView.setImageBitmap(originalBitmap);

                    maskFrameAdapter = new MaskFrameAdapter(EditActivity.this, AssetRegistry.maskFrameFlags, AssetRegistry.maskFrameThumbs);

                    LinearLayoutManager layoutManager1 = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    themeRecyclerView.setLayoutManager(layoutManager1);
                    themeRecyclerView.setAdapter(maskFrameAdapter);

                    themeRecyclerView.setItemAnimator(new DefaultItemAnimator());


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_ERROR_RESULT_CODE) {
                // Only the crop error code shows a message; a cancelled crop leaves the mask
                // preview on screen.
                Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            }
        }


    }

    private void addSmiley(String category, int index) {

        Integer clipartId = null;
        try {
            // Categories "1" to "8" pick their sticker array. Any other category leaves clipartId
            // null, and unboxing it for getDrawable throws. The catch logs that or an out-of-range
            // index, and nothing is added.
            if (category.equalsIgnoreCase("1")) {
                clipartId = AssetRegistry.stickersCategory1[index];
            } else if (category.equalsIgnoreCase("2")) {
                clipartId = AssetRegistry.stickersCategory2[index];
            } else if (category.equalsIgnoreCase("3")) {
                clipartId = AssetRegistry.stickersCategory3[index];
            } else if (category.equalsIgnoreCase("4")) {
                clipartId = AssetRegistry.stickersCategory4[index];
            } else if (category.equalsIgnoreCase("5")) {
                clipartId = AssetRegistry.stickersCategory5[index];
            } else if (category.equalsIgnoreCase("6")) {
                clipartId = AssetRegistry.stickersCategory6[index];
            } else if (category.equalsIgnoreCase("7")) {
                clipartId = AssetRegistry.stickersCategory7[index];
            } else if (category.equalsIgnoreCase("8")) {
                clipartId = AssetRegistry.stickersCategory8[index];
            }

            Drawable drawable = ContextCompat.getDrawable(
                    getApplicationContext(), clipartId);

            addClipArt(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideStickerControls() {
        try {
            // Only StickerView children of stickerViewLayout have their controls hidden here.
            for (int i = 0; i < stickerViewLayout.getChildCount(); i++) {
                if (stickerViewLayout.getChildAt(i) instanceof StickerView) {
                    StickerView v = (StickerView) stickerViewLayout.getChildAt(i);
                    v.setControlItemsHidden();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the layout params of the most recently added text sticker.
     */
    RelativeLayout.LayoutParams layoutParams;

    // text

    private void addText(final String text, final int textcolor,
                         final int typefacepos, final int patternpos,
                         final boolean patternchang, final int shaderpos,
                         final boolean shaderchang) {
        try {

            // The text sticker shares the opacity seek bar and the menu layouts with the shapes.
            stickerTextView = new StickerTextView(this, opacitySeekBar, opacityShapeLayout, navigationMenuLayout, frameMenuLayout, effectMenuLayout);
            stickerTextView.settext(text);
            stickerTextView.settextcolor(textcolor);
            // The font is loaded from the assets folder "style/" joined with the chosen font name.
            // For example, typefacepos 2 picks the third entry in ShapeStore.fontNames.
            stickerTextView.settypeface(Typeface.createFromAsset(getAssets(),
                    "style/" + ShapeStore.fontNames[typefacepos]));
            stickerTextView.setshader(patternpos, patternchang);
            stickerTextView.setColorCombinationShaderAddText(shaderpos,
                    shaderchang);
            // Every text sticker starts in a fixed 400 by 250 pixel box centred in
            // stickerViewLayout.
            layoutParams = new RelativeLayout.LayoutParams(400, 250);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerViewLayout.addView(stickerTextView, layoutParams);
            stickerTextView.setId(stickerCounter++);
            isSticker = true;
            isTap = false;
            hideAllControls();
            stickerTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping text clears isTap, so the effect menu refuses to open until a shape
                    // is tapped again.
                    isTap = false;
                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenuLayout.setVisibility(View.VISIBLE);
                    }
                    hideAllControls();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startCrop(Uri uri) {

        // onActivityResult reads the crop outcome in its CropImage.CROP_REQUEST_CODE branch.
        CropImage.a(uri).a(CropImageView.c.ON).c(false).d(true).a(1, 1).a(this);
    }

    public void saveIntArray(String key, Integer[] values) {

        // Writes the length as "Count_" plus key, and each element as "IntValue_" plus key plus
        // index, in the private "NAME" preferences file. For example, key "f" with {5, 9} stores
        // Count_f=2, IntValue_f0=5 and IntValue_f1=9. A null element throws when it is unboxed.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("NAME", EditActivity.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Count_" + key, values.length);
        int i = 0;
        for (int value : values) {
            editor.putInt("IntValue_" + key + i, value);
            i++;
        }
        // commit writes synchronously before the method returns.
        editor.commit();
    }

    public Integer[] loadIntArray(String key) {

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("NAME", EditActivity.MODE_PRIVATE);

        // A key never saved gives count 0 and an empty array. A missing element falls back to its
        // own index, so slot 3 would read 3.
        int count = prefs.getInt("Count_" + key, 0);
        Integer[] values = new Integer[count];
        for (int i = 0; i < count; i++) {
            values[i] = prefs.getInt("IntValue_" + key + i, i);
        }

        return values;
    }

    @Override
    public void requestStoragePermissions() {
        // Read and write storage permissions are requested together under one request code.
        String[] r = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        // 200 must match the case in onPermissionGranted. A denial does nothing, so no picker
        // opens.
        requestAppPermissions(r, 200);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Only code 200 opens the picker; any other granted code is ignored.
        switch (requestCode) {
            case 200: {
                pickImage();
            }
            break;
        }
    }

    @Override
    public void onPermissionDenied(int permission) {

    }

    @Override
    public void onBackPressed() {

        // Back from the mask preview returns to the editor without adding a shape; from anywhere
        // else it closes the activity.
        if (photoFrameLayout.getVisibility() == View.VISIBLE) {
            photoFrameLayout.setVisibility(View.GONE);
            mainFrameLayout.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void addClipArt(Drawable drawable) {
        try {

            // Clip art is added to stickerViewLayout at its default layout and shares the seek bar
            // and menus.
            clipArtView = new ClipArt(this, drawable, opacitySeekBar, navigationMenuLayout, opacityShapeLayout, frameMenuLayout, effectMenuLayout);
            stickerViewLayout.addView(clipArtView);
            isTap = false;
            isClipArt = true;
            clipArtView.setId(clipArtCounter++);
            hideAllControls();
            clipArtView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isTap = false;
                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenuLayout.setVisibility(View.VISIBLE);
                    }
                    hideAllControls();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideAllControls() {
        // Skips the three scans until at least one shape, clip art or text sticker has been added.
        if (isShape || isSticker || isClipArt) {
            hideShapeControls();
            hideClipArtControls();
            hideStickerControls();
        }

    }

    public void hideClipArtControls() {
        // Only ClipArt children of stickerViewLayout are affected.
        for (int i = 0; i < stickerViewLayout.getChildCount(); i++) {
            if (stickerViewLayout.getChildAt(i) instanceof ClipArt) {
                ClipArt v = (ClipArt) stickerViewLayout.getChildAt(i);
                v.hideControls();
            }
        }

    }

    /**
     * Horizontal list of frame thumbnails; tapping one swaps the frame image drawn over the
     * editor.
     */
    public class GalleryFrameAdapter extends RecyclerView.Adapter {

        Context context;
        Integer frameFlags[];
        Integer frameResIds[];

        public class GalleryViewHolder extends RecyclerView.ViewHolder  {
            ImageView thumbnail;

            public GalleryViewHolder(View v) {
                super(v);
                thumbnail = (ImageView) v
                        .findViewById(R.id.gallery_frame_imageview);

            }
        }

        public GalleryFrameAdapter(Context context, Integer frameFlags[],
                                   Integer frameResIds[]) {
            this.context = context;
            this.frameFlags = frameFlags;
            this.frameResIds = frameResIds;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            bindGalleryViewHolder((GalleryViewHolder) viewHolder, position);
        }

        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGalleryViewHolder(parent, viewType);
        }

        public GalleryViewHolder createGalleryViewHolder(ViewGroup parent,
                                                         int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.gallery_frame_row, parent, false);
            return new GalleryViewHolder(v);
        }

        public void bindGalleryViewHolder(GalleryViewHolder holder,
                                          final int position) {
            // Thumbnails come from frameResIds, but the item count comes from
            // AssetRegistry.frames. frameResIds must therefore hold at least that many entries.
            holder.thumbnail.setBackgroundResource(frameResIds[position]);

            holder.itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The tapped position is recorded and used directly as the index into
                    // AssetRegistry.frames.
                    selectedGalleryIndex = position;

                    showFrame(position);

                }
            });
        }

        @Override
        public int getItemCount() {
            return AssetRegistry.frames.length;
        }

    }

    /**
     * Horizontal list of mask thumbnails in the mask preview; picking an enabled one changes which
     * shape later photos are cut to.
     */
    public class MaskFrameAdapter extends RecyclerView.Adapter {

        Context context;
        private Integer[] maskThumbs ;
        Integer[] maskEnabled;

        public class MaskViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public MaskViewHolder(View v) {
                super(v);
                thumbnail = (ImageView) v
                        .findViewById(R.id.mask_thumbnail);

            }
        }

        public MaskFrameAdapter(Context context, Integer maskEnabled[],
                                Integer maskthumb[]) {
            this.context = context;
            this.maskThumbs = maskthumb;
            this.maskEnabled = maskEnabled;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            bindMaskViewHolder((MaskViewHolder) viewHolder, position);

        }

        @Override
        public MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMaskViewHolder(parent, viewType);
        }

        public MaskViewHolder createMaskViewHolder(ViewGroup parent,
                                                   int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.raw_mask_frame_view, parent, false);
            return new MaskViewHolder(v);
        }

        public void bindMaskViewHolder(final MaskViewHolder holder,
                                       final int position) {
            holder.thumbnail.setImageResource(maskThumbs[position]);

            holder.thumbnail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    selectedMaskIndex = position;
                    // Only positions flagged 1 in maskEnabled, and only with a source Uri present,
                    // change anything. With flags {1, 0, 1}, tapping index 1 records
                    // selectedMaskIndex and does nothing more.
                    if (imageUri != null
                            && maskEnabled[position] == 1) {

                        frameImageView
                                .setBackgroundResource(AssetRegistry.maskFrameBackgrounds[position]);

                        // The preview is reset to the untouched cropped bitmap. The stored
                        // position is what the next addShape reads when it cuts the snapshot.
                        maskImageView.setImageBitmap(croppedBitmap);
                        PreferenceHelper.putInt(getApplicationContext(), "prf_selected_frame_position", holder.getAdapterPosition());

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // maskEnabled and AssetRegistry.maskFrameBackgrounds are indexed by the same
            // positions, so both need at least this many entries.
            return maskThumbs.length;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static shape list is cleared so a new EditActivity starts with zero shapes; the
        // fields are reset only when the list had entries.
        if (ShapeStore.shapes.size() != 0) {
            ShapeStore.shapes.clear();

            sourceBitmap = null;
            workingBitmap = null;
            isTap = false;
            selectedMaskPosition = 0;
        }
    }

    private class ImageLoadTask extends AsyncTask<Object, Void, Object> {

        private Uri sourceUri;
        ProgressDialog pd;

        private ImageLoadTask(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is modal and cannot be cancelled, so no edits happen until the first
            // bitmap is ready.
            pd = new ProgressDialog(EditActivity.this);
            pd.setMessage("Please wait while loading image...");
            pd.show();
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on a background thread; the params array is ignored and the Uri given to the
            // constructor is used instead.
            return decodeImage(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((Bitmap) result);
        }

        protected Bitmap decodeImage(Object... params) {
            Bitmap bitmap = null;
            try {
                // The Uri's path is resolved to a file path before loading. Any failure is logged
                // and yields null, which showResult reports as an error.
                bitmap = ImageLoader.loadBitmap(Uri.parse(
                        PathUtils.resolvePath(getApplicationContext(), sourceUri
                                .getPath())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        /**
         * The decoded bitmap becomes the first shape. The order matters: addShape sets
         * sourceBitmap, which applyEffect needs before it builds effectAdapter, and the adapter is
         * attached only after that.
         */
        protected void showResult(Bitmap bitmap) {
            if (bitmap != null) {
                showFrame(selectedFrame);
                addShape(bitmap);
                galleryFrameAdapter = new GalleryFrameAdapter(EditActivity.this, AssetRegistry.galleryFrameFlags,
                        AssetRegistry.galleryFrameThumbs);
                frameRecyclerView.setAdapter(galleryFrameAdapter);
                applyEffect();
                effectRecyclerView.setAdapter(effectAdapter);
            } else {
                MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
            }
            // The dialog is dismissed whether or not loading succeeded.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    public static Bitmap captureView(View v) {

        Bitmap b = null;
        try {
             // The bitmap matches the view's current size. A zero width or height makes
             // createBitmap throw, and that or an out-of-memory error is caught, so null is
             // returned.
             b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                    Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
        } catch (Exception|OutOfMemoryError e) {
            e.printStackTrace();
        }
        return b;
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
