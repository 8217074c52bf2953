// Stand-in for ijkplayer (not served; native only): a silent player that opens its source and keeps time as a player does.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Plays no picture or sound. prepareAsync opens the source (a file, or an http(s) URL whose headers are read) and
 * takes the duration from its size at a typical bit rate (a WAV's at the byte rate its header tells); a source that can't be opened is reported through
 * onError and then onCompletion. While started the position follows SystemClock.uptimeMillis(), the main looper's
 * clock, times the speed; reaching the duration completes (or starts over when looping). Every listener is called
 * on the main looper.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    /** Used when the source is reachable but tells no length. */
    private static final long UNKNOWN_LENGTH_DURATION_MS = 180_000;
    private static final long AUDIO_BITS_PER_SECOND = 128_000;
    private static final long VIDEO_BITS_PER_SECOND = 1_500_000;
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".m4v", ".mov", ".3gp", ".flv", ".mkv", ".webm", ".ts", ".avi"};

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4, PAUSED = 5,
            COMPLETED = 6, STOPPED = 7, ERROR = 8, RELEASED = 9;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reachEnd = new Runnable() {
        @Override
        public void run() {
            onReachEnd();
        }
    };

    private int state = IDLE;
    private String dataSource;
    private long duration;
    /** Position at basePositionTime; while started the position grows from there. */
    private long basePosition;
    private long basePositionTime;
    private float speed = 1f;
    private boolean looping;
    /** Bumped on reset/release so that answers for an earlier source are dropped. */
    private int generation;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;

    public IjkMediaPlayer() {
    }

    public synchronized void setDataSource(String path) throws IOException {
        if (state != IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("empty data source");
        }
        dataSource = path;
        state = INITIALIZED;
    }

    public synchronized void prepareAsync() {
        if (state != INITIALIZED && state != STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = PREPARING;
        final int preparing = generation;
        final String source = dataSource;
        // Unlike ijkplayer, whose native code opens and decodes the stream while preparing, this
        // worker thread only runs probeDuration, so no frame or sample is ever decoded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long probed = probeDuration(source);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onProbed(preparing, probed);
                    }
                });
            }
        }, "IjkMediaPlayer-prepare").start();
    }

    private void onProbed(int preparing, long probed) {
        synchronized (this) {
            if (preparing != generation || state != PREPARING) {
                return;
            }
            if (probed < 0) {
                state = ERROR;
            } else {
                duration = probed;
                basePosition = 0;
                state = PREPARED;
            }
        }
        if (probed < 0) {
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        if (onBufferingUpdateListener != null && isCurrent(preparing)) {
            // The whole source is at hand once it is open: nothing is streamed.
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
    }

    private synchronized boolean isCurrent(int preparedGeneration) {
        return preparedGeneration == generation && state != ERROR && state != IDLE && state != RELEASED;
    }

    private void reportError(int what, int extra) {
        boolean handled = onErrorListener != null && onErrorListener.onError(this, what, extra);
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    public synchronized void start() {
        if (state != PREPARED && state != PAUSED && state != STARTED && state != COMPLETED) {
            return;
        }
        if (state == COMPLETED && basePosition >= duration) {
            // played to the end: starts over
            basePosition = 0;
        }
        if (state != STARTED) {
            basePositionTime = SystemClock.uptimeMillis();
            state = STARTED;
        }
        scheduleEnd();
    }

    public synchronized void pause() {
        if (state != STARTED) {
            return;
        }
        basePosition = getCurrentPosition();
        state = PAUSED;
        handler.removeCallbacks(reachEnd);
    }

    public synchronized void stop() {
        if (state != STARTED && state != PAUSED && state != PREPARED && state != COMPLETED) {
            return;
        }
        handler.removeCallbacks(reachEnd);
        basePosition = 0;
        state = STOPPED;
    }

    public synchronized boolean isPlaying() {
        return state == STARTED;
    }

    public synchronized long getCurrentPosition() {
        if (state != STARTED) {
            return basePosition;
        }
        long elapsed = SystemClock.uptimeMillis() - basePositionTime;
        return Math.min(duration, basePosition + (long) (elapsed * speed));
    }

    public synchronized long getDuration() {
        return state == PREPARED || state == STARTED || state == PAUSED || state == COMPLETED ? duration : 0;
    }

    public void seekTo(long msec) {
        synchronized (this) {
            if (state != PREPARED && state != STARTED && state != PAUSED && state != COMPLETED) {
                return;
            }
            basePosition = Math.max(0, Math.min(duration, msec));
            basePositionTime = SystemClock.uptimeMillis();
            scheduleEnd();
        }
        final int seeking = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null && isCurrent(seeking)) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public synchronized void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        basePosition = getCurrentPosition();
        basePositionTime = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleEnd();
    }

    public synchronized float getSpeed(float defaultSpeed) {
        return speed;
    }

    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** No sound is output, so the stream type changes nothing. */
    public void setAudioStreamType(int streamType) {
    }

    public synchronized void reset() {
        generation++;
        handler.removeCallbacks(reachEnd);
        state = IDLE;
        dataSource = null;
        duration = 0;
        basePosition = 0;
    }

    public synchronized void release() {
        reset();
        state = RELEASED;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onErrorListener = null;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(reachEnd);
        if (state == STARTED) {
            long left = duration - getCurrentPosition();
            // Completion comes from this timer and not from the end of a decoded stream as in
            // ijkplayer: for example, 10,000 ms left at speed 2 posts reachEnd after ceil(10,000 /
            // 2) = 5,000 ms.
            handler.postDelayed(reachEnd, Math.max(0, (long) Math.ceil(left / speed)));
        }
    }

    private void onReachEnd() {
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            if (getCurrentPosition() < duration) {
                scheduleEnd();
                return;
            }
            if (looping) {
                basePosition = 0;
                basePositionTime = SystemClock.uptimeMillis();
                scheduleEnd();
                return;
            }
            basePosition = duration;
            state = COMPLETED;
        }
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    /** Duration in ms read from the source's size, or -1 when the source can't be opened. */
    private static long probeDuration(String source) {
        try {
            long bytes;
            String lower = source.toLowerCase(Locale.ROOT);
            long bitsPerSecond = bitsPerSecond(lower);
            if (lower.startsWith("http://") || lower.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                try {
                    if (connection.getResponseCode() >= 400) {
                        return -1;
                    }
                    bytes = connection.getContentLengthLong();
                    bitsPerSecond = wavBitsPerSecond(connection.getInputStream(), bitsPerSecond);
                } finally {
                    connection.disconnect();
                }
            } else if (lower.startsWith("file://") || !lower.contains("://")) {
                File file = new File(lower.startsWith("file://") ? source.substring("file://".length()) : source);
                if (!file.isFile()) {
                    return -1;
                }
                bytes = file.length();
            } else {
                // A source with another scheme is never opened here and gets the fixed length,
                // whereas ijkplayer hands such a URL to its native player.
                return UNKNOWN_LENGTH_DURATION_MS;
            }
            if (bytes <= 0) {
                return UNKNOWN_LENGTH_DURATION_MS;
            }
            // ijkplayer reads the duration from the media itself, but here it is estimated from
            // the size: a 4,000,000-byte .mp3 at 128,000 bits/s gives 4,000,000 * 8000 / 128,000 =
            // 250,000 ms, and anything under 1,000 ms is raised to 1,000.
            return Math.max(1000, bytes * 8000 / bitsPerSecond);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** A WAV source tells its byte rate in its header (bytes 28-31, little endian); anything else keeps the typical rate. */
    private static long wavBitsPerSecond(java.io.InputStream in, long typical) throws IOException {
        byte[] head = new byte[32];
        int read = 0;
        for (int n; read < head.length && (n = in.read(head, read, head.length - read)) > 0; ) {
            read += n;
        }
        if (read < head.length || !new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
            return typical;
        }
        long byteRate = (head[28] & 0xff) | (head[29] & 0xff) << 8 | (head[30] & 0xff) << 16 | (long) (head[31] & 0xff) << 24;
        return byteRate > 0 ? byteRate * 8 : typical;
    }

    private static long bitsPerSecond(String lowerSource) {
        int query = lowerSource.indexOf('?');
        String path = query >= 0 ? lowerSource.substring(0, query) : lowerSource;
        for (String extension : VIDEO_EXTENSIONS) {
            if (path.endsWith(extension)) {
                return VIDEO_BITS_PER_SECOND;
            }
        }
        return AUDIO_BITS_PER_SECOND;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** This player has no rendering or buffering stages to tell of, so it sends no info events. */
    public void setOnInfoListener(OnInfoListener listener) {
    }
}
