/*
 * Logs a user in with an account and password, then stores the returned profile in the app-wide
 * UserInfo. initObject takes the shared DianTaoLuApplication.mUseInfo and creates a ThreadManager.
 * initView styles the title bar with a text register button, and initListen wires up back,
 * register and login. A login needs both fields non-empty; it then goes through
 * ThreadManager.startMultThread, whose onThreadRunning runs the HTTP request. On success the
 * response's app_user fields and the typed password are copied into the shared object, saved with
 * Utils.setUseInfo, and the screen closes.
 */
package com.example.administrator.kfire.diantaolu.ui.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.UserInfo;
import com.example.administrator.kfire.diantaolu.manager.ThreadManager;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.net.httpRes.LoginRes;
import com.example.administrator.kfire.diantaolu.ui.AppBaseActivity;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;

public class LoginActivity extends AppBaseActivity {

    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitleView;

    private EditText mUseEt;
    private EditText mPwdEt;
    private Button mLoginButton;
    /**
     * This refers to the same object as DianTaoLuApplication.mUseInfo, so the setters in
     * returnSuccess change the app-wide user data directly.
     */
    private UserInfo mUseInfo;
    private ThreadManager mThreadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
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

    /**
     * init Object
     */
    public void initObject(){
        mUseInfo = DianTaoLuApplication.mUseInfo;
        mThreadManager = new ThreadManager();
    }

    /**
     * init view
     */
    public void initView() {
        mLeftBtn = (Button)findViewById(R.id.btn_left);
        mRightBtn = (Button)findViewById(R.id.btn_right);
        mTitleView = (TextView)findViewById(R.id.tv_middle);
        mUseEt = (EditText)findViewById(R.id.et_account);
        mPwdEt = (EditText)findViewById(R.id.et_pwd);
        mLoginButton = (Button)findViewById(R.id.btn_login);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        // The right button becomes a text button with 15 pixels of padding on the left and right,
        // since setPadding takes pixels.
        mRightBtn.setBackgroundResource(R.drawable.login_k);
        mRightBtn.setText("注册");
        mRightBtn.setTextSize(16);
        mRightBtn.setPadding(15, 0, 15, 0);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        mTitleView.setText("登录");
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
        // Opens registration without finishing this screen, so going back from registration
        // returns to login.
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is checked first, so when both fields are empty only the account
                // notice appears.
                if (Utils.IsEmptyString(mUseEt.getText().toString())) {
                    NotificationUtil.showNotification("请输入账号");
                } else if (Utils.IsEmptyString(mPwdEt.getText().toString())) {
                    NotificationUtil.showNotification("请输入密码");
                } else {
                    // Account and password are read at tap time, on the main thread.
                    final String name = mUseEt.getText().toString(), pwd = mPwdEt.getText().toString();
                    mThreadManager.startMultThread(LoginActivity.this, new ThreadManager.ResultListen() {
                        @Override
                        public AppHttpResponse onThreadRunning() {
                            return DianTaoLuApplication.getInstance().getHttpApi().Login(name, pwd);
                        }

                        @Override
                        public void returnSuccess(AppHttpResponse pHttpResponse) {
                            // On success retObject is read as a LoginRes; a response of another
                            // type here would throw ClassCastException.
                            LoginRes loginRes = (LoginRes) pHttpResponse.retObject;

                            // 账号id
                            mUseInfo.setId(loginRes.app_user.getId());

                            // 用户头像
                            mUseInfo.setImg(loginRes.app_user.getImg());

                            // 所绑定的机器id
                            mUseInfo.setMachine_id(loginRes.app_user.getMachine_id());

                            // 用户名字
                            mUseInfo.setUser_name(loginRes.app_user.getUser_name());

                            // 用户密码（启动时用它重新登录）
                            mUseInfo.setUser_pwd(pwd);

                            // 记录信息
                            Utils.setUseInfo(mUseInfo);

                            // 退出
                            finish();
                        }

                        @Override
                        public void returnError(AppHttpResponse pHttpResponse) {
                            // Every error response is shown as the same wrong-password notice,
                            // whatever its cause; the fields keep their text for a retry.
                            NotificationUtil.showNotification("密码错误");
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

}
