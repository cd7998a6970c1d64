/*
 * Starts capture and media-picking flows on behalf of a host through a delegate that launches
 * activities and toggles a loading state, then handles their results in onActivityResult by
 * request code. take() launches either the library's own camera screen (request 1) or the system
 * image or video capture intent (request 2), remembering the output URI in takeUri for the later
 * result. album() opens a multi-select picker (request 3); its first returned URI is copied into
 * the cache directory on an IO thread, and the outcome is shown on the main thread. A shared
 * container lets destroy() cancel any such copy still running.
 */
package com.zalrevio.library_medio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.lzy.okgo.utils.IOUtils;
import com.zalrevio.library_medio.activity.CameraActivity;
import com.zalrevio.library_medio.bean.TakeConfig;
import com.zalrevio.library_medio.callback.ICordovaDelegate;
import com.zalrevio.library_medio.util.CommonUtils;
import com.zalrevio.library_medio.util.FileHelper;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import timber.log.Timber;

public class MediaHelper {

    /**
     * Used both to start activities for results and to show or hide loading while a copy runs.
     */
    private ICordovaDelegate    delegate;

    private Activity            activity;
    /**
     * Filled by LoadObserver.onSubscribe, so destroy() can cancel every subscription started from
     * onActivityResult.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    public MediaHelper(Activity activity, ICordovaDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public void destroy() {
        if (disposable != null) {
            // Once disposed, the container disposes anything added later straight away, so this
            // helper should not be reused after destroy().
            disposable.dispose();
        }
    }

    /**
     * Set by take() and read back when request 2 returns, so take() must have run on this same
     * instance before that result arrives.
     */
    private Uri takeUri;

    public void take(TakeConfig config) {
        takeUri = config.getUri();
        // The custom camera gets only the URI's path as "extra_dest_path", which CameraActivity
        // reads as its destination path.
        if (config.isCustomCamera()) {
            Intent intent = new Intent(activity, CameraActivity.class);
            intent.putExtra("extra_dest_path", config.getUri().getPath());
            delegate.startActivityForResultImpl(intent, 1);
        } else {
            Intent intent;
            if (config.isTakePhoto()) {
                intent = CommonUtils.generateSystemIntent(activity, MediaStore.ACTION_IMAGE_CAPTURE);
            } else {
                intent = CommonUtils.generateSystemIntent(activity, MediaStore.ACTION_VIDEO_CAPTURE);
                // The limit is in seconds, so system video capture stops after 10 seconds.
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
            }
            // The system camera writes straight to this URI, which is why case 2 reads the path
            // from takeUri and never looks at data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, config.getUri());
            delegate.startActivityForResultImpl(intent, 2);
        }
    }

    public void album() {
        // Lets the user pick up to 9 items of any MIME type, shown three per row, and returns with
        // request code 3, which case 3 in onActivityResult handles.
        Matisse.from(activity)
                .choose(MimeType.ofAll())
                .countable(true)
                .spanCount(3)
                .maxSelectable(9)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(3);
    }


    /**
     * Request codes 1 and 2 come from take() and 3 from album(); any other code falls to the
     * default branch and is only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        String path;
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Reads the key under which CameraActivity returns its result path.
                    path = data.getStringExtra(CameraActivity.PATH);
                    Toast.makeText(activity, path, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    path = takeUri.getPath();
                    Toast.makeText(activity, path, Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                // Only the single URI from getData() is handled, even though the picker allows up
                // to 9 items.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    Observable
                            .just(data.getData())
                            .map(new Function<Uri, File>() {
                                @Override
                                public File apply(Uri uri) throws Exception {
                                    // The copy target has a fixed name, so each pick replaces the
                                    // previous one; deleting it first makes the copy start from an
                                    // empty file.
                                    File outputFile = new File(activity.getCacheDir(), "test.jpg");
                                    IOUtils.createFolder(outputFile.getParentFile());
                                    IOUtils.delFileOrFolder(outputFile);

                                    // The picker URI is first resolved to a file path, since the
                                    // copy works on paths, not URIs.
                                    String inputPath = FileHelper.getFilePathFromUri(activity, uri);
                                    FileHelper.copy(inputPath, outputFile.getPath());
                                    return outputFile;
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new LoadObserver<File>() {
                                @Override
                                public void onNext(File file) {
                                    if (file.exists()) {
                                        Toast.makeText(activity, file.getPath(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
                break;

            default:
                Timber.d("参数错误,resultCode:%s", resultCode);
                break;
        }
    }

    /**
     * Base observer that shows the delegate's loading state on subscribe and hides it on error or
     * completion, while registering with the shared container so destroy() can cancel it.
     * Subclasses supply only onNext. Errors hide the loading state and show the error's message.
     */
    private abstract class LoadObserver<T> implements Observer<T> {
        @Override
        public void onSubscribe(Disposable d) {
            // Registering here, before any item arrives, lets destroy() cancel a copy that is
            // still in progress.
            disposable.add(d);
            delegate.showLoading();
        }

        @Override
        public void onError(Throwable e) {
            delegate.hideLoading();
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete() {
            delegate.hideLoading();
        }
    }
}
