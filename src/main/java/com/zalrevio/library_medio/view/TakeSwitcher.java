/*
 * Builds a row of text tabs and marks one as selected by its colour; a tab's listener decides
 * whether a tap moves the selection.
 */
package com.zalrevio.library_medio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one of them selected; a tapped tab is selected only when its listener agrees.
 */
public class TakeSwitcher extends LinearLayout {

    public TakeSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns this so tabs can be chained. The listener must be non-null because every tap calls
     * it. If several tabs are added as checked, the last one ends up selected.
     */
    public TakeSwitcher addTab(String title, boolean checked, final OnTabClickListener listener) {
        final TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(24, 8, 24, 8);
        tab.setTextColor(Color.LTGRAY);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.onTabClick()) {
                    select(tab);
                }
            }
        });
        addView(tab);
        if (checked) {
            select(tab);
        }
        return this;
    }

    private void select(TextView tab) {
        // Recolours every child, yellow for the chosen tab and grey for the rest, so every child
        // must be a TextView, as addTab makes them.
        for (int i = 0; i < getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);
            child.setTextColor(child == tab ? Color.YELLOW : Color.LTGRAY);
        }
    }

    public interface OnTabClickListener {
        boolean onTabClick();
    }
}
