/*
 * Ties the fruit final screen to the hill theme: it supplies ShapeStore.finalBitmap as the result
 * and opens this theme's AdsGridDialog through showAdsDialog.
 */
package bma.apps.studio.hill.activity;

import android.graphics.Bitmap;

import bma.apps.studio.hill.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import bma.apps.studio.hill.utils.ShapeStore;

/**
 * The hill theme's final screen: its picture and its trending dialog.
 */
public class FinalActivity extends bma.apps.studio.fruit.activity.FinalActivity {

    @Override
    protected Bitmap getResultBitmap() {
        // Null until something assigns the field.
        return ShapeStore.finalBitmap;
    }

    @Override
    protected void showTrendingDialog() {
        new AdsGridDialog(this).showAdsDialog();
    }
}
