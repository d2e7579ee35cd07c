/*
 * Shows a live-room game board with two tabs: a native panel that joins a diamond-funded prize
 * pool, and a web page loaded into a WebView. loadData is the entry point: for "zuanzuanle" it
 * fetches the pool status over the network and feeds it to fillData, which sets buttons, progress,
 * a countdown and the bottom game entrance; for "yingbafang" it switches tabs and loads or
 * refreshes the page. joinGame deducts the user's local diamond balance before posting and
 * restores it through rollBack on any failure. Flags such as isAlive, isSubmit and the
 * loaded/error flags are shared between the click handlers, request callbacks and the WebView
 * client.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.GameContent;
import com.belvilor.android.vertical_streetdance.live.liveinterface.WaquBridge;
import com.belvilor.android.vertical_streetdance.live.model.ZuanzuanLe;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;

public class LiveGameBoardView extends AbsBaseLiveView implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {
	/**
	 * Set only through setYingbafang. While it is null or empty, the web tab is hidden and its
	 * page is never loaded.
	 */
	private String mYbfHtmlUrl;
	/**
	 * Last successful status response. fillData reads its html5Url whenever reloadHtml is true.
	 */
	private GameContent mGameContent;

	/**
	 * Blocks overlapping "zuanzuanle" status requests. It is set before a request starts and
	 * cleared in every callback and in hideView.
	 */
	private boolean isAlive;
	/**
	 * Non-null only while a game is drawing (status 1) with time left. fillData cancels it before
	 * replacing it.
	 */
	private GameCountDownTimer mCountDownTimer;

	private TextView mZzlTabTv;
	private TextView mYbfTabTv;
	private TextView mJoinedCountTv;// 已参与数
	private LoadStatusView mLoadStatusView;

	private View mTabVerticalDivider;
	private View mTabHorizontalDivider;

	private LinearLayout mZzlContainer;
	private RelativeLayout mYbfContainer;

	private CommonWebView mYbfWebview;

	private TextView mProgressTV;
	private View mProgressDividerView;
	private TextView mGameCountDownTV;
	private ProgressBar mProgressBar;

	private Button mJoinOneBtn;
	private Button mJoinAllBtn;
	private CommonWebView mOpenRecordWebview;

	/**
	 * Snapshot of the current game. It is null until the first fillData and replaced on every
	 * call, including with null.
	 */
	private ZuanzuanLe mZuanzuanLe;

	private boolean mShowZuanzuanleTab;

	/**
	 * Empty until a tab is first selected, then "zuanzuanle" or "yingbafang".
	 */
	private String mCurTab = "";

	/**
	 * All three constructors run the same inflation and wiring, so a change to one must be
	 * repeated in the other two.
	 */
	public LiveGameBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(getContext(), R.layout.include_live_game_board_view, this);
		mZzlTabTv = (TextView)findViewById(R.id.tv_game_tab_zzl);
		mYbfTabTv = (TextView)findViewById(R.id.tv_game_tab_ybf);
		mJoinedCountTv = (TextView)findViewById(R.id.tv_join_count);

		mTabVerticalDivider = findViewById(R.id.view_tab_vertical_divider);
		mTabHorizontalDivider = findViewById(R.id.view_tab_horizontal_divider);

		mZzlContainer = (LinearLayout)findViewById(R.id.ll_zuanzuanle_container);
		mYbfContainer = (RelativeLayout)findViewById(R.id.rl_ybf_container);
		mYbfWebview = (CommonWebView)findViewById(R.id.ybf_webview);

		mLoadStatusView = (LoadStatusView)findViewById(R.id.view_load_status);

		//js接口
		mYbfWebview.addJavascriptInterface(new Commbridge(), "waqubridge");

		mProgressTV = (TextView)findViewById(R.id.tv_progress);
		mProgressDividerView = findViewById(R.id.view_progress_divider);
		mGameCountDownTV = (TextView)findViewById(R.id.tv_game_count_down);
		mProgressBar = (ProgressBar)findViewById(R.id.pb_game_progress);

		mJoinOneBtn = (Button)findViewById(R.id.btn_join_one);
		mJoinAllBtn = (Button)findViewById(R.id.btn_join_all);
		mOpenRecordWebview = (CommonWebView)findViewById(R.id.record_webview);

		mZzlTabTv.setOnClickListener(this);
		mYbfTabTv.setOnClickListener(this);
		mLoadStatusView.setLoadErrorListener(this);
		// Clicks that land on the board itself, not on a child that consumes them, close the board
		// through onClick.
		setOnClickListener(this);

		mYbfWebview.setWebViewClient(new MyWebViewClient());
		mJoinOneBtn.setOnClickListener(this);
		mJoinAllBtn.setOnClickListener(this);

		hideWaquShow(true);
	}

	/**
	 * Same setup as the three-argument constructor.
	 */
	public LiveGameBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_live_game_board_view, this);
		mZzlTabTv = (TextView)findViewById(R.id.tv_game_tab_zzl);
		mYbfTabTv = (TextView)findViewById(R.id.tv_game_tab_ybf);
		mJoinedCountTv = (TextView)findViewById(R.id.tv_join_count);

		mTabVerticalDivider = findViewById(R.id.view_tab_vertical_divider);
		mTabHorizontalDivider = findViewById(R.id.view_tab_horizontal_divider);

		mZzlContainer = (LinearLayout)findViewById(R.id.ll_zuanzuanle_container);
		mYbfContainer = (RelativeLayout)findViewById(R.id.rl_ybf_container);
		mYbfWebview = (CommonWebView)findViewById(R.id.ybf_webview);

		mLoadStatusView = (LoadStatusView)findViewById(R.id.view_load_status);

		//js接口
		mYbfWebview.addJavascriptInterface(new Commbridge(), "waqubridge");

		mProgressTV = (TextView)findViewById(R.id.tv_progress);
		mProgressDividerView = findViewById(R.id.view_progress_divider);
		mGameCountDownTV = (TextView)findViewById(R.id.tv_game_count_down);
		mProgressBar = (ProgressBar)findViewById(R.id.pb_game_progress);

		mJoinOneBtn = (Button)findViewById(R.id.btn_join_one);
		mJoinAllBtn = (Button)findViewById(R.id.btn_join_all);
		mOpenRecordWebview = (CommonWebView)findViewById(R.id.record_webview);

		mZzlTabTv.setOnClickListener(this);
		mYbfTabTv.setOnClickListener(this);
		mLoadStatusView.setLoadErrorListener(this);
		setOnClickListener(this);

		mYbfWebview.setWebViewClient(new MyWebViewClient());
		mJoinOneBtn.setOnClickListener(this);
		mJoinAllBtn.setOnClickListener(this);

		hideWaquShow(true);
	}

	/**
	 * Same setup as the three-argument constructor.
	 */
	public LiveGameBoardView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_live_game_board_view, this);
		mZzlTabTv = (TextView)findViewById(R.id.tv_game_tab_zzl);
		mYbfTabTv = (TextView)findViewById(R.id.tv_game_tab_ybf);
		mJoinedCountTv = (TextView)findViewById(R.id.tv_join_count);

		mTabVerticalDivider = findViewById(R.id.view_tab_vertical_divider);
		mTabHorizontalDivider = findViewById(R.id.view_tab_horizontal_divider);

		mZzlContainer = (LinearLayout)findViewById(R.id.ll_zuanzuanle_container);
		mYbfContainer = (RelativeLayout)findViewById(R.id.rl_ybf_container);
		mYbfWebview = (CommonWebView)findViewById(R.id.ybf_webview);

		mLoadStatusView = (LoadStatusView)findViewById(R.id.view_load_status);

		//js接口
		mYbfWebview.addJavascriptInterface(new Commbridge(), "waqubridge");

		mProgressTV = (TextView)findViewById(R.id.tv_progress);
		mProgressDividerView = findViewById(R.id.view_progress_divider);
		mGameCountDownTV = (TextView)findViewById(R.id.tv_game_count_down);
		mProgressBar = (ProgressBar)findViewById(R.id.pb_game_progress);

		mJoinOneBtn = (Button)findViewById(R.id.btn_join_one);
		mJoinAllBtn = (Button)findViewById(R.id.btn_join_all);
		mOpenRecordWebview = (CommonWebView)findViewById(R.id.record_webview);

		mZzlTabTv.setOnClickListener(this);
		mYbfTabTv.setOnClickListener(this);
		mLoadStatusView.setLoadErrorListener(this);
		setOnClickListener(this);

		mYbfWebview.setWebViewClient(new MyWebViewClient());
		mJoinOneBtn.setOnClickListener(this);
		mJoinAllBtn.setOnClickListener(this);

		hideWaquShow(true);
	}

	@Override
	public void hideView() {
		// Clearing isAlive here lets the next loadData start a new status request even if an
		// earlier one has not answered yet.
		showViewAnim(this, getAnimation(R.anim.slide_out_bottom));
		isAlive = false;
		super.hideView();
	}

	@Override
	public void showView() {
		showViewAnim(this, getAnimation(R.anim.slide_in_bottom));
		super.showView();
	}

	@Override
	public void onClick(View v) {
		if (v == this) {
			showViewAnim(this, getAnimation(R.anim.slide_out_bottom));
			hideView();
		} else if (v == mJoinOneBtn) {
			joinGame(1);
		} else if (v == mJoinAllBtn) {
			// Any value other than 1 makes joinGame use the join-all URL and cost.
			joinGame(-1);
			// The event label carries the pool's lottery amount, or -1 when no game data has
			// arrived.
			Analytics.getInstance().event("btncli", "type:join_" + (mZuanzuanLe == null ? -1 : mZuanzuanLe.lotteryWadiamond));
		} else if (v == mZzlTabTv) {
			// The status is fetched only on the first switch to this tab. mIsZzlLoaded is set
			// whatever the request outcome, so a failed fetch is not retried by tapping the tab.
			if (!"zuanzuanle".equals(mCurTab)) {
				updateTabStatus("zuanzuanle");
				if (!mIsZzlLoaded) {
					loadData(false, "zuanzuanle");
					mIsZzlLoaded = true;
				}
			}
		} else if (v == mYbfTabTv) {
			if (!"yingbafang".equals(mCurTab)) {
				updateTabStatus("yingbafang");
			}
		}
	}

	/**
	 * Read by the request callbacks to restore the balance. Because isSubmit blocks a second
	 * submit, the value cannot change before the response arrives.
	 */
	private int mRequiredDiamond;//所需钻石
	private boolean isSubmit;

	/**
	 * Runs checks in order: game data, drawing state, network, remaining joins, balance, pending
	 * submit. It then deducts the cost locally and posts. For example, with a single cost of 10,
	 * maxDynamicJoinTimes 5 and a balance of 30, join-all needs 50 and is refused with a toast,
	 * while a single join passes.
	 */
	private void joinGame(final int times) {
		if (mZuanzuanLe == null) {
			CommonUtil.showToast("未请求到游戏信息，请稍后重试");
			return;
		}

		// Status 1 is the drawing phase. Joining is refused until a new game arrives.
		if (mZuanzuanLe.status == 1) {
			CommonUtil.showToast("开奖中,请稍后");
			return;
		}

		if (!NetworkUtil.isConnected(mAvLiveActivity)) {
			CommonUtil.showToast(mAvLiveActivity.getString(R.string.net_error));
			return;
		}

		//游戏参与次数用尽
		if (mZuanzuanLe.hasJoinTimes >= mZuanzuanLe.maxJoinTimes) {
			CommonUtil.showToast("参与次数用尽，请下局再来");
			return;
		}

		final UserInfo userInfo = mAvLiveActivity.getUserInfo();

		//所需钻石不够
		if (mZuanzuanLe.singleJoinWadiamond > userInfo.payWadiamond) {
			rechargeWaDiamond();
			return;
		}

		if (times == 1) {
			mRequiredDiamond = mZuanzuanLe.singleJoinWadiamond;
		} else {
			mRequiredDiamond = mZuanzuanLe.maxDynamicJoinTimes * mZuanzuanLe.singleJoinWadiamond;
			if (mRequiredDiamond > userInfo.payWadiamond) {
				CommonUtil.showToast("剩余蛙钻不足，请单次参与哦~");
				return;
			}
		}

		if (isSubmit) {
			CommonUtil.showToast("正在提交，请稍后");
			return;
		}

		// The deduction happens before the server answers. Every failure path below calls
		// rollBack, which also clears isSubmit.
		isSubmit = true;
		userInfo.payWadiamond -= mRequiredDiamond;

		new GsonRequestWrapper<GameContent>() {

			@Override
			protected String generalUrl() {
				return times == 1 ? WaquAPI.getInstance().ZUANZUANLE_JOIN : WaquAPI.getInstance().ZUANZUANLE_JOIN_ALL;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> postParams = new ArrayMap<String, String>();
				postParams.put("gid", mZuanzuanLe.gId);
				postParams.put("lsid", mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
				// Sends the amount that was deducted locally, so the server and the local balance
				// start from the same figure.
				postParams.put("wadiamond", String.valueOf(mRequiredDiamond));
				PostParams.generalPubParams(postParams);
				return postParams;
			}

			@Override
			protected void onSuccess(GameContent response) {
				// Cleared directly here because the success branch may not call rollBack.
				isSubmit = false;

				if (response == null) {
					CommonUtil.showToast("参与游戏失败，请稍后重试");
					rollBack(mRequiredDiamond);
					return;
				}

				if (response.success) {
					// The pool state from the join response replaces the current one and reloads
					// the record page.
					fillData(response.zuanzuanle, true, true);
					// A toast appears only when zzlJoinStatus is 0. Other values update the board
					// silently.
					if (response.zzlJoinStatus == 0) {
						if (response.zuanzuanle.successJoinTimes > 1) {
							CommonUtil.showToast("成功参与" + response.zuanzuanle.successJoinTimes + "次");
						} else {
							CommonUtil.showToast("参与游戏成功");
						}
					}

					//回滚多钱
					if (response.zuanzuanle.leftWadiamond > 0) {
						rollBack(response.zuanzuanle.leftWadiamond);
					}
				} else {
					// A failed join may still carry fresh pool data. It is shown without reloading
					// the record page.
					if (response.zuanzuanle != null) {
						fillData(response.zuanzuanle, true, false);
					}

					rollBack(mRequiredDiamond);
					if (StringUtil.isNull(response.msg)) {
						CommonUtil.showToast("参与游戏失败，请稍后重试");
					} else {
						CommonUtil.showToast(response.msg);
					}
				}
			}

			@Override
			protected void onAuthFailure(int errCode) {
				// rollBack restores the full deduction and clears isSubmit, so the buttons work
				// again.
				rollBack(mRequiredDiamond);
				CommonUtil.showToast("参与游戏失败，请稍后重试");
			}

			@Override
			protected void onError(int errCode, VolleyError ex) {
				rollBack(mRequiredDiamond);
				CommonUtil.showToast("参与游戏失败，请稍后重试");
			}

			@Override
			protected boolean needRetry() {
				// No retry, so the POST cannot be sent twice for a single local deduction.
				return false;
			}
		}.start(Request.Method.POST, GameContent.class);
	}

	/**
	 * Exposed to the web page as "waqubridge". Its script can lower the local balance, while login
	 * and share requests are ignored.
	 */
	private class Commbridge extends WaquBridge {

		@Override
		@JavascriptInterface
		public void consumeDiamond(int count) {
			// The balance is changed only when user info exists. Nothing checks that count is
			// positive.
			if (mAvLiveActivity.getUserInfo() != null) {
				mAvLiveActivity.getUserInfo().payWadiamond -= count;
			}
		}

		@Override
		protected void login() {
		}

		@Override
		protected void onGetShareData(String webviewTitle, String shareUrl, String shareIcon, String shareTitle, String shareDesc, String shareCallback) {

		}
	}

	/**
	 * Adds the amount back and ends the pending-submit state. It is shared by every join failure
	 * path and the partial refund.
	 */
	private void rollBack(int diamond) {
		isSubmit = false;
		UserInfo userInfo = mAvLiveActivity.getUserInfo();
		if (userInfo != null) {
			userInfo.payWadiamond += diamond;
		}
	}

	//设置赢八方页面地址
	public void setYingbafang(String url) {
		// A null or empty url is ignored and the previous address is kept.
		if (StringUtil.isNotNull(url)) {
			mYbfHtmlUrl = url;
		}
	}

	//是否要显示赚赚乐
	public void showZuanzuanleTab(boolean show) {
		// Takes effect only on the next adjustTabIndicator call.
		mShowZuanzuanleTab = show;
	}

	private void adjustTabIndicator() {
		if (mShowZuanzuanleTab) {
			mZzlTabTv.setVisibility(View.VISIBLE);
		} else {
			mZzlTabTv.setVisibility(View.GONE);
		}

		if (StringUtil.isNull(mYbfHtmlUrl)) {
			mYbfTabTv.setVisibility(View.GONE);
		} else {
			mYbfTabTv.setVisibility(View.VISIBLE);
		}

		// The divider appears only when both tabs are visible.
		if (mShowZuanzuanleTab && !StringUtil.isNull(mYbfHtmlUrl)) {
			mTabVerticalDivider.setVisibility(View.VISIBLE);
		} else {
			mTabVerticalDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns early when the tab is already current. The exception is "yingbafang" before a
	 * successful load: that case runs again, so a failed page load is retried on reselection.
	 */
	private void updateTabStatus(String type) {
		if (mCurTab.equals(type) && ("zuanzuanle".equals(type) || ("yingbafang".equals(type) && mIsYbfLoaded))) {
			return;
		}
		mCurTab = type;

		LinearLayout.LayoutParams lp;
		switch (type) {
			case "zuanzuanle"://赚赚乐
				lp = (LinearLayout.LayoutParams) mZzlTabTv.getLayoutParams();
				// The active tab takes weight 0.8 and sits flush, while the other takes 0.2 and is
				// pushed 3dp down.
				lp.weight = 0.8f;
				lp.topMargin = 0;
				mZzlTabTv.setLayoutParams(lp);

				lp = (LinearLayout.LayoutParams) mYbfTabTv.getLayoutParams();
				lp.weight = 0.2f;
				lp.topMargin = ScreenUtil.dip2px(getContext(), 3);
				mYbfTabTv.setLayoutParams(lp);

				mTabVerticalDivider.setBackgroundColor(getResources().getColor(R.color.light_orange));
				mTabHorizontalDivider.setBackgroundColor(getResources().getColor(R.color.light_orange));

				// INVISIBLE keeps the hidden container's layout space and the WebView's loaded
				// page.
				mYbfContainer.setVisibility(View.INVISIBLE);
				mZzlContainer.setVisibility(View.VISIBLE);
				break;
			case "yingbafang":

				lp = (LinearLayout.LayoutParams) mYbfTabTv.getLayoutParams();
				lp.weight = 0.8f;
				lp.topMargin = 0;
				mYbfTabTv.setLayoutParams(lp);

				lp = (LinearLayout.LayoutParams) mZzlTabTv.getLayoutParams();
				lp.weight = 0.2f;
				lp.topMargin = ScreenUtil.dip2px(getContext(), 3);
				mZzlTabTv.setLayoutParams(lp);

				mTabVerticalDivider.setBackgroundColor(getResources().getColor(R.color.light_brown));
				mTabHorizontalDivider.setBackgroundColor(getResources().getColor(R.color.light_brown));

				mZzlContainer.setVisibility(View.INVISIBLE);
				mYbfContainer.setVisibility(View.VISIBLE);

				// Appends lsid with the separator the URL needs. For example, "page?a=1" becomes
				// "page?a=1&lsid=L", "page?" becomes "page?lsid=L", and "page" becomes
				// "page?lsid=L".
				if (!mIsYbfLoaded && StringUtil.isNotNull(mYbfHtmlUrl)) {
					String wapUrl = mYbfHtmlUrl;
					if (wapUrl.contains("?")) {
						if (wapUrl.endsWith("?") || wapUrl.endsWith("&")) {
							wapUrl += "lsid=" + (mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
						} else {
							wapUrl += "&lsid=" + (mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
						}
					} else {
						wapUrl += "?lsid=" + (mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
					}

					setLoadStatus(LoadStatusView.Status.STATUS_LOADING);
					mIsYbfLoadedError = false;
					mYbfWebview.loadWebUrl(wapUrl);
					// Marked loaded as soon as loading starts. onReceivedError sets it back to
					// false so the next selection reloads.
					mIsYbfLoaded = true;
				}
				// Pushes the current balance to the page on every switch to this tab. This needs
				// user info to be present.
				mYbfWebview.nativeCallBackJs("refreshWadiamond", mAvLiveActivity.getUserInfo().payWadiamond);
				refreshYingbafang();
				break;
		}
	}

	/**
	 * Asks the page to refresh only while the board is on screen and the web tab is active.
	 */
	public void refreshYingbafang() {
		if(isShown() && "yingbafang".equals(mCurTab)) {
			mYbfWebview.nativeCallBackJs("refresh");
		}
	}

	@Override
	public void onError() {
		if (mYbfWebview != null) {
			mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mAvLiveActivity.getRefer());
			mIsYbfLoadedError = false;
			mIsYbfLoaded = true;
			mYbfWebview.reload();
		}
	}

	@Override
	public void onEmptyError() {
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d("----shouldOverrideUrlLoading url = " + url);
			// Only http(s) URLs load in the WebView. Any other scheme goes to notifyOtherSchema,
			// and loading stops.
			if (url.startsWith("http")) {
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				mYbfWebview.notifyOtherSchema(url);
				view.stopLoading();
				return true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The user token is sent after every finished page, including failed loads.
			mYbfWebview.sendUserToken();

			// When onReceivedError has flagged this load, the error status stays and is not
			// overwritten with completion.
			if (mIsYbfLoadedError) {//加载错误
				if (NetworkUtil.isConnected(mAvLiveActivity)) {
					setLoadStatus(LoadStatusView.Status.STATUS_DATA_ERROR);
				} else {
					setLoadStatus(LoadStatusView.Status.STATUS_NET_ERROR);
				}
				return;
			}

			setLoadStatus(LoadStatusView.Status.STATUS_COMPLETION);
			if (!url.startsWith("http")) {
				view.stopLoading();
			} else {
				super.onPageFinished(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			//设置错误状态
			mIsYbfLoaded = false;
			// Both flags change together, so updateTabStatus will load again and onPageFinished
			// keeps the error view.
			mIsYbfLoadedError = true;

			if (NetworkUtil.isConnected(mAvLiveActivity)) {
				setLoadStatus(LoadStatusView.Status.STATUS_DATA_ERROR);
			} else {
				setLoadStatus(LoadStatusView.Status.STATUS_NET_ERROR);
			}
		}
	}

	/**
	 * Set on the first tab-click fetch and never cleared.
	 */
	private boolean mIsZzlLoaded;
	private boolean mIsYbfLoaded;
	private boolean mIsYbfLoadedError;

	/**
	 * For "zuanzuanle", a call is dropped while a status request is in flight or when there is no
	 * network. For "yingbafang", no request is made; it only switches the tab, optionally shows
	 * the board, and refreshes the page.
	 */
	public void loadData(final boolean showView, final String type) {
		if (isAlive && "zuanzuanle".equals(type)) {
			return;
		}
		if (!NetworkUtil.isConnected(mAvLiveActivity)) {
			CommonUtil.showToast(mAvLiveActivity.getString(R.string.no_net_error));
			return;
		}

		if ("zuanzuanle".equals(type)) {
			isAlive = true;
		}

		if ("yingbafang".equals(type)) {
			updateTabStatus(type);
			if (showView) {
				showView();
				adjustTabIndicator();
			}

			refreshYingbafang();
		} else {//赚赚乐
			new GsonRequestWrapper<GameContent>() {

				@Override
				protected String generalUrl() {
					// GET request built from the shared parameter list.
					return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().ZUANZUANLE_STATU);
				}

				@Override
				protected void onSuccess(GameContent response) {
					isAlive = false;

					if (response == null) {
						CommonUtil.showToast("获取游戏信息失败，请稍后重试");
						return;
					}
					if (response.success) {
						// Stored before fillData, because fillData reads the html5Url from
						// mGameContent.
						mGameContent = response;
						fillData(mGameContent.zuanzuanle, true, true);
						adjustTabIndicator();

						// Calls that do not show the board, such as the countdown finishing,
						// refresh the data without changing the selected tab.
						if (showView) {
							showView();
							updateTabStatus(type);
						}

						// Runs after fillData, so mZuanzuanLe is non-null here.
						showAnimation();
					} else {
						if (StringUtil.isNull(response.msg)) {
							CommonUtil.showToast("获取游戏信息失败，请稍后重试");
						} else {
							CommonUtil.showToast(response.msg);
						}
					}
				}

				@Override
				protected void onAuthFailure(int errCode) {
					isAlive = false;
					CommonUtil.showToast("获取游戏信息失败，请稍后重试");
				}

				@Override
				protected void onError(int errCode, VolleyError ex) {
					isAlive = false;
					CommonUtil.showToast("获取游戏信息失败，请稍后重试");
				}
			}.start(GameContent.class);
		}
	}

	public ZuanzuanLe getCurZzl() {
		return mZuanzuanLe;
	}

	private void setLoadStatus(int status) {
		if (mLoadStatusView != null) {
			mLoadStatusView.setStatus(status, mAvLiveActivity.getRefer());
			// Both error statuses show the same failure text with a refresh action, and tapping it
			// leads to onError.
			if (status == LoadStatusView.Status.STATUS_DATA_ERROR || status == LoadStatusView.Status.STATUS_NET_ERROR) {
				mLoadStatusView.setLoadStatusTv("游戏加载失败", "刷新");
			}
		}
	}

	/**
	 * Takes the pool state as the shared current game and redraws the board. updateJoinDy controls
	 * the joined count, and reloadHtml controls reloading the record page.
	 */
	public void fillData(ZuanzuanLe zzl, boolean updateJoinDy, boolean reloadHtml) {
		mZuanzuanLe = zzl;

		if (mZuanzuanLe == null) {
			return;
		}

		if (reloadHtml) {
			mOpenRecordWebview.loadWebUrl(mGameContent.zuanzuanle.html5Url);
		}

		if (updateJoinDy) {
			mJoinedCountTv.setText(String.valueOf(zzl.hasJoinTimes));
		}

		// Status 0 is open for joining and status 1 is drawing. Other values leave the buttons and
		// countdown as they are.
		if (zzl.status == 0) {
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
				mCountDownTimer = null;
			}

			mJoinOneBtn.setText("参与1次");
			// The join-all button appears only when more than one join is possible at once.
			if (zzl.maxDynamicJoinTimes > 1) {
				mJoinAllBtn.setText(String.format("参与%1$s次", zzl.maxDynamicJoinTimes));
				mJoinAllBtn.setVisibility(View.VISIBLE);
			} else {
				mJoinAllBtn.setVisibility(View.GONE);
			}

			mProgressTV.setText(zzl.jackpotWadiamond + "/" + zzl.lotteryWadiamond);
			mProgressDividerView.setVisibility(View.GONE);
			mGameCountDownTV.setVisibility(View.GONE);
		} else if (zzl.status == 1) {
			mJoinOneBtn.setText("开奖中");
			mJoinAllBtn.setVisibility(View.GONE);

			mProgressTV.setText(String.valueOf(mZuanzuanLe.lotteryWadiamond));
			mProgressDividerView.setVisibility(View.VISIBLE);
			mGameCountDownTV.setVisibility(View.VISIBLE);

			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
				mCountDownTimer = null;
			}

			if (zzl.lotteryLeftTime > 0) {
				// A 10ms tick interval lets the display update hundredths of a second.
				mCountDownTimer = new GameCountDownTimer(zzl.lotteryLeftTime, 10);
				mCountDownTimer.start();
			}
		}

		if (zzl.lotteryWadiamond != 0) {
			// Integer percent of the target. For example, jackpot 30 of lottery 200 gives 15, and
			// the bar is set to 25. Any positive value is offset by 10, and 0 stays 0.
			int total = zzl.jackpotWadiamond * 100 / zzl.lotteryWadiamond;
			if (total > 0) {
				mProgressBar.setProgress(total + 10);
			} else {
				mProgressBar.setProgress(0);
			}
		}

		//更新底部游戏入口
		mAvLiveActivity.getLiveGameHelper().updateGameEntrance(zzl, null);
	}

	final class GameCountDownTimer extends CountDownTimer {
		private GameCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisInFuture) {
			// For example, 75430ms gives min 1, sec 15, hund 43 and is shown as "01:15:43".
			// Minutes above 99 show as "99".
			long min = millisInFuture / 1000 / 60;
			long sec = millisInFuture / 1000 % 60;
			long hund = millisInFuture % 1000 / 10;
			String minStr = min > 99 ? "99" : (min < 10 ? "0" + min : String.valueOf(min));
			String secStr = sec < 10 ? "0" + sec : String.valueOf(sec);
			String hundStr = hund < 10 ? "0" + hund : String.valueOf(hund);
			mGameCountDownTV.setText(minStr + ":" + secStr + ":" + hundStr);
		}

		@Override
		public void onFinish() {
			// Fetches the post-draw state. If a status request is already in flight, isAlive makes
			// this call do nothing.
			loadData(false, "zuanzuanle");
		}
	}

	/**
	 * Animates the bar from 0 to the pool percent and skips when either amount is 0. This avoids
	 * dividing by zero and leaves an empty pool unanimated.
	 */
	public void showAnimation() {
		if (mZuanzuanLe.lotteryWadiamond == 0 || mZuanzuanLe.jackpotWadiamond == 0) {
			return;
		}

		if (mZuanzuanLe.status == 0) {
			mProgressTV.setText(mZuanzuanLe.jackpotWadiamond + "/" + mZuanzuanLe.lotteryWadiamond);
		} else if (mZuanzuanLe.status == 1) {
			mProgressTV.setText(String.valueOf(mZuanzuanLe.lotteryWadiamond));
		}

		//设置动画
		int endProgress = mZuanzuanLe.jackpotWadiamond * 100 / mZuanzuanLe.lotteryWadiamond;
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, endProgress);

		int duration;
		if (endProgress < 25) {
			duration = 500;
		} else if(endProgress < 60) {
			duration = 1000;
		} else {
			duration = 1500;
		}

		valueAnimator.setDuration(duration);
		valueAnimator.setStartDelay(200);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (int) animation.getAnimatedValue();
				// Uses the same +10 offset for positive values as fillData, so the animation ends
				// at the value fillData set.
				if (value > 0) {
					mProgressBar.setProgress(value + 10);
				} else {
					mProgressBar.setProgress(0);
				}
			}
		});
		valueAnimator.start();
	}


}
