/*
 * Plain mutable record for one placed shape that bundles its on-screen ImageView, a full bitmap, a
 * preview bitmap, an icon bitmap, a mask position and an integer id. It holds no logic, and each
 * field stays null or zero until its setter is called.
 */
package bma.apps.studio.snowhill.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds one shape's view, bitmaps, mask position and id. ShapeView's delete handler matches this
 * id against the sticker layout's id.
 */
public class ShapeItem {

        ImageView view;
        /**
         * Stored as given; nothing here checks its range.
         */
        int maskPosition;
        Bitmap bitmap;
        Bitmap preview;
        /**
         * Plain int, so two items can share the same value; nothing here keeps ids unique.
         */
        int id;
        Bitmap icon;

        public Bitmap getPreview() {
            return preview;
        }

        public void setPreview(Bitmap preview) {
            this.preview = preview;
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

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getIcon() {
            return icon;
        }

        public void setIcon(Bitmap icon) {
            this.icon = icon;
        }
    }
