/*
 * Stand-in for the P2P SDK (no registry serves it), written from the app's callers alone
 * (HardWareProtocol, PG_Thread, VideoActivity, MainActivity); only the members they call.
 *
 * Initialize keeps its arguments and contacts none of the addresses it is given. The "P2P session"
 * is a plain TCP link to the stove stand-in (standin.StoveStandIn) at the host named by the system
 * property diantaolu.device, port 8988, in the same frame format SocketBase sends: Start(guid) asks
 * the stove for its GUID and raises "Connect" (or "Offline" when the stove is not there or has another
 * GUID); MessageSend hands one frame to the stove and raises "Message" with the reply frame's hex
 * text. Events come from the stand-in's own thread. VideoStart reports "VideoStatus" once a second as
 * "(BitRate){0}(FrmRate){0}": no picture is carried.
 */
package com.example.administrator.kfire.diantaolu.hardware;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Every task runs on one lazily made daemon worker thread, in the order posted; each captures
 * mSession, and Stop or a new Start bumps it, so a task of an ended session raises nothing.
 */
public class pgLibLive {

    private static final String TAG = "pgLibLive";
    private static final int DEVICE_PORT = 8988;

    public interface OnEventListener {
        void event(String sAct, String sData, String sRender);
    }

    /** Reads values out of the "(Key){Value}" text this stand-in sends. */
    public static class Node {
        public String omlGetContent(String sData, String sKey) {
            if (sData == null || sKey == null) {
                return "";
            }
            String open = "(" + sKey + "){";
            int from = sData.indexOf(open);
            if (from < 0) {
                return "";
            }
            from += open.length();
            int end = sData.indexOf('}', from);
            return end < 0 ? "" : sData.substring(from, end);
        }
    }

    public Node m_Node = new Node();

    private OnEventListener mListener = null;
    private ScheduledThreadPoolExecutor mWorker = null;
    private ScheduledFuture<?> mVideoTask = null;

    // Initialize 的参数（只保存，不连接）
    private boolean mInitialized = false;
    private int mMode;
    private String mUser;
    private String mPass;
    private String mServerAddr;
    private String mRelayAddr;
    private String mInitParam;
    private Context mContext;

    private SurfaceView mWnd = null;
    private String mHost = null;
    private String mGuid = null;
    private volatile int mSession = 0;
    // 会话状态：0 连接中 1 在线 2 不在线
    private volatile int mPeerState = 0;
    private volatile boolean mStarted = false;

    public void SetEventListener(OnEventListener listener) {
        mListener = listener;
    }

    public boolean Initialize(int iMode, String sUser, String sPass, String sServerAddr, String sRelayAddr,
                              String sInitParam, Context context) {
        mMode = iMode;
        mUser = sUser;
        mPass = sPass;
        mServerAddr = sServerAddr;
        mRelayAddr = sRelayAddr;
        mInitParam = sInitParam;
        mContext = context;
        mInitialized = true;
        return true;
    }

    /**
     * x and y are ignored; w and h only size the view, and before Initialize no view is made.
     */
    public SurfaceView WndCreate(int x, int y, int w, int h) {
        if (mContext == null) {
            return null;
        }
        mWnd = new SurfaceView(mContext);
        mWnd.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        return mWnd;
    }

