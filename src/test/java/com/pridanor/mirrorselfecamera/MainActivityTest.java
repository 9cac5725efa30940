/*
 * Drives MainActivity through Robolectric with the FrontCamera shadow, checking what the camera
 * screen shows, saves and stores after taps, clicks and key presses. Before every test, setUp
 * registers the cameras with a zoom maximum of 10 and mounts the card. Then launch builds a fresh
 * activity through create, start and resume. Pictures arrive only when idle runs the main looper,
 * and saved, assertOnePngSaved and blockFolder inspect or break the folder the activity writes to.
 * Preferences written through PreferenceData before launch decide the touch mode and the volume
 * key roles.
 */
package com.pridanor.mirrorselfecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pridanor.mirrorselfecamera.gallery.MyGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrontCamera.class)
public class MainActivityTest {
    /**
     * The application context gives the same settings, preferences and system services the
     * activity reads, so values put through it here are the ones the activity sees.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FrontCamera.install(10);
    }

    private ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Reads the private field by name through reflection, so renaming mCamera in MainActivity
     * breaks every test that uses this. After a pause and resume it returns the newly opened
     * camera.
     */
    private static Camera camera(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    @Test
    public void launchShowsFrontCameraPreviewFullScreenAndHidesBannerOffline() {
        // Mode 1 is automatic brightness. The test expects the activity to switch it to manual and
        // to start the bar at the stored system level of 120.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, which should leave the banner hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(FrontCamera.FRONT_ID, ShadowCamera.getLastOpenedCameraId());
        RelativeLayout preview = activity.findViewById(R.id.surfaceview);
        assertTrue(preview.getChildAt(0) instanceof MainActivity.MirrorView);
        Camera camera = camera(activity);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.zoom)).getMax());
        assertEquals(120, ((SeekBar) activity.findViewById(R.id.brightness)).getProgress());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(
                context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // The window's own brightness is expected at level 5 of 255, about 0.0196, whatever the
        // system value of 120.
        assertEquals(5 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, adLayout.getVisibility());

        // Pausing must release the camera and resuming must open a new one. A single child in the
        // preview shows that the old MirrorView is replaced rather than joined by a second one.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        assertNotSame(camera, camera(activity));
        assertFalse(shadowOf(camera(activity)).isReleased());
        assertEquals(1, preview.getChildCount());

        // Without a front camera the first one is used.
        ShadowCamera.clearCameraInfo();
        // A CameraInfo left at its defaults faces back, so with no front camera listed the
        // activity should open id 0.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        launch();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void bannerIsShownOnline() {
        // Robolectric reports a connected network unless told otherwise, so the banner should be
        // visible.
        assertEquals(View.VISIBLE, launch().get().findViewById(R.id.adLayout).getVisibility());
    }

    private static void touch(MainActivity activity) {
        View preview = activity.findViewById(R.id.surfaceview);
        // Only ACTION_DOWN is sent, at the preview's centre, so the activity is expected to act on
        // the press without waiting for ACTION_UP.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                preview.getWidth() / 2f, preview.getHeight() / 2f, 0));
    }

    /** Lets the camera hand over the picture. */
    private static void idle() {
        // Runs the posts FrontCamera queued, delivering the shutter and JPEG callbacks, along with
        // whatever becomes due while idling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File[] saved() {
        File[] files = FrontCamera.folder().listFiles();
        // listFiles gives null when the folder is missing or is a plain file, as blockFolder makes
        // it, so both cases count as no saved pictures.
        return files == null ? new File[0] : files;
    }

    private static void assertOnePngSaved() {
        File[] files = saved();
        assertEquals(1, files.length);
        // Checks that the name ends in .png and that the content decodes, not only that a file
        // exists.
        assertTrue(files[0].getName().endsWith(".png"));
        assertNotNull(BitmapFactory.decodeFile(files[0].getPath()));
    }

    /** Puts a file where the folder belongs, so that no picture can be saved. */
    private static void blockFolder() throws IOException {
        // The files go first because File.delete removes a folder only when it is empty.
        for (File file : saved()) {
            file.delete();
        }
        FrontCamera.folder().delete();
        // With a plain file in its place, the folder cannot be created, so the next save must
        // fail.
        assertTrue(FrontCamera.folder().createNewFile());
    }

    @Test
    public void touchInTakePictureModeSavesPngAndRestartsPreview() throws IOException {
        // Touch mode 0 takes a picture, 1 freezes the screen and 2 does nothing, as the labels in
        // screenTouchCyclesAndStoresTheTouchMode show.
        PreferenceData.setTouchMode(context, 0);
        MainActivity activity = launch().get();
        touch(activity);
        // FrontCamera throws on this second call because the first picture is still pending. The
        // single PNG asserted below shows the activity must cope with that and save just once.
        touch(activity); // before the first picture arrives
        idle();
        assertOnePngSaved();
        // After saving, the preview is expected to run again so that a further touch takes another
        // picture, as the count of 2 below confirms.
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        assertEquals("Picture Saved to gallery.", ShadowToast.getTextOfLatestToast());
        touch(activity);
        idle();
        assertEquals(2, saved().length);

        // With the folder blocked the capture still arrives but writing fails, which should show
        // the failure toast.
        blockFolder();
        touch(activity);
        idle();
        assertEquals("Picture not saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchInDoNothingModeTakesNoPicture() {
        PreferenceData.setTouchMode(context, 2);
        MainActivity activity = launch().get();
        touch(activity);
        assertEquals(0, saved().length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surfaceview).getVisibility());
    }

    @Test
    public void touchByDefaultFreezesMirroredFrameAndSaveWritesIt() throws IOException {
        // No touch mode is stored in this test, so this checks the default, which freezes the
        // screen.
        MainActivity activity = launch().get();
        touch(activity);
        idle();
        View frozen = activity.findViewById(R.id.surfaceviewFreez);
        assertEquals(View.VISIBLE, frozen.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.surfaceview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_relative2).getVisibility());
        assertFalse(shadowOf(camera(activity)).isPreviewing());
        // The frame shown is the turned capture mirrored left to right.
        Bitmap shown = ((BitmapDrawable) frozen.getBackground()).getBitmap();
        // The frozen bitmap is checked as built in two steps. First the capture is turned by a 270
        // degree matrix. That result is then drawn through a matrix sending point (1, 1) to (-1,
        // 1), a scale of -1 on x, which is FlipIt's FLIP_HORIZONTAL case.
        float[] point = {1, 1};
        shadowOf(shown).getCreatedFromMatrix().mapPoints(point);
        assertArrayEquals(new float[] {-1, 1}, point, 0);
        Bitmap turned = shadowOf(shown).getCreatedFromBitmap();
        assertEquals(270, Math.round(rotationOf(shadowOf(turned).getCreatedFromMatrix())));
        // Freezing alone writes nothing. Only the save button writes, after which the live preview
        // returns and the frozen view hides.
        assertEquals(0, saved().length);

        activity.findViewById(R.id.save).performClick();
        assertOnePngSaved();
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surfaceview).getVisibility());
        assertEquals(View.GONE, frozen.getVisibility());
        assertTrue(shadowOf(camera(activity)).isPreviewing());

        // Freezing again over a blocked folder checks that a failed save from a frozen frame
        // reports the same toast as a failed touch capture.
        blockFolder();
        touch(activity);
        idle();
        activity.findViewById(R.id.save).performClick();
        assertEquals("Picture not saved!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Recovers a matrix's rotation in degrees from 0 to 360. atan2 of the sine term MSKEW_Y over
     * the cosine term MSCALE_X gives -pi to pi, and adding 2 pi then taking the remainder after
     * 360 folds negatives back. For a 270 degree turn, MSCALE_X is 0 and MSKEW_Y is -1, so atan2
     * gives -pi/2, plus 2 pi is 3 pi/2, which is 270.
     */
    private static float rotationOf(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]) + 2 * Math.PI) % 360;
    }

    @Test
    public void backWhileFrozenDiscardsTheFrame() {
        MainActivity activity = launch().get();
        // The freeze button should freeze without any touch. Back while frozen should discard the
        // frame with the failure toast and return to the controls instead of closing.
        activity.findViewById(R.id.freezIv).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surfaceviewFreez).getVisibility());
        activity.onBackPressed();
        assertEquals("Picture not saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.surfaceviewFreez).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_relative).getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals(0, saved().length);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsPopupShowsStoredSettingsAndClosesOnSecondTapOrBack() {
        // With mode 2 stored and volume up set to the light, tv1 shows the touch mode, tv2 the
        // volume up role and tv3 the volume down role.
        PreferenceData.setTouchMode(context, 2);
        PreferenceData.setVolumeUpTakesPicture(context, false);
        MainActivity activity = launch().get();
        View popup = activity.findViewById(R.id.popup);
        activity.findViewById(R.id.setting).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Do Nothing", text(activity, R.id.tv1));
        assertEquals("Light", text(activity, R.id.tv2));
        assertEquals("Take Picture", text(activity, R.id.tv3));
        // A second tap on the settings button closes the popup. Back with the popup open also
        // closes it and keeps the activity running.
        activity.findViewById(R.id.setting).performClick();
        assertEquals(View.GONE, popup.getVisibility());

        activity.findViewById(R.id.setting).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, popup.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void screenTouchCyclesAndStoresTheTouchMode() {
        MainActivity activity = launch().get();
        View screentouch = activity.findViewById(R.id.screentouch);
        // With nothing stored the mode starts at 1, and each tap steps 1 to 2 to 0 to 1, storing
        // the new value at once.
        screentouch.performClick();
        assertEquals("Do Nothing", text(activity, R.id.tv1));
        assertEquals(2, PreferenceData.getTouchMode(context));
        screentouch.performClick();
        assertEquals("Take Picture", text(activity, R.id.tv1));
        assertEquals(0, PreferenceData.getTouchMode(context));
        screentouch.performClick();
        assertEquals("Freeze Screen", text(activity, R.id.tv1));
        assertEquals(1, PreferenceData.getTouchMode(context));
    }

    @Test
    public void volumeButtonsSwapKeyRolesAlsoOnFirstTapAfterRestart() {
        MainActivity activity = launch().get();
        // Tapping volume up gives that key the light and volume down the picture, stored as false.
        activity.findViewById(R.id.volumeup).performClick();
        assertEquals("Light", text(activity, R.id.tv2));
        assertEquals("Take Picture", text(activity, R.id.tv3));
        assertFalse(PreferenceData.getVolumeUpTakesPicture(context));

        // A fresh activity must read the stored false, so its first tap on volume down flips the
        // roles back instead of acting on a default.
        MainActivity restarted = launch().get();
        restarted.findViewById(R.id.volumedown).performClick();
        assertEquals("Take Picture", text(restarted, R.id.tv2));
        assertEquals("Light", text(restarted, R.id.tv3));
        assertTrue(PreferenceData.getVolumeUpTakesPicture(context));
    }

    private static void press(MainActivity activity, int keyCode) {
        // Only ACTION_DOWN is sent, so the activity is expected to act on key down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void volumeKeysTakePictureAndToggleLightOnceEach500Ms() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        View lighten = activity.findViewById(R.id.lighten);
        // By default volume up takes the picture and volume down toggles the light, both after a
        // 500 ms delay. The two volume down presses within that time count once: two toggles would
        // leave the overlay hidden, yet it is expected visible.
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, saved().length);
        assertEquals(View.GONE, lighten.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertOnePngSaved();
        assertEquals(View.VISIBLE, lighten.getVisibility());

        // The role changes only in preferences, not in the activity, so each press must read the
        // stored value when the key arrives.
        PreferenceData.setVolumeUpTakesPicture(context, false);
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, lighten.getVisibility());

        // Leaving the screen before the picture is due takes none.
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Volume down now takes the picture, since volume up was given the light above. The count
        // staying at 1 shows that pausing dropped the pending capture.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, saved().length);
    }

    private static int iconOf(MainActivity activity, int id) {
        // Robolectric records the resource a drawable was loaded from, which identifies the icon
        // set on the button.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lightTogglesWhiteOverlayAndIcon() {
        MainActivity activity = launch().get();
        View light = activity.findViewById(R.id.light);
        light.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lighten).getVisibility());
        assertEquals(R.drawable.img_btn_light_on, iconOf(activity, R.id.light));
        light.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lighten).getVisibility());
        assertEquals(R.drawable.img_btn_light_off, iconOf(activity, R.id.light));
    }

    private static float brightness(MainActivity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void brightCyclesLevelsAndBarSetsBrightnessButNotZero() {
        MainActivity activity = launch().get();
        View bright = activity.findViewById(R.id.bright);
        // Each tap sets the window brightness to 255, 150 and then 50 of 255, with matching icons.
        // The fourth tap keeps 50 but shows the user icon, so only the icon tells that step apart.
        float[] levels = {255, 150, 50, 50};
        int[] icons = {R.drawable.img_btn_bright_full, R.drawable.img_btn_bright_mid,
                R.drawable.img_btn_bright_low, R.drawable.img_btn_bright_user};
        for (int i = 0; i < levels.length; i++) {
            bright.performClick();
            assertEquals(levels[i] / 255, brightness(activity), 0.001f);
            assertEquals(icons[i], iconOf(activity, R.id.bright));
        }
        SeekBar bar = activity.findViewById(R.id.brightness);
        // The bar sets brightness to progress over 255, so 100 gives about 0.39. Progress 0 is
        // ignored and the last value stays.
        bar.setProgress(100);
        assertEquals(100 / 255f, brightness(activity), 0.001f);
        bar.setProgress(0);
        assertEquals(100 / 255f, brightness(activity), 0.001f);
    }

    @Test
    public void zoomBarSetsCameraZoomUpToTheMax() {
        MainActivity activity = launch().get();
        SeekBar zoom = activity.findViewById(R.id.zoom);
        // The bar's progress goes straight to the camera zoom, up to the maximum of 10 from setUp.
        zoom.setProgress(3);
        assertEquals(3, camera(activity).getParameters().getZoom());
        zoom.setProgress(10);
        assertEquals(10, camera(activity).getParameters().getZoom());
    }

    @Test
    public void effectTogglesSepia() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.imgeffect).performClick();
        // Each tap switches the open camera's colour effect between sepia and none.
        assertEquals(Camera.Parameters.EFFECT_SEPIA, camera(activity).getParameters().getColorEffect());
        activity.findViewById(R.id.imgeffect).performClick();
        assertEquals(Camera.Parameters.EFFECT_NONE, camera(activity).getParameters().getColorEffect());
    }

    @Test
    public void optionShowsAndHidesLeftPanelWithResizedIcon() {
        MainActivity activity = launch().get();
        ImageView option = activity.findViewById(R.id.img_option);
        option.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.left_relative).getVisibility());
        Bitmap icon = ((BitmapDrawable) option.getDrawable()).getBitmap();
        // The option icon is expected to be replaced by a bitmap scaled to 45 by 45 pixels.
        assertEquals(45, icon.getWidth());
        assertEquals(45, icon.getHeight());
        option.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.left_relative).getVisibility());
    }

    @Test
    public void helpAndGalleryOpenTheirScreensAndBackLeaves() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The started intent is fed to a real HelpActivity to check that its content view is a
        // ScrollView whose first child shows the help text.
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        ScrollView content = (ScrollView) ((ViewGroup) helpScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context.getString(R.string.help_text), ((TextView) content.getChildAt(0)).getText().toString());

        activity.findViewById(R.id.gallery).performClick();
        assertEquals(MyGallery.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With no popup or frozen frame open, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
