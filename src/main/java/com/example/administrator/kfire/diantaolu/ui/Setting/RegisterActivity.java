/*
 * Registration screen that checks usernames as they are typed and submits new accounts. Each edit
 * of the username field cancels any pending check and, if the text is not empty, queues a message
 * on mValidateHandler 500 ms ahead. When that message fires, doValidate asks the server whether
 * the name is taken and disables or enables the password fields and the register button. The
 * register button checks the fields locally, then sends Register(name, pwd) through mThreadManager
 * and closes the screen on success. mValidateHandler is a field initializer, so it exists before
 * initListen installs the watcher that uses it.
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
import com.example.administrator.kfire.diantaolu.bean.UserInfo;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.manager.ThreadManager;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.net.httpRes.RegisterValidateRes;
import com.example.administrator.kfire.diantaolu.ui.AppBaseActivity;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;

/**
 * 注册页面
 */
public class RegisterActivity extends AppBaseActivity {
    private static final String TAG = "RegisterActivity";

    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitleView;
    private EditText mUseEt;
    private EditText mPwdEt;
    private EditText mConfirmPwdEt;
    private Button mRegisterButton;

    // 后台线程
    private ThreadManager mThreadManager;
    // 个人信息
    private UserInfo mUseInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        getIntentMessage();
        initObject();
        initView();
        initListen();
    }

    public void getIntentMessage() {
    }

    public void initObject() {
        mUseInfo = DianTaoLuApplication.mUseInfo;
        // doValidate and the register click both start their requests through this one manager, so
        // it must be created before the first text change or click.
        mThreadManager = new ThreadManager();
    }

    public void initView() {
        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mTitleView = (TextView) findViewById(R.id.tv_middle);

        mUseEt = (EditText) findViewById(R.id.et_account);
        mPwdEt = (EditText) findViewById(R.id.et_pwd);
        mConfirmPwdEt = (EditText) findViewById(R.id.et_confirm);
        mRegisterButton = (Button) findViewById(R.id.btn_register);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.GONE);

        mTitleView.setText("注册");
    }

    public void initListen() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUseEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This is a debounce: removing pending what=0 messages before posting means only
                // text left unchanged for 500 ms gets checked. Typing "a" then "ab" within that
                // time cancels the "a" check and validates only "ab".
                mValidateHandler.removeMessages(0);
                // An empty field queues nothing, so after the field is cleared the enabled state
                // set by the last validation stays as it was.
                if (s.length() > 0) {
                    Message message = mValidateHandler.obtainMessage();
                    message.what = 0;
                    // The text is copied into the message at this edit, so the check uses the name
                    // as it was then, not whatever the field holds when the message fires.
                    message.obj = s.toString();
                    mValidateHandler.sendMessageDelayed(message, 500L);
                }
            }
        });

        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.IsEmptyString(mUseEt.getText().toString())) {
                    NotificationUtil.showNotification("请输入用户名");
                } else if (Utils.IsEmptyString(mPwdEt.getText().toString())) {
                    NotificationUtil.showNotification("请输入密码");
                } else if (!mPwdEt.getText().toString().equals(mConfirmPwdEt.getText().toString())) {
                    // The confirmation has no separate empty check. With password "abc" and an
                    // empty confirmation, equals fails and this message is shown.
                    NotificationUtil.showNotification("密码与确认密码不符");
                } else {
                    // The values are read once, on the main thread, and captured as finals for the
                    // request.
                    final String name = mUseEt.getText().toString(), pwd = mPwdEt.getText().toString();
                    mThreadManager.startMultThread(RegisterActivity.this, new ThreadManager.ResultListen() {
                        @Override
                        public AppHttpResponse onThreadRunning() {
                            return DianTaoLuApplication.getInstance().getHttpApi().
                                    Register(name, pwd);
                        }

                        @Override
                        public void returnSuccess(AppHttpResponse response) {
                            NotificationUtil.showNotification("注册成功");
                            finish();
                        }

                        @Override
                        public void returnError(AppHttpResponse response) {
                            // Only retCode "-1" is treated as a duplicate name; any other error
                            // code gets the generic failure message.
                            if (response.retCode.equals("-1")) {
                                NotificationUtil.showNotification("此用户名已存在，请更名注册");
                            } else {
                                NotificationUtil.showNotification("注册失败");
                            }
                        }

                        @Override
                        public void returnNull() {
                            NotificationUtil.showNotification("网络异常");
                        }
                    });
                }
            }
        });
    }

    // 异步handler
    private Handler mValidateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message's what is not checked. The only messages posted to this handler are what
            // 0 with the username as obj, so the cast to String holds.
            doValidate((String) msg.obj);
        }
    };

    private void doValidate(final String validateName) {
        mThreadManager.startMultThread(RegisterActivity.this, new ThreadManager.ResultListen() {
            @Override
            public AppHttpResponse onThreadRunning() {
                return DianTaoLuApplication.getInstance().getHttpApi().registerValidate(validateName);
            }

            @Override
            public void returnSuccess(AppHttpResponse response) {
                // retObject is cast to RegisterValidateRes, so a successful registerValidate
                // response must carry that type.
                RegisterValidateRes registerValidateRes = (RegisterValidateRes) response.retObject;
                // Writing "1".equals keeps a null have_user from throwing. Any value other than
                // "1", null included, re-enables the form.
                if ("1".equals(registerValidateRes.have_user)) {
                    ReleaseManager.printLog(TAG, "==========此用户名已存在==========");
                    NotificationUtil.showNotification("此用户名已存在");
                    // Disabling the inputs blocks registering a taken name. They stay disabled
                    // until a later check on another name returns something other than "1".
                    mPwdEt.setEnabled(false);
                    mConfirmPwdEt.setEnabled(false);
                    mRegisterButton.setEnabled(false);
                } else {
                    mPwdEt.setEnabled(true);
                    mConfirmPwdEt.setEnabled(true);
                    mRegisterButton.setEnabled(true);
                }
            }

            @Override
            public void returnError(AppHttpResponse response) {
                // A failed check leaves the enabled state of the fields and button unchanged.
                NotificationUtil.showNotification("验证失败");
            }

            @Override
            public void returnNull() {
                NotificationUtil.showNotification("网络异常");
            }
        });
    }
}
