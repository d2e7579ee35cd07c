/*
 * Shows search or topic history as a vertical list in which each row holds two entries side by
 * side. setSearchType must be called first: it creates the adapter for that type and sets the
 * list's footer, and setSearchHistory, setSearchTopicHistory and setOnKeywordClickListener all use
 * the adapter it made. The list view is built in init but only added as a child once a non-empty
 * history list arrives. Clicks on an entry or its delete button go to the OnKeywordClickListener
 * together with the entry itself.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.store.model.SearchTopicHistory;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

import java.util.List;

/**
 * 搜索页历史记录 view
 */
public class SearchHistoryView extends RelativeLayout {

    // 显示最多条目
    public static final int SHOW_MAX_SIZE = 15;

    /**
     * Created once in init and reused; it is removed and re-added each time a new non-empty list
     * is set.
     */
    private LinearListView mListView;
    /**
     * Read by both adapters' getCount. While it is false, long histories are cut to seven rows.
     */
    private boolean mIsExpand;
    private HistoryAdapter mAdapter;

    // 1 为搜索历史，其他为话题历史
    private int mSearchType;
    /**
     * Created instead of mAdapter when mSearchType is not 1, so only one of the two adapters
     * exists for a given type.
     */
    private TopicHistoryAdapter mTopicHisAdapter;

