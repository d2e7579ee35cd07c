/*
 * Copies a downloaded video into the public DCIM/Camera folder and registers it with the media
 * scanner, and also computes an aspect ratio from a "W*H" string. saveVideoToCamera checks storage
 * with checkSdDirAbviable and stops if checkVideoExistsCarema finds the target name already there.
 * It then copies on an AsyncTask with a progress dialog on the activity, and toasts the result
 * through the application context. The target name comes from getSaveVideoDirName, built from
 * title and wid.
 */
package com.belvilor.android.vertical_streetdance.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.SDCardManager;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class VideoSaveCameraUtil {
	
	public static float getAspectRatio(String widthHeight){
		// Example: "720*1280" gives 0.5625; an empty string, a single part or a zero side keeps
		// 9/16. Non-numeric parts make parseFloat throw, and nothing here catches it.
		float aspectRatio = 9/16f;//默认宽高比9:16
		if(!TextUtils.isEmpty(widthHeight)){
			// split takes a regular expression, so the "*" must be escaped.
			String[] size = widthHeight.split("\\*");
			if(size.length > 1 && Float.parseFloat(size[0]) != 0 && Float.parseFloat(size[1]) != 0){
				aspectRatio = Float.parseFloat(size[0]) / Float.parseFloat(size[1]);
			}
		}
		return aspectRatio;
	}
	
	/**
	 * 保存视频至Camera
	 * @param video
	 * @param activity
	 */
	public static void saveVideoToCamera(Video video, Activity activity){
		if(video == null){
			return;
		}
		// This check also creates the Camera folder if needed; the existing-file check comes after
		// it.
		if (!checkSdDirAbviable()) {
			CommonUtil.showToast(activity, "请安装SD卡后重试", Toast.LENGTH_SHORT);
			return;
		}
		// Matching is by file name only; a file with the same name counts as already saved and its
		// contents are not compared.
		if (checkVideoExistsCarema(video)) {
			CommonUtil.showToast(activity,  "已保存至"+ getSaveVideoDir(), Toast.LENGTH_SHORT);
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {
			
            ProgressDialog dialog = null;
			@Override
			protected void onPreExecute() {
				if(activity != null && !activity.isFinishing() ){
					// The dialog is only created while the activity is alive; ProgressDialog.show
					// already displays it, so the show below repeats on a visible dialog.
					dialog = ProgressDialog.show(activity, "", "正在保存，请耐心等待...", false, false);
				}
				if (dialog != null) {
					dialog.show();
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// activity is not null-checked here; a dialog exists only if the activity was
				// non-null in onPreExecute.
				if(dialog != null && !activity.isFinishing()){
					dialog.dismiss();
				}
				if (result) {
					// The application context is used so the toast can appear even after the
					// activity has finished.
					CommonUtil.showToast(WaquApplication.getInstance(),  "保存成功至"+ getSaveVideoDir(), Toast.LENGTH_SHORT);
				} else {
					CommonUtil.showToast(WaquApplication.getInstance(),  "保存失败，请重试", Toast.LENGTH_SHORT);
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					UserInfo userInfo = Session.getInstance().getUserInfo();
					// The source is the downloaded file named wid plus ".0"; if getUserInfo
					// throws, the catch below turns it into a false result.
					File videoFile = new File(FileHelper.getDownloadVideoExistsDir(userInfo, video.wid), video.wid + ".0");
					
					String dir = getSaveVideoDir();
					File fileDir = new File(dir);
					if (!fileDir.exists()) {
						// mkdir creates only the last folder and its result is ignored; a failed
						// create surfaces later as a copy exception.
						fileDir.mkdir();// build create path
						if (fileDir.exists()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
		                        fileDir.setReadable(true);
		                        fileDir.setWritable(true);
		                    }
						}
					}
					File destFile = null;
					if(videoFile.exists()){
						// If the source is missing, destFile stays null and the task returns false
						// without copying.
						destFile = new File(getSaveVideoDirName(video));
						FileUtils.copyFile(videoFile, destFile);
					}
					if(destFile != null && destFile.exists()){
						// Scanning lets gallery apps list the new file; with null callbacks the
						// task does not wait for the scan to finish.
						MediaScannerConnection.scanFile(WaquApplication.getInstance(), new String[]{destFile.getAbsolutePath()}, null, null);// 存储多媒体文件
						return true;
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
				return false;
			}
		}.execute();
	}
	
	/**
	 * 验证sd卡路径可用性
	 * @return
	 */
	public static boolean checkSdDirAbviable(){
		
        // False when there is no SD card or the Camera folder cannot be made; mkdir does not
        // create a missing DCIM parent.
        if(SDCardManager.hasSDCard()){ 
            String str = getSaveVideoDir();
            File file = new File(str);
            if (!file.exists()) {
				boolean b = file.mkdir();// build create path
				if (!b) {
					return false;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    file.setReadable(true);
                    file.setWritable(true);
                }
			}
            return true;
        }  
        return false;
	}

	/**
	 * 验证视频文件存在性
	 * @param video
	 * @return 该视频文件已存在于保存目录
	 */
	public static boolean checkVideoExistsCarema(Video video) {
		boolean b = false;
		try {
			File destFile = new File(getSaveVideoDirName(video));
			if (destFile.exists()) {
				b = true;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return b;
	}

	/**
	 * 获取保存视频的文件目录
	 * @return
	 */
	public static String getSaveVideoDir() {
		// The path always ends in "/" so file names can be appended directly.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/";
	}
	
	/**
	 * 获取保存视频的文件及文件名
	 * @return
	 */
	public static String getSaveVideoDirName(Video video){
		// Example: title "a/b" and wid "42" give "a/b_42.mp4", then "a_b_42.mp4"; with no title
		// the name is "42.mp4". Only the separator character is replaced.
		String name = (StringUtil.isNull(video.title) ? video.wid : (video.title+"_"+video.wid) ) + ".mp4";
		return getSaveVideoDir() + name.replace(File.separatorChar, '_');
	}
}
