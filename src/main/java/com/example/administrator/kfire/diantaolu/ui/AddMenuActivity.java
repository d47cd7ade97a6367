/*
 * Android screen for composing a cooking recipe and publishing it. The recipe has a name, a list
 * of power stages, a list of text steps and a grid of local pictures. Three adapters render the
 * lists held in mMenuDetail and the path list mImageUrlList, and each adds a trailing "add" cell.
 * Dialogs append entries, and a long press asks to delete one. Save checks the name and that there
 * is at least one stage, then hands the work to ThreadManager. That work compresses and uploads
 * each picture, then publishes the recipe with the returned addresses, and callbacks report the
 * outcome and close the screen on success.
 */
package com.example.administrator.kfire.diantaolu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.MenuDetail;
import com.example.administrator.kfire.diantaolu.bean.MenuImage;
import com.example.administrator.kfire.diantaolu.bean.UserInfo;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.manager.ThreadManager;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.ui.widget.AddFireDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.AddStepDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.SpecialGridView;
import com.example.administrator.kfire.diantaolu.ui.widget.SpecialListView;
import com.example.administrator.kfire.diantaolu.ui.widget.TipsDialog;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all editing state for one recipe: the inner adapters and listeners read and change the
 * outer fields directly, so mMenuDetail and mImageUrlList are shared by every piece below.
 */
public class AddMenuActivity extends AppBaseActivity {

