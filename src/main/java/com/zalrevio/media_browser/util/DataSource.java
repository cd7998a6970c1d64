package com.zalrevio.media_browser.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * 播放源
 */
public class DataSource {
    /**
     * A progressive media source for an http URL or a file Uri.
     */
    public static MediaSource buildMediaSource(Context context, Uri uri) {
        return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context)).createMediaSource(MediaItem.fromUri(uri));
    }
}
