/*
 * Subclass of ThemeEditorTest run under Robolectric for the jungle screens: it names theme 6, the
 * jungle EditActivity and FinalActivity, two jungle frame drawables, and EditorState's static
 * shapeItems.
 */
package bma.apps.studio.fruit;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bma.apps.studio.jungle.activity.EditActivity;
import bma.apps.studio.jungle.activity.FinalActivity;
import bma.apps.studio.jungle.utils.EditorState;
import bma.apps.studio.leaf.R;

@RunWith(RobolectricTestRunner.class)
public class JungleEditorTest extends ThemeEditorTest {

    protected int theme() {
        return 6;
    }

    protected Class<? extends Activity> editor() {
        return EditActivity.class;
    }

    protected Class<? extends Activity> finalScreen() {
        return FinalActivity.class;
    }

    protected int[] frames() {
        return new int[]{R.drawable.jungle_frame1, R.drawable.jungle_frame2};
    }

    protected List<?> shapes() {
        return EditorState.shapeItems;
    }

    /**
     * Unlike the fvd, hill and interior tests, which call getBitmap, this reads getFullBitmap from
     * the item at index in the same static list that shapes() returns; an index outside 0 to size
     * minus one throws IndexOutOfBoundsException.
     */
    protected Bitmap editedImage(int index) {
        return EditorState.shapeItems.get(index).getFullBitmap();
    }
}
