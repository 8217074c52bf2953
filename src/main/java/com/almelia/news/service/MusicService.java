/*
 * Runs an audio player inside an Android service and exposes it to clients through a binder whose
 * methods each forward to a method of the service. A play request resets the IjkMediaPlayer, sets
 * the track path and prepares asynchronously. The prepared event starts playback, and completion
 * moves along a play list that holds a single track, an existing list or one fetched over HTTP by
 * group id. State changes, buffering updates, progress ticks and countdown ticks reach every
 * registered remote callback through one broadcast method keyed by an integer type. A handler
 * created in onCreate drives a 500 ms progress loop and runs the notification and countdown work,
 * while audio focus loss and Bluetooth disconnects pause playback.
 */
package com.almelia.news.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.tencent.mmkv.MMKV;
import com.almelia.news.MusicClientCallBack;
import com.almelia.news.MusicServiceCallBack;
import com.almelia.news.NewsApplication;
import com.almelia.news.common.API;
import com.almelia.news.common.GlobleData;
import com.almelia.news.model.ArticleAudioList;
import com.almelia.news.model.Music;
import com.almelia.news.music.MusicPlayerListener;
import com.almelia.news.music.MusicState;
import com.almelia.news.music.NotificationUtils;
import com.almelia.news.util.CustomerJsonHttpResponseHandler;
import com.almelia.news.util.HttpUtil;
import com.almelia.news.util.JSonHelper;
import com.almelia.news.util.PhoneManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MusicService extends Service {

    /**
     * Track currently loaded; broadcasts send it, and a fetched list is matched against its
     * articleId to set index.
     */
    private Music music;
    private IjkMediaPlayer mediaPlayer;
    private NotificationUtils notificationUtils;
    /**
     * Set only by setPlayerMode; each new player and each reset reapply it.
     */
    private boolean isLooping;
    private MusicPlayerListener musicPlayerListener;
    /**
     * Mirrors the player lifecycle using MusicState codes. The is* checks read it instead of
     * querying the player, so every transition must go through setPlayerState.
     */
    private int mState = MusicState.STATE_IDLE;
    /**
     * Cached in milliseconds; seekTo needs it to be nonzero, and it stays 0 until the player
     * reports a duration.
     */
    private int mDuration = 0;
    private int mBufferingPercent = 0;
    private int mCurrentProgress = 0;
    /**
     * Remote client callbacks. Broadcasts to them must be bracketed by beginBroadcast and
     * finishBroadcast, as callAll does.
     */
    private RemoteCallbackList<MusicServiceCallBack> mCallBacks = new RemoteCallbackList<MusicServiceCallBack>();
    /**
     * Keeps the 500 ms progress loop going; clearing it makes the next pending tick stop instead
     * of rescheduling.
     */
    private boolean isSend = false;
    /**
     * Stored even with no player, so createMediaPlayer and playMusic can apply it to the next
     * player.
     */
    private float mSpeed = 1f;
    /**
     * Position of music within musicList, used by next, previous and toNext.
     */
    private int index = 0;
    private ArrayList<Music> musicList;
    /**
     * Countdown time left in milliseconds as last broadcast; -1 until a countdown is set, and 0
     * after it is cancelled.
     */
    private long countdown_time = -1;
    /**
     * Sleep timer; setCountdown cancels it before making a new one, so at most one timer runs from
     * here.
     */
    CountDownTimer ct = null;
    /**
     * Group id that musicList was built for; a play request with the same id reuses the list
     * instead of fetching again.
     */
    private int magId;
    /**
     * Last successful list response, kept so changeVoice can rebuild the list without a new
     * request.
     */
    private ArticleAudioList audioList;
    /**
     * Created in onCreate; notification, countdown and progress work are posted to it.
     */
    private Handler mHandler;
    /**
     * Guards unregisterReceiver, because closePlayer calls onDestroy directly and the system can
     * call it again.
     */
    private boolean receiverRegistered = false;

    public MusicService() {
    }

    /**
     * Builds the player and its listeners, then listens for Bluetooth connection state changes,
     * which can pause playback.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initMediaPlayer();
        mHandler = new Handler();
        Log.e("MusicService", "----------onCreate");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, filter);
        receiverRegistered = true;



    }

    /**
     * Stops the progress loop, releases the player and gives up audio focus. The flag keeps a
     * second call from unregistering the receiver twice.
     */
    @Override
    public void onDestroy() {
        sendCurrentProgress(false);
        releasePlayer();
        unregisterAudioFocusListener();
        super.onDestroy();
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(bluetoothReceiver);
        }
    }
    /**
     * Posting defers the show to the handler's thread. When playMusic runs on that thread, the
     * show therefore lands after resetPlayer's synchronous hide.
     */
    private void showNotification(){
         mHandler.post(new Runnable() {
             @Override
             public void run() {
                 if (notificationUtils == null) {
                     notificationUtils = new NotificationUtils(MusicService.this);
                 }
                 notificationUtils.showNotification();
             }
         });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("MusicService", "----------onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Exceptions here are swallowed, so mediaPlayer may stay null; the public methods then return
     * early on their null checks.
     */
    private void initMediaPlayer() {
        try {
            createMediaPlayer();
            // One listener object handles all six player events. Each handler reads and writes the
            // service's state fields.
            musicPlayerListener = new MusicPlayerListener() {
                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                }

                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // Ignores events from any player other than the current one.
                    if (mediaPlayer == mp) {
                        setPlayerState(MusicState.STATE_PREPARED);
                        // Duration is cached and broadcast before start, so clients have it when
                        // the STARTED status arrives.
                        mDuration = (int) mediaPlayer.getDuration();
                        callAll(3);
                        doStartPlayer();
                    }
                }

                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // Only the state update depends on looping; toNext runs after every completion
                    // event.
                    if (mp == mediaPlayer && !isLooping)
                        setPlayerState(MusicState.STATE_COMPLETED);
                    toNext();
                }

                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    if (mediaPlayer == mp) {
                        mBufferingPercent = percent;
                        callAll(4);
                    }
                }

                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // Marks the error state, so progress, duration and seek stop acting until a
                    // new playMusic resets the player.
                    setPlayerState(MusicState.STATE_ERROR);
                    return false;
                }

                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    return false;
                }
            };
            // Covers the case where createMediaPlayer threw before assigning the field.
            if (mediaPlayer == null) {
                createMediaPlayer();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(musicPlayerListener);
            mediaPlayer.setOnBufferingUpdateListener(musicPlayerListener);
            mediaPlayer.setOnCompletionListener(musicPlayerListener);
            mediaPlayer.setOnInfoListener(musicPlayerListener);
            mediaPlayer.setOnErrorListener(musicPlayerListener);
            mediaPlayer.setOnSeekCompleteListener(musicPlayerListener);
        } catch (Exception ex) {

        }
    }

    /**
     * Each new player gets the current looping flag and speed, so the settings survive
     * replacement.
     */
    private void createMediaPlayer() {
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(isLooping);
        mediaPlayer.setSpeed(mSpeed);
    }

    /**
     * Expects musicList to exist from an earlier playMusic or setPlayList call. On the last entry
     * it seeks back to 0 instead of wrapping; seekTo acts only in started, prepared, paused or
     * completed state.
     */
    private void toNext() {
        if (index == musicList.size() - 1) {
            seekTo(0);
        } else {
            next();
        }
    }

    /**
     * Callers check the state first; this starts unconditionally and broadcasts STARTED.
     */
    private void doStartPlayer() {
        mediaPlayer.start();
        setPlayerState(MusicState.STATE_STARTED);
    }

    /**
     * Nulling the field makes every later method return early until a new player exists; the
     * notification is hidden too.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            setPlayerState(MusicState.STATE_RELEASED);
        }
        if (notificationUtils != null) {
            notificationUtils.hideNotification();
        }
    }

    /**
     * Broadcasts a status update, since speed travels with the status callback.
     */
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(mSpeed);
        }
        callAll(2);
    }

    /**
     * Pauses first, then resets to idle and reapplies looping. playMusic relies on this before
     * setting a new data source.
     */
    public void resetPlayer() {
        try {
            if (mediaPlayer == null) {
                return;
            }
            pausePlayer();
            mediaPlayer.reset();
            mediaPlayer.setLooping(isLooping);
            setPlayerState(MusicState.STATE_IDLE);
            if (notificationUtils != null) {
                notificationUtils.hideNotification();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * true starts a loop that refreshes and reschedules itself every 500 ms while isSend holds.
     * false removes every pending runnable on the handler, including queued notification and
     * countdown posts.
     */
    private void sendCurrentProgress(boolean b) {
        if (b) {
            isSend = b;
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the tick runs, so a stop between post and run ends the
                        // loop.
                        if (isSend) {
                            refreshTime();
                            sendCurrentProgress(true);
                        }
                    }
                }, 500);
            }
        } else {
            isSend = b;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Re-reads both values on each tick, so the duration also updates once the player is prepared.
     */
    private void refreshTime() {
        mDuration = getTotalDuration();
        mCurrentProgress = getCurrentProgress();
        callAll(5);
    }

    /**
     * Restarts only from paused or completed; other states are left alone.
     */
    public void resumePlayer() {
        try {
            if (isPaused() || isCompleted()) {
                doStartPlayer();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Acts only when started or prepared, so a pause request during preparing does nothing.
     */
    public void pausePlayer() {
        try {
            if (isStarted() || isPrepared()) {
                mediaPlayer.pause();
                setPlayerState(MusicState.STATE_PAUSED);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Returns 0 with no player or in idle, initialized, preparing, error, stopped or released
     * state. The long position is narrowed to int milliseconds.
     */
    public int getCurrentProgress() {
        if (mediaPlayer == null) {
            return 0;
        }

        int pos_int = 0;
        try {
            // These are the states in which the player position is read; any other state leaves
            // the result at 0.
            if (isStarted() || isPrepared() || isPaused() || isCompleted()) {
                long pos;
                pos = mediaPlayer.getCurrentPosition();
                pos_int = (int) pos;
            }
        } catch (Exception ex) {

        }
        return pos_int;
    }

    /**
     * Same state gate as getCurrentProgress; 0 means unknown rather than an empty track.
     */
    public int getTotalDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        int dur_int = 0;
        try {
            if (isPrepared() || isStarted() || isPaused() || isCompleted()) {
                long dur = mediaPlayer.getDuration();
                dur_int = (int) dur;
            }
        } catch (Exception ex) {

        }
        return dur_int;
    }

    public boolean isStarted() {
        return mState == MusicState.STATE_STARTED;
    }

    public boolean isPaused() {
        return mState == MusicState.STATE_PAUSED;
    }

    public boolean isPrepared() {
        return mState == MusicState.STATE_PREPARED;
    }

    public boolean isCompleted() {
        return mState == MusicState.STATE_COMPLETED;
    }

    /**
     * Repeating the same state sends nothing; each real change broadcasts music, state, speed and
     * index.
     */
    private void setPlayerState(int playerState) {
        if (mState == playerState) {
            return;
        }
        mState = playerState;
        callAll(2);
    }

    /**
     * Order matters: list and index are resolved first, then focus is requested, then reset, data
     * source, INITIALIZED, prepareAsync, PREPARING. onPrepared finishes by starting playback.
     */
    public void playMusic(Music music) {
        Log.e("MusicService", "----------playMusic");
        this.music = music;
        setMusicListData();
        showNotification();
        registerAudioFocusListener();
        try {
            // With no player, the list, notification and focus work above still happen, but
            // nothing plays.
            if (mediaPlayer == null) {
                return;
            }
            resetPlayer();
            mediaPlayer.setSpeed(mSpeed);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // If this throws, the exception is logged and the state stays IDLE from the reset,
            // with no prepare and no progress loop.
            mediaPlayer.setDataSource(music.audioPath);
            setPlayerState(MusicState.STATE_INITIALIZED);
            mediaPlayer.prepareAsync();
            setPlayerState(MusicState.STATE_PREPARING);
            // The loop starts while preparing; ticks report 0 until the player reaches a readable
            // state.
            sendCurrentProgress(true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Pending list request, kept so a newer play request can cancel it before it overwrites the
     * list.
     */
    RequestHandle getMusicListHandle;

    /**
     * Three cases. Group id 0 makes a one-track list at index 0. A same-group request with a
     * non-empty list only looks up the matching articleId, and index is unchanged if none matches.
     * Any other request clears the list and fetches the group, so index is set only when the
     * response arrives.
     */
    private void setMusicListData() {
        try {
            // Cancelling first keeps a slow response for an earlier group from replacing the list
            // built here.
            if (getMusicListHandle != null) {
                getMusicListHandle.cancel(true);
            }
        } catch (Exception e) {

        }
        if (music.magId == 0) {
            magId = music.magId;
            getMusicList(true).add(music);
            index = 0;
        } else if (magId == music.magId && !getMusicList(false).isEmpty()) {
            magId = music.magId;
            try {
                for (int i = 0; i < musicList.size(); i++) {
                    if (musicList.get(i).articleId == music.articleId) {
                        index = i;
                        return;
                    }
                }
            } catch (Exception e) {
            }
        } else {
            magId = music.magId;
            // The list stays empty until the fetch succeeds, so next and previous meanwhile just
            // replay the current track.
            getMusicList(true);
            getMusicListForNet(true);
        }
    }

    /**
     * Fetches the list for magId, filtered to entries with at least one voice, using the voice
     * type stored per user (default 0). A call with true retries once, with false, after a failure
     * or an unusable response.
     */
    private void getMusicListForNet(final boolean isFailAgain) {
        MMKV mmkv = MMKV.mmkvWithID(String.valueOf(GlobleData.user.id));
        final int voice_type = mmkv.getInt("voice_type", 0);
        RequestParams requestParams = new RequestParams();
        requestParams.put("magId", magId);
        getMusicListHandle = HttpUtil.get(API.API_GET_article_audio_list, requestParams, new CustomerJsonHttpResponseHandler<ArticleAudioList>() {
            // A parse failure yields null, which onSuccess treats like a bad response.
            @Override
            protected ArticleAudioList parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                try {
                    return JSonHelper.DeserializeJsonToObject(ArticleAudioList.class, rawJsonData);
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArticleAudioList articleAudioList) {
                // Accepted only when status is 1 and the article list is present; otherwise the
                // single retry, if still allowed, is made.
                if (articleAudioList != null && articleAudioList.status == 1 && articleAudioList.voiceArticleList != null) {
                    // Cleared again here so entries already in the list are not duplicated.
                    getMusicList(true);
                    audioList = articleAudioList;
                    for (int i = 0; i < articleAudioList.voiceArticleList.size(); i++) {
                        // Entries without voices are skipped, so index counts only kept entries.
                        // For example, with entries A (no voices), B, C and C playing, the list is
                        // B, C and index is 1.
                        if (articleAudioList.voiceArticleList.get(i).articleAudioVoiceList.size() > 0) {
                            musicList.add(Music.ofData(articleAudioList.voiceArticleList.get(i), voice_type));
                            // Compares with music as it is when the response arrives, not when the
                            // request was sent.
                            if (articleAudioList.voiceArticleList.get(i).articleId == music.articleId) {
                                index = musicList.size() - 1;
                            }
                        }
                    }

                } else if (isFailAgain) {
                    getMusicListForNet(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ArticleAudioList articleAudioList) {
                // The retry flag is false on the second attempt, so at most two requests go out
                // per fetch.
                if (isFailAgain) {
                    getMusicListForNet(false);
                }
            }
        }, this);
    }

    /**
     * Paused or completed resumes after asking for focus. Any other state asks for a pause, which
     * acts only when started or prepared. The notification is shown on every call.
     */
    public void playOrPause() {
        showNotification();
        Log.e("MusicService", "----------playOrPause");
        try {
            if (mediaPlayer == null) {
                return;
            }
            if (isPaused() || isCompleted()) {
                registerAudioFocusListener();
                resumePlayer();
            } else {
                pausePlayer();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * progress is a percentage, clamped to 0 to 100 and scaled by the cached duration.
     */
    public void seekTo(int progress) {
        Log.e("MusicService", "----------seekTo");
        if (mediaPlayer == null) {
            return;
        }
        if (isStarted() || isPrepared() || isPaused() || isCompleted()) {
            // Duration 0 means it is not known yet, and no seek happens.
            if (mDuration == 0) {
                return;
            }
            if (progress < 0) progress = 0;
            if (progress > 100) progress = 100;
            // For example, 25 with a duration of 240000 ms seeks to 60000 ms. The product is
            // formed in int before dividing, so it is exact only while progress times duration
            // fits in an int.
            int msec = progress * mDuration / 100;
            mediaPlayer.seekTo(msec);
        }
    }


    /**
     * Wraps from the last entry to 0; a size of 3 at index 2 goes to 0. With an empty list it
     * replays the current music at index 0.
     */
    public void next() {
        if (getMusicList(false).isEmpty()) {
            index = 0;
        } else {
            index = index + 1;
            // Also covers an index left beyond the end by setPlayList or a rebuilt list.
            if (index >= getMusicList(false).size()) {
                index = 0;
            }
            music = getMusicList(false).get(index);
        }
        this.playMusic(music);
        Log.e("MusicService", "----------next");
    }

    /**
     * Wraps from 0 to the last entry; a size of 3 at index 0 goes to 2.
     */
    public void previous() {
        if (getMusicList(false).isEmpty()) {
            index = 0;
        } else {
            index = index - 1;
            if (index < 0) {
                index = getMusicList(false).size() - 1;
            }
            music = getMusicList(false).get(index);
        }
        this.playMusic(music);
        Log.e("MusicService", "----------previous");
    }

    /**
     * Only mode value 1 turns on player looping; every other value turns it off. The mode is not
     * stored or broadcast.
     */
    public void setPlayerMode(int mode) {
        isLooping = mode == 1;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(isLooping);
        }
        Log.e("MusicService", "----------setCurrentMode");
    }

    /**
     * Stops the progress loop, stops and releases the player, then ends the service. onDestroy is
     * also called directly, which is why the receiver flag and the null checks in teardown matter.
     */
    public void closePlayer() {
        sendCurrentProgress(false);
        stopPlayer();
        releasePlayer();
        mediaPlayer = null;
        stopSelf();
        onDestroy();

    }

    /**
     * Stops only from started or paused. The countdown also ends playback through this method.
     */
    public void stopPlayer() {
        Log.e("MusicService", "----------stopPlayer");
        if (isStarted() || isPaused()) {
            mediaPlayer.stop();
            setPlayerState(MusicState.STATE_STOPPED);
        }
    }

    /**
     * Lets a client pull the current track and status by firing the same broadcast a state change
     * sends.
     */
    public void getCurrentMusic() {
        Log.e("MusicService", "----------getCurrentMusic  Speed=" + (mediaPlayer != null ? mediaPlayer.getSpeed(2.0f * 1000) : mSpeed));
        callAll(1);
    }

    /**
     * Creates the list lazily and otherwise returns the same object, so clearing through it
     * affects every holder of musicList.
     */
    private ArrayList<Music> getMusicList(boolean isClear) {
        if (musicList == null) {
            musicList = new ArrayList<Music>();
        } else if (isClear) {
            musicList.clear();
        }
        return musicList;
    }

    /**
     * Replaces the list contents. index is stored as given, without a range check, and next and
     * previous step from it.
     */
    public void setPlayList(List<Music> list, int mode, int index) {
        getMusicList(true).addAll(list);
        this.index = index;
        setPlayerMode(mode);
        Log.e("MusicService", "----------setPlayList");
    }

    /**
     * Returns the service's own list object, which is null before any list is built.
     */
    public ArrayList<Music> getPlayList() {
        Log.e("MusicService", "----------getPlayList");
        return musicList;
    }

    /**
     * Type codes: 1 and 2 send music plus status, 3 duration, 4 buffering, 5 progress with
     * duration, 6 countdown; other values send nothing. Synchronized because player events and
     * handler ticks can broadcast from different threads, and RemoteCallbackList allows only one
     * broadcast at a time.
     */
    synchronized private void callAll(int type) {
        if (mCallBacks == null) {
            return;
        }
        try {
            // Snapshot of the current registrations; a callback that throws RemoteException is
            // logged and the loop continues.
            int N = mCallBacks.beginBroadcast();

            for (int i = 0; i < N; i++) {
                try {
                    if (type == 1) {
                        mCallBacks.getBroadcastItem(i).onCurrentMusic(music);
                        mCallBacks.getBroadcastItem(i).onPlayerStatus(mState, mSpeed, index);
                    } else if (type == 2) {
                        mCallBacks.getBroadcastItem(i).onCurrentMusic(music);
                        mCallBacks.getBroadcastItem(i).onPlayerStatus(mState, mSpeed, index);
                    } else if (type == 3) {
                        mCallBacks.getBroadcastItem(i).onDuration(mDuration);
                    } else if (type == 4) {
                        mCallBacks.getBroadcastItem(i).onBufferingPercent(mBufferingPercent);
                    } else if (type == 5) {
                        mCallBacks.getBroadcastItem(i).onCurrentProgress(mCurrentProgress, mDuration);
                    } else if (type == 6) {
                        mCallBacks.getBroadcastItem(i).onCountdown(countdown_time);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
        }

        // Runs even after a failure in the loop, so the broadcast is always closed and the next
        // beginBroadcast can proceed.
        try {
            mCallBacks.finishBroadcast();
        } catch (Exception ex) {
        }
    }

    /**
     * Null callbacks are ignored.
     */
    public void registerCallBack(MusicServiceCallBack callBack) {
        if (callBack != null) {
            mCallBacks.register(callBack);
        }
        Log.e("MusicService", "----------registerCallBack");
    }

    public void unregisterCallBack(MusicServiceCallBack callBack) {
        if (callBack != null) {
            mCallBacks.unregister(callBack);
        }
        Log.e("MusicService", "----------unregisterCallBack");
    }

    /**
     * Each bind gets a new binder, but all binders act on this one service instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ClientCallBack();
    }

    class ClientCallBack extends MusicClientCallBack.Stub {

        @Override
        public void playMusic(Music music) throws RemoteException {
            MusicService.this.playMusic(music);
        }

        @Override
        public void playOrPause() throws RemoteException {
            MusicService.this.playOrPause();
        }

        @Override
        public void seekTo(int progress) throws RemoteException {
            MusicService.this.seekTo(progress);
        }

        @Override
        public void next() throws RemoteException {
            MusicService.this.next();
        }

        @Override
        public void previous() throws RemoteException {
            MusicService.this.previous();
        }

        @Override
        public void setPlayerMode(int mode) throws RemoteException {
            MusicService.this.setPlayerMode(mode);
        }

        @Override
        public void closePlayer() throws RemoteException {
            MusicService.this.closePlayer();
        }

        @Override
        public void pausePlayer() throws RemoteException {
            MusicService.this.pausePlayer();

        }

        @Override
        public void resetPlayer() throws RemoteException {
            MusicService.this.resetPlayer();
        }

        @Override
        public void setSpeed(float speed) throws RemoteException {
            MusicService.this.setSpeed(speed);
        }

        @Override
        public void changeVoice() throws RemoteException {
            MusicService.this.changeVoice();
        }

        @Override
        public void setCountdown(int seconds) throws RemoteException {
            MusicService.this.setCountdown(seconds);
        }

        @Override
        public void getCurrentMusic() throws RemoteException {
            MusicService.this.getCurrentMusic();
        }

        @Override
        public void setPlayList(List<Music> musicList, int mode, int index) throws RemoteException {
            MusicService.this.setPlayList(musicList, mode, index);

        }

        @Override
        public List<Music> getPlayList() throws RemoteException {
            return MusicService.this.getPlayList();
        }

        @Override
        public void registerCallBack(MusicServiceCallBack callBack) throws RemoteException {
            MusicService.this.registerCallBack(callBack);
        }

        @Override
        public void unregisterCallBack(MusicServiceCallBack callBack) throws RemoteException {
            MusicService.this.unregisterCallBack(callBack);
        }
    }

    /**
     * Rebuilds the list from the stored response with the current voice type, re-locating index as
     * the fetch does; needs a successful fetch to have set audioList. It does not change what is
     * playing.
     */
    private void changeVoice() {
        MMKV mmkv = MMKV.mmkvWithID(String.valueOf(GlobleData.user.id));
        final int voice_type = mmkv.getInt("voice_type", 0);
        getMusicList(true);
        for (int i = 0; i < audioList.voiceArticleList.size(); i++) {
            if (audioList.voiceArticleList.get(i).articleAudioVoiceList.size() > 0) {
                musicList.add(Music.ofData(audioList.voiceArticleList.get(i), voice_type));
                if (audioList.voiceArticleList.get(i).articleId == music.articleId) {
                    index = musicList.size() - 1;
                }
            }
        }
    }

    /**
     * Pauses when a Bluetooth device disconnects. A missing state extra defaults to 0, which
     * equals STATE_DISCONNECTED, so it is handled as a disconnect.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
            String action = intent.getAction();
            Log.e("TAG", "MusicService onReceive: ");
            if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED) && state == BluetoothProfile.STATE_DISCONNECTED) {//蓝牙设备断开
                // Reads the status from the application's music manager rather than from mState.
                if (MusicState.isPlay(NewsApplication.instance.getMusicManger().getStatus()))
                    pausePlayer();
            }
        }
    };

    /**
     * Requests permanent focus for music. The callers ignore the result and start or resume
     * playback anyway.
     */
    boolean registerAudioFocusListener() {
        boolean granted = false;
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int result = am.requestAudioFocus(sAfChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } catch (Exception e) {

        }

        return granted;
    }

    boolean unregisterAudioFocusListener() {
        boolean success = false;
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int result = am.abandonAudioFocus(sAfChangeListener);
            success = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } catch (Exception e) {
        }

        return success;
    }

    /**
     * 重写AudioManager.OnAudioFocusChangeListener接口，监听焦点变化
     **/
    private AudioManager.OnAudioFocusChangeListener sAfChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        boolean isOPPO = PhoneManager.isTypePhone("oppo");

        // Every kind of focus loss pauses, including the duck case. Gains do nothing, so playback
        // does not resume by itself.
        public void onAudioFocusChange(int focusChange) {
            try {
                Log.e("Tag", "sssssss  onAudioFocusChange = " + focusChange);
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        pausePlayer();
                        break;

                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {

            }

        }
    };


    /**
     * The value is used as the timer's total in milliseconds, ticking every 1000 ms. A negative
     * value only cancels the timer and broadcasts 0. Zero makes a timer that finishes at once and
     * stops playback.
     */
    private void setCountdown(final int seconds) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ct != null) {
                    ct.cancel();
                }
                if (seconds < 0) {
                    countdown_time = 0;
                    callAll(6);
                } else {
                    // Each tick broadcasts the time left; for 60000 the ticks report about 59000,
                    // 58000 and so on down.
                    ct = new CountDownTimer(seconds, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            Log.e("TAG", "refreshTime: " + millisUntilFinished);
                            countdown_time = millisUntilFinished;
                            callAll(6);
                        }

                        // When the timer runs out it stops playback, but it does not release the
                        // player or end the service.
                        @Override
                        public void onFinish() {
                            stopPlayer();

                        }
                    };
                    ct.start();
                }
            }
        });
    }
}
