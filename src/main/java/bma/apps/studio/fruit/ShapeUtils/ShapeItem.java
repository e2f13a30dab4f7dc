package bma.apps.studio.fruit.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds the bitmaps, mask position and view of one shape. On delete, ShapeView matches id
 * against its root view id to remove the entry.
 */
public class ShapeItem {

   Bitmap fullImage;
   Bitmap editedImage;
   Bitmap thumbnail;
   int maskPosition;
   ImageView view;
   int id;

    public Bitmap getEditedImage() {
        return editedImage;
    }

    public void setEditedImage(Bitmap editedImage) {
        this.editedImage = editedImage;
    }

    public int getMaskPosition() {
        return maskPosition;
    }

    public void setMaskPosition(int maskPosition) {
        this.maskPosition = maskPosition;
    }

    public ImageView getView() {
        return view;
    }

    public void setView(ImageView view) {
        this.view = view;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Bitmap getFullImage() {
        return fullImage;
    }

    public void setFullImage(Bitmap fullImage) {
        this.fullImage = fullImage;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

}
