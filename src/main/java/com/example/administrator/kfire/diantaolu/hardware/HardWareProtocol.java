/*
 * Frames commands to a device, sends them over a plain socket or a P2P live link, and unwraps the
 * replies. Settings are loaded from preferences at construction and decide the route: when
 * is_setwifi is true, P2pInit runs and use_p2p is set. Each command method builds a payload
 * starting with a command byte and the 8-byte device_sn, then wraps it in handle_send_pack. It
 * hands the hex frame to SocketBase.send or P2P_send, with a mysocketCallback that strips the
 * reply frame through handle_recv_pack. Only one P2P request may be pending at a time, guarded by
 * mP2pIsBusy, socketCallback and a 3-second timeout Handler.
 */
package com.example.administrator.kfire.diantaolu.hardware;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.util.PreferencesUtils;
import com.example.administrator.kfire.diantaolu.util.Utils;

import java.util.Calendar;

public class HardWareProtocol {

    private static final String TAG = "HardWareProtocol";
    /**
     * Used for every non-P2P command; close() calls socket_base_exit and sets this to null.
     */
    private SocketBase socketBase = null;
    public String device_guid = null;
    /**
     * Device serial, read as eight bytes by every command builder; eight 0xFF (-1) bytes mean no
     * device has been set up yet.
     */
    public byte device_sn[];
    public String device_name = null;
    private Context ctx = null;
    /**
     * Persisted flag; when true, the constructor and save_set_wifi switch command traffic from the
     * socket to P2P.
     */
    public boolean is_setwifi = false;
    /**
     * Address used by the socket route; it can be overridden with the "diantaolu.device" system
     * property and otherwise uses the default given here.
     */
    private String ipaddr = System.getProperty("diantaolu.device", "10.10.10.254");
    private int port = 8988;
    /**
     * Passed as the timeout argument to every SocketBase.send call.
     */
    private int timeout = 11000;
    /**
     * Chooses the route in every command method except set_wifi and get_dev_connect_status, which
     * only send on the socket, and checkVideoStatus, which always uses P2P.
     */
    public boolean use_p2p = false;
    public boolean isconfigured = false;

    /**
     * Caller callback for the one P2P request in flight; it is cleared whenever a reply or a
     * timeout consumes it, so it fires at most once.
     */
    private SocketCallback socketCallback = null;
    private PG_ThreadCallback pg_callback = null;

    public boolean mGetStatusBusy = false;
    private SurfaceView mSurfaceView = null;
    /**
     * Settings must be loaded before the device_sn check and before P2pInit, because P2pConnect
     * needs device_guid.
     */
    public HardWareProtocol(Context context) {
        ReleaseManager.printLog(TAG, "==========HardWareProtocol(Context context)==========");
        ctx = context;
        socketBase = new SocketBase();
        mPreferencesUtils = new PreferencesUtils(context);

        loadConfigure();

        //判断是否配置过设备
        int i;
        // Configured means at least one of the first 8 serial bytes differs from 0xFF; for example
        // ff ff ff 01 ff ff ff ff counts as configured.
        for (i = 0; i < 8; i++) {
            if (device_sn[i] != -1) {
                isconfigured = true;
                break;
            }
        }
        // The loop ran to the end without a break, so all eight bytes were 0xFF.
        if (i == 8) {
            isconfigured = false;
        }
        // Initializing P2P here sets mP2pConnect to false first; it becomes true only through
        // P2pConnect or a later Connect or RenderJoin event.
        if(is_setwifi)
        {
            P2pInit();
            use_p2p = true;
        }
    }


