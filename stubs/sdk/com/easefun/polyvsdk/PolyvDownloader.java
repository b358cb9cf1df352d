/*
 * Stand-in for the Polyv video SDK's PolyvDownloader: fetches a video's bytes from the backend stand-in
 * (GET polyv/file, in stubs/server BackendServer) into the download folder on a worker thread.
 */
package com.easefun.polyvsdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class PolyvDownloader {

    private final String vid;
    private final int bitrate;
    private PolyvDownloadProgressListener listener;
    private Thread worker;
    private volatile boolean stopped;

    PolyvDownloader(String vid, int bitrate) {
        this.vid = vid;
        this.bitrate = bitrate;
    }

    public void setPolyvDownloadProressListener(PolyvDownloadProgressListener l) {
        listener = l;
    }

    /** Starts the download in the background; does nothing while one is running. */
    public synchronized void start() {
        if (worker != null && worker.isAlive()) {
            return;
        }
        stopped = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
        worker.start();
    }

    synchronized void stop() {
        stopped = true;
    }

    public boolean deleteVideo(String vid, int bitrate, Video.HlsSpeedType speed) {
        File file = PolyvBackend.videoFile(vid, bitrate);
        new File(file.getPath() + ".part").delete();
        return file.delete();
    }

    private void download() {
        File file = PolyvBackend.videoFile(vid, bitrate);
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection conn = PolyvBackend.open("polyv/file?vid=" + PolyvBackend.encode(vid) + "&bitrate=" + bitrate);
            try {
                if (conn.getResponseCode() != 200) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                long total = conn.getContentLength();
                if (total <= 0) {
                    throw new IOException("no Content-Length");
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(part);
                long current = 0;
                int reported = -1;
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        if (stopped) {
                            return;
                        }
                        out.write(buf, 0, n);
                        current += n;
                        int percent = (int) (current * 100 / total);
                        if (percent != reported && current < total) {
                            reported = percent;
                            notifyProgress(current, total);
                        }
                    }
                } finally {
                    out.close();
                }
                if (current != total) {
                    throw new IOException("got " + current + " of " + total + " bytes");
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
                notifyProgress(total, total);
                if (listener != null) {
                    listener.onDownloadSuccess();
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            part.delete();
            if (!stopped && listener != null) {
                listener.onDownloadFail(new PolyvDownloaderErrorReason(e.toString()));
            }
        } finally {
            if (stopped) {
                part.delete();
            }
        }
    }

    private void notifyProgress(long current, long total) {
        if (listener != null) {
            listener.onDownload(current, total);
        }
    }
}
