/*
 * Wraps MediaRecorder to record AAC audio into an MPEG-4 file and reports level and elapsed time
 * through OnAudioStatusUpdateListener. startRecord sets up the recorder and starts a
 * self-reposting update on a main-looper Handler. stopRecord and cancelRecord both go through
 * release, which stops that loop and frees the recorder. A null recorder means nothing is
 * recording, and both the loop and release check for it.
 */
package com.soldedor.buzhigk.util.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.soldedor.buzhigk.util.LogUtil;

import java.io.File;

/**
 * 录音到 dirPath 下的新文件。录音时每 100 毫秒在主线程报一次音量（分贝，0..100）和已录时长（毫秒）；
 * stopRecord 后报 onStop(文件路径)；cancelRecord 删掉文件，不报 onStop。
 */
public class AudioRecoderUtils {

    public interface OnAudioStatusUpdateListener {
        void onUpdate(double db, long time);

        void onStop(String filePath);
    }

    private final File dir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAudioStatusUpdateListener listener;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            // getMaxAmplitude returns the peak since the previous call, so each tick covers
            // roughly the last 100 ms.
            int amplitude = recorder.getMaxAmplitude();
            // Gives 20·log10 of the peak, capped at 100: amplitude 1000 gives 60 and 32767 gives
            // about 90.3, while 0 and 1 give 0.
            double db = amplitude > 1 ? Math.min(100, 20 * Math.log10(amplitude)) : 0;
            if (listener != null) {
                listener.onUpdate(db, SystemClock.elapsedRealtime() - startTime);
            }
            handler.postDelayed(this, 100);
        }
    };

    public AudioRecoderUtils(String dirPath) {
        dir = new File(dirPath);
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        dir.mkdirs();
        // The name is the current time in milliseconds, so each start writes a new file.
        file = new File(dir, System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // elapsedRealtime does not move with wall-clock changes, so the reported duration only
            // grows.
            startTime = SystemClock.elapsedRealtime();
            handler.post(update);
        } catch (Exception e) {
            LogUtil.e("AudioRecoderUtils start: " + e);
            // Any setup failure releases the recorder, and the update loop is never started.
            release();
        }
    }

    public void stopRecord() {
        // onStop fires only when stop succeeded; stop throws when no data was captured, for
        // example after a very short press.
        if (release() && listener != null) {
            listener.onStop(file.getAbsolutePath());
        }
    }

    public void cancelRecord() {
        release();
        if (file != null) {
            // file is never cleared, so a cancel that follows a stop deletes the recording that
            // the stop reported.
            file.delete();
        }
    }

    /**
     * 停止并释放录音机；正常录完返回 true。
     */
    private boolean release() {
        // Removing the callback first stops the update loop even when recorder is already null.
        handler.removeCallbacks(update);
        if (recorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        // The recorder is released even when stop failed, and recorder is cleared, so a second
        // release returns false.
        recorder.release();
        recorder = null;
        return ok;
    }
}
