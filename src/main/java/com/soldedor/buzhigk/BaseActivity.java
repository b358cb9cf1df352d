/*
 * Base class for the app's activities, which are also their own click listeners. onCreate sets the
 * layout from an ActivityLayoutInject annotation, has ViewUtil fill annotated view fields, may
 * start a profile fetch, and only then calls the subclass's init. Because init comes last, code in
 * it can use the layout and injected fields. Resume and pause are forwarded to MobclickAgent.
 * onDestroy removes the activity from the application's activities collection.
 */
package com.soldedor.buzhigk;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.application.MyApplication;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.UserInfoTask;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.ViewUtil;
import com.soldedor.buzhigk.util.cache.ACache;
import com.umeng.analytics.MobclickAgent;

/**
 * Description :Activity基类 <br>
 */
public abstract class BaseActivity extends FragmentActivity implements
        View.OnClickListener {

    /**
     * Created in onCreate, so it is null before then and is bound to the thread that runs
     * onCreate.
     */
    public Handler baseHandler;


    private ACache aCache;
    private String TAG = "BaseActivity";


    /**
     * Subclass hook that runs at the end of onCreate, after the layout, injection and profile
     * check.
     */
    protected abstract void init();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        baseHandler = new Handler();
        aCache = ACache.get(this);

        // The layout is set first so the view tree exists before ViewUtil.inject runs.
        setContentViewAuto();
        ViewUtil.inject(this);

        initImageloader();

        // false means a fetch starts only when no profile is cached and the network is available.
        initUserInfo(false);
        init();
        if (!Utils.isNetAvailable()) {
        }

    }

    @Override
    public void onClick(View v) {
    }

    private void initImageloader() {
    }

    /**
     * A stored uid must be numeric, or Integer.valueOf throws. && binds tighter than ||, so
     * refresh forces the request even offline; otherwise it is made only when no cached profile
     * exists and the network is up.
     */
    private void initUserInfo(boolean refresh) {
        String user_id = aCache.getAsString("user_info_uid");
        LogUtil.e("user_id" + user_id);
        if (!TextUtils.isEmpty(user_id)) {
            int uid = Integer.valueOf(user_id);
            if (uid > 0) {
                String userinfo = aCache.getAsString(String.format("user_info_uid_%s",
                        uid));

                LogUtil.e(TAG + "userinfo==" + userinfo);
                if (TextUtils.isEmpty(userinfo) && Utils.isNetAvailable() || refresh) {
                    // 如果用户信息为空且网络可用，或要求刷新，请求用户信息
                    UserInfoTask userInfoTask = new UserInfoTask(this, uid);
                    userInfoTask.execute();
                }
            }
        }
    }

    /**
     * Without the annotation, or with value -1, nothing is set here and the subclass must call
     * setContentView itself.
     */
    private void setContentViewAuto() {
        ActivityLayoutInject annotation = this.getClass().getAnnotation(
                ActivityLayoutInject.class);
        if (annotation != null) {
            if (annotation.value() != -1) {
                setContentView(annotation.value());
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The activity is removed only here, so a subclass that overrides onDestroy must call
        // super to keep the collection current.
        MyApplication.getInstance().activities.remove(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    protected void permissionGranted() {
        //具体的权限请求成功
    }
}
