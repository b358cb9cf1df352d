/*
 * Stand-in for the Umeng share SDK's UMImage: the image (by URL) that goes with a share.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    final String imageUrl;

    public UMImage(Context ctx, String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
