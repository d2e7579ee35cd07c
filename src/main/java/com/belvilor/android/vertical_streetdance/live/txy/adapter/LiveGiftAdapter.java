/*
 * Backs the gift picker grid for one tab and keeps a single selected gift across all rows. getView
 * binds the picture, the name and either a count (pack tab) or a diamond price. It shows the check
 * mark only on the row matching mCurGift and installs a click handler that moves that selection.
 * The selection lives in mCurGift plus its row's check view in mCurCheckImg, so a click can hide
 * the old mark directly; resetView clears both and rebinds. Selection changes, and clicks on gifts
 * that skip selection, are reported through OnItemClickListener.
 */
package com.belvilor.android.vertical_streetdance.live.txy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

public class LiveGiftAdapter extends AbsListAdapter<LiveGift> {
    private OnItemClickListener onItemClickListener;
    private String mGiftNameFormat;
    /**
     * 礼物数量显示
     */
    private String mGiftNumFormat;
    /**
     * Compared against pack to decide whether a row shows the owned count or the diamond price.
     */
    private String mTabId;
    /**
     * Check-mark view of the row holding the selection; because rows are recycled, it is refreshed
     * whenever the selected gift is bound.
     */
    private ImageView mCurCheckImg;
    private ImageView mCurSpecialImg;
    private LiveGift mCurGift;

    public LiveGiftAdapter(Context context, String tabId) {
        super(context);
        mGiftNameFormat = context.getString(R.string.gift_name);
        mGiftNumFormat = context.getString(R.string.backpack_gift_num);
        mTabId = tabId;
    }

    /**
     * Drops the selection and rebinds every row, which takes the null branch below and hides all
     * check marks.
     */
    public void resetView() {
        mCurCheckImg = null;
        mCurSpecialImg = null;
        mCurGift = null;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_live_gift_item_view, null);
            vh.mGiftImg = (ImageView) convertView.findViewById(R.id.img_gift_pic);
            vh.mGiftName = (TextView) convertView.findViewById(R.id.tv_gift_name);
            vh.mGiftNum = (TextView) convertView.findViewById(R.id.tv_gift_num);
            vh.mCheckImg = (ImageView) convertView.findViewById(R.id.img_checked);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final LiveGift liveGift = getList().get(position);
        // Placeholder entries get blank texts and no image load; their clicks are ignored below.
        if ("empty_gift".equals(liveGift.giftId)) {
            vh.mGiftName.setText("");
            vh.mGiftNum.setText("");
        } else {
            ImageLoaderUtil.loadImage(liveGift.pic, vh.mGiftImg, R.drawable.transparent);
            vh.mGiftName.setText(liveGift.name);
            if ("pack".equals(mTabId)) {
                vh.mGiftNum.setText(String.format(mGiftNumFormat, liveGift.num));
            } else {
                vh.mGiftNum.setText(String.format(mGiftNameFormat, liveGift.wadiamond));
            }
        }
        // Only the row bound to the selected gift shows a check mark; every other row hides it.
        if (mCurGift == null) {
            mCurCheckImg = null;
            mCurSpecialImg = null;
            mCurGift = null;
            vh.mCheckImg.setVisibility(View.GONE);
        } else if (mCurGift.giftId.equals(liveGift.giftId)) {
            vh.mCheckImg.setVisibility(View.VISIBLE);
            vh.mCheckImg.setImageResource(R.drawable.ic_selected_blue_sel);
            mCurCheckImg = vh.mCheckImg;
        } else {
            vh.mCheckImg.setVisibility(View.GONE);
        }
        final ViewHolder finalVh = vh;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"empty_gift".equals(liveGift.giftId)) {
                    // Stamps and wqxiu_double gifts bypass selection entirely: the listener gets
                    // the gift itself, and the current selection is left as it was.
                    if (liveGift.isStamp() || "wqxiu_double".equals(liveGift.imType)) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClickListener(LiveGiftAdapter.this, liveGift);
                        }
                    } else {
                        // There are three cases: with nothing selected, this gift is selected;
                        // with another gift selected, the mark moves here; tapping the selected
                        // gift again clears it. For example, tapping A, then B, then B sends the
                        // listener A, then B, then null.
                        if (mCurGift == null) {
                            finalVh.mCheckImg.setVisibility(View.VISIBLE);
                            finalVh.mCheckImg.setImageResource(R.drawable.ic_selected_blue_sel);
                            mCurCheckImg = finalVh.mCheckImg;
                            mCurGift = liveGift;
                        } else if (!mCurGift.giftId.equals(liveGift.giftId)) {
                            if (StringUtil.isNotNull(mCurGift.special) && mCurSpecialImg != null) {
                                mCurSpecialImg.setVisibility(View.VISIBLE);
                            }
                            // mCurCheckImg is non-null here, because every place that sets
                            // mCurGift to a gift also sets mCurCheckImg.
                            mCurCheckImg.setVisibility(View.GONE);
                            finalVh.mCheckImg.setVisibility(View.VISIBLE);
                            finalVh.mCheckImg.setImageResource(R.drawable.ic_selected_blue_sel);
                            mCurCheckImg = finalVh.mCheckImg;
                            mCurGift = liveGift;
                        } else {
                            mCurCheckImg = null;
                            mCurSpecialImg = null;
                            mCurGift = null;
                            finalVh.mCheckImg.setVisibility(View.GONE);
                        }
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClickListener(LiveGiftAdapter.this, mCurGift);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public ImageView mGiftImg;
        public TextView mGiftName;
        public TextView mGiftNum;
        public ImageView mCheckImg;
    }

    public interface OnItemClickListener {
        void onItemClickListener(LiveGiftAdapter adapter, LiveGift gift);
    }
}
