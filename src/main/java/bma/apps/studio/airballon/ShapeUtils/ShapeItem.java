/*
 * A mutable record that groups an id, three bitmaps (a mask, an original and a current one), an
 * ImageView and a mask position. It has plain getters and setters and no validation. Fields stay
 * null or 0 until they are set, and because they are package-private, classes in this package may
 * also read them directly.
 */
package bma.apps.studio.airballon.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ShapeItem {
    /**
     * ShapeView's delete button removes entries from AppState.shapeItems whose id equals the
     * deleted view's id, so this must match the view id for removal to work.
     */
    int id;
    Bitmap maskBitmap, originalBitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Bitmap bitmap;
    ImageView imageView;
    int maskPosition;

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

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }


}
