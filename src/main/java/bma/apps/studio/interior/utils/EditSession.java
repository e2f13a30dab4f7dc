/*
 * Keeps the interior editor's state in static fields that live for the whole process and are
 * shared by every screen.
 */
package bma.apps.studio.interior.utils;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.interior.ShapeUtils.ShapeItem;

/**
 * The interior editor's state: its photos (three at most) and the finished picture.
 */
public class EditSession {

    public static ArrayList<ShapeItem> shapeItems = new ArrayList<>();

    public static Bitmap finalImage;

    /**
     * Same array as AssetUtils.fontFileNames, not a copy.
     */
    public static String[] fontNames = AssetUtils.fontFileNames;

    public static Bitmap mergeLayouts(View editLayout, View stickerLayout) {
        return AssetUtils.captureLayouts(editLayout, stickerLayout);
    }
}
