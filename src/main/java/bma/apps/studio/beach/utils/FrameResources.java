/*
 * Static resource tables for the beach theme. It has two frames with their own thumbnails and
 * backgrounds, while the mask and sticker tables are the very same array objects as the fruit
 * FrameResources ones, so changing an element in either place changes both.
 */
package bma.apps.studio.beach.utils;

import android.graphics.Bitmap;

import bma.apps.studio.leaf.R;

/**
 * The beach theme's frames; the masks and smileys are the ones every theme shares.
 */
public class FrameResources {

    /** The photo picked on the main screen; the editor's first shape. */
    public static Bitmap capturedBitmap;

    public static Integer[] frameImages = {R.drawable.beach_frame1, R.drawable.beach_frame2};
    /**
     * frameIds is the same array as frameImages, not a copy.
     */
    public static Integer[] frameIds = frameImages;
    public static Integer[] frameBackgroundIds = {R.drawable.beach_thumb1, R.drawable.beach_thumb2};
    public static Integer[] maskBackgroundIds = {R.drawable.beach_bg1, R.drawable.beach_bg2};

    public static Integer[] maskThumbnailIds = bma.apps.studio.fruit.utils.FrameResources.maskThumbnailIds;
    public static Integer[] maskEnabledFlags = bma.apps.studio.fruit.utils.FrameResources.lockFlags;
    /**
     * maskFrameIds aliases the fruit frameOverlayImages, and maskOverlayIds aliases the fruit
     * maskImages.
     */
    public static Integer[] maskFrameIds = bma.apps.studio.fruit.utils.FrameResources.frameOverlayImages;
    public static Integer[] maskOverlayIds = bma.apps.studio.fruit.utils.FrameResources.maskImages;

    /**
     * stickerSet1 to stickerSet8 are the fruit smiley sets in order, the ones SmileyActivity
     * numbers "1" to "8".
     */
    public static Integer[] stickerSet1 = bma.apps.studio.fruit.utils.FrameResources.smileySet1;
    public static Integer[] stickerSet2 = bma.apps.studio.fruit.utils.FrameResources.smileySet2;
    public static Integer[] stickerSet3 = bma.apps.studio.fruit.utils.FrameResources.smileySet3;
    public static Integer[] stickerSet4 = bma.apps.studio.fruit.utils.FrameResources.smileySet4;
    public static Integer[] stickerSet5 = bma.apps.studio.fruit.utils.FrameResources.smileySet5;
    public static Integer[] stickerSet6 = bma.apps.studio.fruit.utils.FrameResources.smileySet6;
    public static Integer[] stickerSet7 = bma.apps.studio.fruit.utils.FrameResources.smileySet7;
    public static Integer[] stickerSet8 = bma.apps.studio.fruit.utils.FrameResources.smileySet8;
}
