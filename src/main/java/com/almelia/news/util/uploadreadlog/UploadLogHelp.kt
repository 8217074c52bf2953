/*
 * Measures how long content stays visible and, once that span exceeds a threshold, posts an
 * UploadLogBean inside RefreshEvent 100020 on the default EventBus. setUserVisibleHint starts the
 * clock on show and stamps the end on hide; onResume after onPause restarts it if still visible;
 * end closes the span and sends.
 */
package com.almelia.news.util.uploadreadlog

import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.UploadLogBean
import org.greenrobot.eventbus.EventBus

class UploadLogHelp{

    var createTime=0L
    var endTime=0L

    var isPause=false

    fun onPause(){
        isPause=true
    }

    fun onResume(isVisibleToUser: Boolean){
        if(isPause) {
            isPause=false
            if(isVisibleToUser){
                setUserVisibleHint(true)
            }
        }
    }

    fun setUserVisibleHint(isVisibleToUser: Boolean) {
        try {
            if (isVisibleToUser) {
                createTime = System.currentTimeMillis()
                endTime = 0L
            }else{
                if(createTime!=0L){
                    endTime=System.currentTimeMillis()
                }
            }
        }catch (e:Exception){}
    }


    // Sends a read log once the visible duration exceeds the given time
    fun end(
        isVisibleToUser: Boolean,magType:Int? ,isCanReadAll:Boolean,magId: Int?, articleId: Int?, precent: Float?, time: Long,title:String?,articleType:Int?) {
        try {
            if (endTime== 0L) {
                endTime= System.currentTimeMillis()
            }
            // createTime is cleared before sending so a repeated end call cannot resend the same
            // span; e.g. 5000 ms visible against time 3000 sends once.
            if (createTime != 0L&& endTime - createTime > time) {
                createTime = 0L
                // A null argument forced with !! throws here, and the catch drops the log
                // silently.
                send(UploadLogBean(magId!!, articleId!!, precent!!, endTime, isCanReadAll, magType!!, isVisibleToUser, title ,articleType!!))
                endTime=0L
            }
        }catch (e:Exception){}
    }

    fun send(data: UploadLogBean) {
        try {
            EventBus.getDefault().post(RefreshEvent(100020, data))
        }catch (e:Exception){}
    }

}
