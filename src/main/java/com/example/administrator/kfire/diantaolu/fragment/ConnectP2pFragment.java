/*
 * Pairs a hardware device with a router. A 2-second timer scans Wi-Fi, sorts the SSIDs into device
 * hotspots (those containing a marker string) and routers, and fills the two text fields. Pressing
 * connect stops the scan and joins the device hotspot on a background thread, then waits for a
 * 10.10.10.x address and hands off to DhcpHandler, which queries the device and sends it the
 * router SSID and password. On success, connectWifi rejoins the router, mInitP2pHandler starts
 * P2P, and mGetStatusHandler polls the device every second through getSampleDev until it answers.
 * Once the progress dialog is up, each later failure dismisses it and shows a notification; the
 * lists and text fields carry state between the stages.
 */
package com.example.administrator.kfire.diantaolu.fragment;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.hardware.SocketCallback;
import com.example.administrator.kfire.diantaolu.hardware.WifiAdmin;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.net.NetAdmin;
import com.example.administrator.kfire.diantaolu.ui.widget.ApDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.LoadingProgress;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.PreferencesUtils;
import com.example.administrator.kfire.diantaolu.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：用于wifi+p2p配对界面的页面显示
 */

public class ConnectP2pFragment extends Fragment {
    private static final String TAG = "ConnectP2pFragment";
    private Button mDevBtn;
    private Button mWifiBtn;
    private EditText mPwdEt;
    private TextView mDevTv;
    private TextView mWifiTv;
    private Button mConnectBtn;
    /**
     * Inflated view kept across onCreateView calls, so a recreated view hierarchy reuses the same
     * widgets and does not run init again.
     */
    public View v;

    /**
     * Built lazily on first use and then reused. Each one holds the list it was created with.
     */
    public ApDialog mDevApDialog;
    public ApDialog mWifiApDialog;

    /**
     * mWifiTypeList runs parallel to mWifiList: an SSID and its capabilities string are added
     * together, so they share an index.
     */
    private ArrayList<String> mDevList,mWifiList,mWifiTypeList;
    /**
     * Set to null when a dialog or a connection attempt stops the scan. onPause reads it to decide
     * whether onResume should restart scanning.
     */
    private TimerTask scanTask;
    private Timer scanTimer;

    public WifiAdmin mWifiAdmin;
    public LoadingProgress mLoadingProgress;
    private PreferencesUtils mPreferencesUtils;

    /**
     * Counts failed device status polls in the current pairing attempt; getSampleDev gives up once
     * it passes 120.
     */
    public int mDevConnectWifiWait = 0;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created only once. Later calls return the cached view, which onDestroyView
        // has detached from its old parent.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_connect_p2p, container, false);
            mDevBtn = (Button) v.findViewById(R.id.btn_dev_select);
            mWifiBtn = (Button) v.findViewById(R.id.btn_wifi_select);
            mPwdEt = (EditText) v.findViewById(R.id.et_pwd);

