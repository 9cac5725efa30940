/*
 * Tests the gallery grid and the single picture screen it opens, using PNGs that picture writes
 * into the folder the app saves to. setUp mounts the card, names that folder, makes AsyncTask work
 * run at once on the calling thread and clears ImageDetail.deleted. openGallery launches MyGallery
 * and idles the main looper so loading is done. tap clicks a grid cell and launches the
 * ImageDetail it starts, and answer presses a dialog button. The tests cover thumbnail sizes, the
 * fallback to app storage, deleting with a reload, and the mail and share intents.
 */
package com.pridanor.mirrorselfecamera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.pridanor.mirrorselfecamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The expected ending of the text that the mail and share intents carry.
     */
    private static final String STORE_LINK =
            "https://play.google.com/store/apps/details?id=com.pridanor.mirrorselfecamera";
    private final Context context = RuntimeEnvironment.getApplication();
    private File folder;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same folder that FrontCamera.folder names, on the mounted card.
        folder = new File(Environment.getExternalStorageDirectory(), "SelfiMirrorLib");
        // AsyncTask background work then runs at once on the calling thread, so loading is
        // finished by the time setup and idle return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The static flag outlives each test's activities, so it is reset to false before each
        // test.
        ImageDetail.deleted = false;
    }

    /**
     * Writes a blank PNG of the given size, creating the folder first. Only the dimensions matter
     * to the tests.
     */
    private static File picture(File dir, String name, int width, int height) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static ActivityController<MyGallery> openGallery() {
        ActivityController<MyGallery> gallery = Robolectric.buildActivity(MyGallery.class).setup();
        // Idling runs whatever the load posted back to the main thread before the test looks at
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    private static GridView grid(MyGallery gallery) {
        return gallery.findViewById(R.id.gridView);
    }

    /** Taps the thumbnail at the position and starts the screen it asks for. */
    private static ImageDetail tap(MyGallery gallery, int position) {
        GridView grid = grid(gallery);
        // A null view is passed, so this relies on the gallery's click handler using only the
        // position.
        grid.performItemClick(null, position, 0);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImageDetail.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ImageDetail.class, intent).setup().get();
    }

    private static Bitmap shown(ImageDetail detail) {
        ImageView image = detail.findViewById(R.id.mainImageView);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets the button's handler and anything it posts finish before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsOneThumbnailCellPerPictureAfterLoading() throws IOException {
        picture(folder, "a.png", 120, 180);
        picture(folder, "b.png", 240, 120);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the ad area is expected hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyGallery gallery = openGallery().get();

        // The loading dialog was shown and has already been dismissed by the time loading
        // finished.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading ...", shadowOf(loading).getMessage().toString());
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, gallery.findViewById(R.id.AddRelativeLayout).getVisibility());
        GridView grid = grid(gallery);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(2, adapter.getCount());
        // Each cell's height is a third of the screen width.
        int cell = gallery.getResources().getDisplayMetrics().widthPixels / 3;
        for (int position = 0; position < 2; position++) {
            RelativeLayout view = (RelativeLayout) adapter.getView(position, null, grid);
            assertEquals(cell, ((AbsListView.LayoutParams) view.getLayoutParams()).height);
            Bitmap thumbnail = ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
            // The files may be listed in either order, so the thumbnail's width tells them apart.
            // Both are expected at a sixth of their size: a, 120 by 180, gives 20 by 30, and b,
            // 240 by 120, gives 40 by 20.
            boolean isA = thumbnail.getWidth() == 20;
            assertEquals(isA ? 30 : 20, thumbnail.getHeight());
            assertEquals(isA ? 20 : 40, thumbnail.getWidth());
        }
    }

    @Test
    public void missingOrEmptyFolderLeavesGridEmptyAndUndecodableFileItsCell() throws IOException {
        // A missing folder and an empty one both leave the grid without an adapter.
        assertNull(grid(openGallery().get()).getAdapter());
        folder.mkdirs();
        assertNull(grid(openGallery().get()).getAdapter());

        // By default Robolectric decodes any bytes as an image. With that turned off, the text
        // file decodes to null, yet it still gets a cell holding an empty bitmap drawable.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        try (OutputStream out = new FileOutputStream(new File(folder, "notes.txt"))) {
            out.write("no picture".getBytes());
        }
        GridView grid = grid(openGallery().get());
        RelativeLayout cell = (RelativeLayout) grid.getAdapter().getView(0, null, grid);
        assertNull(((BitmapDrawable) ((ImageView) cell.getChildAt(0)).getDrawable()).getBitmap());
    }

    @Test
    public void tapOpensThatPicture() throws IOException {
        picture(folder, "a.png", 60, 90);
        picture(folder, "b.png", 120, 60);
        MyGallery gallery = openGallery().get();
        for (int position = 0; position < 2; position++) {
            ImageDetail detail = tap(gallery, position);
            // ImgUrl carries the file name, not a path. The full size height, 90 for a and 60 for
            // b, shows that the right file was opened.
            String name = detail.getIntent().getStringExtra("ImgUrl");
            assertEquals(name.equals("a.png") ? 90 : 60, shown(detail).getHeight());
        }
    }

    @Test
    public void withoutCardBothScreensUseTheFilesFolder() throws IOException {
        // With the card removed, the gallery and the detail screen both read SelfiMirrorLib under
        // the app's files directory. The height of 42 shows the detail screen found the same file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        picture(new File(context.getFilesDir(), "SelfiMirrorLib"), "c.png", 30, 42);
        MyGallery gallery = openGallery().get();
        assertEquals(1, grid(gallery).getAdapter().getCount());
        assertEquals(42, shown(tap(gallery, 0)).getHeight());
    }

    @Test
    public void yesDeletesPictureClosesScreenAndGalleryReloads() throws IOException {
        picture(folder, "a.png", 60, 90);
        picture(folder, "b.png", 120, 60);
        ActivityController<MyGallery> gallery = openGallery();
        ImageDetail detail = tap(gallery.get(), 0);
        File file = new File(folder, detail.getIntent().getStringExtra("ImgUrl"));
        // Deleting asks for confirmation in a dialog titled Remove Option!, and yes removes the
        // file and closes the screen.
        detail.findViewById(R.id.delButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove Option!", shadowOf(dialog).getTitle().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertTrue(detail.isFinishing());

        // Stopping and restarting the gallery should make it reload the folder, leaving one cell.
        gallery.pause().stop().restart();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid(gallery.get()).getAdapter().getCount());

        tap(gallery.get(), 0).findViewById(R.id.delButton).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        gallery.pause().stop().restart();
        shadowOf(Looper.getMainLooper()).idle();
        // The grid's own count is used because an emptied folder is expected to leave no adapter
        // at all.
        assertEquals(0, grid(gallery.get()).getCount());
    }

    @Test
    public void cancelKeepsPictureAndFailedDeleteShowsError() throws IOException {
        File file = picture(folder, "a.png", 60, 90);
        ImageDetail detail = tap(openGallery().get(), 0);
        detail.findViewById(R.id.delButton).performClick();
        // Answering no keeps both the file and the screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertFalse(detail.isFinishing());

        // Deleting the file behind the screen's back makes yes fail. That should show the error
        // toast, keep the screen open and leave ImageDetail.deleted false.
        file.delete();
        detail.findViewById(R.id.delButton).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertFalse(ImageDetail.deleted);
    }

    /**
     * Clicks the button, checks the chooser it starts and its title, and returns the ACTION_SEND
     * intent inside it.
     */
    private static Intent chooserFrom(ImageDetail detail, int button, String title) {
        detail.findViewById(button).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void mailAttachesPictureWithStoreLink() throws IOException {
        File file = picture(folder, "a.png", 60, 90);
        Intent send = chooserFrom(tap(openGallery().get(), 0), R.id.mailButton, "Send mail client :");
        // The mail attaches the picture by its file URI with type image/JPEG, a fixed subject, and
        // text ending in the store link.
        assertEquals("image/JPEG", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Sample mail", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith(STORE_LINK));
    }

    @Test
    public void shareSendsStoreLink() throws IOException {
        picture(folder, "a.png", 60, 90);
        Intent send = chooserFrom(tap(openGallery().get(), 0), R.id.shareButton, "Share this app via");
        // Sharing sends only plain text ending in the store link, with no picture attached.
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_LINK));
    }
}
