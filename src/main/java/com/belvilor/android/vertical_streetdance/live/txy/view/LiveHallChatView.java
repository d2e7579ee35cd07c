/*
 * Builds the bottom control and chat-hall layer of the live room screen, and must be hosted by an
 * AvLiveActivity because initView casts the context to one. Incoming IM messages flow through
 * addChatRoomMsg into the adapter list, which is capped and auto-scrolled unless the user is
 * reading older rows. Coin gifting is optimistic: taps and timer-driven long presses add to a
 * pending count and lower the shown balance right away. A 2 s debounced handler message then
 * submits the sum through submitWaCoin, which refunds the display and stored balance on failure.
 * One Handler serves both the coin submission and the delayed scroll-back messages, and they share
 * the pending-count and scroll-state fields.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.im.adapter.ChatHallMessageAdapter;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.view.MessageTipsView;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.pay.ui.PayActivity;
import com.belvilor.android.vertical_streetdance.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.ShareActivity;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;
import com.belvilor.android.vertical_streetdance.waqushow.util.LiveWaquShowHelper;

import java.util.Timer;
import java.util.TimerTask;

public class LiveHallChatView extends LinearLayout implements View.OnClickListener, AbsListView.OnScrollListener, LiveControlMenuView.OnMenuClick {
	
	/**
	 * Callback the adapter uses to report that a chat row at a ListView position was chosen for a
	 * reply.
	 */
	public interface LiveChatViewReplayListener {
	    public void replay(int position);
	}
	
	
    private ImageView mChatEnterBtn;
    private ImageView mDiamondEnterBtn;
    private ImageView mShareAvBtn;
    private TextView mShareTipCountTv;
    private ImageView mShareTipsIv;
    private MessageTipsView mImChatEnterView;
    private ImageView mGiftBagView;
    private ImageButton mFlashCameraBtn;
    private ImageButton mSwitchCameraBtn;
    private ImageButton mSwitchScreenBtn;
    private ImageButton mWabiCoinBtn;
    private FrameLayout mBuyWaCoinLayout;
    private ImageView mPayTurnIv;
    private ImageView mAnchorTaskIv;
    private ImageView mMicSettingIv;
    private RelativeLayout mBottomEnterLayout;
    private LinearLayout mWacoinRateLayout;
    private TextView mWacoinRateTv;
    private LinearLayout mQavActionLayout;
    private TextView mTotalWaCoinTv;
    private ListView mListView;
    private Animation mWaCoinAnimate;
	private OnViewTouchListener mOnViewTouchListener;
    /**
     * Repeat timer for a long press on the coin button, created in takeSendCount and cancelled in
     * OnViewTouchListener.sendWaCoin.
     */
    private Timer mTimer;
    /**
     * Set on release after a long press so that timer ticks still queued no longer post donation
     * messages.
     */
    private boolean isSendStop;
    private boolean isLiveCreater;
    private boolean showGiftBagView;
    private boolean ableFlash;
    /**
     * Set when the live stops taking coins while a donation is pending, so the following release
     * event does not send again.
     */
    private boolean forceSendFlag;

    /**
     * Long-press tick period in ms and coins added per tick; setSendWaCoinParam keeps them at 10
     * and 1 or higher.
     */
    private int mWacoinSendInterval = 10;
    private float mWacoinSendPerCount = 1;
    
    /**
     * Pending, not yet submitted donation: the float accumulates fractional per-tick amounts and
     * the int is its truncated value that is shown and sent.
     */
    private int curDonateWbCount = 0;
    private float curDonateWbFloatCount = 0;
    /**
     * Balance snapshot taken when a gift sequence starts; the shown balance is this minus the
     * pending count.
     */
    private int totalWaCount = 0;
    
    private Live mLive;
    private LiveControlMenuView mLiveControlMenuView;
    private boolean isHaveMic;
    private AvLiveActivity mLiveActivity;
    private ChatHallMessageAdapter mAdapter;

    private String mPayTurnWapUrl;
    private String mAnchorTaskUrl;
    //支付弹框
    private LiveExistDialog mPayDialog;
	
    @TargetApi(11)
    public LiveHallChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public LiveHallChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveHallChatView(Context context) {
        super(context);
        initView();
    }
    
    /**
     * Clamps both inputs, so (5, 0.5) becomes an interval of 10 ms and 1 coin per tick, while
     * (200, 2.5) is kept as given.
     */
    public void setSendWaCoinParam (int intervalMS, float preCount) {
    	mWacoinSendInterval = intervalMS < 10 ? 10 : intervalMS;
    	mWacoinSendPerCount = preCount < 1 ? 1 : preCount;
    }

    private void initView() {
    	// The cast throws ClassCastException if the view is inflated under any other context type.
    	mLiveActivity = (AvLiveActivity) getContext();
        LayoutInflater.from(mLiveActivity).inflate(R.layout.live_hall_chat_view, this);
        
        mBottomEnterLayout = (RelativeLayout) findViewById(R.id.llayout_gift_enter);
        mChatEnterBtn = (ImageView) findViewById(R.id.imgbtn_live_chat);
        mDiamondEnterBtn = (ImageView) findViewById(R.id.imgbtn_live_diamond);
        mShareAvBtn = (ImageView) findViewById(R.id.qav_topbar_share);
        mShareTipCountTv = (TextView) findViewById(R.id.tv_share_tips_count);
        mShareTipsIv = (ImageView) findViewById(R.id.iv_share_tips);
       
        mQavActionLayout = (LinearLayout) findViewById(R.id.qav_action);
        mFlashCameraBtn = (ImageButton) findViewById(R.id.qav_action_flash);
        mSwitchCameraBtn = (ImageButton) findViewById(R.id.qav_action_switchcamera);
        mWabiCoinBtn = (ImageButton) findViewById(R.id.qav_action_wabicoin);
        mSwitchScreenBtn = (ImageButton) findViewById(R.id.qav_action_switch_screen);
        mWacoinRateLayout = (LinearLayout) findViewById(R.id.llayout_wacoin_rate);
        mWacoinRateTv = (TextView) findViewById(R.id.tv_wacoin_rate);
        mTotalWaCoinTv = (TextView) findViewById(R.id.tv_total_wacoin);
        
        mPayTurnIv = (ImageView) findViewById(R.id.iv_pay_turn);
        mMicSettingIv = (ImageView) findViewById(R.id.iv_seat_setting);
        mGiftBagView = (ImageView) findViewById(R.id.qav_gift_bag);
        mAnchorTaskIv = (ImageView) findViewById(R.id.iv_anchor_task);
        mBuyWaCoinLayout = (FrameLayout) findViewById(R.id.flayout_buy_wacoin);
        mImChatEnterView = (MessageTipsView) findViewById(R.id.layer_im_chat_enter);
        	
        mListView = (ListView) findViewById(R.id.lv_chat_hall);
	    // Normal transcript mode keeps the list at the bottom when data changes only while the
	    // last row is already visible.
	    mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
 	   
    	// The fading edge is left off for the one device model named in this check.
    	if(!Build.MODEL.equals("Meitu M4s")) {
    		mListView.setVerticalFadingEdgeEnabled(true);
    	}
        
        LiveChatViewReplayListener mListener = new LiveChatViewReplayListener() {
			@Override
			public void replay(int position) {
				try {
					if (canSendChatMessage()) {
						// Subtracts the header count to turn the ListView position into an index
						// in the adapter's list; a bad index throws and is only logged below.
						ChatMsgInfo chatMsgInfo = mAdapter.getList().get(position - mListView.getHeaderViewsCount());
						if (chatMsgInfo != null) {
							// Only rows holding a text element open the reply input; other row
							// types do nothing here.
							if (null != chatMsgInfo.getElem() && chatMsgInfo.getElem().getType() == TIMElemType.Text) {
								mLiveActivity.getLiveInputHelper().replyComment(chatMsgInfo);
							} else if(chatMsgInfo.getIMUserInfo().broker != null) {
							}
						}
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		};
	   
	   mAdapter = new ChatHallMessageAdapter(mLiveActivity, mListener, mLiveActivity.getRefer());
	   mListView.setAdapter(mAdapter);
       mAdapter.setLive(mLiveActivity.getLive());
        
        mWaCoinAnimate = AnimationUtils.loadAnimation(mLiveActivity, R.anim.scale_small_to_big);
        initChatEnterBtn();
        
        // Shows the balance last stored in preferences until a newer value arrives.
        updateMyWaCoin(PrefsUtil.getCommonIntPrefs("sp_total_wacoin", 0));
        setListener();
        setWaCoinTouch();
    }
    
	/**
     * 初始化分享直播数量
     */
    private void initRestShareLiveCount() {
    	mShareTipCountTv.setVisibility(View.GONE);
    	mShareTipsIv.setVisibility(View.GONE);
	}
    

    private void initChatEnterBtn() {
    	// The anchor sees a function-menu icon, while a viewer sees a reminder icon until
    	// canSendChatMessage clears the first-click flag.
    	if(Session.getInstance().getCurUserInfo() != null && Session.getInstance().getCurUserInfo().isLiveCreater) {
	       	mChatEnterBtn.setImageResource(R.drawable.ic_anchor_function);
    	} else {
    		if(PrefsUtil.getCommonBooleanPrefs("flag_first_click_msg", true)) {
    			mChatEnterBtn.setImageResource(R.drawable.live_message_remind);
    		} else {
    			mChatEnterBtn.setImageResource(R.drawable.live_ic_message);
    		}
    	}
    }
    
    /**
     * Only records whether mic seats exist; the value is read when the anchor menu opens in
     * onClick.
     */
    public void initMicControl(boolean isHaveMic) {
    	if(mLiveActivity == null || mLiveActivity.isFinishing()) {
    		return;
    	}
    	this.isHaveMic = isHaveMic;
    }
    
    public void initButtonView(LiveUserInfoContent liveUserInfoContent) {
    	// Returns without touching the stored URLs when the content, its live or its anchor is
    	// missing.
    	if(liveUserInfoContent == null || liveUserInfoContent.live == null ||liveUserInfoContent.live.anchor == null) {
    		return;
    	}
    	mPayTurnWapUrl = liveUserInfoContent.payZhuanpanUrl;
    	mAnchorTaskUrl = liveUserInfoContent.wacoinTaskUrl;
    	initButtonView();
    }
    
    public void initButtonView(){
    	//主播或者普通观众
    	UserInfo userinfo = Session.getInstance().getCurUserInfo();
    	// The pay-turn entry needs a URL, a known user who is not the anchor, and user level 2 or
    	// more.
    	if (StringUtil.isNull(mPayTurnWapUrl) || userinfo == null
    			|| userinfo.isLiveCreater || userinfo.level < 2) {
    		mPayTurnIv.setVisibility(View.GONE);
    	}else {
    		mPayTurnIv.setVisibility(View.VISIBLE);
    	}
    	// The task entry is shown only to the anchor and only when a task URL exists.
    	if (StringUtil.isNotNull(mAnchorTaskUrl) && userinfo != null
    			&& userinfo.isLiveCreater) {
    		mAnchorTaskIv.setVisibility(View.VISIBLE);
    	}else {
    		mAnchorTaskIv.setVisibility(View.GONE);
    	}
    	
    }

    private void setListener() {
    	mMicSettingIv.setOnClickListener(this);
    	mPayTurnIv.setOnClickListener(this);
    	mAnchorTaskIv.setOnClickListener(this);
    	mFlashCameraBtn.setOnClickListener(this);
    	mSwitchCameraBtn.setOnClickListener(this);
    	mSwitchScreenBtn.setOnClickListener(this);
    	mBuyWaCoinLayout.setOnClickListener(this);
    	mImChatEnterView.setOnClickListener(this);
    	mGiftBagView.setOnClickListener(this);
        mChatEnterBtn.setOnClickListener(this);
        mDiamondEnterBtn.setOnClickListener(this);
        mShareAvBtn.setOnClickListener(this);
        mShareTipsIv.setOnClickListener(this);
        mListView.setOnScrollListener(this);
    }
    
    public void changeWaCoinReward(double rat) {
    	Live live = mLiveActivity.getLive();
    	// The rate badge appears only for a logged-in viewer, in a live that takes coins, with a
    	// rate above 1.
    	if (live == null) {
    		mWacoinRateLayout.setVisibility(View.GONE);
		} else if (Session.getInstance().getCurUserInfo() != null 
				&& !Session.getInstance().getCurUserInfo().isLiveCreater
				&& live.receiveWacoin && rat > 1) {
			mWacoinRateLayout.setVisibility(View.VISIBLE);
			// Converts the rate to a percentage, so 1.5 shows "150%"; the small epsilon lifts a
			// product just below a whole number, such as 114.999…, to 115 before the int cast
			// truncates it.
			mWacoinRateTv.setText(String.valueOf((int) (rat * 100 + 1e-5)) + "%");
		} else {
			mWacoinRateLayout.setVisibility(View.GONE);
		}
    }
    
    private void setWaCoinTouch() {
    	// The touch handler is attached once during init, and only if the user is not forbidden at
    	// that moment.
    	if(!mLiveActivity.isForbidden(true)) {
    		if(mOnViewTouchListener == null) {
    			mOnViewTouchListener = new OnViewTouchListener();
    		}
    		mWabiCoinBtn.setOnTouchListener(mOnViewTouchListener);
    	}
    }
    
    /**
     * With coins pending, runs the release path of the touch listener, which stops the repeat
     * timer; the queued 2 s submit message still carries the count to the server.
     */
    public void sendPrePkWabi() {
    	if(curDonateWbCount > 0 && mOnViewTouchListener != null) {
    		mOnViewTouchListener.sendWaCoin();
    	}
    }
    
    public void waCoinOnclick() {
    	// A zero shown balance opens the recharge dialog instead of gifting; the single dialog
    	// instance is reused and dismissed first if it is still showing.
    	if(getCurWaCoin() <= 0) {
    		if(mLiveActivity == null || mLiveActivity.isFinishing()) {
    			return;
    		}
    		if(mPayDialog == null) {
    			mPayDialog = new LiveExistDialog(mLiveActivity);
    		} else if(mPayDialog.isShowing()){
    			mPayDialog.dismiss();
    		}
    		Analytics.getInstance().event("chipps", "refer:recharge_dia_wb", "source:" + mLiveActivity.getSourceRefer());
    		mPayDialog.showDialog(-1, "您的蛙币已用完,可充值购买", "去充值", "暂不购买", new LiveExistDialog.LiveDialogListener() {
				
				@Override
				public void posListener() {
					if(mLiveActivity != null && !mLiveActivity.isFinishing()) {
		    			mPayDialog.dismiss();
		    		}
		    		PayActivity.invoke(mLiveActivity, "wacoin", mLiveActivity.getRefer() + "_wb", 138);
		    		Analytics.getInstance().event("btncli", "refer:recharge_dia_wb", "type:recharge", "source:" + mLiveActivity.getSourceRefer());
				}
				
				@Override
				public void cancleListener() {
					if(mLiveActivity == null || mLiveActivity.isFinishing()) {
		    			return;
		    		}
		    		mPayDialog.dismiss();
				}
			});
    	} else {
    		donateWaCoin(false);
    	}
    }
    
    public void notifyChatDataChanged() {
    	if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Returns the wrapped message, or null when the message holds any element type other than
     * text, sound, custom or group-system; in that case the list is not changed.
     */
    public ChatMsgInfo addChatRoomMsg (TIMMessage msg) {
    	ChatMsgInfo msgInfo = new ChatMsgInfo();
    	msgInfo.setMessage(msg);
    	boolean isSupportMsg = true;
    	boolean needDelayScroll = false;
    	// When several elements share a kind, the last one read replaces the earlier one in the
    	// wrapper.
    	for (int j = 0; j < msg.getElementCount(); ++j) {
    		TIMElem elem = msg.getElement(j);
    		if (TIMElemType.Custom == elem.getType()) {
    			msgInfo.setExtElem(elem);
    		} else if (TIMElemType.Text == elem.getType()) {
    			msgInfo.setElem(elem);
    		} else if (TIMElemType.GroupSystem == elem.getType()) {
    	          msgInfo.setExtElem(elem);
            } else if (TIMElemType.Sound == elem.getType()) {
                // Sound rows scroll after a delay so the row can lay out before the jump.
                needDelayScroll = true;
                msgInfo.setElem(elem);
            } else {
    			isSupportMsg = false; 
    		}
    	}
  
    	if (isSupportMsg) {
    		// Once the list holds more than 500 entries, the oldest is dropped before each new
    		// message, which keeps it near 501 rows.
    		if (mAdapter.getList().size() > 500) {
    			mAdapter.getList().remove(0);
    		}
    		
    		//连续的进入聊天室消息合并为一条
    		ChatMsgInfo lastMsgInfo;
    		// A run of enter-room notices collapses into one row whose user info is overwritten by
    		// each newer notice, so only the latest arrival is shown.
    		if(isEnterRoom(msgInfo) && mAdapter.getList().size() > 0) {
    			lastMsgInfo = mAdapter.getList().get(mAdapter.getList().size() - 1);
    			if(isEnterRoom(lastMsgInfo)) {
    				lastMsgInfo.setExtUserInfo(msgInfo.getIMUserInfo());
    			} else {
    				mAdapter.getList().add(msgInfo);
    			}
    		} else {
    			mAdapter.getList().add(msgInfo);
    		}
    		
    		mAdapter.notifyDataSetChanged();
    		
    		// Follows new messages only when the user is not scrolling or is already at the last
    		// row, so someone reading older lines is not pulled down.
    		if (mAdapter.getCount() > 1) {
                if (!isScroll || isScrollEnd) {
                    setSelection(needDelayScroll);
                }
    		}
    	} else {
    		msgInfo = null;
    	}
    	return msgInfo;
    }

    /**
     * Jumps to the last row and then smooth-scrolls to it, either at once or 200 ms later for
     * sound messages.
     */
    private void setSelection(boolean needDelayScroll) {
        if(needDelayScroll){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mAdapter.getCount() - 1);
                    mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
                }
            },200);
        }else {
            mListView.setSelection(mAdapter.getCount() - 1);
            mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
        }
    }
    
    private boolean isEnterRoom(ChatMsgInfo msgInfo) {
		return msgInfo != null && msgInfo.getIMUserInfo() != null && "enter".equals(msgInfo.getIMUserInfo().type);
    }

    /**
     * needUpdate reloads the stored total and shows it; otherwise the grant of count coins is
     * merged into the running state.
     */
    public void addWaCoinBySystem(boolean needUpdate, int count) {
    	if(needUpdate) {
    		totalWaCount = PrefsUtil.getCommonIntPrefs("sp_total_wacoin", 0);
    		updateMyWaCoin(totalWaCount);
    	} else {
    		int curWaCoin = getCurWaCoin();
    		// With coins pending, the shown value becomes stored total minus pending, floored at
    		// 0: stored 50 and pending 3 show 47. With nothing pending, count is simply added to
    		// the shown value.
    		if(curDonateWbCount != 0) {
    			curWaCoin = PrefsUtil.getCommonIntPrefs("sp_total_wacoin", 0) - curDonateWbCount;
    			if (curWaCoin < 0) {
    				curWaCoin = 0;
				}
            } else {
            	curWaCoin = curWaCoin + count;
            }
    		// Raising the snapshot keeps donateWaCoin's check that the snapshot covers the shown
    		// balance true after a grant.
    		totalWaCount = totalWaCount + count;
    		mTotalWaCoinTv.setText(String.valueOf(curWaCoin));
            mWabiCoinBtn.setBackgroundResource(R.drawable.ic_big_wacoin);
            // The star animation runs only when the coin button is on screen.
            if(mWabiCoinBtn.getVisibility() == View.VISIBLE) {
            	mLiveActivity.startWaCoinStarAnimate();
            }
    	}
    }	
    
    
    /**
     * Submits pending coins at once; the delayed submit message left in the queue later finds the
     * count reset to 0, which submitWaCoin ignores.
     */
    public void clearWbCoinCache() {
    	if(curDonateWbCount != 0) {
        	mSendWaCoinHandler.sendEmptyMessage(SEND_WACOIN_SERVER);
        }
    }
    
    @Override
	public void onClick(View v) {
    	if(v == mSwitchCameraBtn) {
    		mLiveActivity.onSwitchCamera();
		} else if(v == mFlashCameraBtn) {
			mLiveActivity.enableFlashMode();
		} else if(v == mSwitchScreenBtn) {
			mLiveActivity.switchViewPagerItem(0);
		} else if (v == mBuyWaCoinLayout) {
			// The pay screen opens only when LiveUtil.canBuy returns false.
			if(!LiveUtil.canBuy(mLiveActivity, 0, mLiveActivity.getRefer() + "_wb", mLiveActivity.getLive(), 
					mLiveActivity.getString(R.string.login_tip_recharge_wacoin), "recharge", "live_inside", "wacoin")) {
				PayActivity.invoke(mLiveActivity, "wacoin", mLiveActivity.getRefer() + "_wb", 138);
			}
		} else if (v == mChatEnterBtn) {
			// When the live_inside preference is set, a logged-in user with no bound mobile is
			// sent to identification and the chat action stops there.
			if (StringUtil.isNotNull(PrefsUtil.getCommonStringPrefs("live_inside", ""))) {
				UserInfo userInfo = Session.getInstance().getCurUserInfo();
				if (Session.getInstance().isLogined() && userInfo != null && StringUtil.isNull(userInfo.bindMobile)) {
					PgcUserIdentiActivity.invoke(PgcUserIdentiActivity.USER_SETTING_IDENTIFICATION, mLiveActivity);
					return;
				}
			}
			if (Session.getInstance().getCurUserInfo() != null
					&& Session.getInstance().getCurUserInfo().isLiveCreater) {
				Analytics.getInstance().event("btncli", "type:anchor_menu");
				// The anchor menu is created once and reused, and its mic entry is refreshed from
				// isHaveMic on each open.
				if(mLiveControlMenuView == null) {
					mLiveControlMenuView = new LiveControlMenuView(mLiveActivity);
				}
				mLiveControlMenuView.showMicMenu(isHaveMic);
				mLiveControlMenuView.setOnMenuClickListener(this);
				mLiveControlMenuView.showView();
			} else {
				onMessageMenuClick();
			}
		}
		else if (v == mDiamondEnterBtn) {
			if(!mLiveActivity.isForbidden(true)) {
				mLiveActivity.getLiveGiftHelper().showGiftBoardView("default");
				Analytics.getInstance().event("btncli", "type:gift", "source:" + mLiveActivity.getSourceRefer());
        	}
		} else if (v == mShareAvBtn || v == mShareTipsIv) {
			mShareTipsIv.setVisibility(View.GONE);
			ShareActivity.invoke(mLiveActivity, mLiveActivity.getLive(), mLiveActivity.getRefer(), "", ShareActivity.SHARE_LIVE_TYPE);
		} else if (v == mPayTurnIv) {//转盘
			Analytics.getInstance().event("btncli", "type:zhuanpan");
			// Logged-out users are sent to login; logged-in users see the game view only if a URL
			// was supplied.
			if (Session.getInstance().isLogined()) {
				if (StringUtil.isNotNull(mPayTurnWapUrl)) {
					mLiveActivity.getLiveGameHelper().showGameView("turn", mPayTurnWapUrl);
				}
			} else {
				LoginControllerActivity.invoke(mLiveActivity, 0, mLiveActivity.getRefer(), mLive, mLiveActivity.getString(R.string.login_tip_start_live), "turn");
			}
		} else if (v == mAnchorTaskIv) {//主播做任务
			Analytics.getInstance().event("btncli", "type:open_task");
			if (StringUtil.isNotNull(mAnchorTaskUrl)) {
				mLiveActivity.getLiveGameHelper().showGameView("anchor_task", mAnchorTaskUrl);
			}
		} else if (v == mMicSettingIv) {//麦位设置
			mLiveActivity.getLiveOnMicHelper().showSettingView();
		} else if (v == mImChatEnterView) {
			// The conversation view opens only when LiveUtil.loginAndBindPhone returns false.
			if (!LiveUtil.loginAndBindPhone(mLiveActivity, 0, mLiveActivity.getRefer(), mLive, mLiveActivity.getString(R.string.login_tip_start_live), "chat", "live_inside")) {
				mLiveActivity.getConversationHelper().showLiveConversationView();
			}
		} else if (v == mGiftBagView) {
			Analytics.getInstance().event("btncli", "gift_pkg");
			mLiveActivity.getLiveGiftBagHelper().showLiveRedPackView();
		}
    }
    
    /**
     * true hides the camera or coin controls and the action bar and raises the soft keyboard;
     * false restores them by role and closes the voice view.
     */
    public void updateChatMsgLayout(boolean show) {
		if (show) {
			if (isLiveCreater) {
				mFlashCameraBtn.setVisibility(View.GONE);
				mSwitchCameraBtn.setVisibility(View.GONE);
			} else {
				mWabiCoinBtn.setVisibility(View.GONE);
				mBuyWaCoinLayout.setVisibility(View.GONE);
			}
			mQavActionLayout.setVisibility(View.GONE);
			mLiveActivity.getWaquShowHelper().hideDefaultWaquShow(LiveWaquShowHelper.TYPE_LAYER_SOFT_INPUT, null);
			mLiveActivity.getLiveInputHelper().updateNoticeBtnStatus();
			mLiveActivity.getLiveInputHelper().showSoftInput();
		} else {
			if (isLiveCreater) {
				mFlashCameraBtn.setVisibility(ableFlash ? View.VISIBLE : View.GONE);
				mSwitchCameraBtn.setVisibility(View.VISIBLE);
			} else {
				// A viewer gets the coin controls back only when the current live takes coins.
				if(mLive != null && mLive.receiveWacoin) {
					mWabiCoinBtn.setVisibility(View.VISIBLE);
					mBuyWaCoinLayout.setVisibility(View.VISIBLE);
				}
			}
			mQavActionLayout.setVisibility(View.VISIBLE);

			mLiveActivity.getLiveInputHelper().hideVoiceView();
			mLiveActivity.getWaquShowHelper().showDefaultWaquShow(LiveWaquShowHelper.TYPE_LAYER_SOFT_INPUT, null);
		}
	}
    
    public void showImEntrance() {
	}
	
    /**
     * Posts a WA_COIN_TOUCH message after 100 ms and then every mWacoinSendInterval ms from the
     * timer thread, so the donation itself runs on the handler's thread.
     */
    private void takeSendCount() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (mSendWaCoinHandler != null && !isSendStop) {
					mSendWaCoinHandler.sendEmptyMessage(WA_COIN_TOUCH);
				}
			}
		}, 100, mWacoinSendInterval);
	} 
    
    /**
     * Distinct what codes for the one shared handler: submit the pending coins, scroll back to the
     * bottom, and a long-press tick.
     */
    private static final int SEND_WACOIN_SERVER = 1;
    private static final int SCROLL_TO_BOTTOM = 2;
    private static final int WA_COIN_TOUCH = 1001;
    /**
     * Adds to the pending count only while the shown balance is positive and the snapshot covers
     * it; otherwise nothing happens.
     */
    private void donateWaCoin(boolean isFrequentClick) {
    	int curWaCoinCount = getCurWaCoin();
        if(curWaCoinCount > 0 && totalWaCount >= curWaCoinCount) {
        	if(isFrequentClick){ //长按模式            			
				// A tick adds the per-tick amount, or only what remains when less is left. With
				// snapshot 20 and 1.5 per tick the float goes 1.5, 3.0, 4.5, sending 1, 3, 4 and
				// showing 19, 17, 16.
				if(curWaCoinCount < mWacoinSendPerCount) {
					curDonateWbFloatCount += curWaCoinCount;
				} else {
					curDonateWbFloatCount += mWacoinSendPerCount;
				}
        	} else {
        		curDonateWbFloatCount ++;
        	}
        	curDonateWbCount = (int) curDonateWbFloatCount;
        	curWaCoinCount = totalWaCount - curDonateWbCount;
        	// 只有点击蛙币, 才显示动画效果
        	if(!isFrequentClick) {
            	mWabiCoinBtn.clearAnimation();
        		mWabiCoinBtn.startAnimation(mWaCoinAnimate);
        	}
        	// Each gift restarts the 2 s delay, so a burst of taps or ticks ends in one summed
        	// submission 2 s after the last one.
        	mSendWaCoinHandler.removeMessages(SEND_WACOIN_SERVER);
        	mSendWaCoinHandler.sendEmptyMessageDelayed(SEND_WACOIN_SERVER, 2000L);
            updateMyWaCoin(curWaCoinCount);
            // The activity receives the running pending total, not the increment.
            mLiveActivity.sendWaCoin(curDonateWbCount, isFrequentClick);
        }
	}
    
    /**
     * Parses the shown balance, falling back to the stored total when the text is empty; every
     * write of that text in this class is String.valueOf of an int.
     */
    private int getCurWaCoin(){
    	String curWaCoinStr = mTotalWaCoinTv.getText().toString();
		if (StringUtil.isNull(curWaCoinStr)) {
			curWaCoinStr = String.valueOf(PrefsUtil.getCommonIntPrefs("sp_total_wacoin", 0));
        }
		return Integer.valueOf(curWaCoinStr);
    }

    public void updateMyWaCoin(int num) {
    	// A logged-out guest with guest info always shows the guest's own coin count instead of
    	// num.
    	if(!Session.getInstance().isLogined() && GuestInfoManager.getInstance().getGuestInfo() != null) {
    		num = GuestInfoManager.getInstance().getGuestInfo().wacoin;
    	}
    	// Negative values show as 0, and the gray icon marks a balance of 0 or less.
    	mTotalWaCoinTv.setText(String.valueOf(num < 0 ? 0 : num));
		mWabiCoinBtn.setBackgroundResource(num > 0 ? R.drawable.ic_big_wacoin : R.drawable.ic_big_wacoin_gray);
    }
    
    private void submitWaCoin(final int wbCount) {
    	// Zero or negative counts are skipped, so a submit after the pending count was reset sends
    	// nothing.
    	if(wbCount > 0) {
    		new GsonRequestWrapper<ResultInfoContent>() {

				@Override
				protected String generalUrl() {
					return WaquAPI.getInstance().LIVE_DONATE;
				}

				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> params = new ArrayMap<String, String>();
					// Reads mLive, so setLive must have run before any submission.
					params.put("lsid", mLive.lsid);
					params.put("type", "wabi");
					params.put("num", String.valueOf(wbCount));
					PostParams.generalPubParams(params);
					return params;
				}

				@Override
				protected boolean needRetry() {
					return false;
				}

				@Override
				protected void onAuthFailure(int errorCode) {
					LogUtil.d("-----> submitWaCoin, onAuthFailure(), status : " + errorCode);
				}

				@Override
				protected int getTimeOutMs() {
					return 20 * 1000;
				}

				@Override
				protected void onError(int status, VolleyError error) {
					LogUtil.d("-----> submitWaCoin, onError(), status : " + status + ", error : " + error);
					// The coins were already taken off the display, so failure adds wbCount back
					// to both the stored total and the shown value.
					PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", getCurWaCoin() + wbCount);
					updateMyWaCoin(getCurWaCoin() + wbCount);
					CommonUtil.showToast("蛙币赠送失败,请重试!");
				}

				@Override
				protected void onSuccess(ResultInfoContent resultInfoContent) {
					if(resultInfoContent != null) {
						if(resultInfoContent.success) {
							if (resultInfoContent.imMsg != null) {
								mLiveActivity.updateAnchorProperty(resultInfoContent.imMsg);
							}
							// A coin rain plays only when the response carries an IM message of
							// type wabi_fall and the SDK level check passes.
							if(resultInfoContent.imMsg != null && SdkLevelUtil.isHoneycombOrLater()) {//满足条件,则蛙币雨
								if ("wabi_fall".equals(resultInfoContent.imMsg.donate_type)) {
									mLiveActivity.startWaCoinRain(resultInfoContent.imMsg);
								}
							}
							// On success the lowered shown balance becomes the stored total.
							PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", getCurWaCoin());
							Analytics.getInstance().event("donate_wb", "refer:" + mLiveActivity.getRefer(), "source:" + mLiveActivity.getSourceRefer(), 
									"num:" + wbCount, "lsid:" + ((mLiveActivity.getLive() == null) ? "" : mLiveActivity.getLive().lsid));
						} else {
							// A response with success false, or a null response, is refunded the
							// same way as a network error.
							PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", getCurWaCoin() + wbCount);
							updateMyWaCoin(getCurWaCoin() + wbCount);
							CommonUtil.showToast(StringUtil.isNotNull(resultInfoContent.msg) ? resultInfoContent.msg : "蛙币赠送失败,请重试!");
						}
					} else {
						PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", getCurWaCoin() + wbCount);
						updateMyWaCoin(getCurWaCoin() + wbCount);
						CommonUtil.showToast("蛙币赠送失败,请重试!");
					}
					LogUtil.d("-----> submitWaCoin , onSuccess(), resultInfoContent : " + resultInfoContent);
				}
			}.start(Request.Method.POST, ResultInfoContent.class);
		}
    	
    }
    
    
    public void setLive(Live live, boolean isLiveCreater, boolean showGiftBagView) {
    	mLive = live;
    	this.isLiveCreater = isLiveCreater;
    	this.showGiftBagView = showGiftBagView;
		// The anchor gets the camera controls and no gifting controls, and viewers get the
		// reverse; the flash stays hidden unless setFlashAble allowed it.
		if(isLiveCreater) {
	   		mFlashCameraBtn.setVisibility(ableFlash ? View.VISIBLE : View.GONE);
	   		mSwitchCameraBtn.setVisibility(View.VISIBLE);
	   		mWabiCoinBtn.setVisibility(View.GONE);
	   		mBuyWaCoinLayout.setVisibility(View.GONE);
	   		mDiamondEnterBtn.setVisibility(View.GONE);
		} else {
			mFlashCameraBtn.setVisibility(View.GONE);
	   		mSwitchCameraBtn.setVisibility(View.GONE);
			mWabiCoinBtn.setVisibility(View.VISIBLE);
			mBuyWaCoinLayout.setVisibility(View.VISIBLE);
			mDiamondEnterBtn.setVisibility(View.VISIBLE);
		} 
		mGiftBagView.setVisibility(showGiftBagView ? View.VISIBLE : View.GONE);
		// Runs the receive-type check with no IM info, which can hide the coin controls again for
		// a live that does not take coins.
		setReceiveTypeView(mLive, null);
		initRestShareLiveCount();
		
	}
    
    /** 
     * 设置收礼类型(蛙币/钻石)
     */
    public void setReceiveTypeView(Live live, ImExtUserInfo imExtUserInfo) {
    	// A null live changes nothing.
    	if(live != null) {
    		mLive = live;
    		if(!mLive.receiveWacoin) {
    			mWacoinRateLayout.setVisibility(View.GONE);
               	mWabiCoinBtn.setVisibility(View.GONE);
        		mBuyWaCoinLayout.setVisibility(View.GONE);
        		// When an IM update turns coins off while some are pending, forceSendFlag blocks
        		// the next release from sending again and the listener stops the timer; the queued
        		// submit message still delivers the count.
        		if(imExtUserInfo != null && curDonateWbCount > 0) { //改为不收蛙币时，若有剩余未发送的蛙币需要强制发送
        			forceSendFlag = true;
        			if(mOnViewTouchListener != null) {
            			mOnViewTouchListener.sendWaCoin();
            		}
        		}
            	
            } else {
            	// Coin controls come back only for a known user who is not the anchor, and the
            	// rate badge is refreshed only when IM info is given.
            	if(Session.getInstance().getCurUserInfo() != null && !Session.getInstance().getCurUserInfo().isLiveCreater) {
        			mWabiCoinBtn.setVisibility(View.VISIBLE);
        			mBuyWaCoinLayout.setVisibility(View.VISIBLE);
        		}
				if (imExtUserInfo != null) {
					changeWaCoinReward(imExtUserInfo.rat);
				}
            }
    	}
    }

	/**
	 * Resets the icon to flash-off, since the camera starts with the flash off.
	 */
	public void setFlashAble(boolean able) {
		ableFlash = able;
		mFlashCameraBtn.setImageResource(R.drawable.live_ic_flash_closed);
		mFlashCameraBtn.setVisibility(able ? View.VISIBLE : View.GONE);
	}

	public void switchFlashMode(boolean openFlash) {
		mFlashCameraBtn.setImageResource(openFlash ? R.drawable.live_ic_flash : R.drawable.live_ic_flash_closed);
	}
	
	public void setGiftBagVisible() {
		// Applies only when gift bags are enabled for this live, and hides the bag for users at
		// level 2 or above.
		if(showGiftBagView) {
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if(userInfo != null && userInfo.level >= 2) { // 达到最低限制, 不显示礼包
				mGiftBagView.setVisibility(View.GONE);
			} else {
				mGiftBagView.setVisibility(View.VISIBLE);
			}
		}
	}
	
    /**
     * Tells a tap from a long press on the coin button. Down starts the repeat timer, and up or
     * cancel stops it and, for a press under 100 ms, gifts one coin as a tap.
     */
    public class OnViewTouchListener implements OnTouchListener {

    	long time = 0;
    	private boolean startLooper;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	if(!mLiveActivity.isForbidden(true)) {
		        		forceSendFlag = false;
		        		// The snapshot is taken only at the start of a sequence, so repeated
		        		// presses within the 2 s window keep counting from the same base.
		        		if (curDonateWbCount == 0) {//获取当前蛙币数提供给后续判断
		        			totalWaCount = getCurWaCoin();
						}
		        		time = System.currentTimeMillis();
		        		// The timer starts only when LiveUtil.canBuy returns false and the shown
		        		// balance is positive.
		        		if(!LiveUtil.canBuy(mLiveActivity, 0, mLiveActivity.getRefer(), mLiveActivity.getLive(), 
		        				mLiveActivity.getString(R.string.login_tip_send_wacoin), "donate", "live_inside", "wacoin")) {
		        			if(getCurWaCoin() > 0 && mSendWaCoinHandler != null) {
			        			startLooper = true;
			        			isSendStop = false;
			        			takeSendCount();
			        		}
		        		}
		        	
		        	}
		            break;
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL:
		        	if((!isSendStop || !mLiveActivity.isForbidden(true)) && !forceSendFlag) {
		        		sendWaCoin();
		        	}
		        	break;
		        default:
		            break;
		        }
			 
			// Returning false leaves the event unconsumed, so the button's own press handling
			// still runs.
			return false;
		}
		private void sendWaCoin() {
			// Turns the down timestamp into the press length; a press of at least interval plus
			// 100 ms means the timer has fired, so late ticks are stopped.
			time = System.currentTimeMillis() - time;
			if(time >= mWacoinSendInterval + 100) {
				isSendStop = true;
			} 
			if(mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			if(Session.getInstance().isLogined() && !LiveUtil.needBindPhone("live_inside")) {
				// A press under 100 ms ends before the first tick, so it counts as a single tap: a
				// 60 ms press gifts one coin, while a 500 ms press at a 10 ms interval has already
				// gifted by ticks.
				if(time < 100) {
					waCoinOnclick();
				}
				if(startLooper) {
					startLooper = false;
					mLiveActivity.startStarAnimate();
				}
			}
		}
    }
    
	@SuppressLint("HandlerLeak")
	private Handler mSendWaCoinHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEND_WACOIN_SERVER) {
				// Sends the pending sum, clears both pending counters and takes a new snapshot
				// from the lowered shown balance.
				submitWaCoin(curDonateWbCount);
				curDonateWbCount = 0;
				curDonateWbFloatCount = 0;
				totalWaCount = getCurWaCoin();
			} else if(msg.what == SCROLL_TO_BOTTOM) {
				if(mAdapter.getCount() > 1) {
					setSelection(false);
				}
				// Clearing isScroll lets addChatRoomMsg follow new messages again.
				isScroll = false;
			} else if(msg.what == WA_COIN_TOUCH) {
				if(mLiveActivity != null && !mLiveActivity.isFinishing()) {
					donateWaCoin(true);
				}
			}
		}
	};
	
	public void scrollToBottom() {
		// Removing first collapses repeated requests into one immediate scroll.
		mSendWaCoinHandler.removeMessages(SCROLL_TO_BOTTOM);
		mSendWaCoinHandler.sendEmptyMessage(SCROLL_TO_BOTTOM);
	}

	private boolean isScroll;
	private boolean isScrollEnd;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolling and flinging cancel any pending return to the bottom. At rest away from
		// the bottom, the list goes back after 4 s.
		if( SCROLL_STATE_TOUCH_SCROLL == scrollState || SCROLL_STATE_FLING == scrollState){
			mSendWaCoinHandler.removeMessages(SCROLL_TO_BOTTOM);
			isScroll = true;
		} else if(scrollState == SCROLL_STATE_IDLE && !isScrollEnd) {
			mSendWaCoinHandler.sendEmptyMessageDelayed(SCROLL_TO_BOTTOM, 4000);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last row is visible: first 10, visible 5 and total 15 give true.
		isScrollEnd = firstVisibleItem + visibleItemCount == totalItemCount;
	}

	@Override
	public void onMessageMenuClick() {
		if (canSendChatMessage()) {
			updateChatMsgLayout(true);
			mLiveActivity.getLiveInputHelper().showLiveChatInputView();
		}
	}

	/**
	 * Refuses when guest chat is off and LiveUtil.loginAndBindPhone returns true; otherwise the
	 * first call also clears the first-click flag and refreshes the icon, and the result then
	 * depends on isForbidden(false).
	 */
	private boolean canSendChatMessage() {
		boolean canSend = false;
		if (!PrefsUtil.getCommonBooleanPrefs("live_guest_chat_on", true)
				&& LiveUtil.loginAndBindPhone(mLiveActivity, 0, mLiveActivity.getRefer(), mLive,
				mLiveActivity.getString(R.string.login_tip_start_live), "chat", "live_inside")) {
			return false;
		}
		if(PrefsUtil.getCommonBooleanPrefs("flag_first_click_msg", true)) {
			PrefsUtil.saveCommonBooleanPrefs("flag_first_click_msg", false);
			initChatEnterBtn();
		}
		if (!mLiveActivity.isForbidden(false)) {
			canSend = true;
		}
		return canSend;
	}

	/**
	 * Hides both share tip views, the same as the setup done in initRestShareLiveCount.
	 */
	public void changeShareLiveCount() {
		mShareTipCountTv.setVisibility(View.GONE);
		mShareTipsIv.setVisibility(View.GONE);
	}
}
