package com.obvono.android.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture for a screen from the camera or the gallery and hands it back through
 * {@link ImageAttachmentListener}.
 * <p>
 * Request codes: camera 1000, gallery 1001, crop {@link UCrop#REQUEST_CROP} (69), image editor 3001,
 * image filter 3002. The screen forwards those results to {@link #onActivityResult}.
 * <ul>
 * <li>A picked picture goes to image_attachment. When the screen starts the crop from there
 * (LilHiveParentActivity.startCropActivity, which reports it through {@link #onCropStarted()}),
 * the cropped picture later goes to setAndUploadImage; otherwise the picked picture goes to
 * setAndUploadImage at once.</li>
 * <li>A cropped, edited or filtered picture goes to setAndUploadImage.</li>
 * </ul>
 * {@link #PICTURE_TYPE} is passed back with every picture.
 */
public class Imageutils {

    private static final String TAG = "Imageutils";

    /**
     * Which picture of the screen is being set.
     */
    public enum Picture {
        PROFILE,
        COVER
    }

    /**
     * Set by the screen before each {@link #imagepicker(int)}; shared by every Imageutils user.
     */
    public static Picture PICTURE_TYPE = Picture.PROFILE;

    private static final int CAMERA_IMAGE_REQUEST_CODE = 1000;
    private static final int GALLERY_IMAGE_REQUEST_CODE = 1001;
    private static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
    private static final int REQ_CODE_FILTER_IMAGE = 3002;
    /**
     * Permission requests use the code (READ_EXST, 4) that the screens answer in
     * onRequestPermissionsResult by opening the picker again.
     */
    private static final int PERMISSION_REQUEST_CODE = 4;

    private static boolean cropStarted = false;

    private final Activity context;
    private final ImageAttachmentListener imageAttachmentCallBack;
    private int from;

    public interface ImageAttachmentListener {
        /**
         * A picture was picked from the camera or the gallery (uri null when none could be read).
         */
        void image_attachment(int from, String filename, Bitmap file, Uri uri, Picture pictureType);

        /**
         * The final picture to show and upload.
         */
        void setAndUploadImage(int from, String filename, Bitmap file, Uri uri, Picture pictureType);
    }

    /**
     * The activity must implement {@link ImageAttachmentListener}.
     */
    public Imageutils(Activity act) {
        this.context = act;
        this.imageAttachmentCallBack = (ImageAttachmentListener) act;
    }

    /**
     * Called when a crop screen is started for the picture just handed to image_attachment, so that
     * the uncropped picture is not also handed to setAndUploadImage.
     */
    public static void onCropStarted() {
        cropStarted = true;
    }

    /**
     * Asks whether to take a photo or choose one from the gallery, and opens that. from is passed
     * back with the picture.
     */
    public void imagepicker(final int from) {
        this.from = from;
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                if (item == 0) {
                    launchCamera();
                } else if (item == 1) {
                    launchGallery();
                }
            }
        });
        builder.show();
    }

    private boolean isPermissionGranted(String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(context, new String[]{permission}, PERMISSION_REQUEST_CODE);
        return false;
    }

    private void launchCamera() {
        if (!isPermissionGranted(Manifest.permission.CAMERA)) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, "No camera app found", Toast.LENGTH_LONG).show();
            return;
        }
        context.startActivityForResult(intent, CAMERA_IMAGE_REQUEST_CODE);
    }

    private void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        context.startActivityForResult(intent, GALLERY_IMAGE_REQUEST_CODE);
    }

    /**
     * Handles the results of the camera, gallery, crop, editor and filter screens.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR && data != null) {
                Log.e(TAG, "crop failed", UCrop.getError(data));
            }
            return;
        }

        if (requestCode == CAMERA_IMAGE_REQUEST_CODE) {
            onCameraResult(data);
        } else if (requestCode == GALLERY_IMAGE_REQUEST_CODE) {
            Uri uri = data == null ? null : data.getData();
            deliverPicked(uri == null ? null : getFileName(uri), uri);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            Uri uri = data == null ? null : UCrop.getOutput(data);
            deliverFinal(uri);
        } else if (requestCode == REQ_CODE_CSDK_IMAGE_EDITOR || requestCode == REQ_CODE_FILTER_IMAGE) {
            Uri uri = data == null ? null : data.getData();
            if (uri == null && data != null && data.getStringExtra("IMAGE_PATH") != null) {
                uri = Uri.fromFile(new File(data.getStringExtra("IMAGE_PATH")));
            }
            deliverFinal(uri);
        }
    }

    private void onCameraResult(Intent data) {
        Uri uri = null;
        String filename = "IMG_" + System.currentTimeMillis() + ".jpg";
        if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            // The camera hands back a preview: keep it as a file so that it has a uri to crop.
            Bitmap preview = (Bitmap) data.getExtras().get("data");
            File saved = createImage(preview, filename, context.getCacheDir().getPath() + File.separator, true);
            uri = saved == null ? null : Uri.fromFile(saved);
        }
        deliverPicked(filename, uri);
    }

    private void deliverPicked(String filename, Uri uri) {
        Bitmap bitmap = uri == null ? null : decodeBitmap(uri);
        if (bitmap == null) {
            uri = null;
        }
        cropStarted = false;
        imageAttachmentCallBack.image_attachment(from, filename, bitmap, uri, PICTURE_TYPE);
        if (!cropStarted && uri != null) {
            imageAttachmentCallBack.setAndUploadImage(from, filename, bitmap, uri, PICTURE_TYPE);
        }
        cropStarted = false;
    }

    private void deliverFinal(Uri uri) {
        Bitmap bitmap = uri == null ? null : decodeBitmap(uri);
        if (bitmap == null) {
            Toast.makeText(context, "Unable to read the image", Toast.LENGTH_LONG).show();
            return;
        }
        imageAttachmentCallBack.setAndUploadImage(from, getFileName(uri), bitmap, uri, PICTURE_TYPE);
    }

    /**
     * Decodes the picture at uri. Null when it cannot be read.
     */
    private Bitmap decodeBitmap(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    private String getFileName(Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "no name for " + uri, e);
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            name = "IMG_" + System.currentTimeMillis() + ".jpg";
        }
        return name;
    }

    /**
     * Saves bitmap as path + filename (PNG when the name ends in .png, else JPEG), creating the
     * folder if needed, and adds it to the media gallery. An existing file is kept unless replace is
     * true. Returns the file, or null when it could not be written.
     */
    public File createImage(Bitmap bitmap, String filename, String path, boolean replace) {
        if (bitmap == null || filename == null || path == null) {
            return null;
        }
        File folder = new File(path);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "cannot create " + path);
            return null;
        }
        File file = new File(folder, filename);
        if (file.exists()) {
            if (!replace) {
                return file;
            }
            file.delete();
        }
        Bitmap.CompressFormat format = filename.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        return file;
    }

    /**
     * The file system path of the picture at uri: a file uri's own path, or the media store's data
     * column. Null when it has none.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no data column for " + uri, e);
        }
        return null;
    }
}
