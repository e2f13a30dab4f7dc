/*
 * Ties the fruit final screen to the interior theme: it supplies EditSession.finalImage as the
 * result and opens this theme's AdsGridDialog through showDialog.
 */
package bma.apps.studio.interior.activity;

import android.graphics.Bitmap;

import bma.apps.studio.interior.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import bma.apps.studio.interior.utils.EditSession;

/**
 * The interior theme's final screen: its picture and its trending dialog.
 */
public class FinalActivity extends bma.apps.studio.fruit.activity.FinalActivity {

    @Override
    protected Bitmap getResultBitmap() {
        // Null until something assigns the field.
        return EditSession.finalImage;
    }

    @Override
    protected void showTrendingDialog() {
        new AdsGridDialog(this).showDialog();
    }
}
