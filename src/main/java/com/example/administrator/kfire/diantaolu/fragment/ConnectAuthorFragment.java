/*
 * Pairs a device from a serial number and GUID that the user enters, then confirms that the device
 * answers. The click listener checks that the serial is 16 hex characters decoding to 8 bytes. It
 * writes both values into the shared hardware protocol object and checks the network. It then
 * posts to mInitP2pHandler, which starts P2P and hands off to mGetStatusHandler. That handler
 * polls the device status once per second through getSampleDev until a reply arrives or the retry
 * limit is passed. On success the pair is saved to preferences, and initWork shows it again the
 * next time the view is built.
 */
package com.example.administrator.kfire.diantaolu.fragment;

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

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.hardware.SocketCallback;
import com.example.administrator.kfire.diantaolu.hardware.WifiAdmin;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.net.NetAdmin;
import com.example.administrator.kfire.diantaolu.ui.widget.LoadingProgress;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.PreferencesUtils;
import com.example.administrator.kfire.diantaolu.util.Utils;

import java.util.ArrayList;

/**
 * 通过序列号和GUID号授权配对设备
 *	
 */
public class ConnectAuthorFragment extends Fragment {
	private static final String TAG = "ConnectAuthorFragment";
	private PreferencesUtils mPreferencesUtils;
	public WifiAdmin mWifiAdmin;
	private EditText mSerialEt;
	private EditText mGuidEt;
	private Button mConnectBtn;
	public View v;
	private ArrayList<String> mDevList;
	/**
	 * Counts status polls that came back empty, reset to 0 on each click so every connect attempt
	 * gets the full retry budget.
	 */
	private int mDevConnectNetWait;

	public LoadingProgress mLoadingProgress; // 网络请求进度条
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in v, so the lookups and init() run only on the first
		// onCreateView; later calls return the same view with its listeners already set.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_connect_author, container, false);
			mSerialEt = (EditText) v.findViewById(R.id.et_serial);
			mGuidEt = (EditText) v.findViewById(R.id.et_guid);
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
	private void init() {
		// Order matters: initObject creates mPreferencesUtils and mLoadingProgress, which
		// initListen's click handler and initWork both use.
		getIntentMessage();
		initObject();
		initView();
		initListen();
		initWork();
	}

	public void getIntentMessage() {
	}

	public void initObject() {
		mWifiAdmin = new WifiAdmin(getActivity());
		mDevList = new ArrayList<String>();
		if (mLoadingProgress == null)
			mLoadingProgress = new LoadingProgress(getActivity(), "连接中...");
		mPreferencesUtils = new PreferencesUtils(getActivity());
	}

	public void initView() {
	}

	/**
	 * 回显上次保存下来的授权码
	 */
	public void initWork() {
		String serial_id = mPreferencesUtils.getDeviceSerialAuthor();
		String guid = mPreferencesUtils.getDeviceGuidAuthor();
		// Both fields are filled only when Utils.IsEmptyString rejects neither saved value, so a
		// half-saved pair leaves both fields as they are.
		if (!Utils.IsEmptyString(serial_id) && !Utils.IsEmptyString(guid)) {
			mSerialEt.setText(serial_id);
			mGuidEt.setText(guid);
		}
	}