    /**
     * Log tag passed to ReleaseManager.printLog in the save worker and the adapters.
     */
    private static final String TAG = "AddMenuActivity";
    /**
     * Picked local image paths followed by one "" entry that the grid draws as the add tile; for
     * example, after picking two images it is ["a", "b", ""], and index i matches index i of
     * mMenuDetail.menuImageList.
     */
    public ArrayList<String> mImageUrlList;
    public Button mSaveBtn;
    public SpecialListView mFireLv;
    //左按钮
    private Button mLeftBtn;
    //右按钮
    private Button mRightBtn;
    //标题栏文字
    private TextView mTitleView;
    //菜谱名称输入框
    public EditText mMenuTitle;
    public SpecialListView mStepLv;
    public SpecialGridView mImageGv;
    /**
     * Set to this in initObject and handed to ThreadManager.startMultThread when saving.
     */
    public Activity mContext;
    public GridViewAdapter mGridViewAdapter;
    public FireListViewAdapter mFireListViewAdapter;
    public StepListViewAdapter mStepListViewAdapter;
    public AddFireDialog mAddFireDialog;
    public AddStepDialog mAddStepDialog;
    /**
     * The recipe being built: its fire list, step list and menuImageList are the data behind all
     * three adapters and the object sent by PublishMenuDetail.
     */
    public MenuDetail mMenuDetail;
    /**
     * A new TipsDialog is assigned here on every delete prompt; the OK and cancel callbacks
     * dismiss whichever instance is current.
     */
    public TipsDialog mTipDialog;
    /**
     * Runs the save work; onDestroy reads its mLoadingProgress to dismiss the progress display.
     */
    private ThreadManager mThreadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because findView looks up views from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_menu);
        // init runs in a fixed order. Views are found first and objects are created next. Adapters
        // are attached only once both exist, and listeners are set last because they reference
        // views and mMenuDetail.
        init();
    }

    private void init() {
        getIntentMessage();
        //查找组件
        findView();
        //初始化对象
        initObject();
        //设置适配器
        initView();
        //设置响应监听器
        initListen();
    }

    public void getIntentMessage() {

    }

    /**
     * Besides caching views, sets up the title bar: the back button is shown, the right button is
     * hidden and the title is fixed text.
     */
    public void findView() {
        //查找组件
        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mTitleView = (TextView) findViewById(R.id.tv_middle);
        mMenuTitle = (EditText) findViewById(R.id.et_menu_title);
        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mRightBtn.setBackgroundResource(R.drawable.btn_add_selector);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.GONE);
        mTitleView.setText("添加菜谱");
        mFireLv = (SpecialListView) findViewById(R.id.lv_fire);
        mStepLv = (SpecialListView) findViewById(R.id.lv_step);
        mImageGv = (SpecialGridView) findViewById(R.id.gv_image);
        mSaveBtn = (Button) findViewById(R.id.btn_save);
    }

    /**
     * The initial "" entry makes the grid start with a single add tile and no pictures.
     */
    public void initObject() {
        mContext = this;
        mThreadManager = new ThreadManager();
        mImageUrlList = new ArrayList<String>();
        mGridViewAdapter = new GridViewAdapter();
        mFireListViewAdapter = new FireListViewAdapter();
        mStepListViewAdapter = new StepListViewAdapter();
        mMenuDetail = new MenuDetail();
        mImageUrlList.add("");
    }

    /**
     * With empty lists, each list view starts with just its add row and the grid with just its add
     * tile.
     */
    public void initView() {
        //初始化界面
        mFireLv.setAdapter(mFireListViewAdapter);
        mStepLv.setAdapter(mStepListViewAdapter);
        mImageGv.setAdapter(mGridViewAdapter);
    }

    public void initListen() {
    /*
     * 设置监听
	 */
        //左边按钮
        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: an empty name, then a name longer than 10 characters
                // (an 11-character name is rejected), then no power stages. Steps and pictures are
                // not required.
                if (Utils.IsEmptyString(mMenuTitle.getText().toString())) {
                    NotificationUtil.showNotification("请填写菜谱名称");
                } else if (mMenuTitle.getText().toString().length() > 10) {
                    NotificationUtil.showNotification("您输入的菜谱名过长");
                } else if (mMenuDetail.getMenuFireList().size() == 0) {
                    NotificationUtil.showNotification("请添加自动火力");
                } else {
                    // The name is copied into a final local so the worker callback can use it
                    // after the click handler returns.
                    final String menuName = mMenuTitle.getText().toString();
                    mMenuDetail.setName(mMenuTitle.getText().toString());

                    mThreadManager.startMultThread(mContext, new ThreadManager.ResultListen() {
                        @Override
                        public AppHttpResponse onThreadRunning() {
                            List<String> compressedList = new ArrayList<String>();
                            // The uploaded addresses, in a list of this worker's own: mImageUrlList
                            // is the one the visible picture grid reads. It stays empty when no
                            // picture was picked.
                            List<String> uploadedList = new ArrayList<String>();
                            // All pictures are compressed first, then uploaded in index order, so
                            // uploadedList keeps the order of menuImageList; each result of
                            // UploadImage is added as returned.
                            if (mMenuDetail.menuImageList.size() > 0) {
                                String retUrl;
                                for (int i = 0; i < mMenuDetail.menuImageList.size(); i++) {
                                    compressedList.add(Utils.compressLimitKb(mMenuDetail.menuImageList.get(i).getImageUrl()));
                                }
                                for (int i = 0; i < compressedList.size(); i++) {
                                    retUrl = DianTaoLuApplication.getInstance().getHttpApi().UploadImage(compressedList.get(i));
                                    // The logged index is zero-based, so the first picture logs as
                                    // 0.
                                    ReleaseManager.printLog(TAG, "==========上传第" + i + "张图，返回的图片地址为：" + retUrl + "==========");
                                    uploadedList.add(retUrl);
                                }
                            }
                            // The user id and name come from the static user info held by
                            // DianTaoLuApplication.
                            UserInfo mUserInfo = DianTaoLuApplication.mUseInfo;
                            // Images are optional: with an empty menuImageList, no upload is made
                            // and an empty list is sent. The response returned here goes to one of
                            // the callbacks below.
                            return DianTaoLuApplication.getInstance().getHttpApi().PublishMenuDetail(mUserInfo.getId(), mUserInfo.getUser_name(), menuName, mMenuDetail, uploadedList);
                        }

                        @Override
                        public void returnSuccess(AppHttpResponse pHttpResponse) {
                            // On success the screen closes; on error or null it stays open with
                            // its data, so Save can be pressed again.
                            NotificationUtil.showNotification("上传菜谱成功");
                            finish();
                        }

                        @Override
                        public void returnError(AppHttpResponse pHttpResponse) {
                            NotificationUtil.showNotification("上传菜谱失败");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; only RESULT_OK results are used, and the picked paths come
        // from the "ImagesUrl" extra.
        if (resultCode == RESULT_OK) {
            ArrayList<String> pickedList = data.getStringArrayListExtra("ImagesUrl");
            // The sentinel is removed before appending and added back afterwards so it stays last.
            // For example, ["a", ""] plus picked ["b", "c"] becomes ["a", "b", "c", ""], and
            // menuImageList gains b and c.
            mImageUrlList.remove("");
            mImageUrlList.addAll(pickedList);
            addMenuImages(pickedList);
            mImageUrlList.add("");
            mGridViewAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the save progress display if one was created, so it is not left on screen
        // after the activity is destroyed.
        super.onDestroy();
        if (mThreadManager.mLoadingProgress != null) {
            mThreadManager.mLoadingProgress.progressDismiss();
        }
    }

    /**
     * Wraps each path in a MenuImage and appends it. This keeps menuImageList parallel to
     * mImageUrlList without its trailing "".
     */
    public void addMenuImages(List<String> pList) {
        for (int i = 0; i < pList.size(); i++) {
            MenuImage menuImage = new MenuImage();
            menuImage.imageUrl = pList.get(i);
            mMenuDetail.menuImageList.add(menuImage);
        }
    }

    /**
     * The dialog and its OK listener are built once and reused; each call re-inits it with pStep.
     * The add row passes the stage count plus one, so with two stages the dialog opens for stage
     * 3.
     */
    public void showAddFireDialog(int pStep) {
        if (mAddFireDialog == null) {
            mAddFireDialog = new AddFireDialog(this, "阶段火力", "确定", pStep);
            mAddFireDialog.setBtnOkClickListener(new AddFireDialog.btnOkClickListener() {
                @Override
                public void btnOkClick(View view) {
                    // OK appends the dialog's current mMenuFire and refreshes the list, which
                    // renumbers stages as it draws them.
                    mMenuDetail.getMenuFireList().add(mAddFireDialog.mMenuFire);
                    mAddFireDialog.dismiss();
                    mFireListViewAdapter.notifyDataSetChanged();
                }
            });
        }
        mAddFireDialog.reInit(pStep);
        mAddFireDialog.show();
    }

    /**
     * Same reuse pattern as the fire dialog, keyed by the step number the add row passes in.
     */
    public void showAddStepDialog(int pStep) {
        if (mAddStepDialog == null) {
            mAddStepDialog = new AddStepDialog(this, "菜谱步骤", "确定", pStep);
            mAddStepDialog.setBtnOkClickListener(new AddStepDialog.btnOkClickListener() {
                @Override
                public void btnOkClick(View view) {
                    // The typed text is copied into the dialog's step object before that object is
                    // appended to the step list.
                    mAddStepDialog.mMenuStep.content = mAddStepDialog.mEditText.getText().toString();
                    mMenuDetail.getMenuStepList().add(mAddStepDialog.mMenuStep);
                    mAddStepDialog.dismiss();
                    mStepListViewAdapter.notifyDataSetChanged();
                }
            });
        }
        mAddStepDialog.reInit(pStep);
        mAddStepDialog.show();
    }

    /**
     * Mode 0 targets the fire list and any other mode targets the step list. The shown number is
     * one-based, so position 0 reads as 1.
     */
    public void showDeleteTipDialog(int mode, int position) {
        String title = "提示";
        String number = String.valueOf(position + 1);
        // Copied into final locals so the OK callback can still use them after this method
        // returns.
        final int localPosition = position;
        final int localMode = mode;
        String content;
        if (mode == 0) {
            content = "是否删除第" + number + "阶段火力?";
        } else {
            content = "是否删除第" + number + "菜谱步骤?";
        }
        mTipDialog = new TipsDialog(this, title, content, "确定", "取消");
        mTipDialog.setBtnOkClickListener(new TipsDialog.btnOkClickListener() {
            @Override
            public void btnOkClick(View view) {
                mTipDialog.dismiss();
                // Removal is by index, and the adapter renumbers on redraw. Deleting stage 1 of 3
                // leaves the former stages 2 and 3 shown as 1 and 2.
                if (localMode == 0) {
                    mMenuDetail.getMenuFireList().remove(localPosition);
                    mFireListViewAdapter.notifyDataSetChanged();
                } else {
                    mMenuDetail.getMenuStepList().remove(localPosition);
                    mStepListViewAdapter.notifyDataSetChanged();
                }
            }
        });
        mTipDialog.setBtnCancleClickListener(new TipsDialog.btnCancelClickListener() {
            @Override
            public void btnCancelClick(View view) {
                mTipDialog.dismiss();
            }
        });
        mTipDialog.show();
    }

    /*------------------------------------子类-------------------------------------*/

    public class StepListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One more than the step count: the last position is the add row.
            return mMenuDetail.getMenuStepList().size() + 1;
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
            ViewHolder mViewHolder;
            // A new content row gets a holder and its own long-press listener; a recycled row
            // reuses both from its tag.
            if (view == null) {
                view = View.inflate(AddMenuActivity.this, R.layout.item_fire_content, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mTextView = (TextView) view.findViewById(R.id.tv_fire_content);
                mViewHolder.mDelOnClickListener = new DelOnClickListener();
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }
            // The add row always inflates a fresh button layout instead of reusing the recycled
            // view, which may hold the content layout.
            if (i == mMenuDetail.getMenuStepList().size()) {
                view = View.inflate(AddMenuActivity.this, R.layout.item_button, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mTextView = (TextView) view.findViewById(R.id.tv_hint);
                mViewHolder.mAddOnClickListener = new AddOnClickListener();
                mViewHolder.mDelOnClickListener = new DelOnClickListener();
                view.setTag(mViewHolder);
                mViewHolder.mTextView.setBackgroundResource(R.drawable.tianjia_selector);
                mViewHolder.mTextView.setHintTextColor(getResources().getColor(R.color.item_normal));
                mViewHolder.mTextView.setHint("添加火力");
                mViewHolder.mTextView.setGravity(Gravity.CENTER);
                mViewHolder.mTextView.setHint("添加菜谱步骤");
                // Mode 1 means step; i equals the step count here, so the dialog is opened for
                // step count + 1.
                mViewHolder.mTextView.setOnClickListener(mViewHolder.mAddOnClickListener.getInstance(1, i));
            } else {
                mViewHolder.mTextView.setBackgroundResource(R.color.transparent);
                mViewHolder.mTextView.setTextColor(getResources().getColor(R.color.darkgrey));
                mViewHolder.mTextView.setGravity(Gravity.LEFT);
                ReleaseManager.printLog(TAG, "==========GridViewAdapter_zhengchang,i=" + String.valueOf(i) + "==========");
                // Step numbers are stored while drawing: the row at position i gets step i + 1,
                // which keeps numbering compact after deletions.
                mMenuDetail.getMenuStepList().get(i).setStep(i + 1);
                mViewHolder.mTextView.setText("第" + String.valueOf(mMenuDetail.getMenuStepList().get(i).step) + "步：" + mMenuDetail.getMenuStepList().get(i).content);
                // Clears any add listener left on a recycled view, so tapping a content row does
                // nothing and only a long press acts.
                mViewHolder.mTextView.setOnClickListener(null);
                // The holder's single listener is rebound to this position with mode 1, so a long
                // press asks to delete this step.
                mViewHolder.mTextView.setOnLongClickListener(mViewHolder.mDelOnClickListener.getInstance(1, i));
            }
            return view;
        }

        /**
         * Caches the row's text view and the listener objects that getInstance rebinds to each new
         * position.
         */
        public class ViewHolder {
            public TextView mTextView;
            public DelOnClickListener mDelOnClickListener;
            public AddOnClickListener mAddOnClickListener;
        }
    }

    /**
     * Same structure as the step adapter but over the fire list, with mode 0 for its add and
     * delete listeners.
     */
    public class FireListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMenuDetail.getMenuFireList().size() + 1;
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
            ViewHolder mViewHolder;
            if (view == null) {
                view = View.inflate(AddMenuActivity.this, R.layout.item_fire_content, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mTextView = (TextView) view.findViewById(R.id.tv_fire_content);
                mViewHolder.mDelOnClickListener = new DelOnClickListener();
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }
            // The last position, equal to the stage count, is the add row, inflated fresh for the
            // same reason as in the step adapter.
            if (i == mMenuDetail.getMenuFireList().size()) {
                view = View.inflate(AddMenuActivity.this, R.layout.item_button, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mTextView = (TextView) view.findViewById(R.id.tv_hint);
                mViewHolder.mAddOnClickListener = new AddOnClickListener();
                mViewHolder.mDelOnClickListener = new DelOnClickListener();
                view.setTag(mViewHolder);
                mViewHolder.mTextView.setBackgroundResource(R.drawable.tianjia_selector);
                mViewHolder.mTextView.setHintTextColor(getResources().getColor(R.color.item_normal));
                mViewHolder.mTextView.setHint("添加火力");
                mViewHolder.mTextView.setGravity(Gravity.CENTER);
                mViewHolder.mTextView.setOnClickListener(mViewHolder.mAddOnClickListener.getInstance(0, i));
            } else {
                mViewHolder.mTextView.setBackgroundResource(R.color.transparent);
                mViewHolder.mTextView.setTextColor(getResources().getColor(R.color.darkgrey));
                mViewHolder.mTextView.setGravity(Gravity.LEFT);
                ReleaseManager.printLog(TAG, "==========GridViewAdapter_zhengchang,i=" + String.valueOf(i) + "==========");
                // Renumbers each stage while drawing, so position i shows as stage i + 1.
                mMenuDetail.getMenuFireList().get(i).setStep(i + 1);
                // Shows the stage number, its fireStrong followed by W, and its time. A stage at
                // position 0 with fireStrong 800 and time 5 reads as 第1阶段：800W 时间:5.
                mViewHolder.mTextView.setText(
                        "第" + String.valueOf(mMenuDetail.getMenuFireList().get(i).step) + "阶段：" +
                                String.valueOf(mMenuDetail.getMenuFireList().get(i).fireStrong) + "W "
                                + "时间:" + String.valueOf(mMenuDetail.getMenuFireList().get(i).time));
                mViewHolder.mTextView.setOnClickListener(null);
                mViewHolder.mTextView.setOnLongClickListener(mViewHolder.mDelOnClickListener.getInstance(0, i));
            }
            return view;
        }

        public class ViewHolder {
            public TextView mTextView;
            public DelOnClickListener mDelOnClickListener;
            public AddOnClickListener mAddOnClickListener;
        }
    }

    /**
     * Renders mImageUrlList as a grid; the count includes the trailing "" entry, which becomes the
     * add tile.
     */
    public class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImageUrlList.size();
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
            ViewHolder mViewHolder;
            if (view == null) {
                view = View.inflate(AddMenuActivity.this, R.layout.item_image_selected, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mImageView = (ImageView) view.findViewById(R.id.imageView);
                // The timestamp tag is only used in the log line of the picture branch.
                mViewHolder.mImageView.setTag(String.valueOf(System.currentTimeMillis()));
                mViewHolder.mDelBtn = (Button) view.findViewById(R.id.btn_del);
                mViewHolder.mDeleteOnClickListener = new DeleteOnClickListener();
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }
            // The last index holds the "" sentinel, so this cell shows the add image, hides the
            // delete button and opens the picker when tapped.
            if (i == mImageUrlList.size() - 1) {
                view = View.inflate(AddMenuActivity.this, R.layout.item_image_selected, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mImageView = (ImageView) view.findViewById(R.id.imageView);
                mViewHolder.mImageView.setTag(String.valueOf(System.currentTimeMillis()));
                mViewHolder.mDelBtn = (Button) view.findViewById(R.id.btn_del);
                mViewHolder.mDeleteOnClickListener = new DeleteOnClickListener();
                mViewHolder.mAddImageOnClickListener = new AddImageOnClickListener();
                view.setTag(mViewHolder);
                mViewHolder.mImageView.setImageResource(R.drawable.image_add);
                mViewHolder.mDelBtn.setVisibility(View.INVISIBLE);
                view.setOnClickListener(mViewHolder.mAddImageOnClickListener.getInstance(i));
            } else {
                // Clears any picker listener left on a recycled cell, so tapping a picture does
                // nothing and only its delete button acts.
                view.setOnClickListener(null);
                ReleaseManager.printLog(TAG, "==========GridViewAdapter_zhengchang,i=" + String.valueOf(i) + "==========");
                ReleaseManager.printLog(TAG, "==========GridViewAdapter_zhengchang_.mImageView.getTag" + mViewHolder.mImageView.getTag().toString() + "==========");
                mViewHolder.mImageView.setImageResource(R.drawable.image_bg);
                mViewHolder.mDelBtn.setVisibility(View.VISIBLE);
                // Rebinds the holder's delete listener to this position, so the button removes
                // this picture.
                mViewHolder.mDelBtn.setOnClickListener(mViewHolder.mDeleteOnClickListener.getInstance(i));
                DianTaoLuApplication.imageLoader.displayImage("file://" + mImageUrlList.get(i).trim(), mViewHolder.mImageView, DianTaoLuApplication.defaultOptions);
            }
            return view;
        }

        public class ViewHolder {
            public ImageView mImageView;
            public Button mDelBtn;
            public DeleteOnClickListener mDeleteOnClickListener;
            public AddImageOnClickListener mAddImageOnClickListener;

        }
    }

    /**
     * Opens ImageSelectActivity with request code 10; the chosen paths come back through
     * onActivityResult.
     */
    private class AddImageOnClickListener implements View.OnClickListener {
        private int localPosition = 0;

        public AddImageOnClickListener getInstance(int pPosition) {
            localPosition = pPosition;
            return this;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(AddMenuActivity.this, ImageSelectActivity.class);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Deletes one picture by position from both parallel lists. Deleting index 0 of ["a", "b", ""]
     * leaves ["b", ""] and drops the first MenuImage; the sentinel is not affected because only
     * picture cells have this listener.
     */
    private class DeleteOnClickListener implements View.OnClickListener {
        private int localPosition = 0;

        public DeleteOnClickListener getInstance(int pPosition) {
            localPosition = pPosition;
            return this;
        }

        @Override
        public void onClick(View view) {
            mImageUrlList.remove(localPosition);
            mMenuDetail.menuImageList.remove(localPosition);
            mGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mode 0 opens the fire dialog and mode 1 the step dialog, passing the add row's position plus
     * one, which is the number the new entry will get.
     */
    private class AddOnClickListener implements View.OnClickListener {
        private int localMode = 0;
        private int localPosition = 0;

        /**
         * Returns this same object after overwriting its fields, so each holder keeps one listener
         * that follows whatever row it last drew.
         */
        public AddOnClickListener getInstance(int mode, int pPosition) {
            localMode = mode;
            localPosition = pPosition;
            return this;
        }

        @Override
        public void onClick(View view) {
            if (localMode == 0) {
                showAddFireDialog(localPosition + 1);
            } else {
                showAddStepDialog(localPosition + 1);
            }
        }
    }

    /**
     * Long-press handler for content rows. Both branches call showDeleteTipDialog with the stored
     * mode, which picks the list to delete from.
     */
    private class DelOnClickListener implements View.OnLongClickListener {
        private int localPosition = 0;
        private int localMode = 0;

        public DelOnClickListener getInstance(int mode, int pPosition) {
            localMode = mode;
            localPosition = pPosition;
            return this;
        }

        @Override
        public boolean onLongClick(View v) {
            if (localMode == 0) {
                showDeleteTipDialog(localMode, localPosition);
            } else {
                showDeleteTipDialog(localMode, localPosition);
            }
            // Returns false, so the long press is reported as not consumed.
            return false;
        }
    }


}
