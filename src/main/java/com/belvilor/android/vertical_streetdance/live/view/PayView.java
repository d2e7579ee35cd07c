/*
 * Lets a viewer pick a payment channel (WeChat or Alipay) and a product, then hands the choice to
 * a listener. A host configures it with setRefer and then calls loadProductData. LoadProductTask
 * builds a product URL from the current channel and buy type, moves LoadStatusView through its
 * loading, error and completion states, and on success fills the list through WaCoinAdapter.
 * Tapping a channel row rewrites mPayType, refreshes the channel highlights and reloads the list,
 * since the product query depends on the channel. Tapping a product passes mPayType, mBuyType and
 * the WaDeal to OnStartPayListener, and the status view's retry callbacks start a fresh load.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.model.WaDeal;
import com.belvilor.android.vertical_streetdance.pay.content.WaCoinContent;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LinearListView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.wxapi.WXAgent;

public class PayView extends LinearLayout implements View.OnClickListener, LinearListView.OnItemClickListener, LoadStatusView.OnLoadErrorListener {
	/**
	 * Only "wechat" is shown as WeChat; any other value, including one passed through setRefer, is
	 * shown as Alipay, while the raw value is still sent as the channel parameter and to the
	 * listener.
	 */
	private String mPayType = "alipay";
	/**
	 * Passed along with every status change of mStatusView and not read anywhere else here.
	 */
	private String mRefer;
	/**
	 * Product type for both the request and the pay callback; when StringUtil.isNull reports it
	 * empty, the request uses "wacoin" instead.
	 */
	private String mBuyType;
	private OnStartPayListener mListener;
	private TextView mPayTypeTv;
	private RelativeLayout mWxPayLayout;
	private RelativeLayout mAliPayLayout;
	private TextView mWxPayTv;
	private TextView mAliPayTv;
	private ImageView mWxPayCheckedFlag;
	private ImageView mAliPayCheckedFlag;
	private ImageView mAliPayHuodongFlag;
	/**
	 * Tip view owned by the host and set through setPayHuodongTtpView; it may stay null, so every
	 * use checks it first.
	 */
	private TextView mPayHuodongTipTv;
	private LoadStatusView mStatusView;
	private LinearListView mListView;
	private WaCoinAdapter mAdapter;
	/**
	 * When true, the product request goes to the special endpoint with no type or channel
	 * parameters appended.
	 */
	private boolean mSpecialChannel;

	/**
	 * Each constructor inflates the same layout into this view, looks up its children and wires
	 * the click, item-click and retry listeners; the adapter is created here but is only attached
	 * to the list after a successful load.
	 */
	public PayView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_pay_view, this);
		mPayTypeTv = (TextView) findViewById(R.id.tv_pay_type);
		mWxPayLayout = (RelativeLayout) findViewById(R.id.rlayout_wxpay);
		mAliPayLayout = (RelativeLayout) findViewById(R.id.rlayout_alipay);
		mWxPayTv = (TextView) findViewById(R.id.tv_wxpay);
		mAliPayTv = (TextView) findViewById(R.id.tv_alipay);
		mWxPayCheckedFlag = (ImageView) findViewById(R.id.img_wxpay_flag);
		mAliPayCheckedFlag = (ImageView) findViewById(R.id.img_alipay_flag);
		mAliPayHuodongFlag = (ImageView) findViewById(R.id.img_alipay_huodong_flag);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (LinearListView) findViewById(R.id.llv_wacoins);
		mAdapter = new WaCoinAdapter(getContext());
		mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.horizontal_divider_height));
		mListView.setDividerColor(getResources().getColor(R.color.line_color));
		mListView.setOrientation(VERTICAL);
		mWxPayLayout.setOnClickListener(this);
		mAliPayLayout.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	/**
	 * Same setup as the one-argument constructor, used when inflating from XML.
	 */
	public PayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_pay_view, this);
		mPayTypeTv = (TextView) findViewById(R.id.tv_pay_type);
		mWxPayLayout = (RelativeLayout) findViewById(R.id.rlayout_wxpay);
		mAliPayLayout = (RelativeLayout) findViewById(R.id.rlayout_alipay);
		mWxPayTv = (TextView) findViewById(R.id.tv_wxpay);
		mAliPayTv = (TextView) findViewById(R.id.tv_alipay);
		mWxPayCheckedFlag = (ImageView) findViewById(R.id.img_wxpay_flag);
		mAliPayCheckedFlag = (ImageView) findViewById(R.id.img_alipay_flag);
		mAliPayHuodongFlag = (ImageView) findViewById(R.id.img_alipay_huodong_flag);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (LinearListView) findViewById(R.id.llv_wacoins);
		mAdapter = new WaCoinAdapter(getContext());
		mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.horizontal_divider_height));
		mListView.setDividerColor(getResources().getColor(R.color.line_color));
		mListView.setOrientation(VERTICAL);
		mWxPayLayout.setOnClickListener(this);
		mAliPayLayout.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	/**
	 * Same setup again, used when a default style attribute is supplied.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(getContext(), R.layout.include_pay_view, this);
		mPayTypeTv = (TextView) findViewById(R.id.tv_pay_type);
		mWxPayLayout = (RelativeLayout) findViewById(R.id.rlayout_wxpay);
		mAliPayLayout = (RelativeLayout) findViewById(R.id.rlayout_alipay);
		mWxPayTv = (TextView) findViewById(R.id.tv_wxpay);
		mAliPayTv = (TextView) findViewById(R.id.tv_alipay);
		mWxPayCheckedFlag = (ImageView) findViewById(R.id.img_wxpay_flag);
		mAliPayCheckedFlag = (ImageView) findViewById(R.id.img_alipay_flag);
		mAliPayHuodongFlag = (ImageView) findViewById(R.id.img_alipay_huodong_flag);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (LinearListView) findViewById(R.id.llv_wacoins);
		mAdapter = new WaCoinAdapter(getContext());
		mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.horizontal_divider_height));
		mListView.setDividerColor(getResources().getColor(R.color.line_color));
		mListView.setOrientation(VERTICAL);
		mWxPayLayout.setOnClickListener(this);
		mAliPayLayout.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	/**
	 * Stores the host's configuration and refreshes the channel highlights with loading turned
	 * off, so the host must call loadProductData afterwards to fetch products for these values.
	 */
	public void setRefer(String refer, String payType, String buyType, boolean specialChannel) {
		mRefer = refer;
		mPayType = payType;
		mBuyType = buyType;
		mSpecialChannel = specialChannel;
		updatePayType(false);
	}

	public void setPayHuodongTtpView(TextView view) {
		mPayHuodongTipTv = view;
	}

	public void setOnStartPayListener(OnStartPayListener listener) {
		mListener = listener;
	}

	/**
	 * Each call starts a new LoadProductTask, which reads the current mSpecialChannel, mBuyType
	 * and mPayType when it builds its URL.
	 */
	public void loadProductData() {
		new LoadProductTask().start(WaCoinContent.class);
	}

	@Override
	public void onClick(View v) {
		// Clicking either channel reloads the products even when that channel is already selected,
		// because the list is requested per channel.
		if (v == mWxPayLayout) {
			mPayType = "wechat";
			updatePayType(true);
		} else if (v == mAliPayLayout) {
			mPayType = "alipay";
			updatePayType(true);
		}
	}

	/**
	 * Builds the label from a fixed prefix plus the channel name, then swaps check marks, text
	 * colours and top icons so exactly one channel looks selected; loadData is false when called
	 * from setRefer and true when called from a click.
	 */
	private void updatePayType(boolean loadData){
		String payType = "选择支付方式：";
		if ("wechat".equals(mPayType)) {
			payType += "微信支付";
			mWxPayCheckedFlag.setVisibility(VISIBLE);
			mAliPayCheckedFlag.setVisibility(INVISIBLE);
			mWxPayTv.setTextColor(getResources().getColor(R.color.text_color_second_main));
			mAliPayTv.setTextColor(getResources().getColor(R.color.text_color_third_main));
			mWxPayTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wx_clicked, 0, 0);
			mAliPayTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tbalipay_nor, 0, 0);
		} else {
			payType += "支付宝支付";
			mWxPayCheckedFlag.setVisibility(INVISIBLE);
			mAliPayCheckedFlag.setVisibility(VISIBLE);
			mWxPayTv.setTextColor(getResources().getColor(R.color.text_color_third_main));
			mAliPayTv.setTextColor(getResources().getColor(R.color.text_color_second_main));
			mWxPayTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wx_nor, 0, 0);
			mAliPayTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tbalipay_sel, 0, 0);
		}
		mPayTypeTv.setText(payType);
		if(loadData){
			loadProductData();
		}
	}

	@Override
	public void onItemClick(View parentView, View itemView, int position) {
		try {
			// An out-of-range position or a missing list throws here; the catch below only logs
			// it, so no payment starts.
			WaDeal product = mAdapter.getList().get(position);
			// For WeChat the listener is called only when the installed-and-supported check
			// passes, and otherwise the tap does nothing; any other channel goes straight to the
			// listener.
			if ("wechat".equals(mPayType)) {
				if (WXAgent.isWXInstallAndSupport()) {//判断是否可以微信支付
					if (mListener != null) {
						mListener.startPay(mPayType, mBuyType, product);
					}
				}
			} else {
				if (mListener != null) {
					mListener.startPay(mPayType, mBuyType, product);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Renders each WaDeal as a row showing its name, price and optional sales text, inflating a
	 * fresh row on every call.
	 */
	public static class WaCoinAdapter extends AbsListAdapter<WaDeal> {

		public WaCoinAdapter(Context c) {
			super(c);
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewGroup) {

			view = LayoutInflater.from(mContext).inflate(R.layout.include_wacoin_list_item, null);
			TextView waCoinCount = (TextView) view.findViewById(R.id.tv_wacoin_count);
			TextView waCoinPrice = (TextView) view.findViewById(R.id.tv_price);
			TextView waFirstWeal = (TextView) view.findViewById(R.id.tv_first_weal);
			WaDeal product = getList().get(pos);
			waCoinCount.setText(product.name);
			// Price is held in hundredths of the currency unit and formatted through a double, so
			// 650 becomes "￥6.5" and 600 becomes "￥6.0".
			waCoinPrice.setText(String.format("￥%1$s", (double) product.price / 100));
			// Writes an empty string instead of null when StringUtil.isNull reports no sales text.
			waFirstWeal.setText(StringUtil.isNull(product.sales) ? "" : product.sales);
			return view;
		}
	}

	/**
	 * Inner request tied to this PayView's fields and views; its callbacks update mStatusView and,
	 * on success, the list and the promotion views.
	 */
	private class LoadProductTask extends GsonRequestWrapper<WaCoinContent> {

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			String url = "";
			// Example: not special, buyType null and channel "wechat" gives LIVE_PRODUCT with
			// protype=wacoin and channel=wechat; special gives LIVE_SPECIAL_PRODUCT with nothing
			// appended here.
			if(mSpecialChannel){
				url = WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().LIVE_SPECIAL_PRODUCT);
			}else{
				pb.append("protype",StringUtil.isNull(mBuyType) ? "wacoin" : mBuyType);//增加支付类型字段
				pb.append("channel", mPayType);//当前选中的支付渠道
				url = WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().LIVE_PRODUCT);
			}
			return url;
		}

		@Override
		protected void onPreExecute() {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mRefer);
		}

		@Override
		protected void onAuthFailure(int errCode) {
			// An auth failure ends the loading state without showing either a list or an error.
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, mRefer);
		}

		@Override
		protected void onError(int errCode, VolleyError e) {
			// The empty status is used when the network is connected and the net-error status when
			// it is not, so the error view can tell a server failure from being offline.
			mStatusView.setStatus(NetworkUtil.isConnected(PayView.this.getContext()) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, mRefer);
		}

		@Override
		protected void onSuccess(WaCoinContent result) {
			// A null result or an empty product list is treated like an error and shows the
			// data-error status.
			// The list view is only bound when there is at least one product.
			if (result != null && !CommonUtil.isEmpty(result.productList)) {
				mStatusView.setVisibility(View.GONE);
				mAdapter.setList(result.productList);
				mListView.setAdapter(mAdapter);

				// activityMsg controls both the promotion badge on the Alipay row and the host's
				// optional tip; an empty message hides both, otherwise the badge is shown and the
				// tip displays the message.
				if(StringUtil.isNull(result.activityMsg)){
					mAliPayHuodongFlag.setVisibility(View.GONE);
					if(mPayHuodongTipTv != null){
						mPayHuodongTipTv.setVisibility(View.GONE);
					}
				}else{
					mAliPayHuodongFlag.setVisibility(View.VISIBLE);
					if(mPayHuodongTipTv != null){
						mPayHuodongTipTv.setText(result.activityMsg);
						mPayHuodongTipTv.setVisibility(View.VISIBLE);
					}
				}
			} else {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, mRefer);
			}
		}
	}

	/**
	 * Implemented by the host to start the actual payment with the chosen channel, buy type and
	 * product.
	 */
	public interface OnStartPayListener {
		public void startPay(String payType, String buyType, WaDeal product);
	}

	@Override
	public void onError() {
		new LoadProductTask().start(WaCoinContent.class);
	}

	@Override
	public void onEmptyError() {
		new LoadProductTask().start(WaCoinContent.class);
	}
}
