/*
 * Starts and binds MusicService, sends playback commands to it over the bound binder, and mirrors
 * the service's state back into the app. When the connection arrives, the binder is wrapped as a
 * MusicClientCallBack proxy and the local serviceCallBack stub is registered with it. The service
 * then pushes status, mode, progress, duration, buffering and the current track through that stub,
 * which stores each value in a field and passes it to every registered MusicCallback. Every
 * command first calls checkBind, so binding starts on first use. Commands sent before the
 * connection arrives do nothing, because clientCallBack is still null.
 */
package com.almelia.news.music

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.almelia.news.MusicClientCallBack
import com.almelia.news.MusicServiceCallBack
import com.almelia.news.model.Music
import com.almelia.news.service.MusicService

class MusicManger(context: Context) {

    var context: Context? = null

    var clientCallBack: MusicClientCallBack? = null

    var hasBind: Boolean? = false

    @Volatile
    var callbacks: LinkedHashSet<MusicCallback>? = LinkedHashSet()

    /**
     * Runs in this process on binder threads when the service calls it. Each method stores the
     * latest value before notifying, so code that registers later can read the cached fields right
     * away.
     */
    var serviceCallBack: MusicServiceCallBack? = object : MusicServiceCallBack.Stub() {
        override fun onPlayerStatus(status: Int, speed: Float, index: Int) {
            this@MusicManger.status = status
            // Only this method guards the fan-out. A throwing listener stops delivery to the
            // listeners after it, but the exception does not travel back to the service.
            try {
                callbacks?.forEach {
                    it.onPlayerStatus(status, speed, index)
                }
            } catch (e: Exception) {
            }
            Log.e("musicServiceCallBack", "----------onPlayerStatus")
        }

        override fun onPlayerMode(mode: Int) {
            this@MusicManger.mode = mode
            callbacks?.forEach {
                if (it == null) {
                    return@forEach
                } else {
                    it.onPlayerMode(mode)
                }
            }
            Log.e("musicServiceCallBack", "----------onPlayerMode")
        }

        override fun onCountdown(time: Long) {
            callbacks?.forEach {
                if (it == null) {
                    return@forEach
                } else {
                    it.onCountdown(time)
                }
            }
        }

        override fun onBufferingPercent(percent: Int) {
            this@MusicManger.percent = percent
            callbacks?.forEach {
                if (it == null) {
                    return@forEach
                } else {
                    it.onBufferingPercent(percent)
                }
            }
            Log.e("musicServiceCallBack", "----------onBufferingPercent")
        }

        // Progress and duration are cached together, so a reader never pairs a new position with
        // the previous track's length.
        override fun onCurrentProgress(currentProgress: Int, duration: Int) {
            this@MusicManger.currentProgress = currentProgress
            this@MusicManger.duration = duration
            callbacks?.forEach {
                if (it == null) {
                    return@forEach
                } else {
                    it.onCurrentProgress(currentProgress, duration)
                }
            }
        }

        override fun onDuration(duration: Int) {
            this@MusicManger.duration = duration
            callbacks?.forEach {
                if (it == null) {
                    return@forEach
                } else {
                    it.onDuration(duration)
                }
            }
            Log.e("musicServiceCallBack", "----------onDuration")
        }

        override fun onCurrentMusic(music: Music?) {
            this@MusicManger.music = music
            callbacks?.forEach {
                if (it == null) {
                    return@forEach
                } else {
                    it.onCurrentMusic(music)
                }
            }
            Log.e("musicServiceCallBack", "----------onCurrentMusic = $music")
        }

    }

