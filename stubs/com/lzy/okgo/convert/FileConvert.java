package com.lzy.okgo.convert;

import com.lzy.okgo.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Replacement for OkGo's file converter (not served): writes a response body to folder/fileName.
 */
public class FileConvert {
    private final String folder;
    private final String fileName;

    public FileConvert(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    public File convertResponse(Response response) throws IOException {
        if (!response.isSuccessful() || response.body() == null) {
            IOUtils.closeQuietly(response);
            throw new IOException("HTTP " + response.code());
        }
        File dir = new File(folder);
        IOUtils.createFolder(dir);
        File file = new File(dir, fileName);
        IOUtils.delFileOrFolder(file);
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        return file;
    }
}
