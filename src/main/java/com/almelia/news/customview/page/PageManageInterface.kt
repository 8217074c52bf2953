/*
 * Commands a paged view implements to move between its pages.
 */
package com.almelia.news.customview.page

interface PageManageInterface {
    // 跳转到下一页
    fun gotoNextPage()
    // 跳转到第一页
    fun gotoFirstPage()
    fun gotoLastPage()
    // 跳转到上一页
    fun gotoPrePage()
}
