/*
 * A ViewPager that only passes its XML constructor through and adds nothing else.
 */
package com.zalrevio.media_browser.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 浏览器的ViewPager, one page per source.
 */
public class PreviewViewPager extends ViewPager {
    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
