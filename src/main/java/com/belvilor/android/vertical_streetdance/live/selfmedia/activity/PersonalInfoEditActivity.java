/*
 * Edits a user's profile card, shown as a pull-to-zoom screen with a photo grid header, a zoom
 * view and an info edit view. The anchor and album come from the intent, or are fetched from the
 * user-center endpoint when the intent carries no non-empty album. Tapping the add cell or the
 * avatar cell opens a picture picker; a camera shot or gallery image goes through CropActivity,
 * and the cropped file is queued with UploadLiveControler. Upload results come back to mHandler,
 * which either saves the new avatar through SaveUserInfoTask or inserts the photo into the grid.
 * On finish the anchor and album list are returned to the caller as the activity result.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.model.UploadLiveData;
import com.belvilor.android.vertical_streetdance.live.selfmedia.adapter.PersonalPhotoAdapter;
import com.belvilor.android.vertical_streetdance.live.selfmedia.content.PersonInfoContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.SaveUserInfoTask;
import com.belvilor.android.vertical_streetdance.live.selfmedia.view.PersonalInfoEditView;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.CropActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.manager.UploadLiveControler;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.popwindow.ChooseCoverPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PhotoViewPagerActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.pullzoom.PullToZoomScrollViewEx;

import java.io.File;
import java.util.ArrayList;

/**
 * @ClassName: PersonalInfoEditActivity
 * @Description: 编辑名片
 */
public class PersonalInfoEditActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SaveUserInfoTask.OnSaveUserListener {

	private final static int SHOW_UPLOAD_PIC_DIALOG = 0;  //打开上传图片对话框
	private Anchor mAnchor;
	private String mUserId;
	private PersonalPhotoAdapter mPhotoAdapter;
	/**
	 * Path of the picture being handled: first the camera output file, then replaced by the
	 * cropped file's path before uploading.
	 */
	private String mPicPath;
	private ProgressDialog mUploadPicDialog;
	/**
	 * Either "photo" or "avatar", set when a grid cell is tapped; it picks the upload type and
	 * what the handler does when the upload succeeds.
	 */
	private String mUploadPicType;
	private LinearLayout mContentLayout;
	private PersonalInfoEditView mInfoEditView;
	private TextView mAlbumCoverImg;
	private ArrayList<PhotoAlbum> mPhotoAlbumList;
	/**
	 * Placeholder "add" cell that is appended to the grid while the album has room.
	 */
	private PhotoAlbum mAddPhoto;
	private LoadStatusView mStatusView;
	private PhotoAlbum mCoverPhotoAlbum;
	private ChooseCoverPopupWindow mChooseCoverPopupWindow;

	/**
	 * Registered with UploadLiveControler in uploadPic, so upload progress and results for the
	 * queued picture arrive here on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Read for every message; for the empty message sent by uploadPic the bundle holds no
			// entry, so uld is null there.
			UploadLiveData uld = (UploadLiveData) msg.getData().getSerializable("action_upload_live_path");
			switch (msg.what) {
			case SHOW_UPLOAD_PIC_DIALOG:
				// 上传图片
				if (!PersonalInfoEditActivity.this.isFinishing()) {
					mUploadPicDialog = MProgressDialog.dialog(mContext, "正在上传图片...");
				}
				break;
			case 134:
				// 上传失败
				if (mUploadPicDialog != null && !PersonalInfoEditActivity.this.isFinishing()) {
					mUploadPicDialog.dismiss();
				}
				CommonUtil.showToast("图片上传失败");
				// 继续上传
				UploadHelper.getInstance().startUpload();
				break;
			case 135:
				// 上传成功
				if (mUploadPicDialog != null && !PersonalInfoEditActivity.this.isFinishing()) {
					mUploadPicDialog.dismiss();
				}
				// Both the upload result and the chosen type are required; the avatar branch also
				// reads mAnchor, so it must be set by this point.
				if (null != uld && null != mUploadPicType) {
					switch (mUploadPicType) {
					case "avatar":
						Anchor anchor = mAnchor;
						// Saves the uploaded path as the avatar and keeps the current nickname,
						// signature and gender; success is reported back through onSaveUserSuc.
						new SaveUserInfoTask().saveUserInfo(mContext, uld.path, anchor.nickName, anchor.autograph, anchor.gender, getRefer(), PersonalInfoEditActivity.this);
						break;
					case "photo":
						addNewPhoto(uld);
						break;
					}
				}
				// 继续上传
				UploadHelper.getInstance().startUpload();
				break;
			}
		}
	};

	/**
	 * Opens the editor for an existing anchor, with request code 149, so the caller gets the
	 * edited anchor and album back; a null anchor starts nothing.
	 */
	public static void invoke(Activity context, Anchor anchor, ArrayList<PhotoAlbum> photoAlbum) {
		if (anchor != null) {
			Intent intent = new Intent(context, PersonalInfoEditActivity.class);
			intent.putExtra("extra_anchor", anchor);
			intent.putExtra("photoAlbum", photoAlbum);
			context.startActivityForResult(intent, 149);
		}
	}

