/*
 * Subclass of ThemeEditorTest run under Robolectric for the hill screens: it names theme 4, the
 * hill EditActivity and FinalActivity, two hill frame drawables, and ShapeStore's static shape
 * list with each shape's bitmap.
 */
package bma.apps.studio.fruit;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bma.apps.studio.hill.activity.EditActivity;
import bma.apps.studio.hill.activity.FinalActivity;
import bma.apps.studio.hill.utils.ShapeStore;
import bma.apps.studio.leaf.R;

@RunWith(RobolectricTestRunner.class)
public class HillEditorTest extends ThemeEditorTest {

    protected int theme() {
        return 4;
    }

    protected Class<? extends Activity> editor() {
        return EditActivity.class;
    }

    protected Class<? extends Activity> finalScreen() {
        return FinalActivity.class;
    }

    protected int[] frames() {
        return new int[]{R.drawable.hill_frame1, R.drawable.hill_frame2};
    }

    protected List<?> shapes() {
        return ShapeStore.shapes;
    }

    /**
     * Indexes the same static ShapeStore.shapes that shapes() returns; an index outside 0 to size
     * minus one makes List.get throw IndexOutOfBoundsException.
     */
    protected Bitmap editedImage(int index) {
        return ShapeStore.shapes.get(index).getBitmap();
    }
}
