/*
 * Shows a bar in the player for either the current playlist (or that playlist's anchor) or the
 * current video's topic, with a follow button and a caption. setVideo picks the mode: playlist
 * mode when the activity's playlist exists and is neither makeQudan nor liked, otherwise topic
 * mode. The button follows the anchor, keeps or removes the playlist, or likes or unlikes the
 * topic. While the view is attached, a local receiver copies attention changes into the activity's
 * playlist and redraws the bar. Each time a playlist or topic is shown, a view event is saved
 * through a DAO.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.LPlwEvent;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.keeper.PlaylistKeeper;
import com.belvilor.android.vertical_streetdance.keeper.TopicKeeper;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.player.playview.PlayView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

/**
 * 播放器分类显示
 * 
 */
public class PlayTopicView extends RelativeLayout {

	private CircleImageView mImage;
	private TextView mTitleName;
	private TextView mTopicLikeCount;
	private TextView mLikeAction;
	private PlayView mPlayView;
	private Video mCurVideo;
	private PlChangeReceiver mPlChangeReceiver;
	
	/**
	 * Chosen in setVideo and not recomputed afterwards; it decides whether the click handler,
	 * updateStatus and the receiver read the playlist or the topic.
	 */
	private boolean isShowPlaylist;
    /**
     * "pplayb" when the player's play mode is 0, otherwise "player".
     */
    private String mRefer;
    
	public PlayTopicView(Context context) {
		super(context);
		init();
	}

