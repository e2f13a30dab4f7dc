/*
 * Subclass of ThemeEditorTest run under Robolectric for the leaf screens: it names theme 7, the
 * leaf EditActivity and FinalActivity, two leaf frame drawables, and EditState's static shapeItems
 * with each item's edited bitmap.
 */
package bma.apps.studio.fruit;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bma.apps.studio.leaf.activity.EditActivity;
import bma.apps.studio.leaf.activity.FinalActivity;
import bma.apps.studio.leaf.utils.EditState;
import bma.apps.studio.leaf.R;

@RunWith(RobolectricTestRunner.class)
public class LeafEditorTest extends ThemeEditorTest {

    protected int theme() {
        return 7;
    }

    protected Class<? extends Activity> editor() {
        return EditActivity.class;
    }

    protected Class<? extends Activity> finalScreen() {
        return FinalActivity.class;
    }

    protected int[] frames() {
        return new int[]{R.drawable.leaf_frame1, R.drawable.leaf_frame2};
    }

    protected List<?> shapes() {
        return EditState.shapeItems;
    }

    /**
     * Uses getEdited rather than getBitmap, on the item at index in the same static list that
     * shapes() returns; an index outside 0 to size minus one throws IndexOutOfBoundsException.
     */
    protected Bitmap editedImage(int index) {
        return EditState.shapeItems.get(index).getEdited();
    }
}
