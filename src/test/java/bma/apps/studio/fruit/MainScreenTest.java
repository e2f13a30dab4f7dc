/*
 * Checks of the main screen against the test ad server that AdServerTest runs. They cover the
 * theme list, the ad grid and its store links, click and download posts, storage permission before
 * the gallery, the back dialog's three buttons, the trending dialog, and the empty or failed
 * answers that keep the ad lists hidden. Ads load asynchronously, so each check waits on a view or
 * a server count before asserting.
 */
package bma.apps.studio.fruit;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.ListAdsLoader;
import bma.apps.studio.fruit.activity.MainActivity;
import bma.apps.studio.leaf.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AdServerTest {

    /**
     * Builds the row with a null convert view, so the adapter creates a fresh row even if the list
     * has not laid it out.
     */
    private static String name(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txt_grid_appname)).getText().toString();
    }

    @Test
    public void mainScreenListsThemesAndAdsAndATapOpensTheStoreAndPostsTheClick() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView themes = activity.findViewById(R.id.list_themes);
        // Nine themes are listed; index 2 is "Fruit", the position FruitEditorTest opens.
        assertEquals(9, themes.getAdapter().getCount());
        assertEquals("Fruit", themes.getAdapter().getItem(2));

        final GridView ads = activity.findViewById(R.id.grid_ads);
        // The ad grid's adapter is set only after the server answers.
        waitFor(() -> ads.getAdapter() != null);
        assertEquals(2, ads.getAdapter().getCount());
        View row = ads.getAdapter().getView(1, null, ads);
        assertEquals("Garden Frames", ((TextView) row.findViewById(R.id.txt_grid_appname)).getText().toString());

        // Tapping an ad opens its store page by package and posts one click for that package to
        // the server.
        ads.performItemClick(row, 1, 1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.garden", store.getDataString());
        waitFor(() -> server.clicks(APP, "com.example.garden") == 1);
    }

    @Test
    public void aPickedThemeAsksForStorageAndOnlyAGrantOpensTheGallery() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView themes = activity.findViewById(R.id.list_themes);
        // Without a prior grant, picking a theme requests READ_EXTERNAL_STORAGE only.
        themes.performItemClick(null, 4, 4);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // A denial must not open the gallery. The second tap asks again, and only the grant leads
        // to the pick.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(galleryOpened(activity));

        themes.performItemClick(null, 4, 4);
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(galleryOpened(activity));
    }

    /**
     * Drains every queued start-for-result and returns true at the first ACTION_PICK. Later starts
     * stay queued, and a false result leaves the queue empty.
     */
    private static boolean galleryOpened(MainActivity activity) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (Intent.ACTION_PICK.equals(started.intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theDownloadCountIsPostedOncePerInstall() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Launching the main screen posts one download count.
        waitFor(() -> server.downloads(APP) == 1);
        final boolean[] loaded = {false};
        // Two more loaders both fetch ads. Waiting until one has loaded, then pausing 300 ms,
        // gives any extra post time to arrive before the count is checked again.
        new ListAdsLoader(activity).setListener(items -> loaded[0] = true);
        ListAdsLoader second = new ListAdsLoader(activity);
        second.setListener(items -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        settle(300);
        assertEquals(1, server.downloads(APP));
    }

    @Test
    public void backDialogNoStaysYesLeavesMoreOpensTheStoreList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ListView list = dialog.findViewById(R.id.list_adsview_backdialog);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // The back dialog's list shows "Sea Frames" first once loaded.
        assertEquals("Sea Frames", name(list, 0));

        // No closes the dialog and keeps the activity; More opens the store search and also keeps
        // it; only Yes finishes.
        dialog.findViewById(R.id.btn_no_backadsdialog).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_more_backadsdialog).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://search?q=bma.apps.studio", more.getDataString());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_backadsdialog).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trendingDialogListsItsAdsAndATapOpensTheStore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A standalone AdsGridDialog loads the same list view as the back dialog, with two entries
        // here.
        new AdsGridDialog(activity).showAdsDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ListView list = dialog.findViewById(R.id.list_adsview_backdialog);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Trending Stickers", name(list, 0));

        // Tapping the first entry opens its store page and posts one click for that package.
        list.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.example.stickers",
                shadowOf(activity).getNextStartedActivity().getDataString());
        waitFor(() -> server.clicks(APP, "com.example.stickers") == 1);
        // The dialog's yes button here only dismisses it.
        dialog.findViewById(R.id.btn_yes_backadsdialog).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFailedOrEmptyAnswerShowsNoList() throws Exception {
        // The server is restarted over an empty directory. It still answers, as the download count
        // shows, but it has no ads to give.
        server.stop();
        File empty = Files.createTempDirectory("noads").toFile();
        startServer(empty);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new AdsGridDialog(activity).showAdsDialog();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_adsview_backdialog);
        waitFor(() -> server.downloads(APP) == 1);
        // After the pause, neither the dialog's list nor the main grid has anything to show: the
        // list stays GONE and the grid has no adapter.
        settle(500);
        assertEquals(View.GONE, list.getVisibility());
        assertNull(((GridView) activity.findViewById(R.id.grid_ads)).getAdapter());

        // With the server stopped entirely, the back dialog's list also stays GONE.
        server.stop();
        activity.onBackPressed();
        ListView backList = ShadowDialog.getLatestDialog().findViewById(R.id.list_adsview_backdialog);
        settle(500);
        assertEquals(View.GONE, backList.getVisibility());
        // The server is started again over the empty directory so it is running when the test
        // ends, as it was when the test began.
        startServer(empty);
    }
}
