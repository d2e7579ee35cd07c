/*
 * Base row for anchor lists on a live-streaming fans screen: it inflates one shared item layout,
 * looks up its avatar, name, level, count and follow widgets, and leaves wiring clicks and filling
 * values to subclasses. Each constructor runs init, which inflates the layout and binds the view
 * fields and only then calls the overridable setListener. On each bind, a subclass stores the card
 * in mAnchorCard, fills the widgets and ends with initFocusStatus, which reads that field to style
 * the follow button.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.content.AnchorContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.adapter.LiveFansAdapter;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;
import de.hdodenhof.circleimageview.CircleImageView;

public abstract class AbstractLiveAnchorView extends AbstractCard<AnchorContent.AnchorCard> {

	protected CircleImageView mAvatar;
	protected TextView mNickName;
	protected TextView mAttendBtn;
	protected CheckBox mCheckBox;
	protected AnchorContent.AnchorCard mAnchorCard;
	protected TextView mUserLevelTv, mSendDiamondCount, mReceiveCount;
	protected View mWaCoinDiamondLv;
	protected TextView mOnLiveTv;
	/**
	 * Only the three-argument constructor assigns this; the attribute-set constructor leaves it
	 * null.
	 */
	protected LiveFansAdapter mAdapter;
	/**
	 * Row position from the latest setCardContent, later passed along when a live room is opened.
	 */
	protected int mPos;

	public AbstractLiveAnchorView(Context context, String refer, LiveFansAdapter adapter) {
		super(context, refer);
		mAdapter = adapter;
		init();
	}

	public AbstractLiveAnchorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.live_fans_item_view, this);
		mWaCoinDiamondLv = findViewById(R.id.lv_user_coin_diamond);
		mAvatar = (CircleImageView)findViewById(R.id.iv_user_avatar);
		mNickName = (TextView) findViewById(R.id.tv_user_nickname);
		mUserLevelTv = (TextView)findViewById(R.id.tv_user_level);
		mSendDiamondCount = (TextView) findViewById(R.id.tv_user_send_out);
		mReceiveCount = (TextView) findViewById(R.id.tv_user_receive);
		mAttendBtn = (TextView) findViewById(R.id.tv_attention_user);
		mCheckBox = (CheckBox) findViewById(R.id.cb_group_member);
		mOnLiveTv = (TextView)findViewById(R.id.tv_on_live);
		// Called last, after every lookup, so overrides in subclasses can already use the bound
		// view fields.
		setListener();
	}

	public void setListener() {
	}

	@Override
	public void setCardContent(AnchorContent.AnchorCard anchorCard, int position, ViewGroup viewGroup) {
		mPos =position;
		mUserLevelTv.setVisibility(View.GONE);
		mWaCoinDiamondLv.setVisibility(View.GONE);
	}

	/**
	 * 关注和取消
	 */
	public void initFocusStatus() {
		// The checks run in a fixed order: the current user's own row hides the button, a mutual
		// follow wins over a one-way follow, and anything else gets the plain attend style. For
		// example, isFriend true with isFocus true shows the mutual-follow text. The own-user
		// branch sets the button GONE, so subclasses set it VISIBLE before calling this; a
		// recycled row bound to another user then shows the button again.
		if(mAttendBtn == null || mAnchorCard == null || mAnchorCard.anchor == null) {
			return;
		}
		if(Session.getInstance().isCurrentUser(mAnchorCard.anchor.uid)){
			mAttendBtn.setVisibility(View.GONE);
		} else if (mAnchorCard.anchor.isFriend) {
			mAttendBtn.setText("互相关注");
			mAttendBtn.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
			mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
		} else if (mAnchorCard.anchor.isFocus) {
			mAttendBtn.setText(R.string.app_btn_attended);
			mAttendBtn.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
			mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
		} else {
			mAttendBtn.setText(R.string.app_btn_attend);
			mAttendBtn.setTextColor(mContext.getResources().getColor(R.color.text_color_white));
			mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn);
		}
	}
}
