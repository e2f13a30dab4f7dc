/*
 * Keeps the beach editor's shapes and finished picture in static fields read across screens.
 * fontNames is the fruit fontFileNames array itself, and captureLayers simply calls
 * AssetUtils.captureLayouts.
 */
package bma.apps.studio.beach.utils;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.beach.ShapeUtils.ShapeItem;

/**
 * The beach editor's state: its photos (three at most) and the finished picture.
 */
public class ShapeStore {

    public static ArrayList<ShapeItem> shapeItems = new ArrayList<>();

    public static Bitmap mergedBitmap;

    public static String[] fontNames = AssetUtils.fontFileNames;

    public static Bitmap captureLayers(View editLayout, View stickerLayout) {
        return AssetUtils.captureLayouts(editLayout, stickerLayout);
    }
}
