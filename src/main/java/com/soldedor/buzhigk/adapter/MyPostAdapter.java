/*
 * Lists the user's own posts with the row binding inherited from CommunityAdapter; only the
 * context is set here.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;

/**
 * 我的帖子：与社区帖子列表同样的行，点击打开帖子详情
 */
public class MyPostAdapter extends CommunityAdapter {

    public MyPostAdapter(Context context) {
        this.context = context;
    }
}
