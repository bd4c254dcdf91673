/*
 * Lets the user take a photo or pick one from the gallery, sends it to the system crop activity
 * for a square 144x144 image, and hands the result to a Task callback as a Base64 JPEG string. The
 * host activity drives the flow: it has to forward its onActivityResult here, and each result
 * starts the next step, from TAKE_PICTURE or CHOOSE_PICTURE to CLIP_PICTURE and then to
 * doPhotoSave. On API 24 and above, the camera and crop outputs are MediaStore entries whose Uris
 * are held in lastCameraUri and lastZoomUri between those steps. Below API 24, files in the app's
 * files directory are used.
 */
package com.pridetra.game.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class PicturePicker {

    /**
     * Request codes tag each started activity so that onActivityResult can tell camera, gallery
     * and crop results apart; they must stay distinct.
     */
    private static final int TAKE_PICTURE = 20180201;
    private static final int CHOOSE_PICTURE = 20180202;
    private static final int CLIP_PICTURE = 20180203;
    private Activity mActivity;
    private Task mCallback;

    /**
     * Receives the cropped image as a Base64 JPEG string with no line breaks, and only when a
     * bitmap could be decoded.
     */
    public interface Task {
        void doPhotoSave(String value);
    }

    public PicturePicker(Activity instance, Task callback) {
        mActivity = instance;
        mCallback = callback;
    }

    public void showPicturePickerByCamera(Activity activity) {
        // Devices that report no camera fall back to the gallery picker.
        if (Toolkits.hasCameraHardware(mActivity)) {
            Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Below API 24 this files-directory Uri is the capture target as it stands.
            Uri imgUri = getUriForFile(activity, "TheCamera.jpg", true);
            // On API 24 and above, the capture goes to a MediaStore Pictures entry instead of the
            // app files path, and its Uri is kept for the result callback.
            if (Build.VERSION.SDK_INT >= 24) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "TheCamera.jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                if (Build.VERSION.SDK_INT >= 29) {
                    // RELATIVE_PATH is set only on API 29 and above.
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                }
                imgUri  = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The TAKE_PICTURE result handler reads this field rather than the returned Intent
                // to find the photo.
                lastCameraUri = imgUri;
            }
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            mActivity.startActivityForResult(mIntent, TAKE_PICTURE);
        } else {
            showPicturePickerByAlbum();
        }
    }

    public void showPicturePickerByAlbum() {
        Intent intent;
        // From API 19 the picker is ACTION_PICK on MediaStore images, and older versions use
        // GET_CONTENT; both are limited to image types.
        if (Build.VERSION.SDK_INT >= 19) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, CHOOSE_PICTURE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        // Cancelled results are handled too, except a cancelled camera, which has taken no picture
        // to crop.
        if(resultCode == Activity.RESULT_OK||resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
                Uri uri = getUriForFile(activity, "TheCamera.jpg", false);
                // Below API 24 the app-private file Uri is rebuilt; above, the remembered
                // MediaStore Uri is used once and cleared.
                if (Build.VERSION.SDK_INT < 24) {
                    doPhotoZoom(activity, uri, CLIP_PICTURE);
                } else if (lastCameraUri != null) {
                    doPhotoZoom(activity, lastCameraUri, CLIP_PICTURE);
                    lastCameraUri = null;
                }
            } else if (requestCode == CHOOSE_PICTURE) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // A gallery pick is cropped straight from the content Uri it returned.
                        doPhotoZoom(activity, uri, CLIP_PICTURE);
                    }
                }
            } else if (requestCode == CLIP_PICTURE) {
                // A crop result is saved only when an Intent came back, since an inline bitmap
                // would arrive there.
                if (data != null) {
                    doPhotoSave(activity, data);
                }
            }
        }
    }

    /**
     * Each Uri lives from one step to its result: lastCameraUri is cleared once the crop starts,
     * and lastZoomUri once it has been read.
     */
    private Uri lastCameraUri, lastZoomUri;
    private Uri getUriForFile(Activity activity, String filename, boolean isInsert) {
        File fileDir = activity.getFilesDir();
        File cameraFile = new File(fileDir.getAbsolutePath() + File.separator + filename);
        Uri cameraUri = Uri.fromFile(cameraFile);
        Toolkits.log("getCameraUri: "+cameraUri);
        return cameraUri;
    }

    /**
     * Takes the inline bitmap first and falls back to the MediaStore crop output, then converts
     * whichever bitmap it got.
     */
    private void doPhotoSave(Activity activity, Intent data) {
        Bitmap bitMap = null;
        File zoomFile = null;
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The crop activity may return its small bitmap inline as the "data" extra.
                bitMap = data.getParcelableExtra("data");
            }
        } else {
            File fileDir = activity.getFilesDir();
            zoomFile = new File(fileDir.getAbsolutePath()+File.separator+"zoom_tmp.jpg");
            if (zoomFile.exists()) {
                String path = zoomFile.getAbsolutePath();
                bitMap = BitmapFactory.decodeFile(path);
            }
        }

        // Crop apps that return no "data" extra write to the MediaStore output; read it from there
        // on API 24+.
        if (bitMap == null && lastZoomUri != null) {
            try {
                ContentResolver cr = activity.getContentResolver();
                // Read failures are logged and leave bitMap null, so the callback is not called.
                InputStream in = cr.openInputStream(lastZoomUri);
                bitMap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Toolkits.log(e);
            }
            lastZoomUri = null;
        }

        if (bitMap != null) {
            Toolkits.log("doPhotoSave: bmp");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes at JPEG quality 85 and then Base64 with NO_WRAP, so the whole crop
            // becomes one unbroken string.
            bitMap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            String data2 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            if(mCallback!=null)mCallback.doPhotoSave(data2);
        }
        if (zoomFile != null) {
            // The temporary file is only marked for deletion when the VM exits; it is not removed
            // now.
            zoomFile.deleteOnExit();
        }
    }

    /**
     * Starts the crop activity for a 1:1 crop scaled to 144x144, naming an output target and also
     * asking for inline data. Any failure, including no activity able to handle the crop action,
     * is logged and nothing is started.
     */
    private void doPhotoZoom(Activity activity, Uri photoUri, int request) {
        if (photoUri == null ) return;
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            // The read and write grants let the crop app open the source and write to the output
            // Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(photoUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 144);
            intent.putExtra("outputY", 144);
            intent.putExtra("return-data", false);
            if (Build.VERSION.SDK_INT < 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(activity, "zoom_tmp.jpg", false));
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "zoom_tmp.jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                if (Build.VERSION.SDK_INT >= 29) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                }
                ContentResolver cr = activity.getContentResolver();
                Uri imgUri  = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // Remembered so that doPhotoSave can read the crop from this entry when no inline
                // bitmap comes back.
                lastZoomUri = imgUri;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            }
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            if (intent.getParcelableExtra("data") == null) {
                intent.putExtra("return-data", true);
            }
            activity.startActivityForResult(intent, request);
        } catch (Exception e) {
            Toolkits.log(e);
        }
    }
}
