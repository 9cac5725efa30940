package com.pridanor.mirrorselfecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrontCamera.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FrontCamera.install(10);
    }

    private ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static Camera camera(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    @Test
    public void launchShowsFrontCameraPreviewFullScreenAndHidesBannerOffline() {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
        assertEquals(5 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, adLayout.getVisibility());

        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        assertNotSame(camera, camera(activity));
        assertFalse(shadowOf(camera(activity)).isReleased());
        assertEquals(1, preview.getChildCount());
    }

    @Test
    public void bannerIsShownOnline() {
        assertEquals(View.VISIBLE, launch().get().findViewById(R.id.adLayout).getVisibility());
    }
}
