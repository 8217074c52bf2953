/*
 * Shows one ask-the-editor question with its answer in a list header, with a paged list of
 * comments below it. The screen supports pull-to-refresh, load-more, posting comments and replies,
 * and sharing a rendered image. getViews wires the adapter, header and refresh handler and starts
 * the first comment load, while the no-argument getData fetches the question, fills both the
 * header and a separate share layout, and renders a QR code for its share URL. Comment pages go
 * through getData(isRefresh, ...), which keeps pageNo, datas and the saveComment id cache in step
 * with the adapter. EventBus events and the comment dialog's success callback reload comments from
 * page 0, and the share button screenshots the share layout on an IO coroutine before opening the
 * share dialog.
 */
package com.almelia.news

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.almelia.news.base.baseadapter.BaseRecyclerViewAdapter
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.dialog.CommentDialog
import com.almelia.news.model.CommentListBean
import com.almelia.news.model.Get_ask_editor
import com.almelia.news.model.Get_ask_editors
import com.almelia.news.model.Get_comments
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.CommentAdapter
import com.almelia.news.util.APIHelper
import com.almelia.news.util.BitmapUtils
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.PermissionsUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ShareUtil
import com.almelia.news.util.ShotViewUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.TwoCodeUtils
import com.almelia.news.util.UserUtil
import com.loopj.android.http.RequestParams
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements OnClickInterf so that taps bound with RxUtils.rxClick (back, share and the bottom
 * bar) arrive in onViewClick, and ShotViewUtils for the screenshot taken when sharing.
 */
class AskEditorDetailActivity:BaseActivity(),RxUtils.OnClickInterf,ShotViewUtils{

    /**
     * Index of the last comment page that loaded successfully; it only advances in onSuccess, so a
     * failed load-more asks for the same page again on the next attempt.
     */
    var pageNo=0
    /**
     * Sent with every comment request and also used as the fallback has-more test when a response
     * has no pageInfo: 30 returned comments mean another page may exist, while 12 mean the end.
     */
    var pageSize=30

    /**
     * The same list instance is handed to the adapter in getViews and later cleared and refilled
     * in place.
     */
    var datas:ArrayList<CommentListBean>?=null
    private var adapter:CommentAdapter?=null

    var linearLayoutManager:LinearLayoutManager?=null
    /**
     * Header inflated in getViews and returned by the adapter's header item; it stays GONE until
     * the question detail loads.
     */
    var topView: View?=null

    /**
     * Read from the "key_id" extra (0 when absent) and sent with the detail request, the comment
     * requests and new comments.
     */
    var askEditorId=0
    /**
     * Id of the comment being replied to, or 0 for a top-level comment; the send callback reads it
     * when the comment is submitted, not when the dialog is built.
     */
    var commentId=0
    /**
     * Author of the comment being replied to, compared with the current user to block
     * self-replies; null for top-level comments.
     */
    var commentUserId:Int?=null
    /**
     * When set, the next onResume clears it first and then reloads comments from page 0, so the
     * reload happens once.
     */
    var isNeedRefrshComment=false
    var commentDialog:CommentDialog?=null
    /**
     * The same array is given to the comment dialog and to APIHelper.sendComment, and it is
     * cleared in onDestroy.
     */
    private var replies: SparseArray<String>? = null
    /**
     * Comment objects keyed by comment id, shared with the adapter; each page load puts every
     * received comment, and the like-state event updates entries in place.
     */
    private var saveComment: SparseArray<CommentListBean>? = null

    // getter renamed so it does not clash with getData()
    @get:JvmName("getData_2")
    var data:Get_ask_editors.AskEditorsBean?=null
    var shareUtil:ShareUtil?=null

