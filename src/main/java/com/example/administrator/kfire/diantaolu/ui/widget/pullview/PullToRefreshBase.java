package com.example.administrator.kfire.diantaolu.ui.widget.pullview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical wrapper around a scrollable view (made by the subclass) with a small "加载中..." footer
 * below it. In PULL_FROM_END a drag up once the end is shown calls the OnRefreshListener once; no
 * further call is made until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * No pulling and no refresh calls.
         */
        DISABLED,
        /**
         * Refresh (load more) when the user pulls past the end.
         */
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private T mRefreshableView;
    private TextView mFooterTv;

    private Mode mMode = Mode.PULL_FROM_END;
    private boolean mRefreshing = false;
    private OnRefreshListener<T> mOnRefreshListener;

    // Pull tracking: the y where the current gesture was first at the end, and how far (px) a
    // finger must move up from there to count as a pull.
    private float mPullStartY;
    private boolean mPullTracking = false;
    private int mPullDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // The layout's attributes (id, size) stay on this wrapper; the inner view gets none.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        mFooterTv = new TextView(context);
        mFooterTv.setText("加载中...");
        mFooterTv.setTextColor(Color.DKGRAY);
        mFooterTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooterTv.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mFooterTv.setPadding(padding, padding, padding, padding);
        mFooterTv.setVisibility(View.GONE);
        addView(mFooterTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
    }

    /**
     * Makes the view that is wrapped and scrolled, for example a ListView.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the end of the content is fully shown, so a further drag up is a pull.
     */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * DISABLED stops pulls; a refresh already running stays until onRefreshComplete.
     */
    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Ends the current refresh: hides the footer and allows the next one. Calling it when no
     * refresh runs does nothing more.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mFooterTv.setVisibility(View.GONE);
    }

    private void startRefresh() {
        mRefreshing = true;
        doRefresh();
    }

    private void doRefresh() {
        mFooterTv.setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /**
     * Watches every touch without taking it, so the wrapped view still scrolls as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullTracking = isReadyForPullEnd();
                mPullStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isReadyForPullEnd()) {
                    mPullTracking = false;
                } else if (!mPullTracking) {
                    // The end has just been reached in this gesture: count the pull from here.
                    mPullTracking = true;
                    mPullStartY = ev.getY();
                } else if (mMode == Mode.PULL_FROM_END && !mRefreshing && mPullStartY - ev.getY() > mPullDistance) {
                    mPullTracking = false;
                    startRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPullTracking = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
