/*
 * Shows a single-item action menu for a snap, labelled delete when the current user owns the snap
 * and report otherwise. A click acts only when refer is "psnap_play". Owners start
 * DeleteRemoteSnapTask, whose success callback finishes the hosting activity, and other users send
 * a report through CommentTask. Every click dismisses the popup.
 */
package com.belvilor.android.vertical_streetdance.popwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.vertical_streetdance.task.CommentTask;
import com.belvilor.android.vertical_streetdance.task.DeleteRemoteSnapTask;

public class ReportPopupWindow extends ActionPopupWindow implements View.OnClickListener, DeleteRemoteSnapTask.OnDeleteSnapListener {

	private Snap mSnap;
	private String mRefer;
	public ReportPopupWindow(Context context, String refer) {
		super(context);
		this.mRefer = refer;
		mTvKeep.setOnClickListener(this);
	}

	public void setSnap(Snap snap) {
		mSnap = snap;
	}
	
	@Override
	public void show() {
		setMenuItem();
		super.show();
	}
	
	private void setMenuItem() {
		resetMenuContainer();
		// A null snap falls through to the report label.
		if (mSnap != null && Session.getInstance().isCurrentUser(mSnap.uid)) {
			mTvKeep.setText("删除");
		} else {
			mTvKeep.setText("举报");
		}
		mMenuItemViews.remove(mTvShare);
		mMenuItemViews.remove(mTvFavor);
		mMenuItemViews.remove(mTvDelete);
		mMenuItemViews.remove(mScanLaterTv);
	}

	@Override
	public void onClick(View v) {
		if (v == mTvKeep && "psnap_play".equals(mRefer)) {// 删除或举报
			if (mSnap != null && Session.getInstance().isCurrentUser(mSnap.uid)) {
				new DeleteRemoteSnapTask(mContext, mSnap, this).start();
			} else {
				// The report sends the snap's qudianId with fixed type and reason strings.
				new CommentTask().reportSnapOrVideo("qudian", mSnap.qudianId, "低俗", "");
			}
		}
		dismiss();
	}
	

	@Override
	public void deleteSnapSuccess(Snap snap) {
		if (mContext != null && mContext instanceof Activity) {
			((Activity)mContext).finish();
		}
	}
}
