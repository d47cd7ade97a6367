/*
 * Shows another user's menu, passed in by intent: its name, fire stages, cooking steps, images and
 * a paged comment list, with buttons to go back, share to the WeChat timeline, praise, download
 * and comment. onCreate runs a fixed setup chain that reads the Menu, binds views, builds the
 * MenuDetail and four adapters, wires listeners and then starts the detail request and the
 * first-comment-page request through ThreadManager. Results are written into the shared
 * mMenuDetail and mCommentList, which the inner adapters read directly, and each write is followed
 * by notifyDataSetChanged. Comment paging keeps its place in page_num, page_size and have_next.
 * getInitCommentData resets them and addMoreData advances them.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.Comment;
import com.example.administrator.kfire.diantaolu.bean.Menu;
import com.example.administrator.kfire.diantaolu.bean.MenuDetail;
import com.example.administrator.kfire.diantaolu.bean.UserInfo;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.manager.ThreadManager;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.net.httpRes.GetCommentRes;
import com.example.administrator.kfire.diantaolu.net.httpRes.GetMenuDetailRes;
import com.example.administrator.kfire.diantaolu.ui.Setting.LoginActivity;
import com.example.administrator.kfire.diantaolu.ui.widget.SpecialGridView;
import com.example.administrator.kfire.diantaolu.ui.widget.SpecialListView;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 别人的菜谱
 */
public class OtherMenuDetailActivity extends AppBaseActivity {

    private Button mLeftBtn;
    private Button mRightBtn;
    private Button mCommentBtn,mZanBtn,mLoadBtn;
    private TextView mTitleView;
    public TextView mMenuTitle;
    public TextView mMenuImageTv;
    public SpecialListView mFireLv;
    public SpecialListView mStepLv;
    public SpecialGridView mImageGv;
    public SpecialListView mCommentLv;
    public Button mMoreComment;
    public LinearLayout mCommentLl;
    /**
     * Read from the intent before anything else; findView, initObject and every request use its
     * name and id.
     */
    public Menu mMenu;
    /**
     * Shared by the detail request, the share thumbnail and all three recipe adapters, which read
     * its lists on every layout.
     */
    public MenuDetail mMenuDetail;
    public ThreadManager mThreadManager ;

    /**
     * Copied from each comment response; 0 means no further page, and it decides whether the
     * more-comments button shows.
     */
    public int have_next;
    /**
     * The next page to request, not the last one loaded: it starts at 1 and is raised only after a
     * successful response.
     */
    public int page_num;//页码
    public int page_size;//每页数量
    /**
     * Accumulates every loaded comment page in order; CommentAdapter reads it directly.
     */
    public List<Comment> mCommentList;

