/*
 * Drives one lazily created WaquShow from the live-room activity: it picks which action to build
 * for incoming show messages, records the current status string, and hides or restores the idle
 * show as overlay layers open and close. getWaquShow must be called before anything else, since
 * most methods do nothing while the show is null and buildPreviewRole uses it directly. Layer
 * callbacks arrive as hide and show calls per layer type. Hiding never interrupts a running
 * action. Restoring checks the gift and live containers, so the show comes back only when no other
 * open layer still hides it.
 */
package com.belvilor.android.vertical_streetdance.waqushow.util;

import android.view.View;
import android.widget.FrameLayout;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.manager.RoomGiftsManager;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveGiftBoardView;
import com.belvilor.android.vertical_streetdance.live.view.AbsBigGiftView;
import com.belvilor.android.vertical_streetdance.waqushow.model.WaquXiuDefaultInfo;
import com.belvilor.android.vertical_streetdance.waqushow.model.WaquXiuImInfo;
import com.belvilor.android.vertical_streetdance.waqushow.ui.WaquShow;
import com.belvilor.android.vertical_streetdance.waqushow.ui.WaquShowAsset;

public class LiveWaquShowHelper {

	/**
	 * Status strings passed to WaquShow when building actions; mCurStatus always holds one of
	 * them.
	 */
	public static final String WQX_LIE_STATUS = "lie";

	public static final String WQX_TALKING_STATUS = "talking";

	public static final String WQX_STANDING_STATUS = "standing";

	public static final String WQX_PERFORM_STATUS = "perform";

	public static final String WQX_FULL_SCREEN_STATUS = "fullscreen";

	public static final String WQX_WELCOME_STATUS = "welcome";

	public static final String WQX_EDITABLE_STATUS = "editable";

    /**
     * Layer kinds for hideDefaultWaquShow and showDefaultWaquShow; the live and gift kinds need
     * the view to be an AbsBaseLiveView or AbsBigGiftView respectively, and the others ignore it.
     */
    public static final int TYPE_LAYER_FRAGMENT = 1;
    public static final int TYPE_LAYER_ABS_LIVE = 2;
    public static final int TYPE_LAYER_ABS_GIFT = 3;
    public static final int TYPE_LAYER_SOFT_INPUT = 4;

	private WaquShow mWaquShow;

	private String mCurStatus = WQX_LIE_STATUS;

	private WaquXiuDefaultInfo mWaquXiuDefaultInfo;

	private AvLiveActivity mAvLiveActivity;

	/**
	 * Last value given to hideWaquShow, reported by isNeedHide; it is set even when a running
	 * action keeps the show visible.
	 */
	private boolean needHide;

    /**
     * True from a fragment layer's hide call until its show call; the gift path checks it so the
     * show stays hidden under an open fragment.
     */
    private boolean showFragment;

	public LiveWaquShowHelper(AvLiveActivity context) {
		mAvLiveActivity = context;
	}

	public WaquShow getWaquShow() {
		if (mWaquShow == null) {
			mWaquShow = new WaquShow(mAvLiveActivity);
		}
		return mWaquShow;
	}

	public void setDefaultXiuInfo(WaquXiuDefaultInfo defaultInfo) {
		this.mWaquXiuDefaultInfo = defaultInfo;
	}

	public WaquXiuDefaultInfo getWaquXiuDefaultInfo() {
		return mWaquXiuDefaultInfo;
	}

	/**
	 * 更换秀的角色与装扮
	 * @param roleId
	 * @param dressIds
	 */
	public void updateDefaultXiuInfo(String roleId, int[] dressIds) {
		// Ignored unless default info with its own role is already present.
		if (mWaquXiuDefaultInfo != null && mWaquXiuDefaultInfo.myRole != null) {
			mWaquXiuDefaultInfo.myRole.roleXiuId = roleId;
			mWaquXiuDefaultInfo.myRole.dressIds = dressIds;
		}
	}

	public boolean isNeedHide() {
		return needHide;
	}

	public void showWelcomeAnimation() {
		if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()
				|| mAvLiveActivity.getLive() == null || mAvLiveActivity.getLive().anchor == null) {
			return;
		}

