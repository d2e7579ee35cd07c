/*
 * A pop-up list of a gift's sub-gift options. showSubGiftList fills the adapter and shows the
 * view. Each row reports its sub-gift to the registered OnGiftSelectListener and then closes the
 * pop-up. All three constructors run the same setup: they inflate the layout, style the list
 * dividers, hide the footer, create the adapter and make a tap on the view itself close it. The
 * adapter is built once and reused, so each call to showSubGiftList replaces its whole list.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;
import com.belvilor.android.vertical_streetdance.live.model.LiveSubGift;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LinearListView;

import java.util.ArrayList;
import java.util.List;

public class LiveMoreGiftView extends AbsBaseLiveView implements View.OnClickListener {
    private LinearListView mListView;
    private SubGiftAdapter mAdapter;
    /**
     * Null until setOnSelectGiftListener is called, and while it is null, tapping a row does
     * nothing.
     */
    private OnGiftSelectListener mListener;

    public LiveMoreGiftView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_gift_popup, this);
        mListView = (LinearListView) findViewById(R.id.llv_gifts);
        mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.horizontal_divider_height));
        mListView.setDividerColor(getResources().getColor(R.color.white_translucent));
        mListView.setFooterEnabled(false);
        mAdapter = new SubGiftAdapter(getContext());
        setOnClickListener(this);
    }

    public LiveMoreGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_gift_popup, this);
        mListView = (LinearListView) findViewById(R.id.llv_gifts);
        mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.horizontal_divider_height));
        mListView.setDividerColor(getResources().getColor(R.color.white_translucent));
        mListView.setFooterEnabled(false);
        mAdapter = new SubGiftAdapter(getContext());
        setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveMoreGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_gift_popup, this);
        mListView = (LinearListView) findViewById(R.id.llv_gifts);
        mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.horizontal_divider_height));
        mListView.setDividerColor(getResources().getColor(R.color.white_translucent));
        mListView.setFooterEnabled(false);
        mAdapter = new SubGiftAdapter(getContext());
        setOnClickListener(this);
    }

    /**
     * Copies the gift list so the prepended row never lands in liveGift.gifts, and liveGift itself
     * must not be null. If the copy has entries, the extra row from getOtherNumSubGift goes first:
     * gifts [A, B] give [other, A, B]. A null or empty list stays empty with no extra row, though
     * the view is still shown.
     */
    public void showSubGiftList(LiveGift liveGift) {
        List<LiveSubGift> subGiftListTemp;
        if (liveGift.gifts == null) {
            subGiftListTemp = new ArrayList<>(0);
        } else {
            subGiftListTemp = new ArrayList<>(liveGift.gifts.size());
        }

        if (liveGift.gifts != null) {
            subGiftListTemp.addAll(liveGift.gifts);
        }
        if (!CommonUtil.isEmpty(subGiftListTemp)) {
            subGiftListTemp.add(0, liveGift.getOtherNumSubGift());
        }

        mAdapter.setList(subGiftListTemp);
        // The adapter is set again on each call, so the list rebuilds its rows from the new data.
        mListView.setAdapter(mAdapter);
        showView();
    }

    public void setOnSelectGiftListener(OnGiftSelectListener listener) {
        mListener = listener;
    }

    /**
     * Taps that reach this view rather than a row close it. Row taps have their own listener in
     * the adapter.
     */
    @Override
    public void onClick(View v) {
        hideView();
    }

    public interface OnGiftSelectListener {
        void onGiftSelected(LiveSubGift subGift);
    }

    class SubGiftAdapter extends AbsListAdapter<LiveSubGift> {

        public SubGiftAdapter(Context context) {
            super(context);
        }

        /**
         * Recycled rows keep their holder in the view tag, so the lookups run only when a row is
         * first inflated.
         */
        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.include_live_gift_popup_item, null);
                holder.mOtherGiftNumTv = (TextView) view.findViewById(R.id.tv_other_gift_num);
                holder.mGiftNumLayout = (LinearLayout) view.findViewById(R.id.llayout_gift_num);
                holder.mGiftNumTv = (TextView) view.findViewById(R.id.tv_gift_num);
                holder.mGiftNameTv = (TextView) view.findViewById(R.id.tv_gift_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final LiveSubGift subGift = getList().get(pos);
            // Both areas are hidden first because a recycled row may still show whatever the
            // previous sub-gift set.
            holder.mGiftNumLayout.setVisibility(View.GONE);
            holder.mOtherGiftNumTv.setVisibility(View.GONE);
            // The row whose giftId is "more_gift_num" shows only the other-number text. Every
            // other row shows the count and remark.
            if ("more_gift_num".equals(subGift.giftId)) {
                holder.mOtherGiftNumTv.setVisibility(View.VISIBLE);
            } else {
                holder.mGiftNumLayout.setVisibility(View.VISIBLE);
                holder.mGiftNumTv.setText(String.valueOf(subGift.num));
                holder.mGiftNameTv.setText(subGift.remark);
                // The drawables are cleared before the non-combo icon is set, so a recycled row
                // never keeps a stale icon.
                holder.mGiftNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (!subGift.isCombo()) {
                    holder.mGiftNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ic_trumpet_s, 0);
                }
            }

            // The listener is set again on each bind, so it captures the sub-gift at this position
            // and not one from an earlier use of the view.
            view.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onGiftSelected(subGift);
                    hideView();
                }
            });

            return view;
        }

        class ViewHolder {
            public TextView mOtherGiftNumTv;
            public LinearLayout mGiftNumLayout;
            public TextView mGiftNumTv;
            public TextView mGiftNameTv;

        }

    }
}
