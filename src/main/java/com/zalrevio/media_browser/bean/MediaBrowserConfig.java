/*
 * Carries the browser's settings as a Parcelable: a long-press-save flag, a text, two orientation
 * ints and a nested BottomBarConfig. The fields are written and read in one fixed order, and
 * isShowBottomBar treats a missing bar as false.
 */
package com.zalrevio.media_browser.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 浏览器配置: long press saves an image, the bottom bar; text and orientations are kept for the
 * caller.
 */
public class MediaBrowserConfig implements Parcelable {
    private boolean canLongPressWithSave;
    private String text;
    private int horizontalOrientation;
    private int verticalOrientation;
    private BottomBarConfig bottomBar;

    public MediaBrowserConfig() {
    }

    /**
     * Must read the same five values in the order that writeToParcel writes them; a change on one
     * side needs the same change on the other.
     */
    private MediaBrowserConfig(Parcel in) {
        canLongPressWithSave = in.readInt() == 1;
        text = in.readString();
        horizontalOrientation = in.readInt();
        verticalOrientation = in.readInt();
        // The class loader of BottomBarConfig lets readParcelable find its CREATOR; a bar written
        // as null reads back as null.
        bottomBar = in.readParcelable(BottomBarConfig.class.getClassLoader());
    }

    public boolean isCanLongPressWithSave() {
        return canLongPressWithSave;
    }

    public void setCanLongPressWithSave(boolean canLongPressWithSave) {
        this.canLongPressWithSave = canLongPressWithSave;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHorizontalOrientation(int horizontalOrientation) {
        this.horizontalOrientation = horizontalOrientation;
    }

    public void setVerticalOrientation(int verticalOrientation) {
        this.verticalOrientation = verticalOrientation;
    }

    public void setBottomBar(BottomBarConfig bottomBar) {
        this.bottomBar = bottomBar;
    }

    public boolean isShowBottomBar() {
        // No bar set counts as hidden, so a config built without setBottomBar shows none.
        return bottomBar != null && bottomBar.isShow();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(canLongPressWithSave ? 1 : 0);
        dest.writeString(text);
        dest.writeInt(horizontalOrientation);
        dest.writeInt(verticalOrientation);
        dest.writeParcelable(bottomBar, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaBrowserConfig> CREATOR = new Creator<MediaBrowserConfig>() {
        @Override
        public MediaBrowserConfig createFromParcel(Parcel in) {
            return new MediaBrowserConfig(in);
        }

        @Override
        public MediaBrowserConfig[] newArray(int size) {
            return new MediaBrowserConfig[size];
        }
    };
}
