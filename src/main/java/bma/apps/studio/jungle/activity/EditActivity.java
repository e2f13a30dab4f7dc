/*
 * Runs a photo-collage editor. The photo passed in the FINAL_URI extra is decoded off the UI
 * thread, cut to a shape mask and added to editLayout as a tappable ShapeView. Further photos go
 * through a storage permission request, the system picker, a crop screen and a mask-choosing
 * screen (photoFrameLayout), whose Done button turns the masked preview into another shape. Text
 * and clip-art stickers go into stickerViewLayout. Shapes are tracked in the shared
 * EditorState.shapeItems list and matched to their views by view id. Confirming composes both
 * layouts into EditorState.finalBitmap and opens FinalActivity.
 */
package bma.apps.studio.jungle.activity;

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

import bma.apps.studio.jungle.ShapeUtils.ShapeItem;
import bma.apps.studio.jungle.ShapeUtils.ShapeView;
import bma.apps.studio.fruit.StickUtils.ClipArt;
import bma.apps.studio.fruit.StickUtils.StickerTextView;
import bma.apps.studio.fruit.StickUtils.StickerView;
import bma.apps.studio.fruit.utils.ImageLoader;
import bma.apps.studio.jungle.utils.EditorState;
import bma.apps.studio.jungle.utils.FrameResources;
import bma.apps.studio.fruit.utils.NewTouchImageView;
import bma.apps.studio.fruit.utils.PathUtils;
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

/**
 * The permission callbacks overridden below (requestStoragePermissions, onPermissionGranted,
 * onPermissionDenied) and requestAppPermissions come from RuntimePermissionsActivity. Every view
 * registered in initViews routes its clicks to onClick.
 */
