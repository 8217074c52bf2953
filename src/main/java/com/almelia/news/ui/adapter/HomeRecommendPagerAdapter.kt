/*
 * Provides two fixed pages, each holding a vertical RecyclerView driven by its own
 * HotRecommendAdapter. Page 0 lists the free articles and page 1 the hot articles. setData stores
 * the index data and pushes it into whichever page adapters already exist. A page created later
 * reads the stored data in instantiateItem, so data and page creation may arrive in either order.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.almelia.news.R
import com.almelia.news.model.App_index_4

@Deprecated("旧版")
 class HomeRecommendPagerAdapter(var mContext: Context?):PagerAdapter(){

    /**
     * Kept so that setData can reach live pages; each is replaced whenever its page is
     * instantiated again.
     */
    private var freeAdapter:HotRecommendAdapter?=null
    private var hotAdapter:HotRecommendAdapter?=null
    private var indexData: App_index_4.IndexArticles? = null

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return 2
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val v=LayoutInflater.from(mContext).inflate(R.layout.view_pager_home_recommend,container,false)
        val recyclerView = v.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager=LinearLayoutManager(mContext)
        if (position==0){
            // Page 0 gets its title string and greying enabled; mContext must be non-null here or
            // the force-unwrap throws.
            freeAdapter=HotRecommendAdapter(mContext!!, if (position==0) "限时免费" else "热门文章",true)
            recyclerView.adapter=freeAdapter
            // A null list is skipped, leaving the new adapter empty until setData supplies one.
            if (indexData?.freeArticles!=null)freeAdapter?.setDatas(indexData?.freeArticles)
        }else {
            hotAdapter= HotRecommendAdapter(mContext!!,if (position==0) "限时免费" else "热门文章",true)
            recyclerView.adapter= hotAdapter
            if (indexData?.hotAtrticles!=null)hotAdapter?.setDatas(indexData?.hotAtrticles)
        }
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

     fun setData(data: App_index_4.IndexArticles?){
         indexData=data
        // A null list in the new data does not overwrite what an existing page adapter already
        // shows.
        if (indexData?.freeArticles!=null){
            freeAdapter?.setDatas(data?.freeArticles)
        }
         if (indexData?.hotAtrticles!=null){
             hotAdapter?.setDatas(data?.hotAtrticles)
         }
    }


}
