/*
 * Records audio while a button is held down, showing a popup with a microphone icon and the
 * elapsed time. onCreate asks for the record-audio permission, builds the popup, and hands
 * recording to AudioRecoderUtils with a save folder. That helper reports progress through a
 * listener, which moves the icon level and updates the time text, and it reports the saved file
 * path when recording ends. Pressing the button shows the popup and starts recording; lifting or
 * cancelling the touch stops recording and hides the popup. If the permission result is not a
 * grant, the activity closes.
 */
package com.soldedor.buzhigk.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.audio.AudioRecoderUtils;
import com.soldedor.buzhigk.util.audio.PopupWindowFactory;
import com.soldedor.buzhigk.util.audio.TimeUtils;

public class AudioActivity extends BaseActivity {

    private MediaRecorder mRecorder = null;
    private String TAG= "AudioActivity";
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private boolean permissionToRecordAccepted = false;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};
    private ImageView mImageView ;
    private TextView mTextView;
    private Button mButton;
    private AudioRecoderUtils mAudioRecoderUtils;


    @Override
    protected void init() {

    }

    /**
     * Runs after the permission dialog. Only request code 200 updates the flag. A denied answer or
     * an empty result array (the dialog was dismissed) leaves it false, and the activity then
     * closes. Any other request code leaves the flag as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_RECORD_AUDIO_PERMISSION:
                permissionToRecordAccepted  = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        if (!permissionToRecordAccepted ) finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request is asynchronous, so the layout and listeners below are set up before the
        // user answers. The answer arrives later in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);

        setContentView(R.layout.activity_audio);

        final RelativeLayout rl = findViewById(R.id.rl);
        mButton = findViewById(R.id.button);

        View view = View.inflate(this, R.layout.layout_microphone, null);
        final PopupWindowFactory mPop = new PopupWindowFactory(this, view);

         mImageView = view.findViewById(R.id.iv_recording_icon);
         mTextView = view.findViewById(R.id.tv_recording_time);

        //设置录制音频的保存路径
        String path = Environment.getExternalStorageDirectory() + "/record2";
        LogUtil.e(TAG + "===path===" + path);
        mAudioRecoderUtils = new AudioRecoderUtils(path);

        //录音回调
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            //录音中....db为声音分贝，time为录音时长
            @Override
            public void onUpdate(double db, long time) {
                LogUtil.e(TAG + "===onUpdate===");
                //根据分贝值来设置录音时话筒图标的上下波动
                mImageView.getDrawable().setLevel((int) (3000 + 6000 * db / 100));
                mTextView.setText(TimeUtils.long2String(time));
            }

            //录音结束，filePath为保存路径
            @Override
            public void onStop(String filePath) {
                LogUtil.e(TAG + "===onStop===");
                Toast.makeText(AudioActivity.this, "录音保存在：" + filePath, Toast.LENGTH_SHORT).show();
                // Resets the shown duration to zero so the next recording starts from a clean
                // display.
                mTextView.setText(TimeUtils.long2String(0L));
            }
        });

        // The try covers only registering the listener; the touch handling itself runs later,
        // outside it.
        try {
            //语音消息按钮触摸事件
        mButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.e("========1");
                switch (event.getAction()) {
                    //按住事件发生后执行代码的区域
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.e("========2");
                        mPop.showAtLocation(rl, Gravity.CENTER, 0, 0);
                        mButton.setText("松开保存");
                        mAudioRecoderUtils.startRecord();
                        break;
                    //松开事件发生后执行代码的区域; a cancelled gesture ends the recording the same way
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        LogUtil.e("========3");

                        mAudioRecoderUtils.stopRecord();

                        mPop.dismiss();
                        mButton.setText("按住说话");
                        break;
                }
                // Returning true consumes the gesture. Without it on ACTION_DOWN, the view would
                // not receive the later UP or CANCEL events, and the recording would never be
                // stopped.
                return true;
            }
        });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
