/*
 * Binds the shared ThemeEditorTest checks to the beach theme: theme number 1, its editor and final
 * activities, its two frame drawables, and the static ShapeStore list of shapes.
 */
package bma.apps.studio.fruit;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bma.apps.studio.beach.activity.EditActivity;
import bma.apps.studio.beach.activity.FinalActivity;
import bma.apps.studio.beach.utils.ShapeStore;
import bma.apps.studio.leaf.R;

@RunWith(RobolectricTestRunner.class)
public class BeachEditorTest extends ThemeEditorTest {

    protected int theme() {
        return 1;
    }

    protected Class<? extends Activity> editor() {
        return EditActivity.class;
    }

    protected Class<? extends Activity> finalScreen() {
        return FinalActivity.class;
    }

    protected int[] frames() {
        return new int[]{R.drawable.beach_frame1, R.drawable.beach_frame2};
    }

    /**
     * ShapeStore.shapeItems is static, so it keeps shapes after the editor that added them is
     * gone.
     */
    protected List<?> shapes() {
        return ShapeStore.shapeItems;
    }

    /**
     * This theme's edited image comes from getCroppedBitmap rather than getBitmap.
     */
    protected Bitmap editedImage(int index) {
        return ShapeStore.shapeItems.get(index).getCroppedBitmap();
    }
}
