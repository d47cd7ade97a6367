/*
 * Lets the user choose one picture, either from a grid of local image paths or by taking a new
 * photo, and hands its path back to the caller as the ImagesUrl extra with RESULT_OK. initWork
 * loads the paths with Utils.listAlldir through a ThreadManager task, then fills mImagesUrlList in
 * reverse order once it returns. Cell 0 of the grid is a camera tile and cell n shows list entry
 * n-1. Each cell's ItemOnClickListener either returns that path at once or starts the camera with
 * an output file in the cache directory. That file's path waits in mSelect until onActivityResult
 * returns it.
 */
package com.example.administrator.kfire.diantaolu.ui.Setting;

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
import com.example.administrator.kfire.diantaolu.manager.ThreadManager;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.ui.AppBaseActivity;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class SingleImageActivity extends AppBaseActivity {
    private static final int NONE = 0;
    /**
     * Request code for camera captures; onActivityResult does not check it and treats any OK
     * result as a finished capture.
     */
    private static final int PHOTO_GRAPH = 1;

    /**
     * Path to hand back: a gallery entry, or the camera output file chosen before the capture
     * starts.
     */
    public String mSelect;
    public String mSnapUrl;

    public ArrayList<Integer> mCheckList;

    public boolean isFirstEnterThisActivity;

    public GridView mGridView;
    public GridViewAdapter mGridViewAdapter;

    public LocalImages mLocalImages;
    /**
     * Grid data, filled once on success; its size plus one is the cell count.
     */
    private ArrayList<String> mImagesUrlList;
    /**
     * Set by the task from LocalImages.mAllImagesUrl and copied into mImagesUrlList only in
     * returnSuccess.
     */
    private ArrayList<String> mAllImagesUrlList;

    public ThreadManager mThreadManager;

    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_images_select);
        init();
        super.onCreate(savedInstanceState);
    }

    /**
     * initObject must come first, because initView gives the adapter to the grid and the adapter
     * reads mImagesUrlList. initWork runs last so the list exists when results arrive.
     */
    private void init(){
        initObject();
        initView();
        initListen();
        initWork();
    }

    private void initObject(){
        mLocalImages = new LocalImages();
        mImagesUrlList = new ArrayList<String>();
        mGridViewAdapter = new GridViewAdapter();
        mThreadManager = new ThreadManager();
        mCheckList = new ArrayList<Integer>();
        isFirstEnterThisActivity =true;
    }

    private void initView(){
        mGridView = (GridView)findViewById(R.id.gridView);
        mGridView.setAdapter(mGridViewAdapter);

        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mTitleView = (TextView) findViewById(R.id.tv_middle);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mRightBtn.setBackgroundResource(R.drawable.login_k);
        mRightBtn.setText("确定");
        mRightBtn.setTextSize(16F);
        mRightBtn.setPadding(15,0,15,0);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        mTitleView.setText("相册");
    }

    private void initListen(){
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(position == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    mSnapUrl = DianTaoLuApplication.cacheDir.getAbsolutePath() + "/" + getPhotoFileName();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mSnapUrl)));
                    SingleImageActivity.this.startActivityForResult(intent, PHOTO_GRAPH);
                }
            }
        });
    }

    public void initWork(){
        mThreadManager.startMultThread(this, new ThreadManager.ResultListen() {
            @Override
            public AppHttpResponse onThreadRunning() {
                // Runs on a worker thread. The grid's list is filled and the adapter refreshed
                // only in returnSuccess, on the main thread.
                mLocalImages  = Utils.listAlldir();
                AppHttpResponse back = null;
                // A null LocalImages yields a null response, which ends in returnNull and the
                // no-data notice.
                if(mLocalImages!=null){
                    mAllImagesUrlList = mLocalImages.mAllImagesUrl;
                    back = new AppHttpResponse();
                }
                return back;
            }

            @Override
            public void returnSuccess(AppHttpResponse pHttpResponse) {
                mImagesUrlList.addAll(mAllImagesUrlList);
                // Reversed after copying, so the grid lists paths in the opposite order to
                // mAllImagesUrl: [a, b, c] shows as cells 1 to 3 holding c, b, a.
                Collections.reverse(mImagesUrlList);
                mGridViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void returnError(AppHttpResponse pHttpResponse) {}

            @Override
            public void returnNull() {
                NotificationUtil.showNotification("没有数据");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture wrote no photo, so nothing is picked and the screen stays open.
        if (resultCode != RESULT_OK) {
            return;
        }
        //返回结果
        Intent intent = new Intent();
        // For a capture, mSelect holds the output path chosen when the camera was started, so the
        // caller receives the new photo's file.
        intent.putExtra("ImagesUrl", mSelect);
        setResult(RESULT_OK, intent);
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 适配器
     */
    public class  GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera tile: 5 paths give 6 cells.
            return mImagesUrlList.size()+1;
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are not used; click handling works only from positions.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = View.inflate(SingleImageActivity.this, R.layout.item_image_select, null);
                // Each new cell is a square a third of the screen width, so three fit in a row; a
                // width of 1080 gives 360 by 360, and integer division drops any remainder.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(DianTaoLuApplication.SCREEN_WIDTH/3,DianTaoLuApplication.SCREEN_WIDTH/3);
                convertView.setLayoutParams(layoutParams);

                holder = new ViewHolder();
                holder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_image);
                holder.mSnapLl = (LinearLayout) convertView.findViewById(R.id.ll_snap);
                holder.mImageView = (ImageView)convertView.findViewById(R.id.imageView);
                holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.checkBox);
                holder.mItemOnClickListener = new ItemOnClickListener();
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Views are recycled, so the holder's single listener is pointed at the current
            // position on every call instead of keeping the position the view was made for.
            convertView.setOnClickListener(holder.mItemOnClickListener.getInstance(position));

            if(position == 0) {
                holder.mRelativeLayout.setVisibility(View.GONE);
                holder.mSnapLl.setVisibility(View.VISIBLE);
            }
            else {
                holder.mRelativeLayout.setVisibility(View.VISIBLE);
                holder.mSnapLl.setVisibility(View.GONE);
                // The placeholder is set first so a recycled cell does not keep the previous
                // picture while the loader fetches this one.
                holder.mImageView.setImageResource(R.drawable.image_bg);
                holder.mCheckBox.setVisibility(View.GONE);
                DianTaoLuApplication.imageLoader.displayImage("file://" + mImagesUrlList.get(position - 1).trim(), holder.mImageView, DianTaoLuApplication.defaultOptions);
            }

            return convertView;
        }

        public class ViewHolder{
            public RelativeLayout mRelativeLayout;
            public LinearLayout mSnapLl;
            public ImageView mImageView;
            public CheckBox mCheckBox;
            public ItemOnClickListener mItemOnClickListener;
        }
    }

    private class ItemOnClickListener implements View.OnClickListener {
        /**
         * The last position given to getInstance; it changes whenever the owning cell is bound
         * again.
         */
        private int localPosition;
        public ItemOnClickListener() {
        }
        public ItemOnClickListener getInstance(int pPosition) {
            localPosition = pPosition;
            return this;
        }
        @Override
        public void onClick(View view) {
            if(localPosition == 0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output file is named before the camera starts, because the camera app writes
                // to this path and onActivityResult later returns it.
                mSelect = DianTaoLuApplication.cacheDir.getAbsolutePath() + "/" + getPhotoFileName();
                intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mSelect)));
                SingleImageActivity.this.startActivityForResult(intent, PHOTO_GRAPH);
            }
            else {
                // Gallery picks finish straight away with no camera round trip.
                mSelect = mImagesUrlList.get(localPosition - 1);
                Intent intent = new Intent();
                intent.putExtra("ImagesUrl", mSelect);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private String getPhotoFileName() {
        // Two calls within the same second give the same name, since the pattern has no finer unit
        // than seconds.
        Date date = new Date(System.currentTimeMillis());
        // File name is IMG_ followed by the current date and time to the second, then .jpg. It is
        // put in the cache directory.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date) + ".jpg";
    }
}
