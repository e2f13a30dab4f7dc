/*
 * End-to-end checks of the fruit theme's editor, each starting from openEditor. They cover frame
 * choice, adding masked photos up to the limit of three, dragging, scaling, rotating, fading and
 * deleting a shape, effects on the selected shape, smiley clip art, text stickers, the final save
 * screen, and back navigation. The editor keeps its shapes in the static AssetUtils.shapeItems
 * list, which every test reads and which is cleared before each one. Robolectric's shadow queues
 * of started activities, toasts and dialogs are how each screen hands off to the next.
 */
package bma.apps.studio.fruit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import bma.apps.studio.fruit.ShapeUtils.ShapeItem;
import bma.apps.studio.fruit.ShapeUtils.ShapeView;
import bma.apps.studio.fruit.StickUtils.ClipArt;
import bma.apps.studio.fruit.StickUtils.StickerTextView;
import bma.apps.studio.fruit.activity.AddtextActivity;
import bma.apps.studio.fruit.activity.EditActivity;
import bma.apps.studio.fruit.activity.FinalActivity;
import bma.apps.studio.fruit.activity.SmileyActivity;
import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.fruit.utils.FrameResources;
import bma.apps.studio.leaf.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FruitEditorTest extends EditorTest {

    /**
     * The fruit theme's position in the main screen's theme list; MainScreenTest finds "Fruit" at
     * index 2.
     */
    private static final int FRUIT = 2;

    @Before
    public void newSession() {
        // The list is static and survives from one test to the next; without this, counts such as
        // three shapes would include earlier tests' photos.
        AssetUtils.shapeItems.clear();
    }

    /**
     * getChildAt counts attached rows, so position only works for items already laid out on
     * screen; farther items need scrolling, as in the effect test.
     */
    private static void clickItem(RecyclerView list, int position) {
        settle(50);
        list.getChildAt(position).performClick();
    }

    private static int pixel(ShapeItem item) {
        // A single sample pixel is enough because photo() fills the image with one colour; any
        // effect shows up here.
        return item.getEditedImage().getPixel(1, 1);
    }

    @Test
    public void thePhotoOpensWithTheFirstFrameAndAnotherFrameCanBeChosen() throws Exception {
        EditActivity editor = openEditor(FRUIT, EditActivity.class);
        ImageView frame = editor.findViewById(R.id.imageFrame);
        assertEquals(R.drawable.fruit_frame1, shadowOf(frame.getDrawable()).getCreatedFromResId());
        // Opening the editor must already have filled FrameResources.capturedBitmap.
        assertNotNull(FrameResources.capturedBitmap);

        editor.findViewById(R.id.btn_frameNAVMENU).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_frame).getVisibility());
        // Row 1 of the frame list switches the frame image to fruit_frame2.
        clickItem(editor.findViewById(R.id.recyclerViewFrame), 1);
        assertEquals(R.drawable.fruit_frame2, shadowOf(frame.getDrawable()).getCreatedFromResId());
        editor.findViewById(R.id.btn_back_frame).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_navigation_menu).getVisibility());
    }

    @Test
    public void addedPhotosAreMaskedAndFramedAndAFourthIsRefused() throws Exception {
        EditActivity editor = openEditor(FRUIT, EditActivity.class);
        addPhoto(editor);
        ViewGroup edit = editor.findViewById(R.id.relative_edit);
        // The opening photo plus the added one give two child views.
        assertEquals(2, edit.getChildCount());
        assertEquals(View.GONE, editor.findViewById(R.id.relLayout_PhotoFrame).getVisibility());
        // The second mask was picked: its index is the shape's mask and frame.
        assertEquals(1, AssetUtils.shapeItems.get(1).getMaskPosition());

        addPhoto(editor);
        // Three shapes: the opening photo and two added ones, which is the limit.
        assertEquals(3, AssetUtils.shapeItems.size());
        // Draining the queue leaves only what the refused fourth tap starts, so the assertNull
        // below sees nothing from earlier adds.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            // The starts so far.
        }
        editor.findViewById(R.id.btn_addNAVMENU).performClick();
        assertEquals("Sorry, you can't add more than 3 photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(3, edit.getChildCount());

        // Opened again, as after a rotation, the editor starts from its own photo, not the last added one.
        final ViewGroup again = Robolectric.buildActivity(EditActivity.class, editor.getIntent()).setup().get().findViewById(R.id.relative_edit);
        // The rebuilt editor appends its opening shape to the list, which is not cleared, as index
        // 3. Robolectric bitmap descriptions are compared because the two bitmaps are distinct
        // objects.
        waitFor(() -> again.getChildCount() == 1);
        assertEquals(shadowOf(AssetUtils.shapeItems.get(0).getEditedImage()).getDescription(),
                shadowOf(AssetUtils.shapeItems.get(3).getEditedImage()).getDescription());
    }

    @Test
    public void aShapeIsDraggedScaledRotatedMadeTransparentAndDeleted() throws Exception {
        EditActivity editor = openEditor(FRUIT, EditActivity.class);
        ViewGroup edit = editor.findViewById(R.id.relative_edit);
        ShapeView shape = (ShapeView) edit.getChildAt(0);

        // A move of 40 right and 30 down from the down point leaves margins of 40 and 30, so the
        // drag adds the finger's offset to margins that start at 0.
        touch(shape, MotionEvent.ACTION_DOWN, 100, 100);
        touch(shape, MotionEvent.ACTION_MOVE, 140, 130);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) shape.getLayoutParams();
        assertEquals(40, params.leftMargin);
        assertEquals(30, params.topMargin);
        settle(20);

        View scale = shape.findViewById(R.id.sacle);
        // The scale handle works on raw coordinates, so the centre is rebuilt from the view and
        // layout positions. The status bar height is added only when the platform defines that
        // resource (identifier 0 means none).
        float centerX = shape.getX() + edit.getX() + shape.getWidth() / 2f;
        int statusBar = editor.getResources().getIdentifier("status_bar_height", "dimen", "android");
        float centerY = shape.getY() + edit.getY() + shape.getHeight() / 2f
                + (statusBar > 0 ? editor.getResources().getDimensionPixelSize(statusBar) : 0);
        int width = params.width;
        // The finger moves 50 farther from the centre along each axis, and the width grows by 50.
        touch(scale, MotionEvent.ACTION_DOWN, centerX + 100, centerY + 100);
        touch(scale, MotionEvent.ACTION_MOVE, centerX + 150, centerY + 150);
        assertEquals(width + 50, shape.getLayoutParams().width);

        View rotate = shape.findViewById(R.id.rotate);
        settle(20);
        int[] origin = new int[2];
        edit.getLocationOnScreen(origin);
        // Here the pivot comes from the layout's screen location plus the shape's margins and half
        // its size.
        float pivotX = origin[0] + params.leftMargin + shape.getWidth() / 2f;
        float pivotY = origin[1] + params.topMargin + shape.getHeight() / 2f;
        // The finger goes from straight right of the pivot to straight below it. With y growing
        // downward that is a quarter turn clockwise, read as 90 degrees.
        touch(rotate, MotionEvent.ACTION_DOWN, pivotX + 100, pivotY);
        touch(rotate, MotionEvent.ACTION_MOVE, pivotX, pivotY + 100);
        assertEquals(90f, shape.getRotation(), 0.01f);

        shape.findViewById(R.id.opacity).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_opacity_shape).getVisibility());
        ((SeekBar) editor.findViewById(R.id.seekbar_opacity_shape)).setProgress(100);
        // For shapes the seek bar progress becomes the background alpha unchanged: 100 gives 100,
        // and setOpacity(51) gives 51.
        assertEquals(100, shape.getImageView().getBackground().getAlpha());
        shape.setOpacity(51);
        assertEquals(51, shape.getImageView().getBackground().getAlpha());

        shape.findViewById(R.id.del).performClick();
        // Delete removes both the view and its list entry; the opening photo was the only shape,
        // so both reach 0.
        assertEquals(0, edit.getChildCount());
        assertEquals(0, AssetUtils.shapeItems.size());
    }

    @Test
    public void anEffectChangesTheSelectedShapeAndAnIndexAbove33PutsThePhotoBack() throws Exception {
        EditActivity editor = openEditor(FRUIT, EditActivity.class);
        addPhoto(editor);
        ViewGroup edit = editor.findViewById(R.id.relative_edit);
        ShapeItem second = AssetUtils.shapeItems.get(1);
        int original = pixel(second);

        editor.findViewById(R.id.btn_effectNAVMENU).performClick();
        // Effects need a selected shape first; tapping the second child selects it.
        assertEquals("Please Tap to Select Image", ShadowToast.getTextOfLatestToast());
        edit.getChildAt(1).performClick();
        editor.findViewById(R.id.btn_effectNAVMENU).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_effect).getVisibility());

        RecyclerView effects = editor.findViewById(R.id.recyclerViewEffect);
        clickItem(effects, 2);
        // Effect row 2 changes the selected shape's pixel.
        assertNotEquals(original, pixel(second));
        Bitmap effected = second.getEditedImage();
        // The effect made a new bitmap for the second shape only; the first shape's image is a
        // different object.
        assertNotEquals(effected, AssetUtils.shapeItems.get(0).getEditedImage());

        // Row 34 is off screen, and findViewHolderForAdapterPosition returns null for rows not
        // bound, so the list is scrolled and laid out first.
        effects.scrollToPosition(34);
        settle(50);
        effects.findViewHolderForAdapterPosition(34).itemView.performClick();
        // Row 34, above 33, restores the shape's original pixel colour.
        assertEquals(original, pixel(second));
    }

    @Test
    public void aSmileyBecomesAClipArt() throws Exception {
        EditActivity editor = openEditor(FRUIT, EditActivity.class);
        editor.findViewById(R.id.btn_stickerNAVMENU).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        SmileyActivity smileys = Robolectric.buildActivity(SmileyActivity.class, request.intent).setup().get();
        LinearLayout tabs = smileys.findViewById(R.id.layout_smiley_categories);
        // The smiley picker has eight category tabs.
        assertEquals(8, tabs.getChildCount());
        tabs.getChildAt(2).performClick();
        GridView grid = smileys.findViewById(R.id.grid_smiley);
        grid.performItemClick(null, 1, 1);
        Intent result = shadowOf(smileys).getResultIntent();
        // Tab index 2 gives the category name "3", and grid position 1 in it resolves to smiley3b.
        assertEquals("3", result.getStringExtra("CATAGORY_NAME"));
        shadowOf(editor).receiveResult(request.intent, shadowOf(smileys).getResultCode(), result);

        ViewGroup stickers = editor.findViewById(R.id.relative_stickerview);
        // Child 0 of the sticker layer is not this clip art; after deletion it is the one child
        // left.
        ClipArt clipArt = (ClipArt) stickers.getChildAt(1);
        ImageView picture = clipArt.findViewById(R.id.clipart);
        assertEquals(R.drawable.smiley3b, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // A touch down selects the clip art and shows its controls; the move from 10,10 to 60,40
        // shifts leftMargin by 50.
        touch(clipArt, MotionEvent.ACTION_DOWN, 10, 10);
        assertControlsShown(clipArt);
        touch(clipArt, MotionEvent.ACTION_MOVE, 60, 40);
        touch(clipArt, MotionEvent.ACTION_UP, 60, 40);
        assertEquals(50, ((ViewGroup.MarginLayoutParams) clipArt.getLayoutParams()).leftMargin);
        settle(20);

        View scale = clipArt.findViewById(R.id.sacle);
        int width = clipArt.getWidth();
        touch(scale, MotionEvent.ACTION_DOWN, 0, 0);
        touch(scale, MotionEvent.ACTION_MOVE, 40, 60);
        // A move of 40 by 60 widens the clip art by 50, which is the mean of the two offsets.
        assertEquals(width + 50, clipArt.getLayoutParams().width);
        settle(20);
        int[] origin = new int[2];
        stickers.getLocationOnScreen(origin);
        // The clip art's pivot uses getX and getY from the layout's screen location, and the same
        // right-to-below turn gives 90 degrees.
        float pivotX = origin[0] + clipArt.getX() + clipArt.getWidth() / 2f;
        float pivotY = origin[1] + clipArt.getY() + clipArt.getHeight() / 2f;
        View rotate = clipArt.findViewById(R.id.rotate);
        touch(rotate, MotionEvent.ACTION_DOWN, pivotX + 100, pivotY);
        touch(rotate, MotionEvent.ACTION_MOVE, pivotX, pivotY + 100);
        assertEquals(90f, clipArt.getRotation(), 0.01f);

        clipArt.findViewById(R.id.opacity).performClick();
        ((SeekBar) editor.findViewById(R.id.seekbar_opacity_shape)).setProgress(51);
        // Clip art opacity maps progress onto view alpha out of 255: 51 divided by 255 is 0.2.
        // Shapes, by contrast, take the progress as alpha directly.
        assertEquals(0.2f, picture.getAlpha(), 0.01f);
        clipArt.findViewById(R.id.del).performClick();
        assertEquals(1, stickers.getChildCount());
    }

    /**
     * Starts AddtextActivity from the editor's request, types the text into the add dialog and
     * confirms it. settle(0) runs posted work, and the activity is returned still open so a style,
     * colour or pattern can be picked before confirmText.
     */
    private static AddtextActivity openAddText(EditActivity editor, String text) {
        editor.findViewById(R.id.btn_textNAVMENU).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        AddtextActivity addText = Robolectric.buildActivity(AddtextActivity.class, request).setup().get();
        addText.findViewById(R.id.btn_addnewtext).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_addtext)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        return addText;
    }

    private static StickerTextView confirmText(EditActivity editor, AddtextActivity addText) {
        // receiveResult gets a new intent naming AddtextActivity, because openAddText has already
        // taken the original request from the queue.
        addText.findViewById(R.id.btn_confirm).performClick();
        Intent request = new Intent(editor, AddtextActivity.class);
        shadowOf(editor).receiveResult(request, shadowOf(addText).getResultCode(), shadowOf(addText).getResultIntent());
        ViewGroup stickers = editor.findViewById(R.id.relative_stickerview);
        // The sticker just added is the last child of the sticker layer.
        return (StickerTextView) stickers.getChildAt(stickers.getChildCount() - 1);
    }

    @Test
    public void textWithAFontAColourAGradientOrAPatternBecomesATextSticker() throws Exception {
        EditActivity editor = openEditor(FRUIT, EditActivity.class);

        AddtextActivity addText = openAddText(editor, "Summer");
        HorizontalScrollView styles = addText.findViewById(R.id.hscrollview_style);
        ((ViewGroup) styles.getChildAt(0)).getChildAt(1).performClick();
        HorizontalScrollView colors = addText.findViewById(R.id.hscrollview_color);
        ((ViewGroup) colors.getChildAt(0)).getChildAt(3).performClick();
        // Style index 1 and colour index 3 yield a set typeface and opaque red, 0xFFFF0000.
        TextView text = confirmText(editor, addText).findViewById(R.id.clipart);
        assertEquals("Summer", text.getText().toString());
        assertEquals(0xFFFF0000, text.getCurrentTextColor());
        assertNotNull(text.getTypeface());

        addText = openAddText(editor, "Sea");
        HorizontalScrollView patterns = addText.findViewById(R.id.hscrollview_pattern);
        ((ViewGroup) patterns.getChildAt(0)).getChildAt(5).performClick();
        // A gradient picked after a pattern replaces it.
        addText.findViewById(R.id.btn_redbluecolorADDTEXT).performClick();
        text = confirmText(editor, addText).findViewById(R.id.clipart);
        assertTrue(text.getPaint().getShader() instanceof LinearGradient);
        // The extra is read with a default of true, so the check fails both when the flag is
        // missing and when it is set.
        assertFalse(shadowOf(addText).getResultIntent().getBooleanExtra("TEXT_PATTERN_ENABLED", true));

        addText = openAddText(editor, "Sand");
        patterns = addText.findViewById(R.id.hscrollview_pattern);
        ((ViewGroup) patterns.getChildAt(0)).getChildAt(5).performClick();
        text = confirmText(editor, addText).findViewById(R.id.clipart);
        assertEquals("Sand", text.getText().toString());
        // A pattern alone is drawn with a BitmapShader, while a gradient chosen after it uses a
        // LinearGradient.
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);
    }

    @Test
    public void anEmptyTextIsAskedForAgain() throws Exception {
        EditActivity editor = openEditor(FRUIT, EditActivity.class);
        AddtextActivity addText = openAddText(editor, "");
        android.support.v7.app.AlertDialog again = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // An empty entry keeps the add dialog showing, and the preview still holds its default
        // text.
        assertTrue(again.isShowing());
        assertEquals("hello", ((TextView) addText.findViewById(R.id.txt_previewtext)).getText().toString());
    }

    @Test
    public void confirmOpensTheFinalScreenWhichShowsAndSavesThePicture() throws Exception {
        EditActivity editor = openEditor(FRUIT, EditActivity.class);
        editor.findViewById(R.id.btn_confirmNAVMENU).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog's positive button builds AssetUtils.resultBitmap and starts
        // FinalActivity; settle(0) lets posted work finish first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        Intent start = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), start.getComponent().getClassName());
        assertNotNull(AssetUtils.resultBitmap);

        FinalActivity done = Robolectric.buildActivity(FinalActivity.class, start).setup().get();
        ImageView picture = done.findViewById(R.id.imageview_final);
        // The final screen shows the very bitmap object that the editor stored.
        assertEquals(AssetUtils.resultBitmap, ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap());
        // The frame is captured with the photos, stickers and text.
        assertTrue(shadowOf(AssetUtils.resultBitmap).getDescription().contains("drawable/fruit_frame1"));
        String saved = ((TextView) done.findViewById(R.id.txt_saved_path)).getText().toString();
        // The saved path is the label text after its "Saved to " prefix.
        File file = new File(saved.substring("Saved to ".length()));
        assertTrue(file.getParentFile().getPath().endsWith("Pictures"));
        assertTrue(file.length() > 0);

        final ListView ads = done.findViewById(R.id.list_ads_final);
        // The final screen's ad list fills from the test server asynchronously, with two entries.
        waitFor(() -> ads.getAdapter() != null);
        assertEquals(2, ads.getAdapter().getCount());
        // The final screen also opens a dialog whose trending list becomes visible once its ads
        // load.
        final ListView trending = ShadowDialog.getLatestDialog().findViewById(R.id.list_adsview_backdialog);
        waitFor(() -> trending.getVisibility() == View.VISIBLE);
    }

    @Test
    public void backLeavesThePhotoFrameScreenThenTheEditor() throws Exception {
        EditActivity editor = openEditor(FRUIT, EditActivity.class);
        editor.findViewById(R.id.btn_addNAVMENU).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // A 50 by 50 photo opens the photo-frame screen; the first back returns to the main frame
        // without finishing, and the second finishes the editor.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo(50, 50)));
        editor.onBackPressed();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.relLayout_MainFrame).getVisibility());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
