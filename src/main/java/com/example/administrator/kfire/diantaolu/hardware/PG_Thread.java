/*
 * Wraps a pgLibLive peer session that carries both a video window and short text messages to one
 * device GUID. The constructor registers the event listener, initializes the session, creates the
 * window and tries to connect. P2P_send then allows one request at a time: it writes the message,
 * stores the callback and starts a read timeout. Either a "Message" event or the timer posts to
 * Recv_Handler, which delivers the hex-decoded reply or null, then stops the timer and frees the
 * slot. Video status and join events go straight to the PG_ThreadCallback.
 */
package com.example.administrator.kfire.diantaolu.hardware;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class PG_Thread {

	private String TAG = "P2P";
	private pgLibLive m_live = new pgLibLive();
	private SurfaceView m_wnd;
	private String device_guid = null;
	private int m_iSessID = 0;
	/**
	 * Set only by a successful Start or a RenderJoin event; P2P_send refuses to send while it is
	 * false.
	 */
	private boolean isconnect_ok = false;
	private boolean is_read_done = false;
	private Context ctx = null;
	private SocketCallback socketCallback = null;
	private int P2P_Connect_Timeout = 20;
	/**
	 * Read timeout in milliseconds, used by timer_start.
	 */
	private int P2P_Read_Timeout = 25000;
	public boolean iswrite = false;
	/**
	 * True from a successful write until Recv_Handler handles the reply or the timeout, so only
	 * one request is ever waiting for an answer.
	 */
	private boolean isbusy = false;
	private PG_ThreadCallback pg_callback = null;
	public LinearLayout m_view = null;
	private TimerTask timer_task = null;
	private Timer timer = null;

	/**
	 * The whole setup runs inside the constructor, including the connection attempt, so the object
	 * may still be unconnected when it returns.
	 */
	public PG_Thread(Context context, String guid, PG_ThreadCallback callback, LinearLayout view) {
		pg_callback = callback;
		ctx = context;
		device_guid = guid;
		m_view = view;
		m_iSessID = 0;
		P2P_init();
	}

	private void P2P_init() {

		isconnect_ok = false;

		Log.d(TAG, "Inint P2P...");
		m_live.SetEventListener(m_eventListener);
		m_live.Initialize(0, "LIVE", "XXXX", "203.0.113.10:7781",
				"", "", ctx);
		// The 320 by 240 video window is attached only when a layout was passed in.
		m_wnd = m_live.WndCreate(0, 0, 320, 240);

		if (m_view != null) {
			m_view.addView(m_wnd);
		}

		P2P_Connect();

		Log.d(TAG, "Inint P2P Done");
	}

	private void P2P_Connect() {
		if (device_guid != null) {
			if (m_live.Start(device_guid)) {
				isconnect_ok = true;
				Log.d(TAG, "m_live.Start OK!");
			} else {
				Log.d(TAG, "m_live.Start Fail!");
			}
			// Video is stopped whether or not Start succeeded, so frames flow only after
			// video_start is called.
			m_live.VideoStop();
		}
	}

	public void video_start(){
		if(m_live != null){
			m_live.VideoStart();
		}
	}

	public void video_stop(){
		if(m_live != null){
			m_live.VideoStop();
		}
	}

	private void P2P_Disconnect() {
		Log.d(TAG, "P2P_Disconnect!");
		if (m_iSessID != 0) {
		}
		isconnect_ok = false;

		isbusy = false;
		Log.d(TAG, "P2P_Disconnect Done");
	}

	public boolean pg_exit() {
		Log.d(TAG, "pg_exit.");
		m_live.Stop();
		m_live.VideoStop();
		// Cancelling the timer here keeps a pending timeout from posting a null reply after exit;
		// the method always returns true.
		timer_stop();
		return true;
	}

	private boolean P2P_Write(String str) {

		boolean res = true;
		if (m_live != null) {
			// The result simply mirrors MessageSend; no reply is awaited here.
			if (m_live.MessageSend(str, null) == true) {
				Log.d(TAG, "P2P_Write OK");
				res = true;
			} else {
				Log.e(TAG, "P2P_Write Failed!");
				res = false;
			}
		} else {
			res = false;
		}
		return res;
	}



	/**
	 * The reply is passed on when what is 1, and null otherwise. In both cases the timer stops and
	 * isbusy is cleared, which lets the next P2P_send through. The callback is used once, so a
	 * reply after the timeout or one no request asked for reaches no callback.
	 */
	private Handler Recv_Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				byte[] tmpdata = (byte[]) msg.obj;
				Log.d(TAG, "P2P_READ Done");
				if (PG_Thread.this.socketCallback != null) {
					PG_Thread.this.socketCallback.receive(tmpdata);
				}
			}else {
				//读取失败或超时，回调传入空数据
				Log.d(TAG, "P2P_READ Failed!");
				if (PG_Thread.this.socketCallback != null) {
					PG_Thread.this.socketCallback.receive(null);
				}
			}
			timer_stop();
			isbusy = false;
			PG_Thread.this.socketCallback = null;
		}
	};

	private pgLibLive.OnEventListener m_eventListener = new pgLibLive.OnEventListener() {
		@Override
		public void event(String sAct, String sData, String sRender) {
			if (sAct.equals("VideoStatus")) {
				String sBitRate = m_live.m_Node.omlGetContent(sData, "BitRate");
				String sFrmRate = m_live.m_Node.omlGetContent(sData, "FrmRate");
				pg_callback.PG_VIDEO_STATUS(sBitRate, sFrmRate);
			} else if (sAct.equals("Message")) {
				Message msgdata = Recv_Handler.obtainMessage();
				msgdata.what = 1;
				// The message text is hex-decoded, so odd characters make obj null; going through
				// the handler moves delivery onto the handler's Looper thread.
				msgdata.obj = String_to_hex(sData.getBytes());
				Recv_Handler.sendMessage(msgdata);
			} else if (sAct.equals("RenderJoin")) {
				Log.d(TAG, "RenderJoin sData:" + sData + " sRender:" + sRender);
				isconnect_ok = true;
				pg_callback.PG_EVENT_CONNECT();
			}
			Log.w(TAG,"sAct:"+sAct);
		}
	};

	public boolean P2P_send(String byData,SocketCallback callback) {

		boolean res = true;

		if (isconnect_ok == false) {

			Log.w(TAG,"P2P \u03b4\ufffd\ufffd\ufffd\u04f3\u0279\ufffd");

			res = false;
		}else if(isbusy){
			Log.w(TAG,"P2P \u00e6\u00b5\ufffd\u0423\ufffd\ufffd\ufffd\ufffd\u053a\uda46\udce1\ufffd\ufffd\ufffd");
			res = false;
		}else {
			is_read_done = false;
			isbusy = true;
			// The callback is stored only after a successful write, so a failed write never leaves
			// one behind.
			socketCallback = null;

			if (P2P_Write(byData) == false) {
				// Freeing the slot at once lets the caller retry straight away.
				isbusy = false;
				res = false;
				Log.e(TAG, "P2P_send failed!");
			}else{

				socketCallback = callback;
				timer_start();
			}
		}
		return res;
	}

	private void timer_stop(){
		Log.w(TAG,"Timer stop.");
		// Does nothing when no timer is running, so both the handler and pg_exit can call it in
		// any state.
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
		}

		if(timer_task != null){
			timer_task.cancel();
			timer_task = null;
		}
	}

	private void timer_start(){
		// Cancelling first keeps at most one timeout pending.
		timer_stop();
		Log.d(TAG,"Timer start.");
		timer = new Timer();
		timer_task = new TimerTask() {
			@Override
			public void run() {
				Log.d(TAG,"Run Timer task");

				if(is_read_done == false) {
					Message msgdata = Recv_Handler.obtainMessage();
					msgdata.what = 0;
					Recv_Handler.sendMessage(msgdata);
				}
			}
		};
		// Runs once: after 25000 ms it posts what=0, which Recv_Handler handles as a failed read
		// while is_read_done is false.
		timer.schedule(timer_task, P2P_Read_Timeout);
	}

	// Converts ASCII hex text into bytes; returns null on a non-hex character
	private byte[] String_to_hex(byte[] string) {
		// The output is half the input length, so an odd trailing character is dropped; "1F" gives
		// the single byte 0x1F.
		byte[] data = new byte[string.length / 2];
		for (int i = 0; i < string.length / 2; i++) {
			int cnt = i * 2;
			// Accepts '0'-'9', 'a'-'z' and 'A'-'Z', and overwrites the input array in place with
			// each digit's value.
			if ((string[cnt]) < 0x3a && (string[cnt]) > 0x2f) {
				string[cnt] -= 0x30;
			} else if ((string[cnt]) > 0x60 && (string[cnt]) < 0x7b) {
				string[cnt] -= 0x57;
			} else if ((string[cnt]) > 0x40 && (string[cnt]) < 0x5b) {
				string[cnt] -= 0x37;
			} else {
				return null;
			}
			cnt = i * 2 + 1;
			if ((string[cnt]) < 0x3a && (string[cnt]) > 0x2f) {
				string[cnt] -= 0x30;
			} else if ((string[cnt]) > 0x60 && (string[cnt]) < 0x7b) {
				string[cnt] -= 0x57;
			} else if ((string[cnt]) > 0x40 && (string[cnt]) < 0x5b) {
				string[cnt] -= 0x37;
			} else {
				return null;
			}
			// The first character becomes the high nibble and the second the low nibble.
			data[i] = (byte) (((string[i * 2] << 4) | string[i * 2 + 1]) & 0xFFF);
		}

		return data;
	}
}
