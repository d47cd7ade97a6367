/*
 * Shows a paged, searchable list of the current user's menus fetched from the server; tapping a
 * row opens its detail screen and its delete button cancels the collection after a confirmation
 * dialog. Each resume rebuilds the lists, adapter and thread helper and reloads from page 1 in
 * initWork; pulling at the list end calls addMoreData for the next page. Loaded pages gather in
 * mMenuList, and doSearch filters them into mSearchList, which is what the adapter displays.
 * page_num and have_next are shared by both loaders and decide whether pulling is enabled. The
 * root view is inflated once and reused whenever the framework recreates the view.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.Menu;
import com.example.administrator.kfire.diantaolu.bean.UserInfo;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.manager.ThreadManager;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.net.httpRes.GetMenuRes;
import com.example.administrator.kfire.diantaolu.ui.CustomMenuDetailActivity;
import com.example.administrator.kfire.diantaolu.ui.MenuActivity;
import com.example.administrator.kfire.diantaolu.ui.widget.TipsDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.pullview.PullToRefreshBase;
import com.example.administrator.kfire.diantaolu.ui.widget.pullview.PullToRefreshListView;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuCustomFragment extends Fragment {

    private final static String TAG = "MenuCustomFragment";
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    /**
     * Every menu loaded so far, in page order, and the source that doSearch filters; initWork
     * replaces it with page one's list.
     */
    private List<Menu> mMenuList;
    private MenuAdapter mMenuAdapter;
    private ThreadManager mThreadManager;
    private TipsDialog mTipDialog;

    /**
     * The rows on screen: all of mMenuList when no search is active, otherwise only the matching
     * menus.
     */
    private List<Menu> mSearchList;
    /** The text of the last search, "" when none; a page that arrives later is filtered by it. */
    private String mSearchStr = "";

    private int mCompanyId;

    public Activity mContext;

    /**
     * page_num is the next page to request. It starts at 1 and rises by one after each successful
     * page. have_next 0 means the server has no further page.
     */
    public int page_num;    //页码
    public int page_size;   //每页纪录数
    private int have_next;  //是否还有下一页

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // The bundle must not be null here, since getInt is called on it; a missing key gives 0.
        mCompanyId = bundle.getInt("company_id");
    }

    public View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Later calls return the same view, so the list widget is kept. onDestroyView detaches it
        // from its old parent so it can be attached again.
        if(v == null){
            v = inflater.inflate(R.layout.fragment_menu_custom, container, false);
            mPullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.lv_custom_menu);
            mListView = mPullToRefreshListView.getRefreshableView();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup)v.getParent()).removeView(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs on every resume, so coming back from another screen starts from fresh lists
        // and page 1 again.
        init();
    }

    public void init() {
        // initObject must run first, because the calls after it use the adapter, lists and
        // ThreadManager it creates; initView also needs mListView from onCreateView.
        initObject();
        initView();
        initListen();
        initWork();
    }

    public void initObject() {
        mContext = getActivity();
        mThreadManager = new ThreadManager();
        mMenuList = new ArrayList<>();
        mSearchList = new ArrayList<>();
        mMenuAdapter = new MenuAdapter();
        page_num = 1;
        page_size = 20;
    }

    public void initView() {
        mListView.setAdapter(mMenuAdapter);
    }

    public void initListen() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                addMoreData();
            }
        });
    }

    public void initWork() {
        have_next = 0;
        page_num = 1;
        // Pulling is turned on until page one's answer shows whether more pages exist.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // A resume before this page arrives starts a new load into new lists; this one's answer
        // is then dropped, so page 1 is shown once and page_num advances once.
        final List<Menu> searchList = mSearchList;

        mThreadManager.startMultThread(mContext, new ThreadManager.ResultListen() {
            @Override
            public AppHttpResponse onThreadRunning() {
                // The arguments are the user id, 1, the page number and the page size; page_num is
                // read when this runs on the worker thread.
                return DianTaoLuApplication.getInstance().getHttpApi().getMenuFromCategory(DianTaoLuApplication.mUseInfo.getId(),1,page_num,page_size);
            }

            @Override
            public void returnSuccess(AppHttpResponse httpResponse) {
                if (searchList != mSearchList) {
                    return;
                }

                GetMenuRes getMenuRes = (GetMenuRes)httpResponse.retObject;
                have_next  = getMenuRes.have_next;
                // After page 1 succeeds, page_num becomes 2, so the first pull asks for page 2.
                page_num++;
                if(have_next == 0 ){
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                // The page's own list becomes mMenuList, so later pages are appended into it.
                mMenuList = getMenuRes.mMenuList;
                mSearchList.addAll(mMenuList);
                mMenuAdapter.notifyDataSetChanged();
            }

            @Override
            public void returnError(AppHttpResponse httpResponse) {
                NotificationUtil.showNotification("获取菜谱失败");
            }

            @Override
            public void returnNull() {
                NotificationUtil.showNotification("网络异常");
            }
        });
    }

    /**加载数据*/
    public void addMoreData() {
        // Sends the same request as initWork, but for whatever page_num holds now.
        mThreadManager.startMultThread(mContext, false, new ThreadManager.ResultListen() {
            @Override
            public AppHttpResponse onThreadRunning() {
                return DianTaoLuApplication.getInstance().getHttpApi().getMenuFromCategory(DianTaoLuApplication.mUseInfo.getId(),1,page_num,page_size);
            }

            @Override
            public void returnSuccess(AppHttpResponse httpResponse) {
                // Each outcome ends the refresh, so the pull indicator stops in every case.
                mPullToRefreshListView.onRefreshComplete();
                GetMenuRes getMenuRes = (GetMenuRes)httpResponse.retObject;
                have_next  = getMenuRes.have_next;
                page_num++;
                mPullToRefreshListView.onRefreshComplete();
                // Once the server reports no next page, pulling stays off; doSearch turns it back
                // on only while have_next is nonzero.
                if(have_next == 0 ){
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                // Each later page is appended to the full list; the displayed list is rebuilt
                // with the search typed while the page loaded, if any.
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

    /**更新菜单*/
    public void doSearch(String str) {
        // Stored so that pages arriving later are filtered by the same text.
        mSearchStr = str;

        // Empty text restores every loaded menu to the display.
        if (Utils.IsEmptyString(str)) {
            mSearchList.clear();
            mSearchList.addAll(mMenuList);
            // Pulling comes back only while the server reports more pages.
            if (have_next != 0) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else {
            mSearchList.clear();
            ReleaseManager.printLog(TAG, "==========" + "mMenuDetailList_size:" + String.valueOf(mMenuList.size()) + "==========");
            for (int i = 0; i < mMenuList.size(); i++) {
                ReleaseManager.printLog(TAG, "==========" + "mMenuDetailList_name:" + mMenuList.get(i).getName() + "==========");
                ReleaseManager.printLog(TAG, "==========" + "mMenuDetailList_filter:" + str + "==========");
                // Matching is a case-sensitive substring test on the name: "egg" matches "Fried
                // egg" but not "Egg soup".
                if (mMenuList.get(i).getName().contains(str)) {
                    mSearchList.add(mMenuList.get(i));
                }
            }
            // Pulling is off while filtered, so a next page is not appended into the matches.
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        mMenuAdapter.notifyDataSetChanged();
    }

    private class LongClickListener implements View.OnLongClickListener {

        private int localPosition;

        public LongClickListener getInstance(int localPosition) {
            this.localPosition = localPosition;
            return this;
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            ReleaseManager.printLog(TAG, "==========" + String.valueOf(mMenuList.size()) + "==========");
            // Counts the displayed list, so the row count follows the current filter.
            return mSearchList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSearchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is just its position in the displayed list, so ids change when the filter
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ReleaseManager.printLog(TAG, "==========" + String.valueOf(mSearchList.size()) + "==========");

            ViewHolder viewHolder;

            // A new row view inflates the layout and caches its widgets and one item listener and
            // one delete listener; a recycled view reuses all of these through its tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_custom_menu, null);
                viewHolder = new ViewHolder();
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_menu);
                viewHolder.mDelBtn = (Button)convertView.findViewById(R.id.btn_del);
                viewHolder.mDelBtn.setVisibility(View.VISIBLE);

                // 创建按钮的onClickListener
                viewHolder.mItemOnClickListener = new ItemOnClickListener();
                viewHolder.mDelOnClickListener = new DelOnClickListener();

                convertView.setTag(viewHolder);

            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The image URL is the API base URL followed by the menu's main image path with
            // surrounding spaces removed.
            DianTaoLuApplication.imageLoader.displayImage(DianTaoLuApplication.getInstance().getHttpApi().base_url+mSearchList.get(position).getMainImage().trim(), viewHolder.mImageView, DianTaoLuApplication.defaultOptions);
            ReleaseManager.printLog(TAG, "==========" + "获取到的图片路径：" + mSearchList.get(position).getMainImage().trim() + "==========");

            // getInstance rebinds the cached listener to this position and returns it, so each row
            // view's listeners follow the item the view now shows; the position indexes
            // mSearchList.
            convertView.setOnClickListener(viewHolder.mItemOnClickListener.getInstance(position));
            viewHolder.mDelBtn.setOnClickListener(viewHolder.mDelOnClickListener.getInstance(position));

            viewHolder.mTextView.setText(mSearchList.get(position).getName());

            return convertView;
        }

        public class ViewHolder {
            public ImageView mImageView;
            public TextView mTextView;
            public Button mDelBtn;

            public ItemOnClickListener mItemOnClickListener;
            public DelOnClickListener mDelOnClickListener;
        }

        private class ItemOnClickListener implements View.OnClickListener {

            private int localPosition;

            /**
             * Returns the same object, not a new listener, after storing the position.
             */
            public ItemOnClickListener getInstance(int localPosition) {
                this.localPosition = localPosition;
                return this;
            }

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                // The menu is looked up in mSearchList at tap time, at the position last bound;
                // putExtra with an object compiles only if Menu is Serializable or Parcelable.
                mIntent.putExtra("menu",mSearchList.get(localPosition));
                mIntent.setClass(mContext, CustomMenuDetailActivity.class);
                startActivity(mIntent);
            }
        }

        private class MapOnClickListener implements View.OnClickListener {

            private int localPosition;

            public MapOnClickListener getInstance(int localPosition) {
                this.localPosition = localPosition;
                return this;
            }

            @Override
            public void onClick(View v) {
            }
        }

        private class DelOnClickListener implements View.OnClickListener {

            private int localPosition;

            public DelOnClickListener getInstance(int localPosition) {
                this.localPosition = localPosition;
                return this;
            }

            @Override
            public void onClick(View v) {
                String titleStr = "提示";
                String contentStr = "你确定取消收藏该菜谱吗？";
                // The menu is the one the row showed when tapped, whatever the list holds later.
                final int menuId = mSearchList.get(localPosition).getMenuId();

                // The field holds the latest dialog, and both button handlers dismiss it through
                // that field.
                mTipDialog = new TipsDialog(getActivity(),titleStr,contentStr,"确定","取消");
                mTipDialog.setBtnOkClickListener(new TipsDialog.btnOkClickListener() {
                    @Override
                    public void btnOkClick(View view) {
                        mTipDialog.dismiss();
                        // The cancel request is sent only after OK; the cancel button just closes
                        // the dialog.
                        mThreadManager.startMultThread(mContext, new ThreadManager.ResultListen() {
                            @Override
                            public AppHttpResponse onThreadRunning() {
                                UserInfo mUserInfo = DianTaoLuApplication.mUseInfo;
                                // menuId was captured when the row was tapped, so the request
                                // targets that menu even if the list changed in the meantime.
                                return DianTaoLuApplication.getInstance().getHttpApi().cancelMenuCollect(mUserInfo.getId(),menuId);
                            }

                            @Override
                            public void returnSuccess(AppHttpResponse httpResponse) {
                                Intent intent = new Intent(mContext, MenuActivity.class);
                                // With FLAG_ACTIVITY_SINGLE_TOP, an instance of MenuActivity
                                // already at the top of its task receives the intent instead of a
                                // new one being created; this list itself is left unchanged.
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }

                            @Override
                            public void returnError(AppHttpResponse httpResponse) {
                                NotificationUtil.showNotification("菜谱取消收藏失败");
                            }

                            @Override
                            public void returnNull() {
                                NotificationUtil.showNotification("网络异常");
                            }
                        });
                    }
                });
                mTipDialog.setBtnCancleClickListener(new TipsDialog.btnCancelClickListener() {
                    @Override
                    public void btnCancelClick(View view) {
                        mTipDialog.dismiss();
                    }
                });
                // Nothing is sent to the server until the user answers this dialog.
                mTipDialog.show();
            }
        }
    }

}
