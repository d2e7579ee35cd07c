/*
 * Shows a per-item action menu for a video or snap in a list and carries out the tapped action.
 * Callers first set the adapter, the item, the refer string and the delete listeners. show() then
 * rebuilds the visible items: it starts from the base class's full menu and removes or relabels
 * entries according to mRefer and the item's keep, favor and ownership state. onClick routes each
 * menu view to a keep, favor, share, delete or watch-later action, and then dismisses the popup.
 * The one case that skips dismissal is a watch-later tap on a video with no wid.
 */
package com.belvilor.android.vertical_streetdance.popwindow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import com.android.volley.Request;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.components.VideoFavor;
import com.belvilor.android.vertical_streetdance.keeper.VideoKeeper;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapVideoCropActivity;
import com.belvilor.android.vertical_streetdance.task.AddLaterSeeTask;
import com.belvilor.android.vertical_streetdance.task.DeleteRemoteSnapTask;
import com.belvilor.android.vertical_streetdance.task.DeleteRemoteVideoTask;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseTabActivity;
import com.belvilor.android.vertical_streetdance.ui.MyDownloadActivity;
import com.belvilor.android.vertical_streetdance.ui.MyFavActivity;
import com.belvilor.android.vertical_streetdance.ui.ShareActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.utils.VideoSaveCameraUtil;

public class AdapterItemMenuPopupWindow extends ActionPopupWindow implements View.OnClickListener{
	private Video mVideo;
	private Snap mSnap;
	private AbsListAdapter mAdapter;
	/**
	 * Receives the result of deleting the user's own video on the "pqudan" refer.
	 */
	private DeleteRemoteVideoTask.OnDeleteVideoListener<Video> mDeleteVideoListener;
	/**
	 * Told when a snap is deleted. For "studio_draft" it is called right away without any remote
	 * request.
	 */
	private DeleteRemoteSnapTask.OnDeleteSnapListener mOnDeleteSnapListener;

	public AdapterItemMenuPopupWindow(Context context, int position) {
		super(context);
		mTvShare.setOnClickListener(this);
		mTvDelete.setOnClickListener(this);
		mTvKeep.setOnClickListener(this);
		mTvFavor.setOnClickListener(this);
		mScanLaterTv.setOnClickListener(this);
	}
	
	public void setAdapter(AbsListAdapter adapter) {
		mAdapter = adapter;
	}
	
	public void setVideo(Video video) {
		mVideo = video;
	}

	public void setSnap(Snap snap) {
		mSnap = snap;
	}
	
	public void setRefer(String refer) {
		mRefer = refer;
	}
	
	public void setDeleteVideoListener(DeleteRemoteVideoTask.OnDeleteVideoListener<Video> listener) {
		mDeleteVideoListener = listener;
	}
	
	public void setDeleteSnapListener(DeleteRemoteSnapTask.OnDeleteSnapListener listener) {
		mOnDeleteSnapListener = listener;
	}

	/**
	 * Must run before each display, and mVideo must be set for the "pmym_f" and "pqudan" refers,
	 * because those branches read its fields without a null check.
	 */
	public void setMenuItem(){
		boolean isEditLater = "watch_later".equals(mRefer);

		resetMenuContainer();
		// Delete stays only under "pmym_f", where it becomes save-to-album, or for the signed-in
		// user's own video under "pqudan". The studio block below adds it back for snaps and
		// drafts.
		if((!"pmym_f".equals(mRefer)) && (!canDeletePgcVideo())) {
			mMenuItemViews.remove(mTvDelete);
		}
		if(isEditLater) {
			mMenuItemViews.remove(mScanLaterTv);
		}
		if("pmym_f".equals(mRefer)){
			// Under "pmym_f" the keep entry toggles: an unkept video shows keep and a kept one
			// shows delete. On the other refers a kept video shows the already-kept label instead.
			mTvKeep.setText(DaoManager.getDao(KeepVideoDao.class).load(mVideo.wid) == null ? R.string.action_keep : R.string.action_delete);
			// The delete view doubles as a save-to-camera action here. It shows the saved label
			// only when storage is available and the file already exists in the camera folder.
			mTvDelete.setText( VideoSaveCameraUtil.checkSdDirAbviable()  && VideoSaveCameraUtil.checkVideoExistsCarema(mVideo)?"已保存到相册":"保存到相册");
		} else if(canDeletePgcVideo()) {
			mTvDelete.setText(R.string.action_delete);
			mTvKeep.setText(DaoManager.getDao(KeepVideoDao.class).load(mVideo.wid) != null? R.string.video_keeped : R.string.action_keep);
		} else if(mVideo != null) {
			mTvKeep.setText(DaoManager.getDao(KeepVideoDao.class).load(mVideo.wid) != null? R.string.video_keeped : R.string.action_keep);
		}
		// Studio lists drop every video action. A draft gets the watch-later view back, relabelled
		// as edit, followed by delete; a snap keeps only delete.
		if("studio_snap".equals(mRefer) || "studio_draft".equals(mRefer)) {
			mMenuItemViews.remove(mTvFavor);
			mMenuItemViews.remove(mTvShare);
			mMenuItemViews.remove(mTvKeep);
			mMenuItemViews.remove(mScanLaterTv);
		    if ("studio_draft".equals(mRefer)) {
				mMenuItemViews.add(mScanLaterTv);
				mScanLaterTv.setText("编辑");
			}
			mMenuItemViews.add(mTvDelete);
		}
		if(mVideo != null) {
			mTvFavor.setText(mVideo.saved ? R.string.action_un_favor : R.string.action_favor);
		}
	}

