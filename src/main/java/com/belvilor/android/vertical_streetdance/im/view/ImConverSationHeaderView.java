/*
 * Shows the conversation list header with a friends row and a friend-request row, inflated from
 * one layout by each constructor. updateApplyCount shows or hides the request row with a capped
 * badge. Taps on either row go to an OnHeaderClickListener when one is set.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;

/**
 * 对话主界面的头布局view
 * 
 */
public class ImConverSationHeaderView extends RelativeLayout implements View.OnClickListener {


	private OnHeaderClickListener mListener;

	private RelativeLayout mFriendCountLayout;
	private RelativeLayout mApplyCountLayout;

	private TextView mApplyCountTv;

	
	public ImConverSationHeaderView(Context context) {
		super(context);
		// All three constructors repeat the same inflate, lookup and listener steps, so a change
		// to one must be made in all of them.
		inflate(getContext(), R.layout.include_im_conversation_header_view, this);

		this.mFriendCountLayout = (RelativeLayout) this.findViewById(R.id.rlayout_friend_count);
		this.mApplyCountLayout = (RelativeLayout) this.findViewById(R.id.rlayout_apply_count);
		this.mApplyCountTv = (TextView) this.findViewById(R.id.tv_apply_count);

		
		this.mFriendCountLayout.setOnClickListener(this);
		this.mApplyCountLayout.setOnClickListener(this);
	}

	public ImConverSationHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_im_conversation_header_view, this);

		this.mFriendCountLayout = (RelativeLayout) this.findViewById(R.id.rlayout_friend_count);
		this.mApplyCountLayout = (RelativeLayout) this.findViewById(R.id.rlayout_apply_count);
		this.mApplyCountTv = (TextView) this.findViewById(R.id.tv_apply_count);

		
		this.mFriendCountLayout.setOnClickListener(this);
		this.mApplyCountLayout.setOnClickListener(this);
	}

    /**
     * Version 11
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
	@TargetApi(11)
	public ImConverSationHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(getContext(), R.layout.include_im_conversation_header_view, this);

		this.mFriendCountLayout = (RelativeLayout) this.findViewById(R.id.rlayout_friend_count);
		this.mApplyCountLayout = (RelativeLayout) this.findViewById(R.id.rlayout_apply_count);
		this.mApplyCountTv = (TextView) this.findViewById(R.id.tv_apply_count);

		
		this.mFriendCountLayout.setOnClickListener(this);
		this.mApplyCountLayout.setOnClickListener(this);
	}

	/**
	 * 更新当前自己的好友受到请求的次数
	 * @param count
	 */
	public void updateApplyCount(int count) {
		// A count of zero or less hides the row and clears the text. Counts from 1 to 99 show
		// exactly with the small badge, and larger counts such as 150 show "99+" with the big
		// badge.
		if (count > 0) {
			this.mApplyCountLayout.setVisibility(View.VISIBLE);
			if (count > 99) {
				this.mApplyCountTv.setText("99+");
				this.mApplyCountTv.setBackgroundResource(R.drawable.ic_unread_count_big);
			} else {
				this.mApplyCountTv.setText(String.valueOf(count));
				this.mApplyCountTv.setBackgroundResource(R.drawable.ic_unread_count_small);
			}
		} else {
			this.mApplyCountLayout.setVisibility(View.GONE);
			this.mApplyCountTv.setText("");
		}
	}

	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		this.mListener = listener;
	}


	@Override
	public void onClick(View v) {

		// Taps with no listener set are ignored.
		if (v == this.mFriendCountLayout) {
			if (this.mListener != null) {
				this.mListener.openFriendView();
			}
		} else if (v == this.mApplyCountLayout) {
			if (this.mListener != null) {
				this.mListener.openApplyView();
			}
		}
	}

	/**
	 * 点击事件的监听接口
	 *
	 */
	public interface OnHeaderClickListener {
		/**
		 * The host decides what opening the friend or request view means.
		 */
		void openFriendView();
		void openApplyView();
	}

}
