/*
 * Supplies the air balloon editor's finished picture, AppState.finalImage, to the shared final
 * screen and opens this theme's own trending dialog. Saving the picture and showing the ads list
 * come from the base class.
 */
package bma.apps.studio.airballon.activity;

import android.graphics.Bitmap;

import bma.apps.studio.airballon.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import bma.apps.studio.airballon.utils.AppState;

/**
 * The air balloon theme's final screen: its picture and its trending dialog.
 */
public class FinalActivity extends bma.apps.studio.fruit.activity.FinalActivity {

    @Override
    protected Bitmap getResultBitmap() {
        return AppState.finalImage;
    }

    @Override
    protected void showTrendingDialog() {
        new AdsGridDialog(this).showAdsDialog();
    }
}
