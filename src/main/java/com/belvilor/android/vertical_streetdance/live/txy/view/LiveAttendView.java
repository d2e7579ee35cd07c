/*
 * Top bar of a live room that shows the gift total, the online viewer count and a row of room
 * members. Taps on the two counts are passed to a listener that opens the matching list. setLive
 * is the main entry: it stores the live, fills the gift counter and online count, and loads member
 * page 1 for the live's chatroom. The gift counter shows coins or diamonds depending on
 * live.receiveWacoin. updateWabiCount only raises the counter, and addWaCoinCount adds one to it.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.content.UserFaceContent;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.view.GroupMemberListView;
import com.belvilor.android.vertical_streetdance.live.txy.fragment.LiveHallShowFragment;

/**
 *   收礼物及观看人数TopView
 *
 */
public class LiveAttendView extends RelativeLayout implements View.OnClickListener{

    private GroupMemberListView mGroupMemberLv;
    private TextView mLiveOnlineCount;
    public TextView mLiveWbCount;
    /**
     * Holds the last value passed to updateOnlineCount; getOnlineCount reports one less than this.
     */
    private int mOnlineCount;
    private Live mLive;
    private LiveHallShowFragment.ShowOnlineTopFragmentListener mListener;

    public LiveAttendView(Context context) {
        super(context);
        init();
    }

    public LiveAttendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveAttendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_attend_view, this);
        mLiveOnlineCount = (TextView)findViewById(R.id.tv_online_count);
        mLiveWbCount = (TextView)findViewById(R.id.tv_live_wacoin);
        mGroupMemberLv = (GroupMemberListView)findViewById(R.id.glv_members);
        mLiveWbCount.setOnClickListener(this);
        mLiveOnlineCount.setOnClickListener(this);
    }

    public void setLive(Live live) {
        // Needs both the live and its anchor; if either is missing, nothing changes.
        if(live == null || live.anchor == null) {
            return;
        }
        this.mLive = live;
        setReceiveTypeView(live, null);
        updateOnlineCount(live.onlineCount);
        mGroupMemberLv.setChatRoomId(mLive.chatroomId);
        mGroupMemberLv.loadData(1);
    }

    /**
     * Sets the counter text to 0 and picks the coin or diamond icon. It then raises the counter to
     * the total from imExtUserInfo when that is given, and otherwise to the total from the live.
     * Because the text starts at 0, a negative total leaves it showing 0.
     */
    public void setReceiveTypeView(Live live, ImExtUserInfo imExtUserInfo) {
        if(live == null) {
            return;
        }
        this.mLive = live;
        if(live.receiveWacoin) {
            mLiveWbCount.setText("0");
            mLiveWbCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_waqucoin, 0, 0, 0);
            if(imExtUserInfo == null) {
                updateWabiCount(live.wacoinAmount);
            } else {
                updateWabiCount(imExtUserInfo.wabiCount);
            }
        } else {
            mLiveWbCount.setText("0");
            mLiveWbCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_diamond, 0, 0, 0);
            if(imExtUserInfo == null) {
                updateWabiCount(live.wadiamondAmount);
            } else {
                updateWabiCount(imExtUserInfo.wadiamondTotalCount);
            }
        }
    }

    /**
     * 礼物榜及在线用户回调
     */
    public void setCallBack(LiveHallShowFragment.ShowOnlineTopFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Counts only in coin mode. It parses the current text, so that text must be a plain decimal
     * number, and a live must already be stored by setLive or setReceiveTypeView.
     */
    public void addWaCoinCount() {
        if(mLive.receiveWacoin) {
            String curWaCoin = mLiveWbCount.getText().toString();
            if (StringUtil.isNotNull(curWaCoin)) {
                long curCount = Long.parseLong(curWaCoin);
                curCount += 1;
                mLiveWbCount.setText(String.valueOf(curCount));
            }
        }
    }

    /**
     * Shows count only if it is greater than the displayed value and returns the increase;
     * otherwise it leaves the text unchanged and returns -1. Example: with 120 displayed, 150
     * shows 150 and returns 30, while 100 returns -1. With empty text it shows count clamped at 0
     * and returns count unclamped.
     */
    public long updateWabiCount(long count) {
        if(StringUtil.isNull(mLiveWbCount.getText().toString())){
            mLiveWbCount.setText(String.valueOf(count >= 0 ? count : 0));
        } else {
            long curCount = Long.parseLong(mLiveWbCount.getText().toString());
            if(count > curCount) {
                mLiveWbCount.setText(String.valueOf(count));
                return count - curCount;
            } else {
                return -1;
            }
        }
        return count;
    }

    /**
     * Follows the same rule as updateWabiCount and writes to the same counter view.
     */
    public long updateWaDiamond(long count) {
        if(StringUtil.isNull(mLiveWbCount.getText().toString())){
            mLiveWbCount.setText(String.valueOf(count >= 0 ? count : 0));
        } else {
            long curCount = Long.parseLong(mLiveWbCount.getText().toString());
            if(count > curCount) {
                mLiveWbCount.setText(String.valueOf(count));
                return count - curCount;
            } else {
                return -1;
            }
        }
        return count;
    }


    public void updateOnlineCount(int count) {
        mOnlineCount = count;
        // A zero or negative count hides the label instead of showing a zero.
        if(count <= 0) {
            mLiveOnlineCount.setVisibility(GONE);
        } else {
            mLiveOnlineCount.setVisibility(VISIBLE);
            mLiveOnlineCount.setText(CommonUtil.getFilterCount(count) + "在线");
        }
    }

    public int getOnlineCount() {
        //人数除去房主
        return mOnlineCount - 1;
    }

    /**
     * 刷新观看直播间的用户
     * @param content
     */
    public void refreshGroupMember(UserFaceContent content) {
        mGroupMemberLv.onRefreshData(content);
    }

    @Override
    public void onClick(View v) {
        // Opens the diamond ranking only when a live is known and it does not receive coins; with
        // no live set, it opens the coin ranking.
        if(v == mLiveWbCount) {
            if(mListener != null) {
                if(mLive != null && !mLive.receiveWacoin) {
                    mListener.show("top_wadiamond");
                } else {
                    mListener.show("top_wacoin");
                }
            }
        } else if(v == mLiveOnlineCount){
            // The online list needs a chatroom id, so this tap is ignored until a live that has
            // one is set.
            if(mLive != null && StringUtil.isNotNull(mLive.chatroomId) && mListener != null) {
                mListener.show("online");
            }
        }
    }
}
