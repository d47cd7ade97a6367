/*
 * Sends short text requests over plain TCP from one background worker thread and hands each reply
 * to a SocketCallback. send puts the host, port, timeout and callback into shared fields and
 * queues the text. The worker wakes, opens a connection for each queued item, writes it, then
 * reads one reply from the last connection. A Handler bound to the constructing thread decodes the
 * reply from hex text and calls the callback, or passes null on failure. send is accepted only
 * while the worker is idle, and socket_base_exit ends the loop.
 */
package com.example.administrator.kfire.diantaolu.hardware;

import android.os.Handler;
import android.os.Message;

import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class SocketBase {

	private static final String TAG = "SocketBase";

	private DataOutputStream out = null;
	private DataInputStream in = null;
	public String HOST = null;
	public int PORT = 0;
	/**
	 * Keeps the worker loop running; exit clears it.
	 */
	public boolean isconnect = false;
	public int Timeout;
	private Socket mSocket;
	private Thread sendThread = null;
	private Senddata_Runable senddata_Runable;
	/**
	 * Each SocketBase instance has its own queue, sent to its own host and callback.
	 */
	private final Vector<String> send_datas = new Vector<String>();
	public SocketCallback socketCallback;

	/**
	 * The worker starts at once and blocks in wait() until the first send.
	 */
	public SocketBase() {
		this.isconnect = true;
		this.senddata_Runable = new Senddata_Runable();
		this.sendThread = new Thread(this.senddata_Runable);
		this.sendThread.start();
	}

	public boolean socket_connect(String ipaddr, int port, int timeout) {

		this.HOST = ipaddr;
		this.PORT = port;
		this.Timeout = timeout;

		boolean res = false;
		mSocket = new Socket();

		try {
			// The same timeout limits both connecting and each later read.
			mSocket.setSoTimeout(timeout);
			mSocket.connect(new InetSocketAddress(HOST, PORT), this.Timeout);
			out = new DataOutputStream(mSocket.getOutputStream());
			in = new DataInputStream(mSocket.getInputStream());

			res = true;
		} catch (IOException e) {
			// When this fails, in and out remain null, so a later read is skipped and a null reply
			// follows.
			res = false;
			e.printStackTrace();
		}
		return res;
	}

	private boolean socket_write(String buffer) throws IOException {
		boolean res = true;
		// Returns false without writing when no connection is open.
		if (out == null) {
			res = false;
		} else {
			out.write(buffer.getBytes());
			out.flush();
		}

		return res;
	}
	
	/**
	 * After the worker next wakes it leaves its loop and sets sendThread to null, so later send
	 * calls return false.
	 */
	public void socket_base_exit(){
		ReleaseManager.printLog(TAG, "==========socket_base_exit()==========");
		if(this.senddata_Runable != null){
			this.senddata_Runable.exit();
			this.senddata_Runable = null;
		}	
	}

	private void socket_disconnect() {
		ReleaseManager.printLog(TAG, "==========socket_disconnect()==========");
		try {
			if (mSocket != null) {
				if (mSocket.isInputShutdown() == false) {
					mSocket.shutdownInput();
				}

				if (mSocket.isOutputShutdown() == false) {
					mSocket.shutdownOutput();
				}

				if (out != null) {
					out.close();
				}

				if (in != null) {
					in.close();
				}

				mSocket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			out = null;
			in = null;
			mSocket = null;
		}
		ReleaseManager.printLog(TAG, "==========socket_disconnect done!==========");
	}

	public boolean send(String ipaddr, int port, int timeout, String buffer,
			SocketCallback callback) {
		// Requests are accepted only while the worker sits in wait(); while it is connecting,
		// writing or reading, send returns false, so only one exchange runs at a time.
		Thread.State state = this.sendThread == null ? Thread.State.TERMINATED : this.sendThread.getState();
		if (state != Thread.State.WAITING) {
			ReleaseManager.printLog(TAG,"==========线程忙碌，请稍后...==========");
			return false;
		}
		this.senddata_Runable.send(ipaddr, port, timeout, buffer, callback);
		return true;
	}

	private class Senddata_Runable implements Runnable {

		@Override
		public void run() {
			ReleaseManager.printLog(TAG, "==========发送数据线程开始==========");
			while (isconnect) {
				synchronized (this) {

					if (send_datas.size() <= 0) {
						try {
							// wait() releases this monitor so the synchronized send can queue data
							// and notify.
							this.wait();
						} catch (Exception e) {
							continue;
						}
					}

					String buffer = null;
					while (send_datas.size() > 0) {
						// Each queued item opens a new connection after closing the previous one.
						buffer = send_datas.remove(0);
						// Only the last connection is read, so an earlier one is closed first.
						socket_disconnect();
						if (socket_connect(HOST, PORT, Timeout)) {
							try {
								ReleaseManager.printLog(TAG, "==========发送数据中:" + buffer + "==========");
								socket_write(buffer);
							} catch (IOException e) {
								ReleaseManager.printLog(TAG, "==========发送数据失败==========");
								e.printStackTrace();
							}
						}else {
							ReleaseManager.printLog(TAG, "==========连接失败==========");
							// A failed connect leaves the rest of the queue waiting and in null,
							// so the read below is skipped and a null reply is posted.
							break;
						}
					}
					int len = 0;
					// One read of up to 1024 bytes; whatever that single read returns is the whole
					// reply.
					byte[] received = new byte[1024];
					ReleaseManager.printLog(TAG, "==========接收数据中...==========");
					if (in != null) {
						try {
							// Blocks for up to Timeout ms; a read timeout raises an IOException
							// subclass, leaving len at 0.
							len = in.read(received);
							if (len > 0) {
								ReleaseManager.printLog(TAG, "==========Recv_Handler_msgdata.what = 1;==========");
								byte[] reply = new byte[len];
								System.arraycopy(received, 0, reply, 0, len);
								Message msgdata = Recv_Handler.obtainMessage();
								msgdata.what = 1;
								msgdata.obj = reply;
								Recv_Handler.sendMessage(msgdata);
							}
						} catch (IOException e) {
							ReleaseManager.printLog(TAG, "==========接收数据异常==========");
							e.printStackTrace();
						}
					}
					// Covers end of stream (-1), an exception and a missing connection, so every
					// pass posts exactly one message.
					if (len <= 0) {
						ReleaseManager.printLog(TAG, "==========Recv_Handler_msgdata.what = 0;==========");
						Message msgdata = Recv_Handler.obtainMessage();
						msgdata.what = 0;
						Recv_Handler.sendMessage(msgdata);
					}
					ReleaseManager.printLog(TAG, "==========断开连接==========");
					// The connection is closed after every exchange, so in and out are null again
					// when the worker next waits.
					socket_disconnect();
				}
			}
			ReleaseManager.printLog(TAG, "==========发送数据线程结束==========");
			// A null sendThread makes send report the state as TERMINATED and refuse work.
			sendThread = null;
		}

		/**
		 * The no-argument Handler binds to the Looper of the thread that built SocketBase, so
		 * callbacks run there and not on the worker.
		 */
		private Handler Recv_Handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					byte[] tmpdata = (byte[]) msg.obj;
					if (socketCallback != null) {
						// The reply is treated as hex text, so the callback gets null if any
						// character is not a hex digit.
						tmpdata = this.String_to_hex(tmpdata);
						socketCallback.receive(tmpdata);
						ReleaseManager.printLog(TAG, "==========socketCallback_what_1_not_ull" + String
								.valueOf(socketCallback.hashCode()));
					}else {
						ReleaseManager.printLog(TAG, "==========socketCallback_what_1_null");

					}
				} else {
					if (socketCallback != null) {
						ReleaseManager.printLog(TAG, "==========socketCallback_0" + String
								.valueOf(socketCallback.hashCode()));
						// socketCallback is not cleared after delivery, so it stays set until the
						// next send replaces it.
						socketCallback.receive(null);
					}
					ReleaseManager.printLog(TAG, "==========socketCallback_null" + String
							.valueOf(socketCallback));
				}
			}

			// Converts ASCII hex text into bytes; returns null on a non-hex character
			private byte[] String_to_hex(byte[] string) {
				// Works like PG_Thread's copy: the output is half the input length and the input
				// array is overwritten in place.
				byte[] data = new byte[string.length / 2];
				for (int i = 0; i < string.length / 2; i++) {
					int cnt = i * 2;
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
					data[i] = (byte) (((string[i * 2] << 4) | string[i * 2 + 1]) & 0xFFF);
				}
				return data;
			}
		};

		public synchronized void send(String ipaddr, int port, int timeout,
				String buffer, SocketCallback callback) {
			// Shares its monitor with the worker loop; the log line calls callback.hashCode(), so
			// a null callback throws here.
			ReleaseManager.printLog(TAG, "==========Send data:" + buffer + String.valueOf(callback.hashCode()) + "==========");
			HOST = ipaddr;
			PORT = port;
			Timeout = timeout;
			// Replaces the single shared callback, so only the latest request's callback receives
			// replies.
			socketCallback = callback;
			send_datas.add(buffer);
			this.notify();
		}

		public synchronized void exit() {

			isconnect = false;
			// With an empty queue the woken worker still makes one read pass and posts a null
			// reply before it checks isconnect and stops.
			this.notify();
		}

	}
}