            mDevTv = (TextView) v.findViewById(R.id.tv_device);
            mWifiTv = (TextView) v.findViewById(R.id.tv_wifi);
            mConnectBtn = (Button) v.findViewById(R.id.btn_connect);
            init();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) v.getParent()).removeView(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is dismissed on pause. The pairing threads and handlers keep
        // running, so later stages still report their results through notifications.
        if(mLoadingProgress != null)
        {
            mLoadingProgress.progressDismiss();
        }
        // A scan still running is stopped here and started again in onResume; one that a dialog or
        // a link stopped (scanTask null) stays stopped.
        scanTimer.cancel();
        if (scanTask != null) {
            scanTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume, init has already started a scan and scanTimer is non-null, so no
        // second timer is created. The timer is null only after onPause stopped a running scan.
        if (scanTimer == null) {
            startScan();
        }
    }

    private  void init(){
        // initObject must come before startScan and initListen, because the scan handler and the
        // click handlers use the WifiAdmin, the lists and the progress dialog it creates.
        getIntentMessage();
        initObject();
        initView();
        startScan();
        initListen();
    }

    private void startScan(){
        // Each call creates a fresh Timer. onResume calls this only when scanTimer is null, so two
        // timers never run at once.
        scanTimer = new Timer();
        scanTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so it only posts a message. The
                // view updates in initWork then happen on scanHandler's thread.
                scanHandler.sendEmptyMessage(0x00);
            }
        };
        // The first run happens at once, with no delay. Later runs are spaced 2000 ms apart,
        // fixed-delay, measured from the end of the previous run.
        scanTimer.schedule(scanTask,0,2000);// 2s钟扫描更新一次
    }

    public void getIntentMessage(){

    }

    /**
     * 初始化相关变量
     */
    public void initObject(){
        mWifiAdmin = new WifiAdmin(getActivity());
        mDevList = new ArrayList<String>();
        mWifiList = new ArrayList<String>();
        mWifiTypeList = new ArrayList<String>();
        mPreferencesUtils = new PreferencesUtils(getActivity());

        // The null check keeps an existing progress dialog if initObject runs again.
        if (mLoadingProgress == null){
            mLoadingProgress = new LoadingProgress(getActivity(), "连接中...");
        }
    }

    public void initView(){

    }

    /**
     * 初始化监听器
     */
    public void initListen(){
        // Starts the whole chain connectDevice → DhcpHandler → connectWifi → mInitP2pHandler →
        // getSampleDev.
        mConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDevice();
            }
        });

        mDevBtn.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           showDevApDialog();
                                       }
                                   });

        mWifiBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showWifiApDialog();
                                        }
                                    });

    }
    public void initWork() {
        // The lists are never cleared, so each scan only adds SSIDs not seen before. A hotspot
        // that disappears stays listed.
        scanWifi();
        String currentSsid = mWifiAdmin.getCurrentSSID();
        // A device hotspot is not a router, so the router field does not take it.
        if (!Utils.IsEmptyString(currentSsid) && currentSsid.lastIndexOf("Morlinks") == -1) {
            mWifiTv.setText(currentSsid);
        } else {
            mWifiTv.setText("");
        }

        // This runs every 2 s and overwrites both fields with the current SSID and the first
        // device found. A dialog choice and the fields a link is made with therefore stick only
        // because opening a dialog or starting the link cancels the timer.
        if (mDevList.size() > 0) {
            mDevTv.setText(mDevList.get(0));
        } else {
            mDevTv.setText("");
        }
    }
    private void scanWifi() {
        mWifiAdmin.startScan();
        // A null result leaves both lists unchanged for this round.
        List<ScanResult> list = mWifiAdmin.getWifiList();
        ScanResult scanResult;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                scanResult = list.get(i);
                // Networks with an empty SSID are ignored, so they reach neither list.
                if (!"".equals(scanResult.SSID)) {
                    // A device hotspot is any SSID containing the marker anywhere, not only at the
                    // end. lastIndexOf returns -1 only when the marker is absent.
                    if (scanResult.SSID.lastIndexOf("Morlinks") != -1) {
                        if (!mDevList.contains(scanResult.SSID))
                            mDevList.add(scanResult.SSID);
                    } else {
                        if (!mWifiList.contains(scanResult.SSID)) {
                            mWifiList.add(scanResult.SSID);
                            // Stored only when the SSID is new, so the capabilities kept are the
                            // ones from the first scan that saw that SSID.
                            mWifiTypeList.add(scanResult.capabilities);
                        }
                    }
                }
            }
        }
    }
    /**
     * 连接到需要配对的设备，进行一键配对+p2p配对
     */
    private boolean connectDevice(){
        // Reads the hotspot from the field rather than the list, so it is whatever the scan or the
        // device dialog last put there.
        final String ssid = mDevTv.getText().toString();
        String wifiPwd = mPwdEt.getText().toString().trim();
        if(Utils.IsEmptyString(ssid)){
            ReleaseManager.printLog(TAG, "==========dev_ssid:" + ssid + "==========");
            NotificationUtil.showNotification("没找到设备热点");
            return false;
        }
        if(TextUtils.isEmpty(wifiPwd)){
            NotificationUtil.showNotification("请输入WiFi密码");
            return false;
        }
        // Checked before leaving the current network. A failure here returns before the scan is
        // stopped or the progress dialog is shown.
        if(!NetAdmin.isNetworkAvailable(getActivity())){
            NotificationUtil.showNotification("当前网络不可用");
            return false;
        }
        // The scan stops here, so the fields keep what the link is made with.
        scanTimer.cancel();
        scanTask = null;
        // 每次重新连接都重新计算重试次数
        mDevConnectWifiWait = 0;
        // Stays visible until a later stage dismisses it, on failure or when getSampleDev
        // succeeds.
        mLoadingProgress.showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Remains 0 unless a 10.10.10.x address is seen, and 0 is the failure signal for
                // DhcpHandler.
                int ipaddr = 0;
                try {
                    // This joins the device hotspot using WPA and a fixed key. The user's
                    // password is kept for the router in set_wifi.
                    mWifiAdmin.wifi_connect(ssid,"12345678",WifiAdmin.TYPE_WPA);
                    Thread.sleep(100);
                    // Up to 100 polls 200 ms apart, so the wait is roughly 20 seconds.
                    for(int j = 0;j < 100;j++){
                        if(mWifiAdmin.networkStatus()){
                            ReleaseManager.printLog(TAG,"==========networkStatus true==========");
                            ipaddr = mWifiAdmin.getIpAddress();
                            if(((ipaddr>>0)&0xff)==10 && ((ipaddr>>8)&0xff)==10 && ((ipaddr>>16)&0xff)==10){
                                String strIpAddr = mWifiAdmin.intToIp(ipaddr);
                                ReleaseManager.printLog(TAG,"==========ipaddr(10.10.10.xxx):"+strIpAddr+"==========");
                                break;
                            }
                            // An address outside the device range is not the device link.
                            ipaddr = 0;
                            Thread.sleep(200);
                        }else{
                            Thread.sleep(200);
                        }
                    }
                } catch (InterruptedException e) {
                    mLoadingProgress.progressDismiss();
                    ReleaseManager.printLog(TAG,"==========直连失败==========");
                    NotificationUtil.showNotification("连接失败");
                    e.printStackTrace();
                }
                // what carries the 10.10.10.x address read, or 0 when none was, which DhcpHandler
                // reads as failure.
                Message msgdata =  DhcpHandler.obtainMessage();
                msgdata.what = ipaddr;
                DhcpHandler.sendMessage(msgdata);
            }
        }).start();
        // true means only that the attempt started. The outcome arrives later through DhcpHandler
        // and notifications.
        return true;
    }

    /**
     * 配对设置p2p服务器地址
     * @param p2pServerIp
     */
    private void setP2pServerIp(String p2pServerIp) {
        // Runs only before the first successful pairing. getSampleDev calls setFirstConnected once
        // the device answers.
        if (!mPreferencesUtils.getFirstConnected()) {
            ReleaseManager.printLog(TAG, "========== 修改P2P 服务器地址 ==========");
            // Digits and dots take one byte each, so the byte length equals the string length.
            final  byte[] ipBytes = p2pServerIp.getBytes();
            ReleaseManager.printLog(TAG, "==========SER_ADRRESS_start" + new String(ipBytes));

            byte[] data = new byte[ipBytes.length + 1];
            System.arraycopy(ipBytes, 0, data, 0, ipBytes.length);

            data[ipBytes.length] = (byte) ipBytes.length;

            DianTaoLuApplication.mHardApi.mHardWareProtocol.serIp_passthrough(data, data.length, new SocketCallback() {

                @Override
                public void receive(byte[] buffer) {
                    if (buffer == null) {
                        ReleaseManager.printLog(TAG, "===========返回的值是空的 ==========");
                        return;
                    }
                    // 结果字节位于回传的下发内容之后
                    int position = 10 + 1 + ipBytes.length;
                    ReleaseManager.printLog(TAG, "========== ==========返回值得长度：" + buffer.length);
                    ReleaseManager.printLog(TAG, "========== ==========返回值得：" + Utils.byte2HexStr(buffer, buffer.length));
                    if (buffer.length > position) {
                        // The & 0xff mask turns the signed byte into 0–255, so values above 0x7F
                        // land in default rather than being negative.
                        int ret = buffer[position] & 0xff;
                        ReleaseManager.printLog(TAG, "========== 取到的返回结果：" + ret);
                        switch (ret) {
                            case 0x00:
                                ReleaseManager.printLog(TAG, "========== 修改P2P 服务器地址成功 ==========");
                                break;
                            case 0x01:
                                ReleaseManager.printLog(TAG, "========== 修改P2P 服务器地址失败 ==========");
                                break;
                            default:
                                break;
                        }
                    }

                }

            });
        }
    }
    private void connectWifi(){
        NotificationUtil.showNotification("重新连接路由");
        // Runs on a new thread because it sleeps while polling. Its results go out through
        // save_set_wifi, mInitP2pHandler or a notification.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int wifiType = 0;
                try{
                    // If the router field's text is not in mWifiList, index is -1 and get throws.
                    // The catch below then reports failure and marks P2P unusable.
                    int index = mWifiList.indexOf(mWifiTv.getText().toString());
                    String capabilities = mWifiTypeList.get(index);
                    String wifi_ssid = mWifiTv.getText().toString();
                    String wifi_pwd = mPwdEt.getText().toString();
                    // WPA is tested before WEP, so a string naming both maps to WPA. Anything else
                    // stays 0. WPA is also the type the direct connection in connectDevice uses.
                    if(capabilities.lastIndexOf ("WPA")!=-1 ){
                        // For example, a capabilities string such as "[WPA2-PSK-CCMP][ESS]"
                        // contains "WPA" and maps to TYPE_WPA. A string with neither WPA nor WEP
                        // leaves type 0.
                        wifiType = WifiAdmin.TYPE_WPA;
                    }else if(capabilities.lastIndexOf("WEP")!=-1  ){
                        wifiType = WifiAdmin.TYPE_WEP;
                    }
                    ReleaseManager.printLog(TAG,"==========wifi_connect==========");
                    mWifiAdmin.wifi_connect(wifi_ssid, wifi_pwd, wifiType);
                    // The 1 s pause gives the join time to start before the first status check.
                    Thread.sleep(1000);
                    int j=0,ipaddr=0;
                    // Up to 80 polls about 1 s apart, so the router wait is roughly 80 seconds.
                    for(j = 0;j < 80;j++){
                        if(mWifiAdmin.networkStatus()){
                            ipaddr = mWifiAdmin.getIpAddress();
                            // Success here is the reverse of connectDevice's test: any address
                            // outside 10.10.10.x means the phone has left the device hotspot and
                            // joined another network.
                            if(((ipaddr>>0)&0xff)!=10 || ((ipaddr>>8)&0xff)!=10 || ((ipaddr>>16)&0xff)!=10){
                                String strIpAddr = mWifiAdmin.intToIp(ipaddr);
                                ReleaseManager.printLog(TAG,"==========重新连接WiFi成功:" + strIpAddr + "==========");
                                DianTaoLuApplication.mHardApi.mHardWareProtocol.save_set_wifi();
                                // P2P initialisation is posted to the handler 2 s after the router
                                // link, rather than run on this worker thread.
                                mInitP2pHandler.sendEmptyMessageDelayed(0,2000);
                                break;
                            }
                            Thread.sleep(1000);
                        }
                        else Thread.sleep(1000);
                    }
                    // j reaches 80 only when the loop ran out without a break, which is the
                    // timeout or wrong-password case.
                    if(j==80){
                        DianTaoLuApplication.mHardApi.mHardWareProtocol.set_p2p_cannot_use();
                        mLoadingProgress.progressDismiss();
                        ReleaseManager.printLog(TAG,"==========输入密码错误，请重新输入==========");
                        NotificationUtil.showNotification("连接超时或密码错误");
                    }
                }catch (Exception e) {
                    DianTaoLuApplication.mHardApi.mHardWareProtocol.set_p2p_cannot_use();
                    mLoadingProgress.progressDismiss();
                    NotificationUtil.showNotification("设备连接失败");
                }
            }
        }).start();
    }
    public void showDevApDialog() {
        // With exactly one hotspot, no dialog opens, because initWork already puts the only entry,
        // mDevList.get(0), into the field.
        if (mDevList.size() == 0) {
            NotificationUtil.showNotification("没有找到设备热点");
        } else if (mDevList.size() == 1) {
            NotificationUtil.showNotification("只找到一个设备热点");
        }
        else
        {
            if (mDevApDialog == null) {
                // Scanning stops when the dialog is first built and is not restarted afterwards:
                // scanTask is null, so onPause leaves the timer in place and onResume sees it as
                // non-null.
                scanTimer.cancel();
                scanTask = null;
                mDevApDialog = new ApDialog(getActivity(), "设备热点", mDevList);
                mDevApDialog.setItemClickListen(new ApDialog.onItemClickListener() {

                    @Override
                    public void onClickListener(int value) {
                        // value is used as an index into mDevList, the list the dialog was built
                        // from.
                        mDevTv.setText(mDevList.get(value));
                        mDevApDialog.dismiss();
                    }
                });
            }
            // A dialog built earlier is shown again without being rebuilt.
            mDevApDialog.show();
        }
    }
    public void showWifiApDialog() {
        if (mWifiList.size() == 0) {
            NotificationUtil.showNotification("没有找到设备热点");
        }
        else
        {
            // Opening this dialog stops the scan for the rest of the screen's life, the same as
            // the device dialog does.
            if (mWifiApDialog == null) {
                scanTimer.cancel();
                scanTask = null;
                mWifiApDialog = new ApDialog(getActivity(), "WIFI热点", mWifiList);
                mWifiApDialog.setItemClickListen(new ApDialog.onItemClickListener() {

                    @Override
                    public void onClickListener(int value) {
                        // The chosen router SSID becomes the one connectWifi looks up in mWifiList
                        // to find its security type.
                        mWifiTv.setText(mWifiList.get(value));
                        mWifiApDialog.dismiss();
                    }
                });
            }
            mWifiApDialog.show();
        }
    }
    public void getSampleDev() {
        // A non-null reply means the device is reachable after P2P init. A null reply counts as
        // one failed poll.
        DianTaoLuApplication.mHardApi.CheckDeviceSampleStatus(new SocketCallback() {
            @Override
            public void receive(byte[] buffer) {
                if (buffer != null) {
                    // On success the device is told the connection is complete, and the
                    // first-pairing flag is set, so setP2pServerIp will skip later pairings.
                    DianTaoLuApplication.mHardApi.sendConnectOkToDev(null);
                    mPreferencesUtils.setFirstConnected();
                    mLoadingProgress.progressDismiss();
                    NotificationUtil.showNotification("连接成功");
                    // The screen may have been left while the status was polled.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // Failures are counted across polls of one attempt. The timeout triggers on
                    // the 121st failure, when the count first exceeds 120.
                    mDevConnectWifiWait++;
                    ReleaseManager.printLog(TAG, "==========获取状态失败次数============" + mDevConnectWifiWait);
                    // Each failed poll is retried 1 s later, so about 120 failures, roughly two
                    // minutes, end the wait. The counter is reset on every 连接 press.
                    if (mDevConnectWifiWait > 120) {
                        mLoadingProgress.progressDismiss();
                        DianTaoLuApplication.mHardApi.mHardWareProtocol.set_p2p_cannot_use();
                        NotificationUtil.showNotification("网络超时，请重新连接");

                    } else {
                        // Schedules the next poll through mGetStatusHandler, which calls this
                        // method again, forming a 1 s loop.
                        mGetStatusHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        });
    }
    /**
     * 定时重新扫描并刷新设备热点和WiFi
     */
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each timer tick triggers one scan and refresh of both fields.
            initWork();
        }
    };
    /**
     * 直连设备后查询设备信息，并向设备下发路由器的WiFi名称和密码
     */
    private Handler DhcpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ReleaseManager.printLog("==========set_wifi_DhcpHandler==========");
            super.handleMessage(msg);
            // 0 means the worker thread saw no 10.10.10.x address within its polling window.
            if (msg.what==0) {
                ReleaseManager.printLog(TAG,"==========直连失败==========");
                NotificationUtil.showNotification("连接失败");
                mLoadingProgress.progressDismiss();
            } else {
                // The address is read again only for the log. The value carried in what is not
                // reused.
                int ipAddr = mWifiAdmin.getIpAddress();
                String strIpAddr = mWifiAdmin.intToIp(ipAddr);
                ReleaseManager.printLog(TAG,"==========IPADDR:" + strIpAddr + "==========");
                //清空配置并记录当前配对设备的名称
                DianTaoLuApplication.mHardApi.mHardWareProtocol.clearConfigureXml();
                // The device name comes from the field, which connectDevice already checked was
                // not empty.
                DianTaoLuApplication.mHardApi.mHardWareProtocol.device_name = mDevTv.getText().toString();
                DianTaoLuApplication.mHardApi.mHardWareProtocol.query_dev(new SocketCallback() {
                    @Override
                    public void receive(byte[] buffer) {
                        if (buffer != null) {
                            ReleaseManager.printLog(TAG,"==========Query dev Succese!==========");
                            // Bytes 1 through 8 of the reply are logged as the serial id. A reply
                            // shorter than 9 bytes makes arraycopy throw.
                            byte[] serialId = new byte[8];
                            System.arraycopy( buffer,1, serialId, 0, serialId.length);
                            ReleaseManager.printLog(TAG,"==========Serial_Id:" + Utils.byte2HexStr(serialId, serialId.length) + "==========");
                            DianTaoLuApplication.mHardApi.mHardWareProtocol.save_query(buffer);
                            // The reply is saved and the configured flag set before the router
                            // details are checked, so both stay set even when the next check
                            // fails.
                            DianTaoLuApplication.mHardApi.mHardWareProtocol.isconfigured = true;
                            final String ssid = mWifiTv.getText().toString();
                            final String passwd = mPwdEt.getText().toString();
                            // The router field can be empty, for example when initWork cleared it
                            // because the phone was on a device hotspot and no router was chosen
                            // in the dialog.
                            if (Utils.IsEmptyString(ssid) || Utils.IsEmptyString(passwd)) {
                                mLoadingProgress.progressDismiss();
                                NotificationUtil.showNotification("请填写wifi或者密码");
                            } else {
                                DianTaoLuApplication.mHardApi.mHardWareProtocol.set_wifi(ssid, passwd, new SocketCallback() {
                                    @Override
                                    public void receive(byte[] buffer) {
                                        // The result byte sits at offset 9, so the reply must be
                                        // at least 10 bytes long. A shorter or null reply counts
                                        // as failure.
                                        if (buffer != null&& buffer.length>9) {
                                            int ret = buffer[9] & 0xff;// 设置路由器的结果
                                            switch (ret) {
                                                case 0x00:
                                                    ReleaseManager.printLog(TAG,"========== 网络设置成功 ==========");
                                                    // Only result 0 moves on to rejoining the router.
                                                    // Any other value ends the attempt.
                                                    connectWifi();// 连接路由器
                                                    break;
                                                default:
                                                    ReleaseManager.printLog(TAG,"========== 网络设置失败 ==========");
                                                    mLoadingProgress.progressDismiss();
                                                    NotificationUtil.showNotification("连接失败");
                                                    break;
                                            }
                                        } else {
                                            mLoadingProgress.progressDismiss();
                                            NotificationUtil.showNotification("连接失败");
                                        }
                                    }
                                });
                            }
                        } else {
                            ReleaseManager.printLog(TAG,"==========Query dev Failed!==========");
                            NotificationUtil.showNotification("查询设备信息失败");
                            mLoadingProgress.progressDismiss();
                        }
                    }
                });
            }
        }
    };

    /**
     * 初始化p2p
     */
    public Handler mInitP2pHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // P2pInit runs on this handler's thread and returns its result directly. On success,
            // status polling starts 1 s later.
            if (DianTaoLuApplication.mHardApi.mHardWareProtocol.P2pInit()) {
                ReleaseManager.printLog(TAG,"==========初始化p2p成功 =========");
                mGetStatusHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                ReleaseManager.printLog(TAG,"==========初始化p2p失败 =========");
                mLoadingProgress.progressDismiss();
                NotificationUtil.showNotification("连接失败");
            }
        }
    };
    public Handler mGetStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every delayed message is one status poll. getSampleDev decides whether to post the
            // next one.
            getSampleDev();
        }
    };
}
