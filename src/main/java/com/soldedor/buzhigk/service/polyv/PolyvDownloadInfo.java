/*
 * A mutable record of one offline download. Its vid, bitrate and speed are the same three values
 * that form the downloadlist primary key and the getId input, and duration and filesize are fixed
 * at construction.
 */
package com.soldedor.buzhigk.service.polyv;

/**
 * 一条离线下载：视频 vid、码率、速度，以及已下载字节数 percent / 总字节数 total。
 */
public class PolyvDownloadInfo {

    private final String vid;
    private final String duration;
    private final long filesize;
    private final int bitrate;
    private String title;
    private String speed;
    /**
     * percent and total both start at 0, matching the table's column defaults, so total reads 0
     * until setTotal is called.
     */
    private long percent;
    private long total;

    public PolyvDownloadInfo(String vid, String duration, long filesize, int bitrate) {
        this.vid = vid;
        this.duration = duration;
        this.filesize = filesize;
        this.bitrate = bitrate;
    }

    public String getVid() {
        return vid;
    }

    public String getDuration() {
        return duration;
    }

    public long getFilesize() {
        return filesize;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public long getPercent() {
        return percent;
    }

    public void setPercent(long percent) {
        this.percent = percent;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // Only the identifying fields and the title are printed; duration, filesize, percent and
        // total are left out.
        return "PolyvDownloadInfo{vid=" + vid + ", bitrate=" + bitrate + ", speed=" + speed + ", title=" + title + "}";
    }
}
