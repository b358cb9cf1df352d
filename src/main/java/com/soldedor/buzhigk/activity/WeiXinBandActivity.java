/*
 * Reads the mobile number and QQ saved under WEIXIN_MOBILE and WEIXIN_QQ in SPUserInfoUtil and
 * shows them, then on the button sends the WeChat OAuth request for registration. Nothing comes
 * back to this activity; the back header simply finishes it.
 */
package com.soldedor.buzhigk.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.SPUserInfoUtil;
import com.soldedor.buzhigk.util.weixin.WeChatUtil;

/**
 * 注册最后一步：显示已填的手机号和QQ，绑定微信。微信回调在 WXEntryActivity 中完成注册
 */
@ActivityLayoutInject(R.layout.activity_wei_xin_band)
public class WeiXinBandActivity extends BaseActivity {

    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.wei_xin_band_mobile)
    private TextView mobileText;
    @ViewInject(R.id.wei_xin_band_qq)
    private TextView qqText;
    @ViewInject(R.id.wei_xin_band_button)
    private Button button;

    @Override
    protected void init() {
        meta_title.setText("注册");
        header_left.setOnClickListener(this);
        button.setOnClickListener(this);
        mobileText.setText("手机号：" + SPUserInfoUtil.getString("WEIXIN_MOBILE"));
        String qq = SPUserInfoUtil.getString("WEIXIN_QQ");
        // An empty or missing QQ shows 未填写 instead of a blank.
        qqText.setText("QQ：" + (TextUtils.isEmpty(qq) ? "未填写" : qq));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left:
                finish();
                break;
            case R.id.wei_xin_band_button:
                // Only sends the request; this screen is not finished here.
                WeChatUtil.sendOauthRequestRegister();
                break;
        }
    }
}
