/*
 * Opens the main screen under Robolectric and dumps it as text. After setup() it waits for the ad
 * grid's adapter, prints the title, then walks the decor view depth-first with print.
 */
package bma.apps.studio.fruit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bma.apps.studio.fruit.activity.MainActivity;

/**
 * The README's start command (not part of the test run): starts MainActivity under Robolectric
 * against the stand-in ad server and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AdServerTest {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView ads = activity.findViewById(bma.apps.studio.leaf.R.id.grid_ads);
        // Right after setup() the grid has no adapter yet, so printing earlier would leave the ads
        // out.
        waitFor(() -> ads.getAdapter() != null);
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "- ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
