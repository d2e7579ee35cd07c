/*
 * Lays topics out as centred rows of four cells. Each cell shows a topic icon and name, and can
 * also show a follow button. setTopics rebuilds all child views on each call, padding short rows
 * with blank cells and spacing cells with divider views. Each topic view built also saves a
 * viewed-topic LpwEvent. Icon taps go to the registered OnTopicItemClickListener, and follow taps
 * toggle the state through TopicKeeper. setLikeVisible and setRefer must be called before
 * setTopics to affect the items it builds.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.keeper.TopicKeeper;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CardIncludeTopicsView extends LinearLayout {

	/**
	 * MAX_CELL is both the cell count per row and the cap on topics shown, so at most one row is
	 * ever built.
	 */
	private static final int MAX_CELL = 4;

	public List<Topic> mTopics;

	private LayoutInflater mInflater;
	private OnTopicItemClickListener mItemClickListener;

	public int mDividerWidth;
	public boolean isShowLike;

	private String mRefer;

	public CardIncludeTopicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor reads the divider width, from styleable index 0 with a default of
		// 0. The other constructors leave dividers zero-wide.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.card_topic_view);
		mDividerWidth = typedArray.getDimensionPixelSize(0, 0);
		typedArray.recycle();
		init();
	}

	public CardIncludeTopicsView(Context context, String refer) {
		super(context);
		mRefer = refer;
		init();
	}
	
	public void setRefer(String refer) {
		mRefer = refer;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CardIncludeTopicsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		mInflater = LayoutInflater.from(getContext());
	}

	public void setOnTopicItemClickListener(OnTopicItemClickListener onItemClickListener) {
		mItemClickListener = onItemClickListener;
	}

	public interface OnTopicItemClickListener {

		void topicItemClick(View rootView, View itemView, Topic topic);

		void topicMoreClick(View rootView, int position);
	}

	public List<Topic> getTopics() {
		return mTopics;
	}

	public void setLikeVisible(boolean isShowLike) {
		this.isShowLike = isShowLike;
	}

	public void setTopics(List<Topic> topics) {
		// The untruncated list is kept, so getTopics may return more than the four topics shown.
		mTopics = topics;

		// Old rows are removed first, so a null or empty list leaves the view blank.
		removeAllViews();

		if (CommonUtil.isEmpty(topics)) {
			return;
		}

		if (topics.size() > MAX_CELL) {
			topics = topics.subList(0, MAX_CELL);
		}

		int count = topics.size();
		// This is a ceiling division. For 3 topics: 3 % 4 = 3, so 3 / 4 + 1 = 1 row.
		int line = (count % MAX_CELL == 0) ? count / MAX_CELL : count / MAX_CELL + 1;
		int index = 0;
		View view;
		LinearLayout lv;
		for (int i = 0; i < line; i++) {
			lv = gridLineView();
			// Each row always gets four cells, and positions past count become blank placeholders.
			// For example, 3 topics produce 3 item views, 1 blank cell and 3 dividers.
			for (int j = 0; j < MAX_CELL; j++) {
				if (index < count) {
					view = getItemView(topics.get(index), index);
				} else {
					view = getEmptyItemView();
				}

				// A divider goes before every cell except the first, giving three dividers per
				// row.
				if (j != 0) {
					lv.addView(getDividerView());
				}
				lv.addView(view);

				index++;
			}
			addView(lv);
		}
	}

	private void updateLikedBtn(TextView likeActionTv, boolean liked) {
		if (liked) {
			likeActionTv.setText(R.string.app_btn_attended);
			likeActionTv.setTextColor(getResources().getColor(R.color.text_color_third_main));
			likeActionTv.setBackgroundResource(R.drawable.bg_white_gray_stroke_20);
		} else {
			likeActionTv.setText(R.string.app_btn_attend);
			likeActionTv.setBackgroundResource(R.drawable.bg_attention_btn);
			likeActionTv.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Builds one cell and records its view event as a side effect, so each setTopics call logs
	 * every shown topic again.
	 */
	private View getItemView(final Topic topic, final int index) {
		View view = mInflater.inflate(R.layout.include_card_topic, null);
		TextView name = (TextView) view.findViewById(R.id.tv_name);
		CircleImageView icon = (CircleImageView) view.findViewById(R.id.img_share);
		final TextView likeAction = (TextView) view.findViewById(R.id.tv_action_like);

		// The topic stored in the tag is read back in the click handler and passed to
		// topicItemClick.
		icon.setTag(topic);
		name.setText(topic.name);
		likeAction.setVisibility(isShowLike ? View.VISIBLE : View.GONE);

		ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, topic.cid), icon,
				R.drawable.topic_default);

		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					// A topic whose cid is "1" reports topicMoreClick with its index instead of
					// the topic.
					if ("1".equals(topic.cid)) {
						mItemClickListener.topicMoreClick(CardIncludeTopicsView.this, index);
					} else {
						mItemClickListener.topicItemClick(CardIncludeTopicsView.this, v, (Topic) v.getTag());
					}
				}
			}
		});

		if (isShowLike) {
			updateLikedBtn(likeAction, DaoManager.getDao(TopicDao.class).liked(topic.cid));
			likeAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The liked state is re-read from TopicDao at tap time, not captured at build
					// time. The button is then flipped to the opposite of that state.
					boolean liked = DaoManager.getDao(TopicDao.class).liked(topic.cid);
					if (liked) {
						TopicKeeper.doUnlike(topic, false, mRefer);
					} else {
						TopicKeeper.doLike(topic, false, mRefer, true);
					}
					updateLikedBtn(likeAction, !liked);
				}
			});
		}

		analyticsScanedCids(topic, mRefer);

		return view;
	}

	private View getEmptyItemView() {
		// A blank cell takes the normal item width and is 10dp tall, so a short row stays aligned
		// with a full one.
		LayoutParams pm = new LayoutParams((int) getContext().getResources().getDimension(R.dimen.topic_item_width),
				ScreenUtil.dip2px(getContext(), 10));
		pm.setMargins(0, 0, 0, 0);
		View v = new View(getContext());
		v.setLayoutParams(pm);
		return v;
	}

	private View getDividerView() {
		LayoutParams pm = new LayoutParams(mDividerWidth, ScreenUtil.dip2px(getContext(), 10));
		pm.setMargins(0, 0, 0, 0);
		View v = new View(getContext());
		v.setLayoutParams(pm);
		return v;
	}

	private LinearLayout gridLineView() {
		LayoutParams pm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pm.setMargins(0, 0, 0, 0);
		pm.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout line = new LinearLayout(getContext());
		line.setLayoutParams(pm);
		return line;
	}

	/**
	 * 分析用户浏览话题
	 * 
	 * @param topic
	 * @param refer
	 */
	protected void analyticsScanedCids(Topic topic, String refer) {
		LpwEvent le = new LpwEvent(topic.cid, topic.hashCode(), refer, ((BaseActivity) getContext()).getReferSeq());
		// otherinfo records 1 when the topic's status is 1, and 0 for any other status. The
		// context must be a BaseActivity for the refer sequence.
		le.otherinfo = "#islik!" + (topic.status == 1 ? 1 : 0);
		DaoManager.getDao(LpwEventDao.class).save(le);
	}
}
