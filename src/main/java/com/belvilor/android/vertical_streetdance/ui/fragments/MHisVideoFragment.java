/*
 * Shows the user's history in one of two modes chosen by the "type" argument: HISTORY_VIDEO or
 * HISTORY_SNAP. The mode picks the presenter, the analytics refer and the delete path. Video
 * history is filtered by topic cid in MyHisVideosPresenter and deleted through HistoryKeeper,
 * whose callbacks reload the list. Snap history is fetched page by page, with the title of the
 * last "show_title" card as the continuation tag. It is deleted by a POST request built from the
 * selected cards' qudian ids.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.HistoryKeeper;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.presenter.BasePresenter;
import com.belvilor.android.vertical_streetdance.presenter.MyHisVideosPresenter;
import com.belvilor.android.vertical_streetdance.presenter.MyHistorySnapPresenter;
import com.belvilor.android.vertical_streetdance.ui.MyHistoryActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;

import java.util.List;

public class MHisVideoFragment extends BaseSOLVFragment<CardContent.Card> implements
        HistoryKeeper.OnDelHisListener {
	
	/**
	 * Title of the latest "show_title" card received. onDataMore passes it to the snap presenter
	 * to continue from there, and each refresh or snap filter change resets it to empty.
	 */
	private String mCurrentTag;

	private int mType;

	public static MHisVideoFragment getInstance(int type) {
		MHisVideoFragment fragment = new MHisVideoFragment();
		Bundle bundle = new Bundle(1);
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void initView(View view) {
		// The type is read before the base setup runs, so getPresenter and getRefer see the right
		// mode if they are invoked from it.
		mType =  getArguments().getInt("type");
		super.initView(view);
	}

	public boolean isEmpty() {
		// A null adapter counts as empty, just like an empty list.
		if(mAdapter == null || CommonUtil.isEmpty(mAdapter.getList())){
			return true;
		}
		return false;
	}

	@Override
	protected AbsCardAdapter setAdapter() {
		return new HomeAdapter(mContext, mRefer);
	}

	@Override
	protected BasePresenter getPresenter() {
		// Any type other than HISTORY_VIDEO gets the snap presenter, and the casts in the other
		// methods rely on this pairing.
		return  (mType == MyHistoryActivity.HISTORY_VIDEO ? new MyHisVideosPresenter() :  new MyHistorySnapPresenter());
	}

	@Override
	protected void onDataRefresh() {
		mCurrentTag = "";
		// Video history is re-filtered by the topic cid, while snap history is requested again
		// from an empty tag with the current load type.
		if (mType == MyHistoryActivity.HISTORY_VIDEO) {
			((MyHisVideosPresenter)mPresenter).setTopicCid(mTopicId);
			((MyHisVideosPresenter)mPresenter).filterDataByCid();
		} else {
			((MyHistorySnapPresenter)mPresenter).setCurrentTag("");
			((MyHistorySnapPresenter)mPresenter).setTopicId(mTopicId);
			mPresenter.mLoadType = mLoadType;
			mPresenter.getData(this, mRefer);
		}
	}


	@Override
	public void onProvideVideos(List<CardContent.Card> data, boolean hasMore) {
		super.onProvideVideos(data, hasMore);
		// Every card is scanned, so when several section titles arrive the last one wins.
		if (!CommonUtil.isEmpty(data)){
			for (CardContent.Card card : data) {
				if (card != null && StringUtil.isNotNull(card.ct) &&
						"show_title".equals(card.ct)){
					mCurrentTag = card.title;
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}

	@Override
	protected void onDataMore() {
		// Only snap history loads further pages; in video mode this does nothing.
		if(mType == MyHistoryActivity.HISTORY_SNAP) {
			((MyHistorySnapPresenter)mPresenter).setTopicId(mTopicId);
			((MyHistorySnapPresenter)mPresenter).setCurrentTag(mCurrentTag);
			mPresenter.getData(this, mRefer);
		}
	}

	@Override
	protected String getRefer() {
		return (mType == MyHistoryActivity.HISTORY_VIDEO ? "phis_video" : "phis_snap");
	}

	@Override
	protected void changeTopicFilter() {
	}

	@Override
	protected void getFilterData() {
		// Works like a refresh, except that the snap branch also forces mLoadType to 1 before
		// passing it to the presenter.
		if( mType == MyHistoryActivity.HISTORY_VIDEO) {
			((MyHisVideosPresenter)mPresenter).setTopicCid(mTopicId);
			((MyHisVideosPresenter)mPresenter).filterDataByCid();
		}else {
			mCurrentTag = "";
			mLoadType = 1;
			((MyHistorySnapPresenter)mPresenter).setCurrentTag("");
			((MyHistorySnapPresenter)mPresenter).setTopicId(mTopicId);
			mPresenter.mLoadType = mLoadType;
			mPresenter.getData(this, mRefer);
		}
	}
	
	@Override
	public void onDelVideo() {
		super.onDelVideo();
		if(mType == MyHistoryActivity.HISTORY_VIDEO) {
			// Video deletions go through HistoryKeeper with this fragment as listener, so
			// onDelHisSuccess and onDelHisFail arise from this call, and the presenter cast there
			// matches video mode.
			new HistoryKeeper().delHisCardList(mVideosCache, this);
		}else {
			String qudianIds = getQudianIds(mVideosCache);
			// No request is sent when no selected card carries a qudian id.
			if(StringUtil.isNotNull(qudianIds)) {
				new DelHisSnapTask(qudianIds).start(Request.Method.POST, ResultInfoContent.class);
			}
		}
	}
	
	private String getQudianIds(List<CardContent.Card> videosCache) {
		// Collects the non-empty qudian ids, joined by commas.
		com.badlogic.gdx.utils.StringBuilder quduanids = new com.badlogic.gdx.utils.StringBuilder();
		// Example: cards with ids "a" and "b" plus one without an id give "a,b,", and the trailing
		// comma is cut to leave "a,b". With no ids the result is an empty string.
		if(CommonUtil.isEmpty(videosCache)) {
			return "";
		}else {
			for (CardContent.Card card : videosCache) {
				if(card != null && card.qudian != null && StringUtil.isNotNull(card.qudian.qudianId)) {
					quduanids.append(card.qudian.qudianId).append(",");
				}
			}
			if (quduanids.length > 0) {
				return quduanids.substring(0, quduanids.length - 1);
			}
			return quduanids.toString();
		}
	}

	@Override
	public void showTitleAction() {
		super.showTitleAction();
		if(mContext instanceof MyHistoryActivity) {
			((MyHistoryActivity) mContext).showDeleteAction();
		}
	}

	@Override
	public void hideTitleAction() {
		super.hideTitleAction();
		if(mContext instanceof MyHistoryActivity) {
			((MyHistoryActivity) mContext).hideDeleteAction();
		}
	}

	/**
	 * 删除Video 成功后回调
	 */
	@Override
	public void onDelHisSuccess() {
		// Does nothing once the activity is gone. Otherwise it re-filters when videos remain under
		// the current cid, or reloads everything when that topic is now empty.
		if(mContext == null || mContext.isFinishing()) {
			return;
		}
		List<CardContent.Card> historyState = ((MyHisVideosPresenter)mPresenter).getVideoByCid();
		if (!CommonUtil.isEmpty(historyState)) {
			((MyHisVideosPresenter)mPresenter).filterDataByCid();
		} else {
			mPresenter.getData(this, mRefer);
		}
	}

	/**
	 * 删除Video 失败 后回调
	 */
	@Override
	public void onDelHisFail() {
		// Acts only while the progress dialog is still showing: it dismisses the dialog and shows
		// a failure toast.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			if(mContext == null || mContext.isFinishing()) {
				return;
			}
			mProgressDialog.dismiss();
			CommonUtil.showToast(mContext, "删除视频失败，请稍后重试", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void refreshData() {
		// Clearing the topic id before refreshing drops any topic filter.
		mTopicId = "";
		onDataRefresh();
	}

	@Override
	public void onFragmentStart(String sourceRefer, long rseq) {
		// Both start and resume report a page start, and start also records the source refer.
		super.onFragmentResume(rseq);
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + sourceRefer, "rseq:" + rseq);
	}
	
	@Override
	public void onFragmentResume(long rseq) {
		super.onFragmentResume(rseq);
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
	}
	
	
/**
 * 删除剪辑历史
 */
private class DelHisSnapTask extends GsonRequestWrapper<ResultInfoContent> {
		
		/**
		 * Comma-separated qudian ids, sent as the "qudianIds" post parameter when non-empty.
		 */
		private String mQudianIds;
		
		public DelHisSnapTask(String quduanIds) {
			mQudianIds = quduanIds;
		}
		
		@Override
		protected ArrayMap<String, String> getPostParams() {
			ArrayMap<String, String> params = PostParams.getPostParams();
			if(StringUtil.isNotNull(mQudianIds)) {
				params.put("qudianIds", mQudianIds);
			}
			return params;
		}

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().MUTI_DEL_QUDIAN_HIS;
		}
		
		@Override
		protected void onAuthFailure(int authExceptionTimes) {
			// Auth failures and request errors both show a retry toast when a network is
			// connected, and a no-network toast otherwise.
			if(NetworkUtil.isConnected(mContext)){
				CommonUtil.showToast("删除剪辑失败，请稍后重试");
			} else {
				CommonUtil.showToast("网络未连接");
			}
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			if(NetworkUtil.isConnected(mContext)){
				CommonUtil.showToast("删除剪辑失败，请稍后重试");
			} else {
				CommonUtil.showToast("网络未连接");
			}
		}

		@Override
		protected void onSuccess(ResultInfoContent content) {
			// A null response is ignored. On success the selection cache is cleared and the list
			// reloaded with the current load type. A server-side failure falls back to the same
			// toasts as onError.
			if(content != null) {
				if(content.success) {
					mVideosCache.clear();
					mPresenter.mLoadType = mLoadType;
					mPresenter.getData(MHisVideoFragment.this, mRefer);
					CommonUtil.showToast("删除剪辑成功");
				}else {
					if(NetworkUtil.isConnected(mContext)){
						CommonUtil.showToast("删除剪辑失败，请稍后重试");
					} else {
						CommonUtil.showToast("网络未连接");
					}
				}
			}
		} 
	}

}
