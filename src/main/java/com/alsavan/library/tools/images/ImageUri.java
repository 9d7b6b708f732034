package com.alsavan.library.tools.images;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Gives a bitmap a file of its own, and a content Uri its file path.
 */
public class ImageUri {

    private static ImageUri mInstance;

    public static ImageUri getInstance() {
        if (mInstance == null) {
            mInstance = new ImageUri();
        }
        return mInstance;
    }

    /**
     * Writes the bitmap as a JPEG into the app's cache folder and returns the file's Uri.
     */
    public Uri getImageUri(Bitmap bitmap, Context context) throws IOException {
        // Each call writes a new file named by the current millisecond. Nothing here removes the
        // files.
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 gives the largest JPEG with the least loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path behind a Uri: a file Uri's own path, else the MediaStore DATA column.
     */
    public String getRealPathFromURI(Uri uri, Context context) {
        // A file Uri already holds its path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // When the resolver returns no cursor, the Uri's own path is used instead.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            cursor.moveToFirst();
            // DATA is the only column asked for, so its index is always found.
            return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }
}
