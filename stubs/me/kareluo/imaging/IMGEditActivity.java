package me.kareluo.imaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lzy.okgo.utils.IOUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the image editor: no editing; it writes the picture handed in through srcByte to
 * extra_dest_path and returns that path under "result".
 */
public class IMGEditActivity extends Activity {
    public static byte[] srcByte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("extra_dest_path");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(srcByte);
            setResult(RESULT_OK, new Intent().putExtra("result", path));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        } finally {
            IOUtils.closeQuietly(out);
        }
        finish();
    }
}
