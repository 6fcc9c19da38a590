/*
 * Activity shown as a bottom sheet that lets the user pick a gallery image or take a camera photo,
 * previews it, and returns the choice to its launcher. Picking or capturing starts a child
 * activity. onActivityResult records the source in isCamare, keeps the gallery Uri in uriS or the
 * capture file in camareFile, and shows the preview row. Send adds isCamare plus either the file
 * path or the Uri string to the launching intent and returns it with RESULT_OK. On API 23 and
 * above, the camera first goes through a runtime permission request whose grant re-enters
 * showCamera.
 */
package com.pelleria.tencentim.wight;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelleria.lib.util.FileUtils;
import com.pelleria.lib.util.ImageUtils;
import com.pelleria.lib.util.StringUtils;
import com.pelleria.tencentim.R;
import com.pelleria.tencentim.util.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SendImageDialog extends Activity implements OnClickListener {

    private static final int OPEN_CAMERA = 1;
    private Context context;
    private TextView sendTV, fromPhotoTV, cameraTV, cancelTV;
    private LinearLayout photoLL;
    private ImageView image;
    private Intent intent;
    /**
     * Directory for captured photos on external storage; showCamera creates it when absent.
     */
    private String photoPath = FileUtils.getSDPath() + "/warmFile/chatImage/";
    private File camareFile;
    private String photoName;
    /**
     * Holds the pick target or capture output Uri of the latest action, while uriS holds the Uri
     * actually offered for sending.
     */
    private Uri uri = null;
    private Uri uriS = null;
    /**
     * Set true after a successful capture and false after a gallery pick; it decides which extra
     * send returns.
     */
    private boolean isCamare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        intent = getIntent();
        setContentView(R.layout.send_image_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // The value at index 0 of getWidthAndHeight is used as the window width, with the window
        // anchored at the bottom.
        lp.width = (Integer) SystemUtils.getWidthAndHeight(context).get(0);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.share_animation);

        sendTV = (TextView) findViewById(R.id.send);
        fromPhotoTV = (TextView) findViewById(R.id.from_photo);
        cameraTV = (TextView) findViewById(R.id.camera);
        cancelTV = (TextView) findViewById(R.id.cancel);
        image = (ImageView) findViewById(R.id.image);
        photoLL = (LinearLayout) findViewById(R.id.photo_ll);

        sendTV.setOnClickListener(this);
        fromPhotoTV.setOnClickListener(this);
        cameraTV.setOnClickListener(this);
        cancelTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Send returns the launching intent itself with extras added. No result is set when that
        // intent is null, and the activity closes either way.
        if (id == R.id.send) {
            if (isCamare) {
                if (intent != null) {
                    intent.putExtra("isCamare", true);
                    // For a camera result, the caller receives the absolute path of the captured
                    // file.
                    intent.putExtra("path", camareFile.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                }
            } else {
                if (intent != null) {
                    intent.putExtra("isCamare", false);
                    // For a gallery result, the caller receives the content Uri as a string.
                    intent.putExtra("uri", uriS.toString());
                    setResult(RESULT_OK, intent);
                }
            }
            finish();
        } else if (id == R.id.from_photo) {
            uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Intent photoIntent = new Intent(
                    Intent.ACTION_PICK, uri);
            // Request code 1 is handled as a gallery pick in onActivityResult.
            startActivityForResult(photoIntent, 1);
        } else if (id == R.id.camera) {
            // Runtime permission checks apply from API 23. Below that the camera opens directly. A
            // check result other than granted sends a request with code 1.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != 0) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    showCamera();
                }
            } else {
                showCamera();
            }
        } else if (id == R.id.cancel) {
            finish();
        }
    }

    private void showCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        // The name is the current epoch milliseconds, so each capture gets its own file, e.g.
        // 1234.jpg.
        photoName = System.currentTimeMillis() + ".jpg";
        File path = new File(photoPath);
        if (!path.exists())
            path.mkdir();
        camareFile = new File(path, photoName);
        uri = Uri.fromFile(camareFile);
        // EXTRA_OUTPUT makes the camera app write the full image into camareFile, so the result is
        // read from that file rather than from the returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 2 is handled as a capture in onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 here is the camera permission request from onClick, separate from the
            // activity request codes.
            case 1:   //相机
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission Granted
                    showCamera();
                } else {
                    Toast.makeText(this, "相机权限禁用了。请务必开启相机权", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result changes nothing, so an earlier selection and its preview stay in
        // place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    isCamare = false;
                    photoLL.setVisibility(View.VISIBLE);

                    uri = data.getData();
                    uriS = uri;
                    // The gallery Uri is resolved through MediaStore's DATA column to a file path
                    // so ImageUtils can decode it from disk. If the cursor is null or empty, no
                    // bitmap is set.
                    Cursor cursor = this.getContentResolver().query(uriS, null, null, null,
                            null);
                    if (cursor != null && cursor.moveToFirst()) {

                        Bitmap bitmap = ImageUtils.getDiskBitmap(cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));

                        image.setImageBitmap(bitmap);
                    }
                    break;

                case 2:
                    isCamare = true;
                    // The scan broadcast adds the new photo to the media library.
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    sendBroadcast(mediaScanIntent);
                    // The captured file is previewed from its path. When camareFile is null, the
                    // Uri from showCamera is decoded through the content resolver instead, and a
                    // failed decode sets a null bitmap.
                    if (camareFile != null && StringUtils.isNotNull(camareFile.getAbsolutePath())) {
                        photoLL.setVisibility(View.VISIBLE);
                        Bitmap bitmap = ImageUtils.getDiskBitmap(camareFile.getAbsolutePath());
                        image.setImageBitmap(bitmap);
                    } else if (uri != null) {
                        uriS = uri;
                        photoLL.setVisibility(View.VISIBLE);
                        Bitmap bitmap = null;
                        try {
                            bitmap = MediaStore.Images.Media
                                    .getBitmap(this.getContentResolver(), uriS);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        image.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
