/*
 * Shows the points rules page, whose only behaviour is a header with a fixed title and a back
 * button that closes it.
 */
package com.soldedor.buzhigk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;

@ActivityLayoutInject(R.layout.activity_jifen_rule)
public class JifenRuleActivity extends BaseActivity {
    private @ViewInject(R.id.header_left)LinearLayout header_left; //头部返回
    private @ViewInject(R.id.header_imageview2)ImageView imageView_right; //右侧图标
    private @ViewInject(R.id.meta_title)TextView meta_title; //标题
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is set up in onCreate, after super.onCreate, so the annotated view fields
        // must be set by then; init does nothing here.
        initHeader();
    }

    @Override
    protected void init() {


    }

    private void initHeader(){
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);

        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish closes only this screen, returning to the one that opened it.
                finish();
            }
        });

        meta_title.setText("积分规则");

    }
}
