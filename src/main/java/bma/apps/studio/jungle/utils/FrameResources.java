/*
 * Lists the jungle theme's drawables as static arrays. It owns only its frame arrays and takes the
 * mask and smiley arrays from the fruit FrameResources by reference, so those entries are shared
 * with every theme.
 */
package bma.apps.studio.jungle.utils;

import android.graphics.Bitmap;

import bma.apps.studio.leaf.R;

/**
 * The jungle theme's frames; the masks and smileys are the ones every theme shares.
 */
public class FrameResources {

    /** The photo picked on the main screen; the editor's first shape. */
    public static Bitmap capturedBitmap;

    public static Integer[] frameDrawableIds = {R.drawable.jungle_frame1, R.drawable.jungle_frame2};
    /**
     * Aliases frameDrawableIds, so both names index one array.
     */
    public static Integer[] frameLabels = frameDrawableIds;
    /**
     * Holds the jungle_thumb drawables, while frameBorderIds holds the jungle_bg ones.
     */
    public static Integer[] frameBackgroundIds = {R.drawable.jungle_thumb1, R.drawable.jungle_thumb2};
    public static Integer[] frameBorderIds = {R.drawable.jungle_bg1, R.drawable.jungle_bg2};

    public static Integer[] maskThumbnailIds = bma.apps.studio.fruit.utils.FrameResources.maskThumbnailIds;
    public static Integer[] maskUnlockedFlags = bma.apps.studio.fruit.utils.FrameResources.lockFlags;
    /**
     * Points at the fruit frameOverlayImages, and maskOverlayIds at the fruit maskImages; each
     * holds two entries read by the same index as maskThumbnailIds.
     */
    public static Integer[] maskShapeIds = bma.apps.studio.fruit.utils.FrameResources.frameOverlayImages;
    public static Integer[] maskOverlayIds = bma.apps.studio.fruit.utils.FrameResources.maskImages;

    /**
     * Sets 1 to 8 point at fruit smileySet1 to smileySet8, in that order.
     */
    public static Integer[] smileyIds1 = bma.apps.studio.fruit.utils.FrameResources.smileySet1;
    public static Integer[] smileyIds2 = bma.apps.studio.fruit.utils.FrameResources.smileySet2;
    public static Integer[] smileyIds3 = bma.apps.studio.fruit.utils.FrameResources.smileySet3;
    public static Integer[] smileyIds4 = bma.apps.studio.fruit.utils.FrameResources.smileySet4;
    public static Integer[] smileyIds5 = bma.apps.studio.fruit.utils.FrameResources.smileySet5;
    public static Integer[] smileyIds6 = bma.apps.studio.fruit.utils.FrameResources.smileySet6;
    public static Integer[] smileyIds7 = bma.apps.studio.fruit.utils.FrameResources.smileySet7;
    public static Integer[] smileyIds8 = bma.apps.studio.fruit.utils.FrameResources.smileySet8;
}
