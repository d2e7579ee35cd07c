/*
 * Hosts the live tab screen: a ViewPager whose pages are built from the live category list, with a
 * title-bar indicator, a start-live button and a search button. The mFragments array is built once
 * in initPageData and is the only source of pages for the adapter. mCurrentIndex and pType are
 * shared between the page listener, the refresh paths and getCurrentCategoryId. Starting a live
 * show goes through login, then BeforeLiveTask, whose callbacks route the user by the result.
 * Local broadcasts about dynamic uploads are sent on to the first fragment, and the receiver is
 * unregistered in onDestroy.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.vertical_streetdance.content.LivePosterAvailableContent;
import com.belvilor.android.vertical_streetdance.dynamic.fragment.UserDynamicFragment;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.ApplyForAnchorActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.InviteLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.BeforeLiveTask;
import com.belvilor.android.vertical_streetdance.live.txy.recomment_live.RecomLiveFragment;
import com.belvilor.android.vertical_streetdance.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.vertical_streetdance.search.ui.SearchActivity;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.logincontrollerview.LoginFloatWindowView;
import com.belvilor.android.vertical_streetdance.ui.widget.DownloadWaquDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;
import com.belvilor.android.vertical_streetdance.utils.AppManagerUtil;
import com.belvilor.android.vertical_streetdance.utils.CategoryHelper;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;
import com.belvilor.android.vertical_streetdance.utils.LaunchLandUtil;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

import java.util.List;

public class MainLiveActivity  extends BaseTabActivity implements View.OnClickListener, PageSlidingIndicator.OnSelectTabClickListener, BeforeLiveTask.BeforeLiveListener, LoginFloatWindowView.OnLoginListener {
	/**
	 * Values passed to fragments in onFragmentResume to say whether a page was reached by swiping
	 * or by tapping.
	 */
	public static String PS_TYPE_SLIDE = "slide";
	public static String PS_TYPE_CLICK = "click";
    /**
     * Set by TabPageChangeListener.onPageScrolled and read when a fragment is resumed; it starts
     * as click, so the first page resumed in initPageData reports click.
     */
    public String pType = MainLiveActivity.PS_TYPE_CLICK;

	/**
	 * Holds one fragment per category, at the same index as the adapter's categoryList, so a
	 * category id can be looked up by page position.
	 */
	private BaseFragment[] mFragments;
	private RelativeLayout mRootRl;
    private LoginFloatWindowView mLoginFloatView; //悬浮的登陆按钮

	private TabPageIndicatorAdapter mTabAdapter;
	private DynamicPublishReceiver mDynamicReceiver;

	/**
	 * The selected page; valid values run from 0 to mFragments.length - 1, and
	 * getCurrentCategoryId returns "" for anything outside that range.
	 */
	private int mCurrentIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_user_live);

		initView();
		initPageData();
		registerListeners();

		// A guest who is not logged in but has a positive payAmount is sent to a login that cannot
		// be cancelled; guests with no payment info or zero payment may keep browsing.
		if (!Session.getInstance().isLogined()) {
			GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
			if (null != guestInfo && guestInfo.payAmount > 0) {
				LiveUtil.loginAndBindPhone(this,
						LoginControllerActivity.TYPE_LOGIN_NO_CANCLE,
						getRefer(),
						null,
						getString(R.string.login_tip_start_live),
						"chat",
						"live_inside");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//刷新动态状态
		if (null != mFragments && null != mFragments[0]) {
			((UserDynamicFragment)mFragments[0]).checkSendDynamicStatus();
		}

		// Passing false only hides an unused float view and keeps it for reuse; it is detached
		// only after a successful login.
		initLoginFloatView(false);
	}

	private void initView() {
		mRootRl = (RelativeLayout) findViewById(R.id.rl_root);
        mTitleBar.showLeftSearchView();
        mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_live);
        // The start-live action is shown only on ICS or later; on older systems it stays
        // INVISIBLE, so it still takes up its layout space.
        mTitleBar.mImageAction.setVisibility(SdkLevelUtil.isICSOrLater() ? View.VISIBLE : View.INVISIBLE);
		this.setStatusBarColor(R.drawable.bg_home_title);
	}

	/**
	 * 初始化登陆浮窗
	 */
	private void initLoginFloatView(boolean isRelease) {
		// Returns early when the activity is finishing or before initView has found the root
		// layout, because the float view needs a parent.
		if (isFinishing() || null == mRootRl) {
			return;
		}

		//暂时去除直播tab的浮窗登陆按钮
		if ("no_show".equals("float_window_tab")
				&& !Session.getInstance().isLogined() && ("5".equals(getCurrentCategoryId()) || "livedraft".equals(getCurrentCategoryId()))) {
			if (mLoginFloatView == null) {
				mLoginFloatView = new LoginFloatWindowView(mContext, getRefer(), "", this);
			}
			mLoginFloatView.setVisibility(View.VISIBLE);
			mLoginFloatView.hideCancelLogin();

			addView(mLoginFloatView);
		} else if (mLoginFloatView != null) {
			mLoginFloatView.setVisibility(View.GONE);
			if (isRelease) {
				removeView(mLoginFloatView);
				mLoginFloatView = null;
			}
		}
	}

	/**
	 * Adds the view to the root layout only if it has no parent yet; adding a view that already
	 * has a parent makes Android throw, so repeated calls do nothing.
	 */
	public void addView(View view) {
		if (mRootRl == null || view == null) {
			return;
		}
		ViewGroup parentView = (ViewGroup) view.getParent();
		if (parentView == null) {
			mRootRl.addView(view);
		}
	}

	/**
	 * Detaches the view from whatever parent holds it, which need not be mRootRl.
	 */
	public void removeView(View view) {
		if (mRootRl == null || view == null) {
			return;
		}
		ViewGroup parentView = (ViewGroup) view.getParent();
		if (parentView != null) {
			parentView.removeView(view);
		}
	}
	private void registerListeners() {
        mTitleBar.mImageLogo.setOnClickListener(this);
        mTitleBar.mImageAction.setOnClickListener(this);
		mDynamicReceiver = new DynamicPublishReceiver();
		IntentFilter filter = new IntentFilter();
		// These three actions match the branches in DynamicPublishReceiver; the receiver is
		// unregistered in onDestroy.
		filter.addAction("action_start_upload_dynamic_success");
		filter.addAction("action_upload_dynamic_success");
		filter.addAction("action_upload_dynamic_fail");
		LocalBroadcastManager.getInstance(this).registerReceiver(mDynamicReceiver, filter);
	}
	private void initPageData() {
        mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        mTabAdapter.categoryList = CategoryHelper.getLiveCategory();
        mFragments = new BaseFragment[mTabAdapter.categoryList.size()];
        for (int i = 0; i < mTabAdapter.categoryList.size(); i++) {
            Category category = mTabAdapter.categoryList.get(i);
            // Category id "3" gets the dynamic feed fragment; every other category gets a
            // RecomLiveFragment built for that category.
            if ("3".equals(category.cid)) {
                mFragments[i] = UserDynamicFragment.getInstance(getReferSeq());
            } else {
                mFragments[i] = RecomLiveFragment.getInstance(getReferSeq(), category);
            }
        }
        // The starting page comes from the launch landing page, as worked through in getPageIndex.
        mCurrentIndex = getPageIndex();
        ViewPager viewPager = (ViewPager) findViewById(R.id.v_view_pager);
        PageSlidingIndicator indicator = mTitleBar.getPageIndicatorMatch();
		int screenMargin = getResources().getDimensionPixelSize(R.dimen.small_area_width);
		((RelativeLayout.LayoutParams) indicator.getLayoutParams()).setMargins(screenMargin, 0, screenMargin, 0);
		indicator.setShouldExpand(true);
        viewPager.setAdapter(mTabAdapter);
        mTabAdapter.finishUpdate(viewPager);
        indicator.setOnPageChangeListener(new TabPageChangeListener());
        indicator.setViewPager(viewPager);
        indicator.setCurrentItem(mCurrentIndex, false);
        indicator.setOnSelectTabClickListener(this);

		// The starting page's fragment is resumed here directly with the current pType, so it
		// loads without waiting for a page change event.
		if (null != mFragments && null != mFragments[mCurrentIndex]) {
			if (mCurrentIndex == 0 && mFragments[mCurrentIndex] instanceof UserDynamicFragment) {
				((UserDynamicFragment)mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
			}else {
				((RecomLiveFragment)mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
			}
		}
    }

    /**
     * Maps the launch page type to a tab index: "4" gives 2, and any other value, including null,
     * gives 1.
     */
    private int getPageIndex() {
		String type = LaunchLandUtil.getLaunchPage();
		if ("4".equals(type)) {
			return 2;
		}
		return 1;
    }

    /**
     * Reads the cid of the selected category; for example, if mCurrentIndex is 1 and
     * categoryList[1].cid is "5", it returns "5".
     */
    public String getCurrentCategoryId(){
		if (mTabAdapter != null && !CommonUtil.isEmpty(mTabAdapter.categoryList)) {
			if (mCurrentIndex >= 0 && mCurrentIndex < mTabAdapter.categoryList.size()) {
				return mTabAdapter.categoryList.get(mCurrentIndex).cid;
			}
		}
		return "";
	}

	/**
	 * Tells whether a refer string belongs to the selected tab. With a current cid of "5",
	 * "plive_tab_5_x" matches, while "plive_tab_3" and null do not. If no category id is
	 * available, any non-null refer counts as current.
	 */
	public boolean isCurrentPage(String refer) {
		if (StringUtil.isNull(refer)) {
			return false;
		}
		if (StringUtil.isNotNull(getCurrentCategoryId())) {
			return refer.startsWith(getRefer() + "_" + getCurrentCategoryId());
		} else {
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDynamicReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mDynamicReceiver);
		}
	}
	@Override
	protected void onActivityResult(int requestCode,
									int resultCode, Intent data) {
		// The dynamic fragment sees every result first, before any login handling runs.
		if (null != mFragments && null != mFragments[0] && mFragments[0] instanceof UserDynamicFragment) {
			((UserDynamicFragment) mFragments[0]).onActivityResult(requestCode, resultCode, data);
		}

		if (!isFinishing()) {
			// Request code 143 with RESULT_OK continues the float view login through its Tencent
			// web view; any other result code for 143 is dropped.
			if (requestCode == 143) {
				if (resultCode == RESULT_OK && mLoginFloatView != null) {
					mLoginFloatView.loginTencentWebView();
				}
			} else if (mLoginFloatView != null) {
				// Any other result is passed to the third-party SDK matching the float view login
				// type: TYPE_QQ for Tencent, TYPE_SINA for Sina.
				if (mLoginFloatView.getLoginType() == LoginFloatWindowView.TYPE_QQ) {//腾讯
					TencentAuth.getInstance().onActivityResult(requestCode, resultCode, data);
				} else if (mLoginFloatView.getLoginType() == LoginFloatWindowView.TYPE_SINA) {//新浪
					SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
				}
			}
			// The base class gets the result only while the activity is not finishing.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// The action image starts a live show only when AppManagerUtil.isWaquApp() is true;
		// otherwise it offers DownloadWaquDialog. The logo image opens search with this tab's
		// refer.
		if(v == mTitleBar.mImageAction) {
			if (AppManagerUtil.isWaquApp()) {
				startLive();
			}else {
				new DownloadWaquDialog(this).showDialog();
			}
		} else if (v == mTitleBar.mImageLogo) {
		    SearchActivity.invoke(this, getRefer());
		}
	}

	/**
	 * Logged-out users are sent to a login that cannot be cancelled, or shown a no-network toast
	 * when offline. Logged-in users start BeforeLiveTask, which reports back through
	 * onGetDataSuccess or onGetDataFail.
	 */
	private void startLive() {
		if (!Session.getInstance().isLogined()) {
			if (NetworkUtil.isConnected(mContext)){
				LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, getRefer(), mContext.getString(R.string.login_tip_start_live), "clive");
			}else {
				CommonUtil.showToast(mContext, mContext.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
			}
		}else {
			BeforeLiveTask beforeLiveTask = new BeforeLiveTask(this,  this);
			beforeLiveTask.start(LivePosterAvailableContent.class);
		}
	}
	@Override
	public void selectedTabClick() {
		onTabRefreshView();
	}
    // 切换账号成功
    @Override
    public void doSwitchProfileSuccess(UserInfo before, UserInfo current) {
        // Every non-null page reloads after an account switch, not just the visible one, because
        // the content of each page may depend on the user.
        if (mFragments != null && mFragments.length > 0) {
            for (BaseFragment baseFragment : mFragments) {
                if (baseFragment != null) {
                    baseFragment.refreshData();
                }
            }
        }
    }
	@Override
	public void onTabRefreshView() {
		if(canTabRefresh()){
			// An index past the end of the array is reset to 0 before use, so refresh never reads
			// outside mFragments.
			if(null != mFragments && mCurrentIndex >= mFragments.length){
				mCurrentIndex = 0;
			}
			if(null != mFragments && null != mFragments[mCurrentIndex]){
				mFragments[mCurrentIndex].refreshData();
			}
		}
	}

	@Override
	public String getRefer() {
		// Used as the refer prefix for logins, search and isCurrentPage matching.
		return "plive_tab";
	}

	@Override
	public void onGetDataSuccess(LivePosterAvailableContent liveAvailable) {
		if (liveAvailable != null){
			if (liveAvailable.success){
				InviteLiveActivity.invoke(mContext, liveAvailable);
			} else {
				if (StringUtil.isNotNull(liveAvailable.msg)) {
					if (liveAvailable.msg.equals("55")){
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("您的主播资料正在审核中，请耐心等待");
						builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						// The dialog is shown only while mContext is alive and not finishing,
						// because a window cannot be shown for a finishing activity.
						if (mContext != null && !mContext.isFinishing()) {
							builder.create().show();
						}
					} else if (liveAvailable.msg.equals("101")){
						PgcUserIdentiActivity.invoke(PgcUserIdentiActivity.USER_IDENTIFICATION_LIVE, mContext);
					} else if (liveAvailable.msg.equals("999")){
						CommonUtil.showToast(mContext, "该账户已经被禁用", Toast.LENGTH_LONG);
						if (!StringUtil.isNull(liveAvailable.cause)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("禁播原因");
							// Adds the unban time only when forbiddenEndTime is positive;
							// otherwise the line after the cause is left empty.
							builder.setMessage(liveAvailable.cause + "\n" + (liveAvailable.forbiddenEndTime > 0 ? "解禁时间：" + DateHelper.formatCreateTime(liveAvailable.forbiddenEndTime, "yyyy-MM-dd HH:mm") : ""));
							builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							if (mContext != null && !mContext.isFinishing()) {
								builder.create().show();
							}
						}
					}else if (liveAvailable.msg.equals("105") || liveAvailable.msg.equals("85") ) {//不能直播或申请认证／待审核
						ApplyForAnchorActivity.invoke(mContext);
					} else {
						CommonUtil.showToast(mContext, "暂时无法开启直播，请稍后重试！", Toast.LENGTH_LONG);
					}
				}
			}
		}
	}

	@Override
	public void onGetDataFail() {
		CommonUtil.showToast("开启直播失败，请重试！");
	}

	@Override
	public void onLoginSuccess() { //登录成功
		// Passing true lets a login from the float view also detach and release that view.
		initLoginFloatView(true);
	}

	@Override
	public void onLoginFail() {

	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// A callback with zero offset on the current page counts as a tap; any motion or other
			// position marks the change as a slide.
			if (position == mCurrentIndex && positionOffset == 0 && positionOffsetPixels == 0) {
				pType = MainLiveActivity.PS_TYPE_CLICK;
			} else {
				pType = MainLiveActivity.PS_TYPE_SLIDE;
			}
		}

        @Override
        public void onPageSelected(int position) {
			// When the page actually changes, both neighbours of the new page are paused. Bounds
			// checks skip the missing neighbour at either end of the array.
			if (position - 1 >= 0 && mCurrentIndex != position) {
				mFragments[position - 1].onFragmentPause();
			}
			if (position + 1 < mFragments.length && mCurrentIndex != position) {
				mFragments[position + 1].onFragmentPause();
			}

			// mCurrentIndex is updated before resuming, so getCurrentCategoryId returns the new
			// page's cid.
			mCurrentIndex = position;
			if (mCurrentIndex >= 0 && mCurrentIndex < mFragments.length) {
				if (null != mFragments[mCurrentIndex]) {
					if (mFragments[mCurrentIndex] instanceof UserDynamicFragment) {
						((UserDynamicFragment) mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
					} else {
						((RecomLiveFragment) mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
					}
				}

				initLoginFloatView(false);
			}
        }

    }

    private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter{
        private List<Category> categoryList;
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragments rather than creating new ones, so mFragments must be
            // filled before the adapter is attached.
            return mFragments[position];
        }

        @Override
        public int getCount() {
            // Reports 0 pages until mFragments exists.
            return mFragments == null ? 0 : mFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from categoryList, which is set right after construction and must stay
            // the same length as mFragments.
            return categoryList.get(position).name;
        }

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no fragment states into the activity's saved
			// instance state.
			return null;
		}
	}
	private class DynamicPublishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Upload success or failure updates the first fragment's dynamic status flag. The
			// upload-start action instead reloads that fragment's data, and intents with no action
			// are ignored.
			if(null != intent && !StringUtil.isNull(intent.getAction())) {
				if ("action_upload_dynamic_success".equals(intent.getAction())) {
					if (null != mFragments && null != mFragments[0]) {
						((UserDynamicFragment)mFragments[0]).refreshDynamicStatus(true);
					}
				}else if ("action_upload_dynamic_fail".equals(intent.getAction())) {
					if (null != mFragments && null != mFragments[0]) {
						((UserDynamicFragment)mFragments[0]).refreshDynamicStatus(false);
					}
				}else if ("action_start_upload_dynamic_success".equals(intent.getAction())) {
					if (null != mFragments && null != mFragments[0]) {
						mFragments[0].refreshData();
					}
				}
			}
		}
	}
}
