/*
 * Screen for changing the signed-in user's password. The submit handler checks that the old, new
 * and confirmation fields are filled and that the two new entries match, then hands a modifyPwd
 * request to a ThreadManager. On success, the new password is written into the UserInfo object
 * shared with DianTaoLuApplication, the object is passed to Utils.setUseInfo, and the screen
 * closes. Error and null outcomes only show a notification. init must run initObject before
 * initListen, because the submit listener reads mThreadManager and mUseInfo.
 */
package com.example.administrator.kfire.diantaolu.ui.Setting;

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
import com.example.administrator.kfire.diantaolu.ui.AppBaseActivity;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;

public class ModifyPwdActivity extends AppBaseActivity {
    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitleView;
    private EditText mPwdEt;
    private EditText mNewPwdEt;
    private EditText mNewPwdConfirmEt;
    private Button mSubmitButton;

    // 后台线程请求
    private ThreadManager mThreadManager;

    // 个人信息
    private UserInfo mUseInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        init();
    }

    /**
     * Order matters here: initView looks up the widgets that initListen attaches listeners to, so
     * swapping these two calls would leave those fields null.
     */
    private void init() {
        getIntentMessage();
        initObject();
        initView();
        initListen();
    }

    public void getIntentMessage() {

    }

    public void initObject() {
        mThreadManager = new ThreadManager();
        // This copies the reference, not the object, so setUser_pwd on mUseInfo later changes the
        // same instance held by DianTaoLuApplication.mUseInfo. The request calls getId() on it, so
        // a user must already be stored there when this screen opens.
        mUseInfo = DianTaoLuApplication.mUseInfo;
    }

    public void initView() {
        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mTitleView = (TextView) findViewById(R.id.tv_middle);
        mPwdEt = (EditText) findViewById(R.id.et_old_pwd);
        mNewPwdEt = (EditText) findViewById(R.id.et_new_pwd);
        mNewPwdConfirmEt = (EditText) findViewById(R.id.et_new_pwd_confirm);
        mSubmitButton = (Button) findViewById(R.id.btn_submit);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mRightBtn.setVisibility(View.GONE);
        mLeftBtn.setVisibility(View.VISIBLE);

        mTitleView.setText("修改密码");

    }

    public void initListen() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first empty field, so each click shows at
                // most one message; an empty old password is reported even when the other two
                // fields are also empty.
                if (Utils.IsEmptyString(mPwdEt.getText().toString())) {
                    NotificationUtil.showNotification("请输入旧密码");
                } else if (Utils.IsEmptyString(mNewPwdEt.getText().toString())) {
                    NotificationUtil.showNotification("请输入新密码");
                } else if (Utils.IsEmptyString(mNewPwdConfirmEt.getText().toString())) {
                    NotificationUtil.showNotification("请输入确认新密码");
                } else {
                    // The confirmation is compared with the new-password text as it is sent.
                    if (!mNewPwdEt.getText().toString().equals(mNewPwdConfirmEt.getText().toString())) {
                        // The comparison is an exact String.equals with no trimming, so "abc"
                        // against "abc " (trailing space) lands here.
                        NotificationUtil.showNotification("两次输入的密码不同");
                    } else {
                        // The field text is read at the moment of the click, on the main thread.
                        final String oldPwd = mPwdEt.getText().toString(), newPwd = mNewPwdEt.getText().toString();
                        // oldPwd and newPwd are final so the anonymous listener can capture them;
                        // onThreadRunning performs the request, and one of the three callbacks
                        // below reports its outcome.
                        mThreadManager.startMultThread(ModifyPwdActivity.this, new ThreadManager.ResultListen() {
                            @Override
                            public AppHttpResponse onThreadRunning() {
                                return DianTaoLuApplication.getInstance().getHttpApi().
                                        modifyPwd(mUseInfo.getId(), oldPwd, newPwd);
                            }

                            @Override
                            public void returnSuccess(AppHttpResponse response) {
                                // 记录新密码（启动时用它重新登录）
                                mUseInfo.setUser_pwd(newPwd);
                                // The object handed on here already carries newPwd, because the
                                // change above was made in place.
                                Utils.setUseInfo(mUseInfo);
                                finish();
                            }

                            @Override
                            public void returnError(AppHttpResponse response) {
                                // Every error response is reported as a wrong password, whatever
                                // its code, and the screen stays open so the user can retry.
                                NotificationUtil.showNotification("密码错误");
                            }

                            @Override
                            public void returnNull() {
                                NotificationUtil.showNotification("网络异常");
                            }
                        });
                    }
                }
            }
        });
    }
}
