package com.example.administrator.kfire.diantaolu.hardware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi helper over WifiManager and ConnectivityManager: scan, list the scan results, read the
 * current network, join a network by SSID and password. It creates no Handler, so it may be built
 * on a worker thread.
 */
public class WifiAdmin {
    private static final String TAG = "WifiAdmin";
    //Android 读不到SSID时给出的值
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    public static final int TYPE_WEP = 2;   //WEP
    public static final int TYPE_WPA = 3;   //WPA/WPA2

    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;

    public WifiAdmin(Context context) {
        // The application context holds the same system services as every screen, and is not
        // tied to the screen's life.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mWifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 当前是否已连上WiFi
     */
    public boolean networkStatus() {
        NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isConnected();
    }

    /**
     * Asks for a scan; the results arrive later, so getWifiList right after may still give the
     * previous scan.
     */
    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * 最近一次扫描到的WiFi列表，没有时为空列表
     */
    public List<ScanResult> getWifiList() {
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results == null) {
            return new ArrayList<ScanResult>();
        }
        return new ArrayList<ScanResult>(results);
    }

    /**
     * The SSID of the current network without the quotes Android puts around it, or "" when
     * there is none.
     */
    public String getCurrentSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        String ssid = info.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Joins a network: type 0 open, 2 WEP, 3 WPA. A saved network of the same SSID is removed
     * first so the given password is used, then the new one is added and enabled and the radio
     * reconnects. Returns whether the network was enabled.
     */
    public boolean wifi_connect(String ssid, String pwd, int type) {
        ReleaseManager.printLog(TAG, "==========wifi_connect ssid:" + ssid + " type:" + type + "==========");
        WifiConfiguration tempConfig = findSavedNetwork(ssid);
        if (tempConfig != null) {
            mWifiManager.removeNetwork(tempConfig.networkId);
        }
        WifiConfiguration config = createWifiConfig(ssid, pwd, type);
        int netId = mWifiManager.addNetwork(config);
        if (netId == -1) {
            return false;
        }
        mWifiManager.disconnect();
        boolean enabled = mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();
        return enabled;
    }

    /**
     * 当前WiFi的IP地址，按WifiInfo的字节序（第一段在最低字节），未连接时为0
     */
    public int getIpAddress() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    /**
     * Dotted text of an address in WifiInfo's byte order (first part in the low byte).
     */
    public String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    //查找已保存的同名网络
    private WifiConfiguration findSavedNetwork(String ssid) {
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (("\"" + ssid + "\"").equals(existingConfig.SSID)) {
                return existingConfig;
            }
        }
        return null;
    }

    //按加密类型生成WiFi配置
    private WifiConfiguration createWifiConfig(String ssid, String pwd, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        switch (type) {
            case TYPE_WEP:
                // A WEP key of 10, 26 or 58 hex digits is given bare; any other key is ASCII
                // text and goes in quotes.
                if (isHexWepKey(pwd)) {
                    config.wepKeys[0] = pwd;
                } else {
                    config.wepKeys[0] = "\"" + pwd + "\"";
                }
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                break;
            case TYPE_WPA:
                config.preSharedKey = "\"" + pwd + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            default:
                //类型0：没有密码
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }

    private boolean isHexWepKey(String key) {
        int length = key.length();
        if (length != 10 && length != 26 && length != 58) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (Character.digit(key.charAt(i), 16) == -1) {
                return false;
            }
        }
        return true;
    }
}
