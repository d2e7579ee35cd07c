/*
 * Shows one video as a card with its cover, title and duration. Every successful setVideoInfo call
 * also saves a viewed-video LdwEvent through the DAO layer. A tap opens PlayActivity with the
 * stored video, position and refer.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;

public class CardIncludeScanAgainVideoView extends LinearLayout implements View.OnClickListener {

	private TextView mVideoTitleTv;
	private ImageView mVideoPicIv;
	private TextView mVideoDurationTv;

	private Video mVideo;
	private int mPosition;
	private String mQuery;
	private String mRefer;
	private String mReferCid;

	public CardIncludeScanAgainVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Only this constructor fills refer, position, referCid and query. With the others, the logged
	 * event carries nulls and position 0.
	 */
	public CardIncludeScanAgainVideoView(Context context, String refer, int position, String referCid, String query) {
		super(context);
		mReferCid = referCid;
		mQuery = query;
		mRefer = refer;
		mPosition = position;
		init();
	}

	public CardIncludeScanAgainVideoView(Context context) {
		super(context);
		init();
	}


	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_layer_scan_video, this);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVideoPicIv = (ImageView) findViewById(R.id.iv_video_pic);
		mVideoDurationTv = (TextView) findViewById(R.id.tv_duration);
		
		setOnClickListener(this);
	}

	/**
	 * 视频信息
	 * 
	 * @param video
	 */
	public void setVideoInfo(Video video) {
		// A null video leaves the card unchanged and logs nothing.
		if (video == null) {
			return;
		}

		mVideo = video;
		ImageLoaderUtil.loadImage(mVideo.imgUrl, mVideoPicIv);
		mVideoTitleTv.setText(mVideo.title);
		// duration is in seconds and the multiplication is done in long. For example, 90 becomes
		// 90000 ms before formatting.
		mVideoDurationTv.setText(StringUtil.generateTime(mVideo.duration * 1000L));

		Topic topic = mVideo.getTopic();
		// A video with no topic is logged with an empty cid.
		analyticsScanedWids(mVideo, topic == null ? "" : topic.cid, mRefer, mPosition);
	}

	/**
	 * The event keys on wid, cid, ctag, the video's hashCode and refer. It then adds the
	 * constructor's position, referCid and query, plus the hosting BaseActivity's refer sequence,
	 * so the context must be a BaseActivity.
	 */
	protected void analyticsScanedWids(Video video, String cid, String refer, int position) {
		LdwEvent le = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
		le.position = position;
		le.referCid = mReferCid;
		le.query = mQuery;
		le.rseq = ((BaseActivity) getContext()).getReferSeq();
		DaoManager.getDao(LdwEventDao.class).save(le);
	}

	@Override
	public void onClick(View v) {
		// mVideo is whatever setVideoInfo last stored, and it is null before the first call.
		PlayActivity.invoke(getContext(), mVideo, mPosition, mRefer);
	}
}
