/*
 * Holds one placed shape: three bitmaps (original, thumbnail, edited), the frame index it was
 * masked with, its ImageView and an integer id, each exposed through a getter and setter with no
 * checks.
 */
package bma.apps.studio.leaf.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ShapeItem {
    Bitmap original;
    Bitmap thumbnail;
    Bitmap edited;
    /**
     * The frame index the shape was masked with; nothing here checks its range.
     */
    int maskPosition;
    ImageView imageView;
    /**
     * ShapeView's delete handler removes list entries whose id equals the deleted view's id, so
     * which entries go depends on these values matching.
     */
    int id;

    public Bitmap getEdited() {
        return edited;
    }

    public void setEdited(Bitmap edited) {
        this.edited = edited;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Bitmap getOriginal() {
        return original;
    }

    public void setOriginal(Bitmap original) {
        this.original = original;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }


}
