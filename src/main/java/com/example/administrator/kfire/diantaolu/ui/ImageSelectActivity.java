/*
 * Lets the user tick image files in a grid, or take a new photo, and returns the chosen file paths
 * to the caller as the "ImagesUrl" string-list extra with RESULT_OK. On start, a ThreadManager
 * task calls Utils.listAlldir in onThreadRunning. Its success callback copies the resulting path
 * list into mImagesUrlList, reverses it and refreshes GridViewAdapter. Grid cell 0 is a camera
 * tile, and cell n shows mImagesUrlList entry n-1. Checkbox taps keep mCheckList (indices) and
 * mSelectList (paths) in step. The confirm button returns mSelectList, while a successful capture
 * returns only the new photo's path.
 */
package com.example.administrator.kfire.diantaolu.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.LocalImages;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.manager.ThreadManager;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ImageSelectActivity extends AppBaseActivity {
    private static final String TAG = "ImageSelectActivity";
    private static final int NONE = 0;
    /**
     * Request code of the camera capture started from grid cell 0.
     */
    private static final int PHOTO_GRAPH = 1;
    private Button mRightBtn;
    private Button mLeftBtn;
    private TextView mTitleTv;
    public GridView mGridView;
    public GridViewAdapter mGridViewAdapter;

    /**
     * Starts as an empty LocalImages and is replaced by whatever Utils.listAlldir returns in
     * onThreadRunning, which may be null.
     */
    public LocalImages mLocalImages;
    /**
     * Refers to the listing's own mAllImagesUrl list rather than a copy; it is read only in
     * returnSuccess.
     */
    private ArrayList<String> mAllImagesUrlList;
    /**
     * Backs the grid in reversed listing order: entry i is drawn in cell i+1, and checkbox index i
     * refers to it.
     */
    private ArrayList<String> mImagesUrlList;
    public ThreadManager mThreadManager;

    /**
     * Indices into mImagesUrlList whose checkboxes are ticked; getView reads it so that recycled
     * cells show the right tick state.
     */
    public ArrayList<Integer> mCheckList;
    /**
     * Paths of ticked images in the order they were ticked, kept in step with mCheckList; the
     * confirm button returns this list.
     */
    public ArrayList<String> mSelectList;
    /**
     * Absolute path the camera was told to write to; it is null until cell 0 is tapped.
     */
    public String mSnapUrl;

    public boolean isFirstEnterThisActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_images_select);
        init();
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera was open: the photo goes to the path handed to it.
            mSnapUrl = savedInstanceState.getString("snap_url");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("snap_url", mSnapUrl);
    }

    /**
     * Order matters here. initObject creates the adapter and lists that initView attaches to the
     * grid. initListen needs the views found in initView. initWork runs last, so its callback
     * finds the adapter ready.
     */
    private void init(){
        initObject();
        initView();
        initListen();
        initWork();
    }

    private void initObject(){
        mLocalImages = new LocalImages();
        mImagesUrlList = new ArrayList<>();
        mGridViewAdapter = new GridViewAdapter();
        mThreadManager = new ThreadManager();
        mCheckList = new ArrayList<>();
        mSelectList = new ArrayList<>();
        isFirstEnterThisActivity = true;
    }

    private void initView(){
        mGridView = (GridView)findViewById(R.id.gridView);
        mGridView.setAdapter(mGridViewAdapter);

        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mTitleTv = (TextView) findViewById(R.id.tv_middle);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mRightBtn.setBackgroundResource(R.drawable.login_k);
        mRightBtn.setText("确定");
        mRightBtn.setTextSize(16);
        mRightBtn.setPadding(15, 0, 15, 0);

        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        mTitleTv.setText("图片");
    }

    private void initListen(){
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK even when nothing is ticked; the caller then gets an empty
                // list.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("ImagesUrl", mSelectList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Only cell 0 reacts to taps on the cell itself. Image cells are selected through their
        // CheckBox, whose listener is set in getView.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first grid cell opens the camera
                if (position == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file goes into the cache directory. mSnapUrl is kept in a field (and in
                    // the saved state) because onActivityResult returns it.
                    mSnapUrl = new File(DianTaoLuApplication.cacheDir, getPhotoFileName()).getAbsolutePath();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(mSnapUrl)));
                    startActivityForResult(intent, PHOTO_GRAPH);
                }
            }
        });
    }

    public void initWork(){
        mThreadManager.startMultThread(this, new ThreadManager.ResultListen() {
            @Override
            public AppHttpResponse onThreadRunning() {
                // When Utils.listAlldir gives null, the response stays null. A non-null response
                // carries no data; it only signals that mAllImagesUrlList was set.
                mLocalImages = Utils.listAlldir();
                AppHttpResponse httpResponse = null;
                if (mLocalImages != null) {
                    mAllImagesUrlList = mLocalImages.mAllImagesUrl;
                    httpResponse = new AppHttpResponse();
                }
                return httpResponse;
            }

            @Override
            public void returnError(AppHttpResponse httpResponse) {

            }

            @Override
            public void returnSuccess(AppHttpResponse httpResponse) {
                // The grid's list changes here, on the UI thread, next to its notification.
                // initWork runs once from init, so mImagesUrlList is empty before this addAll.
                // Reversing the copy leaves mAllImagesUrlList in listing order.
                mImagesUrlList.addAll(mAllImagesUrlList);
                Collections.reverse(mImagesUrlList);
                mGridViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void returnNull() {
                NotificationUtil.showNotification("没有数据");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked. A cancelled capture wrote no photo, so the picker stays
        // open with its selection; a taken photo replaces the selection with the single snapshot
        // path and closes the screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Any ticked images are dropped. Three ticked paths plus a photo, for example, give a
        // one-element result holding the snapshot path.
        mSelectList.clear();
        mSelectList.add(mSnapUrl);

        Intent intent = new Intent();
        intent.putStringArrayListExtra("ImagesUrl", mSelectList);
        setResult(RESULT_OK, intent);
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Formats the current time in the default locale and time zone as IMG_ followed by the date, a
     * space and hours:minutes:seconds, then appends .jpg. The space and colons end up in the file
     * name.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * getCount adds one for the camera cell. With 5 images the grid has 6 cells, and cell 3 shows
     * mImagesUrlList entry 2.
     */
    public class GridViewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mImagesUrlList.size() + 1;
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
            ViewHolder viewHolder;
            if (convertView == null) {
                // New cells are made square, a third of the screen width stored in
                // DianTaoLuApplication on each side.
                convertView = View.inflate(ImageSelectActivity.this, R.layout.item_image_select, null);
                AbsListView.LayoutParams p = new AbsListView.LayoutParams(
                        DianTaoLuApplication.SCREEN_WIDTH / 3, DianTaoLuApplication.SCREEN_WIDTH / 3);
                convertView.setLayoutParams(p);

                viewHolder = new ViewHolder();
                viewHolder.mRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.rl_image);
                viewHolder.mSnapLl = (LinearLayout)convertView.findViewById(R.id.ll_snap);
                viewHolder.mImageView = (ImageView)convertView.findViewById(R.id.imageView);
                viewHolder.mCheckBox = (CheckBox)convertView.findViewById(R.id.checkBox);
                // Each cell keeps one listener for its lifetime; getView retargets it to the
                // cell's current index instead of allocating a new one.
                viewHolder.mCheckOnClickListener = new CheckOnClickListener();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Cells are recycled between the camera slot and image slots, so each branch sets the
            // visibility of both layouts.
            if (position == 0) {
                viewHolder.mRelativeLayout.setVisibility(View.GONE);
                viewHolder.mSnapLl.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mRelativeLayout.setVisibility(View.VISIBLE);
                viewHolder.mSnapLl.setVisibility(View.GONE);
                // Resetting to the placeholder first stops a recycled cell from showing its
                // previous image while the new one loads.
                viewHolder.mImageView.setImageResource(R.drawable.image_bg);
                // A recycled CheckBox keeps its last checked state, so the state is set from
                // mCheckList every time; position-1 turns the cell position into a list index.
                if (mCheckList.contains(position - 1)) {
                    viewHolder.mCheckBox.setChecked(true);
                } else {
                    viewHolder.mCheckBox.setChecked(false);
                }

                // getInstance stores the index on the holder's listener and returns that same
                // listener.
                viewHolder.mCheckBox.setOnClickListener(viewHolder.mCheckOnClickListener.getInstance(position - 1));

                ReleaseManager.printLog(TAG, "==========chj_diantaolu" + mImagesUrlList.get(position - 1).trim() + "==========");

                DianTaoLuApplication.imageLoader.displayImage("file://" + mImagesUrlList.get(position - 1).trim(),
                        viewHolder.mImageView, DianTaoLuApplication.defaultOptions);
            }

            return convertView;
        }
    }

    /**
     * There is one instance per grid cell, retargeted by getInstance; onClick acts on whatever
     * index the cell was last bound to.
     */
    private class CheckOnClickListener implements View.OnClickListener{
        private int localPosition;

        public CheckOnClickListener() {
        }

        public CheckOnClickListener getInstance(int position) {
            this.localPosition = position;
            return this;
        }

        @Override
        public void onClick(View v) {
            CheckBox checkbox = (CheckBox)v;
            // A CheckBox toggles before its click listener runs, so isChecked already holds the
            // new state: true means this tap ticked the box.
            if (checkbox.isChecked()) {
                mCheckList.add(localPosition);
                mSelectList.add(mImagesUrlList.get(localPosition));
            } else {
                // Integer.valueOf selects remove(Object), which removes the value. remove(int)
                // would treat localPosition as an index, so index 3 in a one-element list would
                // throw.
                mCheckList.remove(Integer.valueOf(localPosition));
                mSelectList.remove(mImagesUrlList.get(localPosition));
            }
        }
    }

    /**
     * Cached on each cell with setTag, so getView skips repeated findViewById calls.
     */
    public class ViewHolder{
        public RelativeLayout mRelativeLayout;
        public LinearLayout mSnapLl;
        public ImageView mImageView;
        public CheckBox mCheckBox;
        public CheckOnClickListener mCheckOnClickListener;
    }
}
