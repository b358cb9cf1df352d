/*
 * Immutable pairing of a downloaded image's Drawable with the URL it came from, so the image can
 * be matched back to its source.
 */
package com.soldedor.buzhigk.bean;

import android.graphics.drawable.Drawable;

/**
 * 帖子正文里一张已下载的图片及其地址。
 */
public class Tip {

    private final Drawable drawable;
    private final String url;

    public Tip(Drawable drawable, String url) {
        this.drawable = drawable;
        this.url = url;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getUrl() {
        return url;
    }
}
