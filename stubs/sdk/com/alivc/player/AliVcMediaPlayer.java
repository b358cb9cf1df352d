/*
 * Stand-in for the Alivc live player SDK's AliVcMediaPlayer. It decodes nothing: prepareAndPlay really opens
 * the source URL on a worker thread and reads the stream until it ends, and keeps the player's state (position,
 * pause, volume, ...). Every listener hears from it on the main thread: prepared once the source answers,
 * completed when the stream ends, error 504 when the source cannot be reached (510 when it breaks off).
 */
package com.alivc.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class AliVcMediaPlayer {

    private static Context appContext;
    private static String businessId;
    private static AccessKeyCallback accessKeyCallback;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private final Context context;
    private SurfaceView surfaceView;
    private Surface surface;

    private MediaPlayer.MediaPlayerPreparedListener preparedListener;
    private MediaPlayer.MediaPlayerErrorListener errorListener;
    /**
     * In this stub the info, video-size and buffering listeners are stored but never called,
     * whereas the SDK's player reports these events as it decodes the stream.
     */
    private MediaPlayer.MediaPlayerInfoListener infoListener;
    private MediaPlayer.MediaPlayerSeekCompleteListener seekCompleteListener;
    private MediaPlayer.MediaPlayerCompletedListener completedListener;
    private MediaPlayer.MediaPlayerVideoSizeChangeListener videoSizeChangeListener;
    private MediaPlayer.MediaPlayerBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.MediaPlayerStopedListener stopedListener;

    /** Bumped by every prepareAndPlay, stop, reset and destroy: a worker of an older run stops and is not heard. */
    private volatile int run;
    private volatile boolean paused;
    private boolean prepared;
    private boolean playing;
    private int position;
    private long playingSince;
    private int errorCode;
    private int decoder;
    private int volume = 100;
    private boolean mute;
    private MediaPlayer.VideoScalingMode scalingMode = MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT;

    public static void init(Context ctx, String businessId, AccessKeyCallback cb) {
        appContext = ctx;
        AliVcMediaPlayer.businessId = businessId;
        accessKeyCallback = cb;
    }

    public AliVcMediaPlayer(Context ctx, SurfaceView view) {
        context = ctx;
        surfaceView = view;
    }

    public void setPreparedListener(MediaPlayer.MediaPlayerPreparedListener l) {
        preparedListener = l;
    }

    public void setErrorListener(MediaPlayer.MediaPlayerErrorListener l) {
        errorListener = l;
    }

    public void setInfoListener(MediaPlayer.MediaPlayerInfoListener l) {
        infoListener = l;
    }

    public void setSeekCompleteListener(MediaPlayer.MediaPlayerSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public void setCompletedListener(MediaPlayer.MediaPlayerCompletedListener l) {
        completedListener = l;
    }

    public void setVideoSizeChangeListener(MediaPlayer.MediaPlayerVideoSizeChangeListener l) {
        videoSizeChangeListener = l;
    }

    public void setBufferingUpdateListener(MediaPlayer.MediaPlayerBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    public void setStopedListener(MediaPlayer.MediaPlayerStopedListener l) {
        stopedListener = l;
    }

    public void setDefaultDecoder(int decoder) {
        this.decoder = decoder;
    }

    /**
     * Does nothing in this stub, whereas in the SDK it switches on the player's native logging.
     */
    public void enableNativeLog() {
    }

    /** Opens url in the background; once prepared, plays (unless paused) from the position of an earlier seekTo. */
    public void prepareAndPlay(final String url) {
        final int myRun = ++run;
        prepared = false;
        playing = false;
        errorCode = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                stream(myRun, url);
            }
        }).start();
    }

    private void stream(final int myRun, String url) {
        InputStream in;
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() >= 300) {
                throw new IOException("HTTP " + ((HttpURLConnection) conn).getResponseCode());
            }
            in = conn.getInputStream();
        } catch (IOException e) {
            post(myRun, 504);
            return;
        }
        post(myRun, 0);
        try {
            byte[] buf = new byte[8192];
            while (true) {
                synchronized (lock) {
                    while (paused && run == myRun) {
                        lock.wait();
                    }
                }
                if (run != myRun) {
                    return;
                }
                if (in.read(buf) < 0) {
                    post(myRun, -1);
                    return;
                }
            }
        } catch (IOException e) {
            post(myRun, 510);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Tells the listeners, on the main thread, what became of run myRun: 0 prepared, -1 completed, else an error code. */
    private void post(final int myRun, final int what) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (run != myRun) {
                    return;
                }
                if (what == 0) {
                    prepared = true;
                    playing = !paused;
                    playingSince = SystemClock.uptimeMillis();
                    if (preparedListener != null) {
                        preparedListener.onPrepared();
                    }
                    return;
                }
                position = getCurrentPosition();
                prepared = false;
                playing = false;
                if (what == -1) {
                    if (completedListener != null) {
                        completedListener.onCompleted();
                    }
                } else {
                    errorCode = what;
                    if (errorListener != null) {
                        errorListener.onError(what, 0);
                    }
                }
            }
        });
    }

    public void seekTo(int ms) {
        position = ms;
        playingSince = SystemClock.uptimeMillis();
        if (prepared && seekCompleteListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (seekCompleteListener != null) {
                        seekCompleteListener.onSeekCompleted();
                    }
                }
            });
        }
    }

    public void play() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
        if (prepared && !playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        paused = true;
    }

    public void stop() {
        end();
        if (stopedListener != null) {
            stopedListener.onStopped();
        }
    }

    public void destroy() {
        end();
        preparedListener = null;
        errorListener = null;
        infoListener = null;
        seekCompleteListener = null;
        completedListener = null;
        videoSizeChangeListener = null;
        bufferingUpdateListener = null;
        stopedListener = null;
    }

    /** Back to idle, as before prepareAndPlay. */
    public void reset() {
        end();
        position = 0;
        errorCode = 0;
    }

    private void end() {
        position = getCurrentPosition();
        synchronized (lock) {
            run++;
            paused = false;
            lock.notifyAll();
        }
        prepared = false;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** A live stream has no duration. */
    public int getDuration() {
        // Always 0 in this stub, even for a source of finite length, for which the SDK's player
        // gives the media's length.
        return 0;
    }

    public int getCurrentPosition() {
        return playing ? position + (int) (SystemClock.uptimeMillis() - playingSince) : position;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getPropertyDouble(int key, double defaultValue) {
        // Always returns defaultValue and ignores key in this stub, whereas the SDK's player looks
        // up the property that key names.
        return defaultValue;
    }

    /**
     * Volume and mute are only stored here and no sound is produced, whereas the SDK's player
     * applies them to its audio output.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setMuteMode(boolean mute) {
        this.mute = mute;
    }

    public void setVideoScalingMode(MediaPlayer.VideoScalingMode mode) {
        scalingMode = mode;
    }

    public void setVideoSurface(Surface surface) {
        // The surface is kept but nothing is ever drawn on it in this stub, while the SDK's player
        // renders the decoded video there.
        this.surface = surface;
    }

    public void releaseVideoSurface() {
        surface = null;
    }

    /**
     * Empty in this stub, whereas the SDK's player adapts its rendering to the changed surface.
     */
    public void setSurfaceChanged() {
    }
}
