/*
 * Shows one video row in the upload list and handles its actions. The row has a thumbnail, title,
 * duration, a time or count line and a status label picked from the item's status code.
 * setCardContent passes the item to setUploadVideo, which stores it in a field that every click
 * branch and the rename request read later, so a row must be bound before it is clicked. The
 * "more" icon opens a popup whose delete and rename entries come back into onClick. Delete and
 * local renames go through the adapter given to setAdapter, while a remote rename posts the new
 * name and, on success, marks the item as under rename review.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.view;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.pgc.upload.adapter.UploadControlAdapter;
import com.belvilor.android.vertical_streetdance.pgc.upload.response.DeleteVideoResponse;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.pgc.view.UserUploadVideoDialog;
import com.belvilor.android.vertical_streetdance.popwindow.UploadPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

//视频条目View
public class UploadView extends AbstractCard<UploadingVideo> implements View.OnClickListener {
	private ImageView videoImg;
	private TextView videoName;
	private TextView videoPlayCount;
	private TextView videoDuration;
	private TextView progress;
	private TextView checkVideoDetail;
	private TextView speed;
	private CircleImageView pgcPortrait;
	private TextView pgcName;
	private ImageView more;
	private View pgcView;
	/**
	 * The item from the latest bind; onClick, the rename dialog callback and the rename request
	 * all act on this object, not on a copy.
	 */
	private UploadingVideo uploadingVideo;

	/**
	 * Holds the new title for a remote rename; it is set just before the request starts and read
	 * when the request builds its post parameters.
	 */
	private String updateName;
	private UploadControlAdapter adapter;
	private int position;
	/**
	 * Null until the popup is first shown, and replaced on each showPopWindow; onClick matches the
	 * clicked view against this instance's entries.
	 */
	private UploadPopupWindow mMenuPopupWindow;

	/**
	 * Only this constructor inflates the layout, so only rows built with it have the view fields
	 * that setUploadVideo writes to.
	 */
	public UploadView(Context context, String refer) {
		super(context, refer);
		initView();
	}

	public UploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UploadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setCardContent(UploadingVideo card, int position, ViewGroup container) {
		setUploadVideo(card);
	}

	/**
	 * The position stored here, not the one passed to setCardContent, is what later clicks use to
	 * open topics and edit or remove list items; call this before binding so an uploading row can
	 * register with the handler.
	 */
	public void setAdapter(UploadControlAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	/**
	 * Inflates with this view as the parent and caches the child views. pgcName and more get their
	 * listeners once here, while checkVideoDetail and pgcView get theirs on every bind.
	 */
	public void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.upload_item_view, this);
		videoImg = (ImageView) findViewById(R.id.video_list_thumbnail);
		progress = (TextView) findViewById(R.id.upload_video_progress);
		speed = (TextView) findViewById(R.id.speed);
		videoName = (TextView) findViewById(R.id.video_title);
		videoPlayCount = (TextView) findViewById(R.id.tv_play_count);
		checkVideoDetail = (TextView) findViewById(R.id.check_video_detail);
		pgcPortrait = (CircleImageView) findViewById(R.id.pgc_portrait);
		pgcName = (TextView) findViewById(R.id.pgc_name);
		pgcName.setOnClickListener(this);
		pgcView = findViewById(R.id.video_topic_ll);
		more = (ImageView) findViewById(R.id.img_video_action);
		more.setOnClickListener(this);
		videoDuration = (TextView) findViewById(R.id.tv_duration);
	}

	public void setUploadVideo(final UploadingVideo uploadVideo) {
		this.uploadingVideo = uploadVideo;
		// Picks the thumbnail source. A local item loads its image path from disk. A remote item
		// with a null or empty URL gets the loading placeholder, and any other remote item loads
		// its URL.
		if (uploadVideo.isLocal || uploadVideo.imgUrl == null || StringUtil.isNull(uploadVideo.imgUrl)) {
			if (uploadVideo.isLocal) {
				ImageLoaderUtil.loadImageFromDisk(uploadVideo.videoImgPath, videoImg);
			} else {
				ImageLoaderUtil.loadImage(R.drawable.bg_video_loading, videoImg);
			}
		} else {
			ImageLoaderUtil.loadImage(uploadVideo.imgUrl, videoImg);
		}
		videoName.setText(uploadVideo.title);
		// Remote durations are multiplied by 1000 as a long before formatting, so a remote 90 is
		// passed as 90000, while local durations are passed as stored; the long literal keeps
		// large values from overflowing int arithmetic.
		videoDuration.setText(uploadVideo.isLocal ? StringUtil.generateTime(uploadVideo.duration) : StringUtil
				.generateTime(uploadVideo.duration * 1000L));
		// Play and favourite counts only appear for a remote item that uploaded successfully; every
		// other state shows just the formatted upload time.
		if (!uploadVideo.isLocal && uploadVideo.status == UploadHelper.UPLOAD_SUCCESS) {
			videoPlayCount.setText(String.format(getContext().getString(R.string.video_desc_play_count_time),
					CommonUtil.getFilterCount(uploadVideo.watchCount), CommonUtil.getFilterCount(uploadVideo.favCount),
					DateHelper.transTimeToString(String.valueOf(uploadVideo.uploadTime))));
			checkVideoDetail.setVisibility(View.GONE);
		} else if (uploadVideo.status == UploadHelper.VIDEO_CHECKING_FAIL || uploadVideo.status == UploadHelper.ADMIN_DELETED) {
			videoPlayCount.setText(String.valueOf(DateHelper.transTimeToString(String.valueOf(uploadVideo.uploadTime))));
			checkVideoDetail.setVisibility(View.VISIBLE);
		} else {
			videoPlayCount.setText(String.valueOf(DateHelper.transTimeToString(String.valueOf(uploadVideo.uploadTime))));
			checkVideoDetail.setVisibility(View.GONE);
		}

		checkVideoDetail.setOnClickListener(this);

		pgcView.setOnClickListener(this);
		// Each case sets the visibility of speed, progress and the topic row. The topic row is
		// visible only for UPLOAD_SUCCESS and speed only while uploading. Several server-side
		// states share the "checking" label.
		switch (uploadVideo.status) {
		case UploadHelper.UPLOAD_SUCCESS://(成功)
			speed.setVisibility(View.GONE);
			pgcView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			break;
		case UploadHelper.UPLOADING_WAITING://未上传/上传暂停
			speed.setVisibility(View.GONE);
			pgcView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
			progress.setText(getResources().getString(R.string.upload_waiting));
			break;
		case UploadHelper.OFFLINE://离线
			speed.setVisibility(View.GONE);
			pgcView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
			progress.setText(getResources().getString(R.string.video_offline));
			break;
		case UploadHelper.VIDEO_SCANING:
		case UploadHelper.VIDEO_TRANSCODING://(审核中/待审核)
		case UploadHelper.VIDEO_CHECKING:
		case UploadHelper.UPLOADING_SUCCESS:
			speed.setVisibility(View.GONE);
			pgcView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
			progress.setText(getResources().getString(R.string.upload_checking));

			break;
		case UploadHelper.INVALID_FILE://无效文件
			speed.setVisibility(View.GONE);
			pgcView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			progress.setTextColor(getResources().getColor(R.color.red_normal));
			progress.setText(getResources().getString(R.string.invalid_file));
			break;
		case UploadHelper.VIDEO_TRANSCODING_FAIL:
		case UploadHelper.UPLOADING_FAIL://上传失败
			speed.setVisibility(View.GONE);
			pgcView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			progress.setTextColor(getResources().getColor(R.color.red_normal));
			progress.setText(getResources().getString(R.string.upload_fail));
			break;
		// Every bind of an uploading row checks Wi-Fi. With Wi-Fi the label shows the progress
		// text, and without it the row shows the waiting label.
		case UploadHelper.UPLOADING_ONPROGRESS:
			pgcView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			progress.setTextColor(getResources().getColor(R.color.black));
			speed.setVisibility(View.VISIBLE);
			if (NetworkUtil.isWifiAvailable()) {
				progress.setText(getResources().getString(R.string.upload_video_progress));
			} else {
				progress.setText(getResources().getString(R.string.upload_waiting));
			}
			progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
			if (adapter != null) {
				// An uploading row hands the progress and speed views to the adapter's handler,
				// which updates them while uploading; with no adapter set the row keeps only the static
				// text set here.
				adapter.handler.setUploadView(progress, speed, uploadVideo, position);
			}
			break;
		case UploadHelper.VIDEO_CHECKING_FAIL://审核失败
			speed.setVisibility(View.GONE);
			pgcView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			progress.setTextColor(getResources().getColor(R.color.red_normal));
			progress.setText(getResources().getString(R.string.upload_check_fail));
			break;
		case UploadHelper.RESET_NAME_AUDITING://改名审核中
			speed.setVisibility(View.GONE);
			pgcView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
			progress.setText(getResources().getString(R.string.reset_name_auditing));
			break;

		case UploadHelper.OFFLINEING://离线中
			speed.setVisibility(View.GONE);
			pgcView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
			progress.setText(getResources().getString(R.string.video_offlining));
			break;
		case UploadHelper.DELETE:
			speed.setVisibility(View.GONE);
			pgcView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
			progress.setText(getResources().getString(R.string.video_delete));
			break;
		case UploadHelper.ADMIN_DELETED:
			speed.setVisibility(View.GONE);
			pgcView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
			progress.setText(getResources().getString(R.string.admin_deleted));
			break;
		// An unknown status hides speed and the topic row but leaves the progress view's
		// visibility and text as an earlier bind left them.
		default:
			speed.setVisibility(View.GONE);
			pgcView.setVisibility(View.GONE);

			progress.setTextColor(getResources().getColor(R.color.text_color_second_main));
			break;
		}

		// The topic name link follows the item's topic in every status, separately from the topic
		// row whose visibility the switch sets.
		Topic topic = uploadVideo.getTopic();
		if (topic != null) {
			pgcName.setVisibility(View.VISIBLE);
			pgcName.setText(topic.name);
		} else {
			pgcName.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == more) {
			// Which popup variant is shown depends on whether the item has already been uploaded.
			showPopWindow(uploadingVideo.isHaveUploaded);
		} else if (v == pgcName) {
			Topic topic = uploadingVideo.getTopic();
			if (topic != null) {
				TopicDetailActivity.invoke(mContext, topic, mRefer, "", position);
			}
		} else if (mMenuPopupWindow != null && v == mMenuPopupWindow.mTvDelete) {
			// Removal is left to the adapter, using the position given to setAdapter rather than a
			// lookup of the item.
			adapter.removeVideo(uploadingVideo, position);
			mMenuPopupWindow.dismiss();
		} else if (mMenuPopupWindow != null && v == mMenuPopupWindow.mTvUpdateVideoName) {
			// Renaming is refused for the checking, transcoding, rename-review and scanning
			// statuses, which are all shown as under review.
			if (uploadingVideo.status == UploadHelper.VIDEO_CHECKING || uploadingVideo.status == UploadHelper.VIDEO_TRANSCODING || uploadingVideo.status == UploadHelper.RESET_NAME_AUDITING || uploadingVideo.status == UploadHelper.VIDEO_SCANING) {
				CommonUtil.showToast(getContext(), "视频正在审核中，请审核完成后修改", Toast.LENGTH_SHORT);
				mMenuPopupWindow.dismiss();
			} else {
				UserUploadVideoDialog videoDialog = new UserUploadVideoDialog(getContext());
				videoDialog.showDialog(uploadingVideo.title, "upload");
				// The callback runs when the dialog's positive button is tapped, after this branch
				// has already dismissed the popup. A null or empty title leaves the item's title
				// unchanged.
				videoDialog.setPositiveOnClickListener(title -> {
					if (StringUtil.isNotNull(title)) {
						uploadingVideo.title = title;
					}
					// Local items are renamed in the local store and list at once; remote ones go
					// through a server request whose result switches the item to
					// RESET_NAME_AUDITING.
					if (!uploadingVideo.isLocal) {
						updateName = String.valueOf(title);
						updateVideoName();
					} else {
						// The store is updated with the item, whose title was already changed
						// above, before the adapter's list entry is changed and the list redrawn.
						DaoManager.getDao(UploadingVideoDao.class).update(uploadingVideo);
						adapter.getList().get(position).title = String.valueOf(title);
						adapter.notifyDataSetChanged();
					}
					videoDialog.cancel();
				});
				mMenuPopupWindow.dismiss();
			}
		} else if (v == checkVideoDetail) {
			// Shows the server's cause text in a plain dialog whose single button only closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(uploadingVideo.cause);
			builder.setNegativeButton("我知道了", (dialogInterface, i) -> dialogInterface.cancel());
			builder.create().show();
		} else if(v == pgcView) {
			// Opens the topic with a fixed refer string and the application context of this view,
			// whereas the topic name link uses the card's own refer.
			TopicDetailActivity.invoke(getContext(), uploadingVideo.getTopic(), "studio_video", "", position);
		}
	}

	private void updateVideoName() {
		// Starts the rename as a POST and parses the reply with DeleteVideoResponse.
		new UpdateVideoName().start(Request.Method.POST, DeleteVideoResponse.class);
	}

	/**
	 * An inner class, so it reads the enclosing row's uploadingVideo and updateName when it builds
	 * its parameters. Its callbacks write to this row's views and the adapter.
	 */
	private class UpdateVideoName extends GsonRequestWrapper<DeleteVideoResponse> {

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().UPDATE_VIDEO_NAME;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			// The request sends the video id and new name, and PostParams then adds the shared
			// public parameters to the same map.
			ArrayMap<String, String> params = new ArrayMap<>();
			params.put("wid", uploadingVideo.wid);
			params.put("name", updateName);
			PostParams.generalPubParams(params);
			return params;
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			// An auth failure and a network error both show the same rename-failed toast.
			CommonUtil.showToast(getContext(), getResources().getString(R.string.update_video_name_fail), Toast.LENGTH_SHORT);
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			CommonUtil.showToast(getContext(), getResources().getString(R.string.update_video_name_fail), Toast.LENGTH_SHORT);
		}

		@Override
		protected void onSuccess(DeleteVideoResponse response) {
			// A null response changes nothing and shows no message, while success false shows the
			// failure toast.
			if (response != null) {
				if (response.success) {
					// RESET_NAME_AUDITING matches the rename-review case in setUploadVideo, so the next
					// bind shows the same text set here.
					uploadingVideo.status = UploadHelper.RESET_NAME_AUDITING;
					progress.setText(getResources().getString(R.string.reset_name_auditing));
					adapter.notifyDataSetChanged();
				} else {
					CommonUtil.showToast(getContext(), getResources().getString(R.string.update_video_name_fail), Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * Builds a new popup on each call and attaches this view as the listener for both entries, so
	 * that onClick's reference checks see the current popup.
	 */
	public void showPopWindow(boolean isHaveUpload) {
		mMenuPopupWindow = null;
		mMenuPopupWindow = new UploadPopupWindow(getContext(), isHaveUpload);
		mMenuPopupWindow.mTvUpdateVideoName.setOnClickListener(this);
		mMenuPopupWindow.mTvDelete.setOnClickListener(this);
		mMenuPopupWindow.show();
	}
}