    /**
     * 直连 p2p播放视频时设置的参数
     */
    public boolean mDirectP2pVideo = false;
    /**
     * Creates a new pgLibLive, wires its events into mP2pConnect and the reply Handler, and
     * initializes it against one of two servers depending on mDirectP2pVideo. It returns the
     * Initialize result.
     */
    public boolean P2pInit() {

        ReleaseManager.printLog(TAG, "==========P2pInit()==========");
        mPgLibLive = new pgLibLive();
        // Reset first, so commands fail fast in P2P_send until a connect event or a successful
        // Start arrives.
        mP2pConnect = false;
        ReleaseManager.printLog(TAG, "==========开始这里设置mP2pConnect为false");
        // Internal callback; only PG_EVENT_CONNECT and PG_EVENT_OFFLINE change state, and both
        // touch only mP2pConnect.
        pg_callback = new PG_ThreadCallback() {
            @Override
            public void PG_EVENT_CONNECT() {

                mP2pConnect = true;
                ReleaseManager.printLog(TAG, "==========PG_EVENT_CONNECT==========这里设置mP2pConnect为true");

            }

            @Override
            public void PG_EVENT_CLOSE() {
                ReleaseManager.printLog(TAG, "==========PG_EVENT_CLOSE==========");
            }

            @Override
            public void PG_EVENT_OFFLINE() {
                mP2pConnect = false;
                ReleaseManager.printLog(TAG, "==========PG_EVENT_OFFLINE==========这里设置mP2pConnect为false");
            }

            @Override
            public void PG_VIDEO_STATUS(String sBitRate, String sFrmRate) {
                ReleaseManager.printLog(TAG, "==========PG_VIDEO_STATUS==========");
            }
        };


        // The library reports every event as an action name plus a data string; the branches below
        // map them onto mP2pConnect and the reply Handler.
        mPgLibLive.SetEventListener(new pgLibLive.OnEventListener() {
            @Override
            public void event(String sAct, String sData, String sRender) {

                ReleaseManager.printLog(TAG, "==========mPgLibLive.SetEventListener==========");
                ReleaseManager.printLog(TAG, "==========sAct:" + sAct + ";sData:" + sData + ";sRender:" + sRender + "==========");

                // For a VideoStatus event, the BitRate and FrmRate fields are read from the data
                // with omlGetContent and passed on to pg_callback.
                if (sAct.equals("VideoStatus")) {

                    ReleaseManager.printLog("==========视频播放状态上报==========");

                    String sBitRate = mPgLibLive.m_Node.omlGetContent(sData, "BitRate");
                    String sFrmRate = mPgLibLive.m_Node.omlGetContent(sData, "FrmRate");
                    pg_callback.PG_VIDEO_STATUS(sBitRate, sFrmRate);
                } else if (sAct.equals("Notify")) {
                } else if (sAct.equals("RenderJoin")) {
                    // A joining renderer counts as connected, and the internal connect callback
                    // sets the same flag again.
                    ReleaseManager.printLog(TAG, "==========播放端加入==========这里设置mP2pConnect为true");
                    mP2pConnect = true;
                    pg_callback.PG_EVENT_CONNECT();
                } else if (sAct.equals("RenderLeave")) {

                } else if (sAct.equals("Message")) {
                    ReleaseManager.printLog("==========接收到采集端/播放端发送的消息==========");
                    // Device replies are posted to mP2pReplyHandler with what = 1, so the callback
                    // runs on that Handler's thread and not on the library's event thread.
                    Message msgdata = mP2pReplyHandler.obtainMessage();
                    msgdata.what = 1;
                    // The reply text is turned into a byte array by Utils.String_to_hex before it
                    // reaches handle_recv_pack.
                    msgdata.obj = Utils.String_to_hex(sData.getBytes());
                    mP2pReplyHandler.sendMessage(msgdata);

                } else if (sAct.equals("Login")) {
                    ReleaseManager.printLog("==========登录返回，sData里是返回的错误码==========" + sData);
                } else if (sAct.equals("Logout")) {
                    ReleaseManager.printLog("==========已经注销==========");
                } else if (sAct.equals("Connect")) {
                    ReleaseManager.printLog("==========已经连接采集端==========");
                    // Connect, Disconnect and Offline are the events that mark the capture side as
                    // reachable or not.
                    mP2pConnect = true;

                } else if (sAct.equals("Disconnect")) {
                    ReleaseManager.printLog(TAG, "==========已经断开采集端==========");
                    mP2pConnect = false;
                } else if (sAct.equals("Offline")) {
                    ReleaseManager.printLog(TAG, "==========采集端不在线==========");
                    mP2pConnect = false;
                } else if (sAct.equals("LanScanResult")) {
                    ReleaseManager.printLog(TAG, "==========搜索局域网内额的采集端返回结果==========");
                }
            }

        });
        boolean result = false;
        // The direct mode is set only by DirectModeInitP2p. In that mode neither WndCreate nor
        // P2pConnect runs, so mSurfaceView is not set here and no Start call is made.
        if (mDirectP2pVideo) { //如果是直连,视频，p2p连接直播获取视频
            ReleaseManager.printLog(TAG, "===============mPgLibLive.Initialize===============");
            result = mPgLibLive.Initialize(0, "LIVE", "XXXX", "203.0.113.1:7781", "", "", ctx);
        } else {
            ReleaseManager.printLog(TAG, "===============mPgLibLive.Initialize   p2p.server.example:7781==============");
            result = mPgLibLive.Initialize(0, "LIVE", "XXXX", "p2p.server.example:7781", "", "", ctx);

            // On failure nothing else is set up, and mP2pConnect stays false.
            if (!result) {
                ReleaseManager.printLog(TAG, "==========mPgLibLive.Initialize失败 ==========");

            } else {

                //获取视频显示窗口
                mSurfaceView = mPgLibLive.WndCreate(0, 0, DianTaoLuApplication.SCREEN_WIDTH, DianTaoLuApplication.SCREEN_WIDTH);


                // The video window is created before Start, so addVideoView has a view to attach
                // once the stream begins.
                P2pConnect();
                ReleaseManager.printLog(TAG, "==========Inint P2P Done==========");

            }
        }
        return result;
    }

