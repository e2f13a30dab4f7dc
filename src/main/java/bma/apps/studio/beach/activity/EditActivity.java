/*
 * Builds a photo collage editor: the image named in the launching intent is decoded off the main
 * thread, cut to the saved mask shape and added as a ShapeView, while photos picked from the
 * gallery go through cropping and a mask-preview panel before being added the same way. Each shape
 * is recorded in the shared ShapeStore.shapeItems list, which blocks a new pick once it holds
 * three items, lets effects find a shape by view id, and is cleared in onDestroy. Stickers and
 * text return from two other activities under request codes 3 and 2 and are placed on a separate
 * sticker layout. Selection works by hiding the controls of every child before one is tapped, and
 * confirming merges both layouts into ShapeStore.mergedBitmap before FinalActivity opens.
 */
package bma.apps.studio.beach.activity;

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

import bma.apps.studio.beach.ShapeUtils.ShapeItem;
import bma.apps.studio.beach.ShapeUtils.ShapeView;
import bma.apps.studio.fruit.StickUtils.ClipArt;
import bma.apps.studio.fruit.StickUtils.StickerTextView;
import bma.apps.studio.fruit.StickUtils.StickerView;
import bma.apps.studio.fruit.utils.ImageLoader;
import bma.apps.studio.beach.utils.FrameResources;
import bma.apps.studio.fruit.utils.NewTouchImageView;
import bma.apps.studio.fruit.utils.PreferenceHelper;
import bma.apps.studio.beach.utils.ShapeStore;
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

/**
 * Every button click is routed through the single onClick switch, and permission results arrive
 * through the overridden RuntimePermissionsActivity callbacks.
 */
