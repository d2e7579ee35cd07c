/*
 * Shows an anchor found by live search: portrait, nickname with matched keywords coloured, a
 * status label, and the room number with the query highlighted. setCardContent stores the card,
 * fills the views and logs an impression on each bind. onClick reads the stored card and,
 * depending on the tapped view and liveStatus, opens the anchor's personal page, the live room or
 * a login prompt, or does nothing.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.model.HotKey;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;

/**
 * 直播搜索结果中的主播卡片
 * 
 */
public class CardLiveUserView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

	private CircleImageView mUserPicIv;
	private TextView mUserNameTv;
	private TextView mUserStatusTv;
	private TextView mLiveRoomNumTv;
	private int mPosition;
	/**
	 * This format string is read once in init and receives the room number as its single argument.
	 */
	private String mWaquNumberFormat;

	public CardLiveUserView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardLiveUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
		mPosition = position;
		// Cards without live are skipped entirely, including the impression report.
		if (card != null && card.live != null) {
			mCard = card;
			setUserInfo();
			analyticsScanedLives(mCard.live,getCardRefer(),mPosition);
		}
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_live_user, this);

		mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserStatusTv = (TextView) findViewById(R.id.tv_user_status);
		mLiveRoomNumTv = (TextView) findViewById(R.id.tv_room_num);
		mWaquNumberFormat = getContext().getString(R.string.waqu_number);

		mUserPicIv.setOnClickListener(this);
		setOnClickListener(this);
	}

	private void setUserInfo() {
		if (mCard.live != null && mCard.live.anchor != null) {
			ImageLoaderUtil.loadImage(mCard.live.anchor.picAddress, mUserPicIv);
			String name = mCard.live.anchor.nickName;
			// Highlighting happens only when there is a query and the card carries hotkey ranges.
			// Each range is coloured only if checkRange accepts it for the name.
			if (!StringUtil.isNull(getQuery()) && !CommonUtil.isEmpty(mCard.hotkeys)) {
				SpannableStringBuilder ssb = new SpannableStringBuilder(name);
				for (HotKey hotKey : mCard.hotkeys) {
					if (checkRange(name, hotKey.start, hotKey.getEnd())) {
						ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_waring)), hotKey.start,
								hotKey.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				mUserNameTv.setText(ssb);
			} else {
				mUserNameTv.setText(name);
			}

			mUserStatusTv.setVisibility(View.VISIBLE);
			// Status 100 and status 200 each get a fixed label, and any other value hides the
			// label.
			if (mCard.live.liveStatus == 100) {
				mUserStatusTv.setText("正在直播");
			} else if (mCard.live.liveStatus == 200) {
				mUserStatusTv.setText("直播预告");
			} else {
				mUserStatusTv.setVisibility(View.GONE);
			}
			//将搜索关键字变成红色显示
			String roomId = String.valueOf(mCard.live.anchor.roomId);
			// For example, room 123456 with query "34" becomes "12", a font-tagged "34", then
			// "56", rendered through Html.fromHtml. Every occurrence of the query is wrapped.
			if (StringUtil.isNotNull(roomId) && roomId.contains(getQuery())) {
				roomId = roomId.replace(getQuery(), getRedColorString(getQuery()));
				mLiveRoomNumTv.setText(Html.fromHtml(String.format(mWaquNumberFormat, roomId)));
			} else {
				// Without a match, the room number is formatted as plain text with no HTML
				// parsing.
				mLiveRoomNumTv.setText(String.format(mWaquNumberFormat, roomId));
			}
		}
	}

	/**
	 * Wraps the text in an HTML font tag with a fixed colour, for Html.fromHtml to render.
	 */
	public String getRedColorString(String query) {
		return "<font color='#fe2e24'>" + query + "</font>";
	}

	@Override
	public void onClick(View view) {
		// Taps do nothing when the card has no live.
		if (mCard.live != null) {
			if (mUserPicIv == view) {
				PersonalCenterActivity.invoke(mContext, mCard.live.anchor, getCardRefer());
			} else {
				//直播中时进入直播间，预告时不处理，其他状态跳转主页
				if (mCard.live.liveStatus == 100) {
					// Entry needs either a login or stored guest info. A visitor with neither gets
					// the login screen, with request code 0, instead of the live room.
					if (!Session.getInstance().isLogined() && GuestInfoManager.getInstance().getGuestInfo() == null) {
						LoginControllerActivity.invoke(mContext, 0, getCardRefer(),
								mContext.getString(R.string.login_tip_commmon), "");
					} else {
						// false opens the room as a viewer, whoever the anchor is.
						AvLiveActivity.invoke(mContext, false, mCard.live, getCardRefer(), mPosition);
					}
				} else if (mCard.live.liveStatus != 200) {
					PersonalCenterActivity.invoke(mContext, mCard.live.anchor, getCardRefer());
				}

			}

		}
	}
}
