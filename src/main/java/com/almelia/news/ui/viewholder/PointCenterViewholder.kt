/*
 * Binds one points-task row and sends its action button to the screen where that task can be done.
 * setData stores the item in mData and registers the holder itself as the click listener, so
 * onViewClick acts on the id of the last bound item. The button text and the navigation are keyed
 * on the same set of ids: 0, 3, 4, 5, 6 and 7.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.Point_detail
import com.almelia.news.util.ActUtil
import com.almelia.news.util.RxUtils

class PointCenterViewholder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<Point_detail.TaskListBean>(viewGroup, R.layout.item_pointcenter),RxUtils.OnClickInterf  {
    private var mData: Point_detail.TaskListBean? = null

    override fun onViewClick(view: View?) {
        // Ids 5 and 7 both open the share screen, and ids 3 and 6 both open the home tab. A null
        // item or any other id does nothing.
        when(mData?.id){
            0->{
                ActUtil.startReadTimeAct(context)
            }
            7->{
                ActUtil.startShareAppAct(context)
            }
            6->{
                ActUtil.startMainWithPostion(context,ActUtil.Main_Home,null)
            }
            5->{
                ActUtil.startShareAppAct(context)
            }

            3->{
                ActUtil.startMainWithPostion(context,ActUtil.Main_Home,null)
            }
            4->{
                ActUtil.startMainWithPostion(context,ActUtil.Main_Mag,null)
            }

        }
    }

    override fun setData(data: Point_detail.TaskListBean?, position: Int) {
        super.setData(data, position)
        mData=data
        (itemView.findViewById<View>(R.id.tv_title) as TextView?)?.setText(data?.title)
        (itemView.findViewById<View>(R.id.tv_num) as TextView?)?.setText("+"+data?.point+"积分")
        var content= data?.content
        // A null item or null content gives empty text here.
        val sb=StringBuilder(content ?: "")
        // The daily progress suffix appears only when dayLimit is positive; for example, dayFinish
        // 2 and dayLimit 5 append " (2/5)".
        if(data!=null){
            if(data.dayLimit>0) {
                sb.append(" (")
                sb.append(data.dayFinish)
                sb.append("/")
                sb.append(data.dayLimit)
                sb.append(")")
            }
        }
        (itemView.findViewById<View>(R.id.tv_content) as TextView?)?.setText(sb)
        // No id outside this set changes the button text.
        when(data?.id){
            7->{ (itemView.findViewById<View>(R.id.tv_action) as TextView?)?.setText("立即邀请")}
            6->{ (itemView.findViewById<View>(R.id.tv_action) as TextView?)?.setText("立即分享")}
            5->{ (itemView.findViewById<View>(R.id.tv_action) as TextView?)?.setText("立即邀请")}
            4->{ (itemView.findViewById<View>(R.id.tv_action) as TextView?)?.setText("立即购买")}
            3->{ (itemView.findViewById<View>(R.id.tv_action) as TextView?)?.setText("立即评论")}
            0->{ (itemView.findViewById<View>(R.id.tv_action) as TextView?)?.setText("查看时长")}

        }
        RxUtils.rxClick(itemView.findViewById<View>(R.id.tv_action),this)
    }

}
