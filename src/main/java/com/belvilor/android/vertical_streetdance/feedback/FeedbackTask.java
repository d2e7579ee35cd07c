/*
 * Uploads locally stored user feedback to the server and clears each record once the server
 * accepts it. The single shared instance is reached through getInstance, and execute reads every
 * Feedback row from FeedbackDao and starts one multipart POST per row. Each PostFeedback builds
 * its form fields from the row plus device and session data, and attaches a matching screenshot
 * file when one exists. On success it deletes the row and the file, then calls the one shared
 * listener.
 */
package com.belvilor.android.vertical_streetdance.feedback;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.MultipartStringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FeedbackDao;
import com.belvilor.android.framework.store.model.Feedback;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;

import java.io.File;
import java.util.List;
import java.util.Map;

public class FeedbackTask {

	public interface OnFeedBackListener{
		public void feedBackCompletion();
	}
	
	/**
	 * Shared by every PostFeedback started from execute and read only at success time, so one
	 * execute call can fire it once per uploaded record.
	 */
	private OnFeedBackListener mSendedListener;
	
	/**
	 * Lazy holder: instance is built when getInstance first touches this class, under the JVM
	 * class-initialisation lock.
	 */
	private static class FeedbackTaskHolder {  
		private static FeedbackTask instance = new FeedbackTask();  
	} 
	
	private FeedbackTask(){
		
	}
	
	public static FeedbackTask getInstance(){
		return FeedbackTaskHolder.instance;
	}
	
	public void setOnFeedBackListener(OnFeedBackListener listener){
		mSendedListener = listener;
	}
	
	public void execute(){
		// Rows whose earlier upload failed are still stored, so they are sent again here; an empty
		// table starts no request.
		List<Feedback> feedbacks = DaoManager.getDao(FeedbackDao.class).getAll(Feedback.class);
		for(Feedback feedback : feedbacks){
			new PostFeedback(feedback).start(Request.Method.POST);	
		}
	}
	
	private class PostFeedback extends  MultipartStringRequestWrapper{
		private Feedback feedback; 
		
		public PostFeedback(Feedback feedback){
			this.feedback = feedback;
		}
		
		/**
		 * Must build the same path as getFileUploads, e.g. id 42 gives feedback_42.jpg in the
		 * upload images directory.
		 */
		private void deletePicFile(long feedBackId){
			File file = new File(FileHelper.getUpLoadImagesDir() + "feedback_" + String.valueOf(feedBackId) + ".jpg");
			if(file.exists()){
				file.delete();
			}
		}
		
		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().FEEDBACK;
		}

		@Override
		protected void onAuthFailure(int errno) {

		}

		@Override
		protected void onError(int errno, VolleyError volleyError) {

		}

		@Override
		protected void onSuccess(String data) {
			// Only this callback removes the row and its screenshot; onError and onAuthFailure
			// leave both for the next execute.
			DaoManager.getDao(FeedbackDao.class).delete(feedback);
			deletePicFile(feedback.id);
			
			if(mSendedListener != null) {
				mSendedListener.feedBackCompletion();
			}
		}
		
		@Override
		protected ArrayMap<String, String> getPostParams() {
			ArrayMap<String, String> params = new ArrayMap<String, String>();
			params.put("info", feedback.info);
			params.put("pageSource", StringUtil.isNull(feedback.pageSource) ? "ppm" : feedback.pageSource);
			if(feedback.feedbackType > 0) {
				params.put("type", String.valueOf(feedback.feedbackType));
			}
			if(!StringUtil.isNull(feedback.sessId)) {
				params.put("sessId", feedback.sessId);
			}
			if(!StringUtil.isNull(feedback.messageId)) {
				params.put("messageId", feedback.messageId);
			}
			if(!StringUtil.isNull(feedback.contact)) {
				params.put("contact", feedback.contact);
			}
			if(!StringUtil.isNull(feedback.preInfoIds)) {
				params.put("preInfoIds", feedback.preInfoIds);
			}
			// The three video fields are sent together, and only when videoWid is non-empty.
			if(!StringUtil.isNull(feedback.videoWid)) {
				params.put("wid", feedback.videoWid);
				params.put("videoTitle", feedback.videoTitle);
				params.put("videoUrl", feedback.videoUrl);
			}
			params.put("platform", Config.PLATFORM);
			params.put("appName", Config.PACKAGE_ID);
			params.put("version", Application.getInstance().getVersionName());
			
			params.put("mobileInfo", Build.BRAND + "_" + Build.MODEL);
			params.put("sysInfo", Build.VERSION.RELEASE);
			params.put("net",  NetworkUtil.getNetMode());
			params.put("sid", DeviceUtil.getMacAddress());
			// uid is added only for a non-sid user; if the session throws IllegalUserException,
			// the error is logged and the post goes out without uid.
			try {
				UserInfo userInfo = Session.getInstance().getUserInfo();
				if(userInfo != null && !userInfo.isSidUser()){
					params.put("uid", userInfo.uid);
				}
			} catch (IllegalUserException e) {
				LogUtil.e(e);
			}
			return params;
		}
		
		@Override
		public Map<String, File> getFileUploads() {
			Map<String, File> files = new ArrayMap<String,File>(1);
			// The part named screen is attached only when SDK_INT is above 8, the id is
			// non-negative and the file exists; otherwise the map stays empty and only form fields
			// are posted.
			if(Build.VERSION.SDK_INT > 8) {
				if(feedback.id >= 0) {
					File file = new File(FileHelper.getUpLoadImagesDir() + "feedback_" + feedback.id + ".jpg");
					if(file.exists()) {
						files.put("screen", file);
					}
				}
			}
			return files;
		}
	}

}
