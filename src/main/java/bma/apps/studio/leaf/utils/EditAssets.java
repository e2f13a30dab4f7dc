/*
 * Lists the leaf theme's drawables as static arrays. It owns only its frame arrays and takes the
 * mask and smiley arrays from the fruit FrameResources by reference, so those entries are shared
 * with every theme and change with them.
 */
package bma.apps.studio.leaf.utils;

import android.graphics.Bitmap;

import bma.apps.studio.leaf.R;

/**
 * The leaf theme's frames; the masks and smileys are the ones every theme shares.
 */
public class EditAssets {

    /** The photo picked on the main screen; the editor's first shape. */
    public static Bitmap capturedShape;

    public static Integer[] frameImages = {R.drawable.leaf_frame1, R.drawable.leaf_frame2};
    /**
     * Aliases frameImages, so both names index one array.
     */
    public static Integer[] galleryExtraIds = frameImages;
    /**
     * Holds the leaf_thumb drawables, while frameBackgroundResIds holds the leaf_bg ones.
     */
    public static Integer[] galleryFrameBackgrounds = {R.drawable.leaf_thumb1, R.drawable.leaf_thumb2};
    public static Integer[] frameBackgroundResIds = {R.drawable.leaf_bg1, R.drawable.leaf_bg2};

    /**
     * These four point at the fruit mask arrays, which hold two entries each and are read together
     * by one index; maskUnlockFlags is the fruit lockFlags array itself.
     */
    public static Integer[] maskThumbnails = bma.apps.studio.fruit.utils.FrameResources.maskThumbnailIds;
    public static Integer[] maskUnlockFlags = bma.apps.studio.fruit.utils.FrameResources.lockFlags;
    public static Integer[] maskResIds = bma.apps.studio.fruit.utils.FrameResources.maskImages;
    public static Integer[] overlayResIds = bma.apps.studio.fruit.utils.FrameResources.frameOverlayImages;

    /**
     * Categories 1 to 8 point at fruit smileySet1 to smileySet8, in that order.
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
