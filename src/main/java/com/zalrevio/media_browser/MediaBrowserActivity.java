/*
 * Shows a list of media sources as swipeable pages, with one video or image fragment for each
 * source, a top bar holding a close button, page counter and save button, and an optional bottom
 * description bar. Callers launch it through start, which clamps the index and packs the sources,
 * index and config into the intent. onCreate reads these back from the intent or from saved state,
 * builds the pages and then wires the listeners. Fragments report taps, video controller
 * visibility and save progress back through the listener interface, and updatePageSelected redraws
 * the counter, description and save controls from the shared isShowBar flag and saveState array.
 */
package com.zalrevio.media_browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalrevio.media_browser.base.BaseFragment;
import com.zalrevio.media_browser.base.PreviewViewPager;
import com.zalrevio.media_browser.bean.MediaBrowserConfig;
import com.zalrevio.media_browser.bean.MediaBrowserSource;
import com.zalrevio.media_browser.event.MediaEvent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体浏览Activity
 */
public class MediaBrowserActivity extends AppCompatActivity implements BaseFragment.OnFragmentInteractionListener {
    /**
     * These keys name both the intent extras and the saved-state bundle entries, so both branches
     * of onCreate read values under the same names.
     */
    private static final String EXTRA_BROWSER_SOURCES = "extra_browser_sources";
    private static final String EXTRA_CURRENT_INDEX = "extra_current_index";
    private static final String EXTRA_BROWSER_CONFIG = "extra_browser_config";
    private static final String EXTRA_SAVE_STATE = "extra_save_state";

    //媒体数据源
    private ArrayList<MediaBrowserSource> browserSources;
    //当前position
    private int currentIndex;
    //MediaBrowserConfig
    private MediaBrowserConfig browserConfig;
    //保存的状态
    private boolean[] saveState;

