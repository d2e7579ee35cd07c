/*
 * Manages the game and task panels in a live room and the small game entrance that shows prize
 * amounts. One showGameView overload drives the shared board for yingbafang and zuanzuanle. The
 * other opens the turn, anchor task, red packet task and shop web panels, each built on first use
 * and told whether it is new. updateGameInfo caches the latest ZuanzuanLe and WinAllModel,
 * refreshes the board when newer data arrives and repaints the entrance. setEntranceView must run
 * before entrance text can change, and the text is written only while that layout is open.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import android.widget.TextView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.WinAllModel;
import com.belvilor.android.vertical_streetdance.live.model.ZuanzuanLe;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveAnchorTaskView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveGameBoardView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LivePayTurnView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveRedPkgTaskView;
import com.belvilor.android.vertical_streetdance.live.view.WaquShowShopView;
import com.belvilor.android.vertical_streetdance.ui.widget.ExpandableLayout;

/**
 * 游戏小助手
 */
public class LiveGameHelper {
    public static final String GAME_YINGBAFANG = "yingbafang";
    public static final String GAME_ZUANZUANLE = "zuanzuanle";
    public static final String GAME_ANCHOR_TASK = "anchor_task";
    public static final String GAME_PAY_TURN = "turn";
    public static final String GAME_RED_PKG_TASK = "red_pkg_task";
    public static final String WAQU_SHOW_SHOP = "waqu_show_shop";

    public static final int GAME_WIN_EIGHT_BEGIN = 0;
    public static final int GAME_WIN_EIGHT_LOTTERY = 1;


    private LiveGameBoardView liveGameBoardView;
    private LivePayTurnView mLivePayTurnView;
    private LiveAnchorTaskView mLiveAnchorTaskView;
    private LiveRedPkgTaskView mLiveRedPkgTaskView;
    private WaquShowShopView mWaquShowShopView;

    private TextView mZzlQualityView;
    private TextView mYbfQualityView;
    private ExpandableLayout mExpandableLayout;

    private ZuanzuanLe mZuanzuanle;
    private WinAllModel mWinAllModel;


    private AvLiveActivity mAvLiveActivity;

    public LiveGameHelper(AvLiveActivity avLiveActivity) {
        this.mAvLiveActivity = avLiveActivity;
    }


    /**
     * Other game types are ignored. The URL and tab visibility are set before loadData, so the
     * load sees the current configuration.
     */
    public void showGameView(boolean isShowZuanzuanleTab, String gameType, String wapUrl) {
        if (GAME_YINGBAFANG.equals(gameType) || GAME_ZUANZUANLE.equals(gameType)) {
            if (liveGameBoardView == null) {
                liveGameBoardView = new LiveGameBoardView(mAvLiveActivity);
            }
            liveGameBoardView.setYingbafang(wapUrl);
            liveGameBoardView.showZuanzuanleTab(isShowZuanzuanleTab);
            liveGameBoardView.loadData(true, gameType);
        }
    }

    /**
     * The second argument to showView is true only when the panel was just created, false on
     * reuse; unknown types do nothing.
     */
    public void showGameView(String gameType, String wapUrl) {
        if (GAME_PAY_TURN.equals(gameType)) {
            if (mLivePayTurnView == null) {
                mLivePayTurnView = new LivePayTurnView(mAvLiveActivity, gameType);
                mLivePayTurnView.showView(wapUrl, true);
            } else {
                mLivePayTurnView.showView(wapUrl, false);
            }
        } else if (GAME_ANCHOR_TASK.equals(gameType)) {
            if (mLiveAnchorTaskView == null) {
                mLiveAnchorTaskView = new LiveAnchorTaskView(mAvLiveActivity, gameType);
                mLiveAnchorTaskView.showView(wapUrl, true);
            } else {
                mLiveAnchorTaskView.showView(wapUrl, false);
            }
        } else if (GAME_RED_PKG_TASK.equals(gameType)) {
            if (mLiveRedPkgTaskView == null) {
                mLiveRedPkgTaskView = new LiveRedPkgTaskView(mAvLiveActivity, gameType);
                mLiveRedPkgTaskView.showView(wapUrl, true);
            } else {
                mLiveRedPkgTaskView.showView(wapUrl, false);
            }
        } else if (WAQU_SHOW_SHOP.equals(gameType)) {
            if (mWaquShowShopView == null) {
                mWaquShowShopView = new WaquShowShopView(mAvLiveActivity, gameType);
                mWaquShowShopView.showView(wapUrl, true);
            } else {
                mWaquShowShopView.showView(wapUrl, false);
            }
        }
    }

