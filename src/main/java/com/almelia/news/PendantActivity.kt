/*
 * Lists pendant decorations from the server in a three-column grid, previews the signed-in user's
 * avatar with a pendant over it, and saves the one picked. getViews builds the grid and calls
 * initData, whose GET reply replaces datas and sets choose to the flagged entry. changeChoose
 * moves that flag and refreshes the preview. The confirm click sends the entry at choose with a
 * PUT and then calls initData again, so the list reflects the server. datas and choose are shared
 * by all of these and must stay in step, since choose is an index into the current datas.
 */
package com.almelia.news

import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.PendantListBean
import com.almelia.news.ui.adapter.PendantListAdapter
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil

import kotlinx.android.synthetic.main.activity_pendant.*

import org.apache.http.Header

/**
 * 头像挣饰
 *
 */
class PendantActivity : BaseActivity(), RxUtils.OnClickInterf {
    /**
     * Created in getViews and handed datas through setDatas after every load or selection change.
     */
    var adapter: PendantListAdapter? = null
    /**
     * Starts as an empty list in getViews and is replaced by the server's pendantList on each
     * successful load, which may be null when the reply carries no list.
     */
    var datas: ArrayList<PendantListBean.PendantBean>? = null
    /**
     * Index of the entry whose choose flag is 1; it is 0 when no entry is flagged or nothing has
     * loaded.
     */
    var choose: Int = 0


    /**
     * Ignores the argument and always asks for the changed status bar text color.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_pendant)
    }

    override fun getViews() {
        include?.findViewById<TextView>(R.id.title)?.text = "头像挂饰"
        val manager = GridLayoutManager(this, 3)
        pendant_list.layoutManager = manager
        adapter = PendantListAdapter(this)
        // The empty list makes confirm return early until the first load arrives.
        datas = arrayListOf()
        adapter?.setDatas(datas)
        pendant_list.adapter = adapter
        initData()
        RxUtils.rxClick(include?.findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(bt_confirm, this)

        ImageForNetUtils.showHeadImageView(
            GlobleData.user.image,
            GlobleData.user?.isOffical,
            user_head
        )
        // The pendant overlay is shown only when the user already has a pendant icon URL;
        // otherwise it is hidden.
        if (GlobleData.user?.pendantIconUrl != null) {
            ImageLoader.getInstance().displayImage(GlobleData.user?.pendantIconUrl, user_pendant)
            user_pendant?.visibility = View.VISIBLE
        } else {
            user_pendant?.visibility = View.GONE
        }
    }


    /**
     * Loads the pendant list with no parameters; a failed request leaves datas, choose and the
     * grid as they were.
     */
    private fun initData() {
        val params = RequestParams()
        HttpUtil.get(
            API.API_GET_user_pendant_get_list,
            params,
            object : CustomerJsonHttpResponseHandler<PendantListBean>() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    throwable: Throwable?,
                    responseString: String?,
                    response: PendantListBean?
                ) {

                }

                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String?,
                    response: PendantListBean?
                ) {
                    Log.d("================", "onSuccess: $responseString")
                    datas = response?.pendantList
                    // For flags [0, 0, 1], choose becomes 2. With no flag, indexOfFirst gives -1,
                    // takeIf drops it and choose falls back to 0, as it does when datas is null.
                    choose = datas?.indexOfFirst { it.choose == 1 }?.takeIf { it >= 0 } ?: 0
                    adapter?.setDatas(datas)
                }

                override fun parseResponse(
                    responseString: String?,
                    isFailure: Boolean
                ): PendantListBean {
                    // An unparsable reply becomes an empty PendantListBean, so onSuccess sees a
                    // non-null response whose list may be null.
                    try {
                        return JSonHelper.DeserializeJsonToObject(
                            PendantListBean::class.java,
                            responseString
                        )
                    } catch (e: Exception) {
                        return PendantListBean()
                    }

                }
            }, this
        )

    }

    /**
     * Moves the selection flag to posi. The old entry is cleared before the new one is set, so
     * when posi equals choose that entry still ends up flagged. posi must be a valid index of
     * datas or get throws. Example: with choose 2 and posi 0, entry 2 becomes 0, entry 0 becomes
     * 1, choose becomes 0, and entry 0's icon shows in the preview. Nothing is sent to the server
     * until confirm.
     */
    fun changeChoose(posi: Int) {
        datas?.get(choose)?.choose = 0
        datas?.get(posi)?.choose = 1
        choose = posi
        adapter?.setDatas(datas)
        ImageLoader.getInstance().displayImage(datas?.get(posi)?.iconUrl, user_pendant)
        user_pendant?.visibility = View.VISIBLE
    }

    override fun onViewClick(view: View) {
        when (view.id) {
            R.id.back -> {
                finish()
            }
            R.id.bt_confirm -> {
                // Nothing can be sent before a non-empty list has loaded.
                if (datas.isNullOrEmpty()) return
                val params = RequestParams()
                // Sends the id of the entry at choose. If that entry is null, Kotlin's
                // toString on a null value sends the text "null".
                params.add("pendantId", datas?.get(choose)?.id.toString())
                HttpUtil.put(
                    API.API_PUT_user_pendant_set_pendant,
                    params,
                    object : CustomerJsonHttpResponseHandler<BaseModel>() {
                        override fun onFailure(
                            statusCode: Int,
                            headers: Array<out Header>?,
                            throwable: Throwable?,
                            responseString: String?,
                            response: BaseModel?
                        ) {
                            // On failure the local selection stays in place but unsaved.
                            ToastUtil.showToast("装扮失败")
                        }

                        override fun onSuccess(
                            statusCode: Int,
                            headers: Array<out Header>?,
                            responseString: String?,
                            response: BaseModel?
                        ) {
                            Log.d("================", "onSuccess: $responseString")
                            // A status of 0 shows the server's own message; any other status, or a
                            // null response, shows the success text.
                            if (response != null && response.status == 0) {
                                ToastUtil.showToast(response.msg)
                            } else {
                                ToastUtil.showToast("装扮成功")
                            }
                            // Reloading replaces datas and recomputes choose from the server's
                            // flags, so the grid matches what was saved.
                            initData()
                        }

                        override fun parseResponse(
                            responseString: String?,
                            isFailure: Boolean
                        ): BaseModel {
                            // A reply that fails to parse becomes an empty BaseModel, so onSuccess
                            // still gets a non-null response.
                            try {
                                return JSonHelper.DeserializeJsonToObject(
                                    BaseModel::class.java,
                                    responseString
                                )
                            } catch (e: Exception) {
                                return BaseModel()
                            }

                        }
                    }, this
                )
            }
            else -> {
            }
        }
    }

}
