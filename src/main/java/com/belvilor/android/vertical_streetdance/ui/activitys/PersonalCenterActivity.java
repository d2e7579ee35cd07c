/*
 * Shows a user's profile page as a pull-to-refresh staggered grid. Four header views hold the
 * profile, live level, dynamics and videos, and below them content cards are mixed with ads.
 * Either invoke overload opens the screen, one with a full Anchor and the other with only a user
 * id. onCreate reads the extras, closes the screen when the anchor has no uid, and otherwise
 * starts a first refresh. LoadDataTask fetches pages of 30 cards and shares isLoading and mContent
 * with the refresh callbacks, whose last_pos drives paging. The title-bar action opens profile
 * editing for the signed-in user or a follow-and-chat flow otherwise, and onActivityResult applies
 * what those screens return.
 */
package com.belvilor.android.vertical_streetdance.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.IBaseAd;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.activity.ChatDetailActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.PersonalInfoEditActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.content.PersonInfoContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.live.selfmedia.view.PersonalDynamicView;
import com.belvilor.android.vertical_streetdance.live.selfmedia.view.PersonalStartLevelView;
import com.belvilor.android.vertical_streetdance.live.selfmedia.view.PersonalVideosView;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.PersonalCenterHeaderView;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

import java.util.ArrayList;
import java.util.Iterator;

