/*
 * Copies a picked item to a local file so it can be uploaded as a File. from names the copy with
 * getFileName, then streams bytes from openInputStream into the cache directory. openInputStream
 * reads file uris and bare paths straight from disk and reads everything else through the
 * ContentResolver. The copy is named only by the item's name, so a later item with the same name
 * replaces the earlier copy.
 */
package com.dallalin.app.utils.commons;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked or recorded item into a File that can be uploaded.
 */
public class FileUtil {

    /**
     * 8 * 1024 = 8192 bytes are read and written on each pass of the copy loop.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Copies the content of uri into the app's cache directory, under the item's own file name,
     * and returns the copy. A "file" uri or a plain path is read directly.
     */
    public static File from(Context context, Uri uri) throws IOException {
        // For a content uri whose display name is photo.jpg, the copy is <cache>/photo.jpg.
        File file = new File(context.getCacheDir(), getFileName(context, uri));
        if (file.getPath().equals(uri.getPath())) {
            return file; // already the cached copy: writing it while reading it would truncate it
        }
        // Both streams are closed by try-with-resources, also when a read or write throws; the
        // IOException then reaches the caller and the partly written file stays in the cache.
        try (InputStream inputStream = openInputStream(context, uri);
             OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // read returns -1 only at end of stream, and each pass writes exactly the count read,
            // so a short final chunk is not padded.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        }
        return file;
    }

    private static InputStream openInputStream(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        // A uri without a scheme is treated as a plain file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        // A null stream becomes a FileNotFoundException, so from always gets either a stream or an
        // exception.
        if (inputStream == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return inputStream;
    }

    /**
     * The item's display name for a content uri, otherwise the last part of its path.
     */
    private static String getFileName(Context context, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Only the DISPLAY_NAME column is requested, so getString(0) reads it; a failing query
            // is logged and the name falls back below.
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty()) {
            // Last resort: "file_" followed by the current epoch milliseconds.
            name = "file_" + System.currentTimeMillis();
        }
        // A display name may not contain a path.
        return new File(name).getName();
    }
}
