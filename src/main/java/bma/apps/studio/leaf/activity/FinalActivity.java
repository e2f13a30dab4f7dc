/*
 * Ties the fruit final screen to the leaf theme: it supplies EditState.finalImage as the result
 * and opens this theme's AdsGridDialog through showDialog.
 */
package bma.apps.studio.leaf.activity;

import android.graphics.Bitmap;

import bma.apps.studio.leaf.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import bma.apps.studio.leaf.utils.EditState;

/**
 * The leaf theme's final screen: its picture and its trending dialog.
 */
public class FinalActivity extends bma.apps.studio.fruit.activity.FinalActivity {

    @Override
    protected Bitmap getResultBitmap() {
        // Null until something assigns the field.
        return EditState.finalImage;
    }

    @Override
    protected void showTrendingDialog() {
        new AdsGridDialog(this).showDialog();
    }
}