	public void initListen() {
		mConnectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationUtil.showNotification("开始连接设备");
				mLoadingProgress.showProgressDialog();
				String singleSerial = mSerialEt.getText().toString().trim();
				String guid = mGuidEt.getText().toString().trim();
				ReleaseManager.printLog(TAG, "==========开始去连接singleSerial=" + singleSerial + ";guid=" + guid + "==========");
				if (TextUtils.isEmpty(singleSerial) || TextUtils.isEmpty(guid)) {// 请输入单片机序列号或者GUID号
					NotificationUtil.showNotification("请输入单片机序列号或者GUID号");
					mLoadingProgress.progressDismiss();
				} else {// 重新开始配对
					try {
						byte[] serialBytes = Utils.HexStr2bytes(singleSerial);
						// For example, "0011223344556677" is 16 characters and decodes to 8 bytes,
						// so it passes; input that throws during decoding is caught below with the
						// same message.
						if (serialBytes.length != 8 || singleSerial.length() != 16) {
							NotificationUtil.showNotification("请输入格式正确的序列号");
							mLoadingProgress.progressDismiss();
							return;
						}
					} catch (Exception e) {
						NotificationUtil.showNotification("请输入格式正确的序列号");
						mLoadingProgress.progressDismiss();
						e.printStackTrace();
						return;
					}
					// The serial is decoded again here; it has already passed the checks above, so
					// this call gets the same 8 bytes.
					DianTaoLuApplication.mHardApi.mHardWareProtocol.device_sn = Utils.HexStr2bytes(singleSerial);
					DianTaoLuApplication.mHardApi.mHardWareProtocol.device_guid = guid;
					DianTaoLuApplication.mHardApi.mHardWareProtocol.save_set_wifi();
					// isconfigured is set before the network check and is set back to false only
					// on a successful status reply.
					DianTaoLuApplication.mHardApi.mHardWareProtocol.isconfigured = true;
					if (!NetAdmin.isNetworkAvailable(getActivity())) {// 判断网络
						NotificationUtil.showNotification("当前网络不可用");
						mLoadingProgress.progressDismiss();
					} else {
						// 每次重新连接都重新计算重试次数
						mDevConnectNetWait = 0;
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The background thread only posts a message; P2pInit itself runs
								// on the looper thread the handler was created on.
								mInitP2pHandler.sendEmptyMessage(0);
							}
						}).start();
					}
				}
			}

		});
	}
	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs the
	 * fragment.
	 */
	private Handler mInitP2pHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (DianTaoLuApplication.mHardApi.mHardWareProtocol.P2pInit()) {// p2p初始化成功
				ReleaseManager.printLog(TAG, "==========初始化p2p成功 =========");
				mGetStatusHandler.sendEmptyMessageDelayed(0, 1000);// p2p初始化成功，开始获取设备的状态值，是否在线
			} else {
				ReleaseManager.printLog(TAG, "==========初始化p2p失败 =========");
				mLoadingProgress.progressDismiss();
			}
		}
	};
	/**
	 * Each message triggers one status request; getSampleDev re-posts to this handler after a
	 * failed reply, which keeps polling going.
	 */
	private Handler mGetStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getSampleDev();
		}
	};

	/**
	 * 给设备发送信息获取设备的状态值，是否在线
	 */
	private void getSampleDev() {
		ReleaseManager.printLog(TAG, "==========开始获取设备状态==========");
		DianTaoLuApplication.mHardApi.CheckDeviceSampleStatus(new SocketCallback() {
			@Override
			public void receive(byte[] buffer) {
				ReleaseManager.printLog(TAG, "==========connectNet_rev getDeviceSampleStatus==========");
				if (buffer != null) {
					ReleaseManager.printLog(TAG, "==========获取设备状态成功，此时mDevConnectNetWait=" + mDevConnectNetWait + "==========");
					mPreferencesUtils.setFirstConnected();
					DianTaoLuApplication.mHardApi.sendConnectOkToDev(null);//发送连接成功的消息
					DianTaoLuApplication.mHardApi.mHardWareProtocol.isconfigured = false;
					ReleaseManager.printLog(TAG, "==========connectNet_rev getDeviceSampleStatus_true==========");
					// 保存授权配对成功的序列号和GUID号
					saveAuthorInfo();
					mLoadingProgress.progressDismiss();
					NotificationUtil.showNotification("连接成功");
					// The screen may have been left while the status was polled.
					if (getActivity() != null) {
						getActivity().finish();
					}
				} else {
					ReleaseManager.printLog(TAG, "==========获取设备状态失败，此时mDevConnectNetWait=" + mDevConnectNetWait + "==========");
					// Polling stops once the counter exceeds 120, which is on the 121st empty
					// reply, about two minutes at one-second spacing.
					mDevConnectNetWait++;
					if (mDevConnectNetWait > 120) {// 如果获取设备状态失败超过两分钟则提示失败
						mLoadingProgress.progressDismiss();
						ReleaseManager.printLog(TAG, "==========connectNet_rev getDeviceSampleStatus_fail==========");
						// On timeout the P2P channel is marked unusable, and the user must press
						// connect again to start over.
						DianTaoLuApplication.mHardApi.mHardWareProtocol.set_p2p_cannot_use();
						NotificationUtil.showNotification("连接失败");
					} else {
						mGetStatusHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
			}
		});
	}


	/**
	 * 将授权配对成功的序列号和GUID号保存到本地
	 */
	private void saveAuthorInfo() {
		// The text is read from the fields again at success time, so these are the values the
		// fields hold when the reply arrives. Both the plain keys and the Author keys are written;
		// initWork reads only the Author keys.
		mPreferencesUtils.setDeviceSerial(mSerialEt.getText().toString().trim());
		mPreferencesUtils.setDeviceGuid(mGuidEt.getText().toString().trim());
		mPreferencesUtils.setDeviceSerialAuthor(mSerialEt.getText().toString().trim());
		mPreferencesUtils.setDeviceGuidAuthor(mGuidEt.getText().toString().trim());
		ReleaseManager.printLog(TAG, "==========授权配对成功后：序列号为：" + mSerialEt.getText().toString().trim() + "==========");
		ReleaseManager.printLog(TAG, "==========授权配对成功后：GUID号为：" + mGuidEt.getText().toString().trim() + "==========");
	}
}
