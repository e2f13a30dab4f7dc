/*
 * Runs a photo collage editor. The image whose URI string arrives in the launching intent is
 * decoded in the background and placed as the first masked shape. Further photos are picked from
 * the gallery, cropped, shown in a mask-frame preview and captured as new shapes. Shapes live in
 * editLayout and are tracked by view id in the shared EditSession.shapeItems list, while clip art
 * and text stickers live in stickerLayout. Tapping a shape writes selection fields
 * (isShapeSelected, selectedViewId, sourceBitmap, selectedMaskPosition) that the effect adapter
 * callback later reads to re-render that shape. Confirming merges both layouts into
 * EditSession.finalImage and opens FinalActivity, and onDestroy empties the shared shape list.
 */
package bma.apps.studio.interior.activity;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bma.apps.studio.interior.ShapeUtils.ShapeItem;
import bma.apps.studio.interior.ShapeUtils.ShapeView;
import bma.apps.studio.fruit.StickUtils.ClipArt;
import bma.apps.studio.fruit.StickUtils.StickerTextView;
import bma.apps.studio.fruit.StickUtils.StickerView;
import bma.apps.studio.fruit.utils.ImageLoader;
import bma.apps.studio.interior.utils.EditSession;
import bma.apps.studio.interior.utils.FrameResources;
import bma.apps.studio.fruit.utils.PathUtils;
import bma.apps.studio.fruit.utils.NewTouchImageView;
import bma.apps.studio.fruit.utils.PreferenceHelper;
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

