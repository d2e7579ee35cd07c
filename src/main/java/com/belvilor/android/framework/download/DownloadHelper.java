/*
 * Coordinates two kinds of video download by starting and stopping Android services: KeepVideo
 * downloads run in KeepDownloadService, and Zerom downloads run in ZeromDownloadService or are
 * queued through ZeromLoadQueueService. Keep downloads take priority: starting one stops a running
 * Zerom service and the VideoDownloader, and download(ZeromVideo) does nothing while the Keep
 * service runs. Network checks gate the starts, and start and startAll also check disk space. The
 * helper keeps no state of its own; running services and the video DAOs hold it.
 */
package com.belvilor.android.framework.download;

import android.content.Intent;
import android.os.Looper;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.download.services.ZeromDownloadService;
import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.util.List;

public class DownloadHelper {

	private DownloadHelper() {}

	/**
	 * The holder class is initialised only when getInstance first reads it, and class
	 * initialisation runs once, so there is one instance.
	 */
	private static class DownloadHelperHolder {
		private static DownloadHelper instance = new DownloadHelper();
	}

	public static DownloadHelper getInstance() {
		return DownloadHelperHolder.instance;
	}

	/**
	 * True when the Zerom DAO returns no downloadable entries for the key from
	 * DateUtil.getYearConcatDay.
	 */
	public boolean downloadEndZerom(){
		return CommonUtil.isEmpty(DaoManager.getDao(ZeromVideoDao.class).getDownloadableList(DateUtil.getYearConcatDay()));
	}

	/**keepVideo下载**/
	public synchronized void download(KeepVideo kv){
		// A Keep download needs Wi-Fi, or mobile data allowed by
		// NetworkUtil.isAllowedMobileDownLoad; otherwise the request is dropped silently.
		if(!NetworkUtil.isWifiAvailable() && !NetworkUtil.isAllowedMobileDownLoad()){
			return ;
		}
		// If the Keep service is already running, this request is ignored, not queued here.
		if(Application.isRuningService(Application.getInstance(), KeepDownloadService.class.getName())){
			return;
		}
		// A running Zerom download is halted first, with the downloader stopped before its
		// service, so Keep takes over.
		if(Application.isRuningService(Application.getInstance(), ZeromDownloadService.class.getName())){
			Intent intent = new Intent(Application.getInstance(), ZeromDownloadService.class);
			VideoDownloader.getInstance().stop();
			Application.getInstance().stopService(intent);
		}
		startDownloadKeepVideo(kv);
	}

	/**zerom下载**/
	public synchronized void download(ZeromVideo zv){
		// Unlike Keep downloads, the mobile-download setting is not consulted here.
		if(!NetworkUtil.isWifiAvailable()){//无网或移动网络不下载
			return ;
		}
		if(Application.isRuningService(Application.getInstance(), KeepDownloadService.class.getName())){//正在下载keep...
			return;
		}
		// A SecurityException from startService is only logged, with no toast as in
		// startDownloadKeepVideo.
		try {
			Intent intent = new Intent(Application.getInstance(), ZeromDownloadService.class);
			intent.putExtra("extra_download", zv);
			Application.getInstance().startService(intent);
		} catch (SecurityException e) {
			LogUtil.e(e);
		}
	}

	/**暂停下载**/
	public void pause(Video v){
		stop();
	}

	public void pauseAll(){
		stop();
	}

	/**删除下载**/
	public void delete(Video v){
		// Stops every download and then restarts the queue, so start picks the next downloadable
		// Keep video or falls back to Zerom.
		stop();
		start();
	}

	/**开始下载**/
	public void start() {
		if(!NetworkUtil.isWifiAvailable() && !NetworkUtil.isAllowedMobileDownLoad()){
			return ;
		}
		// No download starts while FileHelper.diskOverflow reports true.
		if(FileHelper.diskOverflow()){
			return ;
		}
		// Queries with false, while startAll passes true. Only the first returned video is handed
		// to the service.
		List<? extends Video> videos = DaoManager.getDao(KeepVideoDao.class).getDownloadableVideos(false);
		if(CommonUtil.isEmpty(videos)){
			// With no Keep work left, falls back to the Zerom queue. Passing false skips the
			// Keep-service check in startZerom.
			startZerom(false);
		}else{
			if(Application.isRuningService(Application.getInstance(), ZeromDownloadService.class.getName())){
				Intent intent = new Intent(Application.getInstance(), ZeromDownloadService.class);
				VideoDownloader.getInstance().stop();
				Application.getInstance().stopService(intent);
			}
			
			// A Keep service that is already running keeps its current video, and a new one starts
			// only when that service is not running.
			if(!Application.isRuningService(Application.getInstance(), KeepDownloadService.class.getName())){
				startDownloadKeepVideo(videos.get(0));
			}
		}
	}

	/**开始所有下载**/
	public void startAll() {
		if(!NetworkUtil.isWifiAvailable() && !NetworkUtil.isAllowedMobileDownLoad()){
			return ;
		}
		if(FileHelper.diskOverflow()){
			return ;
		}
		// Same flow as start, except that the DAO is queried with true.
		List<? extends Video> videos = DaoManager.getDao(KeepVideoDao.class).getDownloadableVideos(true);
		if(CommonUtil.isEmpty(videos)){
			startZerom(false);
		}else{
			if(Application.isRuningService(Application.getInstance(), ZeromDownloadService.class.getName())){
				Intent intent = new Intent(Application.getInstance(), ZeromDownloadService.class);
				VideoDownloader.getInstance().stop();
				Application.getInstance().stopService(intent);
			}
		
			if(!Application.isRuningService(Application.getInstance(), KeepDownloadService.class.getName())){
				startDownloadKeepVideo(videos.get(0));
			}
		}
	}
	
	/**自动缓存**/
	public void startZerom(boolean autoDownload) {

		if(!NetworkUtil.isWifiAvailable()){
			return ;
		}

		// Automatic runs give way to an active Keep download, but calls with false start the queue
		// service anyway.
		if(autoDownload && Application.isRuningService(Application.getInstance(), KeepDownloadService.class.getName())){
			return ;
		}
		Application.getInstance().startService(new Intent(Application.getInstance(), ZeromLoadQueueService.class));
	}

	/**全部停止下载**/
	public void stop() {
		// Stops the VideoDownloader before stopping both services.
		VideoDownloader.getInstance().stop();
		Application.getInstance().stopService(new Intent(Application.getInstance(), ZeromDownloadService.class));
		Application.getInstance().stopService(new Intent(Application.getInstance(), KeepDownloadService.class));
	}

	public void stopZerom(){
		// Does nothing while the Keep service runs, so this call never stops a Keep download.
		if(Application.isRuningService(Application.getInstance(), KeepDownloadService.class.getName())){
			return;
		}
		VideoDownloader.getInstance().stop();
		Application.getInstance().stopService(new Intent(Application.getInstance(), ZeromDownloadService.class));
	}

	/**下载KeepVideo**/
	private void startDownloadKeepVideo(Video video) {
		try {
			Intent intent = new Intent(Application.getInstance(), KeepDownloadService.class);
			intent.putExtra("extra_download", video);
			Application.getInstance().startService(intent);
		} catch (SecurityException e) {
			// The toast is shown only on the main thread, since Android toasts need a looper. On
			// other threads the failure is only logged.
			if(Looper.myLooper() == Looper.getMainLooper()){
				CommonUtil.showToast("由于手机系统限制,无法下载!建议您连接上充电器再下载视频");
			}
			LogUtil.e(e);
		}
	}

}
