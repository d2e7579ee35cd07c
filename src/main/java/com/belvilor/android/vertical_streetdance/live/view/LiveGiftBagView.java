/*
 * Runs a panel over the live screen that lists gift bag entries under a LiveGiftBagHeaderView, or
 * shows a tip with the result of grabbing a red pack. showView switches to the list and requests
 * the gift bag data. A successful response fills the adapter, the header and the action button. A
 * tap on the button sends the user to the pay view, the login screen or an identification screen,
 * depending on login state and stored preferences. A tap anywhere else hides the panel and empties
 * the list.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.adapter.LiveGiftBagAdapter;
import com.belvilor.android.vertical_streetdance.live.content.GrabRedPackContent;
import com.belvilor.android.vertical_streetdance.live.content.LiveGiftBagContent;
import com.belvilor.android.vertical_streetdance.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.vertical_streetdance.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;

public class LiveGiftBagView extends AbsBaseLiveView implements View.OnClickListener {

	private LiveGiftBagHeaderView mHeaderView;
	private ScrollOverListView mListView;

	private LinearLayout mGrabGiftTipLayout;
	private TextView mGrabGiftNumTv;
	private TextView mGrabGiftMoneyTv;

	private TextView mGetGiftBagBtn;

	private LiveGiftBagAdapter mAdapter;

	public LiveGiftBagView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_live_gift_bag_view, this);
		
		mListView = (ScrollOverListView) findViewById(R.id.lsv_context);
		mAdapter = new LiveGiftBagAdapter(getContext());
		mHeaderView = new LiveGiftBagHeaderView(getContext());
		// The header is added before setAdapter, because older Android ListView versions reject
		// addHeaderView once an adapter is set.
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);

		mGrabGiftTipLayout = (LinearLayout) findViewById(R.id.llayout_grab_gift_tip);
		mGrabGiftNumTv = (TextView) findViewById(R.id.tv_grab_gift_num);
		mGrabGiftMoneyTv = (TextView) findViewById(R.id.tv_grab_gift_money);

		mGetGiftBagBtn = (TextView) findViewById(R.id.tv_get_red_pack);
		mGetGiftBagBtn.setOnClickListener(this);

		// The root listens too, so any tap that misses the button reaches the else branch of
		// onClick and closes the panel.
		setOnClickListener(this);
	}

	public LiveGiftBagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_live_gift_bag_view, this);
		
		mListView = (ScrollOverListView) findViewById(R.id.lsv_context);
		mAdapter = new LiveGiftBagAdapter(getContext());
		mHeaderView = new LiveGiftBagHeaderView(getContext());
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);

		mGrabGiftTipLayout = (LinearLayout) findViewById(R.id.llayout_grab_gift_tip);
		mGrabGiftNumTv = (TextView) findViewById(R.id.tv_grab_gift_num);
		mGrabGiftMoneyTv = (TextView) findViewById(R.id.tv_grab_gift_money);

		mGetGiftBagBtn = (TextView) findViewById(R.id.tv_get_red_pack);
		mGetGiftBagBtn.setOnClickListener(this);

		setOnClickListener(this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveGiftBagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_live_gift_bag_view, this);
		
		mListView = (ScrollOverListView) findViewById(R.id.lsv_context);
		mAdapter = new LiveGiftBagAdapter(getContext());
		mHeaderView = new LiveGiftBagHeaderView(getContext());
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);

		mGrabGiftTipLayout = (LinearLayout) findViewById(R.id.llayout_grab_gift_tip);
		mGrabGiftNumTv = (TextView) findViewById(R.id.tv_grab_gift_num);
		mGrabGiftMoneyTv = (TextView) findViewById(R.id.tv_grab_gift_money);

		mGetGiftBagBtn = (TextView) findViewById(R.id.tv_get_red_pack);
		mGetGiftBagBtn.setOnClickListener(this);

		setOnClickListener(this);
	}

	@Override
	public void showView() {
		super.showView();
		// Switches to list mode in case showGrabGiftView left the grab tip showing.
		mGrabGiftTipLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);

		loadGiftBagData();
	}

	public void showGrabGiftView(GrabRedPackContent response) {
		// Calls the base showView directly instead of this class's override, so showing the grab
		// result triggers no data request.
		super.showView();

		mGetGiftBagBtn.setText("");
		mListView.setVisibility(View.GONE);
		mGrabGiftTipLayout.setVisibility(View.VISIBLE);
		mGrabGiftNumTv.setText(response.msg);
		mGrabGiftMoneyTv.setText(String.format("￥%1$s", response.giftPackMoney));
		mGetGiftBagBtn.setText(response.btnMessage);
	}

	private void loadGiftBagData() {
		// The button label stays empty until a successful response supplies btnMessage. If the
		// request fails, the label stays empty.
		mGetGiftBagBtn.setText("");

		new GsonRequestWrapper<LiveGiftBagContent>() {

			@Override
			protected void onSuccess(LiveGiftBagContent response) {
				// The adapter list is replaced only when the response has entries. An empty
				// giftList leaves whatever the adapter already holds.
				if(response != null && !CommonUtil.isEmpty(response.giftList)) {
					mAdapter.setList(response.giftList);
				}

				if(response != null) {
					mHeaderView.setHeaderValue(response);
					mGetGiftBagBtn.setText(response.btnMessage);
				}
			}

			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				// The request URL is GIFT_BAG_URL with the default parameter list from a new
				// ParamBuilder.
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GIFT_BAG_URL);
			}

			// Errors and auth failures do nothing, so the header and list keep their previous
			// contents.
			@Override
			protected void onError(int errorCode, VolleyError error) {

			}

			@Override
			protected void onAuthFailure(int errorCode) {

			}

		}.start(LiveGiftBagContent.class);
	}

	@Override
	public void onClick(View v) {
		if(v == mGetGiftBagBtn) {//领取礼包
			//统计代码
			Analytics.getInstance().event("btncli","get_gift_pkg");
			// Guest path. For example, a guest with payAmount 0 and sp_guest_pay_enable set to
			// true goes straight to the pay view. A guest with payAmount 10, or any guest while
			// that preference is false or missing, is sent to login.
			if(!Session.getInstance().isLogined()) {
				GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
				if(guestInfo != null && guestInfo.payAmount <= 0 && PrefsUtil.getCommonBooleanPrefs("sp_guest_pay_enable", false)) {
					mAvLiveActivity.getLivePayWayHelper().showLivePayView();
					hideView();
				} else {
					Live live = mAvLiveActivity.getLive();
					// The flag is set on the Live object returned by the activity and then passed
					// to login.
					live.showFirstRechargeDialog = true;
					LoginControllerActivity.invoke(mAvLiveActivity, 0,mAvLiveActivity.getRefer(), live, mAvLiveActivity.getString(R.string.login_tip_gift),"grab_redpack");
				}
			} else {
				UserInfo userInfo = Session.getInstance().getCurUserInfo();
				// A logged-in user without a bound mobile is sent to identification, but only
				// while the live_inside preference is non-empty. A null userInfo or a bound mobile
				// leads to the pay view.
				if(userInfo != null && StringUtil.isNull(userInfo.bindMobile) && StringUtil.isNotNull(PrefsUtil.getCommonStringPrefs("live_inside", ""))) {
					PgcUserIdentiActivity.invoke(PgcUserIdentiActivity.USER_SETTING_IDENTIFICATION,mAvLiveActivity);
				} else {
					mAvLiveActivity.getLivePayWayHelper().showLivePayView();
					// The panel closes only after the pay view is requested. The identification
					// and login branches leave it open.
					hideView();
				}
			}
		} else {
			// The list is also cleared on close, so the next showView starts empty until its
			// response arrives.
			hideView();
			if(mAdapter != null) {
				mAdapter.clean();
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
