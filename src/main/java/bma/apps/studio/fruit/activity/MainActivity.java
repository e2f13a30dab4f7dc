/*
 * The start screen. Tapping a theme stores its row, asks to read storage, and once granted opens
 * the gallery; the picked photo is decoded into that theme's static photo field and the theme's
 * editor starts with the photo's URI. The row index is the only link between the theme list, the
 * switch in onActivityResult and EDITORS, so all three must keep the same order. The ad grid fills
 * when its loader reports to onAdsLoaded, and back shows an ad dialog.
 */
package bma.apps.studio.fruit.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;

import bma.apps.studio.fruit.MitUtils.AdTracker;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AdsItem;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.BackAdsDialog;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.MainAdsLoader;
import bma.apps.studio.fruit.utils.FrameResources;
import bma.apps.studio.fruit.utils.ImageLoader;
import bma.apps.studio.fruit.utils.PathUtils;
import bma.apps.studio.leaf.R;

import com.standlib.imagetasklib.bitmaputils.MessageHelper;

/**
 * The start: the nine themes (a pick opens the gallery, then that theme's editor) and the
 * maker's ads.
 */
public class MainActivity extends RuntimePermissionsActivity implements MainAdsLoader.AdsListener {

    /**
     * Used both as the permission request code and as the gallery pick request code.
     */
    private static final int PICK_PHOTO = 100;

    /**
     * Each theme's editor, in the order of R.array.theme_names.
     */
    private static final Class<?>[] EDITORS = {bma.apps.studio.airballon.activity.EditActivity.class,
            bma.apps.studio.beach.activity.EditActivity.class, EditActivity.class,
            bma.apps.studio.fvd.activity.EditActivity.class,
            bma.apps.studio.hill.activity.EditActivity.class,
            bma.apps.studio.interior.activity.EditActivity.class,
            bma.apps.studio.jungle.activity.EditActivity.class,
            bma.apps.studio.leaf.activity.EditActivity.class,
            bma.apps.studio.snowhill.activity.EditActivity.class};

    /**
     * Kept from the tap until the gallery result, since the permission and pick steps run through
     * callbacks.
     */
    private int selectedTheme;
    private GridView adsGrid;
    private MainAdsLoader adsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ListView themeList = (ListView) findViewById(R.id.list_themes);
        themeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.theme_names)));
        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTheme = position;
                // This goes through requestAppPermissions, which calls onPermissionGranted at once
                // if reading is already allowed.
                requestStoragePermissions();
            }
        });

        adsGrid = (GridView) findViewById(R.id.grid_ads);
        adsLoader = new MainAdsLoader(this);
    }

    /**
     * The picked photo is decoded and kept in the theme's photo field, and the editor starts with
     * its URI, which it loads as its first shape.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request, or missing data ends here with nothing stored.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        // The URI's path is resolved to a file path and turned back into a URI before decoding; a
        // null result is treated as failure below.
        Bitmap photo = ImageLoader.loadBitmap(Uri.parse(PathUtils.resolvePath(this, uri.getPath())));
        if (photo == null) {
            MessageHelper.showMessage(this, R.string.error_went_wrong);
            return;
        }
        // The cases follow the row order: row 2, the third, fills the fruit FrameResources and
        // starts the fruit EditActivity. An index outside 0 to 8 matches no case and then fails on
        // the EDITORS lookup.
        switch (selectedTheme) {
            case 2:
                FrameResources.capturedBitmap = photo;
                break;
            case 6:
                bma.apps.studio.jungle.utils.FrameResources.capturedBitmap = photo;
                break;
            case 8:
                bma.apps.studio.snowhill.utils.FrameResources.capturedBitmap = photo;
                break;
            case 4:
                bma.apps.studio.hill.utils.AssetRegistry.selectedPhoto = photo;
                break;
            case 1:
                bma.apps.studio.beach.utils.FrameResources.capturedBitmap = photo;
                break;
            case 3:
                bma.apps.studio.fvd.utils.FrameConfig.capturedBitmap = photo;
                break;
            case 5:
                bma.apps.studio.interior.utils.FrameResources.capturedBitmap = photo;
                break;
            case 0:
                bma.apps.studio.airballon.utils.FrameAssets.capturedBitmap = photo;
                break;
            case 7:
                bma.apps.studio.leaf.utils.EditAssets.capturedShape = photo;
                break;
        }
        // "FINAL_URI" carries the original gallery URI as a string, not the resolved path.
        startActivity(new Intent(this, EDITORS[selectedTheme]).putExtra("FINAL_URI", uri.toString()));
    }

    @Override
    public void requestStoragePermissions() {
        requestAppPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PICK_PHOTO);
    }

    /** The photo is read by its file path, so the gallery opens once storage may be read. */
    @Override
    public void onPermissionGranted(int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }

    @Override
    public void onAdsLoaded(final ArrayList<AdsItem> items) {
        adsGrid.setAdapter(new AdsGridAdapter(this, R.layout.ads_listitem_backdialog, items));
        adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same items list the adapter shows, and the tap is counted
                // before the store page opens.
                String packageName = items.get(position).getPackageName();
                adsLoader.updateCount(packageName);
                AdTracker.openApp(MainActivity.this, packageName);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this method never finishes the activity itself.
        new BackAdsDialog(this).show();
    }
}
