/*
 * Binds one card, either a video card (sug_video, tag_video or download) or a qudian snap card,
 * which may be a draft. setData stores the card, fills the thumbnail and title, sizes the
 * thumbnail by card type and saves a view event through a DAO. onClick later reads the stored card
 * to open the matching player or, for drafts, the crop screen, so it relies on setData having run.
 */
package com.belvilor.android.vertical_streetdance.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LquDianEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.LquDianEvent;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPlayActivity;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapVideoCropActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;

public class MyWorkCardView extends AbsRecyclerViewHolder {

	private CardContent.Card mCard;
	private ImageView mVideoPicIv;
	private TextView mVideoTitleTv;
	private TextView mDraftStateTv;

	private String mRefer;
	private int mPos;

	public MyWorkCardView(Context context, View itemView) {
		super(context, itemView);
	}

	@Override
	protected void initView(View itemView) {
		mVideoPicIv = (ImageView) itemView.findViewById(R.id.iv_card_pic);
		mVideoTitleTv = (TextView) itemView.findViewById(R.id.tv_card_title);
		mDraftStateTv = (TextView) itemView.findViewById(R.id.tv_draft_state);
	}

	public void setData(CardContent.Card card, String refer, int pos) {
		if (card == null) {
			return;
		}
		this.mCard = card;
		this.mRefer = refer;
		this.mPos = pos;
		// The existing layout params are changed in place and set back at the end so the new size
		// takes effect.
		RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams) mVideoPicIv.getLayoutParams();
		// Video types are matched case-insensitively, while qudian and qudian_draft are matched
		// exactly. Any other type leaves the image, title, label and size as they were.
		if ("sug_video".equalsIgnoreCase(card.ct) || "tag_video".equalsIgnoreCase(card.ct) || "download".equalsIgnoreCase(card.ct)) {
			mDraftStateTv.setVisibility(View.GONE);
			Video video = mCard.video;
			if (video != null) {
				ImageLoaderUtil.loadImage(video.imgUrl, mVideoPicIv);
				String title = StringUtil.isNotNull(video.title) ? video.title : "";
				mVideoTitleTv.setText(title);

				Topic topic = video.getTopic();
				// Every bind of a card that has a video saves an event, so a card bound again
				// after scrolling is recorded again.
				analyticsScanedWids(video, topic == null ? "" : topic.cid, mRefer, pos);
			}
			if ("download".equalsIgnoreCase(card.ct)) {
				// Download cards use the my_video size, and the other video types use the
				// thumbnail size.
				params.width = (int) mContext.getResources().getDimension(R.dimen.my_video_width);
				params.height = (int) mContext.getResources().getDimension(R.dimen.my_video_height);
			} else {
				params.width = (int) mContext.getResources().getDimension(R.dimen.video_thumbnail_width);
				params.height = (int) mContext.getResources().getDimension(R.dimen.video_thumbnail_height);
			}
		} else if ("qudian".equals(card.ct)) {
			Snap snap = mCard.qudian;
			if (snap != null) {
				ImageLoaderUtil.loadImage(snap.imgUrl, mVideoPicIv);
				mVideoTitleTv.setText(StringUtil.isNotNull(snap.title) ? snap.title : "");
				analyticsScanedSnaps(snap, snap.getTopic() == null ? "" : snap.getTopic().cid, mRefer, pos);
			}
			if ("qudian_draft".equals(card.vdt)) {
				mDraftStateTv.setVisibility(View.VISIBLE);
				// Snap thumbnails are square, with each side equal to the video thumbnail height,
				// whether or not the snap is a draft; only the label visibility differs.
				params.height = params.width = (int) mContext.getResources().getDimension(R.dimen.video_thumbnail_height);
			} else {
				params.height = params.width = (int) mContext.getResources().getDimension(R.dimen.video_thumbnail_height);
				mDraftStateTv.setVisibility(View.GONE);
			}
		}
		mVideoPicIv.setLayoutParams(params);
	}

	protected void analyticsScanedSnaps(Snap snap, String cid, String refer, int position) {
		if (snap != null) {
			LquDianEvent le = new LquDianEvent(snap.qudianId, cid, snap.ctag, snap.hashCode(), refer);
			le.position = position;
			// Casts the context to BaseActivity to stamp the event with that activity's refer
			// sequence, so other contexts throw.
			le.rseq = ((BaseActivity) mContext).getReferSeq();
			DaoManager.getDao(LquDianEventDao.class).save(le);
		}
	}

	protected void analyticsScanedWids(Video video, String cid, String refer, int position) {
		if (video != null) {
			LdwEvent le = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
			le.position = position;
			le.rseq = ((BaseActivity) mContext).getReferSeq();
			DaoManager.getDao(LdwEventDao.class).save(le);
		}
	}

	@Override
	public void onClick(View v) {
		// Video cards open the player with the stored refer and true. Download cards use the fixed
		// refer pmym_f and false, and snap drafts open the crop screen instead of the snap player.
		if ("sug_video".equalsIgnoreCase(mCard.ct) || "tag_video".equalsIgnoreCase(mCard.ct)) {
			if (mCard.video != null) {
				PlayActivity.invoke(mContext, mCard.video, mPos, mRefer, "", "", true);
			}
		} else if ("qudian".equals(mCard.ct)) {
			if (mCard.qudian != null) {
				if ("qudian_draft".equals(mCard.vdt)) {
					SnapVideoCropActivity.invoke((Activity) mContext, mCard.qudian, true, mRefer);
				} else {
					SnapPlayActivity.invoke(mContext, mCard.qudian, mPos, mRefer);
				}
			}
		} else if ("download".equalsIgnoreCase(mCard.ct)) {
			PlayActivity.invoke(mContext, mCard.video, mPos, "pmym_f", "", "", false);
		}
	}
}
