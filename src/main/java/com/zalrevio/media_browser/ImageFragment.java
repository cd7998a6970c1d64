package com.zalrevio.media_browser;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalrevio.media_browser.base.BaseFragment;
import com.zalrevio.media_browser.bean.MediaBrowserConfig;
import com.zalrevio.media_browser.bean.MediaBrowserSource;

/**
 * Shows one image source (http URL or local file). A tap toggles the bars; a long press saves
 * when the config allows it.
 */
public class ImageFragment extends BaseFragment {
    private ImageView imageView;

    public static ImageFragment newInstance(MediaBrowserSource browserSource, MediaBrowserConfig config, int index) {
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(toBundle(browserSource, config, index));
        return fragment;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_image;
    }

    @Override
    protected void bindView(View view) {
        imageView = (ImageView) view;
    }

    @Override
    protected void init() {
        // Glide takes a URL or an absolute file path as the same string.
        Glide.with(this).load(browserSource.getImageSource()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mListener.onImageSingleTapConfirmed();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (browserConfig.isCanLongPressWithSave()) {
                    onSave();
                }
                return true;
            }
        });
    }
}
