/*
 * Lets a signed-in user type a question about one lesson, at most 250 characters with a live
 * counter, and send it by POST to "/Video/submit_msg" with uid, less_id and content. The header's
 * left view closes the screen; the right view submits. On status 1 the screen returns RESULT_OK
 * and closes; any other status shows the server's info text. With no user id the login screen
 * opens, and onResume re-reads the id so a later tap can submit.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.HashMap;
import java.util.Map;

@ActivityLayoutInject(R.layout.activity_lesson_question_replay)
public class LessonQuestionReplayActivity extends BaseActivity {

    @ViewInject(R.id.lesson_question_replay_editText)
    private EditText editText;

    @ViewInject(R.id.lesson_question_replay_textView1)
    private TextView textView1;

    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.header_imageview2)
    private TextView textView_right;

    /**
     * Character limit for the question, also the denominator of the counter.
     */
    private int textMaxNum = 250;

    private ACache aCache;
    private int uid;
    private int lesson_id;
    private String TAG = "LessonQuestionReplayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait for the whole lifetime of this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        Intent intent = getIntent();
        lesson_id = intent.getIntExtra("lesson_id", 0);

        // Both header views route to onClick below, which switches on their ids.
        header_left.setOnClickListener(this);
        textView_right.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter updates before the trim, so one character over briefly shows
                // 251/250; setText below runs this watcher again with the shortened text, which
                // then shows 250/250.
                textView1.setText(s.length() + "/" + textMaxNum);
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                if (s.length() > textMaxNum) {
                    // Removes the character just before the cursor, which is the one just typed
                    // when typing at the cursor; the cursor position is saved before setText so it
                    // can be put back where the deletion left it.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = editText.getSelectionStart();
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on return so that after signing in through LoginActivity the new id is used
        // without reopening this screen.
        uid = Utils.getUserId(aCache);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_left:
                finish();
                break;
            case R.id.header_imageview2:
                final String text = editText.getText().toString().trim();
                // Text of only whitespace is trimmed to empty and rejected here.
                if (TextUtils.isEmpty(text)) {
                    Utils.showToastSafe("内容不能为空！");
                    break;
                }
                // An id of 0 means no signed-in user: the login screen opens, nothing is sent, and
                // the typed text stays in the field.
                if (uid == 0) {
                    Utils.showToastSafe("请先登录！");
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    break;
                }
                Map<String, String> map = new HashMap<>();
                map.put("uid", String.valueOf(uid));
                map.put("less_id", String.valueOf(lesson_id));
                map.put("content", text);
                RequestDataUtil requestDataUtil = new RequestDataUtil(this);
                requestDataUtil.requestNew("/Video/submit_msg", map, new RequestDataUtil.RequestCallback() {
                    @Override
                    public void requestData(String result) {
                        LogUtil.i("response.body().string():" + result);
                        int status = GsonUtil.getStatus(result);
                        if(status == 1){
                            GsonUtil.getArrData(result);
                            // RESULT_OK tells the calling screen that a question was posted.
                            LessonQuestionReplayActivity.this.setResult(RESULT_OK);
                            Utils.showToastSafe("提问成功！");
                            finish();
                        }else{
                            String errorMessage = GsonUtil.getInfo(result);
                            // Appending an empty string turns a null info into the text "null"
                            // rather than passing null to the toast.
                            Utils.showToastSafe(errorMessage + "");
                        }
                    }
                }, "POST");
                break;
        }
    }

    @Override
    protected void init() {

    }
}
