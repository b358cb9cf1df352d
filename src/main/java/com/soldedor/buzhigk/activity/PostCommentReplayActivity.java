/*
 * Lets the user write a reply to a thread or to one of its comments and posts it to the server.
 * init reads the user ID from the cache and thread_id and pid from the launching intent, then
 * titles the screen by whether pid is 0. A text watcher caps the input at textMaxNum characters.
 * The right header button sends uid, thread_id, content and pid to "/thread/post_reply", and a
 * status of 200 sets RESULT_OK and finishes, which PostInfoActivity uses to reload its reply list
 * from page 1.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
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
import com.soldedor.buzhigk.util.RequestHelper;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

// 帖子评论， 回复，跟评
@ActivityLayoutInject(R.layout.activity_post_comment_replay)
@SuppressWarnings("all")
public class PostCommentReplayActivity extends BaseActivity {
	@ViewInject(R.id.header_left)
	private LinearLayout header_left;
	@ViewInject(R.id.meta_title)
	private TextView meta_title;
	/**
	 * The limit is checked against s.length(), so each Chinese character counts as one and the
	 * hint reads, for example, "12/250".
	 */
	private int textMaxNum = 250; // 文本域最大限制

	@ViewInject(R.id.header_imageview2)//右边文字按钮，
	private TextView textView_right;
	@ViewInject(R.id.post_comment_replay_editText)
	private EditText editText;
	@ViewInject(R.id.post_comment_replay_textView)
	private TextView textView; // 剩余字数提示

	private ACache aCache;
	private int thread_id;// 帖子ID post  主题帖ID
	private int pid; // 跟评论，传递0，这是最原始的，也就是品论 回帖，主题帖下面回复  ，传递主题帖的ID
	private int uid; // 用戶ID
	private String TAG = "PostCommentReplayActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		aCache = ACache.get(this);
		// uid 0 means not logged in; it is read only here, so a login made after this screen
		// opened is not seen until the screen is opened again.
		uid = Utils.getUserId(aCache);

		Intent intent = getIntent();
		thread_id = intent.getIntExtra("thread_id", 0);
		pid = intent.getIntExtra("pid", 0);

		// pid 0 replies to the thread itself; any other value replies to that comment, and the
		// same value is sent as the "pid" parameter.
		if(pid == 0 ){
			meta_title.setText("回帖");
		}else{
			meta_title.setText("回复");
		}

		// 输入框内容改变监听， 实现输入限定汉字个数
		editText.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter is written before trimming, so an over-limit pass briefly shows
				// "251/250" until the re-entrant pass rewrites it as "250/250".
				textView.setText(s.length() + "/" + textMaxNum);
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// When over the limit, remove the character just before the cursor. For example,
				// typing a 251st character at the end puts the cursor at 251 and deletes the range
				// 250..251, leaving 250 with the cursor at 250. setText fires this watcher again,
				// and at 250 nothing more is deleted.
				if (s.length() > textMaxNum) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = editText.getSelectionStart();
					editText.setText(s);
					// Puts the cursor back where the deletion left it after setText replaced the
					// whole content.
					editText.setSelection(tempSelection);
				}
			}
		});

		// 点击左边返回
		header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 右上角点击进行回复
		textView_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, and the trimmed text is
				// what gets sent.
				String content = editText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Utils.showToastSafe("内容不能为空！");
					return;
				} else {
					// The login check comes after the empty check, so empty input never opens the
					// login screen.
					if (uid == 0) {
						Utils.showToastSafe("请先登录！");
						Intent intent = new Intent(PostCommentReplayActivity.this, LoginActivity.class);
						startActivity(intent);
						return;
					}
					// 参数
					Map<String, String> map = new HashMap<>();
					map.put("uid", String.valueOf(uid));
					map.put("thread_id", String.valueOf(thread_id));
					map.put("content", content);
					map.put("pid", String.valueOf(pid));

					RequestHelper requestHelper = RequestHelper.getInstance();
					// OkHttp runs this callback on a background thread, which is why the toasts go
					// through Utils.showToastSafe.
					requestHelper.basePostRequest(map, "/thread/post_reply", new okhttp3.Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							Utils.showToastSafe(R.string.request_on_failure);
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							String result = response.body().string();
							LogUtil.e(TAG + "--------" + result);
							int status = GsonUtil.getStatus(result);
							String msg = GsonUtil.getMsg(result);
							// Any status other than 200 shows the server's message and keeps the
							// screen open with the typed text.
							if (TextUtils.equals(String.valueOf(status), "200")) {
								Utils.showToastSafe("发送成功！");
								setResult(RESULT_OK);
								finish();
							} else {
								Utils.showToastSafe(msg);
							}
						}
					});
				}
			}
		});

	}
}
