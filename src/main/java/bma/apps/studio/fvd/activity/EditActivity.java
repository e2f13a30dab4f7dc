/*
 * An Android editing screen that places one or more photos, each cut to the shape of a frame mask,
 * on an editing canvas, then adds stickers, text and filter effects and hands a snapshot to
 * FinalActivity. The starting image arrives as a URI in the intent and is decoded on a background
 * thread. Once decoded, it becomes the first shape, and the frame and effect lists are filled.
 * Further photos follow a chain of callbacks: storage permission, gallery pick, crop, a mask
 * preview screen, and finally Done, which captures the preview and adds it as a new shape. Shapes
 * are recorded in the static EditSession.shapeDataList, which is shared with other screens. The
 * chosen frame index is kept in preferences under "prf_selected_frame_position" and is read each
 * time a shape is masked.
 */
package bma.apps.studio.fvd.activity;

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

import bma.apps.studio.fvd.ShapeUtils.ShapeData;
import bma.apps.studio.fvd.ShapeUtils.ShapeView;
import bma.apps.studio.fruit.StickUtils.ClipArt;
import bma.apps.studio.fruit.StickUtils.StickerTextView;
import bma.apps.studio.fruit.StickUtils.StickerView;
import bma.apps.studio.fruit.utils.ImageLoader;
import bma.apps.studio.fvd.utils.EditSession;
import bma.apps.studio.fvd.utils.FrameConfig;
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
 * Acts as the click listener for its own buttons. Selection state lives in fields that the tap
 * listeners and the effect callback all read. Shapes go into editLayout, while stickers and text
 * go into stickerLayout.
 */
