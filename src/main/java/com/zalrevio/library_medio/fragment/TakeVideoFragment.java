/*
 * Loops playback of a recorded video and lets the user either return its path to the host activity
 * or go back to retake it. newInstance stores the path in the arguments. onActivityCreated builds
 * the File, sets up the VideoView and buttons, and starts a timer that refreshes the progress bar
 * and the time-and-size label. The timer subscription is held in a CompositeDisposable that
 * onDestroyView disposes, so updates stop once the views are gone.
 */
package com.zalrevio.library_medio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalrevio.library_medio.R;
import com.zalrevio.library_medio.activity.CameraActivity;
import com.zalrevio.library_medio.util.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@Instrumented
public class TakeVideoFragment extends Fragment {
    private VideoView videoView;
    private ProgressBar progressBar;
    private TextView reTake;
    private TextView videoInfo;
    private TextView submit;
    private Activity activity;
    /**
     * Built once from the arguments; both the submitted path and the size shown in the label come
     * from it.
     */
    private File videoFile;
    private CompositeDisposable disposable = new CompositeDisposable();
    private static final String VIDEO_PATH = "video_path";

    public static TakeVideoFragment newInstance(String videoPath) {
        TakeVideoFragment fragment = new TakeVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(VIDEO_PATH, videoPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_take_video, container, false);
        videoView = view.findViewById(R.id.video_view);
        progressBar = view.findViewById(R.id.progress_bar);
        reTake = view.findViewById(R.id.re_take);
        videoInfo = view.findViewById(R.id.video_info);
        submit = view.findViewById(R.id.submit);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        videoFile = new File(getArguments().getString(VIDEO_PATH));
        videoView.setVideoPath(videoFile.getPath());
        //视频播放结束后继续播放
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinding before start makes each pass replay from the first frame.
                videoView.seekTo(0);
                videoView.start();
            }
        });
        reTake.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Going back leaves the recorded file untouched; only submit reports it.
                activity.onBackPressed();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Unlike the photo screen, the file is passed on unchanged, with its path under
                // CameraActivity.PATH.
                activity.setResult(Activity.RESULT_OK,
                        new Intent().putExtra(CameraActivity.PATH, videoFile.getPath()));
                activity.finish();
            }
        });
        // The first tick comes after 500 ms and then every 100 ms. Ticks are emitted on RxJava's
        // computation scheduler and moved to the main thread because the handler reads and writes
        // views.
        Observable
                .interval(500, 100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                        // Playback starts as soon as the timer is subscribed here in
                        // onActivityCreated, not on the first tick.
                        videoView.start();
                        videoView.requestFocus();
                    }

                    @Override
                    public void onNext(Long tick) {
                        int current = videoView.getCurrentPosition();
                        int max = videoView.getDuration();
                        // Progress is the played fraction scaled to the bar's max. For example,
                        // max 100 with position 2500 ms of 10000 ms gives 100 * 2500 / 10000 = 25.
                        // The float factor keeps the fraction from truncating to 0 as integer
                        // division would.
                        progressBar.setProgress((int) (progressBar.getMax() * 1.0f * current / max));
                        // Shows the position formatted by CommonUtils.formatTime, followed by the
                        // file size, which is read from disk again on every tick.
                        videoInfo.setText(String.format(Locale.getDefault(), "%s %s",
                                CommonUtils.formatTime(current),
                                Formatter.formatFileSize(activity, videoFile.length())
                        ));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * These overrides call their super method first and then pass the same event to VdsAgent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
