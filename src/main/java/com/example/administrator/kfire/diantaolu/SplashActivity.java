/*
 * Shows the splash screen for at least two seconds while three independent tasks run: a background
 * login with the stored user, a timed jump to the intro or main screen, and a first-run automatic
 * connection to a device hotspot. The connection worker scans Wi-Fi, keeps hotspots whose SSID
 * carries a marker, joins the first one, and polls for a 10.10.10.x address. It then hands that
 * address to a main-thread handler, which queries the device and marks the shared protocol
 * configured. State shared with the rest of the app passes through static fields of
 * DianTaoLuApplication: the hardware API, the Wi-Fi list and the starting SSID.
 */
package com.example.administrator.kfire.diantaolu;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.UserInfo;
import com.example.administrator.kfire.diantaolu.hardware.HardApi;
import com.example.administrator.kfire.diantaolu.hardware.SocketCallback;
import com.example.administrator.kfire.diantaolu.hardware.WifiAdmin;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.manager.ThreadManager;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.ui.AppBaseActivity;
import com.example.administrator.kfire.diantaolu.ui.IntroduceActivity;
import com.example.administrator.kfire.diantaolu.ui.MainActivity;
import com.example.administrator.kfire.diantaolu.util.PreferencesUtils;
import com.example.administrator.kfire.diantaolu.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppBaseActivity {

    private static final String TAG = "SplashActivity";
    /**
     * Minimum time in milliseconds that the splash stays up, counted from runTime.
     */
    private static final long waitTime = 2000;
    /**
     * Set in onCreate before any task starts, and toIndex measures its wait from this value.
     */
    private long runTime; //初始运行时间
    public ThreadManager mThreadManager;//多线程管理类
    public WifiAdmin mWifiAdmin;//Wifi管理
    public PreferencesUtils mPreferencesUtils;//配置文件管理
    /**
     * Hotspot SSIDs found by the connection worker. The worker writes them before it sends the
     * handler message, and DhcpHandler reads index 0.
     */
    private List<String> mDevList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ReleaseManager.printLog(TAG, "==========Splash onCreate==========");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mThreadManager = new ThreadManager();
        mPreferencesUtils = new PreferencesUtils(this);
        runTime = System.currentTimeMillis();
        initApp();
        // Navigation runs on its own thread because toIndex may sleep for up to waitTime, which
        // would otherwise block the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                toIndex();
            }
        }).start();
        connectDevice();
    }

    /**
     * 跳转到下一个页面
     */
    private void toIndex() {
        // The remaining wait is the deadline minus now. If 300 ms have passed since runTime the
        // thread sleeps 1700 ms, and if more than 2000 ms have passed it goes on at once.
        long remainingTime = (runTime + waitTime) - System.currentTimeMillis();
        if (remainingTime > 0) {
            SystemClock.sleep(remainingTime);
        }
        Intent intent = new Intent();
        // A stored first-use value of 0 selects the intro screen, and setFirstUsed is called
        // before that screen starts. Any other value goes straight to MainActivity. Both branches
        // finish the splash, so Back does not return to it.
        if (mPreferencesUtils.getFirstUsed() == 0) {
            mPreferencesUtils.setFirstUsed();
            intent.setClass(getBaseContext(), IntroduceActivity.class);
            startActivity(intent);
            finish();
        } else {
            intent.setClass(getBaseContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void initApp() {
        mThreadManager.startMultThread(this, false, new ThreadManager.ResultListen() {
            @Override
            public AppHttpResponse onThreadRunning() {
                AppHttpResponse rResponse = null;
                UserInfo rUserInfo = Utils.getUseInfo();
                if (rUserInfo != null && rUserInfo.getId() != 0) {
                    DianTaoLuApplication.getInstance().mUseInfo = rUserInfo;
                    String rUsername = rUserInfo.getUser_name();
                    String rPassword = rUserInfo.getUser_pwd();
                    //发起登录
                    rResponse = DianTaoLuApplication.getInstance().getHttpApi().Login(rUsername, rPassword);
                }
                return rResponse;
            }

            @Override
            public void returnSuccess(AppHttpResponse pHttpResponse) {
            }

            @Override
            public void returnError(AppHttpResponse pHttpResponse) {
            }

            @Override
            public void returnNull() {
            }
        });
    }

    /**
     * Asks for a device status snapshot only when Wi-Fi setup has been recorded and the hardware
     * protocol reports a live P2P link. The null argument passes no callback.
     */
    public void initHardStatus() {
        boolean rIsSetWifi = mPreferencesUtils.getIsSetWifi();
        if (rIsSetWifi == true && DianTaoLuApplication.mHardApi.mHardWareProtocol.mP2pConnect) {
            ReleaseManager.printLog(TAG, "==========闪动页去获取电陶炉状态==========");
            DianTaoLuApplication.mHardApi.getDeviceSampleStatus(null);
        }
    }

    /**
     * Runs only while the first-connected preference is false. It replaces the application-wide
     * HardApi on the calling thread. Scanning, joining and polling then happen on a worker thread
     * so their sleeps do not block the UI.
     */
    private void connectDevice() {
        if (!mPreferencesUtils.getFirstConnected()) {
            mDevList = new ArrayList<String>();
            DianTaoLuApplication.mHardApi = new HardApi(DianTaoLuApplication.getInstance());
            new Thread(new Runnable() {
                public void run() {
                    mWifiAdmin = new WifiAdmin(SplashActivity.this);
                    // Skips everything when the network status check fails or the protocol is
                    // already configured. DhcpHandler sets isconfigured after a good device reply,
                    // so later runs stop here.
                    if (mWifiAdmin.networkStatus() == true && !DianTaoLuApplication.mHardApi.mHardWareProtocol.isconfigured) {
                        mWifiAdmin.startScan();
                        // The scan results go into the application's static mWifiList and the
                        // current SSID into beginWifi, both before any change of network.
                        DianTaoLuApplication.mWifiList = mWifiAdmin.getWifiList();
                        if (DianTaoLuApplication.mWifiList.size() > 0) {
                            //获取当前的网络
                            DianTaoLuApplication.beginWifi = mWifiAdmin.getCurrentSSID();
                            ReleaseManager.printLog(TAG, "==========当前的WiFi==========" + mWifiAdmin.getCurrentSSID());
                            for (int i = 0; i < DianTaoLuApplication.mWifiList.size(); i++) {
                                ScanResult scanResult = DianTaoLuApplication.mWifiList.get(i);
                                // A lastIndexOf result other than -1 keeps any SSID that contains
                                // the marker anywhere, so several hotspots may be collected, but
                                // only the first is joined.
                                if (scanResult.SSID.lastIndexOf("Morlinks") != -1) {//筛选出电陶炉设备的热点
                                    mDevList.add(scanResult.SSID);
                                }
                            }
                            if (mDevList.size() == 0) {
                                ReleaseManager.printLog(TAG, "==========第一次还未连接，当前找不到设备==========");
                                return;
                            }
                        }
                        //没有可连接的设备时不进行直连
                        if (mDevList.isEmpty()) {
                            return;
                        }
                        //使用Wifi连接
                        int ipAddr = 0;
                        int ap_ip_addr = ((10 << 24) | (10 << 16) | (10 << 8) | 10);
                        try {
                            ReleaseManager.printLog(TAG, "==========开始自动直连");
                            mWifiAdmin.wifi_connect(mDevList.get(0), "12345678", WifiAdmin.TYPE_WPA);
                            Thread.sleep(1000);
                            // Up to 100 tries 200 ms apart, so a link that stays off the
                            // device range keeps trying for about 20 seconds.
                            for (int i = 0; i < 100; i++) {
                                if (mWifiAdmin.networkStatus() == true) {
                                    ipAddr = mWifiAdmin.getIpAddress();
                                    if (((ipAddr >> 0) & 0xFF) == ((ap_ip_addr >> 24) & 0xFF)
                                            && ((ipAddr >> 8) & 0xFF) == ((ap_ip_addr >> 16) & 0xFF)
                                            && ((ipAddr >> 16) & 0xFF) == ((ap_ip_addr >> 8) & 0xFF)) {
                                        break;
                                    }
                                    // An address outside the device range is not the device link.
                                    ipAddr = 0;
                                }
                                // A failed status check and a mismatched address both wait here
                                // and retry. So when the loop ends without a break, ipAddr is 0.
                                Thread.sleep(200);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The handler is signalled only when a 10.10.10.x address was read. The
                        // address travels in msg.what.
                        if (ipAddr != 0) {
                            Message msgdata = DhcpHandler.obtainMessage();
                            msgdata.what = ipAddr;
                            DhcpHandler.sendMessage(msgdata);
                        }
                    }
                }

            }).start();
        }
    }


    /**
     * This field is created on the activity's main thread during construction, so the no-argument
     * Handler binds to that thread's Looper. handleMessage therefore runs there, not on the
     * connection worker.
     */
    private Handler DhcpHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            ReleaseManager.printLog("set_wifi_DhcpHandler");
            super.handleMessage(msg);
            if (msg.what != 0) {
                // The old configuration is cleared before the device name is set to the joined
                // hotspot, and only then is the device queried over the socket.
                DianTaoLuApplication.mHardApi.mHardWareProtocol.clearConfigureXml();
                DianTaoLuApplication.mHardApi.mHardWareProtocol.device_name = mDevList.get(0);
                DianTaoLuApplication.mHardApi.mHardWareProtocol.query_dev(new SocketCallback() {
                    @Override
                    public void receive(byte[] buffer) {
                        // A reply needs at least 9 bytes: byte 0 is skipped and bytes 1 to 8 form
                        // the logged serial id. A null reply or one of 8 bytes or fewer counts as
                        // a failed connection, and nothing is saved.
                        if (buffer != null && buffer.length > 8) {
                            byte[] serialId = new byte[8];
                            System.arraycopy(buffer, 1, serialId, 0, 8);
                            ReleaseManager.printLog("Serial_Id" + Utils.byte2HexStr(serialId, serialId.length));
                            DianTaoLuApplication.mHardApi.mHardWareProtocol.save_query(buffer);
                            DianTaoLuApplication.mHardApi.mHardWareProtocol.isconfigured = true;
                            ReleaseManager.printLog(TAG, "=========直连成功");
                        } else ReleaseManager.printLog(TAG, "=========自动直连失败=========");
                    }
                });
            }
        }
    };

}
