/*
 * Shows questions with the asker's avatar, name, time and text, plus the teacher's reply when one
 * exists. The replier's name is chosen from the course id passed to the two-argument bindData.
 * That name applies to every row until the adapter is bound again.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldedor.buzhigk.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的提问：每项 {avatar, nickname, created_time, content, reply}，reply 为老师的回复（空则不显示）
 */
public class QuestionAdapter extends JsonAdapter {

    private static final String[] TEACHERS = {"张老师", "李老师", "王老师"};
    /** 回复人，按课程 cid 1..3 */
    protected String teacher = "老师";

    public QuestionAdapter(Context context) {
        this.context = context;
    }

    public void bindData(List<JSONObject> list, int cid) {
        bindData(list);
        // Maps cid 1 to the first entry of TEACHERS, 2 to the second and 3 to the third; 0,
        // negative or larger ids fall back to the generic label.
        teacher = cid >= 1 && cid <= TEACHERS.length ? TEACHERS[cid - 1] : "老师";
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
        text(view, R.id.item_question_time, time(row.optLong("created_time")));
        text(view, R.id.item_question_content, row.optString("content"));
        String reply = row.optString("reply");
        // The reply text is set in every case, and the view is hidden when reply is empty, so a
        // recycled row never shows a stale reply.
        text(view, R.id.item_question_reply, teacher + "回复：" + reply)
                .setVisibility(TextUtils.isEmpty(reply) ? View.GONE : View.VISIBLE);
    }
}
