/*
 * Static resource tables for the air balloon theme. It has two frames with their own thumbnails
 * and backgrounds, while every mask and smiley table is the very same array object as the fruit
 * FrameResources one, so changing an element in either place changes both.
 */
package bma.apps.studio.airballon.utils;

import android.graphics.Bitmap;

import bma.apps.studio.leaf.R;

/**
 * The air balloon theme's frames; the masks and smileys are the ones every theme shares.
 */
public class FrameAssets {

    /** The photo picked on the main screen; the editor's first shape. */
    public static Bitmap capturedBitmap;

    /**
     * The two frame drawables of this theme.
     */
    public static Integer[] frameResources = {R.drawable.airballon_frame1, R.drawable.airballon_frame2};
    /**
     * The same array as frameResources, so the gallery thumbnails are the full frame drawables.
     */
    public static Integer[] galleryThumbIds = frameResources;
    public static Integer[] galleryBackgroundIds = {R.drawable.airballon_thumb1, R.drawable.airballon_thumb2};
    public static Integer[] frameBackgrounds = {R.drawable.airballon_bg1, R.drawable.airballon_bg2};

    public static Integer[] maskThumbIds = bma.apps.studio.fruit.utils.FrameResources.maskThumbnailIds;
    public static Integer[] maskUnlockFlags = bma.apps.studio.fruit.utils.FrameResources.lockFlags;
    /**
     * shapeResIds aliases the fruit maskImages, and overlayResIds aliases the fruit
     * frameOverlayImages.
     */
    public static Integer[] shapeResIds = bma.apps.studio.fruit.utils.FrameResources.maskImages;
    public static Integer[] overlayResIds = bma.apps.studio.fruit.utils.FrameResources.frameOverlayImages;

    /**
     * The eight categories are the fruit smiley sets in order, so the category SmileyActivity
     * numbers "n" is smileyCategoryn here.
     */
    public static Integer[] smileyCategory1 = bma.apps.studio.fruit.utils.FrameResources.smileySet1;
    public static Integer[] smileyCategory2 = bma.apps.studio.fruit.utils.FrameResources.smileySet2;
    public static Integer[] smileyCategory3 = bma.apps.studio.fruit.utils.FrameResources.smileySet3;
    public static Integer[] smileyCategory4 = bma.apps.studio.fruit.utils.FrameResources.smileySet4;
    public static Integer[] smileyCategory5 = bma.apps.studio.fruit.utils.FrameResources.smileySet5;
    public static Integer[] smileyCategory6 = bma.apps.studio.fruit.utils.FrameResources.smileySet6;
    public static Integer[] smileyCategory7 = bma.apps.studio.fruit.utils.FrameResources.smileySet7;
    public static Integer[] smileyCategory8 = bma.apps.studio.fruit.utils.FrameResources.smileySet8;
}
