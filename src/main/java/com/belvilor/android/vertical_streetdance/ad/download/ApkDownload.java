/*
 * Downloads a file over HTTP on a background thread into a ".tmp" file, renames it to the target
 * name when the stream ends, and reports start, progress, finish or error to a listener.
 * download() stores the URL, paths and listener in fields, then starts a thread running execute(),
 * which opens the connection and hands it to saveToLocal(). The worker thread never calls the
 * listener directly. Each event is posted to mHandler as a Message carrying the total and current
 * sizes, and handleMessage then reads the same fields on the handler's thread.
 */
package com.belvilor.android.vertical_streetdance.ad.download;

import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.ad.listener.MDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownload {

	/**
	 * Message "what" codes written by getMessage() and switched on in handleMessage().
	 */
	private static final int DOWNLOAD_START = 1;
	private static final int DOWNLOAD_UPDATE = 2;
	private static final int DOWNLOAD_FINISH = 3;
	private static final int DOWNLOAD_ERROR = 4;
	
	/**
	 * Bundle keys under which getMessage() stores the sizes and handleMessage() reads them back.
	 */
	private static final String TOTAL_SIZE = "total_size";
	private static final String CURRENT_SIZE = "current_size";
	
	private MDownloadListener mDownloadListener;
	
	private String mDownloadUrl;
	private String mSaveLocalPath;
	private String mSaveAbsoluteName;
	
	public void download(String downloadUrl, String saveLocalPath,
			String saveName, MDownloadListener ls) {
		this.mDownloadUrl = downloadUrl;
		this.mSaveLocalPath = saveLocalPath;
		// Final file path; the download itself is written to this path plus ".tmp" and renamed at
		// the end.
		this.mSaveAbsoluteName = mSaveLocalPath + File.separator + saveName;
		this.mDownloadListener = ls;
		// The fields are assigned before start(), so the worker thread and the handler see them
		// set; each call overwrites them, so one instance tracks one download at a time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				execute();
			}

		}).start();
	}

	/**
	 * Built without a Looper argument, so it delivers on the looper of the thread that constructs
	 * this object, and that is where every listener callback runs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_START:
				if(null != mDownloadListener) 
					mDownloadListener.start(mDownloadUrl, mSaveAbsoluteName, msg.getData().getLong(TOTAL_SIZE));
				break;
				
			case DOWNLOAD_UPDATE:
				if(null != mDownloadListener) 
					mDownloadListener.update("", mDownloadUrl, msg.getData().getLong(TOTAL_SIZE), msg.getData().getLong(CURRENT_SIZE));
				break;
				
			case DOWNLOAD_FINISH:
				if(null != mDownloadListener) 
					mDownloadListener.finish("", mDownloadUrl, mSaveAbsoluteName);
				break;
			
			case DOWNLOAD_ERROR:
				if(null != mDownloadListener) 
					mDownloadListener.error("", mDownloadUrl);
				break;
			}
		}
	};
	
	
	/**
	 * Every message carries both sizes; error messages pass 0 and 0.
	 */
	private Message getMessage (int what, long total, long current) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.getData().putLong(TOTAL_SIZE, total);
		msg.getData().putLong(CURRENT_SIZE, current);
		return msg;
	}
	
	/** 
     * 执行下载
     */
	private void execute() {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(mDownloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			
			this.saveToLocal(conn);
		} catch (Exception e) {
			LogUtil.e(e);
			// Failures while opening the connection take the same error path as failures while
			// saving.
			mHandler.sendMessage(getMessage(DOWNLOAD_ERROR, 0, 0));
		}
	}

	/** 
     * 将apk数据写入本地文件
     */
	private void saveToLocal(HttpURLConnection connection) {
		if(null != connection) {
			InputStream conIs = null;
			FileOutputStream fos = null;
			File localFile = null;
			try {
				long currentSize = 0;
				File dirPath = new File(mSaveLocalPath);
				if (!dirPath.exists()) {
					dirPath.mkdirs();
				} 
				
				localFile = new File(mSaveAbsoluteName + ".tmp");
				
				if(localFile.exists()) {
					localFile.delete();
				}
				localFile.createNewFile();
				
				// getContentLength() returns -1 when the server sends no length.
				long total = connection.getContentLength();
				
				mHandler.sendMessage(getMessage(DOWNLOAD_START, total, currentSize));
				
				conIs = connection.getInputStream();
				fos = new FileOutputStream(localFile);
				byte[] bufArray = new byte[1024 * 10];
				int len = 0;
				int p = 0;
				// ps is the reporting step in percent, and p is the last threshold that was
				// reported.
				int ps = 8;
				
				// 100M以上大文件采用1%进度
				if (total > 100 * 1024 * 1024) {
					ps = 1;
				}
				
				while ((len = conIs.read(bufArray)) > 0) {
					fos.write(bufArray, 0, len);
					currentSize += len;
					// The first chunk always reports; after that a report goes out only once the
					// percentage exceeds p plus ps. With total 1000 and ps 8, the first chunk
					// reports and p becomes 8; at 170 bytes 17 - 8 = 9 > 8, so it reports and p
					// becomes 16; the next report needs more than 24%.
					if (p == 0 || (currentSize * 100 / total - ps) > p) {
						p += ps;
						mHandler.sendMessage(getMessage(DOWNLOAD_UPDATE, total, currentSize));
					}
				}
				fos.flush();
				
				localFile.renameTo(new File(mSaveAbsoluteName));
				
				// Sends a final 100% update, since the stepping above may have skipped the last
				// percentages.
				mHandler.sendMessage(getMessage(DOWNLOAD_UPDATE, total, total));
				mHandler.sendMessage(getMessage(DOWNLOAD_FINISH, total, currentSize));
				
			} catch (Exception e) {
				LogUtil.e(e);
				mHandler.sendMessage(getMessage(DOWNLOAD_ERROR, 0, 0));
			} finally {
				// Closes the file, the stream and the connection whichever way the try block
				// ended.
				try {
					if (null != fos) {
						fos.close();
					}
					if (null != conIs) {
						conIs.close();
					}
					
					connection.disconnect();
				} catch (Exception e2) {
					LogUtil.e(e2);
				}
			}
		}
		
	}

}
