/*
 * Bundles six IjkMediaPlayer event listener interfaces into one type, so one object can receive
 * every player event.
 */
package com.almelia.news.music;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public abstract class MusicPlayerListener implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener{

}