	/**
	 * Needs mVideo to be non-null whenever mRefer is "pqudan". The pgc owner's uid must match the
	 * current session user.
	 */
	private boolean canDeletePgcVideo() {
		return "pqudan".equals(mRefer) && mVideo.pgc != null && Session.getInstance().isCurrentUser(mVideo.pgc.uid);
	}


	/**
	 * Checks whether the video's playlist id appears in the excluded-pid preference. If the user
	 * lookup fails, the error is logged and a null user is passed to the preference read.
	 */
	private boolean isPlFiltered() {
		UserInfo userInfo = null;
		try {
			userInfo = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}
		String playListIds = PrefsUtil.getExcludePids(userInfo);
		// Pids are stored as a ";"-terminated list, so the id is matched bounded by ";" on both
		// sides, e.g. "12" not matching "112;".
		return mVideo != null && mVideo.getPlayList() != null && (";" + playListIds).contains(";" + mVideo.getPlayList().id + ";");
	}

	@Override
	public void onClick(View view) {
		if (view == mTvShare) {
			// Inside a tab activity the share screen is started from the parent activity. A video
			// without a topic passes an empty cid.
			Topic topic = mVideo.getTopic();
			if (mContext instanceof BaseTabActivity) {
				ShareActivity.invoke(((BaseTabActivity) mContext).getParent(), mVideo, mRefer, topic == null? "": topic.cid, ShareActivity.SHARE_VIDEO_TYPE);
			} else {
				ShareActivity.invoke(mContext, mVideo, mRefer, topic == null? "": topic.cid, ShareActivity.SHARE_VIDEO_TYPE);
			}
		} else if (view == mTvDelete) {
			// A set snap takes priority over any refer. A draft is only local, so only the
			// listener is notified; other snaps are deleted remotely with a POST.
			if(mSnap != null) {
                if("studio_draft".equals(mRefer)) {
                    if(mOnDeleteSnapListener != null) {
                        mOnDeleteSnapListener.deleteSnapSuccess(mSnap);
                    }
                }else{
                    new DeleteRemoteSnapTask(mContext, mSnap, mOnDeleteSnapListener).start(Request.Method.POST, ResultInfoContent.class);
                }
            }else if(mRefer.equals("pmym_f")){
					// Under "pmym_f" this view saves to the camera instead of deleting. mContext
					// must be an Activity, and an analytics event records the wid and refer.
					VideoSaveCameraUtil.saveVideoToCamera(mVideo, (Activity) mContext);
					Analytics.getInstance().event("likva", "wid:" + mVideo.wid, "refer:"+mRefer);

				//删除自己的视频
			} else if("pqudan".equals(mRefer) && mVideo.pgc != null && Session.getInstance().isCurrentUser(mVideo.pgc.uid)) {
				new DeleteRemoteVideoTask<Video>().deleteRemoteVideo(mContext, mVideo, mDeleteVideoListener);
			} else if ("studio_snap".equals(mRefer) && mSnap != null) {
				new DeleteRemoteSnapTask(mContext, mSnap, mOnDeleteSnapListener).start(Request.Method.POST, ResultInfoContent.class);
			} else {
				// The fallback removes a local download record and its file (see delete()).
				delete();
			}
		} else if (view == mTvKeep) {
			// A video counts as kept when a KeepVideo row exists for its wid. Kept videos can be
			// un-kept only under "pmym_f"; on any other refer, tapping does nothing except
			// dismiss.
			KeepVideo kv =  (DaoManager.getDao(KeepVideoDao.class)).getForEq(KeepVideo.class, "wid", mVideo.wid);
			if (kv == null) {
				// The keep call with explicit flags runs when FileHelper.downloadVideo(wid)
				// returns true; otherwise keepVideoWithTip is used.
				if (FileHelper.downloadVideo(mVideo.wid)) {
					VideoKeeper.keepVideo(mContext, mAdapter, mVideo, mRefer, true, true, 1);
				}else{
					VideoKeeper.keepVideoWithTip(mContext, mAdapter, mVideo, mRefer, false);
				}
			} else {
				if(mRefer.equals("pmym_f")){
					VideoKeeper.cancelKeptVideo(mContext, mVideo, mRefer, new VideoKeeper.KeepVideoListener() {
						@Override
						public void delKeptVideoSuccess(){
							// After un-keeping, a download screen refilters its list with
							// isKeepVideo false.
							updateVideoList(false);
						}
					});
				}
			}
		} else if (view == mTvFavor) {
			// A saved video gets unfavored and any other gets favored. Only MyFavActivity needs
			// the callback, because that list holds only favorites.
			if (mVideo != null && mVideo.saved) {
				if (mContext != null && mContext instanceof MyFavActivity) {
					VideoFavor.cancleFavorVideo(mContext, mVideo, mRefer, true, new VideoFavor.VideoFavorListener(){
						
						@Override
						public void favorSuccess() {
						}
						
						@Override
						public void cancelFavorSuccess() {
							if (mAdapter != null) {
								// The unfavored video is removed from the adapter. The screen then
								// shows its empty view if the list is empty, or calls onMore when
								// exactly 19 items remain.
								mAdapter.getList().remove(mVideo);
								mAdapter.notifyDataSetChanged();
								if (CommonUtil.isEmpty(mAdapter.getList())){//收藏列表为空，显示缺省页
									((MyFavActivity) mContext).showEmptyView();
								}else if (mAdapter.getList().size() == 19){//收藏列表还能加载更多
									((MyFavActivity) mContext).onMore();
								}								
							} 
						}
					});
				} else {
					VideoFavor.cancleFavorVideo(mContext, mVideo, mRefer, true, null);
				}
			} else {
				VideoFavor.favorVideo(mContext, mVideo, mRefer, true, null);
			}
		} else if (view == mScanLaterTv) {
			// On drafts this view is the edit entry and opens the crop screen for mSnap, so
			// mContext must be a BaseActivity.
			if ("studio_draft".equals(mRefer)) {
				SnapVideoCropActivity.invoke((BaseActivity) mContext, mSnap, true, mRefer);
			} else {
				// Returns before dismiss(), so the popup stays open when there is no wid.
				if (mVideo == null || StringUtil.isNull(mVideo.wid)) {
					return;
				}
				new AddLaterSeeTask(mContext, mVideo.wid, mRefer).start();
			}
		}
		// Runs after every handled tap, including taps on views this class does not match.
		dismiss();
	}


	@Override
	public void show() {
		// The menu is rebuilt on every show, so labels track keep and favor changes made since the
		// last display.
		setMenuItem();
		super.show();
	}
	
	/**
	 * 删除下载的视频
	 */
	private void delete(){
		String zeromDir = "";
		// Only ZeromVideo items have a download record to remove. For any other Video this method
		// does nothing.
		if (mVideo instanceof ZeromVideo) {
			// The file is deleted only when the video is not also kept, so a kept copy keeps its
			// file on disk.
			if (DaoManager.getDao(KeepVideoDao.class).load(mVideo.wid) == null) {
				zeromDir = FileHelper.getRealDownloadsDir();
			}
			DaoManager.getDao(ZeromVideoDao.class).delete((ZeromVideo) mVideo);
		}
		if (!TextUtils.isEmpty(zeromDir)) {
			FileHelper.deleteVideoForDir(mVideo.wid, zeromDir);
		}
	}

	/**
	 * 更新本地下载记录
	 */
	private void updateVideoList(boolean isKeepVideo){
		// Only a download screen refreshes; every other host context is left untouched.
		if (mContext instanceof MyDownloadActivity) {
			((MyDownloadActivity)mContext).updateFilterVideo(isKeepVideo);
		}
	}

}
