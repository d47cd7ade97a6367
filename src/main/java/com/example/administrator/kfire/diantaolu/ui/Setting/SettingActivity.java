/*
 * Shows the settings screen: a login or logout button, the user's name and avatar, and rows that
 * open the password, network, firmware, feedback and about screens. Login state is taken from
 * whether the application-wide user info has a non-empty user name, and onResume redraws the
 * header from it each time the screen comes back. Changing the avatar opens SingleImageActivity
 * with request code 100. The picked path is kept in mModifyImgUrl and previewed in onResume. It is
 * then uploaded, and the new image is written to the user info through a ThreadManager task.
 * Logout and a successful avatar change both pass the user info to Utils.setUseInfo.
 */
package com.example.administrator.kfire.diantaolu.ui.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.UserInfo;
import com.example.administrator.kfire.diantaolu.manager.ThreadManager;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.ui.AppBaseActivity;
import com.example.administrator.kfire.diantaolu.ui.widget.CirleHead.CircularImage;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;

public class SettingActivity extends AppBaseActivity {
    private Button mLeftBtn;
    private Button mRightBtn;
    private Button mModifyImgBtn;
    private CircularImage mHeadImageView;

    private TextView mTitleView;
    private TextView mNameTv;

    public RelativeLayout mModifyPwdRl;
    public RelativeLayout mNetRl;
    public RelativeLayout mFirmwareRl;
    public RelativeLayout mFeedBackRl;
    public RelativeLayout mAboutUsRl;

    /**
     * Local file path of the avatar picked in SingleImageActivity; while non-empty, onResume shows
     * that file instead of the server image. It is set in onActivityResult and emptied once the
     * upload returns a name, or in returnNull.
     */
    public String mModifyImgUrl;

    public ThreadManager mThreadManager;
    /**
     * Taken from DianTaoLuApplication.mUseInfo in initObject; the avatar callbacks read the id and
     * image from it and write the new image name back.
     */
    public UserInfo mUseInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The empty-name test is the logged-in check, also used by the right button, the password
        // row and the avatar button. When the name is empty the header shows the login label, a
        // blank name and the default avatar.
        if(Utils.IsEmptyString(DianTaoLuApplication.mUseInfo.getUser_name())) {
            mRightBtn.setText("登录");
            mNameTv.setText("");
            mHeadImageView.setImageResource(R.drawable.touxiang_n);
        }
        else {
            mRightBtn.setText("退出");
            mNameTv.setText(mUseInfo.getUser_name());
            // The stored image value is trimmed and appended to yuming_url to build the address
            // the image loader fetches.
            DianTaoLuApplication.imageLoader.displayImage(DianTaoLuApplication.getInstance().getHttpApi().yuming_url + mUseInfo.getImg().trim(), mHeadImageView, DianTaoLuApplication.defaultOptions);
        }