public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    Activity activity;
    e effectView;
    /**
     * sourceBitmap is the unmasked photo of the shape added or tapped most recently, and effects
     * start from it. croppedBitmap and maskSourceBitmap are two separate decodes of the same
     * cropped file. The first is shown when the crop returns, and the second is shown again
     * whenever a mask thumbnail is tapped. resultBitmap, previewBitmap and overlayBitmap are
     * dropped after each effect is applied.
     */
    Bitmap sourceBitmap, croppedBitmap, maskSourceBitmap, resultBitmap, previewBitmap, overlayBitmap;

    /**
     * Mutable ARGB_8888 working copy that an effect is written into before it is re-masked;
     * onDestroy sets it back to null.
     */
    Bitmap effectSourceBitmap;
    /**
     * Set from the FINAL_URI extra in onCreate. MaskAdapter ignores thumbnail taps while it is
     * still null.
     */
    Uri imageUri;

    LinearLayout navigationMenu, frameLayout, effectLayout, opacityShapeLayout;
    LinearLayout addNavButton, frameNavButton, effectNavButton, stickerNavButton, textNavButton;
    RecyclerView frameRecycler, effectRecycler, themeRecyclerView;
    RelativeLayout editLayout, stickerViewLayout;
    RelativeLayout photoFrameLayout, mainFrameLayout;
    ImageView confirmNavButton, backButton, backFrameButton, backEffectButton, frameImageView, imageFrame;
    ImageView doneButton, backPhotoEditButton;
    FrameAdapter galleryAdapter;
    MaskAdapter maskAdapter;
    SeekBar opacitySeekBar;
    NewTouchImageView maskImageView;
    ShapeView shapeView;
    StickerTextView stickerTextView;
    ClipArt clipArtView;

    /**
     * Index into FrameResources.frameDrawableIds for the overlay frame shown when the first photo
     * finishes loading.
     */
    int defaultFrameIndex = 0;

    //======== Ad ==================================================================================
    AdView bannerAdView;
    AdRequest adRequest;

    //================= variable's for temporary ====================================================
    int shapeCount = 0, clipArtCount = 0, textCount = 0, selectedId = 0, selectedMaskPosition = 0;
    /**
     * selectedFrameIndex is written by FrameAdapter taps, selectedMaskIndex by MaskAdapter taps,
     * and effectPosition by the second listener registered in setupEffectView.
     */
    int effectPosition, selectedFrameIndex = 0, selectedMaskIndex = 0;
    /**
     * Each has* flag turns true when the first item of its kind is added, and nothing in this
     * class resets it. Until one is true, hideAllControls skips its loops. shapeSelected is true
     * only after a shape is tapped, and the effect menu and effect callback both refuse to act
     * without it.
     */
    boolean hasShape = false, hasClipArt = false, hasText = false, shapeSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen is requested before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);

        activity = EditActivity.this;

        // Must run before anything below, because the rest of onCreate and the load task use the
        // view fields it fills.
        initViews();

        // Any failure here, such as a missing extra, is only logged and leaves the editor without
        // a first shape or adapters.
        try {

            Intent i = getIntent();
            if (i != null) {
                String temp = i.getStringExtra("FINAL_URI");
                imageUri = Uri.parse(temp);
                // The decode runs in ImageLoadTask. Its showResult adds the first shape and
                // attaches both recycler adapters.
                new ImageLoadTask(imageUri).execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Layout managers are set here so the adapters attached later in showResult lay out
        // horizontally.
        LinearLayoutManager frameHorizontalLayoutManager
                = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(frameHorizontalLayoutManager);


        // The effect list is made horizontal through setOrientation instead of the three-argument
        // constructor used for the frame list.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecycler.setLayoutManager(layoutManager);


    }

    /**
     * Binds every view field and registers this activity as the click listener for the navigation
     * buttons, panel back buttons, mask-screen buttons and the empty edit area. Thumbnail taps are
     * handled by the adapters instead.
     */
    private void initViews() {

        //================================================================================= Ad ======
        bannerAdView = (AdView) findViewById(R.id.banner_adView);

        imageFrame =(ImageView) findViewById(R.id.imageFrame);
        //================================================================================= Layout ======
        editLayout = (RelativeLayout) findViewById(R.id.relative_edit);
        photoFrameLayout = (RelativeLayout) findViewById(R.id.relLayout_PhotoFrame);
        mainFrameLayout = (RelativeLayout) findViewById(R.id.relLayout_MainFrame);
        stickerViewLayout = (RelativeLayout) findViewById(R.id.relative_stickerview);

        //================================================================================= Recycler View ======
        frameRecycler = (RecyclerView) findViewById(R.id.recyclerViewFrame);
        effectRecycler = (RecyclerView) findViewById(R.id.recyclerViewEffect);

        //================================================================================= Linear Layout ======
        navigationMenu = (LinearLayout) findViewById(R.id.layout_navigation_menu);
        frameLayout = (LinearLayout) findViewById(R.id.layout_frame);
        effectLayout = (LinearLayout) findViewById(R.id.layout_effect);
        opacityShapeLayout = (LinearLayout) findViewById(R.id.layout_opacity_shape);

        addNavButton = (LinearLayout) findViewById(R.id.btn_addNAVMENU);
        frameNavButton = (LinearLayout) findViewById(R.id.btn_frameNAVMENU);
        effectNavButton = (LinearLayout) findViewById(R.id.btn_effectNAVMENU);
        stickerNavButton = (LinearLayout) findViewById(R.id.btn_stickerNAVMENU);
        textNavButton = (LinearLayout) findViewById(R.id.btn_textNAVMENU);
        //================================================================================= Image View =========
        confirmNavButton = (ImageView) findViewById(R.id.btn_confirmNAVMENU);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backFrameButton = (ImageView) findViewById(R.id.btn_back_frame);
        backEffectButton = (ImageView) findViewById(R.id.btn_back_effect);

        //====================================================================================Crop=================
        maskImageView = (NewTouchImageView) findViewById(R.id.imageview_Mask);
        frameImageView = (ImageView) findViewById(R.id.imageview_Frame);

        //===================================================================================== Mask ===============
        themeRecyclerView = (RecyclerView) findViewById(R.id.theme_recyclerview);
        backPhotoEditButton = (ImageView) findViewById(R.id.btn_BackPhotoEdit);
        doneButton = (ImageView) findViewById(R.id.btn_Done);
        // Done and Back both belong to the mask-choosing screen shown after a crop.
        doneButton.setOnClickListener(this);
        backPhotoEditButton.setOnClickListener(this);

        //=================================================================================== Seek Bar =============
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity_shape);

        //=================================================================================== on click =============
        addNavButton.setOnClickListener(this);
        frameNavButton.setOnClickListener(this);
        effectNavButton.setOnClickListener(this);
        stickerNavButton.setOnClickListener(this);
        textNavButton.setOnClickListener(this);
        confirmNavButton.setOnClickListener(this);
        backFrameButton.setOnClickListener(this);
        backEffectButton.setOnClickListener(this);
        navigationMenu.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. Several cases only swap which panel is visible: the navigation menu,
     * the frame panel, the effect panel, or the mask screen in place of the main screen.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Leaves the mask screen without adding a shape.
            case R.id.btn_BackPhotoEdit:
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
                break;
            // Captures maskImageView as currently drawn, so the new shape uses whatever the user
            // sees on the mask screen. addShapeView then masks it with the index saved in
            // preferences. If the view has zero size, captureView returns null and
            // createMaskedBitmap returns null too.
            case R.id.btn_Done:
                FrameResources.capturedBitmap = captureView(maskImageView);
                addShapeView(FrameResources.capturedBitmap);
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
                break;
            // The three-photo limit is checked against EditorState.shapeItems. A successful
            // permission request calls onPermissionGranted(200), which opens the picker with
            // request code 1.
            case R.id.btn_addNAVMENU:
                shapeSelected = false;
                selectedMaskPosition = 0;
                if (EditorState.shapeItems.size() == 3) {
                    MessageHelper.showMessage(getApplicationContext(), "Sorry, you can't add more than 3 photos");
                    return;
                }
                requestStoragePermissions();
                break;
            // Sticker view of text
            case R.id.btn_textNAVMENU:
                deselectShapes();
                hideClipArtControls();
                hideStickerControls();
                startActivityForResult(new Intent(getApplicationContext(), AddtextActivity.class), 2);
                break;
            // The chosen sticker returns with request code 3 and is turned into clip art by
            // loadSmiley.
            case R.id.btn_stickerNAVMENU:
                startActivityForResult(new Intent(getApplicationContext(), SmileyActivity.class), 3);
                break;
            // The panel stays closed while editLayout holds exactly one child view, or while no
            // shape has been tapped. The effect callback repeats both checks.
            case R.id.btn_effectNAVMENU:
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!shapeSelected) {
                    Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                    return;
                }
                navigationMenu.setVisibility(View.GONE);
                effectLayout.setVisibility(View.VISIBLE);
                break;
            // The frame panel replaces the navigation menu until btn_back_frame swaps them back.
            case R.id.btn_frameNAVMENU:
                navigationMenu.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                break;
            // Builds a non-cancelable confirmation dialog from a custom layout. Only YES or CANCEL
            // closes it.
            case R.id.btn_confirmNAVMENU:
                try {
                    AlertDialog.Builder al = new AlertDialog.Builder(EditActivity.this,R.style.AlertNativeStyle);
                    LayoutInflater li = LayoutInflater.from(EditActivity.this);
                    View dialogView = li.inflate(R.layout.native_dialoglayout, null);

                    TextView title = (TextView) dialogView.findViewById(R.id.txt_titleAlert);
                    TextView message = (TextView) dialogView.findViewById(R.id.txt_titleMessage);

                    title.setText(R.string.native_confirmationtitle);
                    message.setText(R.string.native_confirmmessage);
                    al.setView(dialogView);

                    al.setCancelable(false);
                    al.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Controls on every shape, text and clip-art view are hidden before
                            // EditorState.composeLayers reads the two layouts.
                            deselectShapes();
                            hideStickerControls();
                            hideClipArtControls();

                            EditorState.finalBitmap = EditorState.composeLayers(editLayout, stickerViewLayout);

                            Intent intent = new Intent(EditActivity.this, FinalActivity.class);
                            startActivity(intent);
                            dialog.dismiss();

                        }
                    });

                    al.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    al.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_back_frame:
                // Resetting the scroll makes the list open at its first item next time.
                frameRecycler.scrollToPosition(0);
                frameLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back_effect:
                effectRecycler.scrollToPosition(0);
                effectLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            // A tap on the empty edit area clears any selection. It closes the opacity bar, shows
            // the navigation menu unless the frame panel is open, and sets selectedId to -1 so the
            // effect callback ignores later taps.
            case R.id.relative_edit:
                opacityShapeLayout.setVisibility(View.GONE);
                if (frameLayout.getVisibility() == View.VISIBLE) {
                    navigationMenu.setVisibility(View.GONE);
                } else {
                    navigationMenu.setVisibility(View.VISIBLE);
                }
                shapeSelected = false;
                hideAllControls();

                setSelectedId(-1);
                break;

            // Hides only clip-art handles; text sticker controls are left as they are.
            case R.id.relative_stickerview:
                hideClipArtControls();
                break;

        }

    }

    /**
     * index must lie within FrameResources.frameDrawableIds. The chosen image replaces whatever
     * imageFrame showed.
     */
    private void showFrame(int index) {
        imageFrame.setImageResource(FrameResources.frameDrawableIds[index]);
    }


    /**
     * Reads the mask index from the "prf_selected_frame_position" preference that MaskAdapter
     * writes, masks srcBmp with it, wraps the result in a ShapeView, and records a matching
     * ShapeItem. The local selectedFrameIndex hides the field of the same name. Any exception is
     * logged and the shape is not recorded.
     */
    private void addShapeView(final Bitmap srcBmp) {
        int selectedFrameIndex = PreferenceHelper.getInt(getApplicationContext(), "prf_selected_frame_position", 0);

        // Existing shapes lose their controls so that they do not stay selected alongside the new
        // one.
        deselectShapes();

        try {

            if (editLayout.getChildCount() != 0) {
                deselectShapes();
            }

            // setupEffectView relies on this being non-null, and showResult calls it right after
            // this method.
            sourceBitmap = srcBmp;

            Bitmap maskedBitmap = createMaskedBitmap(selectedFrameIndex,srcBmp);

            shapeView = new ShapeView(getApplicationContext(), maskedBitmap, opacitySeekBar, opacityShapeLayout, navigationMenu, frameLayout, effectLayout);
            editLayout.addView(shapeView);
            shapeCount++;

            // View id and ShapeItem id are the same number, which is how the click handler and the
            // effect callback find the item. Because shapeCount only grows, ids are not reused
            // within one activity instance.
            shapeView.setId(shapeCount);
            ShapeItem item = new ShapeItem();
            item.setImageView(shapeView.getImageView());
            item.setViewId(shapeCount);
            // Thumbnail and full bitmap both start as the unmasked photo. Effects later replace
            // only the full bitmap, so the thumbnail keeps the original.
            item.setThumbnail(srcBmp);
            item.setPreviewBitmap(maskedBitmap);
            // The mask position is the mask index. Effects use it to re-mask the photo, and the
            // click handler copies it into selectedMaskPosition.
            item.setMaskPosition(selectedFrameIndex);
            item.setFullBitmap(sourceBitmap);

            EditorState.shapeItems.add(item);

            hasShape = true;
            // Runs after hasShape is set, so the new shape's own controls are hidden as well.
            hideAllControls();

            // A tap finds the ShapeItem whose view id matches and makes it the selection.
            // sourceBitmap is set to that item's unfiltered thumbnail, so the next effect starts
            // from the original photo instead of stacking on an earlier effect.
            shapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shapeSelected = true;
                    hideAllControls();

                    // If the opacity bar was open, tapping a shape closes it and brings the
                    // navigation menu back.
                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < EditorState.shapeItems.size(); i++) {
                        if (EditorState.shapeItems.get(i).getViewId() == v.getId()) {
                            int id = v.getId();
                            setSelectedId(id);
                            ShapeItem tappedItem = EditorState.shapeItems.get(i);
                            sourceBitmap = tappedItem.getThumbnail();
                            selectedMaskPosition = tappedItem.getMaskPosition();

                        }
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Image frame
    public Bitmap createMaskedBitmap(int selectedFrameIndex,Bitmap sourceBitmap) {
        Bitmap finalBitmap = null;
        Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(), FrameResources.maskShapeIds[selectedFrameIndex]);
        Bitmap shaderBitmap = BitmapFactory.decodeResource(getResources(), FrameResources.maskOverlayIds[selectedFrameIndex]);

        if (sourceBitmap != null) {
            try {
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();

                // ARGB_8888 keeps an alpha channel, which the DST_IN step needs to make pixels
                // outside the shape transparent.
                finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                shaderBitmap = Bitmap.createScaledBitmap(shaderBitmap, width, height, true);
                maskBitmap = Bitmap.createScaledBitmap(maskBitmap, width, height, true);

                Canvas cnvs = new Canvas(finalBitmap);
                Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);

                // cut the photo to the shape, then draw the shape's border on top
                pnt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                cnvs.drawBitmap(sourceBitmap, 0, 0, null);
                // With DST_IN, each photo pixel keeps its colour and its alpha is multiplied by
                // the overlay's alpha. An overlay pixel with alpha 0 clears the photo there, and
                // one with alpha 128 leaves it about half transparent.
                cnvs.drawBitmap(shaderBitmap, 0, 0, pnt);
                // Clearing the xfermode returns to normal source-over drawing, so the maskShapeIds
                // image is painted on top instead of cutting further.
                pnt.setXfermode(null);
                cnvs.drawBitmap(maskBitmap, 0, 0, pnt);
                pnt.setStyle(Paint.Style.STROKE);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

        }

        return finalBitmap;
    }


    /**
     * Builds effectView and wires its callbacks while sourceBitmap is non-null. When sourceBitmap
     * is null nothing is built, and effectView keeps its previous value, which is null on first
     * use.
     */
    public void setupEffectView() {

        try {
            if (sourceBitmap != null) {

                // copy with true yields a mutable bitmap. It is made only once here, and the
                // callback below makes a fresh copy for each tap.
                if (effectSourceBitmap == null) {
                    effectSourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                if (EffectFragment.d == null) {
                    EffectFragment.a();
                }

                // For a tapped position, the callback repeats the effect-menu guards and finds the
                // ShapeItem whose id equals selectedId. It rebuilds the working copy from
                // sourceBitmap, runs EffectFragment for positions up to 33, stores the copy as the
                // item's full bitmap, re-masks it with the item's mask index, and sets the result
                // as the shape's background.
                effectView = new e(com.lyrebirdstudio.lyrebirdlibrary.b.a, new e.a_2() {
                    @Override
                    public void a(int position) {

                        int selectedId = getSelectedId();

                        if (editLayout.getChildCount() == 1) {
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!shapeSelected) {
                            Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (selectedId != -1) {

                            for (int i = 0; i < EditorState.shapeItems.size(); i++) {
                                int id = EditorState.shapeItems.get(i).getViewId();
                                if (id == selectedId) {
                                    ShapeItem item = EditorState.shapeItems.get(i);

                                    // The copy is taken from sourceBitmap, which is the tapped
                                    // shape's original thumbnail, so each effect replaces the
                                    // previous one instead of building on it.
                                    if (effectSourceBitmap != null) {
                                        effectSourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    }

                                    // Positions 0 to 33 go through EffectFragment. For a higher
                                    // position such as 40, the unchanged copy is re-masked, which
                                    // shows the original photo.
                                    if (position <= 33) {
                                        EffectFragment.a(position, effectSourceBitmap);
                                    }

                                    // Stored before masking because createMaskedBitmap reads the
                                    // bitmap back through getFullBitmap.
                                    EditorState.shapeItems.get(i).setFullBitmap(effectSourceBitmap);
                                    resultBitmap = createMaskedBitmap(item.getMaskPosition(), item.getFullBitmap());

                                    BitmapDrawable drawable = new BitmapDrawable(getResources(), resultBitmap);

                                    ImageView selectedImage = item.getImageView();
                                    selectedImage.setBackground(null);
                                    selectedImage.setBackground(drawable);
                                    // Drawable.setAlpha takes 0 to 255, and the seek bar's
                                    // progress is passed straight in. A progress of 128 draws the
                                    // shape at about half opacity.
                                    selectedImage.getBackground().setAlpha(opacitySeekBar.getProgress());
                                    selectedImage.invalidate();

                                    // Only this activity's references are dropped. The drawable
                                    // set as background keeps its own reference to the bitmap.
                                    if (resultBitmap != null) {
                                        resultBitmap = null;
                                        previewBitmap = null;
                                        overlayBitmap = null;
                                    }


                                }
                            }

                        }

                    }
                }, R.color.colorBottomToolbar, R.color.colorBlack, 100, false);

                // The position reported to this listener is kept in effectPosition.
                effectView.a(new e.b() {
                    @Override
                    public void a(int position) {
                        effectPosition = position;
                    }
                });
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 links the picker result to the crop step in onActivityResult.
     */
    private void pickImage() {
        try {

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 1);

        } catch (Exception e) {
            e.printStackTrace();
            MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
        }
    }


    /**
     * Returns the view id of the shape chosen last, or -1 after a tap on the empty edit area.
     */
    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int id) {
        selectedId = id;
    }

    /**
     * Only ShapeView children have their controls hidden; any other child of editLayout is
     * skipped.
     */
    public void deselectShapes() {
        for (int i = 0; i < editLayout.getChildCount(); i++) {
            if (editLayout.getChildAt(i) instanceof ShapeView) {
                ((ShapeView) editLayout.getChildAt(i)).hideControls();
            }
        }
    }

    /**
     * Codes 1, 2 and 3 are the picker, text and sticker screens started in this class. The crop
     * result is checked in its own if, after those branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    // The mask screen is shown straight away, before the crop result arrives. If
                    // the crop is cancelled, that screen stays up until Back is pressed.
                    Uri uri = data.getData();
                    startCrop(uri);
                    photoFrameLayout.setVisibility(View.VISIBLE);
                    mainFrameLayout.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Missing extras fall back to 0 or false. The typeface position later indexes
                // EditorState.fontFiles.
                String intentData = data.getStringExtra("TEXT");
                int text_color = data.getIntExtra("TEXT_COLOR", 0);
                int text_typeface = data.getIntExtra("TEXT_TYPEFACE_POS", 0);
                int text_patternpos = data.getIntExtra("TEXT_PATTERN_POS",0);
                boolean text_patternenabled = data.getBooleanExtra("TEXT_PATTERN_ENABLED",false);

                int text_shader = data.getIntExtra("TEXT_SHADER_POS",0);
                boolean text_shaderenable = data.getBooleanExtra("TEXT_SHADER_ENABLED",false);

                addStickerText(intentData, text_color, text_typeface, text_patternpos,
                        text_patternenabled, text_shader, text_shaderenable);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // The category name is expected to be one of "1" to "8", as matched in loadSmiley.
                String intentData = data.getStringExtra("CATAGORY_NAME");
                int smileyIndex = data.getIntExtra("SELECT_SMILEY_POSITION", 0);
                loadSmiley(intentData, smileyIndex);
            }
        }

        // result of the crop screen
        if (requestCode == CropImage.CROP_REQUEST_CODE) {
            // On success, the cropped file path is resolved and decoded twice. The border for the
            // saved mask index is shown, and the mask thumbnail list gets a new adapter.
            CropImage.ActivityResult result = CropImage.a(data);
            if (resultCode == RESULT_OK) {
                try {

                    Uri resultUri = result.c();
                    String cropUrl = PathUtils.resolvePath(getApplicationContext(), resultUri.getPath());
                    croppedBitmap = ImageLoader.loadBitmap(Uri.parse(cropUrl));
                    maskSourceBitmap = ImageLoader.loadBitmap(Uri.parse(cropUrl));

                    // This is the same key that MaskAdapter writes and addShapeView reads, so the
                    // border shown here matches the mask applied when Done is pressed.
                    int frameIndex = PreferenceHelper.getInt(getApplicationContext(), "prf_selected_frame_position", 0);

                    frameImageView.setBackgroundResource(FrameResources.frameBorderIds[frameIndex]);
                    maskImageView.setImageBitmap(croppedBitmap);

                    maskAdapter = new MaskAdapter(this, FrameResources.maskUnlockedFlags, FrameResources.maskThumbnailIds);

                    LinearLayoutManager horizontalLayoutManager
                            = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    themeRecyclerView.setLayoutManager(horizontalLayoutManager);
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
     * The category string "1" to "8" picks one of eight smiley arrays, and position indexes into
     * it. Any other category leaves overlaySrc null, and unboxing it for getDrawable throws. That
     * exception, like an out-of-range position, is caught and logged, and no clip art is added.
     */
    private void loadSmiley(String catagoryName, int position) {
        try {

            Integer overlaySrc = null;

            if (catagoryName.equalsIgnoreCase("1")) {

                overlaySrc = FrameResources.smileyIds1[position];

            } else if (catagoryName.equalsIgnoreCase("2")) {

                overlaySrc = FrameResources.smileyIds2[position];

            } else if (catagoryName.equalsIgnoreCase("3")) {

                overlaySrc = FrameResources.smileyIds3[position];

            } else if (catagoryName.equalsIgnoreCase("4")) {

                overlaySrc = FrameResources.smileyIds4[position];

            } else if (catagoryName.equalsIgnoreCase("5")) {

                overlaySrc = FrameResources.smileyIds5[position];

            } else if (catagoryName.equalsIgnoreCase("6")) {

                overlaySrc = FrameResources.smileyIds6[position];

            } else if (catagoryName.equalsIgnoreCase("7")) {

                overlaySrc = FrameResources.smileyIds7[position];

            } else if (catagoryName.equalsIgnoreCase("8")) {

                overlaySrc = FrameResources.smileyIds8[position];

            }

            Drawable dAddClip = ContextCompat.getDrawable(getApplicationContext(), overlaySrc);
            addClipArt(dAddClip);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls setControlItemsHidden on each StickerView child of stickerViewLayout. Exceptions are
     * logged and end the loop early.
     */
    public void hideStickerControls() {
        try {
            for (int i = 0; i < stickerViewLayout.getChildCount(); i++) {
                if (stickerViewLayout.getChildAt(i) instanceof StickerView) {
                    ((StickerView) stickerViewLayout.getChildAt(i)).setControlItemsHidden();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a text sticker from the values returned by AddtextActivity and centres it in
     * stickerViewLayout. The font is loaded from the assets path "style/" plus
     * EditorState.fontFiles[typeSrc]. If that asset or index fails, the exception is caught before
     * addView, so nothing is added.
     */
    private void addStickerText(String data, int colorSrc,
                                int typeSrc,
                                int patternPos,
                                boolean patternEnabled,
                                int shaderPos,
                                boolean shaderEnable) {
        try {

            stickerTextView = new StickerTextView(this, opacitySeekBar, opacityShapeLayout, navigationMenu, frameLayout, effectLayout);
            stickerTextView.settext(data);
            stickerTextView.settextcolor(colorSrc);
            stickerTextView.settypeface(Typeface.createFromAsset(getAssets(), "style/" + EditorState.fontFiles[typeSrc]));
            stickerTextView.setshader(patternPos, patternEnabled);
            stickerTextView.setColorCombinationShaderAddText(shaderPos, shaderEnable);
            // These sizes are raw pixels, not dp, so the sticker's starting box looks different on
            // screens of different density.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(400, 250);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerViewLayout.addView(stickerTextView, layoutParams);
            // Post-increment gives the first text sticker id 0, the second id 1, and so on.
            stickerTextView.setId(textCount++);

            hasText = true;
            shapeSelected = false;
            hideAllControls();

            stickerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping a text sticker clears the shape selection, so the effect panel
                    // refuses to open until a shape is tapped again.
                    shapeSelected = false;

                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    hideAllControls();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a crop request for uri and launches it against this activity. The result returns to
     * onActivityResult under CropImage.CROP_REQUEST_CODE.
     */
    public void startCrop(Uri uri) {
        CropImage.a(uri)
                .a(CropImageView.c.ON)
                .c(false)
                .d(true)
                .a(1, 1)
                .a(EditActivity.this);
    }

    /**
     * Asks for both storage permissions under code 200, the code that onPermissionGranted answers
     * with the picker.
     */
    @Override
    public void requestStoragePermissions() {
        requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 200:
                pickImage();
                break;
        }
    }

    /**
     * Denial does nothing, so the add button gives no feedback in that case.
     */
    @Override
    public void onPermissionDenied(int requestCode) {
    }

    /**
     * Back first closes the mask screen without adding a shape, and finishes the activity only
     * from the main screen.
     */
    @Override
    public void onBackPressed() {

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
     * Adds the clip art to stickerViewLayout with default layout params. Ids come from
     * clipArtCount, so the first is 0. A tap clears the shape selection just as a text sticker tap
     * does.
     */
    private void addClipArt(Drawable data) {
        try {
            clipArtView = new ClipArt(this, data, opacitySeekBar, navigationMenu, opacityShapeLayout, frameLayout, effectLayout);
            stickerViewLayout.addView(clipArtView);
            shapeSelected = false;
            hasClipArt = true;
            clipArtView.setId(clipArtCount++);
            hideAllControls();

            clipArtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shapeSelected = false;

                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    hideAllControls();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Skips all three loops until at least one shape, text or clip art has been added.
     */
    private void hideAllControls() {
        if (hasText || hasShape || hasClipArt) {
            deselectShapes();
            hideClipArtControls();
            hideStickerControls();
        }
    }

    /**
     * Only ClipArt children are affected; text stickers and other views are left unchanged.
     */
    public void hideClipArtControls() {
        for (int i = 0; i < stickerViewLayout.getChildCount(); i++) {
            if (stickerViewLayout.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) stickerViewLayout.getChildAt(i)).hideControls();
            }
        }
    }

    /**
     * EditorState.shapeItems is static, so it outlives this activity. Clearing it lets the next
     * editor session start empty and count the three-photo limit afresh. The other fields are
     * reset only when the list was non-empty.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EditorState.shapeItems.size() != 0) {
            EditorState.shapeItems.clear();
            sourceBitmap = null;
            effectSourceBitmap = null;
            shapeSelected = false;
            selectedMaskPosition = 0;
        }

    }


    /**
     * Writes the length under "Count_" plus key, and each value under "IntValue_" plus key plus
     * its index, in the "NAME" preferences. For key "k" and {5, 9} it writes Count_k=2,
     * IntValue_k0=5 and IntValue_k1=9. commit writes synchronously.
     */
    public void saveIntArray(String key, Integer[] values) {
        Context context = this.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("NAME", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Count_" + key, values.length);

        int i = 0;
        for (int value : values) {
            editor.putInt("IntValue_" + key + i++, value);
        }
        editor.commit();
    }

    /**
     * A missing count gives an empty array. A missing entry defaults to its own index. With
     * Count_k=2 and only IntValue_k0=5 stored, the result is {5, 1}.
     */
    public Integer[] loadIntArray(String key) {
        Context context = this.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("NAME", MODE_PRIVATE);
        int size = prefs.getInt("Count_" + key, 0);
        Integer res[] = new Integer[size];
        for (int i = 0; i < size; i++) {
            res[i] = prefs.getInt("IntValue_" + key + i, i);
        }
        return res;
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Lists overlay frames. getItemCount uses FrameResources.frameDrawableIds, so
     * frameBackgroundIds needs at least that many entries. A tap stores the position in
     * selectedFrameIndex and shows that frame through showFrame.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        Integer frameBackgroundIds[];
        Integer labelIds[];
        Context context;

        public FrameAdapter(Context context, Integer[] labelIds, Integer[] frameBackgroundIds) {
            this.context = context;
            this.labelIds = labelIds;
            this.frameBackgroundIds = frameBackgroundIds;
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_frame_row, parent, false);
            return new FrameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FrameViewHolder holder, final int position) {
            holder.frameView.setBackgroundResource(frameBackgroundIds[position]);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedFrameIndex = position;
                    showFrame(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return FrameResources.frameDrawableIds.length;
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView frameView;

            public FrameViewHolder(View itemView) {
                super(itemView);
                frameView = (ImageView) itemView.findViewById(R.id.gallery_frame_imageview);
            }
        }
    }


    /**
     * Draws view into a new bitmap of its current size. A view with zero width or height makes
     * createBitmap throw, and the method then returns null. Memory errors are caught the same way.
     * Being static, it touches no activity state.
     */
    public static Bitmap captureView(View view) {

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            view.draw(c);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // mask adapter ----------------------------------------------------------------------------------------------

    public class MaskAdapter extends RecyclerView.Adapter<MaskAdapter.MaskViewHolder> {

        private Integer thumbnailIds[];
        /**
         * Parallel to thumbnailIds by position. A value of 1 makes a thumbnail selectable; any
         * other value makes taps on it do nothing beyond recording selectedMaskIndex.
         */
        Integer unlockedFlags[];
        Context context;


        @Override
        public MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_mask_frame_view, parent, false);
            return new MaskViewHolder(view);
        }

        /**
         * A tap always records selectedMaskIndex. If imageUri is set and the mask is unlocked, it
         * also shows that mask's border, restores the cropped photo in maskImageView, and saves
         * the adapter position as the mask index for addShapeView.
         */
        @Override
        public void onBindViewHolder(final MaskViewHolder holder, final int position) {
            holder.thumbnailView.setImageResource(thumbnailIds[position]);

            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedMaskIndex = position;
                    if (imageUri != null) {
                        if (unlockedFlags[position] == 1) {
                            frameImageView.setBackgroundResource(FrameResources.frameBorderIds[position]);
                            // Puts the cropped photo back into maskImageView under the newly
                            // chosen border.
                            maskImageView.setImageBitmap(maskSourceBitmap);
                            PreferenceHelper.putInt(getApplicationContext(), "prf_selected_frame_position", holder.getAdapterPosition());
                        }
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return thumbnailIds.length;
        }

        public MaskAdapter(Context context, Integer[] unlockedFlags, Integer[] thumbnailIds) {
            this.context = context;
            this.thumbnailIds = thumbnailIds;
            this.unlockedFlags = unlockedFlags;
        }

        public class MaskViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnailView;

            public MaskViewHolder(View view) {
                super(view);
                thumbnailView = (ImageView) view.findViewById(R.id.mask_thumbnail);
            }
        }
    }

    /**
     * Decodes the starting photo on a background thread and builds the first shape on the main
     * thread in onPostExecute. The progress dialog opened in onPreExecute is closed at the end of
     * showResult, whether or not the decode succeeded.
     */
    private class ImageLoadTask extends AsyncTask {

        private Uri sourceUri;
        ProgressDialog progressDialog;

        public ImageLoadTask(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditActivity.this);
            progressDialog.setMessage("Please wait while loading image...");
            progressDialog.show();
            // The cancel settings are applied right after show, so the dialog cannot be dismissed
            // by the user while the image loads.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeImage(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((Bitmap) o);
        }

        /**
         * Resolves the Uri's path to a file path with PathUtils and decodes it. Any exception is
         * logged and yields null, which showResult reports as an error.
         */
        protected Bitmap decodeImage(Object... objs) {
            Bitmap bmp = null;
            try {
                String realPath = PathUtils.resolvePath(getApplicationContext(), sourceUri.getPath());
                bmp = ImageLoader.loadBitmap(Uri.parse(realPath));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return bmp;
        }


        /**
         * The decoded bitmap becomes the first shape. addShapeView must run before
         * setupEffectView, because it sets sourceBitmap, and setupEffectView leaves effectView
         * null when sourceBitmap is null.
         */
        protected void showResult(Bitmap bmp) {

            if (bmp != null) {
                // Shows the overlay frame at defaultFrameIndex before the first shape is added.
                showFrame(defaultFrameIndex);

                addShapeView(bmp);
                // The frame adapter is created only after a successful decode, so the frame list
                // stays empty if loading failed.
                galleryAdapter = new FrameAdapter(EditActivity.this, FrameResources.frameLabels, FrameResources.frameBackgroundIds);
                frameRecycler.setAdapter(galleryAdapter);
                setupEffectView();
                effectRecycler.setAdapter(effectView);
            } else {
                MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
            }

            // Checking isShowing avoids dismissing a dialog that is already closed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }

    }
}
