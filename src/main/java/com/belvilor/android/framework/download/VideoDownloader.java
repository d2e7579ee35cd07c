/*
 * Downloads videos one at a time on a single-thread executor and records their progress in the
 * store. downloadVideo first reuses a file already on disk; otherwise it wraps a DownloadCallable
 * in a Task and submits it. The callable resolves a play URL, tries each source in turn and
 * finishes through endDownload. endDownload updates the DAO, posts Handler messages through
 * notifyObservers and sends the add broadcast. mTask holds only the latest task, so stop and
 * cancellation reach that one alone.
 */
package com.belvilor.android.framework.download;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.dod.AbstractDownloader;
import com.belvilor.android.framework.download.dod.MTDownloader;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoUrlAuther;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DownloadVideoReSave;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * 视频下载器
 *
 */
public class VideoDownloader {
	public static final int VIDEO_FILE_100KB = 100 * 1024;

	public static final int BUFFER_SIZE = 4096;

	public static final String ACTION_LOCAL_TO_ADD = "action_change_local_add";
	public static final String ACTION_LOCAL_TO_REDUCE = "action_change_local_reduce";

	public static final String EXTRA_VIDEO = "waqu_extra_video";
	public static final String EXTRA_RESULT = "extra_result";

	//下载清晰度
	public static final String FLAG_DOWNLOAD_RESOLU = "flag_download_resolu";
	private static VideoDownloader singleton = null;

	private VideoUrlAuther urlParser;

	private ExecutorService executorService;

	/**
	 * Receives progress messages; null until setHandler is called, and then notifyObservers sends
	 * nothing.
	 */
	private Handler mHandler; 

	/**
	 * Only the most recently submitted task; earlier queued tasks are not tracked.
	 */
	private Task mTask;

	public static synchronized VideoDownloader getInstance() {
		if (singleton == null) {
			singleton = new VideoDownloader();
		}

		return singleton;
	}

	private VideoDownloader() {
		this.urlParser = new VideoUrlAuther();
		executorService = Executors.newFixedThreadPool(1);
	}

	/**
	 * Cancels the current task first so its downloader stops and its status is set, then shuts the
	 * pool down; downloadVideo creates a new pool if it finds this one shut down.
	 */
	public void stop() {
		if (mTask != null) {
			mTask.cancel(true);
		}
		executorService.shutdown();
		executorService.shutdownNow();
	}

	/**
	 * 下载视频
	 * @param video
	 */
	public void downloadVideo(DownloadableVideo video) {
		//已经下载过，直接使用已有文件
		if(FileHelper.downloadVideo(video.wid)){
			// If either path is empty, this shortcut is skipped and a task is queued, whose call()
			// then returns true at once without notifying.
			String existsPath = FileHelper.getVideoExistsDir(video.wid);
			String targetPath = FileHelper.getRealDownloadsDir();
			if (!TextUtils.isEmpty(targetPath) && !TextUtils.isEmpty(existsPath)) {
				if (!targetPath.equals(existsPath)) {
					copyExistsVideo(existsPath, targetPath, video.wid, false);
				}

				// Sets the same status value 3 that endDownload sets on success, and reads the
				// size from the target directory after any copy.
				video.downloadStatus = 3;
				video.fileSize = FileHelper.getVideoLength(video.wid, targetPath);
				if (video instanceof ZeromVideo) {
					DaoManager.getDao(ZeromVideoDao.class).update((ZeromVideo)video);
				}else if(video instanceof KeepVideo){
					DaoManager.getDao(KeepVideoDao.class).update((KeepVideo) video);
					DownloadVideoReSave.saveDownloadObject((KeepVideo) video);
				}
				// Sizes go to the Handler in thousands of bytes, so a 2,500,000-byte file arrives
				// as 2500.
				notifyObservers(video, 2, -1, video.fileSize);
				notifyDownloaded(video, true);
				return;
			}
		}

		// Needed after stop(), since a shut-down executor rejects new submissions.
		if (executorService.isShutdown()) {
			executorService = Executors.newFixedThreadPool(1);
		}
		mTask = new Task(new DownloadCallable(video)); 
		executorService.submit(mTask);

		ImageLoaderUtil.preLoadImage(video.imgUrl, null);
	}

	private void notifyDownloaded(Video video, boolean result) {
		Intent intent = new Intent(ACTION_LOCAL_TO_ADD);
		intent.putExtra(EXTRA_VIDEO, video);
		intent.putExtra(EXTRA_RESULT, result);
		Application.getInstance().sendBroadcast(intent);
		Application.getInstance().sendLocalBroadcast(intent);
	}

	private void copyExistsVideo(String existsPath, String targetPath, String wid, boolean del) {
		FileHelper.copyVideoFile(existsPath, targetPath, wid, del);
	}

