/*
 * Shows a captured JPEG passed in through the arguments and, when the user confirms, rewrites it
 * to the given path and hands that path back to the host activity. newInstance stores the bytes
 * and the path in a Bundle. onCreateView binds the views, and onActivityCreated then reads the
 * arguments, loads the preview with Glide and wires both buttons, so the views must exist before
 * the arguments are used. Submit runs the downscale, rotation and PNG write on an io thread, then
 * returns to the main thread to either finish the activity with RESULT_OK or re-enable the
 * controls. The subscription goes into a CompositeDisposable that onDestroyView disposes.
 */
package com.zalrevio.library_medio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lzy.okgo.utils.IOUtils;
import com.zalrevio.library_medio.R;
import com.zalrevio.library_medio.activity.CameraActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

@Instrumented
public class TakePhotoFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onActivityCreated; both sides must use the same
     * constants for the arguments to be found again.
     */
    private static final String JPEG = "jpeg";
    private static final String PATH = "path";
    private ImageView imageView;
    private TextView reTake;
    private TextView submit;
    private ProgressBar progressBar;
    private Activity activity;
    /**
     * Destination file path read from the arguments; any file or folder already there is deleted
     * before the new image is written.
     */
    private String path;
    /**
     * Holds the submit subscription so onDestroyView can cancel a write still in flight and keep
     * its callbacks from touching views that no longer exist.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * The JPEG bytes and path travel in the arguments Bundle rather than a constructor, and are
     * read back in onActivityCreated.
     */
    public static TakePhotoFragment newInstance(byte[] jpeg, String path) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(JPEG, jpeg);
        bundle.putString(PATH, path);
        TakePhotoFragment fragment = new TakePhotoFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_take_photo, container, false);
        imageView = view.findViewById(R.id.image_view);
        reTake = view.findViewById(R.id.re_take);
        submit = view.findViewById(R.id.submit);
        progressBar = view.findViewById(R.id.progress_bar);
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
        // Kept in a field because the click listeners and the background mapper use it after this
        // method has returned.
        activity = getActivity();
        final byte[] jpeg = getArguments().getByteArray(JPEG);
        path = getArguments().getString(PATH);
        Glide.with(this).load(jpeg).into(imageView);
        reTake.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Retake only goes back and writes no file, leaving the host to decide what to
                // show next.
                activity.onBackPressed();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Observable.just(jpeg)
                        .map(new Function<byte[], File>() {
                            @Override
                            public File apply(@NonNull byte[] jpeg) throws Exception {
                                InputStream stream = null;
                                File photo = new File(path);
                                // Clears whatever is at the path so the write below starts from an
                                // empty location.
                                IOUtils.delFileOrFolder(photo);
                                Bitmap bitmap = null;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // The first pass reads only the dimensions into outWidth and
                                // outHeight, without allocating pixels.
                                options.inJustDecodeBounds = true;
                                options.inSampleSize = 1;
                                BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
                                DisplayMetrics metrics = new DisplayMetrics();
                                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

                                // Downscales only when the image exceeds the real screen size,
                                // dividing by the longer screen side. For example, a 5000x3750
                                // image on a 1080x1920 screen gives max 1920, then 5000/1920 = 2
                                // and 3750/1920 = 1, so inSampleSize is 2 and the decode is about
                                // 2500x1875.
                                if (options.outWidth > metrics.widthPixels || options.outHeight > metrics.heightPixels) {
                                    final int max = Math.max(metrics.widthPixels, metrics.heightPixels);
                                    options.inSampleSize = Math.max(options.outWidth / max, options.outHeight / max);
                                }

                                // The second pass decodes the actual pixels with the sample size
                                // chosen above.
                                options.inJustDecodeBounds = false;
                                bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);

                                FileOutputStream outputStream = null;
                                try {
                                    // A separate stream over the original bytes, because
                                    // ExifInterface needs its own InputStream and the decodes
                                    // above read straight from the array.
                                    stream = new ByteArrayInputStream(jpeg);
                                    int rotate = 0;
                                    // ExifInterface's InputStream constructor exists from API 24.
                                    // On older devices rotate stays 0 and the bitmap is written as
                                    // decoded.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        final ExifInterface exif = new ExifInterface(stream);
                                        // Maps the orientation tag to a clockwise angle. A missing
                                        // tag defaults to normal, and any value not listed leaves
                                        // rotate at 0.
                                        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                                            case ExifInterface.ORIENTATION_ROTATE_90:
                                            case ExifInterface.ORIENTATION_TRANSPOSE:
                                                rotate = 90;
                                                break;
                                            case ExifInterface.ORIENTATION_ROTATE_180:
                                            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                                                rotate = 180;
                                                break;
                                            case ExifInterface.ORIENTATION_ROTATE_270:
                                            case ExifInterface.ORIENTATION_TRANSVERSE:
                                                rotate = 270;
                                                break;
                                        }
                                    }
                                    final Matrix matrix = new Matrix();
                                    matrix.setRotate(rotate);
                                    // Builds the rotated bitmap with filtering; when rotate is 0
                                    // the matrix is the identity.
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                    outputStream = new FileOutputStream(photo);
                                    // PNG is lossless, so the quality argument has no effect and
                                    // the file at path holds PNG data whatever its name.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                } catch (IOException e) {
                                    Timber.e(e);
                                    // Rethrown so onError restores the controls instead of
                                    // reporting a path that holds no photo.
                                    throw e;
                                } finally {
                                    // This cleanup runs on both success and failure. The bitmap is
                                    // recycled because nothing uses it after compressing or after
                                    // a failed write.
                                    IOUtils.closeQuietly(stream);
                                    IOUtils.closeQuietly(outputStream);
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                }
                                return photo;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Runs when the click subscribes, before the work starts. The
                                // controls are disabled so the image cannot be submitted twice or
                                // retaken mid-write.
                                disposable.add(d);
                                progressBar.setVisibility(View.VISIBLE);
                                reTake.setEnabled(false);
                                submit.setEnabled(false);
                            }

                            @Override
                            public void onNext(File photo) {
                                // The host receives the saved file's path under CameraActivity.PATH.
                                activity.setResult(Activity.RESULT_OK, new Intent().putExtra(CameraActivity.PATH, photo.getPath()));
                                activity.finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Restores the spinner and both buttons after a failed write so
                                // the user can retry or retake.
                                Timber.e(e);
                                progressBar.setVisibility(View.GONE);
                                reTake.setEnabled(true);
                                submit.setEnabled(true);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        });
    }

    /**
     * Each of these four overrides calls its super method first and then reports the same event to
     * VdsAgent.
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
