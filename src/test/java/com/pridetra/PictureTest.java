/*
 * Tests the head-picture flow: message 8 picks a source, the app asks for a permission or starts a
 * screen for a result, and the test answers each step by hand until a cropped bitmap reaches the
 * engine as JPEG text. Further tests cover sources that must start nothing, the head-upload
 * message, and the storage permission, whose denial shows an alert that can ask again. The screens
 * and permission requests are read from the Robolectric shadows of the app.
 */
package com.pridetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.pridetra.strike3.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Head picture, head upload, storage permission. */
public class PictureTest extends AppTestBase {
    /**
     * The crop screen must start with request code 20180203. Answering it with an 8x8 bitmap under
     * "data" should make the engine log submitUserHead followed by base64 JPEG text.
     */
    private void cropAndCheckTheEngineGetsTheJpeg() {
        Intent crop = startedForResult(20180203);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(app).receiveResult(crop, Activity.RESULT_OK, cropped);
        assertTrue(log("cocos2d-x").startsWith("submitUserHead: /9j/"));
    }

    @Test
    public void albumPictureIsAskedForThenCroppedAndHandedToTheEngine() {
        // The fields are file name, source, width and height. Source "2" is the album, which first
        // asks for READ_MEDIA_IMAGES with request code 201804202.
        send(8, "head.jpg", "2", "144", "144");
        ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        assertEquals(201804202, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
        // Robolectric does not deliver permission answers by itself, so the grant is recorded on
        // the shadow application and the result callback is called directly.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // After the grant, the album pick screen starts with code 20180202. Returning a content
        // Uri from it leads on to the crop screen.
        Intent album = startedForResult(20180202);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(app).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
        cropAndCheckTheEngineGetsTheJpeg();
    }

    @Test
    public void cameraPictureReachesTheCropScreen() {
        // Source "1" is the camera. The camera feature and permission are both set beforehand, so
        // the capture screen (code 20180201) starts directly.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        send(8, "head.jpg", "1", "144", "144");
        Intent camera = startedForResult(20180201);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answer carries no data, yet the crop screen must still follow.
        shadowOf(app).receiveResult(camera, Activity.RESULT_OK, null);
        cropAndCheckTheEngineGetsTheJpeg();
    }

    @Test
    public void otherPictureSourcesDoNothing() {
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // A file name or source of "undefined", or the unknown source "3", must start no screen
        // and ask for no permission, even with both permissions granted.
        send(8, "undefined", "1", "144", "144");
        send(8, "head.jpg", "undefined", "144", "144");
        send(8, "head.jpg", "3", "144", "144");
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        assertNull(shadowOf(app).getLastRequestedPermission());
    }

    @Test
    public void headUploadReachesTheEngine() {
        // Message 20200610 passes its single argument to the engine as an uploadUserHeadImage log.
        send(20200610, "u7");
        assertEquals("uploadUserHeadImage: u7", log("cocos2d-x"));
    }

    @Test
    public void storagePermissionRefusalShowsTheAlertWhoseOkAsksAgain() {
        // Message 20180930 asks for PERMS_WRITE under WRITE_PERMISSION_CODE while the permission
        // is not yet held.
        send(20180930);
        ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        assertEquals(AppMainUI.WRITE_PERMISSION_CODE, asked.requestCode);
        assertArrayEquals(AppMainUI.PERMS_WRITE, asked.requestedPermissions);
        // A denial shows the DenyPermissionAlert text. Pressing the positive button makes a new
        // request with the same code, hence assertNotSame.
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.DenyPermissionAlert), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest again = shadowOf(app).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertEquals(AppMainUI.WRITE_PERMISSION_CODE, again.requestCode);

        // Once the write permission is granted, the same message asks nothing, so the last request
        // is still the same object.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send(20180930);
        assertSame(again, shadowOf(app).getLastRequestedPermission());
    }
}
