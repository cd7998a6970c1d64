package com.zalrevio.media_browser.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * 相册工具
 */
public class MediaHelper {
    /**
     * Has the media scanner add the saved file, so it shows in the album.
     */
    public static void syncToAlbum(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
