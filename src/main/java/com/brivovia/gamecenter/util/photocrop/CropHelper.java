/*
 * Builds camera-capture and crop intents and turns activity results into CropHandler calls.
 * handleResult ignores a null handler and other request codes, and reports a cancel. On an OK
 * result it either delivers the cropped file for a crop request, or, after a camera shot, starts a
 * crop activity on the same file whose result arrives again under REQUEST_CROP. Capture and crop
 * both write to CropParams.uri, so one cache file carries the picture through both steps.
 */
package com.brivovia.gamecenter.util.photocrop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Photo capture and crop plumbing: builds the camera and gallery-crop intents, and turns their
 * results into CropHandler calls (a camera picture is cropped first).
 */
public class CropHelper {
    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null || (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA)) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
            return;
        }
        // Result codes other than OK and cancelled are dropped without calling the handler.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onCropFailed("no crop parameters");
            return;
        }
        // The crop output was written to params.uri through EXTRA_OUTPUT, so that uri is the
        // result, and data is never read.
        if (requestCode == REQUEST_CROP) {
            handler.onPhotoCropped(params.uri);
            return;
        }
        // camera picture taken: crop it in place, the result comes back to the fragment
        Intent intent = buildCropIntent(new Intent("com.android.camera.action.CROP"), params);
        intent.setDataAndType(params.uri, "image/*");
        try {
            // A fragment is preferred as the starter when the handler has one, and the activity is
            // used otherwise.
            if (handler.getFragmentContext() != null) {
                handler.getFragmentContext().startActivityForResult(intent, REQUEST_CROP);
            } else {
                handler.getContext().startActivityForResult(intent, REQUEST_CROP);
            }
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the crop action.
            handler.onCropFailed(e.getMessage());
        }
    }

    public static Intent buildCaptureIntent(Uri uri) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    public static Intent buildCropFromGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return buildCropIntent(intent, params);
    }

    private static Intent buildCropIntent(Intent intent, CropParams params) {
        // Because return-data is false, the cropped picture is expected in the EXTRA_OUTPUT file,
        // which is where handleResult looks for it.
        return intent.putExtra("crop", "true")
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra("noFaceDetection", true)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /** Deletes the cached crop file; true if it was deleted. */
    public static boolean clearCachedCropFile(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        File file = new File(uri.getPath());
        // A missing file returns false without attempting delete.
        return file.exists() && file.delete();
    }
}
