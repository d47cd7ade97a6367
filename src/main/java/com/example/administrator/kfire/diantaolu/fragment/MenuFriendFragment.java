/*
 * Shows a pull-to-load list of menus fetched page by page from the HTTP API with category argument
 * 3, with an optional name filter over the loaded items. Each onResume runs init, which rebuilds
 * the objects, sets the adapter, hooks pull-from-end to addMoreData and loads page 1 in initWork.
 * Two lists are shared: mMenuList holds every loaded menu and mSearchList holds what the adapter
 * shows, which doSearch rebuilds from mMenuList using mSearchStr. page_num is the next page to ask
 * for, and have_next from each response decides whether pulling stays enabled.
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

public class MenuFriendFragment extends Fragment{
    private static final String TAG="MenuFriendFragment";
    public View v;
    public Activity mContext;
    public ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Every menu loaded since the last resume, in page order; doSearch filters this list.
     */
    private List<Menu> mMenuList;
    /**
     * The rows the adapter shows: a copy of mMenuList when no filter is set, otherwise the
     * matching subset. initObject replaces it on each resume, and its identity also marks which
     * load is current.
     */
    private List<Menu> mSearchList;
    /** The text of the last search, "" when none; a page that arrives later is filtered by it. */
    private String mSearchStr = "";
    private MenuAdapter mMenuAdapter;
    private ThreadManager mThreadManager;
    private int mCompanyId;
    /**
     * page_num is the next page to request, starting at 1 and increased after each successful
     * page; page_size asks for 20 items per page.
     */
    public int page_num, page_size;
    /**
     * Last have_next from the server; 0 turns pulling off, and any other value lets doSearch turn
     * it back on when the filter is cleared.
     */
    public int have_next;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        mCompanyId = args.getInt("company_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in v, so the same list and pull widget are returned
        // each time the fragment's view is created again.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_menu_friend, container, false);
            mPullToRefreshListView=(PullToRefreshListView)v.findViewById(R.id.lv_friend_menu);
            mListView=mPullToRefreshListView.getRefreshableView();
        }
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen discards the loaded lists and starts
        // again from page 1.
        init();
    }

    @Override
    public void onDestroyView(){
        // The cached view is detached from its old parent here so that onCreateView can hand the
        // same view to a new container.
        super.onDestroyView();
        ((ViewGroup)v.getParent()).removeView(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
    public void init(){
        initObject();
        initView();
        initListen();
        initWork();
    }

    /**
     * Makes a fresh thread manager, both lists and a new adapter; mContext comes from getActivity,
     * so this must run while the fragment is attached.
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
        // The adapter reads mSearchList through the fragment, so it always shows whichever display
        // list is current.
        mListView.setAdapter(mMenuAdapter);
    }

    public void initListen() {
        // A pull from the list's end, the mode set in initWork, is what asks for the next page.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                addMoreData();
            }
        });
    }

    public void initWork() {
        // Until page 1 answers, the fragment acts as if no further page exists.
        have_next=0;
        page_num=1;
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // A resume before this page arrives starts a new load into new lists; this one's answer
        // is then dropped, so page 1 is shown once and page_num advances once.
        final List<Menu> searchList = mSearchList;
        mThreadManager.startMultThread(mContext, new ThreadManager.ResultListen() {
            @Override
            public AppHttpResponse onThreadRunning() {
                // page_num and page_size are read when the request runs on the thread, not when
                // the load is started.
                return DianTaoLuApplication.getInstance().getHttpApi().getMenuFromCategory(DianTaoLuApplication.mUseInfo.getId(),3,page_num,page_size);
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
                // The full list becomes the response's own list object, so later pages from
                // addMoreData are appended to that object.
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
     * Loads page page_num and appends it; for example, after page 1 has loaded, page_num is 2, so
     * this asks for page 2 of size 20 and leaves page_num at 3 on success.
     */
    public void addMoreData(){
        mThreadManager.startMultThread(mContext, false, new ThreadManager.ResultListen() {

            @Override
            public AppHttpResponse onThreadRunning() {
                return DianTaoLuApplication.getInstance().getHttpApi().getMenuFromCategory(DianTaoLuApplication.mUseInfo.getId(),3,page_num,page_size);
            }

            @Override
            public void returnSuccess(AppHttpResponse httpResponse) {
                // Each outcome, success, error or null, calls onRefreshComplete so the pull
                // indicator is ended.
                mPullToRefreshListView.onRefreshComplete();
                GetMenuRes getMenuRes = (GetMenuRes) httpResponse.retObject;
                have_next = getMenuRes.have_next;
                page_num++;
                mPullToRefreshListView.onRefreshComplete();
                // Pulling is turned off once the server reports no next page, so no request past
                // the last page is started.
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
     * Rebuilds mSearchList from mMenuList and stores the filter so later pages use it. An empty
     * filter, as Utils.IsEmptyString judges it, shows every item and re-enables pulling only when
     * more pages exist. Any other filter keeps names containing the text, matched case-sensitively
     * by String.contains: filter "tofu" keeps "Fish tofu" but not "Tofu soup". Pulling is then
     * turned off while filtered.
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
     * Holds no data of its own and shows mSearchList, so every change to that list is followed by
     * notifyDataSetChanged.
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
            // The id is just the row position, so the same menu gets a new id when filtering or
            // reloading moves it.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ReleaseManager.printLog(TAG,"=========="+String.valueOf(mSearchList.size())+"==========");
            ViewHolder viewHolder;
            // A new row view is built with its holder and one click listener; a recycled row gets
            // both back through its tag.
            if (view == null) {
                view = View.inflate(mContext, R.layout.item_custom_menu, null);
                viewHolder = new ViewHolder();
                viewHolder.mImageView = (ImageView) view.findViewById(R.id.iv_pic);
                viewHolder.mTextView = (TextView) view.findViewById(R.id.tv_menu);
                viewHolder.mAuthorTv=(TextView)view.findViewById(R.id.tv_author);
                viewHolder.mZanIv=(ImageView)view.findViewById(R.id.iv_zan);
                viewHolder.mZanTv=(TextView)view.findViewById(R.id.tv_zan);
                // The praise icon and count are made visible once per inflated row, and recycled
                // rows keep that state.
                viewHolder.mZanIv.setVisibility(View.VISIBLE);
                viewHolder.mZanTv.setVisibility(View.VISIBLE);
                viewHolder.mItemOnClickListener=new ItemOnClickListener();
                view.setTag(viewHolder);
            }
            else{
                viewHolder=(ViewHolder)view.getTag();
            }
            // The image URL is the API's base_url followed by the menu's main image path with
            // surrounding spaces trimmed.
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
             * The row this listener was last bound to by getView.
             */
            private int position;

            public ItemOnClickListener() {
            }

            /**
             * Sets the row and returns the same object, so one listener per row view is reused
             * instead of a new one on each bind.
             */
            public ItemOnClickListener getInstance(int position) {
                this.position = position;
                return this;
            }

            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(mContext,OtherMenuDetailActivity.class);
                // The row is looked up at click time in the current mSearchList.
                intent.putExtra("menu",mSearchList.get(position));
                startActivity(intent);
            }
        }
    }
}
