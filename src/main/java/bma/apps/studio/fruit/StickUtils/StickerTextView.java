/*
 * A text sticker built on StickerView. The constructor swaps the content for an auto-sizing text
 * view, and the setters change that view's text, colour and font, or put a shader on its paint so
 * the letters show a tiled picture or a gradient instead of the plain colour.
 */
package bma.apps.studio.fruit.StickUtils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.fruit.utils.ColorPalettes;

/**
 * A text sticker, styled as the add-text screen shows it: a colour, a font, and a pattern or a
 * gradient over the letters.
 */
public class StickerTextView extends StickerView {

    /**
     * This view replaces the inflated content as contentView, so opacity set with the shared seek
     * bar applies to the text.
     */
    private final TextView textView;

    public StickerTextView(Context context, SeekBar opacitySeekBar, LinearLayout opacityPanel,
                           LinearLayout mainToolbar, LinearLayout frameMenu, LinearLayout effectMenu) {
        super(context, opacitySeekBar, opacityPanel, mainToolbar, frameMenu, effectMenu);
        textView = new AppCompatTextView(context);
        textView.setGravity(Gravity.CENTER);
        // The letters take the largest size at which the whole text fits the sticker's box.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 1, 112, 1,
                TypedValue.COMPLEX_UNIT_SP);
        // setContent gives the text view the old content's place, id and layout params.
        setContent(textView);
    }

    public void settext(String text) {
        textView.setText(text);
    }

    public void settextcolor(int color) {
        textView.setTextColor(color);
    }

    public void settypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    /** Tiles pattern patternPosition of AssetUtils.patterns over the letters, when enabled. */
    public void setshader(int patternPosition, boolean enabled) {
        // When enabled is false nothing changes, so any earlier pattern or gradient stays on the
        // paint.
        if (enabled) {
            // getIndex is read as a drawable resource id, and the decoded picture repeats across
            // and down the letters.
            textView.getPaint().setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(),
                    AssetUtils.patterns.get(patternPosition).getIndex()),
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    /** Lays gradient index (0..13) of ColorPalettes over the letters, when enabled. */
    public void setColorCombinationShaderAddText(int index, boolean enabled) {
        if (enabled) {
            // The colours are spread evenly from y 0 to y 150 pixels because positions is null,
            // and MIRROR reflects them back and forth beyond that range.
            Shader shader = new LinearGradient(0, 0, 0, 150, ColorPalettes.getGradient(index), null,
                    Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            // A half turn about the origin, applied through the shader's local matrix.
            matrix.setRotate(180);
            shader.setLocalMatrix(matrix);
            textView.setLayerType(View.LAYER_TYPE_SOFTWARE, textView.getPaint());
            textView.getPaint().setShader(shader);
        }
    }
}
