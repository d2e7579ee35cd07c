/*
 * Picks one of three row layouts and holders for each card, from the type code that
 * getItemViewType derives from the card's ct and vdt strings. Draft, uploaded-snap and material
 * cards share the my-work card layout, right-turn cards get their own layout, and every other card
 * uses the play-header layout. inflateView and getViewHolder must map type codes the same way,
 * because onBindViewHolder casts each holder to the class its type implies.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.vertical_streetdance.ui.holder.MyWorkCardView;
import com.belvilor.android.vertical_streetdance.ui.holder.PlayHeaderViewHolder;
import com.belvilor.android.vertical_streetdance.ui.holder.RightTurnCardView;

public class HRecyclerWithPicCardAdapter extends AbsRecyclerCardAdapter {
	/**
	 * Holds the video of the row most recently bound through the play-header branch.
	 */
	private Video mVideo;
	/**
	 * Type codes returned by getItemViewType and switched on in the three methods below; HISTORY,
	 * code 0, is handled by each switch's default branch.
	 */
	private static final int DRAFT = 1;
	private static final int MY_UPLOAD_SNAP = 2;
	private static final int HISTORY = 0;//历史播放
	private static final int MATERIAL_VIDEO = 3;
	private static final int RIGHT_TURN = 4;

	public HRecyclerWithPicCardAdapter(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public View inflateView(ViewGroup parent, int viewType) {
		View viewHolder = null;
		// This mapping must match the one in getViewHolder, or the holder would be built over a
		// layout it does not expect.
		switch (viewType) {
			case DRAFT:
			case MY_UPLOAD_SNAP:
			case MATERIAL_VIDEO:
				viewHolder = View.inflate(mContext, R.layout.list_item_my_work_card_view, null);
				break;
			case RIGHT_TURN:
				viewHolder = View.inflate(mContext, R.layout.right_turn_view, null);
				break;
			default:
				viewHolder = View.inflate(mContext, R.layout.list_item_play_header, null);
				break;
		}
		return viewHolder;
	}

	@Override
	protected AbsRecyclerViewHolder getViewHolder(View convertView, int viewType) {
		AbsRecyclerViewHolder viewHolder;
		switch (viewType) {
			case DRAFT:
			case MY_UPLOAD_SNAP:
			case MATERIAL_VIDEO:
				viewHolder = new MyWorkCardView(mContext, convertView);
				break;
			case RIGHT_TURN:
				viewHolder = new RightTurnCardView(mContext, convertView);
				break;
			default:
				viewHolder = new PlayHeaderViewHolder(mContext, convertView);
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(AbsRecyclerViewHolder viewHolder, int position) {
		if (!CommonUtil.isEmpty(getList())) {
			// The holder's type is the code getItemViewType gave for this position, so each cast
			// below matches the holder that getViewHolder created.
			switch (viewHolder.getItemViewType()) {
				case DRAFT:
				case MATERIAL_VIDEO:
				case MY_UPLOAD_SNAP:
					((MyWorkCardView) viewHolder).setData(getList().get(position), mRefer, position);
					break;
				// Right-turn rows take no card data.
				case RIGHT_TURN:

					break;
				default:
					// Play-header rows display the card's embedded video; the topic cid falls back
					// to an empty string, as in the single-video adapter.
					mVideo = getList().get(position).video;
					((PlayHeaderViewHolder) viewHolder).setViewInfo(mVideo,mCurPlayVideo);
					analyticsScanedWids(mVideo, mVideo.getTopic() == null ? "" : mVideo.getTopic().cid, mRefer, position);
					break;
			}

		}
	}

	/**
	 * When the card at the position is null the type stays MY_UPLOAD_SNAP.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType = MY_UPLOAD_SNAP;
		CardContent.Card card = getList().get(position);
		if (card != null) {
			// Comparisons here are case-insensitive: a qudian card whose vdt is "qudian_draft"
			// becomes DRAFT, and any other vdt becomes MY_UPLOAD_SNAP.
			if ("qudian".equalsIgnoreCase(card.ct)) {
				if ("qudian_draft".equalsIgnoreCase(card.vdt)) {
					//草稿箱
					viewType = DRAFT;
				} else {
					//我的维趣
					viewType = MY_UPLOAD_SNAP;
				}
			} else {
				// sug_video, tag_video and download cards, in any letter case, become
				// MATERIAL_VIDEO. Only an exact "right" becomes RIGHT_TURN, and every other ct,
				// "history" included, becomes HISTORY. So ct "Download" gives MATERIAL_VIDEO,
				// while "Right" gives HISTORY.
				if (!"sug_video".equalsIgnoreCase(card.ct) && !"tag_video".equalsIgnoreCase(card.ct) && !"download".equalsIgnoreCase(card.ct)) {
					if ("right".equals(card.ct)) {
						viewType = RIGHT_TURN;
					} else if ("history".equals(card.ct)) {
						viewType = HISTORY;
					} else {
						viewType = HISTORY;
					}
				} else {
					//素材库
					viewType = MATERIAL_VIDEO;
				}
			}
		}
		return viewType;
	}
}
