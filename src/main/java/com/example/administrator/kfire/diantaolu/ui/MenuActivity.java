/*
 * Runs a menu screen with three tabs in a ViewPager, a row of title buttons acting as the tab
 * strip, and a search box whose text goes to the current tab's fragment. mSearchHandler debounces
 * the search: each edit cancels queued what-0 messages and posts the new text 500 ms later.
 * handleMessage then calls doSearch, which picks the fragment by mCurrentPage. Selecting a page
 * restyles the buttons, shows the add button only on the first tab, empties the box and queues an
 * empty search. The add button sends users with id 0 to LoginActivity and all others to
 * AddMenuActivity.
 */
package com.example.administrator.kfire.diantaolu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.fragment.MenuCustomFragment;
import com.example.administrator.kfire.diantaolu.fragment.MenuFriendFragment;
import com.example.administrator.kfire.diantaolu.fragment.MenuGoodFragment;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.ui.Setting.LoginActivity;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;

import java.util.ArrayList;

public class MenuActivity extends AppBaseActivity {
    private static final String TAG = "MenuActivity";

    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitleTv;

    /**
     * Holds one button per page title, built by initPageTitle; button index i matches pager
     * position i.
     */
    private Button[] mButtonViews;
    private LinearLayout mTitleLl;

    private ViewPager mViewPager;
    private MenuCustomFragment mCustomMenuFragment;
    private MenuGoodFragment mGoodMenuFragment;
    private MenuFriendFragment mFriendMenuFragment;
    private MyPagerAdapter mMyPagerAdapter;

    /**
     * This order sets the tab order for both the pager and the title buttons, and its size is the
     * page count.
     */
    private ArrayList<String> mPageTitle;
    /**
     * Starts at 0 and follows onPageSelected; doSearch uses it to pick the target fragment.
     */
    private int mCurrentPage;

