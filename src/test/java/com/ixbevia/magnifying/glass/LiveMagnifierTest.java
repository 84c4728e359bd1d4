/*
 * Robolectric tests of the live camera magnifier. They cover preview start-up, a camera that fails
 * to open, the choice of focus mode, hardware and software zoom, photo capture and its dialog,
 * freezing, the torch, focusing, the menu layout and screen brightness. Each test configures the
 * fake camera through Device.camera and starts Magnifier through Device.startMagnifier. Where the
 * preview must run, the test also has the system create the surface with Device.createSurface.
 * Results are read from the shadow camera, the activity's preferences, its views and its toasts.
 */
package com.ixbevia.magnifying.glass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.kt.magnifying.glass.magnifier.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LiveMagnifierTest {

    @After
    public void tearDown() throws Exception {
        // Device.startMagnifier notes every start with UpdateServer. Clearing it after each test
        // keeps the tests independent.
        UpdateServer.clear();
    }

    /**
     * Runs every task already queued on the main looper, such as posted UI work and dialog
     * dismissals.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable makes the cast throw.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The camera service refuses the camera, as it does when another app holds it. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Only the no-argument open is replaced, so the test relies on Magnifier opening the
         * camera through that call.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    public void resumedMagnifierShowsTheCameraPreview() throws Exception {
        // The camera offers both autofocus and continuous-picture. The magnifier is expected to
        // pick continuous-picture and to save that choice.
        Device.camera(true, "auto,continuous-picture");
        Magnifier magnifier = Device.startMagnifier().get();
        Device.createSurface(magnifier);

        // Orientation 90 matches the mounting angle Device gives camera 0, and the preview runs
        // once the surface exists.
        ShadowCamera camera = shadowOf(magnifier.mCamera);
        assertTrue(camera.isPreviewing());
        assertNotNull(camera.getPreviewDisplay());
        assertEquals(90, camera.getDisplayOrientation());
        assertEquals("continuous-picture", magnifier.mCamera.getParameters().getFocusMode());
        assertEquals("continuous-picture", magnifier.pref.getString("focus_mode", ""));
        // The slider's maximum follows the max-zoom of 30 that Device.camera sets.
        assertEquals(30, ((SeekBar) magnifier.findViewById(R.id.zoomSeekBar)).getMax());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraThatFailsToOpenGivesAnErrorAndTheMagnifierCloses() throws Exception {
        Device.camera(true, "auto");
        Magnifier magnifier = Device.startMagnifier().get();

        // The error dialog leaves the activity open until OK is pressed. Idling then lets the
        // dismissal run and finish the activity.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(error).getTitle());
        assertFalse(magnifier.isFinishing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(magnifier.isFinishing());
    }

    @Test
    public void focusModeIsTheSavedOneWhenSupportedElseContinuousElseAuto() throws Exception {
        // Expected order of choice: the saved mode when the camera lists it, then
        // continuous-picture, then auto. Each pause and resume releases and reopens the camera, so
        // the choice is made again.
        Camera.Parameters device = Device.camera(true, "auto,macro,continuous-picture");
        ActivityController<Magnifier> controller = Device.startMagnifier();
        Magnifier magnifier = controller.get();

        magnifier.pref.edit().putString("focus_mode", "macro").commit();
        controller.pause().resume();
        assertEquals("macro", magnifier.mCamera.getParameters().getFocusMode());

        // infinity is not among the listed modes, so the saved value is ignored.
        magnifier.pref.edit().putString("focus_mode", "infinity").commit();
        controller.pause().resume();
        assertEquals("continuous-picture", magnifier.mCamera.getParameters().getFocusMode());

        // The test relies on this edit to the device parameters reaching the camera that is
        // reopened on resume.
        device.set("focus-mode-values", "auto,fixed");
        controller.pause().resume();
        assertEquals("auto", magnifier.mCamera.getParameters().getFocusMode());
        // The auto fallback is also written back as the saved mode.
        assertEquals("auto", magnifier.pref.getString("focus_mode", ""));
    }

    @Test
    public void sliderVolumeKeysAndPinchSetTheCameraZoom() throws Exception {
        Device.camera(true, "auto");
        Magnifier magnifier = Device.startMagnifier().get();
        SeekBar slider = magnifier.findViewById(R.id.zoomSeekBar);

        // Calling the listener directly with fromUser true acts like the user moving the slider to
        // 12. The level is applied to the camera and saved.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 12, true);
        assertEquals(12, magnifier.mCamera.getParameters().getZoom());
        assertEquals(12, magnifier.pref.getInt("zoom_level", -1));

        // Each volume key press steps the zoom by one, up or down.
        magnifier.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(13, magnifier.mCamera.getParameters().getZoom());
        magnifier.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(12, magnifier.mCamera.getParameters().getZoom());

        // A spreading pinch raises the camera zoom, and the slider and the saved level are
        // expected to follow it.
        pinch(magnifier.findViewById(R.id.preview), 100, 300);
        int spread = magnifier.mCamera.getParameters().getZoom();
        assertTrue(spread > 12);
        assertEquals(spread, slider.getProgress());
        assertEquals(spread, magnifier.pref.getInt("zoom_level", -1));
        // The reverse pinch, from span 300 to 100, lowers the zoom again.
        pinch(magnifier.findViewById(R.id.preview), 300, 100);
        assertTrue(magnifier.mCamera.getParameters().getZoom() < spread);
    }

    /** Two fingers move apart, from a span of 'from' pixels to 'to' pixels, centred at (200, 200). */
    static void pinch(View view, int from, int to) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
        }
        // The first finger goes down alone, at the left end of the starting span.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200 - from / 2f, 200, 0));
        int steps = 5;
        // Six events follow. s = 0 puts the second finger down at the full starting span, and s =
        // 1..5 move both fingers in equal steps. For 100 to 300 the spans are 100, 140, 180, 220,
        // 260 and 300.
        for (int s = 0; s <= steps; s++) {
            // half is half the current span, so the fingers sit at 200 minus and plus half, both
            // on y 200.
            float half = (from + (to - from) * s / (float) steps) / 2;
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = 200 + (i == 0 ? -half : half);
                at[i].y = 200;
            }
            // Pointer index 1 goes into the action's index bits, so the event reports that the
            // second finger went down.
            int action = s == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // The event time advances by 20 ms per step, from the same down time.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * s, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void withoutHardwareZoomTheOverlayShowsTheCroppedRotatedFrame() throws Exception {
        // With zoom-supported false, the magnifier zooms in software through the overlay image.
        Device.camera(false, "auto");
        Magnifier magnifier = Device.startMagnifier().get();
        Device.createSurface(magnifier);
        ImageView overlay = magnifier.findViewById(R.id.softwareZoomImage);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Level 8 (the default, clamped to the slider's 0..8) crops a 40x30 frame by 5 to 8x6, then turns it.
        shadowOf(magnifier.mCamera).invokePreviewCallback(Device.frame());
        assertEquals(6, shown(overlay).getWidth());
        assertEquals(8, shown(overlay).getHeight());
        // Capture saves the frame the overlay shows.
        magnifier.findViewById(R.id.btn_camera).performClick();
        // Decoding the saved file confirms that the overlay's 6-pixel-wide frame was written.
        // Saving must not recycle the overlay's bitmap.
        assertEquals(6, BitmapFactory.decodeFile(magnifier.pref.getString("last_image", "")).getWidth());
        assertFalse(shown(overlay).isRecycled());

        SeekBar slider = magnifier.findViewById(R.id.zoomSeekBar);
        // Level 0 means no software magnification: the overlay hides and level 0 is saved.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 0, true);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(0, magnifier.pref.getInt("zoom_level", -1));
    }

    @Test
    public void rotateTurnsAndCropsAroundTheCentre() {
        Bitmap source = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // At 0 degrees and factor 2, only the crop applies: 100 / 2 = 50 wide.
        assertEquals(50, Magnifier.rotate(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888), 0, 2).getWidth());
        // At 90 degrees, the 50x40 crop is turned to 40x50 and the source bitmap is recycled.
        Bitmap quarter = Magnifier.rotate(source, 90, 2);
        assertEquals(40, quarter.getWidth());
        assertEquals(50, quarter.getHeight());
        assertTrue(source.isRecycled());
        // Factor 0 is expected to keep the whole frame, so 100x80 turned by 270 degrees gives
        // 80x100.
        Bitmap whole = Magnifier.rotate(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888), 270, 0);
        assertEquals(80, whole.getWidth());
        assertEquals(100, whole.getHeight());
    }

    /**
     * Builds a magnifier whose camera offers the given picture sizes. The auto-save preference is
     * set before any capture.
     */
    private static Magnifier captureReady(boolean saveAutomatically, String pictureSizes) throws Exception {
        Camera.Parameters device = Device.camera(true, "auto");
        device.set("picture-size-values", pictureSizes);
        Magnifier magnifier = Device.startMagnifier().get();
        magnifier.pref.edit().putBoolean("save_automatically", saveAutomatically).commit();
        return magnifier;
    }

    /** Robolectric's camera hands an empty picture; the device's JPEG comes through the same callback. */
    private static void takePhoto(Magnifier magnifier) {
        magnifier.findViewById(R.id.btn_camera).performClick();
        // The JPEG is 40x30, so a quarter turn yields the 30x40 photo the tests expect.
        magnifier.jpegCallback.onPictureTaken(Device.jpeg(40, 30), magnifier.mCamera);
        // Idling lets the posted save and dialog work finish.
        idle();
    }

    @Test
    public void captureSavesTheTurnedPhotoUnderPictures() throws Exception {
        Magnifier magnifier = captureReady(true, "1600x1200,1280x720,640x480");
        takePhoto(magnifier);

        // Offered 1600x1200, 1280x720 and 640x480, the magnifier is expected to choose 1280x720.
        assertEquals("1280x720", magnifier.mCamera.getParameters().get("picture-size"));
        String path = magnifier.pref.getString("last_image", "");
        // Photos go under the public Pictures directory, and their path is handed to the media
        // scanner.
        assertTrue(path.startsWith(android.os.Environment.getExternalStoragePublicDirectory("Pictures").getPath()));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(30, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void captureThatCannotWriteTheFileSaysSoAndKeepsNoPath() throws Exception {
        Magnifier magnifier = captureReady(true, "640x480");
        // A file where the photo folder belongs: the photo can't be opened for writing.
        assertTrue(new File(android.os.Environment.getExternalStoragePublicDirectory("Pictures"), "newjpg").createNewFile());
        takePhoto(magnifier);
        // A failed write keeps last_image empty and shows a toast starting with Not saved.
        assertEquals("", magnifier.pref.getString("last_image", ""));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not saved"));
    }

    @Test
    public void captureWithEveryPictureSizeTooLargeSaysTheCameraIsBusy() throws Exception {
        // Both sizes are expected to be rejected, so capture stops with a toast and no file is
        // written.
        Magnifier magnifier = captureReady(true, "1600x1200,2048x1536");
        magnifier.findViewById(R.id.btn_camera).performClick();
        assertEquals("Camera still busy...", ShadowToast.getTextOfLatestToast());
        assertEquals("", magnifier.pref.getString("last_image", ""));
    }

    @Test
    public void photoDialogRotatesSharesDiscardsAndSaves() throws Exception {
        // With auto-save off, the photo opens in photoDialog instead of being written at once.
        Magnifier magnifier = captureReady(false, "640x480");
        takePhoto(magnifier);
        AlertDialog dialog = magnifier.photoDialog;
        assertTrue(dialog.isShowing());
        ImageView photo = dialog.findViewById(R.id.imageView1);
        // 30 wide, because the 40x30 JPEG arrives already turned.
        assertEquals(30, shown(photo).getWidth());

        // Rotate turns the shown photo a further quarter, back to 40x30.
        dialog.findViewById(R.id.rotateBtn).performClick();
        assertEquals(40, shown(photo).getWidth());
        assertEquals(30, shown(photo).getHeight());

        // Share saves the photo first, then sends its file Uri through a chooser and closes the
        // dialog.
        dialog.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(magnifier).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String path = magnifier.pref.getString("last_image", "");
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and the stream is the saved
        // file's Uri.
        assertEquals(Uri.parse("file://" + path), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(path).exists());
        assertFalse(dialog.isShowing());

        takePhoto(magnifier);
        // Trash asks for confirmation, and confirming closes the dialog.
        magnifier.photoDialog.findViewById(R.id.trashBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(magnifier.photoDialog.isShowing());

        // Removing last_image makes the following check read a path that the save button itself
        // wrote.
        magnifier.pref.edit().remove("last_image").commit();
        takePhoto(magnifier);
        magnifier.photoDialog.findViewById(R.id.saveBtn).performClick();
        assertTrue(new File(magnifier.pref.getString("last_image", "")).exists());
    }

    @Test
    public void freezeShowsTheNextFrameAndUnfreezeRestartsThePreview() throws Exception {
        Device.camera(true, "auto");
        Magnifier magnifier = Device.startMagnifier().get();
        Device.createSurface(magnifier);
        ImageView freezeButton = magnifier.findViewById(R.id.ic_pause);

        // Freeze shows the next preview frame in freezeImage and stops the camera preview.
        freezeButton.performClick();
        shadowOf(magnifier.mCamera).invokePreviewCallback(Device.frame());
        TouchImageView frozen = magnifier.findViewById(R.id.freezeImage);
        assertEquals(View.VISIBLE, frozen.getVisibility());
        assertFalse(shadowOf(magnifier.mCamera).isPreviewing());
        // The frozen view is screen-wide and sized for the turned 40x30 frame. Its height is
        // floor(40 / 30 · width); a width of 800 gives 1066.
        int screenWidth = magnifier.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, frozen.getLayoutParams().width);
        assertEquals((int) Math.floor(40f / 30f * screenWidth), frozen.getLayoutParams().height);
        // The freeze button shows preview_c while frozen and preview again after.
        assertEquals(R.drawable.preview_c, shadowOf(freezeButton.getDrawable()).getCreatedFromResId());
        // Controls that act on the live camera are disabled while frozen.
        for (int id : new int[]{R.id.btn_flashlight, R.id.btn_focus, R.id.invertBtn, R.id.btn_zoom, R.id.zoomSeekBar}) {
            assertFalse(magnifier.findViewById(id).isEnabled());
        }

        // The frozen view saves what it shows.
        idle();
        // Capture while frozen saves the frozen image to a new file.
        magnifier.findViewById(R.id.btn_camera).performClick();
        assertTrue(new File(magnifier.pref.getString("last_image", "")).exists());

        // A second press restarts the preview, hides the frozen view and enables the controls
        // again.
        freezeButton.performClick();
        assertTrue(shadowOf(magnifier.mCamera).isPreviewing());
        assertEquals(View.GONE, frozen.getVisibility());
        assertEquals(R.drawable.preview, shadowOf(freezeButton.getDrawable()).getCreatedFromResId());
        for (int id : new int[]{R.id.btn_flashlight, R.id.btn_focus, R.id.invertBtn, R.id.btn_zoom, R.id.zoomSeekBar}) {
            assertTrue(magnifier.findViewById(id).isEnabled());
        }
    }

    @Test
    public void torchTurnsOnAndOff() throws Exception {
        Device.camera(true, "auto");
        Magnifier magnifier = Device.startMagnifier().get();
        ImageView torch = magnifier.findViewById(R.id.btn_flashlight);

        // The torch button toggles flash-mode between torch and off, and its icon follows.
        torch.performClick();
        assertEquals("torch", magnifier.mCamera.getParameters().getFlashMode());
        assertEquals(R.drawable.thunder_c, shadowOf(torch.getDrawable()).getCreatedFromResId());
        torch.performClick();
        assertEquals("off", magnifier.mCamera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash, shadowOf(torch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void focusButtonAndTapAskTheCameraToFocus() throws Exception {
        Device.camera(true, "auto");
        Magnifier magnifier = Device.startMagnifier().get();
        // Registering media info for the focus sound, 200 ms long, lets ShadowMediaPlayer prepare
        // and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + magnifier.getPackageName() + "/" + R.raw.focus),
                new ShadowMediaPlayer.MediaInfo(200, 0));

        magnifier.findViewById(R.id.btn_focus).performClick();
        ShadowCamera camera = shadowOf(magnifier.mCamera);
        assertTrue(camera.hasRequestedAutoFocus());
        // invokeAutoFocusCallback delivers the result. Success shows a toast and plays the sound;
        // failure shows a different toast.
        camera.invokeAutoFocusCallback(true, magnifier.mCamera);
        assertEquals("Focused Succesfully", ShadowToast.getTextOfLatestToast());
        assertTrue(magnifier.mediaPlayer.isPlaying());

        magnifier.findViewById(R.id.btn_focus).performClick();
        camera.invokeAutoFocusCallback(false, magnifier.mCamera);
        assertEquals("Focus failed", ShadowToast.getTextOfLatestToast());

        // Cancelling first makes the next hasRequestedAutoFocus reflect the tap on the preview
        // alone.
        magnifier.mCamera.cancelAutoFocus();
        magnifier.findViewById(R.id.preview).performClick();
        assertTrue(camera.hasRequestedAutoFocus());
    }

    @Test
    public void menuAndHideSwapTheButtonsAndZoomTogglesTheSlider() throws Exception {
        Device.camera(true, "auto");
        Magnifier magnifier = Device.startMagnifier().get();
        View buttons = magnifier.findViewById(R.id.buttonsLayout);
        View menu = magnifier.findViewById(R.id.menu);
        View slider = magnifier.findViewById(R.id.zoomSeekBar);

        // invertBtn hides the button row and shows menu, and tapping menu reverses it.
        magnifier.findViewById(R.id.invertBtn).performClick();
        assertEquals(View.GONE, buttons.getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());

        // btn_zoom toggles the slider between INVISIBLE and VISIBLE.
        magnifier.findViewById(R.id.btn_zoom).performClick();
        assertEquals(View.INVISIBLE, slider.getVisibility());
        magnifier.findViewById(R.id.btn_zoom).performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
    }

    @Test
    public void fullBrightnessWhileMagnifyingAndTheSystemsOnPause() throws Exception {
        Device.camera(true, "auto");
        ActivityController<Magnifier> controller = Device.startMagnifier();
        Magnifier magnifier = controller.get();
        WindowManager.LayoutParams window = magnifier.getWindow().getAttributes();
        // While magnifying, the window is at full brightness, 1.0, and keeps the screen on.
        assertEquals(1.0f, window.screenBrightness, 0f);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Camera camera = magnifier.mCamera;

        // On pause, the brightness override returns to -1, which hands brightness back to the
        // system. The camera is also released and the field cleared.
        controller.pause();
        assertEquals(-1.0f, magnifier.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(magnifier.mCamera);
    }
}
