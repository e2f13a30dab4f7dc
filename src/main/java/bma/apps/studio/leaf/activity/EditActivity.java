/*
 * Runs the photo-collage editing screen. It decodes the image named by the "FINAL_URI" extra in
 * the background, turns it into the first masked shape, and then lets the user add cropped gallery
 * photos as further shapes, apply effects to a tapped shape, and place text and smiley stickers.
 * Shape layers go into relative_edit and stickers into relative_stickerview, while the static
 * EditState.shapeItems list ties each shape view to its bitmaps by id. The preference
 * "prf_selected_frame_position" is written by mask taps and read when a shape is built. Confirming
 * captures both layers into EditState.finalImage before FinalActivity starts.
 */
package bma.apps.studio.leaf.activity;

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
import bma.apps.studio.leaf.ShapeUtils.ShapeItem;
import bma.apps.studio.leaf.ShapeUtils.ShapeView;
import bma.apps.studio.fruit.StickUtils.ClipArt;
import bma.apps.studio.fruit.StickUtils.StickerTextView;
import bma.apps.studio.fruit.StickUtils.StickerView;
import bma.apps.studio.fruit.utils.ImageLoader;
import bma.apps.studio.leaf.utils.EditAssets;
import bma.apps.studio.leaf.utils.EditState;
import bma.apps.studio.fruit.utils.NewTouchImageView;
import bma.apps.studio.fruit.utils.PreferenceHelper;
import bma.apps.studio.fruit.utils.PathUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.lyrebirdstudio.lyrebirdlibrary.e;
import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;
import com.standlib.imagetasklib.bitmaputils.MessageHelper;

/**
 * Shows two panels in turn: relLayout_MainFrame with the collage and its tool menus, and
 * relLayout_PhotoFrame, where a cropped photo is placed under a frame before it becomes a shape.
 */
