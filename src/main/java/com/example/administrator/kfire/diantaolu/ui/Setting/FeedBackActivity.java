/*
 * Collects feedback text and an optional contact, then sends both through the app's HTTP API.
 * Setup runs getIntentMessage, initObject, initView and initListen in that order. initObject must
 * create the ThreadManager before any submit can use it. The submit handler checks only the
 * content field, so the contact may be empty. It hands a listener to
 * ThreadManager.startMultThread: the listener's onThreadRunning sends the request, and its return
 * callbacks show a notice. Only the success callback closes the screen.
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
import com.example.administrator.kfire.diantaolu.manager.ThreadManager;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.ui.AppBaseActivity;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;

public class FeedBackActivity extends AppBaseActivity {

    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitleView;

    private EditText mContentEt;
    private EditText mContactEt;

    private Button mSubmitButton;
    /**
     * One ThreadManager per screen, created in initObject and used by every submit tap.
     */
    private ThreadManager mThreadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_back);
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
        mThreadManager = new ThreadManager();
    }

    /**
     * init view
     */
    public void initView() {
        mLeftBtn = (Button)findViewById(R.id.btn_left);
        mRightBtn = (Button)findViewById(R.id.btn_right);
        mTitleView = (TextView)findViewById(R.id.tv_middle);
        mContentEt = (EditText)findViewById(R.id.et_suggest_content);
        mContactEt = (EditText)findViewById(R.id.et_contact);
        mSubmitButton = (Button)findViewById(R.id.btn_submit);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mRightBtn.setVisibility(View.GONE);
        mLeftBtn.setVisibility(View.VISIBLE);
        mTitleView.setText("意见反馈");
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
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FeedBackActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the content field is validated with Utils.IsEmptyString; an empty contact
                // is sent as it is.
                if (Utils.IsEmptyString(mContentEt.getText().toString())) {
                    NotificationUtil.showNotification("请输入意见");
                } else {
                    // Both fields are read when the button is tapped, on the main thread.
                    final String content = mContentEt.getText().toString(), contact = mContactEt.getText().toString();
                    mThreadManager.startMultThread(FeedBackActivity.this, new ThreadManager.ResultListen() {
                        @Override
                        public AppHttpResponse onThreadRunning() {
                            // The request uses the final copies taken above, not the EditTexts, so
                            // nothing inside onThreadRunning touches the views.
                            return DianTaoLuApplication.getInstance().getHttpApi().sendFeedBack(content, contact);
                        }

                        @Override
                        public void returnSuccess(AppHttpResponse pHttpResponse) {
                            // On success the notice is shown and the activity finishes, which
                            // returns the user to the previous screen.
                            NotificationUtil.showNotification("提交成功");
                            finish();
                        }

                        @Override
                        public void returnError(AppHttpResponse pHttpResponse) {
                            // On an error or a null result the screen stays open with both fields
                            // intact, so submit can be tapped again.
                            NotificationUtil.showNotification("提交失败");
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
