/*
 * The final screen of every theme. onCreate takes the picture from getResultBitmap, shows it,
 * writes it as a lossless PNG, reports the path or an error, then sets up the ads list and opens
 * the trending dialog. Theme subclasses override only the two protected hooks. The ad loader
 * reports to onAdsLoaded, where a tap counts the ad and opens its store page.
 */
package bma.apps.studio.fruit.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import bma.apps.studio.fruit.MitUtils.AdTracker;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AdsItem;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.ListAdsLoader;
import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.leaf.R;

/**
 * The finished picture: shown, saved as a PNG under the app's pictures folder, with the maker's
 * ads and the theme's trending dialog. A theme gives its own picture and dialog by extending it.
 */
public class FinalActivity extends AppCompatActivity implements ListAdsLoader.AdsListener {

    private ListView adsList;
    private ListAdsLoader adsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        Bitmap picture = getResultBitmap();
        ((ImageView) findViewById(R.id.imageview_final)).setImageBitmap(picture);
        TextView savedText = (TextView) findViewById(R.id.txt_saved_path);
        // The current time in the file name means each visit writes a new file rather than
        // replacing the last one.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "frame_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream on both paths; a null picture or a failed write
        // lands in the catch and shows the error text instead of a path.
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            savedText.setText(getString(R.string.saved_to, file.getAbsolutePath()));
        } catch (Exception ex) {
            ex.printStackTrace();
            savedText.setText(R.string.error_went_wrong);
        }
        // The list is found before the loader is made with this activity as its listener, so
        // onAdsLoaded has a list to fill.
        adsList = (ListView) findViewById(R.id.list_ads_final);
        adsLoader = new ListAdsLoader(this);
        showTrendingDialog();
    }

    protected Bitmap getResultBitmap() {
        return AssetUtils.resultBitmap;
    }

    protected void showTrendingDialog() {
        new AdsGridDialog(this).showAdsDialog();
    }

    @Override
    public void onAdsLoaded(final ArrayList<AdsItem> items) {
        adsList.setAdapter(new AdsGridAdapter(this, R.layout.ads_listitem_backdialog, items));
        adsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // items is the list the adapter shows, so position picks the tapped ad, and its
                // count is updated before the store opens.
                String packageName = items.get(position).getPackageName();
                adsLoader.updateCount(packageName);
                AdTracker.openApp(FinalActivity.this, packageName);
            }
        });
    }
}
