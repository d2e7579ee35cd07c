// Stand-in for the pull-to-refresh library: a vertical layout with a header above a refreshable view. Pulling
// down while the view is at its top opens the header; letting go past its height refreshes.
package pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onMore();
    }

    protected final T mRefreshableView;
    protected OnRefreshListener mOnRefreshListener;
    private final TextView mHeader;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the view shows its top, so a pull down opens the header. */
    protected abstract boolean isReadyForPull();

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    protected boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the refreshing header and asks the listener to refresh. */
    protected void setRefreshing() {
        mRefreshing = true;
        setHeader(mHeaderHeight, "正在刷新...");
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        setHeader(0, "");
    }

    private void setHeader(int height, String text) {
        mHeader.getLayoutParams().height = height;
        mHeader.setText(text);
        mHeader.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPulling || (ev.getY() - mDownY > mTouchSlop && isReadyForPull())) {
                    mPulling = true;
                    int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
                    setHeader(height, height >= mHeaderHeight ? "释放立即刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = mPulling && mHeader.getLayoutParams().height >= mHeaderHeight;
                mPulling = false;
                if (release) {
                    setRefreshing();
                } else {
                    setHeader(0, "");
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