    public SearchHistoryView(Context context) {
        super(context);
        init();
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Calling this again builds a fresh adapter and drops the old adapter's list and listener, so
     * set the listener after this call.
     */
    public void setSearchType(int searchType) {
        this.mSearchType = searchType;
        initAdapter();
    }

    private void initAdapter() {
        // Only search history (type 1) turns the list footer off; any other value uses topic
        // history with the footer on.
        if (mSearchType == 1) {
            mAdapter = new HistoryAdapter(getContext());
            mListView.setFooterEnabled(false);
        } else {
            mTopicHisAdapter = new TopicHistoryAdapter(getContext());
            mListView.setFooterEnabled(true);
        }
    }

    public void init() {
        mListView = new LinearListView(getContext());
        // The padding10 dimension is used both as a transparent gap between rows and as padding on
        // all four sides of this view.
        mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.padding10));
        mListView.setDividerColor(getResources().getColor(R.color.transparent));
        mListView.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding10);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Does nothing on an empty list, so any rows already shown stay. Otherwise the existing child
     * is removed before mListView is added back, because adding a view that already has a parent
     * throws.
     */
    public void setSearchHistory(List<SearchHistory> historyList) {
        if (!CommonUtil.isEmpty(historyList)) {
            if (getChildCount() > 0) {
                removeAllViews();
            }
            // Relies on mAdapter, which exists only after setSearchType(1).
            mAdapter.setList(historyList);
            mListView.setAdapter(mAdapter);
            addView(mListView);
        }
    }

    /**
     * Same flow as setSearchHistory, using the topic adapter created for any type other than 1.
     */
    public void setSearchTopicHistory(List<SearchTopicHistory> topicHistoryList) {
        if (!CommonUtil.isEmpty(topicHistoryList)) {
            if (getChildCount() > 0) {
                removeAllViews();
            }
            mTopicHisAdapter.setList(topicHistoryList);
            mListView.setAdapter(mTopicHisAdapter);
            addView(mListView);
        }
    }

    /**
     * Routes the listener to the adapter of the current type, so it must come after setSearchType;
     * a later setSearchType replaces that adapter and the listener with it.
     */
    public void setOnKeywordClickListener(OnKeywordClickListener listener) {
        if (mSearchType == 1) {
            mAdapter.setListener(listener);
        } else {
            mTopicHisAdapter.setListener(listener);
        }
    }

    /**
     * onItemClick gets the entry's index in the full history list, not the row index. In both
     * methods, key is the SearchHistory or SearchTopicHistory entry itself.
     */
    public interface OnKeywordClickListener {
        public void onItemClick(int position, Object key);

        public void onDelClick(Object key);
    }

    /**
     * Pairs entries into rows: row p shows entries 2p and 2p+1.
     */
    private class HistoryAdapter extends AbsListAdapter<SearchHistory> {

        private OnKeywordClickListener mListener;

        @Override
        public int getCount() {
            int size = getList().size();
            // The row count is half the entry count, rounded up. When not expanded, more than
            // SHOW_MAX_SIZE entries give 7 rows, which show the first 14 entries. Examples: 9
            // entries give 5 rows; 15 give 8 rows because 15 is not above the limit; 20 collapsed
            // give 7 rows.
            return mIsExpand ? getItemCount(size) : (size > SHOW_MAX_SIZE ? 7 : getItemCount(size));
        }

        private int getItemCount(int size) {
            // Ceiling of size / 2: 5 gives 3 and 6 gives 3.
            return size % 2 == 0 ? (size / 2) : (size / 2 + 1);
        }

        public HistoryAdapter(Context ctx) {
            super(ctx);
        }

        public void setListener(OnKeywordClickListener listener) {
            this.mListener = listener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused. With a null
            // parent, the inflater does not apply the root layout params from the XML.
            View itemView = LayoutInflater.from(SearchHistoryView.this.getContext()).inflate(R.layout.include_item_search_history, null);
            RelativeLayout firstContainer = (RelativeLayout) itemView.findViewById(R.id.rlayout_first_container);
            TextView firstTv = (TextView) itemView.findViewById(R.id.tv_first_history);
            ImageButton firstBtn = (ImageButton) itemView.findViewById(R.id.btn_first_del);
            RelativeLayout secondContainer = (RelativeLayout) itemView.findViewById(R.id.rlayout_second_container);
            TextView secondTv = (TextView) itemView.findViewById(R.id.tv_second_history);
            ImageButton secondDelBtn = (ImageButton) itemView.findViewById(R.id.btn_second_del);
            setLeftView(position, firstContainer, firstTv, firstBtn);
            setRightView(position, secondContainer, secondTv, secondDelBtn);
            return itemView;
        }

        private void setLeftView(final int position, RelativeLayout firstContainer, TextView firstTv, ImageButton firstBtn) {
            // The left cell always has an entry, because row p is only counted when entry 2p
            // exists.
            final SearchHistory history = getList().get(position * 2);
            firstContainer.setVisibility(VISIBLE);
            firstTv.setText(history.keyword);
            firstContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(position * 2, history);
                    }
                }
            });
            firstBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDelClick(history);
                    }
                }
            });
        }

        private void setRightView(final int position, RelativeLayout secondContainer, TextView secondTv, ImageButton secondDelBtn) {
            // The right cell is filled only when entry 2p+1 exists, so the last row of an
            // odd-length list leaves it empty.
            if (position * 2 + 1 < getList().size()) {
                final SearchHistory secondHistory = getList().get(position * 2 + 1);
                secondContainer.setVisibility(VISIBLE);
                secondTv.setText(secondHistory.keyword);
                secondContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick(position * 2 + 1, secondHistory);
                        }
                    }
                });
                secondDelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onDelClick(secondHistory);
                        }
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the empty cell's space in the row layout.
                secondContainer.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Uses the same two-per-row layout and counting as HistoryAdapter, but over topic history
     * entries; keep the two adapters in step when changing either.
     */
    private class TopicHistoryAdapter extends AbsListAdapter<SearchTopicHistory> {

        private OnKeywordClickListener mListener;

        @Override
        public int getCount() {
            int size = getList().size();
            // Same rule as in HistoryAdapter: for example, 17 collapsed entries give 7 rows.
            return mIsExpand ? getItemCount(size) : (size > SHOW_MAX_SIZE ? 7 : getItemCount(size));
        }

        private int getItemCount(int size) {
            return size % 2 == 0 ? (size / 2) : (size / 2 + 1);
        }

        public TopicHistoryAdapter(Context ctx) {
            super(ctx);
        }

        public void setListener(OnKeywordClickListener listener) {
            this.mListener = listener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = LayoutInflater.from(SearchHistoryView.this.getContext()).inflate(R.layout.include_item_search_history, null);
            RelativeLayout firstContainer = (RelativeLayout) itemView.findViewById(R.id.rlayout_first_container);
            TextView firstTv = (TextView) itemView.findViewById(R.id.tv_first_history);
            ImageButton firstBtn = (ImageButton) itemView.findViewById(R.id.btn_first_del);
            RelativeLayout secondContainer = (RelativeLayout) itemView.findViewById(R.id.rlayout_second_container);
            TextView secondTv = (TextView) itemView.findViewById(R.id.tv_second_history);
            ImageButton secondDelBtn = (ImageButton) itemView.findViewById(R.id.btn_second_del);
            setLeftView(position, firstContainer, firstTv, firstBtn);
            setRightView(position, secondContainer, secondTv, secondDelBtn);
            return itemView;
        }

        private void setLeftView(final int position, RelativeLayout firstContainer, TextView firstTv, ImageButton firstBtn) {
            final SearchTopicHistory history = getList().get(position * 2);
            firstContainer.setVisibility(VISIBLE);
            firstTv.setText(history.keyword);
            firstContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(position * 2, history);
                    }
                }
            });
            firstBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDelClick(history);
                    }
                }
            });
        }

        /**
         * As in HistoryAdapter, an odd-length list leaves the right cell of the last row
         * invisible.
         */
        private void setRightView(final int position, RelativeLayout secondContainer, TextView secondTv, ImageButton secondDelBtn) {
            if (position * 2 + 1 < getList().size()) {
                final SearchTopicHistory secondHistory = getList().get(position * 2 + 1);
                secondContainer.setVisibility(VISIBLE);
                secondTv.setText(secondHistory.keyword);
                secondContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick(position * 2 + 1, secondHistory);
                        }
                    }
                });
                secondDelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onDelClick(secondHistory);
                        }
                    }
                });
            } else {
                secondContainer.setVisibility(INVISIBLE);
            }
        }
    }
}
