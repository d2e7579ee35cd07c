// Stand-in for the pull-to-refresh library: pull-to-refresh over a list, which also asks the listener for more
// when the list is scrolled to its end (until setNoMoreLoad(false)), with a footer saying so.
package pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public abstract class PullToRefreshAdapterViewBase<T extends ListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    public interface OnListViewScrollChangeListener {
        void onListViewScrollChanged(int state);
    }

    private final TextView mFooter;
    private OnListViewScrollChangeListener mScrollChangeListener;
    private boolean mCanLoadMore = true;
    private boolean mLoadingMore;

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mFooter.setPadding(0, padding, 0, padding);
        mFooter.setVisibility(View.GONE);
        mRefreshableView.addFooterView(mFooter, null, false);
        mRefreshableView.setOnScrollListener(this);
    }

    @Override
    protected boolean isReadyForPull() {
        View first = mRefreshableView.getChildAt(0);
        return first == null || (mRefreshableView.getFirstVisiblePosition() == 0
                && first.getTop() >= mRefreshableView.getPaddingTop());
    }

    public void addHeaderView(View view) {
        mRefreshableView.addHeaderView(view);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnListViewScrollChangeListener(OnListViewScrollChangeListener listener) {
        mScrollChangeListener = listener;
    }

    /** Scrolls to the top and refreshes as if pulled. */
    public void setPullDownRefresh() {
        mRefreshableView.setSelection(0);
        setRefreshing();
    }

    /** false: there is nothing more to load, the footer says so; true: scrolling to the end loads more. */
    public void setNoMoreLoad(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        mLoadingMore = false;
        showFooter(canLoadMore ? null : "没有更多了");
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        if (mLoadingMore) {
            mLoadingMore = false;
            showFooter(null);
        }
    }

    private void showFooter(String text) {
        mFooter.setText(text);
        mFooter.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollChangeListener != null) {
            mScrollChangeListener.onListViewScrollChanged(scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int items = totalItemCount - mRefreshableView.getHeaderViewsCount() - mRefreshableView.getFooterViewsCount();
        if (mCanLoadMore && !mLoadingMore && !isRefreshing() && items > 0 && mOnRefreshListener != null
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoadingMore = true;
            showFooter("正在加载...");
            mOnRefreshListener.onMore();
        }
    }
}
