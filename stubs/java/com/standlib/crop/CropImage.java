package com.standlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the crop library (not served): a builder that starts CropImageActivity for
 * result 203, and the reader of its result.
 */
public class CropImage {

    public static final int CROP_REQUEST_CODE = 203;
    public static final int CROP_ERROR_RESULT_CODE = 204;
    static final String EXTRA_GUIDELINES = "crop.guidelines";
    static final String EXTRA_FIXED_RATIO = "crop.fixed_ratio";
    static final String EXTRA_RATIO_X = "crop.ratio_x";
    static final String EXTRA_RATIO_Y = "crop.ratio_y";

    public static Builder a(Uri source) {
        return new Builder(source);
    }

    public static ActivityResult a(Intent data) {
        return new ActivityResult(data == null ? null : data.getData());
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped picture's file. */
        public Uri c() {
            return uri;
        }
    }

    public static class Builder {
        private final Intent intent = new Intent();

        Builder(Uri source) {
            intent.setData(source);
        }

        /** Guidelines over the picture. */
        public Builder a(CropImageView.c guidelines) {
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            return this;
        }

        /** Multi-touch resizing of the crop window (one finger is all this stand-in takes). */
        public Builder c(boolean multiTouch) {
            return this;
        }

        /** Whether the crop keeps the aspect ratio. */
        public Builder d(boolean fixRatio) {
            intent.putExtra(EXTRA_FIXED_RATIO, fixRatio);
            return this;
        }

        public Builder a(int ratioX, int ratioY) {
            intent.putExtra(EXTRA_RATIO_X, ratioX).putExtra(EXTRA_RATIO_Y, ratioY);
            return this;
        }

        public void a(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_REQUEST_CODE);
        }
    }
}
