/*
 * Groups a shape's source, preview and icon bitmaps, its mask position, the ImageView that shows
 * it and an id. Each setter stores the passed reference as it is, with no copy, check or null
 * guard, so a bitmap changed later by a caller also changes what this holder returns.
 */
package bma.apps.studio.fvd.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds one shape's state in EditSession.shapeDataList. id is compared with a ShapeView's id when that
 * view is deleted, so the two must match.
 */
public class ShapeData {
    Bitmap bitmap;
    /**
     * No range is enforced; the stored index is returned unchanged.
     */
    int maskPosition;
    ImageView clipartView;
    int id;
    Bitmap previewBitmap;
    Bitmap iconBitmap;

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

    public ImageView getClipartView() {
        return clipartView;
    }

    public void setClipartView(ImageView clipartView) {
        this.clipartView = clipartView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }
}
