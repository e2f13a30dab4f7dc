/*
 * Keeps the air balloon editor's state in static fields that outlive any one screen. The fonts
 * array and the layer capture come straight from the fruit AssetUtils.
 */
package bma.apps.studio.airballon.utils;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.airballon.ShapeUtils.ShapeItem;

/**
 * The air balloon editor's state: its photos (three at most) and the finished picture.
 */
public class AppState {

    public static ArrayList<ShapeItem> shapeItems = new ArrayList<>();

    /**
     * Read by this theme's FinalActivity as the picture to show and save.
     */
    public static Bitmap finalImage;

    public static String[] fontFiles = AssetUtils.fontFileNames;

    public static Bitmap captureLayers(View editLayout, View stickerLayout) {
        return AssetUtils.captureLayouts(editLayout, stickerLayout);
    }
}