    private EditText mEtContent;
    private Button mBtnClearContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        init();
    }

    /**
     * initObject must run before initView, which reads mPageTitle and sets mMyPagerAdapter on the
     * pager. initListen then attaches listeners to the views found there.
     */
    private void init(){
        getIntentMessage();
        initObject();
        initView();
        initListen();
        initWork();
    }

    public void getIntentMessage() {

    }

    public void initObject() {
        mCustomMenuFragment = new MenuCustomFragment();
        mGoodMenuFragment = new MenuGoodFragment();
        mFriendMenuFragment = new MenuFriendFragment();

        mPageTitle = new ArrayList<>();
        mPageTitle.add("自定义");
        mPageTitle.add("精品");
        mPageTitle.add("圈友");
        mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
    }

    public void initView() {
        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mViewPager = (ViewPager) findViewById(R.id.vp);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mTitleTv = (TextView) findViewById(R.id.tv_middle);
        mEtContent = (EditText) findViewById(R.id.et_search);
        mBtnClearContent = (Button) findViewById(R.id.btn_cancel);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mRightBtn.setBackgroundResource(R.drawable.btn_add_selector);

        mTitleLl = (LinearLayout) findViewById(R.id.page_title);

        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        mTitleTv.setText("菜谱");

        // The title row is built from mPageTitle, so adding a title adds both a page and a button.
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

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of 0 is taken to mean the user is not logged in.
                if (DianTaoLuApplication.mUseInfo.getId() == 0) {
                    NotificationUtil.showNotification("请登录再添加");
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(MenuActivity.this, LoginActivity.class);
                    MenuActivity.this.startActivity(loginIntent);
                } else {
                    Intent i = new Intent();
                    i.setClass(MenuActivity.this, AddMenuActivity.class);
                    startActivity(i);
                }
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ReleaseManager.printLog(TAG, "==========chj_onPageSelected:" + String.valueOf(position) + "==========");
                // Every button first gets the selected look: white text on its plain drawable.
                // Each button not at position is then switched to blue text and its hover
                // drawable. With position 1, button 0 gets category_left_hover, button 1 keeps
                // category_middle and button 2 gets category_right_hover. Any index of 2 or more
                // uses the right-hand drawables.
                for (int i = 0; i < mButtonViews.length; i++) {
                    mButtonViews[i].setTextColor(getResources().getColor(R.color.font_white));
                    if (i == 0) {
                        mButtonViews[i].setBackgroundResource(R.drawable.category_left);
                    } else if (i == 1) {
                        mButtonViews[i].setBackgroundResource(R.drawable.category_middle);
                    } else {
                        mButtonViews[i].setBackgroundResource(R.drawable.category_right);
                    }

                    if (position != i) {
                        mButtonViews[i].setTextColor(getResources().getColor(R.color.app_blue_bg));
                        if (i == 0) {
                            mButtonViews[i].setBackgroundResource(R.drawable.category_left_hover);
                        } else if (i == 1) {
                            mButtonViews[i].setBackgroundResource(R.drawable.category_middle_hover);
                        } else {
                            mButtonViews[i].setBackgroundResource(R.drawable.category_right_hover);
                        }
                    }
                }

                mCurrentPage = position;
                // Adding is offered only on the first tab.
                if (mCurrentPage == 0) {
                    mRightBtn.setVisibility(View.VISIBLE);
                } else {
                    mRightBtn.setVisibility(View.GONE);
                }

                // Setting the text runs afterTextChanged, which cancels queued searches. The
                // message posted next still makes the newly shown fragment search with an empty
                // string about 500 ms later.
                mEtContent.setText("");
                Message message = mSearchHandler.obtainMessage();
                message.what = 0;
                message.obj = "";
                mSearchHandler.sendMessageDelayed(message, 500);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancelling first means only the last edit in a burst is searched. Typing "a"
                // then "b" within 500 ms removes the "a" message, and doSearch runs once with
                // "ab".
                mSearchHandler.removeMessages(0);
                if (s.length() > 0) {
                    mBtnClearContent.setVisibility(View.VISIBLE);
                    Message message = mSearchHandler.obtainMessage();
                    message.what = 0;
                    message.obj = s.toString();
                    mSearchHandler.sendMessageDelayed(message, 500);
                } else {
                    // An empty box still posts an empty search so the current list resets.
                    // INVISIBLE hides the clear button but keeps its space in the layout.
                    Message message = mSearchHandler.obtainMessage();
                    message.what = 0;
                    message.obj = "";
                    mSearchHandler.sendMessageDelayed(message, 500);
                    mBtnClearContent.setVisibility(View.INVISIBLE);
                }
            }
        });

        mBtnClearContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This setText already runs the watcher; the message posted next carries an empty
                // string as well.
                mEtContent.setText("");
                Message message = mSearchHandler.obtainMessage();
                message.what = 0;
                message.obj = "";
                mSearchHandler.sendMessageDelayed(message, 500);
            }
        });
    }

    public void initWork() {

    }

    /**
     * removeAllViews stops repeated calls from stacking buttons, and width 0 with weight 1 splits
     * the row equally among pageCount buttons. Button 0 starts with the selected look and every
     * other button with the hover look, matching page 0, which the pager shows first.
     */
    public void initPageTitle(int pageCount) {
        mTitleLl.removeAllViews();
        mButtonViews = new Button[pageCount];
        for (int i = 0; i < pageCount; i++) {
            Button mButtonView = new Button(this);
            mButtonView.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            mButtonViews[i] = mButtonView;
            mButtonViews[i].setText(mPageTitle.get(i));
            // Each listener keeps its own index, so a tap moves the pager to that button's page.
            mButtonViews[i].setOnClickListener(new PageViewTitleClickListen(i));
            mButtonViews[i].setTextColor(getResources().getColor(R.color.font_white));
            if (i == 0) {
                mButtonViews[i].setBackgroundResource(R.drawable.category_left);
            } else if (i == 1) {
                mButtonViews[i].setBackgroundResource(R.drawable.category_middle);
            } else {
                mButtonViews[i].setBackgroundResource(R.drawable.category_right);
            }
            if (i != 0) {
                mButtonViews[i].setTextColor(getResources().getColor(R.color.app_blue_bg));
                if (i == 0) {
                    mButtonViews[i].setBackgroundResource(R.drawable.category_left_hover);
                } else if (i == 1) {
                    mButtonViews[i].setBackgroundResource(R.drawable.category_middle_hover);
                } else {
                    mButtonViews[i].setBackgroundResource(R.drawable.category_right_hover);
                }
            }

            mTitleLl.addView(mButtonViews[i]);
            ReleaseManager.printLog(TAG, "==========initPageTitle==========");
        }
    }

    /**
     * Any page other than 0 and 1 goes to the friend fragment, so searches from a fourth title
     * would also land there.
     */
    private void doSearch(String search) {
        if (mCurrentPage == 0) {
            mCustomMenuFragment.doSearch(search);
        } else if (mCurrentPage == 1) {
            mGoodMenuFragment.doSearch(search);
        } else {
            mFriendMenuFragment.doSearch(search);
        }
    }

    /**
     * getItem hands out the three fragment instances held in fields. After a recreate the fragment
     * manager gives back its restored fragments instead, so instantiateItem puts whichever fragment
     * the pager shows into its field, and doSearch calls reach the objects on screen.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows mPageTitle, the same size used for the title buttons.
            return mPageTitle.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return mCustomMenuFragment;
            } else if (position == 1) {
                return mGoodMenuFragment;
            } else {
                return mFriendMenuFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                mCustomMenuFragment = (MenuCustomFragment) fragment;
            } else if (position == 1) {
                mGoodMenuFragment = (MenuGoodFragment) fragment;
            } else {
                mFriendMenuFragment = (MenuFriendFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Delegates to PagerAdapter, which returns null; tab labels come from the title
            // buttons instead.
            return super.getPageTitle(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }

    public class PageViewTitleClickListen implements View.OnClickListener {
        private int index;

        public PageViewTitleClickListen(int pIndex) {
            this.index = pIndex;
        }

        @Override
        public void onClick(View view) {
            // Ignores an index past the page count. Moving to a different page then runs
            // onPageSelected, which restyles the buttons.
            if (index < mMyPagerAdapter.getCount()) {
                mViewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage and doSearch run on the UI
     * thread. Every sender here uses what 0 and a String obj, which the cast relies on.
     */
    private Handler mSearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String content = (String) msg.obj;
            doSearch(content);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Emptying the box on pause runs the watcher, so the current tab gets an empty search and
        // the box is empty on return.
        mEtContent.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search still queued (the one onPause queues among them) must not run on a finished
        // screen.
        mSearchHandler.removeMessages(0);
    }
}
