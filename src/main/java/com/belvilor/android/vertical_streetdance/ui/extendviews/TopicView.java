/*
 * Shows one topic as a row with a round image, a name, a status line, and a follow button styled
 * by whether TopicDao marks the topic as liked. setTopic fills the row. Tapping the row opens
 * TopicDetailActivity, and tapping the button toggles the like through TopicKeeper and flips the
 * button at once. Refer values set through the setters take priority over the host's refer; when
 * they are unset, the context must be a BaseActivity. The source position goes out with the next
 * detail open and is then reset to 0.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.keeper.TopicKeeper;
import com.belvilor.android.vertical_streetdance.search.ui.SearchResultActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.UserRecommendActivity;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public class TopicView extends LinearLayout {

	public TextView mLikeAction;
	public CircleImageView mTopicImg;
	public TextView mTopicName, mTopicLikeCount;
	public Topic mTopic;
	/**
	 * Set to true on the first button tap and never cleared in this class, so outside code can
	 * tell whether the button was pressed on this row.
	 */
	public boolean hasLikeAction;
	private OnTopicLikedListener mListener;
	private String mRefer;
	private String mSourceRefer;
	private int mSourcePos;

	public void setOnTopicLikedFeedbackRecomTopics(OnTopicLikedListener l) {
		this.mListener = l;
	}

	public TopicView(Context context){
		super(context);
		init();		
	}

	public TopicView(Context context, AttributeSet set) {
		super(context, set);
		init();
	}

	public void setSourcePos(int sourcePos){
		this.mSourcePos = sourcePos;
	}

	public void setSourceRefer(String source){
		this.mSourceRefer = source;
	}

	public void setRefer(String refer){
		this.mRefer = refer;
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_topic_view, this);

		mTopicImg = (CircleImageView) findViewById(R.id.img_topic);
		mTopicName = (TextView) findViewById(R.id.tv_topic_name);
		mTopicLikeCount = (TextView) findViewById(R.id.tv_like);
		mLikeAction = (TextView) findViewById(R.id.tv_like_btn);

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null != mTopic) {
					String sInfo = "";
					// The extra info depends on the host activity: the category id in
					// UserRecommendActivity, the search keyword in SearchResultActivity, and
					// otherwise an empty string.
					if(getContext() instanceof UserRecommendActivity){
						sInfo = ((UserRecommendActivity) getContext()).getCurrentCategoryId();
					} else if(getContext() instanceof SearchResultActivity){
						sInfo = ((SearchResultActivity) getContext()).getKeyWord();
					}
					// mSourceRefer wins when set; otherwise the refer of the host BaseActivity is
					// used.
					TopicDetailActivity.invoke(getContext(), mTopic, mSourceRefer == null ? ((BaseActivity) getContext()).getRefer() : mSourceRefer, sInfo, mSourcePos);
					mSourcePos = 0;
				}
			}
		});


		mLikeAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (null != mTopic) {
						hasLikeAction = true;
						// Reads the stored like state before toggling it, and the button updates
						// below use this old value.
						boolean like = DaoManager.getDao(TopicDao.class).liked(mTopic.cid);
						String referCid = "";
						if(getContext() instanceof UserRecommendActivity){
							referCid = ((UserRecommendActivity) getContext()).getCurrentCategoryId();
						}
						if (like) {
							TopicKeeper.doUnlike(mTopic, true, true, mListener, mRefer == null ? ((BaseActivity) getContext()).getRefer() : mRefer, referCid);
						} else {
							TopicKeeper.doLike(mTopic, mListener == null, true, mListener, mRefer == null ? ((BaseActivity) getContext()).getRefer() : mRefer, referCid, true);
						}
						// Styled from the inverse of the old state, so a topic that was liked gets
						// the attend label and bg_attention_btn, which is the look updateStatus
						// gives an unliked topic. The status line is not refreshed here.
						mLikeAction.setText(like ? R.string.app_btn_attend : R.string.app_btn_attended);
						mLikeAction.setBackgroundResource(like ? R.drawable.bg_attention_btn : R.drawable.bg_attention_btn_sel);
						mLikeAction.setTextColor(getContext().getResources().getColor(like ? R.color.text_color_white : R.color.text_color_third_main));
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});
	}

	public void setTopic(Topic topic) {
		this.mTopic = topic;
		// A null topic is stored but leaves the previous name, image and button on screen, and
		// both click handlers then do nothing.
		if (null != mTopic) {
			initView();
		}
	}

	private void initView() {
		mTopicName.setText(mTopic.name);
		// Builds the image URL by formatting TOPIC_IMG_URL with the topic cid, using topic_default
		// as the placeholder image.
		ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, mTopic.cid), mTopicImg, R.drawable.topic_default);
		updateStatus();
	}

	private void updateStatus() {
		boolean liked = DaoManager.getDao(TopicDao.class).liked(mTopic.cid);
		// A liked topic shows its last update time as text, while an unliked one shows its like
		// count filtered through CommonUtil.getFilterCount.
		mTopicLikeCount.setText(liked ? DateHelper.transTimeToString(String.valueOf(mTopic.lastUpdate)) + "更新" : CommonUtil.getFilterCount(mTopic.likeCount) + "人关注");
		mLikeAction.setText(liked ? R.string.app_btn_attended : R.string.app_btn_attend);
		mLikeAction.setBackgroundResource(liked ? R.drawable.bg_attention_btn_sel : R.drawable.bg_attention_btn);
		mLikeAction.setTextColor(getContext().getResources().getColor(liked ? R.color.text_color_third_main : R.color.text_color_white));
	}
}
