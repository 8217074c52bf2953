/*
 * Shows and saves a note attached to a marked passage of an article, in one of three modes picked
 * from intent extras: a new note, a note whose marked range is being replaced, or an existing note
 * opened read-only. getData fills the fields and, for both existing-note modes, loads the note by
 * id over HTTP. onViewClick is reached through the click hooks set in bindListener and sends the
 * add or edit request for the mode. The mode is re-read from the intent on each click, so it stays
 * fixed for the activity's life. Only isEdit changes, when the read-only mode switches to editing,
 * and a save answered with status 1 closes the screen.
 */
package com.almelia.news

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.TextView
import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.LineByIdBean
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import kotlinx.android.synthetic.main.activity_linenote.*
import org.apache.http.Header

class LineNoteActivity : BaseActivity() ,RxUtils.OnClickInterf{

    /**
     * range, begin and end are copied from the intent and passed unchanged to the add or
     * range-edit request.
     */
    var range :String?= null
    var begin :String?= null
    var end :String?= null
    /**
     * Read with getIntExtra and a default of 0, so it is 0 rather than null when the caller leaves
     * it out.
     */
    var articleId: Int?=null
    var articleRange:String?=null
    /**
     * Set only in the range-update mode, from the "line_id" extra, and sent as the id of both the
     * load and the save.
     */
    var lineId:String?=null
    /**
     * True in the new and range-update modes; false in read-only mode until the first right-button
     * click enables editing, after which the same button saves.
     */
    var isEdit:Boolean=true

    override fun setActivityContentView() {
        setContentView(R.layout.activity_linenote)
    }

