/*
 * Resolves a Uri to a filesystem path, and copies one file to another through a buffered stream
 * loop.
 */
package com.zalrevio.library_medio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lzy.okgo.utils.IOUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    /**
     * A file Uri's path, or the file path that a content Uri's provider gives.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the provider for the DATA column only and returns the value in the first row.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    public static void copy(String from, String to) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            // Reads up to 8 KB at a time and writes exactly the n bytes read, stopping when read
            // returns -1 at end of file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed whether the copy finishes or throws.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }
}
