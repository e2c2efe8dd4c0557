/*
 * Stand-in for the PhotoCropper library (photo capture, pick and crop): the request codes and the
 * intents for the camera and the system's crop screen.
 */
package org.hybridsquad.android.library;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class CropHelper {

    /** An image picked from the album (Intent.ACTION_PICK). */
    public static final int REQUEST_PICK = 127;
    /** A photo taken with buildCaptureIntent. */
    public static final int REQUEST_CAMERA = 128;
    /** The crop of a picked or taken image. */
    public static final int REQUEST_CROP = 129;

    private CropHelper() {
    }

    /** The camera, writing its photo to uri; start it for REQUEST_CAMERA. */
    public static Intent buildCaptureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    /** The system's crop screen, cropping source into a JPEG at output. */
    static Intent buildCropIntent(Uri source, Uri output) {
        // Sends no aspectX, aspectY, outputX or outputY, so the crop screen uses its own defaults;
        // the library fills these from CropParams.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }
}
