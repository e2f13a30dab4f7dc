/*
 * Builds a photo collage editor: it loads the image whose URI arrives in the launch intent on a
 * background task, cuts it to the current frame shape and adds it to editLayout as a ShapeView,
 * recording each shape in the shared AppState.shapeItems list. Extra photos go through storage
 * permission, the gallery, the crop screen and a mask picker; the Done button then captures the
 * picker's image view and adds it as another shape. Text and smiley stickers come back from other
 * activities through onActivityResult and are placed in stickerLayout. Effects rebuild the tapped
 * shape from its unmasked bitmap and mask it again. The chosen frame index is shared between the
 * mask picker, the crop result and addShapeView through the "prf_selected_frame_position"
 * preference. Confirming hides every control handle, captures both layouts into
 * AppState.finalBitmap and opens FinalActivity.
 */
package bma.apps.studio.snowhill.activity;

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

import bma.apps.studio.fruit.activity.RuntimePermissionsActivity;
import bma.apps.studio.fruit.activity.SmileyActivity;
import bma.apps.studio.fruit.activity.AddtextActivity;
import bma.apps.studio.leaf.R;
import bma.apps.studio.snowhill.ShapeUtils.ShapeItem;
import bma.apps.studio.snowhill.ShapeUtils.ShapeView;
import bma.apps.studio.fruit.StickUtils.ClipArt;
import bma.apps.studio.fruit.StickUtils.StickerTextView;
import bma.apps.studio.fruit.StickUtils.StickerView;
import bma.apps.studio.snowhill.utils.AppState;
import bma.apps.studio.fruit.utils.ImageLoader;
import bma.apps.studio.fruit.utils.PathUtils;
import bma.apps.studio.snowhill.utils.FrameResources;
import bma.apps.studio.fruit.utils.NewTouchImageView;
import bma.apps.studio.fruit.utils.PreferenceHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;
import com.standlib.imagetasklib.bitmaputils.MessageHelper;

