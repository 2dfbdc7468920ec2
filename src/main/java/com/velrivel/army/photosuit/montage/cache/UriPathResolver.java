/*
 * Turns a picked image URI into a path string, which callers then check with exists().
 */
package com.velrivel.army.photosuit.montage.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriPathResolver {

    /**
     * The DATA column that the content resolver gives for a content: URI, else the URI's own path
     * (a file: URI's file), else an empty string. Never null, so the callers' exists() checks
     * decide.
     */
    public static String resolvePath(Context context, Uri uri) {
        String path = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor != null) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex returns -1 when the provider lacks the DATA column, and
                // moveToFirst is false on an empty cursor. In either case, or when the stored
                // value is null, path stays null and the URI path is used instead.
                if (column >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(column);
                }
                cursor.close();
            }
        }
        if (path == null) {
            path = uri.getPath();
        }
        return path == null ? "" : path;
    }
}