    public FireListViewAdapter    mFireListViewAdapter;
    public StepListViewAdapter    mStepListViewAdapter;
    public GridViewAdapter        mGridViewAdapter;
    public CommentAdapter         mCommentAdapter;
    /**
     * Holds whatever object the application's static field held when initObject ran; a later
     * replacement of that field is not seen through this reference.
     */
    public UserInfo               mUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_other_detail);
        init();
    }

    /**
     * The order matters: findView needs mMenu, initView needs the adapters from initObject, and
     * initWork comes last because its callbacks touch the adapters and views set up before it.
     */
    private void init(){
        getIntentMessage();
        findView();
        initObject();
        initView();
        initListen();
        initWork();
    }
    /**
     * 获取intent中传递的值
     */
    public void getIntentMessage(){
        // Callers must put a Menu under the key "menu"; without it mMenu is null and findView
        // fails on getName.
        mMenu = (Menu)getIntent().getSerializableExtra("menu");
    }
    /**
     * findView
     */
    public void findView(){
        mLeftBtn  = (Button)this.findViewById(R.id.btn_left);
        mRightBtn = (Button)this.findViewById(R.id.btn_right);
        mTitleView= (TextView)this.findViewById(R.id.tv_middle);
        mMenuTitle= (TextView)this.findViewById(R.id.tv_menu_title);
        mMenuImageTv=(TextView)this.findViewById(R.id.tv_menu_image);
        mZanBtn   = (Button)this.findViewById(R.id.btn_zan);
        mLoadBtn  = (Button)this.findViewById(R.id.btn_down_load);
        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mRightBtn.setBackgroundResource(R.drawable.btn_share_selector);
        mCommentBtn = (Button)this.findViewById(R.id.btn_comment);
        mMoreComment = (Button)this.findViewById(R.id.more_comment);
        mCommentLl = (LinearLayout)this.findViewById(R.id.comment);

        mLeftBtn.setVisibility(View.VISIBLE);

        // Both the toolbar title and the in-page title show the menu name right away, before any
        // network data arrives.
        mTitleView.setText(mMenu.getName());
        mMenuTitle.setText(mMenu.getName());

        mFireLv = (SpecialListView)this.findViewById(R.id.lv_fire);
        mStepLv = (SpecialListView)this.findViewById(R.id.lv_step);
        mImageGv= (SpecialGridView)this.findViewById(R.id.gv_image);
        mCommentLv=(SpecialListView)this.findViewById(R.id.lv_comment);
    }

    public void initObject(){
        mUserInfo = DianTaoLuApplication.mUseInfo;
        mCommentList = new ArrayList<>();

        // Seeded with the name, id and main image the intent already has, so sharing can use the
        // name before the detail response fills the lists.
        mMenuDetail = new MenuDetail();
        mMenuDetail.setName(mMenu.getName());
        mMenuDetail.setMenuId(mMenu.getMenuId());
        mMenuDetail.setMainImage(mMenu.getMainImage());
        mThreadManager = new ThreadManager();

        mGridViewAdapter = new GridViewAdapter();
        mFireListViewAdapter = new FireListViewAdapter();
        mStepListViewAdapter = new StepListViewAdapter();
        mCommentAdapter = new CommentAdapter();

        // The same paging values are set again by getInitCommentData, which is what actually runs
        // the first page.
        have_next = 0;
        page_num = 1;
        page_size = 5;
    }

    public void initView(){
        // Each adapter counts from mMenuDetail or mCommentList at layout time, so these views
        // refill whenever those are replaced and the adapter is notified.
        mFireLv.setAdapter(mFireListViewAdapter);
        mStepLv.setAdapter(mStepListViewAdapter);
        mImageGv.setAdapter(mGridViewAdapter);

        mCommentLv.setAdapter(mCommentAdapter);
    }

    public void initListen(){
        mLeftBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mMoreComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMoreData();
            }
        });
        mCommentBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // An id of 0 is taken as not logged in; the user is sent to login and must tap
                // comment again afterwards, since nothing resumes the comment flow.
                if (DianTaoLuApplication.mUseInfo.getId() == 0) {
                    NotificationUtil.showNotification("请登录再评论");
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(OtherMenuDetailActivity.this,LoginActivity.class);
                    OtherMenuDetailActivity.this.startActivity(loginIntent);
                }else {
                    Intent commentIntent = new Intent();
                    commentIntent.putExtra("menuId", mMenu.getMenuId());
                    commentIntent.setClass(OtherMenuDetailActivity.this, CommentActivity.class);
                    // Request code 100 is the one onActivityResult checks to reload the comments
                    // after a post.
                    OtherMenuDetailActivity.this.startActivityForResult(commentIntent, 100);
                }
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                share();
            }
        });
        mZanBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Unlike comment, download and share, praise is sent without a login check, using
                // the id from mUserInfo.
                mThreadManager.startMultThread(OtherMenuDetailActivity.this, new ThreadManager.ResultListen() {
                    @Override
                    public AppHttpResponse onThreadRunning() {
                        return DianTaoLuApplication.getInstance().getHttpApi().praiseMenu(mUserInfo.getId(),mMenu.getMenuId());
                    }

                    @Override
                    public void returnSuccess(AppHttpResponse pHttpResponse) {
                        NotificationUtil.showNotification("点赞成功");
                    }

                    @Override
                    public void returnError(AppHttpResponse pHttpResponse) {
                        NotificationUtil.showNotification("点赞失败");
                    }

                    @Override
                    public void returnNull() {

                    }
                });
            }
        });

        mLoadBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The same id-0 login guard as commenting; when logged in, the download request
                // carries the user id and menu id.
                if (DianTaoLuApplication.mUseInfo.getId() == 0) {
                    NotificationUtil.showNotification("请登录再下载");
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(OtherMenuDetailActivity.this,LoginActivity.class);
                    OtherMenuDetailActivity.this.startActivity(loginIntent);
                }else {
                    mThreadManager.startMultThread(OtherMenuDetailActivity.this, new ThreadManager.ResultListen() {
                        @Override
                        public AppHttpResponse onThreadRunning() {
                            return DianTaoLuApplication.getInstance().getHttpApi().downloadMenuDetail(mUserInfo.getId(), mMenu.getMenuId());
                        }

                        @Override
                        public void returnSuccess(AppHttpResponse pHttpResponse) {
                            NotificationUtil.showNotification("菜谱下载成功");
                        }

                        @Override
                        public void returnError(AppHttpResponse pHttpResponse) {
                            NotificationUtil.showNotification("菜谱下载失败");
                        }

                        @Override
                        public void returnNull() {

                        }
                    });
                }
            }
        });
    }

    public void initWork(){
        //请求数据
        mThreadManager.startMultThread(this, new ThreadManager.ResultListen() {

            @Override
            public AppHttpResponse onThreadRunning() {
                // Reads the application's current user id at request time, so the detail request
                // still runs with id 0 when nobody is logged in.
                return DianTaoLuApplication.getInstance().getHttpApi().getMenuDetail(DianTaoLuApplication.mUseInfo.getId(),mMenu.getMenuId());
            }

            @Override
            public void returnSuccess(AppHttpResponse appHttpResponse) {
                GetMenuDetailRes getMenuDetailRes = (GetMenuDetailRes)appHttpResponse.retObject;

                // Replaces all three lists at once, then the three notify calls below make the
                // fire, step and image views redraw from them.
                mMenuDetail.setMenuFireList(getMenuDetailRes.mMenuFireList);
                mMenuDetail.setMenuStepList(getMenuDetailRes.mMenuStepList);
                mMenuDetail.setMenuImageList(getMenuDetailRes.mMenuImageList);

                // The images label is hidden when the response has no images, so an empty grid has
                // no heading above it.
                if(getMenuDetailRes.mMenuImageList.size() == 0){
                    mMenuImageTv.setVisibility(View.GONE);
                }
                else{
                    mMenuImageTv.setVisibility(View.VISIBLE);
                }
                // These notify calls must come after the setters; an adapter told earlier would
                // still count the old lists.
                mFireListViewAdapter.notifyDataSetChanged();
                mStepListViewAdapter.notifyDataSetChanged();
                mGridViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void returnError(AppHttpResponse appHttpResponse) {

            }

            @Override
            public void returnNull() {
                NotificationUtil.showNotification("网络异常");
            }
        });
        // Starts alongside the detail request rather than after it, so the comments can arrive in
        // either order with respect to the recipe content.
        getInitCommentData();
    }

    /**
     * 获取第一页评论列表
     */
    public void getInitCommentData(){
        // Reset to the first page; called both from initWork and after a posted comment, so a
        // reload always replaces the list instead of appending a duplicate page.
        have_next = 0;
        page_num = 1;
        page_size = 5;
        mCommentList.clear();
        // The list is told at once, so a layout before the answer finds the count it expects.
        mCommentAdapter.notifyDataSetChanged();
        mThreadManager.startMultThread(this, new ThreadManager.ResultListen() {

            @Override
            public AppHttpResponse onThreadRunning() {
                // page_num is read when the request runs, so it must not be changed between
                // starting this request and its result.
                return DianTaoLuApplication.getInstance().getHttpApi().getComment(mMenu.getMenuId(), page_num, page_size);
            }

            @Override
            public void returnSuccess(AppHttpResponse appHttpResponse) {
                GetCommentRes getCommentRes = (GetCommentRes)appHttpResponse.retObject;

                // Example: the first load asks page 1 with size 5, and success makes page_num 2,
                // which is what addMoreData then requests.
                page_num++;
                have_next = getCommentRes.have_next;
                // When have_next is 0 the more-comments button is hidden, so addMoreData cannot be
                // started past the last page.
                if(have_next == 0){
                    mMoreComment.setVisibility(View.GONE);
                }
                else{
                    mMoreComment.setVisibility(View.VISIBLE);
                }
                // An empty first page hides the whole comment block, not just the list; a page with
                // comments (say after the first one is posted) shows it again.
                if(getCommentRes.mCommentList.size() == 0){
                    mCommentLl.setVisibility(View.GONE);
                }
                else{
                    mCommentLl.setVisibility(View.VISIBLE);
                }
                mCommentList.addAll(getCommentRes.mCommentList);
                mCommentAdapter.notifyDataSetChanged();
            }

            @Override
            public void returnError(AppHttpResponse appHttpResponse) {
                // On error or a null result the whole comment block is hidden, the same as an
                // empty first page.
                mCommentLl.setVisibility(View.GONE);
            }

            @Override
            public void returnNull() {
                mCommentLl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取更多评论
     */
    public void addMoreData(){
        //请求数据
        mThreadManager.startMultThread(this, false, new ThreadManager.ResultListen() {

            @Override
            public AppHttpResponse onThreadRunning() {
                // Unlike the first-page load, this uses the startMultThread overload with an extra
                // false argument.
                return DianTaoLuApplication.getInstance().getHttpApi().getComment(mMenu.getMenuId(), page_num, page_size);
            }

            @Override
            public void returnSuccess(AppHttpResponse appHttpResponse) {
                GetCommentRes getCommentRes = (GetCommentRes)appHttpResponse.retObject;

                // Example: with page_num 2, a successful call loads comments 6 to 10 at size 5 and
                // moves page_num to 3; a failed call leaves it at 2, so tapping again retries the
                // same page.
                have_next = getCommentRes.have_next;
                page_num++;
                if(have_next == 0){
                    mMoreComment.setVisibility(View.GONE);
                }
                else{
                    mMoreComment.setVisibility(View.VISIBLE);
                }
                // Appends rather than replaces, so the list grows by one page per successful tap.
                mCommentList.addAll(getCommentRes.mCommentList);
                mCommentAdapter.notifyDataSetChanged();
            }

            // An error leaves the list and the button as they were, unlike the first-page error,
            // which hides the block.
            @Override
            public void returnError(AppHttpResponse appHttpResponse) {

            }

            @Override
            public void returnNull() {
                NotificationUtil.showNotification("网络异常");
            }
        });
    }

    public void share(){
        // The same id-0 login guard as comment and download.
        if (DianTaoLuApplication.mUseInfo.getId() == 0) {
            NotificationUtil.showNotification("请登录再分享");
            Intent loginIntent = new Intent();
            loginIntent.setClass(OtherMenuDetailActivity.this,LoginActivity.class);
            OtherMenuDetailActivity.this.startActivity(loginIntent);
        }else{
            mThreadManager.startMultThread(OtherMenuDetailActivity.this, new ThreadManager.ResultListen() {
                @Override
                public AppHttpResponse onThreadRunning() {
                    WXWebpageObject webpage = new WXWebpageObject();
                    // The shared web page is the server base plus a fixed path, with the menu id
                    // appended as the last query value.
                    webpage.webpageUrl = DianTaoLuApplication.getInstance().getHttpApi().yuming_url+"/"+"index.php?g=Home&m=WeiXin&a=index&menu_id="+mMenu.getMenuId();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    // Title and description both use the menu name set in initObject, so they are
                    // filled even before the detail response.
                    msg.title = mMenuDetail.getName();
                    msg.description = mMenuDetail.getName();

                    //圖片首先換為bitmap
                    Bitmap thumb = BitmapFactory.decodeResource(OtherMenuDetailActivity.this.getResources(), R.drawable.ic_launcher);
                    // When the menu has images, the thumbnail comes from the first image's file in
                    // the image loader's disk cache; the app icon stays as the fallback if that
                    // file does not decode.
                    if(mMenuDetail.getMenuImageList().size()>0){//有图片预览
                        String url = DianTaoLuApplication.getInstance().getHttpApi().yuming_url+mMenuDetail.getMenuImageList().get(0).getImageUrl().trim();
                        // The cache key is built the same way GridViewAdapter builds its image
                        // URLs, base plus relative path, so a cached file is found only if that
                        // image was loaded before; trim removes stray spaces from the stored path.
                        Bitmap cachedBitmap=BitmapFactory.decodeFile(DianTaoLuApplication.getInstance().imageLoader.getDiscCache().get(url).getPath());//可能为空
                        if(cachedBitmap != null){
                            // The decoded image is passed to Utils.compressLimitKb with 8 before
                            // use.
                            thumb = Utils.compressLimitKb(cachedBitmap, 8);
                        }
                    }
                    // The thumbnail is packed into a byte array for the message.
                    msg.thumbData = Util.bmpToByteArray(thumb, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = Utils.buildTransaction("webpage");
                    req.message = msg;
                    // The scene is the WeChat timeline, not a single chat.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    DianTaoLuApplication.WxApi.sendReq(req);

                    // No HTTP call is made here, so there is no response to return and the three
                    // callbacks below are left empty.
                    return null;
                }

                @Override
                public void returnSuccess(AppHttpResponse pHttpResponse) {

                }

                @Override
                public void returnError(AppHttpResponse pHttpResponse) {

                }

                @Override
                public void returnNull() {

                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the comment screen started with code 100 reloads the
        // comments, from page 1.
        if(100 == requestCode && RESULT_OK == resultCode){
            getInitCommentData();
        }
    }

    /**
     * Shows the menu's images in the grid, reading mMenuDetail.menuImageList directly for both the
     * count and each item.
     */
    public class GridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMenuDetail.menuImageList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if(view == null){
                view = View.inflate(OtherMenuDetailActivity.this, R.layout.item_image_selected, null);
                holder = new ViewHolder();
                holder.mImageView = (ImageView)view.findViewById(R.id.imageView);
                holder.mDelBtn = (Button)view.findViewById(R.id.btn_del);
                // The layout is shared with an image picker; its delete button is hidden here
                // because these images are read-only.
                holder.mDelBtn.setVisibility(View.GONE);
                view.setTag(holder);
            }
            else{
                holder = (ViewHolder)view.getTag();
            }
            // Image paths in the response are relative, so the server base is prefixed before the
            // image loader fetches and caches them.
            DianTaoLuApplication.imageLoader.displayImage(DianTaoLuApplication.getInstance().getHttpApi().yuming_url+mMenuDetail.menuImageList.get(i).getImageUrl(), holder.mImageView,DianTaoLuApplication.defaultOptions);
            return view;
        }

        public class ViewHolder{
            public ImageView mImageView;
            public Button mDelBtn;
        }
    }

    /**
     * Lists the cooking steps, one text row per MenuStep, reusing the same row layout as the fire
     * list.
     */
    public class StepListViewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mMenuDetail.getMenuStepList().size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if(view == null){
                view = view.inflate(OtherMenuDetailActivity.this, R.layout.item_fire_content, null);
                holder = new ViewHolder();
                holder.mTextView = (TextView)view.findViewById(R.id.tv_fire_content);
                view.setTag(holder);
            }
            else{
                holder = (ViewHolder)view.getTag();
            }
            // Style is set on every call, not only at inflation, because a recycled row keeps
            // whatever was set on it before.
            holder.mTextView.setBackgroundResource(R.color.transparent);
            holder.mTextView.setTextColor(getResources().getColor(R.color.darkgrey));
            holder.mTextView.setGravity(Gravity.LEFT);
            ReleaseManager.printLog("GridViewAdapter_zhengchang,i=",String.valueOf(i));
            holder.mTextView.setText("第一步：");
            // Example: a step with step 2 and content "stir" shows as "第2步：stir".
            holder.mTextView.setText("第"+String.valueOf(mMenuDetail.getMenuStepList().get(i).step) + "步：" + mMenuDetail.getMenuStepList().get(i).content);
            return view;
        }

        public class ViewHolder{
            public TextView mTextView;
        }
    }

    /**
     * Lists the fire stages with their power and time, one text row per stage from mMenuDetail's
     * fire list.
     */
    public class FireListViewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mMenuDetail.getMenuFireList().size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if(view == null){
                view = view.inflate(OtherMenuDetailActivity.this, R.layout.item_fire_content, null);
                holder = new ViewHolder();
                holder.mTextView = (TextView)view.findViewById(R.id.tv_fire_content);
                view.setTag(holder);
            }
            else{
                holder = (ViewHolder)view.getTag();
            }
            //加个数据
            //加入最后一个输入框
            if(i == mMenuDetail.getMenuFireList().size()){//最后一个框
                view = view.inflate(OtherMenuDetailActivity.this, R.layout.item_button, null);
                holder = new ViewHolder();
                holder.mTextView = (TextView)view.findViewById(R.id.tv_hint);
                view.setTag(holder);
                holder.mTextView.setBackgroundResource(R.drawable.tianjia_selector);
                holder.mTextView.setHintTextColor(getResources().getColor(R.color.item_normal));
                holder.mTextView.setHint("添加火力");
                holder.mTextView.setGravity(Gravity.CENTER);
            }
            else{//正常的火力
                // Background, colour and gravity are reset on each call so a recycled row never
                // keeps another row's style.
                holder.mTextView.setBackgroundResource(R.color.transparent);
                holder.mTextView.setTextColor(getResources().getColor(R.color.darkgrey));
                holder.mTextView.setGravity(Gravity.LEFT);
                ReleaseManager.printLog("GridViewAdapter_zhengchang,i=",String.valueOf(i));
                // Example: a stage with step 1, fireStrong 800 and time 5 shows as "第1阶段：800W
                // 时间:5".
                holder.mTextView.setText("第"+String.valueOf(mMenuDetail.getMenuFireList().get(i).step)+"阶段："+String.valueOf(mMenuDetail.getMenuFireList().get(i).fireStrong)+"W 时间:"+String.valueOf(mMenuDetail.getMenuFireList().get(i).time));
            }
            return view;
        }

        public class ViewHolder{
            public TextView mTextView;
        }
    }

    /**
     * Shows the accumulated comments, one row with the content and the user name.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guarded against a null list, so a layout before initObject reports no rows instead
            // of failing.
            return mCommentList != null ? mCommentList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return mCommentList != null ? mCommentList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The row position is used as the id, since comments carry no id read here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if(view == null){
                view = View.inflate(OtherMenuDetailActivity.this, R.layout.comment_item, null);
                holder = new ViewHolder();
                holder.mContentTv = (TextView)view.findViewById(R.id.content);
                holder.mUseTv = (TextView)view.findViewById(R.id.tv_user_name);
                view.setTag(holder);
            }
            else{
                holder = (ViewHolder)view.getTag();
            }

            holder.mContentTv.setText(mCommentList.get(i).getCommentContent());
            // The user name is shown after a leading "--", beneath the comment text.
            holder.mUseTv.setText("--"+mCommentList.get(i).getUse_name());

            return view;
        }

        public class ViewHolder{
            public TextView mContentTv;
            public TextView mUseTv;
        }
    }
}