public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    ImageView backFrameButton, backEffectButton, backButton, confirmButton,
            imageFrame, frameImageView, doneButton, backPhotoButton;
    LinearLayout addButton, effectButton, stickerButton, textButton,
            frameButton, opacityLayout, navigationMenuLayout,
            frameLayout, effectLayout;
    RelativeLayout editLayout, stickerLayout, mainFrameLayout, photoFrameLayout;
    RecyclerView frameRecyclerView, effectRecyclerView, themeRecyclerView;
    SeekBar opacitySeekBar;
    /**
     * shapeIdCounter is incremented before use, so shape view ids start at 1, while
     * clipArtIdCounter and stickerIdCounter are used and then incremented, so those ids start at
     * 0. A selectedViewId of -1 means no shape is selected, and the effect callback then does
     * nothing.
     */
    int shapeIdCounter = 0, selectedFrameIndex = 0, clipArtIdCounter = 0,
            selectedViewId = 0, selectedMaskPosition = 0, selectedGalleryIndex = 0,
            stickerIdCounter = 0, selectedMaskIndex = 0, effectValue;
    Activity activity;
    FrameAdapter frameAdapter;
    MaskAdapter maskAdapter;
    AdView adView;
    AdRequest adRequest;
    /**
     * The has* flags are only ever set to true here and gate updateControlsVisibility.
     * imageSelected becomes true only when a ShapeView is tapped, and the effect panel and effect
     * callback refuse to act while it is false.
     */
    boolean hasShapes = false, hasClipArts = false, hasStickers = false, imageSelected = false;
    Bitmap maskedBitmap, cropBitmap, baseBitmap;
    /**
     * effectSourceBitmap is a mutable ARGB_8888 copy of selectedBitmap; effects are drawn into it
     * and it becomes the tapped shape's preview.
     */
    Bitmap effectBitmap1, effectBitmap2, selectedBitmap, effectSourceBitmap;
    Uri imageUri;
    /**
     * Created in setupEffects and installed as the adapter of effectRecyclerView once the first
     * image has loaded.
     */
    com.lyrebirdstudio.lyrebirdlibrary.e effectProcessor;
    NewTouchImageView maskImageView;
    StickerTextView stickerTextView;
    ShapeView shapeView;
    ClipArt clipArt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made fullscreen before setContentView so the layout is inflated with the
        // flag already in place.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        activity = this;
        // Views must be bound before the load task starts, because its onPostExecute adds the
        // shape to editLayout and sets the recycler adapters.
        bindViews();

        // Any exception while reading the "FINAL_URI" extra or starting the task is only printed,
        // so the layout managers below are still installed and the screen opens without a base
        // image.
        try {

            Intent intent = getIntent();

            if (intent != null) {
                imageUri = Uri.parse(intent.getStringExtra("FINAL_URI"));
                // Loading runs off the main thread; showResult later adds the first shape and
                // builds the frame and effect lists.
                new ImageLoadTask(imageUri).execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameRecyclerView.setLayoutManager(linearLayoutManager);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so both lists scroll sideways.
        layoutManager2.setOrientation(0);
        effectRecyclerView.setLayoutManager(layoutManager2);

    }

    /**
     * Looks up every view once and routes the buttons, the navigation menu, the frame panel and
     * the edit area to the single onClick switch of this activity.
     */
    private void bindViews() {

        adView = (AdView) findViewById(R.id.banner_adView);
        imageFrame = (ImageView) findViewById(R.id.imageFrame);
        editLayout = (RelativeLayout) findViewById(R.id.relative_edit);
        photoFrameLayout = (RelativeLayout) findViewById(R.id.relLayout_PhotoFrame);
        mainFrameLayout = (RelativeLayout) findViewById(R.id.relLayout_MainFrame);
        stickerLayout = (RelativeLayout) findViewById(R.id.relative_stickerview);
        frameRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewFrame);
        effectRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewEffect);
        navigationMenuLayout = (LinearLayout) findViewById(R.id.layout_navigation_menu);
        frameLayout = (LinearLayout) findViewById(R.id.layout_frame);
        effectLayout = (LinearLayout) findViewById(R.id.layout_effect);
        opacityLayout = (LinearLayout) findViewById(R.id.layout_opacity_shape);
        addButton = (LinearLayout) findViewById(R.id.btn_addNAVMENU);
        frameButton = (LinearLayout) findViewById(R.id.btn_frameNAVMENU);
        effectButton = (LinearLayout) findViewById(R.id.btn_effectNAVMENU);
        stickerButton = (LinearLayout) findViewById(R.id.btn_stickerNAVMENU);
        textButton = (LinearLayout) findViewById(R.id.btn_textNAVMENU);
        confirmButton = (ImageView) findViewById(R.id.btn_confirmNAVMENU);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backFrameButton = (ImageView) findViewById(R.id.btn_back_frame);
        backEffectButton = (ImageView) findViewById(R.id.btn_back_effect);
        maskImageView = (NewTouchImageView) findViewById(R.id.imageview_Mask);
        frameImageView = (ImageView) findViewById(R.id.imageview_Frame);
        // themeRecyclerView is the mask picker list; it gets its MaskAdapter only after a crop
        // succeeds.
        themeRecyclerView = (RecyclerView) findViewById(R.id.theme_recyclerview);
        backPhotoButton = (ImageView) findViewById(R.id.btn_BackPhotoEdit);
        doneButton = (ImageView) findViewById(R.id.btn_Done);
        doneButton.setOnClickListener(this);
        backPhotoButton.setOnClickListener(this);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity_shape);
        addButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backFrameButton.setOnClickListener(this);
        backEffectButton.setOnClickListener(this);
        navigationMenuLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each case is chosen by the id of the clicked view; ids that have no case fall to default
        // and are ignored.
        switch (v.getId()) {

            // A tap on the empty edit area clears the current selection: the opacity bar closes,
            // the navigation menu comes back unless the frame panel is open, and selectedViewId
            // becomes -1 so effects have no target.
            case R.id.relative_edit:
                opacityLayout.setVisibility(View.GONE);

                if (frameLayout.getVisibility() == View.VISIBLE) {
                    navigationMenuLayout.setVisibility(View.GONE);
                } else {
                    navigationMenuLayout.setVisibility(View.VISIBLE);
                }

                imageSelected = false;
                updateControlsVisibility();
                setSelectedViewId(-1);
                break;

            case R.id.relative_stickerview:
                hideClipArtControls();
                break;

            case R.id.btn_addNAVMENU:
                imageSelected = false;
                // Adding starts with no shape selected and mask position 0.
                selectedMaskPosition = 0;

                // The limit counts every entry in AppState.shapeItems, including the first loaded
                // image, so at most two photos can be added to it.
                if (AppState.shapeItems.size() == 3) {
                    MessageHelper.showMessage(getApplicationContext(), "Sorry, you can't add more than 3 photos");
                } else {
                    // On grant, onPermissionGranted opens the gallery; the picked image then goes
                    // through the crop screen and the mask picker before it becomes a shape.
                    requestStoragePermissions();
                }

                break;

            case R.id.btn_frameNAVMENU:
                navigationMenuLayout.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_effectNAVMENU:
                // One child in editLayout means only a single shape exists, which the effect panel
                // does not accept; a shape must also have been tapped first.
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else if (!imageSelected) {
                    Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                } else {
                    navigationMenuLayout.setVisibility(View.GONE);
                    effectLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_textNAVMENU:
                // All handles are hidden before leaving for the text screen; its result arrives
                // under request code 2 and is turned into a StickerTextView.
                hideShapeControls();
                hideClipArtControls();
                hideStickerControls();
                Intent intent = new Intent(getApplicationContext(), AddtextActivity.class);
                startActivityForResult(intent, 2);
                break;

            case R.id.btn_stickerNAVMENU:
                Intent i = new Intent(getApplicationContext(), SmileyActivity.class);
                // The smiley screen answers under request code 3 with a category name and a
                // position that addSmiley maps to a drawable.
                startActivityForResult(i, 3);
                break;

            case R.id.btn_confirmNAVMENU:
                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this, R.style.AlertNativeStyle);
                    LayoutInflater layoutInflater = LayoutInflater.from(EditActivity.this);
                    View view = layoutInflater.inflate(R.layout.native_dialoglayout, null);

                    TextView titleText = (TextView) view.findViewById(R.id.txt_titleAlert);
                    TextView messageText = (TextView) view.findViewById(R.id.txt_titleMessage);
                    titleText.setText(R.string.native_confirmationtitle);
                    messageText.setText(R.string.native_confirmmessage);

                    builder.setView(view);
                    builder.setCancelable(false);

                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        // Click listener for alert dialog when user press YES button
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            // Handles on shapes, stickers and clip art are hidden before the
                            // capture so they are not drawn into the final bitmap that
                            // FinalActivity reads from AppState.
                            hideShapeControls();
                            hideStickerControls();
                            hideClipArtControls();
                            AppState.finalBitmap = AppState.captureLayouts(editLayout, stickerLayout);
                            Intent intent = new Intent(EditActivity.this, FinalActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        // Click listener for alert dialog when user press CANCEL button
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            // Just dismiss the alertDialog
                            dialog.dismiss();
                        }
                    });

                    // Show the confirmation dialog
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_back_frame:
                // The list is scrolled back to its start so the frame panel opens at the first
                // item next time.
                frameRecyclerView.scrollToPosition(0);
                frameLayout.setVisibility(View.GONE);
                navigationMenuLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_back_effect:
                // Same reset for the effect list before returning to the navigation menu.
                effectRecyclerView.scrollToPosition(0);
                effectLayout.setVisibility(View.GONE);
                navigationMenuLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_BackPhotoEdit:
                // Leaving the mask picker without Done adds no shape; the cropped bitmaps stay in
                // memory until the next crop replaces them.
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
                break;

            case R.id.btn_Done:
                // captureView draws maskImageView at its current on-screen size, so the new shape
                // is exactly what the picker showed; addShapeView then cuts it with the saved
                // frame index.
                FrameResources.capturedBitmap = captureView(maskImageView);
                addShapeView(FrameResources.capturedBitmap);
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * frameResId is an index into FrameResources.frameImageResIds, not a resource id; an index
     * outside that array throws ArrayIndexOutOfBoundsException.
     */
    private void setFrameImage(int frameResId) {
        imageFrame.setImageResource(FrameResources.frameImageResIds[frameResId]);
    }

    private void addShapeView(Bitmap bitmap) {
        // The frame index is read from the preference that MaskAdapter writes, defaulting to 0;
        // this local hides the field of the same name.
        int selectedFrameIndex = PreferenceHelper.getInt(getApplicationContext(), "prf_selected_frame_position", 0);
        hideShapeControls();

        try {
            if (editLayout.getChildCount() != 0) {
                hideShapeControls();
            }

            // selectedBitmap keeps the unmasked input so effects can later start from the original
            // pixels rather than from the cut shape.
            selectedBitmap = bitmap;
            Bitmap maskedBitmap = createMaskedBitmap(selectedFrameIndex, bitmap);
            shapeView = new ShapeView(getApplicationContext(), maskedBitmap, opacitySeekBar,
                    opacityLayout, navigationMenuLayout, frameLayout, effectLayout);
            editLayout.addView(shapeView);
            shapeIdCounter++;
            // The new view id equals the ShapeItem id, which is how the click listener and the
            // effect callback find the item for a tapped view. For example, the first loaded image
            // gets id 1 and the next added photo id 2.
            shapeView.setId(shapeIdCounter);
            // icon holds the unmasked bitmap, bitmap the masked result, preview the current effect
            // result and maskPosition the frame index used to cut it.
            ShapeItem shapeItem = new ShapeItem();
            shapeItem.setView(shapeView.getImageView());
            shapeItem.setId(shapeIdCounter);
            shapeItem.setIcon(bitmap);
            shapeItem.setBitmap(maskedBitmap);
            shapeItem.setMaskPosition(selectedFrameIndex);
            shapeItem.setPreview(selectedBitmap);
            AppState.shapeItems.add(shapeItem);
            hasShapes = true;
            updateControlsVisibility();

            shapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageSelected = true;
                    updateControlsVisibility();

                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenuLayout.setVisibility(View.VISIBLE);
                    }

                    int i;

                    // Scans every item for the one whose id matches the tapped view, then makes it
                    // the effect target: selectedBitmap becomes its unmasked icon and
                    // selectedMaskPosition its frame index.
                    for (i = 0; i < AppState.shapeItems.size(); i++) {
                        if (AppState.shapeItems.get(i).getId() == v.getId()) {
                            int selectedViewId = v.getId();
                            setSelectedViewId(selectedViewId);
                            ShapeItem shapeItem = AppState.shapeItems.get(i);
                            selectedBitmap = shapeItem.getIcon();
                            selectedMaskPosition = shapeItem.getMaskPosition();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both decorations are decoded at the same index and scaled to the image size; for an 800 x
     * 600 image each is scaled to 800 x 600. Returns null when image is null or memory runs out
     * during drawing.
     */
    public Bitmap createMaskedBitmap(int index, Bitmap image) {
        Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(), FrameResources.frameMaskResIds[index]);
        Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), FrameResources.frameOverlayResIds[index]);
        Bitmap finalBitmap = null;

        if (image != null) {
            try {
                int width = image.getWidth();
                int height = image.getHeight();
                finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                frameBitmap = Bitmap.createScaledBitmap(frameBitmap, width, height, true);
                maskBitmap = Bitmap.createScaledBitmap(maskBitmap, width, height, true);
                Canvas canvas = new Canvas(finalBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // With DST_IN, drawing the overlay keeps the already drawn photo only where the
                // overlay is opaque, scaling its alpha by the overlay's alpha, so the photo takes
                // the overlay's outline.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(image, 0, 0, null);
                canvas.drawBitmap(frameBitmap, 0, 0, paint);
                // The transfer mode is cleared so the second decoration is drawn normally on top
                // of the cut photo.
                paint.setXfermode(null);
                canvas.drawBitmap(maskBitmap, 0, 0, paint);
                paint.setStyle(Paint.Style.STROKE);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

        }

        return finalBitmap;
    }

    /**
     * Builds the effect list adapter and its two callbacks; when selectedBitmap is null nothing is
     * built and effectProcessor keeps its previous value. Out-of-memory errors are printed and
     * leave the same state.
     */
    public void setupEffects() {

        try {

            if (selectedBitmap != null) {
                // The first copy is made only once; later effect taps replace it with a fresh
                // copy.
                if (effectSourceBitmap == null) {
                    effectSourceBitmap = selectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                if (com.lyrebirdstudio.lyrebirdlibrary.EffectFragment.d == null) {
                    com.lyrebirdstudio.lyrebirdlibrary.EffectFragment.a();
                }

                effectProcessor = new com.lyrebirdstudio.lyrebirdlibrary.e(com.lyrebirdstudio.lyrebirdlibrary.b.a, new com.lyrebirdstudio.lyrebirdlibrary.e.a_2() {
                    @Override
                    public void a(int effectIndex) {
                        int viewId = getSelectedViewId();
                        int childCount = editLayout.getChildCount();

                        if (childCount == 1) {
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        } else if (!imageSelected) {
                            Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                        } else if (viewId != -1) {
                            for (int i = 0; i < AppState.shapeItems.size(); i++) {
                                if (AppState.shapeItems.get(i).getId() == viewId) {
                                    ShapeItem shapeItem = AppState.shapeItems.get(i);

                                    // Each time, a fresh copy of selectedBitmap is taken, so
                                    // effects do not stack: the chosen effect is always applied to
                                    // the tapped shape's unmasked icon.
                                    if (effectSourceBitmap != null) {
                                        effectSourceBitmap = selectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    }

                                    // Only indices up to 33 reach the static call; for larger
                                    // indices the unchanged copy is stored as the preview.
                                    if (effectIndex <= 33) {
                                        com.lyrebirdstudio.lyrebirdlibrary.EffectFragment.a(effectIndex, effectSourceBitmap);
                                    }

                                    AppState.shapeItems.get(i).setPreview(effectSourceBitmap);
                                    // The preview is masked again with the shape's own frame index
                                    // so the result keeps the shape's outline.
                                    maskedBitmap = createMaskedBitmap(shapeItem.getMaskPosition(), shapeItem.getPreview());
                                    BitmapDrawable background = new BitmapDrawable(getResources(), maskedBitmap);
                                    ImageView imageView = shapeItem.getView();
                                    imageView.setBackground(null);
                                    imageView.setBackground(background);
                                    // The drawable alpha is taken from the opacity bar, so the
                                    // shape keeps its current opacity after the effect;
                                    // Drawable.setAlpha expects 0 to 255.
                                    imageView.getBackground().setAlpha(opacitySeekBar.getProgress());
                                    imageView.invalidate();

                                    // The fields are dropped after use; the view's BitmapDrawable
                                    // still holds the masked bitmap.
                                    if (maskedBitmap != null) {
                                        maskedBitmap = null;
                                        effectBitmap1 = null;
                                        effectBitmap2 = null;
                                    }
                                }
                            }
                        }
                    }
                }, R.color.colorBottomToolbar, R.color.colorBlack, 100, false);

                // This second callback only stores the int it receives in effectValue.
                effectProcessor.a(new com.lyrebirdstudio.lyrebirdlibrary.e.b() {
                    @Override
                    public void a(int i) {
                        effectValue = i;
                    }
                });
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {

        try {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            // Request code 1 is handled in onActivityResult, which sends the picked image to the
            // crop screen.
            startActivityForResult(i, 1);
        } catch (Exception e) {
            e.printStackTrace();
            MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    /**
     * Holds the id of the tapped ShapeView, or -1 after a tap on the empty edit area.
     */
    public int getSelectedViewId() {
        return selectedViewId;
    }

    public void setSelectedViewId(int index) {
        selectedViewId = index;
    }

    /**
     * Only ShapeView children of editLayout have their controls hidden; other children are
     * skipped.
     */
    public void hideShapeControls() {

        for (int i = 0; i < editLayout.getChildCount(); i++) {
            if (editLayout.getChildAt(i) instanceof ShapeView) {
                ((ShapeView) editLayout.getChildAt(i)).hideControls();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes 1, 2 and 3 form one chain; the crop result is checked by a separate if afterwards,
        // whatever code matched here.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                try {
                    // The picker view is shown at once, while the cropped image only appears when
                    // the crop result comes back later.
                    cropImage(data.getData());
                    photoFrameLayout.setVisibility(View.VISIBLE);
                    mainFrameLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                String text = data.getStringExtra("TEXT");
                // Missing extras fall back to 0 or false, which addStickerText treats as the first
                // colour, font, pattern and shader entries.
                int color = data.getIntExtra("TEXT_COLOR", 0);
                int typeFace = data.getIntExtra("TEXT_TYPEFACE_POS", 0);
                int pattern = data.getIntExtra("TEXT_PATTERN_POS", 0);
                boolean patternColorized = data.getBooleanExtra("TEXT_PATTERN_ENABLED", false);
                int shader = data.getIntExtra("TEXT_SHADER_POS", 0);
                boolean shaderColorized = data.getBooleanExtra("TEXT_SHADER_ENABLED", false);
                addStickerText(text, color, typeFace, pattern, patternColorized, shader, shaderColorized);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                String category = data.getStringExtra("CATAGORY_NAME");
                int position = data.getIntExtra("SELECT_SMILEY_POSITION", 0);
                addSmiley(category, position);
            }
        }

        // result of the crop screen
        if (requestCode == CropImage.CROP_REQUEST_CODE) {
            // The crop outcome arrives under CropImage.CROP_REQUEST_CODE; only RESULT_OK and
            // CROP_ERROR_RESULT_CODE are acted on, anything else is ignored.
            CropImage.ActivityResult result = CropImage.a(data);

            if (resultCode == RESULT_OK) {

                try {
                    Uri imageUri = result.c();
                    // The returned Uri's path is turned into a file path by PathUtils and parsed
                    // again so ImageLoader can read it.
                    String imagePath = PathUtils.resolvePath(getApplicationContext(), imageUri.getPath());
                    Uri maskImageUri = Uri.parse(imagePath);
                    // The cropped file is loaded twice: baseBitmap is shown now, and cropBitmap is
                    // what MaskAdapter puts back into the mask view when a frame is tapped.
                    baseBitmap = ImageLoader.loadBitmap(maskImageUri);
                    cropBitmap = ImageLoader.loadBitmap(maskImageUri);
                    int frameResId = PreferenceHelper.getInt(getApplicationContext(), "prf_selected_frame_position", 0);
                    // The picker opens with the background of the last saved frame index,
                    // defaulting to 0.
                    frameImageView.setBackgroundResource(FrameResources.frameBackgroundResIds[frameResId]);
                    maskImageView.setImageBitmap(baseBitmap);
                    // A new MaskAdapter is built on every successful crop and replaces the
                    // previous one.
                    maskAdapter = new MaskAdapter(this, FrameResources.maskLockFlags, FrameResources.maskThumbResIds);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    themeRecyclerView.setLayoutManager(linearLayoutManager);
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
     * Loads the first image from imageUri off the main thread while a dialog blocks the screen,
     * then builds the editor on the main thread in onPostExecute.
     */
    private class ImageLoadTask extends AsyncTask {

        private Uri imageUri;
        ProgressDialog progressDialog;

        public ImageLoadTask(Uri imageUri) {
            this.imageUri = imageUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditActivity.this);
            progressDialog.setMessage("Please wait while loading image...");
            progressDialog.show();
            // The dialog cannot be cancelled by back or outside taps, so it stays up until
            // showResult dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread; any failure yields null, which showResult reports as an
            // error.
            return loadBitmap(params);
        }


        protected Bitmap loadBitmap(Object... params) {
            Bitmap bitmap = null;

            try {

                String imagePath = PathUtils.resolvePath(getApplicationContext(), imageUri.getPath());
                Uri maskImageUri = Uri.parse(imagePath);
                bitmap = ImageLoader.loadBitmap(maskImageUri);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            showResult(bitmap);
        }

        /**
         * The order matters: addShapeView sets selectedBitmap, which setupEffects needs to build
         * effectProcessor before it is used as the effect list adapter.
         */
        protected void showResult(Bitmap bitmap) {

            if (bitmap != null) {
                // selectedFrameIndex still holds 0 here, so the first frame image is shown.
                setFrameImage(selectedFrameIndex);
                addShapeView(bitmap);
                frameAdapter = new FrameAdapter(EditActivity.this,
                        FrameResources.frameLabelResIds, FrameResources.frameThumbResIds);
                frameRecyclerView.setAdapter(frameAdapter);
                setupEffects();
                effectRecyclerView.setAdapter(effectProcessor);
            } else {
                MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
            }

            // The dialog is dismissed whether or not the image loaded.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Category names "1" to "8" pick one of eight drawable arrays and position indexes into it.
     * Any other name leaves resId null, and unboxing it for getDrawable throws
     * NullPointerException; that, and a position out of range, are caught and printed, so no clip
     * art is added.
     */
    private void addSmiley(String catagory, int position) {

        try {
            Integer resId = null;

            if (catagory.equalsIgnoreCase("1")) {
                resId = FrameResources.smileyGroup1[position];
            } else if (catagory.equalsIgnoreCase("2")) {
                resId = FrameResources.smileyGroup2[position];
            } else if (catagory.equalsIgnoreCase("3")) {
                resId = FrameResources.smileyGroup3[position];
            } else if (catagory.equalsIgnoreCase("4")) {
                resId = FrameResources.smileyGroup4[position];
            } else if (catagory.equalsIgnoreCase("5")) {
                resId = FrameResources.smileyGroup5[position];
            } else if (catagory.equalsIgnoreCase("6")) {
                resId = FrameResources.smileyGroup6[position];
            } else if (catagory.equalsIgnoreCase("7")) {
                resId = FrameResources.smileyGroup7[position];
            } else if (catagory.equalsIgnoreCase("8")) {
                resId = FrameResources.smileyGroup8[position];
            }

            addClipArt(ContextCompat.getDrawable(getApplicationContext(), resId));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only StickerView children of stickerLayout have their controls hidden; exceptions are
     * printed.
     */
    public void hideStickerControls() {

        try {
            for (int i = 0; i < stickerLayout.getChildCount(); i++) {
                if (stickerLayout.getChildAt(i) instanceof StickerView) {
                    ((StickerView) stickerLayout.getChildAt(i)).setControlItemsHidden();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a text sticker from the text screen's result: typefaceRes indexes AppState.fontFiles
     * under the assets folder "style/", and the view is centred in stickerLayout at a fixed 400 x
     * 250 pixels.
     */
    private void addStickerText(String text, int color, int typefaceRes, int pattern, boolean patternColorized, int shader, boolean shaderColorized) {

        try {
            stickerTextView = new StickerTextView(EditActivity.this, opacitySeekBar,
                    opacityLayout, navigationMenuLayout, frameLayout, effectLayout);
            stickerTextView.settext(text);
            stickerTextView.settextcolor(color);
            stickerTextView.settypeface(Typeface.createFromAsset(getAssets(), "style/" + AppState.fontFiles[typefaceRes]));
            stickerTextView.setshader(pattern, patternColorized);
            stickerTextView.setColorCombinationShaderAddText(shader, shaderColorized);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(400, 250);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerLayout.addView(stickerTextView, params);
            // The id is taken before the counter grows, so the first text sticker gets id 0.
            stickerTextView.setId(stickerIdCounter++);
            hasStickers = true;
            imageSelected = false;
            updateControlsVisibility();

            stickerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a text sticker clears the shape selection, so the effect panel will
                    // refuse to open until a shape is tapped again.
                    imageSelected = false;

                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenuLayout.setVisibility(View.VISIBLE);
                    }

                    updateControlsVisibility();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the crop screen for the picked image with the chained options; the cropped file comes
     * back to onActivityResult under CropImage.CROP_REQUEST_CODE.
     */
    public void cropImage(Uri imageUri) {
        CropImage.a(imageUri)
                .a(CropImageView.c.ON)
                .c(false)
                .d(true)
                .a(1, 1)
                .a(EditActivity.this);
    }

    @Override
    public void requestStoragePermissions() {
        // Request code 200 is the one onPermissionGranted checks before opening the gallery.
        requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

        if (requestCode == 200) {
            openGallery();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onBackPressed() {

        // Back inside the mask picker returns to the main editor without adding a shape; anywhere
        // else it closes the activity.
        if (photoFrameLayout.getVisibility() == View.VISIBLE) {
            photoFrameLayout.setVisibility(View.GONE);
            mainFrameLayout.setVisibility(View.VISIBLE);
        } else {
            finish();
        }

    }

    /**
     * Lists the frame choices: the item count comes from FrameResources.frameImageResIds while
     * thumbnails come from the array passed in, so the two arrays must be at least the same
     * length.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        Context context;
        Integer[] frameLabelResIds;
        Integer[] frameThumbResIds;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FrameViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public FrameAdapter(Context context, Integer[] frameLabelResIds, Integer[] frameThumbResIds) {
            this.context = context;
            this.frameLabelResIds = frameLabelResIds;
            this.frameThumbResIds = frameThumbResIds;
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnailView;

            public FrameViewHolder(View view) {
                super(view);
                thumbnailView = (ImageView) view.findViewById(R.id.gallery_frame_imageview);
            }
        }

        /**
         * Each row is inflated from gallery_frame_row and attached to the parent only by the
         * RecyclerView.
         */
        public FrameViewHolder createHolder(ViewGroup parent, int type) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_frame_row, parent, false);
            return new FrameViewHolder(itemView);
        }

        /**
         * position is captured when the row is bound and used as the frame index when the row is
         * tapped.
         */
        public void bindHolder(FrameViewHolder holder, final int position) {
            holder.thumbnailView.setBackgroundResource(frameThumbResIds[position]);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGalleryIndex = position;
                    // Only the overlay frame image changes; shapes already placed keep the frame
                    // they were cut with.
                    setFrameImage(position);

                }
            });
        }

        @Override
        public int getItemCount() {
            return FrameResources.frameImageResIds.length;
        }
    }

    /**
     * Adds a smiley drawable as ClipArt to stickerLayout without layout params; its id is taken
     * before the counter grows, so the first one gets id 0.
     */
    private void addClipArt(Drawable drawable) {

        try {
            clipArt = new ClipArt(EditActivity.this, drawable, opacitySeekBar,
                    navigationMenuLayout, opacityLayout, frameLayout, effectLayout);
            stickerLayout.addView(clipArt);
            imageSelected = false;
            hasClipArts = true;
            clipArt.setId(clipArtIdCounter++);
            updateControlsVisibility();

            clipArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like text stickers, tapping clip art clears the shape selection and closes
                    // the opacity bar.
                    imageSelected = false;

                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenuLayout.setVisibility(View.VISIBLE);
                    }

                    updateControlsVisibility();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the handles of shapes, clip art and text stickers once anything has been added; before
     * that it does nothing.
     */
    private void updateControlsVisibility() {

        if (hasStickers || hasShapes || hasClipArts) {
            hideShapeControls();
            hideClipArtControls();
            hideStickerControls();
        }
    }

    /**
     * Only ClipArt children of stickerLayout are touched, so text stickers keep their handles
     * here.
     */
    public void hideClipArtControls() {

        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            if (stickerLayout.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) stickerLayout.getChildAt(i)).hideControls();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // AppState.shapeItems is static and outlives this activity, so it is cleared here;
        // otherwise the next editor would start with old items counting toward the three-photo
        // limit and matching old view ids.
        if (AppState.shapeItems.size() != 0) {
            AppState.shapeItems.clear();
            selectedBitmap = null;
            effectSourceBitmap = null;
            imageSelected = false;
            selectedMaskPosition = 0;
        }
    }

    /**
     * Stores the length under "Count_" + id and each value under "IntValue_" + id + index. For id
     * "a" and {5, 7} it writes Count_a = 2, IntValue_a0 = 5 and IntValue_a1 = 7. commit writes
     * synchronously.
     */
    public void saveIntArray(String id, Integer[] array) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("NAME", MODE_PRIVATE).edit();
        editor.putInt("Count_" + id, array.length);
        int index = 0;
        for (int value : array) {
            editor.putInt("IntValue_" + id + index, value);
            index++;
        }
        editor.commit();
    }

    /**
     * A missing count gives an empty array, and a missing entry falls back to its own index, so
     * with Count_a = 3 and no IntValue_a2 the third value is 2.
     */
    public Integer[] loadIntArray(String id) {

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("NAME", MODE_PRIVATE);
        int count = prefs.getInt("Count_" + id, 0);
        Integer result[] = new Integer[count];
        for (int i = 0; i < count; i++) {
            result[i] = prefs.getInt("IntValue_" + id + i, i);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Lists the mask choices shown after a crop; the lock flags are read by the same position as
     * the thumbnails, so both arrays must be at least as long as maskThumbResIds.
     */
    public class MaskAdapter extends RecyclerView.Adapter {
        Context context;
        private Integer[] maskThumbResIds;
        Integer[] maskLockFlags;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MaskViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public class MaskViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnailView;

            public MaskViewHolder(View view) {
                super(view);
                thumbnailView = (ImageView) view.findViewById(R.id.mask_thumbnail);
            }
        }

        public MaskAdapter(Context context, Integer[] maskLockFlags, Integer[] maskThumbResIds) {
            this.context = context;
            this.maskThumbResIds = maskThumbResIds;
            this.maskLockFlags = maskLockFlags;
        }

        public MaskViewHolder createHolder(ViewGroup parent, int type) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_mask_frame_view, parent, false);
            return new MaskViewHolder(itemView);
        }

        /**
         * holder is final so the click listener can ask it for its current adapter position when
         * the tap happens.
         */
        public void bindHolder(final MaskViewHolder holder, final int position) {
            holder.thumbnailView.setImageResource(maskThumbResIds[position]);

            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is recorded on every tap, even when the frame is not applied.
                    selectedMaskIndex = position;

                    // A frame is applied only when a launch image URI exists and its flag equals
                    // 1; then the background changes, the mask view is reset to the cropped image
                    // and the position is saved for addShapeView and the next crop.
                    if (imageUri != null && maskLockFlags[position] == 1) {
                        frameImageView.setBackgroundResource(FrameResources.frameBackgroundResIds[position]);
                        maskImageView.setImageBitmap(cropBitmap);
                        PreferenceHelper.putInt(getApplicationContext(), "prf_selected_frame_position", holder.getAdapterPosition());
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return maskThumbResIds.length;
        }
    }

    /**
     * Draws the view into a bitmap of its current size. A view of width or height 0 makes
     * Bitmap.createBitmap throw IllegalArgumentException, which is caught, so null is returned;
     * out-of-memory errors also give null.
     */
    public static Bitmap captureView(View view) {
        Bitmap returnedBitmap = null;

        try {
            // Define a bitmap with the same size as the view
            returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // Bind a canvas to it
            Canvas canvas = new Canvas(returnedBitmap);
            // Draw the view on the canvas
            view.draw(canvas);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }

        return returnedBitmap;
    }
}