    public PreferencesUtils mPreferencesUtils;


    /**
     * 将显示视频的view添加到LinearLayout里面
     *
     * @param pView LinearLayout
     */
    public void addVideoView(LinearLayout pView) {

        // The video view is moved rather than duplicated: Android lets a View have only one
        // parent, so it is detached from any current parent before it is added.
        ReleaseManager.printLog(TAG, "==========addVideoView(LinearLayout pView)==========");
        if (mSurfaceView != null && pView != null) {
            if(mSurfaceView.getParent() != null){
                ((ViewGroup)mSurfaceView.getParent()).removeView(mSurfaceView);
            }
            pView.addView(mSurfaceView);
        }
    }

    /**
     * Starts the session with the stored GUID; if device_guid is null or Start fails, mP2pConnect
     * is left unchanged.
     */
    private void P2pConnect() {
        ReleaseManager.printLog(TAG, "==========P2pConnect()==========");
        if (device_guid != null) {
            if (mPgLibLive.Start(device_guid)) {
                mP2pConnect = true;
                ReleaseManager.printLog(TAG, "==========m_live.Start OK!==========这里设置mP2pConnect = true");
            }
        }
    }

    /**
     * True from a successful write until a reply or the timeout arrives; while set, P2P_send
     * rejects new requests.
     */
    public boolean mP2pIsBusy = false;

    /**
     * 发送消息
     */
    public boolean P2P_send(String byData,SocketCallback callback)
    {
        // Returns false without sending if P2P is not connected, another request is pending, or
        // the write fails. In each of those cases the callers report null to their own callback.
        ReleaseManager.printLog(TAG, "===============P2P_send(String byData, SocketCallback callback)==========");
        boolean return_flag = false;
        if (mP2pConnect == false) {
            Log.w(TAG, "==========P2P 未连接成功==========");
            return false;
        }
        if (mP2pIsBusy == true) {
            Log.w(TAG, "==========P2P 忙碌中，请稍候。。。==========");
            return false;
        }
        // Busy is set before writing so that a second request cannot get in between; a failed
        // write clears it again.
        mP2pIsBusy = true;
        // Cleared before the write so that any reply arriving now finds no callback to deliver to.
        socketCallback = null;
        if (!P2P_Write(byData)) {
            return_flag = false;
            mP2pIsBusy = false;
            Log.e(TAG, "==========P2P_send failed!==========");
        } else {
            // The callback is registered only after a successful write. The timeout message uses
            // what = 0, the code that mP2pReplyHandler removes when a reply arrives.
            socketCallback = callback;
            //启动超时定时
            mP2pTimeoutHandler.sendEmptyMessageDelayed(0, 3000);
            return_flag = true;
        }
        return return_flag;
    }

    /**
     * Returns true only when mPgLibLive exists and MessageSend accepts the string; the frame is
     * sent as the hex text built by handle_send_pack.
     */
    private boolean P2P_Write(String str)
    {
        boolean return_flag = false;
        ReleaseManager.printLog(TAG, "==========P2P_Write(String str)===str:" + str + "==========");
        if (mPgLibLive != null) {
            if ( mPgLibLive.MessageSend(str, null)) {
                ReleaseManager.printLog(TAG, "==========P2P_Write OK==========");
                ReleaseManager.printLog(TAG, "==========当前的p2p状态：" + mP2pIsBusy + "==========");
                return_flag = true;
            } else {
                Log.e(TAG, "==========P2P_Write Failed!==========");
                Log.e(TAG, "==========当前的p2p状态：" + mP2pIsBusy + "==========");

            }

        }
        return return_flag;
    }



    /**
     * 断开socket连接，释放相关资源
     */
    public void close() {

        // Releases both routes; the P2P library is stopped but the reference is kept.
        ReleaseManager.printLog(TAG, "==========close()==========");

        // socketBase is set to null after exit, so socket commands sent after close() will hit a
        // null reference.
        if (socketBase != null) {
            socketBase.socket_base_exit();
            socketBase = null;
        }
        Log.w(TAG, "==========close socketBase done!==========");
        if (mPgLibLive != null) {
            mPgLibLive.Stop();
        }
        Log.w(TAG, "==========close pg_Thread done!==========");
    }

