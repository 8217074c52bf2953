/*
 * Integer codes for player lifecycle states and playback modes, plus a check for which states
 * count as playing.
 */
package com.almelia.news.music;

public class MusicState {

	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_INITIALIZED = 1;
	public static final int STATE_PREPARING = 2;
	public static final int STATE_PREPARED = 3;
	public static final int STATE_STARTED = 4;
	public static final int STATE_PAUSED = 5;
	public static final int STATE_STOPPED = 6;
	public static final int STATE_COMPLETED = 7;
	public static final int STATE_RELEASED = 8;
	
	public static final int MODE_ORDER_OF_PLAY = 1;//顺序播放
	public static final int MODE_RANDOM_PLAY = 2;//随机播放
	public static final int MODE_SINGLE_CYCLER = 3;//单曲循环
	public static final int MODE_ALL_CYLCER = 4;//全部循环
	
	/**
	 * Preparing and prepared count as playing even before audio is heard. Paused, completed,
	 * stopped, error, idle and released all return false.
	 */
	public static boolean isPlay(int state){
		switch (state) {
		case STATE_PREPARING:
		case STATE_PREPARED:
		case STATE_STARTED:
			return true;
		default:
			return false;
		}
	}
}
