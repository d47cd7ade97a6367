/*
 * A screen for writing a comment on the menu item whose id arrives in the "menuId" extra. Submit
 * rejects empty text with a notification; otherwise it passes ThreadManager a sendComment request
 * built from the current user and the text. The ThreadManager callbacks show a notification for
 * success, error or no response. Only on success does the screen set RESULT_OK and finish, which
 * lets the caller that started it for a result know to refresh.
 */
package com.example.administrator.kfire.diantaolu.ui;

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
import com.example.administrator.kfire.diantaolu.ui.Setting.RegisterActivity;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;

public class CommentActivity extends AppBaseActivity {
    private Button mLeftBtn, mRightBtn;
    private TextView mTitleView;
    private EditText mContentEt;
    private Button mSubmitButton;
    private ThreadManager mThreadManager;
    /**
     * Set from the intent and defaults to 0 when the extra is missing.
     */
    private int menuId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        init();
    }

    private void init() {
        getIntentMessage();
        initObject();
        initView();
        initListen();
    }

    public void getIntentMessage() {
        menuId = getIntent().getIntExtra("menuId",0);
    }

    public void initObject() {
        mThreadManager=new ThreadManager();
    }

    public void initView() {
        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mTitleView = (TextView) findViewById(R.id.tv_middle);
        mContentEt = (EditText) findViewById(R.id.et_suggest_content);
        mSubmitButton = (Button) findViewById(R.id.btn_submit);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        // The right title button is hidden on this screen, so its click handler below cannot be
        // reached through the UI.
        mRightBtn.setVisibility(View.GONE);
        mLeftBtn.setVisibility(View.VISIBLE);
        mTitleView.setText("写评论");
    }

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
                intent.setClass(CommentActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text only shows a notification, and no request is sent.
                if (Utils.IsEmptyString(mContentEt.getText().toString())){
                    NotificationUtil.showNotification("请写点评论");
                }else {
                    // The text is read once into a final local, so the request below uses the
                    // value from the moment of the click.
                    final String content = mContentEt.getText().toString();
                    mThreadManager.startMultThread(CommentActivity.this, new ThreadManager.ResultListen() {

                        @Override
                        public AppHttpResponse onThreadRunning() {
                            // Takes the user id and name from DianTaoLuApplication.mUseInfo, so
                            // that object must be set before the user submits.
                            return DianTaoLuApplication.getInstance().getHttpApi().sendComment(DianTaoLuApplication.mUseInfo.getId(),DianTaoLuApplication.mUseInfo.getUser_name(),menuId,content);
                        }

                        @Override
                        public void returnSuccess(AppHttpResponse pHttpResponse) {
                            NotificationUtil.showNotification("提交成功");
                            // RESULT_OK signals a saved comment to an activity that started this
                            // one for a result.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void returnError(AppHttpResponse pHttpResponse) {
                            NotificationUtil.showNotification("提交失败");
                        }

                        @Override
                        public void returnNull() {
                            // Reached when no response object comes back, and shown to the user as
                            // a network problem.
                            NotificationUtil.showNotification("网络异常");
                        }
                    });
                }
            }
        });
    }
}
