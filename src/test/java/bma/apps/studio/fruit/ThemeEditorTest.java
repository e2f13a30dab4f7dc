/*
 * Drives one theme's editor from opening to its final screen; every test opens it with theme() and
 * editor() through openEditor. The tests then press its buttons, list items and dialogs, and check
 * the frame drawable, the children of relative_edit and relative_stickerview, and the size of the
 * shape list. Child screens (smileys, add-text, the final screen) are built from the intent the
 * editor started. For smileys and add-text, the result code and intent go back through
 * receiveResult, so the editor gets them as it would from the system.
 */
package bma.apps.studio.fruit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import bma.apps.studio.fruit.StickUtils.ClipArt;
import bma.apps.studio.fruit.StickUtils.StickerTextView;
import bma.apps.studio.fruit.activity.AddtextActivity;
import bma.apps.studio.fruit.activity.SmileyActivity;
import bma.apps.studio.leaf.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What one theme's editor does, from the main screen to its final screen. Each theme's test
 * names its editor, its final screen, its frames and its list of shapes.
 */
public abstract class ThemeEditorTest extends EditorTest {

    /**
     * The theme number passed to openEditor together with editor(); each subclass returns one
     * fixed value.
     */
    protected abstract int theme();

    protected abstract Class<? extends Activity> editor();

    protected abstract Class<? extends Activity> finalScreen();

    /** The theme's first two frames. */
    protected abstract int[] frames();

    /**
     * The editor adds one entry per photo, the opened one included; the tests read its size, clear
     * it and, through editedImage, its entries.
     */
    protected abstract List<?> shapes();

    /** The photo that effects change, of the shape at index. */
    protected abstract Bitmap editedImage(int index);

    /**
     * The list can outlive the activities a test builds (the snowhill one is a static field), so
     * without clearing, the counts asserted below would include shapes from earlier tests.
     */
    @Before
    public void newSession() {
        shapes().clear();
    }

    /**
     * After settle(50), position is used as a child index of the RecyclerView, which matches the
     * adapter position only while the list is unscrolled and that item is laid out.
     */
    private static void clickItem(RecyclerView list, int position) {
        settle(50);
        list.getChildAt(position).performClick();
    }