    //ViewPager
    private PreviewViewPager viewPager;
    //多媒体fragment集合
    private List<BaseFragment> browserFragments = new ArrayList<>();
    //多媒体fragment适配器
    private FragmentStatePagerAdapter browserAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
        // Returns the fragment that initView prebuilt for this page, so the list has to be filled
        // before the pager asks for any page.
        @Override
        public Fragment getItem(int position) {
            return browserFragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count follows browserFragments, so the adapter must be notified after
            // initView fills the list.
            return browserFragments.size();
        }
    };

    //顶部关闭栏
    private FrameLayout topBar;
    //关闭按钮
    private ImageView closeBtn;
    //页号
    private TextView pageNumber;
    //保存按钮
    private TextView saveBtn;
    /**
     * Spinner that takes the save button's place while the shown page is being saved;
     * updatePageSelected switches between the two.
     */
    private ProgressBar saveProgress;
    //底部描述栏
    private LinearLayout bottomBar;
    //描述
    private TextView imageDescription;

    //状态栏是否显示
    private boolean isShowBar = true;

    /**
     * 启动浏览
     *
     * @param context        context
     * @param browserSources 浏览源
     * @param index          position
     * @param config         配置
     */
    public static void start(Context context, ArrayList<MediaBrowserSource> browserSources, int index, MediaBrowserConfig config) {
        // Clamps index into the source range: with 5 sources, -2 becomes 0 and 7 becomes 4. With
        // an empty list the second check sets index to -1.
        if (index < 0) {
            index = 0;
        }
        if (index >= browserSources.size()) {
            index = browserSources.size() - 1;
        }
        Intent intent = new Intent(context, MediaBrowserActivity.class);
        // Sources travel as a parcelable list and the config as a single parcelable, matching the
        // getters onCreate uses.
        intent.putParcelableArrayListExtra(EXTRA_BROWSER_SOURCES, browserSources);
        intent.putExtra(EXTRA_CURRENT_INDEX, index);
        intent.putExtra(EXTRA_BROWSER_CONFIG, config);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_browser);
        // Posts event code 1 when the screen opens; onBackPressed posts code 4 when it closes.
        MediaEvent.post(1);
        //数据源兼容
        if (savedInstanceState == null) {
            browserSources = getIntent().getParcelableArrayListExtra(EXTRA_BROWSER_SOURCES);
            currentIndex = getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 0);
            browserConfig = getIntent().getParcelableExtra(EXTRA_BROWSER_CONFIG);
            // One save flag per source, indexed like the pages, so onSaveBegin and onSaveEnd can
            // mark a page by its position.
            saveState = new boolean[browserSources.size()];
        } else {
            browserSources = savedInstanceState.getParcelableArrayList(EXTRA_BROWSER_SOURCES);
            currentIndex = savedInstanceState.getInt(EXTRA_CURRENT_INDEX, 0);
            browserConfig = savedInstanceState.getParcelable(EXTRA_BROWSER_CONFIG);
            saveState = savedInstanceState.getBooleanArray(EXTRA_SAVE_STATE);
        }
        // initView must run before addListener, because the listeners attach to views that
        // initView looks up.
        initView();
        addListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same four values that onCreate reads back when the activity is recreated.
        outState.putParcelableArrayList(EXTRA_BROWSER_SOURCES, browserSources);
        outState.putInt(EXTRA_CURRENT_INDEX, currentIndex);
        outState.putParcelable(EXTRA_BROWSER_CONFIG, browserConfig);
        outState.putBooleanArray(EXTRA_SAVE_STATE, saveState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        viewPager = findViewById(R.id.view_pager);
        topBar = findViewById(R.id.top_bar);
        closeBtn = findViewById(R.id.close_btn);
        pageNumber = findViewById(R.id.page_number);
        saveBtn = findViewById(R.id.save_btn);
        saveProgress = findViewById(R.id.save_progress);
        bottomBar = findViewById(R.id.bottom_bar);
        imageDescription = findViewById(R.id.image_description);
        //绑定合适viewpager
        viewPager.setAdapter(browserAdapter);
        //创建viewpager 创建 fragment
        for (int i = 0; i < browserSources.size(); i++) {
            MediaBrowserSource source = browserSources.get(i);
            if (source.isVideo()) {
                browserFragments.add(VideoFragment.newInstance(source, i));
            } else {
                browserFragments.add(ImageFragment.newInstance(source, browserConfig, i));
            }
        }
        browserAdapter.notifyDataSetChanged();

        // Sets the initial visibility only; updatePageSelected below still hides the bar if the
        // first page is a video.
        if (browserConfig.isShowBottomBar()) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        //确保索引准确有效
        if (currentIndex < 0) {
            currentIndex = 0;
        }

        if (currentIndex >= browserAdapter.getCount()) {
            currentIndex = browserAdapter.getCount() - 1;
        }

        // Passing false jumps to the page without animating. updatePageSelected is called directly
        // because the page change listener is not attached until addListener.
        viewPager.setCurrentItem(currentIndex, false);
        updatePageSelected(currentIndex);
    }

    private void addListener() {
        //ViewPager监听事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //Top关闭按钮事件
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Hands the click to VdsAgent first, then closes the screen through onBackPressed,
                // so event 4 is posted as for the back key.
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
        //底栏保存按钮事件
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The adapter hands back the page it shows, which after recreation is the restored
                // fragment, not the new one in browserFragments.
                ((BaseFragment) browserAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).onSave();
            }
        });
    }

    /**
     * Fragment通信接口
     */
    @Override
    public void onImageSingleTapConfirmed() {
        // A single tap toggles both bars; the bottom bar comes back only when the config enables
        // it, and updatePageSelected still hides it on video pages.
        isShowBar = !isShowBar;
        if (isShowBar) {
            topBar.setVisibility(View.VISIBLE);
            if (browserConfig.isShowBottomBar()) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoControllerChange(boolean isShow) {
        // Video pages drive isShowBar from their controller, so the top bar appears and disappears
        // with the playback controls.
        isShowBar = isShow;
        topBar.setVisibility(isShowBar ? View.VISIBLE : View.GONE);
    }

    @Override
    public synchronized void onSaveBegin(int index) {
        // Marks this page as saving; only the visible page's controls are redrawn now, and any
        // other page picks up the flag when it is selected.
        saveState[index] = true;
        if (index == viewPager.getCurrentItem()) {
            updatePageSelected(index);
        }
    }

    @Override
    public synchronized void onSaveEnd(int index) {
        // Clears the flag; if the user has moved away from the page, the button is restored when
        // they return to it.
        saveState[index] = false;
        if (index == viewPager.getCurrentItem()) {
            updatePageSelected(index);
        }
    }


    @Override
    public void onBackPressed() {
        MediaEvent.post(4);
        super.onBackPressed();
    }

    /**
     * 页面切换释放回调
     *
     * @param position 浏览器中的position
     */
    private void updatePageSelected(int position) {
        // The counter is 1-based: position 0 of 12 sources shows "1/12".
        pageNumber.setText(MessageFormat.format("{0}/{1}", position + 1, browserSources.size()));
        //底部描述栏兼容
        MediaBrowserSource source = browserSources.get(position);
        // The bottom bar is shown only when the config allows it, the bars have not been toggled
        // off by a tap, and the page holds an image.
        if (!browserConfig.isShowBottomBar() || !isShowBar || source.isVideo()) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            // An empty description clears the text set for the previous page.
            if (!TextUtils.isEmpty(source.getImageDesc())) {
                imageDescription.setText(source.getImageDesc());
            } else {
                imageDescription.setText("");
            }
        }
        //保存状态兼容
        if (saveState[position]) {
            saveBtn.setVisibility(View.INVISIBLE);
            saveProgress.setVisibility(View.VISIBLE);
        } else {
            saveBtn.setVisibility(View.VISIBLE);
            saveProgress.setVisibility(View.GONE);
        }
    }


}
