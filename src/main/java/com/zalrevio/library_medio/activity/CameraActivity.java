/*
 * Full-screen capture screen built on CameraView, taking either a photo or a video into the
 * destination path passed in as "extra_dest_path". Two switcher tabs set the session type and
 * button style, and the take button either captures a picture or starts and stops a recording
 * while a 100 ms timer updates the elapsed time and progress. A taken picture goes either to
 * IMGEditActivity for editing, whose returned path is relayed as this activity's result, or to a
 * TakePhotoFragment; a finished video goes to a TakeVideoFragment. Result fragments are layered
 * over the camera on the back stack, and the timer lives in a composite that is cleared after each
 * recording and disposed on destroy.
 */
package com.zalrevio.library_medio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.utils.IOUtils;
import com.zalrevio.library_medio.R;
import com.zalrevio.library_medio.fragment.TakePhotoFragment;
import com.zalrevio.library_medio.fragment.TakeVideoFragment;
import com.zalrevio.library_medio.util.CommonUtils;
import com.zalrevio.library_medio.view.TakeButton;
import com.zalrevio.library_medio.view.TakeIndicator;
import com.zalrevio.library_medio.view.TakeSwitcher;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.SessionType;
import com.otaliastudios.cameraview.Size;
import com.otaliastudios.cameraview.SizeSelector;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.kareluo.imaging.IMGEditActivity;

import timber.log.Timber;

/**
 * 拍照和录视频界面
 */
@SuppressLint("SetTextI18n")
public class CameraActivity extends AppCompatActivity {

    /**
     * Extra key for the returned path, used both when reading the editor's result and when setting
     * this activity's own result.
     */
    public static final String PATH = "result";

    /**
     * Maximum recording length in milliseconds; it also serves as the denominator for the take
     * button's progress.
     */
    private static final int VIDEO_MAX_DURATION = 6000;

