/*
 * Prompts the user to open or download the app whose package name AppManagerUtil.getWaquPkg()
 * returns. showDialog() labels the single button by whether that package is installed. A click on
 * the button either launches the app or starts its download through DownloadApkManager, then
 * closes the dialog. A click on the root view only closes it.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ad.SystemUtil;
import com.belvilor.android.vertical_streetdance.ad.manager.DownloadApkManager;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;
import com.belvilor.android.vertical_streetdance.utils.AppManagerUtil;

public class DownloadWaquDialog extends Dialog implements View.OnClickListener{
	private Context mContext;
	private TextView mDownLoadTv;
	public DownloadWaquDialog(Context context) {
		super(context, R.style.dialog_style);
		init(context);
	}

	public DownloadWaquDialog(Context context, int theme) {
		super(context, R.style.dialog_style);
		init(context);
	}

	private void init(Context context){
		mContext = context;
		setContentView(R.layout.layer_download_waqu_dialog);
		mDownLoadTv = (TextView)findViewById(R.id.tv_download);
		mDownLoadTv.setOnClickListener(this);
		// The root view listens too, so a tap on the dialog's own background closes it through
		// onClick.
		findViewById(R.id.rl_root_view).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}


	public void showDialog(){
		// The install check runs on every call, so the label reflects installs or removals made
		// since the dialog was created.
		if(SystemUtil.checkApkExist(mContext, AppManagerUtil.getWaquPkg())){
			mDownLoadTv.setText("打开蛙趣视频");
		}else{
			mDownLoadTv.setText("下载蛙趣视频");
		}
		// Like hidDialog(), this acts only for an Activity context that is not finishing.
		if(mContext != null && mContext instanceof Activity){
			if(!((Activity)mContext).isFinishing())
				show();
		}
	}

	public void hidDialog(){
		if(mContext != null && mContext instanceof Activity){
			if(!((Activity)mContext).isFinishing())
				dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if(mDownLoadTv == v){
			// Installation is checked again at click time, not taken from the label set in
			// showDialog().
			if(SystemUtil.checkApkExist(mContext, AppManagerUtil.getWaquPkg())){
				//启动应用
				SystemUtil.runApp(mContext, AppManagerUtil.getWaquPkg());
			}else{
				doDownLoadApp();
			}
			hidDialog();
		}else if(v.getId() == R.id.rl_root_view){
			hidDialog();
		}
	}

	private void doDownLoadApp(){
		// Builds an advertisement describing the download; its versionCode comes from this
		// application's own version code.
		WaquAdvertisement waquAd = new WaquAdvertisement();
		waquAd.appName = "蛙趣视频";
		waquAd.packageName = AppManagerUtil.getWaquPkg();
		waquAd.versionCode = String.valueOf(WaquApplication.getInstance().getVersionCode());
		waquAd.url = "http://static.download.example/m/dl/and/general_video.apk";
		int staus = SystemUtil.getAppStatus(mContext, waquAd);
		// 3 表示正在下载
		if(staus == 3){
			CommonUtil.showToast("正在下载...");
		}else{
			// The download service is started before the advertisement is handed to the manager
			// instance.
			DownloadApkManager.startApkDownLoadService();
			DownloadApkManager.getInstance().startApkDownLoad(waquAd);
		}
	}
}
