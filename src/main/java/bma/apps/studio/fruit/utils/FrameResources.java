/*
 * Holds the fruit theme's drawable tables and the photo handed to the editor, all as public static
 * fields shared by the whole process. The mask arrays run in parallel and are read by one index.
 * The mask and smiley arrays are the very objects that every other theme's resource class points
 * at, so editing an entry here changes it in all themes.
 */
package bma.apps.studio.fruit.utils;

import android.graphics.Bitmap;

import bma.apps.studio.leaf.R;

/**
 * The fruit theme's frames, masks and thumbnails, and the smiley sets that SmileyActivity offers
 * to every editor.
 */
public class FrameResources {

    /** The photo picked on the main screen; the editor's first shape. */
    public static Bitmap capturedBitmap;

    /** The editor's frames, with their thumbnails in the frame menu. */
    public static Integer[] frameImages = {R.drawable.fruit_frame1, R.drawable.fruit_frame2};
    /**
     * Same array as frameImages, not a copy; a write through either name shows in both.
     */
    public static Integer[] frameIds = frameImages;
    public static Integer[] frameThumbnailIds = {R.drawable.fruit_thumb1, R.drawable.fruit_thumb2};

    /** Per mask: its thumbnail, whether it may be picked (1), the photo-frame screen's background,
     * the mask that cuts the photo and the frame drawn over it. */
    public static Integer[] maskThumbnailIds = {R.drawable.mask_thumb_circle, R.drawable.mask_thumb_diamond};
    /**
     * Must stay as long as maskThumbnailIds and the other per-mask arrays, since all of them are
     * read by one index.
     */
    public static Integer[] lockFlags = {1, 1};
    public static Integer[] frameBackgrounds = {R.drawable.fruit_bg1, R.drawable.fruit_bg2};
    public static Integer[] maskImages = {R.drawable.mask_circle, R.drawable.mask_diamond};
    public static Integer[] frameOverlayImages = {R.drawable.overlay_circle, R.drawable.overlay_diamond};

    public static Integer[] smileySet1 = {R.drawable.smiley1a, R.drawable.smiley1b};
    public static Integer[] smileySet2 = {R.drawable.smiley2a, R.drawable.smiley2b};
    public static Integer[] smileySet3 = {R.drawable.smiley3a, R.drawable.smiley3b};
    public static Integer[] smileySet4 = {R.drawable.smiley4a, R.drawable.smiley4b};
    public static Integer[] smileySet5 = {R.drawable.smiley5a, R.drawable.smiley5b};
    public static Integer[] smileySet6 = {R.drawable.smiley6a, R.drawable.smiley6b};
    public static Integer[] smileySet7 = {R.drawable.smiley7a, R.drawable.smiley7b};
    public static Integer[] smileySet8 = {R.drawable.smiley8a, R.drawable.smiley8b};
}
