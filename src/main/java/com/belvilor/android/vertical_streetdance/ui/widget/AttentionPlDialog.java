/*
 * Shows a full-width dialog with a playlist's name and lets the user keep that playlist, close the
 * dialog, or stop future prompts for it. The constructor builds the window and binds the views, so
 * the setters can be called before the dialog is shown. A showDialog overload stores the playlist
 * and the refer string, sets the title, shows the window and logs an analytics event. onClick
 * later reads that stored state, so a showDialog call with a non-null playlist must come before
 * any click. The value from setPlType goes both into the analytics events and into the keep call.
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

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.keeper.PlaylistKeeper;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

public class AttentionPlDialog extends Dialog implements View.OnClickListener{
	private Context mContext;
	private RelativeLayout mAttentionLayout;
	private TextView mCancelTv;
	private TextView mPlAttentionTv;
	private TextView mPlTitleTv;
	private NoTipAttentionListener mNoAttentionListener;
	private PlayList mPlaylist;
	/**
	 * Suffixed with "_con" both in the analytics refer and in the refer passed to PlaylistKeeper,
	 * so the two stay matched.
	 */
	private String mRefer = "";
	/**
	 * Stays "self" unless setPlType changes it; sent as the sfrom field and as the last argument
	 * of keepPlaylist.
	 */
	private String mPlType = "self";
	public AttentionPlDialog(Context context) {
		super(context, R.style.attention_pl_dialog_style);
		mContext = context;
		init();
	}

	public AttentionPlDialog(Context context, int theme) {
		super(context, R.style.attention_pl_dialog_style);
		mContext = context;
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void init() {

		setContentView(R.layout.layer_attention_pl_dialog);

		// Clearing the decor padding and using MATCH_PARENT width makes the dialog span the full
		// screen width; the height wraps the layout.
		Window win = this.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		
		mPlTitleTv = (TextView)findViewById(R.id.tv_pl_title);
		mPlAttentionTv = (TextView)findViewById(R.id.tv_pl_attention);
		mCancelTv = (TextView)findViewById(R.id.tv_cancel);
		mAttentionLayout = (RelativeLayout)findViewById(R.id.layer_pl_attention);
		// The outer layout dismisses the dialog, so taps on the area around the buttons close it,
		// just as touches outside the window do.
		mAttentionLayout.setOnClickListener(this);
		mPlAttentionTv.setOnClickListener(this);
		mCancelTv.setOnClickListener(this);
		
	}
	
	public void setPlType(String plType){
		this.mPlType = plType;
	}
	
	public void showDialog(PlayList playList,String refer){
		// With a null playlist nothing is shown and no event is logged, and any playlist stored
		// earlier stays in place.
		if(playList != null){
			this.mPlaylist = playList;
			mRefer = refer;
			mPlTitleTv.setText(mPlaylist.name);
			show();
			// Uses the hosting BaseActivity's refer sequence when there is one; any other context
			// falls back to the current time in milliseconds.
			long rseq = (getContext() instanceof BaseActivity) ? 
					((BaseActivity)getContext()).getReferSeq() : System.currentTimeMillis();
			Analytics.getInstance().event("chipps","ctag:"+mPlaylist.ctag, "refer:" + refer + "_con","infoid:" + playList.id,"rseq:" + rseq,"sfrom:"+mPlType);
		}
	}
	
	public void showDialog(PlayList playList,Video video,String refer){
		if(playList != null){
			this.mPlaylist = playList;
			mRefer = refer;
			mPlTitleTv.setText(mPlaylist.name);
			show();
			long rseq = (getContext() instanceof BaseActivity) ? 
					((BaseActivity)getContext()).getReferSeq() : System.currentTimeMillis();
				// Same event as the other overload plus an otherinfo field, which is the video's
				// wid or an empty string when video is null.
				Analytics.getInstance().event("chipps","ctag:"+ mPlaylist.ctag, "refer:" + refer + "_con","otherinfo:" + (video == null ? "" : video.wid), "infoid:" + playList.id,"rseq:" + rseq,"sfrom:"+mPlType);
		}
	}
	
	public void setNoTipAttentionListener(NoTipAttentionListener listener){
		this.mNoAttentionListener = listener;
		// The cancel label changes only when a listener is installed; without one, the cancel view
		// keeps the layout's text.
		mCancelTv.setText("当前趣单不再提示");
	}

	@Override
	public void onClick(View v) {
		if(v == mPlAttentionTv){
			// Keeps the stored playlist with the same "_con" refer used in the analytics event,
			// then closes the dialog.
			PlaylistKeeper.keepPlaylist(mContext, mPlaylist, mRefer + "_con",null,"",mPlType);
			dismiss();
		}else if(v == mCancelTv){
			if(mNoAttentionListener != null){
				// Passes the playlist id so the listener can suppress prompts for that list only.
				// The dialog closes whether or not a listener is set.
				mNoAttentionListener.noTipAttention(mPlaylist.id);
			}
			dismiss();
		}else if(v == mAttentionLayout){
			dismiss();
		}
	}
	
	public interface NoTipAttentionListener{
		public void noTipAttention(String id);
	}

}
