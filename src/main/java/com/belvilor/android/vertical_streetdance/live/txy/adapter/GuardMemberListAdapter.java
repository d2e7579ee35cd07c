/*
 * Backs a list of guard cards with two row kinds, chosen by each card's ct value: a plain header
 * row and a member row. getView asks getItemViewType for the kind. Header rows are built in code
 * on every call. Member rows inflate guard_member_item_view into a GuardMemberView that is tagged
 * for reuse and given the card, the refer string and the LiveGuardView passed to the constructor.
 */
package com.belvilor.android.vertical_streetdance.live.txy.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.live.txy.view.GuardMemberView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveGuardView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

/**
 * 守护成员列表的Adapter
 */
public class GuardMemberListAdapter extends AbsListAdapter<CardContent.Card> {
    private static final int VIEW_TYPE_GUARD_TYPE = 0;
    private static final int VIEW_TYPE_GUARD = 1;
    private String mRefer;
    private LiveGuardView mView;

    public GuardMemberListAdapter(Context context, String refer, LiveGuardView view) {
        super(context);
        this.mRefer = refer;
        this.mView = view;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a ct of guardianship gives a member row; card_guard_title and every other value,
        // including null, fall back to the header kind.
        CardContent.Card card = mList.get(position);
        if ("card_guard_title".equals(card.ct)) {
            return VIEW_TYPE_GUARD_TYPE;
        } else {
            if ("guardianship".equals(card.ct)) {
                return VIEW_TYPE_GUARD;
            } else {
                return VIEW_TYPE_GUARD_TYPE;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (getItemViewType(position) == VIEW_TYPE_GUARD_TYPE) {
            LinearLayout ll = new LinearLayout(mContext);
            view = ll;
            // Header rows are full width and 38dp tall; the left padding of 20 is in raw pixels,
            // not dp.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(mContext, 38));
            ll.setBackgroundColor(mContext.getResources().getColor(R.color.bg_card_color));
            ll.setPadding(20, 0, 0, 0);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            ll.setLayoutParams(lp);
            TextView tv = new TextView(mContext);
            tv.setText("以下主播无守护");
            tv.setTextColor(mContext.getResources().getColor(R.color.text_color_second_main));
            tv.setTextSize(15);
            ll.addView(tv);
        } else {
            GuardMemberView guardMemberView = new GuardMemberView(mContext);
            // inflate with a root attaches the layout to guardMemberView and returns it, so
            // convertView becomes the GuardMemberView itself and its tag points back to it; a
            // recycled view of another class, such as a header, gets a fresh one.
            if (convertView == null || !(convertView instanceof GuardMemberView)) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.guard_member_item_view, guardMemberView);
                guardMemberView.initView(convertView);
                convertView.setTag(guardMemberView);
            } else {
                guardMemberView = (GuardMemberView) convertView.getTag();
            }
            guardMemberView.setData(getList().get(position), mRefer, mView);
            view = convertView;
        }
        return view;
    }
}