    /**
     * Ignores the argument and always passes true to the base class.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun getViews() {
        super.getViews()
        top_bar?.findViewById<View>(R.id.view_bottom)?.setVisibility(View.VISIBLE)
        top_bar?.findViewById<TextView>(R.id.title)?.setText("笔记")
        top_bar?.findViewById<TextView>(R.id.right_text)?.setTextColor(Color.parseColor("#507DAF"));
        top_bar?.setVisibility(View.VISIBLE);
        // Sets the count once before the watcher is attached so a prefilled field starts with the
        // right number; the watcher then rewrites it as "length/500" on every change.
        edit_text_length.setText("${node_edit_text.length()}/500");
        node_edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                edit_text_length.setText("${node_edit_text.length()}/500");
            }
        });

    }

    override fun getData() {
        super.getData()
        // The default for "newNote" is true, so this branch runs unless the caller passes
        // newNote=false. An intent with only updateNote=true still opens as a new note.
        if (intent.getBooleanExtra("newNote",true)){
            top_bar?.findViewById<TextView>(R.id.right_text)?.setText("保存")
            check_view.setVisibility(View.VISIBLE)
            isEdit=true
            begin = intent?.getStringExtra("begin")
            end = intent?.getStringExtra("end")
            range = intent?.getStringExtra("range")
            // Safe-call on intent means articleId can hold null, not just the 0 default.
            articleId = intent?.getIntExtra("articleId", 0)
            articleRange = intent?.getStringExtra("articleRange")

            article_text.setText(articleRange)
        }else if(intent.getBooleanExtra("updateNote",false)){
            top_bar?.findViewById<TextView>(R.id.right_text)?.setText("保存")
            check_view.setVisibility(View.GONE)
            isEdit=true
            begin = intent?.getStringExtra("begin")
            end = intent?.getStringExtra("end")
            range = intent?.getStringExtra("range")
            articleId = intent?.getIntExtra("articleId", 0)
            lineId=intent?.getStringExtra("line_id")
            articleRange = intent?.getStringExtra("articleRange")

            article_text.setText(articleRange)

            val params = RequestParams()
            // Key "line_id" here, while the read-only mode reads "lineId"; callers must use the
            // key for the mode they open.
            params.put("id", lineId)
            HttpUtil.get(API.API_GET_line_find_line_by_id, params, object : CustomerJsonHttpResponseHandler<LineByIdBean>() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?, bean: LineByIdBean?) {
                    Log.d("TAG", "onSuccess: " + response)

                    article_text.setText(articleRange)
                    // Shows the loaded note and keeps it editable, unlike the read-only mode,
                    // which disables the field.
                    node_edit_text.setText(bean?.lineDetail?.note, TextView.BufferType.EDITABLE)
                    node_edit_text.setEnabled(true)
                    edit_text_length.setText("${node_edit_text.length()}/500");

                    checkBox.setVisibility(View.GONE)

                }
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, response: String?, bean: LineByIdBean?) {
                    Log.e("TAG", "onFailure: " + statusCode + "   " + response, throwable)
                    // No save without the loaded note, which saving would overwrite.
                    top_bar?.findViewById<TextView>(R.id.right_text)?.visibility = View.GONE
                }

                // A body that fails to parse is rethrown, so onFailure runs instead of onSuccess:
                // the note field is left untouched and the save button is hidden.
                override fun parseResponse(response: String?, flag: Boolean): LineByIdBean {
                    try {
                        return JSonHelper.DeserializeJsonToObject(LineByIdBean::class.java, response) as LineByIdBean
                    } catch (e: Exception) {
                        throw e
                    }
                }
            }, this)
            // Shown as soon as the request is sent, not after the note has loaded.
            ToastUtil.showToast("保存后将更新划线范围")
        }
        else{
            // Read-only mode: the right button says edit and the field is disabled until that
            // button is pressed.
            top_bar?.findViewById<TextView>(R.id.right_text)?.setText("编辑")
            check_view.setVisibility(View.GONE)
            isEdit=false
            val id = intent?.getStringExtra("lineId")
            val params = RequestParams()
            params.put("id", id)
            HttpUtil.get(API.API_GET_line_find_line_by_id, params, object : CustomerJsonHttpResponseHandler<LineByIdBean>() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?, bean: LineByIdBean?) {
                    Log.d("TAG", "onSuccess: " + response)


                    // Article id and passage come from the response in this mode, not the intent;
                    // if lineDetail or articleInfo is missing, both become null.
                    articleId= bean?.lineDetail?.articleInfo?.articleId
                    articleRange= bean?.lineDetail?.articleInfo?.articleRange
                    article_text.setText(articleRange)
                    node_edit_text.setText(bean?.lineDetail?.note, TextView.BufferType.EDITABLE)
                    node_edit_text.setEnabled(false)
                    edit_text_length.setText("${node_edit_text.length()}/500");

                    checkBox.setVisibility(View.GONE)

                }
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, response: String?, bean: LineByIdBean?) {
                    Log.e("TAG", "onFailure: " + statusCode + "   " + response, throwable)
                    // No save without the loaded note, which saving would overwrite.
                    top_bar?.findViewById<TextView>(R.id.right_text)?.visibility = View.GONE
                }

                override fun parseResponse(response: String?, flag: Boolean): LineByIdBean {
                    try {
                        return JSonHelper.DeserializeJsonToObject(LineByIdBean::class.java, response) as LineByIdBean
                    } catch (e: Exception) {
                        throw e
                    }
                }
            }, this)

        }


    }

    override fun bindListener() {
        super.bindListener()
        // Both clicks go through RxUtils to onViewClick, since this activity is the OnClickInterf
        // passed in.
        RxUtils.rxClick(top_bar?.findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(findViewById<TextView>(R.id.right_text), this)
    }

    private fun changeEdit() {
        top_bar?.findViewById<TextView>(R.id.right_text)?.setText(if(!isEdit)"保存" else "编辑")
    }

    override fun onViewClick(view: View?) {
        // The branch order follows getData: newNote is checked first with the same true default,
        // then updateNote, then isEdit for the read-only mode.
        when (view?.getId()) {
            R.id.back -> finish()
            R.id.right_text ->if(intent.getBooleanExtra("newNote",true)){
                // isComment is sent as 1 when the box is checked and 0 otherwise.
                var i=0
                if(checkBox.isChecked)
                    i=1
                val params = RequestParams()
                params.put("begin", begin)
                params.put("end", end)
                params.put("range", range)
                params.put("articleId", articleId)
                params.put("articleRange", articleRange)
                params.put("note", node_edit_text.getText())
                params.put("isComment",i)
                // Adds a new marked line with its range, article, note text and comment flag in
                // one POST.
                HttpUtil.post(API.API_POST_line_add_line, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                    override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?, bean: BaseModel?) {
                        // Only status 1 counts as saved. Any other status, or a null bean, shows
                        // the server's msg and leaves the screen open so the user can retry.
                        if (bean?.status==1){
                            Log.d("TAG", "onSuccess: ")
                            ToastUtil.showToast("保存成功")
                            finish()
                        }else{
                            ToastUtil.showToast(bean?.msg)
                        }
                    }
                    override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, response: String?, bean: BaseModel?) {
                        Log.e("TAG", "onFailure: " + statusCode + "   " + response, throwable)
                        ToastUtil.showToast("保存失败")
                    }

                    // On a parse error this shows the failure toast and returns a new BaseModel
                    // instead of rethrowing, so the failure callback is not what reports it.
                    override fun parseResponse(response: String?, flag: Boolean): BaseModel {
                        try {
                            return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, response) as BaseModel
                        } catch (e: Exception) {
                            ToastUtil.showToast("保存失败")
                            return BaseModel()
                        }
                    }
                }, this)
            }
            else if(intent.getBooleanExtra("updateNote",false)){
                // Sends the new range together with the current note text and lineId. articleId is
                // not part of this request.
                val params = RequestParams()
                params.put("begin", begin)
                params.put("end", end)
                params.put("range", range)
                params.put("articleRange", articleRange)
                params.put("note", node_edit_text.getText())
                params.put("id", lineId)
                HttpUtil.put(API.API_POST_line_edit_line_range, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                    override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?, bean: BaseModel?) {
                        if (bean?.status==1){
                            Log.d("TAG", "onSuccess: ")
                            ToastUtil.showToast("保存成功")
                            finish()
                        }else{
                            ToastUtil.showToast(bean?.msg)
                        }
                    }
                    override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, response: String?, bean: BaseModel?) {
                        Log.e("TAG", "onFailure: " + statusCode + "   " + response, throwable)
                        ToastUtil.showToast("保存失败")
                    }

                    override fun parseResponse(response: String?, flag: Boolean): BaseModel {
                        try {
                            return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, response) as BaseModel
                        } catch (e: Exception) {
                            ToastUtil.showToast("保存失败")
                            return BaseModel()
                        }
                    }
                }, this)
            }
            else if(!isEdit){
                isEdit=true
                top_bar?.findViewById<TextView>(R.id.right_text)?.setText("保存")
                check_view.setVisibility(View.VISIBLE)
                node_edit_text.setEnabled(true)
            }else{
                // Second click in read-only mode: only the note text and the "lineId" extra are
                // sent, so the stored range is unchanged.
                val params = RequestParams()
                params.put("note", node_edit_text.getText())
                params.put("id", intent?.getStringExtra("lineId"))
                HttpUtil.put(API.API_PUT_line_edit_line, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                    override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?, bean: BaseModel?) {
                        if (bean?.status==1){
                            Log.d("TAG", "onSuccess: ")
                            ToastUtil.showToast("保存成功")
                            finish()
                        }else{
                            ToastUtil.showToast(bean?.msg)
                        }
                    }
                    override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, response: String?, bean: BaseModel?) {
                        Log.e("TAG", "onFailure: " + statusCode + "   " + response, throwable)
                        ToastUtil.showToast("保存失败")
                    }

                    override fun parseResponse(response: String?, flag: Boolean): BaseModel {
                        try {
                            return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, response) as BaseModel
                        } catch (e: Exception) {
                            ToastUtil.showToast("保存失败")
                            return BaseModel()
                        }
                    }
                }, this)
            }
        }
    }
}
