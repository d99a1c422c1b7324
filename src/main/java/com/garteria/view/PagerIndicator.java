/*
 * Contract for a page indicator that follows a ViewPager, tracks the current page and relays
 * page-change events.
 */
package com.garteria.view;

import android.support.v4.view.ViewPager;

public interface PagerIndicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager viewPager);
    public void setCurrentItem(int item);
    public void bindPage(ViewPager viewPager, int currentPage);
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    public void refresh();
}
