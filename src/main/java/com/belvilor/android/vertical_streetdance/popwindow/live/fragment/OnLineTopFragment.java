/*
 * Hosts a panel with tabs for a live's online members, its wacoin and wadiamond supporter rankings
 * and an agent list, switching between child fragments held in the activity's fragment manager.
 * initView adds each child once, hides it, then shows the one matching the requested type.
 * setState swaps the shown and hidden children, refreshes whichever child is visible, recolors the
 * tab labels and reports a page view. mType holds the tab currently shown, and setState reads it
 * to know which child to hide. The agent tab is switched off, so agent requests are redirected to
 * the online tab or ignored.
 */
package com.belvilor.android.vertical_streetdance.popwindow.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;

public class OnLineTopFragment extends BaseFragment {

	/**
	 * Tab type strings accepted by getInstance and changeState; each maps to one of the TAB_
	 * indexes below.
	 */
	public static final String ONLINE = "online";
	public static final String TOP_WADIAMOND = "top_wadiamond";
	public static final String TOP_WACOIN = "top_wacoin";
	public static final String AGENT = "agent";

	/**
	 * Indexes into mFragments.
	 */
	public static final int TAB_ONLINE = 0;
	public static final int TAB_TOP_WADIAMOND = 1;
	public static final int TAB_TOP_WACOIN = 2;
	public static final int TAB_AGENT_MEMBER = 3;

	private AvLiveActivity mContext;

	private Live mLive;
	/**
	 * Filled in initView only when a live was passed; with no live it stays null and no tab click
	 * listeners are set.
	 */
	private BaseFragment[] mFragments;

	private View mRootView;

	private TextView mOnlineMember, mTopWaDiamond, mTopWaCoin;

	private TextView mAgentMember;
	
	private String mType;

	/**
	 * Set to false in initView, which hides the agent label and keeps the agent fragment from
	 * being created.
	 */
	private boolean mIsShowAgentMemberFragment;

	/**
	 * The arguments are read back in onCreate; a null or empty type becomes ONLINE there.
	 */
	public static OnLineTopFragment getInstance(Live live, String type) {
		OnLineTopFragment f = new OnLineTopFragment();
		Bundle bundle = new Bundle(2);
		bundle.putSerializable("extra_live", live);
		bundle.putString("type", type);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an AvLiveActivity, or this cast throws ClassCastException.
		mContext = (AvLiveActivity) activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated and wired once, then reused when the view is recreated; detaching
		// it from any old parent lets the framework attach it again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.live_online_top_view, container, false);
			initView();
		}
		ViewGroup parentView = (ViewGroup)mRootView.getParent();
		if(parentView != null){
			parentView.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate runs before onCreateView, so initView sees mType and mLive already set.
		mType = getArguments().getString("type");
		mLive = (Live) getArguments().getSerializable("extra_live");
		if(StringUtil.isNull(mType)){
			mType = ONLINE;
		}
	}

	private void initView() {
		mOnlineMember = (TextView) mRootView.findViewById(R.id.online_member_count);
		mTopWaDiamond = (TextView) mRootView.findViewById(R.id.top_wadiamond);
		mTopWaCoin = (TextView) mRootView.findViewById(R.id.top_wacoin);
		mAgentMember = (TextView) mRootView.findViewById(R.id.agent_members);
		View cancleView = mRootView.findViewById(R.id.cancle_area);
		// Tapping outside the panel asks the activity's hall fragment to hide it, unless the
		// activity is finishing.
		cancleView.setOnClickListener(view -> {
			if(mContext != null && !mContext.isFinishing()){
				if(mContext.getLiveHallFragment() != null){
					mContext.getLiveHallFragment().hideOnlineTopFragment();
				}
			}
		});
		mIsShowAgentMemberFragment = false;
		mAgentMember.setVisibility(View.GONE);
		// With the agent tab off, an agent request opens the online list instead.
		if(!mIsShowAgentMemberFragment && AGENT.equals(mType)){
			mType = ONLINE;
		}

		if (mLive != null) {
			// Children go into the activity's fragment manager, using container ids from this
			// fragment's layout. Each add is followed by a hide so all start hidden before one is
			// shown. commitAllowingStateLoss commits even after state is saved, at the cost of
			// losing those changes on restore.
			FragmentManager fm = mContext.getSupportFragmentManager();
			mFragments = new BaseFragment[3];
			//打赏排行使用Webview
			mFragments[TAB_TOP_WACOIN] = TopSupportersWebViewFragment.getInstance(mLive, TopSupportersWebViewFragment.WACOIN);
			fm.beginTransaction().add(R.id.fragment_wacoin, mFragments[TAB_TOP_WACOIN]).commitAllowingStateLoss();
			fm.beginTransaction().hide(mFragments[TAB_TOP_WACOIN]).commitAllowingStateLoss();

			if(mIsShowAgentMemberFragment){
				mFragments[TAB_AGENT_MEMBER] = AgentMemberFragment.getInstance(mLive);
				fm.beginTransaction().add(R.id.fragment_agent, mFragments[TAB_AGENT_MEMBER]).commitAllowingStateLoss();
				fm.beginTransaction().hide(mFragments[TAB_AGENT_MEMBER]).commitAllowingStateLoss();
			}

			mFragments[TAB_TOP_WADIAMOND] = TopSupportersWebViewFragment.getInstance(mLive, TopSupportersWebViewFragment.WADIAMOND);
			fm.beginTransaction().add(R.id.fragment_wadiamond, mFragments[TAB_TOP_WADIAMOND]).commitAllowingStateLoss();
			fm.beginTransaction().hide(mFragments[TAB_TOP_WADIAMOND]).commitAllowingStateLoss();

			mFragments[TAB_ONLINE] = OnLineMemberFragment.getInstance(mLive);
			fm.beginTransaction().add(R.id.fragment_online, mFragments[TAB_ONLINE]).hide(mFragments[TAB_ONLINE]).commitAllowingStateLoss();
			// Unknown types map to index 2, the wacoin ranking; AGENT maps to 3, so while its tab is
			// hidden it was turned into ONLINE above.
			fm.beginTransaction().show(mFragments[mType.equals(ONLINE) ? TAB_ONLINE : mType.equals(TOP_WADIAMOND) ? TAB_TOP_WADIAMOND : mType.equals(AGENT) ? TAB_AGENT_MEMBER : TAB_TOP_WACOIN]).commitAllowingStateLoss();
			// mType already equals the shown tab, so setState skips the show/hide swap and only
			// refreshes, colors the labels and reports the page.
			setState(mType);

			// Each label switches tabs; tapping the already selected tab does nothing.
			mOnlineMember.setOnClickListener(v -> {
				if(!ONLINE.equals(mType)){
					setState(ONLINE);
				}
			});

			mTopWaDiamond.setOnClickListener(v -> {
				if (!TOP_WADIAMOND.equals(mType)) {
					setState(TOP_WADIAMOND);
				}
			});
			mTopWaCoin.setOnClickListener(v -> {
				if (!TOP_WACOIN.equals(mType)) {
					setState(TOP_WACOIN);
				}
			});
			mAgentMember.setOnClickListener(v -> {
				if (!AGENT.equals(mType)) {
					setState(AGENT);
				}
			});
		}

	}

