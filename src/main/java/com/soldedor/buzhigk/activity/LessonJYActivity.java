/*
 * Hosts a JYFragment for one lesson, locked to portrait. onCreate reads the course id, lesson id,
 * title, polyv_id and is_jifen flag from the launching intent and shows the title in the header.
 * It then passes the same values, plus position 0, to the fragment as arguments before placing it
 * in lesson_jy_frame.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.fragment.JYFragment;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

@ActivityLayoutInject(R.layout.activity_lesson_jy)
public class LessonJYActivity extends BaseActivity {
    private String TAG = "LessonJYActivity";
    private ACache aCache;
    private @ViewInject(R.id.header_left)
    LinearLayout header_left; //头部返回
    private @ViewInject(R.id.header_imageview2) ImageView imageView_right; //右侧图标
    private @ViewInject(R.id.meta_title)
    TextView meta_title; //标题

    private int cid;//课程id
    private int lesson_id;
    private String lesson_title;
    private String polyv_id;
    private int uid;
    private int total;
    private boolean is_jifen;
    private JYFragment jyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);

        Intent intent = getIntent();
        // Missing int extras default to 0, the boolean to false and strings to null; a null title
        // makes the header text empty.
        cid = intent.getIntExtra("cid", 0);
        lesson_id = intent.getIntExtra("lesson_id", 0);
        lesson_title = intent.getStringExtra("lesson_title");
        polyv_id = intent.getStringExtra("polyv_id");
        is_jifen = intent.getBooleanExtra("is_jifen",false);
        // Must follow reading lesson_title, since initHeader puts that value in the header.
        initHeader();
        jyFragment = new JYFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cid", cid);
        bundle.putInt("position", 0);
        bundle.putInt("lesson_id", lesson_id);
        bundle.putString("polyv_id", polyv_id);
        bundle.putString("lesson_title", lesson_title);
        bundle.putBoolean("is_jifen", is_jifen);
        // Arguments are attached before the transaction so the fragment has them when it is
        // created.
        jyFragment.setArguments(bundle);
        LogUtil.e(TAG + "----------------1");
        // replace removes any fragment already in lesson_jy_frame, and commit schedules the change
        // rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.lesson_jy_frame, jyFragment).commit();

    }

    @Override
    protected void init() {

    }

    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);

        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        meta_title.setText(lesson_title);

    }


}
