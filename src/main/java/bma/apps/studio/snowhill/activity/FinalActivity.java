/*
 * Ties the fruit final screen to the snow hill theme: it supplies AppState.finalBitmap as the
 * result and opens this theme's AdsGridDialog through showAdsDialog.
 */
package bma.apps.studio.snowhill.activity;

import android.graphics.Bitmap;

import bma.apps.studio.snowhill.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import bma.apps.studio.snowhill.utils.AppState;

/**
 * The snow hill theme's final screen: its picture and its trending dialog.
 */
public class FinalActivity extends bma.apps.studio.fruit.activity.FinalActivity {

    @Override
    protected Bitmap getResultBitmap() {
        // Null until something assigns the field.
        return AppState.finalBitmap;
    }

    @Override
    protected void showTrendingDialog() {
        new AdsGridDialog(this).showAdsDialog();
    }
}
