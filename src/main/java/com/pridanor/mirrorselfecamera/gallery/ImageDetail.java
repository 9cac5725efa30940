/*
 * Shows one saved picture full screen and lets the user share the app, mail the picture, or delete
 * it. The picture name arrives as the "ImgUrl" extra and is joined to the app's picture folder, on
 * external storage when it is mounted and in the internal files directory otherwise. A banner ad
 * is requested every time, but its container is shown only while a network is connected or
 * connecting. A confirmed delete removes the file, raises the static deleted flag and finishes.
 * MyGallery checks that flag in onStart and reloads its grid.
 */
package com.pridanor.mirrorselfecamera.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridanor.mirrorselfecamera.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ImageDetail extends Activity implements View.OnClickListener {

    private ImageView mainImageView, delButton, mailButton, shareButton;
    private String imgUrl = null;
    /**
     * Begins and ends with a slash, so it joins directly between a root path and a file name.
     */
    private String newFolder = "/SelfiMirrorLib/";
    /**
     * Read when the activity object is constructed; onCreate uses it only when isSdPresent reports
     * mounted storage.
     */
    private String extStorageDirectory = Environment
            .getExternalStorageDirectory().toString();
    /**
     * Shared with MyGallery. It stays true until MyGallery.onStart reloads the grid and resets it.
     */
    public static boolean deleted = false;
    private AdView adview;
    private LinearLayout adLayout;
    RelativeLayout rlMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_detail);
        rlMenu = (RelativeLayout) findViewById(R.id.menuBottom);
        // Raises the bottom button bar above its siblings in the RelativeLayout, so the picture
        // view does not cover it.
        rlMenu.bringToFront();
        RelativeLayout aadLayout = (RelativeLayout) findViewById(R.id.AddRelativeLayout);
        // Any exception during setup is shown as its text in a toast, and the screen is left only
        // partly wired.
        try {
            adview = new AdView(this);
            adview.setAdSize(AdSize.BANNER);
            adview.setAdUnitId(getString(R.string.adMobId));
            adLayout = (LinearLayout) findViewById(R.id.adLayout);
            adLayout.addView(adview);
            AdRequest re = new AdRequest.Builder().build();
            adview.loadAd(re);
            // The ad is loaded either way; only its container's visibility depends on connectivity
            // at creation time.
            if (isOnline()) {
                aadLayout.setVisibility(View.VISIBLE);
            } else {
                aadLayout.setVisibility(View.GONE);
            }
            mainImageView = (ImageView) findViewById(R.id.mainImageView);
            delButton = (ImageView) findViewById(R.id.delButton);

            mailButton = (ImageView) findViewById(R.id.mailButton);
            shareButton = (ImageView) findViewById(R.id.shareButton);
            Bundle exBundle = this.getIntent().getExtras();
            if (exBundle != null) {
                imgUrl = exBundle.getString("ImgUrl");
            }
            // Builds the full path as root + "/SelfiMirrorLib/" + name, the same layout
            // MyGallery.readImage lists.
            if (isSdPresent()) {
                imgUrl = extStorageDirectory + newFolder + imgUrl;
            } else {
                imgUrl = this.getFilesDir() + newFolder + imgUrl;
            }

            if (imgUrl != null) {
                // decodeFile returns null for a missing or undecodable file, which leaves the
                // image view empty.
                Bitmap bi = BitmapFactory.decodeFile(imgUrl);
                mainImageView.setImageBitmap(bi);
            }
            delButton.setOnClickListener(this);
            mailButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(),
                    Toast.LENGTH_LONG).show();

        }
    }

    /**
     * MEDIA_MOUNTED means external storage is mounted with read and write access.
     */
    public static boolean isSdPresent() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id. Only the three buttons wired in onCreate reach this
        // method.
        switch (v.getId()) {
            case R.id.shareButton:

                btnShareOnClick();
                break;

            case R.id.delButton:

                confirmDelete();
                break;
            case R.id.mailButton:

                sendemail();
                break;
            default:
                break;
        }

    }

    /**
     * Counts a network only if one is active and it reports connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Builds an ACTION_SEND intent that attaches the picture and carries body text with a
     * clickable store link, then lets the user pick a client. Failures are shown in a toast.
     */
    private void sendemail() {
        try {

            // For an attachment, we have to pass the URI to the image.

            File photo = new File(imgUrl);
            // Produces a file: scheme URI pointing straight at the picture path.
            Uri imageuri = Uri.fromFile(photo);

            // Body text with the store link made clickable.
            String url = ("https://play.google.com/store/apps/details?id=com.pridanor.mirrorselfecamera");
            SpannableStringBuilder s = new SpannableStringBuilder();
            s.append("Selfie Mirror Camera App Available here..Play Link");
            // The prefix is 50 characters long, so the link span starts at index 50, directly
            // after "Link" with no space between.
            int start = s.length();
            s.append(url);
            int end = s.length();
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the link out of
            // the span.
            s.setSpan(new URLSpan(url), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            Intent emailIntent2 = new Intent(android.content.Intent.ACTION_SEND);

            // Add the email address of the recipient
            String[] recipients2 = {"mymail@mail.example", ""};

            // Adds the email address.
            emailIntent2.putExtra(android.content.Intent.EXTRA_EMAIL,
                    recipients2);

            // Add the subject.
            emailIntent2.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "Sample mail");

            // Attach the image to the email
            emailIntent2.putExtra(Intent.EXTRA_STREAM, imageuri);

            // Add the linked text to the body of the email
            emailIntent2.putExtra(
                    android.content.Intent.EXTRA_TEXT, s);

            // Each setType call replaces the previous type, so the intent is sent typed
            // image/JPEG.
            emailIntent2.setType("text/html");
            emailIntent2.setType("image/JPEG");
            // Push the email type intent, but add a chooser in the middle.
            startActivity(Intent.createChooser(emailIntent2,
                    "Send mail client :"));

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for confirmation before deleting. Only the Yes button touches the file, and Cancel just
     * closes the dialog.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageDetail.this);
        builder.setTitle("Remove Option!");
        builder.setMessage("Are You sure to want to deleted ?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        File fileDel = new File(imgUrl);
                        // delete returns false when the file is absent or cannot be removed; in
                        // that case the screen stays open and shows a toast.
                        boolean isCheck1 = fileDel.delete();
                        if (isCheck1) {
                            deleted = true;
                            // Returning to MyGallery runs its onStart, which sees deleted and
                            // reloads the pictures.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "error",
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shares only text (a subject and the store link) through a chooser. The picture is not
     * attached.
     */
    private void btnShareOnClick() {

        String url = "https://play.google.com/store/apps/details?id=com.pridanor.mirrorselfecamera";

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Clears the launched share activity from this task when the task is later reset from the
        // launcher.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Selfie Mirror Camera");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                "Selfie Mirror Camera App Available here..Play Link " + url);
        startActivity(Intent.createChooser(sendIntent, "Share this app via"));

    }

    /**
     * Returns true whenever an active network exists, without checking whether it is connected as
     * isOnline does.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }

}
