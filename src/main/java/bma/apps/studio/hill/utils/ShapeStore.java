/*
 * Keeps the hill editor's state in static fields that live for the whole process and are shared by
 * every screen.
 */
package bma.apps.studio.hill.utils;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.hill.ShapeUtils.ShapeItem;

/**
 * The hill editor's state: its photos (three at most) and the finished picture.
 */
public class ShapeStore {

    public static ArrayList<ShapeItem> shapes = new ArrayList<>();

    public static Bitmap finalBitmap;

    /**
     * Same array as AssetUtils.fontFileNames, not a copy.
     */
    public static String[] fontNames = AssetUtils.fontFileNames;

    public static Bitmap combineLayouts(View editLayout, View stickerLayout) {
        return AssetUtils.captureLayouts(editLayout, stickerLayout);
    }
}
