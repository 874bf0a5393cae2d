package com.jalnoren.txchat.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.jalnoren.AlaApplication;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * A file in the app's cache directory, on external storage when there is one so that the
     * camera app can write to it.
     */
    public static String getCacheFilePath(String fileName) {
        Context context = AlaApplication.getInstance();
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is not available.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Only the path is built. The file is neither created nor checked.
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * The file path of a picture picked from the gallery; null when it has none.
     */
    public static String getImageFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already holds the path, so no provider is queried.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A content URI is resolved through the DATA column. The provider may return null or an
        // empty cursor.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null. finally closes the cursor on every path, including
            // exceptions.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
