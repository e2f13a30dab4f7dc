/*
 * Runs a collage editor in which photos become masked, framed shapes and stickers and text are
 * layered over them. A background task loads the photo named by the FINAL_URI extra and adds it as
 * the first shape. Adding a photo follows a fixed chain: the storage permission, the gallery pick
 * (request 1), the crop, and a preview where a mask is chosen; Done then captures the preview as a
 * new shape. Shapes live in editLayout and are tracked in the static AssetUtils.shapeItems list by
 * view id, and the selected shape is the one effects are applied to. Sticker and text results
 * arrive from other activities (requests 3 and 2). Confirming captures both layouts into
 * AssetUtils.resultBitmap before opening FinalActivity.
 */
package bma.apps.studio.fruit.activity;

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

import bma.apps.studio.fruit.ShapeUtils.ShapeItem;
import bma.apps.studio.fruit.ShapeUtils.ShapeView;
import bma.apps.studio.fruit.StickUtils.ClipArt;
import bma.apps.studio.fruit.StickUtils.StickerTextView;
import bma.apps.studio.fruit.StickUtils.StickerView;
import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.fruit.utils.FrameResources;
import bma.apps.studio.fruit.utils.ImageLoader;
import bma.apps.studio.fruit.utils.NewTouchImageView;
import bma.apps.studio.fruit.utils.PathUtils;
import bma.apps.studio.fruit.utils.PreferenceHelper;
import bma.apps.studio.leaf.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.lyrebirdstudio.lyrebirdlibrary.e;
import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;
import com.standlib.imagetasklib.bitmaputils.MessageHelper;

/**
 * Every button click is routed to onClick. The permission callbacks below override
 * RuntimePermissionsActivity hooks that are triggered through requestAppPermissions.
 */
