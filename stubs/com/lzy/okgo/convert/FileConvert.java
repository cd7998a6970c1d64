package com.lzy.okgo.convert;

import com.lzy.okgo.utils.IOUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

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
        // A null fileName is used as given here, whereas OkGo derives a name from the response
        // headers or URL.
        File file = new File(dir, fileName);
        IOUtils.delFileOrFolder(file);
        BufferedSink sink = Okio.buffer(Okio.sink(file));
        try {
            sink.writeAll(response.body().source());
        } finally {
            IOUtils.closeQuietly(response);
            IOUtils.closeQuietly(sink);
        }
        return file;
    }
}
