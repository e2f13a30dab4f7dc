/*
 * Ties the fruit final screen to the fvd theme: it supplies EditSession.sessionBitmap as the
 * result and opens this theme's AdsGridServiceUtils dialog.
 */
package bma.apps.studio.fvd.activity;

import android.graphics.Bitmap;

import bma.apps.studio.fvd.MitUtils.AdsGridServiceUtils.AdsGridServiceUtils;
import bma.apps.studio.fvd.utils.EditSession;

/**
 * The fvd theme's final screen: its picture and its trending dialog.
 */
public class FinalActivity extends bma.apps.studio.fruit.activity.FinalActivity {

    @Override
    protected Bitmap getResultBitmap() {
        // Null until something assigns the field.
        return EditSession.sessionBitmap;
    }

    @Override
    protected void showTrendingDialog() {
        new AdsGridServiceUtils(this).showDialog();
    }
}
