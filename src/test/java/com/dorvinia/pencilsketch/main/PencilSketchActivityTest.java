/*
 * Runs PencilSketchActivity under Robolectric on a newly added 80 by 60 picture and checks what it
 * displays against bitmaps the test works out itself. openPicture reads the same picture back,
 * scales it as the screen should, and builds a separate SketchProcessor on the result. Any style
 * and strength can then be compared pixel for pixel with the main ImageView. Taps reach the lists
 * as touch events and the seek bar through its listener. Results that reach the views later are
 * polled for with Host.waitFor.
 */
package com.dorvinia.pencilsketch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinia.pencilsketch.Host;
import com.dorvinia.pencilsketch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import utils.AppUtils;
import utils.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
public class PencilSketchActivityTest {

    private PencilSketchActivity activity;
    private ImageView image;
    private SketchProcessor processor;
    private Bitmap fitted;

    @Before
    public void openPicture() throws Exception {
        Uri picture = Host.addPicture("picture.png", 80, 60);
        activity = Host.openSketch(picture);
        image = activity.findViewById(R.id.main_iv);
        Bitmap original;
        try (InputStream in = activity.getContentResolver().openInputStream(picture)) {
            original = BitmapFactory.decodeStream(in);
        }
        // The activity must fit the picture to this same area, the display width by the display
        // height less 95 dp. If that height changes, every pixel comparison below fails.
        int height = activity.getResources().getDisplayMetrics().heightPixels - (int) AppUtils.dpToPx(activity, 95);
        fitted = BitmapUtils.scaleToFit(original, activity.getResources().getDisplayMetrics().widthPixels, height);
        // The processor is separate from the activity's. The tests hold only while applyStyle
        // gives equal pixels for equal input, style and strength.
        processor = new SketchProcessor.Builder(activity, fitted).build();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private void waitForShown(Bitmap expected) throws InterruptedException {
        Host.waitFor(() -> shown().sameAs(expected));
    }

    /**
     * A finger's tap on the list item at that position.
     */
    private static void tap(RecyclerView list, int position) throws InterruptedException {
        // getChildAt counts only laid-out children, so position indexes visible items. It matches
        // the adapter position only while the list is unscrolled.
        Host.waitFor(() -> list.getChildCount() > position);
        View item = list.getChildAt(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at one point, 50 ms apart, reads as a tap rather than a drag or long press;
        // both go through the list's own touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensOnStyleTwoAtFullStrengthScaledToFit() {
        // 80 by 60 scales by the smaller factor: 320 / 80 = 4 against a larger height factor such
        // as 375 / 60 = 6.25, giving 320 by 240.
        assertEquals(320, fitted.getWidth());
        assertEquals(240, fitted.getHeight());
        assertTrue(shown().sameAs(processor.applyStyle(2, 100)));
        SeekBar seekBar = activity.findViewById(R.id.simpleSeekBar);
        assertEquals(100, seekBar.getProgress());
        assertEquals(320, activity.findViewById(R.id.main_lay).getLayoutParams().width);
    }

    @Test
    public void unreadablePictureEndsInErrorDialogWhoseOkClosesTheScreen() throws Exception {
        PencilSketchActivity broken = Host.openSketch(Host.addFile("broken.png", "no picture".getBytes()));
        // The dialog is taken with no wait because the error dialog is already up when openSketch
        // returns, and the main image has stayed empty.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(((ImageView) broken.findViewById(R.id.main_iv)).getDrawable());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(broken.isFinishing());
    }

    @Test
    public void tappedStyleIsAppliedAndPositionZeroGivesBackThePicture() throws Exception {
        RecyclerView styles = activity.findViewById(R.id.recylr_filter);
        tap(styles, 3);
        // Strength stays at 100 because the seek bar was not moved.
        waitForShown(processor.applyStyle(3, 100));
        tap(styles, 0);
        waitForShown(fitted);
    }

    @Test
    public void releasingTheSeekBarReappliesTheStyleAtTheNewStrength() throws Exception {
        SeekBar seekBar = activity.findViewById(R.id.simpleSeekBar);
        seekBar.setProgress(40);
        // The listener is called by hand, as a finger's release would call it; the style reapplied
        // is 2, the one the screen opened on.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitForShown(processor.applyStyle(2, 40));
    }

    @Test
    public void tappedFrameIsSetOverThePictureAndPositionZeroRemovesIt() throws Exception {
        activity.findViewById(R.id.btn_frame_lay).performClick();
        RecyclerView frames = activity.findViewById(R.id.recylr_frames);
        ImageView frame = activity.findViewById(R.id.frame_iv);
        tap(frames, 2);
        Host.waitFor(() -> frame.getBackground() != null);
        assertEquals(R.drawable.frame2, shadowOf(frame.getBackground()).getCreatedFromResId());
        tap(frames, 0);
        Host.waitFor(() -> frame.getBackground() == null);
    }

    @Test
    public void tabsSwitchTheListsAndUpDownHidesAndShowsThePanel() throws Exception {
        View sketchList = activity.findViewById(R.id.sketch_lay);
        View frameList = activity.findViewById(R.id.frame_lay);
        activity.findViewById(R.id.btn_frame_lay).performClick();
        assertEquals(View.GONE, sketchList.getVisibility());
        assertEquals(View.VISIBLE, frameList.getVisibility());
        activity.findViewById(R.id.btn_effect_lay).performClick();
        assertEquals(View.VISIBLE, sketchList.getVisibility());
        assertEquals(View.GONE, frameList.getVisibility());

        View panel = activity.findViewById(R.id.bottom_lay);
        View upDown = activity.findViewById(R.id.btn_up_down);
        upDown.performClick();
        // Hiding is polled for while showing is checked at once: GONE may land after the click
        // returns, but VISIBLE must be set within it.
        Host.waitFor(() -> panel.getVisibility() == View.GONE);
        upDown.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void backAsksToLeaveNoStaysYesCloses() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The on-screen back button must raise the same question as the system back press.
        activity.findViewById(R.id.btn_bck).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
