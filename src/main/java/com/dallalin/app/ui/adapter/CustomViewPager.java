/*
 * A ViewPager with no behaviour of its own, kept so layouts and code, Kotlin included, can name
 * one pager type and its page listener.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager under the tab bars (home, explore, favourites, notifications, profile, to-do,
 * enterprise). Pages change with the tabs and by swiping, as in a plain ViewPager.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    /**
     * This two-argument constructor is the one used when the pager is inflated from XML.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ViewPager's page listener under this class's name, so Kotlin code can name it
     * CustomViewPager.OnPageChangeListener too (Kotlin does not see nested types through a
     * subclass).
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }
}