	private class DownloadCallable implements Callable<Boolean> {

		private DownloadableVideo video;

		private AbstractDownloader downloader;

		/**
		 * Network type captured at construction; cancel compares it with the current type.
		 */
		private int netWorkType = -1;

		private VideoResolu videoUrl;

		private volatile boolean isCanceled;

		public DownloadCallable(DownloadableVideo video) {
			this.video = video;
			this.netWorkType = NetworkUtil.getNetType();
		}

		public void cancel() {
			if (downloader != null) {
				downloader.cancel();
			}
			if (video instanceof KeepVideo) {
				// A KeepVideo gets status 0 when mobile download is not allowed without Wi-Fi, or
				// when the network type changed since the task was created; otherwise it gets 2.
				// Other videos depend on Wi-Fi alone.
				if ((!NetworkUtil.isWifiAvailable() && !NetworkUtil.isAllowedMobileDownLoad()) || netWorkType != NetworkUtil.getNetType()) {
					video.downloadStatus = 0;
				} else {
					video.downloadStatus = 2;
				}
			} else {
				if (!NetworkUtil.isWifiAvailable()) {
					video.downloadStatus = 0;
				} else {
					video.downloadStatus = 2;
				}
			}
			// Set after the status, so call() sees the final status once it notices the flag after
			// download() returns false.
			isCanceled = true;
		}

		@Override
		public Boolean call() { 
			boolean result = false;

			// Rechecked here because the file may have appeared while the task waited in the
			// queue.
			if (FileHelper.downloadVideo(video.wid)) {
				return true;
			}
			if (video instanceof ZeromVideo) {
				video.sequenceId = System.currentTimeMillis();
			}else{
				// This cast assumes every non-ZeromVideo is a KeepVideo.
				video.sequenceId = ((KeepVideo)video).seqEvent;
			}
			notifyObservers(video, 0, -1, -1);

			String resolu = PrefsUtil.getCommonStringPrefs(FLAG_DOWNLOAD_RESOLU, "normal");
			if (video instanceof KeepVideo) {
				Analytics.getInstance().event("dvs", "wid:" + video.wid,
						"ctag:" + video.ctag, "seq:" + video.sequenceId, "ru:" + resolu, "dt:" + generalType(video), "d:" + video.duration*1000L);
			}

			//没有网络直接返回
			if (!NetworkUtil.isConnected(Application.getInstance())) {
				video.downloadStatus = 0;
				// The last argument is the failure step: 0 for no network, 1 when no URL resolves
				// or every source fails, and 2 for success or cancellation.
				endDownload(false, video, videoUrl, 0);
				return false;
			}

			if (video instanceof KeepVideo) {
				Analytics.getInstance().event("dstep", "wid:" + video.wid,
						"seq:" + video.sequenceId, "ctag:" + video.ctag, "step:" + 1, "dt:" + generalType(video));
			}

			videoUrl = new VideoResolu(video.wid, resolu);
			urlParser.parse(video, videoUrl, false);

			if (videoUrl.playUrl == null || TextUtils.isEmpty(videoUrl.playUrl.url)) {
				video.downloadStatus = 0;
				endDownload(false, video, videoUrl, 1);
				return false;
			}
			//解析成功后开始下载
			LogUtil.d("----wid: " + video.wid);
			video.fileSize = 0;
			// Each pass downloads from the current play URL. On failure it moves to the next
			// source only if retryable is set, and otherwise stops. It loops while a URL
			// remains.
			do {
				result = download();
				if (result) {
					endDownload(true, video, videoUrl, 2);
					break;
				} else if (isCanceled) {
					endDownload(false, video, videoUrl, 2);
					return false;
				}

				// Without retryable, one failed source ends the loop and the task reports step 1.
				// With it, index advances and parseByType picks the next source; an empty URL then
				// ends the loop.
				if (videoUrl.retryable) {
					videoUrl.index++;
					urlParser.parseByType(video, videoUrl, false);
				} else {
					break;
				}
			} while (videoUrl.playUrl != null && !TextUtils.isEmpty(videoUrl.playUrl.url));

			if (!result) {
				endDownload(false, video, videoUrl, 1);
				return false;
			}

			return true;
		}

		/**
		 * Marks the video as downloading and saves it before transferring, so the stored state
		 * shows an active download. It keeps the downloader in a field so cancel() can stop it. A
		 * play URL of type 8 is never downloaded here and counts as a failure.
		 */
		private boolean download() {
			boolean result = false;
			video.downloadStatus = 1;
			video.setUpdateTime(System.currentTimeMillis());
			if(video instanceof KeepVideo){
				DaoManager.getDao(KeepVideoDao.class).update((KeepVideo) video);
			}else if(video instanceof ZeromVideo){
				DaoManager.getDao(ZeromVideoDao.class).update((ZeromVideo) video);
			}

			if (videoUrl.playUrl != null && (videoUrl.playUrl.type != 8)) {
				downloader = new MTDownloader(video, videoUrl);
				result = downloader.download(videoUrl.playUrl.url);
			}
			return result;
		}

	}

