/*
 * Card adapter for the list of videos being uploaded, using one card type built as an UploadView.
 * removeVideo deletes a row either locally, stopping an active upload and removing its database
 * record, or through DeleteRemoteVideoTask, which calls back to deleteVideoSuccess. A single
 * UploadVideoHandler is bound by setUploadView to one row's progress and speed views and
 * registered with UploadPgcControler. It turns upload messages, matched to videos by uploadTime,
 * into status changes and progress text. While an upload runs, a timer reads the handler's shared
 * byte counters once a second to show the speed.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.pgc.upload.activity.UploadControlActivity;
import com.belvilor.android.vertical_streetdance.pgc.upload.manager.UploadPgcControler;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.pgc.upload.view.UploadView;
import com.belvilor.android.vertical_streetdance.task.DeleteRemoteVideoTask;
import com.belvilor.android.vertical_streetdance.ui.MyWorkRoomActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 上传控制 adapter
 */
public class UploadControlAdapter extends AbsCardAdapter<UploadingVideo> implements DeleteRemoteVideoTask.OnDeleteVideoListener<UploadingVideo>{
	
	/**
	 * Values for Message.what that UploadVideoHandler handles.
	 */
	public static final int UPLOADING_PROGRESS = 1;
	public static final int STOP_UPLOAD = 2;
	public static final int START_UPLOAD = 3;
	public static final int UPLOADING_SUCCESS = 4;
	public static final int UPLOADING_FAIL = 5;
	public static final int UPLOADING_WAITING = 6;
	/**
	 * Bundle keys under which progress messages carry the bytes sent and the total.
	 */
	public static String CURRENT_SIZE = "current_size";
	public static String TOTAL_SIZE = "total_size";
	public UploadVideoHandler handler;
	private DecimalFormat mDecimalFormat;
	private UploadingVideo removeVideo;
	private String mRefer;

	public UploadControlAdapter(Context context, String refer) {
		super(context, refer);
		mRefer = refer;
		setHandler();
	}
	
	/**
	 * Creates the handler and the one-decimal speed format once; later calls keep the existing
	 * handler.
	 */
	public void setHandler(){
		if(handler == null){
			mDecimalFormat = new DecimalFormat("#.0");
			handler = new UploadVideoHandler();
		}
	}
	
	@Override
	public int getCardTypeCount() {
		return 1;
	}

	@Override
	public int getItemCardType(int position) {
		return 1;
	}

	/**
	 * Each card gets this adapter and its position.
	 */
	@Override
	public AbstractCard<UploadingVideo> onCreateItemCard(ViewGroup parent, int position, int viewType) {
		UploadView uploadView = new UploadView(mContext, mRefer);
		uploadView.setAdapter(this, position);
		return uploadView;
	}
	
	public void removeVideo(UploadingVideo uploadingVideo, int position){
		this.removeVideo = uploadingVideo;
		// If the controller has no video in progress, its handler is released before removal.
		if(UploadPgcControler.getInstance().getUploadingVideo() == null){
			UploadPgcControler.getInstance().releaseHandler();
		}
		// Local videos not in RELATE_LOCAL_VIDEO status are removed here; others go through the
		// remote delete task.
		if(uploadingVideo.isLocal && uploadingVideo.status != UploadHelper.RELATE_LOCAL_VIDEO){
			// The position is only used when it is still inside the list.
			if(CommonUtil.isEmpty(getList())== false&&getList().size() > position){
				getList().remove(position);
			}
			this.notifyDataSetChanged();
			// An uploading video's upload is stopped and the next one started.
			if(uploadingVideo.status == UploadHelper.UPLOADING_ONPROGRESS){
				UploadPgcControler.getInstance().stop();
				UploadHelper.getInstance().startUpload ();
			}
			DaoManager.getDao(UploadingVideoDao.class).delete(uploadingVideo);
			// mContext must be a MyWorkRoomActivity, or this cast throws.
			MyWorkRoomActivity myWorkRoomActivity = (MyWorkRoomActivity) mContext;
			myWorkRoomActivity.refreshData();
		}else{
			// The actual list and database removal happens later in deleteVideoSuccess, when the
			// task reports success.
			DeleteRemoteVideoTask<UploadingVideo> deleteVideoTask = new DeleteRemoteVideoTask<UploadingVideo>();
			deleteVideoTask.deleteRemoteVideo(mContext, removeVideo, this);
		}
	}
	
	/**
	 * 返回删除
	 */
	@Override
	public void deleteVideoSuccess(UploadingVideo video) {
		getList().remove(video);
		DaoManager.getDao(UploadingVideoDao.class).delete(video);
		// The activity reloads its data only when fewer than six items remain.
		if(getList().size() < 6){
			MyWorkRoomActivity myWorkRoomActivity = (MyWorkRoomActivity) mContext;
			myWorkRoomActivity.refreshData();
		}
		this.notifyDataSetChanged();
	}
	/**
	 * 设置状态
	 * @param key
	 * @param status
	 */
	private void changeHandler(String key, int status){
		for(int i = 0; i < getList().size(); i++){
			if(getList().get(i).uploadTime.equals(key)){
				getList().get(i).status = status;
			}
		}
	}

