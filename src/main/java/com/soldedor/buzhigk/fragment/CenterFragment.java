/*
 * Shows the personal-center screen: either a login prompt or the cached profile, unread badges for
 * messages and video messages, and entries that open other activities. onCreateView inflates
 * fragment_user, fills the @ViewInject fields through ViewUtil.inject and sets the header.
 * onResume then reads uid from ACache and chooses the logged-in or logged-out layout. Profile data
 * flows from the network response into ACache under a per-uid key, and fillView4SP always reads it
 * back from there. uid and aCache are assigned only in onResume, which must run before onClick,
 * request or fillView4SP use them.
 */
package com.soldedor.buzhigk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.HelpCenterActivity;
import com.soldedor.buzhigk.activity.LoginActivity;
import com.soldedor.buzhigk.activity.UserBiActivity;
import com.soldedor.buzhigk.activity.UserInfoActivity;
import com.soldedor.buzhigk.activity.UserJifenActivity;
import com.soldedor.buzhigk.activity.UserMessageActivity;
import com.soldedor.buzhigk.activity.UserOrderActivity;
import com.soldedor.buzhigk.activity.UserQuestionActivity;
import com.soldedor.buzhigk.activity.ZhiBoActivity;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.application.CacheParam;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.ViewUtil;
import com.soldedor.buzhigk.util.cache.ACache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterFragment extends BaseFragment {
    @ViewInject(R.id.user_imageview)    private ImageView imageView;
    @ViewInject(R.id.user_imageview1)   private ImageView msgImage;//消息
    @ViewInject(R.id.meta_title)    private TextView meta_title;
    @ViewInject(R.id.header_left) private LinearLayout header_left;
    @ViewInject(R.id.header_imageview2) private ImageView imageView_right;
    @ViewInject(R.id.user_imageview2)    private ImageView questionImage;//问答
    @ViewInject(R.id.user_textview1)    private TextView textView1;//用户名称
    @ViewInject(R.id.user_textview2)    private TextView textView2;//用户简介
    @ViewInject(R.id.user_linear2) private LinearLayout user_linear2;
    @ViewInject(R.id.user_linear3) private LinearLayout user_linear3;
    @ViewInject(R.id.user_linear4) private LinearLayout user_linear4;
    @ViewInject(R.id.user_linear5) private LinearLayout user_linear5;
    @ViewInject(R.id.user_linear6) private LinearLayout user_linear6;
    @ViewInject(R.id.user_linear7) private LinearLayout user_linear7;
    @ViewInject(R.id.user_linear8) private LinearLayout user_linear8;
    @ViewInject(R.id.user_linear9) private LinearLayout user_linear9;
    @ViewInject(R.id.user_linear12)
    private LinearLayout user_linear12;
    @ViewInject(R.id.user_button1)
    private Button  login_button;
    /**
     * Assigned in onResume; request writes the profile cache through it and fillView4SP reads it.
     */
    private ACache aCache;
    private Intent intent;
    /**
     * Refreshed on every resume. onResume treats values above 0 as logged in, while onClick gates
     * on exactly 0.
     */
    private int uid;
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout params and the fragment
        // framework attaches the view.
        View view = inflater.inflate(R.layout.fragment_user, container,false);
        ViewUtil.inject(view, this);
        initHeader();
        return view;
    }

    /**
     * Hides the left and right header controls, leaving only the title.
     */
    private void initHeader() {
        header_left.setVisibility(View.GONE);
        imageView_right.setVisibility(View.GONE);
        meta_title.setText("个人中心");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both are re-read on each resume, so a change to the stored user id made while away is
        // reflected when the fragment returns.
        aCache = ACache.get(getActivity());
        uid = Utils.getUserId(aCache);
        if(uid>0) {
            getNotMsgNum();
            // The key format is shared with request and fillView4SP; for example, uid 42 gives
            // "user_info_uid_42". A non-empty entry fills the views directly, and a missing or
            // empty one triggers a network fetch.
            String info_str = aCache.getAsString(String.format("user_info_uid_%s", uid));
            if(TextUtils.isEmpty(info_str)){
                request();
            }else{
                fillView4SP();
            }
            user_linear3.setVisibility(View.VISIBLE);
            user_linear3.setOnClickListener(this);
            user_linear2.setVisibility(View.GONE);
        }else{
            user_linear2.setVisibility(View.VISIBLE);
            login_button.setOnClickListener(this);
            user_linear2.setOnClickListener(this);
            user_linear3.setVisibility(View.GONE);
            msgImage.setVisibility(View.GONE);//消息
            questionImage.setVisibility(View.GONE);//问答
        }
        // These listeners are set in both states; onClick decides per entry whether uid 0 is
        // redirected to login.
        user_linear4.setOnClickListener(this);//消息
        user_linear5.setOnClickListener(this);//问答
        user_linear6.setOnClickListener(this);//我的赞币
        user_linear7.setOnClickListener(this);//我的积分
        user_linear8.setOnClickListener(this);//我的订单
        user_linear9.setOnClickListener(this);//帮助中心
        user_linear12.setOnClickListener(this);//主播中心
    }
    @Override
    public void onClick(View v) {
        // The login button and row open LoginActivity only when uid is 0 and otherwise do nothing.
        // The help center opens for anyone. Every other entry sends a uid of 0 to LoginActivity
        // and returns without opening its own screen.
        switch(v.getId()){
            case R.id.user_button1://登录
            case R.id.user_linear2:
                LogUtil.e("---uid---1-"+uid);
                if(uid==0) {
                    startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case R.id.user_linear3: {//用户信息
                LogUtil.e("---uid--2--"+uid);
                if(uid==0){
                    startActivity(new Intent(activity,LoginActivity.class));
                    return;
                }
                Intent intent=new Intent(activity,UserInfoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.user_linear4: {//我的消息
                if(uid==0){
                    startActivity(new Intent(activity,LoginActivity.class));
                    return;
                }
                Intent intent=new Intent(activity,UserMessageActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.user_linear5: {//我的问答
                if(uid==0){
                    startActivity(new Intent(activity,LoginActivity.class));
                    return;
                }
                Intent intent=new Intent(activity,UserQuestionActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.user_linear12: {
                if(uid==0){
                    startActivity(new Intent(activity,LoginActivity.class));
                    return;
                }
                Intent intent=new Intent(activity,ZhiBoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.user_linear6: {//我的赞币
                if(uid==0){
                    startActivity(new Intent(activity,LoginActivity.class));
                    return;
                }
                Intent intent=new Intent(activity,UserBiActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.user_linear7: {//我的积分
                if(uid==0){
                    startActivity(new Intent(activity,LoginActivity.class));
                    return;
                }
                Intent intent=new Intent(activity,UserJifenActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.user_linear8: {//我的订单
                if(uid==0){
                    startActivity(new Intent(activity,LoginActivity.class));
                    return;
                }
                Intent intent=new Intent(activity,UserOrderActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.user_linear9: {//帮助中心
                Intent intent= new Intent(activity,HelpCenterActivity.class);
                startActivity(intent);
                break;
            }
        }
    }
    /**
     * The request is sent only if the network check passes. A status of 1 means success. Only the
     * data part is cached, with a lifetime of CacheParam.CACHE_TIME_USER, seven days.
     */
    private void request() {
        // With no network nothing is sent, and the views keep whatever they currently show.
        if(Utils.checkNetAndToast()){
            RequestDataUtil requestDataUtil = new RequestDataUtil(activity);
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            requestDataUtil.requestNew("/Profile/index", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String response) {
                    LogUtil.i("response.body().string():"+response);
                    int status = GsonUtil.getStatus(response);
                    if(status==1){
                        // fillView4SP expects avatar, nickname and signature at the top level of
                        // what is stored here.
                        String userInfo = GsonUtil.getObjData(response);
                        // cached for 7 days
                        aCache.put(String.format("user_info_uid_%s",uid), userInfo,CacheParam.CACHE_TIME_USER);
                        // Re-reading from the cache instead of parsing userInfo directly gives a
                        // cache hit and a fresh fetch the same parsing path.
                        fillView4SP();
                    }else{
                        String errorMessage = GsonUtil.getInfo(response);
                        // String concatenation turns a null message into the text "null" rather
                        // than passing null on.
                        Utils.showToastSafe(""+errorMessage);
                    }
                }
            }, "GET");

        }
    }
    /**
     * All three fields are read before any view changes, so a missing key throws JSONException and
     * leaves the screen untouched. For example, an entry without "signature" shows neither the
     * avatar nor the nickname. On success it also switches to the logged-in row.
     */
    private void fillView4SP() {
        String info_str = aCache.getAsString(String.format("user_info_uid_%s",uid));
        LogUtil.e("info_str"+info_str);
        try {
            JSONObject userinfo = new JSONObject(info_str);
            String avatar = userinfo.getString("avatar");
            String nickname = userinfo.getString("nickname");
            String signature = userinfo.getString("signature");
            // ImageLoader loads the avatar URL into imageView asynchronously.
            ImageLoader.getInstance().displayImage(avatar, imageView);
            textView1.setText(nickname);
            textView2.setText(signature);
            user_linear2.setVisibility(View.GONE);
            user_linear3.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads an unread count from the top-level "num" field rather than from "data" and toggles
     * only the message badge. A failed status hides that badge and toasts the server's message.
     */
    private void getNotReadMsgNum() {
        if (Utils.checkNetAndToast()) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            RequestDataUtil  requestDataUtil = new RequestDataUtil(activity);
            requestDataUtil.requestNew("/index/noreadnum", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String response) {
                    LogUtil.i("response.body().string():"+response);
                    int status = GsonUtil.getStatus(response);
                    if(status==1){
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            int num = jsonObject.getInt("num");
                            if(num>0){
                                msgImage.setVisibility(View.VISIBLE);//消息
                            }else{
                                msgImage.setVisibility(View.GONE);//消息
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        msgImage.setVisibility(View.GONE);//消息
                        String errorMessage = GsonUtil.getInfo(response);
                        Utils.showToastSafe(""+errorMessage);
                    }
                }
            }, "GET");
        }
    }
    /**
     * Called from onResume for logged-in users. data.mes_num drives the message badge and
     * data.video_mes_num the question badge; a count of 0 or less hides the matching badge.
     */
    private void getNotMsgNum() {
        if (Utils.checkNetAndToast()) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));

            RequestDataUtil  requestDataUtil = new RequestDataUtil(activity);
            requestDataUtil.requestNew("/Message/detectMes", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String response) {
                    LogUtil.i("response.body().string():"+response);
                    int status = GsonUtil.getStatus(response);
                    if(status==1){
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            JSONObject info = jsonObject.getJSONObject("data");
                            int mes_num = info.getInt("mes_num");
                            int video_mes_num = info.getInt("video_mes_num");
                            // The value is discarded, but if total_num is absent this getInt
                            // throws before either badge is updated.
                            info.getInt("total_num");
                            if(mes_num>0){
                                msgImage.setVisibility(View.VISIBLE);//消息
                            }else{
                                msgImage.setVisibility(View.GONE);//消息
                            }
                            if(video_mes_num>0){
                                questionImage.setVisibility(View.VISIBLE);//视频
                            }else{
                                questionImage.setVisibility(View.GONE);//视频
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // On a failed status only the message badge is hidden; the question badge
                        // keeps its previous visibility.
                        msgImage.setVisibility(View.GONE);//消息
                        String errorMessage = GsonUtil.getInfo(response);
                        Utils.showToastSafe(""+errorMessage);
                    }
                }
            }, "GET");
        }
    }
}
