/*
 * Shows one custom cooking menu, passed in as the serializable "menu" intent extra, with its name,
 * power stages, steps and images, and lets the user share it or run it on the connected device.
 * onCreate calls init, which reads the intent, binds views, creates a MenuDetail seeded from the
 * Menu and attaches three adapters. It then loads the full detail on a ThreadManager worker. On
 * success the power, step and image lists are copied into the shared MenuDetail and all three
 * adapters are refreshed. The share and auto buttons both read that same MenuDetail, so they use
 * whatever detail has been loaded by the time they are tapped.
 */
package com.example.administrator.kfire.diantaolu.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.Menu;
import com.example.administrator.kfire.diantaolu.bean.MenuDetail;
import com.example.administrator.kfire.diantaolu.bean.UserInfo;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.manager.ThreadManager;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.net.httpRes.GetMenuDetailRes;
import com.example.administrator.kfire.diantaolu.ui.widget.SpecialGridView;
import com.example.administrator.kfire.diantaolu.ui.widget.SpecialListView;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

public class CustomMenuDetailActivity extends AppBaseActivity {

    private static final String TAG = "CustomMenuDetailActivity";

    /**
     * Title-bar buttons: left goes back, right shares, and the auto button sends the menu to the
     * device.
     */
    private Button mLeftBtn;
    private Button mRightBtn;
    private Button mAutoBtn;
    private TextView mTitleView;
    public TextView mMenuTitle;
    public TextView mMenuImageTv;
    public SpecialListView mFireLv;
    public SpecialListView mStepLv;
    public SpecialGridView mImageGv;

    /**
     * All three adapters read their rows straight from mMenuDetail, so each must be refreshed
     * after its list is replaced.
     */
    public FireListViewAdapter mFireListViewAdapter;
    public StepListViewAdapter mStepListViewAdapter;
    public GridViewAdapter mGridViewAdapter;

