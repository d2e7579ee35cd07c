/*
 * A debug panel that chooses the server environment by writing the "app_common_host" preference,
 * either a preset name (online, offline, staging) or a custom URL typed by the user. Any click
 * that gets past the empty-URL check saves the choice and then rebuilds the app from scratch. It
 * starts LaunchActivity, finishes the app and closes its database, deletes each file in the
 * database directory, and ends the process with System.exit(0), so the next start reads the new
 * host with no stored data.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;

import java.io.File;

public class DebugHostChangeView extends RelativeLayout implements
		View.OnClickListener {
	private Context mContext;
	private TextView mWaquTv, mWaquTestTv, mWaquStagingTv;

	public DebugHostChangeView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.debug_host_change, this);
		mWaquTv = (TextView) findViewById(R.id.tv_waqucom_host);
		mWaquTestTv = (TextView) findViewById(R.id.tv_waqutest_host);
		mWaquStagingTv = (TextView) findViewById(R.id.tv_waqustaging_host);
		mWaquTv.setText("正式环境 online");
		mWaquTestTv.setText("测试环境 offline");
		mWaquStagingTv.setText("预览环境 staging");
		mWaquTv.setOnClickListener(this);
		mWaquTestTv.setOnClickListener(this);
		mWaquStagingTv.setOnClickListener(this);
		findViewById(R.id.btn_edit_waqu_url).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each preset view writes its own fixed value under the same key.
		if (view == mWaquTv) {
			PrefsUtil.saveCommonStringPrefs("app_common_host", "online");
		} else if (view == mWaquTestTv) {
			PrefsUtil.saveCommonStringPrefs("app_common_host", "offline");
		} else if (view == mWaquStagingTv) {
			PrefsUtil.saveCommonStringPrefs("app_common_host", "staging");
		} else if (view.getId() == R.id.btn_edit_waqu_url) {
			String url = ((TextView) findViewById(R.id.et_waqu_url)).getText()
					.toString();
			// An empty custom URL returns at once, so there is no restart and no deletion.
			if (TextUtils.isEmpty(url)) {
				return;
			} else {
				if (!url.startsWith("http://")) {
					url = "http://" + url;
				}
				PrefsUtil.saveCommonStringPrefs("app_common_host", url);
			}
		}
		LogUtil.d("--------- " + PrefsUtil.getCommonStringPrefs("app_common_host", ""));
		// The folder is taken as the parent of the database path named by the preference store.
		File file = mContext.getDatabasePath(PrefsUtil.getStoreName())
				.getParentFile();
		// Launches first, then finishes and closes the database before any file is deleted, so no
		// open database file is removed.
		LaunchActivity.invoke(mContext);
		WaquApplication.getInstance().finish();
		WaquApplication.getInstance().closeDb();
		if (null != file) {
			File[] fs = file.listFiles();
			for (File f : fs) {
				LogUtil.d("----------f del: " + f.delete());
			}
		}
		// Killing the process makes the new host take effect on a clean start.
		System.exit(0);
	}
}