		// The anchor sees their own show lying down under the name 我; a viewer instead gets a
		// queued gift message carrying the anchor's role and the welcome action.
		if (Session.getInstance().isCurrentUser(mAvLiveActivity.getLive().anchor.uid)) {//主播自己
			setMyName("我");
			showDefaultWaquXiu(WQX_LIE_STATUS);
		} else if (mWaquXiuDefaultInfo != null && mWaquXiuDefaultInfo.anchorRole != null) {
			ImExtUserInfo imExtUserInfo = new ImExtUserInfo();
			imExtUserInfo.type = "donate";
			imExtUserInfo.donate_type = "wqxiu_anchor";
			WaquXiuImInfo waquXiuImInfo = new WaquXiuImInfo();
			waquXiuImInfo.donateRole = mWaquXiuDefaultInfo.anchorRole;
			// Because actionId equals welcomeActionId, this message takes the welcome branch if it
			// reaches showWaquXiu.
			waquXiuImInfo.actionId = mWaquXiuDefaultInfo.welcomeActionId;
			imExtUserInfo.waquXiu = waquXiuImInfo;
			RoomGiftsManager.getInstance().addGift2Queue(imExtUserInfo);
		}
	}

	public void showWaquXiu(ImExtUserInfo imExtUserInfo) {
		if (mWaquShow == null || imExtUserInfo == null || imExtUserInfo.waquXiu == null)
			return;

		// Unhides first so the new action is visible even after a layer has hidden the idle show.
		mWaquShow.setHide(false);

		// Branches are tried in order: the welcome action wins even over a full-screen flag, then
		// yindexType 1 selects full screen, and anything else uses the perform status.
		if (StringUtil.isNotNull(imExtUserInfo.waquXiu.actionId)
				&& mWaquXiuDefaultInfo != null
				&& imExtUserInfo.waquXiu.actionId.equals(mWaquXiuDefaultInfo.welcomeActionId)) {
			mWaquShow.buildDefaultAction(imExtUserInfo, mWaquXiuDefaultInfo, WQX_WELCOME_STATUS);
		} else if (imExtUserInfo.waquXiu.yindexType == 1) {// 全屏动画
			mWaquShow.buildActionActor(imExtUserInfo, WQX_FULL_SCREEN_STATUS);
		} else {
			mWaquShow.buildActionActor(imExtUserInfo, WQX_PERFORM_STATUS);
		}
	}

	public boolean isDisplaying() {
		return mWaquShow == null ? false : mWaquShow.isDisplaying();
	}

	public void setNickNames(String myName, String partnerName) {
		if (mWaquShow != null) {
			mWaquShow.setNickNames(myName, partnerName);
		}
	}
	
	public void setMyName(String myName) {
		if (mWaquShow != null) {
			mWaquShow.setMyName(myName);
		}
	}

	public void showDefaultWaquXiu(String status) {
		if (mWaquShow != null && mWaquXiuDefaultInfo != null) {
			mWaquShow.setHide(false);
			needHide = false;
			mCurStatus = status;
			// A running action is not cut short: the default is rebuilt only when nothing is
			// displaying, except in the editable status, which always rebuilds. mCurStatus is
			// updated either way.
			if (!mWaquShow.isDisplaying() || WQX_EDITABLE_STATUS.equals(mCurStatus)) {
				mWaquShow.buildDefaultAction(null, mWaquXiuDefaultInfo, mCurStatus);
			}
		}
	}

	public String getStatus() {
		return mCurStatus;
	}

	private void hideWaquShow(boolean hide) {
		needHide = hide;
		if (mWaquShow != null) {
			if (hide) {
				// Skipped while an action plays, so that action finishes visible even though
				// needHide is now true.
				if (!mWaquShow.isDisplaying())
					mWaquShow.setHide(hide);
			} else if (WQX_EDITABLE_STATUS.equals(mCurStatus)) {
				UserInfo userInfo = Session.getInstance().getCurUserInfo();
				if (userInfo != null && userInfo.isLiveCreater) {
					showDefaultWaquXiu(WQX_LIE_STATUS);
				} else {
					showDefaultWaquXiu(WQX_STANDING_STATUS);
				}
			} else {
				showDefaultWaquXiu(WQX_LIE_STATUS);
			}
		}
	}

	public void showTalkerWaqushow(ImExtUserInfo imExtUserInfo) {
		if (mWaquShow == null)
			return;
		mWaquShow.buildTalkerAction(imExtUserInfo);
	}

	public void hideTalkerWaqushow() {
		if (mWaquShow != null) {
			mWaquShow.hideTalker();
		}
	}

	public void hideDefaultWaquShow(int layerType, View v) {
        if (layerType == TYPE_LAYER_FRAGMENT) { //fragment
            showFragment = true;
            hideWaquShow(true);
        } else if (layerType == TYPE_LAYER_ABS_LIVE) { //直播层
			// Hides only when this live view reports that it covers the show.
			if (((AbsBaseLiveView) v).needHideWaquShow()) {
				hideWaquShow(true);
			}
        } else if (layerType == TYPE_LAYER_ABS_GIFT) { //礼物层
			// Hides only when the big gift does not allow the show beside it.
			if (!((AbsBigGiftView) v).canShowWaquXiu()) {
				hideWaquShow(true);
			}
		} else if (layerType == TYPE_LAYER_SOFT_INPUT) { //soft input
            hideWaquShow(true);
        }
	}

	public void showDefaultWaquShow(int layerType, View v) {
        if (layerType == TYPE_LAYER_FRAGMENT) { //fragment
            showFragment = false;
            showWaquXiuForFragment();
        } else if (layerType == TYPE_LAYER_ABS_LIVE) { //直播层
            showWaquXiuForLive(v);
        } else if (layerType == TYPE_LAYER_ABS_GIFT) { //礼物层
            showWaquXiuForGift(v);
        } else if (layerType == TYPE_LAYER_SOFT_INPUT) { //soft input
            showWaquXiuForSoft();
        }
	}

	/**
	 * 显示秀fragment
     */
    private void showWaquXiuForFragment() {
        // A big gift in the top container decides: the show returns only if that gift allows it.
        // Its first child is cast to AbsBigGiftView.
        FrameLayout giftTopContainer = mAvLiveActivity.getGiftContainer();
        if (giftTopContainer != null && giftTopContainer.getChildCount() > 0) { //BigGift有动画
            View childView = giftTopContainer.getChildAt(0);
            if (((AbsBigGiftView) childView).canShowWaquXiu()) {
                hideWaquShow(false);
            }
        } else {
            hideWaquShow(false);
        }
    }

    /**
     * 显示秀Live
     * @param v
     */
    private void showWaquXiuForLive(View v) {
        FrameLayout giftTopContainer = mAvLiveActivity.getGiftContainer();
        if (giftTopContainer != null && giftTopContainer.getChildCount() > 0) { //BigGift有动画
            View childView = giftTopContainer.getChildAt(0);
            if (((AbsBigGiftView) childView).canShowWaquXiu()) {
                // Restores only when this live view is one that hides the show, and no big gift
                // blocks it.
                if (((AbsBaseLiveView) v).needHideWaquShow()) {
                    hideWaquShow(false);
                }
            }
        } else {
            if (((AbsBaseLiveView) v).needHideWaquShow()) {
                hideWaquShow(false);
            }
        }
    }

    /**
     * 显示秀Gift
     * @param v
     */
    private void showWaquXiuForGift(View v) {
        FrameLayout containerView = mAvLiveActivity.getLiveContainer();
        // If the live layer's first child still hides the show, a gift board whose big gift allows
        // no show is told to show its standing figure instead; if that child does not hide it, the
        // default show returns.
        if (containerView != null && containerView.getChildCount() > 0) {
            View childView = containerView.getChildAt(0);
            if (((AbsBaseLiveView) childView).needHideWaquShow()) {
                if (childView instanceof LiveGiftBoardView && v != null) {
                    if (!((AbsBigGiftView) v).canShowWaquXiu()) { //BigGift无动画
                        ((LiveGiftBoardView) childView).showStandXiu();
                    }
                }
            } else {
                hideWaquShow(false);
            }
        } else {//直播层无内容
            // With no live layer open, the show returns only once a blocking big gift closes, no
            // fragment is open and the keyboard height is zero or less. A null view, as from the
            // soft-input path, restores nothing here.
            if (v != null) {
                if (!((AbsBigGiftView) v).canShowWaquXiu()) { //BigGift无动画
                    if (!showFragment && mAvLiveActivity.mKeyboardHeight <= 0) {
                        hideWaquShow(false);
                    }
                }
            }
        }
    }

    /**
     * 显示秀SoftInput
     */
    private void showWaquXiuForSoft() {
        // After the soft input closes, the fragment rules apply when a big gift is up, else the
        // gift rules with no view when a live layer is open, else the show is restored directly.
        if (mAvLiveActivity.getGiftContainer() != null && mAvLiveActivity.getGiftContainer().getChildCount() > 0) { //Gift层 显示
            showWaquXiuForFragment();
        } else if (mAvLiveActivity.getLiveContainer() != null && mAvLiveActivity.getLiveContainer().getChildCount() > 0) { //Live层显示
            showWaquXiuForGift(null);
        } else {
            hideWaquShow(false);
        }
    }

	public void showGiftXiu(float scale, float timeScale, float x, float y, String xiuId) {
		if (mWaquShow != null) {
			// Sets the gift figure's scale, time scale, position and id, then turns on drawing of
			// the extra skeleton.
			mWaquShow.setGiftXiu(scale, timeScale, x, y, xiuId);
			mWaquShow.drawExtraSkeleton(true);
		}
	}

	public void clearGiftSkeleton() {
		if (mWaquShow != null) {
			// Zeros and a null id reset the gift figure before extra drawing is switched off.
			mWaquShow.setGiftXiu(0, 0, 0, 0, null);
			mWaquShow.drawExtraSkeleton(false);
		}
	}

	/**
	 * 构建预览的秀
	 * @param roleId
	 * @param actionId
	 * @param dressIds
	 */
	public void buildPreviewRole(String roleId, String actionId, int[] dressIds) {
		// An empty role id does nothing. Without explicit dress ids, they come from the role's
		// config.json, which gives null when it is missing or does not hold exactly seven ids.
		if (StringUtil.isNotNull(roleId)) {
			int[] dressIdList = null;
			if(dressIds == null) {
				dressIdList = WaquShowAsset.parseRoleDressIds(roleId);
			} else {
				dressIdList = dressIds;
			}
			// The editable status makes later restores always rebuild, and hideWaquShow(false)
			// maps it to lying or standing.
			mCurStatus = WQX_EDITABLE_STATUS;
			mWaquShow.setMyName("我");
			mWaquShow.buildPreviewRole(roleId, actionId, dressIdList);
		}
	}
}