    /**
     * Ignores the argument and always passes true to the base class.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }
    override fun setActivityContentView() {
        setContentView(R.layout.activity_askeditordetails)
    }

    /**
     * The adapter, its header and the layout manager are set up before getData(true, true) starts
     * the first comment load, because that load writes into datas and the adapter.
     */
    override fun getViews() {
        replies= SparseArray()
        saveComment= SparseArray()

        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.text="问编辑"

        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.rigth_img)?.setImageResource(R.drawable.askeditorialoffice_share)

        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.rigth_img)?.visibility=View.VISIBLE

        var context=this
        // Reply tap: records the tapped comment's id and author so the permission check and the
        // send callback target that comment.
        adapter=CommentAdapter(context,{
            commentId=it.id
            commentUserId=it.user?.id
            checkIsCanShowCommentDialog("回复:"+it.user?.nick)
        },saveComment)//保存评论信息啊！！！！


        topView= LayoutInflater.from(context).inflate(R.layout.item_top_askdetail,null)
        topView?.findViewById<View>(R.id.view_line)?.setLayerType(View.LAYER_TYPE_SOFTWARE,null)

        // Kept hidden until getData() receives the question detail.
        topView?.visibility=View.GONE


        adapter?.addHeader(object : BaseRecyclerViewAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup?): View? {
                return topView
            }

            override fun onBindView(headerView: View?) {

            }
        })

        datas= ArrayList()

        askEditorId=intent.getIntExtra("key_id",0)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter=adapter
        adapter?.datas = datas
        // Load-more requests the page after pageNo and appends it without clearing the list.
        adapter?.setOnLoadMoreListener {
                    getData(false,false)
        }
        linearLayoutManager= LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager=linearLayoutManager
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Pull-to-refresh may start only when the RecyclerView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById<RecyclerView>(R.id.recyclerView),
                        header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getData(true,false)
            }
        })

        // The first comment load starts from page 0; the question detail itself comes from the
        // no-argument getData.
        getData(true,true)
        registerEventBus()
    }

    override fun onResume() {
        super.onResume()
        if(isNeedRefrshComment){
            isNeedRefrshComment=false
            getData(true,false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        var tag=data?.tag
        // Tag 100032 reloads comments from page 0, 100004 also refreshes the share layout's user,
        // and 100041 carries a CommentListBean whose like state is merged into the cache.
        if(tag==100032){
            getData(true,false)
        }else if(tag==100004){
            getData(true,false)
            setShareUser()
        }
        else if(tag==100041){
                var datatmp=data?.data
                if(datatmp is CommentListBean){
                    // For a cached id only likeCount and isLike are copied onto the object the
                    // adapter also holds, then the list is redrawn; an unknown id is stored whole.
                    if(saveComment?.get(datatmp.id)!=null){
                        saveComment?.get(datatmp.id)?.likeCount=datatmp.likeCount
                        saveComment?.get(datatmp.id)?.isLike=datatmp.isLike
                    }else{
                        saveComment?.put(datatmp.id,datatmp)
                    }
                    adapter?.notifyDataSetChanged()
                }
            }
        }


    private fun setShareUser() {
        // Fills the share layout's nick and avatar only for a logged-in user; otherwise they are
        // left unchanged.
        if(UserUtil.isLogin(false,this)){
            findViewById<SkinTextView>(R.id.share_user_name)?.text=UserUtil.getUser().nick
            ImageForNetUtils.showHeadImageView(GlobleData.user.avatarUrl,GlobleData.user?.isOffical,findViewById<SkinImageView>(R.id.share_user_head))
        }

    }

    override fun onDestroy() {
        replies?.clear()
        unregisterEventBus()
        shareUtil?.releaseResource()
        super.onDestroy()
    }

    /**
     * The adapter's loading flag and the loading view are cleared at once, but the pull-to-refresh
     * header is closed 500 ms later.
     */
    fun refreshComplete(){
        adapter?.isLoading=false
        removeLoadingView(false)
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed(object : Runnable {
            override fun run() {
                findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
            }
        }, 500)
    }

    /**
     * Reload re-fetches the question detail through the no-argument getData.
     */
    override fun reloadData() {
        super.reloadData()
        getData()
    }

    /**
     * Loads one page of comments for askEditorId, newest id first.
     */
    fun getData(isRefresh: Boolean,isShowDialogTips:Boolean){
        if(GlobleData.user!=null){
            // Each call also refreshes the current user's head image when a user is present.
            ImageForNetUtils.showHeadImageView(GlobleData.user.image,GlobleData.user?.isOffical,findViewById<SkinImageView>(R.id.img_user_head),true,2)
        }
        // Example: with pageNo 2, a refresh requests 0 and a load-more requests 3; pageNo takes
        // that value only after a successful response.
        val requestPageNo = if(isRefresh) 0 else pageNo+1
        var params= RequestParams()
        params.put("pageNo",requestPageNo)
        params.put("pageSize",pageSize)
        params.put("targetStyle","ASK_EDITOR")
        params.put("targetId",askEditorId)
        params.put("orderBy","ID_DESC")
        HttpUtil.get(API.API_GET_comments,params,object :CustomerJsonHttpResponseHandler<Get_comments>(){
            override fun onSuccess(p0: Int, p1: Array<out Header>?, p2: String?, p3: Get_comments?) {
                refreshComplete()
                if(p3!=null) {
                    if (p3.status == 1) {
                        if (datas == null) {
                            datas = ArrayList()
                        }
                        pageNo = requestPageNo
                        // Page 0 replaces the list, while later pages are appended.
                        if (requestPageNo == 0) {
                            datas?.clear()
                        }
                        if (p3.commentList != null && p3.commentList?.size != 0) {
                            datas?.addAll(p3.commentList)
                            for (commentList: CommentListBean? in p3.commentList) {
                                if (commentList != null) {
                                    // Every received comment goes into the cache, replacing any
                                    // entry with the same id.
                                    saveComment?.put(commentList.id, commentList)
                                }
                            }
                        }
                        // The server's nextAble decides whether load-more stays enabled; without
                        // pageInfo, a full page of pageSize counts as more.
                        if (p3.pageInfo != null) {
                            adapter?.setDatas(datas, p3.pageInfo.nextAble)
                        } else {
                            adapter?.setDatas(datas, (p3.commentList?.size ?: 0) >= pageSize)
                        }
                        return
                    }
                }
                // Reached when the response is null or its status is not 1.
                ToastUtil.showToast("加载评论失败！")
            }

            // A JSON parse error is swallowed, and a default-constructed Get_comments is returned
            // instead.
            override fun parseResponse(p0: String?, p1: Boolean): Get_comments {
                try {
                    return JSonHelper.DeserializeJsonToObject(Get_comments::class.java,p0) as Get_comments
                }catch (e:Exception){

                }
                return Get_comments()
            }

            // A network failure only stops the loading indicators; pageNo and the list stay as
            // they were.
            override fun onFailure(p0: Int, p1: Array<out Header>?, p2: Throwable?, p3: String?, p4: Get_comments?) {
                refreshComplete()
            }
            }
        ,this)
    }

    override fun bindListener() {
        // The share button is not bound here; it gets its click handler only after the detail
        // loads.
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.back),this)
        RxUtils.rxClick(findViewById<RelativeLayout>(R.id.rl_bottom),this)
    }

    /**
     * Loads the question detail. It returns early when isShowNoNet reports no network; otherwise
     * it shows the loading view and hides the reload view before the request.
     */
    override fun getData() {
        super.getData()
        if(isShowNoNet()){
            return
        }
        removeLoadingView(true)
        addLoadingView()
        setReloadViewGone()
        var params= RequestParams()
        params.put("askEditorId",askEditorId)
        HttpUtil.get(API.API_GET_ask_editor ,params,object :CustomerJsonHttpResponseHandler<Get_ask_editor>(){
            override fun onSuccess(p0: Int, p1: Array<out Header>?, p2: String?, p3: Get_ask_editor?) {
                refreshComplete();
                if(p3!=null&&p3.status==1){
                    data=p3.askEditor
                    if(data!=null){
                        // Binding the share click only here means tapping share before the detail
                        // arrives does nothing, and data is non-null when onViewClick shares.
                        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.rigth_img),this@AskEditorDetailActivity)
                        topView?.visibility=View.VISIBLE

                        // Question line: a bullet, the asker's nick in bold with a colon, then the
                        // question, rendered from HTML; the same text goes into the share layout
                        // so the screenshot matches the header.
                        topView?.findViewById<TextView>(R.id.content1)?.text=
                                Html.fromHtml("● <strong><font>"+data?.askUserNick+":</font></strong>"+data?.question)

                        findViewById<SkinTextView>(R.id.share_content1)?.text=
                                Html.fromHtml("● <strong><font>"+data?.askUserNick+":</font></strong>"+data?.question)

                        // An empty answer hides the answer text and its divider lines in both the
                        // header and the share layout; otherwise both show the editor's name and
                        // answer.
                        if(TextUtils.isEmpty(data?.content)){
                            topView?.findViewById<TextView>(R.id.content2)?.visibility=View.GONE
                            topView?.findViewById<View>(R.id.view_line)?.visibility=View.GONE

                            findViewById<SkinTextView>(R.id.share_content2)?.visibility=View.GONE
                            findViewById<View>(R.id.share_view_line01)?.visibility=View.GONE
                            findViewById<View>(R.id.share_view_line02)?.visibility=View.GONE

                        }else{
                            topView?.findViewById<TextView>(R.id.content2)?.visibility=View.VISIBLE
                            topView?.findViewById<View>(R.id.view_line)?.visibility=View.VISIBLE
                            topView?.findViewById<TextView>(R.id.content2)?.text=
                                    Html.fromHtml("● <strong><font>"+data?.editor+":</font></strong>"+data?.content)

                            findViewById<SkinTextView>(R.id.share_content2)?.visibility=View.VISIBLE
                            findViewById<View>(R.id.share_view_line01)?.visibility=View.VISIBLE
                            findViewById<View>(R.id.share_view_line02)?.visibility=View.VISIBLE

                            findViewById<SkinTextView>(R.id.share_content2)?.text=
                                    Html.fromHtml("● <strong><font>"+data?.editor+":</font></strong>"+data?.content)

                        }
                        // The 400 by 400 QR bitmap for the share URL is built off the main thread
                        // and is set on img_qr only when a bitmap was returned.
                        lifecycleScope.launch(Dispatchers.IO){
                            var  bitmap= TwoCodeUtils.createQRImage(mActivity,p3?.askEditor?.shareUrl,400,400)
                            withContext(Dispatchers.Main){
                                if(bitmap!=null){
                                    findViewById<SkinImageView>(R.id.img_qr).setImageBitmap(bitmap)
                                }
                            }
                        }
                        setShareUser()
                    }
                }else{
                    // A status other than 1 shows the reload view; status 1 with a null askEditor
                    // leaves the header hidden and shows nothing else.
                    setReloadViewVisible(SHOHWRELOAD)
                }
            }

            // Parse errors are swallowed here too, and a default-constructed Get_ask_editor is
            // returned.
            override fun parseResponse(p0: String?, p1: Boolean): Get_ask_editor {
                try {
                    return JSonHelper.DeserializeJsonToObject(Get_ask_editor::class.java,p0) as Get_ask_editor
                }catch (e:Exception){

                }
                return Get_ask_editor()
            }

            override fun onFailure(p0: Int, p1: Array<out Header>?, p2: Throwable?, p3: String?, p4: Get_ask_editor?) {
                refreshComplete()
                // A network failure shows the reload view, whose reloadData calls getData() again.
                setReloadViewVisible(SHOHWRELOAD)
            }
            }
        ,this)

    }

    override fun onViewClick(v: View?) {
        when(v?.id){
           R.id.back-> {
               finish()
           }
            R.id.rigth_img->{
                // Storage permission is requested with code 4, and the share only continues for a
                // logged-in user.
                PermissionsUtils.writeStoragePermissions(this,4)
                if(!UserUtil.isLogin(true,this)){
                    return
                }
                 // A single ShareUtil is created on first use, reused afterwards and released in
                 // onDestroy.
                 if(shareUtil==null){
                     shareUtil= ShareUtil(this)
                 }
                shareUtil?.setIntro(data?.question);
                shareUtil?.setTitle("我爱问编辑");

                removeLoadingView(true);
                addLoadingView() ;

                lifecycleScope.launch(Dispatchers.IO){
                    var imgUrl:String?=null
                    try {
                        // The screenshot of share_scrollview is saved as ".shareapp.jpg" through
                        // BitmapUtils; any exception leaves imgUrl null.
                        imgUrl = BitmapUtils.FileSaveToInside(this@AskEditorDetailActivity as Context?,".shareapp.jpg",shotScrollViewWidthStatus(findViewById(R.id.share_scrollview)))
                        shareUtil?.setShareAndImgUrl(data?.shareUrl,imgUrl)
                    }catch (e:Exception){

                    }
                    withContext(Dispatchers.Main){
                        // A null or empty path shows a failure toast; otherwise the share dialog
                        // opens and the share is logged for analytics, and the loading view is
                        // removed in both cases.
                        if(TextUtils.isEmpty(imgUrl)){
                            ToastUtil.showToast("获取分享图片失败！")
                        }else {
                            shareUtil?.showShareDialog(2,3,0,0);
                            MobclickAgentUtils.mobclick_main_askeditor_share(this@AskEditorDetailActivity, data?.question); }
                        removeLoadingView(false);
                    }
                }
            }
            R.id.rl_bottom->{//底部评论；
                // Clears the reply target so the dialog posts a top-level comment instead of
                // replying to the last tapped comment.
                commentId=0
                commentUserId=null
                checkIsCanShowCommentDialog("留言将经过筛选后显示")

            }
        }
    }

    /**
     * Refuses when the current user wrote the comment being replied to; otherwise opens the dialog
     * with the given hint.
     */
    private fun checkIsCanShowCommentDialog(hit:String){

        if (GlobleData.user != null && GlobleData.user?.id == commentUserId) {
            ToastUtil.showToast("自己不能给自己评论哦")
            return
        }

        showCommentDialog(hit);
    }

    /**
     * The dialog is built on first use and only re-shown afterwards; setEditStatus runs on every
     * call so the reused dialog gets the current hint, commentId and replies, and any exception is
     * swallowed.
     */
    private fun showCommentDialog(hit:String) {
        try {
            if(commentDialog==null){
                commentDialog= CommentDialog(this,
                        { content ->
                                APIHelper.sendComment(this@AskEditorDetailActivity,2,askEditorId,content,commentId,commentDialog,replies,-1,object :Callback<Int>{
                                    // A callback value of 1 reloads comments from page 0 so the
                                    // new comment shows up.
                                    override fun call(type: Int?) {//提交评论成功
                                        if(type==1){
                                            getData(true,false)
                                        }
                                    }
                                })
                        }
                )
            }else{
                commentDialog?.show()
            }

            commentDialog?.setEditStatus(hit, commentId, replies)

        }catch (e:Exception){

        }
    }



}
