/*
 * Gives the shared final screen the beach editor's merged picture from ShapeStore. It opens the
 * trending dialog through the beach AdsGridDialog's showDialog rather than showAdsDialog.
 */
package bma.apps.studio.beach.activity;

import android.graphics.Bitmap;

import bma.apps.studio.beach.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import bma.apps.studio.beach.utils.ShapeStore;

/**
 * The beach theme's final screen: its picture and its trending dialog.
 */
public class FinalActivity extends bma.apps.studio.fruit.activity.FinalActivity {

    @Override
    protected Bitmap getResultBitmap() {
        return ShapeStore.mergedBitmap;
    }

    @Override
    protected void showTrendingDialog() {
        new AdsGridDialog(this).showDialog();
    }
}