        // Runs after the login branch so a just-picked local photo overrides the server avatar.
        // Android calls onActivityResult before onResume, so the path set there is shown here at
        // once, before the upload ends.
        if(!Utils.IsEmptyString(mModifyImgUrl))  {
            DianTaoLuApplication.imageLoader.displayImage("file://" + mModifyImgUrl, mHeadImageView, DianTaoLuApplication.defaultOptions);
        }
    }

    /**
     * Order matters: initView must find the views before initListen attaches listeners to them,
     * and initObject sets mUseInfo before onResume reads it.
     */
    private void init(){
        getIntentMessage();
        initObject();
        initView();
        initListen();
    }

    public void getIntentMessage(){
    }

    public void initObject(){
        mThreadManager = new ThreadManager();
        mUseInfo = DianTaoLuApplication.mUseInfo;
    }

    public void initView(){
        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mModifyImgBtn = (Button) findViewById(R.id.btn_modify_image);
        mHeadImageView = (CircularImage) findViewById(R.id.img_head);
        mTitleView = (TextView) findViewById(R.id.tv_middle);
        mNameTv = (TextView) findViewById(R.id.tv_my_username);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mRightBtn.setBackgroundResource(R.drawable.login_k);
        mRightBtn.setTextSize(16F);
        mRightBtn.setPadding(15,0,15,0);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        mTitleView.setText("设置");

        mModifyPwdRl = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
        mNetRl = (RelativeLayout) findViewById(R.id.rl_net);
        mFirmwareRl = (RelativeLayout) findViewById(R.id.rl_gujian);
        mFeedBackRl = (RelativeLayout) findViewById(R.id.rl_feedback);
        mAboutUsRl = (RelativeLayout) findViewById(R.id.rl_us);
    }

    public void initListen(){
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When logged out this opens the login screen, and onResume refreshes the header
                // on return. When logged in no screen opens and onResume does not run, so the
                // header is reset here by hand.
                if(Utils.IsEmptyString(DianTaoLuApplication.mUseInfo.getUser_name())) {
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                else {
                    DianTaoLuApplication.mUseInfo.clear();
                    mRightBtn.setText("登录");
                    mNameTv.setText("");
                    mHeadImageView.setImageResource(R.drawable.touxiang_n);
                    // Utils is told there is no user, after the in-memory info has been cleared.
                    Utils.setUseInfo(null);
                }
            }
        });

        mModifyPwdRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Password change needs a signed-in user; otherwise only a notification is shown.
                if(Utils.IsEmptyString(DianTaoLuApplication.mUseInfo.getUser_name())) {
                    NotificationUtil.showNotification("目前处于未登录状态");
                }
                else {
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this, ModifyPwdActivity.class);
                    startActivity(intent);
                }
            }
        });

        mNetRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, NetSettingActivity.class);
                startActivity(intent);
            }
        });

        mFirmwareRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, FirmwareActivity.class);
                startActivity(intent);
            }
        });

        mFeedBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });

        mAboutUsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });

        mModifyImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.IsEmptyString(DianTaoLuApplication.mUseInfo.getUser_name())) {
                    NotificationUtil.showNotification("请先登录");
                }
                else {
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this, SingleImageActivity.class);
                    // Request code 100 is matched in onActivityResult to pick out this result.
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick with request code 100 starts an upload; any other result goes
        // straight to the superclass.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            // The path SingleImageActivity returns, either a gallery file or a new camera photo in
            // the cache directory.
            mModifyImgUrl = data.getStringExtra("ImagesUrl");

            // ThreadManager runs onThreadRunning and then hands its outcome to one of the three
            // return callbacks below.
            mThreadManager.startMultThread(this, false, new ThreadManager.ResultListen() {
                @Override
                public AppHttpResponse onThreadRunning() {
                    AppHttpResponse retResponse = null;
                    // The image is uploaded first. The head is modified only if the upload
                    // returned a non-empty string. Otherwise null is returned, which goes to
                    // returnNull.
                    if(!Utils.IsEmptyString(mModifyImgUrl)) {
                        String imageString = DianTaoLuApplication.getInstance().getHttpApi().UploadImage(mModifyImgUrl);
                        if(!Utils.IsEmptyString(imageString)) {
                            // Cleared before the head change so a later onResume stops showing the
                            // local file and builds the address from the user's image instead.
                            mModifyImgUrl = "";
                            retResponse = DianTaoLuApplication.getInstance().getHttpApi().UserModifyHead(mUseInfo.getId(), imageString);
                        }
                    }
                    return retResponse;
                }

                @Override
                public void returnSuccess(AppHttpResponse pHttpResponse) {
                    // The response object is stored as the user's new image, so the next onResume
                    // builds the avatar address from it; the cast needs a String or null here.
                    mUseInfo.setImg((String) pHttpResponse.retObject);
                    Utils.setUseInfo(mUseInfo);
                }

                @Override
                public void returnError(AppHttpResponse pHttpResponse) {
                    // This path is reached only after the upload returned a name, so mModifyImgUrl
                    // is already empty and the next resume shows the stored avatar.
                    NotificationUtil.showNotification("更换头像失败");
                }

                @Override
                public void returnNull() {
                    // The picked picture was not taken up: show the avatar the server keeps.
                    mModifyImgUrl = "";
                    DianTaoLuApplication.imageLoader.displayImage(DianTaoLuApplication.getInstance().getHttpApi().yuming_url + mUseInfo.getImg().trim(), mHeadImageView, DianTaoLuApplication.defaultOptions);
                    NotificationUtil.showNotification("更换头像失败");
                }
            });

        }

        // Passed on for every request code, including 100.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
