/*
 * Runs the feedback screen. It shows preset feedback choices, taken from a cached JSON preference
 * or fetched in the background, and lets the user tick choices, type text and a contact, and
 * optionally pick an image. sendMsg validates the input through checkContact and checkInfo, then
 * posts everything as a multipart request. The isSending flag drops repeat sends until sendEnd
 * clears it. A failed post is stored locally through FeedbackDao, and either outcome ends in
 * sendEnd, which closes the screen.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.MultipartStringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FeedbackDao;
import com.belvilor.android.framework.store.model.Feedback;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.feedback.FetchFeedbackInfoTask;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LinearListView;
import com.belvilor.android.vertical_streetdance.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the FetchFeedbackInfoTask listener, so fetched preset JSON comes back through
 * onFetchedInfo.
 */
public class FeedbackActivity extends SwipeBackActivity implements View.OnClickListener, FetchFeedbackInfoTask.OnFetchedFeedbackInfoListener {

	private EditText mContactEt;
	private EditText mContextEt;
	private LinearListView mPresetLlv;
	private boolean isSending;
	private Video mFbVideo;
	private LinearLayout mLoadingLayout;
	/**
	 * Ids of the ticked preset choices. It is created only when initPresetInfo finds a non-empty
	 * preset array, so it stays null when there are no presets.
	 */
	private List<String> mChoosePreInfoIds;
	private ImageView mFeedBackIv;
	/**
	 * Timestamp used when the upload image file is written. onSuccess and onError reuse it to find
	 * that file, so it must keep the value set in sendMsg until a callback runs.
	 */
	private long fileCreatTime;
	private Bitmap upLoadBitmap;
	private String mRefer;
	/**
	 * Starts the screen for a result with request code 102. A successful post sets RESULT_OK;
	 * every other exit leaves the default canceled result.
	 */
	public static void invoke(Activity context, String refer) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		intent.putExtra("refer", refer);
		context.startActivityForResult(intent, 102);
	}

	/**
	 * Starts the screen without a result. An optional video switches the preset list to
	 * videoPreset and adds the video fields to the post.
	 */
	public static void invoke(Activity context, Video video, String refer) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		intent.putExtra("refer", refer);
		if(video != null) {
			intent.putExtra("video", video);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_feedback);
		mRefer = getIntent().getStringExtra("refer");
		mFbVideo = (Video) getIntent().getSerializableExtra("video");
		mTitleBar.mAction.setText("发送");
		mTitleBar.setActionVisible(true);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mTitleContent.setText(R.string.app_feedback);
		mContactEt = (EditText) findViewById(R.id.et_fb_contact);
		mContextEt = (EditText) findViewById(R.id.et_fb_content);
		mPresetLlv = (LinearListView) findViewById(R.id.llv_preset_info);
		mLoadingLayout = (LinearLayout) findViewById(R.id.layout_pb_loading);
		mFeedBackIv = (ImageView) findViewById(R.id.iv_feed_back);
		mTitleBar.mAction.setOnClickListener(this);
		findViewById(R.id.layer_feedback_img).setOnClickListener(this);
		// The image picker row is shown only when SDK_INT is above 8, the same check that gates
		// attaching the image in sendMsg.
		if(Build.VERSION.SDK_INT > 8) {
			findViewById(R.id.layer_feedback_img).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.layer_feedback_img).setVisibility(View.GONE);
		}
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Frees the picked bitmap's pixels; the isRecycled check avoids recycling it twice.
		if (upLoadBitmap != null && !upLoadBitmap.isRecycled()) {
			upLoadBitmap.recycle();
			upLoadBitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * Cached preset JSON is used right away when present. Otherwise a spinner shows until
	 * onFetchedInfo delivers the JSON.
	 */
	private void loadData() {
		String presetInfoStr = PrefsUtil.getCommonStringPrefs("flag_fetch_feedback_info", "");
		if (StringUtil.isNull(presetInfoStr)) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			FetchFeedbackInfoTask task = new FetchFeedbackInfoTask();
			task.setFetchedListener(this);
			task.start();
		}else {
			mLoadingLayout.setVisibility(View.GONE);
			initPresetInfo(presetInfoStr);
			asynFeedBackInfo();
		}
	}

	/**
	 * A task runs when the stored sync mark is empty or differs from today's DateUtil value. It is
	 * started without a listener, so this screen keeps the list it already built from the cache.
	 */
	private void asynFeedBackInfo() {
		String synchTime = PrefsUtil.getCommonStringPrefs("fb_info_synch_time", "");
		String curDaty = DateUtil.getYearConcatDay();
		if (StringUtil.isNull(synchTime) || !synchTime.equals(curDaty)) {
			FetchFeedbackInfoTask task = new FetchFeedbackInfoTask();
			task.start();
		}
	}
	
	private void initPresetInfo(String presetInfoStr) {
		try {
			JSONObject obj = new JSONObject(presetInfoStr);
			// Picks videoPreset when a video was passed and appPreset otherwise. Each element is
			// an object whose key (the one keys() returns first) is the choice id and whose value
			// is the label; for example, {"3":"No sound"} gives id 3 with label No sound.
			JSONArray array = obj.optJSONArray(mFbVideo == null? "appPreset":"videoPreset");
			if (array != null && array.length() != 0) {
				PresetInfoAdapter adapter = new PresetInfoAdapter(this);
				mChoosePreInfoIds = new ArrayList<String>(array.length());
				List<FbPresetInfo> list = new ArrayList<FbPresetInfo>(array.length());
				for (int i = 0; i < array.length(); i++) {
					String key = array.getJSONObject(i).keys().next();
					FbPresetInfo info = new FbPresetInfo(key, array.getJSONObject(i).getString(key));
					list.add(info);
				}
				adapter.setList(list);
				mPresetLlv.setAdapter(adapter);
			}else {
				mPresetLlv.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mAction) {//发送
			// isSending drops taps while a request is in flight.
			if (!isSending) {
				sendMsg();
			}
		}else if (v.getId() == R.id.layer_feedback_img) {
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 is the one matched in onActivityResult.
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			try {
				// A null result clears upLoadBitmap, so nothing is attached. The image view is
				// updated only for a non-null bitmap.
				upLoadBitmap = ImageUtil.getSourceBitmap(getContentResolver(), data.getData());
				if (upLoadBitmap != null) {
					mFeedBackIv.setImageBitmap(upLoadBitmap);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Accepts a non-empty contact of at most 25 characters that passes one of the three CommonUtil
	 * format checks. For example, a 26-character entry shakes the field and fails. A passing value
	 * is saved to prefs under flag_feedback_contact.
	 */
	private boolean checkContact(String contact) {
		boolean check = false;
		if (StringUtil.isNull(contact)) {
			CommonUtil.showToast(this, "请填写联系方式", Toast.LENGTH_SHORT);
		}else if (contact.length() > 25) {
			mContactEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			CommonUtil.showToast(this, "联系方式过长", Toast.LENGTH_SHORT);
		}else if(CommonUtil.isMobilePhone(contact) || CommonUtil.isTel(contact) || CommonUtil.isQQ(contact)){
			check = true;
			PrefsUtil.saveCommonStringPrefs("flag_feedback_contact", contact);
		}else {
			mContactEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			CommonUtil.showToast(this, R.string.contact_bad_format, Toast.LENGTH_SHORT);
		}
		return check;
	}

	/**
	 * Empty text passes here, while 501 or more characters fails. Whether anything was entered at
	 * all is checked later in sendMsg, together with the preset choices.
	 */
	private boolean checkInfo(String info) {
		if (!StringUtil.isNull(info) && info.length() > 500) {
			mContextEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			CommonUtil.showToast(this, "内容过长", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	private void sendMsg() {
		final String contact = mContactEt.getEditableText().toString();
		final String info = mContextEt.getEditableText().toString();
		//参数检测
		if (!checkContact(contact) || !checkInfo(info)) {
			return;
		}
		
		// A send needs typed text or at least one ticked preset; either alone is enough.
		if (StringUtil.isNull(info) && CommonUtil.isEmpty(mChoosePreInfoIds)) {
			CommonUtil.showToast(this, "请填写或选择反馈信息", Toast.LENGTH_SHORT);
			return;
		}

		if (StringUtil.isNull(info) && CommonUtil.isEmpty(mChoosePreInfoIds)) {
			CommonUtil.showToast(this, "请填写或选择反馈信息", Toast.LENGTH_SHORT);
			return;
		}
		// Set only after validation, so a rejected send leaves the send action usable.
		isSending = true;
		CommonUtil.showToast(this, "发送中...", Toast.LENGTH_SHORT);
		final ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("info", info);
		params.put("contact", contact);
		// Falls back to this screen's own refer value when no refer was passed in.
		params.put("pageSource", StringUtil.isNull(mRefer) ? getRefer() : mRefer);
		if (!CommonUtil.isEmpty(mChoosePreInfoIds)) {
			// Ids are joined with commas; for example, ticked ids 2 and 5 become "2,5".
			params.put("preInfoIds", StringUtil.join(mChoosePreInfoIds.toArray(), ","));
		}
		
		if (mFbVideo != null) {
			params.put("wid", mFbVideo.wid);
			params.put("videoTitle", mFbVideo.title);
			params.put("videoUrl", mFbVideo.url);
		}
		//分析所需信息
		params.put("platform", Config.PLATFORM);
		params.put("appName", Config.PACKAGE_ID);
		params.put("version", Application.getInstance().getVersionName());
		params.put("mobileInfo", Build.BRAND+"_"+Build.MODEL);
		params.put("sysInfo", Build.VERSION.RELEASE);
		params.put("net", NetworkUtil.getNetMode());
		params.put("sid", DeviceUtil.getMacAddress());
		try {
			//添加用户id
			UserInfo userInfo = Session.getInstance().getUserInfo();
			// The uid is added only for users that are not sid users. An IllegalUserException is
			// logged, and the send goes on without the uid.
			if (userInfo != null && !userInfo.isSidUser()) {
				params.put("uid", userInfo.uid);
			}
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}
		final Map<String, File> files = new ArrayMap<String, File>();
		//添加图片
		if (Build.VERSION.SDK_INT > 8 && upLoadBitmap != null) {
			fileCreatTime = System.currentTimeMillis();
			File uploadFile = ImageUtil.getBitmapFile(upLoadBitmap, fileCreatTime);
			if (uploadFile != null) {
				files.put("screen", uploadFile);
			}
		}
		Analytics.getInstance().event("fsc", "refer:" + getRefer(), "wid:" + (mFbVideo == null?"":mFbVideo.wid));
		new MultipartStringRequestWrapper() {
			
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().FEEDBACK;
			}
			
			@Override
			protected void onSuccess(String response) {
				// Deletes the written image by rebuilding its path from fileCreatTime. The
				// following setResult is what a caller of the first invoke receives.
				FileHelper.delete(FileHelper.getUpLoadImagesDir()+String.valueOf(fileCreatTime)+".jpg");
				setResult(Activity.RESULT_OK);
				sendEnd();
			}
			
			@Override
			protected void onError(int status, VolleyError error) {
				// A failed post is kept as a Feedback row with the same fields. After the save,
				// the stamp and the row's id are passed to ImageUtil.renewNamePicFile.
				Feedback feedback = new Feedback();
				feedback.info = info;
				feedback.contact = contact;
				if(mFbVideo != null) {
					feedback.videoWid = mFbVideo.wid;
					feedback.videoTitle = mFbVideo.title;
					feedback.videoUrl = mFbVideo.url;
				}
				if (!CommonUtil.isEmpty(mChoosePreInfoIds)) {
					feedback.preInfoIds = StringUtil.join(mChoosePreInfoIds.toArray(), ",");
				}
				DaoManager.getDao(FeedbackDao.class).save(feedback);
				ImageUtil.renewNamePicFile(fileCreatTime, feedback.id);
				sendEnd();
			}
			
			@Override
			protected void onAuthFailure(int status) {
			}
			
			@Override
			protected ArrayMap<String, String> getPostParams() {
				return params;
			}
			
			@Override
			public Map<String, File> getFileUploads() {
				return files;
			}
			
		}.start(Request.Method.POST);
	}
	/**
	 * Runs after both success and error, so the user sees the thanks message either way. It clears
	 * isSending, hides the keyboard and closes the screen.
	 */
	private void sendEnd() {
		isSending = false;
		CommonUtil.showToast(this, "谢谢你的反馈", Toast.LENGTH_SHORT);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mContextEt.getWindowToken(), 0);
		}
		finish();
	}

	@Override
	public String getRefer() {
		return "pfb";
	}

	@Override
	public void onFetchedInfoCount(int infoCount) {
	}

	@Override
	public void onFetchedInfo(String jsonStr) {
		// The fetch can finish after the user has left, so views are touched only while the
		// activity is not finishing.
		if (!isFinishing()) {
			mLoadingLayout.setVisibility(View.GONE);
			initPresetInfo(jsonStr);
		}
	}

	private class PresetInfoAdapter extends AbsListAdapter<FbPresetInfo> {

		public PresetInfoAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final FbPresetInfo info = getList().get(position);
			// A fresh row is inflated on every call, and each checkbox writes straight into the
			// shared mChoosePreInfoIds.
			view = mInflater.inflate(R.layout.list_item_preset_info, null);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_preset_info);
			checkBox.setText(" "+info.info);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean check) {
					// The contains checks keep the id list free of duplicates and ignore repeated
					// events with the same state.
					if (mChoosePreInfoIds.contains(info.id) && !check) {
						mChoosePreInfoIds.remove(info.id);
					}else if(!mChoosePreInfoIds.contains(info.id) && check){
						mChoosePreInfoIds.add(info.id);
					}
				}
			});
			return view;
		}

	}

	/**
	 * One preset choice: id is the JSON key sent back in preInfoIds, and info is the label shown.
	 */
	public class FbPresetInfo {
		public String id;
		public String info;

		public FbPresetInfo() {
		}

		public FbPresetInfo(String id, String info) {
			this.id = id;
			this.info = info;
		}
	}
}
