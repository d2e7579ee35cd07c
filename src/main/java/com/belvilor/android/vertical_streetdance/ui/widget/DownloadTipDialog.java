/*
 * Presents a prompt to install or open the app behind an advertisement. init() binds the layout
 * and its views once. showDialog() fills the icon, title, description and positive label from a
 * WaquAdvertisement and displays the dialog. Callers supply the click behaviour through the two
 * listener setters.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.SystemUtil;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;
import de.hdodenhof.circleimageview.CircleImageView;

public class DownloadTipDialog extends Dialog {

	private Context mContext;
	private CircleImageView mAppIconPic;
	private TextView mTitleTv;
	private TextView mMsgTv;
	private TextView mCancelTv;
	private TextView mPositiveTv;
	public DownloadTipDialog(Context context) {
		super(context, R.style.dialog_style);
		init(context);
	}

	public DownloadTipDialog(Context context, int theme) {
		super(context, R.style.dialog_style);
		init(context);
	}

	/**
	 * Views are looked up once here, and every later method relies on these fields being bound.
	 */
	private void init(Context context){
		mContext = context;
		setContentView(R.layout.layer_download_tip_dialog);

		mAppIconPic = (CircleImageView) findViewById(R.id.cir_app_pic);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mMsgTv = (TextView) findViewById(R.id.tv_desc);
		mPositiveTv = (TextView) findViewById(R.id.btn_sure);
		mCancelTv = (TextView) findViewById(R.id.btn_cancel);
		setCanceledOnTouchOutside(true);
	}

	public void hideCancelTv(){
		mCancelTv.setVisibility(View.GONE);
	}

	/**
	 * A null listener is ignored, so any earlier listener stays in place. The listeners do not
	 * dismiss the dialog; the caller has to call hidDialog().
	 */
	public void setPositiveListener(View.OnClickListener listener){
		if(listener != null){
			mPositiveTv.setOnClickListener(listener);
		}
	}

	public void setCancelListener(View.OnClickListener listener){
		if(listener != null){
			mCancelTv.setOnClickListener(listener);
		}
	}

	public void showDialog(WaquAdvertisement waquAd){
		ImageLoaderUtil.loadImage(waquAd.imageUrl, mAppIconPic);
		// Title and description are hidden, not left blank, whenever StringUtil.isNull reports
		// them missing.
		if (StringUtil.isNull(waquAd.title)) {
			mTitleTv.setVisibility(View.GONE);
		}else{
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(waquAd.title);
		}
		if (StringUtil.isNull(waquAd.desc)) {
			mMsgTv.setVisibility(View.GONE);
		}else{
			mMsgTv.setVisibility(View.VISIBLE);
			// Turns each literal two-character backslash-n sequence into a real line break, so
			// text stored as a\nb shows on two lines.
			mMsgTv.setText(waquAd.desc.replace("\\n","\n"));
		}

		// The label depends on whether the advertised package is installed; a missing package name
		// always gives the install label.
		if(StringUtil.isNotNull(waquAd.packageName) &&
				SystemUtil.checkApkExist(mContext, waquAd.packageName)){
			mPositiveTv.setText("打开APP");
		}else{
			mPositiveTv.setText("安装APP");
		}

		// The dialog is shown only when the context is an Activity that is not finishing; with any
		// other context the views are filled but nothing appears.
		if(mContext != null && mContext instanceof Activity){
			if(!((Activity)mContext).isFinishing())
				show();
		}
	}

	/**
	 * Dismisses only under the same Activity guard as showDialog().
	 */
	public void hidDialog(){
		if(mContext != null && mContext instanceof Activity){
			if(!((Activity)mContext).isFinishing())
				dismiss();
		}
	}




}
