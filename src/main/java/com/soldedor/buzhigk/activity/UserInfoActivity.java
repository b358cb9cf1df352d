/*
 * Shows the signed-in user's profile and lets them replace their avatar or log out. Each onResume
 * reads the user id from ACache and fetches /Profile/index. A successful reply is stored under
 * user_info_uid_<uid>, and fillView4SP reads the fields back from that cache entry into the views,
 * so the cache sits between the network and the screen. Tapping the avatar opens a reused bottom
 * popup. After the permission check grants, the camera or album choice leads through
 * onActivityResult to a 200x200 crop, and the cropped bitmap is then shown, saved locally and
 * uploaded to /Profile/avatar. The shared avatarUri field carries the image location from one
 * activity result to the next.
 */
package com.soldedor.buzhigk.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.application.CacheParam;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.ImageUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.PermissionUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.RequestHelper;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息页
 */
@ActivityLayoutInject(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {
    /**
     * Fields marked ViewInject are never assigned in this class; their values come from the
     * injection keyed by each resource id.
     */
    @ViewInject(R.id.user_setting_imageview)
    private ImageView imageView;
    @ViewInject(R.id.user_setting_linear1)
    private LinearLayout user_setting_linear1;
    @ViewInject(R.id.user_setting_linear2)
    private LinearLayout user_setting_linear2;
    @ViewInject(R.id.user_setting_linear3)
    private LinearLayout user_setting_linear3;
    @ViewInject(R.id.user_setting_linear6)
    private LinearLayout user_setting_linear6;
    @ViewInject(R.id.user_setting_linear7)
    private LinearLayout user_setting_linear7;
    @ViewInject(R.id.user_setting_linear8)
    private LinearLayout user_setting_linear8;
    @ViewInject(R.id.user_setting_textview1)
    private TextView textView1;
    @ViewInject(R.id.user_setting_textview2)
    private TextView textView2;
    @ViewInject(R.id.user_setting_textview3)
    private TextView textView3;
    @ViewInject(R.id.user_setting_textview6)
    private TextView textView6;
    @ViewInject(R.id.user_setting_textview7)
    private TextView textView7;
    @ViewInject(R.id.user_setting_textview8)
    private TextView textView8;
    @ViewInject(R.id.user_login_out)
    private Button login_out;
    @ViewInject(R.id.ll_root)
    private LinearLayout ll_root;
    //头部title
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    private String TAG = "UserInfoActivity";
    /**
     * Obtained in onResume, so it is null before the first onResume; both network callbacks and
     * fillView4SP read it.
     */
    private ACache aCache;
    /**
     * Read from the cache on each onResume and sent as the uid parameter of both requests; it also
     * forms the cache key user_info_uid_<uid>.
     */
    private int uid;

    /**
     * Request codes for startActivityForResult: the album pick returns with SMALL_PICTURE and its
     * crop with CHOOSE_SMALL_PICTURE, while the camera returns with CAMERA_PICTURE and its crop
     * with CHOOSE_CAMERA_PICTURE.
     */
    private static final int CHOOSE_SMALL_PICTURE = 11;
    private static final int SMALL_PICTURE = 10;
    private static final int CAMERA_PICTURE = 12;
    private static final int CHOOSE_CAMERA_PICTURE = 13;

    /**
     * Built on the first showTypeDialog call and reused afterwards, so its listeners are attached
     * only once.
     */
    private PopupWindow pop;
    /**
     * Location of the image in flight: set to a new photo URI before the camera starts, replaced
     * by any URI a result returns, and cleared once a cropped bitmap has been decoded.
     */
    private Uri avatarUri;
    /**
     * Set to 2 for the camera request and 1 for the album request at the moment the permission
     * check is started.
     */
    private int permissionCode;
    /**
     * Holds the isStartSet flag last passed to a denial callback; both the camera and album
     * listeners write it.
     */
    private final AtomicBoolean isSet = new AtomicBoolean(false);

    /**
     * Header and listeners are set up here once, while the user id and profile are loaded in
     * onResume so they are refreshed whenever the screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader();
        initView();
    }

    /**
     * requestData(true) skips the cache check, so every resume goes to the network; the reply is
     * still written to the cache and read back to fill the views.
     */
    @Override
    protected void onResume() {
        super.onResume();
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        requestData(true);
    }

    /**
     * The avatar and the logout button route to this activity's onClick; the profile rows are
     * registered separately in init.
     */
    private void initView() {
        login_out.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    /**
     * 图片来源
     */
    private void showTypeDialog() {
        // Lazy creation: later calls skip this block and only show the existing popup again.
        if (pop == null) {
            // MATCH_PARENT for both sizes, so the popup covers the screen and its
            // half-transparent background dims everything behind it.
            pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_photo, (ViewGroup) getWindow().getDecorView(), false);
            pop.setContentView(view);
            // Focusable lets the popup receive key events such as back, and outside touches are
            // allowed to dismiss it.
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);
            pop.setBackgroundDrawable(new ColorDrawable(Utils.getColor(R.color.fiftyAlphaBlack)));
            TextView tv_album = view.findViewById(R.id.tv_album);
            TextView tv_camera = view.findViewById(R.id.tv_camera);
            TextView tv_avatar_cancel = view.findViewById(R.id.tv_avatar_cancel);
            tv_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE. openCamera
                    // runs only from grant, and on denial the toast appears only when isStartSet
                    // is false.
                    PermissionUtil.checkSelfPermission(UserInfoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode = 2, new PermissionUtil.OnPermissionListener() {
                        @Override
                        public void grant() {
                            openCamera();
                        }

                        @Override
                        public void denial(boolean isStartSet) {
                            isSet.set(isStartSet);
                            if (!isStartSet) {
                                Utils.showToast(R.string.permission_denial_prompt);
                            }
                        }
                    });
                    // The popup closes as soon as the check is started, whatever the permission
                    // outcome turns out to be.
                    pop.dismiss();
                }
            });

            tv_album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album path asks only for WRITE_EXTERNAL_STORAGE before openAlbum.
                    PermissionUtil.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCode = 1, new PermissionUtil.OnPermissionListener() {
                        @Override
                        public void grant() {
                            LogUtil.e(TAG + "-----grant---");
                            openAlbum();
                        }

                        @Override
                        public void denial(boolean isStartSet) {
                            isSet.set(isStartSet);
                            if (!isStartSet) {
                                Utils.showToast(R.string.permission_denial_prompt);
                            }
                        }
                    });
                    pop.dismiss();
                }
            });

            tv_avatar_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                }
            });
            // Tapping view_occupy only closes the popup, the same as the cancel text.
            view.findViewById(R.id.view_occupy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                }
            });
        }
        // Anchored to ll_root at the bottom with no offset; pop is non-null here because of the
        // block above.
        pop.showAtLocation(ll_root, Gravity.BOTTOM, 0, 0);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The new URI is stored before launch because the capture intent writes the photo there,
        // and a camera given EXTRA_OUTPUT may return no data URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri = ImageUtil.createPhotoUri());
        startActivityForResult(intent, CAMERA_PICTURE);
    }

    private void openAlbum() {
        // The intent from clipSmallBitmap comes back with SMALL_PICTURE, which leads to the crop
        // step.
        startActivityForResult(ImageUtil.clipSmallBitmap(), SMALL_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled pick or crop changes nothing,
        // including avatarUri.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case SMALL_PICTURE:
                    // A URI returned by the picker replaces avatarUri. If none is returned, the
                    // earlier value is kept, and when that is null the failure toast is shown
                    // instead of cropping.
                    if (data != null && data.getData() != null) avatarUri = data.getData();
                    LogUtil.e("avatarUri:" + avatarUri);
                    if (avatarUri == null) Utils.showToast("很抱歉,获取图片失败");
                    else
                        startActivityForResult(ImageUtil.cropImageUri(avatarUri, 200, 200), CHOOSE_SMALL_PICTURE);
                    break;
                case CHOOSE_CAMERA_PICTURE:
                    Bitmap bitmap;
                    // Decodes the image at avatarUri, the URI handed to the crop intent;
                    // try-with-resources closes the stream.
                    try (InputStream in = getContentResolver().openInputStream(avatarUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                        // Cleared only after the stream opened, so an IOException from
                        // openInputStream leaves avatarUri set and shows no toast.
                        avatarUri = null;
                        if (bitmap == null) Utils.showToast("很抱歉,切图失败");
                        else {
                            imageView.setImageBitmap(bitmap);
                            // The bitmap is saved locally before the upload because
                            // requestUploadAvatar sends the file at ImageUtil.AVATAR_PATH, not the
                            // bitmap itself.
                            ImageUtil.saveAvatarBitmap2Locale(bitmap);
                            requestUploadAvatar();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case CAMERA_PICTURE:
                    // When the camera result carries no URI, the avatarUri set in openCamera is
                    // the one that gets cropped.
                    if (data != null && data.getData() != null) avatarUri = data.getData();
                    LogUtil.e("avatarUri:" + avatarUri);
                    if (avatarUri == null) Utils.showToast("很抱歉,获取图片失败");
                    else
                        startActivityForResult(ImageUtil.cropImageUri(avatarUri, 200, 200), CHOOSE_CAMERA_PICTURE);
                    break;
                case CHOOSE_SMALL_PICTURE:
                    Bitmap bitmap1;
                    // Same decode, display, save and upload steps as the camera crop branch above.
                    try (InputStream in = getContentResolver().openInputStream(avatarUri)) {
                        bitmap1 = BitmapFactory.decodeStream(in);
                        avatarUri = null;
                        if (bitmap1 == null) Utils.showToast("很抱歉,切图失败");
                        else {
                            imageView.setImageBitmap(bitmap1);
                            ImageUtil.saveAvatarBitmap2Locale(bitmap1);
                            requestUploadAvatar();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
    }

    @SuppressWarnings("unchecked")
    private void requestUploadAvatar() {
        // Without a network no upload happens, and the new avatar is only shown and saved locally.
        if (Utils.checkNetAndToast()) {
            Map<String, String> uploadParams = new HashMap<>();
            uploadParams.put("uid", String.valueOf(uid));
            RequestHelper.uploadRequest(uploadParams, "/Profile/avatar", ImageUtil.AVATAR_PATH, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed call is only logged; no toast is shown and the cache is left alone.
                    LogUtil.i("onFailure:" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    LogUtil.e("result:" + result);
                    int status = GsonUtil.getStatus(result);
                    String info = GsonUtil.getInfo(result);
                    // On status 1 the profile cache entry is overwritten with an empty string,
                    // which hasStringCache reports as absent, so a cache-first load fetches again.
                    // The server's info message is shown in both branches.
                    if (status == 1) {
                        aCache.put(String.format("user_info_uid_%s", uid), "");
                        Utils.showToastSafe(info);
                    } else Utils.showToastSafe(info);
                }
            });
        }
    }


    private void initHeader() {
        // Shows the back area and hides the right icon; tapping the left area closes the screen.
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        meta_title.setText("个人资料");
    }

    /**
     * With refresh true the network is always used. Otherwise the cached profile is drawn if
     * present, and the network is used only when the entry is missing or empty.
     */
    private void requestData(boolean refresh) {
        if (refresh) {
            request();
        } else {
            boolean hasCache = hasStringCache(String.format("user_info_uid_%s", uid));
            if (hasCache) {
                fillView4SP();
            } else {
                request();
            }
        }
    }


    /**
     * Skipped entirely when there is no network, so the views keep whatever they already show.
     */
    private void request() {
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(UserInfoActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            requestDataUtil.requestNew("/Profile/index", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        String userInfo = GsonUtil.getObjData(result);
                        // 缓存7天
                        aCache.put(String.format("user_info_uid_%s", uid), userInfo, CacheParam.CACHE_TIME_USER);
                        // The views are filled from the entry just cached rather than from the
                        // reply, so fillView4SP is the single place that parses profile JSON.
                        fillView4SP();
                    } else {
                        String errorMessage = GsonUtil.getInfo(result);
                        // Concatenating with an empty string turns a null message into the text
                        // "null" instead of passing null on.
                        Utils.showToastSafe("" + errorMessage);
                    }
                }
            }, "GET");
        }
    }


    /**
     * A missing entry and an empty string both count as no cache.
     */
    private boolean hasStringCache(String key) {
        String cache_str = aCache.getAsString(key);
        return !TextUtils.isEmpty(cache_str);
    }


    /**
     * Handles taps from the listeners set in initView and init. The id, email and phone rows only
     * show a toast that they cannot be changed, while the nickname row shows a one-change toast
     * and then opens InfoEditActivity with a title extra.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_setting_linear2: {
                Toast.makeText(this, "用户id不能修改", Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.user_setting_linear3: {
                Toast.makeText(this, "昵称只能修改一次", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, InfoEditActivity.class);
                intent.putExtra("meta_title", "修改昵称");
                startActivity(intent);
                break;
            }
            case R.id.user_setting_linear6: {
                Toast.makeText(this, "邮箱不能修改", Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.user_setting_linear7: {
                Toast.makeText(this, "手机号不能修改", Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.user_setting_linear8: {
                Intent intent = new Intent(this, EditSignActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.user_setting_imageview: {
                showTypeDialog();
                break;
            }
            case R.id.user_login_out: {
                login_out();
                break;
            }

        }
    }

    /**
     * Registers the six profile rows with this activity's onClick.
     */
    @Override
    protected void init() {
        user_setting_linear1.setOnClickListener(this);
        user_setting_linear2.setOnClickListener(this);
        user_setting_linear3.setOnClickListener(this);
        user_setting_linear6.setOnClickListener(this);
        user_setting_linear7.setOnClickListener(this);
        user_setting_linear8.setOnClickListener(this);
    }

    private void fillView4SP() {
        // Reads back the entry written by request. Every getString and getInt runs before the
        // first setText, so one missing key throws JSONException and leaves every view unchanged.
        String userinfo_str = aCache.getAsString(String.format("user_info_uid_%s", uid));
        Log.e(TAG, userinfo_str);
        try {
            JSONObject userinfo = new JSONObject(userinfo_str);
            String avatar = userinfo.getString("avatar");
            // This local uid shadows the field, so the id shown is the one from the server reply.
            int uid = userinfo.getInt("uid");
            String nickname = userinfo.getString("nickname");
            String email = userinfo.getString("email");
            String mobile = userinfo.getString("mobile");
            String signature = userinfo.getString("signature");
            // The avatar is loaded from its URL string through the Universal Image Loader
            // singleton.
            ImageLoader.getInstance().displayImage(avatar, imageView);
            textView2.setText(String.valueOf(uid));
            textView3.setText(nickname);
            textView8.setText(signature);
            textView6.setText(email);
            textView7.setText(mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //退出登录
    public void login_out() {
        // finish only marks the activity to close, so the cache clearing and the MainActivity
        // launch below still run.
        finish();
        Utils.clear_user_cache(aCache);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

}
