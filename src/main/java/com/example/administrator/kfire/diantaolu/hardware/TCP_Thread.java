/*
 * Builds, sends and unpacks framed commands for a device, over either a plain socket or a P2P
 * thread. The constructor reads the SN, GUID, name and Wi-Fi flag from the "data"
 * SharedPreferences. It treats the device as unconfigured when all eight SN bytes are 0xFF, and
 * starts PG_Thread only if Wi-Fi was set earlier. query_dev, usart_passthrough and set_wifi lay
 * out a payload, wrap it with handle_send_pack and pass the hex string to SocketBase or PG_Thread.
 * Replies return through mysocketCallback, which strips the frame with handle_recv_pack before the
 * caller's callback sees it; device_sn and device_guid are shared state, persisted by save_conf.
 */
package com.example.administrator.kfire.diantaolu.hardware;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class TCP_Thread {
    /**
     * Eight-byte serial copied into bytes 1–8 of every command payload; all 0xFF marks an
     * unconfigured device and lets the first query reply overwrite it.
     */
    public byte device_sn[];
    private SocketBase socketBase = null;
    private String TAG = "TCP_Thread";
    public String device_guid = null;
    public String device_name = null;
    private Context ctx = null;
    /**
     * Loaded from ISSETWIFI; when true at construction, commands go over P2P instead of the
     * socket.
     */
    private boolean is_setwifi = false;

    private String ipaddr = System.getProperty("diantaolu.device", "10.10.10.254");
    private int port = 8988;
    /**
     * Address, port and timeout (ms) are passed to SocketBase on each send; the address can be
     * overridden by a system property.
     */
    private int timeout = 11000;
    /**
     * Set only in the constructor, together with pg_init, so it changes only for a new instance.
     */
    private boolean use_p2p = false;
    public query_dev_callback qCallback = new query_dev_callback();
    private PG_Thread pg_Thread = null;

    private TextView status_view = null;
    public boolean isconfigured = false;//是否已经配置

    private TextView sBitRateView = null;
    private TextView sFrmRateView = null;
    private LinearLayout mLayout;

    public TCP_Thread(Context context, TextView status, LinearLayout vLayout) {
        ctx = context;
        status_view = status;
        mLayout = vLayout;
        // load_conf must run first, because the SN check below and pg_init both read the fields it
        // sets.
        load_conf();
        socketBase = new SocketBase();


        int i;
        // Any SN byte other than 0xFF counts as configured; if none is found, the loop leaves i at
        // 8.
        for (i = 0; i < 8; i++) {
            if (device_sn[i] != (byte) 0xFF) {
                isconfigured = true;
                break;
            }
        }
        if (i == 8) {
            isconfigured = false;
            if (status_view != null) {
                status_view.setTextColor(Color.rgb(255, 0, 0));
                status_view.setText("\u03b4\ufffd\ufffd\ufffd\ufffd\u8c78");
            }
        }

        // The P2P thread is only started for a device whose Wi-Fi was already set, and it needs
        // device_guid from load_conf.
        if (is_setwifi) {
            pg_init();
            use_p2p = true;
        }
    }


    //关闭socket连接
    public void close() {

        // Each resource is shut down once and its reference cleared, so a second close call skips
        // it.
        if (socketBase != null) {
            socketBase.socket_base_exit();
            socketBase = null;
        }
        Log.w(TAG, "close socketBase done!");

        if (pg_Thread != null) {
            pg_Thread.pg_exit();
            pg_Thread = null;
        }
        Log.w(TAG, "close pg_Thread done!");
    }

    public void set_pg_view(TextView BitRateView, TextView FrmRateView) {
        sBitRateView = BitRateView;
        sFrmRateView = FrmRateView;
    }

    public void pg_video_start() {
        if (pg_Thread != null) {
            pg_Thread.video_start();
        }
    }

    public void pg_video_stop() {
        if (pg_Thread != null) {
            pg_Thread.video_stop();
        }
    }

    public void set_factorydefault() {
        SharedPreferences conf = ctx.getSharedPreferences("data", ctx.MODE_PRIVATE);
        SharedPreferences.Editor conf_edit = conf.edit();

        // Clearing every key and reloading returns the fields to their defaults: SN all 0xFF,
        // empty GUID, the default name and is_setwifi false.
        conf_edit.clear();
        conf_edit.commit();
        Log.d(TAG, "Remove data");
        load_conf();
    }


    private void pg_init() {
        // The callback only updates the views it was given, skips any null view, and adds bps and
        // fps suffixes to the rate texts.
        pg_Thread = new PG_Thread(ctx, device_guid, new PG_ThreadCallback() {
            public void PG_EVENT_OFFLINE() {
                if (status_view != null) {
                    status_view.setTextColor(Color.rgb(0, 0, 255));
                    status_view.setText("P2P \ufffd\ufffd\ufffd\ufffd");
                }
            }

            public void PG_EVENT_CONNECT() {
                if (status_view != null) {
                    status_view.setTextColor(Color.rgb(0, 0, 255));
                    status_view.setText("P2P\ufffd\ufffd\ufffd\u04f3\u0279\ufffd");
                }
            }

            public void PG_EVENT_CLOSE() {
                if (status_view != null) {
                    status_view.setTextColor(Color.rgb(255, 0, 0));
                    status_view.setText("P2P\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                }
            }

            public void PG_VIDEO_STATUS(String sBitRate, String sFrmRate) {
                if (sBitRateView != null) {
                    sBitRateView.setText(sBitRate + "bps");
                }
                if (sFrmRateView != null) {
                    sFrmRateView.setText(sFrmRate + "fps");
                }
            }
        }, mLayout);
    }

    private boolean load_conf() {

        SharedPreferences conf = ctx.getSharedPreferences("data", ctx.MODE_PRIVATE);
        // The default of sixteen 'f' digits decodes to eight 0xFF bytes, the unconfigured marker;
        // a stored SN with a non-hex digit decodes to null.
        String sn = conf.getString("SN", "ffffffffffffffff");
        // The GUID is lowercased on load, although byte2HexStr produces it in uppercase.
        device_guid = conf.getString("GUID", "").toLowerCase();
        device_sn = HexStr2bytes(sn);
        device_name = conf.getString("DEVICE_NAME", "Morlinks");
        is_setwifi = conf.getBoolean("ISSETWIFI", false);
        Log.d(TAG, "Load conf");
        Log.d(TAG, "ISSETWIFI " + is_setwifi);
        Log.d(TAG, "Device Name:" + device_name);
        Log.d(TAG, "GUID:" + device_guid);
        Log.d(TAG, "SN:" + sn);
        return true;
    }

    public boolean save_conf() {
        SharedPreferences conf = ctx.getSharedPreferences("data", ctx.MODE_PRIVATE);
        SharedPreferences.Editor conf_edit = conf.edit();
        // %02x prints a Byte as unsigned, so 0xFF becomes "ff" and the SN round-trips through
        // HexStr2bytes; ISSETWIFI is written only by save_set_wifi.
        String sn = String.format("%02x%02x%02x%02x%02x%02x%02x%02x",
                device_sn[0], device_sn[1], device_sn[2], device_sn[3], device_sn[4], device_sn[5], device_sn[6], device_sn[7]);
        conf_edit.putString("SN", sn);
        conf_edit.putString("GUID", device_guid);
        conf_edit.putString("DEVICE_NAME", device_name);

        conf_edit.commit();
        Log.d(TAG, "Save conf");

        return true;
    }

    //按照协议打包消息：包头0xAA 0xBB、长度(补齐到16的倍数)、数据、校验和，返回十六进制字符串
    private String handle_send_pack(byte data[], int data_len) {
        byte buf[];
        int chksum; //校验和
        int temp;
        int i, send_bytes;
        // The 256-byte buffer holds a header, a padded payload of at most 240 bytes and the
        // checksum byte.
        buf = new byte[256];

        buf[0] = (byte) 0xAA;
        buf[1] = (byte) 0xBB;

        // For example, 73 becomes 80, 16 stays 16 and 0 stays 0; the length field carries this
        // padded count, not data_len.
        send_bytes = (data_len + 15) & ~0xf;//向上补齐到16的倍数
        buf[2] = (byte) ((send_bytes >> 8) & 0xff);
        buf[3] = (byte) (send_bytes & 0xff);

        chksum = 0;
        for (i = 0; i < send_bytes; i++) {
            if (i < data_len) {
                buf[i + 4] = data[i];
            } else {
                buf[i + 4] = 0;
            }
            temp = buf[i + 4] & 0xff;
            // Padding zeros add nothing to the sum.
            chksum += temp;
        }
        // After the loop i equals send_bytes, so the checksum lands right after the payload; it is
        // the unsigned byte sum modulo 255, so a sum of 300 gives 45.
        buf[i + 4] = (byte) (chksum % 0xff);

        byte send_data[] = new byte[i + 5];
        System.arraycopy(buf, 0, send_data, 0, i + 5);
        // A 16-byte payload gives a 21-byte frame, which is 42 hex characters.
        return byte2HexStr(send_data, send_data.length);
    }

    //TCP解析消息：校验包头和校验和，返回数据部分，出错返回null
    private byte[] handle_recv_pack(byte recv[], int recv_size) {
        int i;
        int chksum;
        int temp;
        byte data[] = null;

        // Sizes outside 5..256, or larger than the array, are rejected with null.
        if (recv_size <= 0) {
            Log.d(TAG, "recv null!");
            return data;
        } else if (recv_size > 256 || recv_size < 5 || recv_size > recv.length) {
            Log.e(TAG, "Receive Error Package! recv_size=" + recv_size);
            return data;
        }
        if ((recv[0] != (byte) 0xAA) || (recv[1] != (byte) 0xBB)) {
            Log.e(TAG, "Receive Error Package!" + recv[0] + " " + recv[1]);
            return data;
        } else {
            Log.d(TAG, "Receive " + recv_size + " data");
        }
        int data_len;

        data_len = ((recv[2] & 0xff) << 8) + (recv[3] & 0xff);
        if (data_len > recv_size - 5) {
            Log.e(TAG, "Receive Error Package! data_len=" + data_len + " recv_size=" + recv_size);
            return data;
        }
        chksum = 0;
        // The checksum covers every byte between the 4-byte header and the last byte, padding
        // included, and is compared with that last byte.
        for (i = 0; i < recv_size - 5; i++) {
            chksum += recv[i + 4] & 0xff;
        }
        chksum = chksum % 0xff & 0xff;
        temp = recv[i + 4] & 0xff;


        if (chksum != temp) {
            Log.d(TAG, "Receive Error chksum " + temp + " " + chksum);
        } else {
            // The copy holds as many bytes as the length field names; if the peer pads as
            // handle_send_pack does, trailing zero padding is included.
            data = new byte[data_len];
            System.arraycopy(recv, 4, data, 0, data_len);
            Log.d(TAG, "copy data done,data_len " + data_len);
        }
        return data;

    }

    //字节数组转大写十六进制字符串
    public String byte2HexStr(byte[] b, int len) {

        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < len; n++) {
            // Each byte becomes two digits, so {0x0A, 0xFF} gives "0AFF".
            String stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : "" + stmp);
        }
        return sb.toString().toUpperCase().trim();

    }

    //十六进制字符串转字节数组，含非法字符时返回null
    public byte[] HexStr2bytes(String str) {
        String byte_str;
        byte tmp[];
        // A trailing odd character is ignored; any pair with a non-hex character makes the whole
        // result null.
        byte ret[] = new byte[str.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            byte_str = str.substring(i * 2, i * 2 + 1) + str.substring(i * 2 + 1, i * 2 + 2);
            tmp = byte_str.getBytes();
            if (!(((tmp[0] >= '0') && (tmp[0] <= '9'))
                    || ((tmp[0] >= 'a') && (tmp[0] <= 'f'))
                    || ((tmp[0] >= 'A') && (tmp[0] <= 'F')))) {
                ret = null;
                break;
            }
            if (!(((tmp[1] >= '0') && (tmp[1] <= '9'))
                    || ((tmp[1] >= 'a') && (tmp[1] <= 'f'))
                    || ((tmp[1] >= 'A') && (tmp[1] <= 'F')))) {
                ret = null;
                break;
            }
            ret[i] = (byte) (Integer.parseInt(byte_str, 16) & 0xff);
        }
        return ret;
    }

    public void query_dev(SocketCallback callback) {
        int tz, i, year, month, day, hour, minute, second;
        Calendar c = Calendar.getInstance();
        // ZONE_OFFSET excludes daylight saving and integer division drops fractions, so +5:30
        // gives 5; adding 12 keeps the byte positive, and UTC+8 is sent as 20.
        tz = c.get(Calendar.ZONE_OFFSET) / (3600 * 1000);
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is sent as 0.
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND);

        byte buf[] = new byte[16];
        buf[0] = (byte) 0x80;
        for (i = 0; i < 8; i++) {
            buf[i + 1] = device_sn[i];
        }
        buf[9] = (byte) ((tz + 12) & 0xff);
        // Subtracting 2000 lets the year fit one unsigned byte.
        buf[10] = (byte) (year - 2000);
        buf[11] = (byte) (month & 0xff);
        buf[12] = (byte) (day & 0xff);
        buf[13] = (byte) (hour & 0xff);
        buf[14] = (byte) (minute & 0xff);
        buf[15] = (byte) (second & 0xff);

        // 16 payload bytes need no padding, so the frame is 21 bytes.
        String frame = handle_send_pack(buf, 16);
        if (!use_p2p) {
            // A false return means nothing was sent, so the caller is answered with null at once;
            // otherwise the reply arrives later through mysocketCallback.
            if (socketBase.send(ipaddr, port, timeout, frame, new mysocketCallback(callback)) == false) {
                callback.receive(null);
            }
        } else {
            if (pg_Thread.P2P_send(frame, new mysocketCallback(callback)) == false) {
                callback.receive(null);
            }
        }

    }



    //未配置时，保存查询应答中的SN和GUID
    public void save_query(byte[] data) {

        // Expected reply: command 0x81 at byte 0, SN at bytes 1–8 and GUID at bytes 10–24, with
        // byte 9 unread; only an all-0xFF SN is overwritten.
        if (data != null && data.length >= 25) {
            if (data[0] == (byte) 0x81) {
                int i;
                for (i = 0; i < 8; i++) {
                    if (device_sn[i] != (byte) 0xFF) {
                        break;
                    }
                }
                if (i == 8) {
                    for (i = 0; i < 8; i++) {
                        device_sn[i] = data[i + 1];
                    }
                    byte[] guid_byte = new byte[15];
                    System.arraycopy(data, 10, guid_byte, 0, 15);

                    // The 15 GUID bytes become 30 uppercase hex characters.
                    device_guid = byte2HexStr(guid_byte, 15);
                    save_conf();
                }

            }


        }
    }

    //串口透传数据
    public void usart_passthrough(final byte data[], int len, SocketCallback callback) {
        int i;
        // Payload: 0x8C, the SN, a length byte, then the data from offset 10; 73 bytes leave room
        // for 63 data bytes.
        final byte buf[] = new byte[73];

        buf[0] = (byte) 0x8C;
        for (i = 0; i < 8; i++) {
            buf[i + 1] = device_sn[i];
        }
        buf[9] = (byte) (len & 0xff);

        System.arraycopy(data, 0, buf, 10, len);

        // With len 6 the payload is 16 bytes and needs no padding; with len 7 it is 17, padded to
        // 32.
        String frame = handle_send_pack(buf, 10 + len);

        if (!use_p2p) {
            if (socketBase.send(ipaddr, port, timeout, frame, new mysocketCallback(callback)) == false) {
                callback.receive(null);
            }

        } else {
            if (pg_Thread.P2P_send(frame, new mysocketCallback(callback)) == false) {
                callback.receive(null);
            }

        }


    }

    public byte[] get_usart_data(byte data[]) {
        byte recv_data[] = null;
        if (data != null && data.length >= 10) {
            if (data[0] == (byte) 0x8D) {
                // The length byte at offset 9 selects the real data inside a possibly zero-padded
                // reply; a length of zero, or one larger than the bytes left, gives null.
                int len = (data[9] & 0xff);
                if (len != 0 && len <= data.length - 10) {
                    recv_data = new byte[len];
                    System.arraycopy(data, 10, recv_data, 0, len);
                }
            }
        }
        return recv_data;
    }

    //向设备发送wifi的ssid和密码(各32字节)
    public void set_wifi(String ssid, String passwd, SocketCallback callback) {
        final byte buf[] = new byte[73];
        int i;

        buf[0] = (byte) 0x82;
        for (i = 0; i < 8; i++) {
            buf[i + 1] = device_sn[i];
        }
        // getBytes uses the platform default charset; each field is cut at 32 bytes or padded with
        // zeros, SSID at offsets 9–40 and password at 41–72.
        byte ssid_byte[] = ssid.getBytes();
        byte passwd_byte[] = passwd.getBytes();

        for (i = 0; i < 32; i++) {
            if (i < ssid_byte.length) {
                buf[i + 9] = ssid_byte[i];
            } else {
                buf[i + 9] = 0;
            }
        }

        for (i = 0; i < 32; i++) {
            if (i < passwd_byte.length) {
                buf[i + 41] = passwd_byte[i];
            } else {
                buf[i + 41] = 0;
            }
        }

        // The 73-byte payload is padded to 80 in the frame.
        String frame = handle_send_pack(buf, 73);


        // Nothing is sent in P2P mode or when the socket is busy: the callback gets null and the
        // setting is not saved.
        if (use_p2p || socketBase.send(ipaddr, port, timeout, frame, new mysocketCallback(callback)) == false) {
            callback.receive(null);
            return;
        }

        // The flag is saved once SocketBase accepts the send, before any reply arrives.
        save_set_wifi();

    }

    public void save_set_wifi() {
        SharedPreferences conf = ctx.getSharedPreferences("data", ctx.MODE_PRIVATE);
        SharedPreferences.Editor conf_edit = conf.edit();
        // use_p2p is set only by the constructor, so the switch to P2P applies to the next
        // TCP_Thread built.
        is_setwifi = true;
        conf_edit.putBoolean("ISSETWIFI", true);
        conf_edit.commit();
        Log.d(TAG, "Save config wifi");
    }

    /**
     * Ready-made callback for query_dev: on a reply it takes the SN from bytes 1–8 and the GUID
     * from bytes 10–24 while the SN is still all 0xFF, then saves both; it shows one toast for a
     * reply and another for null.
     */
    public class query_dev_callback implements SocketCallback {
        public void receive(byte data[]) {
            if (data != null) {
                Log.d(TAG, "Recv data:" + data);
                int i;
                for (i = 0; i < 8; i++) {
                    if (device_sn[i] != (byte) 0xFF) {
                        break;
                    }
                }
                if (i == 8) {
                    for (i = 0; i < 8; i++) {
                        device_sn[i] = data[i + 1];
                    }

                    byte[] guid_byte = new byte[15];
                    System.arraycopy(data, 10, guid_byte, 0, 15);

                    device_guid = byte2HexStr(guid_byte, 15);
                    save_conf();
                }
                Toast.makeText(ctx, "query dev \ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, "query dev \u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();

            }
        }
    }


    //socketBase 作为 android对于socket连接的反馈
    private class mysocketCallback implements SocketCallback {
        SocketCallback callerCallback;

        public mysocketCallback(SocketCallback callback) {
            callerCallback = callback;
        }

        /**
         * A null from SocketBase or PG_Thread passes straight through; otherwise the frame is
         * unpacked, and a bad frame also reaches the caller as null.
         */
        public void receive(byte data[]) {
            if (data == null) {
                callerCallback.receive(null);
            } else {
                byte[] buf = handle_recv_pack(data, data.length);//对收到的数据进行解析
                callerCallback.receive(buf);//回调解析结果
            }
        }
    }

}
