/*
 * Lists the hill theme's drawables as static arrays. It owns its frame arrays and flags, and takes
 * the mask and smiley arrays from the fruit FrameResources by reference, so those are shared with
 * every theme.
 */
package bma.apps.studio.hill.utils;

import android.graphics.Bitmap;

import bma.apps.studio.leaf.R;

/**
 * The hill theme's frames; the masks and smileys are the ones every theme shares.
 */
public class AssetRegistry {

    /** The photo picked on the main screen; the editor's first shape. */
    public static Bitmap selectedPhoto;

    public static Integer[] frames = {R.drawable.hill_frame1, R.drawable.hill_frame2};
    /**
     * Its own array, not the shared fruit lockFlags, so changing it affects only the hill frames.
     */
    public static Integer[] galleryFrameFlags = {1, 1};
    public static Integer[] galleryFrameThumbs = {R.drawable.hill_thumb1, R.drawable.hill_thumb2};
    /**
     * Holds the hill_bg drawables; the thumbnails are in galleryFrameThumbs.
     */
    public static Integer[] maskFrameBackgrounds = {R.drawable.hill_bg1, R.drawable.hill_bg2};

    /**
     * These four point at the fruit mask arrays, which hold two entries each and are read together
     * by one index; maskFrameFlags is the fruit lockFlags array itself.
     */
    public static Integer[] maskFrameThumbs = bma.apps.studio.fruit.utils.FrameResources.maskThumbnailIds;
    public static Integer[] maskFrameFlags = bma.apps.studio.fruit.utils.FrameResources.lockFlags;
    public static Integer[] shapeMasks = bma.apps.studio.fruit.utils.FrameResources.maskImages;
    public static Integer[] shapeOverlays = bma.apps.studio.fruit.utils.FrameResources.frameOverlayImages;

    /**
     * Categories 1 to 8 point at fruit smileySet1 to smileySet8, in that order.
     */
    public static Integer[] stickersCategory1 = bma.apps.studio.fruit.utils.FrameResources.smileySet1;
    public static Integer[] stickersCategory2 = bma.apps.studio.fruit.utils.FrameResources.smileySet2;
    public static Integer[] stickersCategory3 = bma.apps.studio.fruit.utils.FrameResources.smileySet3;
    public static Integer[] stickersCategory4 = bma.apps.studio.fruit.utils.FrameResources.smileySet4;
    public static Integer[] stickersCategory5 = bma.apps.studio.fruit.utils.FrameResources.smileySet5;
    public static Integer[] stickersCategory6 = bma.apps.studio.fruit.utils.FrameResources.smileySet6;
    public static Integer[] stickersCategory7 = bma.apps.studio.fruit.utils.FrameResources.smileySet7;
    public static Integer[] stickersCategory8 = bma.apps.studio.fruit.utils.FrameResources.smileySet8;
}
