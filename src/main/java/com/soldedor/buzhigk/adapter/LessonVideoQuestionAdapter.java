/*
 * Shows the questions under a lesson video with the row layout and filling of QuestionAdapter.
 */
package com.soldedor.buzhigk.adapter;

import android.support.v4.app.FragmentActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 课程视频下的问答：与我的提问同样的行
 */
public class LessonVideoQuestionAdapter extends QuestionAdapter {

    public LessonVideoQuestionAdapter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Replaces the list without touching teacher, so replies keep the default or previously set
     * name.
     */
    public void bindData(List<JSONObject> list, int lessonId, int uid, String vid) {
        bindData(list);
    }
}
