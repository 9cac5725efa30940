/*
 * Shows every picture in the app's picture folder as a three-column grid of thumbnails and opens
 * ImageDetail for the tapped one. onCreate sets up the banner ad and the click handler, then
 * starts MyGalleryAsy. That task decodes the folder's files off the UI thread into photo and
 * attaches an ImageAdapter once they are loaded. The adapter draws each cell through cacheImage,
 * which scales a thumbnail once per position and keeps it in cache. When ImageDetail reports a
 * deletion, onStart clears these lists and runs the load again.
 */
package com.pridanor.mirrorselfecamera.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pridanor.mirrorselfecamera.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyGallery extends Activity {
    private GridView gridView;
    /**
     * Filled by readImage in the same order as imageFileList, so a grid position indexes both
     * lists.
     */
    private ArrayList<Bitmap> photo = new ArrayList<Bitmap>();
    private String newFolder = "/SelfiMirrorLib/";
    private String extStorageDirectory = Environment
            .getExternalStorageDirectory().toString();
    /**
     * Scaled thumbnails keyed by grid position. Entries are built only in cacheImage.
     */
    private HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();
    private String _location;
    private ImageAdapter imageAdapter;
    private String[] imageFileList;
    private AdView adview;
    private LinearLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bg_category);
        RelativeLayout aadLayout = (RelativeLayout) findViewById(R.id.AddRelativeLayout);
        adview = new AdView(this);
        adview.setAdSize(AdSize.BANNER);
        adview.setAdUnitId(getString(R.string.adMobId));
        adLayout = (LinearLayout) findViewById(R.id.adLayout);
        adLayout.addView(adview);
        AdRequest re = new AdRequest.Builder().build();
        adview.loadAd(re);
        if (isOnline()) {
            aadLayout.setVisibility(View.VISIBLE);

        } else {
            aadLayout.setVisibility(View.GONE);

        }

        gridView = (GridView) findViewById(R.id.gridView);
        // The tapped position indexes imageFileList directly, so the grid order must match the
        // file list order.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Intent in = new Intent(MyGallery.this, ImageDetail.class);
                in.putExtra("ImgUrl", imageFileList[position]);
                startActivity(in);
            }

        });
        // Runs readImage on a background thread; the adapter is attached later, in onPostExecute.
        new MyGalleryAsy().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs when ImageDetail finishes and this activity comes back into view.
        if (ImageDetail.deleted) {
            // A fresh list is needed because readImage only appends.
            photo = new ArrayList<Bitmap>();
            // Thumbnails are cached by position, which shifts after a deletion.
            cache.clear();
            // The old adapter reads these lists; it is detached while they are refilled.
            gridView.setAdapter(null);
            new MyGalleryAsy().execute();
            ImageDetail.deleted = false;
        }

    }

    /**
     * Builds grid cells from photo, using width as each cell's height so rows fit three cells
     * across.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;
        private int width;
        private LayoutInflater layoutInflater;

        public ImageAdapter(Context c) {
            context = c;
        }

        public ImageAdapter(Context c, int width) {
            context = c;
            this.width = width;
        }

        @Override
        public int getCount() {
            // Reads the outer photo field, so swapping that list changes the count.
            return photo.size();
        }

        @Override
        public Object getItem(int position) {
            // Item and id values are unused; the click handler relies only on the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.galleryadapter, null);
            RelativeLayout rlGallery = (RelativeLayout) v
                    .findViewById(R.id.galleryLayout);
            ImageView iv = new ImageView(context);

            rlGallery.addView(iv, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, width));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            rlGallery.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, width));
            iv.setImageBitmap(cacheImage(position));

            return v;
        }

        /**
         * Replaces the list getCount reads and asks the grid to redraw.
         */
        public void updateItemList(ArrayList<Bitmap> newItemList) {
            photo = newItemList;
            notifyDataSetChanged();
        }

    }

    /**
     * Shows an indeterminate "Loading ..." dialog, fills photo in the background, then attaches
     * the adapter on the UI thread.
     */
    public class MyGalleryAsy extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        Bitmap mBitmap;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(MyGallery.this, "", "Loading ...",
                    true);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs off the UI thread, so readImage must not touch views.
            readImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Gives a cell size of one third of the screen width; a 1080-pixel-wide screen gives
            // 360.
            int screenWidth = dm.widthPixels / 3;
            // With no pictures, no adapter is attached. After the last picture is deleted, the
            // grid stays empty because onStart detached the old adapter.
            if (photo.size() > 0) {
                imageAdapter = new ImageAdapter(MyGallery.this, screenWidth);
                gridView.setAdapter(imageAdapter);
            }
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Lists the picture folder and decodes each file into photo. Any exception is swallowed, so a
     * missing folder just leaves the grid empty.
     */
    private void readImage() {
        try {

            if (isSdPresent()) {
                _location = extStorageDirectory + newFolder;
            } else {
                _location = this.getFilesDir() + newFolder;
            }
            File readfile = new File(_location);

            if (readfile.isDirectory()) {
                // File.list returns names in no guaranteed order, and the grid follows whatever
                // order it returns.
                imageFileList = readfile.list();
                if (imageFileList != null) {
                    // Each picture is decoded at a quarter of each side; its thumbnail is cut from
                    // that.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    for (int index = 0; index < imageFileList.length; index++) {
                        try {

                            // A file that fails to decode still adds a null entry, keeping
                            // positions in step with imageFileList.
                            photo.add(BitmapFactory.decodeFile(_location
                                    + imageFileList[index].trim(), options));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public static boolean isSdPresent() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the cached thumbnail for a position or scales one from photo and caches it,
     * including a null for an undecodable file.
     */
    private Bitmap cacheImage(Integer position) {
        Bitmap captureBitmap = null;
        try {
            if (cache.containsKey(position))
                captureBitmap = cache.get(position);
            else {
                captureBitmap = photo.get(position);

                // Thumbnails are one sixth of each side, rounded down: a 1200x1600 image, decoded
                // at 300x400, becomes 200x266. An undecodable file leaves its cell empty.
                if (captureBitmap != null)
                    captureBitmap = Bitmap.createScaledBitmap(photo.get(position),
                            captureBitmap.getWidth() * 2 / 3,
                            captureBitmap.getHeight() * 2 / 3, true);
                cache.put(position, captureBitmap);
            }
        } catch (OutOfMemoryError e) {
            // When memory runs out, every cached thumbnail is dropped. If scaling failed, the cell
            // shows the unscaled decoded bitmap instead.
            cache.clear();
        }
        return captureBitmap;
    }

}
