/*
 * Robolectric shadow of Camera that the main screen tests use to fake a front camera and a mounted
 * card. install registers a back camera 0 and the front camera, sets the zoom maximum and mounts
 * external storage, and it must run before the activity opens a camera. takePicture builds a small
 * red JPEG and hands it over through a post to the main looper. The shutter and JPEG callbacks
 * therefore run only when the test idles that looper, and until then the capturing flag makes a
 * further call throw.
 */
package com.pridanor.mirrorselfecamera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Plays the device's part: a front camera (id 1, behind a back camera 0) that hands over JPEGs
 * after takePicture returns, and fails a second takePicture before that, and a mounted card.
 */
@Implements(Camera.class)
public class FrontCamera extends ShadowCamera {
    static final int FRONT_ID = 1;

    @RealObject
    private Camera camera;
    private boolean capturing;

    static void install(int maxZoom) {
        CameraInfo back = new CameraInfo();
        back.facing = CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraInfo front = new CameraInfo();
        front.facing = CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(FRONT_ID, front);
        Camera device = Camera.open(FRONT_ID);
        // Set through a camera opened and released here; the zoom bar's maximum in the tests
        // follows this value.
        device.getParameters().set("max-zoom", maxZoom);
        device.release();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "SelfiMirrorLib");
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        // A call made while the previous picture is still queued fails, which lets the tests check
        // how the activity handles a quick second request.
        if (capturing) {
            throw new RuntimeException("takePicture failed");
        }
        capturing = true;
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Cleared before the callbacks run, so that a callback may take the next picture.
            capturing = false;
            shutter.onShutter();
            jpeg.onPictureTaken(out.toByteArray(), camera);
        });
    }
}
