/*
 * Lets the anchor sign up for a PK. getPkSignTime fetches a four-character time string and a rule
 * text, and showDialog spreads the time over four labels and shows the dialog. A click on the sign
 * button posts the join request. While that request runs, a non-cancelable progress dialog is up.
 * On a parsed reply the result is toasted, nextStatus goes to the LiveWaCoinPkHelper and the
 * dialog closes.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.helper.LiveWaCoinPkHelper;

import org.json.JSONObject;

/**
 * @说明: pk报名
 */
public class LivePkSignDialog extends Dialog implements View.OnClickListener{

	private Context mContext;

	private TextView mSignPkTv;
	private TextView mFirstTimeLableTv;
	private TextView mSecondTimeLableTv;
	private TextView mThirdTimeLableTv;
	private TextView mForthTimeLableTv;
	private TextView mPkRuleTv;

	/**
	 * Stays null when the theme constructor is used, and then the sign reply's status is not
	 * forwarded.
	 */
	private LiveWaCoinPkHelper mPkHelper;

	/**
	 * Created on first use by showProDialog and reused afterwards.
	 */
	private ProgressDialog mPkSignProBar;

	public LivePkSignDialog(Context context,LiveWaCoinPkHelper pkHelper) {
		super(context,R.style.dialog_style);
		init(context);
		mPkHelper = pkHelper;
	}

	public LivePkSignDialog(Context context, int theme) {
		super(context, R.style.dialog_style);
		init(context);
	}

	private void init(Context context){
		mContext = context;

		setContentView(R.layout.layer_live_pk_sign_dialog);

		mSignPkTv = (TextView)findViewById(R.id.tv_pk_sign);
		mFirstTimeLableTv = (TextView)findViewById(R.id.tv_time_first);
		mSecondTimeLableTv = (TextView)findViewById(R.id.tv_time_second);
		mThirdTimeLableTv = (TextView)findViewById(R.id.tv_time_third);
		mForthTimeLableTv = (TextView)findViewById(R.id.tv_time_forth);
		mPkRuleTv = (TextView)findViewById(R.id.tv_pk_rule);

		mSignPkTv.setOnClickListener(this);

		setCanceledOnTouchOutside(true);
	}

	public void showDialog(String time,String rule) {
		// Example: "2030" fills the four labels with 2, 0, 3 and 0. A null string or any other
		// length leaves the dialog unshown, with no message.
		if(!StringUtil.isNull(time) && time.length() == 4){
			mFirstTimeLableTv.setText(String.valueOf(time.charAt(0)));
			mSecondTimeLableTv.setText(String.valueOf(time.charAt(1)));
			mThirdTimeLableTv.setText(String.valueOf(time.charAt(2)));
			mForthTimeLableTv.setText(String.valueOf(time.charAt(3)));
			mPkRuleTv.setText(rule);
			if(mContext!=null && (mContext instanceof Activity) &&!((Activity)mContext).isFinishing()){
				show();
			}
		}
	}
	/**
	 * Sends a GET with an empty ParamBuilder list. A false success flag, an auth failure or a
	 * network error all give the same retry toast.
	 */
	public void getPkSignTime() {
		new JSONObjectRequestWrapper(){

			@Override
			protected String generalUrl() {
				ParamBuilder builder = new ParamBuilder();
				return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_BEFORE_JOIN_PK_URL);
			}

			@Override
			protected void onSuccess(JSONObject response) {
				if (response.optBoolean("success")) {
					String time = response.optString("timeStr");
					String rule = response.optString("remark");
					showDialog(time, rule);
				}else {
					CommonUtil.showToast("获取PK信息失败,请稍后重试");
				}
			}

			@Override
			protected void onAuthFailure(int error) {
				CommonUtil.showToast("获取PK信息失败,请稍后重试");
			}

			@Override
			protected void onError(int error, VolleyError errorEntity) {
				CommonUtil.showToast("获取PK信息失败,请稍后重试");
			}

		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v == mSignPkTv) {
			livePkSignAction();
		}
	}

	/**
	 * The progress dialog goes up before the request starts, and each callback takes it down
	 * first.
	 */
	private void livePkSignAction() {
		showProDialog();
		new GsonRequestWrapper<ResultInfoContent>(){

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().LIVE_PK_JOIN_URL;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				return PostParams.getPostParams();
			}

			@Override
			protected void onSuccess(ResultInfoContent content) {
				hideProDialog();
				// A null parsed body returns early, leaving the sign dialog open and nextStatus
				// unsent.
				if (content == null) {
					CommonUtil.showToast("报名失败,请稍后重试");
					return;
				}
				if (content.success) {
					CommonUtil.showToast("报名成功");
				}else {
					// Shows the server's msg when present, otherwise a generic failure text.
					CommonUtil.showToast(StringUtil.isNull(content.msg)?"报名失败,请稍后重试":content.msg);
				}
				// nextStatus is forwarded whether or not the sign-up succeeded.
				if(mPkHelper != null){
					mPkHelper.updatePkNextStatus(content.nextStatus);
				}
				hidDialog();
			}

			@Override
			protected void onAuthFailure(int error) {
				hideProDialog();
				CommonUtil.showToast("报名失败,请稍后重试");
			}

			@Override
			protected void onError(int error, VolleyError errorEntity) {
				// On errors the sign dialog stays open, so the user can tap again.
				hideProDialog();
				CommonUtil.showToast("报名失败,请稍后重试");
			}

		}.start(Request.Method.POST, ResultInfoContent.class);
	}

	private void hideProDialog() {
		if (mPkSignProBar != null && mContext instanceof Activity && !((Activity)mContext).isFinishing()
				&& mPkSignProBar.isShowing()) {
			mPkSignProBar.dismiss();
		}
	}

	/**
	 * The last argument makes the progress dialog non-cancelable, so only hideProDialog closes it.
	 */
	private void showProDialog() {
		if (mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
			if (mPkSignProBar == null) {
				mPkSignProBar = ProgressDialog.show(mContext, null, "正在报名...", false, false);
			}else {
				mPkSignProBar.show();
			}
		}
	}

	public void hidDialog(){
		if(mContext!=null && (mContext instanceof Activity) && !((Activity)mContext).isFinishing()){
			dismiss();
		}
	}
}
