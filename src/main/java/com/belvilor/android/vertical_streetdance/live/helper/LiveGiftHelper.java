/*
 * Lazily builds and drives the gift board, the gift-count input and the member chooser for one
 * live activity, each created on its first show call and then reused. Only the show methods create
 * the gift board. Every other board method checks for null and does nothing until a show call has
 * run, so an earlier update, such as a backpack list, is dropped rather than queued. The activity
 * given to the constructor is the context for every view built here.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.vertical_streetdance.live.model.GiftTicket;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveChooseMemberView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveGiftBoardView;
import com.belvilor.android.vertical_streetdance.live.view.LiveGiftInputNumView;

import java.util.List;

/**
 * @desc Live礼物赠送
 */
public class LiveGiftHelper {

    /**
     * Context for every view this helper builds; it is set once in the constructor.
     */
    private AvLiveActivity mAvLiveActivity;

    /**
     * 礼物面板
     */
    private LiveGiftBoardView mGiftBoardView;

    /**
     * 礼物输入控件
     */
    private LiveGiftInputNumView mGiftInputNumView;

    /**选择赠送成员*/
    private LiveChooseMemberView mLiveChooseMemberView;

    public LiveGiftHelper(AvLiveActivity avLiveActivity) {
        this.mAvLiveActivity = avLiveActivity;
    }

    private void initLiveGiftView() {
        // Built with the activity and its refer value on first use; the same instance then serves
        // all later calls, until this helper is discarded.
        mGiftBoardView = new LiveGiftBoardView(mAvLiveActivity,mAvLiveActivity.getRefer());
    }

    /**
     * 显示礼物面板
     */
    public void showGiftBoardView(String type) {
        // The first show builds the board; later calls reuse the same instance.
        if (mGiftBoardView == null) {
            initLiveGiftView();
        }

        //1显示礼物 2载入礼物列表 3更新娃豆数据
        mGiftBoardView.showView(type,true);
        mGiftBoardView.loadData();
        // Runs after showView and loadData. The board is known to exist here because the null
        // check above has just built it if needed.
        updateWaDiamondData();
    }

    /**
     * 显示/隐藏waqushow广告按钮
     */
    public void setWaquShowShopVisiable(int visiable) {
        if (mGiftBoardView != null) {
            mGiftBoardView.setWaquShowShopVisiable(visiable);
        }
    }

    /**
     * 显示礼物数量
     */
    public void showGiftInputNumView(LiveGift giftInfo) {
        if (mGiftInputNumView == null) {
            // Built once and reused; each call passes the new gift to the same input view.
            mGiftInputNumView = new LiveGiftInputNumView(mAvLiveActivity);
        }
        mGiftInputNumView.showGiftInputNumView(giftInfo);
    }

    public void showGiftBoardViewWithNum(LiveGift giftInfo, int giftNum) {
        if (mGiftBoardView == null) {
            initLiveGiftView();
        }
        // Unlike showGiftBoardView, this passes the fixed type "default" and false, and skips
        // loadData. It then writes the given count into the board for this gift.
        mGiftBoardView.showView("default",false);
        mGiftBoardView.updateGiftNum(giftInfo, giftNum);
        updateWaDiamondData();
    }

    /**
     * 显示选择赠送成员view
     */
    public void showChooseMemberView(LiveGift liveGift,GiftTicket giftTicket,
                                     boolean isBackPackGift){
        if(mLiveChooseMemberView == null){
            // Like the board, this is built with the activity's refer value on first use and
            // reused afterwards.
            mLiveChooseMemberView = new LiveChooseMemberView(mAvLiveActivity, mAvLiveActivity.getRefer());
        }
        mLiveChooseMemberView.showChooseMemberView(liveGift,giftTicket,isBackPackGift);
    }

    /**
     * 更新娃豆
     */
    public void updateWaDiamondData() {
        if (mGiftBoardView != null) {
            mGiftBoardView.updateWaDiamondData();
        }
    }

    /**
     * 更新背包礼物列表
     */
    public void updateGiftTicketList(List<GiftTicket> giftTicketList) {
        if (mGiftBoardView != null) {
            mGiftBoardView.updateGiftTicketList(giftTicketList);
        }
    }

    public void updateBackpackTip() {
        if (mGiftBoardView != null) {
            // Always passes true to the board; this helper has no way to request false.
            mGiftBoardView.updateBackpackTip(true);
        }
    }

    /**
     * 瓦趣秀赠送礼物
     */
    public void donateWaquXiu(LiveGift giftInfo, GiftTicket giftTicket, Anchor anchor, boolean isBackPackGift) {
        if (mGiftBoardView != null) {
            mGiftBoardView.donateWaquXiu(giftInfo, giftTicket, anchor, isBackPackGift);
        }
    }

    /**
     * 页面退出，隐藏 连送显示view
     */
    public void onExitLiveRoom() {
        // The combo display is hidden only when both the activity and the board exist; a board
        // that was never shown is left uncreated.
        if (mAvLiveActivity != null && mGiftBoardView != null) {
            mGiftBoardView.showCombo(false);
        }
    }

    /**
     * 是否礼物面板显示在页面中
     */
    public boolean isGiftBoarShowing() {
        // Returns false when the board has never been created, and does not create it.
        return mGiftBoardView != null ? mGiftBoardView.isGiftBoarShowing() : false;
    }

    /**
     * clear data from LiveGiftBoardView .
     */
    public void clearCache(){
        if (mGiftBoardView != null){
            // Does nothing if the board was never built, so it is safe to call before any show.
            mGiftBoardView.clearCache();
        }
    }
}
