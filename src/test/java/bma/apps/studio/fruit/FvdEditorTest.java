/*
 * Subclass of ThemeEditorTest run under Robolectric for the fvd screens: it names theme 3, the fvd
 * EditActivity and FinalActivity, two fvd frame drawables, and EditSession's static shape list
 * with each shape's bitmap.
 */
package bma.apps.studio.fruit;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bma.apps.studio.fvd.activity.EditActivity;
import bma.apps.studio.fvd.activity.FinalActivity;
import bma.apps.studio.fvd.utils.EditSession;
import bma.apps.studio.leaf.R;

@RunWith(RobolectricTestRunner.class)
public class FvdEditorTest extends ThemeEditorTest {

    protected int theme() {
        return 3;
    }

    protected Class<? extends Activity> editor() {
        return EditActivity.class;
    }

    protected Class<? extends Activity> finalScreen() {
        return FinalActivity.class;
    }

    protected int[] frames() {
        return new int[]{R.drawable.fvd_frame1, R.drawable.fvd_frame2};
    }

    protected List<?> shapes() {
        return EditSession.shapeDataList;
    }

    /**
     * Reads the same static list that shapes() returns, so index is a position in it; an index
     * outside 0 to size minus one makes List.get throw IndexOutOfBoundsException.
     */
    protected Bitmap editedImage(int index) {
        return EditSession.shapeDataList.get(index).getBitmap();
    }
}