    public Menu mMenu;
    /**
     * Shared state between the network callback, the adapters and the button handlers; created
     * empty except for name, id and main image until the detail request fills its lists.
     */
    public MenuDetail mMenuDetail;
    public ThreadManager mThreadManager;
    public UserInfo mUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_custom_detail);
        init();
    }

    /**
     * The order matters: findView reads mMenu's name, so the intent must be read first, and
     * initView attaches adapters that initObject creates. initWork comes last because its callback
     * touches both the views and the adapters.
     */
    private void init() {
        getIntentMessage();
        findView();
        initObject();
        initView();
        initWork();
        initListen();
    }

    public void getIntentMessage() {
        // Comes back null if the extra is missing or is not a Menu, and findView would then fail
        // on mMenu.getName().
        mMenu =(Menu) getIntent().getSerializableExtra("menu");
    }

    public void findView() {
        //标题栏
        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mAutoBtn = (Button) findViewById(R.id.btn_auto_do);
        mTitleView = (TextView) findViewById(R.id.tv_middle);
        mMenuTitle = (TextView) findViewById(R.id.tv_menu_title);
        mMenuImageTv = (TextView) findViewById(R.id.tv_menu_image);

        // The same title-bar buttons get per-screen drawables: a back icon on the left and a share
        // icon on the right.
        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mRightBtn.setBackgroundResource(R.drawable.btn_share_selector);

        mLeftBtn.setVisibility(View.VISIBLE);

        // The menu name fills both the bar title and the heading in the page body.
        mTitleView.setText(mMenu.getName());
        mMenuTitle.setText(mMenu.getName());

        mFireLv = (SpecialListView) findViewById(R.id.lv_fire);
        mStepLv = (SpecialListView) findViewById(R.id.lv_step);
        mImageGv = (SpecialGridView) findViewById(R.id.gv_image);
    }

    /**
     * Copies only name, id and main image from the passed Menu; the power, step and image lists
     * arrive later from the detail request.
     */
    public void initObject() {
        // Reads the user from the application-wide static field once; publishMenu later uses this
        // copy for the user id.
        mUserInfo = DianTaoLuApplication.mUseInfo;
        mMenuDetail = new MenuDetail();
        mMenuDetail.setName(mMenu.getName());
        mMenuDetail.setMenuId(mMenu.getMenuId());
        mMenuDetail.setMainImage(mMenu.getMainImage());
        mThreadManager = new ThreadManager();
        mGridViewAdapter = new GridViewAdapter();
        mFireListViewAdapter = new FireListViewAdapter();
        mStepListViewAdapter = new StepListViewAdapter();
    }

    public void initView() {
        mFireLv.setAdapter(mFireListViewAdapter);
        mStepLv.setAdapter(mStepListViewAdapter);
        mImageGv.setAdapter(mGridViewAdapter);
    }

    //通过网络获得子菜单详细信息
    public void initWork() {
        // onThreadRunning runs the request off the UI thread, and ThreadManager then picks
        // returnSuccess, returnError or returnNull from the response it gets back.
        mThreadManager.startMultThread(this, new ThreadManager.ResultListen() {
            @Override
            public AppHttpResponse onThreadRunning() {
                return DianTaoLuApplication.getInstance().getHttpApi().getMenuDetail(DianTaoLuApplication.mUseInfo.getId(), mMenu.getMenuId());
            }
            @Override
            public void returnSuccess(AppHttpResponse result) {
                // retObject is cast to GetMenuDetailRes because that is the response type the
                // getMenuDetail call builds.
                GetMenuDetailRes detailRes = (GetMenuDetailRes) result.retObject;
                mMenuDetail.setMenuFireList(detailRes.mMenuFireList);
                mMenuDetail.setMenuStepList(detailRes.mMenuStepList);
                mMenuDetail.setMenuImageList(detailRes.mMenuImageList);
                //没有图片的时候，隐藏“图片”文字
                if(detailRes.mMenuImageList.size() ==0 ){
                    mMenuImageTv.setVisibility(View.GONE);
                }else {
                    mMenuImageTv.setVisibility(View.VISIBLE);
                }
                // The lists were replaced inside mMenuDetail, so every adapter is told to re-query
                // getCount and redraw.
                mFireListViewAdapter.notifyDataSetChanged();
                mStepListViewAdapter.notifyDataSetChanged();
                mGridViewAdapter.notifyDataSetChanged();
            }
            @Override
            public void returnError(AppHttpResponse result) {

            }
            public void returnNull() {
                NotificationUtil.showNotification("网络异常");
            }
        });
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
                publishMenu();
            }
        });

        mAutoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two checks run before anything is sent: whether the device link is up, and the
                // device's run status. Each failure shows a notification and returns without
                // sending.
                if(!DianTaoLuApplication.mHardApi.mHardWareProtocol.mP2pConnect){
                    NotificationUtil.showNotification("当前设备未连接");
                    return;
                }
                if(DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getRunStatus() == 0){
                    NotificationUtil.showNotification("请先开机");
                    return ;
                }
                // Hands the whole loaded MenuDetail, including its power stages, to the hardware
                // layer. The null second argument is passed through unchanged.
                DianTaoLuApplication.getInstance().mHardApi.setRunMenu(mMenuDetail, null);
                Intent intent = new Intent(CustomMenuDetailActivity.this, MainActivity.class);
                // CLEAR_TOP closes the activities stacked above an existing MainActivity, so the
                // user lands back on it instead of on a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    //分享图文消息到微信朋友圈
    private void publishMenu() {
        // Everything runs on the worker thread: first the server share call, then, only when that
        // succeeds, the WeChat request.
        mThreadManager.startMultThread(this, new ThreadManager.ResultListen() {
            @Override
            public AppHttpResponse onThreadRunning() {
                ReleaseManager.printLog(TAG, "==========开始圈友分享==========");
                AppHttpResponse result = DianTaoLuApplication.getInstance().getHttpApi().shareMenu(mUserInfo.getId(), mMenuDetail.getMenuId());

                // Only a non-null response with retCode "0" goes on to WeChat; any other result is
                // just returned for ThreadManager to dispatch.
                if (result != null && result.retCode.equals("0")) {

                    ReleaseManager.printLog(TAG, "==========圈友分享成功==========");

                    WXWebpageObject webpage = new WXWebpageObject();
				    // The shared link is the API host followed by a fixed path with the menu id
				    // appended. For menu id 12 it ends in "menu_id=12".
				    webpage.webpageUrl = DianTaoLuApplication.getInstance().getHttpApi().yuming_url+"/index.php?g=Home&m=WeiXin&a=index&menu_id="+mMenuDetail.getMenuId();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    // Title and description both use the menu name because MenuDetail has no
                    // separate summary.
                    msg.title = mMenuDetail.getName();
                    msg.description = mMenuDetail.getName();

                    // The app's launcher icon is encoded as the thumbnail shown beside the shared
                    // link.
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    msg.thumbData = Util.bmpToByteArray(thumb, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // A "webpage"-prefixed transaction id lets the WeChat response be matched back
                    // to this request.
                    req.transaction = Utils.buildTransaction("webpage");
                    req.message = msg;
                    // WXSceneTimeline posts to the Moments timeline rather than to a single chat.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    ReleaseManager.printLog(TAG, "==========开始发送微信分享==========");
                    DianTaoLuApplication.WxApi.sendReq(req);
                }

                // The response is returned even after the WeChat send, so the callback choice
                // depends only on the server result.
                return result;
            }

            @Override
            public void returnSuccess(AppHttpResponse result) {
                ReleaseManager.printLog(TAG, "==========友圈、微信分享成功 ==========");
            }
            @Override
            public void returnError(AppHttpResponse result) {
                NotificationUtil.showNotification("分享失败");
            }
            public void returnNull() {
                NotificationUtil.showNotification("网络异常");
            }
        });
    }

    public class FireListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per power stage; the count comes straight from the current list in
            // mMenuDetail.
            return mMenuDetail.getMenuFireList().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // ViewHolder pattern: a fresh row is inflated once and its TextView is cached in the
            // tag, so recycled rows skip findViewById.
            if(convertView == null) {
                convertView = View.inflate(CustomMenuDetailActivity.this, R.layout.item_fire_content, null);
                viewHolder = new ViewHolder();
                viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_fire_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //列表末尾显示添加按钮
            if(position == mMenuDetail.getMenuFireList().size()) {
                convertView = View.inflate(CustomMenuDetailActivity.this, R.layout.item_button, null);
                ViewHolder holder = new ViewHolder();
                holder.mTextView = (TextView) convertView.findViewById(R.id.tv_hint);
                convertView.setTag(holder);
                holder.mTextView.setBackgroundResource(R.drawable.tianjia_selector);
                holder.mTextView.setHintTextColor(getResources().getColor(R.color.item_normal));
                holder.mTextView.setHint("添加火力");
                holder.mTextView.setGravity(Gravity.CENTER);
            } else {
                // Recycled rows keep whatever styling they had before, so background, colour and
                // gravity are set again on every bind.
                viewHolder.mTextView.setBackgroundResource(R.color.transparent);
                viewHolder.mTextView.setTextColor(getResources().getColor(R.color.darkgrey));
                viewHolder.mTextView.setGravity(Gravity.LEFT);
                ReleaseManager.printLog(TAG, "==========GridViewAdapter_zhengchang,i="+String.valueOf(position)+"==========");
                // Builds a line from the stage number, power in watts and time. Step 2, fireStrong
                // 800 and time 5 give "第2阶段：800W 时间:5".
                viewHolder.mTextView.setText("第" + String.valueOf(mMenuDetail.getMenuFireList().get(position).step) + "阶段：" + String.valueOf(mMenuDetail.getMenuFireList().get(position).fireStrong) + "W" + " 时间:" + String.valueOf(mMenuDetail.getMenuFireList().get(position).time));
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView mTextView;
        }
    }

    public class StepListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row per cooking step, read from the list that the detail request stored.
            return mMenuDetail.getMenuStepList().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(convertView == null) {
                convertView = View.inflate(CustomMenuDetailActivity.this, R.layout.item_fire_content, null);
                viewHolder = new ViewHolder();
                viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_fire_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Styling is reset on every bind so recycled rows look the same as fresh ones.
            viewHolder.mTextView.setBackgroundResource(R.color.transparent);
            viewHolder.mTextView.setTextColor(getResources().getColor(R.color.darkgrey));
            viewHolder.mTextView.setGravity(Gravity.LEFT);
            ReleaseManager.printLog(TAG, "==========GridViewAdapter_zhengchang,i="+String.valueOf(position)+"==========");
            viewHolder.mTextView.setText("第一步：");
            // The final text is "第", then the step number, then "步：" and the content; step 3 with
            // content "x" shows "第3步：x".
            viewHolder.mTextView.setText("第" + String.valueOf(mMenuDetail.getMenuStepList().get(position).step)+ "步：" + mMenuDetail.getMenuStepList().get(position).content);

            return convertView;
        }

        public class ViewHolder {
            public TextView mTextView;
        }
    }

    public class GridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the menuImageList field directly rather than through a getter like the other
            // two adapters.
            return mMenuDetail.menuImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(convertView == null) {
                convertView = View.inflate(CustomMenuDetailActivity.this, R.layout.item_image_selected, null);
                viewHolder = new ViewHolder();
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.imageView);
                // The timestamp tag is set only when the cell is inflated, so it stays the same
                // each time the view is recycled and appears in the log below.
                viewHolder.mImageView.setTag(String.valueOf(System.currentTimeMillis()));
                viewHolder.mDelBtn = (Button) convertView.findViewById(R.id.btn_del);
                // The delete button in the shared image-cell layout is hidden, so images can't be
                // removed from this screen.
                viewHolder.mDelBtn.setVisibility(View.GONE);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Clears any click listener left on a recycled cell, so tapping an image does nothing.
            convertView.setOnClickListener(null);
            ReleaseManager.printLog(TAG, "==========GridViewAdapter_zhengchang,i="+String.valueOf(position)+"==========");
            ReleaseManager.printLog(TAG, "==========GridViewAdapter_zhengchang_.mImageView.getTag" + viewHolder.mImageView.getTag().toString() + "==========");
            // Shows the placeholder first so a recycled cell does not keep showing the previous
            // image while the new one loads.
            viewHolder.mImageView.setImageResource(R.drawable.image_bg);
            // The full URL is the API host plus the image's relative path. The shared loader draws
            // into the ImageView using the app-wide default display options.
            DianTaoLuApplication.imageLoader.displayImage(DianTaoLuApplication.getInstance().getHttpApi().yuming_url + mMenuDetail.menuImageList.get(position).getImageUrl(), viewHolder.mImageView, DianTaoLuApplication.defaultOptions);
            return convertView;
        }

        public class ViewHolder {
            public ImageView mImageView;
            public Button mDelBtn;
        }
    }

}
