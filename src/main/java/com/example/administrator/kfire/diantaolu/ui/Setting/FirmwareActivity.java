/*
 * Shows device details taken from the shared hardware layer: a serial number as a hex string, a
 * device guid, a product version and a factory name. initWork reads the serial and guid straight
 * from HardWareProtocol. It then asks for the detail parameters, passing mDetailRefreshHandle as
 * the reply handler. That handler fills in the version and factory name and sets the guid again.
 * Both IDs sit in EditTexts, but TextWatchers put the kept text back after any edit, so in effect
 * they stay unchanged.
 */
package com.example.administrator.kfire.diantaolu.ui.Setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.ui.AppBaseActivity;
import com.example.administrator.kfire.diantaolu.util.Utils;

public class FirmwareActivity extends AppBaseActivity {

    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitleView;
    private EditText mSerialIdTv;
    private EditText mDevGuidTv;
    private TextView mProductVersionTv;
    private TextView mFactoryTv;

    /**
     * These are the values the watchers restore. They start empty, so if the hardware gives no
     * serial or guid, the field is held empty.
     */
    private String keepSerial = "";
    private String keepGuid = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware);
        init();
    }

    /**
     * initWork runs before initListen, so the first setText calls fill the fields before the
     * watchers exist and are not undone. The watchers then guard the values kept at that point;
     * the guid's is renewed when the detail reply brings one.
     */
    private void init() {
        getIntentMessage();
        initView();
        initWork();
        initListen();
    }

    public void getIntentMessage() {
    }


    /**
     * init view
     */
    public void initView() {
        mLeftBtn = (Button)findViewById(R.id.btn_left);
        mRightBtn = (Button)findViewById(R.id.btn_right);
        mTitleView = (TextView)findViewById(R.id.tv_middle);
        mSerialIdTv = (EditText)findViewById(R.id.tv_old_ser);
        mDevGuidTv =(EditText)findViewById(R.id.tv_dev_sn);
        mProductVersionTv = (TextView)findViewById(R.id.tv_product_version);
        mFactoryTv = (TextView)findViewById(R.id.tv_factory_message);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.GONE);
        mTitleView.setText("固件信息");
    }

    /**
     * init listen
     */
    public void initListen() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 保持显示内容不被修改
        mSerialIdTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restoring with replace fires afterTextChanged again, but the text then equals
                // keepSerial and the check ends the loop. Example: kept AB12; typing x gives
                // AB12x, which differs, so it is replaced by AB12; the next call sees equality and
                // does nothing.
                if(!mSerialIdTv.getText().toString().equals(keepSerial)){
                    s.replace(0, s.length(), keepSerial);
                }
            }
        });

        mDevGuidTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This follows the same restore rule as the serial field. If the handler sets an
                // empty guid while keepGuid still holds an earlier value, this watcher writes that
                // earlier value back.
                if(!mDevGuidTv.getText().toString().equals(keepGuid)){
                    s.replace(0, s.length(), keepGuid);
                }
            }
        });
    }

    /**
     * init work
     */
    public void initWork() {
        // keepSerial is read back from the field after setText, so it matches exactly the text the
        // watcher will compare against.
        String str = getSerialId();
        if (!Utils.IsEmptyString(str)) {
            mSerialIdTv.setText(str);
            keepSerial = mSerialIdTv.getText().toString();
        }
        if (!Utils.IsEmptyString(DianTaoLuApplication.getInstance().mHardApi.mHardWareProtocol.device_guid)) {
            mDevGuidTv.setText(DianTaoLuApplication.getInstance().mHardApi.mHardWareProtocol.device_guid);
            keepGuid = mDevGuidTv.getText().toString();
        }
        getFactoryDetail();
    }

    /**
     * 获取序列号
     */
    public String getSerialId() {
        // Formats the raw device_sn bytes over their full length with Utils.byte2HexStr; the
        // resulting string is what the serial field shows.
        byte[] deviceSn = DianTaoLuApplication.getInstance().mHardApi.mHardWareProtocol.device_sn;
        return Utils.byte2HexStr(deviceSn, deviceSn.length);
    }

    public void getFactoryDetail() {
        // The handler is passed so the hardware layer can signal when the detail values are ready;
        // this screen reads them only inside the handler.
        DianTaoLuApplication.getInstance().mHardApi.getDeviceDetailParam(mDetailRefreshHandle);
    }

    /**
     * Answer to getDeviceDetailParam. Any message refreshes all three fields from the shared
     * hardware state; the message content is not read. A non-empty guid is kept first, so the
     * watcher lets it stand.
     */
    public Handler mDetailRefreshHandle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mProductVersionTv.setText(DianTaoLuApplication.mHardApi.mHardStatus.getmProductVersion());
            mFactoryTv.setText(DianTaoLuApplication.mHardApi.mHardStatus.getmFactoryName());
            if (!Utils.IsEmptyString(DianTaoLuApplication.mHardApi.mHardWareProtocol.device_guid))
                keepGuid = DianTaoLuApplication.mHardApi.mHardWareProtocol.device_guid;
            mDevGuidTv.setText(DianTaoLuApplication.mHardApi.mHardWareProtocol.device_guid);
        }
    };
}
