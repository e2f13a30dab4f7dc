/*
 * Runs the collage editor screen: a starting photo is loaded off the main thread, cut to a shape
 * with an overlay and placed on an edit layer, after which up to three photos in total, plus text
 * and clip art, can be layered before the whole picture is captured and handed to FinalActivity.
 * Adding a photo goes through a gallery pick, a crop screen and a mask panel, then Done, which
 * snapshots the panned and zoomed mask view and masks that snapshot through createMaskBitmap. The
 * saved preference "prf_selected_frame_position" carries the chosen mask from MaskAdapter to the
 * crop result and to addShape. The static AppState.shapeItems list records each photo shape's id,
 * bitmaps and mask position so that taps and effect callbacks can find them. Photo shapes sit in
 * editLayout, and text and clip art sit in stickerLayout, which the deselect methods walk;
 * shapeSelected and selectedViewId gate the effect menu, and onDestroy clears the shared list.
 */
package bma.apps.studio.airballon.activity;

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

import bma.apps.studio.airballon.ShapeUtils.ShapeItem;
import bma.apps.studio.airballon.ShapeUtils.ShapeView;
import bma.apps.studio.fruit.StickUtils.ClipArt;
import bma.apps.studio.fruit.StickUtils.StickerTextView;
import bma.apps.studio.fruit.StickUtils.StickerView;
import bma.apps.studio.airballon.utils.AppState;
import bma.apps.studio.fruit.utils.ImageLoader;
import bma.apps.studio.airballon.utils.FrameAssets;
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
 * Every tap target registered in initViews is routed to the single onClick below, so a new button
 * needs both a listener registration there and a case in the switch.
 */
