/*
 * A generic dialog with a title, a message and two optional buttons. setTitle and setMessage only
 * store text. The stored text is applied to the views when showDialog (plain text) or
 * showHtmlDialog (HTML) runs, so those setters must be called first. The button setters change the
 * views at once, and a button is made visible only when it gets a listener. Showing and hiding
 * happen only while the context is an Activity that is not finishing.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;

public class CommonDialog extends Dialog {

	private TextView mTitleTv;
	private TextView mMsgTv;
	private TextView mPositiveTv;
	private TextView mCancelTv;
	private String mTitle;
	private String mMessage;
	private Context mContext;
	public CommonDialog(Context context) {
		super(context, R.style.dialog_style);
		init(context);
	}

	public CommonDialog(Context context, int theme) {
		super(context, R.style.dialog_style);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		setContentView(R.layout.layer_common_dialog);
		
		mTitleTv = (TextView)findViewById(R.id.tv_title);
		mMsgTv = (TextView)findViewById(R.id.tv_msg);
		mPositiveTv = (TextView)findViewById(R.id.btn_sure);
		mCancelTv = (TextView)findViewById(R.id.btn_cancel);
		
		setCanceledOnTouchOutside(true);
		
	}
	
	public void setTitle(String title){
		this.mTitle = title;
	}
	
	public void setMessage(String message){
		this.mMessage = message;
	}
	
	/**
	 * The label from the resource is always applied. The button becomes visible only with a
	 * non-null listener, so with null it keeps whatever visibility the layout gives it.
	 */
	public void setPositiveListener(int positiveMsgResId,View.OnClickListener listener){
		mPositiveTv.setText(positiveMsgResId);
		if(listener != null){
			mPositiveTv.setVisibility(View.VISIBLE);
			mPositiveTv.setOnClickListener(listener);
		}
	}
	
	public void setPositiveListener(String positiveMsg,View.OnClickListener listener){
		// A null or empty label keeps the layout's text; the listener rule is the same as in the
		// resource-id overload.
		if(StringUtil.isNotNull(positiveMsg)){
			mPositiveTv.setText(positiveMsg);
		}
		if(listener != null){
			mPositiveTv.setVisibility(View.VISIBLE);
			mPositiveTv.setOnClickListener(listener);
		}
	}
	
	public void setCancelListener(int cancelMsgResId,View.OnClickListener listener){
		mCancelTv.setText(cancelMsgResId);
		if(listener != null){
			mCancelTv.setVisibility(View.VISIBLE);
			mCancelTv.setOnClickListener(listener);
		}
	}
	
	/**
	 * Same rules as the positive-button String overload, applied to the cancel view.
	 */
	public void setCancelListener(String cancleMsg,View.OnClickListener listener){
		if(StringUtil.isNotNull(cancleMsg)){
			mCancelTv.setText(cancleMsg);
		}
		if(listener != null){
			mCancelTv.setVisibility(View.VISIBLE);
			mCancelTv.setOnClickListener(listener);
		}
	}
	
	/**
	 * The casts assume both text views sit directly in a LinearLayout. The message view also
	 * centres its own text lines, not just its position.
	 */
	public void setLayoutCenter(){
		if(mTitleTv != null){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitleTv.getLayoutParams();
			params.gravity = Gravity.CENTER_HORIZONTAL;
			mTitleTv.setLayoutParams(params);
		}
		if(mMsgTv != null){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMsgTv.getLayoutParams();
			params.gravity = Gravity.CENTER_HORIZONTAL;
			mMsgTv.setGravity(Gravity.CENTER_HORIZONTAL);
			mMsgTv.setLayoutParams(params);
		}
	}
	
	public void showDialog(){
		// A null or empty title hides the title view, so no blank row appears.
		if(StringUtil.isNull(mTitle)){
			mTitleTv.setVisibility(View.GONE);
		}else{
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(mTitle);
		}
		if(StringUtil.isNull(mMessage)){
			mMsgTv.setVisibility(View.GONE);
		}else{
			mMsgTv.setVisibility(View.VISIBLE);
			mMsgTv.setText(mMessage);
		}

		// A dialog built with a non-Activity context is never shown here. A finishing Activity is
		// skipped so that no window is added to a host that is going away.
		if(mContext != null && mContext instanceof Activity && !((Activity)mContext).isFinishing()){
			show();
		}
	}
	
	/**
	 * Uses the same Activity guard as showing, so the call is ignored when the host is finishing.
	 */
	public void hidDialog(){
		if(mContext != null && mContext instanceof Activity && !((Activity)mContext).isFinishing()){
			dismiss();
		}
	}
	
	public void showHtmlDialog(){
		if(StringUtil.isNull(mTitle)){
			mTitleTv.setVisibility(View.GONE);
		}else{
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(mTitle);
		}
		if(StringUtil.isNull(mMessage)){
			mMsgTv.setVisibility(View.GONE);
		}else{
			mMsgTv.setVisibility(View.VISIBLE);
			// The message is parsed as HTML, so markup renders as styled text instead of literal
			// tags.
			mMsgTv.setText(Html.fromHtml(mMessage));
		}

		if(mContext != null && mContext instanceof Activity && !((Activity)mContext).isFinishing()){
			show();
		}
	}
}