    /**
     * 超时定时器：没有应答时告诉调用者空数据，迟到的应答不再回调
     */
    public Handler mP2pTimeoutHandler = new Handler(){
        // Runs 3000 ms after a successful P2P write unless a reply removed it first; the pending
        // callback, if any, receives null.
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            mP2pIsBusy = false;
            // The callback is taken and cleared in one step so that a reply arriving after the
            // timeout is not delivered.
            SocketCallback callback = socketCallback;
            socketCallback = null;
            if(callback != null)
            {
                callback.receive(null);
            }
        }
    };

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built this object, the same as the timeout Handler.
     */
    private  Handler mP2pReplyHandler = new Handler(){
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // A reply ends the pending request: busy is cleared and the timeout is cancelled
            // before the callback runs.
            mP2pIsBusy = false;
            // 应答到了：停掉它的超时定时，回调只用一次
            mP2pTimeoutHandler.removeMessages(0);
            SocketCallback callback = socketCallback;
            socketCallback = null;
            // Only what = 1 carries data; any other code reports a failed read as null.
            if(msg.what==1)
            {
                byte[] tmpdata = (byte[]) msg.obj;
                ReleaseManager.printLog(TAG, "==========P2P_READ Done==========");
                if(callback != null)
                {
                    callback.receive(tmpdata);
                }
            }
            else
            {
                ReleaseManager.printLog(TAG, "==========P2P_READ Failed!==========");
                if(callback != null)
                {
                    callback.receive(null);
                }
            }

        }
    };

    /**
     * Clears every key in the "data" preferences file, then reloads the fields from
     * PreferencesUtils.
     */
    public void setFactoryDefault() {
        SharedPreferences conf = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = conf.edit();
        editor.clear();
        editor.commit();
        ReleaseManager.printLog(TAG, "==========Remove data==========");
        // Reloading refreshes device_sn, device_guid, device_name and is_setwifi, but not use_p2p
        // or any P2P session that is already running.
        loadConfigure();
    }




    /**
     * Fills the device fields from PreferencesUtils; it always returns true.
     */
    private boolean loadConfigure() {

        String str = mPreferencesUtils.getDeviceSerial();
        // The GUID is lower-cased so that it matches the form produced by save_query and
        // query_dev_callback.
        device_guid = mPreferencesUtils.getDeviceGuid().toLowerCase();
        ReleaseManager.printLog(TAG, "================加载到的单片机序列号："+str+";加载到的GUID号："+device_guid+"===========");
        // The stored serial is a hex string, for example "ffffffffffffffff", parsed into bytes.
        device_sn = Utils.HexStr2bytes(str);
        device_name = mPreferencesUtils.getDeviceName();
        is_setwifi = mPreferencesUtils.getIsSetWifi();
        ReleaseManager.printLog(TAG, "==========Load conf==========");
        ReleaseManager.printLog(TAG, "==========ISSETWIFI:" + is_setwifi + "==========");
        ReleaseManager.printLog(TAG, "==========Device Name:" + device_name + "==========");
        ReleaseManager.printLog(TAG, "==========GUID:" + device_guid + "==========");
        ReleaseManager.printLog(TAG, "==========SN:" + str + "==========");
        return true;
    }




    /**
     * Turns off the P2P route in memory and in preferences; unlike set_p2p_cannot_use, it does not
     * clean up the pgLibLive session.
     */
    public void clearConfigureXml() {
        ReleaseManager.printLog(TAG, "==========clearConfigureXml()==========");
        mPreferencesUtils.setIsSetWifi(false);
        use_p2p = false;
        is_setwifi = false;
    }

    /**
     * Persists serial, GUID and name. It returns false only when device_sn is empty.
     */
    public boolean saveConfigure() {
        ReleaseManager.printLog(TAG, "==========saveConfigure()==========");
        if (device_sn.length > 0) {
            // %02x on a byte prints its unsigned value, so -1 becomes "ff"; eight bytes give a
            // 16-character string, the form loadConfigure parses back.
            String str = String.format("%02x%02x%02x%02x%02x%02x%02x%02x", device_sn[0],device_sn[1],device_sn[2],
                    device_sn[3],device_sn[4],device_sn[5],device_sn[6],device_sn[7]);

            mPreferencesUtils.setDeviceSerial(str);
            mPreferencesUtils.setDeviceGuid(device_guid);
            mPreferencesUtils.setDeviceName(device_name);

            ReleaseManager.printLog(TAG, "==========saveConfigure()==保存成功==========");
            return true;
        } else {
            return false;
        }
    }



    /**
     * Builds the frame: bytes 0xAA 0xBB, a 2-byte big-endian length, the payload zero-padded to a
     * multiple of 16, and one checksum byte. It returns the frame as a hex string.
     */
    private String handle_send_pack(byte[] data, int data_len) {
        ReleaseManager.printLog(TAG, "==========handle_send_pack(byte[] data, int data_len)==========");
        byte[] buf = new byte[256];
        buf[0] = (byte) 0xAA;
        buf[1] = (byte) 0xBB;
        int temp_chksum = 0;
        // Rounds up to a multiple of 16: data_len 16 stays 16, and data_len 73 becomes 80, giving
        // an 85-byte frame (4 + 80 + 1).
        int len_16 = ((data_len + 15) & ~0x0f);
        buf[2] = (byte) ((len_16 >> 8) & 0xff);
        buf[3] = (byte) (len_16 & 0xff);
        int i;
        // The checksum sums the padded payload bytes as unsigned values; the header and length
        // bytes are not included.
        for (i = 0; i < len_16; i++) {
            if (i < data_len) {
                buf[i + 4] = data[i];
            } else {
                buf[i + 4] = 0;
            }

            int temp = buf[i + 4] & 0xff;
            temp_chksum += temp;
        }
        // The checksum is the sum modulo 255, so it ranges from 0 to 254. For example, a payload
        // summing to 600 gives 90.
        buf[i + 4] = (byte) (temp_chksum % 255);
        // The frame is 4 header bytes, len_16 payload bytes and 1 checksum byte.
        byte[] send_data = new byte[i + 5];
        System.arraycopy(buf, 0, send_data, 0, i  + 5);

        return Utils.byte2HexStr(send_data, send_data.length);
    }

    /**
     * Reverses handle_send_pack and returns the first data_len payload bytes. It returns null for
     * an empty, too short, too long, mis-headed, badly summed or inconsistent frame.
     */
    private byte[] handle_recv_pack(byte[] recv, int recv_size) {
        ReleaseManager.printLog(TAG, "==========handle_recv_pack(byte recv[], int recv_size)==========");
        byte[] data = null;
        // Frames must be 5 to 256 bytes: 4 header bytes plus a checksum is the minimum, and 256
        // matches the send buffer size.
        if (recv_size <= 0) {
            ReleaseManager.printLog(TAG, "==========recv null!==========");
        } else if (recv_size > 256 || recv_size < 5) {
            ReleaseManager.printLog(TAG, "==========Receive Error Package! recv_size=" + recv_size + "==========");
        } else if (recv[0] != (byte)0xaa || recv[1] != (byte)0xbb) {
            ReleaseManager.printLog(TAG, "==========Receive Error Package!" + recv[0] + " " + recv[1] + "==========");
        } else {
            ReleaseManager.printLog(TAG, "==========Receive " + recv_size + " data==========");

            // 长度字段按无符号两字节解析
            int data_len = ((recv[2] & 0xff) << 8) + (recv[3] & 0xff);
            int temp_chksum = 0;
            int i;
            // The checksum covers every byte between the 4-byte header and the last byte, so
            // padding is included, just as on the sending side.
            for (i = 0; i < recv_size - 5; i++) {
                int temp = recv[i + 4] & 0xff;
                temp_chksum += temp;
            }
            // The sum modulo 255 is masked to compare as an unsigned byte against the last byte of
            // the frame.
            temp_chksum = temp_chksum % 255 & 0xff;
            int temp = recv[i + 4] & 0xff;
            if (temp_chksum != temp) {
                ReleaseManager.printLog(TAG, "==========Receive Error chksum " + temp + " " + temp_chksum + "==========");
            } else if (data_len > recv_size - 5) {
                ReleaseManager.printLog(TAG, "==========Receive Error data_len " + data_len + " recv_size " + recv_size + "==========");
            } else {
                // Only the declared bytes are copied, which drops the zero padding.
                data = new byte[data_len];
                System.arraycopy(recv, 4, data, 0, data_len);
                ReleaseManager.printLog(TAG, "==========copy data done,data_len " + data_len + "==========");
            }
        }
        return data;
    }

    /**
     * Sends command 0x80 with the serial and the local time, then passes the unwrapped reply to
     * the callback; save_query can store that reply.
     */
    public void query_dev(SocketCallback callback) {
        ReleaseManager.printLog(TAG, "==========query_dev(SocketCallback callback)==========");
        Calendar c = Calendar.getInstance();
        // Whole hours of the raw zone offset; integer division drops minutes, so +5:30 gives 5,
        // and daylight saving time is not included.
        int tz = c.get(Calendar.ZONE_OFFSET) / (1000 * 3600);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is sent as 0.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        byte[] buf = new byte[16];

        buf[0] = (byte) 0x80;
        for (int i = 0; i < 8; i++) {
            buf[i + 1] = device_sn[i];
        }

        // The zone is shifted by 12 to fit in one byte; for example UTC+8 is sent as 20.
        buf[9] = (byte) ((tz + 12) & 0xff);
        buf[10] = (byte) ((year - 2000) & 0xff);
        buf[11] = (byte) (month & 0xff);
        buf[12] = (byte) (day & 0xff);
        buf[13] = (byte) (hour & 0xff);
        buf[14] = (byte) (minute & 0xff);
        buf[15] = (byte) (second & 0xff);

        // 16 bytes is already a multiple of 16, so no padding is added and the frame is 21 bytes.
        String frame = handle_send_pack(buf, 16);
        // The route is chosen at call time. If the send is refused at once, the callback gets null
        // right away and nothing arrives later.
        if (!use_p2p) {
            if (!socketBase.send(ipaddr, port, timeout, frame, new mysocketCallback(callback))) {
                callback.receive(null);
            }
        } else {

            if (!P2P_send(frame,new mysocketCallback(callback))) {
                callback.receive(null);
            }
        }
    }

    /**
     * Takes an unwrapped 0x81 reply and adopts its serial and GUID, but only while the device is
     * still unconfigured, so an existing serial is never overwritten.
     */
    public void save_query(byte[] data) {
        ReleaseManager.printLog(TAG, "==========save_query(byte[] data)==========");
        if (data != null && data[0] == (byte) 0x81) {
            int i;
            // This is the same all-0xFF check as in the constructor; the loop finishing with i ==
            // 8 means unconfigured.
            for (i = 0; i < 8; i++) {
                if (device_sn[i] != -1) {
                    break;
                }
            }
            if (i == 8) {
                for (i = 0; i < 8; i++) {
                    device_sn[i] = data[i + 1];
                }
                // The GUID is the 15 bytes at offsets 10 to 24, stored as 30 lower-case hex
                // characters.
                byte[] guid_byte = new byte[15];
                System.arraycopy(data, 10, guid_byte, 0, 15);
                device_guid = Utils.byte2HexStr(guid_byte, 15).toLowerCase();
                ReleaseManager.printLog(TAG, "==========device_guid:" + device_guid + "==========");
                saveConfigure();
            }
        }
    }

    /**
     * Command 0x8C passes up to 63 bytes through to the device: the length goes in byte 9 and the
     * data starts at byte 10, inside a 73-byte buffer.
     */
    public void usart_passthrough(byte[] data, int len, SocketCallback callback) {
        ReleaseManager.printLog(TAG, "==========usart_passthrough(byte[] data, int len, SocketCallback callback)==========");
        byte[] buf = new byte[73];
        buf[0] = (byte) 0x8C;
        for (int i = 0; i < 8; i++) {
            buf[i + 1] = device_sn[i];
        }
        // Only the low 8 bits of len are stored; the unwrapped reply is read back with
        // get_usart_data.
        buf[9] = (byte) (len & 0xff);
        System.arraycopy(data, 0, buf, 10, len);
        // Only the used bytes are framed; for example len 5 gives a payload of 15 bytes, which is
        // padded to 16.
        String frame = handle_send_pack(buf, 10 + len);
        if (!use_p2p) {
            ReleaseManager.printLog(TAG, "==========usart_passthrough by socket" + " ipaddr:" +
                    ipaddr + " port:" + port + "frame:" + frame + "==========");
            if (!socketBase.send(ipaddr, port, timeout, frame, new mysocketCallback(callback))) {
                callback.receive(null);
            }
        } else {

            ReleaseManager.printLog(TAG, "==========usart_passthrough by p2p==========");
            if (!P2P_send(frame,new mysocketCallback(callback))) {
                callback.receive(null);
            }
        }
    }

    /**
     * Command 0x8E is always sent over P2P whatever use_p2p says, so it fails with null when P2P
     * is not connected.
     */
    public void checkVideoStatus(SocketCallback socketCallback){
        ReleaseManager.printLog(TAG, "==========checkVideoStatus(SocketCallback socketCallback)==========");
        byte[] buf = new byte[9];
        buf[0] = (byte) 0x8E;
        for (int i = 0; i < 8; i++)
            buf[i + 1] = device_sn[i];
        String frame = handle_send_pack(buf, 9);

            // A refused send reports null at once; otherwise the reply or the timeout delivers the
            // result later.
            if(!P2P_send(frame,new mysocketCallback(socketCallback))){
                socketCallback.receive(null);
            }

    }

    /**
     * @param headOne  包头1
     * @param headTwo  包头2
     * @param data_len 长度
     * @param content  发送内容
     */
    public void hardProtocolSend(byte headOne, byte headTwo, int data_len, byte controlOrder, byte[] serialNum, byte[] content, SocketCallback callback) {

        // Builds a raw frame without handle_send_pack: the two header bytes, a one-byte length,
        // the control byte and data_len bytes of content, with no padding or checksum. Replies
        // still pass through handle_recv_pack.
        ReleaseManager.printLog(TAG, "==========hardProtocolSend(byte headOne, byte headTwo==========");
        // The buffer holds 4 fixed bytes plus data_len content bytes, so content must hold at
        // least data_len bytes.
        byte[] buf = new byte[data_len + 4];
        buf[0] = headOne;
        buf[1] = headTwo;
        // Only the low byte of data_len goes into the frame, so a length of 300 is sent as 44.
        buf[2] = (byte) (data_len & 0xff);
        buf[3] = controlOrder;
        System.arraycopy(content, 0, buf, 4, data_len);

        String frame = Utils.byte2HexStr(buf, buf.length);
        if (!use_p2p) {
            if (!socketBase.send(ipaddr, port, timeout, frame, new mysocketCallback(callback))) {
                callback.receive(null);
            }
        } else {
            if (!P2P_send(frame,new mysocketCallback(callback))) {
                callback.receive(null);
            }
        }
    }


    /**
     * Extracts the data from an unwrapped 0x8D reply, using the length in byte 9 and the data from
     * byte 10. It returns null for other commands, for null input or for a length of zero.
     */
    public byte[] get_usart_data(byte[] data) {
        ReleaseManager.printLog(TAG, "==========get_usart_data(byte[] data)==========");
        byte[] recv_data = null;
        if (data != null && data[0] == (byte)0x8D) {
            // The length is read as unsigned, from 0 to 255.
            int len = data[9] & 0xff;
            if (len != 0) {
                recv_data = new byte[len];
                System.arraycopy(data, 10, recv_data, 0, len);
            }
        }
        return recv_data;
    }

    /**
     * Receives a raw buffer without unwrapping it, adopts the serial and GUID the same way
     * save_query does, and shows a Toast for success or failure.
     */
    public  class query_dev_callback implements SocketCallback {
        @Override
        public void receive(byte[] buffer) {
            if (buffer != null) {

                ReleaseManager.printLog(TAG, "==========Recv data:" + Utils.byte2HexStr(buffer, buffer.length) + "==========");
                int i;
                // The buffer is read at the same offsets as an unwrapped 0x81 reply: serial at 1
                // to 8 and GUID at 10 to 24.
                for (i = 0; i < 8; i++) {
                    if (device_sn[i] != -1) {
                        break;
                    }
                }
                if (i == 8) {
                    for (i = 0; i < 8; i++) {
                        device_sn[i] = buffer[i + 1];
                    }
                    byte[] guid_byte = new byte[15];
                    System.arraycopy(buffer, 10, guid_byte, 0, 15);
                    device_guid = Utils.byte2HexStr(guid_byte, 15).toLowerCase();
                    saveConfigure();
                }
                Toast.makeText(ctx, "query dev \ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, "query dev \u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sits between a transport and the caller: a null result from a failure or timeout is passed
     * on as null, and any other buffer is unwrapped first.
     */
    private class mysocketCallback implements SocketCallback {
        SocketCallback callerCallback;

        public mysocketCallback(SocketCallback callback) {
            callerCallback = callback;
        }

        @Override
        public void receive(byte[] buffer) {
            if (buffer == null) {
                callerCallback.receive(null);
            } else {
                ReleaseManager.printLog(TAG, Utils.byte2HexStr(buffer, buffer.length));
                // handle_recv_pack can return null for a malformed frame, so callers get null both
                // for transport failures and for bad frames.
                byte[] data = handle_recv_pack(buffer, buffer.length);
                callerCallback.receive(data);
            }
        }
    }

    /**
     * 发送wifi账号密码到单片机
     */
    public void set_wifi(String ssid, String passwd, SocketCallback callback) {
        // Command 0x82 places the SSID and the password in two fixed 32-byte fields; a longer
        // value is cut at 32 bytes and a shorter one is padded with zeros.
        ReleaseManager.printLog(TAG, "==========set_wifi(String ssid, String passwd, SocketCallback callback)==========");
        byte[] buf = new byte[73];
        buf[0] = (byte) 0x82;
        for (int i = 0; i < 8; i++) {
            buf[i + 1] = device_sn[i];
        }
        // getBytes uses the platform default charset, so the 32-byte limit counts encoded bytes,
        // not characters.
        byte[] ssid_byte = ssid.getBytes();
        byte[] passwd_byte = passwd.getBytes();
        // The SSID goes in bytes 9 to 40.
        for (int i = 0; i < 32; i++) {
            if (i < ssid_byte.length) {
                buf[i + 9] = ssid_byte[i];
            } else {
                buf[i + 9] = 0;
            }
        }
        // The password goes in bytes 41 to 72, ending exactly at the 73-byte buffer size.
        for (int i = 0; i < 32; i++) {
            if (i < passwd_byte.length) {
                buf[i + 41] = passwd_byte[i];
            } else {
                buf[i + 41] = 0;
            }
        }
        // All 73 bytes are framed and padded to 80.
        String frame = handle_send_pack(buf, 73);
        // Only the socket route sends this command; in P2P mode the callback gets null without any
        // send.
        if (!use_p2p) {
            if (!socketBase.send(ipaddr, port, timeout, frame, new mysocketCallback(callback))) {
                callback.receive(null);
            }
        } else {
            // P2P模式下不发送，回调得到空数据
            callback.receive(null);
        }
    }


    /**
     * 获取设备连接状态
     */
    public void get_dev_connect_status(SocketCallback callback) {
        // Command 0x88 carries only the serial; bytes 9 to 72 stay zero, and the padded 80-byte
        // payload goes over the socket only.
        ReleaseManager.printLog(TAG, "==========get_dev_connect_status(SocketCallback callback)==========");
        byte[] buf = new byte[73];
        buf[0] = (byte) 0x88;
        for (int i = 0; i < 8; i++) {
            buf[i + 1] = device_sn[i];
        }


        // The full 73 bytes are framed, matching set_wifi's frame size.
        String frame = handle_send_pack(buf, 73);
        if (!use_p2p) {
            if (!socketBase.send(ipaddr, port, timeout, frame, new mysocketCallback(callback))) {
                callback.receive(null);
            }
        } else {
            // P2P模式下不发送，回调得到空数据
            callback.receive(null);
        }

    }


    /**
     * Switches future commands to P2P and persists that choice, but does not call P2pInit, so
     * mPgLibLive must already be set up for P2P_send to connect.
     */
    public void save_set_wifi() {
        ReleaseManager.printLog(TAG, "==========save_set_wifi()==========");
        is_setwifi = true;
        mPreferencesUtils.setIsSetWifi(true);
        // The busy flag is cleared so that a stale pending state cannot block the first P2P
        // command.
        use_p2p = true;
        mP2pIsBusy = false;
    }

    /**
     * p2p无法使用
     */
    public void set_p2p_cannot_use(){
        // Returns to the socket route in memory and in preferences, and cleans the P2P library
        // session if one exists.
        ReleaseManager.printLog(TAG, "==========set_p2p_cannot_use()==========");
        is_setwifi = false;
        mPreferencesUtils.setIsSetWifi(false);
        use_p2p = false;
        mP2pIsBusy = false;

        if(mPgLibLive != null){
            ReleaseManager.printLog(TAG, "==========mPgLibLive.Clean()==========");
            mPgLibLive.Clean();
        }
    }

    /**
     * Same layout as usart_passthrough but with command 0x84: length at byte 9 and up to 63 data
     * bytes from byte 10.
     */
    public void serIp_passthrough(byte[] data, int len, SocketCallback callback) {
        ReleaseManager.printLog(TAG, "==========serIp_passthrough(byte[] data, int len, SocketCallback callback)==========");
        ReleaseManager.printLog(TAG, "==========发送的值为：" + Utils.byte2HexStr(data, len));
        byte[] buf = new byte[73];
        buf[0] = (byte) 0x84;
        for (int i = 0; i < 8; i++) {
            buf[i + 1] = device_sn[i];
        }
        // Only the low 8 bits of len are stored.
        buf[9] = (byte) (len & 0xff);
        System.arraycopy(data, 0, buf, 10, len);
        String frame = handle_send_pack(buf, 10 + len);
        if (!use_p2p) {
            ReleaseManager.printLog(TAG, "==========usart_passthrough by socket" + " ipaddr:" +
                    ipaddr + " port:" + port + "frame:" + frame + "==========");
            if (!socketBase.send(ipaddr, port, timeout, frame,  new mysocketCallback(callback) )){
                callback.receive(null);
            }
        } else {

            ReleaseManager.printLog(TAG, "==========usart_passthrough by p2p==========");
            if (!P2P_send(frame, new mysocketCallback(callback))) {
                callback.receive(null);
            }
        }
    }

    /**
     * Sets up P2P only for video when the device is not in P2P command mode; mDirectP2pVideo makes
     * P2pInit use the direct server, and in that mode neither WndCreate nor Start runs.
     */
    public void DirectModeInitP2p(){
        ReleaseManager.printLog(TAG, "==========DirectModeInitP2p()==========");
        // When is_setwifi is true, the constructor's P2pInit session is left as it is.
        if(!is_setwifi){
            mDirectP2pVideo = true;
            P2pInit();
        }
    }

    /**
     * Undoes DirectModeInitP2p under the same is_setwifi condition, so a command-mode P2P session
     * is not cleaned.
     */
    public void DestroyP2p(){
        ReleaseManager.printLog(TAG, "==========DestroyP2p()==========");
        // The flag is reset first, so a later P2pInit uses the default server again.
        if(!is_setwifi) {
            mDirectP2pVideo = false;
            if (mPgLibLive != null) {
                ReleaseManager.printLog(TAG, "==========mPgLibLive.Clean()==========");
                mPgLibLive.Clean();
            }
        }
    }

    /**
     * Created by P2pInit; it stays null if P2pInit never ran, and the P2P paths check for that
     * before using it.
     */
    public pgLibLive mPgLibLive = null;
    /**
     * Written by library events, by P2pConnect and by P2pInit; P2P_send reads it as its connect
     * check.
     */
    public boolean mP2pConnect = false;
}
