/*
 * Draws each ChatEmoji as an image whose drawable resource id is the emoji's getId().
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.bean.ChatEmoji;

import java.util.List;

/**
 * 表情面板：顺序与 emojis 列表一致
 */
public class EmotionAdapter extends RowAdapter<ChatEmoji> {

    public EmotionAdapter(Context context) {
        this.context = context;
    }

    public void bindData(List<ChatEmoji> list) {
        // Keeps the given list itself, not a copy, so a position here is the same index in the
        // caller's list.
        this.list = list;
    }

    @Override
    protected int layout() {
        return R.layout.item_emotion;
    }

    @Override
    protected void fill(View view, ChatEmoji row, int position) {
        ((ImageView) view.findViewById(R.id.item_emotion_image)).setImageResource(row.getId());
    }
}