	/**
	 * Opens the editor by user id only, in the profile-completion mode that shows a skip button;
	 * the album is then loaded from the network.
	 */
	public static void invoke(Activity context, String uid) {
		if (!StringUtil.isNull(uid)) {
			Intent intent = new Intent(context, PersonalInfoEditActivity.class);
			intent.putExtra("userId", uid);
			context.startActivity(intent);
		}
	}

	@Override
	public String getRefer() {
		return "puser_edit";
	}

	private void addNewPhoto(UploadLiveData uld) {
		final PhotoAlbum photoAlbum = new PhotoAlbum("photo");
		photoAlbum.bigUrl = uld.bigUrl;
		photoAlbum.smallUrl = uld.smallUrl;
		// The id of the new photo is taken from the msg field of the upload result.
		photoAlbum.id = uld.msg;
		if (null != mPhotoAdapter) {
			// Example: [p1, p2, add] gives index 2, so the new photo goes to 2 and the add cell
			// moves to 3. With [p1, p2, p3, add] the add cell at 3 is removed and the photo takes
			// its place, so the grid stays at four cells. With no add cell the photo and a fresh
			// add cell are appended.
			int index = getAddBtnIndex();
			if (index == -1) {
				mPhotoAdapter.getList().add(photoAlbum);
				mPhotoAdapter.getList().add(mAddPhoto);
			} else {
				// 相册已满时新图片替换添加按钮
				if (3 == index) {
					mPhotoAdapter.getList().remove(index);
				}
				mPhotoAdapter.getList().add(index, photoAlbum);
			}
			mPhotoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the position of the first cell of type "add", or -1 when the list has none.
	 */
	private int getAddBtnIndex(){
		int size = mPhotoAdapter.getList().size();
		for(int i=0; i<size; i++){
			if("add".equals(mPhotoAdapter.getList().get(i).type)){
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_personal_info_edit_view);
		// The extras must be read first, because initView picks the title from mUserId and both
		// later branches use the anchor and album.
		getExtra();
		initView();
		// A non-empty album from the intent is shown at once; otherwise the card is fetched from
		// the server.
		if(!CommonUtil.isEmpty(mPhotoAlbumList)){
			setUserInfo();
		}else {
			loadPersonInfo();
		}
	}

	private void getExtra() {
		// Any failure here is only logged, and fields not yet read stay null; a null album then
		// leads onCreate to load from the network.
		try {
			mUserId = getIntent().getStringExtra("userId");
			mAddPhoto = new PhotoAlbum("add");
			mAnchor = (Anchor) getIntent().getSerializableExtra("extra_anchor");
			mPhotoAlbumList = (ArrayList<PhotoAlbum>) getIntent().getSerializableExtra("photoAlbum");
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private void initView() {
		// A user id marks profile-completion mode; the skip button calls finish, which still
		// returns the result intent.
		if (StringUtil.isNotNull(mUserId)) {
			mTitleBar.mTitleContent.setText("完善资料");
			mTitleBar.mAction3.setText("跳过");
			mTitleBar.mAction3.setVisibility(View.VISIBLE);
			mTitleBar.mAction3.setOnClickListener(this);
		} else {
			mTitleBar.mTitleContent.setText("编辑");
		}
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		initScrollView();
	}

	/**
	 * Builds the scroll view's three parts: the photo grid as the header, a TextView as the zoom
	 * view, and a vertical layout that later holds the edit view.
	 */
	private void initScrollView() {
		PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.view_pull_zoom_scroll_edit);
		//添加第一个视图
		View headView = LayoutInflater.from(this).inflate(R.layout.include_personal_head_view, null);
		GridView gridView = (GridView) headView.findViewById(R.id.gv_photo_album);
		mPhotoAdapter = new PersonalPhotoAdapter(this, getRefer());
		mPhotoAdapter.setEditMode(true);
		gridView.setAdapter(mPhotoAdapter);
		gridView.setOnItemClickListener(this);
		scrollView.setHeaderView(headView);

		//添加第二个视图
		mAlbumCoverImg = (TextView) LayoutInflater.from(this).inflate(R.layout.include_personal_zoom_view, null);
		scrollView.setZoomView(mAlbumCoverImg);
		//添加第三个视图
		mContentLayout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		mContentLayout.setLayoutParams(params);
		scrollView.setScrollContentView(mContentLayout);
		// The header is the full screen width, and its height is one grid item width plus the
		// global padding, so it is sized for a single row of photos.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this), mPhotoAdapter.getGridItemWidth() + getResources().getDimensionPixelSize(R.dimen.global_padding));
		scrollView.setHeaderLayoutParams(layoutParams);
	}
	public void notifyPhotoAlbum(){
		if(mPhotoAdapter != null){
			mPhotoAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		// Only the skip button is handled here.
		if (v == mTitleBar.mAction3) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped cell's type decides the action: add uploads a new album photo, avatar uploads
		// a new avatar, and any other cell opens the photo viewer.
		PhotoAlbum photoAlbum = mPhotoAdapter.getList().get(position);
		if ("add".equals(photoAlbum.type)) {
			mUploadPicType = "photo";
			//上传图片
			choosePic();
		} else if ("avatar".equals(photoAlbum.type)) {
			mUploadPicType = "avatar";
			choosePic();
		} else {
			ArrayList<PhotoAlbum> photoAlbumList = new ArrayList<>();
			for (PhotoAlbum photoTemp : mPhotoAdapter.getList()) {
				if(!"add".equals(photoTemp.type)){
					photoAlbumList.add(photoTemp);
				}
			}
			// The add cell is only ever placed last, so the tapped position also indexes the
			// filtered list passed to the viewer.
			PhotoViewPagerActivity.invoke(this, photoAlbumList, position);
		}
	}

	/**
	 * @Description: 选择图片
	 */
	private void choosePic() {
		// The popup is built once and reused on later taps.
		if (mChooseCoverPopupWindow == null) {
			mChooseCoverPopupWindow = new ChooseCoverPopupWindow(this);
			mChooseCoverPopupWindow.setOnSelectFromCameraListener(new ChooseCoverPopupWindow.OnSelectFromCameraListener() {

				@Override
				public void onSelectFromCamera() {
					// A timestamped file in the live-cover directory; with EXTRA_OUTPUT the camera
					// writes the shot there, so onActivityResult finds it through mPicPath rather
					// than the returned intent.
					mPicPath = FileHelper.getLiveCoverDir() + System.currentTimeMillis() + ".jpg";
					File photoFile = new File(mPicPath);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(intent, 130);
				}
			});
		}
		mChooseCoverPopupWindow.show();
	}

	private void setStatus(int status) {
		mStatusView.setStatus(status, getRefer());
	}

	private void loadPersonInfo() {
		new GsonRequestWrapper<PersonInfoContent>() {

			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				// Uses the id from the intent when given, otherwise the uid of the anchor passed
				// in.
				pb.append("showUid", StringUtil.isNotNull(mUserId) ? mUserId : mAnchor.uid);
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_CENTER);
			}

			@Override
			protected void onSuccess(PersonInfoContent response) {
				if (null != response && response.success && null != response.user) {
					mAnchor = response.user;
					if (StringUtil.isNull(mUserId)) {
						// In edit mode the title shows the loaded nickname; completion mode keeps
						// its own title.
						mTitleBar.mTitleContent.setText(mAnchor.nickName);
					}

					// Clearing first keeps the edit view from being added a second time, since
					// setUserInfo adds it again and a view cannot have two parents.
					mContentLayout.removeAllViews();
					setStatus(LoadStatusView.Status.STATUS_COMPLETION);
					if (mPhotoAlbumList == null) {
						mPhotoAlbumList = new ArrayList<PhotoAlbum>();
					}
					// The same list object is reused and refilled with the server's photos.
					mPhotoAlbumList.clear();
					mPhotoAlbumList.addAll(response.photoAlbum);
					setUserInfo();
				} else {
					setStatus(LoadStatusView.Status.STATUS_DATA_ERROR);
				}
			}

			@Override
			protected void onError(int status, VolleyError error) {
				// With a network, a failed request shows the data-error status; without one it shows
				// the net-error status.
				setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_DATA_ERROR : LoadStatusView.Status.STATUS_NET_ERROR);
			}

			// Authentication failures leave the status view unchanged.
			@Override
			protected void onAuthFailure(int status) {
			}
		}.start(PersonInfoContent.class);

	}

	/**
	 * Fills the grid, then puts the edit view, created once, into the content layout with the
	 * current anchor.
	 */
	private void setUserInfo() {
		setPhotoAlbum();
		if (mInfoEditView == null) {
			mInfoEditView = new PersonalInfoEditView(this);
		}
		mInfoEditView.setAnchor(mAnchor);
		mContentLayout.addView(mInfoEditView);
	}

	private void setPhotoAlbum() {
		if (mPhotoAlbumList == null) {
			mPhotoAlbumList = new ArrayList<PhotoAlbum>();
		}
		// The add cell is appended only while the album holds fewer than PHOTO_ALIBUM_SIZE items,
		// so a full album shows no add cell.
		if (mPhotoAlbumList.size() < PhotoAlbum.PHOTO_ALIBUM_SIZE) {
			mPhotoAlbumList.add(mAddPhoto);
		}
		mPhotoAdapter.setAnchor(mAnchor);
		mPhotoAdapter.setList(mPhotoAlbumList);
		mPhotoAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled camera, gallery or crop does nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 130:
				// 拍照返回
				if (!StringUtil.isNull(mPicPath) && new File(mPicPath).exists()) {
					// 选取新图片
					LogUtil.d("choose dynamic pic = " + mPicPath);
					// Flow: a camera shot (130) or gallery pick (129) goes to CropActivity, whose
					// result (131) starts the upload.
					CropActivity.invoke(this, Uri.fromFile(new File(mPicPath)), mPicPath, false, true);
				} else {
					CommonUtil.showToast(this, "选择图片失败，请重新选择！", Toast.LENGTH_SHORT);
				}
				break;
			case 129:
				// 本地图片返回
				if (data != null) {
					Uri uri = data.getData();
					if (uri == null) {
						CommonUtil.showToast(this, "选择图片失败，请重新选择", Toast.LENGTH_SHORT);
					} else {
						// A gallery pick has no local file path yet, so an empty path is passed to
						// the crop screen.
						CropActivity.invoke(this, uri, "", false, true);
						LogUtil.d("choose dynamic pic = " + uri.getPath());
					}
				}
				break;
			case 131:
				// 裁剪返回
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						mPicPath = bundle.getString("crop_img_path");
						// 修改了图片
						uploadPic();
					}
				}
				break;
			case 148:
				// 资料编辑返回
				UserInfo userInfo = Session.getInstance().getCurUserInfo();
				// Copies the nickname and signature from the session's current user; mInfoEditView
				// must already exist here.
				if(userInfo != null){
					mAnchor.nickName = userInfo.nickName;
					mAnchor.autograph = userInfo.signature;
				}
				mInfoEditView.setAnchor(mAnchor);
				break;
			default:
				break;
			}
		}
	}

	private void uploadPic() {
		if (StringUtil.isNotNull(mPicPath)) {
			// The dialog is shown through the handler so it goes through the same isFinishing
			// check as the upload messages.
			mHandler.sendEmptyMessage(SHOW_UPLOAD_PIC_DIALOG);
			UploadHelper.getInstance().stop(0);

			UploadLiveData liveData = new UploadLiveData();
			liveData.pos = 0;
			liveData.path = mPicPath;
			// Album photos are marked UPLOAD_ALBUM; avatar uploads keep the default type of
			// UploadLiveData.
			if (!"avatar".equals(mUploadPicType)) {
				liveData.type = UploadLiveData.UPLOAD_ALBUM;
			}
			UploadLiveControler.getInstance().addContent(liveData);
			// The handler is set after the item is queued and before the upload starts, so the
			// result messages reach mHandler.
			UploadLiveControler.getInstance().setHandler(mHandler);
			UploadHelper.getInstance().startUploadLive();
		}
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// The result carries the current anchor and album list back to the caller opened with
		// request code 149.
		intent.putExtra("extra_anchor", mAnchor);
		if (mCoverPhotoAlbum != null) {
			mPhotoAlbumList.add(mCoverPhotoAlbum);
		}
		intent.putExtra("photoAlbum", mPhotoAlbumList);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void onSaveUserSuc(String picAddress, String nickName, String autoGraph, String gender) {
		if (null != mPhotoAdapter) {
			// The first grid cell is treated as the avatar; both its small and big URLs are set to
			// the new address.
			PhotoAlbum pa = mPhotoAdapter.getList().get(0);
			pa.smallUrl = picAddress;
			pa.bigUrl = picAddress;
			mPhotoAdapter.notifyDataSetChanged();
		}
		// Stored on the anchor so the new avatar is returned to the caller in finish.
		mAnchor.picAddress = picAddress;
	}
}
