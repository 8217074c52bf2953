/*
 * Defines the five main-screen tabs, each pairing a position, a string resource for its label, a
 * drawable selector for its icon and the fragment class shown for it.
 */
package com.almelia.news.ui;

import com.almelia.news.R;
import com.almelia.news.fragment.BookShelfFragment;
import com.almelia.news.fragment.HomeFragment;
import com.almelia.news.fragment.HomeMagzineFragment;
import com.almelia.news.fragment.MineFragment;
import com.almelia.news.fragment.VipFragment;

public enum MainTab {
    /**
     * Each index matches the constant's declaration order, so index equals ordinal(), running 0 to
     * 4.
     */
    HANDPICK(0, R.string.main_tab_handpick, R.drawable.tab_news_selector,
            HomeFragment.class),
    MAGAZINE(1, R.string.main_tab_magazine, R.drawable.tab_magazine_selector,
            HomeMagzineFragment.class),
    KTXVIP(2, R.string.main_tab_vip, R.drawable.tab_vip_selector,
            VipFragment.class),
    BOOKSHELF(3, R.string.main_tab_bookshelf, R.drawable.tab_magzine_selector,
            BookShelfFragment.class),
    MINE(4, R.string.main_tab_mine, R.drawable.tab_account_selector,
            MineFragment.class);

    /**
     * Stores the four arguments unchanged; resName and resIcon are Android resource ids, not text
     * or images.
     */
    private MainTab(int idx, int resName, int resIcon, Class<?> clz) {
        index = idx;
        tabName = resName;
        icon = resIcon;
        clazz = clz;
    }

    public int index;
    public int tabName;
    public int icon;
    public Class<?> clazz;
}
