/*
 * Stand-in for the PhotoCropper library (photo capture, pick and crop): the base of a screen that
 * takes a photo (CropHelper.buildCaptureIntent, request 128) or picks one from the album (request
 * 127), has the system's crop screen crop it into getCropParams().uri, and gets the outcome in
 * onPhotoCropped, onCropCancel or onCropFailed. Subclasses that override onActivityResult call
 * super.onActivityResult.
 */
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public abstract class BasePhotoCropActivity extends Activity {

    /** Where the photo goes; its uri is set before the camera or the album is opened. */
    public abstract CropParams getCropParams();

    /** The cropped photo, a file: URI. */
    public abstract void onPhotoCropped(Uri uri);

    /** The user backed out of the camera, the album or the crop. */
    public abstract void onCropCancel();

    public abstract void onCropFailed(String message);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CropHelper.REQUEST_PICK && requestCode != CropHelper.REQUEST_CAMERA
                && requestCode != CropHelper.REQUEST_CROP) {
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            onCropCancel();
            return;
        }
        if (resultCode != RESULT_OK) {
            onCropFailed("图片获取失败");
            return;
        }
        CropParams params = getCropParams();
        switch (requestCode) {
            case CropHelper.REQUEST_PICK:
                if (data == null || data.getData() == null) {
                    onCropFailed("没有选中图片");
                    return;
                }
                startCrop(data.getData(), params.uri);
                break;
            case CropHelper.REQUEST_CAMERA:
                // The camera wrote the photo to params.uri; the crop goes to a new file beside it,
                // so the crop screen never writes the file it reads.
                Uri photo = params.uri;
                File photoFile = new File(photo.getPath());
                params.uri = Uri.fromFile(new File(photoFile.getParentFile(), "crop_" + photoFile.getName()));
                startCrop(photo, params.uri);
                break;
            default:
                onPhotoCropped(params.uri);
                break;
        }
    }

    private void startCrop(Uri source, Uri output) {
        try {
            startActivityForResult(CropHelper.buildCropIntent(source, output), CropHelper.REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            onCropFailed("没有可以裁剪图片的应用");
        }
    }
}
