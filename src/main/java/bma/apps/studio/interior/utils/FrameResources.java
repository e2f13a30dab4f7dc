/*
 * Lists the interior theme's drawables as static arrays. It owns only its frame arrays and takes
 * the mask and smiley arrays from the fruit FrameResources by reference, so those entries are
 * shared with every theme and change with them.
 */
package bma.apps.studio.interior.utils;

import android.graphics.Bitmap;

import bma.apps.studio.leaf.R;

/**
 * The interior theme's frames; the masks and smileys are the ones every theme shares.
 */
public class FrameResources {

    /** The photo picked on the main screen; the editor's first shape. */
    public static Bitmap capturedBitmap;

    public static Integer[] frameImages = {R.drawable.interior_frame1, R.drawable.interior_frame2};
    /**
     * Aliases frameImages, so both names index one array.
     */
    public static Integer[] galleryThumbnails = frameImages;
    /**
     * Holds the interior_thumb drawables, while maskFrames holds the interior_bg ones.
     */
    public static Integer[] galleryBackgrounds = {R.drawable.interior_thumb1, R.drawable.interior_thumb2};
    public static Integer[] maskFrames = {R.drawable.interior_bg1, R.drawable.interior_bg2};

    /**
     * These four point at the fruit mask arrays, which hold two entries each and are read together
     * by one index; maskEnabledFlags is the fruit lockFlags array itself.
     */
    public static Integer[] maskThumbnails = bma.apps.studio.fruit.utils.FrameResources.maskThumbnailIds;
    public static Integer[] maskEnabledFlags = bma.apps.studio.fruit.utils.FrameResources.lockFlags;
    public static Integer[] shapeMasks = bma.apps.studio.fruit.utils.FrameResources.maskImages;
    public static Integer[] shapeFrames = bma.apps.studio.fruit.utils.FrameResources.frameOverlayImages;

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
