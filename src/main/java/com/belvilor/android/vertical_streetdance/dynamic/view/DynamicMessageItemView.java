/*
 * Renders one feed entry as a clickable list card and opens a matching screen when it is tapped.
 * The constructors inflate the layout, cache five child views and register the card as its own
 * click listener. setCardContent stores the message and its list position and fills the views, and
 * onClick later reads that stored state to choose between the detail screen and the player. A tap
 * before any non-null message has been bound does nothing.
 */
package com.belvilor.android.vertical_streetdance.dynamic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.dynamic.content.DynamicMessage;
import com.belvilor.android.vertical_streetdance.dynamic.ui.DynamicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;
import de.hdodenhof.circleimageview.CircleImageView;

public class DynamicMessageItemView extends AbstractCard<DynamicMessage> implements View.OnClickListener {

	private CircleImageView mSenderPortraitIv;
	private TextView mSenderNameTv;
	private TextView mDynamicContentTv;
	private TextView mSendDateTv;
	private ImageView mDynamicContentPicIv;
	/**
	 * Last message bound by setCardContent, kept for onClick; a null message passed later leaves
	 * it and mPosition unchanged.
	 */
	private DynamicMessage mDynamicMessage;

	private int mPosition;

	public DynamicMessageItemView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public DynamicMessageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public DynamicMessageItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_dynamic_msg, this);
		mSenderPortraitIv = (CircleImageView)findViewById(R.id.iv_sender_portrait);
		mSenderNameTv = (TextView)findViewById(R.id.tv_sender_name);
		mDynamicContentTv = (TextView)findViewById(R.id.tv_message_content);
		mSendDateTv = (TextView)findViewById(R.id.tv_send_date);
		mDynamicContentPicIv = (ImageView)findViewById(R.id.img_dynamic_pic);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(DynamicMessage messageInfo, int position, ViewGroup viewGroup) {
		if (messageInfo != null) {
			mPosition = position;
			mDynamicMessage = messageInfo;
			updateValue(messageInfo);
		}
	}

	private void updateValue(DynamicMessage messageInfo) {

		mSenderNameTv.setText(messageInfo.nickName);
		mDynamicContentTv.setText(messageInfo.context);
		mSendDateTv.setText(DateUtil.formatDate(messageInfo.createTime, "MM月dd日 HH:mm"));
		// Only the portrait load is given the default user drawable; the content picture load is
		// given none.
		ImageLoaderUtil.loadImage(messageInfo.pic, mDynamicContentPicIv);
		ImageLoaderUtil.loadImage(messageInfo.picAddress, mSenderPortraitIv, R.drawable.ic_me_user);
	}

	@Override
	public void onClick(View v) {
		// Without an id there is nothing to open. A null trendType matches neither type below.
		if (mDynamicMessage != null && mDynamicMessage.rid != null) {
			// Only the card itself is registered with this listener, so this check passes for its
			// own clicks.
			if (v == this) {
				if ("trend_tuwen".equals(mDynamicMessage.trendType)) {//动态
					DynamicDetailActivity.invoke(mContext, mDynamicMessage.rid, mRefer);
				} else if ("trend_video".equals(mDynamicMessage.trendType)) {
					// Video entries also pass the stored list position and a true flag to the
					// player, while the detail screen gets only the id and refer.
					PlayActivity.invoke(mContext, mDynamicMessage.rid, mPosition, mRefer,true);
				}
			}
		}
	}
}
