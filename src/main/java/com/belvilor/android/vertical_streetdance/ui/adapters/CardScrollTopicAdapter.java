/*
 * List adapter that renders each Topic as a grid cell with a picture, a name and an optional
 * follow button, and logs a viewed-topic event each time a cell is built. Tapping the picture
 * opens the topic detail screen. Tapping the button toggles the follow state through TopicKeeper
 * and repaints the button. When the context is a UserRecommendActivity, its current category id is
 * passed along as the referring category; otherwise an empty string is passed.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.keeper.TopicKeeper;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.UserRecommendActivity;

public class CardScrollTopicAdapter extends AbsListAdapter<Topic>{

	private String mRefer;
	/**
	 * Set only by hideLike and never cleared. While it is true, the follow button is hidden and
	 * gets no listener.
	 */
	private boolean isHideLikeBtn;
	private boolean isImgClickable = true;
	public CardScrollTopicAdapter(Context context, String refer) {
		super(context);
		mRefer = refer;
	}
	public void hideLike() {
		isHideLikeBtn = true;
	}
	public void setClickable(boolean flag) {
		isImgClickable = flag;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Topic topic = mList.get(position);
		View view = mInflater.inflate(R.layout.list_item_grid_topic, null);

		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		ImageView imgShare = (ImageView) view.findViewById(R.id.sdv_img_share);
		final TextView likeAction = (TextView) view.findViewById(R.id.tv_like_btn);
		// For the cids men, women and aged, the cell shows the fixed more icon and the expand-more
		// text instead of the topic name and a loaded picture.
		if ("men".equals(topic.cid) || "women".equals(topic.cid) || "aged".equals(topic.cid)) {
			ImageLoaderUtil.loadImage(R.drawable.ic_topic_more, imgShare);
			tvName.setText(mContext.getString(R.string.expand_more));
		} else {
			tvName.setText(topic.name);
			// Other topics load their picture from TOPIC_IMG_URL with the cid filled in, with
			// topic_default passed as the default image.
			ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, topic.cid), imgShare, R.drawable.topic_default);
		}

		imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read at tap time, so setClickable also affects cells already on
				// screen.
				if (isImgClickable) {
					if (mContext instanceof UserRecommendActivity) {
						TopicDetailActivity.invoke(mContext, topic, mRefer, ((UserRecommendActivity)mContext).getCurrentCategoryId(), position);
					} else {
						TopicDetailActivity.invoke(mContext, topic, mRefer, "", position);
					}
				}
			}
		});

		likeAction.setVisibility(isHideLikeBtn?View.GONE:View.VISIBLE);
		if (!isHideLikeBtn) {
			// The follow state is read from TopicDao when the cell is built and read again in the
			// click handler, so a tap acts on the stored state rather than on what the button
			// currently shows.
			boolean like = DaoManager.getDao(TopicDao.class).liked(topic.cid);
			likeAction.setText(like?R.string.app_btn_attended:R.string.app_btn_attend);
			likeAction.setBackgroundResource(like?R.drawable.bg_attention_btn_sel:R.drawable.bg_attention_btn);
			likeAction.setTextColor(mContext.getResources().getColor(like?R.color.text_color_third_main:R.color.text_color_white));

			likeAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean like = DaoManager.getDao(TopicDao.class).liked(topic.cid);
					if (like) {
						if (mContext instanceof UserRecommendActivity) {
							String categoryId = ((UserRecommendActivity)mContext).getCurrentCategoryId();
							TopicKeeper.doUnlike(topic, false, mRefer, categoryId);
						} else {
							TopicKeeper.doUnlike(topic, false, mRefer, "");
						}
						// The button is repainted right after the TopicKeeper call returns.
						likeAction.setText(R.string.app_btn_attend);
						likeAction.setTextColor(mContext.getResources().getColor(R.color.text_color_white));
						likeAction.setBackgroundResource(R.drawable.bg_attention_btn);
					} else {
						String referCid = "";
						if (mContext instanceof UserRecommendActivity) {
							referCid = ((UserRecommendActivity)mContext).getCurrentCategoryId();
						}
						TopicKeeper.doLike(topic, false, mRefer, referCid, true);
						likeAction.setText(R.string.app_btn_attended);
						likeAction.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
						likeAction.setBackgroundResource(R.drawable.bg_attention_btn_sel);
					}
				}
			});
		}

		// Runs on every getView call, so scrolling a cell back into view logs another event.
		analyticsScanedCids(topic, mRefer);
		return view;
	}

	protected void analyticsScanedCids(Topic topic, String otag) {
		// mContext is cast to BaseActivity without a check, so this adapter must be built with a
		// BaseActivity context.
		LpwEvent le = new LpwEvent(topic.cid, topic.hashCode(), otag, ((BaseActivity)mContext).getReferSeq());
		DaoManager.getDao(LpwEventDao.class).save(le);
	}
}
