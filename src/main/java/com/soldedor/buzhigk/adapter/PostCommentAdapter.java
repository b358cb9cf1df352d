/*
 * Shows the replies under a post: avatar, nickname, floor, time and HTML content, prefixed with
 * the nickname being answered when there is one. The reply button sends users who are not signed
 * in to LoginActivity. Signed-in users go to PostCommentReplayActivity with the thread id taken
 * from the hosting activity's own intent and this reply's id as pid. That screen is started for a
 * result under PostInfoActivity.POST_RESULT, so the host can refresh the thread afterwards.
 */
package com.soldedor.buzhigk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.LoginActivity;
import com.soldedor.buzhigk.activity.PostCommentReplayActivity;
import com.soldedor.buzhigk.activity.PostInfoActivity;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import org.json.JSONObject;

/**
 * 帖子回复：每项 {id, floor, avatar, nickname, to_nickname, created_time, content(HTML)}。"回复" 需登录，回复后帖子页刷新
 */
public class PostCommentAdapter extends JsonAdapter {

    public PostCommentAdapter(Activity activity) {
        this.context = activity;
    }

    @Override
    protected int layout() {
        return R.layout.item_post_comment;
    }

    @Override
    protected void fill(View view, final JSONObject row, int position) {
        ImageLoader.getInstance().displayImage(row.optString("avatar"),
                (ImageView) view.findViewById(R.id.item_post_comment_avatar));
        text(view, R.id.item_post_comment_name, row.optString("nickname"));
        // When the row has no floor field, the position counts from one, e.g. the third row shows
        // floor 3.
        text(view, R.id.item_post_comment_floor, row.optInt("floor", position + 1) + "楼");
        text(view, R.id.item_post_comment_time, time(row.optLong("created_time")));
        String to = row.optString("to_nickname");
        text(view, R.id.item_post_comment_content,
                Html.fromHtml((to.isEmpty() ? "" : "回复" + to + "：") + row.optString("content")));
        view.findViewById(R.id.item_post_comment_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) context;
                // A stored user id of 0 is treated as not signed in.
                if (Utils.getUserId(ACache.get(activity)) == 0) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    Intent intent = new Intent(activity, PostCommentReplayActivity.class);
                    // Depends on the hosting activity having been opened with the thread id under
                    // the extra id; otherwise 0 is sent.
                    intent.putExtra("thread_id", activity.getIntent().getIntExtra("id", 0));
                    intent.putExtra("pid", row.optInt("id"));
                    activity.startActivityForResult(intent, PostInfoActivity.POST_RESULT);
                }
            }
        });
    }
}
