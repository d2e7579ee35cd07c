/*
 * Card adapter for video lists that picks the card class from the refer string. It also holds a
 * Handler that turns download messages into progress and speed text on one bound row. initHandler
 * registers the handler with VideoDownloader.getInstance(), creating it and the speed formatter
 * only once, and releaseHandler unregisters both. setDownloadView binds the row to update. Message
 * 0 starts timing, 1 reports progress, 2 reports completion to DownLoadVideoActivity, and 3
 * refreshes the list and runs the offline space check.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_streetdance.components.OfflineSpaceDialog;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.DownLoadVideoActivity;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;
import com.belvilor.android.vertical_streetdance.ui.card.CardDownLoadVideoView;
import com.belvilor.android.vertical_streetdance.ui.card.CardFullScreenPlayListView;
import com.belvilor.android.vertical_streetdance.ui.card.CardPlVideoSavedView;
import com.belvilor.android.vertical_streetdance.ui.card.CardSaveVideoView;
import com.belvilor.android.vertical_streetdance.ui.card.CardZeroCacheVideoView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class VideoAdapter extends AbsCardAdapter<Video> {

	private Video mPlayVideo;
	public DownloadHandler mDownloadHandler;
	private DecimalFormat mDecimalFormat;

	public VideoAdapter(Context context, String refer) {
		super(context, refer);
	}

	/**
	 * Safe to call repeatedly: the handler is created only when absent, but it is registered on
	 * every call; after releaseHandler a new one is built.
	 */
	public void initHandler() {
		if (mDownloadHandler == null) {
			mDecimalFormat = new DecimalFormat("#.0");
			mDownloadHandler = new DownloadHandler();
		}
		VideoDownloader.getInstance().setHandler(mDownloadHandler);
	}

	/**
	 * Positions at or past the end of the list are ignored.
	 */
	public void deleteVideoByPos(int position) {
		if (position < getList().size()) {
			getList().remove(position);
			notifyDataSetChanged();
		}
	}

	public void setPlayVideo(Video playVideo) {
		mPlayVideo = playVideo;
	}

	public Video getPlayVideo() {
		return mPlayVideo;
	}

	/**
	 * With the formatter cleared, generalDownloadSpeed always falls back to the KB/s form.
	 */
	public void releaseHandler() {
		VideoDownloader.getInstance().setHandler(null);
		if (mDownloadHandler != null) {
			mDownloadHandler = null;
		}
		mDecimalFormat = null;
	}
	
	@Override
	public int getCardTypeCount() {
		return 1;
	}
	
	@Override
	public int getItemCardType(int position) {
		return 0;
	}

	@Override
	public AbstractCard<Video> onCreateItemCard(ViewGroup parent, int position, int type) {
		AbstractCard<Video> card = null;
		// An unknown refer falls back to CardZeroCacheVideoView, the same card as "pzerom"; only
		// the download, zero-cache and full-screen cards receive this adapter.
		if ("pmym_f".equals(mRefer)) {
			card = new CardSaveVideoView(mContext, mRefer);
		} else if ("pmyv".equals(mRefer)) {
			card = new CardDownLoadVideoView(mContext, mRefer, this);
		}  else if ("bd_qd".equals(mRefer)) {
			card = new CardPlVideoSavedView(mContext, mRefer);
		} else if ("pzerom".equals(mRefer)) {
			card = new CardZeroCacheVideoView(mContext, mRefer, this);
		} else if ("pplayb".equals(mRefer)) {
			card = new CardFullScreenPlayListView(mContext, mRefer, this);
		} else {
			card = new CardZeroCacheVideoView(mContext, mRefer, this);
		}
		card.mReferCid = mReferCid;
		card.mReferWid = mReferWid;
		return card;
	}

	public class DownloadHandler extends Handler {
		private TextView mDownloadView;
		private TextView mDownloadProgressTv;
		private ProgressBar mProgressBar;
		private Video mVideo;
		private long mStartTime;

		/**
		 * Position in the ListView including headers, so it can be compared with the first and
		 * last visible positions.
		 */
		private int mPosition;

		private int preDownLoadSize = 0;

		public void setDownloadView(int pos, TextView view, TextView progressTv,ProgressBar progressBar, Video video) {
			// Requires mView to be a ListView; e.g. data position 3 with one header is stored as
			// 4.
			mPosition = pos + ((ListView)mView).getHeaderViewsCount();
			mDownloadView = view;
			mDownloadProgressTv = progressTv;
			mProgressBar = progressBar;
			mVideo = video;
		}

		/**
		 * Drops only the views; mVideo and mPosition stay, so later progress for the same wid is
		 * still timed but not shown.
		 */
		public void initDownLoadView() {
			mDownloadView = null;
			mDownloadProgressTv = null;
			mProgressBar = null;
		}
		private boolean isStart;
		private void checkStart(){
			// While nothing is bound, every incoming message triggers a full list refresh.
			if(mVideo==null&&mDownloadView==null){
				VideoAdapter.this.notifyDataSetChanged();
			}
		}
		@Override
		public void handleMessage(Message msg) {
			checkStart();
			// Messages 2 and 3 are handled even with no bound view or an off-screen row; 0 and 1
			// need both a bound view and a visible position.
			if (mDownloadView != null || msg.what == 2 || msg.what == 3) {
				int fPosition = mView.getFirstVisiblePosition();
				int lPosition = mView.getLastVisiblePosition();
				//进度消息只处理当前可见的下载项
				if ((mPosition < fPosition ||mPosition > lPosition) && msg.what != 2 && msg.what != 3) {
					return;
				}
				switch(msg.what){
					case 0:{
						// Resets timing and flags a start, so the first progress message refreshes
						// the list once.
						mStartTime = System.currentTimeMillis();
						preDownLoadSize = 0;
						isStart = true;
						break;
					}
					case 1:{
						if(isStart){
							VideoAdapter.this.notifyDataSetChanged();
							isStart = false;
						}
						// msg.obj must be a Video, and progress for any other wid than the bound
						// one is ignored.
						Video v = (Video) msg.obj;
						if(v.wid.equals(mVideo.wid)) {
							if(mStartTime == 0) {
								mStartTime = System.currentTimeMillis();
							}
							int size = msg.arg1;
							int totalSize = msg.arg2;
							// Whole seconds since the previous progress message, because
							// mStartTime is reset after each one.
							long timer = (System.currentTimeMillis() - mStartTime) / 1000;
							int speed;
							StringBuilder progress = new StringBuilder();
							if (totalSize > 0) {
								float percent = (float) size / totalSize;
								NumberFormat numberFormat = NumberFormat.getPercentInstance();
								// Display is capped at 99%, e.g. size 512 of 1024 gives 50% on
								// both text and bar, and a complete download still reads 99%.
								progress.append(numberFormat.format(percent >= 1 ? 0.99 : percent));
								if (mDownloadProgressTv != null) {
									mProgressBar.setProgress(percent <= 1 ? (int) (percent * 100) : 99);
								}
							}
							if(mDownloadProgressTv != null) {
								mDownloadProgressTv.setText(progress.toString());
							}
							if(preDownLoadSize == 0) {
								speed=0;
							}else {
								// Absolute size change since the previous message; the first
								// message after a start reports 0.
								speed=((size-preDownLoadSize)>0)?(size-preDownLoadSize):(preDownLoadSize-size);
							}
							StringBuilder tv = new StringBuilder();
							//防止除数为0
							tv.append(generalDownloadSpeed((long)speed / (timer == 0 ? 1 : timer)));
							preDownLoadSize=size;
							mStartTime=System.currentTimeMillis();
							if(mDownloadView != null) {
								mDownloadView.setText(tv.toString());
							}
						}
						break;
					}
					case 2:{
						// Completion is forwarded only when the context is a
						// DownLoadVideoActivity.
						if (mContext != null && (mContext instanceof DownLoadVideoActivity)) {
							((DownLoadVideoActivity) mContext).loadVideoSuccess(mVideo);
						}
						break;
					}
					case 3:{
						VideoAdapter.this.notifyDataSetChanged();
						// The context must be a BaseActivity here or the cast throws.
						OfflineSpaceDialog.check((BaseActivity)mContext);
						break;
					}
				}
			}
		}
	}

	/**
	 * Values of 1024 or more become MB with one decimal, e.g. 1536 gives 1.5MB/s; smaller values,
	 * such as 500, stay as 500KB/s.
	 */
	private String generalDownloadSpeed(long speed) {
		String des;
		if(mDecimalFormat!=null&&(speed >= 1024)){
			des = mDecimalFormat.format(speed/1024d)+"MB/s";
		}else{
			des = speed+"KB/s";
		}
		return des;
	}
	
	/**
	 * Does nothing before initHandler or after releaseHandler.
	 */
	public void initDownLoadView(){
		if(mDownloadHandler!=null){
			mDownloadHandler.initDownLoadView();
		}

	}

}
