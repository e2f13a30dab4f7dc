/*
 * Plain record for one placed shape: three bitmaps, the ImageView showing it, a mask position and
 * an id. Each is a package-visible field with a getter and setter and no checks.
 */
package bma.apps.studio.beach.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds one shape's bitmaps, view and mask position. The id is what the delete handler in
 * ShapeView matches against the container's id.
 */
public class ShapeItem {

    /**
     * The setters store the Bitmap reference they are given; nothing here copies or recycles a
     * bitmap.
     */
    Bitmap bitmap,thumbnail,croppedBitmap;

    ImageView imageView;
    int maskPosition;
    int id;
    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    public void setCroppedBitmap(Bitmap croppedbitmap) {
        this.croppedBitmap = croppedbitmap;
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

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
