/*
 * Main screen that hosts three tab fragments in one container and shows an unread-message badge.
 * onCreate registers the device with the XG push service and logs its token. onStart and onPause
 * report activity start and stop to that service, and onStart logs any notification click that
 * opened the screen. Each onResume re-reads the user id from the cache, then either requests the
 * message count or hides the badge. The back key asks for confirmation before finishing.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.dialog.CloseDialog;
import com.soldedor.buzhigk.fragment.CenterFragment;
import com.soldedor.buzhigk.fragment.CommunityFragment;
import com.soldedor.buzhigk.fragment.MainFragment;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;
import com.soldedor.buzhigk.view.MainTabView;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ActivityLayoutInject(R.layout.activity_main)
@SuppressWarnings("all")
public class MainActivity extends BaseActivity implements MainTabView.OnCheckListener {

	@ViewInject(R.id.mainTab)
	private MainTabView mainTab;

	private MainFragment mainFragment;
	private CommunityFragment communityFragment;
	private CenterFragment centerFragment;
	private String TAG = "MainActivity";

	private ACache aCache;
	/**
	 * Refreshed from the cache in each onResume; a value above 0 means a user is logged in.
	 */
	private int uid;
	private String cacheKey = "";
	private TextView msgText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XGPushConfig.enableDebug(this,false);
		XGPushManager.registerPush(getApplicationContext());
		String accessToken = XGPushConfig.getToken(this);
		LogUtil.e("--accessToken----" + accessToken);
	}

	@Override
	protected void init() {
		aCache = ACache.get(this);
		cacheKey = String.format("user_new_msg_num_uid_%s",uid);
		mainTab.setOnCheckListener(this);
		// The badge view lives inside the tab bar, so it is looked up through mainTab.
		msgText = mainTab.findViewById(R.id.msg_dialog3);

		// The home fragment is added once here and kept in mainFragment, so tab 0 can swap the
		// same instance back in.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_container, mainFragment = new MainFragment()).commit();

	}

	@Override
	protected void onStart() {
		super.onStart();
		XGPushClickedResult click = XGPushManager.onActivityStarted(MainActivity.this);
		if(click!=null){
			String title = click.getTitle();
			Log.v("TPush","title:"+title);
			String id = ""+click.getMsgId();
			Log.v("TPush", "id:"+id);
			String content = click.getContent();
			Log.v("TPush","content:"+content);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		uid = Utils.getUserId(aCache);
		LogUtil.e(TAG+"--onResume---uid-"+uid);
		// Re-checked on every resume, so a login or logout done in another screen updates the
		// badge when the user returns.
		if(uid >0){
			request();
		} else {
			msgText.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(MainActivity.this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it instead of the one that
		// first started the activity.
		setIntent(intent);
	}

	@Override
	public void check(int tab) {
		// Tab 1 builds a new CommunityFragment on every selection. Tab 2 creates its fragment once
		// and reuses it, and any other tab value does nothing.
		switch (tab) {
			case 0:
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, mainFragment).commit();
				break;
			case 1:
				communityFragment = new CommunityFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, communityFragment).commit();
				break;
			case 2:
				if(centerFragment == null) {
					centerFragment = new CenterFragment();
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, centerFragment).commit();
				break;
		}

	}

	private void request(){
		// Nothing is sent when Utils.checkNetAndToast returns false, and the badge keeps its last
		// state.
		if(Utils.checkNetAndToast()) {
			RequestDataUtil requestDataUtil = new RequestDataUtil(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid",String.valueOf(uid));
			requestDataUtil.requestNew("/Message/detectMes", params, new RequestDataUtil.RequestCallback() {
				@Override
				public void requestData(String data) {
					LogUtil.i("-mainActivity----result:"+data);
					int status = GsonUtil.getStatus(data);
					if(status == 1) {
						try {
							JSONObject jsonObject = new JSONObject(data);
							JSONObject dataObj = jsonObject.getJSONObject("data");
							int total_num = dataObj.getInt("total_num");
							// Status 1 with total_num 3 shows the badge as "3", while 0 or less
							// hides it. Another status or malformed JSON leaves the badge
							// unchanged.
							if(total_num>0) {
								msgText.setVisibility(View.VISIBLE);
								msgText.setText(String.valueOf(total_num));
							} else {
								msgText.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}, "GET");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only the first back event is consumed and opens the dialog. Repeats from a held key, and
		// every other key, return false without calling super. Confirming dismisses the dialog and
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			CloseDialog closeDialog = new CloseDialog.Builder(this)
					.themeId(R.style.dialog)
					.negative("取消", new CloseDialog.NegativeListener() {
						@Override
						public void negative(CloseDialog dialog) {
							dialog.dismiss();
						}
					})
					.positive("确定", new CloseDialog.PositiveListener() {
						@Override
						public void positive(CloseDialog dialog) {
							dialog.dismiss();
							finish();
						}
					})
					.content("是否退出应用？")
					.build();
			closeDialog.show();

			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}
}
