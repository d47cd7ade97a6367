package com.example.administrator.kfire.diantaolu.ui.widget.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView. Besides a pull past the last row, the last row coming into
 * view (by scrolling, or by new rows that all fit) starts a refresh; it must leave the view and
 * come back before it does so again, so a page that adds nothing does not start a loop.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private boolean mLastItemVisible = false;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list has no end to reach; this also resets the state when a new
                // adapter is set.
                boolean lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (lastItemVisible && !mLastItemVisible) {
                    onReachEnd();
                }
                mLastItemVisible = lastItemVisible;
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        // With no rows there is no last row to pull past.
        if (adapter == null || adapter.isEmpty()) {
            return false;
        }
        int lastIndex = adapter.getCount() - 1;
        if (listView.getLastVisiblePosition() < lastIndex) {
            return false;
        }
        View lastChild = listView.getChildAt(lastIndex - listView.getFirstVisiblePosition());
        return lastChild != null && lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
