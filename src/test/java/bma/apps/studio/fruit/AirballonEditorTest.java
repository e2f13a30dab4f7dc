/*
 * Binds the shared ThemeEditorTest checks to the airballon theme: theme number 0, its own editor
 * and final activities, its two frame drawables, and the static AppState list that holds the
 * editor's shapes.
 */
package bma.apps.studio.fruit;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bma.apps.studio.airballon.activity.EditActivity;
import bma.apps.studio.airballon.activity.FinalActivity;
import bma.apps.studio.airballon.utils.AppState;
import bma.apps.studio.leaf.R;

@RunWith(RobolectricTestRunner.class)
public class AirballonEditorTest extends ThemeEditorTest {

    protected int theme() {
        return 0;
    }

    protected Class<? extends Activity> editor() {
        return EditActivity.class;
    }

    protected Class<? extends Activity> finalScreen() {
        return FinalActivity.class;
    }

    protected int[] frames() {
        return new int[]{R.drawable.airballon_frame1, R.drawable.airballon_frame2};
    }

    /**
     * The list is static, so its contents outlive the editor activity that filled them.
     */
    protected List<?> shapes() {
        return AppState.shapeItems;
    }

    /**
     * The image is read from the shape at that index through getBitmap.
     */
    protected Bitmap editedImage(int index) {
        return AppState.shapeItems.get(index).getBitmap();
    }
}
