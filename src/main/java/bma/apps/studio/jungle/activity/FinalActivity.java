/*
 * Ties the fruit final screen to the jungle theme: it supplies EditorState.finalBitmap as the
 * result and opens this theme's AdsGridDialog through showAdsDialog.
 */
package bma.apps.studio.jungle.activity;

import android.graphics.Bitmap;

import bma.apps.studio.jungle.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import bma.apps.studio.jungle.utils.EditorState;

/**
 * The jungle theme's final screen: its picture and its trending dialog.
 */
public class FinalActivity extends bma.apps.studio.fruit.activity.FinalActivity {

    @Override
    protected Bitmap getResultBitmap() {
        // Null until something assigns the field.
        return EditorState.finalBitmap;
    }

    @Override
    protected void showTrendingDialog() {
        new AdsGridDialog(this).showAdsDialog();
    }
}
