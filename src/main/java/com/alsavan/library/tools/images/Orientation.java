/*
 * Decodes an image file and returns a rotated copy when its EXIF orientation tag asks for a
 * quarter, half or three-quarter turn. Otherwise it returns the decoded bitmap unchanged.
 * getInstance hands out one lazily created shared instance.
 */
package com.alsavan.library.tools.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

/**
 * Turns a picture upright by the orientation its camera wrote in the EXIF data.
 */
public class Orientation {

    private static Orientation mInstance;

    public static Orientation getInstance() {
        if (mInstance == null) {
            mInstance = new Orientation();
        }
        return mInstance;
    }

    public Bitmap checkOrientation(Uri uri, String path, Context context) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A missing tag reads as ORIENTATION_NORMAL, which reaches the default branch, as do the
        // flipped orientations.
        int orientation = new ExifInterface(path).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps width and height, so a 4000x3000 bitmap comes out
        // 3000x4000. The true flag filters pixels during the transform.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
