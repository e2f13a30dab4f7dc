/*
 * Lets the user type a line of text, pick a font, a solid colour, one of fourteen gradients or one
 * of fifty-two tiled patterns, see the choice on a preview TextView, and hand it back to the
 * calling activity as intent extras. onCreate builds the font, colour and pattern strips from
 * AssetUtils and ColorPalettes. Each tap then changes the preview's paint and the matching field
 * together, so the flags and indexes track what the preview shows, and the confirm button packs
 * those fields into the result. shaderEnabled and patternEnabled are never both true: a gradient
 * clears the pattern flag, a pattern clears the gradient flag, and a solid colour clears both. The
 * pattern list lives in a static list in AssetUtils, filled once and reused on later visits.
 */
package bma.apps.studio.fruit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bma.apps.studio.fruit.ShapeUtils.ShapeIndex;
import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.fruit.utils.ColorPalettes;
import bma.apps.studio.leaf.R;

import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.adsCommon.StartAppAd;

public class AddtextActivity extends AppCompatActivity implements View.OnClickListener {

    Activity activity;
    ImageView backButton;
    ImageView confirmButton;
    ImageView backColorPaletteButton;
    ImageView backMultiColorPaletteButton;
    TextView previewText;
    /**
     * Last text accepted from the dialog. A pattern tap puts it back on the preview, so before any
     * entry that tap shows "hello".
     */
    String lastText = "hello";
    /**
     * Solid colour returned as TEXT_COLOR. It changes only in applySolidColor, so it keeps the
     * last solid colour while a gradient or pattern is showing.
     */
    int textColor;
    /**
     * Position in AssetUtils.fontFileNames. Its default of 0 matches the font onCreate applies.
     */
    int typefaceIndex;
    /**
     * True while a gradient paints the preview. shaderIndex (0..13) then says which one, in the
     * order of the branches in applyGradientShader.
     */
    boolean shaderEnabled = false;
    int shaderIndex = 0;
    EditText inputEditText;
    /**
     * True while a tiled pattern paints the preview, and patternIndex is then a position in
     * AssetUtils.patterns. Neither index is reset when its flag clears, so an index is meaningful
     * only while its flag is true.
     */
    boolean patternEnabled = false;
    int patternIndex;
    /**
     * The solid and multi-colour palettes share the bottom area with the scroll strips, and
     * onClick switches these panels so that opening one hides the others.
     */
    LinearLayout colorPaletteLayout, multiColorPaletteLayout;
    /**
     * Strips filled in code: patterns by initPatternViews, solid swatches by initColorViews inside
     * colorScrollView, and fonts by initStyleViews.
     */
    HorizontalScrollView patternScrollView;
    HorizontalScrollView colorScrollView;
    HorizontalScrollView styleScrollView;

    AdRequest adRequest;

    ImageView multiColorSelectButton;
    ImageView addTextButton;
    ImageView setStyleButton;
    ImageView setColorButton;
    ImageView setPatternButton;
    ImageView rainbowColorButton;
    ImageView yellowOrangeColorButton;
    ImageView redBlueColorButton;
    ImageView orangePinkColorButton;
    ImageView tealGreyColorButton;
    ImageView cyanBlueColorButton;
    ImageView yellowGreenColorButton;
    ImageView ltBlueGreenColorButton;
    ImageView dpOrangeBlueGreyColorButton;
    ImageView dpOrangePurpleColorButton;
    ImageView tealPinkColorButton;
    ImageView purpleOrangeColorButton;
    ImageView tealLightBlueColorButton;
    ImageView cyanLightGreenColorButton;


