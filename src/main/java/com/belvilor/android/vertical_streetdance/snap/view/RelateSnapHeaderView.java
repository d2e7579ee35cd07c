/*
 * Header that inflates a layout showing either a "make snap" prompt or a horizontal list of
 * related snaps for one video. setRelateSnapList picks between them by whether the list is empty.
 * A non-empty list gets a blank Snap appended as its last item, and getSnapList drops that last
 * item again. The make button, and any item whose qudianId is null per StringUtil.isNull, send a
 * record request to OnShowRecordSnapListener. Other items open playback, and the related-snap area
 * opens the full list for the video given to setVideo.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.snap.adapter.RelateSnapAdapter;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPlayActivity;
import com.belvilor.android.vertical_streetdance.ui.RelatedSnapActivity;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.vertical_streetdance.ui.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class RelateSnapHeaderView extends LinearLayout implements
        View.OnClickListener, AbsRecyclerViewHolder.OnItemClickListener {

    private TextView mMakeSnapBtn;

    private TextView mSnapCardTitleTv;

    private TextView mSnapTotalCountTv;

    private LinearLayout mMakeSnapLayout;

    private LinearLayout mRelateSnapLayout;

    private RelateSnapAdapter mSnapAdapter;

    private LinearLayout mSnapLayout;

    private Video mVideo;

    private String mRefer;

    private OnShowRecordSnapListener mOnShowRecordSnapListener;


    public RelateSnapHeaderView(Context context, String refer) {
        super(context);
        // mRefer is set before init so the adapter created there receives it; the other
        // constructors leave it null.
        mRefer = refer;
        init();
    }

    public RelateSnapHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RelateSnapHeaderView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_relate_snap_header_view, this);
        mSnapLayout = (LinearLayout) findViewById(R.id.llayout_snap);
        mMakeSnapLayout = (LinearLayout) findViewById(R.id.llayout_make_sanp);
        mMakeSnapBtn = (TextView) findViewById(R.id.tv_make_snap);
        mRelateSnapLayout = (LinearLayout) findViewById(R.id.llayout_relate_snap);
        mSnapCardTitleTv = (TextView) findViewById(R.id.tv_snap_card_title);
        mSnapTotalCountTv = (TextView) findViewById(R.id.tv_snap_total_count);
        HorizontalListView snapListView = (HorizontalListView) findViewById(R.id.lsv_relate_snap);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        snapListView.setLayoutManager(layoutManager);
        mSnapAdapter = new RelateSnapAdapter(getContext(),mRefer);
        snapListView.setAdapter(mSnapAdapter);
        setListeners();
        // The whole section stays hidden until setRelateSnapList is called.
        mSnapLayout.setVisibility(View.GONE);

        setSnapTitle();
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        mMakeSnapBtn.setOnClickListener(this);
        mRelateSnapLayout.setOnClickListener(this);
        mSnapAdapter.setOnItemClickListener(this);
    }

    /**
     * 设置标题
     */
    private void setSnapTitle() {
        mSnapCardTitleTv.setText("相关剪辑");
    }

    public void setVideo(Video video) {
        this.mVideo = video;
        // Resets the count, which shows as empty text.
        setSnapCount(0);
    }

    private void setSnapCount(int snapTotalCount) {
        mSnapTotalCountTv.setVisibility(View.VISIBLE);
        // Counts of zero or less show an empty string, but the view remains visible.
        mSnapTotalCountTv.setText(snapTotalCount <= 0 ? "" : String.valueOf(snapTotalCount));
    }

    public void setOnShowRecordSnapListener(OnShowRecordSnapListener listener) {
        this.mOnShowRecordSnapListener = listener;
    }

    /**
     * 设置相关剪辑
     */
    public void setRelateSnapList(List<Snap> snapList) {
        mSnapLayout.setVisibility(View.VISIBLE);
        if (CommonUtil.isEmpty(snapList)) {
            mMakeSnapLayout.setVisibility(View.VISIBLE);
            mRelateSnapLayout.setVisibility(View.GONE);
            // An empty or null list clears the adapter and shows only the make-snap prompt.
            mSnapAdapter.clean();
        } else {
            mMakeSnapLayout.setVisibility(View.GONE);
            mRelateSnapLayout.setVisibility(View.VISIBLE);
            // Adds the blank Snap to the caller's list itself, so that list grows by one.
            snapList.add(new Snap());
            mSnapAdapter.setList(snapList);
        }

        mSnapAdapter.notifyDataSetChanged();
    }

    public List<Snap> getSnapList() {
        List<Snap> snaps = new ArrayList<Snap>();
        // Copies into a new list so the removal below leaves the adapter's list untouched.
        if (mSnapAdapter != null && !CommonUtil.isEmpty(mSnapAdapter.getList())) {
            snaps.addAll(mSnapAdapter.getList());
            // Drops the last item, the appended blank. With three snaps plus the blank in the
            // adapter, three come back.
            snaps.remove(snaps.size() - 1);
        }
        return snaps;
    }

    @Override
    public void onClick(View v) {
        // Matches by identity against the two views registered in setListeners.
        if (v == mMakeSnapBtn) {
            if (mOnShowRecordSnapListener != null) {
                mOnShowRecordSnapListener.showRecordSnap();
            }
        } else if (v == mRelateSnapLayout) {
            if (mVideo != null) {
                // Nothing opens until setVideo has supplied a video.
                RelatedSnapActivity.invoke(getContext(), mRefer, mVideo.wid);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the adapter's list directly, which includes the trailing blank Snap.
        Snap snap = mSnapAdapter.getList().get(position);
        // Snaps with no qudianId open the recording prompt instead of playback.
        if (StringUtil.isNull(snap.qudianId)) {
            if (mOnShowRecordSnapListener != null) {
                mOnShowRecordSnapListener.showRecordSnap();
            }
        } else {
            SnapPlayActivity.invoke(getContext(), snap, position, mRefer);
        }
    }

    public interface OnShowRecordSnapListener {
        void showRecordSnap();
    }
}
