/*
 * Keeps the snow hill editor's state in static fields that live for the whole process and are
 * shared by every screen.
 */
package bma.apps.studio.snowhill.utils;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.snowhill.ShapeUtils.ShapeItem;

/**
 * The snow hill editor's state: its photos (three at most) and the finished picture.
 */
public class AppState {

    public static ArrayList<ShapeItem> shapeItems = new ArrayList<>();

    public static Bitmap finalBitmap;

    /**
     * Same array as AssetUtils.fontFileNames, not a copy.
     */
    public static String[] fontFiles = AssetUtils.fontFileNames;

    public static Bitmap captureLayouts(View editLayout, View stickerLayout) {
        return AssetUtils.captureLayouts(editLayout, stickerLayout);
    }
}