    /**
     * isInit forces a new shop view that replaces the cached one, even if one already exists.
     */
    public void showWaquShowShopView(String gameType, String wapUrl, boolean isInit) {
        if (mWaquShowShopView == null || isInit) {
            mWaquShowShopView = new WaquShowShopView(mAvLiveActivity, gameType);
            mWaquShowShopView.showView(wapUrl, true);
        } else {
            mWaquShowShopView.showView(wapUrl, false);
        }
    }

    /**
     * Only the pay turn panel refreshes, and only after it has been shown once.
     */
    public void updateGameView(String type) {
        if (GAME_PAY_TURN.equals(type) && mLivePayTurnView != null) {
            mLivePayTurnView.refreshWebView();
        }
    }

    /**
     * Looks up both prize text views inside the entrance; with a null layout the entrance is never
     * updated.
     */
    public void setEntranceView(ExpandableLayout expandableLayout) {
        mExpandableLayout = expandableLayout;
        if (mExpandableLayout != null) {
            mYbfQualityView = (TextView) mExpandableLayout.findViewById(R.id.tv_ybf_game_quality);
            mZzlQualityView = (TextView) mExpandableLayout.findViewById(R.id.tv_zzl_game_quality);
        }
    }

    /**
     * A null zzl or all keeps the previously cached model; any exception, such as a non-numeric
     * gId, is logged and skips the entrance update.
     */
    public void updateGameInfo(ZuanzuanLe zzl, WinAllModel all, boolean updateJoinTime) {
        try {
            if (zzl != null) {
                mZuanzuanle = zzl;
            }
            if (all != null) {
                mWinAllModel = all;
                if (liveGameBoardView != null) {
                    liveGameBoardView.refreshYingbafang(); //每次更新数据
                }
            }

            // 获取最新的赚赚乐数据
            if (zzl != null && liveGameBoardView != null && liveGameBoardView.isShown()
                    && liveGameBoardView.getCurZzl() != null) {
                // Newer data wins: a higher game id, or the same id with a bigger jackpot. E.g.
                // current id 12 with jackpot 300: incoming 12 with 450 refills, incoming 11 is
                // ignored.
                if (Integer.valueOf(zzl.gId).intValue() > Integer.valueOf(liveGameBoardView.getCurZzl().gId).intValue()
                        || (Integer.valueOf(zzl.gId).intValue() == Integer.valueOf(liveGameBoardView.getCurZzl().gId).intValue()
                        && zzl.jackpotWadiamond > liveGameBoardView.getCurZzl().jackpotWadiamond)) {
                    liveGameBoardView.fillData(zzl, updateJoinTime, true);
                }
            }

            // Uses the cached ZuanzuanLe but the incoming WinAllModel, so a null all leaves the
            // yingbafang text unchanged.
            updateGameEntrance(mZuanzuanle, all);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Repaints the entrance from both cached models; it has effect only while the layout is open.
     */
    public void fillExpandedGameEntrance() {
        updateGameEntrance(mZuanzuanle, mWinAllModel);
    }

    public void updateGameEntrance(ZuanzuanLe zzl, WinAllModel all) {
        // Nothing is written while the entrance is collapsed.
        if (mExpandableLayout != null && mExpandableLayout.isOpened()) {
            if (zzl != null && mZzlQualityView != null) {
                mZzlQualityView.setText(String.valueOf(zzl.lotteryWadiamond));
                // Status 1 replaces the diamond count set just above with the drawing-in-progress
                // text.
                if (zzl.status == 1) {
                    mZzlQualityView.setText("开奖中");
                }
            }
            if (all != null && mYbfQualityView != null) {
                mYbfQualityView.setText(String.valueOf(all.lotteryWadiamond));
            }
        }
    }
}
