/*
 * Shows live camera video through the shared HardWareProtocol. Each onStart sets up P2P direct
 * mode, attaches the video to a layout and starts video; onStop stops video and destroys P2P.
 * While the screen is resumed, a Timer passes videoHandler to the hardware API's checkVideo. A
 * message with what 0 shows a notice, opens MainActivity and closes this screen.
 */
package com.example.administrator.kfire.diantaolu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.hardware.HardWareProtocol;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Live view screen. Video runs from onStart to onStop, and while the screen is in front the
 * camera is checked every 2 seconds.
 */
public class VideoActivity extends AppBaseActivity {

    /**
     * Taken once in initObject, so every start, attach and stop call works on the same protocol
     * object.
     */
    private HardWareProtocol mHardWareProtocol;

    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitleView;
    private TextView mTipsView;
    private LinearLayout mVideoLl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_acitity);
        // 设置屏幕长亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
    }

    /**
     * initView must run before initListen, which sets listeners on the buttons it finds.
     * initObject must run before onStart calls initWork.
     */
    private void init() {
        getIntentMessage();
        initObject();
        initView();
        initListen();
    }

    public void getIntentMessage() {}

    /**
     * init Object
     */
    public void initObject(){
        mHardWareProtocol = DianTaoLuApplication.getInstance().mHardApi.mHardWareProtocol;
    }

    /**
     * init view
     */
    public void initView() {
        mLeftBtn = (Button)findViewById(R.id.btn_left);
        mRightBtn = (Button)findViewById(R.id.btn_right);
        mTitleView = (TextView)findViewById(R.id.tv_middle);
        mTipsView = (TextView)findViewById(R.id.tips);
        mVideoLl = (LinearLayout)findViewById(R.id.ll_video);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.GONE);
        mTitleView.setText("监控");
    }

    /**
     * init listen
     */
    public void initListen() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * init work
     */
    public void initWork() {
        // The order is P2P setup, then attaching mVideoLl as the video target, then VideoStart. It
        // runs at every onStart and pairs with VideoStop and DestroyP2p in onStop, so coming back
        // from the background sets everything up again.
        mHardWareProtocol.DirectModeInitP2p();
        mHardWareProtocol.addVideoView(mVideoLl);
        mHardWareProtocol.mPgLibLive.VideoStart();
    }

    Handler videoHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 0 leaves the screen; any other value is ignored.
            if (msg.what == 0) {
                NotificationUtil.showNotification("摄像头已被拔出");
                Intent intent = new Intent();
                intent.setClass(VideoActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        initWork();
    }

    @Override
    protected void onResume() {
        super.onResume();
            // A new Timer and task are built on every resume because a cancelled Timer cannot
            // schedule again. The first check runs after 2000 ms, then every 2000 ms.
            mCameraCheckTimer = new Timer();
            mCameraCheckTask = new TimerTask(){
                public void run() {
                    DianTaoLuApplication.getInstance().mHardApi.checkVideo(videoHandler);
                }
            };
            mCameraCheckTimer.schedule(mCameraCheckTask, 2000, 2000);
    }

    public TimerTask mCameraCheckTask;
    public Timer mCameraCheckTimer;
    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops all future checks and ends the timer thread; the next onResume creates
        // a fresh Timer.
        mCameraCheckTimer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHardWareProtocol.mPgLibLive.VideoStop();
        mHardWareProtocol.DestroyP2p();
    }

}