public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener
{
    ImageView backButton;

    ImageView frameImageView;

    ImageView backEffectButton;

    RelativeLayout relLayout_PhotoFrame;

    RelativeLayout relLayout_MainFrame;

    LinearLayout opacityShapeLayout;

    RelativeLayout relative_edit;
    LinearLayout layout_frame;
    LinearLayout layout_navigation_menu;
    LinearLayout layout_effect;

    RelativeLayout relative_stickerview;
    /**
     * Frame index shown when the first image finishes loading; it indexes EditAssets.frameImages.
     */
    int frameIndex = 0;

    /**
     * Mutable ARGB_8888 copy of selectedBitmap that receives an effect and is then stored as the
     * shape's edited bitmap.
     */
    Bitmap workingBitmap;
    Bitmap effectBitmapA;
    Bitmap effectBitmapB;
    /**
     * Masked result of the latest effect; it is set as a view background and then dropped together
     * with the two effect fields.
     */
    Bitmap compositeBitmap;

    Activity activity;
    RecyclerView recyclerViewFrame;
    RecyclerView recyclerViewEffect;


    AdView banner_adView;

    GalleryAdapter adapter_frame;

    e adapter_effect;
    /**
     * Shape ids are pre-incremented, so the first shape gets id 1; the clip art and text counters
     * are post-incremented and start handing out 0.
     */
    int shapeIdCounter = 0;
    int clipArtIdCounter = 0;
    int stickerIdCounter = 0;
    /**
     * Id of the tapped shape; -1 after a tap on the empty canvas, which makes the effect callback
     * do nothing.
     */
    int selectedShapeId = 0;
    int selectedMaskPosition = 0;

    /**
     * Unmasked bitmap of the most recently added or tapped shape; effects always start from it, so
     * repeated effects replace each other instead of stacking.
     */
    Bitmap selectedBitmap;

    /**
     * Two separate decodes of the same cropped file: photoBitmap is shown first, and maskBitmap is
     * put back into imageview_Mask on each unlocked mask tap.
     */
    Bitmap photoBitmap;
    Bitmap maskBitmap;
    NewTouchImageView imageview_Mask;
    ImageView imageview_Frame;
    RecyclerView theme_recyclerview;
    int frameposition = 0;

    /**
     * Last tapped row in the frame gallery.
     */
    int galleryItem = 0;
    int effectProgress;
    StickerTextView stickerTextView;

    AdRequest adRequest;
    ClipArt clipArtView;

    /**
     * True only after a shape view is tapped; the effects panel and the effect callback refuse to
     * work while it is false.
     */
    boolean shapeSelected = false;

    SeekBar seekbar_opacity_shape;
    ShapeView shapeView;
    /**
     * URI from the launching intent; the mask list ignores taps while it is null.
     */
    Uri selectfile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Fullscreen is set before the content view is inflated.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        activity = this;

        // Views must be bound before the load task starts, because its result handler uses them.
        initViews();


        try
        {
            Intent i = getIntent();
            if (i != null)
            {
                // A missing extra makes Uri.parse throw a NullPointerException, which is caught,
                // so no image is loaded and no progress dialog appears.
                selectfile = Uri.parse(i.getStringExtra("FINAL_URI"));
                new ImageLoadTask(selectfile).execute();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // onPostExecute is posted to the main thread and only runs after onCreate returns, so both
        // layout managers are in place before showResult attaches the adapters.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFrame.setLayoutManager(layoutManager);

        LinearLayoutManager layoutManager_effect = new LinearLayoutManager(this);
        layoutManager_effect.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewEffect.setLayoutManager(layoutManager_effect);
    }

    /**
     * Binds every view and routes their clicks to onClick; several views are handed to each shape
     * and sticker so those views can switch panels themselves.
     */
    private void initViews()
    {
        banner_adView = (AdView) findViewById(R.id.banner_adView);
        imageFrame = (ImageView) findViewById(R.id.imageFrame);

        relative_edit = (RelativeLayout) findViewById(R.id.relative_edit);
        relLayout_PhotoFrame = (RelativeLayout) findViewById(R.id.relLayout_PhotoFrame);
        relLayout_MainFrame = (RelativeLayout) findViewById(R.id.relLayout_MainFrame);
        relative_stickerview = (RelativeLayout) findViewById(R.id.relative_stickerview);

        recyclerViewFrame = (RecyclerView) findViewById(R.id.recyclerViewFrame);
        recyclerViewEffect = (RecyclerView) findViewById(R.id.recyclerViewEffect);

        layout_navigation_menu = (LinearLayout) findViewById(R.id.layout_navigation_menu);

        layout_frame = (LinearLayout) findViewById(R.id.layout_frame);
        layout_effect = (LinearLayout) findViewById(R.id.layout_effect);
        opacityShapeLayout = (LinearLayout) findViewById(R.id.layout_opacity_shape);
        btn_addNAVMENU = (LinearLayout) findViewById(R.id.btn_addNAVMENU);
        btn_frameNAVMENU = (LinearLayout) findViewById(R.id.btn_frameNAVMENU);
        btn_effectNAVMENU = (LinearLayout) findViewById(R.id.btn_effectNAVMENU);
        btn_stickerNAVMENU = (LinearLayout) findViewById(R.id.btn_stickerNAVMENU);
        btn_textNAVMENU = (LinearLayout) findViewById(R.id.btn_textNAVMENU);
        btn_confirmNAVMENU = (ImageView) findViewById(R.id.btn_confirmNAVMENU);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backFrameButton = (ImageView) findViewById(R.id.btn_back_frame);
        backEffectButton = (ImageView) findViewById(R.id.btn_back_effect);
        imageview_Mask = (NewTouchImageView) findViewById(R.id.imageview_Mask);
        imageview_Frame = (ImageView) findViewById(R.id.imageview_Frame);
        theme_recyclerview = (RecyclerView) findViewById(R.id.theme_recyclerview);
        btn_BackPhotoEdit = (ImageView) findViewById(R.id.btn_BackPhotoEdit);
        btn_Done = (ImageView) findViewById(R.id.btn_Done);

        btn_Done.setOnClickListener(this);
        btn_BackPhotoEdit.setOnClickListener(this);
        seekbar_opacity_shape = (SeekBar) findViewById(R.id.seekbar_opacity_shape);
        btn_addNAVMENU.setOnClickListener(this);
        btn_frameNAVMENU.setOnClickListener(this);
        btn_effectNAVMENU.setOnClickListener(this);
        btn_stickerNAVMENU.setOnClickListener(this);
        btn_textNAVMENU.setOnClickListener(this);
        btn_confirmNAVMENU.setOnClickListener(this);
        backFrameButton.setOnClickListener(this);
        backEffectButton.setOnClickListener(this);
        layout_navigation_menu.setOnClickListener(this);
        layout_frame.setOnClickListener(this);
        relative_edit.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    /**
     * Dispatches all toolbar and panel clicks by view id; request codes 2 and 3 sent from here
     * return through onActivityResult.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_addNAVMENU:
                shapeSelected = false;
                selectedMaskPosition = 0;
                // The shared list also holds the first loaded image, so adding stops once it holds
                // three shapes in total.
                if (EditState.shapeItems.size() != 3)
                {
                    // When permission is granted, onPermissionGranted opens the gallery, whose
                    // result comes back with code 1.
                    requestStoragePermissions();
                } else
                {
                    MessageHelper.showMessage(getApplicationContext(), "Sorry, you can't add more than 3 photos");
                }
                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_frameNAVMENU:
                layout_navigation_menu.setVisibility(View.GONE);
                layout_frame.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_back_frame:
                recyclerViewFrame.scrollToPosition(0);
                layout_frame.setVisibility(View.GONE);
                layout_navigation_menu.setVisibility(View.VISIBLE);

                break;
            case R.id.btn_effectNAVMENU:
                // One child means only the first image is on the canvas, so there is nothing to
                // choose between.
                if (relative_edit.getChildCount() == 1)
                {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else if (!shapeSelected)
                {
                    Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                } else
                {
                    layout_navigation_menu.setVisibility(View.GONE);
                    layout_effect.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_back_effect:
                recyclerViewEffect.scrollToPosition(0);
                layout_effect.setVisibility(View.GONE);
                layout_navigation_menu.setVisibility(View.VISIBLE);
                break;
            // A tap on the empty canvas clears the selection: the opacity bar closes, the menu
            // reappears unless the frame list is open, and the id is set to -1.
            case R.id.relative_edit:
                opacityShapeLayout.setVisibility(View.GONE);
                if (layout_frame.getVisibility() == View.VISIBLE)
                {
                    layout_navigation_menu.setVisibility(View.GONE);
                } else
                {
                    layout_navigation_menu.setVisibility(View.VISIBLE);
                }
                shapeSelected = false;
                refreshControls();
                setSelectedShapeId(-1);
                break;
            case R.id.relative_stickerview:
                hideClipArtControls();
                break;
            case R.id.btn_textNAVMENU:
                // All handles are hidden before the text editor opens, so none stay visible when
                // the new sticker is added.
                deselectAllShapes();
                hideClipArtControls();
                hideStickerControls();
                Intent intent_sticker = new Intent(getApplicationContext(), AddtextActivity.class);
                startActivityForResult(intent_sticker, 2);
                break;

            case R.id.btn_stickerNAVMENU:
                Intent stickerIntent = new Intent(getApplicationContext(), SmileyActivity.class);
                startActivityForResult(stickerIntent, 3);
                break;

            case R.id.btn_confirmNAVMENU:
                try
                {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    View dialogView = layoutInflater.inflate(R.layout.native_dialoglayout, null);
                    final TextView txt_titleAlert = (TextView) dialogView.findViewById(R.id.txt_titleAlert);
                    final TextView txt_titleMessage = (TextView) dialogView.findViewById(R.id.txt_titleMessage);
                    txt_titleAlert.setText(R.string.native_confirmationtitle);
                    txt_titleMessage.setText(R.string.native_confirmmessage);

                    alert.setView(dialogView);
                    alert.setCancelable(false);
                    alert.setPositiveButton("YES", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {

                            // Controls are hidden first so their handles are not drawn into the
                            // captured image.
                            deselectAllShapes();
                            hideStickerControls();
                            hideClipArtControls();
                            // The capture of both layers is kept in shared static state before the
                            // final screen starts.
                            EditState.finalImage = EditState.captureLayouts(relative_edit, relative_stickerview);
                            Intent mintent = new Intent(EditActivity.this, FinalActivity.class);
                            startActivity(mintent);
                            dialog.dismiss();
                        }
                    });
                    alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;


            case R.id.btn_BackPhotoEdit:
                relLayout_MainFrame.setVisibility(View.VISIBLE);
                relLayout_PhotoFrame.setVisibility(View.GONE);
                break;

            case R.id.btn_Done:
                // The framed, gesture-positioned photo is snapshotted at its on-screen size, kept
                // in EditAssets.capturedShape and added as a new shape, and then the main panel
                // returns.
                EditAssets.capturedShape = captureView(imageview_Mask);
                addShape(EditAssets.capturedShape);

                relLayout_MainFrame.setVisibility(View.VISIBLE);
                relLayout_PhotoFrame.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. A view that has not been
     * laid out has width or height 0, so createBitmap throws an IllegalArgumentException, which is
     * caught, and null is returned; running out of memory also returns null.
     */
    public static Bitmap captureView(View view)
     {
        Bitmap bitmap = null;
        try
         {
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e)
        {
            e.printStackTrace();
        }catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    //an image view to show the selected frame
    ImageView imageFrame;

    /**
     * Shows the frame image at the given index.
     *
     * @param value
     */
    private void setFrameImage(int value)
    {
        imageFrame.setImageResource(EditAssets.frameImages[value]);
    }


    /**
     * Adds a new shape view built from the bitmap, masked with the selected frame.
     */
    private void addShape(Bitmap bitmap)
    {
        final int selectedFrameIndex = PreferenceHelper.getInt(getApplicationContext(), "prf_selected_frame_position", 0);
        deselectAllShapes();
        Bitmap edited = null;

        try
        {
            if (relative_edit.getChildCount() != 0)
            {
                deselectAllShapes();
            }
            // The raw bitmap, not the masked one, becomes the effect source, so masking can be
            // applied again after each effect.
            selectedBitmap = bitmap;
            edited = createMaskedBitmap(selectedFrameIndex, bitmap);
            // The shape view receives the opacity bar and the three menu panels so it can switch
            // between them when it is touched.
            shapeView = new ShapeView(getApplicationContext(), edited, seekbar_opacity_shape, opacityShapeLayout, layout_navigation_menu, layout_frame, layout_effect);

            relative_edit.addView(shapeView);

            // The view id and the ShapeItem id are the same number, and this is how a tapped view
            // is matched to its list entry; with the first shape at id 1, list index and id differ
            // by one.
            shapeIdCounter++;
            shapeView.setId(shapeIdCounter);
            ShapeItem shapeItem = new ShapeItem();
            shapeItem.setImageView(shapeView.getImageView());
            shapeItem.setId(shapeIdCounter);
            // Thumbnail and edited both start as the unmasked bitmap, and original holds the
            // masked one.
            shapeItem.setThumbnail(bitmap);
            shapeItem.setOriginal(edited);
            // onEffectSelected reads the mask position back to choose the mask.
            shapeItem.setMaskPosition(selectedFrameIndex);
            shapeItem.setEdited(selectedBitmap);
            EditState.shapeItems.add(shapeItem);

            // Setting hasShape lets refreshControls hide handles from now on.
            hasShape = true;
            refreshControls();

            shapeView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // refreshControls hides every handle, so the tapped shape's handles are hidden
                    // too.
                    shapeSelected = true;
                    refreshControls();

                    if (opacityShapeLayout.getVisibility() == View.VISIBLE)
                    {
                        opacityShapeLayout.setVisibility(View.GONE);
                        layout_navigation_menu.setVisibility(View.VISIBLE);
                    }

                    // Ids only increase, so at most one entry matches; the match selects the shape
                    // and loads its thumbnail and mask position for the effect callback.
                    for (int i = 0; i < EditState.shapeItems.size(); i++)
                    {
                        if (EditState.shapeItems.get(i).getId() == view.getId())
                        {
                            int id = view.getId();
                            setSelectedShapeId(id);
                            ShapeItem item = EditState.shapeItems.get(i);
                            selectedBitmap = item.getThumbnail();
                            selectedMaskPosition = item.getMaskPosition();
                        }
                    }
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a framed copy of src. The mask and overlay for the index are decoded and scaled to
     * src's size; an 800x600 source, for example, gets an 800x600 mask and overlay. A null src
     * returns null. An index outside the resource arrays throws, because only OutOfMemoryError is
     * caught, and if memory runs out after result is allocated the returned bitmap may be partly
     * drawn.
     */
    public Bitmap createMaskedBitmap(int index, Bitmap src)
     {
        Bitmap result = null;
        Bitmap overlay = null;
        Bitmap mask = null;
        overlay = BitmapFactory.decodeResource(getResources(), EditAssets.overlayResIds[index]);
        mask = BitmapFactory.decodeResource(getResources(), EditAssets.maskResIds[index]);
        try
         {
            if (src != null)
            {
                int w = src.getWidth();
                int h = src.getHeight();
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                Bitmap maskImage = Bitmap.createScaledBitmap(mask, w, h, true);
                Bitmap overlayImage = Bitmap.createScaledBitmap(overlay, w, h, true);

                Canvas canvas = new Canvas(result);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps the source pixels only where the mask is opaque and scales their
                // alpha by the mask's alpha, which cuts the photo to the mask shape.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(src, 0, 0, null);
                canvas.drawBitmap(maskImage, 0, 0, paint);
                // The overlay is drawn in normal mode so the frame art sits on top of the cut-out
                // photo.
                paint.setXfermode(null);
                canvas.drawBitmap(overlayImage, 0, 0, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds adapter_effect once a shape bitmap exists; with a null selectedBitmap nothing is
     * created and the effect list gets a null adapter. Its position callback re-renders only the
     * selected shape; for example, position 5 with shape id 2 selected copies that shape's
     * thumbnail, passes it to EffectFragment.a, masks the result with shape 2's mask and sets it
     * as that view's background.
     */
    public void setupEffects()
    {
        try
        {
            if (selectedBitmap != null)
            {
                if (workingBitmap == null)
                {
                    workingBitmap = selectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                // The no-argument EffectFragment.a call runs only while EffectFragment.d is null.
                if (EffectFragment.d == null)
                {
                    EffectFragment.a();
                }

                adapter_effect = new e(com.lyrebirdstudio.lyrebirdlibrary.b.a, new e.a_2()
                {
                    @Override
                    public void a(int pos)
                    {
                        int selectedLayoutId = getSelectedShapeId();
                        // These are the same guards as the effects button, checked again for each
                        // tap in the list.
                        if (relative_edit.getChildCount() == 1)
                        {
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        } else if (!shapeSelected)
                        {
                            Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                        } else
                        {
                            if (selectedLayoutId != -1)
                            {
                                for (int i = 0; i < EditState.shapeItems.size(); i++)
                                {
                                    if (EditState.shapeItems.get(i).getId() == selectedLayoutId)
                                    {

                                        ShapeItem shapeItem = EditState.shapeItems.get(i);
                                        // workingBitmap is always set by the time a list item can
                                        // be tapped, so each effect begins from a fresh copy of
                                        // the unedited thumbnail.
                                        if (workingBitmap != null)
                                        {
                                            workingBitmap = selectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                        }
                                        // Positions above 33 skip the call, so the fresh copy is
                                        // stored unchanged.
                                        if (pos <= 33)
                                        {
                                            EffectFragment.a(pos, workingBitmap);
                                        }


                                        EditState.shapeItems.get(i).setEdited(workingBitmap);
                                        // The shape's stored mask position is used, not the
                                        // current preference, so the shape keeps its own frame.
                                        compositeBitmap = createMaskedBitmap(shapeItem.getMaskPosition(), shapeItem.getEdited());
                                        BitmapDrawable d = new BitmapDrawable(getResources(), compositeBitmap);
                                        ImageView view = shapeItem.getImageView();
                                        view.setBackground(null);
                                        view.setBackground(d);

                                        // The new background keeps the current opacity bar value.
                                        view.getBackground().setAlpha(seekbar_opacity_shape.getProgress());
                                        view.invalidate();

                                        if (compositeBitmap != null)
                                        {
                                            compositeBitmap = null;
                                            effectBitmapA = null;
                                            effectBitmapB = null;
                                        }
                                    }

                                }

                            }
                        }
                    }
                }, R.color.colorBottomToolbar, R.color.colorBlack, 100, false);

                // The second listener only records the index it receives in effectProgress.
                adapter_effect.a(new e.b()
                {
                    @Override
                    public void a(int index)
                    {
                        effectProgress = index;
                    }
                });
            }
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Opens the gallery to pick an image.
     */
    private void pickImageFromGallery()
    {
        try
        {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhoto.setType("image/*");
            startActivityForResult(pickPhoto, 1);
        } catch (Exception e)
        {
            e.printStackTrace();
            MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    // a few boolean flags.
    boolean hasShape = false;
    boolean hasClipArt = false;
    boolean hasText = false;

    LinearLayout btn_addNAVMENU;
    LinearLayout btn_frameNAVMENU;
    LinearLayout btn_effectNAVMENU;
    LinearLayout btn_stickerNAVMENU;
    LinearLayout btn_textNAVMENU;
    ImageView btn_confirmNAVMENU;
    ImageView backFrameButton;
    ImageView btn_BackPhotoEdit;
    ImageView btn_Done;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The shape list is static and outlives the activity, so clearing it lets the next editor
        // start with a fresh count for the three-photo limit; the fields are reset only when the
        // list had entries.
        if (EditState.shapeItems.size() != 0)
        {
            EditState.shapeItems.clear();
            selectedBitmap = null;
            workingBitmap = null;
            shapeSelected = false;
            selectedMaskPosition = 0;
        }
    }

    /**
     * Decodes the launch image on a background thread while a modal progress dialog is shown, then
     * builds the first shape and both tool lists on the main thread.
     */
    private class ImageLoadTask extends AsyncTask
    {
        private Uri sourceUri;
        ProgressDialog progress;

        public ImageLoadTask(Uri uri)
        {
            sourceUri = uri;
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // Runs off the main thread, so it only decodes and touches no views.
            return this.decodeBitmap(params);
        }

        @Override
        protected void onPostExecute(Object bitmap)
        {
            showResult((Bitmap) bitmap);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress = new ProgressDialog(EditActivity.this);
            progress.setMessage("Please wait while loading image...");
            progress.show();
            // The dialog cannot be dismissed, which keeps the user from editing before the first
            // shape exists.
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
        }

        protected Bitmap decodeBitmap(Object... params)
         {
            Bitmap bitmap = null;
            try
            {
                // The URI path is resolved to a file path before loading; any failure yields null,
                // and showResult then shows an error.
                String path = PathUtils.resolvePath(getApplicationContext(), sourceUri.getPath());
                Uri uri = Uri.parse(path);
                bitmap = ImageLoader.loadBitmap(uri);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return bitmap;
        }

        /**
         * On success the decoded bitmap becomes the first shape. The progress dialog is closed in
         * both branches.
         */
        protected void showResult(Bitmap bitmap)
         {
            if (bitmap != null)
            {
                // addShape must run before setupEffects, because it sets selectedBitmap, which
                // setupEffects needs to build adapter_effect.
                setFrameImage(frameIndex);
                addShape(bitmap);
                adapter_frame = new GalleryAdapter(EditActivity.this, EditAssets.galleryExtraIds, EditAssets.galleryFrameBackgrounds);
                recyclerViewFrame.setAdapter(adapter_frame);

                setupEffects();
                recyclerViewEffect.setAdapter(adapter_effect);

            }
            else
                MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);

            if (progress != null && progress.isShowing())
            {
                progress.dismiss();
            }
        }
    }

    /**
     * Returns -1 when no shape is selected.
     */
    public int getSelectedShapeId()
    {
        return selectedShapeId;
    }

    public void setSelectedShapeId(int selectedLayoutId)
    {
        this.selectedShapeId = selectedLayoutId;
    }

    /**
     * Hides the handles of each ShapeView in the shape layer and skips other children.
     */
    public void deselectAllShapes()
    {
        for (int i = 0; i < relative_edit.getChildCount(); i++)
        {
            if (relative_edit.getChildAt(i) instanceof ShapeView)
            {
                ((ShapeView) relative_edit.getChildAt(i)).hideControls();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent)
    {
        // Code 1 is the gallery pick: the chosen image goes to the crop screen and the photo-frame
        // panel replaces the main panel.
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    final Uri imageUri = dataIntent.getData();

                    startCrop(imageUri);
                    relLayout_PhotoFrame.setVisibility(View.VISIBLE);
                    relLayout_MainFrame.setVisibility(View.GONE);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Reads the styling choices returned by the text editor; missing extras fall back
                // to position 0 or false.
                String text = dataIntent.getStringExtra("TEXT");
                int textColorPosition = dataIntent.getIntExtra("TEXT_COLOR", 0);
                int textTypefacePosition = dataIntent.getIntExtra("TEXT_TYPEFACE_POS", 0);
                int patternPosition_addText = dataIntent.getIntExtra("TEXT_PATTERN_POS", 0);
                boolean secondShaderItemSelected_addText = dataIntent.getBooleanExtra("TEXT_PATTERN_ENABLED", false);
                int shaderPosition_addText = dataIntent.getIntExtra("TEXT_SHADER_POS", 0);
                boolean shaderItemSelected_addText = dataIntent.getBooleanExtra("TEXT_SHADER_ENABLED", false);
                addTextSticker(text, textColorPosition, textTypefacePosition, patternPosition_addText, secondShaderItemSelected_addText, shaderPosition_addText, shaderItemSelected_addText);
            }
        } else if (requestCode == 3)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Category is a string "1" to "8" and picks which smiley array the position
                // indexes.
                String smileyCategory = dataIntent.getStringExtra("CATAGORY_NAME");
                int smileyPosition = dataIntent.getIntExtra("SELECT_SMILEY_POSITION", 0);
                addSmiley(smileyCategory, smileyPosition);
            }
        }

        // result of the crop screen
        if (requestCode == CropImage.CROP_REQUEST_CODE)
        {
            CropImage.ActivityResult result = CropImage.a(dataIntent);
            if (resultCode == RESULT_OK)
            {
                try
                {
                    // The returned URI is resolved to a file path and decoded twice, so
                    // photoBitmap and maskBitmap are separate bitmaps.
                    final Uri imageUri = result.c();
                    final Uri imageUrl = Uri.parse(PathUtils.resolvePath(getApplicationContext(), imageUri.getPath()));
                    photoBitmap = ImageLoader.loadBitmap(imageUrl);
                    maskBitmap = ImageLoader.loadBitmap(imageUrl);

                    final int prf_selected_frame_position = PreferenceHelper.getInt(getApplicationContext(), "prf_selected_frame_position", 0);
                    // The frame under the photo comes from the saved mask choice, so a new crop
                    // opens with the last unlocked frame.
                    final int frameResId = EditAssets.frameBackgroundResIds[prf_selected_frame_position];
                    imageview_Frame.setBackgroundResource(frameResId);
                    imageview_Mask.setImageBitmap(photoBitmap);

                    // Built again for every crop; taps in this list change the frame and the saved
                    // preference.
                    maskAdapter = new MaskAdapter(this, EditAssets.maskUnlockFlags, EditAssets.maskThumbnails);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    theme_recyclerview.setLayoutManager(layoutManager);
                    theme_recyclerview.setAdapter(maskAdapter);
                    theme_recyclerview.setItemAnimator(new DefaultItemAnimator());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_ERROR_RESULT_CODE)
            {
                Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Looks up a drawable from the category's array and adds it as clip art. An unknown category
     * leaves smileResId null, and unboxing it throws a NullPointerException; a position past the
     * array end throws too. Both are caught, so nothing is added.
     */
    private void addSmiley(String smileCategory, int smilePosition)
    {
        try
        {
            Integer smileResId = null;
            if (smileCategory.equalsIgnoreCase("1"))
            {
                smileResId = EditAssets.smileyCategory1[smilePosition];
            } else if (smileCategory.equalsIgnoreCase("2"))
            {
                smileResId = EditAssets.smileyCategory2[smilePosition];
            } else if (smileCategory.equalsIgnoreCase("3"))
            {
                smileResId = EditAssets.smileyCategory3[smilePosition];
            } else if (smileCategory.equalsIgnoreCase("4"))
            {
                smileResId = EditAssets.smileyCategory4[smilePosition];
            } else if (smileCategory.equalsIgnoreCase("5"))
            {
                smileResId = EditAssets.smileyCategory5[smilePosition];
            } else if (smileCategory.equalsIgnoreCase("6"))
            {
                smileResId = EditAssets.smileyCategory6[smilePosition];
            } else if (smileCategory.equalsIgnoreCase("7"))
            {
                smileResId = EditAssets.smileyCategory7[smilePosition];
            } else if (smileCategory.equalsIgnoreCase("8"))
            {
                smileResId = EditAssets.smileyCategory8[smilePosition];
            }
            addClipArt(ContextCompat.getDrawable(getApplicationContext(), smileResId));
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Hides the controls of every StickerView in the sticker layer; other children are skipped and
     * any exception is only logged.
     */
    public void hideStickerControls()
    {
        try
        {
            for (int i = 0; i < relative_stickerview.getChildCount(); i++)
            {
                if (relative_stickerview.getChildAt(i) instanceof StickerView)
                {
                    ((StickerView) relative_stickerview.getChildAt(i)).setControlItemsHidden();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * add a text
     *
     * @param text
     * @param textColor
     * @param shaderPosition
     * @param shaderItemSelected
     * @param patternPosition
     * @param secondShaderItemSelected
     * @param textTypefacePosition
     */
    private void addTextSticker(String text, int textColor, int textTypefacePosition, int patternPosition, boolean secondShaderItemSelected, int shaderPosition, boolean shaderItemSelected)
    {
        try
        {
            stickerTextView = new StickerTextView(EditActivity.this, seekbar_opacity_shape, opacityShapeLayout, layout_navigation_menu, layout_frame, layout_effect);
            stickerTextView.settext(text);
            stickerTextView.settextcolor(textColor);
            stickerTextView.settypeface(Typeface.createFromAsset(getAssets(), "style/" + EditState.fontPaths[textTypefacePosition]));
            stickerTextView.setshader(patternPosition, secondShaderItemSelected);
            stickerTextView.setColorCombinationShaderAddText(shaderPosition, shaderItemSelected);

            // Layout sizes here are in pixels, so the starting box is 400 by 250 pixels centred in
            // the sticker layer whatever the screen density.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(400, 250);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            relative_stickerview.addView(stickerTextView, lp);
            // Post-increment gives the first text id 0; this counter is separate from
            // clipArtIdCounter, so text and clip art ids can be equal.
            stickerTextView.setId(stickerIdCounter++);
            hasText = true;
            shapeSelected = false;
            refreshControls();
            stickerTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    shapeSelected = false;
                    if (opacityShapeLayout.getVisibility() == View.VISIBLE)
                    {
                        opacityShapeLayout.setVisibility(View.GONE);
                        layout_navigation_menu.setVisibility(View.VISIBLE);
                    }
                    refreshControls();
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the crop screen for the picked image; its result returns to onActivityResult under
     * CropImage.CROP_REQUEST_CODE.
     */
    public void startCrop(Uri imageUri)
    {
        CropImage.a(imageUri)
                .a(CropImageView.c.ON)
                .c(false)
                .d(true)
                .a(1, 1)
                .a(this);
    }

    /**
     * Asks for both storage permissions through the base class with request code 200, the code
     * onPermissionGranted checks.
     */
    @Override
    public void requestStoragePermissions()
    {
        requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 200);

    }

    @Override
    public void onPermissionGranted(int i)
    {
        // Only code 200 opens the gallery; other codes are ignored.
        if (i == 200)
        {
            pickImageFromGallery();
        }
    }

    /**
     * Denial does nothing, so the add button has no visible effect until permission is granted.
     */
    @Override
    public void onPermissionDenied(int i)
    {

    }

    /**
     * Back first closes the photo-frame panel and returns to the collage, leaving the crop unused;
     * only from the main panel does it finish the activity.
     */
    @Override
    public void onBackPressed()
    {
        if (relLayout_PhotoFrame.getVisibility() == View.VISIBLE)
        {
            relLayout_PhotoFrame.setVisibility(View.GONE);
            relLayout_MainFrame.setVisibility(View.VISIBLE);
        } else
        {
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * add a smiley image into frame.
     *
     * @param drawable
     */
    private void addClipArt(Drawable drawable)
    {
        try
        {
            clipArtView = new ClipArt(this, drawable, seekbar_opacity_shape, layout_navigation_menu, opacityShapeLayout, layout_frame, layout_effect);
            relative_stickerview.addView(clipArtView);
            shapeSelected = false;
            hasClipArt = true;
            clipArtView.setId(clipArtIdCounter++);

            refreshControls();
            clipArtView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    shapeSelected = false;

                    if (opacityShapeLayout.getVisibility() == View.VISIBLE)
                    {
                        opacityShapeLayout.setVisibility(View.GONE);
                        layout_navigation_menu.setVisibility(View.VISIBLE);
                    }

                    refreshControls();
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Once any shape, clip art or text exists, hides the handles of every shape, clip art and
     * sticker; it runs after each add or tap so that no handles stay shown.
     */
    private void refreshControls()
    {
        if (hasText || hasShape || hasClipArt)
        {
            deselectAllShapes();
            hideClipArtControls();
            hideStickerControls();
        }
    }

    /**
     * Hides the controls of each ClipArt in the sticker layer; other children are skipped.
     */
    public void hideClipArtControls()
    {
        for (int i = 0; i < relative_stickerview.getChildCount(); i++)
        {
            if (relative_stickerview.getChildAt(i) instanceof ClipArt)
            {
                ((ClipArt) relative_stickerview.getChildAt(i)).hideControls();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    /**
     * Stores the array in the "NAME" preferences as a count plus one entry per element; for key
     * "x" and values {4, 7}, it writes Count_x=2, IntValue_x0=4 and IntValue_x1=7. commit writes
     * synchronously, and a null element throws when unboxed.
     */
    public void saveIntArray(String key, Integer[] values)
    {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("NAME", MODE_PRIVATE).edit();
        editor.putInt("Count_" + key, values.length);
        int i = 0;
        for (int value : values)
        {
            editor.putInt("IntValue_" + key + i, value);
            i++;
        }
        editor.commit();

    }

    /**
     * Reads back what saveIntArray wrote; an unknown key gives an empty array, and a missing
     * element falls back to its own index.
     */
    public Integer[] loadIntArray(String key)
    {
        SharedPreferences sharePreferences = getApplicationContext().getSharedPreferences("NAME", MODE_PRIVATE);
        int count = sharePreferences.getInt("Count_" + key, 0);
        Integer[] intArray = new Integer[count];
        for (int i =0; i < count; i++)
        {
            intArray[i] = sharePreferences.getInt("IntValue_" + key + i, i);
        }
        return intArray;
    }

    /**ADAPTER*/
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder>
    {
        Context context;
        Integer[] frameBackgrounds, extraIds;

        public class GalleryViewHolder extends RecyclerView.ViewHolder
        {
            ImageView galleryImageView;

            public GalleryViewHolder(View v)
            {
                super(v);
                galleryImageView = (ImageView) v.findViewById(R.id.gallery_frame_imageview);
            }
        }

        public GalleryAdapter(Context context, Integer[] extraIds, Integer[] frameBackgrounds)
        {
            this.context = context;
            this.extraIds = extraIds;
            this.frameBackgrounds = frameBackgrounds;
        }

        @Override
        public GalleryAdapter.GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_frame_row, parent, false);
            return new GalleryAdapter.GalleryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final GalleryViewHolder galleryViewHolder, final int position)
        {
            // Each row shows frameBackgrounds at its position, and the item count comes from
            // EditAssets.frameImages, so frameBackgrounds must be at least that long.
            galleryViewHolder.galleryImageView.setBackgroundResource(frameBackgrounds[position]);
            galleryViewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position was captured at bind time, and the same index selects the big
                    // frame image.
                    galleryItem = position;
                    setFrameImage(position);

                }
            });
        }

        @Override
        public int getItemCount()
        {
            // Row count follows EditAssets.frameImages, not the arrays passed in.
            return EditAssets.frameImages.length;
        }
    }

    MaskAdapter maskAdapter;

    /**
     * Lists mask thumbnails for the photo-frame panel; a tap applies a frame only when unlockFlags
     * holds 1 at that row. For example, tapping row 4 with flag 1 sets frame background 4, puts
     * maskBitmap back and saves 4 to the preference, so the next Done masks the new shape with
     * mask 4.
     */
    public class MaskAdapter extends RecyclerView.Adapter<MaskAdapter.MaskViewHolder>
    {
        private Integer[] thumbnailIds;
        Integer[] unlockFlags;
        Context context;

        public class MaskViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView thumbnailView;

            public MaskViewHolder(View v)
            {
                super(v);
                thumbnailView = (ImageView) v.findViewById(R.id.mask_thumbnail);
            }
        }

        public MaskAdapter(Context context, Integer[] unlockFlags, Integer[] thumbnailIds)
        {
            this.context = context;
            this.thumbnailIds = thumbnailIds;
            this.unlockFlags = unlockFlags;
        }

        @Override
        public MaskAdapter.MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_mask_frame_view, parent, false);
            return new MaskAdapter.MaskViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MaskViewHolder holder, final int position)
        {
            holder.thumbnailView.setImageResource(thumbnailIds[position]);
            holder.thumbnailView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Recorded for every tap, even when the row is locked or no file was given.
                    frameposition = position;
                    if (selectfile != null)
                    {
                        if (unlockFlags[position] == 1)
                        {
                            imageview_Frame.setBackgroundResource(EditAssets.frameBackgroundResIds[position]);
                            imageview_Mask.setImageBitmap(maskBitmap);

                            // The saved index is read by addShape and by the crop handler to
                            // choose the mask and the frame background.
                            PreferenceHelper.putInt(getApplicationContext(), "prf_selected_frame_position", holder.getAdapterPosition());
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // Row count follows the thumbnails; unlockFlags must be at least as long, because each
            // tap indexes it.
            return thumbnailIds.length;
        }
    }
}