public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    //VIEWS
    RelativeLayout editLayout, stickerLayout, mainFrameLayout, photoFrameLayout;
    LinearLayout addButton, frameButton, effectButton, stickerButton, textButton,
            navigationMenuLayout, frameMenuLayout, opacityLayout,
            effectMenuLayout;
    ImageView confirmButton, backButton, backFrameButton, backEffectButton, backPhotoEditButton,
            doneButton;
    ImageView imageFrameView, frameImageView;
    SeekBar opacitySeekBar;
    ShapeView shapeView;

    /**
     * themeRecyclerView lists the masks on the preview screen. Its adapter is rebuilt after every
     * successful crop.
     */
    RecyclerView frameRecyclerView, effectRecyclerView, themeRecyclerView;
    FrameAdapter galleryAdapter;
    /**
     * Built in setupEffects after the first photo has loaded, and attached to effectRecyclerView
     * in showResult.
     */
    e effectAdapter;

    ClipArt clipArtView;
    StickerTextView stickerTextView;
    /**
     * Written by the intensity listener registered in setupEffects.
     */
    int effectIntensity;
    //variable
    int framePosition =0,shapeCount = 0, clipArtCount = 0, stickerCount = 0,
            selectedShapeId = 0,selectedMaskPosition = 0, galleryFramePosition = 0, maskPosition = 0;
    /**
     * shapeCount gives ShapeViews ids from 1 upward, while clipArtCount and stickerCount hand out
     * ids from 0. shapeSelected becomes true only when a shape is tapped, and both the effect menu
     * and the effect callback refuse to act without it.
     */
    boolean hasShape = false, hasClipArt = false, hasSticker=false, shapeSelected=false;

    /**
     * photoBitmap is the source for effects: first the latest added crop, then the thumbnail of
     * whichever shape was tapped. photoCopyBitmap is the mutable working copy that receives each
     * effect.
     */
    Uri imageUri;
    Bitmap photoBitmap, photoCopyBitmap, effectBitmap,
            tempBitmap, tempEffectBitmap;

    //INSTANCE
    Activity activity;
    /**
     * croppedBitmap and maskSourceBitmap are decoded separately from the same cropped file. A mask
     * tap resets the preview to maskSourceBitmap.
     */
    NewTouchImageView maskImageView;
    Bitmap croppedBitmap, maskSourceBitmap;

    MaskAdapter maskAdapter;

    AdView adView;
    AdRequest adRequest;

    /**
     * The window is made fullscreen before setContentView. initViews must run before anything that
     * touches view fields. The load task's onPostExecute runs on the main thread after onCreate
     * returns, so the layout managers set below are in place before showResult attaches adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        activity = this;

        initViews(); //init the views
        //load the selected image
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing FINAL_URI extra makes Uri.parse throw a NullPointerException. The
                // catch absorbs it and no first shape is loaded.
                imageUri = Uri.parse(intent.getStringExtra("FINAL_URI"));
                new LoadImageTask(imageUri).execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //frame recyclerview
        LinearLayoutManager frameManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        frameRecyclerView.setLayoutManager(frameManager);

        //effect recyclerview
        LinearLayoutManager effectManager = new LinearLayoutManager(activity);
        effectManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecyclerView.setLayoutManager(effectManager);


    }

    /**
     * Binds layout ids to fields and registers this activity as the click listener for the buttons
     * and panels that onClick handles.
     */
    private void initViews() {
        //adview
        adView = (AdView) findViewById(R.id.banner_adView);
        imageFrameView = (ImageView) findViewById(R.id.imageFrame);
        editLayout = (RelativeLayout) findViewById(R.id.relative_edit);
        photoFrameLayout = (RelativeLayout) findViewById(R.id.relLayout_PhotoFrame);
        mainFrameLayout = (RelativeLayout) findViewById(R.id.relLayout_MainFrame);
        stickerLayout = (RelativeLayout) findViewById(R.id.relative_stickerview);
        frameRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewFrame);
        effectRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewEffect);
        navigationMenuLayout = (LinearLayout) findViewById(R.id.layout_navigation_menu);
        frameMenuLayout = (LinearLayout) findViewById(R.id.layout_frame);
        effectMenuLayout = (LinearLayout) findViewById(R.id.layout_effect);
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
        //photo editing view find id
        maskImageView = (NewTouchImageView) findViewById(R.id.imageview_Mask);
        frameImageView = (ImageView) findViewById(R.id.imageview_Frame);
        themeRecyclerView = (RecyclerView) findViewById(R.id.theme_recyclerview);
        backPhotoEditButton = (ImageView) findViewById(R.id.btn_BackPhotoEdit);
        doneButton = (ImageView) findViewById(R.id.btn_Done);
        doneButton.setOnClickListener(this);
        backPhotoEditButton.setOnClickListener(this);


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
        frameMenuLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);


    }


    /**
     * Dispatches on view id. The navigation, frame and effect panels are shown and hidden in pairs
     * so the bottom area shows one bar at a time.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaves the mask preview without adding anything. The cropped bitmaps stay in their
            // fields until the next crop.
            case R.id.btn_BackPhotoEdit:
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
                break;
            // Renders maskImageView as it currently looks into a bitmap, keeps it in the static
            // FrameResources.capturedBitmap, and adds it as a shape. addShape applies the mask
            // stored in the "prf_selected_frame_position" preference.
            case R.id.btn_Done:
                FrameResources.capturedBitmap = captureView(maskImageView);
                addShape(FrameResources.capturedBitmap);
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
                break;
            // Clears the selection before adding a photo. The cap is reached when
            // AssetUtils.shapeItems holds three items, so the first loaded photo counts toward it.
            case R.id.btn_addNAVMENU:
                shapeSelected=false;
                selectedMaskPosition = 0;

                if(AssetUtils.shapeItems.size() == 3) {//only 3 images allow
                    MessageHelper.showMessage(getApplicationContext(),
                            "Sorry, you can't add more than 3 photos");
                }else{
                    // Starts the chain: a granted request 200 opens the gallery, whose result
                    // (request 1) goes to cropping.
                    requestStoragePermissions();
                }

                break;
            case R.id.btn_frameNAVMENU:
                navigationMenuLayout.setVisibility(View.GONE);
                frameMenuLayout.setVisibility(View.VISIBLE);
                break;
            // A single child in editLayout refuses the effect menu, and so does having no shape
            // tapped. The effect callback in setupEffects repeats the same two checks.
            case R.id.btn_effectNAVMENU:
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape",Toast.LENGTH_SHORT).show();
                }else {
                    if (!shapeSelected) {
                        Toast.makeText(getApplicationContext(), "Please Tap to Select Image",Toast.LENGTH_SHORT).show();
                    } else {
                        navigationMenuLayout.setVisibility(View.GONE);
                        effectMenuLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;

            // Request codes 3 (smiley) and 2 (text) select the matching branches in
            // onActivityResult.
            case R.id.btn_stickerNAVMENU:
                startActivityForResult(new Intent(getApplicationContext(),
                        SmileyActivity.class), 3);
                break;

            case R.id.btn_textNAVMENU:
                //clear all selections before adding text
                clearShapeSelections();
                clearClipArtSelections();
                hideStickerControls();
                startActivityForResult(new Intent(getApplicationContext(),
                        AddtextActivity.class), 2);
                break;

            // The YES handler hides every control handle first so that captureLayouts does not
            // draw handles into the result. The result is passed to FinalActivity through the
            // static AssetUtils.resultBitmap, not through the intent.
            case R.id.btn_confirmNAVMENU:
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                            R.style.AlertNativeStyle);
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    View dialogView = layoutInflater.inflate(R.layout.native_dialoglayout, null);
                    TextView txt_confirmTitle = (TextView) dialogView.findViewById(R.id.txt_titleAlert);
                    TextView txt_confirmMsg = (TextView) dialogView.findViewById(R.id.txt_titleMessage);
                    txt_confirmTitle.setText(R.string.native_confirmationtitle);
                    txt_confirmMsg.setText(R.string.native_confirmmessage);
                    alertDialogBuilder.setView(dialogView);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            //call all the clear function
                            clearShapeSelections();
                            hideStickerControls();
                            //also clipart selection are clear here
                            clearClipArtSelections();
                            //capture the edited layouts into the result bitmap
                            AssetUtils.resultBitmap = AssetUtils.captureLayouts(editLayout, stickerLayout);

                            Intent finalActivityIntent = new Intent(EditActivity.this, FinalActivity.class);
                            startActivity(finalActivityIntent);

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

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // A tap on the empty edit area deselects everything. Setting the id to -1 means "no
            // shape", which the effect callback checks for.
            case R.id.relative_edit:
                //tapping outside a shape hides the opacity layout and clears all selections
                opacityLayout.setVisibility(View.GONE);
                // While the frame menu is open, the navigation bar stays hidden so the two bars
                // never show together.
                if (frameMenuLayout.getVisibility() == View.VISIBLE) {
                    navigationMenuLayout.setVisibility(View.GONE);
                } else {
                    navigationMenuLayout.setVisibility(View.VISIBLE);
                }
                shapeSelected=false;
                refreshSelections();
                setSelectedShapeId(-1);
                break;

            case R.id.relative_stickerview:
                clearClipArtSelections();
                break;

            case R.id.btn_back:
                finish();
                break;
            // Scrolling back to position 0 makes the list start at its first item when reopened.
            case R.id.btn_back_effect:
                effectRecyclerView.scrollToPosition(0);
                effectMenuLayout.setVisibility(View.GONE);
                navigationMenuLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back_frame:
                frameRecyclerView.scrollToPosition(0);
                frameMenuLayout.setVisibility(View.GONE);
                navigationMenuLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows frame thumbnails. Tapping one records galleryFramePosition and swaps the overlay in
     * imageFrameView. The item count comes from FrameResources.frameImages, so thumbnailIds must
     * be at least that long.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        Context context;
        Integer[] frameIds, thumbnailIds;


        public FrameAdapter(Context context,
                            Integer[] frameIds,
                            Integer[] thumbnailIds) {
            this.context = context;
            this.frameIds = frameIds;
            this.thumbnailIds = thumbnailIds;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {

            return inflateFrameHolder(parent, viewType);

        }

        public FrameViewHolder inflateFrameHolder(ViewGroup parent,
                                                  int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.gallery_frame_row, parent, false);
            return new FrameViewHolder(rowView);

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFrameHolder((FrameViewHolder) holder, position);
        }

        /**
         * The click listener captures the position at bind time, which is the same index used for
         * frameImages in setFrameImage.
         */
        public void bindFrameHolder(FrameViewHolder holder, final int position) {


            holder.frameThumbnailView.setBackgroundResource(thumbnailIds[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    galleryFramePosition = position;
                    setFrameImage(position);
                }
            });

        }

        @Override
        public int getItemCount() {
            return FrameResources.frameImages.length;
        }


        /**
         * Holds the thumbnail ImageView of one gallery_frame_row item.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView frameThumbnailView;


            public FrameViewHolder(View view) {
                super(view);

                frameThumbnailView = (ImageView) view.findViewById(R.id.gallery_frame_imageview);

            }


        }
    }

    /**
     * The position indexes FrameResources.frameImages. The first load passes framePosition, which
     * is 0.
     */
    private void setFrameImage(int position) {
        imageFrameView.setImageResource(FrameResources.frameImages[position]);
    }


    /**
     * Masks the crop with the mask index saved in preferences (default 0), wraps the result in a
     * ShapeView that shares this activity's control panels, and records it in
     * AssetUtils.shapeItems. Each ShapeItem keeps the raw crop as the thumbnail, so later effects
     * start from the unmasked photo and are masked again. For example, with two shapes already
     * present the new one gets id 3, and a tap on it is matched back to its item by that id.
     */
    private void addShape(Bitmap croppedBitmap) {

        int selectedFramePosition = PreferenceHelper.getInt(getApplicationContext(),
                "prf_selected_frame_position", 0);

        // Existing shapes hide their controls before the new one is added on top.
        clearShapeSelections();

        try {

            if (editLayout.getChildCount() != 0) {
                clearShapeSelections();
            }

            // Makes the newest crop the effect source until another shape is tapped.
            photoBitmap = croppedBitmap;

            // This can be null when memory runs out. The ShapeView receives whatever comes back.
            Bitmap frameBitmap = applyFrameMask(selectedFramePosition, croppedBitmap);


            shapeView = new ShapeView(getApplicationContext(), frameBitmap, opacitySeekBar,
                    opacityLayout, navigationMenuLayout, frameMenuLayout, effectMenuLayout);
            editLayout.addView(shapeView);
            // The view id and the ShapeItem id must match, because selection and effects find
            // items by comparing getId() values.
            shapeCount = shapeCount + 1;
            shapeView.setId(shapeCount);

            //store all the shape item into the arraylist
            ShapeItem shapeItem = new ShapeItem();
            shapeItem.setView(shapeView.getImageView());
            shapeItem.setId(shapeCount);
            shapeItem.setThumbnail(croppedBitmap);
            shapeItem.setFullImage(frameBitmap);
            // The selected mask position is stored with the shape; applyFrameMask later uses it
            // again as the mask and frame index.
            shapeItem.setMaskPosition(selectedFramePosition);
            shapeItem.setEditedImage(photoBitmap);

            AssetUtils.shapeItems.add(shapeItem);
            hasShape = true;
            refreshSelections();
            // A tap marks a shape as selected, hides every handle, and then scans shapeItems for
            // the item with the tapped view's id. That item's thumbnail and mask index become the
            // inputs for the next effect.
            shapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shapeSelected = true;
                    refreshSelections();

                    // Closes the opacity panel and brings back the navigation bar.
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenuLayout.setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < AssetUtils.shapeItems.size(); i++) {

                        ShapeItem shapeItem = AssetUtils.shapeItems.get(i);

                        if (shapeItem.getId() == view.getId()) {

                            selectedShapeId = view.getId();
                            setSelectedShapeId(selectedShapeId);

                            photoBitmap = shapeItem.getThumbnail();
                            selectedMaskPosition = shapeItem.getMaskPosition();

                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a clip-art drawable to stickerLayout. Its id is the current clipArtCount, starting at
     * 0. Tapping any clip art clears shapeSelected, so effects are refused until a shape is tapped
     * again.
     */
    private void addClipArt(Drawable clipArtDrawable) {
        try {

            clipArtView = new ClipArt(this, clipArtDrawable, opacitySeekBar,
                    navigationMenuLayout, opacityLayout, frameMenuLayout, effectMenuLayout);
            stickerLayout.addView(clipArtView);
            shapeSelected=false;
            hasClipArt = true;
            clipArtView.setId(clipArtCount++);
            refreshSelections();
            clipArtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shapeSelected = false;
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenuLayout.setVisibility(View.VISIBLE);
                    }
                    refreshSelections();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a text sticker from the AddtextActivity extras. typefacePosition indexes
     * AssetUtils.fontFileNames under the assets folder "style/". A bad index or a missing font
     * throws before addView, so the catch leaves nothing added.
     */
    private void addStickerText(String textInput, int textColor, int typefacePosition, int patternPosition,
                                boolean hasTexturePattern, int shaderPosition, boolean hasShader) {

        try {
            stickerTextView = new StickerTextView(this, opacitySeekBar,
                    opacityLayout, navigationMenuLayout, frameMenuLayout, effectMenuLayout);
            stickerTextView.settext(textInput);
            stickerTextView.settextcolor(textColor);
            Typeface typeface = Typeface.createFromAsset(getAssets(),
                    "style/" + AssetUtils.fontFileNames[typefacePosition]);
            stickerTextView.settypeface(typeface);
            stickerTextView.setshader(patternPosition, hasTexturePattern);
            stickerTextView.setColorCombinationShaderAddText(shaderPosition, hasShader);

            // Fixed 400x250 pixel box centred in stickerLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(400, 250);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerLayout.addView(stickerTextView, params);
            // Stickers take ids from stickerCount, starting at 0.
            stickerTextView.setId(stickerCount++);
            hasSticker = true;
            shapeSelected=false;
            refreshSelections();

            //tapping the text hides the opacity layout and clears all selections
            stickerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shapeSelected = false;
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenuLayout.setVisibility(View.VISIBLE);
                    }
                    refreshSelections();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Category strings "1" to "8" choose a smiley set, and position indexes into it. For example,
     * category "3" with position 5 gives smileySet3[5]. Any other category leaves smileyId null;
     * unboxing it in getDrawable then throws, the catch absorbs it, and nothing is added.
     */
    private void addSmiley(String catagory, int position) {
        try {
            Drawable smileyDrawable = null;
            Integer smileyId = null;

            if (catagory.equalsIgnoreCase("1")) {
                smileyId = FrameResources.smileySet1[position];
            } else if (catagory.equalsIgnoreCase("2")) {
                smileyId = FrameResources.smileySet2[position];
            } else if (catagory.equalsIgnoreCase("3")) {
                smileyId = FrameResources.smileySet3[position];
            } else if (catagory.equalsIgnoreCase("4")) {
                smileyId = FrameResources.smileySet4[position];
            } else if (catagory.equalsIgnoreCase("5")) {
                smileyId = FrameResources.smileySet5[position];
            } else if (catagory.equalsIgnoreCase("6")) {
                smileyId = FrameResources.smileySet6[position];
            } else if (catagory.equalsIgnoreCase("7")) {
                smileyId = FrameResources.smileySet7[position];
            } else if (catagory.equalsIgnoreCase("8")) {
                smileyId = FrameResources.smileySet8[position];
            }
            smileyDrawable = ContextCompat.getDrawable(getApplicationContext(), smileyId);

            addClipArt(smileyDrawable);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cuts a photo into the shape of mask maskIndex and paints frame overlay maskIndex on top.
     * maskIndex indexes both FrameResources.frameOverlayImages and FrameResources.maskImages, so
     * it must be valid for both. Returns null when cropBitmap is null or the bitmaps do not fit
     * in memory.
     */
    public Bitmap applyFrameMask(int maskIndex, Bitmap cropBitmap) {

        Bitmap frameBitmap = null, maskBitmap = null, bitmap = null;

        frameBitmap = BitmapFactory.decodeResource(getResources(), FrameResources.frameOverlayImages[maskIndex]);
        maskBitmap = BitmapFactory.decodeResource(getResources(), FrameResources.maskImages[maskIndex]);

        if (cropBitmap != null) {

            try {
                int w, h;

                w = cropBitmap.getWidth();
                h = cropBitmap.getHeight();
                // The result takes the crop's size, and the mask and frame are scaled to exactly
                // that size so their pixels line up. For example, a 1:1 crop of 800x800 gets an
                // 800x800 mask and frame.
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                Bitmap scaledMask;
                scaledMask = Bitmap
                        .createScaledBitmap(maskBitmap, w, h, true);

                Bitmap scaleFrame;
                scaleFrame = Bitmap.createScaledBitmap(frameBitmap, w, h, true);

                Canvas mCanvas = new Canvas(bitmap);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // keep only the part of the photo covered by the mask, then draw the frame on top
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                mCanvas.drawBitmap(cropBitmap, 0, 0, null);
                mCanvas.drawBitmap(scaledMask, 0, 0, paint);
                // Clearing the xfermode returns to normal source-over drawing, so the frame is
                // painted on top of the masked photo.
                paint.setXfermode(null);

                mCanvas.drawBitmap(scaleFrame, 0, 0, paint);

                paint.setStyle(Paint.Style.STROKE);

            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * Lists mask thumbnails, with lockFlags read in parallel by position. Tapping an item always
     * records maskPosition. Only when the item's flag is 1 and imageUri is set does the tap change
     * the preview background, reset the photo to maskSourceBitmap, and save the choice.
     */
    public class MaskAdapter extends RecyclerView.Adapter {
        Context context;
        private Integer[] thumbnailIds;
        Integer[] lockFlags;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMaskHolder((MaskViewHolder) holder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateMaskHolder(parent, viewType);
        }

        public MaskViewHolder inflateMaskHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.raw_mask_frame_view, parent, false);
            return new MaskViewHolder(rowView);
        }

        public void bindMaskHolder(final MaskViewHolder holder, final int position) {
            holder.thumbnailView.setImageResource(thumbnailIds[position]);

            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    maskPosition = position;
                    if (imageUri != null) {
                        if (lockFlags[position] == 1) {
                            frameImageView.setBackgroundResource(FrameResources.frameBackgrounds[position]);
                            maskImageView.setImageBitmap(maskSourceBitmap);

                            // The saved position is read later by addShape and by the crop branch.
                            // It indexes maskImages, frameOverlayImages and frameBackgrounds, so
                            // all of them must cover every listed mask.
                            PreferenceHelper.putInt(getApplicationContext(),
                                    "prf_selected_frame_position", holder.getAdapterPosition());

                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return thumbnailIds.length;
        }


        /**
         * lockFlag and assetIds are expected to be parallel arrays. getItemCount uses assetIds
         * only.
         */
        public MaskAdapter(Context context, Integer[] lockFlag, Integer[] assetIds) {
            this.context = context;
            this.thumbnailIds = assetIds;
            this.lockFlags = lockFlag;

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
     * Request code 1 is the gallery pick, 2 is text and 3 is a smiley. The crop check is a
     * separate if rather than another else-if, so it is tested after those branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri uri = data.getData();
                    // The preview screen is shown right away so that the crop result, when it
                    // returns, lands on it.
                    cropImage(uri);
                    photoFrameLayout.setVisibility(View.VISIBLE);
                    mainFrameLayout.setVisibility(View.GONE);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (requestCode == 2) { // for text
            if (resultCode == RESULT_OK) {
                addStickerText(data.getStringExtra("TEXT"),
                        data.getIntExtra("TEXT_COLOR", 0),
                        data.getIntExtra("TEXT_TYPEFACE_POS", 0),
                        data.getIntExtra("TEXT_PATTERN_POS", 0),
                        data.getBooleanExtra("TEXT_PATTERN_ENABLED", false),
                        data.getIntExtra("TEXT_SHADER_POS", 0),
                        data.getBooleanExtra("TEXT_SHADER_ENABLED", false));
            }
        } else if (requestCode == 3) { // for smiley
            if (resultCode == RESULT_OK) {
                addSmiley(data.getStringExtra("CATAGORY_NAME"),
                        data.getIntExtra("SELECT_SMILEY_POSITION", 0));
            }
        }
        // crop result
        if (requestCode == CropImage.CROP_REQUEST_CODE) {
            // A successful crop resolves a file path for the cropped file, decodes it twice, and
            // shows it over the background of the last saved mask. A new MaskAdapter is built for
            // this crop each time.
            CropImage.ActivityResult result = CropImage.a(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.c();
                    String path_selected = PathUtils.resolvePath(getApplicationContext(), resultUri.getPath());
                    Uri imageUri_selected = Uri.parse(path_selected);
                    croppedBitmap = ImageLoader.loadBitmap(imageUri_selected);
                    maskSourceBitmap = ImageLoader.loadBitmap(imageUri_selected);


                    // The saved position survives between picks, so a second photo opens with the
                    // mask chosen last time.
                    int selectedFramePosition = PreferenceHelper.getInt(getApplicationContext(),
                            "prf_selected_frame_position", 0);
                    frameImageView.setBackgroundResource(FrameResources.frameBackgrounds[selectedFramePosition]);
                   maskImageView.setImageBitmap(croppedBitmap);
                    maskAdapter = new MaskAdapter(EditActivity.this,
                            FrameResources.lockFlags,
                            FrameResources.maskThumbnailIds);
                    LinearLayoutManager maskManager = new LinearLayoutManager(EditActivity.this,
                            LinearLayoutManager.HORIZONTAL, false);


                    themeRecyclerView.setLayoutManager(maskManager);
                    themeRecyclerView.setAdapter(maskAdapter);
                    themeRecyclerView.setItemAnimator(new DefaultItemAnimator());


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_ERROR_RESULT_CODE) {
                Toast.makeText(this,
                        R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Hides handles only on StickerView children. Clip art is cleared separately by
     * clearClipArtSelections.
     */
    public void hideStickerControls() {
        try {
            for (int i = 0; i < stickerLayout.getChildCount(); i++) {
                if (stickerLayout.getChildAt(i) instanceof StickerView) {
                    ((StickerView) stickerLayout.getChildAt(i)).setControlItemsHidden();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the controls of every ShapeView child and skips any other child type.
     */
    public void clearShapeSelections() {
        for (int i = 0; i < editLayout.getChildCount(); i++) {
            if (editLayout.getChildAt(i) instanceof ShapeView) {
                ((ShapeView) editLayout.getChildAt(i)).hideControls();
            }
        }
    }

    public void clearClipArtSelections() {
        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            if (stickerLayout.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) stickerLayout.getChildAt(i)).hideControls();
            }
        }
    }

    /**
     * The activity is passed so that it receives the crop outcome, which onActivityResult handles
     * under CropImage.CROP_REQUEST_CODE.
     */
    public void cropImage(Uri uri) {
        CropImage.a(uri)
                .a(CropImageView.c.ON)
                .c(false)
                .d(true)
                .a(1, 1)
                .a(this);
    }

    /**
     * Code 200 must match the check in onPermissionGranted, or the gallery never opens.
     */
    @Override
    public void requestStoragePermissions() {
        requestAppPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE

        }, 200);
    }

    @Override
    public void onPermissionGranted(int i) {
        if(i==200){
            openGallery();
        }
    }

    /**
     * On denial nothing is shown and the add-photo chain simply stops.
     */
    @Override
    public void onPermissionDenied(int i) {

    }
    /**
     * Back first leaves the mask preview, and only finishes the activity from the main editor.
     */
    @Override
    public void onBackPressed() {
        if (photoFrameLayout.getVisibility() == View.VISIBLE) {
            photoFrameLayout.setVisibility(View.GONE);
            mainFrameLayout.setVisibility(View.VISIBLE);
        } else {
            this.finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Does nothing until a shape, clip art or text has been added.
     */
    private void refreshSelections() {
        if (hasSticker||hasShape||hasClipArt) {
            clearShapeSelections();
            clearClipArtSelections();
            hideStickerControls();
        }
    }

    /**
     * AssetUtils.shapeItems is static, so clearing it lets the next editor start empty and resets
     * the three-photo cap. The field resets run only when the list was non-empty.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AssetUtils.shapeItems.size() != 0) {
            AssetUtils.shapeItems.clear();
            photoBitmap = null;
            photoCopyBitmap = null;
            shapeSelected = false;
            selectedMaskPosition = 0;
        }
    }

    public int getSelectedShapeId() {
        return selectedShapeId;
    }

    public void setSelectedShapeId(int shapeId) {
        this.selectedShapeId = shapeId;
    }

    /**
     * Loads the first photo off the main thread and shows a non-cancellable progress dialog until
     * showResult dismisses it. execute() is called without arguments, so the Uri comes from the
     * constructor.
     */
    private class LoadImageTask extends AsyncTask {
        ProgressDialog progressDialog;
        private Uri imageUri;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((Bitmap) result);
        }

        public LoadImageTask(Uri imageUri) {
            this.imageUri = imageUri;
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

        /**
         * Runs in the background. A path that cannot be resolved or loaded is caught and gives
         * null.
         */
        protected Bitmap loadBitmap(Object... params) {
            Bitmap targetBitmap = null;

            try {
                String filePath = PathUtils.resolvePath(getApplicationContext(), imageUri.getPath());
                targetBitmap = ImageLoader.loadBitmap(Uri.parse(filePath));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return targetBitmap;
        }

        /**
         * Order matters: addShape sets photoBitmap, and setupEffects builds nothing while
         * photoBitmap is null. The dialog is dismissed on both the success and the failure path.
         */
        protected void showResult(Bitmap previewBitmap) {
            if (previewBitmap != null) {
                setFrameImage(framePosition); // set the frame image
                addShape(previewBitmap);
                galleryAdapter = new FrameAdapter(EditActivity.this,
                        FrameResources.frameIds,
                        FrameResources.frameThumbnailIds);

                frameRecyclerView.setAdapter(galleryAdapter);

                setupEffects();
                effectRecyclerView.setAdapter(effectAdapter); //set effect to recyclerview

            } else {
                MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Builds the effect list adapter. Its effect callback repeats the menu's checks, finds the
     * selected shape by id, and recopies photoBitmap into photoCopyBitmap so effects do not stack.
     * It then stores the processed copy as the shape's edited image, masks it again with the
     * shape's own mask index, and sets the result as the shape view's background.
     */
    public void setupEffects() {
        try {
            if (photoBitmap != null) {
                if (photoCopyBitmap == null) {
                    photoCopyBitmap = photoBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                if (EffectFragment.d == null) {
                    EffectFragment.a();
                }

                effectAdapter = new e(com.lyrebirdstudio.lyrebirdlibrary.b.a, new e.a_2() {
                    @Override
                    public void a(final int effectIndex) {

                        final int selectedShapeId = getSelectedShapeId();

                        if (editLayout.getChildCount() == 1) {
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!shapeSelected) {
                                Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                            } else {

                                if (selectedShapeId != -1) {

                                    for (int i = 0; i < AssetUtils.shapeItems.size(); i++) {

                                        if (AssetUtils.shapeItems.get(i).getId() == selectedShapeId) {

                                            ShapeItem shapeItem = AssetUtils.shapeItems.get(i);

                                            if (photoCopyBitmap != null) {
                                                photoCopyBitmap = photoBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                            }

                                            // Only indices up to 33 go through EffectFragment. A
                                            // higher index remasks the unmodified copy.
                                            if (effectIndex <= 33) {
                                                EffectFragment.a(effectIndex, photoCopyBitmap);
                                            }

                                            AssetUtils.shapeItems.get(i).setEditedImage(photoCopyBitmap);
                                            effectBitmap = applyFrameMask(shapeItem.getMaskPosition(),
                                                    shapeItem.getEditedImage());
                                            BitmapDrawable shapeDrawable = new BitmapDrawable(getResources(), effectBitmap);


                                            ImageView shapeItemImageView = shapeItem.getView();
                                            shapeItemImageView.setBackground(null);
                                            shapeItemImageView.setBackground(shapeDrawable);
                                            // Drawable.setAlpha takes 0 to 255, and the seek bar
                                            // progress is passed straight in. For example, a
                                            // progress of 128 draws the shape about half
                                            // transparent.
                                            shapeItemImageView.getBackground().setAlpha(opacitySeekBar.getProgress());
                                            shapeItemImageView.invalidate();

                                            // Only the field references are dropped. The drawable
                                            // set above keeps its own reference to the bitmap.
                                            if (effectBitmap != null) {
                                                effectBitmap = null;
                                                tempBitmap = null;
                                                tempEffectBitmap = null;
                                            }


                                        }
                                    }

                                }
                            }
                        }

                    }
                }, R.color.colorBottomToolbar, R.color.colorBlack, 100, false);


                // Records each intensity reported by the adapter in effectIntensity.
                effectAdapter.a(new e.b() {
                    @Override
                    public void a(final int intensity) {
                        effectIntensity = intensity;
                    }
                });

            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks any image from external media with request code 1. If no app can handle the intent,
     * the exception is caught and an error message is shown.
     */
    private void openGallery() {

        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
            MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);

        }
    }

    /**
     * Stores an array in the "NAME" preferences file as a count plus one entry per element. For
     * example, key "k" with {1,0} writes Count_k=2, IntValue_k0=1 and IntValue_k1=0. commit writes
     * synchronously.
     */
    public void saveIntArray(String key, Integer[] vals) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("NAME", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("Count_" + key, vals.length);
        int i = 0;
        for (Integer v : vals) {
            editor.putInt("IntValue_" + key + i, v);
            i++;
        }
        editor.commit();

    }

    /**
     * A missing count gives an empty array. A missing element falls back to its own index i.
     */
    public Integer[] loadIntArray(String key) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("NAME", MODE_PRIVATE);
        int size = pref.getInt("Count_" + key, 0);
        Integer[] array = new Integer[size];
        for (int i = 0; i < size; i++)
            array[i] = pref.getInt("IntValue_" + key + i, i);
        return array;
    }


    /**
     * Draws whatever the view currently shows at its current size. A view with zero width or
     * height makes createBitmap throw, so null is returned.
     */
    public static Bitmap captureView(View view) { //draw the view into a bitmap

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception | OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return bitmap;

    }


    @Override
    public void onPause() {
        super.onPause();
    }

}