	public PlayTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PlayTopicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PlayTopicView(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_play_topicview, this);
		mImage = (CircleImageView)findViewById(R.id.img_topic);
		mTitleName = (TextView)findViewById(R.id.tv_topic_name);
		mTopicLikeCount = (TextView)findViewById(R.id.tv_like_info);
		mLikeAction = (TextView)findViewById(R.id.tv_like);
		// Does nothing until setVideo has supplied a video.
		mLikeAction.setOnClickListener(v -> {
            if (mCurVideo == null) {
                return;
            }
            if (isShowPlaylist) {
                PlayList curPl = mPlayView.getActivity().getPlayList();
                if (curPl == null) {
                    return;
                }
                // A playlist with an anchor follows that anchor, with no result listener.
                // Otherwise the liked flag toggles between deleting and keeping the playlist.
                // Keeping passes "self" when the playlist id equals the video's playlist field,
                // otherwise "recom", and clears the player's history wids.
                if (curPl.anchor != null) {
                    new AttendMediaTask().doAction(getContext(), curPl.anchor, mRefer, null);
                } else {
                    if (curPl.liked) {
                        PlaylistKeeper.deletePlaylist(mPlayView.getActivity(), curPl, mRefer, null, "");
                    } else {
                        PlaylistKeeper.keepPlaylist(mPlayView.getActivity(), curPl, mRefer, null, "", curPl.id.equals(mCurVideo.playlist) ? "self" : "recom");
                        mPlayView.getHistorywids().clear();
                    }
                }
                // The bar is hidden after any playlist action.
                setVisibility(GONE);
            } else {
                if (mCurVideo.getTopic() == null) {
                    return;
                }
                // The liked state is read from TopicDao at click time. Unliking leaves the bar
                // visible so the user can like again; liking hides it.
                boolean isLiked = DaoManager.getDao(TopicDao.class).liked(mCurVideo.getTopic().cid);
                if(isLiked){
                    TopicKeeper.doUnlike(mCurVideo.getTopic(),true,mRefer);
                }else{
                    TopicKeeper.doLike(mCurVideo.getTopic(),true,mRefer,true);
                    setVisibility(GONE);
                }
            }

        });
	}
	
	/**
	 * Creates a new receiver on each attach; onDetachedFromWindow unregisters the latest one.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_pl_attention_change");
		mPlChangeReceiver = new PlChangeReceiver();
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPlChangeReceiver, filter);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerReceiver();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mPlChangeReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPlChangeReceiver);
		}
	}
	
	/**
	 * Redraws the button and caption only once setVideo has run.
	 */
	public void refresh() {
        if (mCurVideo != null) {
            updateStatus();
        }
	}
	
	/**
	 * A null video is ignored, leaving the previous state. Example: if the activity's playlist is
	 * already liked, isShowPlaylist is false and topic mode is used.
	 */
	public void setVideo(Video video, PlayView playView) {
		if(video == null) {
			return;
		}
		setVisibility(VISIBLE);
		mPlayView = playView;
		mRefer = mPlayView.getPlayMode() == 0 ? "pplayb" : "player";
		mCurVideo = video;
        PlayList curPlayList = mPlayView.getActivity().getPlayList();
		isShowPlaylist = curPlayList != null && !curPlayList.makeQudan && !curPlayList.liked;
		if (isShowPlaylist) {
			initPlaylistView(curPlayList);
		} else {
			initTopicView();
		}

	}
	
	/**
	 * An anchor playlist shows the anchor's nickname and avatar; any other playlist shows its name
	 * and hides the image. A view event is then recorded.
	 */
	private void initPlaylistView(PlayList pl) {
		if(pl.anchor != null) {
			mTitleName.setText(pl.anchor.nickName);
			mImage.setVisibility(VISIBLE);
			ImageLoaderUtil.loadImage(pl.anchor.picAddress, mImage);
		} else {
			mTitleName.setText(pl.name);
			mImage.setVisibility(GONE);
		}
		updateStatus();
		analyticsScanedPlids(pl, mRefer);
	}
	
	/**
	 * The whole bar is hidden when the topic is missing, has no name, or is already liked, so
	 * topic mode only offers following a topic not yet liked. The image URL is TOPIC_IMG_URL
	 * formatted with the cid, with topic_default shown as the placeholder.
	 */
	private void initTopicView() {
		Topic topic = mCurVideo.getTopic();
		if(topic != null && !StringUtil.isNull(topic.name)) {
			final TopicDao topicDao = DaoManager.getDao(TopicDao.class);
			if(topicDao.liked(topic.cid)) {
				setVisibility(GONE);
			} else {
				mTitleName.setText(topic.name);
				mImage.setVisibility(VISIBLE);
				ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, topic.cid) , mImage, R.drawable.topic_default);
				
				updateStatus();
				analyticsScanedCids(topic, mRefer);
			}
		} else {
			setVisibility(GONE);
		}
	}
	
	/**
	 * Returns without changes when its source is missing. liked comes from the playlist flag in
	 * playlist mode and from TopicDao in topic mode.
	 */
	private void updateStatus() {
		boolean liked = false;
		PlayList curPl = null;
		if(isShowPlaylist) {
			curPl = mPlayView.getActivity().getPlayList();
			if(curPl == null) {
				return;
			}
			liked = curPl.liked;
		} else {
			if(mCurVideo.getTopic() == null) {
				return;
			}
			liked = DaoManager.getDao(TopicDao.class).liked(mCurVideo.getTopic().cid);
		}

		mLikeAction.setText(liked ? R.string.app_btn_attended : R.string.app_btn_attend);
		mLikeAction.setTextColor(getContext().getResources().getColor(liked ? R.color.text_color_third_main : R.color.text_color_white));
		mLikeAction.setBackgroundResource(liked ? R.drawable.bg_attention_btn_sel : R.drawable.bg_attention_btn);

		// When liked, the caption is the update time from DateHelper plus "更新"; otherwise it is
		// the filtered follower count plus "人关注".
		String likeInfo = liked ?
						DateHelper.transTimeToString(String.valueOf(isShowPlaylist ? (curPl == null ? "" : curPl.update) : mCurVideo.getTopic().lastUpdate))+"更新" :
						isShowPlaylist ? (CommonUtil.getFilterCount(curPl == null ? 10 : curPl.favCount) +"人关注") :
						CommonUtil.getFilterCount(mCurVideo.getTopic().likeCount)+"人关注";
		mTopicLikeCount.setText(likeInfo);
	}
	
	/**
	 * Records a topic view with its cid, hash, refer and the activity's refer sequence. otherinfo
	 * is "#islik!1" when status is 1 and "#islik!0" otherwise. The context must be a BaseActivity.
	 */
	protected void analyticsScanedCids(Topic topic, String refer) {
		LpwEvent le = new LpwEvent(topic.cid, topic.hashCode(), refer, ((BaseActivity)getContext()).getReferSeq());
		le.otherinfo = "#islik!" + (topic.status == 1 ? 1 : 0);
		DaoManager.getDao(LpwEventDao.class).save(le);
	}
	
	protected void analyticsScanedPlids(PlayList pl, String refer) {
		// Joins the first one or two video wids with "_": videos a, b, c give "a_b", a single
		// video gives "a", and an empty list gives "".
		StringBuilder wids = new StringBuilder("");
		if (pl != null && !CommonUtil.isEmpty(pl.videos)) {
			wids.append(pl.videos.get(0).wid);
			if (pl.videos.size() > 1) {
				wids.append("_").append(pl.videos.get(1).wid);
			}
		}
		LPlwEvent le = new LPlwEvent(pl.id, pl.hashCode(), refer);
		le.position = 0;
		le.syb = pl.update_count;
		le.ctag = pl.ctag;
		// An empty cid is used when the playlist has no topic.
		le.cid = pl.getTopic() == null ? "" : pl.getTopic().cid;
		le.rseq = ((BaseActivity)getContext()).getReferSeq();
		le.wids = wids.toString();
		DaoManager.getDao(LPlwEventDao.class).save(le);
	}
	
	private class PlChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores other actions and any broadcast that arrives after the player activity is
			// gone or finishing.
			if(!"action_pl_attention_change".equals(intent.getAction())) {
				return;
			}
			if(mPlayView == null ||	mPlayView.getActivity() == null || mPlayView.getActivity().isFinishing()) {
				return;
			}
			
			PlayList newpl = (PlayList)intent.getSerializableExtra("extra_playlist");
			PlayList curPl = mPlayView.getActivity().getPlayList();
			// Updates only when the broadcast playlist equals the activity's current one. It
			// copies liked, isPinned and inSubFlow onto that object, and it redraws only in
			// playlist mode.
			if(curPl != null && curPl.equals(newpl)) {
                curPl.liked = newpl.liked;
                curPl.isPinned = newpl.isPinned;
                curPl.inSubFlow = newpl.inSubFlow;
				if(isShowPlaylist) {
					initPlaylistView(curPl);
				}
			}
		}
		
	}
}
