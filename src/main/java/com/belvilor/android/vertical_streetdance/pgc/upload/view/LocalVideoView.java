/*
 * Displays one date-titled group of local videos in a grid and decides what tapping a video does.
 * initView must run first to bind the grid and the title; setLocalVideo then stores the list and
 * rebuilds the adapter and title from it. For ordinary types, a tap checks the stored upload
 * records for the same path. If none are found, a title dialog opens, and confirming it returns
 * the video to ChooseVideoActivity as its result.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.pgc.upload.activity.ChooseVideoActivity;
import com.belvilor.android.vertical_streetdance.pgc.upload.activity.UploadControlActivity;
import com.belvilor.android.vertical_streetdance.pgc.upload.adapter.LocalVideoGvAdapter;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.pgc.view.UserUploadVideoDialog;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapVideoCropActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.grid.GridViewForScrollView;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

import java.util.List;

/**
 * Shows one group of local videos under a date title; tapping an item either starts the upload
 * flow or, for CREATE_SNAP, opens cropping.
 */
public class LocalVideoView extends LinearLayout implements AdapterView.OnItemClickListener{

	private Context context;
	private TextView title;
	private GridViewForScrollView gridView;
	private LocalVideoGvAdapter localVideoGvAdapter;
	private List<UploadingVideo> uploadVideos;
	/**
	 * Compared against ChooseVideoActivity.CREATE_SNAP in onItemClick to choose cropping over the
	 * upload dialog.
	 */
	private int mType;

	public LocalVideoView(Context context, int type) {
		super(context);
		this.context = context;
		mType = type;
	}

	public LocalVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initView(View view){
		gridView = (GridViewForScrollView) view.findViewById(R.id.gv_local_video_view);
		gridView.setOnItemClickListener(this);
		title = (TextView) view.findViewById(R.id.tv_video_create_time);
	}

	public void setLocalVideo(List<UploadingVideo> uploadVideos){
		this.uploadVideos = uploadVideos;
		setViewData();
	}
	
	/**
	 * A new adapter is built on every call. The list must be non-empty, because the title comes
	 * from the first video's createTime, parsed as a long and formatted as year, month and day.
	 */
	public void setViewData(){

		localVideoGvAdapter = new LocalVideoGvAdapter(context);
		localVideoGvAdapter.setList(uploadVideos);
		gridView.setAdapter(localVideoGvAdapter);
		title.setText(DateHelper.formatCreateTime(Long.valueOf(uploadVideos.get(0).createTime),"yyyy年MM月dd日"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// CREATE_SNAP skips the in-progress check and goes straight to cropping.
		if (mType != ChooseVideoActivity.CREATE_SNAP) {
			List<UploadingVideo> unUploadFinishedVideos = null;
			// Matches records for this video's path whose status is anything other than
			// RELATE_LOCAL_VIDEO; any match is taken to mean an upload of the same file is still
			// in progress.
			try {
				unUploadFinishedVideos = DaoManager
						.getDao(UploadingVideoDao.class).queryBuilder()
						.where(UploadingVideoDao.Properties.videoPath
								.eq(uploadVideos.get(position).videoPath))
						.where(UploadingVideoDao.Properties.status.notEq(UploadHelper.RELATE_LOCAL_VIDEO))
						.list();
			} catch (Exception e) {

				// On a query failure the list stays null, and the branch below then depends on how
				// CommonUtil.isEmpty treats null.
				LogUtil.e(e);
			}

			if (!CommonUtil.isEmpty(unUploadFinishedVideos)) {
				CommonUtil.showToast(getContext(), "视频正在上传中，请稍后重试！",
						Toast.LENGTH_SHORT);
				return;
			} else {
				final UploadingVideo video = uploadVideos.get(position);
				UserUploadVideoDialog videoDialog = new UserUploadVideoDialog(
						context);
				videoDialog.showDialog(video.title, "upload");
				videoDialog.setPositiveOnClickListener(new UserUploadVideoDialog.PositiveListener() {

					@Override
					public void positiveOnClick(String title) {

						// When StringUtil.isNotNull rejects the entered title, the video keeps its
						// existing title.
						if (StringUtil.isNotNull(title)) {
							video.title = title;
						}
						// The hosting context must be a ChooseVideoActivity: the chosen video goes
						// back in the result intent under UPLOAD_VIDEO, and the chooser then
						// closes.
						Intent intent = new Intent(context,
								UploadControlActivity.class);
						intent.putExtra(
								UploadControlActivity.UPLOAD_VIDEO, video);
						((ChooseVideoActivity) context).setResult(
								Activity.RESULT_OK, intent);
						((ChooseVideoActivity) context).finish();
					}
				});
			}
		} else {
			final UploadingVideo video = uploadVideos.get(position);
			// Opens cropping for the video's path; getContext() must be an Activity for this cast
			// to succeed.
			SnapVideoCropActivity.invoke((Activity) getContext(), video.videoPath, true, "upload", "");
		}
	}
}
