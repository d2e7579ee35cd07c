/*
 * Shows a live room's gift tickets in one of four states: a login or no-ticket hint, a scrollable
 * row of all tickets, or a single selected ticket with its count. Callers load tickets with
 * fillGiftTicketList, then call getAvailableTicket for the chosen gift, which picks the largest
 * ticket worth less than the gift and switches the display. consumeGiftTicket and
 * callbackGiftTicket lower or raise a ticket's num, edit the adapter's list in place, and re-pick
 * or re-show. Every method shares mCurStatus and that list. Tapping the view or any ticket row
 * opens the ticket web page, or a login flow for users without an account.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.model.GiftTicket;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LinearListView;

import java.util.List;

public class LiveGiftTicketView extends RelativeLayout implements View.OnClickListener, LinearListView.OnItemClickListener {
    /**
     * @desc 请登录
     */
    public final static int STATUS_UNLOGIN = 1;
    /**
     * @desc 无礼券
     */
    public final static int STATUS_NO_TICKET = 2;
    /**
     * @desc 已选中礼券
     */
    public final static int STATUS_SELECT_TICKET = 3;
    /**
     * @desc 展示全部礼券
     */
    public final static int STATUS_SHOW_ALL = 4;

    /**
     * Last status applied by updateGiftTickerStatus; it starts at 0, which matches no STATUS
     * constant, so the first update always changes the views.
     */
    private int mCurStatus;
    /**
     * Owns the ticket list that all the public methods read and change in place; the list view
     * draws its rows from it.
     */
    private GiftTicketAdapter mGiftTicketAdapter;
    /**
     * @desc ：提示
     */
    private TextView mGiftTicketTip;
    /**
     * @desc 展示全部礼券 滑动布局
     */
    private HorizontalScrollView mGiftTicketSv;
    /**
     * @desc 选中礼券布局
     */
    private LinearLayout mSelGiftTicketLayout;
    /**
     * @desc 礼券
     */
    private TextView mSelGiftTicketNameTv;
    /**
     * @desc 礼券数量
     */
    private TextView mSelGiftTicketCountTv;
    /**
     * @desc 礼券展示列表
     */
    private LinearListView mGiftTicketListView;

    public LiveGiftTicketView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_gift_ticket_view, this);
        //初始化控件
        mGiftTicketTip = (TextView) findViewById(R.id.tv_gift_ticket_tip);
        mGiftTicketSv = (HorizontalScrollView) findViewById(R.id.hsv_gift_tickets);
        mSelGiftTicketLayout = (LinearLayout) findViewById(R.id.llayout_gift_ticket);
        mSelGiftTicketNameTv = (TextView) findViewById(R.id.tv_gift_ticket_name);
        mSelGiftTicketCountTv = (TextView) findViewById(R.id.tv_gift_ticket_count);
        mGiftTicketListView = (LinearListView) findViewById(R.id.live_gift_pager_title);
        mGiftTicketAdapter = new GiftTicketAdapter(getContext());

        // A tap anywhere on this view reaches onClick and opens the ticket page.
        this.setOnClickListener(this);
        mGiftTicketListView.setOnItemClickListener(this);
    }

    /**
     * Same setup as the one-argument constructor; the three constructors repeat it and must be
     * kept in step.
     */
    public LiveGiftTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_gift_ticket_view, this);
        //初始化控件
        mGiftTicketTip = (TextView) findViewById(R.id.tv_gift_ticket_tip);
        mGiftTicketSv = (HorizontalScrollView) findViewById(R.id.hsv_gift_tickets);
        mSelGiftTicketLayout = (LinearLayout) findViewById(R.id.llayout_gift_ticket);
        mSelGiftTicketNameTv = (TextView) findViewById(R.id.tv_gift_ticket_name);
        mSelGiftTicketCountTv = (TextView) findViewById(R.id.tv_gift_ticket_count);
        mGiftTicketListView = (LinearListView) findViewById(R.id.live_gift_pager_title);
        mGiftTicketAdapter = new GiftTicketAdapter(getContext());

        this.setOnClickListener(this);
        mGiftTicketListView.setOnItemClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveGiftTicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_gift_ticket_view, this);
        //初始化控件
        mGiftTicketTip = (TextView) findViewById(R.id.tv_gift_ticket_tip);
        mGiftTicketSv = (HorizontalScrollView) findViewById(R.id.hsv_gift_tickets);
        mSelGiftTicketLayout = (LinearLayout) findViewById(R.id.llayout_gift_ticket);
        mSelGiftTicketNameTv = (TextView) findViewById(R.id.tv_gift_ticket_name);
        mSelGiftTicketCountTv = (TextView) findViewById(R.id.tv_gift_ticket_count);
        mGiftTicketListView = (LinearListView) findViewById(R.id.live_gift_pager_title);
        mGiftTicketAdapter = new GiftTicketAdapter(getContext());

        this.setOnClickListener(this);
        mGiftTicketListView.setOnItemClickListener(this);
    }

    /**
     * @desc 填充礼券列表
     */
    public void fillGiftTicketList(List<GiftTicket> giftTicketList) {
        // A null or empty list clears the adapter and sets it again so old rows go away; the hint
        // then depends only on whether the user is logged in.
        if (CommonUtil.isEmpty(giftTicketList)) {
            mGiftTicketAdapter.clean();
            mGiftTicketListView.setAdapter(mGiftTicketAdapter);
            if (Session.getInstance().isLogined()) {
                updateGiftTickerStatus(STATUS_NO_TICKET);
            } else {
                updateGiftTickerStatus(STATUS_UNLOGIN);
            }
        } else {
            updateGiftTickerStatus(STATUS_SHOW_ALL);
            mGiftTicketAdapter.setList(giftTicketList);
            mGiftTicketListView.setAdapter(mGiftTicketAdapter);
        }
    }

    /**
     * @desc 查找可用的最大礼券
     */
    public GiftTicket getAvailableTicket(boolean isBackpackGift, boolean isCombo, LiveGift liveGift) {
        // Returns null when no ticket fits; on a match the view is also switched to the selected
        // state as a side effect.
        GiftTicket giftTicket = null;
        //礼物有金额 且 不是连击 且 礼物必须是 可用礼券支付的礼物 且 不是背包礼物 且 有礼券
        if (liveGift != null && liveGift.wadiamond > 0 && !isCombo && !isBackpackGift && liveGift.isTicketAble && !CommonUtil.isEmpty(mGiftTicketAdapter.getList())) {
            int maxWadiamond = 0;
            for (GiftTicket temp : mGiftTicketAdapter.getList()) {
                //如果礼券钻石值 大于 最大值 且为 小于 礼物钻石值 赋值
                if (temp.wadiamond > maxWadiamond && temp.wadiamond < liveGift.wadiamond) {
                    maxWadiamond = temp.wadiamond;
                    giftTicket = temp;
                }
            }
            // maxWadiamond is nonzero only when a ticket matched, because tickets with a value of
            // 0 or less never pass the check above.
            if (maxWadiamond != 0 && maxWadiamond < liveGift.wadiamond) {
                selectGiftTicket(giftTicket);
            }
            //未找到可用礼券 则重置状态
            if (giftTicket == null) {
                resetGiftTickerStatus();
            }
        } else {
            resetGiftTickerStatus();
        }
        return giftTicket;
    }

    /**
     * @desc 选中礼券
     */
    private void selectGiftTicket(GiftTicket giftTicket) {
        updateGiftTickerStatus(STATUS_SELECT_TICKET);
        // The name label shows the ticket's wadiamond value, and the count label shows num with an
        // x before it, e.g. num 3 gives "x3".
        mSelGiftTicketNameTv.setText(String.valueOf(giftTicket.wadiamond));
        mSelGiftTicketCountTv.setText(String.format("x%1$s", giftTicket.num));
    }

    /**
     * @desc 重置礼券列表状态
     */
    public void resetGiftTickerStatus() {
        //礼券列表没有礼券（已经全部耗尽）
        if (CommonUtil.isEmpty(mGiftTicketAdapter.getList())) {
            if (Session.getInstance().isLogined()) {
                updateGiftTickerStatus(STATUS_NO_TICKET);
            } else {
                updateGiftTickerStatus(STATUS_UNLOGIN);
            }
        } else {
            updateGiftTickerStatus(STATUS_SHOW_ALL);
            // Redraws the rows so any changed num counts are shown.
            mGiftTicketListView.notifyDataChanged();
        }
    }

    /**
     * @desc 消耗礼券
     */
    public GiftTicket consumeGiftTicket(boolean isCombo, LiveGift liveGift, GiftTicket consumeGiftTicket) {
        GiftTicket giftTicket = null;
        if (consumeGiftTicket != null) {
            // When num reaches 0 the ticket is taken out of the adapter's list; after that, either
            // no tickets are left or another fitting ticket is searched for.
            consumeGiftTicket.num--;
            if (consumeGiftTicket.num <= 0) {
                mGiftTicketAdapter.getList().remove(consumeGiftTicket);
                if (CommonUtil.isEmpty(mGiftTicketAdapter.getList())) {
                    updateGiftTickerStatus(STATUS_NO_TICKET);
                } else {
                    // The search runs as a non-backpack gift; if nothing fits, the full list is
                    // redrawn so the removed ticket disappears.
                    giftTicket = getAvailableTicket(false, isCombo, liveGift);
                    if (giftTicket == null) {
                        updateGiftTickerStatus(STATUS_SHOW_ALL);
                        mGiftTicketListView.notifyDataChanged();
                    }
                }
            } else {
                // The ticket still has uses, so it stays selected and only its count label
                // changes, e.g. num 3 drops to 2 and shows "x2".
                selectGiftTicket(consumeGiftTicket);
                giftTicket = consumeGiftTicket;
            }
        }
        return giftTicket;
    }

    /**
     * @param isBackpackGift 背包礼物
     * @desc 回退礼券
     */
    public void callbackGiftTicket(boolean isBackpackGift, boolean isCombo, LiveGift liveGift, GiftTicket callbackGiftTicket) {
        if (callbackGiftTicket != null) {
            // Gives back one use of the ticket, the reverse of consumeGiftTicket.
            callbackGiftTicket.num++;
            //当前选中礼券 且 是礼券 则处理数据
            if (mCurStatus == STATUS_SELECT_TICKET) {
                if (liveGift != null) {
                    GiftTicket curSelTicket = getAvailableTicket(isBackpackGift, isCombo, liveGift);
                    if (curSelTicket != null) {
                        selectGiftTicket(curSelTicket);
                    }
                } else {
                    mGiftTicketListView.notifyDataChanged();
                    updateGiftTickerStatus(STATUS_SHOW_ALL);
                }
            } else {
                // If the list was emptied (the ticket was removed when its num hit 0), the
                // returned ticket is put back; a non-empty list gets only a redraw.
                if (CommonUtil.isEmpty(mGiftTicketAdapter.getList())) {
                    mGiftTicketAdapter.getList().add(callbackGiftTicket);
                }
                updateGiftTickerStatus(STATUS_SHOW_ALL);
                mGiftTicketListView.notifyDataChanged();
            }
        }
    }

    /**
     * @param status
     * @desc 更新礼券显示状态
     */
    public void updateGiftTickerStatus(int status) {
        // Repeating the current status leaves the views alone; selectGiftTicket still updates its
        // labels after this call.
        if (mCurStatus == status) {
            return;
        }
        mCurStatus = status;
        switch (mCurStatus) {
            // Not logged in and out of tickets show the same hint and hide both the list and the
            // selected-ticket layout.
            case STATUS_UNLOGIN:
            case STATUS_NO_TICKET:
                mGiftTicketTip.setText("消费蛙钻得礼券,多送多得不封顶");
                mGiftTicketSv.setVisibility(View.GONE);
                mSelGiftTicketLayout.setVisibility(View.GONE);
                break;
            case STATUS_SELECT_TICKET:
                mGiftTicketTip.setText("送出选中礼物自动消耗礼物券");
                mGiftTicketSv.setVisibility(View.GONE);
                mSelGiftTicketLayout.setVisibility(View.VISIBLE);
                break;
            case STATUS_SHOW_ALL:
                mGiftTicketTip.setText("礼物券");
                mGiftTicketSv.setVisibility(View.VISIBLE);
                mSelGiftTicketLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only taps on the view itself count here; ticket rows come through onItemClick.
        if (v == this) {
            gotoActionWeb();
        }
    }

    /**
     * @desc 跳转到查看礼券web活动页面
     */
    private void gotoActionWeb() {
        UserInfo user = Session.getInstance().getCurUserInfo();
        // Only a logged-in user who is not a sid user gets the web page; everyone else goes to
        // login and phone binding.
        if (user != null && !user.isSidUser()) {
            Message wqMsg = new Message();
            wqMsg.title = "我的礼物券";
            wqMsg.url = WaquAPI.getInstance().LIVE_GIFT_TICKET;
            wqMsg.refer = "gift_ticket";
            wqMsg.source = "plive";
            // Passes the user id with a prefix, e.g. uid 42 becomes "uid!42".
            wqMsg.info = "uid!" + user.uid;
            CommonWebviewActivity.invoke(getContext(), wqMsg);
        } else {
            // The cast needs the host Context to be an AvLiveActivity; any other host throws
            // ClassCastException.
            AvLiveActivity activity = (AvLiveActivity) getContext();
            LiveUtil.loginAndBindPhone(activity, 0, "plive", activity.getLive(), activity.getString(R.string.login_tip_game), "ticket", "live_inside");
        }
    }

    @Override
    public void onItemClick(View parent, View view, int position) {
        // Every row opens the same page, whatever its position.
        gotoActionWeb();
    }


    /**
     * Builds one row per ticket from the list that the enclosing view edits directly.
     */
    private class GiftTicketAdapter extends AbsListAdapter<GiftTicket> {
        public GiftTicketAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // step1 New View
            if (convertView == null) {
                // A new row is inflated with no parent only when no recycled view is given;
                // recycled rows are filled again below.
                convertView = View.inflate(mContext, R.layout.list_item_gift_ticket_view, null);
                convertView.setVisibility(VISIBLE);
            }
            // step2 Set Data
            TextView name = (TextView) convertView.findViewById(R.id.tv_gift_ticket_name);
            TextView count = (TextView) convertView.findViewById(R.id.tv_gift_ticket_count);
            // Reads the live list, so num changes made by consume or callback appear after
            // notifyDataChanged.
            GiftTicket giftTicket = getList().get(position);
            name.setText(String.valueOf(giftTicket.wadiamond));
            count.setText(String.format("x%1$s", giftTicket.num));

            return convertView;
        }
    }

}
