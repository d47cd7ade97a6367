/*
 * Drives the main screen of a networked heating device: it draws device state in a round gauge,
 * sends power, heat, ring, mode and shut-off timer commands through the shared
 * DianTaoLuApplication.mHardApi, and guides a first-time user through putting the device on a
 * router. Two timers started in onResume post to handlers on the main thread: one redraws every
 * second, and the other asks for device status every ten seconds while connected, with replies
 * routed back to mUiRefreshHandle. First setup is a chain of steps: showConnectP2p, connectP2p,
 * connectWifi, mInitP2pHandler, mGetStatusHandler and getSampleDev. Each step hands off to the
 * next by a callback or a delayed message. An intent carrying an alarm id opens a prompt that can
 * start a stored preset through autoDo.
 */
package com.example.administrator.kfire.diantaolu.ui;

import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.Alarm;
import com.example.administrator.kfire.diantaolu.database.DbManager;
import com.example.administrator.kfire.diantaolu.hardware.HardApi;
import com.example.administrator.kfire.diantaolu.hardware.HardStatus;
import com.example.administrator.kfire.diantaolu.hardware.SocketCallback;
import com.example.administrator.kfire.diantaolu.hardware.WifiAdmin;
import com.example.administrator.kfire.diantaolu.manager.AppManager;
import com.example.administrator.kfire.diantaolu.manager.AppUpdateManage;
import com.example.administrator.kfire.diantaolu.manager.MenuManage;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.net.NetAdmin;
import com.example.administrator.kfire.diantaolu.ui.Setting.SettingActivity;
import com.example.administrator.kfire.diantaolu.ui.widget.ConnectDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.DurationDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.FireDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.LoadingProgress;
import com.example.administrator.kfire.diantaolu.ui.widget.ModeDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.RoundProgressBar;
import com.example.administrator.kfire.diantaolu.ui.widget.TipsDialog;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.PreferencesUtils;
import com.example.administrator.kfire.diantaolu.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppBaseActivity {
    private static final String TAG = "MainActivity";
    public int mDevConnectWifiWait = 0; //网络设备判断是否连接wifi的等待次数，超过100次未连接上则提示连接失败
    /**
     * Last alarm id taken from an intent by onNewIntent; 0 stands for an intent with no alarm,
     * because getIntExtra falls back to 0.
     */
    public int alarmId;
    /**
     * Both timers are built anew in each onResume and cancelled in onPause, because a cancelled
     * java.util.Timer cannot schedule tasks again.
     */
    public Timer mUiRefreshTimer, mStatusPollTimer;
    public TimerTask mUiRefreshTask, mStatusPollTask;
    private PreferencesUtils mPreferencesUtils;
    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitleView;
    private Button mVideoBtn;
    private Button mFireBtn;
    private Button mModeBtn;
    private Button mTimeBtn;
    private Button mBookBtn;
    private Button mMenuBtn;
    public RoundProgressBar mRoundProgressBar;
    private FireDialog mFireDialog;
    private ModeDialog mModeDialog;
    private DurationDialog mDurationDialog;
    private TipsDialog mTipDialog;
    private AppUpdateManage mAppUpdateManage;
    /**
     * Time of the back press that last showed the exit prompt. It starts at 0, so the first press
     * always prompts: the current time minus 0 is far beyond 2000 ms.
     */
    private long mExitTime;
    /**
     * Same object as DianTaoLuApplication.mHardApi.mHardStatus, cached in initObject and read by
     * every redraw and button check.
     */
    public HardStatus mHardStatus;
    public LoadingProgress mLoadingProgress;

    //开始连接的时间，用于判断连接超时
    private long beginTime = 0;
    // Set once "连接成功" has been shown, so the success branch runs at most once per activity.
    private boolean mConnectShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // init has to follow setContentView, since initView looks up its views in the inflated
        // activity_main layout.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUiRefreshTimer = new Timer();
        mStatusPollTimer = new Timer();
        mUiRefreshTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so it only posts a message; the handler was
                // created on the main thread and does the view work there.
                mUiRefreshHandle.sendEmptyMessage(0);
            }
        };
        mStatusPollTask = new TimerTask() {
            @Override
            public void run() {
                // No status request is sent while mP2pConnect is false, so refreshHardUi keeps
                // showing the disconnected face until the link comes back.
                if (DianTaoLuApplication.mHardApi.mHardWareProtocol.mP2pConnect) {
                    mHardRefreshHandle.sendEmptyMessage(0);
                }
            }
        };
        // The UI task first fires 2 s after resume and then every second. The poll task first
        // fires at 1 s and then every 10 s, so the first status request goes out one second before
        // the first redraw.
        mUiRefreshTimer.schedule(mUiRefreshTask, 2 * 1000, 1000);
        mStatusPollTimer.schedule(mStatusPollTask, 1 * 1000, 10 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLoadingProgress != null) {
            mLoadingProgress.progressDismiss();
        }
        // After both cancels no task posts messages until the next onResume builds new timers.
        mUiRefreshTimer.cancel();
        mStatusPollTimer.cancel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        alarmId = intent.getIntExtra("alarmId", 0);
        if (alarmId != 0) {
            // Same steps as handleAlarm, for an alarm intent delivered to an activity that is
            // already running.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//此处设置灭屏仍可以点亮显示
            Utils.playSound();
            showAlarmDialog(alarmId);
        }
    }

    /**
     * The order matters: initWork uses mPreferencesUtils and mLoadingProgress from initObject and
     * the views from initView, so it runs last.
     */
    private void init() {
        initScreenSize();
        getIntentMessage();
        initObject();
        initView();
        initListen();
        initWork();
    }

    private void initScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The display size is stored in static application fields so that other screens can read
        // it without measuring again.
        DianTaoLuApplication.SCREEN_WIDTH = displayMetrics.widthPixels;
        DianTaoLuApplication.SCREEN_HEIGHT = displayMetrics.heightPixels;
    }


    public void getIntentMessage() {

    }


    public void initObject() {
        mPreferencesUtils = new PreferencesUtils(this);
        mAppUpdateManage = AppUpdateManage.getInstance(this);
        // HardApi is created only when the static field is empty, so later activities share one
        // instance and its connection state.
        if (DianTaoLuApplication.mHardApi == null)
            DianTaoLuApplication.mHardApi = new HardApi(DianTaoLuApplication.getInstance());
        mHardStatus = DianTaoLuApplication.mHardApi.mHardStatus;
        // The title given here is a default. initWork and the connect dialog's OK button set
        // mTitle again before the dialog is shown.
        mLoadingProgress = new LoadingProgress(this, "连接中...");
    }

    public void initView() {
        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mTitleView = (TextView) findViewById(R.id.tv_middle);
        mVideoBtn = (Button) findViewById(R.id.btn_video);
        mFireBtn = (Button) findViewById(R.id.btn_fire);
        mModeBtn = (Button) findViewById(R.id.btn_way);
        mTimeBtn = (Button) findViewById(R.id.btn_time);
        mBookBtn = (Button) findViewById(R.id.btn_book);
        mMenuBtn = (Button) findViewById(R.id.btn_menu);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.round);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        mTitleView.setText("电陶炉");
    }

    public void initListen() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The power button toggles on the last known state. runStatus 0 sends openDevice
                // and any other value sends closeDevice. A nonzero error code blocks both, and so
                // does a missing link.
                if (!DianTaoLuApplication.mHardApi.mHardWareProtocol.mP2pConnect) {
                    NotificationUtil.showNotification("设备未连接");
                } else {
                    if (DianTaoLuApplication.mHardApi.mHardStatus.getErrCode() == 0) {
                        if (DianTaoLuApplication.mHardApi.mHardStatus.getRunStatus() == 0)
                            DianTaoLuApplication.mHardApi.openDevice(mUiRefreshHandle);
                        else
                            DianTaoLuApplication.mHardApi.closeDevice(mUiRefreshHandle);
                    } else {
                        NotificationUtil.showNotification("设备发生故障，暂时不可使用");
                    }
                }

            }
        });

        mVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DianTaoLuApplication.mHardApi.mHardWareProtocol.mP2pConnect) {
                    NotificationUtil.showNotification("当前设备未连接");
                } else {
                    openVideo();
                }
            }
        });

        mFireBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Heat changes need a running device. runStatus 0 is off and 1 is standby, and
                // both are refused with a hint.
                if (mHardStatus.getRunStatus() == 0) {
                    NotificationUtil.showNotification("请先开机");
                } else if (mHardStatus.getRunStatus() == 1) {
                    NotificationUtil.showNotification("待机状态请先选择模式启动电陶炉");
                } else {
                    showFireDialog();
                }
            }
        });

        mModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode only requires the power to be on, because choosing a mode is how standby
                // moves to running, as the hint on the heat button says.
                if (mHardStatus.getRunStatus() == 0) {
                    NotificationUtil.showNotification("请先开机");
                } else {
                    showModeDialog();
                }
            }
        });

        mTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHardStatus.getRunStatus() == 0) {
                    NotificationUtil.showNotification("请先开机");
                } else if (mHardStatus.getRunStatus() == 1) {
                    NotificationUtil.showNotification("待机状态请先选择模式启动电陶炉");
                } else {
                    // Like the heat button, the timer is refused both when the device is off and
                    // when it is in standby.
                    showTimeDialog();
                }
            }
        });

        mBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, BookAcitivity.class);
                startActivity(intent);
            }
        });

        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, MenuActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Chooses between two start paths. A user who has never finished setup waits 12 s for status
     * and may then get the connect dialog. A returning user sends the serial id and starts the
     * status exchange.
     */
    public void initWork() {
        //第一次进入
        handleAlarm(getIntent());
        //获取更新信息
        checkUpdate();
        // getFirstConnected becomes true only after getSampleDev gets a reply and calls
        // setFirstConnected.
        if (!mPreferencesUtils.getFirstConnected()) {
            mLoadingProgress.mTitle = "初始化中...";
            mLoadingProgress.showProgressDialog();
            //12秒之后还没有新的值，出现连接框
            mShowConnectP2pHandler.sendEmptyMessageDelayed(0, 12 * 1000);
        } else {
            // With no network, mP2pConnect is forced false, so the buttons and refreshHardUi treat
            // the device as disconnected.
            if (!NetAdmin.isNetworkAvailable(this)) {
                NotificationUtil.showNotification("当前网络不可用");
                DianTaoLuApplication.mHardApi.mHardWareProtocol.mP2pConnect = false;
            } else {
                mLoadingProgress.showProgressDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a worker thread because it is an HTTP call. The first 8 bytes of
                        // device_sn are sent as a hex string together with the user id.
                        DianTaoLuApplication.getInstance().getHttpApi().sendSerialId(DianTaoLuApplication.mUseInfo.getId(), Utils.byte2HexStr(DianTaoLuApplication.mHardApi.mHardWareProtocol.device_sn, 8));
                        //已经登录过Wifi
                        if (DianTaoLuApplication.mHardApi.mHardWareProtocol.is_setwifi && DianTaoLuApplication.mHardApi.mHardWareProtocol.mP2pConnect) {
                            // beginTime is set only on this path, so the 80 s timeout check in
                            // mUiRefreshHandle applies only to the returning-user start.
                            beginTime = System.currentTimeMillis();
                            mHardRefreshHandle.sendEmptyMessage(0);
                            SystemClock.sleep(2000);
                        } else {
                            // What 0 sends to mProgressHandler becomes progressDismiss on the main
                            // thread, since this code runs on the worker thread.
                            mProgressHandler.sendEmptyMessage(0);
                            NotificationUtil.showNotification("设备不在线");
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Handles the intent that started the activity. An intent without an alarmId extra gives 0 and
     * does nothing.
     */
    private void handleAlarm(Intent intent) {
        int alarmId = intent.getIntExtra("alarmId", 0);
        if (alarmId != 0) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//此处设置灭屏仍可以点亮显示
            Utils.playSound();
            showAlarmDialog(alarmId);
        }
    }

    /**
     * The dialog and its five listeners are built once and then reused. refresh runs before each
     * show so that the values match the current status.
     */
    public void showFireDialog() {
        if (mFireDialog == null) {
            mFireDialog = new FireDialog(this, "火力", "确定", "取消");
            mFireDialog.setBtnAddClickListener(new FireDialog.btnAddClickListener() {
                @Override
                public void btnAddClick(View view) {
                    // inOutStatus 0 selects the limits used with setMax(2200): steps of 20 up to
                    // 2200. Other values use steps of 10 up to 1100. For example, a strength of
                    // 2180 passes the check and sends +20, while 2200 is refused.
                    if (DianTaoLuApplication.mHardApi.mHardStatus.getInOutStatus() == 0) {
                        if (DianTaoLuApplication.mHardApi.mHardStatus.getStrong() >= 2200) {
                            NotificationUtil.showNotification("火力已最大");
                            return;
                        }
                        DianTaoLuApplication.mHardApi.addFire(20, mUiRefreshHandle);
                    } else {
                        if (DianTaoLuApplication.mHardApi.mHardStatus.getStrong() >= 1100) {
                            NotificationUtil.showNotification("单环状态火力已最大");
                            return;
                        }
                        DianTaoLuApplication.mHardApi.addFire(10, mUiRefreshHandle);
                    }
                    mFireDialog.refresh();
                }
            });
            mFireDialog.setBtnSubClickListener(new FireDialog.btnSubClickListener() {
                @Override
                public void btnSubClick(View view) {
                    // Lower limits mirror the upper ones: 200 with steps of 20 when inOutStatus is
                    // 0, and 100 with steps of 10 otherwise. For example, a strength of 220 is
                    // accepted and 200 is refused.
                    if (DianTaoLuApplication.mHardApi.mHardStatus.getInOutStatus() == 0) {
                        if (DianTaoLuApplication.mHardApi.mHardStatus.getStrong() <= 200) {
                            NotificationUtil.showNotification("双环状态火力已最小");
                            return;
                        }
                        DianTaoLuApplication.mHardApi.decFire(20, mUiRefreshHandle);
                    } else {
                        if (DianTaoLuApplication.mHardApi.mHardStatus.getStrong() <= 100) {
                            NotificationUtil.showNotification("单环状态火力已最小");
                            return;
                        }
                        DianTaoLuApplication.mHardApi.decFire(10, mUiRefreshHandle);
                    }
                    mFireDialog.refresh();
                }
            });
            mFireDialog.setBtnAllClickListener(new FireDialog.btnAllClickListener() {
                @Override
                public void btnAllClick(View view) {
                    // The three ring buttons send a command and then redraw from the status
                    // object; the values seen change once a reply updates that object.
                    DianTaoLuApplication.mHardApi.setAllRound(mUiRefreshHandle);
                    mFireDialog.refresh();
                }
            });
            mFireDialog.setBtnInClickListener(new FireDialog.btnInClickListener() {
                @Override
                public void btnInClick(View view) {
                    DianTaoLuApplication.mHardApi.setInRound(mUiRefreshHandle);
                    mFireDialog.refresh();
                }
            });
            mFireDialog.setBtnOutClickListener(new FireDialog.btnOutClickListener() {
                @Override
                public void btnOutClick(View view) {
                    DianTaoLuApplication.mHardApi.setOutRound(mUiRefreshHandle);
                    mFireDialog.refresh();
                }
            });
        }
        mFireDialog.refresh();
        mFireDialog.show();
    }

    public void showModeDialog() {
        if (mModeDialog == null) {
            mModeDialog = new ModeDialog(this, "模式");
            mModeDialog.setItemClickListen(new ModeDialog.onItemClickListener() {
                @Override
                public void onClickListener(String value) {
                    // Matches the label chosen in ModeDialog against six fixed strings. Any other
                    // label sends nothing, but the dialog still closes.
                    if (value.equals("火锅")) {
                        DianTaoLuApplication.mHardApi.setHuoGuoMode(mUiRefreshHandle);
                    } else if (value.equals("爆炒")) {
                        DianTaoLuApplication.mHardApi.setBaoChaoMode(mUiRefreshHandle);
                    } else if (value.equals("蒸煮")) {
                        DianTaoLuApplication.mHardApi.setZhengZhuMode(mUiRefreshHandle);
                    } else if (value.equals("煲汤")) {
                        DianTaoLuApplication.mHardApi.setBaoTangMode(mUiRefreshHandle);
                    } else if (value.equals("烧水")) {
                        DianTaoLuApplication.mHardApi.setShaoShuiMode(mUiRefreshHandle);
                    } else if (value.equals("烧烤")) {
                        DianTaoLuApplication.mHardApi.setShaoKaoMode(mUiRefreshHandle);
                    }
                    mModeDialog.dismiss();
                }
            });
        }
        mModeDialog.show();
    }

    public void showTimeDialog() {
        if (mDurationDialog == null) {
            mDurationDialog = new DurationDialog(this, "定时", "确定");
            mDurationDialog.setBtnOkClickListener(new DurationDialog.btnOkClickListener() {
                @Override
                public void btnOkClick(View view) {
                    // mDurationHour and mDurationMinute must hold decimal integers, because
                    // Integer.valueOf parses them before the command is sent.
                    DianTaoLuApplication.mHardApi.setDelayTimeToClose(Integer.valueOf(mDurationDialog.mDurationHour), Integer.valueOf(mDurationDialog.mDurationMinute), mUiRefreshHandle);
                    mDurationDialog.dismiss();
                }
            });
        }
        mDurationDialog.show();
    }

    /**
     * Looks up the alarm by id and uses only the first match. With no stored alarm the method
     * returns before any dialog is built.
     */
    public void showAlarmDialog(int alarmId) {
        String title;
        String content;
        final List<Alarm> alarms = DbManager.getInstance().findAlarm(alarmId);
        final Alarm alarm;
        if (alarms.size() > 0) {
            alarm = alarms.get(0);
            String hour = alarm.getHour();
            String minute = alarm.getMinute();
            String mode = alarm.getMode();
            String dHour = alarm.getDurationHour();
            String dMinute = alarm.getDurationMinute();
            title = "预设通知";
            // An empty duration hour or minute drops that part. For example, hour "7", minute
            // "30", mode "煲汤", duration hour "1" and an empty minute give "您预设在7:30,煲汤模式下运行1小时".
            content = "您预设在" + hour + ":" + minute + "," + mode + "模式下运行" + (Utils.IsEmptyString(dHour) ? "" : dHour + "小时") + (Utils.IsEmptyString(dMinute) ? "" : dMinute + "分钟，是否立刻启动？");
        } else {
            return;
        }
        // A new TipsDialog is built each time, and mTipDialog holds the latest one for its
        // buttons.
        mTipDialog = new TipsDialog(this, title, content, "确定", "取消");
        mTipDialog.setBtnOkClickListener(new TipsDialog.btnOkClickListener() {
            @Override
            public void btnOkClick(View view) {
                // Before the preset starts, the keyguard is disabled so that the phone can be used
                // right after confirming from the lock screen.
                mTipDialog.dismiss();
                //获取KeyguardManager
                KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                //获取KeyguardLock
                KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
                //解锁
                kl.disableKeyguard();
                // autoDo works on its own thread, so this click returns at once.
                autoDo(alarm);
            }
        });
        mTipDialog.setBtnCancleClickListener(new TipsDialog.btnCancelClickListener() {
            @Override
            public void btnCancelClick(View view) {
                mTipDialog.dismiss();
                // Declining deletes the alarm, so the same preset does not prompt again.
                if (alarms.size() > 0) {
                    Alarm alarm = alarms.get(0);
                    MenuManage.deleteAlarm(alarm.id);
                }
            }
        });
        mTipDialog.show();
    }

    private void autoDo(final Alarm alarm) {
        // Runs on a plain thread because it sleeps between commands and waits for the device each
        // time.
        Thread thread = new Thread() {
            public void run() {
                super.run();
                if (DianTaoLuApplication.mHardApi.mHardWareProtocol.mP2pConnect) {
                    // Only a device that is off is powered on, followed by a 2 s wait before the
                    // mode is set; a device already on goes straight to the mode.
                    if (DianTaoLuApplication.mHardApi.mHardStatus.getRunStatus() == 0) {
                        DianTaoLuApplication.mHardApi.openDevice(null);
                        SystemClock.sleep(2000);
                    }
                    // The mode string stored with the alarm goes to the status object's runMode,
                    // then a further 2 s wait comes before the timer is set.
                    DianTaoLuApplication.mHardApi.mHardStatus.runMode(alarm.getMode());
                    SystemClock.sleep(2000);
                    // Both stored duration strings must parse as integers here, and null replaces
                    // the handler, so no redraw is triggered by this command.
                    DianTaoLuApplication.mHardApi.setDelayTimeToClose(Integer.valueOf(alarm.getDurationHour()), Integer.valueOf(alarm.getDurationMinute()), null);
                } else {
                    NotificationUtil.showNotification("设备未连接，预设无法开启");
                }
                // The alarm is deleted whether or not the device was reachable, so each alarm is
                // acted on once.
                MenuManage.deleteAlarm(alarm.id);
            }
        };

        thread.start();
    }


    public void openVideo() {
        // checkVideo answers through mVideoHandle: 0 asks the user to plug in the camera, and 1
        // opens VideoActivity.
        DianTaoLuApplication.mHardApi.checkVideo(mVideoHandle);
    }

    /**
     * Chooses one of five faces from the shared state, checked in this order: no link, fault, off,
     * standby, running. Each face sets the gauge visibility flags, the texts, the power icon and,
     * where needed, closes the command dialogs.
     */
    public void refreshHardUi() {
        if (!DianTaoLuApplication.mHardApi.mHardWareProtocol.mP2pConnect) {
            mRoundProgressBar.mTextColor = Color.argb(100, 128, 128, 128);
            mRoundProgressBar.mShowTemperature = false;
            mRoundProgressBar.mShowWay = false;
            mRoundProgressBar.mShowFireStrong = true;
            mRoundProgressBar.mShowFireStep = false;
            mRoundProgressBar.mShowTimeRemain = false;
            mRoundProgressBar.setFireTv("未连接");
            mRoundProgressBar.setProgress(0);
            mRoundProgressBar.invalidate();
            mRightBtn.setBackgroundResource(R.drawable.off);
            // When the device cannot take commands, open heat, mode and timer dialogs are closed
            // so that no command goes out from a stale dialog.
            if (mFireDialog != null)
                mFireDialog.dismiss();
            if (mModeDialog != null)
                mModeDialog.dismiss();
            if (mDurationDialog != null)
                mDurationDialog.dismiss();
        } else {
            int errCode = mHardStatus.getErrCode();
            // A fault takes priority over the run status, so a faulty device shows its code even
            // if it reports running.
            if (errCode != 0) {
                mRoundProgressBar.mTextColor = Color.argb(100, 128, 128, 128);
                mRoundProgressBar.mShowTemperature = false;
                mRoundProgressBar.mShowWay = true;
                mRoundProgressBar.mShowFireStrong = true;
                mRoundProgressBar.mShowFireStep = false;
                mRoundProgressBar.mShowTimeRemain = false;
                mRoundProgressBar.setProgress(0);
                mRoundProgressBar.setWayTv("故障中！");
                // Codes 1 to 8 show as E1 to E8, and any other nonzero code shows E9.
                if (errCode == 1) {
                    mRoundProgressBar.setFireTv("E1");
                } else if (errCode == 2) {
                    mRoundProgressBar.setFireTv("E2");
                } else if (errCode == 3) {
                    mRoundProgressBar.setFireTv("E3");
                } else if (errCode == 4) {
                    mRoundProgressBar.setFireTv("E4");
                } else if (errCode == 5) {
                    mRoundProgressBar.setFireTv("E5");
                } else if (errCode == 6) {
                    mRoundProgressBar.setFireTv("E6");
                } else if (errCode == 7) {
                    mRoundProgressBar.setFireTv("E7");
                } else if (errCode == 8) {
                    mRoundProgressBar.setFireTv("E8");
                } else {
                    mRoundProgressBar.setFireTv("E9");
                }
                mRoundProgressBar.invalidate();
                mRightBtn.setBackgroundResource(R.drawable.off);
                if (mFireDialog != null)
                    mFireDialog.dismiss();
                if (mModeDialog != null)
                    mModeDialog.dismiss();
                if (mDurationDialog != null)
                    mDurationDialog.dismiss();
            } else {
                if (mHardStatus.getRunStatus() == 0) {
                    mRoundProgressBar.mTextColor = Color.argb(100, 128, 128, 128);
                    mRoundProgressBar.mShowTemperature = false;
                    mRoundProgressBar.mShowWay = false;
                    mRoundProgressBar.mShowFireStrong = true;
                    mRoundProgressBar.mShowFireStep = false;
                    mRoundProgressBar.mShowTimeRemain = false;
                    mRoundProgressBar.setFireTv("关机");
                    mRoundProgressBar.setProgress(0);
                    mRoundProgressBar.invalidate();
                    mRightBtn.setBackgroundResource(R.drawable.off);
                    if (mFireDialog != null)
                        mFireDialog.dismiss();
                    if (mModeDialog != null)
                        mModeDialog.dismiss();
                    if (mDurationDialog != null)
                        mDurationDialog.dismiss();
                } else if (mHardStatus.getRunStatus() == 1) {
                    // Standby uses the blue text colour like the running face but hides
                    // temperature and time. Its progress value is left as it was.
                    mRoundProgressBar.mTextColor = Color.argb(255, 49, 154, 255);
                    mRoundProgressBar.mShowTemperature = false;
                    mRoundProgressBar.mShowWay = true;
                    mRoundProgressBar.mShowFireStrong = true;
                    mRoundProgressBar.mShowFireStep = false;
                    mRoundProgressBar.mShowTimeRemain = false;
                    mRoundProgressBar.setFireTv("待机");
                    mRoundProgressBar.setWayTv("请选择模式");
                    mRoundProgressBar.invalidate();
                    mRightBtn.setBackgroundResource(R.drawable.on);
                } else {
                    mRightBtn.setBackgroundResource(R.drawable.on);
                    mRoundProgressBar.mTextColor = Color.argb(255, 49, 154, 255);
                    mRoundProgressBar.mShowTemperature = true;
                    mRoundProgressBar.mShowWay = true;
                    mRoundProgressBar.mShowFireStrong = true;
                    // Only mode value 7 turns on the fire-step line; every other mode hides it.
                    if (mHardStatus.getMode() == 7) {
                        mRoundProgressBar.mShowFireStep = true;
                    } else {
                        mRoundProgressBar.mShowFireStep = false;
                    }
                    // A remaining time of 0 or less hides the countdown text.
                    if (mHardStatus.getRemainTime() > 0) {
                        mRoundProgressBar.mShowTimeRemain = true;
                    } else {
                        mRoundProgressBar.mShowTimeRemain = false;
                    }
                    // The gauge maximum follows the ring setting, with the same limits as the heat
                    // buttons. For example, 1100 W with inOutStatus 0 fills half the circle, and
                    // with other values it fills the full circle.
                    if (mHardStatus.getInOutStatus() == 0) {
                        mRoundProgressBar.setMax(2200);
                    } else {
                        mRoundProgressBar.setMax(1100);
                    }
                    mRoundProgressBar.setTemperatureTv(String.valueOf(mHardStatus.getTemperature()) + "℃");
                    mRoundProgressBar.setWayTv(mHardStatus.getModeStr());
                    mRoundProgressBar.setFireTv(String.valueOf(mHardStatus.getStrong()) + "W");
                    mRoundProgressBar.setFireStepTv(String.valueOf(mHardStatus.getFireStep()));
                    mRoundProgressBar.setTimeTv(String.valueOf(mHardStatus.getRemainTime()));
                    mRoundProgressBar.setProgress(mHardStatus.getStrong());
                    mRoundProgressBar.setSplashTime(true);
                    mRoundProgressBar.invalidate();
                    // An open heat dialog is refreshed on each tick so that its numbers follow the
                    // device.
                    if (mFireDialog != null && mFireDialog.isShowing()) {
                        mFireDialog.refresh();
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key needs two presses within 2000 ms to exit. For example, a press at 10000 ms
        // prompts and stores 10000, and a second press at 11500 ms differs by 1500, so the app
        // exits.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                NotificationUtil.showNotification("是否确认退出");
                mExitTime = System.currentTimeMillis();
            } else {
                // The live session object is cleaned and cleared before AppExit, so that nothing
                // keeps using it after exit.
                if (DianTaoLuApplication.mHardApi.mHardWareProtocol.mPgLibLive != null) {
                    DianTaoLuApplication.mHardApi.mHardWareProtocol.mPgLibLive.Clean();
                    DianTaoLuApplication.mHardApi.mHardWareProtocol.mPgLibLive = null;
                }
                AppManager.AppExit();
            }
            // Returning true consumes every back press, so the activity is never finished by the
            // default back handling.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private void checkUpdate() {
        long oneDay = 24 * 60 * 60 * 1000;
        long currentT = System.currentTimeMillis(); //获取当前时间
        long lastCheckTime = mPreferencesUtils.getUpdateTime();//读取上一次更新检查时间
        // Checks when the stored time is more than a day away in either direction. A clock set
        // backwards also triggers a check, and a stored 0 from a first run triggers one at once.
        if (lastCheckTime - currentT > oneDay || currentT - lastCheckTime > oneDay) { //每一天检查一次
            mAppUpdateManage.updateCheck(0);
            mPreferencesUtils.setUpdateTime(currentT);
        }
    }

    /**
     * Lets worker threads drive the loading dialog: what 0 hides it and what 1 shows it. Other
     * values do nothing.
     */
    public Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mLoadingProgress.progressDismiss();
                    break;
                case 1:
                    mLoadingProgress.showProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    public Handler mHardRefreshHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // mGetStatusBusy skips a request while an earlier one is still pending, so the 10 s
            // poll and the returning-user start never stack requests.
            if (!DianTaoLuApplication.mHardApi.mHardWareProtocol.mGetStatusBusy)
                DianTaoLuApplication.mHardApi.getDeviceSampleStatus(mUiRefreshHandle);
        }
    };


    public Handler mUiRefreshHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The success notice appears only once per activity, guarded by mConnectShown.
            // Otherwise a timeout counts whole seconds since beginTime. For example, 79.9 s gives
            // 79 and waits, while 80.2 s gives 80 and reports the timeout if no status has
            // arrived.
            if (DianTaoLuApplication.getInstance().statusReceived == 1 && !mConnectShown) {
                mLoadingProgress.progressDismiss();
                mConnectShown = true;
                NotificationUtil.showNotification("连接成功");
            } else if (beginTime != 0 && ((System.currentTimeMillis() - beginTime) / 1000) >= 80 && DianTaoLuApplication.getInstance().statusReceived == 0) {
                // Cleared so the timeout is shown once.
                beginTime = 0;
                mLoadingProgress.progressDismiss();
                NotificationUtil.showNotification("网络连接超时");
            }
            // Every message redraws, so the one-second tick and replies to commands that pass this
            // handler both refresh the gauge.
            refreshHardUi();
        }
    };

    public Handler mVideoHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                NotificationUtil.showNotification("请先插入摄像头");
            } else if (msg.what == 1) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, VideoActivity.class);
                startActivity(intent);
            }
        }
    };


    //首次进入时延迟后判断是否弹出设备连接框
    private Handler mShowConnectP2pHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reached 12 s after a first-run start; showConnectP2p decides whether the connect
            // dialog is needed.
            showConnectP2p();
        }
    };

    private WifiAdmin mWifiAdmin;

    /**
     * The three lists are rebuilt on each showConnectP2p call. mWifiList and mWifiTypeList grow in
     * step, and entries at the same index belong together.
     */
    private ArrayList<String> mWifiList;    //路由器wifi列表
    private ArrayList<String> mDevList;     //p2p设备wifi列表
    private ArrayList<String> mWifiTypeList;//路由器Wifi密码类型列表

    private void showConnectP2p() {
        ReleaseManager.printLog(TAG, "==========判断弹出框条件一==========");
        // The dialog path runs only when the protocol reports isconfigured with use_p2p false.
        // Every other case just hides the loading dialog.
        if (DianTaoLuApplication.mHardApi.mHardWareProtocol.isconfigured && !DianTaoLuApplication.mHardApi.mHardWareProtocol.use_p2p) {
            mWifiList = new ArrayList<String>();
            mDevList = new ArrayList<String>();
            mWifiTypeList = new ArrayList<String>();
            mWifiAdmin = new WifiAdmin(this);
            mWifiAdmin.startScan();
            DianTaoLuApplication.mWifiList = mWifiAdmin.getWifiList();
            for (int i = 0; i < DianTaoLuApplication.mWifiList.size(); i++) {
                ScanResult scanResult = DianTaoLuApplication.mWifiList.get(i);
                // Networks with an empty SSID are left out of both lists.
                if (!"".equals(scanResult.SSID)) {
                    // An SSID containing the marker string counts as a device hotspot; all others
                    // count as router networks offered in the spinner.
                    if (scanResult.SSID.lastIndexOf("Morlinks") == -1) {
                        mWifiList.add(scanResult.SSID);
                        mWifiTypeList.add(scanResult.capabilities);
                    } else {
                        mDevList.add(scanResult.SSID);
                    }
                }
            }
            // On a device hotspot the router that SplashActivity saved stays, since a hotspot is
            // no router.
            if (mWifiAdmin.networkStatus() && mWifiAdmin.getCurrentSSID().lastIndexOf("Morlinks") == -1) {
                DianTaoLuApplication.beginWifi = mWifiAdmin.getCurrentSSID();
            }
            ReleaseManager.printLog(TAG, "==========判断弹出框条件二==========");
            // The connect dialog appears only when at least one device hotspot was seen in the
            // scan results.
            if (mDevList.size() > 0) {
                mLoadingProgress.progressDismiss();
                // The dialog is built once. The router name and spinner list it shows come from
                // the scan that built it.
                if (mConnectDialog == null) {
                    mConnectDialog = new ConnectDialog(this, "连接设备", "确定", "取消");
                    mConnectDialog.mWifiTv.setText(DianTaoLuApplication.beginWifi);
                    mConnectDialog.mMySpinner.setList(mWifiList);
                    mConnectDialog.setBtnOkClickListener(new ConnectDialog.btnOkClickListener() {
                        @Override
                        public void btnOkClick(View view) {
                            mLoadingProgress.mTitle = "连接中...";
                            // The typed router name and password are read from the dialog at click
                            // time, not from the spinner list.
                            connectP2p(mConnectDialog.mWifiTv, mConnectDialog.mWifiPwdEt);
                        }
                    });
                    mConnectDialog.setBtnCancleClickListener(new ConnectDialog.btnCancelClickListener() {
                        @Override
                        public void btnCancelClick(View view) {
                            mConnectDialog.dismiss();
                        }
                    });
                }
                mConnectDialog.show();
            } else {
                mLoadingProgress.progressDismiss();
            }
        } else {
            mLoadingProgress.progressDismiss();
        }
    }

    public ConnectDialog mConnectDialog;

    public String ssid, passwd;

    public void connectP2p(TextView mWifi, EditText mPwd) {
        ssid = mWifi.getText().toString();
        passwd = mPwd.getText().toString();
        // Both fields must be non-empty, so a network without a password cannot be submitted from
        // this dialog.
        if (Utils.IsEmptyString(ssid) || Utils.IsEmptyString(passwd)) {
            NotificationUtil.showNotification("请填写wifi或者密码");
        } else {
            mConnectDialog.dismiss();
            mLoadingProgress.showProgressDialog();
            ReleaseManager.printLog(TAG, "==========设置网络发送WiFi：" + ssid);
            // The router name and password are sent to the device; the reply arrives in receive,
            // and the success path continues in connectWifi.
            DianTaoLuApplication.mHardApi.mHardWareProtocol.set_wifi(ssid, passwd, new SocketCallback() {
                @Override
                public void receive(byte[] buffer) {
                    ReleaseManager.printLog(TAG, "==========设置网络返回值：==========" + buffer);
                    // A reply must have at least 10 bytes, since the result is read from index 9.
                    // A null reply or one of 9 bytes or fewer counts as a failure.
                    if ((buffer == null) || (buffer.length <= 9)) {
                        mLoadingProgress.progressDismiss();
                        ReleaseManager.printLog(TAG, "==========设置网络失败==========");
                        NotificationUtil.showNotification("连接失败");
                    } else {
                        // The byte is masked to read it as 0 to 255. Only 0 counts as success; any
                        // other value is reported as a failure.
                        int result = buffer[9] & 0xff;
                        ReleaseManager.printLog(TAG, "=========网络设置返回值：" + result + ";ssid:" + ssid);
                        switch (result) {
                            case 0://设置wifi成功
                                ReleaseManager.printLog(TAG, "========== 网络设置成功 ==========");
                                // Once the device has accepted the router settings, the phone
                                // rejoins that router itself.
                                connectWifi();
                                break;

                            default:
                                ReleaseManager.printLog(TAG, "========== 网络设置失败 ==========");
                                mLoadingProgress.progressDismiss();
                                NotificationUtil.showNotification("连接失败");
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on a worker thread because it sleeps while polling the phone's own Wi-Fi state.
     */
    private void connectWifi() {
        NotificationUtil.showNotification("重新连接路由");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mWifiList and mWifiTypeList are filled together in showConnectP2p, so the same
                // index gives an SSID and its capabilities string.
                // An SSID not in the list gives -1, get throws, and the catch below reports the
                // failure.
                int index = mWifiList.indexOf(ssid);
                // 0 is the security type passed to wifi_connect when the capabilities string names
                // neither WPA nor WEP.
                int ssid_type = 0;
                try {
                    String type = mWifiTypeList.get(index);
                    // WPA is tested before WEP, so a capabilities string naming both gives WPA.
                    // A string naming neither, such as an open network, keeps type 0.
                    if (type.lastIndexOf("WPA") != -1) {
                        ssid_type = WifiAdmin.TYPE_WPA;
                    } else {
                        if (type.lastIndexOf("WEP") != -1) {
                            ssid_type = WifiAdmin.TYPE_WEP;
                        }
                    }
                    mWifiAdmin.wifi_connect(ssid, passwd, ssid_type);
                    Thread.sleep(1000);
                    int i = 0;
                    // Polls up to 80 times with a 200 ms pause, about 16 s plus the time spent on
                    // each check, waiting for an address outside the device hotspot's range.
                    for (i = 0; i < 80; i++) {
                        if (mWifiAdmin.networkStatus()) {
                            int ip = mWifiAdmin.getIpAddress();
                            //仍处于设备热点的10.10.10.x网段时继续等待
                            if (((ip & 0xFF) != 10) || ((ip >> 8 & 0xFF) != 10)
                                    || ((ip >> 16 & 0xFF) != 10)) {
                                String ipTxt = mWifiAdmin.intToIp(ip);
                                ReleaseManager.printLog(TAG, "==========重新连接WiFi成功:" + ipTxt + "==========");
                                // The router settings are saved first, and P2P is set up 2 s later
                                // on the main thread through mInitP2pHandler.
                                DianTaoLuApplication.mHardApi.mHardWareProtocol.save_set_wifi();
                                mInitP2pHandler.sendEmptyMessageDelayed(0, 2000);
                                break;
                            }
                        }
                        Thread.sleep(200);
                    }
                    // The counter reaches 80 only when the loop ran out, since a break leaves it
                    // below 80.
                    if (i == 80) {
                        DianTaoLuApplication.mHardApi.mHardWareProtocol.set_p2p_cannot_use();
                        mLoadingProgress.progressDismiss();
                        NotificationUtil.showNotification("设备连接失败");
                    }
                } catch (Exception e) {
                    // Failures, including the -1 index from an SSID missing from the list, take
                    // the same route as a timeout: P2P is marked unusable and failure is reported.
                    DianTaoLuApplication.mHardApi.mHardWareProtocol.set_p2p_cannot_use();
                    mLoadingProgress.progressDismiss();
                    NotificationUtil.showNotification("设备连接失败");
                }
            }
        }).start();
    }

    public Handler mInitP2pHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A successful P2pInit starts status polling one second later. A failure ends the
            // setup with a failure notice.
            if (DianTaoLuApplication.mHardApi.mHardWareProtocol.P2pInit()) {
                ReleaseManager.printLog(TAG, "==========初始化p2p成功 =========");
                mGetStatusHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                ReleaseManager.printLog(TAG, "==========初始化p2p失败 =========");
                mLoadingProgress.progressDismiss();
                NotificationUtil.showNotification("连接失败");
            }
        }

    };

    public Handler mGetStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getSampleDev();
        }
    };

    /**
     * Polls once per second until a status reply arrives. A reply confirms the link to the device,
     * marks first setup as done and reports success.
     */
    public void getSampleDev() {
        DianTaoLuApplication.mHardApi.CheckDeviceSampleStatus(new SocketCallback() {
            @Override
            public void receive(byte[] buffer) {
                if (buffer != null) {
                    DianTaoLuApplication.mHardApi.sendConnectOkToDev(null);
                    mPreferencesUtils.setFirstConnected();
                    mLoadingProgress.progressDismiss();
                    NotificationUtil.showNotification("连接成功");
                } else {
                    mDevConnectWifiWait++;
                    // The counter grows on each empty reply, and the poll gives up after more than
                    // 100 of them. For example, the 101st empty reply stops it, about 100 s after
                    // the first try.
                    if (mDevConnectWifiWait > 100) {
                        mLoadingProgress.progressDismiss();
                        DianTaoLuApplication.mHardApi.mHardWareProtocol.set_p2p_cannot_use();
                        NotificationUtil.showNotification("连接失败");
                    } else {
                        mGetStatusHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        });
    }
}
