/*
 * Static state passed between the fruit editor's screens, plus the layer capture and scaled decode
 * used by every theme. Other themes point their font arrays at fontFileNames and their capture at
 * captureLayouts.
 */
package bma.apps.studio.fruit.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

import bma.apps.studio.fruit.ShapeUtils.ShapeIndex;
import bma.apps.studio.fruit.ShapeUtils.ShapeItem;

/**
 * State shared by the fruit editor's screens, and the helpers that every editor uses.
 */
public class AssetUtils {

    /** The photos placed in the editor (three at most). */
    public static ArrayList<ShapeItem> shapeItems = new ArrayList<>();

    /** The finished picture, handed from the editor to FinalActivity. */
    public static Bitmap resultBitmap;

    /** The text fonts, files under assets/style/. */
    public static String[] fontFileNames = {"mono.ttf", "serif_italic.ttf", "serif_bold.ttf"};

    /** The text patterns, filled by the add-text screen. */
    public static ArrayList<ShapeIndex> patterns = new ArrayList<>();

    /**
     * Draws the edit layer and the sticker layer over it into one bitmap of the edit layer's size.
     */
    public static Bitmap captureLayouts(View editLayout, View stickerLayout) {
        // The bitmap is sized by the edit layer, so that layer must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(editLayout.getWidth(), editLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        editLayout.draw(canvas);
        // Drawn second, so the stickers lie over the photos; both layers are drawn from the
        // bitmap's top-left corner.
        stickerLayout.draw(canvas);
        return bitmap;
    }

    /** Decodes a drawable resource at the given size. */
    public static Bitmap decodeScaled(Resources resources, int resId, int width, int height) {
        // The full-size image is decoded first and then resized, with filtering on for smoother
        // scaling.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, resId), width,
                height, true);
    }
}
