/*
 * Shows a live-room panel where the viewer draws a gift as a shape of repeated icons and sends it,
 * paid in 蛙钻. Construction inflates the layout, binds the views, reads the session user, wires
 * click and gesture listeners and requests the drawable gift list, switching between a loading or
 * retry area and the gift picker. The two checkable items load product 0 or product 1 into the
 * drawing view, whose listener shows the running cost and stores the finished points and gift
 * model. The donate button checks login, point count, sync state and balance, then either offers a
 * recharge or posts the points; success deducts the cost locally, hides the panel and queues the
 * returned message. Setting the panel to GONE stops and clears the drawing.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.model.DrawGiftModel;
import com.belvilor.android.vertical_streetdance.im.model.DrawPoint;
import com.belvilor.android.vertical_streetdance.live.content.DrawGiftContent;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.manager.RoomGiftsManager;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.pay.ui.PayActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.CategoryCheckableLayout;
import com.belvilor.android.vertical_streetdance.ui.widget.GestureGiftView;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;

import java.util.List;

/**
 * 直播间绘制礼物
 */
public class LiveGestureGiftView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Host activity, cast from the view's context in every constructor, so this view can only be
	 * created inside an AvLiveActivity; otherwise the cast throws ClassCastException. It supplies
	 * login checks, refer strings, the live info and screen width.
	 */
	private AvLiveActivity mLiveActivity;

	private ImageButton mCancelBtn;
	private Button mCleanBtn;
	private GestureGiftView mGestureGiftView;
	private ImageView mMaskView;
	private TextView mMaskTipTv;
	private TextView mCostWaCoinTv;
	private RelativeLayout mRefreshLayout;
	private TextView mRefreshBtn;
	private ProgressBar mProgressBar;
	private LinearLayout mGiftListLayout;
	private CategoryCheckableLayout mFirstCheckableLayout;
	private CategoryCheckableLayout mSecondCheckableLayout;
	private TextView mFirstCheckableTv;
	private TextView mSecondCheckableTv;

    private LinearLayout mRechargeLayout;
    private TextView mBalanceDiamondTv;
    private TextView mDonateDiamondBtn;
    /**
     * Session user, or null when Session throws IllegalUserException; the donate path reads it
     * again before comparing the balance.
     */
    private UserInfo mUserInfo;

	/**
	 * Points of the last completed drawing, set only by onDrawCompleted together with mGiftModel;
	 * the donate button sends these.
	 */
	private List<DrawPoint> mGiftPoints;
	private DrawGiftModel mGiftModel;
	/**
	 * Last successful gift-list response; showGiftView and the choice handlers only use it when
	 * productList holds at least two products.
	 */
	private DrawGiftContent mDrawGiftContent;

	/**
	 * All three constructors run the same steps. loadData(true) marks the first load, so a failure
	 * here shows the retry button but no toast.
	 */
	public LiveGestureGiftView(Context context) {
		super(context);
		mLiveActivity = (AvLiveActivity)getContext();
		inflate(mLiveActivity, R.layout.layout_custom_gift_drawer, this);
		mCancelBtn = (ImageButton)findViewById(R.id.cancel_btn);
		mCleanBtn = (Button)findViewById(R.id.clean_btn);
		mGestureGiftView = (GestureGiftView)findViewById(R.id.gift_draw_area);
		mMaskView = (ImageView)findViewById(R.id.gift_draw_mask);
		mMaskTipTv = (TextView)findViewById(R.id.tv_mask_tip);
		mCostWaCoinTv = (TextView)findViewById(R.id.cost_wabi_tv);
		mRefreshLayout = (RelativeLayout) findViewById(R.id.rlayout_refresh);
		mRefreshBtn = (TextView) findViewById(R.id.tv_load_status_do);
		mProgressBar = (ProgressBar) findViewById(R.id.gesture_gift_pb_loading);
		mGiftListLayout = (LinearLayout) findViewById(R.id.gift_item_layout);
		mFirstCheckableLayout = (CategoryCheckableLayout) findViewById(R.id.first_item_layout);
		mSecondCheckableLayout = (CategoryCheckableLayout) findViewById(R.id.second_item_layout);
		mFirstCheckableTv = (TextView) findViewById(R.id.gift_choice1_tv);
		mSecondCheckableTv = (TextView) findViewById(R.id.gift_choice2_tv);
        mRechargeLayout = (LinearLayout) findViewById(R.id.llayout_recharge_diamond);
        mBalanceDiamondTv = (TextView) findViewById(R.id.tv_diamond_balance);
        mDonateDiamondBtn = (TextView) findViewById(R.id.tv_donate_diamond);

        try {
            mUserInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {}

		setListeners();
		loadData(true);
	}

	/**
	 * Same setup as the one-argument constructor, used when the view is inflated from XML.
	 */
	public LiveGestureGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLiveActivity = (AvLiveActivity)getContext();
		inflate(mLiveActivity, R.layout.layout_custom_gift_drawer, this);
		mCancelBtn = (ImageButton)findViewById(R.id.cancel_btn);
		mCleanBtn = (Button)findViewById(R.id.clean_btn);
		mGestureGiftView = (GestureGiftView)findViewById(R.id.gift_draw_area);
		mMaskView = (ImageView)findViewById(R.id.gift_draw_mask);
		mMaskTipTv = (TextView)findViewById(R.id.tv_mask_tip);
		mCostWaCoinTv = (TextView)findViewById(R.id.cost_wabi_tv);
		mRefreshLayout = (RelativeLayout) findViewById(R.id.rlayout_refresh);
		mRefreshBtn = (TextView) findViewById(R.id.tv_load_status_do);
		mProgressBar = (ProgressBar) findViewById(R.id.gesture_gift_pb_loading);
		mGiftListLayout = (LinearLayout) findViewById(R.id.gift_item_layout);
		mFirstCheckableLayout = (CategoryCheckableLayout) findViewById(R.id.first_item_layout);
		mSecondCheckableLayout = (CategoryCheckableLayout) findViewById(R.id.second_item_layout);
		mFirstCheckableTv = (TextView) findViewById(R.id.gift_choice1_tv);
		mSecondCheckableTv = (TextView) findViewById(R.id.gift_choice2_tv);
        mRechargeLayout = (LinearLayout) findViewById(R.id.llayout_recharge_diamond);
        mBalanceDiamondTv = (TextView) findViewById(R.id.tv_diamond_balance);
        mDonateDiamondBtn = (TextView) findViewById(R.id.tv_donate_diamond);

        try {
            mUserInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {}

		setListeners();
		loadData(true);
	}

	/**
	 * Same setup again, with a default style attribute.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveGestureGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mLiveActivity = (AvLiveActivity)getContext();
		inflate(mLiveActivity, R.layout.layout_custom_gift_drawer, this);
		mCancelBtn = (ImageButton)findViewById(R.id.cancel_btn);
		mCleanBtn = (Button)findViewById(R.id.clean_btn);
		mGestureGiftView = (GestureGiftView)findViewById(R.id.gift_draw_area);
		mMaskView = (ImageView)findViewById(R.id.gift_draw_mask);
		mMaskTipTv = (TextView)findViewById(R.id.tv_mask_tip);
		mCostWaCoinTv = (TextView)findViewById(R.id.cost_wabi_tv);
		mRefreshLayout = (RelativeLayout) findViewById(R.id.rlayout_refresh);
		mRefreshBtn = (TextView) findViewById(R.id.tv_load_status_do);
		mProgressBar = (ProgressBar) findViewById(R.id.gesture_gift_pb_loading);
		mGiftListLayout = (LinearLayout) findViewById(R.id.gift_item_layout);
		mFirstCheckableLayout = (CategoryCheckableLayout) findViewById(R.id.first_item_layout);
		mSecondCheckableLayout = (CategoryCheckableLayout) findViewById(R.id.second_item_layout);
		mFirstCheckableTv = (TextView) findViewById(R.id.gift_choice1_tv);
		mSecondCheckableTv = (TextView) findViewById(R.id.gift_choice2_tv);
        mRechargeLayout = (LinearLayout) findViewById(R.id.llayout_recharge_diamond);
        mBalanceDiamondTv = (TextView) findViewById(R.id.tv_diamond_balance);
        mDonateDiamondBtn = (TextView) findViewById(R.id.tv_donate_diamond);

        try {
            mUserInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {}
		setListeners();
		loadData(true);
	}

	/**
	 * One click handler serves every button, and onClick tells them apart by comparing view
	 * references.
	 */
	private void setListeners() {
		mCancelBtn.setOnClickListener(this);
		mCleanBtn.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);
		mFirstCheckableTv.setOnClickListener(this);
		mSecondCheckableTv.setOnClickListener(this);
        mRechargeLayout.setOnClickListener(this);
        mDonateDiamondBtn.setOnClickListener(this);
		mGestureGiftView.setGestureListener(new CustomGiftListener());
	}

	/**
	 * Hides the gift list and shows the refresh area. true shows the spinner while a request runs;
	 * false shows the tap-to-retry button.
	 */
	private void showRefresh(boolean isLoading) {
		mRefreshLayout.setVisibility(View.VISIBLE);
		mGiftListLayout.setVisibility(View.GONE);
		if (isLoading) {
			mRefreshBtn.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mRefreshBtn.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the drawable gift list with a GET built from the default parameter list. Auth
	 * failures, network errors and responses where success is false all end in the retry state,
	 * and only a load started from the retry button (isFirstLoad false) adds a toast.
	 */
	private void loadData(final boolean isFirstLoad){
		new GsonRequestWrapper<DrawGiftContent>() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().DRAW_GIFT_LIST);
			}

			@Override
			protected void onPreExecute() {
				showRefresh(true);
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				showRefresh(false);
				if(!isFirstLoad){
					CommonUtil.showToast("请求失败,点击刷新重试");
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				showRefresh(false);
				if(!isFirstLoad){
					CommonUtil.showToast("请求失败,点击刷新重试");
				}
			}

			@Override
			protected void onSuccess(DrawGiftContent content) {
				// A null body or success false counts as a failure, so mDrawGiftContent keeps its
				// previous value.
				if(content != null && content.success){
					mRefreshLayout.setVisibility(View.GONE);
					mGiftListLayout.setVisibility(View.VISIBLE);
					mDrawGiftContent = content;
					showGiftView();
				}else{
					showRefresh(false);
					if(!isFirstLoad){
						CommonUtil.showToast("请求失败,点击刷新重试");
					}
				}
			}

		}.start(DrawGiftContent.class);
	}

	/**
	 * Puts the picker back in its default state: the first choice is checked, the balance is
	 * refreshed, the drawing and cost text are cleared, and product 0 with the heart icon is
	 * loaded. The labels show each product's per-icon price, for example 10 gives "10蛙钻".
	 */
	public void showGiftView() {
		mFirstCheckableLayout.setChecked(true);
		mSecondCheckableLayout.setChecked(false);
		updateWaDiamondData();
        resetValue();
		// Both choice labels read indexes 0 and 1, so fewer than two products leaves the drawing
		// resource and labels unchanged.
		if(mDrawGiftContent != null && mDrawGiftContent.productList != null && mDrawGiftContent.productList.size()>=2){
			mGestureGiftView.setGiftResource(R.drawable.ic_live_love_s, mDrawGiftContent.productList.get(0));
			mFirstCheckableTv.setText(mDrawGiftContent.productList.get(0).wadiamond + "蛙钻");
			mSecondCheckableTv.setText(mDrawGiftContent.productList.get(1).wadiamond+"蛙钻");
		}
	}

    /**
     * A logged-in non-sid user sees payWadiamond. A sid user or a missing user falls back to the
     * guest record's wadiamond, and to "0 蛙钻" when there is no guest record.
     */
    public void updateWaDiamondData() {
        if (mUserInfo != null && !mUserInfo.isSidUser()) {
            mBalanceDiamondTv.setText(String.format("%1$s 蛙钻", mUserInfo.payWadiamond));
        }else{
			GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
			if(guestInfo!=null){
				mBalanceDiamondTv.setText(String.format("%1$s 蛙钻", guestInfo.wadiamond));
			}else{
        		mBalanceDiamondTv.setText("0 蛙钻");
			}
        }
    }

	/**
	 * Hiding with GONE stops and clears the drawing, so the cancel button and a successful send
	 * both drop the sketch. The null check lets this run before the field is assigned. INVISIBLE
	 * and VISIBLE keep the drawing.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
        if (visibility == View.GONE && mGestureGiftView != null) {
            mGestureGiftView.stop();
            mGestureGiftView.clean();
        }
	}
    
    /**
     * Clears the canvas, shows the mask and its tip again, and empties the cost text; onStartDraw
     * hides the mask once a new stroke begins. mGiftPoints and mGiftModel are left unchanged here.
     */
    private void resetValue() {
    	mGestureGiftView.clean();
    	mMaskView.setVisibility(View.VISIBLE);
		mMaskTipTv.setVisibility(View.VISIBLE);
		mCostWaCoinTv.setText("");
    }

	@Override
	public void onClick(View v) {
		if(v == mRefreshBtn){
			loadData(false);
		}else if (v == mCancelBtn) {
			// Goes through the override above, so the drawing is stopped and cleared before the
			// panel disappears.
			setVisibility(View.GONE);
			mCostWaCoinTv.setText("");
			// Only the second choice is unchecked here; showGiftView checks the first one again
			// the next time it runs.
			if (mSecondCheckableLayout.isChecked()) {
				mSecondCheckableLayout.setChecked(false);
			}
		} else if (v == mCleanBtn) {
			resetValue();
		}else if(v == mFirstCheckableTv){
			// Reacts only when this choice is not already checked, so tapping the current choice
			// does not wipe the drawing.
			if(!mFirstCheckableLayout.isChecked()){
				mFirstCheckableLayout.setChecked(true);
				mSecondCheckableLayout.setChecked(false);
				if(mDrawGiftContent != null && mDrawGiftContent.productList != null && mDrawGiftContent.productList.size()>=2){
					mGestureGiftView.setGiftResource(R.drawable.ic_live_love_s,mDrawGiftContent.productList.get(0));
				}
                // Runs after the new resource is set, so the canvas starts empty for the newly
                // chosen gift.
                resetValue();
			}
		}else if(v == mSecondCheckableTv){
			if(!mSecondCheckableLayout.isChecked()){
				mFirstCheckableLayout.setChecked(false);
				mSecondCheckableLayout.setChecked(true);
				if(mDrawGiftContent != null && mDrawGiftContent.productList != null && mDrawGiftContent.productList.size()>=2){
					// The second choice pairs product 1 with the anthomaniac icon, matching the
					// heart icon for product 0.
					mGestureGiftView.setGiftResource(R.drawable.ic_live_anthomaniac_s, mDrawGiftContent.productList.get(1));
				}
                resetValue();
			}
        } else if (v == mRechargeLayout) {
            // Payment opens only when loginAndBindPhone returns false. When it returns true, the
            // login or phone-binding step is left to run instead.
            if (!LiveUtil.loginAndBindPhone(mLiveActivity, 0, mLiveActivity.getRefer(), mLiveActivity.getLive(), mLiveActivity.getString(R.string.login_tip_recharge_wadiamond), "recharge_wd", "live_inside")) {
                PayActivity.invoke(mLiveActivity, "wadiamond", mLiveActivity.getRefer() + "_gift", 138);
			}
        } else if (v == mDonateDiamondBtn) {
            if (!LiveUtil.loginAndBindPhone(mLiveActivity, 0, mLiveActivity.getRefer(), mLiveActivity.getLive(), mLiveActivity.getString(R.string.login_tip_recharge_wadiamond), "recharge_wd", "live_inside")) {
                // Checked in order: no drawing, too few points, sync still running, and only then
                // the cost. For example, minNum 5 with 3 points shows "至少画5个" followed by the gift
                // name.
                if (CommonUtil.isEmpty(mGiftPoints)) {
                    CommonUtil.showToast("请在绘制区绘制礼物");
                } else if (mGiftPoints.size() < mGiftModel.minNum) {
                    CommonUtil.showToast("至少画" + mGiftModel.minNum + "个" + mGiftModel.name);
                } else if(!mLiveActivity.canDonate()){
					CommonUtil.showToast("正在同步您的星探蛙钻,请稍候再送礼物!");
				}else {
                    // The cost is the point count times the per-icon price. For example, 12 points
                    // at 10 蛙钻 costs 120, which goes to recharge if payWadiamond is below 120 and
                    // otherwise to donateDrawGift(120).
                    int costWaDiamond = mGiftPoints.size() * mGiftModel.wadiamond;
                    // The user info is read again here, because the constructors leave it null
                    // when Session throws IllegalUserException and the user may have logged in since.
                    try {
                        mUserInfo = Session.getInstance().getUserInfo();
                    } catch (IllegalUserException e) {}
                    if (costWaDiamond > mUserInfo.payWadiamond) {
                        rechargeWaDiamond();
                    } else {
                        donateDrawGift(costWaDiamond);
					}
				}
			}
		}
	}

    /**
     * Offers recharging after logging an analytics event for the prompt. Both buttons dismiss the
     * dialog only while the activity is not finishing. The positive button then opens payment with
     * a "_draw" refer and logs a click event.
     */
    private void rechargeWaDiamond() {
        final LiveExistDialog mPayDialog = new LiveExistDialog(mLiveActivity);
        Analytics.getInstance().event("chipps", "refer:recharge_dia_draw", "source:" + mLiveActivity.getSourceRefer());
        mPayDialog.showDialog(-1, "蛙钻不足，是否去充值?", "去充值", "暂不充值", new LiveExistDialog.LiveDialogListener() {
            public void posListener() {
                if (mLiveActivity != null && (!mLiveActivity.isFinishing())) {
					mPayDialog.dismiss();
				}
                PayActivity.invoke(mLiveActivity, "wadiamond", mLiveActivity.getRefer() + "_draw", 138);
                Analytics.getInstance().event("btncli", "refer:recharge_dia_draw", "type:recharge", "source:" + mLiveActivity.getSourceRefer());
            }

            public void cancleListener() {
                if (mLiveActivity != null && (!mLiveActivity.isFinishing())) {
					mPayDialog.dismiss();
				}
            }
        });
    }

    /**
     * Disables the donate button for the whole request, so repeated taps cannot send a second
     * gift. Every callback enables it again.
     */
    private void donateDrawGift(final int costWaDiamond) {
        mDonateDiamondBtn.setEnabled(false);
        new GsonRequestWrapper<ResultInfoContent>() {

            protected String generalUrl() {
                return WaquAPI.getInstance().DONATE_DRAW_GIFT;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
				// Raw coordinates are saved before they are scaled, so the loop after the JSON
				// call can write them back into the shared point objects.
				double[] origX = new double[mGiftPoints.size()];
				double[] origY = new double[mGiftPoints.size()];
				for(int i=0; i<mGiftPoints.size();i++){
					origX[i] = mGiftPoints.get(i).x;
					origY[i] = mGiftPoints.get(i).y;
					// Each coordinate is divided by the screen width and rounded to three
					// decimals, so the server receives fractions of the width. For example, x =
					// 540 on a 1080-pixel-wide screen gives 0.5, and 333 gives round(308.33)/1000
					// = 0.308. The y value is also divided by the width, not the height, so both
					// axes share one scale. The points are changed in place only while the
					// JSON is built, and their original values are put back afterwards.
					mGiftPoints.get(i).x = Math.round(mGiftPoints.get(i).x/ScreenUtil.getScreenWidth(mLiveActivity)*1000)/1000F;//将点的位置转化为屏幕宽度的百分比
					mGiftPoints.get(i).y = Math.round(mGiftPoints.get(i).y/ScreenUtil.getScreenWidth(mLiveActivity)*1000)/1000F;
				}
                // lsid falls back to "" when the activity has no live. num is the point count and
                // pointList is the scaled points as JSON. Common public parameters are added last.
                ArrayMap<String, String> pb = new ArrayMap<>();
                pb.put("lsid", mLiveActivity.getLive() == null ? "" : mLiveActivity.getLive().lsid);
				pb.put("drawType", String.valueOf(mGiftModel.drawType));
				pb.put("num", String.valueOf(mGiftPoints.size()));
				pb.put("pointList", JsonUtil.toJson(mGiftPoints));
				for(int i=0; i<mGiftPoints.size();i++){
					mGiftPoints.get(i).x = (float) origX[i];
					mGiftPoints.get(i).y = (float) origY[i];
				}
                PostParams.generalPubParams(pb);
                return pb;
            }

            // No retry, so a POST that times out or fails is not sent a second time; that would
            // charge twice.
            @Override
            protected boolean needRetry() {
                return false;
            }

            // Allows 20000 ms (20 seconds) before the request fails as a timeout.
            protected int getTimeOutMs() {
                return 20000;
            }

            protected void onAuthFailure(int errorCode) {
                mDonateDiamondBtn.setEnabled(true);
            }

            protected void onError(int errorCode, VolleyError error) {
                mDonateDiamondBtn.setEnabled(true);
            }

            protected void onSuccess(ResultInfoContent response) {
                mDonateDiamondBtn.setEnabled(true);
                // The cost is taken from the cached payWadiamond, and the label is refreshed
                // without another request. For example, 200 minus 120 shows "80 蛙钻". Hiding the
                // panel then clears the drawing.
                if (response.success) {
                    mUserInfo.payWadiamond -= costWaDiamond;
                    updateWaDiamondData();
                    CommonUtil.showToast("发送成功！");
					setVisibility(View.GONE);

					if(response.imMsg != null) {
						// The returned IM message is queued with RoomGiftsManager only when
						// present.
						RoomGiftsManager.getInstance().addGift2Queue(response.imMsg);
					}

                } else {
                    CommonUtil.showToast("请求失败,请重试");
                }
            }

        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * Bridges drawing events from GestureGiftView into this panel: the mask is hidden on the first
     * stroke, the cost is shown while drawing, and the result is stored on completion.
     */
    final class CustomGiftListener implements GestureGiftView.OnGiftGestureListener {

        @Override
        public void onStartDraw() {
            if (mMaskView != null) {
                mMaskView.setVisibility(View.GONE);
                mMaskTipTv.setVisibility(View.GONE);
            }
        }

		@Override
		public void onDrawing(List<DrawPoint> points, DrawGiftModel giftModel) {
			if (mCostWaCoinTv != null) {
                // Shown on every drawing update. For example, 5 points of a gift priced 20 reads
                // "5个<name>，共计消耗100蛙钻".
                mCostWaCoinTv.setText(points.size() + "个" + giftModel.name + "，共计消耗" + points.size() * giftModel.wadiamond + "蛙钻");
			}
		}

		@Override
		public void onDrawCompleted(List<DrawPoint> points, DrawGiftModel giftModel) {
			// The donate button uses these two values, and they are replaced only when a later
			// drawing completes.
			mGiftPoints = points;
			mGiftModel = giftModel;

		}

		@Override
		public void onDrawError(String errorTip) {
			// GestureGiftView supplies the error text, and it is shown as a toast unchanged.
			CommonUtil.showToast(errorTip);
		}
    }

}
