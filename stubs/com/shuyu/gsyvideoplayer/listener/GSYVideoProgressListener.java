// Stand-in for GSYVideoPlayer (not served): told the playing position while a video view plays.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    /** progress and secProgress are percentages of the duration; the position and duration are in ms. */
    void onProgress(long progress, long secProgress, long currentPosition, long duration);
}
