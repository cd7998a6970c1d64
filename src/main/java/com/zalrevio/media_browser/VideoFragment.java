/*
 * Plays one video source in the media browser's pager using ExoPlayer. The player is built only
 * once the view exists and the page is visible: both init and setUserVisibleHint call lazyInit,
 * which checks both flags before building the player and its listeners. Play and pause are done by
 * clicking the player view's own controller buttons. The fragment pauses when it is hidden or
 * paused, releases the player when its view is destroyed, and forwards controller visibility to
 * the hosting activity.
 */
package com.zalrevio.media_browser;

import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalrevio.media_browser.base.BaseFragment;
import com.zalrevio.media_browser.bean.MediaBrowserSource;
import com.zalrevio.media_browser.event.MediaEvent;
import com.zalrevio.media_browser.util.DataSource;

import java.io.File;

public class VideoFragment extends BaseFragment {
    private static final String EXTRA_DOWNLOAD_PATH = "extra_download_path";
    //exo player
    private SimpleExoPlayer player;
    private PlayerView playerView;
    //play btn
    private ImageView playBtn;

    /**
     * Unlike image pages, no config is passed; the index is stored so this page can report its
     * save progress by position.
     */
    public static VideoFragment newInstance(MediaBrowserSource browserSource, int index) {
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(toBundle(browserSource, null, index));
        return fragment;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void bindView(View view) {
        playerView = view.findViewById(R.id.player_view);
        playBtn = view.findViewById(R.id.play_btn);

    }

    @Override
    public void onDestroyView() {
        // Releases the player and clears both flags, so that if the pager rebuilds the view,
        // lazyInit creates a fresh player.
        if (player != null) {
            player.release();
        }
        isViewCreated = false;
        isPlayerInited = false;
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pauses a running video when the host pauses, so playback does not continue off screen.
        if (isPlaying()) {
            pause();
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls this when pages change: leaving the page pauses a running video, and
        // becoming visible can trigger the deferred player setup. The playerView check covers
        // calls that arrive before bindView.
        if (!getUserVisibleHint() && isPlaying() && null != playerView) {
            pause();
        }
        lazyInit();
    }

    /**
     * Set in init and cleared in onDestroyView; lazyInit needs it because setUserVisibleHint can
     * arrive before the view exists.
     */
    private boolean isViewCreated;

    @Override
    protected void init() {
        isViewCreated = true;
        lazyInit();
    }

    private boolean isPlayerInited;

    private void lazyInit() {
        // All three must hold: the view is bound, the page is visible, and no player has been
        // built yet. This keeps the player from being built twice for one view.
        if (isViewCreated && getUserVisibleHint() && !isPlayerInited) {
            //init player
            initPlayer();
            //add player listener
            addListener();
            isPlayerInited = true;
        }
    }

    private void initPlayer() {
        //init
        player = new SimpleExoPlayer.Builder(getActivity()).setTrackSelector(new DefaultTrackSelector()).build();
        // On API 21 and above only the movie content type is set; below that, media usage and a
        // music content type are given. The false argument leaves audio focus unmanaged by the
        // player.
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_MOVIE).build();
            player.setAudioAttributes(audioAttributes, false);
        } else {
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MUSIC).build(), false);
        }
        playerView.setPlayer(player);
        String resource = browserSource.getVideoSource();
        //network url or local file
        Uri uri = resource.startsWith("http") ? Uri.parse(resource) : Uri.fromFile(new File(resource));
        // Prepares the media without starting it; playback begins when the play button is clicked.
        player.prepare(DataSource.buildMediaSource(getActivity(), uri));
    }

    private void addListener() {
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                //控制栏显示状态通知Activity
                if (null != mListener && getUserVisibleHint()) {
                    mListener.onVideoControllerChange(visibility == View.VISIBLE);
                }
            }
        });
        playerView.setControllerHideOnTouch(true);

        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The play overlay is shown whenever the video is not playing, including after the
                // video ends.
                boolean isPlaying = isPlaying();
                playBtn.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                //播放完毕显示播放按钮
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    playBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                Log.e("VideoFragment", "toastError: " + e);
                // Logs the error and posts event 2 with the value 1000.
                MediaEvent.post(2, 1000);
            }

            private void toastError(Throwable e) {
                MediaEvent.post(2, 1000);
                Log.e("VideoFragment", "toastError: " + e);
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                play();
            }
        });
    }

    private boolean isPlaying() {
        // Counts as playing only if a player exists, is neither ended nor idle, and is set to play
        // when ready; a ready but paused player returns false.
        return player != null && player.getPlaybackState() != Player.STATE_ENDED && player.getPlaybackState() != Player.STATE_IDLE && player.getPlayWhenReady();
    }

    private void play() {
        if (null != playerView) {
            // Clicks the controller's own play button instead of calling the player, so the
            // controller's play handling runs as it would for a user tap.
            playerView.findViewById(R.id.exo_play).performClick();
        }
    }

    private void pause() {
        if (null != playerView) {
            playerView.findViewById(R.id.exo_pause).performClick();
        }
    }

}
