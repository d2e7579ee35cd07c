/*
 * Lets the user choose a live cover image and returns it to the caller with result code 132 and a
 * PHOTO_PATH extra. On start it loads the available posters from the server into a grid whose
 * first cell opens a camera/gallery chooser. Tapping a poster returns its URL, while a gallery
 * pick (129) or camera shot (130) goes through CropActivity, whose result (131) returns the
 * cropped path. The title-bar action toggles an edit mode in which deletable posters are selected
 * into deleteCoverPaths and removed through DeletePostesTask.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.model.Poster;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.adapter.LiveCoverGvAdapter;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.DeletePostesTask;
import com.belvilor.android.vertical_streetdance.popwindow.ChooseCoverPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveCoverPicActivity extends BaseActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener,AdapterView.OnItemClickListener,DeletePostesTask.DeletePostersListener {

	protected RelativeLayout mDelArea;
	protected TextView mSelectAllBtn;
	protected TextView mDelBtn;
	private ChooseCoverPopupWindow mMenuPopupWindow;
	private File camaraPathFile;
	private String camaraPath;

	private GridView gridViewForScrollView;
	private LiveCoverGvAdapter gvAdapter;
	/**
	 * Posters shown in the grid, offset by one because grid position 0 is the chooser cell.
	 */
	private List<Poster> posters;
	/**
	 * Posters currently selected for deletion; the same list is handed to DeletePostesTask and
	 * exposed through getVideoSet.
	 */
	private List<Poster> deleteCoverPaths;
	/**
	 * Deletable posters, rebuilt in place by getDeleteCoverPaths; isSelectAll compares the
	 * selection against its size, so it must be refreshed first.
	 */
	private List<Poster> posiableDeletePaths;
	public boolean isEditMode, isSelectAll;
	public static final String PHOTO_PATH = "photo_path";
	public static final String POSTERS = "posters";

	public static void invoke(BaseActivity context) {
		Intent intentEnter = new Intent(context, LiveCoverPicActivity.class);
		// The same value 132 is also used as the result code in setResultFinish.
		context.startActivityForResult(intentEnter, 132);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_cover_activity);
		initView();
		getData();
	}

	private void initView() {
		mTitleBar.setActionVisible(true);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setText("删除");
		mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
		mTitleBar.mAction.setOnClickListener(this);
		mTitleBar.mTitleContent.setText("封面图");
		posters = new ArrayList<>();
		deleteCoverPaths = new ArrayList<>();
		posiableDeletePaths = new ArrayList<>();
		gvAdapter = new LiveCoverGvAdapter(mContext);
		mDelArea = (RelativeLayout) findViewById(R.id.v_delete_area);
		mSelectAllBtn = (TextView) findViewById(R.id.tv_select);
		mDelBtn = (TextView) findViewById(R.id.tv_delete);
		gridViewForScrollView = (GridView) findViewById(R.id.gv_live_cover_img_view);
		gridViewForScrollView.setAdapter(gvAdapter);

		mSelectAllBtn.setOnClickListener(this);
		mDelBtn.setOnClickListener(this);
		gridViewForScrollView.setOnItemClickListener(this);
	}

	@Override
	public String getRefer() {
		return "pcover";
	}

	@Override
	public void onClick(View v) {
		if (v == mSelectAllBtn) {
			selectAll();
		} else if (v == mDelBtn) {
			onDelBtnClick();
		} else if (v == mTitleBar.mAction) {
			setEditMode();
		}
	}

	private void setEditMode() {
		// Edit mode toggles only when at least one deletable poster exists. This call also
		// refreshes posiableDeletePaths for the later isSelectAll check.
		if (getDeleteCoverPaths().size() > 0) {
			isEditMode = !isEditMode;
			updateDelArea(isEditMode);
			onEditModeClick(isEditMode);
			updataSelectStatus();
		}else{
			CommonUtil.showToast(mContext,"没有可删除的封面图",Toast.LENGTH_LONG);
		}
	}

	private List<Poster> getDeleteCoverPaths() {
			// Returns the shared field itself, so callers that need a snapshot must copy it. For
			// example, posters with default_status 1, 0, 2 leave two entries.
			posiableDeletePaths.clear();
			for (Poster path : posters) {
				if (path.default_status != 1) {
					posiableDeletePaths.add(path);
				}
			}
		return posiableDeletePaths;
	}

	/** 更新选择状态. */
	public void updataSelectStatus() {
		setSelectCount(deleteCoverPaths.size());
		mSelectAllBtn.setText(isSelectAll() ? "全不选" : "全选");
	}

	/** 切换编辑列表. */
	protected void onEditModeClick(boolean isShow) {
		// Entering edit mode drops any earlier selection; leaving it keeps the list as is.
		if (isShow) {
			deleteCoverPaths.clear();
		}
		gvAdapter.notifyDataSetChanged();

	}

	/** 删除选中的封面图. */
	protected void onDelBtnClick() {
		// With nothing selected only a toast is shown and no request is sent.
		if (deleteCoverPaths == null || deleteCoverPaths.size() == 0) {
			CommonUtil.showToast(this, "请选择图片", Toast.LENGTH_SHORT);
			return;
		}
		DeletePostesTask mTask = new DeletePostesTask(mContext, deleteCoverPaths, LiveCoverPicActivity.this);
		mTask.start(Request.Method.POST, ResultInfoContent.class);

	}

	public boolean isEditMode() {
		return isEditMode;
	}

	/** 获取选中的封面图. */
	public List getVideoSet() {
		return deleteCoverPaths;
	}


	/***
	 * 全选
	 */
	private void selectAll() {
		// Toggles based on the actual selection sizes, not on the stored flag.
		if (isSelectAll()) {
			isSelectAll = false;
		} else {
			isSelectAll = true;
		}
		onSelectBtnClick(isSelectAll);
		mSelectAllBtn.setText(isSelectAll ? "全不选" : "全选");

	}

	protected boolean isSelectAll() {
			// Compares sizes only. For example, 3 deletable and 3 selected gives true, while 0 and
			// 0 gives false.
			if (deleteCoverPaths.size() > 0 && (deleteCoverPaths.size() == posiableDeletePaths.size())) {
				return true;
			}
		return false;
	}

	private boolean isEditModeVisibility() {
		if (isEditMode) {
			updateDelArea(false);
		}
		return isEditMode;
	}

	private void updateDelArea(boolean isShow) {
		mTitleBar.mAction.setText(isShow ? "取消" : "删除");
		mDelArea.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 129:
					if (data != null) {
						Uri uri = data.getData();
						// A picked image URI is passed to CropActivity with an empty path.
						CropActivity.invoke(mContext, uri, "", false, true);
					}
					break;
				case 130:
					// The camera writes to camaraPathFile, so the file must exist before cropping;
					// otherwise the user is told to retry.
					if (camaraPathFile != null && camaraPathFile.exists()) {
						CropActivity.invoke(mContext, null, camaraPath, false, true);
					} else {
						CommonUtil.showToast(mContext, "裁剪图片失败，请重试！", Toast.LENGTH_LONG);
					}
					break;
				case 131:
					if (data != null) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							String tempPath = bundle.getString("crop_img_path");
							// The cropped file path is returned in place of a poster URL.
							setResultFinish(tempPath);
							finish();
						}
					}
					break;
				default:
					break;
			}
		}
	}

	private void setResultFinish(String url) {
		Intent data = new Intent();
		data.putExtra(PHOTO_PATH, url);
		// Uses 132 rather than RESULT_OK, so the caller must check for that code.
		setResult(132, data);
		finish();
	}

	@Override
	public void onError() {

	}

	@Override
	public void onEmptyError() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While editing, a click first calls setEditMode, which switches edit mode off when
		// deletable posters exist, and the check below sees the updated flag.
		if (isEditMode){
			setEditMode();
		}
		// Position 0 opens the chooser; other positions map to posters shifted by one, so position
		// 3 returns posters.get(2).
		if (position == 0) {
			showPopWindow();
		} else {
			if (!isEditMode){
				setResultFinish(posters.get(position - 1).url);
			}
		}

	}

	public void showPopWindow() {
		// The popup and its camera listener are created once and reused on later clicks.
		if (mMenuPopupWindow == null) {
			mMenuPopupWindow = new ChooseCoverPopupWindow(mContext);
			mMenuPopupWindow.setOnSelectFromCameraListener(new ChooseCoverPopupWindow.OnSelectFromCameraListener() {
				@Override
				public void onSelectFromCamera() {
					// Uses a fixed file name, so every capture overwrites the same photo.jpg in
					// the cover directory.
					camaraPath = FileHelper.getLiveCoverDir() + "photo.jpg";
					//调用相机
					camaraPathFile = new File(camaraPath);
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(camaraPathFile));
					startActivityForResult(i, 130);
				}
			});
		}
		mMenuPopupWindow.show();
	}

	protected void onSelectBtnClick(boolean isSelectAll) {
		if (isSelectAll) {
			// Select-all copies the current deletable posters into the selection; deselect just
			// clears it.
			deleteCoverPaths.clear();
			// Refills posiableDeletePaths from the live posters list via getDeleteCoverPaths()
			// and copies it.
			if (!CommonUtil.isEmpty(posters)) {
				deleteCoverPaths.addAll(getDeleteCoverPaths());
			}
		} else {
			deleteCoverPaths.clear();
		}
		setSelectCount(deleteCoverPaths.size());
		gvAdapter.notifyDataSetChanged();
	}

	public void setSelectCount(int selectCount) {
		// For example, a count of 3 gives "删除(3)" and a count of 0 gives the plain label.
		if (selectCount == 0) {
			mDelBtn.setText("删除");
		} else {
			mDelBtn.setText("删除" + "(" + selectCount + ")");
		}
	}

	private void getData() {
		// Runs once from onCreate; the response appends to posters.
		new LivePosterAvailable().start(PosterContent.class);
	}

	@Override
	public void onDeletePostersSuccess() {
		// Removes the selected posters from the grid data after the server call succeeds, then
		// resets the selection and counter.
		for (Poster path : deleteCoverPaths) {
			if(posters.contains(path)){
				posters.remove(path);
			}
		}
		// Hands the adapter the posters list after the removals above.
		gvAdapter.setList(posters);
		deleteCoverPaths.clear();
		gvAdapter.notifyDataSetChanged();
		setSelectCount(0);
	}

	@Override
	public void onDeletePostersFail() {
		CommonUtil.showToast(mContext,"删除封面图失败，请重试",Toast.LENGTH_LONG);
	}

	/**
	 * Gson model of the poster-list response.
	 */
	private class PosterContent extends DataContent {

		@Expose
		List<Poster> posters;
	}

	private class LivePosterAvailable extends GsonRequestWrapper<PosterContent> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// Each callback below cancels and nulls this dialog before doing its own work.
			progressDialog = MProgressDialog.dialog(mContext, "正在获取封面图");
		}

		@Override
		protected String generalUrl() {
			ParamBuilder paramBuilder = new ParamBuilder();
			// Builds a GET URL for the LIVE_POSTER_AVAILABLE endpoint from the default
			// ParamBuilder parameters.
			return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().LIVE_POSTER_AVAILABLE);
		}

		@Override
		protected void onAuthFailure(int errorType) {
			// An auth failure only closes the dialog, with no message to the user.
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}

		}

		@Override
		protected void onError(int errorType, VolleyError error) {
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
			CommonUtil.showToast(mContext, "获取海报失败", Toast.LENGTH_LONG);
		}

		@Override
		protected void onSuccess(PosterContent posterContent) {
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
			// A null or empty response leaves posters unchanged, but the adapter is still
			// refreshed.
			if (posterContent != null && !CommonUtil.isEmpty(posterContent.posters)) {
				posters.addAll(posterContent.posters);
			}
			// Appends the whole posters list to the adapter.
			gvAdapter.addAll(posters);
			gvAdapter.notifyDataSetChanged();
		}
	}
}
