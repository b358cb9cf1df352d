/*
 * Receives the results the WeChat SDK delivers to this activity and turns an authorization code
 * into a server login or registration. onCreate and onNewIntent hand the intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp. For a successful SendAuth response, the
 * state string picks register or requestLogin. Each of those posts the code through
 * RequestDataUtil and, on success, caches the returned uid in ACache before opening MainActivity.
 * A separate login method does similar work with a GET through RequestHelper and numeric status
 * codes. Failures surface as toasts, some routed through the handler, which also finishes the
 * activity.
 */
package com.soldedor.buzhigk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.LoginActivity;
import com.soldedor.buzhigk.activity.MainActivity;
import com.soldedor.buzhigk.activity.RegisterOneActivity;
import com.soldedor.buzhigk.application.CacheParam;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.RequestHelper;
import com.soldedor.buzhigk.util.SPUserInfoUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity
  extends Activity
  implements IWXAPIEventHandler
{
  /**
   * Message codes for the handler: 0 and 1 share the network-error toast and finish, while 2 also
   * shows msg.arg1 as the status.
   */
  private static final int REQUEST_ACCESS_TOKEN_FAILURE = 0;
  private static final int REQUEST_LOGIN_FAILURE = 1;
  private static final int REQUEST_LOGIN_STATUS_FAILURE = 2;
  /**
   * Assigned in onCreate; the login, register and requestLogin success paths all store the user id
   * here under user_info_uid, with CacheParam.CACHE_TIME_USER as its lifetime.
   */
  private ACache aCache;
  /**
   * Created in onCreate and reused by onNewIntent, so it exists before any later intent is
   * handled.
   */
  private IWXAPI api;
  private Button checkBtn;
  private Button favButton;
  private Button gotoBtn;
  private Button launchBtn;
  private String TAG = "WXEntryActivity";
  /**
   * Handler(Callback) binds to the Looper of the thread that builds the activity, so messages sent
   * from network callbacks run there; returning false lets Handler.handleMessage run too.
   */
  private Handler handler = new Handler(new Handler.Callback()
  {
    @Override
    public boolean handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case REQUEST_ACCESS_TOKEN_FAILURE:
      case REQUEST_LOGIN_FAILURE:
        Utils.showToast("请求失败,请检查你的网络");
        WXEntryActivity.this.finish();
        break;
      case REQUEST_LOGIN_STATUS_FAILURE:
        // arg1 must be set by the sender; an unset Message.arg1 shows 0.
        Utils.showToast("请求失败,错误码为:" + msg.arg1);
        WXEntryActivity.this.finish();
        break;
      default:
        break;
      }
      return false;
    }
  });
  private Button payBtn;
  private Button regBtn;

  /**
   * Sends the code as a GET to login/weixin via RequestHelper and branches on the status field of
   * the JSON body. The code is saved under WEIXIN_CODE before the request, so it stays stored even
   * if the request fails.
   */
  private void login(String code)
  {
    Map<String, String> params = new HashMap<>();
    params.put("code", code);
    LogUtil.e(this.TAG + "===code received====");
    SPUserInfoUtil.putString("WEIXIN_CODE", code);
    RequestHelper.getInstance().baseGetRequest(params, "login/weixin", new Callback()
    {
      @Override
      public void onFailure(Call call, IOException e)
      {
        Utils.showToastSafe(R.string.request_on_failure);
      }

      @Override
      public void onResponse(Call call, Response response)
        throws IOException
      {
        // OkHttp's string() reads the whole body and closes it, so it can be read only once per
        // response.
        String result = response.body().string();
        LogUtil.e(WXEntryActivity.this.TAG + "===result====" + result);
        try
        {
          JSONObject object = new JSONObject(result);
          int status = object.getInt("status");
          // A status outside 200, 201 and 202 returns silently and leaves the activity open. Only
          // 202 breaks out of the switch, so it alone reaches the toast and RegisterOneActivity
          // below.
          switch (status)
          {
          default:
            return;
          case 200:
            // The id is read as an int from userid and stored as a string, whereas requestLogin
            // reads data.uid as a string.
            JSONObject data = object.getJSONObject("data");
            // cached for seven days
            WXEntryActivity.this.aCache.put("user_info_uid", String.valueOf(data.getInt("userid")), CacheParam.CACHE_TIME_USER);
            WXEntryActivity.this.aCache.put("user_login_info", data.toString(), CacheParam.CACHE_TIME_USER);
            WXEntryActivity.this.startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
            return;
          case 201:
            Utils.showToastSafe("未注册，请先注册！");
            WXEntryActivity.this.finish();
            return;
          case 202:
          }
          Utils.showToastSafe("未注册，请先注册！");
          WXEntryActivity.this.startActivity(new Intent(WXEntryActivity.this, RegisterOneActivity.class));
          return;
        }
        catch (JSONException e)
        {
          // A malformed body is only logged: there is no toast and no finish.
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Posts the code plus whatever values SPUserInfoUtil holds under WEIXIN_MOBILE and WEIXIN_QQ to
   * /Register/add. A null or empty result does nothing.
   */
  private void register(String code)
  {
    String mobile = SPUserInfoUtil.getString("WEIXIN_MOBILE");
    String qq = SPUserInfoUtil.getString("WEIXIN_QQ");
    Map<String, String> params = new HashMap<>();
    LogUtil.e(this.TAG + "mobile=" + mobile + "qq=" + qq);
    params.put("code", code);
    params.put("mobile", mobile);
    params.put("qq", qq);
    new RequestDataUtil(this).requestNew("/Register/add", params, new RequestDataUtil.RequestCallback()
    {
      @Override
      public void requestData(String result)
      {
        LogUtil.e(WXEntryActivity.this.TAG + " register  result  " + result);
        if (!TextUtils.isEmpty(result))
        {
          try
          {
            JSONObject obj = new JSONObject(result);
            int status = obj.getInt("status");
            String info = obj.getString("info");
            // On status 1, the server's info is shown, only the uid is cached and MainActivity
            // opens. Any other status shows info and opens LoginActivity; neither path finishes
            // this activity.
            if (status == 1)
            {
              Utils.showToastSafe(info);
              String uid = obj.getJSONObject("data").getString("uid");
              // Only the uid is cached here, not user_login_info.
              WXEntryActivity.this.aCache.put("user_info_uid", uid, CacheParam.CACHE_TIME_USER);
              Intent mainIntent = new Intent(WXEntryActivity.this, MainActivity.class);
              WXEntryActivity.this.startActivity(mainIntent);
              return;
            }
            Utils.showToastSafe(info);
            Intent loginIntent = new Intent(WXEntryActivity.this, LoginActivity.class);
            WXEntryActivity.this.startActivity(loginIntent);
            return;
          }
          catch (JSONException e)
          {
            e.printStackTrace();
            // A parse failure goes through the handler, which shows the network-error toast and
            // finishes the activity.
            WXEntryActivity.this.handler.sendEmptyMessage(REQUEST_LOGIN_FAILURE);
          }
        }
      }
    }
    , "POST");
  }

  /**
   * Posts the code to /Login/weixin. On status 1 it caches both the uid and the whole data object,
   * then opens MainActivity; otherwise it shows info as a toast.
   */
  private void requestLogin(String code)
  {
    RequestDataUtil requestDataUtil = new RequestDataUtil(this);
    Map<String, String> params = new HashMap<>();
    params.put("code", code);
    requestDataUtil.requestNew("/Login/weixin", params, new RequestDataUtil.RequestCallback()
    {
      @Override
      public void requestData(String result)
      {
        LogUtil.e(WXEntryActivity.this.TAG + "--------" + result);
        // A null or empty result is ignored, and the activity stays open.
        if ((result != null) && (!result.equals("")))
        {
          // finish comes before parsing, so any non-empty result closes this entry activity;
          // startActivity below still works on a finishing activity.
          WXEntryActivity.this.finish();
          try
          {
            JSONObject object = new JSONObject(result);
            int status = object.getInt("status");
            String info = object.getString("info");
            if (status == 1)
            {
              JSONObject data = object.getJSONObject("data");
              WXEntryActivity.this.aCache.put("user_info_uid", data.getString("uid"), CacheParam.CACHE_TIME_USER);
              WXEntryActivity.this.aCache.put("user_login_info", data.toString(), CacheParam.CACHE_TIME_USER);
              Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
              WXEntryActivity.this.startActivity(intent);
            }
            else
            {
              Toast.makeText(WXEntryActivity.this, info, Toast.LENGTH_SHORT).show();
            }
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    , "POST");
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    LogUtil.e(this.TAG + "====onCreate:=1===");
    // The false argument turns off the SDK's signature check.
    this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
    LogUtil.e(this.TAG + "====onCreate:=2===");
    // handleIntent calls onReq or onResp on this activity when the intent carries a WeChat
    // message.
    this.api.handleIntent(getIntent(), this);
    this.aCache = ACache.get(this);
    LogUtil.e(this.TAG + "====onCreate:=3===" + this.api.toString());
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // setIntent keeps getIntent in step with the newest delivery before it is handed to the SDK.
    setIntent(intent);
    this.api.handleIntent(intent, this);
    LogUtil.e(this.TAG + "====onNewIntent:====");
  }

  @Override
  public void onReq(BaseReq req)
  {
    // Requests from WeChat are only logged, and their openId is shown as a toast; no request type
    // gets its own handling.
    LogUtil.e(this.TAG + "req   openid = " + req.openId);
    Utils.showToastSafe(req.openId);
    switch (req.getType())
    {
    default:
      LogUtil.e(this.TAG + "====onReq:====");
    }
  }

  @Override
  public void onResp(BaseResp resp)
  {
    LogUtil.e(this.TAG + "===onResp:" + resp);
    // Only auth results and share results are acted on; any other response type is just logged.
    if ((resp instanceof SendAuth.Resp))
    {
      LogUtil.e(this.TAG + "===resp.errCode:" + resp.errCode);
      // -4 and -2 are the SDK's auth-denied and user-cancel codes, and both end with a toast and
      // finish. Any other non-zero code returns and leaves the activity open.
      switch (resp.errCode)
      {
      case -4:
        Utils.showToast("用户拒绝授权");
        finish();
        return;
      case -2:
        Utils.showToast("用户取消");
        finish();
        return;
      case 0:
      {
        String code = ((SendAuth.Resp)resp).code;
        String state = ((SendAuth.Resp)resp).state;
        LogUtil.e("onResp -code received");
        LogUtil.e("onResp -state:" + state);
        Utils.showToastSafe(code);
        // the state set on the auth request tells registration from login
        switch (state)
        {
        case "wechat_sdk_demo_register":
          register(code);
          return;
        case "wechat_sdk_demo_login":
          requestLogin(code);
          return;
        // An unrecognised state sends no request and does not finish.
        default:
          return;
        }
      }
      default:
        return;
      }
    }
    if ((resp instanceof SendMessageToWX.Resp))
    {
      switch (resp.errCode)
      {
      case -4:
        Utils.showToast("用户拒绝授权");
        break;
      case -2:
        Utils.showToast("用户取消");
        break;
      default:
        break;
      }
      // Share results always finish the activity, whatever their code.
      finish();
    }
  }
}
