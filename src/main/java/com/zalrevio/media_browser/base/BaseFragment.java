/*
 * Hosts one page of the media browser and saves that page's image or video. onAttach reads the
 * source, config and index from the arguments and takes the host activity as its listener.
 * onCreateView then inflates the subclass layout, binds it and runs init. onSave downloads an http
 * source in the background or takes a local one as it is. It then posts a MediaEvent, and tells
 * the listener that the save began and ended for this page's index.
 */
package com.zalrevio.media_browser.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.FileConvert;
import com.zalrevio.media_browser.bean.MediaBrowserConfig;
import com.zalrevio.media_browser.bean.MediaBrowserSource;
import com.zalrevio.media_browser.event.MediaEvent;
import com.zalrevio.media_browser.util.MediaHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.Response;

/**
 * 浏览页基类: one page of the browser. Its arguments (toBundle) carry the source, the config and
 * the page index; the host activity is the listener. onSave saves the page's source.
 */
public abstract class BaseFragment extends Fragment {
    private static final String ARG_SOURCE = "arg_source";
    private static final String ARG_CONFIG = "arg_config";
    private static final String ARG_INDEX = "arg_index";

    protected MediaBrowserSource browserSource;
    protected MediaBrowserConfig browserConfig;
    protected int index;
    protected OnFragmentInteractionListener mListener;

    /**
     * Builds the arguments that onAttach reads; onAttach needs them to be set on the fragment.
     */
    public static Bundle toBundle(MediaBrowserSource source, MediaBrowserConfig config, int index) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_SOURCE, source);
        bundle.putParcelable(ARG_CONFIG, config);
        bundle.putInt(ARG_INDEX, index);
        return bundle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) context;
        browserSource = getArguments().getParcelable(ARG_SOURCE);
        browserConfig = getArguments().getParcelable(ARG_CONFIG);
        index = getArguments().getInt(ARG_INDEX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        // bindView runs before init so that init can use the views it stored.
        bindView(view);
        init();
        return view;
    }

    protected abstract int layoutId();

    protected abstract void bindView(View view);

    protected abstract void init();

    /**
     * Holds the subscription of the latest save; each onSave replaces it.
     */
    protected Disposable disposable;

    /**
     * 开启下载，传递回路径
     */
    public void onSave() {
        // Without a listener, as before onAttach, nothing is saved.
        if (null != mListener) {
            // The map step runs on an IO thread and the result is handled on the main thread.
            disposable = Observable.just(browserSource).
                    map(new Function<MediaBrowserSource, File>() {
                        @Override
                        public File apply(MediaBrowserSource source) throws Exception {
                            File videoFile = null;
                            // A source with a video saves the video; otherwise it saves the image.
                            String resource = browserSource.isVideo() ? browserSource.getVideoSource() : browserSource.getImageSource();
                            // Matches both http and https URLs; anything else is taken as a local
                            // path.
                            if (resource.startsWith("http")) {//from network
                                try {
                                    // The file name is the last path segment of the URL, so
                                    // ".../v/clip.mp4" saves as "clip.mp4".
                                    String uri = resource.substring(resource.lastIndexOf("/") + 1);
                                    //文件下载
                                    File dirFile = new File(Environment.getExternalStorageDirectory(), "mysoft");
                                    videoFile = new File(dirFile.getAbsolutePath(), uri);
                                    //check exist
                                    Response response = OkGo.get(resource).execute();
                                    // The request is sent even when a copy exists, because the
                                    // check compares against its Content-Length header.
                                    String length = response.header("Content-Length");
                                    // An existing regular file is reused only when its byte count
                                    // equals the header: header 2048 and a 2048-byte file both
                                    // read as "2048". A missing header never matches, so the file
                                    // is downloaded again.
                                    if (videoFile.exists() && videoFile.isFile() && TextUtils.equals(length, videoFile.length() + "")) {
                                        return videoFile;
                                    } else {
                                        // Saves the response body under the same directory and
                                        // name, then has the media scanner add it to the album.
                                        videoFile = new FileConvert(dirFile.getAbsolutePath(), uri).convertResponse(response);
                                        MediaHelper.syncToAlbum(getActivity(), videoFile);
                                    }
                                } catch (Throwable e) {
                                    // The exception is logged and reported as error 999 rather
                                    // than passed on, so the stream still delivers videoFile to
                                    // accept.
                                    MediaEvent.post(2, 999);
                                    Log.e("VideoFragment", e.getMessage());
                                }
                            } else {
                                // Local sources are reported at their existing path without being
                                // copied.
                                videoFile = new File(resource);
                            }
                            return videoFile;
                        }
                    }).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            //结果回调
                            if (null != file && file.exists() && file.isFile()) {
                                // Only an existing regular file counts as saved, and its absolute
                                // path is posted with code 5; anything else posts error 999.
                                MediaEvent.post(5, file.getAbsolutePath());
                                Toast toast = Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT);
                                toast.show();
                                VdsAgent.showToast(toast);
                            } else {
                                MediaEvent.post(2, 999);
                            }
                            // Reached on both success and failure, so the progress indicator is
                            // always cleared once a result arrives.
                            mListener.onSaveEnd(index);
                        }
                    });
            //通知下载中
            mListener.onSaveBegin(index);
        }
    }

    /**
     * Fragment通信接口, implemented by the host activity
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called on a single tap of an image page.
         */
        void onImageSingleTapConfirmed();

        void onVideoControllerChange(boolean isShow);

        /**
         * onSaveBegin and onSaveEnd carry the page index, so the host can tell which page is
         * saving.
         */
        void onSaveBegin(int index);

        void onSaveEnd(int index);
    }
}