    @Test
    public void thePhotoOpensWithTheFirstFrameAndAnotherFrameCanBeChosen() throws Exception {
        Activity editor = openEditor(theme(), editor());
        ImageView frame = editor.findViewById(R.id.imageFrame);
        // getCreatedFromResId gives the drawable resource the frame view was loaded from, so the
        // editor must open with frames()[0].
        assertEquals(frames()[0], shadowOf(frame.getDrawable()).getCreatedFromResId());
        // The opened photo already counts as one shape.
        assertEquals(1, shapes().size());
        editor.findViewById(R.id.btn_frameNAVMENU).performClick();
        clickItem(editor.findViewById(R.id.recyclerViewFrame), 1);
        assertEquals(frames()[1], shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addedPhotosAreMaskedAndFramedAndAFourthIsRefused() throws Exception {
        Activity editor = openEditor(theme(), editor());
        addPhoto(editor);
        addPhoto(editor);
        // Two added photos plus the opened one give 3 children and 3 shapes; the next tap on add
        // is refused with the toast and adds nothing.
        assertEquals(3, ((ViewGroup) editor.findViewById(R.id.relative_edit)).getChildCount());
        assertEquals(3, shapes().size());
        editor.findViewById(R.id.btn_addNAVMENU).performClick();
        assertEquals("Sorry, you can't add more than 3 photos", ShadowToast.getTextOfLatestToast());

        // Opened again, as after a rotation, the editor starts from its own photo, not the last added one.
        final ViewGroup again = Robolectric.buildActivity(editor(), editor.getIntent()).setup().get().findViewById(R.id.relative_edit);
        // The second editor starts with only its own photo in relative_edit.
        waitFor(() -> again.getChildCount() == 1);
        assertEquals(shadowOf(editedImage(0)).getDescription(), shadowOf(editedImage(3)).getDescription());
    }

    @Test
    public void aDeletedShapeLeavesTheList() throws Exception {
        Activity editor = openEditor(theme(), editor());
        addPhoto(editor);
        ViewGroup edit = editor.findViewById(R.id.relative_edit);
        // A shape given an opacity shows it.
        View shape = edit.getChildAt(1);
        // Reflection finds setOpacity(int) and getImageView() on whatever class the shape view
        // has; a shape class without them fails here with NoSuchMethodException. 51 must come out
        // unchanged as the background's alpha.
        shape.getClass().getMethod("setOpacity", int.class).invoke(shape, 51);
        ImageView picture = (ImageView) shape.getClass().getMethod("getImageView").invoke(shape);
        assertEquals(51, picture.getBackground().getAlpha());
        // Deleting the added shape leaves only the opened photo, in the views and in the list
        // alike.
        shape.findViewById(R.id.del).performClick();
        assertEquals(1, edit.getChildCount());
        assertEquals(1, shapes().size());
    }

    @Test
    public void anEffectChangesTheSelectedShape() throws Exception {
        Activity editor = openEditor(theme(), editor());
        addPhoto(editor);
        ViewGroup edit = editor.findViewById(R.id.relative_edit);
        // Pixel (1, 1) of shape 1's picture before the effect; the assert only needs it to change,
        // not to take any given colour.
        int before = editedImage(1).getPixel(1, 1);
        // The click selects shape 1, so the effect picked next applies to it and not to the opened
        // photo.
        edit.getChildAt(1).performClick();
        editor.findViewById(R.id.btn_effectNAVMENU).performClick();
        clickItem(editor.findViewById(R.id.recyclerViewEffect), 2);
        assertNotEquals(before, editedImage(1).getPixel(1, 1));
    }

    @Test
    public void aSmileyBecomesAClipArtAndTextATextSticker() throws Exception {
        Activity editor = openEditor(theme(), editor());
        editor.findViewById(R.id.btn_stickerNAVMENU).performClick();
        // The sticker button starts SmileyActivity for a result; that screen is built from the
        // very intent, and its first smiley is clicked.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        SmileyActivity smileys = Robolectric.buildActivity(SmileyActivity.class, request.intent).setup().get();
        ((android.widget.GridView) smileys.findViewById(R.id.grid_smiley)).performItemClick(null, 0, 0);
        shadowOf(editor).receiveResult(request.intent, shadowOf(smileys).getResultCode(), shadowOf(smileys).getResultIntent());
        ViewGroup stickers = editor.findViewById(R.id.relative_stickerview);
        // Child 0 of relative_stickerview is there before any sticker, so the first sticker added
        // is child 1.
        assertTrue(stickers.getChildAt(1) instanceof ClipArt);

        editor.findViewById(R.id.btn_textNAVMENU).performClick();
        request = shadowOf(editor).getNextStartedActivityForResult();
        AddtextActivity addText = Robolectric.buildActivity(AddtextActivity.class, request.intent).setup().get();
        addText.findViewById(R.id.btn_addnewtext).performClick();
        // The add-text screen asks for the words in a dialog; settle(0) after OK lets work posted
        // by the dialog run before Confirm is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_addtext)).setText("Wild");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        addText.findViewById(R.id.btn_confirm).performClick();
        shadowOf(editor).receiveResult(request.intent, shadowOf(addText).getResultCode(), shadowOf(addText).getResultIntent());
        StickerTextView text = (StickerTextView) stickers.getChildAt(2);
        TextView letters = text.findViewById(R.id.clipart);
        assertEquals("Wild", letters.getText().toString());
        // With no colour picked, the letters keep the preview's colour.
        TextView preview = addText.findViewById(R.id.txt_previewtext);
        // No colour is picked, so the sticker's letters must take the preview text's colour.
        assertEquals(preview.getCurrentTextColor(), letters.getCurrentTextColor());

        // A tapped sticker shows its buttons, and they act on it.
        touch(text, MotionEvent.ACTION_DOWN, 200, 125);
        touch(text, MotionEvent.ACTION_UP, 200, 125);
        assertControlsShown(text);
        text.findViewById(R.id.opacity).performClick();
        ((SeekBar) editor.findViewById(R.id.seekbar_opacity_shape)).setProgress(51);
        // Progress 51 gives alpha 0.2, so progress is read on a 0 to 255 scale: 51 / 255 = 0.2.
        assertEquals(0.2f, letters.getAlpha(), 0.01f);
        text.findViewById(R.id.del).performClick();
        // Deleting the text sticker leaves child 0 and the clip art.
        assertEquals(2, stickers.getChildCount());
    }

    @Test
    public void confirmOpensTheThemesFinalScreenAndItsTrendingDialog() throws Exception {
        Activity editor = openEditor(theme(), editor());
        editor.findViewById(R.id.btn_confirmNAVMENU).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        Intent start = shadowOf(editor).getNextStartedActivity();
        // The started intent must name the theme's own final screen, and that same intent then
        // builds it.
        assertEquals(finalScreen().getName(), start.getComponent().getClassName());
        Activity done = Robolectric.buildActivity(finalScreen(), start).setup().get();
        Bitmap picture = ((BitmapDrawable) ((ImageView) done.findViewById(R.id.imageview_final)).getDrawable()).getBitmap();
        // The frame is captured with the photos, stickers and text.
        assertTrue(shadowOf(picture).getDescription().contains(done.getResources().getResourceName(frames()[0])));

        final ListView trending = ShadowDialog.getLatestDialog().findViewById(R.id.list_adsview_backdialog);
        // The final screen's dialog fills its list from the ad server; the list turns visible once
        // filled and must hold 2 entries.
        waitFor(() -> trending.getVisibility() == View.VISIBLE);
        assertEquals(2, trending.getAdapter().getCount());
        trending.performItemClick(null, 1, 1);
        // Clicking entry 1 can also start activities without data; these are dropped until the one
        // with a Uri, the store page of the clicked package.
        while (shadowOf(done).peekNextStartedActivity() != null
                && shadowOf(done).peekNextStartedActivity().getData() == null) {
            shadowOf(done).getNextStartedActivity();
        }
        assertEquals("market://details?id=com.example.garden", shadowOf(done).getNextStartedActivity().getDataString());
        // The click is also reported to the server, counted under APP and the clicked package; the
        // wait lets that request arrive after the store page was started.
        waitFor(() -> server.clicks(APP, "com.example.garden") == 1);
    }
}
