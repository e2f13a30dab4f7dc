/*
 * Holds the state for one placed shape: its ImageView, its view id, its mask position, and the
 * raw, mask and result bitmaps. The fields are package-private, so classes in this package can
 * reach them directly as well as through the getters and setters, which only assign and return the
 * fields.
 */
package bma.apps.studio.hill.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ShapeItem {

    Bitmap rawBitmap;
    Bitmap maskBitmap;
    ImageView imageView;
    int maskPosition;
    /**
     * ShapeView's delete handler compares this with the container's id to drop the matching entry
     * from ShapeStore.shapes, so it must be set to the id of the ShapeView that shows this shape.
     */
    int viewId;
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

    public Bitmap getRawBitmap() {
        return rawBitmap;
    }

    public void setRawBitmap(Bitmap rawBitmap) {
        this.rawBitmap = rawBitmap;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }
}
