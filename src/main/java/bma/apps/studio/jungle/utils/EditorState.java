/*
 * Keeps the jungle editor's state in static fields that live for the whole process and are shared
 * by every screen.
 */
package bma.apps.studio.jungle.utils;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.jungle.ShapeUtils.ShapeItem;

/**
 * The jungle editor's state: its photos (three at most) and the finished picture.
 */
public class EditorState {

    public static ArrayList<ShapeItem> shapeItems = new ArrayList<>();

    public static Bitmap finalBitmap;

    /**
     * Same array as AssetUtils.fontFileNames, not a copy.
     */
    public static String[] fontFiles = AssetUtils.fontFileNames;

    public static Bitmap composeLayers(View editLayout, View stickerLayout) {
        return AssetUtils.captureLayouts(editLayout, stickerLayout);
    }
}
