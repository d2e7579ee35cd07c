/*
 * Binds a cached Video into a list row with a 16:9 thumbnail, title, duration, update time, topic,
 * play count and a view impression. setCardContent must run before clicks, since every handler
 * reads the stored video and position. Taps on the picture or topic area open playback. The delete
 * button removes the download record and the adapter row, pausing the download service around
 * that. The save button either reports the video as already kept or keeps it through VideoKeeper.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.VideoExpireder;
import com.belvilor.android.framework.download.services.ZeromDownloadService;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.keeper.VideoKeeper;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.VideoAdapter;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public class CardZeroCacheVideoView extends AbstractCard<Video> implements View.OnClickListener{

	private Video mVideo;
	/**
	 * Row index from the last bind, used for playback, analytics and deleting the row from the
	 * adapter.
	 */
	private int mPosition;
	/**
	 * Only the three-argument constructor sets this; the delete and save actions both depend on
	 * it.
	 */
	private VideoAdapter mAdapter;
	
	private ImageView mVideoPicIv;
	private CircleImageView mVideoTopicIv;
	private TextView mVideoDruationTv;
	private TextView mVideoTitleTv;
	private TextView mVideoPlUpdateTv;
	private TextView mVideoPlayCountTv;
	private TextView mVideoTopiSourceTv;
	private RelativeLayout mVideoPicRlayout;
	private ImageButton mDeleteVideo;
	private ImageButton mVideoSaveBtn;
	private RelativeLayout mVideoTopiclayout;

	public CardZeroCacheVideoView(Context context, String refer, VideoAdapter adapter) {
		super(context, refer);
		mAdapter = adapter;
		init();
	}

	public CardZeroCacheVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();		
	}
	
	public CardZeroCacheVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();		
	}
	
	@Override
	public void setCardContent(Video content, int position, ViewGroup parent) {
		if(content == null){
			return;
		}
		mVideo = content;
		mPosition = position;
		setVideoInfo();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_zero_cache_video, this);
		mVideoPicRlayout = (RelativeLayout) findViewById(R.id.rlayout_video_pic);
		mVideoTopiclayout = (RelativeLayout) findViewById(R.id.layout_video_topic);
		mVideoPicIv = (ImageView) findViewById(R.id.iv_video_pic);
		mDeleteVideo = (ImageButton) findViewById(R.id.imgbtn_delete_video);
		mVideoTopicIv = (CircleImageView) findViewById(R.id.iv_topic_pic);
		mVideoDruationTv = (TextView) findViewById(R.id.tv_video_duration);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVideoPlUpdateTv = (TextView) findViewById(R.id.tv_video_update);
		mVideoTopiSourceTv = (TextView) findViewById(R.id.tv_video_source);
		mVideoPlayCountTv = (TextView) findViewById(R.id.tv_video_play_count);
		mVideoSaveBtn = (ImageButton) findViewById(R.id.img_video_save_btn);
		
		// The delete button listener is registered in setVideoInfo, not here, so it reacts only
		// after the first bind.
		mVideoPicRlayout.setOnClickListener(this);
		mVideoTopiclayout.setOnClickListener(this);
		mVideoTopicIv.setOnClickListener(this);
		mVideoSaveBtn.setOnClickListener(this);
	}

	private void setVideoInfo() {
		// The height follows the fixed ratio applied to the screen width, e.g. 1080 px times
		// 0.5625 gives 607 px after the int cast.
		mVideoPicRlayout.getLayoutParams().height = (int) (ScreenUtil.getScreenWidth(mContext) * getCurAspectRatio());
		ImageLoaderUtil.loadImage(mVideo.bigImgUrl, mVideoPicIv);
		mVideoTitleTv.setText(mVideo.title);
		// Duration is treated as seconds and multiplied by 1000L into a long millisecond value,
		// e.g. 95 becomes 95000.
		mVideoDruationTv.setText(StringUtil.generateTime(mVideo.duration * 1000L));
		/**
		 * 更新时间
		 */
		try {
			// Visibility depends on the update time, but for sourceType 2 the shown value is the
			// upload time instead. Any exception here is logged, and binding continues with the
			// topic and count fields.
			if(mVideo.getUpdateTime() > 0){
				mVideoPlUpdateTv.setVisibility(View.VISIBLE);
				long updateTime = 0;
				if(mVideo.sourceType == 2){
					updateTime = mVideo.getUploadTime();
				}else{
					updateTime = mVideo.getUpdateTime();
				}

				mVideoPlUpdateTv.setText(String.format("%1$s更新", DateHelper.transTimeToString(String.valueOf(updateTime))));
			}else{
				mVideoPlUpdateTv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		
		Topic topic = mVideo.getTopic();
		if(topic != null && !TextUtils.isEmpty(topic.name)){
			mVideoTopicIv.setVisibility(View.VISIBLE);
			mVideoTopiSourceTv.setVisibility(View.VISIBLE);
			mVideoTopiSourceTv.setText(String.format("来自:%1$s", topic.name));
			// The topic image URL is built by formatting TOPIC_IMG_URL with the topic cid.
			ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, topic.cid), mVideoTopicIv);
		}else{
			mVideoTopicIv.setVisibility(View.GONE);
			mVideoTopiSourceTv.setVisibility(View.GONE);
		}
		
		mVideoPlayCountTv.setText(String.format(getResources().getString(R.string.video_play_count_time), 
				CommonUtil.getFilterCount(mVideo.watchCount)));
		
		mDeleteVideo.setOnClickListener(this);
		// Each bind reports a view impression for this video at its current position, with an
		// empty second argument.
		analyticsScanedWids(mVideo, "", getCardRefer(), mPosition);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mVideoPicRlayout || v == mVideoTopiclayout){
			/**
			 * 播放视频
			 */
			PlayActivity.invoke(mContext, mVideo, mPosition, getCardRefer());
		}else if(v == mVideoTopicIv){
			/**
			 * 节目
			 */
		}else if(v == mDeleteVideo){
			/**
			 * 删除视频
			 */
			boolean isRuning = Application.isRuningService(mContext,ZeromDownloadService.class.getName());
			// Deletion happens while the download service is stopped, and the service is restarted
			// below only if it had been running before.
			if(isRuning){
				DownloadHelper.getInstance().stopZerom();
			}
			
			/**删除下载记录*/
			VideoExpireder.getInstance().delete((ZeromVideo) mVideo);
			
			// Needs mAdapter, which only the three-argument constructor sets.
			mAdapter.deleteVideoByPos(mPosition);
			
			if(isRuning){
				DownloadHelper.getInstance().startZerom(true);
			}
		}else if(v == mVideoSaveBtn && mVideo != null){
			KeepVideoDao dao = DaoManager.getDao(KeepVideoDao.class);
			// Looks up an existing kept record by wid; a match only shows the already-kept toast.
			KeepVideo video = dao.getForEq(KeepVideo.class, "wid", mVideo.wid);
			
			if(video != null){
				CommonUtil.showToast(mContext, R.string.video_keeped, Toast.LENGTH_SHORT);
			}else{
				// The result of FileHelper.downloadVideo picks the path: keepVideo with its extra
				// flags when it returns true, keepVideoWithTip otherwise. Both paths pass the
				// adapter and the card refer.
				if(FileHelper.downloadVideo(mVideo.wid)){
					VideoKeeper.keepVideo(mContext, mAdapter,  mVideo, getCardRefer(), true, true, 1);
				}else{
					VideoKeeper.keepVideoWithTip(mContext, mAdapter, mVideo, getCardRefer(), false);
				}
			}
			
		}
	}
	
	//固定16:9
	private float getCurAspectRatio() {
		// 9 divided by 16 is 0.5625, the height-to-width ratio of a 16:9 picture.
		return 0.5625F;
	}

}