public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    RelativeLayout editLayout, stickerLayout;
    RelativeLayout photoFrameLayout;
    RelativeLayout mainFrameLayout;
    LinearLayout navigationMenu, frameMenuLayout, effectMenuLayout;
    RecyclerView frameRecyclerView, effectRecyclerView;
    LinearLayout addMenuButton, frameMenuButton, effectMenuButton, stickerMenuButton, textMenuButton;
    ImageView confirmButton, backButton, backFrameButton, backEffectButton;
    StickerTextView stickerTextView;
    ImageView backPhotoEditButton;
    ClipArt clipArtView;
    Uri imageUri;
    Bitmap sourceBitmap;
    /**
     * Id of the tapped ShapeView, or -1 after the background is tapped; the initial 0 matches no
     * shape because shape ids start at 1.
     */
    int selectedShapeId = 0;
    /**
     * These three flags are only ever set to true here, and refreshSelections does nothing until
     * at least one of them is set.
     */
    boolean shapeAdded = false;
    boolean clipArtAdded = false;
    boolean textAdded = false;
    /**
     * True only after a ShapeView tap; the effect menu and the effect callback both refuse to work
     * while it is false.
     */
    boolean imageSelected = false;
    FrameAdapter frameAdapter;
    Activity activity;
    LinearLayout opacityShapeLayout;
    SeekBar opacitySeekBar;
    /**
     * workBitmap holds the copy of sourceBitmap that an effect is drawn onto; the other three are
     * cleared after each effect is applied.
     */
    Bitmap effectBitmap, workBitmap, resultBitmap, tempBitmap;
    e effectView;
    ImageView frameImageView;
    NewTouchImageView maskImageView;
    ShapeView shapeView;
    ImageView frameImage, doneButton;
    /**
     * shapeCount is pre-incremented before use, so shape ids run 1, 2, 3; clipArtCount and
     * stickerCount are post-incremented and start at 0.
     */
    int selectedFrameIndex = 0, shapeCount = 0, clipArtCount = 0, stickerCount = 0;
    int selectedMaskPosition = 0;
    int selectedGalleryFrame = 0;
    /**
     * Last index reported by the effect list's selection callback in setupEffects.
     */
    int effectIndex;

    AdView adView;
    AdRequest adRequest;

    RecyclerView themeRecyclerView;
    MaskAdapter maskAdapter;

    int selectedMaskIndex = 0;
    /**
     * Both bitmaps are decoded from the same cropped file by two separate loader calls; maskBitmap
     * is shown first and originalBitmap is put back when a mask thumbnail is tapped.
     */
    Bitmap originalBitmap, maskBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before the load task starts, because its result handler adds views
        // and sets adapters on them.
        super.onCreate(savedInstanceState);
        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        // Held so inner classes and callbacks can refer to this activity.
        activity = this;

        initViews();
        try {
            Intent i = getIntent();
            if (i != null) {
                // A missing extra gives a null string, Uri.parse then fails, and the catch below
                // skips loading, leaving the editor empty.
                String imgPath = i.getStringExtra("FINAL_URI");
                imageUri = Uri.parse(imgPath);

                // Runs asynchronously; onPostExecute is posted to the main thread and so runs only
                // after onCreate returns, which is why the layout managers below are attached in
                // time.
                new ImageLoadTask(imageUri).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameRecyclerView.setLayoutManager(layoutManager);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, the same as the frame list above.
        layoutManager1.setOrientation(0);
        effectRecyclerView.setLayoutManager(layoutManager1);
    }

    private void initViews() {

        // Binds every view from activity_edit; a missing id here would make the casts or listener
        // calls below throw.
        adView = (AdView) findViewById(R.id.banner_adView);

        frameImage = (ImageView) findViewById(R.id.imageFrame);
        editLayout = (RelativeLayout) findViewById(R.id.relative_edit);
        photoFrameLayout = (RelativeLayout) findViewById(R.id.relLayout_PhotoFrame);
        mainFrameLayout = (RelativeLayout) findViewById(R.id.relLayout_MainFrame);
        stickerLayout = (RelativeLayout) findViewById(R.id.relative_stickerview);
        frameRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewFrame);
        effectRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewEffect);
        navigationMenu = (LinearLayout) findViewById(R.id.layout_navigation_menu);
        frameMenuLayout = (LinearLayout) findViewById(R.id.layout_frame);
        effectMenuLayout = (LinearLayout) findViewById(R.id.layout_effect);
        opacityShapeLayout = (LinearLayout) findViewById(R.id.layout_opacity_shape);
        addMenuButton = (LinearLayout) findViewById(R.id.btn_addNAVMENU);
        frameMenuButton = (LinearLayout) findViewById(R.id.btn_frameNAVMENU);
        effectMenuButton = (LinearLayout) findViewById(R.id.btn_effectNAVMENU);
        stickerMenuButton = (LinearLayout) findViewById(R.id.btn_stickerNAVMENU);
        textMenuButton = (LinearLayout) findViewById(R.id.btn_textNAVMENU);
        confirmButton = (ImageView) findViewById(R.id.btn_confirmNAVMENU);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backFrameButton = (ImageView) findViewById(R.id.btn_back_frame);
        backEffectButton = (ImageView) findViewById(R.id.btn_back_effect);
        maskImageView = (NewTouchImageView) findViewById(R.id.imageview_Mask);
        frameImageView = (ImageView) findViewById(R.id.imageview_Frame);
        themeRecyclerView = (RecyclerView) findViewById(R.id.theme_recyclerview);
        backPhotoEditButton = (ImageView) findViewById(R.id.btn_BackPhotoEdit);
        doneButton = (ImageView) findViewById(R.id.btn_Done);
        // The Done and back buttons belong to the mask-preview panel, the rest to the main frame.
        doneButton.setOnClickListener(this);
        backPhotoEditButton.setOnClickListener(this);

        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity_shape);

        addMenuButton.setOnClickListener(this);
        frameMenuButton.setOnClickListener(this);
        effectMenuButton.setOnClickListener(this);
        stickerMenuButton.setOnClickListener(this);
        textMenuButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backFrameButton.setOnClickListener(this);
        backEffectButton.setOnClickListener(this);
        navigationMenu.setOnClickListener(this);
        frameMenuLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Each case either toggles which panel is visible, launches another activity with its own
        // request code, or captures views into bitmaps.
        switch (view.getId()) {
            case R.id.btn_addNAVMENU:
                // Starts the gallery chain: permission request 200, then pickImage with request 1,
                // then cropping, then the mask panel, where btn_Done finally adds the shape.
                imageSelected = false;
                selectedMaskPosition = 0;
                // The limit counts ShapeItems in the shared store, so three photos already added
                // make this branch show the message instead of asking for permissions.
                if (ShapeStore.shapeItems.size() == 3) {
                    MessageHelper.showMessage(getApplicationContext(), "Sorry, you can't add more than 3 photos");
                } else {
                    requestStoragePermissions();
                }
                break;
            case R.id.btn_frameNAVMENU:
                navigationMenu.setVisibility(View.GONE);
                frameMenuLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.btn_stickerNAVMENU:
                // The chosen sticker comes back in onActivityResult under request code 3 and is
                // placed by addSmiley.
                startActivityForResult(new Intent(getApplicationContext(), SmileyActivity.class), 3);
                break;
            case R.id.btn_textNAVMENU:
                // Handles of shapes, clip art and stickers are hidden before leaving for the text
                // screen, whose result arrives under request code 2.
                clearShapeSelections();
                clearClipArtSelections();
                hideStickerControls();

                startActivityForResult(new Intent(getApplicationContext(), AddtextActivity.class), 2);
                break;
            case R.id.btn_confirmNAVMENU:

                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                    View viewgroup = LayoutInflater.from(this).inflate(R.layout.native_dialoglayout, null);

                    TextView titleText = (TextView) viewgroup.findViewById(R.id.txt_titleAlert);
                    TextView txt_message = (TextView) viewgroup.findViewById(R.id.txt_titleMessage);

                    titleText.setText(R.string.native_confirmationtitle);
                    txt_message.setText(R.string.native_confirmmessage);

                    alertDialogBuilder.setView(viewgroup);
                    // Not cancellable, so only YES or CANCEL closes the dialog.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Controls are hidden first so the layouts are captured in their
                            // unselected look; the merged bitmap is stored in the shared
                            // ShapeStore field rather than passed in the intent.
                            clearShapeSelections();
                            hideStickerControls();
                            clearClipArtSelections();
                            ShapeStore.mergedBitmap = ShapeStore.captureLayers(editLayout, stickerLayout);

                            Intent mainIntent = new Intent(EditActivity.this, FinalActivity.class);
                            EditActivity.this.startActivity(mainIntent);

                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.btn_back:
                finish();

                break;

            case R.id.btn_effectNAVMENU:
                // A child count of exactly 1 is refused with a prompt to add more shapes; the same
                // two checks are repeated inside the effect callback because the effect list stays
                // usable once open.
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else if (!imageSelected) {
                    Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                } else {
                    navigationMenu.setVisibility(View.GONE);
                    effectMenuLayout.setVisibility(View.VISIBLE);
                }
                break;

            // Tapping the empty background deselects everything: controls are hidden,
            // imageSelected is cleared and the selected id becomes -1, so effects are refused
            // until a shape is tapped again.
            case R.id.relative_edit:
                opacityShapeLayout.setVisibility(View.GONE);
                // The navigation menu stays hidden while the frame menu is open so the two bottom
                // bars do not overlap.
                if (frameMenuLayout.getVisibility() == View.VISIBLE) {
                    navigationMenu.setVisibility(View.GONE);
                } else {
                    navigationMenu.setVisibility(View.VISIBLE);
                }
                imageSelected = false;
                refreshSelections();
                setSelectedShapeId(-1);
                break;

            case R.id.btn_back_frame:
                // Scrolling back to the start means the list reopens at its first item.
                frameRecyclerView.scrollToPosition(0);
                frameMenuLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back_effect:
                effectRecyclerView.scrollToPosition(0);
                effectMenuLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.relative_stickerview:
                clearClipArtSelections();
                break;
            // The mask preview is snapshot at its current on-screen size, so the new shape
            // receives exactly what the preview shows; the snapshot is also kept in the static
            // FrameResources field.
            case R.id.btn_Done:
                FrameResources.capturedBitmap = captureView(maskImageView);
                addShapeView(FrameResources.capturedBitmap);
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
                break;
            // Leaves the mask panel without adding anything.
            case R.id.btn_BackPhotoEdit:
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);

                break;

            default:
                break;
        }
    }


    /**
     * position must be a valid index into FrameResources.frameImages, otherwise an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private void setFrameImage(int position) {
        frameImage.setImageResource(FrameResources.frameImages[position]);
    }

    /**
     * Uses the mask position saved by MaskAdapter (0 if none was ever chosen), so every new shape
     * takes whichever mask was tapped last. For example, the first shape gets id 1 and the second
     * id 2, and each id is stored on both the view and its ShapeItem.
     */
    private void addShapeView(Bitmap bmp) {
        int selectedFramePosition = PreferenceHelper.getInt(getApplicationContext(), "prf_selected_frame_position", 0);
        clearShapeSelections(); // unselect all the selected shapes
        try {
            if (editLayout.getChildCount() != 0) {
                clearShapeSelections();
            }

            // The newest shape becomes the effect source until another shape is tapped.
            sourceBitmap = bmp;
            Bitmap newBitmap = createMaskedBitmap(selectedFramePosition, bmp);
            shapeView = new ShapeView(getApplicationContext(), newBitmap, opacitySeekBar, opacityShapeLayout, navigationMenu, frameMenuLayout, effectMenuLayout);
            editLayout.addView(shapeView);
            shapeCount++;
            // The view id is what the tap listener and the effect callback later match against
            // ShapeItem ids.
            shapeView.setId(shapeCount);

            ShapeItem shapeItem = new ShapeItem();
            shapeItem.setImageView(shapeView.getImageView());
            shapeItem.setId(shapeCount);
            // Bitmap and cropped bitmap both start as the unmasked source; only the cropped bitmap
            // is replaced when an effect is applied.
            shapeItem.setBitmap(bmp);
            shapeItem.setThumbnail(newBitmap);
            // The mask position is passed back into createMaskedBitmap when an effect is applied.
            shapeItem.setMaskPosition(selectedFramePosition);
            shapeItem.setCroppedBitmap(sourceBitmap);
            // Adding to the shared list is what counts toward the three-photo limit checked in
            // onClick.
            ShapeStore.shapeItems.add(shapeItem);

            shapeAdded = true;
            refreshSelections();
            // A tap selects this shape: all controls are hidden, the opacity panel is closed if
            // open, and the matching item's original bitmap and mask position become the effect
            // source.
            shapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageSelected = true;
                    refreshSelections();
                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    // Linear search by id; ids are unique because shapeCount only ever increases.
                    for (int i = 0; i < ShapeStore.shapeItems.size(); i++) {
                        if (ShapeStore.shapeItems.get(i).getId() == view.getId()) {
                            int selectedShapeId = view.getId();
                            setSelectedShapeId(selectedShapeId);

                            ShapeItem tappedItem = ShapeStore.shapeItems.get(i);
                            sourceBitmap = tappedItem.getBitmap();
                            selectedMaskPosition = tappedItem.getMaskPosition();

                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a bitmap the size of src in which the overlay resource acts as an alpha mask and the
     * mask resource is painted on top, or null when src is null or memory runs out. position must
     * index both maskFrameIds and maskOverlayIds, and both resources are decoded even when src is
     * null.
     */
    public Bitmap createMaskedBitmap(int position, Bitmap src) {
        Bitmap mask = BitmapFactory.decodeResource(getResources(), FrameResources.maskFrameIds[position]);
        Bitmap overlay = BitmapFactory.decodeResource(getResources(), FrameResources.maskOverlayIds[position]);
        Bitmap result = null;
        try {
            if (src != null) {
                int width = src.getWidth();
                int height = src.getHeight();
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Both resources are stretched to the source size with filtering, so one mask fits
                // photos of any size; an 800x600 photo gets an 800x600 overlay and mask.
                Bitmap frameOverlay = Bitmap.createScaledBitmap(overlay, width, height, true);
                Bitmap maskResized = Bitmap.createScaledBitmap(mask, width, height, true);
                Canvas mCanvas = new Canvas(result);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps the already drawn photo scaled by the overlay's alpha: where the
                // overlay is transparent the photo is removed, where it is opaque the photo stays,
                // and at alpha 128 the photo is kept at half opacity.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                mCanvas.drawBitmap(src, 0, 0, null);
                mCanvas.drawBitmap(frameOverlay, 0, 0, paint);
                // With the xfermode cleared, the mask resource is drawn normally over the cut
                // photo.
                paint.setXfermode(null);
                mCanvas.drawBitmap(maskResized, 0, 0, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
        return result;
    }

    /**
     * Must run after addShapeView has set sourceBitmap; without it the effect list is never
     * created and nothing is attached to the effect RecyclerView.
     */
    public void setupEffects() {
        try {
            if (sourceBitmap != null) {
                // The copy is made only once here, and the callback below makes a fresh one for
                // each effect.
                if (workBitmap == null) {
                    workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                if (EffectFragment.d == null) {
                    EffectFragment.a();
                }
                // Called with the index of the chosen effect; it applies that effect to the
                // selected shape only.
                this.effectView = new e(com.lyrebirdstudio.lyrebirdlibrary.b.a, new e.a_2() {
                    @Override
                    public void a(int effect) {
                        int selectedShapeId = getSelectedShapeId();
                        if (editLayout.getChildCount() == 1) {
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        } else if (!imageSelected) {
                            Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                        } else if (selectedShapeId != -1) {
                            for (int i = 0; i < ShapeStore.shapeItems.size(); i++) {
                                if (ShapeStore.shapeItems.get(i).getId() == selectedShapeId) {
                                    ShapeItem shapeItem = ShapeStore.shapeItems.get(i);
                                    if (workBitmap != null) {
                                        // A fresh copy of the tapped shape's original is taken
                                        // every time, so effects do not stack: choosing effect 5
                                        // and then effect 7 leaves the original with only effect
                                        // 7.
                                        workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

                                    }
                                    // Indexes above 33 skip the effect step, so the shape is
                                    // remasked from an unchanged copy and returns to its
                                    // unfiltered look.
                                    if (effect <= 33) {
                                        EffectFragment.a(effect, workBitmap);

                                    }
                                    ShapeStore.shapeItems.get(i).setCroppedBitmap(workBitmap);
                                    // Remasks with the item's own stored mask position, so the
                                    // shape keeps its mask even if a different mask was chosen
                                    // later.
                                    effectBitmap = createMaskedBitmap(shapeItem.getMaskPosition(), shapeItem.getCroppedBitmap());

                                    BitmapDrawable drawable = new BitmapDrawable(getResources(), effectBitmap);
                                    ImageView shapeView = shapeItem.getImageView();
                                    shapeView.setBackground(null);
                                    shapeView.setBackground(drawable);
                                    // The seek bar progress is used directly as the drawable's
                                    // alpha, where 0 is fully transparent and 255 is opaque.
                                    shapeView.getBackground().setAlpha(opacitySeekBar.getProgress());
                                    shapeView.invalidate();

                                    // Only the field references are dropped; the drawable still
                                    // holds the masked bitmap it is displaying.
                                    if (effectBitmap != null) {
                                        effectBitmap = null;
                                        resultBitmap = null;
                                        tempBitmap = null;
                                    }
                                }
                            }


                        }
                    }
                }, R.color.colorBottomToolbar, R.color.colorBlack, 100, false);
                effectView.a(new e.b() {
                    @Override
                    public void a(int effectIndex) {
                        // The qualified name is needed because the parameter has the same name as
                        // the field.
                        EditActivity.this.effectIndex = effectIndex;
                    }
                });
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
    }

    /**
     * Result comes back under request code 1; the catch shows an error if no app can handle the
     * pick intent.
     */
    private void pickImage() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    /**
     * Returns -1 when nothing is selected, as set by a background tap.
     */
    public int getSelectedShapeId() {
        return selectedShapeId;
    }

    public void setSelectedShapeId(int selectedShapeId1) {
        selectedShapeId = selectedShapeId1;
    }

    /**
     * Only ShapeView children are affected; other children of the edit layout are skipped.
     */
    public void clearShapeSelections() {
        for (int i = 0; i < editLayout.getChildCount(); i++) {
            if (editLayout.getChildAt(i) instanceof ShapeView) {
                ((ShapeView) editLayout.getChildAt(i)).hideControls();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes 1, 2 and 3 are this activity's own requests; the crop code is checked in a
        // separate if below.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri imageUri = data.getData();
                    startCrop(imageUri);
                    // The mask panel is shown as soon as cropping is launched, so it is already in
                    // front when the crop result returns; a cancelled crop leaves it open until
                    // back is pressed.
                    photoFrameLayout.setVisibility(View.VISIBLE);
                    mainFrameLayout.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                String text = data.getStringExtra("TEXT");
                // Missing extras fall back to 0 or false, which selects the first font, pattern
                // and shader entries.
                int textColor = data.getIntExtra("TEXT_COLOR", 0);
                int textFont = data.getIntExtra("TEXT_TYPEFACE_POS", 0);
                int patternPosition = data.getIntExtra("TEXT_PATTERN_POS", 0);
                boolean patternSelected = data.getBooleanExtra("TEXT_PATTERN_ENABLED", false);
                int shaderPosition = data.getIntExtra("TEXT_SHADER_POS", 0);
                boolean shaderSelected = data.getBooleanExtra("TEXT_SHADER_ENABLED", false);
                addStickerText(text, textColor, textFont, patternPosition, patternSelected, shaderPosition, shaderSelected);
            }
        } else if ((requestCode == 3)) {
            if (resultCode == RESULT_OK) {
                String clipArtCategory = data.getStringExtra("CATAGORY_NAME");
                int catPosition = data.getIntExtra("SELECT_SMILEY_POSITION", 0);
                addSmiley(clipArtCategory, catPosition);

            }
        }
        if (requestCode == CropImage.CROP_REQUEST_CODE) {
            // The crop result is read before resultCode is checked, and the Uri it yields is
            // resolved to a file path before decoding.
            CropImage.ActivityResult result = CropImage.a(data);
            if (resultCode == RESULT_OK) {

                try {
                    Uri resultUri = result.c();
                    String filepath = PathUtils.resolvePath(getApplicationContext(), resultUri.getPath());
                    maskBitmap = ImageLoader.loadBitmap(Uri.parse(filepath));
                    originalBitmap = ImageLoader.loadBitmap(Uri.parse(filepath));
                    // The preview opens on the last mask saved by MaskAdapter, or position 0 the
                    // first time.
                    int selectedScene = PreferenceHelper.getInt(getApplicationContext(), "prf_selected_frame_position", 0);
                    frameImageView.setBackgroundResource(FrameResources.maskBackgroundIds[selectedScene]);
                    maskImageView.setImageBitmap(maskBitmap);

                    // Set the adapter
                    maskAdapter = new MaskAdapter(this, FrameResources.maskEnabledFlags, FrameResources.maskThumbnailIds);
                    // A new adapter and layout manager are created on every successful crop,
                    // replacing the previous ones.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    themeRecyclerView.setLayoutManager(layoutManager);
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
     * category is a string from "1" to "8" choosing the sticker array and position indexes it; for
     * example "3" with position 4 picks FrameResources.stickerSet3[4]. Any other category leaves
     * shape null, and unboxing it for getDrawable throws a NullPointerException that the catch
     * swallows, so nothing is added.
     */
    private void addSmiley(String category, int position) {
        try {
            Integer shape = null;
            if (category.equalsIgnoreCase("1")) {
                shape = FrameResources.stickerSet1[position];

            } else if (category.equalsIgnoreCase("2")) {
                shape = FrameResources.stickerSet2[position];

            } else if (category.equalsIgnoreCase("3")) {
                shape = FrameResources.stickerSet3[position];

            } else if (category.equalsIgnoreCase("4")) {

                shape = FrameResources.stickerSet4[position];
            } else if (category.equalsIgnoreCase("5")) {

                shape = FrameResources.stickerSet5[position];
            } else if (category.equalsIgnoreCase("6")) {

                shape = FrameResources.stickerSet6[position];
            } else if (category.equalsIgnoreCase("7")) {

                shape = FrameResources.stickerSet7[position];
            } else if (category.equalsIgnoreCase("8")) {

                shape = FrameResources.stickerSet8[position];
            }

            addClipArt(ContextCompat.getDrawable(getApplicationContext(), shape));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Only StickerView children are affected; clip art is hidden separately by
     * clearClipArtSelections.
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
     * fontFamily indexes ShapeStore.fontNames, and the font file is loaded from the assets folder
     * style. An unknown name or index lands in the catch and no text is added.
     */
    private void addStickerText(String textContent, int textColor, int fontFamily, int patternPosition, boolean patternSelected, int shaderPosition, boolean shaderSelected) {
        try {

            stickerTextView = new StickerTextView(this, opacitySeekBar, opacityShapeLayout, navigationMenu, frameMenuLayout, effectMenuLayout);
            stickerTextView.settext(textContent);
            stickerTextView.settextcolor(textColor);
            Typeface tf = Typeface.createFromAsset(getAssets(), "style/" + ShapeStore.fontNames[fontFamily]);
            stickerTextView.settypeface(tf);
            stickerTextView.setshader(patternPosition, patternSelected);
            stickerTextView.setColorCombinationShaderAddText(shaderPosition, shaderSelected);

            // Each text sticker starts as a 400 by 250 pixel box centred in the sticker layout.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(400, 250);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerLayout.addView(stickerTextView, lp);
            // Ids start at 0 and come from a counter separate from both shapes and clip art.
            stickerTextView.setId(stickerCount++);
            textAdded = true;
            // Adding text deselects any shape, so effects are refused until a shape is tapped
            // again.
            imageSelected = false;
            refreshSelections();

            stickerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping text clears shape selection and closes the opacity panel before
                    // hiding the other controls.
                    imageSelected = false;
                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    refreshSelections(); // unselect all the selected shapes
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The cropped image is handled in onActivityResult under CropImage.CROP_REQUEST_CODE.
     */
    public void startCrop(Uri imageUri) {
        CropImage.a(imageUri).a(CropImageView.c.ON).c(false).d(true).a(1, 1).a(this);
    }

    @Override
    public void requestStoragePermissions() {
        // Request code 200 must match the check in onPermissionGranted, or the picker never opens.
        requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == 200) {
            pickImage();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }


    @Override
    public void onBackPressed() {
        // Back first closes the mask panel and returns to the collage; only from the main frame
        // does it close the activity.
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
     * The clip art view is added to the same sticker layout as text, on top of earlier stickers.
     */
    private void addClipArt(Drawable clipresource) {
        try {

            clipArtView = new ClipArt(this, clipresource, opacitySeekBar, navigationMenu, opacityShapeLayout, frameMenuLayout, effectMenuLayout);
            stickerLayout.addView(clipArtView);
            imageSelected = false;
            clipArtAdded = true;
            // Ids start at 0 and count independently of shapes and text.
            clipArtView.setId(clipArtCount++);
            refreshSelections();
            clipArtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping clip art clears shape selection and closes the opacity panel before
                    // hiding the other controls.
                    imageSelected = false;
                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    refreshSelections(); // unselect all the selected shapes
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the controls of every shape, clip art and sticker, but only once something has been
     * added; before that the layouts hold no such children.
     */
    private void refreshSelections() {
        if (textAdded || shapeAdded || clipArtAdded) {
            clearShapeSelections();
            clearClipArtSelections();
            hideStickerControls();
        }
    }

    /**
     * Only ClipArt children are affected; text stickers are handled by hideStickerControls.
     */
    public void clearClipArtSelections() {
        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            if (stickerLayout.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) stickerLayout.getChildAt(i)).hideControls();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The shape list is static and shared, so clearing it lets the next editor start at zero
        // toward the three-photo limit; the field resets only happen when the list was non-empty.
        if (ShapeStore.shapeItems.size() != 0) {
            ShapeStore.shapeItems.clear();
            sourceBitmap = null;
            workBitmap = null;
            imageSelected = false;
            selectedMaskPosition = 0;

        }
    }

    /**
     * Stores the length under "Count_" plus key and each value under "IntValue_" plus key plus its
     * index, in the private preferences file "NAME". For example key "frames" with {7, 9} writes
     * Count_frames=2, IntValue_frames0=7 and IntValue_frames1=9; commit writes synchronously.
     */
    public void saveIntArray(String key, Integer[] array) {
        Context ctx = getApplicationContext();
        SharedPreferences mSharedPref = ctx.getSharedPreferences("NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt("Count_" + key, array.length);
        int i = 0;
        for (int value : array) {
            editor.putInt("IntValue_" + key + i, value);
            i++;
        }
        editor.commit();
    }

    /**
     * Reads back what saveIntArray wrote. With no stored count the result is an empty array, and a
     * missing element defaults to its own index, so a lost IntValue_frames1 reads as 1.
     */
    public Integer[] loadIntArray(String key) {
        Context ctx = getApplicationContext();
        SharedPreferences mSharedPref = ctx.getSharedPreferences("NAME", Context.MODE_PRIVATE);
        int count = mSharedPref.getInt("Count_" + key, 0);
        Integer[] array = new Integer[count];
        for (int i = 0; i < count; i++) {
            array[i] = mSharedPref.getInt("IntValue_" + key + i, i);
        }
        return array;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Draws the view as it currently looks into a new ARGB bitmap of its width and height. A view
     * not yet laid out has zero size, createBitmap then throws, and null is returned.
     */
    public static Bitmap captureView(View view) {
        Bitmap screenshot = null;
        try {
            screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshot);
            view.draw(canvas);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return screenshot;
    }

    /**
     * Decodes the intent's image in the background behind a non-cancellable progress dialog, then
     * builds the first shape and both lists on the main thread.
     */
    private class ImageLoadTask extends AsyncTask {

        ProgressDialog progressDialog;
        /**
         * This field shadows the activity's imageUri; the two hold the same value because onCreate
         * passes it in.
         */
        private Uri imageUri;

        public ImageLoadTask(Uri imageUri) {
            this.imageUri = imageUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditActivity.this);
            progressDialog.setMessage("Please wait while loading image...");
            progressDialog.show();
            // Not cancellable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.showBitmap((Bitmap) o);
        }

        /**
         * Any failure while resolving or decoding is caught and reported as a null bitmap, which
         * showBitmap turns into an error message.
         */
        protected Bitmap loadBitmap(Object... params) {
            Bitmap bitmap = null;

            try {
                String filepath = PathUtils.resolvePath(getApplicationContext(), imageUri.getPath());
                bitmap = ImageLoader.loadBitmap(Uri.parse(filepath));

            } catch (Exception e) {

                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Order matters: addShapeView sets sourceBitmap, which setupEffects needs before it can
         * build the effect list attached here.
         */
        protected void showBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                setFrameImage(selectedFrameIndex);
                addShapeView(bitmap);

                frameAdapter = new FrameAdapter(EditActivity.this, FrameResources.frameIds, FrameResources.frameBackgroundIds);
                frameRecyclerView.setAdapter(frameAdapter);


                setupEffects();
                effectRecyclerView.setAdapter(effectView);
            } else {
                MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
            }


            // The dialog is dismissed on both the success and failure paths.
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
        }
    }


    /**
     * Lists mask thumbnails in the preview panel; tapping an enabled one changes the preview
     * background and saves the position that addShapeView and the crop handler read back.
     */
    public class MaskAdapter extends RecyclerView.Adapter {

        Context context;
        private Integer[] thumnail_images;
        Integer[] enabled_images;

        /**
         * The enabled flags and maskBackgroundIds must be at least as long as the thumbnail array,
         * since the same position indexes all three.
         */
        public MaskAdapter(Context applicationContext, Integer[] isEnables, Integer[] thumnail_images) {
            this.context = applicationContext;
            this.thumnail_images = thumnail_images;
            enabled_images = isEnables;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MaskViewHolder rowViewHolder = (MaskViewHolder) holder;
            rowViewHolder.thumbnailImage.setImageResource(thumnail_images[position]);

            rowViewHolder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is recorded even when the tap is then ignored.
                    selectedMaskIndex = position;
                    if (imageUri != null) {
                        // Only a flag equal to 1 applies the mask; any other value leaves the
                        // preview and the saved position unchanged.
                        if (enabled_images[position] == 1) {

                            frameImageView.setBackgroundResource(FrameResources.maskBackgroundIds[position]);
                            // Putting originalBitmap back resets the preview image whenever a mask
                            // is chosen.
                            maskImageView.setImageBitmap(originalBitmap);

                            PreferenceHelper.putInt(getApplicationContext(), "prf_selected_frame_position", rowViewHolder.getAdapterPosition());
                        }
                    }


                }
            });
        }


        @Override
        public int getItemCount() {
            // The list length comes from the thumbnail array alone.
            return thumnail_images.length;
        }

        public MaskAdapter.MaskViewHolder createMaskViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_mask_frame_view, parent, false);
            return new MaskAdapter.MaskViewHolder(view);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createMaskViewHolder(parent, viewType);
        }

        public class MaskViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnailImage;

            public MaskViewHolder(View v) {

                super(v);
                thumbnailImage = (ImageView) v.findViewById(R.id.mask_thumbnail);

            }
        }
    }

    /**
     * Lists frame thumbnails; tapping one swaps the frame drawn over the collage.
     */
    public class FrameAdapter extends RecyclerView.Adapter {

        Context context;
        Integer[] frameimages;
        Integer[] bckFramelist;

        public FrameAdapter(Context applicationContext, Integer[] frameimages, Integer[] bckFramelist) {
            this.context = applicationContext;
            this.frameimages = frameimages;
            this.bckFramelist = bckFramelist;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            FrameAdapter.FrameViewHolder rowViewHolder = (FrameAdapter.FrameViewHolder) holder;
            // Thumbnails come from the background id array, indexed by position.
            rowViewHolder.thumbnailImage.setBackgroundResource(bckFramelist[position]);
            rowViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped index is recorded and used at once to set the frame image.
                    selectedGalleryFrame = position;
                    setFrameImage(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from FrameResources.frameImages, not from the arrays passed in, so
            // bckFramelist must have at least that many entries.
            return FrameResources.frameImages.length;
        }

        public FrameAdapter.FrameViewHolder createFrameViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from gallery_frame_row and wrapped in a FrameViewHolder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_frame_row, parent, false);
            return new FrameAdapter.FrameViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFrameViewHolder(parent, viewType);
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnailImage;

            public FrameViewHolder(View v) {

                super(v);
                thumbnailImage = (ImageView) v.findViewById(R.id.gallery_frame_imageview);

            }
        }

    }

}
