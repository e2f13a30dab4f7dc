/*
 * A plain data holder that pairs one shape's image view, view id and mask position with three
 * separate bitmaps. It has no logic, and each getter returns exactly the reference last given to
 * its setter, so whoever sets the bitmaps is responsible for their sizes and lifetimes.
 */
package bma.apps.studio.interior.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds one shape's bitmaps, mask position and view id. ShapeView's delete matches viewId
 * against its root view id to drop the entry from EditSession.shapeItems.
 */
public class ShapeItem {

    int maskPosition;

    ImageView imageView;

    /**
     * Must equal the owning ShapeView's id for that view's delete button to find and remove this
     * entry.
     */
    int viewId;

    Bitmap previewBitmap;

    Bitmap thumbBitmap;

    Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getMaskPosition() {
        return maskPosition;
    }

    public void setMaskPosition(int maskPosition) {
        this.maskPosition = maskPosition;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }
}
