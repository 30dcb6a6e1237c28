/*
 * Drives MainActivity under Robolectric only through clicks, touch events, dialog buttons and the
 * results of the screens it starts. It then checks the canvas children and their bitmaps, toasts,
 * broadcasts and saved files. JUnit builds a new instance per test, so every test gets a fresh
 * activity from the field initialisers, and the instance block drops its start-up launches.
 * Helpers idle the main looper after each action so that posted work has run before any assertion.
 */
package ixrelin.logomaker3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * One test a job of ../shared/jobs.md, each driven through MainActivity as the app joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * setup runs the create, start and resume steps before the test body.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * drawer_layout serves as the canvas: pieces are added as its children, and its background is
     * the chosen background.
     */
    private final ViewGroup canvas = activity.findViewById(R.id.drawer_layout);

    {
        // Drops the permission requests that the start made.
        shadowOf(activity).clearNextStartedActivities();
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        // Idling runs what the click posted, such as dialogs and toasts, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of thumbnails inside the logo strip. */
    private ViewGroup thumbnails() {
        // Child 0 of logoGrid is the row holding one thumbnail per logo, as job1 checks against
        // ALL_LOGOS.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.logoGrid)).getChildAt(0);
    }

    private void addLogo(int index) {
        click(thumbnails().getChildAt(index));
    }

    /** Runs the activity that the last click asked a result of, lets act() work on it and hands its result back. */
    private <T extends Activity> void result(Class<T> type, java.util.function.Consumer<T> act) {
        // Takes the oldest start-for-result request not yet taken, so each call pairs with one
        // earlier click.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        T asked = Robolectric.buildActivity(type, request.intent).setup().get();
        act.accept(asked);
        // A screen that finished without setResult hands back its default cancelled code and a
        // null intent; job3_cancelledTextAddsNothing relies on this.
        shadowOf(activity).receiveResult(request.intent, shadowOf(asked).getResultCode(), shadowOf(asked).getResultIntent());
    }

    private void addText(String text) {
        click(R.id.add_text);
        result(AddTextDialog.class, dialog -> {
            ((EditText) dialog.findViewById(R.id.logo_text)).setText(text);
            dialog.findViewById(R.id.ok).performClick();
        });
    }

    private static Bitmap bitmap(View piece) {
        // Each canvas piece is expected to be an ImageView holding a BitmapDrawable; any other
        // view makes the casts throw.
        return ((BitmapDrawable) ((ImageView) piece).getDrawable()).getBitmap();
    }

    /**
     * Counts only exact ARGB matches, so blended edge pixels of the colour are not counted.
     */
    private static int countPixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color) count++;
        return count;
    }

    private File save() {
        // Runs AsyncTask work on the calling thread, so the save has finished by the time the
        // click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.save_logo);
        // The newest file: the names are the save times.
        return Collections.max(Arrays.asList(new File(Environment.getExternalStorageDirectory(), "PE Logo Maker").listFiles()));
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds one x,y pair per pointer; four values make a two-pointer event with ids 0 and
        // 1.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Goes through dispatchTouchEvent so the piece's touch listener receives the event just as
        // it would a finger.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Opens an AlertDialog and presses one of its buttons. */
    private void answer(Runnable open, int button) {
        open.run();
        // An AlertDialog's buttons exist only once it is showing, so the looper must run the show
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets the button's handler, and any work it posts, finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job1_startShowsEveryLogoAndAsksForStorage() {
        ViewGroup strip = thumbnails();
        // One thumbnail per logo; start-up must also have asked for a permission and loaded an ad.
        assertEquals(Constants.ALL_LOGOS.length, strip.getChildCount());
        assertNotNull(((ImageView) strip.getChildAt(0)).getDrawable());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.interstitialAd.isLoaded());
    }

    @Test
    public void job2_thumbnailPutsItsLogoOnTheCanvas() {
        addLogo(1);
        View piece = canvas.getChildAt(0);
        // Thumbnail 1 adds its logo as child 0, sized 300 by 300, and the pixel at (100,100) must
        // have that logo's colour.
        assertEquals(300, piece.getLayoutParams().width);
        assertEquals(300, piece.getLayoutParams().height);
        assertEquals(0xFF1E88E5, bitmap(piece).getPixel(100, 100));
    }

    @Test
    public void job3_typedTextLandsAsImageAndEmptyTextWarns() {
        addText("Hello World");
        Bitmap text = bitmap(canvas.getChildAt(0));
        // At least one non-transparent pixel shows the text was drawn into the image.
        assertTrue(countPixels(text, Color.TRANSPARENT) < text.getWidth() * text.getHeight());
        addText("");
        // Empty text must bring up the warning toast.
        assertEquals("Nothing to save", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job3_cancelledTextAddsNothing() {
        click(R.id.add_text);
        // Finishing without setResult returns a cancelled result, after which the canvas must stay
        // empty.
        result(AddTextDialog.class, Activity::finish);
        assertEquals(0, canvas.getChildCount());
    }

    @Test
    public void job4_chosenFontRedrawsTheText() {
        addText("Hello World");
        Bitmap before = bitmap(canvas.getChildAt(0));
        click(R.id.font_style);
        result(FontSelectorDialog.class, dialog -> {
            // The list is the only child of the content view, set there by
            // FontSelectorDialog.onCreate.
            ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            // Picks position 1, the second font, so the assets must hold at least two font files.
            list.performItemClick(list, 1, 1);
        });
        // A redraw with a different typeface must change the bitmap compared with the one drawn
        // before.
        assertFalse(before.sameAs(bitmap(canvas.getChildAt(0))));
    }

    @Test
    public void job5_pickedColourRecoloursTextAndSetCloses() {
        addText("Hello World");
        click(R.id.font_color);
        Dialog colors = ShadowDialog.getLatestDialog();
        ((ColorPicker) colors.findViewById(R.id.picker)).setColor(Color.RED);
        // The piece must already show red while the dialog is open, before Set is pressed.
        assertTrue(countPixels(bitmap(canvas.getChildAt(0)), Color.RED) > 0);
        colors.findViewById(R.id.set).performClick();
        assertFalse(colors.isShowing());
    }

    @Test
    public void job6_chosenBackgroundFillsTheCanvas() {
        click(R.id.background_selector);
        // Finds the tile through the drawable id that Backgrounds stored in its tag.
        result(Backgrounds.class, screen -> screen.getWindow().getDecorView().findViewWithTag(R.drawable.b_blue).performClick());
        // The canvas background must be a bitmap of the chosen tile, and its pixel (0,0) must have
        // that tile's colour.
        assertEquals(0xFFBBDEFB, ((BitmapDrawable) canvas.getBackground()).getBitmap().getPixel(0, 0));
        assertFalse(Backgrounds.isTransparentSelected());
    }

    @Test
    public void job6_transparentBackgroundSavesTransparent() {
        click(R.id.background_selector);
        result(Backgrounds.class, screen -> screen.getWindow().getDecorView().findViewWithTag(R.drawable.b_t).performClick());
        // Tapping the transparent tile sets the static flag that the save reads.
        assertTrue(Backgrounds.isTransparentSelected());
        // Alpha 0 at (5,5) of the saved PNG shows the transparency was kept in the file.
        assertEquals(0, Color.alpha(BitmapFactory.decodeFile(save().getPath()).getPixel(5, 5)));
        assertEquals(R.drawable.b_t, shadowOf(canvas.getBackground()).getCreatedFromResId());
    }

    @Test
    public void job7_galleryPictureGoesBehindAndTempFileIsRemoved() throws Exception {
        addLogo(0);
        click(R.id.gallery);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick request carries an output file URI, and the test writes a 40 by 30 PNG there as
        // the gallery would.
        File temp = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(temp)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With a null data intent, the picture can only come from that output file.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        // The picture becomes child 0, behind the logo, and its temporary file must be gone.
        assertEquals(2, canvas.getChildCount());
        assertEquals(40, bitmap(canvas.getChildAt(0)).getWidth());
        assertFalse(temp.exists());
    }

    @Test
    public void job8_oneFingerMovesAPieceAndTwoScaleAndTurnIt() {
        addLogo(0);
        View piece = canvas.getChildAt(0);
        touch(piece, MotionEvent.ACTION_DOWN, 10, 10);
        touch(piece, MotionEvent.ACTION_MOVE, 60, 40);
        touch(piece, MotionEvent.ACTION_UP, 60, 40);
        // Dragging from (10,10) to (60,40) moves the piece by (50,30).
        assertEquals(50, piece.getTranslationX(), 0.01);
        assertEquals(30, piece.getTranslationY(), 0.01);
        touch(piece, MotionEvent.ACTION_DOWN, 100, 100);
        // A second finger at (200,100) gives a span of 100 along the x axis and an angle of 0.
        touch(piece, MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
        // Moving it to (100,300) gives a span of 200 and an angle of 90 degrees, so the scale
        // becomes 2 and the rotation 90. Both points are shifted alike by the piece's matrix,
        // which leaves span and angle unchanged.
        touch(piece, MotionEvent.ACTION_MOVE, 100, 100, 100, 300);
        assertEquals(2, piece.getScaleX(), 0.01);
        assertEquals(90, piece.getRotation(), 0.01);
        // Two-finger moves never translate, so the earlier 50 remains.
        assertEquals(50, piece.getTranslationX(), 0.01);
    }

    @Test
    public void job9_undoRemovesTheLastPieceAndSparesAnEmptyCanvas() {
        // Undo on an empty canvas must neither throw nor change anything.
        click(R.id.undo);
        addLogo(0);
        addLogo(1);
        View first = canvas.getChildAt(0);
        click(R.id.undo);
        assertEquals(1, canvas.getChildCount());
        // Only the last piece goes; the first keeps its place as child 0.
        assertEquals(first, canvas.getChildAt(0));
    }

    @Test
    public void job10_clearAllAsksFirst() {
        addLogo(0);
        addText("Hi");
        answer(() -> click(R.id.clear_all), DialogInterface.BUTTON_NEGATIVE);
        // The negative button keeps both pieces.
        assertEquals(2, canvas.getChildCount());
        answer(() -> click(R.id.clear_all), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, canvas.getChildCount());
        // The positive button clears both the canvas and the list of text pieces.
        assertTrue(activity.logoTextViews.isEmpty());
    }

    @Test
    public void job11_saveWritesTheCanvasAsPng() {
        addLogo(0);
        File file = save();
        // Pixel (150,150) of the saved image must have the logo's colour, so the piece was drawn
        // into the file.
        assertEquals(0xFFE53935, BitmapFactory.decodeFile(file.getPath()).getPixel(150, 150));
        assertEquals("Logo Saved Successfully", ShadowToast.getTextOfLatestToast());
        // The first broadcast asks the media scanner to index exactly the new file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
    }

    @Test
    public void job11_failedSaveIsNotReportedAsSaved() throws Exception {
        // A plain file where the folder belongs: the PNG cannot be created.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PE Logo Maker").createNewFile());
        addLogo(0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.save_logo);
        // A failed write must bring the failure toast and send no scan broadcast.
        assertEquals("Logo Could Not Be Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void job12_hideAndShowTheControls() {
        click(R.id.show_hide);
        // Hiding removes both the button panel and the strip.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonpanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.logoGrid).getVisibility());
        click(R.id.showControls);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonpanel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logoGrid).getVisibility());
        // showControls brings both back and then hides itself.
        assertEquals(View.GONE, activity.findViewById(R.id.showControls).getVisibility());
    }

    @Test
    public void job13_myLogosPagesAndSharesTheSavedLogos() {
        addLogo(0);
        save();
        // Advancing the clock one second gives the second save a later file name than the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File second = save();
        click(R.id.saved_logos);
        // MyLogos is built from the very intent MainActivity started.
        MyLogos logos = Robolectric.buildActivity(MyLogos.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager pager = logos.findViewById(R.id.logopager);
        // The adapter reads the folder on creation, after both saves, so it holds two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // Page 1 is the newer file, since names sort ascending.
        pager.setCurrentItem(1);
        logos.findViewById(R.id.share).performClick();
        Intent share = shadowOf(logos).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share must send the file shown on the current page.
        assertEquals(Uri.fromFile(second), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void job13_nothingSavedHasNothingToShare() {
        // A fresh MyLogos with nothing saved must refuse to share and say so.
        Robolectric.buildActivity(MyLogos.class).setup().get().findViewById(R.id.share).performClick();
        assertEquals("Nothing to share", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job14_backAsksToCloseOrShares() {
        // Neutral opens a share chooser whose text mentions the app.
        answer(activity::onBackPressed, DialogInterface.BUTTON_NEUTRAL);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Logo Maker App"));
        answer(activity::onBackPressed, DialogInterface.BUTTON_NEGATIVE);
        // Negative keeps the activity open.
        assertFalse(activity.isFinishing());
        answer(activity::onBackPressed, DialogInterface.BUTTON_POSITIVE);
        // Positive finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