    /**
     * Builds the screen. initViews must run first because the init methods add their strips to
     * scroll views it looks up. loadPatternList must run before initPatternViews, which draws one
     * thumbnail per list entry and would otherwise show none on a first visit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_addtext);
        initViews();
        activity = this;
        adRequest = new AdRequest.Builder().build();
        initStyleViews();
        initColorViews();
        loadPatternList();
        initPatternViews();

        // SET DEFAULT TEXT STYLE
        Typeface defaultTypeface = Typeface.createFromAsset(getAssets(), "style/" + AssetUtils.fontFileNames[0]);
        previewText.setTypeface(defaultTypeface);
        textColor = previewText.getCurrentTextColor();
    }

    /**
     * Looks up the views of activity_addtext and routes their clicks to onClick, including all
     * fourteen gradient buttons. Each cast assumes the layout holds that view type under the id;
     * otherwise a ClassCastException stops onCreate.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        confirmButton = (ImageView) findViewById(R.id.btn_confirm);
        colorPaletteLayout = (LinearLayout) findViewById(R.id.layout_colorplatteADDTEXT);
        multiColorPaletteLayout = (LinearLayout) findViewById(R.id.layout_multicolorplatteADDTEXT);
        backColorPaletteButton = (ImageView) findViewById(R.id.btn_backcolorplatterADDTEXT);
        backMultiColorPaletteButton = (ImageView) findViewById(R.id.btn_backmulticolorplatterADDTEXT);
        multiColorSelectButton = (ImageView) findViewById(R.id.btn_multicolorcolorselectADDTEXT);

        rainbowColorButton = (ImageView) findViewById(R.id.btn_rainbowcolorADDTEXT);
        yellowOrangeColorButton = (ImageView) findViewById(R.id.btn_yelloworangecolorADDTEXT);
        redBlueColorButton = (ImageView) findViewById(R.id.btn_redbluecolorADDTEXT);
        orangePinkColorButton = (ImageView) findViewById(R.id.btn_orangepinkcolorADDTEXT);
        tealGreyColorButton = (ImageView) findViewById(R.id.btn_tealgreycolorADDTEXT);
        cyanBlueColorButton = (ImageView) findViewById(R.id.btn_cyanbluecolorADDTEXT);
        yellowGreenColorButton = (ImageView) findViewById(R.id.btn_yellowgreencolorADDTEXT);
        ltBlueGreenColorButton = (ImageView) findViewById(R.id.btn_ltbluegreencolorADDTEXT);
        dpOrangeBlueGreyColorButton = (ImageView) findViewById(R.id.btn_dporangebluegreycolorADDTEXT);
        dpOrangePurpleColorButton = (ImageView) findViewById(R.id.btn_dporangepurplecolorADDTEXT);
        tealPinkColorButton = (ImageView) findViewById(R.id.btn_tealpinkcolorADDTEXT);
        purpleOrangeColorButton = (ImageView) findViewById(R.id.btn_purpleorangecolorADDTEXT);
        tealLightBlueColorButton = (ImageView) findViewById(R.id.btn_teallightbluecolorADDTEXT);
        cyanLightGreenColorButton = (ImageView) findViewById(R.id.btn_cyanlightgreencolorADDTEXT);

        rainbowColorButton.setOnClickListener(this);
        yellowOrangeColorButton.setOnClickListener(this);
        redBlueColorButton.setOnClickListener(this);
        orangePinkColorButton.setOnClickListener(this);
        tealGreyColorButton.setOnClickListener(this);
        cyanBlueColorButton.setOnClickListener(this);
        yellowGreenColorButton.setOnClickListener(this);
        ltBlueGreenColorButton.setOnClickListener(this);
        dpOrangeBlueGreyColorButton.setOnClickListener(this);
        dpOrangePurpleColorButton.setOnClickListener(this);
        tealPinkColorButton.setOnClickListener(this);
        purpleOrangeColorButton.setOnClickListener(this);
        tealLightBlueColorButton.setOnClickListener(this);
        cyanLightGreenColorButton.setOnClickListener(this);

        addTextButton = (ImageView) findViewById(R.id.btn_addnewtext);
        setStyleButton = (ImageView) findViewById(R.id.btn_setstyletext);
        setColorButton = (ImageView) findViewById(R.id.btn_setcolortext);
        setPatternButton = (ImageView) findViewById(R.id.btn_setpatterntext);
        previewText = (TextView) findViewById(R.id.txt_previewtext);
        patternScrollView = (HorizontalScrollView) findViewById(R.id.hscrollview_pattern);
        colorScrollView = (HorizontalScrollView) findViewById(R.id.hscrollview_color);
        styleScrollView = (HorizontalScrollView) findViewById(R.id.hscrollview_style);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        setStyleButton.setOnClickListener(this);
        setColorButton.setOnClickListener(this);
        setPatternButton.setOnClickListener(this);
        backColorPaletteButton.setOnClickListener(this);
        backMultiColorPaletteButton.setOnClickListener(this);
        multiColorSelectButton.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. The style, colour and pattern toolbar buttons each toggle their own
     * panel: when it is hidden they show it and hide the rest, and when it is shown they close it.
     * Swatches and font samples made in code use their own listeners, not this switch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // Shows a StartApp interstitial, then closes the screen.
                StartAppAd.showAd(this);
                finish();
                break;
            case R.id.btn_confirm:
                // The result carries the text and every style field. textColor is the preview's
                // own colour until a solid swatch is picked. The back button and system back set
                // no result, so the caller gets RESULT_CANCELED.
                Intent result = new Intent();
                result.putExtra("TEXT", previewText.getText().toString());
                result.putExtra("TEXT_COLOR", textColor);
                result.putExtra("TEXT_TYPEFACE_POS", typefaceIndex);
                result.putExtra("TEXT_PATTERN_POS", patternIndex);
                result.putExtra("TEXT_PATTERN_ENABLED", patternEnabled);
                result.putExtra("TEXT_SHADER_POS", shaderIndex);
                result.putExtra("TEXT_SHADER_ENABLED", shaderEnabled);
                setResult(Activity.RESULT_OK, result);
                StartAppAd.showAd(this);
                finish();
                break;

            case R.id.btn_setstyletext:
                if (styleScrollView.getVisibility() == View.GONE) {
                    patternScrollView.setVisibility(View.GONE);
                    colorPaletteLayout.setVisibility(View.GONE);
                    multiColorPaletteLayout.setVisibility(View.GONE);
                    styleScrollView.setVisibility(View.VISIBLE);
                } else {
                    styleScrollView.setVisibility(View.GONE);
                    colorPaletteLayout.setVisibility(View.GONE);
                    multiColorPaletteLayout.setVisibility(View.GONE);
                    patternScrollView.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_setcolortext:
                if (colorPaletteLayout.getVisibility() == View.GONE) {
                    colorPaletteLayout.setVisibility(View.VISIBLE);
                    multiColorPaletteLayout.setVisibility(View.GONE);
                    patternScrollView.setVisibility(View.GONE);
                    styleScrollView.setVisibility(View.GONE);
                } else {
                    // A second tap closes the colour, pattern and style strips and leaves the
                    // multi-colour panel as it is.
                    colorPaletteLayout.setVisibility(View.GONE);
                    patternScrollView.setVisibility(View.GONE);
                    styleScrollView.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_setpatterntext:
                if (patternScrollView.getVisibility() == View.GONE) {
                    patternScrollView.setVisibility(View.VISIBLE);
                    colorPaletteLayout.setVisibility(View.GONE);
                    multiColorPaletteLayout.setVisibility(View.GONE);
                    styleScrollView.setVisibility(View.GONE);
                } else {
                    patternScrollView.setVisibility(View.GONE);
                    colorPaletteLayout.setVisibility(View.GONE);
                    multiColorPaletteLayout.setVisibility(View.GONE);
                    styleScrollView.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_addnewtext:
                showAddTextDialog();
                break;

            // Closes only the solid palette and leaves the other panels as they are.
            case R.id.btn_backcolorplatterADDTEXT:
                colorPaletteLayout.setVisibility(View.GONE);
                break;

            case R.id.btn_backmulticolorplatterADDTEXT:
                // The two multi-colour buttons swap between the solid and multi-colour palettes,
                // and act only when the panel being left is visible. For example, choosing
                // multi-colour while the solid palette is hidden does nothing.
                if (multiColorPaletteLayout.getVisibility() == View.VISIBLE) {
                    multiColorPaletteLayout.setVisibility(View.GONE);
                    colorPaletteLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_multicolorcolorselectADDTEXT:
                if (colorPaletteLayout.getVisibility() == View.VISIBLE) {
                    colorPaletteLayout.setVisibility(View.GONE);
                    multiColorPaletteLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_rainbowcolorADDTEXT:
                // Each gradient button sets shaderEnabled before the call because
                // applyGradientShader does nothing while it is false. Its shaderIndex must equal
                // the matching branch in applyGradientShader, from 0 for rainbow up to 13 for cyan
                // and light green.
                shaderEnabled = true;
                shaderIndex = 0;
                applyGradientShader(shaderIndex);
                break;

            case R.id.btn_yelloworangecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 1;
                applyGradientShader(shaderIndex);
                break;

            case R.id.btn_redbluecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 2;
                applyGradientShader(shaderIndex);
                break;

            case R.id.btn_orangepinkcolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 3;
                applyGradientShader(shaderIndex);
                break;

            case R.id.btn_tealgreycolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 4;
                applyGradientShader(shaderIndex);
                break;

            case R.id.btn_cyanbluecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 5;
                applyGradientShader(shaderIndex);
                break;

            case R.id.btn_yellowgreencolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 6;
                applyGradientShader(shaderIndex);
                break;

            case R.id.btn_ltbluegreencolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 7;
                applyGradientShader(shaderIndex);
                break;

            case R.id.btn_dporangebluegreycolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 8;
                applyGradientShader(shaderIndex);
                break;

            case R.id.btn_dporangepurplecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 9;
                applyGradientShader(shaderIndex);
                break;

            case R.id.btn_tealpinkcolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 10;
                applyGradientShader(shaderIndex);
                break;

            case R.id.btn_purpleorangecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 11;
                applyGradientShader(shaderIndex);
                break;

            case R.id.btn_teallightbluecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 12;
                applyGradientShader(shaderIndex);
                break;

            case R.id.btn_cyanlightgreencolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 13;
                applyGradientShader(shaderIndex);
                break;

        }
    }

    /**
     * Fills styleScrollView with one sample word per font file, each drawn in its own font, so the
     * list length follows AssetUtils.fontFileNames. The row is attached only after the loop, so a
     * font that fails to load aborts the loop, the catch prints the error, and the strip stays
     * empty.
     */
    @SuppressLint("ResourceAsColor")
    private void initStyleViews() {
        try {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            for (int i = 0; i < AssetUtils.fontFileNames.length; i++) {
                TextView textView = new TextView(this);
                layout.addView(textView);
                textView.setText("Style");
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(24);
                // Fonts are read from the asset folder "style/". The same path is built in
                // onCreate and in the tap handler below, so all three must change together.
                Typeface style = Typeface.createFromAsset(getAssets(), "style/" + AssetUtils.fontFileNames[i]);
                textView.setTypeface(style);
                textView.setPadding(20, 8, 20, 8);
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The index is copied into a final local so each listener keeps its own position.
                // typefaceIndex indexes AssetUtils.fontFileNames.
                final int position = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        typefaceIndex = position;
                        // Loads the font from assets again on each tap instead of reusing the
                        // Typeface made for the sample.
                        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + AssetUtils.fontFileNames[position]));
                    }
                });
            }
            styleScrollView.addView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one tinted tile per colour in ColorPalettes.getSolidColors inside colorScrollView. An
     * empty list leaves the strip empty.
     */
    private void initColorViews() {
        try {
            if (!ColorPalettes.getSolidColors().isEmpty()) {
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < ColorPalettes.getSolidColors().size(); i++) {
                    final ImageView imageView = new ImageView(this);
                    // The view id equals the swatch's position, 0 for the first colour.
                    imageView.setId(i);
                    // The tag carries the colour itself, and the listener reads it back from the
                    // clicked view instead of capturing the loop index.
                    imageView.setTag(ColorPalettes.getSolidColors().get(i));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageResource(R.drawable.img_color);
                    // MULTIPLY multiplies the pixels of img_color by the swatch colour, so the
                    // drawable's white areas take exactly that colour.
                    imageView.setColorFilter(new PorterDuffColorFilter(ColorPalettes.getSolidColors().get(i), PorterDuff.Mode.MULTIPLY));
                    layout.addView(imageView);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int color = (int) v.getTag();
                            applySolidColor(color);
                        }
                    });
                }
                colorScrollView.addView(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the preview to a plain colour. When a gradient or pattern is on, the paint's shader
     * is removed first, because a shader on the paint takes precedence over the text colour and
     * the new colour would not show. Both flags are cleared, but their indexes keep their old
     * values. For example, gradient 3 followed by a red swatch returns shaderIndex 3 with
     * TEXT_SHADER_ENABLED false.
     */
    private void applySolidColor(int color) {
        try {
            if (shaderEnabled || patternEnabled) {
                previewText.getPaint().setShader(null);
                previewText.setTextColor(color);
                textColor = color;
                shaderEnabled = false;
                patternEnabled = false;
            } else {
                previewText.setTextColor(color);
                textColor = color;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the pattern strip from AssetUtils.patterns, one thumbnail per entry, so it depends on
     * loadPatternList having run. Each thumbnail comes from AssetUtils.decodeScaled called with 90
     * and 90 and sits in a 100 by 100 pixel cell. Only a tap decodes the full-size bitmap.
     */
    private void initPatternViews() {
        try {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < AssetUtils.patterns.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(AssetUtils.decodeScaled(getResources(), AssetUtils.patterns.get(i).getIndex(), 90, 90));
                layout.addView(imageView);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                final int position = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-sets the current text so the preview refreshes, then replaces it with
                        // lastText. After a pattern tap the preview therefore shows the last
                        // accepted dialog text, or "hello" before any.
                        setPreviewText(previewText.getText().toString());
                        previewText.setText(lastText);
                        // Decodes the full-resolution bitmap on every tap. REPEAT in both
                        // directions tiles it, so text larger than one tile is still covered.
                        Bitmap patternBitmap = BitmapFactory.decodeResource(getResources(), AssetUtils.patterns.get(position).getIndex());
                        BitmapShader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        previewText.getPaint().setShader(shader);
                        patternIndex = position;
                        patternEnabled = true;
                        // Clearing shaderEnabled keeps the two paint modes exclusive. shaderIndex
                        // keeps its old value.
                        shaderEnabled = false;
                    }
                });
            }
            patternScrollView.addView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives StartApp the first look at the back press, then lets the activity close normally.
     */
    @Override
    public void onBackPressed() {
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
        finish();
    }

    /**
     * Fills the static AssetUtils.patterns list with the fifty-two pattern drawables only when it
     * is empty, so reopening the screen adds no duplicates. The order fixes the meaning of
     * TEXT_PATTERN_POS: position 0 is pattern1 and position 51 is pattern52, and whatever reads
     * that extra must use the same list.
     */
    private void loadPatternList() {
        try {
            if (AssetUtils.patterns.isEmpty()) {
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern1));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern2));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern3));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern4));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern5));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern6));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern7));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern8));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern9));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern10));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern11));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern12));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern13));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern14));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern15));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern16));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern17));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern18));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern19));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern20));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern21));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern22));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern23));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern24));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern25));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern26));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern27));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern28));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern29));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern30));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern31));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern32));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern33));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern34));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern35));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern36));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern37));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern38));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern39));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern40));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern41));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern42));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern43));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern44));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern45));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern46));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern47));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern48));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern49));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern50));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern51));
                AssetUtils.patterns.add(new ShapeIndex(R.drawable.pattern52));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog asking for new text. OK copies it to the preview and lastText, and CANCEL
     * closes the dialog without changes.
     */
    private void showAddTextDialog() {
        try {
            View dialogLayout = LayoutInflater.from(this).inflate(R.layout.addtext_edittext, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
            builder.setTitle("Add New Text");
            builder.setView(dialogLayout);
            // inputEditText is a field reassigned each time the dialog opens, and the OK handler
            // reads the field rather than a local. After the retry below, the field already points
            // at the new dialog's input, which is why setError runs after showAddTextDialog and
            // not before.
            inputEditText = (EditText) dialogLayout.findViewById(R.id.edt_addtext);
            inputEditText.requestFocus();
            inputEditText.setHint("Enter Text");
            inputEditText.setTextColor(Color.parseColor("#4d6571"));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the exact empty string is refused. Input made only of spaces is
                    // accepted as the new text.
                    String inputText = inputEditText.getText().toString();
                    // Empty input opens a fresh dialog, whose field shows the error. The preview
                    // and lastText keep their previous values.
                    if (inputText.equals("")) {
                        showAddTextDialog();
                        inputEditText.setError("* Text Required");
                    } else {
                        previewText.setText(inputText);
                        lastText = inputText;
                    }
                }
            });
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies gradient number index (0..13) to the preview text, in place of any pattern. It
     * does nothing unless shaderEnabled is true, so every caller sets the flag before calling.
     */
    public void applyGradientShader(int index) {
        // Stays empty for an index outside 0..13. LinearGradient needs at least two colours, so
        // such an index ends in an exception that the catch prints. By then patternEnabled is
        // already false, and the preview's paint is unchanged.
        int[] colors = new int[0];
        try {
            if (shaderEnabled) {
                patternEnabled = false;
                if (index == 0) {
                    colors = ColorPalettes.getRainbowGradient();
                } else if (index == 1) {
                    colors = ColorPalettes.getYellowOrangeGradient();
                } else if (index == 2) {
                    colors = ColorPalettes.getRedBlueGradient();
                } else if (index == 3) {
                    colors = ColorPalettes.getOrangePinkGradient();
                } else if (index == 4) {
                    colors = ColorPalettes.getTealGreyGradient();
                } else if (index == 5) {
                    colors = ColorPalettes.getCyanBlueGradient();
                } else if (index == 6) {
                    colors = ColorPalettes.getYellowGreenGradient();
                } else if (index == 7) {
                    colors = ColorPalettes.getLtBlueGreenGradient();
                } else if (index == 8) {
                    colors = ColorPalettes.getDpOrangeBlueGreyGradient();
                } else if (index == 9) {
                    colors = ColorPalettes.getDpOrangePurpleGradient();
                } else if (index == 10) {
                    colors = ColorPalettes.getTealPinkGradient();
                } else if (index == 11) {
                    colors = ColorPalettes.getPurpleOrangeGradient();
                } else if (index == 12) {
                    colors = ColorPalettes.getTealLightBlueGradient();
                } else if (index == 13) {
                    colors = ColorPalettes.getCyanLightGreenGradient();
                }
                // The gradient runs vertically from y 0 to 150 pixels in the text's coordinates,
                // and MIRROR reflects it beyond that range. On taller text the colours therefore
                // run back and forth every 150 pixels: top to bottom over 0..150, then bottom to
                // top over 150..300.
                Shader textShader = new LinearGradient(0, 0, 0, 150, colors,
                        null, Shader.TileMode.MIRROR);
                Matrix matrix = new Matrix();
                // setRotate with no pivot turns the gradient 180 degrees about the origin of the
                // text's coordinates.
                matrix.setRotate(180);
                textShader.setLocalMatrix(matrix);
                previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, previewText.getPaint());
                // Re-setting the same text makes the TextView lay out and redraw, so the new
                // shader shows at once.
                setPreviewText(previewText.getText().toString());
                previewText.getPaint().setShader(textShader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the given text, or, for an empty string, sets the preview's current text again. Both
     * callers in this class pass the current text, so the content never changes and the call only
     * makes the preview lay out and draw again.
     */
    private void setPreviewText(String text) {
        try {
            if (!text.equals("")) {
                previewText.setText(text);
            } else {
                String textStr = previewText.getText().toString();
                previewText.setText(textStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