public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener
{
    ImageView confirmButton;
    ImageView backButton;
    ImageView backFrameButton;
    ImageView backEffectButton;

    LinearLayout addNavButton;
    LinearLayout frameNavButton;
    LinearLayout effectNavButton;
    LinearLayout stickerNavButton;
    LinearLayout textNavButton;


    LinearLayout effectMenuLayout;
    LinearLayout frameMenuLayout;
    LinearLayout navigationMenu;
    LinearLayout opacityShapeLayout;


    SeekBar opacitySeekBar;
    ImageView doneButton;
    ImageView backPhotoEditButton;

    RelativeLayout editLayout;
    RelativeLayout stickerLayout;
    RelativeLayout mainFrameLayout;
    RelativeLayout photoFrameLayout;
    ImageView frameImage;

    /**
     * Lists frame backgrounds; its adapter is set only after the first image has loaded.
     */
    RecyclerView frameRecyclerView;
    GalleryFrameAdapter frameAdapter;

    /**
     * Shows the effect strip; its adapter is the effectView built in applyEffect.
     */
    RecyclerView effectRecyclerView;
    e effectView;

    Uri imageUri;
    Bitmap selectedBitmap;

    /**
     * Frame index shown in frameImage after the first image loads.
     */
    int defaultFrameIndex = 0;
    /**
     * Pre-incremented before use, so shape ids start at 1. The text and clip-art counters
     * post-increment, so their ids start at 0.
     */
    int shapeCounter = 0;
    int clipArtCounter = 0;
    int textCounter = 0;
    /**
     * Id of the tapped shape, or -1 after a tap on the empty canvas; the effect callback does
     * nothing for -1.
     */
    int selectedViewId =0;

    /**
     * Copied from the tapped shape's stored mask position and reset to 0 by the add button and by
     * onDestroy.
     */
    int selectedMaskPosition = 0;
    /**
     * updateSelection hides controls only once at least one of these three flags is true.
     */
    boolean hasShape = false;
    boolean hasClipArt = false;
    boolean hasText = false;
    /**
     * True only after a shape has been tapped. It gates both the effect menu and the effect
     * callback, and tapping text, a clip art or the canvas clears it.
     */
    boolean shapeSelected = false;

    Activity activity;
    AdView bannerAdView;
    AdRequest adRequest;




    /**
     * Mutable working copy that is handed to the effect call together with the effect index, then
     * stored as the shape's bitmap.
     */
    Bitmap effectSourceBitmap;
    /**
     * Both bitmaps are decoded separately from the same cropped file. croppedBitmap is shown
     * first, and maskSourceBitmap is shown again whenever a mask thumbnail is tapped.
     */
    Bitmap croppedBitmap;
    Bitmap maskSourceBitmap;
    Bitmap effectBitmapA,effectBitmapB,effectResultBitmap;
    NewTouchImageView maskImageView;
    ImageView frameImageView;
    RecyclerView themeRecyclerView;
    MaskFrameAdapter maskAdapter;
    int selectedMaskIndex=0;
    /**
     * Last value reported by the effect view's intensity listener.
     */
    int effectIntensity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is inflated into a
        // fullscreen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edit);

        activity = this;
        // Views must be bound before the load task runs, because its onPostExecute uses them.
        initViews();

        try{

            //Getting the image uri from the intent
            Intent intent=getIntent();
            if(intent!=null){
                // A missing "FINAL_URI" extra makes Uri.parse throw on null. The catch below
                // absorbs this, and then no image is loaded.
                imageUri= Uri.parse(intent.getStringExtra("FINAL_URI"));
                // onPostExecute runs later on the main thread, after onCreate returns, so the
                // layout managers set below are in place before the adapters are attached.
                new ImageLoadTask(imageUri).execute();

            }
        }catch (Exception e){e.printStackTrace();}

        LinearLayoutManager HorizontalLayoutFrame= new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL,false);
        frameRecyclerView.setLayoutManager(HorizontalLayoutFrame);

        LinearLayoutManager HorizontalLayoutEffect= new LinearLayoutManager(EditActivity.this);
        HorizontalLayoutEffect.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecyclerView.setLayoutManager(HorizontalLayoutEffect);
    }

    /**
     * Binds every view once. All clickable views share the single onClick dispatcher.
     */
    private void initViews()
    {
        bannerAdView = (AdView) findViewById(R.id.banner_adView);

        frameImage = (ImageView) findViewById(R.id.imageFrame);
        editLayout = (RelativeLayout) findViewById(R.id.relative_edit);
        photoFrameLayout= (RelativeLayout) findViewById(R.id.relLayout_PhotoFrame);
        mainFrameLayout= (RelativeLayout) findViewById(R.id.relLayout_MainFrame);
        stickerLayout = (RelativeLayout) findViewById(R.id.relative_stickerview);
        frameRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewFrame);
        effectRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewEffect);
        navigationMenu = (LinearLayout) findViewById(R.id.layout_navigation_menu);
        frameMenuLayout = (LinearLayout) findViewById(R.id.layout_frame);
        effectMenuLayout = (LinearLayout) findViewById(R.id.layout_effect);
        opacityShapeLayout = (LinearLayout) findViewById(R.id.layout_opacity_shape);

        addNavButton = (LinearLayout) findViewById(R.id.btn_addNAVMENU);
        frameNavButton = (LinearLayout) findViewById(R.id.btn_frameNAVMENU);
        effectNavButton = (LinearLayout) findViewById(R.id.btn_effectNAVMENU);
        stickerNavButton = (LinearLayout) findViewById(R.id.btn_stickerNAVMENU);
        textNavButton = (LinearLayout) findViewById(R.id.btn_textNAVMENU);
        confirmButton = (ImageView) findViewById(R.id.btn_confirmNAVMENU);
        backButton= (ImageView) findViewById(R.id.btn_back);

        backFrameButton= (ImageView) findViewById(R.id.btn_back_frame);
        backEffectButton= (ImageView) findViewById(R.id.btn_back_effect);

        maskImageView=(NewTouchImageView) findViewById(R.id.imageview_Mask);
        frameImageView=(ImageView) findViewById(R.id.imageview_Frame);
        themeRecyclerView=(RecyclerView) findViewById(R.id.theme_recyclerview);
        backPhotoEditButton= (ImageView) findViewById(R.id.btn_BackPhotoEdit);
        doneButton= (ImageView) findViewById(R.id.btn_Done);

        doneButton.setOnClickListener(this);
        backPhotoEditButton.setOnClickListener(this);

        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity_shape);
        addNavButton.setOnClickListener(this);
        frameNavButton.setOnClickListener(this);
        effectNavButton.setOnClickListener(this);
        stickerNavButton.setOnClickListener(this);
        textNavButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backFrameButton.setOnClickListener(this);
        backEffectButton.setOnClickListener(this);
        navigationMenu.setOnClickListener(this);
        frameMenuLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Each case switches which bottom panel is visible, or opens
        // another screen.
        switch (v.getId())
        {
            case R.id.btn_BackPhotoEdit:
                // Cancelling the mask preview returns to the main editing screen without adding a
                // shape.
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
            break;
            case R.id.btn_Done:
                // Snapshots maskImageView at its current on-screen size. addShape then cuts that
                // snapshot with the frame index saved in preferences.
                FrameConfig.capturedBitmap=captureView(maskImageView);

                addShape(FrameConfig.capturedBitmap);
                mainFrameLayout.setVisibility(View.VISIBLE);
                photoFrameLayout.setVisibility(View.GONE);
            break;
            case R.id.btn_addNAVMENU:
                shapeSelected = false;
            selectedMaskPosition=0;
            // EditSession.shapeDataList holds one entry per shape added, so a third shape blocks
            // further adds. Otherwise the permission request leads to pickImage and then to
            // request code 1.
            if (EditSession.shapeDataList.size()==3)
            {
                MessageHelper.showMessage(getApplicationContext(),"Sorry, you can't add more than 3 photos");
            } else {
                requestStoragePermissions();
            }
            break;
            case R.id.btn_frameNAVMENU:
                navigationMenu.setVisibility(View.GONE);
                frameMenuLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_stickerNAVMENU:
                startActivityForResult(new Intent(getApplicationContext(), SmileyActivity.class), 3);
                break;
            case R.id.btn_textNAVMENU:
                deselectShapes();
                deselectClipArts();
                hideStickerControls();
                startActivityForResult(new Intent(getApplicationContext(), AddtextActivity.class), 2);




                break;
            case R.id.btn_effectNAVMENU:
                // With only one child in editLayout the effect menu is refused. It opens only
                // after a shape has been tapped.
                if(editLayout.getChildCount()==1)
                {
                    Toast.makeText(getApplicationContext(),"Please Add More Shape",Toast.LENGTH_SHORT).show();
                }else if(!shapeSelected)
                {
                    Toast.makeText(getApplicationContext(),"Please Tap to Select Image",Toast.LENGTH_SHORT).show();
                }

                else
                {
                    navigationMenu.setVisibility(View.GONE);
                    effectMenuLayout.setVisibility(View.VISIBLE);
                }break;
            case R.id.btn_back_frame:
                // The list is scrolled back to the start so it reopens at the first item.
                frameRecyclerView.scrollToPosition(0);
                frameMenuLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back_effect:
                effectRecyclerView.scrollToPosition(0);
                effectMenuLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirmNAVMENU:

                try
                {
                // The dialog cannot be dismissed by tapping outside; only YES or CANCEL close it.
                android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(EditActivity.this, (R.style.AlertNativeStyle));


                final View dialogView = LayoutInflater.from(EditActivity.this).inflate(R.layout.native_dialoglayout, null);

                TextView txtTitle_Actions = (TextView)dialogView.findViewById(R.id.txt_titleAlert);
                TextView txtTitle_Content = (TextView)dialogView.findViewById(R.id.txt_titleMessage);

                txtTitle_Actions.setText(R.string.native_confirmationtitle);
                txtTitle_Content.setText(R.string.native_confirmmessage);

                alertDialog.setView(dialogView);
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All selection controls are hidden before EditSession.captureLayouts
                        // reads editLayout and stickerLayout.
                        deselectShapes();
                        hideStickerControls();
                        deselectClipArts();

                        EditSession.sessionBitmap = EditSession.captureLayouts(editLayout, stickerLayout);

                        Intent intent=new Intent(EditActivity.this,FinalActivity.class);
                        startActivity(intent);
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
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.relative_edit:

                // A tap on the empty canvas closes the opacity panel. It restores the navigation
                // menu unless the frame menu is open, and clears the shape selection.
                opacityShapeLayout.setVisibility(View.GONE);
                if(frameMenuLayout.getVisibility()==View.VISIBLE) {
                    navigationMenu.setVisibility(View.GONE);
                }else{
                    navigationMenu.setVisibility(View.VISIBLE);
                }

                shapeSelected = false;
                updateSelection();
                // -1 makes the effect callback skip any shape until one is tapped again.
                setSelectedViewId(-1);
                break;


            case R.id.relative_stickerview:
                deselectClipArts();
                break;
            default:break;
        }

    }

    /**
     * Throws for an index outside FrameConfig.frameResIds. Adapter positions stay in range because
     * its item count is that array's length.
     */
    private void setFrameImage(int index)
    {
        frameImage.setImageResource(FrameConfig.frameResIds[index]);
    }

    //Creating View
    private void addShape(Bitmap clipArt)
    {

        // Defaults to 0 until a mask thumbnail has been tapped and has written this key.
        int frameIndex=PreferenceHelper.getInt(getApplicationContext(),"prf_selected_frame_position",0);

        deselectShapes();
        try
        {
            if(editLayout.getChildCount() != 0)
            {
                deselectShapes();
            }

            selectedBitmap = clipArt;

            // Can be null if clipArt is null or if allocation fails inside applyFrameMask.
            Bitmap maskBitmap =applyFrameMask(frameIndex,clipArt);

            shapeView = new ShapeView(getApplicationContext(),maskBitmap,opacitySeekBar, opacityShapeLayout, navigationMenu, frameMenuLayout, effectMenuLayout);
            editLayout.addView(shapeView);

            // The id is shared by the view and its ShapeData. For example, the first image gets 1
            // and the next added photo gets 2, and taps find their entry by that number.
            shapeCounter++;

            shapeView.setId(shapeCounter);

            ShapeData clipartData = new ShapeData();
            clipartData.setClipartView(shapeView.getImageView());
            clipartData.setId(shapeCounter);
            clipartData.setIconBitmap(clipArt);
            clipartData.setPreviewBitmap(maskBitmap);
            // The frame index is kept as the mask position, read back as the mask index for
            // applyFrameMask when an effect is applied.
            clipartData.setMaskPosition(frameIndex);
            clipartData.setBitmap(selectedBitmap);

            // Static list that the add button counts against the limit of three and that onDestroy
            // clears.
            EditSession.shapeDataList.add(clipartData);

            hasShape = true;
            updateSelection();

            // A tap on a shape makes it the selected one and restores its stored bitmap and mask
            // position from the list.
            shapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shapeSelected = true;
                    updateSelection();

                    if(opacityShapeLayout.getVisibility() == View.VISIBLE)
                    {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }

                    // Linear search by id. Ids come from a counter that only grows within one
                    // activity, so at most one entry matches.
                    for(int j = 0 ; j < EditSession.shapeDataList.size();j++)
                    {
                        if(EditSession.shapeDataList.get(j).getId() == v.getId())
                        {
                            int id = v.getId();
                            setSelectedViewId(id);
                            ShapeData clipartData = EditSession.shapeDataList.get(j);
                            selectedBitmap =clipartData.getBitmap();
                            // selectedMaskPosition receives the frame index kept with the shape.
                            selectedMaskPosition =clipartData.getMaskPosition();
                        }
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Cuts imageToMask to the frame's mask and draws the frame overlay on top. Returns a new
     * bitmap of the image's size, or null when imageToMask is null. MaskIndex must be valid for
     * both FrameConfig.frameOverlayIds and FrameConfig.frameMaskIds.
     */
    public Bitmap applyFrameMask(int MaskIndex,Bitmap imageToMask)
    {
        // Both resources are decoded at their own size on every call, then scaled below.
        Bitmap overlayBitmap= BitmapFactory.decodeResource( getResources() ,FrameConfig.frameOverlayIds[MaskIndex]);
        Bitmap frameMaskBitmap= BitmapFactory.decodeResource( getResources() ,FrameConfig.frameMaskIds[MaskIndex]);
        Bitmap resultBitmap = null;
        if(imageToMask != null)
        {
            try
            {
                int width=imageToMask.getWidth(),height=imageToMask.getHeight();

                resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                // The mask and overlay are stretched to the image. For example, an 800x600 photo
                // gets an 800x600 mask and overlay, whatever the resources' own sizes.
                Bitmap mask = Bitmap.createScaledBitmap(frameMaskBitmap, width, height, true);
                Bitmap overlay = Bitmap.createScaledBitmap(overlayBitmap, width, height, true);

                Canvas canvas = new Canvas(resultBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                //Keep the image only where the mask is opaque
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                //Draw the image
                canvas.drawBitmap(imageToMask, 0, 0, null);

                //Draw the frame mask
                canvas.drawBitmap(mask, 0, 0, paint);

                //Draw the overlay
                paint.setXfermode(null);
                canvas.drawBitmap(overlay, 0, 0, paint);

                paint.setStyle(Paint.Style.STROKE);

            }catch(OutOfMemoryError e)
            {
                e.printStackTrace();
            }
        }

        return resultBitmap;
    }
    /**
     * Builds the effect list adapter, whose callback applies a chosen effect to the selected
     * shape. Runs only when selectedBitmap is set, which is why applyLoadedImage adds the first
     * shape before calling it.
     */
    public void applyEffect()
    {
       try
       {

           if(selectedBitmap != null)
           {
               // First use only: a mutable ARGB_8888 copy, so the source bitmap is not altered.
               if(effectSourceBitmap == null)
               {
                   effectSourceBitmap = selectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
               }

               // EffectFragment.a() is called only while EffectFragment.d is null.
               if(EffectFragment.d == null)
               {
                   EffectFragment.a();
               }

               effectView = new
                       e(
                       com.lyrebirdstudio.lyrebirdlibrary.b.a,

                       new e.a_2()
                       {
                           @Override
                           public void a(int effectIndex) {
                               int selectedasd = getSelectedViewId();
                               int stickerCount = editLayout.getChildCount();

                               if(stickerCount == 1)
                               {
                                   Toast.makeText(getApplicationContext(),"Please Add More Shape",Toast.LENGTH_SHORT).show();
                               }
                               else if(!shapeSelected)
                               {
                                   Toast.makeText(getApplicationContext(),"Please Tap to Select Image",Toast.LENGTH_SHORT).show();
                               }
                               else if(selectedasd != -1) {
                                   for (int j = 0; j < EditSession.shapeDataList.size(); j++) {
                                       if (EditSession.shapeDataList.get(j).getId() == selectedasd) {
                                           ShapeData clipartData = EditSession.shapeDataList.get(j);

                                           if (effectSourceBitmap != null) {
                                               // Each effect starts from a fresh copy of
                                               // selectedBitmap, which is the bitmap recorded for
                                               // the shape when it was last tapped, not the result
                                               // of the previous effect.
                                               effectSourceBitmap = selectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                           }

                                           // Only indices up to 33 are passed to the effect call.
                                           // A higher index leaves the copy unchanged, so the
                                           // shape gets its unfiltered bitmap re-masked.
                                           if (effectIndex <= 33) {
                                               EffectFragment.a(effectIndex, effectSourceBitmap);
                                           }

                                           EditSession.shapeDataList.get(j).setBitmap(effectSourceBitmap);

                                           // The list entry now holds the copy, so it is masked
                                           // again with the mask position saved when the shape was
                                           // added.
                                           effectResultBitmap = applyFrameMask(clipartData.getMaskPosition(),clipartData.getBitmap());

                                           BitmapDrawable d = new BitmapDrawable(getResources(), effectResultBitmap);


                                           ImageView shapeImageView = clipartData.getClipartView();
                                           shapeImageView.setBackground(null);
                                           // The result is set as the view's background. Its alpha
                                           // comes from the opacity seek bar's current progress,
                                           // so the chosen opacity survives the new drawable.
                                           shapeImageView.setBackground(d);
                                           shapeImageView.getBackground().setAlpha(opacitySeekBar.getProgress());

                                           shapeImageView.invalidate();


                                           // Only the field references are dropped; the drawable
                                           // set on the view keeps its own reference to the result
                                           // bitmap.
                                           if (effectResultBitmap != null) {
                                               effectResultBitmap = null;
                                               effectBitmapA = null;
                                               effectBitmapB = null;
                                           }
                                       }
                                   }
                               }
                           }
                       },
                       R.color.colorBottomToolbar,
                       R.color.colorBlack,
                       100,
                       false
               );

               effectView.a(new e.b() {
                   @Override
                   public void a(int intensity) {
                        effectIntensity=intensity;
                   }
               });
           }
           }catch(OutOfMemoryError e)
           {
               e.printStackTrace();
           }
    }
    /**
     * Opens the gallery under request code 1. If no activity can handle it, an error message is
     * shown instead.
     */
    private void pickImage()
    {
        try
        {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, 1);

        }catch(Exception e)
        {
            e.printStackTrace();
            MessageHelper.showMessage(getApplicationContext(),R.string.error_went_wrong);
        }
    }
    public int getSelectedViewId() {
        return selectedViewId;
    }
    public void setSelectedViewId(int selectedViewId) {
        this.selectedViewId = selectedViewId;
    }
    /**
     * Hides the controls of every ShapeView child of editLayout and skips other child types.
     */
    public void deselectShapes()
    {
        for( int i = 0 ; i < editLayout.getChildCount();i++ )
        {
            if (editLayout.getChildAt(i) instanceof ShapeView)
            {
                ((ShapeView) editLayout.getChildAt(i)).hideControls();

            }
        }
    }


    ShapeView shapeView;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       if(requestCode==1)
       {
           if(resultCode==RESULT_OK)
           {
               try
               {
                   // The cropper is launched, and the mask preview screen is shown at once, before
                   // any crop result returns.
                   cropImage(data.getData());
                   photoFrameLayout.setVisibility(View.VISIBLE);
                   mainFrameLayout.setVisibility(View.GONE);

               }catch(Exception e){
                   e.printStackTrace();
               }
           }

       }else if (requestCode == 2)
       {
           if (Activity.RESULT_OK == resultCode)
           {
               //Extracting text data from addtext activity.
               String mtext=data.getStringExtra("TEXT");

               //Extracting text color data from addtext activity.
               int textColorPosition = data.getIntExtra("TEXT_COLOR", 0);

               //Extracting text typeface position data from addtext activity.
               int textTypefacePosition = data.getIntExtra("TEXT_TYPEFACE_POS", 0);

               //Extracting text pattern position data from addtext activity.
               int textPatternPosition = data.getIntExtra("TEXT_PATTERN_POS", 0);

               //Extracting text pattern on/off data from addtext activity.
               boolean IsPatternEnable = data.getBooleanExtra("TEXT_PATTERN_ENABLED", false);

               //Extracting text shader position data from addtext activity.
               int textShaderPosition = data.getIntExtra("TEXT_SHADER_POS", 0);

               //Extracting text shader on/off data from addtext activity.
               boolean IsShaderEnable = data.getBooleanExtra("TEXT_SHADER_ENABLED", false);
              //Add Text to editlayout
               addText(mtext,textColorPosition,textTypefacePosition,textPatternPosition,IsPatternEnable,textShaderPosition,IsShaderEnable);
           }

       }
        else if(requestCode==3)
        {
        if(resultCode==RESULT_OK)
        {
            String categoryName = data.getStringExtra("CATAGORY_NAME");
            int smileyPosition = data.getIntExtra("SELECT_SMILEY_POSITION", 0);
            addSmiley(categoryName,smileyPosition);

        }
    }


        // Not chained with else, so this check runs whatever the earlier branches did.
        if (requestCode == CropImage.CROP_REQUEST_CODE )
        {
            CropImage.ActivityResult result = CropImage.a(data);

            if (resultCode == RESULT_OK) {
                try {

                    Uri resultUri = result.c();

                    // The cropped file's URI path is resolved to a loadable path and decoded
                    // twice, once for each preview bitmap.
                    String croppedImagePath = PathUtils.resolvePath(getApplicationContext(), resultUri.getPath());

                    croppedBitmap= ImageLoader.loadBitmap(Uri.parse(croppedImagePath));
                    maskSourceBitmap= ImageLoader.loadBitmap(Uri.parse(croppedImagePath));


                    // The preview background follows the frame index last saved in preferences,
                    // defaulting to 0.
                    int frameSelectedindex=PreferenceHelper.getInt(getApplicationContext(),"prf_selected_frame_position",0);



                        //Applying background
                        frameImageView.setBackgroundResource(FrameConfig.frameBackgroundIds[frameSelectedindex]);



                        maskImageView.setImageBitmap(croppedBitmap);



                        // A new mask adapter is created on every crop. Its taps rewrite the saved
                        // frame index that addShape later reads.
                        maskAdapter=new MaskFrameAdapter(this,FrameConfig.unlockFlags,FrameConfig.maskResIds);
                        LinearLayoutManager HorizontalLayout= new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
                        themeRecyclerView.setLayoutManager(HorizontalLayout);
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
     * Maps category strings "1" to "8" to their smiley arrays, compared ignoring case. Any other
     * category leaves smiley null, and unboxing it throws. The catch then absorbs the error and no
     * clip art is added. An out-of-range position also throws and is caught.
     */
    private void addSmiley(String category,int position)
    {
       try
        {
            Integer smiley = null;
           if(category.equalsIgnoreCase("1"))
            {
                smiley=FrameConfig.smileyCategory1[position];
            }
           else if(category.equalsIgnoreCase("2"))
           {
               smiley=FrameConfig.smileyCategory2[position];
           }
           else if(category.equalsIgnoreCase("3"))
           {
               smiley=FrameConfig.smileyCategory3[position];
           }
           else if(category.equalsIgnoreCase("4"))
           {
               smiley=FrameConfig.smileyCategory4[position];
           }
           else if(category.equalsIgnoreCase("5"))
           {
               smiley=FrameConfig.smileyCategory5[position];
           }
           else if(category.equalsIgnoreCase("6"))
           {
               smiley=FrameConfig.smileyCategory6[position];
           }
           else if(category.equalsIgnoreCase("7"))
           {
               smiley=FrameConfig.smileyCategory7[position];
           }
           else if(category.equalsIgnoreCase("8"))
           {
               smiley=FrameConfig.smileyCategory8[position];
           }

            addClipArt(ContextCompat.getDrawable(getApplicationContext(),smiley));
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    StickerTextView textSticker;
    ClipArt clipArt;

    /**
     * Hides the control items of every StickerView child of stickerLayout; errors are only logged.
     */
    public  void hideStickerControls()
    {
        try{
            for( int i = 0 ; i < stickerLayout.getChildCount();i++ )
            {
                if (stickerLayout.getChildAt(i) instanceof StickerView)
                {
                    ((StickerView) stickerLayout.getChildAt(i)).setControlItemsHidden();

                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }}

    /**
     * Builds a text sticker from the AddtextActivity extras. It uses fixed 400x250 pixel layout
     * params centred in stickerLayout.
     */
    private void addText(String mtext,int textColorPosition,int textTypefacePosition,int textPatternPosition,boolean IsPatternEnable,int textShaderPosition,boolean IsShaderEnable)
    {
        try
        {
        textSticker = new StickerTextView(this,opacitySeekBar,opacityShapeLayout,navigationMenu, frameMenuLayout, effectMenuLayout);
        textSticker.settext(mtext);
        textSticker.settextcolor(textColorPosition);
        // The typeface file is read from the assets folder "style/" using the name at the chosen
        // index in EditSession.fontNames. A missing file throws and is caught, and then no sticker
        // is added.
        textSticker.settypeface(Typeface.createFromAsset(getAssets(), "style/" + EditSession.fontNames[textTypefacePosition]));
        textSticker.setshader(textPatternPosition, IsPatternEnable);
        textSticker.setColorCombinationShaderAddText(textShaderPosition, IsShaderEnable);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(400, 250);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        stickerLayout.addView(textSticker, lp);

        // Post-incremented, so the first text gets id 0.
        textSticker.setId(textCounter++);

            hasText = true;
            shapeSelected = false;
            updateSelection();

            // A tap on the text clears any shape selection. If the opacity panel is open, it gives
            // way to the navigation menu.
            textSticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shapeSelected = false;
                    if(opacityShapeLayout.getVisibility()==View.VISIBLE)
                    {
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    updateSelection();
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Starts the cropper with this activity as the caller. onActivityResult picks up its result
     * under CropImage.CROP_REQUEST_CODE.
     */
    public void cropImage(Uri imageUri)
    {
        CropImage.a(imageUri)
                .a(CropImageView.c.ON)
                .c(false)
                .d(true)
                .a(1,1)

                .a(this);
    }

    @Override
    public void requestStoragePermissions() {
        // Request code 200 must match the check in onPermissionGranted. A refusal does nothing.
        requestAppPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
       if(requestCode==200)
        {
            pickImage();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onBackPressed() {
       if(photoFrameLayout.getVisibility()==View.VISIBLE)
       {
           photoFrameLayout.setVisibility(View.GONE);
           mainFrameLayout.setVisibility(View.VISIBLE);
       }else{
           finish();
       }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds a ClipArt sticker to stickerLayout with ids starting at 0. A tap on it behaves like a
     * tap on text.
     */
    private void addClipArt(Drawable drawable)
    {
        try
        {
        clipArt = new ClipArt(this,drawable,opacitySeekBar,navigationMenu, opacityShapeLayout, frameMenuLayout, effectMenuLayout);
        stickerLayout.addView(clipArt);
        shapeSelected = false;
        hasClipArt = true;
        clipArt.setId(clipArtCounter++);

        updateSelection();

        clipArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shapeSelected = false;
                if(opacityShapeLayout.getVisibility()==View.VISIBLE)
                {
                    opacityShapeLayout.setVisibility(View.GONE);
                    navigationMenu.setVisibility(View.VISIBLE);
                }
                updateSelection();
            }
        });
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Decodes the starting image off the main thread behind a non-cancellable progress dialog. It
     * then builds the first shape and both lists on the main thread.
     */
    private class ImageLoadTask extends AsyncTask
    {
        private Uri imageUri;
        ProgressDialog progressDialog;

        public ImageLoadTask(Uri imageUri)
        {
            this.imageUri=imageUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog= new ProgressDialog(EditActivity.this);
            progressDialog.setMessage("Please wait while loading image...");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeImage(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyLoadedImage((Bitmap) o);
        }

        /**
         * The URI's path is resolved through PathUtils before decoding. Any exception gives null,
         * which applyLoadedImage reports as an error.
         */
        protected Bitmap decodeImage(Object... params)
        {
            Bitmap bitmap;
            try
            {
                String photoPath = imageUri.getPath();
                String newPath = PathUtils.resolvePath(getApplicationContext(),photoPath);
                bitmap= ImageLoader.loadBitmap(Uri.parse(newPath));

            }catch (Exception e)
            {
                e.printStackTrace();
                bitmap=null;
            }
            return  bitmap;
        }

        protected void applyLoadedImage( Bitmap bitmap)
        {
            if(bitmap!=null)
            {
                setFrameImage(defaultFrameIndex);

                // The shape must be added before applyEffect, because adding it sets
                // selectedBitmap, and applyEffect builds effectView only when that field is set.
                addShape(bitmap);


                frameAdapter=new GalleryFrameAdapter(EditActivity.this,FrameConfig.frameThumbnailIds,FrameConfig.frameBackgrounds);
                frameRecyclerView.setAdapter(frameAdapter);


                applyEffect();
                effectRecyclerView.setAdapter(effectView);

            }else{
                MessageHelper.showMessage(getApplicationContext(), R.string.error_went_wrong);

            }
            // The dialog is closed whether or not the decode succeeded.
            if(progressDialog!=null && progressDialog.isShowing()){progressDialog.dismiss();}
        }
    }

    /**
     * Hides the controls on every shape, clip art and sticker, but only once something has been
     * added.
     */
    private void updateSelection()
    {
        if(hasText || hasShape || hasClipArt)
        {
            deselectShapes();
            deselectClipArts();
            hideStickerControls();
        }
    }

    /**
     * Hides controls on ClipArt children of stickerLayout only.
     */
    public void deselectClipArts()
    {
        for( int i = 0 ; i < stickerLayout.getChildCount();i++ )
        {
            if (stickerLayout.getChildAt(i) instanceof ClipArt)
            {
                ((ClipArt) stickerLayout.getChildAt(i)).hideControls();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The list is static and outlives the activity. Clearing it lets the next edit session
        // start empty, and restarts the three-photo count.
        if(EditSession.shapeDataList.size() != 0)
        {
            EditSession.shapeDataList.clear();
            selectedBitmap = null;
            effectSourceBitmap = null;

            shapeSelected = false;
            selectedMaskPosition = 0;
        }

    }


    /**
     * Lists frame choices; tapping an item shows that frame in frameImage. The item count comes
     * from FrameConfig.frameResIds, so frameBackgrounds must have at least that many entries.
     */
    public class GalleryFrameAdapter extends RecyclerView.Adapter<GalleryFrameAdapter.GalleryViewHolder>
    {
        Context context;
        Integer[] frameThumbnailIds;
        Integer[] frameBackgrounds;

        public GalleryFrameAdapter(Context context,Integer[] frameThumbnailIds,Integer[] frameBackgrounds)
        {
            this.context=context;
            this.frameThumbnailIds=frameThumbnailIds;
            this.frameBackgrounds=frameBackgrounds;

        }

        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFrameView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(GalleryViewHolder holder, int position) {
            bindFrameView(holder, position);
        }

        public GalleryViewHolder createFrameView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_frame_row, parent, false);
            return new GalleryViewHolder(v);
        }

        public void bindFrameView(GalleryViewHolder holder, final int position)
        {
            // Each row shows the background resource at its position in frameBackgrounds.
            holder.thumbnail.setBackgroundResource(frameBackgrounds[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    galleryFrameIndex=position;
                    setFrameImage(position);

                }
            });

        }

        @Override
        public int getItemCount() {
            return FrameConfig.frameResIds.length;
        }

        public class GalleryViewHolder extends RecyclerView.ViewHolder
        {
            ImageView thumbnail;
            public GalleryViewHolder(View v) {
                super(v);

                thumbnail = (ImageView) v.findViewById(R.id.gallery_frame_imageview);
            }
        }
    }
    int galleryFrameIndex=0;

    /**
     * Stores the array length under "Count_"+name and each value under "IntValue_"+name+index, in
     * the private preferences file "NAME". For example, name "f" with three values writes
     * Count_f=3 and IntValue_f0 to IntValue_f2. commit writes synchronously, and a null element
     * throws when unboxed.
     */
    public void saveIntArray(String name, Integer[] mIntegerList) {
        int size = mIntegerList.length;
        SharedPreferences.Editor mEdit1 = getApplicationContext().getSharedPreferences("NAME", MODE_PRIVATE).edit();
        mEdit1.putInt("Count_" + name, size);
        int i = 0;
        for (int aMIntegerList : mIntegerList) {
            mEdit1.putInt("IntValue_" + name + i, aMIntegerList);
            i++;
        }
        mEdit1.commit();
    }

    /**
     * Reads back the layout written by saveIntArray. A missing count gives an empty array, and a
     * missing element defaults to its own index.
     */
    public Integer[] loadIntArray(String name) {
        SharedPreferences mSharedPrefs = getApplicationContext().getSharedPreferences("NAME", MODE_PRIVATE);
        int size = mSharedPrefs.getInt("Count_" + name, 0);
        Integer[] mIntegerList = new Integer[size];
        for (int i = 0; i < size; i++) {
            mIntegerList[i] = mSharedPrefs.getInt("IntValue_" + name + i, i);
        }
        return mIntegerList;
    }
    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Draws the view into a new bitmap of its current size. A view not yet laid out has width or
     * height 0, which makes createBitmap throw. The catch then leaves the result null, and an
     * OutOfMemoryError also gives null.
     */
    public static Bitmap captureView(View v) {
        Bitmap b = null;

        try{
            //Create a bitmap of the dimension of the view
            b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.draw(c);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * Lists mask thumbnails for the preview screen. A tap applies a mask only when imageUri is set
     * and the matching unlockFlags entry is 1, and unlockFlags must have an entry for every
     * maskResIds position.
     */
    public class MaskFrameAdapter extends RecyclerView.Adapter<MaskFrameAdapter.MaskViewHolder>
    {
        Context context;
        Integer unlockFlags[];
        private Integer[] maskResIds;

        public MaskFrameAdapter(Context context,Integer unlockFlags[],Integer[] maskResIds)
        {
            this.context=context;
            this.maskResIds=maskResIds;
            this.unlockFlags=unlockFlags;
        }

        @Override
        public MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMaskView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(MaskViewHolder holder, int position) {
            bindMaskView(holder, position);
        }

        public MaskViewHolder createMaskView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_mask_frame_view, parent, false);
            return new MaskViewHolder(v);
        }

        public void bindMaskView(final MaskViewHolder holder, final int position)
        {
            holder.thumbnail.setImageResource(maskResIds[position]);

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded for every tap, even when the mask is not applied.
                    selectedMaskIndex=position;
                    if (imageUri!= null && unlockFlags[position]==1) {
                        //Applying background
                        frameImageView.setBackgroundResource(FrameConfig.frameBackgroundIds[position]);
                        // The preview is reset to the untouched cropped bitmap each time a mask is
                        // chosen.
                        maskImageView.setImageBitmap(maskSourceBitmap);

                        // The adapter position is saved as the frame index that addShape reads
                        // when Done is pressed.
                        PreferenceHelper.putInt(getApplicationContext(),"prf_selected_frame_position",holder.getAdapterPosition());

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return maskResIds.length;
        }

        public class MaskViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView thumbnail;

            public MaskViewHolder(View v) {
                super(v);
                thumbnail = (ImageView) v.findViewById(R.id.mask_thumbnail);
            }
        }
    }
}
