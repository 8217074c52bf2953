/*
 * Hosts a ContentViewPager of recommendation pages inside one RecyclerView row. The
 * HomePagerAdapter is created and attached once per holder, and each setData only hands it a new
 * data list.
 */
package com.almelia.news.ui.viewholder

import android.view.ViewGroup
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.ContentViewPager
import com.almelia.news.model.App_index_4.RecommendItem
import com.almelia.news.ui.adapter.HomePagerAdapter
import com.almelia.news.util.Callback

@Deprecated(message = "旧版")
class RecommendViewHolder(viewGroup: ViewGroup?) : BaseRecyclerViewHolder<ArrayList<RecommendItem>>(viewGroup,
        R.layout.item_recommend_layout),Callback<Int> {

    /**
     * Declared before init, so the adapter already exists when init registers this holder as its
     * Callback and attaches it to the pager.
     */
    private val pagerAdapter = HomePagerAdapter(context)
    init {
        pagerAdapter.setCallBack(this)
        itemView?.findViewById<ContentViewPager>(R.id.viewPager)?.adapter = pagerAdapter
    }

    override fun setData(data: ArrayList<RecommendItem>?, position: Int) {
        super.setData(data, position)
        pagerAdapter.setDatas(data)
    }

    /**
     * A page index reported by the pager adapter scrolls the pager to that page with animation; a
     * null index is ignored.
     */
    override fun call(type: Int?) {
       type?.let {
           itemView?.findViewById<ContentViewPager>(R.id.viewPager)?.setCurrentItem(it, true)
       }
    }


}
