package com.zalrevio.library_medio.bean;

import android.net.Uri;

/**
 * What MediaHelper.take captures: a photo or a video, through the custom camera or a system camera
 * app, written to the Uri.
 */
public class TakeConfig {
    private final Uri uri;
    private final boolean customCamera;
    private final boolean takePhoto;

    public TakeConfig(Uri uri, boolean customCamera, boolean takePhoto) {
        this.uri = uri;
        this.customCamera = customCamera;
        this.takePhoto = takePhoto;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isCustomCamera() {
        return customCamera;
    }

    public boolean isTakePhoto() {
        return takePhoto;
    }
}
