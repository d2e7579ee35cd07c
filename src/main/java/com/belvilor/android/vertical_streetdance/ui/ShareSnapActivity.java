/*
 * Screen where a finished clip (the Snap passed in by invoke) is titled, tagged, flagged public or
 * re-editable, given an optional share target and then published. Publishing uploads whichever of
 * the local video and poster are not yet uploaded, through UploadLiveControler and UploadHelper,
 * which report progress and results to mHandler. Once both are uploaded, UploadSnapTask posts the
 * create request. On success the draft record is deleted, the share is forwarded to the main
 * handler, the original video is optionally queued, and the main tab opens. Leaving through back
 * offers to save a draft, which moves the files into the draft directory and stores mSnap through
 * SnapDao. mSnap is shared and changed along the way: upload results overwrite its url and imgUrl,
 * and isSending blocks a second publish while one is running.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.CommonProgressDialog;
import com.belvilor.android.vertical_streetdance.im.manager.SensitiveWordManager;
import com.belvilor.android.vertical_streetdance.live.model.UploadLiveData;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.manager.UploadLiveControler;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.snap.SnapHandler;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPosterCropActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.wqedit.WqEditInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSnapActivity extends BaseActivity implements OnClickListener{

	/**
	 * The clip being published; the upload handler, the create request, the draft save and the tag
	 * views all read or rewrite this one object.
	 */
	private Snap mSnap;
	/**
	 * Upload entries for the video file and the poster; null until startUploadAndCreate builds
	 * them, and the success checks treat null as not uploaded.
	 */
	private UploadLiveData mUploadSnapData;
	private UploadLiveData mUploadPosterData;
	private ImageView mSnapIv;
	private RelativeLayout mSnapViewLv;
	private EditText mSnapTitle;
	private TextView mSnapChannelTv, mSnapTopicTv, mSnapPublicTv,mUploadSrcVideoTv,mSnapReEditableTv;
	private TextView mShareToWXFTv,mShareToWXQTv, mShareToQQFTv,mShareToQQKTv, mShareToWeibo;
	private LinearLayout mTagsContainer;
	private CommonDialog mSaveSnapDialog;
	/**
	 * mTagCount is the number of tag views in mTagsContainer, which the callers keep at 3 or
	 * fewer; mShareType -1 means no share target is selected.
	 */
	private int mTagCount, mShareType = -1;
	/**
	 * Set by startUpload and cleared only in disMissDialog, so repeated publish taps start no
	 * second upload while one is in flight.
	 */
	private boolean isSending;
	private TextView mTitleCountTv;
	private RelativeLayout mSnapChannelLv;
	private Topic mChannel;
	/**
	 * Local path of the original video, saved before the snap upload overwrites mSnap.url.
	 */
	private String mSourceVideoUrl;
	private CommonProgressDialog mProgressDialog;
	/**
	 * Queue handed to UploadLiveControler, cleared and refilled on each publish attempt.
	 */
	private List<UploadLiveData> mUploadLiveDatas =new ArrayList<>();
	/**
	 * Last progress percentage; it survives between attempts, so a reopened dialog starts at the
	 * previous value.
	 */
	private int mProgress;


	/**
	 * Request codes compared against requestCode in onActivityResult.
	 */
	public static int CHOOSE_TOPIC = 0, CHOOSE_CHANNEL = 1;

	/**
	 * Receives upload messages once startUploadAndCreate has registered it with
	 * UploadLiveControler; each message Bundle may carry the affected UploadLiveData under
	 * "action_upload_live_path".
	 */
	private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
        	UploadLiveData data = (UploadLiveData) msg.getData().getSerializable("action_upload_live_path");
            switch (msg.what) {
            // Stops both upload helpers and shows an upload failure toast; disMissDialog also
            // clears isSending so publish can be tapped again.
            case 134:
            	disMissDialog("上传失败，请稍后重试", false);
            	UploadLiveControler.getInstance().stop();
            	UploadHelper.getInstance().stopLiveUpload();
            	break;
            case 135:
            	// A message without an UploadLiveData is handled as a failure.
            	if(data!=null){
            		// The uploaded item's path replaces the local one in mSnap, which is why
            		// startUpload copies the original video path into mSourceVideoUrl first.
            		if(data.type == UploadLiveData.UPLOAD_SNAP)
                		mSnap.url = data.path;
                	else if(data.type == UploadLiveData.UPLOAD_OTHER){
						mSnap.imgUrl = data.path;
					}
                	// The create request is sent only after both the video and the poster count as
                	// uploaded; otherwise the handler waits for the next completion message.
                	if(isUploadSnapSuccess()&&isUploadPostSuccess()){
                		new UploadSnapTask().start(Request.Method.POST);
                	}

            	}else{
            		disMissDialog("上传失败，请稍后重试", false);
            	}

            	break;
				case 133:
					// Only video progress moves the bar; poster messages re-apply the last value.
					// Example: current 512 of total 1024 gives (512/1024)*100 = 50.
					if(data!=null&&data.type == UploadLiveData.UPLOAD_SNAP) {
						long total = msg.getData().getLong("total_size");
						long current = msg.getData().getLong("current_size");
						mProgress = (int) ((float) current / (float) total * 100);
						// Held at 99 so the bar does not show complete before the create request
						// has answered.
						if (mProgress == 100) {
							mProgress = 99;
						}
					}
					// The dialog exists only once startUpload has run.
					if(mProgressDialog!=null){
						mProgressDialog.setProgress(mProgress);
					}
				break;
				case 136:
					// Shows a network-not-connected toast and ends the send through disMissDialog.
					disMissDialog("网络未连接，请稍后重试！", false);
					break;
			}
        };
    };

	/**
	 * 跳转到分享剪辑页面
	 */
	public static void invoke(BaseActivity context, Snap snap) {
		// The caller must be a BaseActivity; it receives this screen's result under request code
		// 147, with RESULT_OK after a draft save and RESULT_CANCELED after "back to edit".
		Intent intent = new Intent(context, ShareSnapActivity.class);
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("snap", snap);
		intent.putExtras(bundle);
		context.startActivityForResult(intent, 147);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_snap);
		initView();
		UploadHelper.getInstance().stop(0);
	}

	private void initView(){
		// Reads the Bundle that invoke puts in the Intent; mSnap is used below without another
		// check.
		mSnap = (Snap) getIntent().getExtras().getSerializable("snap");
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// A snap with no owner is given the current user's uid and an Anchor built from that
		// user's nickname and uid.
		if(mSnap != null && StringUtil.isNull(mSnap.uid) && userInfo != null && StringUtil.isNotNull(userInfo.uid)){
			mSnap.uid = userInfo.uid;
			Anchor anchor = new Anchor();
			anchor.nickName = userInfo.nickName;
			anchor.uid = userInfo.uid;
			mSnap.userInfo = anchor;
		}
		mTitleBar.mTitleContent.setText("分享剪辑");
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_right);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageAction.setOnClickListener(this);
		mTitleBar.mImageLogo.setOnClickListener(this);
		mSnapViewLv = (RelativeLayout) findViewById(R.id.lv_snap_view);
		mSnapIv = (ImageView) findViewById(R.id.iv_snap_view);
		mSnapTitle = (EditText) findViewById(R.id.tv_snap_title);
		mSnapTopicTv = (TextView) findViewById(R.id.tv_topic);
		mSnapPublicTv = (TextView) findViewById(R.id.tv_public);
		mUploadSrcVideoTv = (TextView) findViewById(R.id.tv_upload_src_video);
		mSnapReEditableTv = (TextView) findViewById(R.id.tv_re_editable);
		mTitleCountTv = (TextView) findViewById(R.id.tv_snap_title_count);
		mSnapChannelLv = (RelativeLayout) findViewById(R.id.lv_snap_channel);
		mSnapChannelTv = (TextView) findViewById(R.id.tv_snap_channel);
		mShareToQQFTv = (TextView) findViewById(R.id.tv_share_snap_qqf);
		mShareToQQKTv = (TextView) findViewById(R.id.tv_share_snap_qqk);
		mShareToWXFTv = (TextView) findViewById(R.id.tv_share_snap_wxf);
		mShareToWXQTv = (TextView) findViewById(R.id.tv_share_snap_wxq);
		mShareToWeibo = (TextView) findViewById(R.id.tv_share_snap_weibo);
		mTagsContainer = (LinearLayout) findViewById(R.id.lv_tag_container);
		setListener();
		// Re-editable and public both start selected.
		mSnapReEditableTv.setSelected(true);
		mSnapPublicTv.setSelected(true);

		// The original-video option appears only when the snap has a url, and is preselected
		// unless NetworkUtil.isMobileAvailable() reports true.
		if(!StringUtil.isNotNull(mSnap.url)){
			mUploadSrcVideoTv.setVisibility(View.GONE);
		}else{
			mUploadSrcVideoTv.setVisibility(View.VISIBLE);
			mUploadSrcVideoTv.setSelected(!NetworkUtil.isMobileAvailable());
		}

		// Square preview frame of two fifths of the screen width; on a 1080 px wide screen both
		// sides are 1080*2/5 = 432.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width = ScreenUtil.getScreenWidth(mContext)*2/5;
		lp.height = ScreenUtil.getScreenWidth(mContext)*2/5;
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		mSnapViewLv.setLayoutParams(lp);
		setSnapImage();

		addSnapTags();
		setShareView();
	}

	private void setShareView(){
		// Restores the share target saved after the last successful publish. All share views start
		// unselected, so the toggle in changeShareStatus selects it.
		mShareType = PrefsUtil.getCommonIntPrefs("sp_upload_snap_share_type", -1);
		if(mShareType != -1){
			changeShareStatus(mShareType);
		}
	}

	private void setListener(){
		mSnapIv.setOnClickListener(this);
		mSnapChannelLv.setOnClickListener(this);
		mSnapTopicTv.setOnClickListener(this);
		mSnapPublicTv.setOnClickListener(this);
		mUploadSrcVideoTv.setOnClickListener(this);
		mSnapReEditableTv.setOnClickListener(this);
		mShareToQQFTv.setOnClickListener(this);
		mShareToQQKTv.setOnClickListener(this);
		mShareToWXFTv.setOnClickListener(this);
		mShareToWXQTv.setOnClickListener(this);
 		mShareToWeibo.setOnClickListener(this);
		mSnapViewLv.setOnClickListener(this);
		mSnapTitle.addTextChangedListener(new EditChangedListener());
		findViewById(R.id.tv_share_snap_local).setOnClickListener(this);
	}

	/**
	 *添加截图标签
	 */
	private void addSnapTags(){
		// Topics are rebuilt from the comma-separated cid first, then from topicids, skipping
		// duplicates. Either loop returns from the whole method at the first id TopicDao cannot
		// load, or once 3 tags are shown. Example: cid "a,b,a,c" shows a and b, skips the second
		// a, shows c, and leaves mTagCount at 3.
		mSnap.topics = new ArrayList<>();
		if (StringUtil.isNotNull(mSnap.cid)) {
			String cIds[] = mSnap.cid.split(",");
			for (String id : cIds) {
				Topic topic = DaoManager.getDao(TopicDao.class).load(id);
				if (topic != null) {
					if (!mSnap.topics.contains(topic)) {
						if (mTagCount < 3) {
							mSnap.topics.add(topic);
							addTagTextView(topic);
						} else {
							return;
						}
					} else {
						continue;
					}
				} else {
					return;
				}
			}
		}

		if(mSnap != null && !CommonUtil.isEmpty(mSnap.topicids)){
			String[] ids = mSnap.topicids;
			for (String id : ids) {
				Topic topic = DaoManager.getDao(TopicDao.class).load(id);
				if (topic != null) {
					if (!mSnap.topics.contains(topic)) {
						// Here a topic joins mSnap.topics before the cap is checked, so a topic
						// past the third stays in the list without a view.
						mSnap.topics.add(topic);
						if (mTagCount < 3) {
							addTagTextView(topic);
						} else {
							return;
						}
					} else {
						continue;
					}
				} else {
					return;
				}
			}
		}
	}


	private void startUploadAndCreate(){
		// The controller's list is cleared as well, so entries from an earlier attempt are not
		// uploaded again.
		mUploadLiveDatas.clear();
		UploadLiveControler.getInstance().list.clear();
		if(mSnap != null){
			// Only parts not yet uploaded are queued. A poster whose imgUrl is already an http or
			// https address counts as uploaded, so in that case only the video is queued.
			if(!isUploadSnapSuccess()){
				mUploadSnapData = new UploadLiveData();
				mUploadSnapData.path = mSnap.localPath;
				mUploadSnapData.type = UploadLiveData.UPLOAD_SNAP;
				mUploadSnapData.success = false;
				mUploadLiveDatas.add(mUploadSnapData);
			}
	        
	        if(!isUploadPostSuccess()){
	        	mUploadPosterData = new UploadLiveData();
				mUploadPosterData.path = mSnap.imgUrl;
				mUploadPosterData.type = UploadLiveData.UPLOAD_OTHER;
				mUploadPosterData.success = false;
				mUploadLiveDatas.add(mUploadPosterData);
	        }
	        
	        // When nothing needs uploading, for example on a retry after both uploads succeeded,
	        // the create request is sent at once.
	        if(!CommonUtil.isEmpty(mUploadLiveDatas)){
	        	UploadLiveControler.getInstance().setList(mUploadLiveDatas);
				UploadLiveControler.getInstance().setHandler(mHandler);
	        	UploadHelper.getInstance().startUploadLive();
	        }else{
				new UploadSnapTask().start(Request.Method.POST);
	        }
        }
        
	}

	/**
	 *设置截图
	 */
	private void setSnapImage(){
		// Uses the existing poster when one is set. Otherwise it generates a path from qudianId
		// and grabs a frame at time 0 of the local video into that file. mSnap.imgUrl keeps the
		// generated path whether or not the grab succeeds.
		if (!TextUtils.isEmpty(mSnap.imgUrl)) {
			ImageLoaderUtil.loadImage(mSnap.imgUrl, mSnapIv);
			reSizeSnapIv();
		} else {
			mSnap.imgUrl = SnapHandler.generalImgUrl(mSnap.qudianId);
			boolean isSuccess = WqEditInterface.getInstance().getOperation().grabberImageFromVideoFile(
					mSnap.localPath, 0L, 1, 1, mSnap.imgUrl);
			if (isSuccess) {
				ImageLoaderUtil.loadImage(mSnap.imgUrl, mSnapIv);
				reSizeSnapIv();
			}
		}
	}

	/**
	 * 设置ImageView的长宽
	 */
	private void reSizeSnapIv(){
		// Fits the longer side to two fifths of the screen width and scales the other side to keep
		// the aspect ratio. With a 432 px limit, a 1280x720 snap gets 432x(720*432/1280) =
		// 432x243, and a 720x1280 one gets 243x432. A zero dimension gives a square.
		int width =0, height=0;
		if(mSnap.width >= mSnap.height){
			width = ScreenUtil.getScreenWidth(mContext)*2/5;
			if(mSnap.width != 0){
				height = mSnap.height * width / mSnap.width;
			}else{
				height = width;
			}
		}else{
			height = ScreenUtil.getScreenWidth(mContext)*2/5;
			if(mSnap.height != 0){
				width = mSnap.width * height / mSnap.height;
			}else{
				width  = height;
			}
		}

		mSnapIv.getLayoutParams().width = width;
		mSnapIv.getLayoutParams().height = height;
	}

	@Override
	public String getRefer() {
		return "snap_share";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the upload this screen may have started, so it does not go on once the screen is
		// gone.
		UploadHelper.getInstance().stopLiveUpload();
		if(mSaveSnapDialog!=null){
			mSaveSnapDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never finishes directly; it always goes through the save-draft dialog.
		showGotoDrafts();
	}

	@Override
	public void onClick(View v) {
		if(v == mSnapPublicTv){
			mSnapPublicTv.setSelected(mSnapPublicTv.isSelected()?false:true);
		}else if (v == mSnapChannelLv) {
			ChannelListActivity.invoke(mContext,mSnap.sourceVideo);
		}else if (v == mShareToWXFTv){
			changeShareStatus(ShareActivity.SHARE_TYPE_WX);
		}else if (v == mShareToWXQTv){
			changeShareStatus(ShareActivity.SHARE_TYPE_WX_FRIEND);
		}else if (v == mShareToQQFTv){
			changeShareStatus(ShareActivity.SHARE_TYPE_QQ);
		}else if (v == mShareToQQKTv){
			changeShareStatus(ShareActivity.SHARE_TYPE_QZONE);
		}else if (v == mShareToWeibo){
			changeShareStatus(ShareActivity.SHARE_TYPE_SINA_WEIBO);
		}else if (v == mSnapViewLv || v == mSnapIv) {
			SnapPosterCropActivity.invoke(mContext, mSnap);
		}else if(v == mTitleBar.mImageLogo){
			onBackPressed();
		}else if(v == mTitleBar.mImageAction){
			// Publish uploads at once unless the mobile check reports true. In that case a dialog
			// shows the local file size and offers either uploading or saving a draft.
			if (!NetworkUtil.isMobileAvailable()) {
				startUpload();
			} else {
				final CommonDialog dialog = new CommonDialog(mContext);
				long size = FileHelper.getDirSize(new File(mSnap.localPath));
				dialog.setMessage(String.format("移动网络，上传剪辑会消耗%1$s流量", FileHelper.formatFileSize(size)));
				dialog.setPositiveListener(R.string.upload_control, view -> {
					dialog.cancel();
					startUpload();
				});

				dialog.setCancelListener(R.string.save_draft, view -> {
					dialog.cancel();
					saveSnapDrafts();
				});

				if (!isFinishing()) {
					dialog.showDialog();
				}
			}
		}else if(v == mSnapTopicTv){
			// New tags are refused once 3 are shown; onActivityResult relies on this check and
			// does not test the cap again.
			if(mTagCount >= 3){
				Toast.makeText(mContext, "标签数量最多可以添加3个", Toast.LENGTH_SHORT).show();
			}else{
				HotTopicsActivity.invoke(mContext);
			}
		}else if(v == mSnapReEditableTv){
			mSnapReEditableTv.setSelected(mSnapReEditableTv.isSelected()?false:true);
		}else if(v == mUploadSrcVideoTv){
			// Deselecting is immediate. Selecting needs confirmation of the original file's size
			// only when the mobile check reports true and the snap has a url.
			if(mUploadSrcVideoTv.isSelected()){
				mUploadSrcVideoTv.setSelected(false);
			}else if(NetworkUtil.isMobileAvailable()&&!TextUtils.isEmpty(mSnap.url)){
				final CommonDialog dialog = new CommonDialog(mContext);
				long size = FileHelper.getDirSize(new File(mSnap.url));
				dialog.setMessage(String.format("移动网络，上传原视频会消耗%1$s流量"+(mUploadSrcVideoTv.getVisibility() == View.VISIBLE&&mUploadSrcVideoTv.isSelected()?"原视频为您添加到上传队列，WiFi环境下会自动开始上传":""), FileHelper.formatFileSize(size)));
				dialog.setPositiveListener(R.string.app_sure, view -> {
					dialog.cancel();
					mUploadSrcVideoTv.setSelected(true);
				});
				dialog.setCancelListener(R.string.app_cancel, view -> dialog.cancel());

				if (!isFinishing()) {
					dialog.showDialog();
				}
			}else{
				mUploadSrcVideoTv.setSelected(true);
			}
		}
	}

	/**
	 * 开始上传
	 *
	 */
	private void startUpload(){
		// The title is required after trimming and must pass both SensitiveWordManager checks
		// before anything is sent.
		if (StringUtil.isNull(mSnapTitle.getText().toString().trim())) {
			Toast.makeText(mContext, "请填写剪辑标题", Toast.LENGTH_SHORT).show();
		}else{
			mSnap.title = mSnapTitle.getText().toString().trim();
			if(SensitiveWordManager.getInstance().hasSensitiveWord(mSnap.title) ||
					SensitiveWordManager.getInstance().hasIllegalNickname(mSnap.title)){
				CommonUtil.showToast("包含敏感词,请重新填写");
			}else{
				// The dialog is reused and shown with the last progress; if a send is already
				// running, a repeated tap only re-shows it.
				if(mProgressDialog == null){
					mProgressDialog = new CommonProgressDialog(mContext);
				}
				mProgressDialog.showDialog();
				mProgressDialog.setProgress(mProgress);
				if (!isSending) {
					isSending = true;
					// The original video path is kept until the snap upload replaces mSnap.url.
					// mSourceVideoUrl is read later by uploadSrcVideo, only if its option is shown and selected.
					if(!isUploadSnapSuccess()){
						mSourceVideoUrl = mSnap.url;
					}
					startUploadAndCreate();
				}
			}
		}
	}

	/**
	 * 修改分享类型状态
	 * @param type	分享类型
	 */
	private void changeShareStatus(int type){
		// Works like a radio group that can be switched off: tapping the selected target clears it
		// and resets mShareType to -1, and tapping another selects it and clears the rest.
		mShareType = type;
		switch (type) {
		case ShareActivity.SHARE_TYPE_WX:
			if(mShareToWXFTv.isSelected()){
				mShareToWXFTv.setSelected(false);
				mShareType = -1;
			}else{
				mShareToWXFTv.setSelected(true);
			}
			mShareToWXQTv.setSelected(false);
			mShareToQQFTv.setSelected(false);
			mShareToQQKTv.setSelected(false);
			mShareToWeibo.setSelected(false);
			break;
		case ShareActivity.SHARE_TYPE_WX_FRIEND:
			mShareToWXFTv.setSelected(false);
			if(mShareToWXQTv.isSelected()){
				mShareToWXQTv.setSelected(false);
				mShareType = -1;
			}else{
				mShareToWXQTv.setSelected(true);
			}
			mShareToQQFTv.setSelected(false);
			mShareToQQKTv.setSelected(false);
			mShareToWeibo.setSelected(false);
			break;
		case ShareActivity.SHARE_TYPE_QQ:
			mShareToWXFTv.setSelected(false);
			mShareToWXQTv.setSelected(false);
			if(mShareToQQFTv.isSelected()){
				mShareToQQFTv.setSelected(false);
				mShareType = -1;
			}else{
				mShareToQQFTv.setSelected(true);
			}
			mShareToQQKTv.setSelected(false);
			mShareToWeibo.setSelected(false);
			break;
		case ShareActivity.SHARE_TYPE_QZONE:
			mShareToWXFTv.setSelected(false);
			mShareToWXQTv.setSelected(false);
			mShareToQQFTv.setSelected(false);
			if(mShareToQQKTv.isSelected()){
				mShareToQQKTv.setSelected(false);
				mShareType = -1;
			}else{
				mShareToQQKTv.setSelected(true);
			}
			mShareToWeibo.setSelected(false);
			break;
		case ShareActivity.SHARE_TYPE_SINA_WEIBO:
			mShareToWXFTv.setSelected(false);
			mShareToWXQTv.setSelected(false);
			mShareToQQFTv.setSelected(false);
			mShareToQQKTv.setSelected(false);
			if(mShareToWeibo.isSelected()){
				mShareToWeibo.setSelected(false);
				mShareType = -1;
			}else{
				mShareToWeibo.setSelected(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Create request for the clip. It is sent as a POST to CREATE_SNAP once the uploads are done,
	 * and its parameters come from mSnap and the current state of the form.
	 */
	private class UploadSnapTask extends StringRequestWrapper {

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().CREATE_SNAP;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			ArrayMap<String, String> params = new ArrayMap<>();
			// kssFrame and kssVideoId carry the paths that the upload handler wrote into mSnap, or
			// a poster URL already on a server.
			params.put("kssFrame", mSnap.imgUrl);
			params.put("title", mSnapTitle.getText().toString().trim());
			if(!TextUtils.isEmpty(mSnap.sourceVideo)){
				params.put("source", mSnap.sourceVideo);
			}
			// sourceType falls back to "video" when the snap has none.
			params.put("sourceType", mSnap.sourceType==null?"video":mSnap.sourceType);
			params.put("kssVideoId", mSnap.url);
			params.put("videoSize", mSnap.videoSize);
			params.put("width", String.valueOf(mSnap.width));
			params.put("height", String.valueOf(mSnap.height));
			params.put("duration", String.valueOf(mSnap.duration));
			params.put("endTime", String.valueOf(mSnap.endTime));
			params.put("startTime", String.valueOf(mSnap.startTime));
			if(StringUtil.isNotNull(mSnap.getTopicCids())){
				params.put("topics", mSnap.getTopicCids());
			}
			// The public and re-editable flags are sent as "true" or "false" from the views'
			// selected state.
			params.put("isOpen", String.valueOf(mSnapPublicTv.isSelected()));
			params.put("isAllowReCr", String.valueOf(mSnapReEditableTv.isSelected()));

			if (StringUtil.isNotNull(mSnap.stationUrl)) {
				params.put("stationUrl", mSnap.stationUrl);
			}
			if(!TextUtils.isEmpty(mSnap.musicId)){
				params.put("musicId", mSnap.musicId);
			}
			if(!TextUtils.isEmpty(mSnap.characters)){
				params.put("characters", mSnap.characters);
			}
			if(!TextUtils.isEmpty(mSnap.expressIds)){
				params.put("expressIds", mSnap.expressIds);
			}
			if(!TextUtils.isEmpty(mSnap.arIds)){
				params.put("arIds", mSnap.arIds);
			}
			// Common parameters are added last, on top of the snap fields.
			PostParams.generalPubParams(params);
			return params;
		}

		@Override
		protected void onSuccess(String response) {
			// The dialog is closed as a success, so disMissDialog shows no toast; the toasts below
			// come from the response instead.
			mProgressDialog.setProgress(99);
			disMissDialog("",true);
			try {
				JSONObject jsonObj = new JSONObject(response);
				// getBoolean throws when "success" is missing, and the catch below then shows the
				// generic failure toast.
				boolean success = jsonObj.getBoolean("success");
				if(success){
					delSnapDrafts();
					if(jsonObj.has("qudian")){
						CommonUtil.showToast("作品发布成功!");
						// The server's copy replaces mSnap but keeps the local sequenceId. The
						// chosen share type, including -1, is saved for next time only when that
						// copy parses.
						Snap serverSnap = JsonUtil.fromJson(jsonObj.optString("qudian"), Snap.class);
						if (serverSnap != null) {
							serverSnap.sequenceId = mSnap.sequenceId;
							mSnap = serverSnap;
							PrefsUtil.saveCommonIntPrefs("sp_upload_snap_share_type", mShareType);
							if(mShareType != -1){
								// The share is handed to the main activity's handler as
								// SHARE_SNAP, with the target in arg1 and the server snap in obj.
								Message message = new Message();
								message.obj = mSnap;
								message.arg1 = mShareType;
								message.what = MainTabActivity.SHARE_SNAP;
								Handler mainHandler = WaquApplication.getInstance().getMainMessageHandler();
								if(mainHandler != null){
									mainHandler.sendMessage(message);
								}
							}
						}
					}
					// The original video is queued only if its option is both visible and
					// selected; uploadSrcVideo then reads the server snap's imgUrl and qudianId.
					if(mUploadSrcVideoTv.getVisibility() == View.VISIBLE&&mUploadSrcVideoTv.isSelected()){
						if(NetworkUtil.isMobileAvailable()){
							CommonUtil.showToast("原视频为您添加到下载队列，WiFi环境下会自动开始下载");
						}
						uploadSrcVideo();
					}
					MainTabActivity.invoke(mContext, MainTabActivity.TAB_INTEREST);
					finish();
				}else{
					String msg = jsonObj.getString("msg");
					if(StringUtil.isNotNull(msg)){
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, "发布失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				LogUtil.e(e);
				Toast.makeText(mContext, "发布失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onError(int status, VolleyError error) {
			// An empty message makes disMissDialog pick the network or generic failure toast.
			disMissDialog("",false);
		}

		@Override
		protected void onAuthFailure(int httpCode) {
			disMissDialog("",false);
		}
	}

	private boolean isUploadSnapSuccess(){
		LogUtil.d("判断地址"+mSnap.url);
		// Needs both a url and an upload entry flagged successful. mUploadSnapData starts null, so
		// the first publish always queues the video even if url is already set.
		return StringUtil.isNotNull(mSnap.url)&&mUploadSnapData!=null&&mUploadSnapData.success;
	}

	private boolean isUploadPostSuccess(){
		LogUtil.d("判断地址"+mSnap.imgUrl);
		// The poster counts as uploaded when its entry is flagged successful, or when imgUrl
		// already has an http or https scheme as judged by the image loader's Scheme.ofUri.
		return (StringUtil.isNotNull(mSnap.imgUrl)&&mUploadPosterData!=null&&mUploadPosterData.success)||
				(StringUtil.isNotNull(mSnap.imgUrl)&&(ImageDownloader.Scheme.ofUri(mSnap.imgUrl).equals(ImageDownloader.Scheme.HTTP)||ImageDownloader.Scheme.ofUri(mSnap.imgUrl).equals(ImageDownloader.Scheme.HTTPS)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && data != null){
			// A topic already present is ignored.
			if(requestCode == CHOOSE_TOPIC){
				Topic topic = (Topic) data.getSerializableExtra("hot_topic");
				if(topic != null && !isContainTopic(topic)){
					mSnap.topics.add(topic);
					addTagTextView(topic);
				}
			}else if(requestCode == CHOOSE_CHANNEL){
				mChannel = (Topic) data.getSerializableExtra(ChannelListActivity.CHANNEL_NAME);
				if(mChannel!=null&&StringUtil.isNotNull(mChannel.name)){
					mSnapChannelTv.setText(mChannel.name);
				}
			}else if(requestCode == 123){
				mSnap = (Snap) data.getSerializableExtra("snap");
				ImageLoaderUtil.removeCacheFromUrl(mSnap.imgUrl);
				setSnapImage();
			}
		}
	}
	
	private boolean isContainTopic(Topic tag){
		// Equality here is whatever Topic.equals defines.
		return mSnap.topics.contains(tag);
	}
	
	/**
	 * 添加标签显示控件
	 * @param topic 标签
     */
	private void addTagTextView(Topic topic){
		// Each tag is a one-line text view with 10 px vertical padding. Tapping it removes the
		// topic at the same index as the view, which relies on mSnap.topics and the container
		// holding tags in the same order.
		TextView tagTv = new TextView(mContext);
		tagTv.setText(topic.name);
		tagTv.setTextColor(getResources().getColor(R.color.text_color_second_main));
		tagTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tagTv.setPadding(0, 10, 0, 10);
		tagTv.setMaxLines(1);
		tagTv.setEllipsize(TextUtils.TruncateAt.END);
		mTagCount++;
		mTagsContainer.addView(tagTv);
		tagTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Topic tag = mSnap.topics.get(mTagsContainer.indexOfChild(v));
				if(tag != null){
					mSnap.topics.remove(tag);
					mTagsContainer.removeView(v);
					mTagCount--;
				}
			}
		});
	}


	/**
	 * 返回时选择保存草稿或返回编辑的弹窗
	 */
	private void showGotoDrafts(){
		// The dialog is built once and reused. "Save draft" stores the snap and returns RESULT_OK,
		// and "back to edit" returns RESULT_CANCELED.
		if(mSaveSnapDialog == null){
			mSaveSnapDialog = new CommonDialog(mContext);
			mSaveSnapDialog.setMessage("是否返回编辑");
			mSaveSnapDialog.setPositiveListener("保存草稿", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSaveSnapDialog.cancel();
					saveSnapDrafts();
				}

			});
			mSaveSnapDialog.setCancelListener("返回编辑", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSaveSnapDialog.cancel();
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
		mSaveSnapDialog.showDialog();
	}

	/**
	 *将文件移动到草稿目录
	 * @param oldPath 旧路径
	 * @return 移动成功返回新路径，否则返回旧路径
	 */
	private String renameFile(String oldPath){
		// Moves the file into SnapHandler.SNAP_DRAFT under the same name, so "/x/a.mp4" becomes
		// SNAP_DRAFT + "a.mp4". The old path is returned for a null or empty path, a missing file,
		// or a failed rename.
		String newPath = oldPath;
		if(StringUtil.isNotNull(oldPath)){
			File oldFile = new File(oldPath);
			if(oldFile.exists()){
				String oldName = oldFile.getName();
				File newFile = new File(SnapHandler.SNAP_DRAFT+oldName);
				if(oldFile.renameTo(newFile)){
					newPath = SnapHandler.SNAP_DRAFT+oldName;
				}
			}
		}
		return newPath;
	}

	/**
	 * 保存草稿
	 */
	private void saveSnapDrafts(){
		// The title is stored untrimmed, and cid is rebuilt from the tags currently shown in the
		// list, so addSnapTags can restore them when the draft is reopened.
		if(mSnapTitle.getText() != null){
			mSnap.title = mSnapTitle.getText().toString();
		}
		mSnap.cid = getTags();
		mSnap.imgUrl = renameFile(mSnap.imgUrl);
		mSnap.localPath = renameFile(mSnap.localPath);
		DaoManager.getDao(SnapDao.class).saveOrUpdate(mSnap);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 删除草稿
	 */
	private void delSnapDrafts(){
		// Removes the draft record once the server has accepted the clip.
		SnapHandler.initDir();
		DaoManager.getDao(SnapDao.class).delete(mSnap);
	}

	/**
	 *上传原视频
	 */
	private void uploadSrcVideo(){
		// Queues the original video saved in mSourceVideoUrl as an UploadingVideo titled with a
		// "full version" suffix. The upload starts at once only on WiFi; otherwise the record
		// stays in UploadingVideoDao. When qudianId is set, wid links the entry to the clip.
		String uid ="";
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		if(userInfo!=null&&StringUtil.isNotNull(userInfo.uid)){
			uid = userInfo.uid;
		}
		if(!StringUtil.isNull(mSourceVideoUrl)){
			UploadingVideo uploadingVideo = new UploadingVideo(uid,mSnapTitle.getText().toString().trim()+"完整版", mSourceVideoUrl, mSnap.imgUrl, 0L,mSnap.sequenceId,
					System.currentTimeMillis()+"", System.currentTimeMillis()+"", 0,true);
			if (StringUtil.isNotNull(mSnap.qudianId)) {
				uploadingVideo.wid = "qudianId:"+mSnap.qudianId;
			}
			UploadingVideoDao dao = DaoManager.getDao(UploadingVideoDao.class);
			dao.insert(uploadingVideo);
			if(NetworkUtil.isWifiAvailable()){
				UploadHelper.getInstance().startUpload();
			}
		}
	}

	/**
	 *
	 * @return 返回以逗号分隔的CID
	 */
	private String getTags(){
		// Joins the topic cids with commas, so topics with cids "12" and "34" give "12,34"; an
		// empty or null list gives "".
		List<Topic> tags = mSnap.topics;
		if(CommonUtil.isEmpty(tags)){
			return "";
		}else{
			StringBuilder sb = new StringBuilder();
			for(Topic topic : tags){
				sb.append(topic.cid);
				sb.append(",");
			}
			if(sb.length() > 0){
				sb.deleteCharAt(sb.length()-1);
			}
			return sb.toString();
		}
	}
	
	/**
	 * Keeps the title counter up to date and trims input once the limit is passed.
	 */
	private class EditChangedListener implements TextWatcher{
		private CharSequence textBeforeChange;
		private int editStart;
		private int editEnd;
		private final int charMaxNum = 140;
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			textBeforeChange = s;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The counter shows the current length against the limit, for example "25/140".
			mTitleCountTv.setText(s.length() + "/" + charMaxNum);
		}
		@Override
		public void afterTextChanged(Editable s) {
			editStart = mSnapTitle.getSelectionStart();
			editEnd = mSnapTitle.getSelectionEnd();
			// textBeforeChange holds the text before the edit, so the check uses the length before the
			// change.
			// The character before the cursor is deleted and the cursor is put back at its old
			// position.
			if (textBeforeChange.length() > charMaxNum) {
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				// setText re-enters this watcher with the shortened text.
				mSnapTitle.setText(s);
				mSnapTitle.setSelection(tempSelection);
			}
		}
	}

	/**
	 *消失掉对话框
	 * @param toastMsg  Toast  消息
	 * @param isSuccess 是否成功
     */
	private void disMissDialog(String toastMsg,boolean isSuccess){
		// Clearing isSending lets publish be tapped again. mProgressDialog must exist here, which
		// startUpload ensures before any upload or request. On failure the explicit message wins,
		// then the network-not-connected toast, then the generic failure toast.
		this.isSending=false;
		this.mProgressDialog.disMisDialog();
		if(!isSuccess){
			if(StringUtil.isNotNull(toastMsg)){
				Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
			}else if(!NetworkUtil.isConnected(mContext)){
				Toast.makeText(mContext, "网络未连接", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, "发布失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
