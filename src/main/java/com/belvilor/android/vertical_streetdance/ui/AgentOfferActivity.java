/*
 * Collects a diamond bid for an anchor and posts it to the server. invoke starts the screen for a
 * result, passing the anchor, lsid and source refer as extras. onCreate binds views, reads the
 * extras and starts LoadDataTask. The AgentOfferContent it returns goes to setData, which fixes
 * the minimum, the exchange ratio and one of three bid types. A text watcher and submitBid both
 * check the typed amount against minValue. submitBid then sends SubmitBid, and most of its
 * outcomes end in RESULT_OK and finish().
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.AgentOfferContent;
import com.belvilor.android.vertical_streetdance.pay.ui.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写offer page
 */
public class AgentOfferActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These are the bid types setData picks from: a plain bid, a queued bid when other brokers
	 * exist, and a renewal. They drive the tips, the button text and the title.
	 */
	public static final String TYPE_BID = "bid";
	public static final String TYPE_OEDER_BID = "order_bid";
	public static final String TYPE_RE_BID = "re_bid";

	private TextView mSubmitTv;
	private EditText mBidEdt;
	private InputMethodManager inputKeyBoard;
	private TextView mRechargeTv;
	private TextView mBidLeastTv;
	private TextView mReBidTip;
	private TextView mOrderBidTip;
	private AgentOfferContent mContent;
	private TextView mBidTypeDesTv;
	private ProgressDialog mPreDialog;

	/**
	 * Stays TYPE_BID until setData runs, so initView always sets the button text to 确认出价.
	 */
	private String bidType = TYPE_BID;
	private String mAnchor;
	/**
	 * These defaults hold until setData copies content.exchange and content.min. exchange is
	 * posted as radix, and minValue is the lowest amount accepted.
	 */
	private int exchange = 1;
	private int minValue = 10;
	private String lsid;

	public static void invoke(Activity from, String anchor, String lsid, String sourceRefer) {
		Intent intent = new Intent(from, AgentOfferActivity.class);
		Bundle bundle = new Bundle(3);
		bundle.putSerializable("extra_anchor", anchor);
		bundle.putString("sourceRefer", sourceRefer);
		bundle.putString("lsid", lsid);
		intent.putExtras(bundle);
		// Started for a result with request code 144; SubmitBid sets RESULT_OK before each
		// finish() it calls.
		from.startActivityForResult(intent, 144);
	}

	@Override
	public String getRefer() {
		return "apply_broker";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_agent_offer);
		initView();
		registener();
		// getExter must run before getData because LoadDataTask builds its URL from mAnchor and
		// lsid.
		getExter();
		getData();
	}

	private void getExter() {
		mAnchor = getIntent().getStringExtra("extra_anchor");
		mSourceRefer = getIntent().getStringExtra("sourceRefer");
		lsid = getIntent().getStringExtra("lsid");
	}

	//获取价格等信息
	private void getData() {
		new LoadDataTask().start(AgentOfferContent.class);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		inputKeyBoard = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction3.setVisibility(View.VISIBLE);
		mTitleBar.mAction3.setText("帮助");
		mTitleBar.mTitleContent.setVisibility(View.VISIBLE);
		mTitleBar.mTitleContent.setText("出价");

		// The loading dialog stays up until one of LoadDataTask's callbacks calls hideDialog.
		showDialog("加载数据中...");
		mBidEdt = (EditText) findViewById(R.id.ed_agent_bid);
		mSubmitTv = (TextView) findViewById(R.id.tv_submit);
		mRechargeTv = (TextView) findViewById(R.id.tv_diamond_recharge);
		mBidLeastTv = (TextView) findViewById(R.id.tv_least_bid);
		mBidTypeDesTv = (TextView) findViewById(R.id.tv_agent_bid_type_des);
		mReBidTip = (TextView) findViewById(R.id.tv_rebid);
		mOrderBidTip = (TextView) findViewById(R.id.tv_order_bid_tip);

		mSubmitTv.setText(TYPE_RE_BID.equals(bidType)?"确认续费":"确认出价");
		// Requests the keyboard for the bid field after a 1000 ms delay on the main looper.
		new Handler(getMainLooper()).postDelayed(() -> inputKeyBoard.showSoftInput(mBidEdt, 0), 1000);
	}

	private void registener() {
		mSubmitTv.setOnClickListener(this);
		mRechargeTv.setOnClickListener(this);
		mBidEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable editable) {
				// Empty input and an amount at or above minValue give the same tips: none for bid,
				// the queue tip for order_bid, and the renewal tip otherwise. Below the minimum,
				// e.g. "5" with minValue 10, only the least-bid warning shows.
				String bidPrice = mBidEdt.getText().toString().trim();
				if(StringUtil.isNull(bidPrice)) {
					mBidLeastTv.setVisibility(View.GONE);
					if (bidType.equals(TYPE_BID)) {
						mOrderBidTip.setVisibility(View.GONE);
						mReBidTip.setVisibility(View.GONE);
					} else if (bidType.equals(TYPE_OEDER_BID)) {
						mOrderBidTip.setVisibility(View.VISIBLE);
						mReBidTip.setVisibility(View.GONE);
					} else {
						mOrderBidTip.setVisibility(View.GONE);
						mReBidTip.setVisibility(View.VISIBLE);
					}
				} else {
					try {
						int price = Integer.valueOf(bidPrice);
						if (price < minValue) {
							mBidLeastTv.setVisibility(View.VISIBLE);
							mReBidTip.setVisibility(View.GONE);
							mOrderBidTip.setVisibility(View.GONE);
						} else {
							mBidLeastTv.setVisibility(View.GONE);
							if (bidType.equals(TYPE_BID)) {
								mOrderBidTip.setVisibility(View.GONE);
								mReBidTip.setVisibility(View.GONE);
							} else if (bidType.equals(TYPE_OEDER_BID)) {
								mOrderBidTip.setVisibility(View.VISIBLE);
								mReBidTip.setVisibility(View.GONE);
							} else {
								mOrderBidTip.setVisibility(View.GONE);
								mReBidTip.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						// Text that isn't an int, such as digits beyond Integer.MAX_VALUE, ends up
						// here and leaves every visibility as it was.
						LogUtil.e(e);
					}
				}
			}
		});
	}

	private void submitBid() {
		// The checks run in order: network, empty input, balance, then the minimum. The first one
		// that fails shows a toast, and no request is sent.
		if(!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, getString(R.string.no_net_error), Toast.LENGTH_SHORT);
		} else {
			String bidPrice = mBidEdt.getText().toString().trim();
			if(StringUtil.isNull(bidPrice)) {
				CommonUtil.showToast(this, "请输入蛙钻数量", Toast.LENGTH_SHORT);
			} else {
				UserInfo userInfo = null;
				try {
					userInfo = Session.getInstance().getUserInfo();
				} catch (IllegalUserException e) {
					e.printStackTrace();
				}

				if(userInfo != null && mContent != null) {
					// The balance is compared with content.min, not with the typed amount. The
					// check runs only when the minimum is positive and both the user and the
					// content are known; e.g. a min of 10 with 8 diamonds stops here.
					if(mContent.min > 0 && userInfo.payWadiamond < mContent.min) {//余额不足
						CommonUtil.showToast(mContext, "余额不足，请充值！", Toast.LENGTH_SHORT);
						return;
					}
				}

				try {
					int price = Integer.valueOf(bidPrice);
					if(price < minValue) {
						CommonUtil.showToast(this, "至少"+minValue+"蛙钻", Toast.LENGTH_SHORT);
						return;
					}
				} catch (Exception e) {
					// Non-numeric text such as "12a" fails Integer.valueOf and aborts with a
					// toast.
					LogUtil.e(e);
					CommonUtil.showToast(this, "请输入正确蛙钻数量", Toast.LENGTH_SHORT);
					return;
				}

				Analytics.getInstance().event("broker_bid", "refer:"+getRefer(), "anchor:"+mAnchor, "lsid:"+lsid, "num:"+bidPrice);
				new SubmitBid().start(Request.Method.POST);
			}
		}
	}

	private void showDialog(String msg) {
		// Dismissing any earlier dialog first keeps at most one progress dialog referenced by
		// mPreDialog.
		hideDialog();
		mPreDialog = ProgressDialog.show(this, null, msg, false, false);
	}

	private void hideDialog() {
		if(mPreDialog != null && !this.isFinishing()) {
			mPreDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		if(view == mRechargeTv) {
			PayActivity.invoke(this, "wadiamond", getRefer(), 144);
		} else if(view == mSubmitTv) {
			submitBid();
		}
	}

	/**
	 * 设置数据
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	private void setData(AgentOfferContent content) {
		this.mContent = content;
		this.exchange = content.exchange;
		this.minValue = content.min;
		// The help action is wired only after data loads. It opens AGENT_HELP in
		// CommonWebviewActivity and adds "uid!" plus the uid as info when a user with a uid is
		// logged in.
		mTitleBar.mAction3.setOnClickListener(view -> {
			UserInfo userInfo = null;
			try {
				userInfo = Session.getInstance().getUserInfo();
			} catch (IllegalUserException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.title = "帮助";
			msg.url = WaquAPI.getInstance().AGENT_HELP;
			msg.refer = "agent_help";
			msg.source = getRefer();
			if (userInfo != null && StringUtil.isNotNull(userInfo.uid)) {
				msg.info = "uid!" + userInfo.uid;
			}
			CommonWebviewActivity.invoke(mContext, msg);
		});
		//排队出价 续费 重新出价
		if(content.renewals) {
			// Renewal takes priority over queueing: renewals true with brokerCount 3 still gives
			// re_bid, while renewals false with brokerCount 3 gives order_bid, titled 排队出价.
			bidType = TYPE_RE_BID;
		} else if(content.brokerCount > 0) {
			bidType = TYPE_OEDER_BID;
		} else {
			bidType = TYPE_BID;
		}
		if(StringUtil.isNotNull(content.remarks)) {
			mBidEdt.setHint(content.remarks);
		}

		// Only renewal gets its own description; order_bid shares the plain bid text.
		SpannableStringBuilder style = new SpannableStringBuilder(bidType.equals(TYPE_RE_BID) ? getResources().getString(R.string.agent_rebid_desc) : getResources().getString(R.string.agent_bid_desc));
		mBidTypeDesTv.setText(style);
		// The least-bid text uses content.min, the same value now held in minValue.
		mBidLeastTv.setText("至少"+content.min+"蛙钻");
		if(bidType.equals(TYPE_BID)) {
			mBidLeastTv.setVisibility(View.GONE);
			mOrderBidTip.setVisibility(View.GONE);
			mReBidTip.setVisibility(View.GONE);
			mSubmitTv.setText("确认出价");
			mTitleBar.mTitleContent.setText("出价");
		} else if (bidType.equals(TYPE_RE_BID)){
			mReBidTip.setVisibility(View.VISIBLE);
			// Only renewals show spending, with consume and surplus from the content filling the
			// tip.
			mReBidTip.setText("您已经花费" + content.consume + "钻，剩余"+content.surplus+"钻");
			mOrderBidTip.setVisibility(View.GONE);
			mBidLeastTv.setVisibility(View.GONE);
			mSubmitTv.setText("确认续费");
			mTitleBar.mTitleContent.setText("续费");
		} else {
			mReBidTip.setVisibility(View.GONE);
			mOrderBidTip.setVisibility(View.VISIBLE);
			mBidLeastTv.setVisibility(View.GONE);
			mSubmitTv.setText("确认出价");
			mTitleBar.mTitleContent.setText("排队出价");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideMsgIputKeyboard();
	}

	private void hideMsgIputKeyboard() {
		// The keyboard is hidden only when the window isn't already in SOFT_INPUT_STATE_HIDDEN and
		// some view holds focus, since the call needs that view's window token.
		int softInputMode = mContext.getWindow().getAttributes().softInputMode;
		if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && mContext.getCurrentFocus() != null)
			inputKeyBoard.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private class LoadDataTask extends GsonRequestWrapper<AgentOfferContent> {
		@Override
		protected String generalUrl() {
			ParamBuilder params = new ParamBuilder();
			// anchor and lsid are added only when non-empty, so a missing extra leaves that
			// parameter out of the GET URL.
			if(StringUtil.isNotNull(mAnchor)) {
				params.append("anchor", mAnchor);
			}
			if(StringUtil.isNotNull(lsid)) {
				params.append("lsid", lsid);
			}

			return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().BEFORE_AGENT);
		}
		@Override
		protected void onAuthFailure(int errorCode) {
			hideDialog();
		}
		@Override
		protected void onError(int errorCode, VolleyError error) {
			hideDialog();
		}
		@Override
		protected void onSuccess(AgentOfferContent content) {
			hideDialog();
			// On a null body, exchange stays 1, minValue stays 10, bidType stays bid and the help
			// action stays unwired.
			if(content == null) {
				CommonUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_SHORT);
				return;
			} 
			setData(content);
		}
	}

	private class SubmitBid extends StringRequestWrapper {
		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().AGENT_BIDDING;
		}
		@Override
		protected ArrayMap<String, String> getPostParams() {
			ArrayMap<String, String> params = new ArrayMap<String, String>();

			// applyTotal is read from the field again when the request is built, without trimming.
			params.put("applyTotal", mBidEdt.getText().toString());
			params.put("radix", String.valueOf(exchange));//比率

			if(StringUtil.isNotNull(mAnchor)) {
				params.put("anchor", mAnchor);
			}
			if(StringUtil.isNotNull(lsid)) {
				params.put("lsid", lsid);
			}
			// PostParams.generalPubParams receives the map after the bid fields are in it.
			PostParams.generalPubParams(params);

			return params;
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			// Toasts reuse the current title, so a failed renewal reads 续费失败, and failures still
			// set RESULT_OK before closing.
			CommonUtil.showToast(mContext, mTitleBar.mTitleContent.getText().toString()+"失败", Toast.LENGTH_SHORT);
			setResult(RESULT_OK);
			finish();
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			CommonUtil.showToast(mContext, mTitleBar.mTitleContent.getText().toString()+"失败", Toast.LENGTH_SHORT);
			setResult(RESULT_OK);
			finish();
		}
		@Override
		protected void onSuccess(String response) {
			// Every path finishes with RESULT_OK except success false with a non-empty msg, which
			// only shows msg and leaves the user on the screen to retry. A missing success or msg
			// key throws JSONException and takes the failure path.
			try {
				JSONObject json = new JSONObject(response);
				boolean success = json.getBoolean("success");
				if(success) {
					CommonUtil.showToast(mContext, mTitleBar.mTitleContent.getText().toString()+"成功", Toast.LENGTH_SHORT);
					setResult(RESULT_OK);
					finish();
				} else {
					String msg = json.getString("msg");
					if(StringUtil.isNotNull(msg)) {
						CommonUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
					} else {
						CommonUtil.showToast(mContext, mTitleBar.mTitleContent.getText().toString()+"失败", Toast.LENGTH_SHORT);
						setResult(RESULT_OK);
						finish();
					}
				}
			} catch (JSONException e) {
				CommonUtil.showToast(mContext, mTitleBar.mTitleContent.getText().toString()+"失败", Toast.LENGTH_SHORT);
				setResult(RESULT_OK);
				finish();
				e.printStackTrace();
			}
		}
	}
}