public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    /**
     * Index into FrameAssets.frameResources for the frame shown once the first photo has loaded;
     * gallery taps change the frame image directly and record the position in selectedGalleryIndex
     * instead.
     */
    int frameIndex = 0;

    //Counters used as view ids
    int shapeCount = 0;
    int clipArtCount = 0;
    int textCount = 0;

    /**
     * Id of the ShapeView last tapped, matched against ShapeItem ids in the effect callback; the
     * background tap sets it to -1 to mean that no shape is chosen.
     */
    int selectedViewId = 0;
    /**
     * Holds the selected shape's mask position, the frame position it was masked with.
     */
    int selectedMaskPosition = 0;
    /**
     * Last positions tapped in the frame gallery and the mask list. They are only recorded; the
     * mask that is actually used is read back from the preference.
     */
    int selectedGalleryIndex = 0;
    int selectedMaskIndex = 0;

    /**
     * These flags become true once an item of that kind is added. deselectAll does nothing until
     * at least one of them is set.
     */
    boolean hasShape = false;
    boolean hasClipArt = false;
    boolean hasText = false;
    /**
     * True only after a photo shape is tapped. Adding text or clip art, tapping them, or tapping
     * the background clears it, and both the effect button and the effect callback refuse to act
     * while it is false.
     */
    boolean shapeSelected = false;

    //Activity
    Activity activity;
    Bitmap effectBitmap;
    /**
     * Unmasked bitmap of the shape most recently added or tapped. Effects are always started from
     * a copy of it, so it is never altered directly.
     */
    Bitmap sourceBitmap;
    /**
     * Working copy that receives the effect and then becomes the shape's bitmap. It is re-copied
     * from sourceBitmap before each effect.
     */
    Bitmap effectSourceBitmap;

    //Layers
    RelativeLayout mainFrameLayout;
    RelativeLayout photoFrameLayout;
    RelativeLayout stickerLayout;
    RelativeLayout editLayout;

    //Views
    ShapeView shapeView;
    StickerTextView stickerTextView;
    ClipArt clipArt;

    //Layout Menu
    LinearLayout addButton,
            frameButton,
            effectButton,
            stickerButton,
            textButton,
            effectMenu,
            frameMenu,
            navigationMenu,
            opacityShapeLayout;

    //Menu Buttons
    ImageView confirmButton,
            backButton,
            backFrameButton,
            backEffectButton,
            backPhotoButton,
            doneButton;

    //Seek bar
    SeekBar opacitySeekBar;

    //Image View
    ImageView frameImage,
            frameImageView;

    //NewTouchImageView
    NewTouchImageView maskImageView;

    //RecyclerView
    RecyclerView themeRecycler,
            frameRecycler,
            effectRecycler;

    //Adapter
    GalleryAdapter galleryAdapter;
    MaskAdapter maskAdapter;

    //Bitmap
    Bitmap maskBitmap;
    /**
     * maskBitmap and loadedBitmap are two separate decodes of the same cropped file. The mask view
     * first shows maskBitmap, and tapping an unlocked mask swaps in loadedBitmap.
     */
    Bitmap loadedBitmap;
    Bitmap scratchBitmap;
    Bitmap previewBitmap;
    int effectValue;
    Uri imageUri;

    e effectController;


    //AdMob
    AdRequest adRequest;
    AdView adView;


    /**
     * Lays out the screen in full screen, wires the views, then starts loading the photo named by
     * the FINAL_URI extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        activity = EditActivity.this;

        initViews();


        try {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing FINAL_URI extra makes Uri.parse throw, and the catch below then leaves
                // the screen with no photo, no gallery and no effects.
                imageUri = Uri.parse(intent.getStringExtra("FINAL_URI"));
                // Decoding runs in the background; the shape, the frame gallery and the effect
                // list are only created in the task's onImageLoaded, on the main thread.
                new ImageLoadTask(imageUri).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The layout managers are set here, after execute, but this is still in time:
        // onPostExecute cannot run until onCreate returns control to the main thread, so the
        // adapters it attaches find their managers already in place.
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(manager);

        LinearLayoutManager managers = new LinearLayoutManager(this);
        managers.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecycler.setLayoutManager(managers);
    }

    /**
     * Looks up every view from activity_edit and registers this activity as the click listener.
     * onClick switches on these ids, so they must stay in step with it.
     */
    private void initViews() {

        adView = (AdView) findViewById(R.id.banner_adView);
        frameImage = (ImageView) findViewById(R.id.imageFrame);

        editLayout = (RelativeLayout) findViewById(R.id.relative_edit);
        photoFrameLayout = (RelativeLayout) findViewById(R.id.relLayout_PhotoFrame);
        mainFrameLayout = (RelativeLayout) findViewById(R.id.relLayout_MainFrame);
        stickerLayout = (RelativeLayout) findViewById(R.id.relative_stickerview);

        //Recycler view
        frameRecycler = (RecyclerView) findViewById(R.id.recyclerViewFrame);
        effectRecycler = (RecyclerView) findViewById(R.id.recyclerViewEffect);

        //Layouts
        navigationMenu = (LinearLayout) findViewById(R.id.layout_navigation_menu);
        frameMenu = (LinearLayout) findViewById(R.id.layout_frame);
        effectMenu = (LinearLayout) findViewById(R.id.layout_effect);
        opacityShapeLayout = (LinearLayout) findViewById(R.id.layout_opacity_shape);
        addButton = (LinearLayout) findViewById(R.id.btn_addNAVMENU);
        frameButton = (LinearLayout) findViewById(R.id.btn_frameNAVMENU);
        effectButton = (LinearLayout) findViewById(R.id.btn_effectNAVMENU);
        stickerButton = (LinearLayout) findViewById(R.id.btn_stickerNAVMENU);
        textButton = (LinearLayout) findViewById(R.id.btn_textNAVMENU);

        //Buttons
        confirmButton = (ImageView) findViewById(R.id.btn_confirmNAVMENU);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backFrameButton = (ImageView) findViewById(R.id.btn_back_frame);
        backEffectButton = (ImageView) findViewById(R.id.btn_back_effect);

        //Mask
        maskImageView = (NewTouchImageView) findViewById(R.id.imageview_Mask);
        frameImageView = (ImageView) findViewById(R.id.imageview_Frame);
        themeRecycler = (RecyclerView) findViewById(R.id.theme_recyclerview);
        backPhotoButton = (ImageView) findViewById(R.id.btn_BackPhotoEdit);
        doneButton = (ImageView) findViewById(R.id.btn_Done);
        doneButton.setOnClickListener(this);
        backPhotoButton.setOnClickListener(this);

        //SeekBar
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity_shape);

        //Onclicks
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


    /**
     * Handles every registered button: the navigation menu entries, the confirm dialog, the back
     * buttons, and taps on the empty edit area that clear the current selection.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_BackPhotoEdit:
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
                break;

            // Captures the mask view as currently shown, including the user's pan and zoom, and
            // keeps it in FrameAssets.capturedBitmap. If the view has zero size, captureView
            // returns null and addShape receives null.
            case R.id.btn_Done:
                FrameAssets.capturedBitmap = captureView(maskImageView);
                addShape(FrameAssets.capturedBitmap);
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);

                break;

            case R.id.btn_addNAVMENU:

                shapeSelected = false;
                selectedMaskPosition = 0;

                // The limit counts the shared AppState.shapeItems list, which includes the first
                // photo loaded in onCreate, so two more photos can be added after it.
                if (AppState.shapeItems.size() == 3) {
                    MessageHelper.showMessage(getApplicationContext(), "Sorry, you can't add more than 3 photos");
                } else {
                    // The gallery only opens after onPermissionGranted receives request code 200.
                    // If permission is denied the tap has no further effect.
                    requestStoragePermissions();
                }
                break;

            case R.id.btn_frameNAVMENU:

                navigationMenu.setVisibility(View.GONE);
                frameMenu.setVisibility(View.VISIBLE);

                break;

            case R.id.btn_effectNAVMENU:
                // With exactly one child in the edit layer the effect menu is refused, and without
                // a tapped shape it is refused too. The effect callback repeats the same two
                // checks.
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else if (!shapeSelected) {
                    Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                } else {
                    navigationMenu.setVisibility(View.GONE);
                    effectMenu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_textNAVMENU:
                deselectShapes();
                deselectClipArts();
                deselectStickers();
                // Request codes 2 (text) and 3 (sticker) are routed in onActivityResult to addText
                // and addSmiley.
                startActivityForResult(new Intent(getApplicationContext(), AddtextActivity.class), 2);
                break;

            case R.id.btn_stickerNAVMENU:
                startActivityForResult(new Intent(getApplicationContext(), SmileyActivity.class), 3);
                break;


            case R.id.btn_confirmNAVMENU:
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                    View dialogLayout = LayoutInflater.from(this).inflate(R.layout.native_dialoglayout, null);
                    TextView titleAlert = (TextView) dialogLayout.findViewById(R.id.txt_titleAlert);
                    TextView descriptonMessage = (TextView) dialogLayout.findViewById(R.id.txt_titleMessage);
                    titleAlert.setText(R.string.native_confirmationtitle);
                    descriptonMessage.setText(R.string.native_confirmmessage);
                    alertDialogBuilder.setView(dialogLayout);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // All items are deselected before captureLayers runs, so the captured
                            // picture reflects the deselected state of every layer.
                            deselectShapes();
                            deselectStickers();
                            deselectClipArts();

                            // The captured picture is passed through the static
                            // AppState.finalImage rather than through the intent, so FinalActivity
                            // must read it from there.
                            AppState.finalImage = AppState.captureLayers(editLayout,stickerLayout);
                            Intent intent = new Intent(EditActivity.this, FinalActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_back_frame:
                // Scrolling back to position 0 means the list starts at its first item when the
                // menu is opened again.
                frameRecycler.scrollToPosition(0);
                frameMenu.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_back_effect:
                effectRecycler.scrollToPosition(0);
                effectMenu.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_back:
                finish();
                break;

            // Tapping empty edit space hides the opacity panel and shows the navigation menu
            // unless the frame menu is open. It also clears every selection and sets the selected
            // id to -1.
            case R.id.relative_edit:
                opacityShapeLayout.setVisibility(View.GONE);
                if (frameMenu.getVisibility() == View.VISIBLE) {
                    navigationMenu.setVisibility(View.GONE);
                } else {
                    navigationMenu.setVisibility(View.VISIBLE);
                }


                shapeSelected = false;
                deselectAll();
                setSelectedViewId(-1);
                break;

            case R.id.relative_stickerview:
                deselectClipArts();
                break;

            default:
                break;
        }
    }


    /**
     * frameIndex must be a valid index into FrameAssets.frameResources. Gallery taps pass adapter
     * positions, which getItemCount bounds by that same array's length.
     */
    private void setFrameImage(int frameIndex) {

        frameImage.setImageResource(FrameAssets.frameResources[frameIndex]);
    }


    /**
     * Builds a photo shape: the image is masked with the frame position stored in preferences,
     * wrapped in a ShapeView on editLayout, and recorded as a ShapeItem in AppState.shapeItems.
     * Any exception is printed and swallowed, which can leave a view added without its ShapeItem.
     */
    private void addShape(Bitmap imageBitmap) {

        int selectedFramePosition = PreferenceHelper.getInt(getApplicationContext(), "prf_selected_frame_position", 0);

        deselectShapes();

        try {

            if (editLayout.getChildCount() != 0) {
                deselectShapes();
            }

            // The new photo becomes the effect source, so effects apply to it until another shape
            // is tapped.
            sourceBitmap = imageBitmap;

            Bitmap maskedBitmap = createMaskBitmap(selectedFramePosition, imageBitmap);

            // The ShapeView receives the shared opacity bar and the menu layouts, so every shape
            // drives the same controls.
            shapeView = new ShapeView(getApplicationContext(), maskedBitmap, opacitySeekBar, opacityShapeLayout, navigationMenu,
                    frameMenu, effectMenu);


            editLayout.addView(shapeView);
            // Pre-increment gives shape ids 1, 2, 3 and so on. Ids therefore never equal -1, the
            // no-selection value, or 0, the default of selectedViewId.
            shapeCount++;
            shapeView.setId(shapeCount);

            ShapeItem shapeItem = new ShapeItem();
            shapeItem.setImageView(shapeView.getImageView());
            shapeItem.setId(shapeCount);
            // originalBitmap and bitmap both start as the unmasked input. Only bitmap is later
            // replaced by an effected copy, and maskPosition lets the mask be rebuilt.
            shapeItem.setOriginalBitmap(imageBitmap);
            shapeItem.setMaskBitmap(maskedBitmap);
            shapeItem.setMaskPosition(selectedFramePosition);
            shapeItem.setBitmap(sourceBitmap);

            // This shared list is what the tap handler and the effect callback search by view id.
            AppState.shapeItems.add(shapeItem);

            hasShape = true;
            // A new shape starts deselected; shapeSelected stays as it was until the user taps a
            // shape.
            deselectAll();


            shapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping a shape makes it the target for effects: the loop below copies its
                    // original bitmap into sourceBitmap and its mask position into
                    // selectedMaskPosition.
                    shapeSelected = true;

                    deselectAll();


                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);

                    }


                    // The loop runs over the whole list, but because shape ids are unique at most
                    // one item matches.
                    for (int i = 0; i < AppState.shapeItems.size(); i++) {
                        if (AppState.shapeItems.get(i).getId() == v.getId()) {
                            int viewId = v.getId();
                            setSelectedViewId(viewId);
                            ShapeItem shapeItem = AppState.shapeItems.get(i);
                            sourceBitmap = shapeItem.getOriginalBitmap();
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
     * maskFrameIndex must be valid for both overlayResIds and shapeResIds, and both images are
     * stretched to the photo's size. Returns null for a null photo. After an OutOfMemoryError the
     * returned bitmap may be blank or partly drawn, because the output is assigned before any
     * drawing.
     */
    public Bitmap createMaskBitmap(int maskFrameIndex, Bitmap originalBitmap) {

        // Both resources are decoded before the null check, so maskFrameIndex must be in range
        // even when the photo is null.
        Bitmap overlayBitmap = BitmapFactory.decodeResource(getResources(), FrameAssets.overlayResIds[maskFrameIndex]);
        Bitmap shapeMaskBitmap = BitmapFactory.decodeResource(getResources(), FrameAssets.shapeResIds[maskFrameIndex]);

        Bitmap maskedBitmap = null;

        if (originalBitmap != null) {

            try {

                int width = originalBitmap.getWidth();
                int height = originalBitmap.getHeight();

                // The output has the photo's exact size, for example 800x600, and both decoded
                // images are stretched to that size.
                maskedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Bitmap scaledShapeMask = Bitmap.createScaledBitmap(shapeMaskBitmap, width, height, true);
                Bitmap scaledOverlay = Bitmap.createScaledBitmap(overlayBitmap, width, height, true);


                Canvas canvas = new Canvas(maskedBitmap);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps the photo pixels that are already drawn and multiplies their alpha
                // by the mask's alpha: where the mask alpha is 0 the pixel turns transparent, and
                // where it is 255 the pixel is unchanged.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                // Cut the image to the shape, then draw the overlay on top
                canvas.drawBitmap(originalBitmap, 0, 0, null);
                canvas.drawBitmap(scaledShapeMask, 0f, 0f, paint);

                // With the xfermode cleared, the overlay is drawn in the normal source-over mode
                // on top of the cut photo, so its transparent areas let the shaped photo show
                // through.
                paint.setXfermode(null);
                canvas.drawBitmap(scaledOverlay, 0f, 0f, paint);
                paint.setStyle(Paint.Style.STROKE);

            } catch (OutOfMemoryError e) {

                e.printStackTrace();
            }

        }

        return maskedBitmap;
    }


    /**
     * Creates effectController and its callback, which is attached to effectRecycler from
     * onImageLoaded. If sourceBitmap is null nothing is created and effectController keeps its
     * previous value, which starts as null.
     */
    public void setupEffects() {

        try {

            if (sourceBitmap != null) {

                // The first copy is only made here when none exists yet. The callback checks that
                // this field is non-null before making each new copy.
                if (effectSourceBitmap == null) {
                    effectSourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                if (EffectFragment.d == null) {
                    EffectFragment.a();
                }

                effectController = new e(com.lyrebirdstudio.lyrebirdlibrary.b.a, new e.a_2() {
                    @Override
                    public void a(int index) {

                        // Any effect position first passes the same checks as the effect button.
                        // The stored shape matching selectedViewId is then rebuilt from a new copy
                        // of sourceBitmap.
                        int viewId = getSelectedViewId();

                        if (editLayout.getChildCount() == 1) {
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        } else if (!shapeSelected) {
                            Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                        } else {

                            if (viewId != -1) {

                                for (int i = 0; i < AppState.shapeItems.size(); i++) {
                                    if (AppState.shapeItems.get(i).getId() == viewId) {

                                        ShapeItem shapeItem = AppState.shapeItems.get(i);

                                        // Start again from a fresh copy so effects do not stack
                                        if (effectSourceBitmap != null) {
                                            effectSourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                        }

                                        // Positions 0 through 33 pass the copy to EffectFragment.
                                        // For higher positions that call is skipped, so the shape
                                        // receives an unmodified copy of its source.
                                        if (index <= 33) {
                                            EffectFragment.a(index, effectSourceBitmap);
                                        }

                                        // The item's current bitmap now points at the new copy,
                                        // while its original bitmap still holds the untouched
                                        // photo for later effects.
                                        AppState.shapeItems.get(i).setBitmap(effectSourceBitmap);
                                        // The mask is rebuilt from the position the shape was
                                        // added with, not from the current preference, so a shape
                                        // keeps its outline when effects change.
                                        effectBitmap = createMaskBitmap(shapeItem.getMaskPosition(), shapeItem.getBitmap());
                                        BitmapDrawable drawable = new BitmapDrawable(getResources(), effectBitmap);
                                        ImageView v = shapeItem.getImageView();

                                        // The new masked image is set as the ImageView's
                                        // background rather than its image. Its alpha is taken
                                        // from the shared opacity bar's current progress, so the
                                        // shape keeps the opacity chosen there.
                                        v.setBackground(null);
                                        v.setBackground(drawable);
                                        v.getBackground().setAlpha(opacitySeekBar.getProgress());
                                        v.invalidate();

                                        // Clearing these fields only drops the activity's
                                        // references; the BitmapDrawable keeps its own reference,
                                        // so the shape still shows the effected image.
                                        if (effectBitmap != null) {
                                            effectBitmap = null;
                                            scratchBitmap = null;
                                            previewBitmap = null;

                                        }
                                    }
                                }

                            }
                        }
                    }
                  }, R.color.colorBottomToolbar, R.color.colorBlack, 100, false);

                effectController.a(new e.b() {
                    @Override
                    public void a(int index) {
                        effectValue = index;
                    }
                });
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the system image picker with request code 1. Its result is sent to cropImage and
     * switches the screen to the photo-mask layer.
     */
    private void pickImage() {
        try {
            final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
        }
    }



    /**
     * Read by the effect callback to locate the ShapeItem to modify, with -1 meaning that no shape
     * is selected.
     */
    public int getSelectedViewId() {
        return selectedViewId;
    }

    public void setSelectedViewId(int selectedViewId) {
        this.selectedViewId = selectedViewId;
    }

    /**
     * Only ShapeView children are touched, so any other children of editLayout are left alone.
     */
    public void deselectShapes() {

        for (int i = 0; i < editLayout.getChildCount(); i++) {
            if (editLayout.getChildAt(i) instanceof ShapeView) {
                ShapeView shapeView = (ShapeView) editLayout.getChildAt(i);
                shapeView.hideButtons();
            }
        }
    }


    /**
     * Request codes 1, 2 and 3 are the gallery, text and sticker screens. The crop result is
     * checked separately afterwards, and results other than RESULT_OK are ignored except for the
     * crop error code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    cropImage(data.getData());
                    photoFrameLayout.setVisibility(View.VISIBLE);
                    mainFrameLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Missing extras fall back to 0 or false, so a bare result adds text using the
                // first colour slot, the first font file, and patterns and shaders disabled.
                addText(data.getStringExtra("TEXT"),
                        data.getIntExtra("TEXT_COLOR", 0),
                        data.getIntExtra("TEXT_TYPEFACE_POS", 0),
                        data.getIntExtra("TEXT_PATTERN_POS", 0),
                        data.getBooleanExtra("TEXT_PATTERN_ENABLED", false),
                        data.getIntExtra("TEXT_SHADER_POS", 0),
                        data.getBooleanExtra("TEXT_SHADER_ENABLED", false));

            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // A missing category name is null, so calling equalsIgnoreCase on it throws inside
                // addSmiley and is caught there; no clip art is added.
                addSmiley(data.getStringExtra("CATAGORY_NAME"),
                        data.getIntExtra("SELECT_SMILEY_POSITION", 0));
            }
        }


        // Result of the crop screen
        if (requestCode == CropImage.CROP_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.a(data);
            if (resultCode == RESULT_OK) {
                try {

                    Uri resultUri = result.c();

                    // The crop result's path is resolved and loaded twice, giving two separate
                    // bitmaps for the two roles described on loadedBitmap.
                    String path = PathUtils.resolvePath(getApplicationContext(), resultUri.getPath());

                    maskBitmap = ImageLoader.loadBitmap(Uri.parse(path));
                    loadedBitmap = ImageLoader.loadBitmap(Uri.parse(path));

                    // The same preference key is written by MaskAdapter and read by addShape, so
                    // the frame shown here matches the mask the Done button will apply, until the
                    // user picks another mask.
                    int maskFrameIndex = PreferenceHelper.getInt(getApplicationContext(), "prf_selected_frame_position", 0);


                    frameImageView.setBackgroundResource(FrameAssets.frameBackgrounds[maskFrameIndex]);
                    maskImageView.setImageBitmap(maskBitmap);
                    // A new adapter is created for each crop, so the mask list is rebuilt from
                    // FrameAssets each time a photo is added.
                    maskAdapter = new MaskAdapter(this, FrameAssets.maskUnlockFlags, FrameAssets.maskThumbIds);
                    LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    themeRecycler.setLayoutManager(manager);
                    themeRecycler.setAdapter(maskAdapter);
                    themeRecycler.setItemAnimator(new DefaultItemAnimator());


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_ERROR_RESULT_CODE) {
                Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Maps the category names "1" to "8" to the FrameAssets smiley arrays and adds the chosen
     * drawable as clip art.
     */
    private void addSmiley(String catName, int smileyIndex) {


        try {
            Integer[] selectedCategory = null;

            Integer drawableId = null;


            // Any other category name leaves drawableId null, so unboxing it for getDrawable
            // throws. An index past the array's end throws as well, and in both cases the catch
            // below means nothing is added.
            if (catName.equalsIgnoreCase("1")) {
                selectedCategory = FrameAssets.smileyCategory1;
                drawableId = selectedCategory[smileyIndex];
            } else if (catName.equalsIgnoreCase("2")) {
                selectedCategory = FrameAssets.smileyCategory2;
                drawableId = selectedCategory[smileyIndex];
            } else if (catName.equalsIgnoreCase("3")) {
                selectedCategory = FrameAssets.smileyCategory3;
                drawableId = selectedCategory[smileyIndex];
            } else if (catName.equalsIgnoreCase("4")) {
                selectedCategory = FrameAssets.smileyCategory4;
                drawableId = selectedCategory[smileyIndex];
            } else if (catName.equalsIgnoreCase("5")) {
                selectedCategory = FrameAssets.smileyCategory5;
                drawableId = selectedCategory[smileyIndex];
            } else if (catName.equalsIgnoreCase("6")) {
                selectedCategory = FrameAssets.smileyCategory6;
                drawableId = selectedCategory[smileyIndex];
            } else if (catName.equalsIgnoreCase("7")) {
                selectedCategory = FrameAssets.smileyCategory7;
                drawableId = selectedCategory[smileyIndex];
            } else if (catName.equalsIgnoreCase("8")) {
                selectedCategory = FrameAssets.smileyCategory8;
                drawableId = selectedCategory[smileyIndex];
            }


            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), drawableId);

            addClipArt(drawable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Walks only stickerLayout and touches only its StickerView children; the catch keeps a
     * failing child from stopping the screen.
     */
    public void deselectStickers() {
        try {
            for (int i = 0; i < stickerLayout.getChildCount(); i++) {
                if (stickerLayout.getChildAt(i) instanceof StickerView) {
                    StickerView stickerView = (StickerView) stickerLayout.getChildAt(i);
                    stickerView.setControlItemsHidden();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates a StickerTextView from the values returned by AddtextActivity and centres it on
     * stickerLayout. typefaceIndex must be valid for AppState.fontFiles, and the font is loaded
     * from the assets folder "style/".
     */
    private void addText(String text, int textColor, int typefaceIndex, int patternIndex, boolean isPatternEnabled, int shaderIndex, boolean
            isShaderEnabled) {

        try {

            stickerTextView = new StickerTextView(this, opacitySeekBar, opacityShapeLayout, navigationMenu, frameMenu, effectMenu);
            stickerTextView.settext(text);
            stickerTextView.settextcolor(textColor);
            stickerTextView.settypeface(Typeface.createFromAsset(getAssets(), "style/" + AppState.fontFiles[typefaceIndex]));
            stickerTextView.setshader(patternIndex, isPatternEnabled);
            stickerTextView.setColorCombinationShaderAddText(shaderIndex, isShaderEnabled);
            // The MATCH_PARENT and WRAP_CONTENT values are replaced straight away by a fixed 400
            // by 250 pixel box. These are raw pixels, so the box looks smaller on denser screens.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                    .LayoutParams.WRAP_CONTENT);
            params.width = 400;
            params.height = 250;
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerLayout.addView(stickerTextView, params);
            // Post-increment gives the first text id 0, then 1, and so on. These ids are separate
            // from shape ids because text is never looked up in AppState.shapeItems.
            stickerTextView.setId(textCount++);
            hasText = true;
            shapeSelected = false;
            deselectAll();

            // Tapping text clears shapeSelected and every other selection, so effects stay
            // disabled until a photo shape is tapped again.
            stickerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shapeSelected = false;
                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);

                    }
                    deselectAll();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the crop request for the picked image. The cropped file comes back through the
     * CropImage.CROP_REQUEST_CODE branch of onActivityResult.
     */
    public void cropImage(Uri sourceUri) {

        CropImage.a(sourceUri)
                .a(CropImageView.c.ON)
                .c(false)
                .d(true)
                .a(1, 1)
                .a(this);

    }


    /**
     * Decodes the starting photo in the background while a non-cancelable progress dialog is
     * shown, then builds the first shape and both lists on the main thread.
     */
    private class ImageLoadTask extends AsyncTask {

        ProgressDialog progressDialog;
        private Uri sourceUri;

        /**
         * execute() is called with no arguments, so the params array is empty and decodeBitmap
         * works only from sourceUri.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return decodeBitmap(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onImageLoaded((Bitmap) o);
        }

        public ImageLoadTask(Uri uri) {
            sourceUri = uri;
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
         * Returns null when path resolution or loading throws, and onImageLoaded then shows the
         * error message instead of a shape.
         */
        protected Bitmap decodeBitmap(Object... type) {
            Bitmap sampledBitmap = null;
            try {
                String path = PathUtils.resolvePath(getApplicationContext(), sourceUri.getPath());
                sampledBitmap = ImageLoader.loadBitmap(Uri.parse(path));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return sampledBitmap;
        }

        /**
         * The order matters here: addShape sets sourceBitmap, and setupEffects needs that bitmap
         * before it can create effectController for the effect list.
         */
        protected void onImageLoaded(Bitmap o) {
            if (o != null) {

              setFrameImage(frameIndex);
              addShape(o);

                galleryAdapter = new GalleryAdapter(EditActivity.this, FrameAssets.galleryThumbIds, FrameAssets.galleryBackgroundIds);
                frameRecycler.setAdapter(galleryAdapter);

                setupEffects();
                effectRecycler.setAdapter(effectController);

            } else {
                MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);
            }
            // The dialog is dismissed on both the success path and the failure path.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }


    /**
     * Request code 200 is the only code onPermissionGranted acts on.
     */
    @Override
    public void requestStoragePermissions() {
        requestAppPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                200);
    }


    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == 200)
            pickImage();
    }


    /**
     * Denial is ignored, so the add button simply does nothing until permission is granted.
     */
    @Override
    public void onPermissionDenied(int requestCode) {
    }


    /**
     * Back first leaves the photo-mask layer without adding a shape; from the main layer it closes
     * the activity, as the back button does.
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
     * Adds a draggable clip art view to stickerLayout, with ids starting at 0 like text.
     */
    private void addClipArt(Drawable drawable) {
        try {
            clipArt = new ClipArt(this, drawable, opacitySeekBar, navigationMenu, opacityShapeLayout, frameMenu, effectMenu);
            stickerLayout.addView(clipArt);
            shapeSelected = false;
            hasClipArt = true;
            clipArt.setId(clipArtCount++);
            deselectAll();

            clipArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shapeSelected = false;
                    if (opacityShapeLayout.getVisibility() == View.VISIBLE) {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);

                    }
                    deselectAll();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frame picker: each row shows a background from galleryBackgrounds, and a tap swaps the main
     * frame image. galleryBackgrounds must be at least as long as FrameAssets.frameResources,
     * which sets the item count.
     */
    public class GalleryAdapter extends RecyclerView.Adapter {


        Context galleryContext;
        Integer[] galleryThumbs;
        Integer[] galleryBackgrounds;


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder x, int i) {
         bindGalleryView((GalleryAdapter.GalleryViewHolder) x, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createGalleryView(viewGroup, i);
        }


        public class GalleryViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;


            public GalleryViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.gallery_frame_imageview);
            }
        }


        public GalleryAdapter(Context context, Integer[] thumbs, Integer[] backgrounds) {
            super();
            galleryContext = context;
            galleryThumbs = thumbs;
            galleryBackgrounds = backgrounds;
        }

        public GalleryAdapter.GalleryViewHolder createGalleryView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_frame_row, parent, false);
            return new GalleryViewHolder(v);
        }


        /**
         * The captured position selects the frame resource directly, so gallery order must match
         * FrameAssets.frameResources order.
         */
        public void bindGalleryView(GalleryAdapter.GalleryViewHolder holder, final int position) {

            holder.thumbnail.setBackgroundResource(galleryBackgrounds[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGalleryIndex = position;
                    setFrameImage(position);
                }
            });
        }


        @Override
        public int getItemCount() {
            return FrameAssets.frameResources.length;

        }
    }

    /**
     * Mask picker for the photo-mask layer. A tap only takes effect for unlocked entries, and only
     * then is the choice saved to the preference read by addShape.
     */
    public class MaskAdapter extends RecyclerView.Adapter {


        Context maskAdapterContext;
        private Integer[] maskThumbs;
        Integer[] unlockFlags;


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder x, int i) {
            bindMaskView((MaskAdapter.MaskViewHolder) x, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createMaskView(viewGroup, i);
        }

        /**
         * unlockFlags is indexed by the same positions as maskThumbs, so it must be at least as
         * long; FrameAssets.frameBackgrounds must cover those positions as well.
         */
        public MaskAdapter(Context context, Integer[] unlockFlags, Integer[] itemsId) {
            super();
            maskAdapterContext = context;
            maskThumbs = itemsId;
            this.unlockFlags = unlockFlags;

        }


        public class MaskViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;

            public MaskViewHolder(View itemView) {
                super(itemView);

                this.thumbnail = (ImageView) itemView.findViewById(R.id.mask_thumbnail);
            }
        }


        public MaskViewHolder createMaskView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_mask_frame_view, parent, false);
            return new MaskViewHolder(v);
        }


        public void bindMaskView(final MaskViewHolder holder, final int position) {
            holder.thumbnail.setImageResource(maskThumbs[position]);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedMaskIndex = position;

                    // An entry counts as unlocked only when its flag equals 1; for example, a flag
                    // of 0 leaves the frame, the image and the preference as they were.
                    if (imageUri != null && unlockFlags[position] == 1) {
                        frameImageView.setBackgroundResource(FrameAssets.frameBackgrounds[position]);
                        maskImageView.setImageBitmap(loadedBitmap);

                        // The holder's current adapter position is saved rather than the captured
                        // position. With a list that is never changed the two values are equal.
                        PreferenceHelper.putInt(getApplicationContext(),
                                "prf_selected_frame_position", holder.getAdapterPosition());
                    }

                }
            });
        }


        @Override
        public int getItemCount() {
            return maskThumbs.length;

        }
    }


    /**
     * Hides the selection state of shapes, clip art and stickers in one call, but only after at
     * least one item of any kind has been added.
     */
    private void deselectAll() {
        if (hasText || hasShape || hasClipArt) {
            deselectShapes();
            deselectClipArts();
            deselectStickers();
        }
    }


    /**
     * Only ClipArt children of stickerLayout are touched; text stickers are handled by
     * deselectStickers.
     */
    public void deselectClipArts() {

        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            if (stickerLayout.getChildAt(i) instanceof ClipArt) {
                ClipArt clipArt = (ClipArt) stickerLayout.getChildAt(i);
                clipArt.hideControls();
            }
        }
    }


    /**
     * The shape list is static, so clearing it here resets the three-photo limit and keeps ids
     * from this screen out of the next one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
            if(AppState.shapeItems.size()!=0) {
                AppState.shapeItems.clear();
                sourceBitmap = null;
                effectSourceBitmap = null;
                shapeSelected = false;
                selectedMaskPosition = 0;
            }
    }

    /**
     * Stores the array as a count plus one int per element. For example, key "lock" with values
     * {1, 0, 1} writes Count_lock=3, IntValue_lock0=1, IntValue_lock1=0 and IntValue_lock2=1;
     * commit writes synchronously.
     */
    public void saveIntArray(String key, Integer[] values) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("NAME", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Count_" + key, values.length);
        int i = 0;
        for (int value : values) {
            editor.putInt("IntValue_" + key + i, value);
            i++;

        }
        editor.commit();
    }

    /**
     * Reverses saveIntArray: a key that was never saved gives an empty array, and a missing
     * element defaults to its own index.
     */
    public Integer[] loadIntArray(String key) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("NAME", MODE_PRIVATE);

        int size = prefs.getInt("Count_" + key, 0);

        Integer array[] = new Integer[size];
        for (int i = 0; i < size; i++)
            array[i] = prefs.getInt("IntValue_" + key + i, i);
        return array;
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Renders the view at its current width and height onto a new ARGB bitmap. Exceptions and
     * OutOfMemoryError are both caught, so callers must handle a null result.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
