package com.almelia.news.customview.page;

/**
 * Function:
 *   仿真的阅读模式
 *   覆盖的阅读模式
 *   滑动的阅读模式
 *   没有动画，只是单纯的切换
 *   平移
 */
public enum PageMode {
    /**
     * Page-turn modes; PageLoader does not reference them.
     */
    SIMULATION, COVER, SLIDE, SCROLL, NONE
}
