package com.otaliastudios.cameraview;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.lzy.okgo.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for CameraView 1.x's camera view; the camera device itself is the stand-in part. It
 * offers a few picture sizes to the size selector, captures a solid picture of the selected size as
 * JPEG bytes and records a placeholder video file, stopping at the max duration. Device actions
 * are logged through CameraLogger.
 */
public class CameraView extends View implements LifecycleObserver {
    private static final List<Size> SIZES = Arrays.asList(
            new Size(320, 240), new Size(480, 640), new Size(640, 480), new Size(1080, 1920));
    private final List<CameraListener> listeners = new ArrayList<>();
    private SizeSelector pictureSize;
    private SessionType sessionType = SessionType.PICTURE;
    private boolean started;
    private boolean front;
    private int videoMaxDuration;
    private File video;
    private final Runnable stop = new Runnable() {
        @Override
        public void run() {
            stopCapturingVideo();
        }
    };

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    public void setPictureSize(SizeSelector selector) {
        pictureSize = selector;
    }

    public void setVideoMaxDuration(int millis) {
        videoMaxDuration = millis;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void setSessionType(SessionType type) {
        sessionType = type;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setFlash(Flash flash) {
        CameraLogger.log("flash " + flash);
    }

    public void toggleFacing() {
        front = !front;
        CameraLogger.log("facing " + (front ? "front" : "back"));
    }

    public boolean isStarted() {
        return started;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void start() {
        started = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void stop() {
        started = false;
    }

    public void capturePicture() {
        // Calling this before setPictureSize throws, since pictureSize is still null, whereas
        // CameraView 1.x has a default selector. Listeners also run at once on the caller's
        // thread, not after an asynchronous capture.
        Size size = pictureSize.select(new ArrayList<>(SIZES)).get(0);
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        for (CameraListener listener : listeners) {
            listener.onPictureTaken(jpeg.toByteArray());
        }
    }

    public void startCapturingVideo(File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(new byte[1024]);
            video = file;
            // With the default max duration of 0 the video stops on the next pass of the message
            // loop, whereas CameraView 1.x treats 0 or less as no limit.
            postDelayed(stop, videoMaxDuration);
        } catch (IOException e) {
            for (CameraListener listener : listeners) {
                listener.onCameraError(new CameraException(e));
            }
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    public boolean isCapturingVideo() {
        return video != null;
    }

    public void stopCapturingVideo() {
        File file = video;
        video = null;
        removeCallbacks(stop);
        for (CameraListener listener : listeners) {
            listener.onVideoTaken(file);
        }
    }
}
