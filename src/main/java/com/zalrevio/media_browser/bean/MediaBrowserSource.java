/*
 * Holds one browser item as three strings: an image source, an optional video source and an image
 * description. It carries them through a Parcel in that order.
 */
package com.zalrevio.media_browser.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 浏览源: an image or a video (http URL or local path) and the image's description.
 */
public class MediaBrowserSource implements Parcelable {
    private String imageSource;
    private String videoSource;
    private String imageDesc;

    public MediaBrowserSource() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them; null strings round-trip as null.
     */
    private MediaBrowserSource(Parcel in) {
        imageSource = in.readString();
        videoSource = in.readString();
        imageDesc = in.readString();
    }

    public boolean isVideo() {
        // Any non-null video source makes this a video, even when an image source is also set;
        // onSave then saves the video rather than the image.
        return videoSource != null;
    }

    public String getImageSource() {
        return imageSource;
    }

    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    public String getImageDesc() {
        return imageDesc;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageSource);
        dest.writeString(videoSource);
        dest.writeString(imageDesc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaBrowserSource> CREATOR = new Creator<MediaBrowserSource>() {
        @Override
        public MediaBrowserSource createFromParcel(Parcel in) {
            return new MediaBrowserSource(in);
        }

        @Override
        public MediaBrowserSource[] newArray(int size) {
            return new MediaBrowserSource[size];
        }
    };
}
