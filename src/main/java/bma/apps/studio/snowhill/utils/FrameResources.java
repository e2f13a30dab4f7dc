/*
 * Lists the snow hill theme's drawables as static arrays. It owns only its frame arrays and takes
 * the mask and smiley arrays from the fruit FrameResources by reference, so those entries are
 * shared with every theme.
 */
package bma.apps.studio.snowhill.utils;

import android.graphics.Bitmap;

import bma.apps.studio.leaf.R;

/**
 * The snow hill theme's frames; the masks and smileys are the ones every theme shares.
 */
public class FrameResources {

    /** The photo picked on the main screen; the editor's first shape. */
    public static Bitmap capturedBitmap;

    public static Integer[] frameImageResIds = {R.drawable.snowhill_frame1, R.drawable.snowhill_frame2};
    /**
     * Aliases frameImageResIds, so both names index one array.
     */
    public static Integer[] frameLabelResIds = frameImageResIds;
    /**
     * Holds the snowhill_thumb drawables, while frameBackgroundResIds holds the snowhill_bg ones.
     */
    public static Integer[] frameThumbResIds = {R.drawable.snowhill_thumb1, R.drawable.snowhill_thumb2};
    public static Integer[] frameBackgroundResIds = {R.drawable.snowhill_bg1, R.drawable.snowhill_bg2};

    public static Integer[] maskThumbResIds = bma.apps.studio.fruit.utils.FrameResources.maskThumbnailIds;
    public static Integer[] maskLockFlags = bma.apps.studio.fruit.utils.FrameResources.lockFlags;
    /**
     * Points at the fruit frameOverlayImages, and frameOverlayResIds at the fruit maskImages; each
     * holds two entries read by the same index as maskThumbResIds.
     */
    public static Integer[] frameMaskResIds = bma.apps.studio.fruit.utils.FrameResources.frameOverlayImages;
    public static Integer[] frameOverlayResIds = bma.apps.studio.fruit.utils.FrameResources.maskImages;

    /**
     * Groups 1 to 8 point at fruit smileySet1 to smileySet8, in that order.
     */
    public static Integer[] smileyGroup1 = bma.apps.studio.fruit.utils.FrameResources.smileySet1;
    public static Integer[] smileyGroup2 = bma.apps.studio.fruit.utils.FrameResources.smileySet2;
    public static Integer[] smileyGroup3 = bma.apps.studio.fruit.utils.FrameResources.smileySet3;
    public static Integer[] smileyGroup4 = bma.apps.studio.fruit.utils.FrameResources.smileySet4;
    public static Integer[] smileyGroup5 = bma.apps.studio.fruit.utils.FrameResources.smileySet5;
    public static Integer[] smileyGroup6 = bma.apps.studio.fruit.utils.FrameResources.smileySet6;
    public static Integer[] smileyGroup7 = bma.apps.studio.fruit.utils.FrameResources.smileySet7;
    public static Integer[] smileyGroup8 = bma.apps.studio.fruit.utils.FrameResources.smileySet8;
}
