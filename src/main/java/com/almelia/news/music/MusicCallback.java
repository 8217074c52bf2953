/*
 * Listener contract for a player client: the current track, status with speed and list position,
 * duration, buffering, progress, countdown and play mode.
 */
package com.almelia.news.music;

import com.almelia.news.model.Music;

public interface MusicCallback {

	public void onCurrentMusic(Music music);
	
	public void onPlayerStatus(int playerStatus,float speed,int index);

	public void onDuration(int duration);
	
	public void onBufferingPercent(int percent);
	
	public void onCurrentProgress(int currentProgress,int duration);
	public void onCountdown(long countdown);
	
	public void onPlayerMode(int mode);

}