import pulltorefresh.library.PullToRefreshBase;
import pulltorefresh.library.PullToRefreshStaggeredGridView;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends BaseActivity implements AppAdGetListener, LoadStatusView.OnLoadErrorListener, PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	/**
	 * Load types for LoadDataTask: LOAD_REFRESH requests from position 0, updates the headers and
	 * replaces the card list, while LOAD_MORE continues from mContent.last_pos and appends.
	 */
	private static final int LOAD_REFRESH = 1;
	private static final int LOAD_MORE = 2;

	private PullToRefreshStaggeredGridView mListView;

	private LoadStatusView mStatusView;
	private HomeAdapter mHomeAdapter;
	/**
	 * Set when a request starts and cleared on every outcome (success, auth failure, error), so
	 * onRefresh can skip a refresh while one is running.
	 */
	private boolean isLoading;
	/**
	 * Latest response, replaced on refresh and load-more alike; its last_pos is the start value
	 * for the next LOAD_MORE and the test in onMore.
	 */
	private PersonInfoContent mContent;
	private String mSourceRefer;
	private PersonalCenterHeaderView mCenterHeaderView;
	private PersonalStartLevelView mStartLevelView;
	private PersonalDynamicView mPersonDynamicView;
	private PersonalVideosView mPersonVideosView;
	private Anchor mAnchor;//进入该页面的主播
	private boolean mSendImAble;
	/**
	 * Ad objects keyed by list position, filled through setNativeResponseByPosition and cleared on
	 * each refresh before cards are rebuilt; its size is handed to AppAdUtil when ads are mixed
	 * into cards.
	 */
	private ArrayMap<Integer, IBaseAd> mBaiduAdMap = new ArrayMap<Integer, IBaseAd>();

	/**
	 * Passes the whole Anchor, so the title can show the nickname before the first response
	 * arrives.
	 */
	public static void invoke(Context context, Anchor anchor, String sourceRefer) {
		Intent intent = new Intent(context, PersonalCenterActivity.class);
		intent.putExtra("extra_anchor", anchor);
		intent.putExtra("refer", sourceRefer);
		context.startActivity(intent);
	}

	/**
	 * 跳个人中心
	 *
	 * @param anchorId
	 * @param sourceRefer
     */
	public static void invoke(Context context, String anchorId, String sourceRefer) {
		// getExtra builds an Anchor holding only this uid, so the title stays without a nickname
		// until a refresh supplies the user.
		Intent intent = new Intent(context, PersonalCenterActivity.class);
		intent.putExtra("anchorId", anchorId);
		intent.putExtra("refer", sourceRefer);
		context.startActivity(intent);
	}

	@Override
	public String getRefer() {
		// Refer tag handed to every header view, the adapter, analytics and the login and chat
		// calls made from this screen.
		return "puser_h";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_personal_center_new);
		// Must run before the uid check, since getExtra guarantees mAnchor is non-null.
		getExtra();
		// Without a uid the request would have no showUid to query, so the screen closes instead
		// of loading.
		if(StringUtil.isNull(mAnchor.uid)){
			finish();
		}else{
			initView();
			new LoadDataTask(LOAD_REFRESH).start();
		}
	}

	private void getExtra() {
		mSourceRefer = getIntent().getStringExtra("refer");
		// The serialized Anchor takes priority; the "anchorId" extra is only read when no Anchor
		// was passed.
		mAnchor = (Anchor) getIntent().getSerializableExtra("extra_anchor");
		if(mAnchor == null){
			mAnchor = new Anchor();
			mAnchor.uid = getIntent().getStringExtra("anchorId");
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mTitleContent.setText(mAnchor.nickName);
		mTitleBar.mAction3.setVisibility(View.VISIBLE);

		// The button label depends on whether the shown user is the signed-in one; onClick repeats
		// the same test to choose between editing and chatting.
		if(Session.getInstance().isCurrentUser(mAnchor.uid)){
			mTitleBar.mAction3.setText("编辑");
		}else{
			mTitleBar.mAction3.setText("私信");
		}
		mTitleBar.mAction3.setOnClickListener(this);
		mTitleBar.mTitleContent.setText(mAnchor.nickName);
		mCenterHeaderView = new PersonalCenterHeaderView(this, getRefer());
		mStartLevelView = new PersonalStartLevelView(this, getRefer());
		mPersonDynamicView = new PersonalDynamicView(this, getRefer());
		mPersonVideosView = new PersonalVideosView(this, getRefer());

		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mListView = (PullToRefreshStaggeredGridView) findViewById(R.id.pull_stagger_listview);
		mHomeAdapter = new HomeAdapter(this, getRefer());

		// The order of these calls fixes the display order above the cards: profile, live level,
		// dynamics, videos.
		mListView.addHeaderView(mCenterHeaderView);
		mListView.addHeaderView(mStartLevelView);
        mListView.addHeaderView(mPersonDynamicView);
        mListView.addHeaderView(mPersonVideosView);
		mListView.setAdapter(mHomeAdapter);

		mStatusView.setLoadErrorListener(this);
		mListView.setOnRefreshListener(this);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Each value is guarded so an Anchor without ctag or uid logs an empty value instead of
		// the text "null".
		Analytics.getInstance().onPageStart("refer:"+getRefer(), "source:"+mSourceRefer,"ctag:"+(mAnchor != null && StringUtil.isNotNull(mAnchor.ctag) ? mAnchor.ctag :""),
				"info:"+(mAnchor != null ? mAnchor.uid : ""), "rseq:"+getReferSeq());
	}

	/**
	 * 记录返回的广告对象
	 *
	 * @param position
	 * @param nativeResponse
     */
	@Override
	public void setNativeResponseByPosition(int position, IBaseAd nativeResponse) {
		// Ads that arrive once the activity is finishing are dropped.
		if(!isFinishing()) {
			if (mBaiduAdMap == null) {
				mBaiduAdMap = new ArrayMap<Integer, IBaseAd>();
			}
			mBaiduAdMap.put(position, nativeResponse);
		}
	}

	/**
	 * 获取广告对象
	 *
	 * @param position
	 * @return
     */
	@Override
	public IBaseAd getNativeResponseByPosition(int position) {
		// Returns null for any position that has no ad recorded.
		if (mBaiduAdMap != null && !mBaiduAdMap.isEmpty() && mBaiduAdMap.containsKey(position)) {
			return mBaiduAdMap.get(position);
		}
		return null;
	}

	@Override
	public void onError() {
		// Retries from the error view always restart from the first page.
		new LoadDataTask(LOAD_REFRESH).start();
	}

	@Override
	public void onEmptyError() {
		new LoadDataTask(LOAD_REFRESH).start();
	}

	@Override
	public void onRefresh() {
		// A pull refresh that arrives while a request is running is ignored.
		if (!isLoading) {
			new LoadDataTask(LOAD_REFRESH).start();
		}
	}

	@Override
	public void onMore() {
		// Another page is requested only when cards are shown, a response exists and last_pos is
		// not -1; otherwise the pull footer is reset so it does not keep spinning.
		if(mHomeAdapter != null && mHomeAdapter.getCount() > 0 && mContent != null
				&& mContent.last_pos != -1) {
			new LoadDataTask(LOAD_MORE).start();
		}else{
			mListView.onRefreshComplete();
		}
	}

	private class LoadDataTask extends GsonRequestWrapper<PersonInfoContent> {
		private int mLoadType;

		public LoadDataTask(int loadType) {
			mLoadType = loadType;
		}

		public void start() {
			super.start(PersonInfoContent.class);
		}

		@Override
		protected void onPreExecute() {
			isLoading = true;
			// The loading view covers only an empty list, so a refresh over existing cards keeps
			// them visible.
			if (mHomeAdapter != null && mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
			}
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			// Example: the first request sends size 30, start 0 and showUid; if that response
			// returns last_pos 30, the next LOAD_MORE sends start 30.
			pb.append("size", 30);
			if(mContent != null && mLoadType == LOAD_MORE){
				pb.append("start", mContent.last_pos);
			}else{
				pb.append("start", 0);
			}
			pb.append("showUid",mAnchor.uid);
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_CENTER_URL);
		}


		@Override
		protected void onAuthFailure(int errCode) {
			isLoading = false;
			mListView.onRefreshComplete();
			// The error view replaces the screen only when a refresh fails with no cards shown; a
			// failed load-more, or a refresh over existing cards, leaves the list as it is.
			if(mLoadType == LOAD_REFRESH && mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getRefer());
			}
		}

		@Override
		protected void onError(int errCode, VolleyError error) {
			isLoading = false;
			mListView.onRefreshComplete();
			// The same rule as onAuthFailure applies: only a failed refresh over an empty list
			// replaces the screen.
			if(mLoadType == LOAD_REFRESH && mHomeAdapter.getCount() == 0) {
				// STATUS_NET_ERROR is shown when there is no network connection, and STATUS_EMPTY
				// for other request errors.
				mStatusView.setStatus(!NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_NET_ERROR : LoadStatusView.Status.STATUS_EMPTY, getRefer());
			}
		}

		@Override
		protected void onSuccess(PersonInfoContent content) {
			isLoading = false;
			mContent = content;
			mListView.onRefreshComplete();
			// setNoMoreLoad receives false when last_pos is -1 and true otherwise, including for a
			// null response.
			if (mContent != null && mContent.last_pos == -1) {
				mListView.setNoMoreLoad(false);
			} else {
				mListView.setNoMoreLoad(true);
			}

			// Header sections are only updated on refresh; load-more pages touch only the card
			// list.
			if(mLoadType == LOAD_REFRESH){
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());

				if(content != null){
					mSendImAble = content.sendImAble;
					if(content.user != null){
						// The server's user replaces mAnchor, so the isAnchor check below and
						// later clicks use the fresh profile fields.
						mAnchor = content.user;
						mCenterHeaderView.setAnchor(content.user);
						mTitleBar.mTitleContent.setText(content.user.nickName);
						if(mPersonVideosView != null){
							mPersonVideosView.setAnchor(content.user);
						}
					}

					mCenterHeaderView.setPhotoAlbum(content.photoAlbum);
					if(mPersonVideosView != null){
						mPersonVideosView.setPgcVideoCount(content.pgcVideoCount);
					}
					if(mCenterHeaderView != null){
						mCenterHeaderView.setDevoteListData(content.topUsers);
					}

					// The live-level section is filled only for users flagged as anchors.
					if(mAnchor.isAnchor){
						mStartLevelView.setLive(mAnchor, content.live);
					}

					if(mPersonDynamicView != null){
						mPersonDynamicView.setDynamicList(content.dynamicTotal, mAnchor, content.dynamics);
					}

				}

				// A refresh with no cards empties the list, while a load-more with no cards
				// (below) leaves the existing ones untouched.
				if(content == null || CommonUtil.isEmpty(content.cards)){
					mHomeAdapter.clean();
					mHomeAdapter.notifyDataSetChanged();
					return;
				}

			}else{
				if(content == null || CommonUtil.isEmpty(content.cards)){
					return;
				}
			}
			// A refresh clears the ad map and replaces the list, and a load-more appends; the
			// boolean given to getIncludeAdCardData tells AppAdUtil which of the two cases it is
			// building for.
			if(mLoadType == LOAD_REFRESH){
				mBaiduAdMap.clear();
				mHomeAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, true, mHomeAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
			}else{
				mHomeAdapter.addAll(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, false, mHomeAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
			}
			mHomeAdapter.notifyDataSetChanged();
			}
		}

	@Override
	public void onClick(View v) {
		if(v == mTitleBar.mAction3){
			// A visitor who is not signed in is sent to login, whichever user is shown.
			if(!Session.getInstance().isLogined()){
				LoginControllerActivity.invoke(this, 0, getRefer(), "", "");
			}else{
				if(Session.getInstance().isCurrentUser(mAnchor.uid)){
					ArrayList<PhotoAlbum> photoAlbumList = new ArrayList<PhotoAlbum>();
					// The editor is opened with an empty album list.
					PersonalInfoEditActivity.invoke(this, mAnchor, photoAlbumList);
				}else{
					// For another user, LiveUtil handles entry to the chat and calls back once a
					// follow succeeds, and the header then shows the follow state.
					LiveUtil.clickImChatEnter(mContext, true, mAnchor, getRefer(), new AttendMediaTask.AttendMediaListener() {

						@Override
						public void onAttendMediaSuccess() {
							if (mCenterHeaderView != null) {
								mCenterHeaderView.updateAttendStatus(mAnchor != null && mAnchor.isFocus);
							}
							if (mAnchor != null && mAnchor.isFocus) {
								// A one-way follow goes through applyAttend; a mutual follow opens
								// the chat directly, but only when both uid and nickname are
								// present.
								if (!mAnchor.isFriend) {
									LiveUtil.applyAttend(mContext, mAnchor, getRefer());
								} else {
									//是互关，跳聊天界面
									if (StringUtil.isNotNull(mAnchor.uid) && StringUtil.isNotNull(mAnchor.nickName)) {
										UserInfo userInfo = new UserInfo();
										userInfo.uid = mAnchor.uid;
										userInfo.nickName = mAnchor.nickName;
										userInfo.picAddress = mAnchor.picAddress;
										ChatDetailActivity.invoke(mContext, userInfo, getRefer());
									}
								}
							}
						}
					});
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private void showModifyInfoDialog() {
		CommonDialog dialog = new CommonDialog(this);
		dialog.setMessage("私信是认真的事，创作你的第一只剪辑，展现一下自己吧。");
		dialog.setPositiveListener(R.string.tip_know, v -> dialog.hidDialog());
		dialog.showDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and any exception is logged so that a malformed
		// result does not crash the screen.
		if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
					case 149:
						// Request 149 returns the edited Anchor and album; the header, video view
						// and title are updated from them without a reload.
						mAnchor = (Anchor) data.getSerializableExtra("extra_anchor");
						if (mCenterHeaderView != null) {
							mCenterHeaderView.setAnchor(mAnchor);
						}
						if(mPersonVideosView != null){
							mPersonVideosView.setAnchor(mAnchor);
						}
						mTitleBar.mTitleContent.setText(mAnchor.nickName);

						ArrayList<PhotoAlbum> photoAlbumList = (ArrayList<PhotoAlbum>) data.getSerializableExtra("photoAlbum");
						if (photoAlbumList != null) {
							// 筛选添加按钮
							Iterator<PhotoAlbum> iterator = photoAlbumList.iterator();
							while (iterator.hasNext()) {
								if ("add".equals(iterator.next().type)) {
									iterator.remove();
								}
							}
						}

						if (mCenterHeaderView != null) {
							mCenterHeaderView.setPhotoAlbum(photoAlbumList);
						}
						break;
					case 119:
						// Request 119 reloads from the first page and sets the button label again
						// against the current session.
						new LoadDataTask(LOAD_REFRESH).start();
						if(Session.getInstance().isCurrentUser(mAnchor.uid)){
							mTitleBar.mAction3.setText("编辑");
						}else{
							mTitleBar.mAction3.setText("私信");
						}
						break;
					default:
						break;
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}



}
