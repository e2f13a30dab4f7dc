/*
 * Helpers that drive the app through Robolectric the way a user would. photo writes a real PNG to
 * a temp file. openEditor uses it to go from the main screen through the gallery pick into a
 * theme's editor, and addPhoto adds one more photo to that editor through gallery, crop and mask
 * choice. touch and assertControlsShown serve the sticker-gesture checks.
 */
package bma.apps.studio.fruit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import bma.apps.studio.fruit.activity.MainActivity;
import bma.apps.studio.leaf.R;

import com.standlib.crop.CropImageActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives an editor as a user would, from the main screen: the helpers every theme's tests use.
 */
public abstract class EditorTest extends AdServerTest {

    /** A PNG photo of the given size on disk. */
    protected static Uri photo(int width, int height) throws IOException {
        // A solid colour fills the whole image, so every pixel of the photo starts out equal.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(200, 120, 40));
        graphics.fillRect(0, 0, width, height);
        // Each call writes a new temp file, so every returned Uri names a distinct photo.
        File file = Files.createTempFile("photo", ".png").toFile();
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /** With storage granted, picks the theme at position on the main screen with a photo, and
     * opens its editor. */
    protected static <T extends Activity> T openEditor(int position, Class<T> editor) throws IOException {
        // Storage is granted first so the theme click goes straight to the gallery pick asserted
        // below rather than to a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.widget.ListView themes = main.findViewById(R.id.list_themes);
        // The position is passed as both the item position and the row id.
        themes.performItemClick(null, position, position);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answering the pick with a 300 by 200 photo makes the main screen start the editor. The
        // editor is then built from that same intent, so it receives the photo.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo(300, 200)));
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(editor.getName(), start.getComponent().getClassName());
        final T activity = Robolectric.buildActivity(editor, start).setup().get();
        final ViewGroup edit = activity.findViewById(R.id.relative_edit);
        // The editor adds the photo's view asynchronously; one child means the opening photo is in
        // place.
        waitFor(() -> edit.getChildCount() == 1);
        return activity;
    }

    /** Add: the permission, the gallery, the crop and the photo-frame screen, up to Done. */
    protected static void addPhoto(Activity activity) throws IOException {
        activity.findViewById(R.id.btn_addNAVMENU).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo(240, 160)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relLayout_PhotoFrame).getVisibility());

        // The photo-frame screen has started a crop for a result. Its intent runs a real
        // CropImageActivity, button1 confirms, and the crop's code and intent are passed back.
        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.findViewById(android.R.id.button1).performClick();
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        RecyclerView masks = activity.findViewById(R.id.theme_recyclerview);
        // The mask RecyclerView lays out its rows later; without this pause getChildAt(1) can be
        // null.
        settle(50);
        masks.getChildAt(1).findViewById(R.id.mask_thumbnail).performClick();
        activity.findViewById(R.id.btn_Done).performClick();
    }

    /** A sticker's outline and four buttons are shown. */
    protected static void assertControlsShown(View sticker) {
        // Checks five views: the outline image and the delete, rotate, scale and opacity buttons,
        // with sacle spelled as in the resources.
        for (int id : new int[]{R.id.image, R.id.del, R.id.rotate, R.id.sacle, R.id.opacity}) {
            assertEquals(View.VISIBLE, sticker.findViewById(id).getVisibility());
        }
    }

    /** A touch event at raw screen coordinates. */
    protected static void touch(View view, int action, float rawX, float rawY) {
        // obtain sets both x and raw x to the given values. Dispatch may shift x for child views,
        // but the raw coordinates stay as given.
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