    /**
     * Holds the recording timer only; onVideoTaken clears it and onDestroy disposes it.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private LinearLayout        topLayout;
    private CheckBox            flashToggle;
    private FrameLayout         faceToggle;
    private RadioGroup          flashOption;
    private LinearLayout        videoTime;
    private TakeIndicator       timeIndicator;
    private TextView            timeText;
    private CameraView          cameraView;
    private RelativeLayout      bottomLayout;
    private TakeSwitcher        switcher;
    private TextView            cancelBtn;
    private TakeButton          takeBtn;
    private TextView            albumBtn;
    private ProgressBar         progressBar;
    /**
     * Destination path from the caller's intent, handed on to the editor or the photo fragment.
     */
    private String              mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_camera_c);
        // The other init methods use the view fields, so initView must run first.
        initView();

        initCamera();
        initSwitcher();
        initListener();
    }

    private void initView() {
        topLayout = findViewById(R.id.top_layout);
        flashToggle = findViewById(R.id.flash_toggle);
        faceToggle = findViewById(R.id.face_toggle);
        flashOption = findViewById(R.id.flash_option);
        videoTime = findViewById(R.id.video_time);
        timeIndicator = findViewById(R.id.time_indicator);
        timeText = findViewById(R.id.time_text);
        cameraView = findViewById(R.id.camera_view);
        bottomLayout = findViewById(R.id.bottom_layout);
        switcher = findViewById(R.id.switcher);
        cancelBtn = findViewById(R.id.cancel_btn);
        takeBtn = findViewById(R.id.take_btn);
        albumBtn = findViewById(R.id.album_btn);
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    protected void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true and turns false on the first denied entry, so an empty grantResults array
        // still counts as success.
        boolean success = true;
        for (int i : grantResults) {
            success = success && (i == PackageManager.PERMISSION_GRANTED);
        }
        // Starting only when not already started avoids a second start if permissions come back
        // while the camera is running.
        if (success && !cameraView.isStarted()) {
            cameraView.start();
        } else if (!success) {
            Toast.makeText(this, "无权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化相机
     */
    private void initCamera() {
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);
        // Binding to this activity lets the camera view follow the activity's lifecycle.
        cameraView.setLifecycleOwner(this);
        // Pick the picture size equal to, or closest to, the real screen size
        cameraView.setPictureSize(new SizeSelector() {
            @NonNull
            @Override
            public List<Size> select(@NonNull List<Size> list) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                int targetIndex = -1;
                int minDistance = Integer.MAX_VALUE;
                Size targetSize = null;
                // Distance is the sum of width and height differences and the strictly smaller
                // check keeps the first of tied sizes; for a 1080x2160 screen, 1920x1080 scores
                // 840+1080=1920 and 1080x1920 scores 0+240=240, so 1080x1920 wins.
                for (int i = 0; i < list.size(); i++) {
                    Size size = list.get(i);
                    if (size.getWidth() == width && size.getHeight() == height) {
                        targetSize = size;
                    }
                    int distance = Math.abs(size.getWidth() - width) + Math.abs(size.getHeight() - height);
                    if (minDistance > distance) {
                        minDistance = distance;
                        targetIndex = i;
                    }
                }
                if (targetSize == null) {
                    targetSize = list.get(targetIndex);
                }

                // The selector reuses the incoming list, reduced to the one chosen size.
                list.clear();
                list.add(targetSize);
                return list;
            }
        });
        // Caps recordings at VIDEO_MAX_DURATION, which ends them and leads to onVideoTaken.
        cameraView.setVideoMaxDuration(VIDEO_MAX_DURATION);

        mPath = getIntent().getStringExtra("extra_dest_path");
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraError(@NonNull CameraException exception) {
                Timber.e(exception);
            }

            @Override
            public void onPictureTaken(byte[] srcByte) {
                // The caller decides through "extra_is_editc" whether a picture is edited first or
                // shown directly.
                boolean isEditc = getIntent().getBooleanExtra("extra_is_editc", false);
                if (isEditc) {
                    Intent intent = new Intent(CameraActivity.this, IMGEditActivity.class);
                    // The raw picture bytes go to the editor through a static field rather than
                    // the intent.
                    IMGEditActivity.srcByte = srcByte;
                    intent.putExtra("extra_dest_path", mPath);
                    intent.putExtra("extra_edit_config", (Parcelable) getIntent().getParcelableExtra("extra_edit_config"));
                    // Request 1001 is handled in onActivityResult, which passes the editor's path
                    // back to this activity's caller.
                    startActivityForResult(intent, 1001);
                } else {
                    showTakeResult(TakePhotoFragment.newInstance(
                            srcByte, mPath));
                }
            }

            @Override
            public void onVideoTaken(File video) {
                if (disposable != null) {
                    // clear() rather than dispose() stops the timer but keeps the container usable
                    // for the next recording.
                    disposable.clear();
                }
                // Restores the controls hidden when recording began and resets the time display
                // and the button.
                flashToggle.setVisibility(View.VISIBLE);
                faceToggle.setVisibility(View.VISIBLE);
                timeIndicator.stop();
                timeText.setText("00:00");
                takeBtn.reset();

                showTakeResult(TakeVideoFragment.newInstance(video.getPath()));
            }
        });
    }

    /**
     * The result fragment is added over the camera and placed on the back stack, so going back
     * removes it and returns to capture; the commit is allowed even after state has been saved.
     */
    private void showTakeResult(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * 初始化切换是否是视频，还是拍照
     */
    private void initSwitcher() {
        switcher
                .addTab("照片", true, new TakeSwitcher.OnTabClickListener() {
                    @Override
                    public boolean onTabClick() {
                        if (cameraView.isCapturingVideo()) {
                            Toast.makeText(CameraActivity.this, "正在录制视频", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        // Both tabs uncheck the flash toggle, which also hides the flash options
                        // through its listener.
                        flashToggle.setChecked(false);
                        cameraView.setSessionType(SessionType.PICTURE);
                        takeBtn.setTakeStyle(0);
                        videoTime.setVisibility(View.GONE);
                        return true;
                    }
                })
                .addTab("视频", false, new TakeSwitcher.OnTabClickListener() {
                    @Override
                    public boolean onTabClick() {
                        flashToggle.setChecked(false);
                        cameraView.setSessionType(SessionType.VIDEO);
                        takeBtn.setTakeStyle(1);
                        videoTime.setVisibility(View.VISIBLE);
                        return true;
                    }
                });
    }

    private void initListener() {
        flashToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The options row and, in video mode, the time row are shown in turn, so only one
                // of them is visible at a time.
                flashOption.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                if (cameraView.getSessionType() == SessionType.VIDEO) {
                    videoTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                }
            }
        });

        flashOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to one flash mode; any other id leaves the flash unchanged.
                if (checkedId == R.id.flash_auto) {
                    cameraView.setFlash(Flash.AUTO);
                } else if (checkedId == R.id.flash_open) {
                    cameraView.setFlash(Flash.ON);
                } else if (checkedId == R.id.flash_close) {
                    cameraView.setFlash(Flash.OFF);
                }
            }
        });

        faceToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.toggleFacing();
            }
        });

        takeBtn.setOnTakeButtonClickListener(new TakeButton.OnTakeButtonClickListener() {
            @Override
            public void onTakePhoto() {
                cameraView.capturePicture();
            }

            @Override
            public void onTakeVideo() {
                // The same button both starts and stops a recording, chosen by whether capture is
                // running.
                if (cameraView.isCapturingVideo()) {
                    cameraView.stopCapturingVideo();
                } else {
                    // The file name is fixed in the app's external "video" folder and deleted
                    // first, so each recording replaces the last one.
                    File file = new File(getExternalFilesDir("video"), "test.mp4");
                    IOUtils.delFileOrFolder(file);
                    cameraView.startCapturingVideo(file);
                    // The timer ticks every 100 ms from the start. Tick n shows (n + 1) * 100 ms,
                    // so tick 59 gives 6000 ms, a percent of 1.0.
                    Disposable timer = Observable
                            .interval(100, 100, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long tick) {
                                    long elapsed = (tick + 1) * 100;
                                    timeText.setText(CommonUtils.formatTime(elapsed));
                                    takeBtn.setPercent(elapsed * 1f / VIDEO_MAX_DURATION);
                                }
                            });
                    // Switching camera or flash is hidden during recording; onVideoTaken makes
                    // both visible again.
                    flashToggle.setVisibility(View.INVISIBLE);
                    faceToggle.setVisibility(View.INVISIBLE);
                    timeIndicator.play();
                    // Adding the timer here lets onVideoTaken and onDestroy stop it.
                    disposable.add(timer);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves like the back key, so it pops a shown result fragment before it would
                // close the screen.
                onBackPressed();
            }
        });

        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; for 1001 the editor's PATH extra is copied into
        // this activity's result before it finishes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    setResult(RESULT_OK, new Intent().putExtra(PATH, data.getStringExtra(PATH)));
                    finish();
                    break;
            }
        }
    }
}