	private String generalType(Video video) {
		if (video instanceof ZeromVideo) {
			return "z";
		} else if (video instanceof KeepVideo) {
			return "d";
		}
		return "";
	}

	/**
	 * Logs an analytics event, persists the final state, notifies the Handler and broadcasts the
	 * result. In finfo, a failure with a play URL still present is reported as user_stop unless
	 * the status is 4, and as all_fail otherwise.
	 */
	private void endDownload(boolean isSuccess, DownloadableVideo video, VideoResolu videoUrl, int step) {
		Analytics.getInstance().event("dve", "wid:" + video.wid,
				"ctag:" + video.ctag, "seq:" + video.sequenceId, "r:" + (isSuccess ? 3 : video.downloadStatus),
				"ft:" + (videoUrl == null ? "" : videoUrl.resoluType), "d:" + video.duration*1000L,
				"h:" + (videoUrl == null || videoUrl.playUrl == null ? "" : CommonUtil.getUrlHost(videoUrl.playUrl.url)), "dt:" + generalType(video), "fstep:" + step, "ru:" + (videoUrl == null ? "" : videoUrl.resolu),
				"finfo:" + (isSuccess ? "" : ((videoUrl != null && videoUrl.playUrl != null && !TextUtils.isEmpty(videoUrl.playUrl.url)) ? (video.downloadStatus != 4 ? "user_stop" : "all_fail") : "all_fail")));

		LogUtil.d("---------download.end " + video.wid + " result: " + isSuccess);
		if (isSuccess) {
			video.downloadStatus = 3;
			video.setUpdateTime(System.currentTimeMillis());
			if(video instanceof ZeromVideo){
				DaoManager.getDao(ZeromVideoDao.class).update((ZeromVideo) video);
				//删除之前的历史视频
				DaoManager.getDao(ZeromVideoDao.class).deleteOldZvByOtherDay(((ZeromVideo)video).createDay);
				ImageLoaderUtil.preLoadImage(((ZeromVideo)video).bigImgUrl, null);
			}else if(video instanceof KeepVideo){
				DaoManager.getDao(KeepVideoDao.class).update((KeepVideo) video);
				DownloadVideoReSave.saveDownloadObject((KeepVideo) video);
			}
			// With no real downloads directory, the Handler gets code 3 as on failure and the
			// method returns before notifyDownloaded, so no add broadcast is sent.
			if(TextUtils.isEmpty(FileHelper.getRealDownloadsDir())){
				notifyObservers(video, 3, -1, -1);
				return;
			}else{
				notifyObservers(video, 2, -1, video.fileSize);
			}
		} else {
			if(video instanceof ZeromVideo){
				// Leaves tryCount unchanged when the status already shows completion; only
				// ZeromVideo also has scaned reset to -1.
				if (video.downloadStatus != 3) {
					video.scaned = -1;
					video.tryCount += 1;
				}
				DaoManager.getDao(ZeromVideoDao.class).update((ZeromVideo) video);
			}else if(video instanceof KeepVideo){
				if (video.downloadStatus != 3) {
					video.tryCount += 1;
				}
				DaoManager.getDao(KeepVideoDao.class).update((KeepVideo) video);
			}
			notifyObservers(video, 3, -1, -1);
		}
		notifyDownloaded(video, isSuccess);
	}

	public void setHandler(Handler h) {
		this.mHandler = h;
	}

	/**
	 * ZeromVideo downloads are never reported. Sizes are divided by 1000 with integer division, so
	 * -1 becomes 0.
	 */
	public void notifyObservers(DownloadableVideo video, int code, long currentSize, long totalSize) {
		if(mHandler == null){
			return;
		}else if (video instanceof ZeromVideo) {
			return;
		}
		Message msg  = mHandler.obtainMessage(code, (int) (currentSize/1000), (int) (totalSize/1000),video);
		mHandler.sendMessage(msg); 
	}

	/**
	 * Cancelling an unfinished future also cancels the callable, so its downloader stops and its
	 * status is updated before the future is marked cancelled. A finished task is left as it is.
	 */
	private class Task extends FutureTask<Boolean>{
		private DownloadCallable callable;
		public Task(Callable<Boolean> callable) {
			super(callable);
			// The cast requires a DownloadCallable; any other Callable throws ClassCastException
			// here.
			this.callable =( DownloadCallable) callable;
		}
		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			if(callable!=null && !isDone()){
				callable.cancel();
			}
			return super.cancel(mayInterruptIfRunning);
		}
	}
}