    /** Opens the session to the stove stand-in; "Connect" or "Offline" follows from the worker thread. */
    public boolean Start(String sGuid) {
        if (!mInitialized || sGuid == null) {
            return false;
        }
        Stop();
        mHost = System.getProperty("diantaolu.device", "10.10.10.254");
        mGuid = sGuid;
        mStarted = true;
        mPeerState = 0;
        final int session = ++mSession;
        post(new Runnable() {
            @Override
            public void run() {
                String reply = exchange(queryFrame());
                byte[] data = unpack(reply);
                boolean found = false;
                // Found needs a 0x81 reply whose bytes 10 to 24, as 30 hex digits, equal the GUID
                // ignoring case.
                if (data != null && data.length >= 25 && (data[0] & 0xff) == 0x81) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 10; i < 25; i++) {
                        sb.append(String.format("%02x", data[i] & 0xff));
                    }
                    found = sb.toString().equalsIgnoreCase(mGuid);
                }
                if (session != mSession) {
                    return;
                }
                mPeerState = found ? 1 : 2;
                Log.d(TAG, "session " + mGuid + " @" + mHost + (found ? " connected" : " offline"));
                raise(found ? "Connect" : "Offline", mGuid, "");
            }
        });
        return true;
    }

    /** Hands one frame (hex text) to the stove; its reply comes back as event("Message", replyHex, sRender). */
    public boolean MessageSend(final String sData, final String sRender) {
        // While Start still asks (state 0) a message is accepted; it queues behind Start's query
        // on the same thread and runs only if that query set the state to online.
        if (!mStarted || mPeerState == 2 || sData == null) {
            return false;
        }
        final int session = mSession;
        post(new Runnable() {
            @Override
            public void run() {
                if (session != mSession || mPeerState != 1) {
                    return;
                }
                String reply = exchange(sData);
                if (session != mSession) {
                    return;
                }
                if (reply == null) {
                    mPeerState = 2;
                    raise("Offline", mGuid, "");
                } else {
                    raise("Message", reply, sRender);
                }
            }
        });
        return true;
    }

    public void VideoStart() {
        if (!mStarted || mVideoTask != null) {
            return;
        }
        final int session = mSession;
        mVideoTask = worker().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (session != mSession) {
                    return;
                }
                // 替身不传图像，码率和帧率都是 0
                raise("VideoStatus", "(BitRate){0}(FrmRate){0}", "");
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    public void VideoStop() {
        if (mVideoTask != null) {
            mVideoTask.cancel(false);
            mVideoTask = null;
        }
    }

    /** Ends the session; later replies of it are dropped. */
    public void Stop() {
        VideoStop();
        mSession++;
        mStarted = false;
        mPeerState = 0;
    }

    /** Ends everything Initialize and Start set up. */
    public void Clean() {
        Stop();
        if (mWorker != null) {
            mWorker.shutdownNow();
            mWorker = null;
        }
        mListener = null;
        mInitialized = false;
        mContext = null;
        mWnd = null;
    }

    // ---------------------------------------------------------------

    private synchronized ScheduledThreadPoolExecutor worker() {
        if (mWorker == null) {
            mWorker = new ScheduledThreadPoolExecutor(1, r -> {
                Thread t = new Thread(r, "pgLibLive");
                t.setDaemon(true);
                return t;
            });
            mWorker.setKeepAliveTime(5, TimeUnit.SECONDS);
            mWorker.allowCoreThreadTimeOut(true);
        }
        return mWorker;
    }

    private void post(Runnable r) {
        worker().execute(r);
    }

    private void raise(String sAct, String sData, String sRender) {
        OnEventListener l = mListener;
        if (l != null) {
            try {
                l.event(sAct, sData, sRender);
            } catch (RuntimeException e) {
                Log.e(TAG, "listener failed on " + sAct, e);
            }
        }
    }

    /** 一次连接一帧：写请求，按包头长度读应答，返回应答的十六进制文本，失败返回 null */
    private String exchange(String frame) {
        Socket s = new Socket();
        try {
            s.setSoTimeout(5000);
            s.connect(new InetSocketAddress(mHost, DEVICE_PORT), 3000);
            OutputStream out = s.getOutputStream();
            out.write(frame.getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = s.getInputStream();
            String head = readChars(in, 8);
            if (head == null || !head.substring(0, 4).equalsIgnoreCase("AABB")) {
                return null;
            }
            // The four hex digits after AABB give the data length; data and one checksum byte
            // follow at two characters each, so length 0x0010 reads 34 more characters.
            String rest = readChars(in, (Integer.parseInt(head.substring(4), 16) + 1) * 2);
            return rest == null ? null : head + rest;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "device " + mHost + ":" + DEVICE_PORT + " unreachable: " + e);
            return null;
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readChars(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0) {
                return null;
            }
            got += r;
        }
        return new String(b, StandardCharsets.US_ASCII);
    }

    /** 帧格式同 HardWareProtocol.handle_send_pack */
    private static String pack(byte[] data) {
        // Data is zero-padded to a multiple of 16 bytes and the checksum is the byte sum modulo
        // 255; the 9-byte query becomes 16 data bytes.
        int len16 = (data.length + 15) & ~0x0f;
        StringBuilder sb = new StringBuilder(String.format("AABB%04X", len16));
        int sum = 0;
        for (int i = 0; i < len16; i++) {
            int b = i < data.length ? data[i] & 0xff : 0;
            sum += b;
            sb.append(String.format("%02X", b));
        }
        sb.append(String.format("%02X", sum % 255));
        return sb.toString();
    }

    /** 取出应答帧的数据部分，格式不对返回 null */
    private static byte[] unpack(String hex) {
        if (hex == null || hex.length() < 10 || hex.length() % 2 != 0) {
            return null;
        }
        try {
            int len = Integer.parseInt(hex.substring(4, 8), 16);
            if (hex.length() != (len + 5) * 2) {
                return null;
            }
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(8 + 2 * i, 10 + 2 * i), 16);
            }
            return data;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 0x80 查询帧（序列号未知，填 FF） */
    private static String queryFrame() {
        byte[] buf = new byte[9];
        buf[0] = (byte) 0x80;
        for (int i = 1; i <= 8; i++) {
            buf[i] = (byte) 0xFF;
        }
        return pack(buf);
    }
}