public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener {
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_TEXT = 2;
    private static final int CMD_PICK_SMILEY = 3;
    /**
     * Crop results come back under the crop library's own request code, so onActivityResult tests
     * it in a separate if rather than in the chain for the three codes above.
     */
    private static final int REQUEST_CROP = CropImage.CROP_REQUEST_CODE;
    /**
     * Intent extra key holding the starting image as a URI string, which onCreate parses into
     * finalUri.
     */
    private static final String FINAL_URI = "FINAL_URI";


    /**
     * Mutable ARGB_8888 copy of sourceBitmap that effects are drawn into. The effect callback
     * recopies it from sourceBitmap before each effect, so a new effect replaces the last one
     * instead of stacking on it.
     */
    Bitmap effectBitmap;
    /**
     * Position of the mask thumbnail tapped last in the crop preview list.
     */
    int selectedMaskIndex = 0;
    Activity activity;
    e effectAdapter;
    /**
     * Position reported by the effect adapter's second listener.
     */
    int effectValue;
    AdView bannerAdView;
    AdRequest adRequest;
    RecyclerView themeRecyclerView;
    /**
     * Both fields hold separate decodes of the same cropped image: displayBitmap is shown when the
     * preview opens, and loadedBitmap is set again each time an enabled mask thumbnail is tapped.
     */
    Bitmap loadedBitmap;
    Bitmap displayBitmap;
    ImageView imageFrameView;
    /**
     * Parsed from the launch intent; mask thumbnail taps take effect only while it is non-null.
     */
    Uri finalUri;
    /**
     * Shows the cropped photo in the preview panel; the Done button captures this view as the new
     * shape's bitmap.
     */
    NewTouchImageView maskImageView;
    ImageView frameImageView;
    MaskFrameAdapter maskAdapter;
    RelativeLayout photoFrameLayout;
    RelativeLayout mainFrameLayout;
    ImageView photoEditBackButton, doneButton;
    LinearLayout navigationMenu, frameMenu, effectMenu, addButton, frameButton, effectButton, stickerButton, textButton, opacityLayout;
    ImageView confirmButton, backButton;
    RecyclerView frameRecyclerView, effectRecyclerView;
    GalleryFrameAdapter galleryAdapter;
    /**
     * Index into FrameResources.frameImages of the frame shown once the first image has loaded.
     */
    int defaultFrameIndex = 0;
    /**
     * sourceBitmap is the unmasked bitmap of the shape added or tapped last and is the input for
     * every effect; shapeBitmap is the re-masked result of an effect.
     */
    Bitmap shapeBitmap, sourceBitmap;
    Bitmap overlayBitmap;
    Bitmap previewBitmap;
    ImageView backFrameButton, backEffectButton;
    RelativeLayout stickerLayout;
    SeekBar opacitySeekBar;
    RelativeLayout editLayout;
    /**
     * shapeIdCounter is incremented before use, so shape ids start at 1 and match ShapeItem view
     * ids. The clip art and text counters are post-incremented, so those ids start at 0; they are
     * never looked up in shapeItems.
     */
    int shapeIdCounter = 0;
    int clipArtIdCounter = 0;
    int textIdCounter = 0;
    ShapeView shapeView;
    StickerTextView stickerTextView;
    ClipArt clipArtView;
    /**
     * Id of the tapped shape. It is set to -1 when the empty edit area is tapped, and the effect
     * callback then applies nothing.
     */
    int selectedViewId = 0;
    int selectedMaskPosition = 0;
    int selectedGalleryIndex = 0;
    /**
     * Each flag turns true once an item of that kind has been added; until one is true,
     * clearAllSelections does nothing.
     */
    boolean hasShape = false;
    boolean hasClipArt = false;
    boolean hasText = false;
    /**
     * True only after a shape has been tapped. Adding, the add button, text and clip art taps, and
     * tapping the edit area reset it, and effects are refused while it is false.
     */
    boolean isShapeSelected = false;

    /**
     * Renders the view's current drawing into a new bitmap of its current size. A view that has
     * not been laid out has width or height 0, which makes createBitmap throw; that is caught here
     * and null is returned, and an out-of-memory error gives the same result.
     */
    public static Bitmap captureView(View View) {
        Bitmap screenshot = null;

        try {
            screenshot = Bitmap.createBitmap(View.getWidth(), View.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshot);
            View.draw(canvas);

        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return screenshot;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is inflated into a
        // window that has no status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);

        activity = this;

        // Every view field is looked up here, before the intent handling and layout managers below
        // use them.
        initViews();


        try {
            Intent finalIntent = getIntent();
            if (finalIntent != null) {
                // The image is decoded on a background task. Its onPostExecute runs on the main
                // thread only after onCreate returns, so the layout managers set below are already
                // in place when the adapters are attached.
                finalUri = Uri.parse(finalIntent.getStringExtra(FINAL_URI));
                // The decoded bitmap becomes the first shape.
                new ImageLoadTask(finalUri).execute();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Both lists scroll horizontally: the frame list and the effect list.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameRecyclerView.setLayoutManager(layoutManager1);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecyclerView.setLayoutManager(layoutManager2);
    }


    /**
     * Looks up every view this activity uses and registers the activity itself as click listener
     * for the menu buttons, the back buttons, the menus and the edit area, so all their clicks go
     * through onClick.
     */
    private void initViews() {

        bannerAdView = findViewById(R.id.banner_adView);
        imageFrameView = findViewById(R.id.imageFrame);
        editLayout = findViewById(R.id.relative_edit);
        photoFrameLayout = findViewById(R.id.relLayout_PhotoFrame);
        mainFrameLayout = findViewById(R.id.relLayout_MainFrame);
        stickerLayout = findViewById(R.id.relative_stickerview);
        frameRecyclerView = findViewById(R.id.recyclerViewFrame);
        effectRecyclerView = findViewById(R.id.recyclerViewEffect);

        navigationMenu = findViewById(R.id.layout_navigation_menu);
        frameMenu = findViewById(R.id.layout_frame);
        effectMenu = findViewById(R.id.layout_effect);
        opacityLayout = findViewById(R.id.layout_opacity_shape);

        addButton = findViewById(R.id.btn_addNAVMENU);
        frameButton = findViewById(R.id.btn_frameNAVMENU);
        effectButton = findViewById(R.id.btn_effectNAVMENU);
        stickerButton = findViewById(R.id.btn_stickerNAVMENU);
        textButton = findViewById(R.id.btn_textNAVMENU);
        confirmButton = findViewById(R.id.btn_confirmNAVMENU);
        backButton = findViewById(R.id.btn_back);
        backFrameButton = findViewById(R.id.btn_back_frame);
        backEffectButton = findViewById(R.id.btn_back_effect);
        maskImageView = findViewById(R.id.imageview_Mask);
        frameImageView = findViewById(R.id.imageview_Frame);
        themeRecyclerView = findViewById(R.id.theme_recyclerview);
        photoEditBackButton = findViewById(R.id.btn_BackPhotoEdit);
        doneButton = findViewById(R.id.btn_Done);
        doneButton.setOnClickListener(this);
        photoEditBackButton.setOnClickListener(this);

        opacitySeekBar = findViewById(R.id.seekbar_opacity_shape);

        addButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backFrameButton.setOnClickListener(this);
        backEffectButton.setOnClickListener(this);
        navigationMenu.setOnClickListener(this);
        frameMenu.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each case switches which panel or menu is visible,
        // or starts another screen.
        switch (v.getId()) {
            case R.id.btn_Done:
                // The captured preview is stored in the static FrameResources.capturedBitmap and
                // then masked into a new shape. After that the main editing panel is shown again
                // in place of the crop preview.
                FrameResources.capturedBitmap = captureView(maskImageView);
                addShape(FrameResources.capturedBitmap);
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
                break;

            case R.id.btn_BackPhotoEdit:
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
                break;

            case R.id.btn_addNAVMENU:
                isShapeSelected = false;
                selectedMaskPosition = 0;
                // The add button refuses once the shared list holds three shape items, the first
                // image included. Otherwise storage permissions are requested, and the gallery
                // opens from onPermissionGranted.
                if (EditSession.shapeItems.size() == 3) {
                    MessageHelper.showMessage(getApplicationContext(), "Sorry, you can't add more than 3 photos");
                    break;
                }
                requestStoragePermissions();
                break;

            case R.id.btn_frameNAVMENU:
                navigationMenu.setVisibility(View.GONE);
                frameMenu.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_effectNAVMENU:
                // Effects are refused while editLayout has a single child, and also while no shape
                // has been tapped. The effect callback repeats the same two checks.
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else {

                    if (!isShapeSelected) {
                        Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                    } else {

                        navigationMenu.setVisibility(View.GONE);
                        effectMenu.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.btn_back_effect:
                // Scrolling back to position 0 makes the effect list reopen at its first item.
                effectRecyclerView.scrollToPosition(0);
                effectMenu.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.relative_stickerview:
                clearClipArtSelection();
                break;

            case R.id.btn_stickerNAVMENU:
                Intent sticker = new Intent(getApplicationContext(), SmileyActivity.class);
                startActivityForResult(sticker, CMD_PICK_SMILEY);
                break;

            case R.id.btn_textNAVMENU:
                clearShapeSelection();
                clearClipArtSelection();
                hideStickerControls();
                Intent intent = new Intent(getApplicationContext(), AddtextActivity.class);
                startActivityForResult(intent, REQUEST_TEXT);
                break;

            case R.id.btn_confirmNAVMENU:
                try {
                    // The dialog uses a custom layout and cannot be cancelled, so only YES or
                    // CANCEL closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                    View view = LayoutInflater.from(this).inflate(R.layout.native_dialoglayout, null);
                    TextView title = view.findViewById(R.id.txt_titleAlert);
                    TextView message = view.findViewById(R.id.txt_titleMessage);
                    title.setText(R.string.native_confirmationtitle);
                    message.setText(R.string.native_confirmmessage);
                    builder.setView(view);
                    builder.setCancelable(false);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Controls on shapes, text stickers and clip art are hidden first.
                            // Both layouts are then merged into the static EditSession.finalImage
                            // before FinalActivity is started.
                            clearShapeSelection();
                            hideStickerControls();
                            clearClipArtSelection();
                            EditSession.finalImage = EditSession.mergeLayouts(editLayout, stickerLayout);
                            Intent intent = new Intent(EditActivity.this, FinalActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_back_frame:
                // Scrolling back to position 0 makes the frame list reopen at its first item.
                frameRecyclerView.scrollToPosition(0);
                frameMenu.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;

            case R.id.relative_edit:
                // Tapping empty edit space hides the opacity controls and clears every selection.
                // The navigation menu is shown unless the frame menu is open. The selected id
                // becomes -1, so later effect taps apply nothing until a shape is tapped again.
                opacityLayout.setVisibility(View.GONE);
                if (frameMenu.getVisibility() == View.VISIBLE) {
                    navigationMenu.setVisibility(View.GONE);
                } else {
                    navigationMenu.setVisibility(View.VISIBLE);
                }
                isShapeSelected = false;
                clearAllSelections();
                setSelectedViewId(-1);
                break;
        }
    }

    /**
     * Shows frame image number position over the collage; the value must be a valid index into
     * FrameResources.frameImages.
     */
    private void showFrameImage(int position) {
        imageFrameView.setImageResource(FrameResources.frameImages[position]);
    }

    /**
     * Masks the bitmap with the shape at the saved frame position, adds it as a ShapeView to
     * editLayout and records it in EditSession.shapeItems under the same id. For example, the
     * first image added gets id 1 and the next capture gets id 2. The click listener set at the
     * end is how a shape becomes the target of effects.
     */
    private void addShape(Bitmap bitmap) {
        // The value stored under "prf_selected_frame_position" is used as the shape index for the
        // mask and frame, and is saved on the item as its mask position.
        int selectedFramePosition = PreferenceHelper.getInt(getApplicationContext(), "prf_selected_frame_position", 0);
        clearShapeSelection();
        try {
            if (editLayout.getChildCount() != 0) {
                clearShapeSelection();
            }
            sourceBitmap = bitmap;
            Bitmap maskedBitmap = createMaskedBitmap(selectedFramePosition, bitmap);
            shapeView = new ShapeView(getApplicationContext(), maskedBitmap, opacitySeekBar, opacityLayout, navigationMenu, frameMenu, effectMenu);
            editLayout.addView(shapeView);
            // The id is assigned after the counter is incremented, so the view id and the item's
            // view id are the same value.
            shapeIdCounter++;
            shapeView.setId(shapeIdCounter);
            ShapeItem item = new ShapeItem();
            item.setImageView(shapeView.getImageView());
            item.setViewId(shapeIdCounter);
            // Thumb and bitmap both start as the unmasked input. An effect later replaces only the
            // bitmap, so the thumb keeps the original, and every effect starts again from it.
            item.setThumbBitmap(bitmap);
            // The preview keeps the masked version that the ShapeView was built from.
            item.setPreviewBitmap(maskedBitmap);
            item.setMaskPosition(selectedFramePosition);
            item.setBitmap(sourceBitmap);
            EditSession.shapeItems.add(item);
            hasShape = true;
            clearAllSelections();

            shapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks a shape as selected and closes the opacity panel if it was open.
                    isShapeSelected = true;
                    clearAllSelections();
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }

                    // Finds the item whose view id matches the tapped view and loads its original
                    // thumb and mask position into the shared fields that the effect callback
                    // reads. Ids come from the increasing counter, so at most one item matches.
                    for (int i = 0; i < EditSession.shapeItems.size(); i++) {
                        if (EditSession.shapeItems.get(i).getViewId() == view.getId()) {
                            int viewId = view.getId();
                            setSelectedViewId(viewId);
                            ShapeItem viewItem = EditSession.shapeItems.get(i);
                            sourceBitmap = viewItem.getThumbBitmap();
                            selectedMaskPosition = viewItem.getMaskPosition();

                        }
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Clips the bitmap to the shape mask at the given position and draws the matching frame over it.
    public Bitmap createMaskedBitmap(int position, Bitmap currentBitmap) {

        // The frame and the mask at position are decoded at their native size and then scaled to
        // the input's size, so position must index both FrameResources.shapeFrames and
        // FrameResources.shapeMasks. With a null input, no output is allocated and null is
        // returned.
        Bitmap bitmap = null;
        Bitmap frame = BitmapFactory.decodeResource(getResources(), FrameResources.shapeFrames[position]);
        Bitmap maskFrame = BitmapFactory.decodeResource(getResources(), FrameResources.shapeMasks[position]);

        if (currentBitmap != null) {
            try {
                int width = currentBitmap.getWidth();
                int height = currentBitmap.getHeight();
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Bitmap scaledMask = Bitmap.createScaledBitmap(maskFrame, width, height, true);
                Bitmap scaledFrame = Bitmap.createScaledBitmap(frame, width, height, true);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps each photo pixel scaled by the mask's alpha at that point. For a
                // 600x600 photo, the mask is scaled to 600x600, and pixels where the mask is
                // transparent become transparent, which cuts the photo to the shape.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(currentBitmap, 0, 0, null);
                canvas.drawBitmap(scaledMask, 0, 0, paint);
                // The transfer mode is removed before the frame is drawn, so the frame is painted
                // over the clipped photo instead of clipping it again.
                paint.setXfermode(null);
                canvas.drawBitmap(scaledFrame, 0, 0, paint);
                paint.setStyle(Paint.Style.STROKE);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Builds the effect adapter, but only when sourceBitmap is set. onImageLoaded calls this after
     * addShape for that reason. The first copy into effectBitmap is needed because the callback
     * recopies only while effectBitmap is non-null.
     */
    public void setupEffects() {

        try {

            if (sourceBitmap != null) {

                if (effectBitmap == null) {
                    effectBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                // EffectFragment.a() is called only while EffectFragment.d is null, so repeated
                // setup does not call it again.
                if (EffectFragment.d == null) {
                    EffectFragment.a();
                }

                effectAdapter = new e(com.lyrebirdstudio.lyrebirdlibrary.b.a, new e.a_2() {
                    @Override
                    public void a(int position) {

                        // An effect tap changes a shape only when editLayout has more than one
                        // child, a shape has been tapped and the selected id is not -1.
                        int selectedId = getSelectedViewId();
                        int childCount = editLayout.getChildCount();
                        if (childCount == 1) {
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!isShapeSelected) {
                                Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                            } else if (selectedId != -1) {

                                for (int i = 0; i < EditSession.shapeItems.size(); i++) {

                                    if (EditSession.shapeItems.get(i).getViewId() == selectedId) {

                                        ShapeItem viewItem = EditSession.shapeItems.get(i);
                                        if (effectBitmap != null) {
                                            // A fresh copy of the selected shape's original is
                                            // taken on each tap, so effects replace one another.
                                            effectBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                        }
                                        // Only positions up to 33 are passed to the library. For a
                                        // higher position such as 40, the copy stays unchanged but
                                        // still replaces the item's bitmap, so the shape is
                                        // redrawn from its original.
                                        if (position <= 33) {
                                            EffectFragment.a(position, effectBitmap);
                                        }
                                        EditSession.shapeItems.get(i).setBitmap(effectBitmap);
                                        // The shape is re-masked with the mask position saved on
                                        // the item, not the current preference. The result becomes
                                        // the image view's background at the alpha given by the
                                        // seek bar's current progress.
                                        shapeBitmap = createMaskedBitmap(viewItem.getMaskPosition(), viewItem.getBitmap());
                                        BitmapDrawable background = new BitmapDrawable(getResources(), shapeBitmap);
                                        ImageView backgroundImageView = viewItem.getImageView();
                                        backgroundImageView.setBackground(null);
                                        backgroundImageView.setBackground(background);
                                        backgroundImageView.getBackground().setAlpha(opacitySeekBar.getProgress());
                                        backgroundImageView.invalidate();

                                        if (shapeBitmap != null) {
                                            // The fields are cleared once the drawable holds the
                                            // masked bitmap; the drawable keeps its own reference.
                                            shapeBitmap = null;
                                            previewBitmap = null;
                                            overlayBitmap = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, R.color.colorBottomToolbar, R.color.colorBlack, 100, false);

                effectAdapter.a(new e.b() {
                    @Override
                    public void a(int position) {
                        effectValue = position;

                    }
                });

            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for an image from external storage. If the intent cannot be started, the exception is
     * caught and an error message is shown instead.
     */
    private void openGalleryPicker() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, REQUEST_GALLERY);

        } catch (Exception e) {
            e.printStackTrace();
            MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    public int getSelectedViewId() {
        return selectedViewId;
    }

    public void setSelectedViewId(int selectedViewId) {
        this.selectedViewId = selectedViewId;
    }

    /**
     * Calls hideControls on every ShapeView child of editLayout; other children are skipped.
     */
    public void clearShapeSelection() {
        for (int i = 0; i < editLayout.getChildCount(); i++) {
            if (editLayout.getChildAt(i) instanceof ShapeView) {
                ((ShapeView) editLayout.getChildAt(i)).hideControls();
            }
        }
    }

    /**
     * Gallery, text and sticker results are handled in one if-else chain; the crop result is
     * checked in a separate if after it. A result other than RESULT_OK from the first three is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GALLERY) {
            if (resultCode == RESULT_OK) {
                try {
                    final Uri selectedImageurl = data.getData();
                    // The crop screen starts, and the preview panel is swapped in straight away,
                    // so it is already showing when the crop result returns.
                    startCrop(selectedImageurl);
                    photoFrameLayout.setVisibility(View.VISIBLE);
                    mainFrameLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == REQUEST_TEXT) {
            if (resultCode == RESULT_OK) {
                // The pattern position and flag go to addText's shaderPos and isShader, and the
                // shader position and flag go to combinationPos and isCobmertion.
                addText(data.getStringExtra("TEXT"),
                        data.getIntExtra("TEXT_COLOR", 0),
                        data.getIntExtra("TEXT_TYPEFACE_POS", 0),
                        data.getIntExtra("TEXT_PATTERN_POS", 0),
                        data.getBooleanExtra("TEXT_PATTERN_ENABLED", false),
                        data.getIntExtra("TEXT_SHADER_POS", 0),
                        data.getBooleanExtra("TEXT_SHADER_ENABLED", false)
                );
            }
        } else if (requestCode == CMD_PICK_SMILEY) {
            if (resultCode == RESULT_OK) {
                addSmiley(data.getStringExtra("CATAGORY_NAME"), data.getIntExtra("SELECT_SMILEY_POSITION", 0));
            }
        }
        if (requestCode == REQUEST_CROP) {
            CropImage.ActivityResult result = CropImage.a(data);

            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri resultUri = result.c();
                    // The crop output path is resolved and decoded twice, into two separate bitmap
                    // fields.
                    Uri loadImageUri = Uri.parse(PathUtils.resolvePath(getApplicationContext(), resultUri.getPath()));
                    displayBitmap = ImageLoader.loadBitmap(loadImageUri);
                    loadedBitmap = ImageLoader.loadBitmap(loadImageUri);
                    // The preview opens with the frame at the saved preference position, so it
                    // shows the mask that was chosen last.
                    int frameindex = PreferenceHelper.getInt(getApplicationContext(), "prf_selected_frame_position", 0);
                    frameImageView.setBackgroundResource(FrameResources.maskFrames[frameindex]);
                    maskImageView.setImageBitmap(displayBitmap);
                    // A new mask adapter and layout manager are attached on each crop result.
                    maskAdapter = new EditActivity.MaskFrameAdapter(this, FrameResources.maskEnabledFlags, FrameResources.maskThumbnails);
                    LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    themeRecyclerView.setLayoutManager(manager);
                    themeRecyclerView.setAdapter(maskAdapter);
                    themeRecyclerView.setItemAnimator(new DefaultItemAnimator());
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (resultCode == CropImage.CROP_ERROR_RESULT_CODE) {
                Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Category strings "1" to "8" select one of the eight smiley arrays. Any other category leaves
     * getAsset null, and unboxing it for getDrawable throws. That exception, or one from an
     * out-of-range position, is caught and logged, and no clip art is added.
     */
    private void addSmiley(String category, int position) {
        try {
            Integer getAsset = null;
            if (category.equalsIgnoreCase("1")) {
                getAsset = FrameResources.smileyCategory1[position];
            } else if (category.equalsIgnoreCase("2")) {
                getAsset = FrameResources.smileyCategory2[position];
            } else if (category.equalsIgnoreCase("3")) {
                getAsset = FrameResources.smileyCategory3[position];
            } else if (category.equalsIgnoreCase("4")) {
                getAsset = FrameResources.smileyCategory4[position];
            } else if (category.equalsIgnoreCase("5")) {
                getAsset = FrameResources.smileyCategory5[position];
            } else if (category.equalsIgnoreCase("6")) {
                getAsset = FrameResources.smileyCategory6[position];
            } else if (category.equalsIgnoreCase("7")) {
                getAsset = FrameResources.smileyCategory7[position];
            } else if (category.equalsIgnoreCase("8")) {
                getAsset = FrameResources.smileyCategory8[position];
            }

            Drawable drawable_up = ContextCompat.getDrawable(getApplicationContext(), getAsset);
            addClipArt(drawable_up);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls setControlItemsHidden on every StickerView child of stickerLayout.
     */
    public void hideStickerControls() {
        try {
            for (int i = 0; i < stickerLayout.getChildCount(); i++) {
                if (stickerLayout.getChildAt(i) instanceof StickerView) {
                    (((StickerView) stickerLayout.getChildAt(i))).setControlItemsHidden();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a text sticker 400 by 250 pixels, centred in stickerLayout, with its font loaded from
     * the assets folder "style" using the name at textFont in EditSession.fontNames. If the font
     * or any setter throws before addView, nothing is added. Ids start at 0.
     */
    private void addText(String text, int color, int textFont, int shaderPos, boolean isShader, int combinationPos, boolean isCobmertion) {
        try {
            stickerTextView = new StickerTextView(this, opacitySeekBar, opacityLayout, navigationMenu, frameMenu, effectMenu);
            stickerTextView.settext(text);
            stickerTextView.settextcolor(color);
            stickerTextView.settypeface(Typeface.createFromAsset(getAssets(), "style/" + EditSession.fontNames[textFont]));
            stickerTextView.setshader(shaderPos, isShader);
            stickerTextView.setColorCombinationShaderAddText(combinationPos, isCobmertion);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(400, 250);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerLayout.addView(stickerTextView, params);
            stickerTextView.setId(textIdCounter++);

            hasText = true;
            isShapeSelected = false;
            clearAllSelections();
            // Tapping text deselects any shape, closes the opacity panel if open and hides every
            // control.
            stickerTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    isShapeSelected = false;
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    clearAllSelections();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the crop library's screen for the image; its result comes back in onActivityResult
     * under REQUEST_CROP.
     */
    public void startCrop(Uri imageUri) {
        CropImage.a(imageUri)
                .a(CropImageView.c.ON)
                .c(false)
                .d(true)
                .a(1, 1)
                .a(this);
    }

    @Override
    public void requestStoragePermissions() {
        // The request code 200 must match the case in onPermissionGranted, or the gallery never
        // opens.
        requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Only request code 200 is handled; it opens the gallery picker.
        switch (requestCode) {
            case 200:
                openGalleryPicker();
                break;
        }
    }

    /**
     * A denial does nothing, so the gallery is not opened.
     */
    @Override
    public void onPermissionDenied(int requestCode) {
    }

    @Override
    public void onBackPressed() {
        // Back first closes the crop preview panel if it is open; only otherwise does it close the
        // activity.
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

    /**
     * Adds the drawable to stickerLayout as clip art with default layout params. The clip art
     * takes ids from 0 upward, and any shape selection is cleared.
     */
    private void addClipArt(Drawable drawable) {
        try {
            clipArtView = new ClipArt(this, drawable, opacitySeekBar, navigationMenu, opacityLayout, frameMenu, effectMenu);
            stickerLayout.addView(clipArtView);
            isShapeSelected = false;
            hasClipArt = true;
            clipArtView.setId(clipArtIdCounter++);
            clearAllSelections();

            // Tapping clip art deselects any shape, closes the opacity panel if open and hides
            // every control.
            clipArtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShapeSelected = false;
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    clearAllSelections();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearAllSelections() {
        // Does nothing until at least one shape, text or clip art has been added; after that it
        // hides the controls on all three kinds.
        if (hasText || hasShape || hasClipArt) {
            clearShapeSelection();
            clearClipArtSelection();
            hideStickerControls();
        }
    }

    public void clearClipArtSelection() {
        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            if (stickerLayout.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) stickerLayout.getChildAt(i)).hideControls();

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shape list is static, so it is cleared here to let the next editing session start
        // empty and make the three-photo limit count afresh. The fields are reset only when the
        // list was not empty.
        if (EditSession.shapeItems.size() != 0) {
            EditSession.shapeItems.clear();
            sourceBitmap = null;
            effectBitmap = null;
            isShapeSelected = false;
            selectedMaskPosition = 0;
        }
    }

    /**
     * Stores the array in the "NAME" preferences, using synchronous commit. With key "k" and
     * values {5, 7}, it writes Count_k=2, IntValue_k0=5 and IntValue_k1=7.
     */
    public void saveIntArray(String key, Integer[] valueArry) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("NAME", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Count_" + key, valueArry.length);
        int cntr = 0;
        for (Integer value : valueArry) {
            editor.putInt("IntValue_" + key + cntr, value);
            cntr++;
        }
        editor.commit();

    }

    /**
     * Reads back what saveIntArray wrote. A missing count gives an empty array, and a missing
     * element defaults to its own index.
     */
    public Integer[] loadIntArray(String key) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("NAME", MODE_PRIVATE);
        int count = sharedPreferences.getInt("Count_" + key, 0);


        Integer[] array = new Integer[count];
        for (int i = 0; i < count; i++) {
            array[i] = sharedPreferences.getInt("IntValue_" + key + i, i);

        }
        return array;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Lists frame backgrounds. The row count comes from FrameResources.frameImages while each row
     * binds backgroundsList at that index, so backgrounds needs at least that many entries.
     */
    public class GalleryFrameAdapter extends RecyclerView.Adapter {
        Context context;
        Integer[] thumbnails;
        Integer[] backgroundsList;

        public GalleryFrameAdapter(Context context, Integer[] gthumbnails, Integer[] backgrounds) {
            this.context = context;
            this.thumbnails = gthumbnails;
            this.backgroundsList = backgrounds;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return inflateGalleryView(parent, viewType);

        }

        @Override
        public int getItemCount() {
            return FrameResources.frameImages.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGalleryView((GalleryViewHolder) holder, position);
        }

        public class GalleryViewHolder extends RecyclerView.ViewHolder {
            ImageView frameView;

            public GalleryViewHolder(View view) {
                super(view);
                frameView = view.findViewById(R.id.gallery_frame_imageview);

            }
        }

        public GalleryViewHolder inflateGalleryView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_frame_row, parent, false);
            return new GalleryViewHolder(view);
        }


        public void bindGalleryView(GalleryViewHolder holder, final int position) {
            // A row tap records its index and shows the frame image at the same index.
            holder.frameView.setBackgroundResource(backgroundsList[position]);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGalleryIndex = position;
                    showFrameImage(position);
                }
            });
        }

    }

    /**
     * Lists mask thumbnails in the crop preview. The flag at each position decides whether tapping
     * it applies that mask.
     */
    public class MaskFrameAdapter extends RecyclerView.Adapter {
        Context context;
        Integer[] maskEnabledFlags;
        private Integer[] maskThumbnails;

        public MaskFrameAdapter(Context context, Integer[] mask_flags, Integer[] mask_thumbnails) {
            this.context = context;
            this.maskThumbnails = mask_thumbnails;
            this.maskEnabledFlags = mask_flags;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return inflateMaskView(parent, viewType);

        }

        @Override
        public int getItemCount() {
            return maskThumbnails.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMaskView((MaskViewHolder) holder, position);
        }

        public class MaskViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public MaskViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.mask_thumbnail);
            }
        }

        public MaskViewHolder inflateMaskView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_mask_frame_view, parent, false);
            return new MaskViewHolder(view);
        }

        public void bindMaskView(final MaskViewHolder holder, final int position) {
            holder.thumbnail.setImageResource(maskThumbnails[position]);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedMaskIndex = position;
                    // A tap applies its mask only after finalUri is set and when the mask's flag
                    // is 1. It then shows the frame, resets the photo to loadedBitmap and saves
                    // the position, which addShape uses as the shape mask when Done is pressed.
                    if (finalUri != null && maskEnabledFlags[position] == 1) {
                        frameImageView.setBackgroundResource(FrameResources.maskFrames[position]);
                        maskImageView.setImageBitmap(loadedBitmap);
                        PreferenceHelper.putInt(getApplicationContext(), "prf_selected_frame_position", holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, decodes the URI in the background and sets
     * up the collage on the main thread.
     */
    private class ImageLoadTask extends AsyncTask {
        ProgressDialog progressDialog;
        private Uri imageUri;

        public ImageLoadTask(Uri uri) {
            this.imageUri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditActivity.this);
            progressDialog.setMessage("Please wait while loading image...");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeImage(params);
        }


        /**
         * Resolves the URI's path to a loadable location and decodes it; any exception gives null.
         */
        protected Bitmap decodeImage(Object... params) {
            Bitmap bitmap;
            try {
                Uri url = Uri.parse(PathUtils.resolvePath(getApplicationContext(), imageUri.getPath()));
                bitmap = ImageLoader.loadBitmap(url);
                return bitmap;
            } catch (Exception exption) {
                bitmap = null;
                exption.printStackTrace();
                return bitmap;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            onImageLoaded((Bitmap) result);
        }

        /**
         * addShape must run before setupEffects because it sets sourceBitmap, without which no
         * effect adapter is built. A null bitmap shows an error instead. The dialog is dismissed
         * in both cases.
         */
        protected void onImageLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                showFrameImage(defaultFrameIndex);
                addShape(bitmap);
                galleryAdapter = new EditActivity.GalleryFrameAdapter(EditActivity.this, FrameResources.galleryThumbnails, FrameResources.galleryBackgrounds);
                frameRecyclerView.setAdapter(galleryAdapter);
                setupEffects();
                effectRecyclerView.setAdapter(effectAdapter);

            } else {
                MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }


    }

}
