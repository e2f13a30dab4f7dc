/*
 * Subclass of ThemeEditorTest run under Robolectric for the interior screens: it names theme 5,
 * the interior EditActivity and FinalActivity, two interior frame drawables, and EditSession's
 * static shapeItems with each item's bitmap.
 */
package bma.apps.studio.fruit;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bma.apps.studio.interior.activity.EditActivity;
import bma.apps.studio.interior.activity.FinalActivity;
import bma.apps.studio.interior.utils.EditSession;
import bma.apps.studio.leaf.R;

@RunWith(RobolectricTestRunner.class)
public class InteriorEditorTest extends ThemeEditorTest {

    protected int theme() {
        return 5;
    }

    protected Class<? extends Activity> editor() {
        return EditActivity.class;
    }

    protected Class<? extends Activity> finalScreen() {
        return FinalActivity.class;
    }

    /**
     * The drawable ids come from bma.apps.studio.leaf.R, the R class that each of these editor
     * tests imports, not from an interior package.
     */
    protected int[] frames() {
        return new int[]{R.drawable.interior_frame1, R.drawable.interior_frame2};
    }

    protected List<?> shapes() {
        return EditSession.shapeItems;
    }

    /**
     * Same static list as shapes(), so index is a position in it; an index outside 0 to size minus
     * one throws IndexOutOfBoundsException.
     */
    protected Bitmap editedImage(int index) {
        return EditSession.shapeItems.get(index).getBitmap();
    }
}
