/*
 * Shows the help and feedback menu with two rows: one opens FeedBackActivity, the other opens
 * HelpInfoActivity. onCreate sets up the header and registers this activity as the click listener
 * for both rows, and onClick tells the rows apart by view id.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;

/**
 * 帮助与反馈
 */
@ActivityLayoutInject(R.layout.activity_help_center)
public class HelpCenterActivity extends BaseActivity {


    @ViewInject(R.id.header_left)private LinearLayout header_left; //头部返回

    @ViewInject(R.id.header_imageview2) private ImageView imageView_right; //右侧图标

    @ViewInject(R.id.meta_title) private TextView meta_title; //标题

    @ViewInject(R.id.help_center_linear1)private LinearLayout layout1; //意见与反馈

    @ViewInject(R.id.help_center_linear2) private LinearLayout layout2; //帮助问题
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader();

        // Both rows share one listener, so onClick must branch on the clicked view's id; a row
        // whose id has no case does nothing.
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);

    }

    @Override
    protected void init() {


    }


    private void initHeader(){
        header_left.setVisibility(View.VISIBLE);
        // Hidden because nothing on this screen attaches a handler to it.
        imageView_right.setVisibility(View.GONE);

        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only this activity returns to the screen below it on the back stack.
                finish();
            }
        });

        meta_title.setText("帮助与反馈");

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.help_center_linear1:
                // Neither case finishes this screen, so going back from the opened screen returns
                // here.
                Intent intent1 = new Intent(HelpCenterActivity.this,FeedBackActivity.class);
                startActivity(intent1);
                break;
            case R.id.help_center_linear2:
                Intent intent2 = new Intent(HelpCenterActivity.this,HelpInfoActivity.class);
                startActivity(intent2);
                break;
        }
    }
}
