/*
 * Holds two flags for the browser's bottom bar and sends them through a Parcel as 1 or 0 ints.
 */
package com.zalrevio.media_browser.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 底部描述栏配置: whether the bar shows, and whether it may change (kept for the caller).
 */
public class BottomBarConfig implements Parcelable {
    private boolean show;
    private boolean showChange;

    public BottomBarConfig() {
    }

    /**
     * Reads in the order writeToParcel writes, show then showChange; any value but 1 reads as
     * false.
     */
    private BottomBarConfig(Parcel in) {
        show = in.readInt() == 1;
        showChange = in.readInt() == 1;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setShowChange(boolean showChange) {
        this.showChange = showChange;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(show ? 1 : 0);
        dest.writeInt(showChange ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild the object from a Parcel, as
     * MediaBrowserConfig does for its nested bar.
     */
    public static final Creator<BottomBarConfig> CREATOR = new Creator<BottomBarConfig>() {
        @Override
        public BottomBarConfig createFromParcel(Parcel in) {
            return new BottomBarConfig(in);
        }

        @Override
        public BottomBarConfig[] newArray(int size) {
            return new BottomBarConfig[size];
        }
    };
}
