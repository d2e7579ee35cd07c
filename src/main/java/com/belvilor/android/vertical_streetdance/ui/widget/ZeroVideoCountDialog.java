/*
 * Full-width dialog offering fixed counts of 3, 5, 10, 50 and 100 plus a cancel option. init runs
 * in the constructor, so the views and click handlers exist before showDialog stores the listener
 * and shows the dialog. Tapping a count reports that number through OnCheckCountListener, and
 * every handled click then dismisses the dialog.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;

/**
 * 设置播放量为0的视频的播放量提示框
 */
public class ZeroVideoCountDialog extends Dialog implements
		View.OnClickListener {

	public interface OnCheckCountListener {
		void checkCount(int count);
	}

	private Context mContext;
	private TextView mCountTv3;
	private TextView mCountTv5;
	private TextView mCountTv10;
	private TextView mCountTv50;
	private TextView mCountTv100;
	private TextView mCancelTv;
	private RelativeLayout mEmptyLayout;
	private OnCheckCountListener mListener;
	private String mRefer = "";

	public ZeroVideoCountDialog(Context context) {
		super(context, R.style.attention_pl_dialog_style);
		mContext = context;
		init();
	}

	public ZeroVideoCountDialog(Context context, int theme) {
		super(context, R.style.attention_pl_dialog_style);
		mContext = context;
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void init() {
		this.setContentView(R.layout.layer_zero_video_count);
		Window win = this.getWindow();
		// Zeroing the decor padding and using a MATCH_PARENT width lets the layout span the full
		// screen width; the height wraps the content.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = win.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(params);
		this.setCanceledOnTouchOutside(true);
		mCountTv3 = (TextView) findViewById(R.id.tv_count_3);
		mCountTv5 = (TextView) findViewById(R.id.tv_count_5);
		mCountTv10 = (TextView) findViewById(R.id.tv_count_10);
		mCountTv50 = (TextView) findViewById(R.id.tv_count_50);
		mCountTv100 = (TextView) findViewById(R.id.tv_count_100);
		mCancelTv = (TextView) findViewById(R.id.tv_cancel);
		mEmptyLayout = (RelativeLayout) findViewById(R.id.layer_video_count);

		mCountTv3.setOnClickListener(this);
		mCountTv5.setOnClickListener(this);
		mCountTv10.setOnClickListener(this);
		mCountTv50.setOnClickListener(this);
		mCountTv100.setOnClickListener(this);
		mCancelTv.setOnClickListener(this);
		mEmptyLayout.setOnClickListener(this);
	}

	public void showDialog(String refer,
			OnCheckCountListener onCheckCountListener) {
		// Replaces any earlier listener on each call; with a null listener, choosing a count only
		// closes the dialog.
		this.mListener = onCheckCountListener;
		this.mRefer = refer;
		show();
	}

	@Override
	public void onClick(View v) {
		if (v == mCountTv3) {
			if (mListener != null) {
				mListener.checkCount(3);
			}
		} else if (v == mCountTv5) {
			if (mListener != null) {
				mListener.checkCount(5);
			}
		} else if (v == mCountTv10) {
			if (mListener != null) {
				mListener.checkCount(10);
			}
		} else if (v == mCountTv50) {
			if (mListener != null) {
				mListener.checkCount(50);
			}
		} else if (v == mCountTv100) {
			if (mListener != null) {
				mListener.checkCount(100);
			}
		}
		// Runs for every clicked view, so cancel and the empty backdrop layout close the dialog
		// without calling the listener.
		this.dismiss();
	}

}
