// Stand-in for the pull-to-refresh library: pull-to-refresh and load-more over a StaggeredGridView.
package pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.etsy.android.grid.ExtendableListView;
import com.etsy.android.grid.StaggeredGridView;

public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase<StaggeredGridView> {

    public PullToRefreshStaggeredGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context) {
        return new StaggeredGridView(context);
    }

    public void setOnTouchMoveListener(ExtendableListView.OnMoveTouchListener listener) {
        mRefreshableView.setOnMoveTouchListener(listener);
    }
}
