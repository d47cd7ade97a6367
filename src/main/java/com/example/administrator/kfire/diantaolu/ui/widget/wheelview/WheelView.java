package com.example.administrator.kfire.diantaolu.ui.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.example.administrator.kfire.diantaolu.ui.widget.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker wheel. It shows mVisibleItems rows from the adapter around the current item
 * (the middle row, drawn fully opaque), and the user changes the current item by dragging or
 * flinging up and down, or by tapping a row above or below the middle. When cyclic the items wrap
 * around; otherwise rows past either end are the adapter's empty items. Every change of the
 * current item is told to the changing listeners.
 */
public class WheelView extends LinearLayout {

    private static final int DEF_VISIBLE_ITEMS = 5;
    //非当前行的透明度
    private static final float SIDE_ALPHA = 0.4f;
    //没有布局时的行高
    private static final int DEF_ITEM_HEIGHT_DP = 40;
    //快速滑动时按速度多走的时间（秒）
    private static final float FLING_SECONDS = 0.15f;

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = DEF_VISIBLE_ITEMS;
    private boolean mIsCyclic = false;
    private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();

    //触摸相关
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastY;
    private float mDragOffset; //拖动中还未换算成行的距离
    private boolean mIsDragging;

    /**
     * Redraws the rows when the adapter's data changes.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshItems();
        }

        @Override
        public void onInvalidated() {
            refreshItems();
        }
    };

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    private void initData(Context context) {
        setOrientation(VERTICAL);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        refreshItems();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        refreshItems();
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        refreshItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Makes index the current item: it wraps when the wheel is cyclic and is held to the first or
     * last item otherwise. The changing listeners are told when the current item changes.
     */
    public void setCurrentItem(int index) {
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mViewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (mIsCyclic) {
                index = index % count;
                if (index < 0) {
                    index += count;
                }
            } else {
                index = Math.max(0, Math.min(count - 1, index));
            }
        }
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            refreshItems();
            notifyChangingListeners(old, mCurrentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /**
     * Rebuilds the visible rows around the current item, reusing the old row views.
     */
    private void refreshItems() {
        List<View> cachedViews = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            cachedViews.add(getChildAt(i));
        }
        removeAllViews();
        if (mViewAdapter == null) {
            return;
        }
        int count = mViewAdapter.getItemsCount();
        int middle = mVisibleItems / 2;
        for (int i = 0; i < mVisibleItems; i++) {
            int index = mCurrentItem - middle + i;
            if (mIsCyclic && count > 0) {
                index = index % count;
                if (index < 0) {
                    index += count;
                }
            }
            View cachedView = i < cachedViews.size() ? cachedViews.get(i) : null;
            View itemView;
            if (index >= 0 && index < count) {
                itemView = mViewAdapter.getItem(index, cachedView, this);
            } else {
                itemView = mViewAdapter.getEmptyItem(cachedView, this);
            }
            //当前行不透明，其余行变淡
            itemView.setAlpha(i == middle ? 1f : SIDE_ALPHA);
            itemView.setSelected(i == middle);
            addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    private int getItemHeight() {
        if (getHeight() > 0 && mVisibleItems > 0) {
            return Math.max(1, getHeight() / mVisibleItems);
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEF_ITEM_HEIGHT_DP,
                getResources().getDisplayMetrics());
    }

    /**
     * Dragging by one row height moves the current item by one (dragging down shows the earlier
     * items); a fling moves on by its speed; a tap on a row above or below the middle makes that
     * row's item current.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        int itemHeight = getItemHeight();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mLastY = y;
                mDragOffset = 0;
                mIsDragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                mDragOffset += y - mLastY;
                mLastY = y;
                if (!mIsDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                }
                if (mIsDragging) {
                    int steps = (int) (mDragOffset / itemHeight);
                    if (steps != 0) {
                        mDragOffset -= steps * itemHeight;
                        setCurrentItem(mCurrentItem - steps);
                    }
                    //未满一行的距离让内容跟着手指移动
                    scrollTo(0, -(int) mDragOffset);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocityY = mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinFlingVelocity) {
                        int steps = Math.round(velocityY * FLING_SECONDS / itemHeight);
                        if (steps != 0) {
                            setCurrentItem(mCurrentItem - steps);
                        }
                    }
                } else {
                    //点击：点在中间行上面或下面的行则选中那一行
                    int row = Math.max(0, Math.min(mVisibleItems - 1, (int) (y / itemHeight)));
                    int step = row - mVisibleItems / 2;
                    if (step != 0) {
                        setCurrentItem(mCurrentItem + step);
                    }
                    performClick();
                }
                endTouch();
                break;

            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;

            default:
                break;
        }
        return true;
    }

    private void endTouch() {
        mIsDragging = false;
        mDragOffset = 0;
        scrollTo(0, 0);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
