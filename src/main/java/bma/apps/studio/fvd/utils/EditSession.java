/*
 * Keeps the fvd editor's state in static fields that live for the whole process and are shared by
 * every screen.
 */
package bma.apps.studio.fvd.utils;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.fvd.ShapeUtils.ShapeData;

/**
 * The fvd editor's state: its photos (three at most) and the finished picture.
 */
public class EditSession {

    public static ArrayList<ShapeData> shapeDataList = new ArrayList<>();

    public static Bitmap sessionBitmap;

    /**
     * Same array as AssetUtils.fontFileNames, not a copy.
     */
    public static String[] fontNames = AssetUtils.fontFileNames;

    public static Bitmap captureLayouts(View editLayout, View stickerLayout) {
        return AssetUtils.captureLayouts(editLayout, stickerLayout);
    }
}