	/**
	 * 根据size转换出网速的单位
	 * @param size
	 * @return
	 */
	private String generalDownloadSpeed(long size) {
		String speed = size + "KB/s";
		if (mDecimalFormat != null && size >= 1024) {
			double value = size / (double) 1024;
			speed = mDecimalFormat.format(value) + "MB/s";
		}
		return speed;
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * created the adapter.
	 */
	public class UploadVideoHandler extends Handler {
		private TextView progress;
		private TextView speed;
		private Timer timer;
		public UploadingVideo uploadingVideo;
		private int position;
		private TimerTask timerTask;
		private long currentSize = 0;
		private long preSize = 0;
		
		/**
		 * Must be called before progress, success or fail messages arrive, because those cases
		 * write to the stored TextViews.
		 */
		public void setUploadView(TextView progress, TextView speed, UploadingVideo uploadingVideo, int position){
			this.progress = progress;
			this.speed = speed;
			this.uploadingVideo = uploadingVideo;
			this.position = position;
			UploadPgcControler.getInstance().setHandler(handler);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Messages without a serialized video under UPLOAD_VIDEO are ignored.
			UploadingVideo video = (UploadingVideo) msg.getData().getSerializable(UploadControlActivity.UPLOAD_VIDEO);
			if(video == null){
				return;
			}
			switch(msg.what){
			case UPLOADING_PROGRESS:
				// When the bound video has an uploadTime, events for other videos are skipped.
				// With no bound video or an empty key, every event is accepted.
				if(uploadingVideo != null && !StringUtil.isNull(uploadingVideo.uploadTime) && !uploadingVideo.uploadTime.equals(video.uploadTime)){
					break;
				}
				currentSize = msg.getData().getLong(CURRENT_SIZE, 0);
				long totalSize = msg.getData().getLong(TOTAL_SIZE, 0);
				if(getList().size() > position && getList().get(position).status == UploadHelper.UPLOADING_ONPROGRESS){
					// Integer percentage: for example, 3,000,000 of 12,000,000 bytes gives 25%. It
					// is written only while the bound row is uploading.
					progress.setText(currentSize*100/totalSize+"%");
				}
				break;
			case STOP_UPLOAD:
				cancleTimer();
				changeHandler(video.uploadTime, UploadHelper.UPLOADING_WAITING);
				notifyDataSetChanged();
				break;
			case START_UPLOAD:
				// Counters are reset and the once-a-second speed timer starts before the rows are
				// marked as uploading.
				initTimer();
				changeHandler(video.uploadTime, UploadHelper.UPLOADING_ONPROGRESS);
				notifyDataSetChanged();
				break;
			case UPLOADING_SUCCESS:
				cancleTimer();
				if(uploadingVideo != null && !StringUtil.isNull(uploadingVideo.uploadTime) && !uploadingVideo.uploadTime.equals(video.uploadTime)){
					break;
				}
				progress.setText(mContext.getResources().getString(R.string.upload_checking));
				// RELATE_LOCAL_VIDEO marks the upload done and under review.
				changeHandler(uploadingVideo.uploadTime, UploadHelper.RELATE_LOCAL_VIDEO);
				notifyDataSetChanged();
				break;
			case UPLOADING_FAIL:
				cancleTimer();
				// The same uploadTime filter, negated, applies here, and nothing changes when the
				// list is empty.
				if(!(uploadingVideo != null && !StringUtil.isNull(uploadingVideo.uploadTime) && !uploadingVideo.uploadTime.equals(video.uploadTime)) && !CommonUtil.isEmpty(getList())){
					changeHandler(uploadingVideo.uploadTime, UploadHelper.UPLOADING_FAIL);
					progress.setText(mContext.getString(R.string.upload_fail));
					notifyDataSetChanged();
				}
				break;
			case UPLOADING_WAITING:
				if(uploadingVideo != null && !StringUtil.isNull(uploadingVideo.uploadTime)&& !uploadingVideo.uploadTime.equals(video.uploadTime)){
					break;
				}
				// Sets the row at the bound position back to waiting.
				getList().get(position).status = UploadHelper.UPLOADING_WAITING;
				notifyDataSetChanged();
				break;
			}
			// Runs for every message that carries a video, including the ones skipped above.
			super.handleMessage(msg);
		}
		
		/**
		 * Both fields are nulled because a cancelled Timer cannot schedule again, so the next
		 * initTimer builds a new one.
		 */
		private void cancleTimer(){
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			if(timerTask != null){
				timerTask.cancel();
				timerTask = null;
			}
		}
		
		private void initTimer(){
			preSize = 0;
			currentSize = 0;
			if(timer == null){
				timer = new Timer();
			}
			if(timerTask == null){
				// The TimerTask runs on the Timer's own thread, so it posts the TextView update to
				// the main looper.
				timerTask =  new TimerTask() {
					
					@Override
					public void run() {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// Speed is the byte change since the last tick, in KB. For
								// example, going from 1,048,576 to 3,145,728 bytes gives 2048,
								// shown as "2.0MB/s".
								String v = generalDownloadSpeed(Math.abs(currentSize - preSize) / 1024);
								preSize = currentSize;
								speed.setText(v);
							}
						});
					}
				};
				// The first tick comes after one second, then one every second until cancleTimer
				// stops it.
				timer.schedule(timerTask, 1000, 1000);
			}
		}
	}
}
