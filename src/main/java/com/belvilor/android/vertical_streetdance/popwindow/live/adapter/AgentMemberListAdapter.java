/*
 * Turns a list of cards into list rows of two kinds: a card whose ct is "broker" becomes a member
 * row drawn by AgentMemberView, and any other card becomes a plain title row built in code from
 * the card's title. getItemViewType picks the kind and getView builds the row for it, reusing a
 * recycled member row where one is passed in. The refer string and Live object are fixed at
 * construction and handed to every member row.
 */
package com.belvilor.android.vertical_streetdance.popwindow.live.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.popwindow.live.view.AgentMemberView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

public class AgentMemberListAdapter extends AbsListAdapter<CardContent.Card> {

    private Live mLive;
    private String mRefer;
    //1:agent  0:agent_type
    private static final int VIEW_TYPE_AGENT_TYPE = 0;
    //1:agent  0:agent_type
    private static final int VIEW_TYPE_AGENT = 1;

    public AgentMemberListAdapter(Context context, String refer, Live live) {
        super(context);
        this.mRefer = refer;
        this.mLive = live;
    }

    @Override
    public int getItemViewType(int position) {
        CardContent.Card card = mList.get(position);
        // Only a ct equal to "broker" gives a member row; any other ct, including "show_title" or
        // a null ct, falls through to the title type.
        if (!"show_title".equals(card.ct) && "broker".equals(card.ct)) {
            return VIEW_TYPE_AGENT;
        }
        return VIEW_TYPE_AGENT_TYPE;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        // Title rows are built from scratch on every call and never reuse the recycled view; the
        // row is 38dp high after dip2px, and the left padding of 20 is raw pixels.
        if (getItemViewType(pos) == VIEW_TYPE_AGENT_TYPE) {
            LinearLayout titleLayout = new LinearLayout(mContext);
            AbsListView.LayoutParams params =
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            ScreenUtil.dip2px(mContext, 38));
            titleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bg_main));
            titleLayout.setPadding(20, 0, 0, 0);
            titleLayout.setGravity(Gravity.CENTER_VERTICAL);
            titleLayout.setLayoutParams(params);

            TextView titleView = new TextView(mContext);
            // The text is set only for a non-null card with a non-empty title, so a card without
            // one gives a blank title row.
            if(getList().get(pos) != null && StringUtil.isNotNull(getList().get(pos).title)) {
                titleView.setText(getList().get(pos).title);
            }
            titleView.setTextColor(mContext.getResources().getColor(R.color.color_22));
            titleView.setTextSize(15);
            titleLayout.addView(titleView);
            view = titleLayout;
        } else {
            AgentMemberView agentMemberView = new AgentMemberView(mContext);
            // The instanceof check keeps a recycled title LinearLayout from being treated as a
            // member row. Because inflate is given a root, it returns that root, so view becomes
            // the AgentMemberView itself and is tagged with itself.
            if (view == null || !(view instanceof AgentMemberView)) {
                view = LayoutInflater.from(mContext).inflate(R.layout.agent_member_item_view,
                        agentMemberView);
                agentMemberView.initView(view);
                view.setTag(agentMemberView);
            } else {
                agentMemberView = (AgentMemberView) view.getTag();
            }
            // Binding runs on every call, for fresh and recycled rows alike, so a reused row
            // always shows the broker of the card at pos.
            agentMemberView.setData(getList().get(pos).broker,mRefer,mLive);
        }
        return view;
    }
}
