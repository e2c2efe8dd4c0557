/*
 * Stand-in for the PhotoCropper library (photo capture, pick and crop): where the photo being
 * taken or cropped goes. BasePhotoCropActivity reads it through getCropParams().
 */
package org.hybridsquad.android.library;

import android.net.Uri;

/**
 * Only uri here; the library's CropParams also holds the crop's type, aspect and output size.
 */
public class CropParams {

    /** The file the camera writes to and the crop writes to (a file: URI). */
    public Uri uri;
}
