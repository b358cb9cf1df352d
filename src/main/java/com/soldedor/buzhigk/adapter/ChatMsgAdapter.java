/*
 * Fills one chat row per SocketInfo from its sender's user info: name, time, content, avatar, and
 * a course icon shown only when the sender has one.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.bean.SocketInfo;
import com.soldedor.buzhigk.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间聊天消息
 */
public class ChatMsgAdapter extends RowAdapter<SocketInfo> {

    public ChatMsgAdapter(Context context) {
        this.context = context;
    }

    /** 消息在 socket 线程追加，这里复制一份 */
    public void bindData(List<SocketInfo> list) {
        // The copy fixes the rows at bind time; messages added to the source list later appear
        // only after the next bindData.
        this.list = new ArrayList<>(list);
    }

    @Override
    protected int layout() {
        return R.layout.item_chat_msg;
    }

    @Override
    protected void fill(View view, SocketInfo info, int position) {
        UserInfo user = info.getFrom_client_user();
        ((TextView) view.findViewById(R.id.item_chat_msg_name)).setText(user.getNickname());
        ((TextView) view.findViewById(R.id.item_chat_msg_time)).setText(info.getTime());
        ((TextView) view.findViewById(R.id.item_chat_msg_content)).setText(info.getContent());
        ImageLoader.getInstance().displayImage(user.getAvatar(),
                (ImageView) view.findViewById(R.id.item_chat_msg_avatar));
        ImageView ico = view.findViewById(R.id.item_chat_msg_ico);
        // An empty icon URL hides the view, though the image load still runs with that URL.
        ico.setVisibility(TextUtils.isEmpty(user.getCourse_name_ico()) ? View.GONE : View.VISIBLE);
        ImageLoader.getInstance().displayImage(user.getCourse_name_ico(), ico);
    }
}