	/**
	 * Empty or null types, and the agent type while its tab is hidden, are ignored; any other
	 * string falls through to the wacoin tab unless it names another tab.
	 */
	public void changeState(String type){
		if(StringUtil.isNotNull(type) && (mIsShowAgentMemberFragment || !AGENT.equals(type))){
			setState(type);
		}
	}

	/**
	 * 改变固定的几个Fragment状态
	 */
	private void setState(String type) {
		// Shows the new child first, then hides the one for the old mType; mType is still the old
		// value at this point.
		if (!type.equals(mType)) {
			mContext.getSupportFragmentManager().beginTransaction().show(mFragments[type.equals(ONLINE) ? TAB_ONLINE : type.equals(TOP_WADIAMOND) ? TAB_TOP_WADIAMOND : type.equals(AGENT) ? TAB_AGENT_MEMBER : TAB_TOP_WACOIN]).commitAllowingStateLoss();
			mContext.getSupportFragmentManager().beginTransaction().hide(mFragments[mType.equals(ONLINE) ? TAB_ONLINE : mType.equals(TOP_WADIAMOND) ? TAB_TOP_WADIAMOND : mType.equals(AGENT) ? TAB_AGENT_MEMBER : TAB_TOP_WACOIN]).commitAllowingStateLoss();
		}

		// Every child that reports itself visible reloads its data.
		if (mFragments[TAB_TOP_WADIAMOND] != null && mFragments[TAB_TOP_WADIAMOND].isVisible()) {
			mFragments[TAB_TOP_WADIAMOND].refreshData();
		}
		if (mFragments[TAB_TOP_WACOIN] != null && mFragments[TAB_TOP_WACOIN].isVisible()) {
			mFragments[TAB_TOP_WACOIN].refreshData();
		}
		if (mFragments[TAB_ONLINE] != null && mFragments[TAB_ONLINE].isVisible()) {
			mFragments[TAB_ONLINE].refreshData();
		}
		if(mIsShowAgentMemberFragment){
			if (mFragments[TAB_AGENT_MEMBER] != null && mFragments[TAB_AGENT_MEMBER].isVisible()) {
				mFragments[TAB_AGENT_MEMBER].refreshData();
			}
		}

		// Updated only after the hide above has used the old value.
		mType = type;
		// All labels are reset, then only the selected one is highlighted.
		mOnlineMember.setTextColor(getResources().getColor(R.color.text_color_main));
		mTopWaDiamond.setTextColor(getResources().getColor(R.color.text_color_main));
		mTopWaCoin.setTextColor(getResources().getColor(R.color.text_color_main));
		mAgentMember.setTextColor(getResources().getColor(R.color.text_color_main));
		if (mType.equals(ONLINE)) {
			mOnlineMember.setTextColor(getResources().getColor(R.color.blue_normal));
			// Each tab reports its own refer name, with the live's lsid (empty when there is no
			// live) and the activity's refer sequence.
			Analytics.getInstance().onPageStart("refer:paudience", "info:" + (mLive == null ? "" : mLive.lsid), "rseq:" + mContext.getReferSeq());
		} else if (mType.equals(TOP_WADIAMOND)) {
			mTopWaDiamond.setTextColor(getResources().getColor(R.color.blue_normal));
			Analytics.getInstance().onPageStart("refer:fame_diamond_now", "info:" + (mLive == null ? "" : mLive.lsid), "rseq:" + mContext.getReferSeq());
		} else if(mType.equals(AGENT)){
			mAgentMember.setTextColor(getResources().getColor(R.color.blue_normal));
			Analytics.getInstance().onPageStart("refer:pbroker", "info:" + (mLive == null ? "" : mLive.lsid), "rseq:" + mContext.getReferSeq());
		} else {
			mTopWaCoin.setTextColor(getResources().getColor(R.color.blue_normal));
			Analytics.getInstance().onPageStart("refer:fame_now", "info:" + (mLive == null ? "" : mLive.lsid), "rseq:" + mContext.getReferSeq());
		}
	}

}
