/*
 * Device pairing screen with two swipeable pages, network pairing and authorization pairing, shown
 * in a ViewPager. mPageTitle sets both the number of tab buttons that initPageTitle builds and the
 * adapter's page count, so the two stay in step. Tapping a tab moves the pager. The pager's
 * onPageSelected then restyles every tab: the current one keeps white text and the others switch
 * to blue text on the hover drawables. init must call initObject before initView, because initView
 * reads mPageTitle and sets mMyPagerAdapter on the pager.
 */
package com.example.administrator.kfire.diantaolu.ui.Setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.fragment.ConnectAuthorFragment;
import com.example.administrator.kfire.diantaolu.fragment.ConnectP2pFragment;
import com.example.administrator.kfire.diantaolu.hardware.TCP_Thread;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.ui.AppBaseActivity;

import java.util.ArrayList;

public class NetSettingActivity extends AppBaseActivity {
    private static final String TAG = "NetSettingActivity";

    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitleView;

    // 中标题栏
    private LinearLayout mTitleLl;

    /**
     * Holds one tab button per entry of mPageTitle, in the same order; initPageTitle rebuilds it.
     */
    private Button[] mButtonViews;
    private ArrayList<String> mPageTitle;

    // 视图切换
    private ViewPager mViewPager;

    // 子功能的Fragment
    /**
     * 网络配对
     */
    private ConnectP2pFragment mP2pConnectFragment;

    /**
     * 授权配对
     */
    private ConnectAuthorFragment mAuthorConnectFragment;

    // pagerAdapter
    private MyPagerAdapter mMyPagerAdapter;

    // 当前页面
    private int mCurrentPage;

    String device_name;
    TCP_Thread socketThread;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_setting);
        init();
    }

    private void init() {
        getIntentMessage();
        initObject();
        initView();
        initListen();
        initWork();
    }

    /**
     * 获取data信息
     */
    public void getIntentMessage() {
    }

    public void initObject() {
        // 网络配对
        mP2pConnectFragment = new ConnectP2pFragment();
        // 授权配对
        mAuthorConnectFragment = new ConnectAuthorFragment();


        mPageTitle = new ArrayList<>();
        mPageTitle.add("网络配对");
        mPageTitle.add("授权配对");

        // Built with the support fragment manager. Its getItem returns the two fragments created
        // above, so they must exist before the pager asks for a page.
        mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
    }

    public void initView() {
        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mTitleView = (TextView) findViewById(R.id.tv_middle);

        mTitleLl = (LinearLayout) findViewById(R.id.page_title);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);

        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.GONE);

        mTitleView.setText("设备配对");

        // Passes the size of mPageTitle, which is also what getCount returns, so the tabs and
        // pages have the same count (two here).
        initPageTitle(mPageTitle.size());

        mViewPager = (ViewPager) findViewById(R.id.vp);
        mViewPager.setAdapter(mMyPagerAdapter);
    }

    public void initListen() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ReleaseManager.printLog(TAG, "==========onPageSelected(int position):" + String.valueOf(position) + "==========");
                // Each button is styled in two passes. First it gets the selected look: white
                // text, with category_left for index 0 and category_right otherwise. Then every
                // button other than position is overwritten with blue text and its hover drawable.
                // For position 1, button 0 ends blue on category_left_hover and button 1 stays
                // white on category_right.
                for (int i = 0; i < mButtonViews.length; i++) {
                    mButtonViews[i].setTextColor(getResources().getColor(R.color.font_white));
                    if (i == 0) {
                        mButtonViews[i].setBackgroundResource(R.drawable.category_left);
                    } else {
                        mButtonViews[i].setBackgroundResource(R.drawable.category_right);
                    }

                    if (position != i) {
                        mButtonViews[i].setTextColor(getResources().getColor(R.color.app_blue_bg));
                        if (i == 0) {
                            mButtonViews[i].setBackgroundResource(R.drawable.category_left_hover);
                        } else {
                            mButtonViews[i].setBackgroundResource(R.drawable.category_right_hover);
                        }
                    }
                }
                // Records the last selected page. Before any selection it keeps the int default 0,
                // which matches the tab styled as current in initPageTitle.
                mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public void initWork() {

    }

    public void initPageTitle(int length) {
        // Clearing first lets this run again without duplicating tabs, since the array and the
        // layout's children are rebuilt together.
        mTitleLl.removeAllViews();
        mButtonViews = new Button[length];

        for (int i = 0; i < length; i++) {
            Button button = new Button(this);
            // A width of 0 with weight 1 shares the title bar equally among all buttons.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            mButtonViews[i] = button;
            mButtonViews[i].setText(mPageTitle.get(i));
            // Each listener keeps its own index, so tapping a button selects the page at that
            // position.
            mButtonViews[i].setOnClickListener(new PageViewTitleClickListen(i));

            mButtonViews[i].setTextColor(getResources().getColor(R.color.font_white));

            if (i == 0) {
                mButtonViews[i].setBackgroundResource(R.drawable.category_left);
            } else {
                mButtonViews[i].setBackgroundResource(R.drawable.category_right);
            }

            // The initial state marks page 0 as current: every later button gets blue text and
            // category_right_hover, so with two titles the second one starts out unselected.
            if (i != 0) {
                mButtonViews[i].setTextColor(getResources().getColor(R.color.app_blue_bg));
                if (i == 0) {
                    mButtonViews[i].setBackgroundResource(R.drawable.category_left_hover);
                } else {
                    mButtonViews[i].setBackgroundResource(R.drawable.category_right_hover);
                }
            }

            mTitleLl.addView(mButtonViews[i]);
            ReleaseManager.printLog(TAG, "==========initPageTitle==========");
        }
    }

    /**
     * 切换设备title监听
     */
    public class PageViewTitleClickListen implements View.OnClickListener {
        private int index;

        public PageViewTitleClickListen(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Guards against an index past the adapter's page count. When the page actually
            // changes, onPageSelected restyles the tabs.
            if (index < mMyPagerAdapter.getCount()) {
                mViewPager.setCurrentItem(index);
            }
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {

            super(fm);
        }


        @Override
        public int getCount() {
            return mPageTitle.size();
        }

        /**
         * Position 0 returns mP2pConnectFragment and every other position returns
         * mAuthorConnectFragment. The same two instances are returned on each call rather than new
         * ones.
         */
        @Override
        public Fragment getItem(int position) {
            // 根据position获取当前page
            return position == 0 ? mP2pConnectFragment : mAuthorConnectFragment;
        }

        /**
         * PagerAdapter's own getPageTitle returns null, so the visible labels come only from the
         * tab buttons built from mPageTitle.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // 获取当前page的标题内容
            return super.getPageTitle(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // When notifyDataSetChanged is called, POSITION_NONE tells the ViewPager that each
            // current page is no longer at its position, so it removes and re-adds them.
            return POSITION_NONE;
        }
    }


}
