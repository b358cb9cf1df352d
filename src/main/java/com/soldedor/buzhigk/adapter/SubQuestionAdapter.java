/*
 * Lists other students' answers to an exercise, with the first teacher reply under each one. Text
 * answers are rendered as HTML. Voice answers (type 1) show their length and play their content
 * URL through a MediaPlayer that the hosting page supplies and all rows share. The playing field
 * remembers which URL was last started, so tapping the same voice item while it plays pauses it,
 * and tapping any other item resets the player and starts the new one.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldedor.buzhigk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 其他同学的课后练习回答：每项与 msubinfo 同样 {avatar, nickname, created_time, type, content,
 * audio_length, t_reply[]}；type 1 为语音，点击用页面共用的 MediaPlayer 播放，再点暂停
 */
public class SubQuestionAdapter extends JsonAdapter {

    private MediaPlayer mediaPlayer;
    /** 正在播放的地址 */
    private String playing;

    public SubQuestionAdapter(Context context, MediaPlayer mediaPlayer) {
        this.context = context;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    protected int layout() {
        return R.layout.item_question;
    }

    @Override
    protected void fill(View view, JSONObject row, int position) {
        ImageLoader.getInstance().displayImage(row.optString("avatar"),
                (ImageView) view.findViewById(R.id.item_question_avatar));
        text(view, R.id.item_question_name, row.optString("nickname"));
        text(view, R.id.item_question_time,
                new SimpleDateFormat("yyyy-MM-dd").format(new Date(row.optLong("created_time") * 1000)));
        answer((TextView) view.findViewById(R.id.item_question_content), row, "");
        JSONArray t_reply = row.optJSONArray("t_reply");
        TextView reply = view.findViewById(R.id.item_question_reply);
        // Only the first element of t_reply is displayed; an empty or missing array hides the
        // reply view.
        reply.setVisibility(t_reply != null && t_reply.length() > 0 ? View.VISIBLE : View.GONE);
        if (t_reply != null && t_reply.length() > 0) {
            answer(reply, t_reply.optJSONObject(0), "老师回复：");
        }
    }

    /** 文字回答显示 HTML，语音回答显示时长并可点击播放 */
    private void answer(TextView textView, JSONObject item, String prefix) {
        final String content = item.optString("content");
        if (item.optInt("type") == 1) {
            textView.setText(prefix + "▶ 语音 " + item.optInt("audio_length") + "秒");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(content);
                }
            });
        } else {
            textView.setText(Html.fromHtml(prefix + content));
            // The listener is cleared because a recycled view may still carry a play listener from
            // a voice row.
            textView.setOnClickListener(null);
        }
    }

    private void play(String url) {
        try {
            // Example: tapping voice A starts it and records A; tapping A again while it plays
            // pauses it and clears the record, so a third tap resets the player and restarts A
            // from the beginning.
            if (url.equals(playing) && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playing = null;
            } else {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                // prepare is synchronous, so the click handler waits until the audio at the URL is
                // ready to start.
                mediaPlayer.prepare();
                mediaPlayer.start();
                playing = url;
            }
        } catch (Exception e) {
            // 页面停止后播放器已释放，或地址无法播放
            e.printStackTrace();
        }
    }
}
