/*
 * Keeps the leaf editor's state in static fields that live for the whole process and are shared by
 * every screen.
 */
package bma.apps.studio.leaf.utils;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.leaf.ShapeUtils.ShapeItem;

/**
 * The leaf editor's state: its photos (three at most) and the finished picture.
 */
public class EditState {

    public static ArrayList<ShapeItem> shapeItems = new ArrayList<>();

    public static Bitmap finalImage;

    /**
     * Same array as AssetUtils.fontFileNames, not a copy.
     */
    public static String[] fontPaths = AssetUtils.fontFileNames;

    public static Bitmap captureLayouts(View editLayout, View stickerLayout) {
        return AssetUtils.captureLayouts(editLayout, stickerLayout);
    }
}
