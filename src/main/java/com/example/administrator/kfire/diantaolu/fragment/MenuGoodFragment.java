/*
 * Shows a pull-to-load list of menus fetched page by page from the HTTP API with category argument
 * 2, filtered by name on demand. On every onResume, init rebuilds the lists, thread manager and
 * adapter, then initWork loads page 1, and each later pull from the list's end calls addMoreData
 * for the next page. mMenuList keeps every loaded menu, while mSearchList is the adapter's source,
 * refilled by doSearch from mMenuList with the stored mSearchStr. page_num tracks the next page,
 * and have_next from the server switches pulling off when it is 0.
 */
package com.example.administrator.kfire.diantaolu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.Menu;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.manager.ThreadManager;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.net.httpRes.GetMenuRes;
import com.example.administrator.kfire.diantaolu.ui.OtherMenuDetailActivity;
import com.example.administrator.kfire.diantaolu.ui.widget.pullview.PullToRefreshBase;
import com.example.administrator.kfire.diantaolu.ui.widget.pullview.PullToRefreshListView;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuGoodFragment extends Fragment{
    private static final String TAG="MenuGoodFragment";
    public View v;
    public Activity mContext;
    public ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * All menus loaded since the last resume, in page order; doSearch reads from this list.
     */
    private List<Menu> mMenuList;
    /**
     * What the adapter displays: all of mMenuList with no filter, otherwise the matching items.
     * Each resume gives it a new object, which initWork uses to spot an answer from an older load.
     */
    private List<Menu> mSearchList;
    /** The text of the last search, "" when none; a page that arrives later is filtered by it. */
    private String mSearchStr = "";
    private MenuAdapter mMenuAdapter;
    private ThreadManager mThreadManager;
    /**
     * page_num starts at 1 and grows by one after each loaded page; page_size requests 20 items
     * per page.
     */
    public int page_num, page_size;
    /**
     * Server flag from the last page; 0 disables pulling, and any other value lets a cleared
     * search turn it back on.
     */
    public int have_next;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only the first time; later calls return the kept view with its list and pull
        // widget.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_menu_good, container, false);
            mPullToRefreshListView=(PullToRefreshListView)v.findViewById(R.id.lv_good_menu);
            mListView=mPullToRefreshListView.getRefreshableView();
        }
        return v;
    }

    @Override
    public void onDestroyView(){
        // Removes the kept view from its old parent so the next onCreateView can attach the same
        // view to a new container.
        super.onDestroyView();
        ((ViewGroup)v.getParent()).removeView(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Each resume throws away the loaded menus and starts over from page 1.
        init();
    }

    public void init(){
        initObject();
        initView();
        initListen();
        initWork();
    }

    /**
     * Replaces the thread manager, lists and adapter; mContext is taken from getActivity and must
     * be set before any request or row inflation.
     */
    public void initObject() {
        mContext=getActivity();
        mThreadManager=new ThreadManager();
        mMenuList=new ArrayList<>();
        mSearchList=new ArrayList<>();
        mMenuAdapter=new MenuAdapter();
        page_num=1;
        page_size=20;
    }

    public void initView() {
        // The new adapter reads mSearchList from the fragment, so it shows whatever list is
        // current.
        mListView.setAdapter(mMenuAdapter);
    }

    public void initListen() {
        // Pulling from the end of the list, the mode initWork sets, requests the next page.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                addMoreData();
            }
        });
    }

    public void initWork() {
        // No next page is assumed until the first response sets have_next.
        have_next=0;
        page_num=1;
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // A resume before this page arrives starts a new load into new lists; this one's answer
        // is then dropped, so page 1 is shown once and page_num advances once.
        final List<Menu> searchList = mSearchList;
        mThreadManager.startMultThread(mContext, new ThreadManager.ResultListen() {
            @Override
            public AppHttpResponse onThreadRunning() {
                // The page values are read when the request runs, not when the thread is started.
                return DianTaoLuApplication.getInstance().getHttpApi().getMenuFromCategory(DianTaoLuApplication.mUseInfo.getId(),2,page_num,page_size);
            }


            @Override
            public void returnSuccess(AppHttpResponse httpResponse) {
                if (searchList != mSearchList) {
                    return;
                }
                GetMenuRes getMenuRes = (GetMenuRes) httpResponse.retObject;
                have_next = getMenuRes.have_next;
                page_num++;
                if (have_next == 0) {
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                // mMenuList is set to the response's list object itself, and addMoreData later
                // appends to that same object.
                mMenuList = getMenuRes.mMenuList;
                mSearchList.addAll(mMenuList);
                mMenuAdapter.notifyDataSetChanged();
            }

            @Override
            public void returnError(AppHttpResponse httpResponse) {
            }


            @Override
            public void returnNull() {
                NotificationUtil.showNotification("网络异常");
            }
        });
    }

    /**
     * Fetches page page_num and appends it; with page 1 already loaded, page_num is 2, page 2 of
     * size 20 is requested, and success moves page_num to 3.
     */
    public void addMoreData(){
        mThreadManager.startMultThread(mContext, false, new ThreadManager.ResultListen() {

            @Override
            public AppHttpResponse onThreadRunning() {
                return DianTaoLuApplication.getInstance().getHttpApi().getMenuFromCategory(DianTaoLuApplication.mUseInfo.getId(),2,page_num,page_size);
            }

            @Override
            public void returnSuccess(AppHttpResponse httpResponse) {
                // Each outcome, success, error or null, calls onRefreshComplete to end the pull
                // indicator.
                mPullToRefreshListView.onRefreshComplete();
                GetMenuRes getMenuRes = (GetMenuRes) httpResponse.retObject;
                have_next = getMenuRes.have_next;
                page_num++;
                mPullToRefreshListView.onRefreshComplete();
                // When have_next is 0, pulling is disabled so no page beyond the last one is asked
                // for.
                if (have_next == 0) {
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                // Each new page goes into the full list; the displayed list is rebuilt with the
                // search typed while the page loaded, if any.
                mMenuList.addAll(getMenuRes.mMenuList);
                doSearch(mSearchStr);
            }

            @Override
            public void returnError(AppHttpResponse httpResponse) {
                mPullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void returnNull() {
                NotificationUtil.showNotification("网络异常");
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Stores the filter, then refills mSearchList from mMenuList. When Utils.IsEmptyString accepts
     * the filter, all items are shown and pulling returns only if have_next is not 0. Otherwise
     * only names containing the filter are kept, case-sensitively through String.contains: "rice"
     * keeps "Fried rice" but not "Rice cake". Pulling is switched off while a filter is active.
     */
    public void doSearch(String filter){
        mSearchStr = filter;
        if(Utils.IsEmptyString(filter)){
            mSearchList.clear();
            mSearchList.addAll(mMenuList);
            if (have_next != 0) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }else{
            mSearchList.clear();
            for(int i=0;i<mMenuList.size();i++){
                if(mMenuList.get(i).getName().contains(filter)){
                    mSearchList.add(mMenuList.get(i));
                }
            }
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Shows mSearchList without holding data itself, so notifyDataSetChanged must follow each
     * change to that list.
     */
    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            ReleaseManager.printLog(TAG,"=========="+String.valueOf(mSearchList.size())+"==========");
            return mSearchList.size();
        }

        @Override
        public Object getItem(int i) {
            return mSearchList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, so an item's id changes when the list is filtered or
            // reloaded.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ReleaseManager.printLog(TAG,"=========="+String.valueOf(mSearchList.size())+"==========");
            ViewHolder viewHolder;
            // Inflates a row and builds its holder and click listener only when no recycled view
            // is given; otherwise both come back from the tag.
            if (view == null) {
                view = View.inflate(mContext, R.layout.item_custom_menu, null);
                viewHolder = new ViewHolder();
                viewHolder.mImageView = (ImageView) view.findViewById(R.id.iv_pic);
                viewHolder.mTextView = (TextView) view.findViewById(R.id.tv_menu);
                viewHolder.mAuthorTv=(TextView)view.findViewById(R.id.tv_author);
                viewHolder.mZanIv=(ImageView)view.findViewById(R.id.iv_zan);
                viewHolder.mZanTv=(TextView)view.findViewById(R.id.tv_zan);
                // The praise views are made visible once per inflated row, and that stays when the
                // row is recycled.
                viewHolder.mZanIv.setVisibility(View.VISIBLE);
                viewHolder.mZanTv.setVisibility(View.VISIBLE);
                viewHolder.mItemOnClickListener=new ItemOnClickListener();
                view.setTag(viewHolder);
            }
            else{
                viewHolder=(ViewHolder)view.getTag();
            }
            // Loads the picture from the API's base_url joined with the menu's main image path,
            // trimmed of surrounding spaces.
            DianTaoLuApplication.imageLoader.displayImage(DianTaoLuApplication.getInstance().getHttpApi().base_url+mSearchList.get(i).getMainImage().trim(),viewHolder.mImageView,DianTaoLuApplication.defaultOptions);
            // the holder's listener is reused and rebound to the current row
            view.setOnClickListener(viewHolder.mItemOnClickListener.getInstance(i));
            viewHolder.mTextView.setText(mSearchList.get(i).getName());
            viewHolder.mAuthorTv.setText(mSearchList.get(i).getUserName());
            viewHolder.mZanTv.setText(String.valueOf(mSearchList.get(i).getPraiseCount()));
            return view;
        }

        public class ViewHolder{
            public ImageView mImageView;
            public TextView mTextView;
            public ItemOnClickListener mItemOnClickListener;
            public TextView mAuthorTv;
            public ImageView mZanIv;
            public TextView mZanTv;
        }

        private class TelOnClickListener implements View.OnClickListener {
            private int position;

            public TelOnClickListener(){}

            public TelOnClickListener getInstance(int position) {
                this.position = position;
                return this;
            }

            @Override
            public void onClick(View view) {
            }
        }

        private class MapOnClickListener implements View.OnClickListener {
            private int position;

            public MapOnClickListener(){}

            public MapOnClickListener getInstance(int position) {
                this.position = position;
                return this;
            }

            @Override
            public void onClick(View view) {
            }
        }

        private class ItemOnClickListener implements View.OnClickListener {

            /**
             * Row position set by the last getView that bound this listener.
             */
            private int position;

            public ItemOnClickListener() {
            }

            /**
             * Stores the row and returns this same listener, so each row view keeps one listener
             * across rebinds.
             */
            public ItemOnClickListener getInstance(int position) {
                this.position = position;
                return this;
            }

            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(mContext,OtherMenuDetailActivity.class);
                // Uses mSearchList as it is when clicked.
                intent.putExtra("menu",mSearchList.get(position));
                startActivity(intent);
            }
        }
    }
}
