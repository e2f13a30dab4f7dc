package bma.apps.studio.jungle.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds one shape's bitmaps at three sizes, its view and its mask position. viewId must equal the
 * ShapeView id, because deleting a shape removes EditorState.shapeItems entries by comparing it.
 */
public class ShapeItem {
    Bitmap thumbnail, previewBitmap, fullBitmap;
    ImageView view;
    int viewId;
    int maskPosition;

    public Bitmap getFullBitmap() {

        return fullBitmap;
    }

    public void setFullBitmap(Bitmap fullBitmap) {

        this.fullBitmap = fullBitmap;
    }

    public int getMaskPosition() {
        return maskPosition;
    }

    public void setMaskPosition(int maskPosition) {
        this.maskPosition = maskPosition;
    }

    public ImageView getImageView() {
        return view;
    }

    public void setImageView(ImageView view) {
        this.view = view;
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

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
