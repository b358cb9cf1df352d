/*
 * Stand-in for the Polyv video SDK's RestVO: one video of the account's list (PolyvSDKClient.getVideoList).
 */
package com.easefun.polyvsdk;

public class RestVO {

    private final String vid;
    private final String title;
    private final String duration;
    private final String firstImage;

    RestVO(String vid, String title, String duration, String firstImage) {
        this.vid = vid;
        this.title = title;
        this.duration = duration;
        this.firstImage = firstImage;
    }

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getFirstImage() {
        return firstImage;
    }

    @Override
    public String toString() {
        return "RestVO{vid=" + vid + ", title=" + title + "}";
    }
}
