/*
 * Shows a row that invites the user to comment. It loads the session user's avatar unless that
 * user is an sid user, and shows a tip built from the comment count in card.tempInt. A tap on the
 * row asks a PlayActivity or ArticleDetailActivity host to open its comment input; other hosts
 * ignore the tap. Each constructor repeats the same inflate, view lookups and click registration.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.article.ArticleDetailActivity;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import de.hdodenhof.circleimageview.CircleImageView;

public class CardCommentEntranceView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

	private CircleImageView mUserPic;
	private TextView mCommentTipTv;

	public CardCommentEntranceView(Context context, String refer) {
		super(context, refer);
		// inflate attaches the layout to this view, so the lookups below find its children.
		inflate(getContext(), R.layout.list_item_comment_entrance_view, this);
		mUserPic = (CircleImageView) findViewById(R.id.cir_comment_avatar);
		mCommentTipTv = (TextView) findViewById(R.id.tv_comment_tip);
		setOnClickListener(this);
	}

	public CardCommentEntranceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.list_item_comment_entrance_view, this);
		mUserPic = (CircleImageView) findViewById(R.id.cir_comment_avatar);
		mCommentTipTv = (TextView) findViewById(R.id.tv_comment_tip);
		setOnClickListener(this);
	}

	@TargetApi(11)
	public CardCommentEntranceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.list_item_comment_entrance_view, this);
		mUserPic = (CircleImageView) findViewById(R.id.cir_comment_avatar);
		mCommentTipTv = (TextView) findViewById(R.id.tv_comment_tip);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup root) {
		UserInfo uInfo = Session.getInstance().getCurUserInfo();
		// The avatar loads only for a non-null user who is not an sid user, with ic_me_user as the
		// fallback image; otherwise the image is left as it is.
		if(uInfo != null && !uInfo.isSidUser()){
			ImageLoaderUtil.loadImage(uInfo.picAddress, mUserPic,R.drawable.ic_me_user);
		}
		// card is used without a null check, so callers must pass one. The tip reads "already %s
		// comments, come share your thoughts", filled from tempInt.
		mCommentTipTv.setText(String.format("已有%1$s条评论,快来说说你的感想!", card.tempInt));
	}

	@Override
	public void onClick(View v) {
		// Only taps on the row itself count, and other hosts get no response.
		if(v == this){
			if(mContext instanceof PlayActivity){
				((PlayActivity)mContext).showCommentSendView();
			} else if (mContext instanceof ArticleDetailActivity) {
				((ArticleDetailActivity)mContext).showCommentSendView();
			}
		}
	}
}