    /**
     * Disconnecting clears the proxy, so commands do nothing until a new connection arrives.
     * hasBind stays true, so checkBind will not try to bind again.
     */
    var serviceConnection: ServiceConnection? = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            clientCallBack = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            clientCallBack = MusicClientCallBack.Stub.asInterface(service)
            clientCallBack?.registerCallBack(serviceCallBack)
        }
    }

    init {
        this.context = context
    }

    /**
     * True only while a track is known and the player has not been closed or reset. playOrPause
     * sets isRest back to false.
     */
    val isShowFloatView: Boolean
        get() = music != null && !isRest

    @Synchronized
    fun addMusicCallback(musicCallback: MusicCallback?) {
        if (musicCallback != null) {
            // Copy-on-write: a null listener is ignored and the old set is left untouched.
            callbacks = callbacks?.let { LinkedHashSet(it).apply { add(musicCallback) } }
        }
    }

    @Synchronized
    fun removeMusicCallback(musicCallback: MusicCallback?) {
        // Removing null or an unknown listener still builds a copy, with the same contents.
        callbacks = callbacks?.let { LinkedHashSet(it).apply { remove(musicCallback) } }
    }

    /**
     * Binding with flag 0 (no BIND_AUTO_CREATE) does not create the service, so it is started
     * first. As a started service it keeps running after unbinding. If anything throws, hasBind
     * keeps its earlier value.
     */
    fun bindService(): Boolean {
        Log.e("MusicManger", "----------bindService")
        try {
            val intent = Intent(context, MusicService::class.java)
            context?.startService(intent)
            hasBind = context?.bindService(intent, serviceConnection!!, 0)
        } catch (e: Throwable) {
        }
        return hasBind == true
    }

    /**
     * After one successful bind, later calls return true without binding again.
     */
    fun checkBind(): Boolean {
        if (hasBind == true) {
            return hasBind == true
        }
        return bindService()
    }

    fun playMusic(music: Music?) {
        checkBind()
        clientCallBack?.playMusic(music)
    }

    fun setSpeed(speed: Float) {
        checkBind()
        clientCallBack?.setSpeed(speed)
    }

    /**
     * Returns false when it only toggled the loaded track and true when it asked for a (re)start.
     * Example: the loaded track has audioId 7 and the status is STATE_PAUSED; passing id 7 resumes
     * it and returns false, while passing id 8 calls playMusic and returns true.
     */
    fun playOrPause(music: Music?): Boolean {
        checkBind()
        isRest = false
        val musicId = music?.audioId
        val currentId = this.music?.audioId
        // Same track already loaded: toggle playback instead of restarting it
        if (musicId == currentId) {
            // For any status outside these four, the track is loaded again with playMusic even
            // when the ids match.
            if (status == MusicState.STATE_PAUSED || status == MusicState.STATE_PREPARING || status == MusicState.STATE_PREPARED || status == MusicState.STATE_STARTED) {
                playOrPause()
                return false
            }
        }
        playMusic(music)
        return true
    }

    fun playOrPause() {
        isRest = false
        checkBind()
        clientCallBack?.playOrPause()
    }

    fun seekTo(progress: Int) {
        checkBind()
        clientCallBack?.seekTo(progress)
    }

    fun setCountdown(progress: Int) {
        checkBind()
        clientCallBack?.setCountdown(progress)
    }

    fun next() {
        checkBind()
        clientCallBack?.next()
    }

    fun previous() {
        checkBind()
        clientCallBack?.previous()
    }

    @Throws(RemoteException::class)
    fun setPlayerMode(playMode: Int) {
        checkBind()
        clientCallBack?.setPlayerMode(playMode)
    }

    fun closePlayer() {
        checkBind()
        // Setting isRest hides the float view until playOrPause clears it.
        isRest = true
        clientCallBack?.closePlayer()
    }

    @Throws(RemoteException::class)
    fun pausePlayer() {
        checkBind()
        clientCallBack?.pausePlayer()
    }

    fun resetPlayer() {
        checkBind()
        isRest = true
        clientCallBack?.resetPlayer()
    }

    fun getCurrentMusic() {
        checkBind()
        clientCallBack?.getCurrentMusic()
    }

    fun setPlayList(list: List<Music>, index: Int, type: Int) {
        checkBind()
        clientCallBack?.setPlayList(list, index, type)
    }

    /**
     * A synchronous binder call. It returns null until the connection has arrived.
     */
    fun getPlayList(): List<Music>? {
        checkBind()
        return clientCallBack?.playList
    }

    /**
     * This field and the ones that follow are written by serviceCallBack on binder threads. They
     * hold 0 or null until the service pushes its first update.
     */
    var mode = 0

    var percent = 0

    var currentProgress = 0

    var duration = 0

    var music: Music? = null

    var index = 0

    fun changeVoice() {
        checkBind()
        clientCallBack?.changeVoice()
    }

    var isRest = false

    var status: Int = 0

    /**
     * First unregisters while the proxy is still live, then unbinds, then drops the references.
     * Each step has its own try, so a failure in one step does not skip the later ones.
     */
    fun release() {
        try {
            Log.e("MusicManger", "----------release1")
            serviceCallBack?.let {
                clientCallBack?.let {
                    clientCallBack?.unregisterCallBack(serviceCallBack)
                }
            }
        } catch (e: Throwable) {
        }
        try {
            Log.e("MusicManger", "----------release2")
            context?.unbindService(serviceConnection!!)
        } catch (e: Throwable) {
        }
        try {
            Log.e("MusicManger", "----------release3")
            serviceCallBack = null
            clientCallBack = null
            serviceConnection = null
        } catch (e: Throwable) {
        }

        Log.e("MusicManger", "----------release end")
    }

}
