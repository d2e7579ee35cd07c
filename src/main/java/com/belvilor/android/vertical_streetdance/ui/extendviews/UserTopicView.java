/*
 * A custom LinearLayout that shows the user's liked topics. The constructors inflate the layout
 * and make both "all topics" links open UserTopicActivity with the refer "plike_qu". Nothing is
 * loaded until a caller invokes initData. initData reads the liked topics from TopicDao and shows
 * either the topic block or the empty placeholder, rebuilding up to 10 rows. Each row opens
 * TopicDetailActivity for its topic and position.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.UserTopicActivity;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 用户专属话题view
 */
public class UserTopicView extends LinearLayout implements View.OnClickListener {

	private LinearLayout mTopicView, mNoTopicView, mTopicListView;

	private TextView mAllTopicTv, mScanTopicTv;

	public UserTopicView(Context context) {
		super(context);
		init();
	}

	public UserTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public UserTopicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Inflating with this as the root attaches the layout's children directly to this view, so
		// the findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.layer_user_topic_view, this);
		mTopicView = (LinearLayout) findViewById(R.id.ll_topic_view);
		mNoTopicView = (LinearLayout) findViewById(R.id.ll_no_topic);
		mTopicListView = (LinearLayout) findViewById(R.id.ll_topic_list_view);
		mAllTopicTv = (TextView) findViewById(R.id.tv_all_topic);
		mScanTopicTv = (TextView) findViewById(R.id.tv_scan_all_topic);
		mAllTopicTv.setOnClickListener(this);
		mScanTopicTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both links lead to the same screen, so one check covers either tap.
		if (v == mAllTopicTv || v == mScanTopicTv) {
			// 所有话题
			UserTopicActivity.invoke(getContext(), "plike_qu");
		}

	}

	/**
	 * Callers must invoke this after construction, and again whenever the liked set may have
	 * changed, since the view never loads data on its own.
	 */
	public void initData() {
		List<Topic> topicList = DaoManager.getDao(TopicDao.class).getLikedTopics();
		// An empty or missing list hides the topic block and shows the placeholder. Rows added by
		// an earlier call are left in the hidden container.
		if (CommonUtil.isEmpty(topicList)) {
			mTopicView.setVisibility(View.GONE);
			mNoTopicView.setVisibility(View.VISIBLE);
		} else {
			mTopicView.setVisibility(View.VISIBLE);
			mNoTopicView.setVisibility(View.GONE);
			layoutView(topicList);
		}
	}

	/**
	 * 布局添加，最多显示10个话题
	 */
	private void layoutView(List<Topic> list) {
		// The default of 10 caps the rows. For example, 25 topics keep count at 10, while 4 topics
		// lower it to 4.
		int count = 10;
		if (!CommonUtil.isEmpty(list)) {
			if (list.size() <= 10) {
				count = list.size();
			}
			// Old rows are removed first, so repeated initData calls replace rows instead of
			// stacking them.
			mTopicListView.removeAllViews();
			for (int i = 0; i < count; i++) {
				mTopicListView.addView(getSingleTopicView(list.get(i), i));
			}
		}
	}

	private View getSingleTopicView(final Topic topic, final int position) {
		// With a null root, any layout attributes on the row's root element are dropped, and
		// addView gives the row default LinearLayout parameters.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layer_singlt_topic_view, null);
		// A null topic still yields a clickable row, left with the layout's default text and
		// image.
		if (topic != null) {
			CircleImageView topicIv = (CircleImageView) view
					.findViewById(R.id.iv_topic_pic);
			TextView topicNameTv = (TextView) view
					.findViewById(R.id.tv_topic_name);
			topicNameTv.setText(topic.name);
			// The image URL is built by substituting the topic's cid into the TOPIC_IMG_URL
			// format; topic_default serves as the placeholder.
			ImageLoaderUtil.loadImage(
					String.format(WaquAPI.getInstance().TOPIC_IMG_URL, topic.cid),
					topicIv, R.drawable.topic_default);
		}
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener captures topic and position, so the detail screen receives the row
				// index, from 0 to 9.
				TopicDetailActivity.invoke(getContext(),topic, "plike_qu", "2", position);
			}
		});
		return view;

	}
}
