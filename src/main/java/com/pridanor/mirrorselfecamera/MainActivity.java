/*
 * Runs a full-screen mirror on the first front-facing camera. onCreate opens the camera into a
 * SurfaceView preview, sets up the zoom and brightness bars and the listeners for the settings
 * popup, light overlay and color effect. A picture can come from a touch on the preview, the
 * freeze button or a volume key, and each one goes through pictureCallback2. That callback either
 * saves the frame as a PNG under a folder on external storage and restarts the preview, or stops
 * the preview and shows the flipped frame until Save or Back. The freezeScreen and previewStopped
 * flags are shared by these paths, so no takePicture starts while one is pending. onPause releases
 * the camera and onResume reopens it, and PreferenceData keeps the touch mode and which volume key
 * takes pictures.
 */
package com.pridanor.mirrorselfecamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.mirrorselfecamera.gallery.MyGallery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Implements the click, touch and seek-bar listeners itself. onClick dispatches by view id,
 * onTouch serves the preview layout, and the seek-bar methods drive only the zoom bar, because the
 * brightness bar has its own anonymous listener.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements OnClickListener,
		OnTouchListener,OnSeekBarChangeListener {
	int TAKE_PHOTO_CODE = 0;
	public static int count = 0;

	/**
	 * The open camera, or null between onPause and onResume. MirrorView's constructor also assigns
	 * it.
	 */
	private Camera mCamera;
	private MirrorView mCamPreview;
	private RelativeLayout relativeLayout;
	private RelativeLayout bottom;
	private RelativeLayout bottomabv;
	private RelativeLayout rl;
	private RelativeLayout left;
	private RelativeLayout rel;
	private RelativeLayout popup;
	private RelativeLayout gallery;
	private RelativeLayout effect;
	private RelativeLayout lighten;
	private RelativeLayout screentouch;
	private RelativeLayout volumedown;
	private RelativeLayout volumeup;
	private RelativeLayout frozenFrame;

	private ImageView freez;
	private ImageView option;
	private ImageView bright;
	private ImageView help;
	private ImageView light;
	private ImageView setting;
	boolean mybl = false;
	/**
	 * Kept as the inverse of the stored volume-up preference. The popup buttons flip both
	 * together, but dispatchKeyEvent reads the preference directly.
	 */
	boolean volumeDownTakesPicture = false;
	boolean optionsShown = false;
	/**
	 * True while the lighten overlay is hidden. The light button and whichever volume key is set
	 * to Light both toggle it.
	 */
	boolean lightOff = true;
	boolean popupShown = false;
	boolean mybooll = false;
	boolean myboolll = false;
	boolean popupbool = false;
	/**
	 * These four flags are each false while a delayed volume-key action for that key and role is
	 * pending. Repeated key events within the 500 ms delay therefore queue only one action.
	 */
	private boolean volumePictureDown = true;
	private boolean volumePictureUp = true;
	private boolean volumeLightDown = true;
	private boolean volumeLightUp = true;
	private static final String DEBUG_TAG = null;
	private Camera.PictureCallback pictureCallback1;
	private Camera.ShutterCallback shutterCallback;
	protected static final String TAG = null;
	private Button sv;
	private SurfaceHolder mHolder;
	private int mCameraId = 0;
	/**
	 * The last picture decoded by pictureCallback2. Save writes it and the frozen frame displays
	 * it.
	 */
	Bitmap capture;
	Bitmap bmp1;
	BitmapDrawable myDrawable;
	private Camera.PictureCallback pictureCallback2;

	private SeekBar brightnessBar;
	
	 private SeekBar zoomBar;
	 int currentZoomLevel = 0;
	 int maxZoomLevel = 0;
	 /**
	  * Read once in onCreate and used only for the zoom maximum, including again in
	  * surfaceCreated.
	  */
	 Camera.Parameters params;
	 
	/**
	 * Screen size in pixels, taken once in onCreate. pictureCallback2 scales each picture to
	 * height by width before turning it.
	 */
	private int width;
	private int height;
	private AdView adview;
	private LinearLayout adLayout;
	private StartAppAd startAppAd;
	int myrotate = 90;
	/**
	 * Effect toggle state: at 0 the next tap sets sepia, at 1 it clears the effect.
	 */
	private int counter = 0;
	/**
	 * Cycle position of the bright button: 0 sets full next, 1 mid, 2 low, and 3 returns the icon
	 * to the user setting.
	 */
	private int brightnessStep = 0;
	/**
	 * 0 takes a picture, 1 freezes the screen and 2 does nothing, as the labels in onClick show.
	 * It is loaded from PreferenceData and saved on each change.
	 */
	private int touchMode = 0;
	/**
	 * The leading and trailing slashes let this folder be appended straight to the storage root
	 * and then followed by a file name.
	 */
	private String newFolder = "/SelfiMirrorLib/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls have to stay
		// ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		StartAppAd.showSplash(this, savedInstanceState);
		setContentView(R.layout.activity_main);
		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID");
		// Creates startAppAd, which onResume, onPause and onBackPressed call, so this must run
		// before any of them.
		initAds();
		
		//AdMob
		adview = new AdView(this);
		adview.setAdSize(AdSize.BANNER);
		adview.setAdUnitId(getString(R.string.adMobId));
		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		adLayout.addView(adview);
		adview.loadAd(new AdRequest.Builder().build());
		
		// Only the network state at creation decides whether the banner is shown. The ad is
		// requested either way.
		if (isOnline()) {
			adLayout.setVisibility(View.VISIBLE);
		} else {
			adLayout.setVisibility(View.GONE);
		}
		
		
		DisplayMetrics displayMatrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMatrics);
		width = displayMatrics.widthPixels;
		height = displayMatrics.heightPixels;
		

		touchMode = PreferenceData.getTouchMode(getApplicationContext());
		// The field holds the inverse of the stored flag: a stored true means volume up takes
		// pictures, so volume down does not.
		volumeDownTakesPicture = !PreferenceData.getVolumeUpTakesPicture(getApplicationContext());
		frozenFrame = (RelativeLayout) findViewById(R.id.surfaceviewFreez);

		screentouch = (RelativeLayout) findViewById(R.id.screentouch);
		screentouch.setOnClickListener(this);
		
		volumeup = (RelativeLayout) findViewById(R.id.volumeup);
		volumeup.setOnClickListener(this);
		volumedown = (RelativeLayout) findViewById(R.id.volumedown);
		volumedown.setOnClickListener(this);
		
		setting = (ImageView) findViewById(R.id.setting);
		setting.setOnClickListener(this);

		brightnessBar = (SeekBar) findViewById(R.id.brightness);
		zoomBar = (SeekBar) findViewById(R.id.zoom);
		
		bottomabv = (RelativeLayout) findViewById(R.id.bottom_above);
		rl = (RelativeLayout) findViewById(R.id.bottom_relative2);
		sv = (Button) findViewById(R.id.save);
		sv.setOnClickListener(this);
		rel = (RelativeLayout) findViewById(R.id.left_relative1);
		left = (RelativeLayout) findViewById(R.id.left_relative);
		option = (ImageView) findViewById(R.id.img_option);

		bright = (ImageView) findViewById(R.id.bright);
		bright.setOnClickListener(this);

		help = (ImageView) findViewById(R.id.help);
		help.setOnClickListener(this);

		gallery = (RelativeLayout) findViewById(R.id.gallery);
		gallery.setOnClickListener(this);

		freez = (ImageView) findViewById(R.id.freezIv);
		freez.setOnClickListener(this);

		effect = (RelativeLayout) findViewById(R.id.imgeffect);
		effect.setOnClickListener(this);

		light = (ImageView) findViewById(R.id.light);

		lighten = (RelativeLayout) findViewById(R.id.lighten);

		popup = (RelativeLayout) findViewById(R.id.popup);

		bottom = (RelativeLayout) findViewById(R.id.bottom_relative);

		// The camera id is chosen before the preview is built, and onResume reopens the same id.
		mCameraId = findFirstFrontFacingCamera();


		relativeLayout = (RelativeLayout) findViewById(R.id.surfaceview);
		relativeLayout.setOnTouchListener(this);
		relativeLayout.removeAllViews();
		startCameraInLayout(relativeLayout, mCameraId);
		// Fixed at 90 degrees for a portrait display. onResume repeats this after reopening the
		// camera.
		mCamera.setDisplayOrientation(90);
		
		// These parameters give the zoom bar its maximum; each seek-bar change reads the camera's
		// current ones, so an effect set since is kept.
		params = mCamera.getParameters();
		zoomBar.setMax(params.getMaxZoom());
		zoomBar.setOnSeekBarChangeListener(this);

		// brightness change
		brightnessBar.setMax(255);
		// The bar starts at the system brightness on its 0 to 255 scale. If the setting is
		// missing, the exception is printed and the bar starts at 0.
		int screen_brightness = 0;
		float curBrightnessValue = 0;
		try {
			curBrightnessValue = android.provider.Settings.System.getInt(
					getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
			
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		screen_brightness = (int) curBrightnessValue;
		brightnessBar.setProgress(screen_brightness);
		// changeBrightnessMode also creates the shutter and picture callbacks, so it must run
		// before any picture can be taken. The window then starts at 5/255, about 2 percent
		// brightness.
		changeBrightnessMode();
		screenBrightness(5);
		
		
		option.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click reloads the icon and resizes it to 45 by 45 pixels before toggling
				// the left panel.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.img_btn_option);
				bmp = ResizeImage.getResizedBitmap(bmp, 45, 45);
				option.setImageBitmap(bmp);
				if (optionsShown) {
					optionsShown = false;
					left.setVisibility(View.GONE);
				} else {
					optionsShown = true;
					left.setVisibility(View.VISIBLE);
				}
			}
		});
		light.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning the light on shows the lighten overlay.
				if (lightOff) {
					lightOff = false;
					lighten.setVisibility(View.VISIBLE);
					light.setImageResource(R.drawable.img_btn_light_on);

				} else {
					lightOff = true;
					lighten.setVisibility(View.GONE);
					light.setImageResource(R.drawable.img_btn_light_off);
				}
			}
		});

		brightnessBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Touching the bar first snaps it to the current system level and reapplies manual
				// mode, so a drag starts from that level.
				int screen_brightness = 0;
				float curBrightnessValue = 0;
				try {
					curBrightnessValue = android.provider.Settings.System
							.getInt(getContentResolver(),
									android.provider.Settings.System.SCREEN_BRIGHTNESS);
					
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				screen_brightness = (int) curBrightnessValue;

				seekBar.setProgress(screen_brightness);
				changeBrightnessMode();

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 is skipped, so the bar cannot set the window to 0. Progress 128 sets
				// 128/255, about 0.50.
				if (progress > 0) {
					screenBrightness(progress);
				}

			}
		});

	}
	
      /**
       * Takes parameters that the caller has just fetched from the camera. Other settings on the
       * camera, such as the color effect, are therefore written back unchanged along with the new
       * zoom.
       */
      @SuppressWarnings( "deprecation" )
      public void setZoomControl( Camera.Parameters params, int progress )
      {           
            int maxZoomLevel = params.getMaxZoom();
            Log.i( "max ZOOM ", "is " + maxZoomLevel );

            // Values above the maximum zoom are not applied.
            if( progress <= maxZoomLevel )
            {
                  params.setZoom(progress);
                  mCamera.setParameters(params);
            }
      }

	/**
	 * Changes only this window's brightness, as a 0 to 1 fraction; for example, 150 gives 150/255,
	 * about 0.59. The system setting is left as it is.
	 */
	private void screenBrightness(double newBrightnessValue) {
		LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = (float) newBrightnessValue / 255;
		getWindow().setAttributes(lp);

	}

	
	/**
	 * Besides the brightness mode, this builds the shutter callback and both picture callbacks.
	 * Every takePicture call in the class passes these fields.
	 */
	private void changeBrightnessMode() {
		try {
			// Automatic brightness is switched to manual so that the window level set below is not
			// overridden. Any failure, such as a missing permission to write system settings, is
			// ignored.
			if (android.provider.Settings.System.getInt(getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE)
					== android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				android.provider.Settings.System.putInt(getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
						android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
		} catch (Exception e) {

		}

		// The empty shutter and raw callbacks only fill takePicture's first two arguments. The
		// third, JPEG callback does the work.
		shutterCallback = new Camera.ShutterCallback() {
			@Override
			public void onShutter() {
			}
		};

		pictureCallback1 = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
			}
		};

		pictureCallback2 = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// The capture has arrived, so previewStopped stays set only for a freeze, until
				// Save or Back clears it. For a plain picture the flag is cleared here.
				previewStopped = freezeScreen;
				 Matrix matrix = new Matrix();
				  matrix.postRotate(270);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				capture = BitmapFactory.decodeByteArray(data, 0, data.length,options);
				try {
					// Rotation comes after scaling, which is why the target is height by width. A
					// 1080x1920 screen gives a 1920x1080 bitmap, and the 270-degree turn makes it
					// 1080x1920.
					capture = Bitmap.createScaledBitmap(capture, height, width,
							true);
					capture = Bitmap.createBitmap(capture, 0, 0,
							capture.getWidth(), capture.getHeight(), matrix,
							true);
				} catch (Throwable t) {

					if (!freezeScreen) {
						
						// The picture is saved before the preview restarts. rel was hidden when
						// the picture was requested and is shown again here.
						boolean saved = saveToGallery();
						camera.startPreview();
						rel.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(),
								saved ? "Picture Saved to gallery." : "Picture not saved!", Toast.LENGTH_LONG)
								.show();

					} else {
						// In the freeze branch the preview stays stopped and its layout is hidden.
						// The picture is flipped horizontally, set as the frozen frame's
						// background, and the bottom bars are swapped.
						camera.stopPreview();
						relativeLayout.setVisibility(View.GONE);
						capture = FlipIt.flip(capture, FlipIt.FLIP_HORIZONTAL);
						myDrawable = new BitmapDrawable(capture);
						frozenFrame.setVisibility(View.VISIBLE);
						frozenFrame.setBackgroundDrawable(myDrawable);
						bottom.setVisibility(View.GONE);
						rl.setVisibility(View.VISIBLE);
						bottomabv.setVisibility(View.GONE);
					}
					return;

				}
				if (!freezeScreen) {
					
					boolean saved = saveToGallery();
					camera.startPreview();
					rel.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(),
							saved ? "Picture Saved to gallery." : "Picture not saved!", Toast.LENGTH_LONG)
							.show();

				} else {
					// Same freeze step as in the catch branch; Save and onBackPressed undo exactly
					// these visibility changes.
					camera.stopPreview();
					relativeLayout.setVisibility(View.GONE);
					capture = FlipIt.flip(capture, FlipIt.FLIP_HORIZONTAL);
					myDrawable = new BitmapDrawable(capture);
					frozenFrame.setVisibility(View.VISIBLE);
					frozenFrame.setBackgroundDrawable(myDrawable);
					bottom.setVisibility(View.GONE);
					rl.setVisibility(View.VISIBLE);
					bottomabv.setVisibility(View.GONE);
				}

			}

			// Works on the capture field. It returns false with a printed trace when any step
			// inside the try throws, such as opening or writing the file.
			private boolean saveToGallery() {
				Bitmap btmap = capture;
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				btmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				@SuppressWarnings("unused")
				byte[] byteArray = stream.toByteArray();
				try {
					String path = Environment.getExternalStorageDirectory()
							.toString();
					File imgDirectory = new File(
							Environment.getExternalStorageDirectory()
									+ newFolder);
					// The result of mkdirs is not checked. A folder that cannot be made shows up
					// as the FileOutputStream failure below.
					imgDirectory.mkdirs();
					Calendar c = Calendar.getInstance();

					int seconds = c.get(Calendar.SECOND);
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int min = c.get(Calendar.MINUTE);

					// The name holds the year, the day of the year, the 24-hour time and the
					// milliseconds, so 3:07:09.250 PM on 16 December 2026 becomes
					// "2026-350-15-7-9-250.png" and no later picture overwrites it.
					String time = c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR) + "-"
							+ hour + "-" + min + "-" + seconds + "-" + c.get(Calendar.MILLISECOND);
					File file = new File(path, newFolder + time + ".png");

					// try-with-resources closes the stream even when compress or flush throws. PNG
					// is lossless, so the quality value of 100 is ignored.
					try (OutputStream fOut = new FileOutputStream(file)) {
						btmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						fOut.flush();
					}
					return true;

				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

			}
		};
	}

	/**
	 * Callers clear the layout first, so it holds only one preview view. The preview itself starts
	 * in surfaceCreated, once the view's surface exists.
	 */
	private void startCameraInLayout(RelativeLayout layout, int cameraId) {
		mCamera = Camera.open(cameraId);
		if (mCamera != null) {
			mCamPreview = new MirrorView(this, mCamera);
			layout.addView(mCamPreview);
		}
	}

	/**
	 * An inner class, so it can reach the activity's mCamera, zoomBar and params. The preview is
	 * bound to its surface in the holder callbacks.
	 */
	public class MirrorView extends SurfaceView implements
			SurfaceHolder.Callback {

		private SurfaceHolder mHolder;

		public MirrorView(Context context, Camera camera) {
			super(context);
			// Reassigns the activity's mCamera to the camera passed in, the same object
			// startCameraInLayout just opened.
			mCamera = camera;
			mHolder = getHolder();
			mHolder.addCallback(this);
			// This type is ignored from API 11 on, where the system sets it automatically.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		public void surfaceCreated(SurfaceHolder holder) {
			try {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			} catch (Exception e) {
				Log.d(DEBUG_TAG,
						"Error starting mPreviewLayout: " + e.getMessage());
			}
			 // Runs for every new surface, so after onResume reopens the camera the zoom bar's
			 // maximum is set again from the parameters read in onCreate.
			 zoomBar.setMax(params.getMaxZoom());
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			// The preview is stopped before the display is reset. Errors from stopPreview, such as
			// when no preview is running, are ignored.
			if (mHolder.getSurface() != null) {

				try {
					mCamera.stopPreview();
				} catch (Exception e) {
				}
				try {
					mCamera.setPreviewDisplay(mHolder);
					mCamera.startPreview();
				} catch (Exception e) {
					Log.d(DEBUG_TAG,
							"Error starting mPreviewLayout: " + e.getMessage());
				}
			}

		}

	}

	/**
	 * Scans camera ids from 0 upward and returns the first front-facing one. With the back camera
	 * at 0 and the front at 1, it returns 1.
	 */
	private int findFirstFrontFacingCamera() {
		// The first camera is used when none faces the front.
		int foundId = 0;
		int numCams = Camera.getNumberOfCameras();
		for (int camId = 0; camId < numCams; camId++) {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(camId, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				foundId = camId;
				break;
			}
		}
		return foundId;
	}

	
	/**
	 * Derives the display rotation from the sensor orientation and the screen rotation, then sizes
	 * the activity's holder to the preview size, swapping the sides for a quarter turn.
	 */
	public void setCameraDisplayOrientationAndSize() {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		// getRotation returns 0 to 3 quarter turns, so a value of 1 becomes 90 degrees.
		int degrees = rotation * 90;
		int result = 0;
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			// Example: a front sensor at 270 with the screen at 0 gives (270+0)%360 = 270, then
			// (360-270)%360 = 90.
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
				result = (info.orientation + degrees) % 360;
				result = (360 - result) % 360;
			} else {
				// Reached only for a facing value that is neither front nor back.
				result = (info.orientation - degrees + 360) % 360;
			}
		}
		mCamera.setDisplayOrientation(result);
		Camera.Size previewSize = mCamera.getParameters().getPreviewSize();

		// At 90 or 270 the preview's sides are swapped, so a 640x480 preview gets a 480x640
		// surface.
		if (result == 90 || result == 270) {
			mHolder.setFixedSize(previewSize.height, previewSize.width);
		} else {
			mHolder.setFixedSize(previewSize.width, previewSize.height);
		}
	}

	protected void onResume() {
		super.onResume();
		// mCamera is null only after onPause released it. The first onResume after onCreate finds
		// the camera open and skips this.
		if (mCamera == null && relativeLayout != null) {
			relativeLayout.removeAllViews();
			startCameraInLayout(relativeLayout, mCameraId);
			mCamera.setDisplayOrientation(90);
		}
		startAppAd.onResume();
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// Release the camera so other applications can use it; it is
			// re-opened in onResume().
			mCamera.release();
			mCamera = null;
			// The camera is released together with any pending picture, so the flag is cleared to
			// let pictures be taken after resume.
			previewStopped = false;
		}
		super.onPause();
		startAppAd.onPause();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Cycles the touch mode 0 to 1 to 2 and back to 0, saves each new mode and shows its
		// label.
		case R.id.screentouch:
			if (touchMode == 0) {
				TextView tv1 = (TextView) findViewById(R.id.tv1);
				tv1.setText("Freeze Screen");
				touchMode = 1;
				PreferenceData.setTouchMode(getApplicationContext(), touchMode);

			} else if (touchMode == 1) {
				TextView tv1 = (TextView) findViewById(R.id.tv1);
				tv1.setText("Do Nothing");
				touchMode = 2;
				PreferenceData.setTouchMode(getApplicationContext(), touchMode);
			} else if (touchMode == 2) {
				TextView tv1 = (TextView) findViewById(R.id.tv1);
				tv1.setText("Take Picture");
				touchMode = 0;
				PreferenceData.setTouchMode(getApplicationContext(), touchMode);
			}
			break;

		case R.id.help:
			 Intent i = new Intent(getApplicationContext(),
			 HelpActivity.class);
			 startActivity(i);
			 break;

		// Swaps the roles of the two volume keys. tv2 shows the volume-up role and tv3 the
		// volume-down role.
		case R.id.volumeup:
			if (volumeDownTakesPicture) {
				volumeDownTakesPicture = false;
				TextView tv2 = (TextView) findViewById(R.id.tv2);
				tv2.setText("Take Picture");
				TextView tv3 = (TextView) findViewById(R.id.tv3);
				tv3.setText("Light");
				PreferenceData.setVolumeUpTakesPicture(getApplicationContext(), true);

			} else {
				volumeDownTakesPicture = true;
				TextView tv2 = (TextView) findViewById(R.id.tv2);
				tv2.setText("Light");
				TextView tv3 = (TextView) findViewById(R.id.tv3);
				tv3.setText("Take Picture");

				PreferenceData.setVolumeUpTakesPicture(getApplicationContext(), false);
			}
			break;

		// The same swap as volumeup, so either row toggles the assignment.
		case R.id.volumedown:
			if (volumeDownTakesPicture) {
				volumeDownTakesPicture = false;
				TextView tv2 = (TextView) findViewById(R.id.tv2);
				tv2.setText("Take Picture");

				TextView tv3 = (TextView) findViewById(R.id.tv3);
				tv3.setText("Light");

				PreferenceData.setVolumeUpTakesPicture(getApplicationContext(), true);

			} else {
				volumeDownTakesPicture = true;
				TextView tv2 = (TextView) findViewById(R.id.tv2);
				tv2.setText("Light");
				TextView tv3 = (TextView) findViewById(R.id.tv3);
				tv3.setText("Take Picture");

				PreferenceData.setVolumeUpTakesPicture(getApplicationContext(), false);
			}
			break;

		case R.id.setting:
			// Opening the popup refreshes its labels from PreferenceData rather than from the
			// fields, then brings it above the preview.
			if (popupShown) {
				popupShown = false;
				popup.setVisibility(View.GONE);

			} else {
				popupShown = true;
				if (PreferenceData.getTouchMode(getApplicationContext()) == 1) {
					TextView tv1 = (TextView) findViewById(R.id.tv1);
					tv1.setText("Freeze Screen");
				} else if (PreferenceData.getTouchMode(getApplicationContext()) == 2) {
					TextView tv1 = (TextView) findViewById(R.id.tv1);
					tv1.setText("Do Nothing");
				} else if (PreferenceData.getTouchMode(getApplicationContext()) == 0) {
					TextView tv1 = (TextView) findViewById(R.id.tv1);
					tv1.setText("Take Picture");
				}

				if (PreferenceData.getVolumeUpTakesPicture(getApplicationContext())) {
					TextView tv2 = (TextView) findViewById(R.id.tv2);
					tv2.setText("Take Picture");
					TextView tv3 = (TextView) findViewById(R.id.tv3);
					tv3.setText("Light");

				} else {

					TextView tv2 = (TextView) findViewById(R.id.tv2);
					tv2.setText("Light");
					TextView tv3 = (TextView) findViewById(R.id.tv3);
					tv3.setText("Take Picture");
				}
				popup.setVisibility(View.VISIBLE);
				popup.bringToFront();

			}
			break;

		case R.id.bright:
			if (brightnessStep == 0) {
				bright.setImageResource(R.drawable.img_btn_bright_full);
				brightnessStep = 1;
				screenBrightness(255);
			} else if (brightnessStep == 1) {
				bright.setImageResource(R.drawable.img_btn_bright_mid);
				brightnessStep = 2;
				screenBrightness(150);
			} else if (brightnessStep == 2) {
				bright.setImageResource(R.drawable.img_btn_bright_low);
				brightnessStep = 3;
				screenBrightness(50);
			} else if (brightnessStep == 3) {
				bright.setImageResource(R.drawable.img_btn_bright_user);
				brightnessStep = 0;
			}
			break;

		case R.id.save:
			// Writes the frozen capture, then clears both flags and restarts the preview,
			// reversing the freeze branch of pictureCallback2.
			boolean saved = saveToGallery(capture);
			rel.setVisibility(View.VISIBLE);
			freezeScreen = false;
			previewStopped = false;
			mCamera.startPreview();
			relativeLayout.setVisibility(View.VISIBLE);
			frozenFrame.setVisibility(View.GONE);
			bottom.setVisibility(View.VISIBLE);
			rl.setVisibility(View.GONE);
			bottomabv.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), saved ? "Successfully saved" : "Picture not saved!",
					Toast.LENGTH_SHORT).show();
			break;

		case R.id.gallery:
			Intent intent = new Intent(MainActivity.this, MyGallery.class);
			startActivity(intent);
			break;

		case R.id.freez:
			// Only swaps the bottom bars; no picture is taken here.
			bottom.setVisibility(View.GONE);
			rl.setVisibility(View.VISIBLE);
			bottomabv.setVisibility(View.GONE);
			break;

		case R.id.freezIv:
			// The flags are set before takePicture, so a tap, touch or volume key while the
			// picture is pending is ignored. pictureCallback2 then shows the frozen frame.
			if (previewStopped) break;
			previewStopped = true;
			freezeScreen = true;
			mCamera.takePicture(shutterCallback, pictureCallback1,pictureCallback2);
			rel.setVisibility(View.GONE);
			left.setVisibility(View.GONE);
			
			break;

		case R.id.imgeffect:
			// Each change fetches fresh parameters, so the zoom already set on the camera is kept.
			if (counter == 0) {
				Parameters parameters = mCamera.getParameters();
				parameters.setColorEffect(Camera.Parameters.EFFECT_SEPIA);
				mCamera.setParameters(parameters);
				counter = 1;
			} else if (counter == 1) {
				Parameters parameters = mCamera.getParameters();
				parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
				mCamera.setParameters(parameters);
				counter = 0;
			}
			break;
		}
	}

	/**
	 * Writes btmp as a PNG named by the current time into newFolder on external storage. It
	 * returns true once the file is written and closed, and false if anything in the try throws.
	 * btmp must not be null, because the first compress call sits outside the try.
	 */
	@SuppressLint("SdCardPath")
	public boolean saveToGallery(Bitmap btmp) {
		Bitmap btmap = btmp;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		btmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		@SuppressWarnings("unused")
		byte[] byteArray = stream.toByteArray();
		try {
			String path = Environment.getExternalStorageDirectory().toString();
			File imgDirectory = new File(
					Environment.getExternalStorageDirectory() + newFolder);
			imgDirectory.mkdirs();
			Calendar c = Calendar.getInstance();

			int seconds = c.get(Calendar.SECOND);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);

			// The fields are not zero-padded; for example, day 40 of the year at 9:05:03.007 gives
			// a name ending in -40-9-5-3-7.png.
			String time = c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR) + "-"
					+ hour + "-" + min + "-" + seconds + "-" + c.get(Calendar.MILLISECOND);
			File file = new File(path, newFolder + time + ".png");

			try (OutputStream fOut = new FileOutputStream(file)) {
				btmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			}
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * True from a freeze request until Save or Back. pictureCallback2 reads it to choose between
	 * saving and showing the frozen frame.
	 */
	boolean freezeScreen = false;
	// Set from a takePicture call until its picture arrives and the preview runs again, after Save
	// or Back for a frozen frame; the camera takes no picture in that time.
	boolean previewStopped = false;

	/**
	 * Back first leaves a frozen frame without saving, then closes the popup, and only after that
	 * leaves the activity.
	 */
	public void onBackPressed() {
		if (freezeScreen) {
			freezeScreen = false;
			previewStopped = false;
			mCamera.startPreview();
			relativeLayout.setVisibility(View.VISIBLE);
			frozenFrame.setVisibility(View.GONE);
			bottom.setVisibility(View.VISIBLE);
			rl.setVisibility(View.GONE);
			bottomabv.setVisibility(View.VISIBLE);
			rel.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "Picture not saved!",
					Toast.LENGTH_SHORT).show();

		} else {

			if (popupShown) {
				popup.setVisibility(View.GONE);
				popupShown = false;
			} else {
				super.onBackPressed();
				startAppAd.onBackPressed();
			}
		}

	}

	/**
	 * Volume key events never reach super; all other keys pass through unchanged. Both the down
	 * and the up event of a press arrive here, and the pending flag lets only the first schedule
	 * an action. One short press therefore gives one action after 500 ms on the main thread.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (PreferenceData.getVolumeUpTakesPicture(getApplicationContext())) {
				if (volumePictureUp) {
					volumePictureUp = false;

					Handler handler2 = new Handler();
					handler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The camera may have been released by onPause during the delay, and a
							// picture still pending blocks a new one.
							if (mCamera != null && !previewStopped) {
								previewStopped = true;
								mCamera.takePicture(shutterCallback,pictureCallback1, pictureCallback2);
							}
							volumePictureUp = true;
						}
					}, 500);
				}

			} else {
				if (volumeLightUp) {
					volumeLightUp = false;

					Handler handler2 = new Handler();
					handler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (lightOff) {
								lightOff = false;
								lighten.setVisibility(View.VISIBLE);
								light.setImageResource(R.drawable.img_btn_light_on);

							} else {
								lightOff = true;
								lighten.setVisibility(View.GONE);
								light.setImageResource(R.drawable.img_btn_light_off);
							}
							volumeLightUp = true;
						}
					}, 500);
				}
			}

			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume down takes the opposite role to volume up under the same stored preference.
			if (PreferenceData.getVolumeUpTakesPicture(getApplicationContext())) {
				if (volumeLightDown) {
					volumeLightDown = false;

					Handler handler2 = new Handler();
					handler2.postDelayed(new Runnable() {
						@Override
						public void run() {

							if (lightOff) {
								lightOff = false;
								lighten.setVisibility(View.VISIBLE);
								light.setImageResource(R.drawable.img_btn_light_on);

							} else {
								lightOff = true;
								lighten.setVisibility(View.GONE);
								light.setImageResource(R.drawable.img_btn_light_off);
							}
							volumeLightDown = true;
						}
					}, 500);
				}

			} else {
				if (volumePictureDown) {
					volumePictureDown = false;

					Handler handler1 = new Handler();
					handler1.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mCamera != null && !previewStopped) {
								previewStopped = true;
								mCamera.takePicture(shutterCallback, pictureCallback1,
										pictureCallback2);
							}
							volumePictureDown = true;
						}
					}, 500);
				}
			}
			break;
		default:
			 return super.dispatchKeyEvent(event);
		}
		 return false;
	}

	

	
	/**
	 * The mode is read from PreferenceData on each touch and only ACTION_DOWN acts. Returning
	 * false leaves the event free for other handlers.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (previewStopped) break;

			if (PreferenceData.getTouchMode(getApplicationContext()) == 1) {
				previewStopped = true;
				freezeScreen = true;
				mCamera.takePicture(shutterCallback, pictureCallback1,pictureCallback2);
				rel.setVisibility(View.GONE);
				left.setVisibility(View.GONE);
			
			} else if (PreferenceData.getTouchMode(getApplicationContext()) == 2) {
				// "Do Nothing" mode: the touch is ignored
			} else if (PreferenceData.getTouchMode(getApplicationContext()) == 0) {
				// Take-picture mode leaves freezeScreen false, so pictureCallback2 saves the
				// picture and restarts the preview.
				previewStopped = true;
				mCamera.takePicture(shutterCallback, pictureCallback1,pictureCallback2);
				rel.setVisibility(View.GONE);
				left.setVisibility(View.GONE);
			}

		}
		return false;
	}

	/**
	 * True when an active network is connected or connecting, false when there is none.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}

		return false;
	}
	
	private void initAds() {
		startAppAd = new StartAppAd(this);
		startAppAd.onResume();
	}
	
	@Override
	public void onProgressChanged( SeekBar seekBar, int progress,
			boolean fromUser )
	{
		// Called for every progress change, including ones set in code. Bar positions map one to
		// one to zoom steps, because the bar's maximum is getMaxZoom.
		setZoomControl( mCamera.getParameters(), progress );

	}

	@Override
	public void onStartTrackingTouch( SeekBar seekBar )
	{
	}

	@Override
	public void onStopTrackingTouch( SeekBar seekBar )
	{
	}

}
