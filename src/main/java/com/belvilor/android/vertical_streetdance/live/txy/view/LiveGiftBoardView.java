/*
 * Runs the gift panel of a live room. It fetches the gift tabs, cuts each tab's gifts into pages
 * of eight, and shows those pages as fragments in a ViewPager, with a strip of tab titles and a
 * row of page dots for each tab. Tapping a gift fills mLiveGift and mLiveSubGift. The donate
 * button then checks stock or balance, lowers the local balance at once, posts the donation, and
 * puts the balance back if the request fails. Combo gifts show a countdown ring driven by Handler
 * messages, and each tap on the ring sends another donation under the same seq until the countdown
 * runs out. Three maps, built together in fillTabGiftList, link pager pages, tab ids and tab
 * positions, so they must be rebuilt whenever the fragment list is.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.components.SimpleGsonRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.utils.LiveMediaUtil;
import com.belvilor.android.vertical_streetdance.live.content.LiveGiftContent;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.fragment.LivePageGiftFragment;
import com.belvilor.android.vertical_streetdance.live.manager.RoomGiftsManager;
import com.belvilor.android.vertical_streetdance.live.model.GiftTab;
import com.belvilor.android.vertical_streetdance.live.model.GiftTicket;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;
import com.belvilor.android.vertical_streetdance.live.model.LiveSubGift;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.view.LiveGiftTicketView;
import com.belvilor.android.vertical_streetdance.pay.ui.PayActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LinearListView;
import com.belvilor.android.vertical_streetdance.ui.widget.CircleProgressBar;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 礼物面板 View
 *
 */
public class LiveGiftBoardView extends AbsBaseLiveView implements View.OnClickListener, LiveMoreGiftView.OnGiftSelectListener {

    /**
     * Created once per constructor and reused on every rebuild; it reads mGiftFragments live, so
     * initViewPagerViews must replace that list before notifying it.
     */
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Holds every page fragment of every tab in typeList order, so a ViewPager position is an
     * index into this list. It stays null until the first successful load, because fillTabGiftList
     * returns null without content.
     */
    private List<LivePageGiftFragment> mGiftFragments;

    private HorizontalScrollView mTabScrollView;
    private LinearListView mPagerTabListView;
    private PagerTabAdapter mPagerTabAdapter;
    private ViewPager mViewPager;
    private RelativeLayout mGiftBoardViewLayout, mComboLayout, mRefreshLayout;
    private LinearLayout mRechargeLayout, mIndicatorLayout;
    private TextView mMoreGiftTv, mDonateDiamondBtn, mBalanceDiamondTv, mComTv, mRefreshBtn,
            mBackPackBtn, mChangeClothesTv;
    private View mBackPackTipView;
    private CircleProgressBar mProgressBar;
    private ProgressBar mRefreshProBar;
    private LiveGiftContent mLiveGiftContent;
    /**
     * Maps a pager page index to the tabId owning that page. Keys run 0, 1, 2 and so on across all
     * tabs, in the same order as mGiftFragments.
     */
    private ArrayMap<Integer, String> mIndexTabCache = new ArrayMap<>();
    /**
     * Maps a tabId to the position of its tab in typeList, not to a page. The backpack tab is
     * appended last and getTabTitle skips it, so the other tabs' positions line up with the
     * children of the title strip.
     */
    private ArrayMap<String, Integer> mTabIndexCache = new ArrayMap<>();
    /**
     * Maps a tabId to that tab's own page fragments in order. It is used to count the page dots
     * and to find a page's index within its tab.
     */
    private ArrayMap<String, ArrayList<LivePageGiftFragment>> tabFragmentCache = new ArrayMap<>();
    /**
     * The "pack" tab taken from the server response. fillTabGiftList appends it to typeList, and
     * loadBackpackData removes it and swaps in a fresh copy.
     */
    private GiftTab mBackpackTab;
    /**
     * Read once at construction. Its payWadiamond is lowered locally when a gift is sent and
     * raised back when the send fails, and updateWaDiamondData displays it.
     */
    private UserInfo mUserInfo;
    /**
     * 礼物列表的选中Tab
     */
    private String mTabType;
    /**
     * True while the chosen gift comes from the backpack tab. It switches the checks from balance
     * to stock, and it makes the donation carry consumeType "pack" instead of an empty value.
     */
    private boolean mIsBackpackGift;
    /**
     * Built in the constructor with no looper argument, so its messages run on the thread that
     * created the view. It runs the combo countdown and the combo button lock.
     */
    private Handler handler;

    /**
     * One tick of the combo ring: progress goes up by one and the next tick is scheduled 50 ms
     * later.
     */
    private static final int START_COUNT_DOWN = 1;
    /**
     * Sets the ring back to zero and the label back to 5.
     */
    private static final int RESTART_COUNT_DOWN = 2;
    /**
     * Releases mLockComboBtn so the next combo tap is accepted.
     */
    private static final int UNLOCK_COMBO_BTN = 3;

    /**
     * Counts the donations within the current combo and is sent as comboTime. showCombo(false)
     * sets it back to 0.
     */
    private int mComboCount;
    /**
     * A System.currentTimeMillis value taken when the donate button starts a combo gift. It is
     * shared by every request of that combo. A nonzero value means a combo is open and still needs
     * an end event, and 0 means none is open.
     */
    private long mSeq;
    /**
     * The gift currently chosen on the board, or null when nothing is chosen.
     */
    private LiveGift mLiveGift;
    /**
     * The chosen quantity option of mLiveGift; its num is the amount sent per donation.
     */
    private LiveSubGift mLiveSubGift;
    //点击连续按钮时加锁防止,连续赠送送两次的问题
    private boolean mLockComboBtn;
    /**
     * Created on the first tap of the quantity button and reused afterwards.
     */
    private LiveMoreGiftView mMoreGiftView;
    private LiveGiftTicketView mLiveGiftTicketView;
    /**
     * The ticket that lowers the price of the current selection. consumeGiftTicket replaces it
     * after a paid donation.
     */
    private GiftTicket mGiftTicket;

    /**
     * Inflates the board, looks up its views, routes every clickable one to onClick, and builds
     * the countdown handler. It also stores refer, which is used in the pay, analytics and
     * permission calls.
     */
    public LiveGiftBoardView(Context context, String refer) {
        super(context);
        inflate(getContext(), R.layout.include_live_gift_board_view, this);

        mViewPager = (ViewPager) findViewById(R.id.v_gift_view_pager);
        // The adapter manages fragments through the activity's support FragmentManager, not a
        // child manager of this view.
        pagerAdapter = new FragmentPagerAdapter(mAvLiveActivity.getSupportFragmentManager());
        mTabScrollView = (HorizontalScrollView)findViewById(R.id.hsv_recom_tab);
        mPagerTabListView = (LinearListView)findViewById(R.id.live_gift_pager_title);
        mPagerTabListView.setFooterEnabled(false);
        mPagerTabAdapter = new PagerTabAdapter(getContext());
        mIndicatorLayout = (LinearLayout)findViewById(R.id.llayout_indicator);
        mGiftBoardViewLayout = (RelativeLayout)findViewById(R.id.rlayout_git_board_view);
        mRechargeLayout = (LinearLayout) findViewById(R.id.llayout_recharge_diamond);
        mBalanceDiamondTv = (TextView)findViewById(R.id.tv_diamond_balance);
        mDonateDiamondBtn = (TextView) findViewById(R.id.tv_donate_diamond);
        mMoreGiftTv = (TextView) findViewById(R.id.tv_more_gift);
        mChangeClothesTv = (TextView) findViewById(R.id.tv_change_clothes);
        mComboLayout = (RelativeLayout) findViewById(R.id.rlayout_combo);
        mProgressBar = (CircleProgressBar) findViewById(R.id.cir_progress_bar);
        mComTv = (TextView) findViewById(R.id.tv_combo);
        mRefreshLayout = (RelativeLayout) findViewById(R.id.rlayout_refresh);
        mRefreshBtn = (TextView) findViewById(R.id.tv_load_status_do);
        mRefreshProBar = (ProgressBar) findViewById(R.id.pb_gift_loading);
        mBackPackTipView = findViewById(R.id.v_backpack_tip);
        mBackPackBtn = (TextView) findViewById(R.id.tv_my_backpack);
        mLiveGiftTicketView = (LiveGiftTicketView) findViewById(R.id.v_gift_ticket);

        mBackPackBtn.setOnClickListener(this);
        mGiftBoardViewLayout.setOnClickListener(this);
        mRechargeLayout.setOnClickListener(this);
        mDonateDiamondBtn.setOnClickListener(this);
        mComboLayout.setOnClickListener(this);
        mMoreGiftTv.setOnClickListener(this);
        mChangeClothesTv.setOnClickListener(this);
        mRefreshLayout.setOnClickListener(this);
        mMoreGiftTv.setVisibility(VISIBLE);
        mUserInfo = Session.getInstance().getCurUserInfo();

        hideWaquShow(true);

        // The ring moves one step every 50 ms, and the label drops by one every 20 steps, which is
        // once per second. For example, at progress 40 the label shows 5 - 40 / 20 = 3. When
        // progress reaches getMaxProgress(), comboEnd runs instead of a new tick, so the chain
        // stops by itself.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == START_COUNT_DOWN) {
                    int progress = mProgressBar.getProgress();
                    progress += 1;
                    mProgressBar.setProgress(progress);
                    if (progress % 20 == 0) {
                        mComTv.setText(String.format("连击\n%1$s", 5 - (progress / 20)));
                    }
                    // Exactly one tick chain should run; startDonateWaDiamond removes any pending
                    // tick before it starts a new one.
                    if (progress < mProgressBar.getMaxProgress()) {
                        handler.sendEmptyMessageDelayed(START_COUNT_DOWN, 50);
                    } else {
                        comboEnd();
                    }
                } else if (msg.what == RESTART_COUNT_DOWN) {
                    // This message is sent just before a new tick chain starts, so every combo tap
                    // restarts the ring from zero.
                    mProgressBar.setProgress(0);
                    mComTv.setText("连击\n5");
                } else if (msg.what == UNLOCK_COMBO_BTN) {
                    mLockComboBtn = false;
                }
            }
        };
        // Only this constructor assigns mRefer; the two layout constructors below leave it alone.
        mRefer = refer;
    }

    /**
     * A true argument shows the loading spinner while a request is running. A false argument shows
     * the retry button, which is clickable through mRefreshLayout.
     */
    private void showRefresh(boolean showProgressBar) {
        mRefreshLayout.setVisibility(VISIBLE);
        if (showProgressBar) {
            mRefreshBtn.setVisibility(GONE);
            mRefreshProBar.setVisibility(VISIBLE);
        } else {
            mRefreshBtn.setVisibility(VISIBLE);
            mRefreshProBar.setVisibility(GONE);
        }
    }

    /**
     * Returns the fragment at a pager position only when it belongs to the "pack" tab, and null
     * otherwise. Callers use it to act only while a backpack page is on screen.
     */
    private LivePageGiftFragment getBackpackFragment(int position) {
        LivePageGiftFragment backpackFragment = mGiftFragments.get(position);
        if (backpackFragment == null || !StringUtil.isNotNull(backpackFragment.getTabId()) ||
                !"pack".equals(backpackFragment.getTabId())) {
            backpackFragment = null;
        }
        return backpackFragment;
    }

    public void setWaquShowShopVisiable(int visiable) {
        if (mChangeClothesTv != null) {
            mChangeClothesTv.setVisibility(visiable);
        }
    }

    /**
     * The no-argument form keeps the current page ("default") and asks for a backpack refresh.
     */
    @Override
    public void showView() {
        showView("default", true);
    }

    /**
     * A tabType other than "default" is the tabId to open. If the gift list has not loaded yet,
     * mTabType is still recorded, and loadGiftData's onSuccess applies it later.
     */
    public void showView(String tabType, boolean needUpdate) {
        mTabType = tabType;
        mGiftBoardViewLayout.setVisibility(VISIBLE);

        // Everything that touches pages is skipped until a gift list with at least one tab has
        // loaded.
        if (mLiveGiftContent != null && !CommonUtil.isEmpty(mLiveGiftContent.typeList)) {
            if (needUpdate) {
                LivePageGiftFragment fragment = getBackpackFragment(mViewPager.getCurrentItem());
                if (fragment != null) {
                    fragment.showLoading();
                    // A backpack refresh starts from an empty selection, because the chosen gift
                    // may no longer be in stock.
                    updateSubGift(null);
                    loadBackpackData(null);
                }
            }
            // The jump goes to the first page of the named tab; getTabIndexByTabId returns 0 when
            // the tab is unknown.
            if (!"default".equals(tabType)) {
                int position = getTabIndexByTabId(tabType);
                mViewPager.setCurrentItem(position, false);
            }
        }
        super.showView();
        showStandXiu();
    }

    /**
     * The "standing" pose is asked for 100 ms later, by a Runnable posted on this view, while the
     * talker show is hidden at once.
     */
    public void showStandXiu(){
        postDelayed(() -> {
            mAvLiveActivity.getWaquShowHelper().showDefaultWaquXiu("standing");
        },100);

        updateTalkWaquShow(false);
    }

    @Override
    public void hideView() {
        // The talker show comes back as soon as the board closes, even if the combo ring keeps the
        // view itself on screen.
        updateTalkWaquShow(true);
        // canRemoved always hides the board layout, but the view is torn down only when no combo
        // is running. Otherwise comboEnd finishes the hide when the countdown ends.
        if (canRemoved()) {
            showCombo(false);
            super.hideView();
        }
    }

    /**
     * Called when the countdown reaches its maximum. The whole view is hidden only if the board
     * has not been reopened during the combo.
     */
    public void comboEnd() {
        showCombo(false);
        if (mGiftBoardViewLayout.getVisibility() != VISIBLE) {
            super.hideView();
        }
    }

    /**
     * This has a side effect: the board layout is hidden before the answer is given. The answer is
     * true only when the combo ring is also hidden.
     */
    @Override
    public boolean canRemoved() {
        if (this.mGiftBoardViewLayout.getVisibility() == VISIBLE) {
            this.mGiftBoardViewLayout.setVisibility(GONE);
        }
        return mComboLayout.getVisibility() != VISIBLE;
    }

    public boolean isGiftBoarShowing() {
        return mGiftBoardViewLayout.getVisibility() == VISIBLE;
    }

    private void updateTalkWaquShow(boolean show) {
        if (show) {
            ImExtUserInfo extUserInfo = LiveMediaUtil.getInstance().getCurPlayVoiceInfo();
            if (extUserInfo != null) {
                mAvLiveActivity.getWaquShowHelper().showTalkerWaqushow(extUserInfo);
            }
            LogUtil.d("--------11111 礼物面板 展示蛙趣秀");
        } else {
            LogUtil.d("--------11111 礼物面板 隐藏蛙趣秀");
            mAvLiveActivity.getWaquShowHelper().hideTalkerWaqushow();
        }
    }

    /**
     * On back, an open board is closed first. The view reports that it can be removed unless the
     * combo ring is still counting down, in which case the ring stays. With the board closed, the
     * base class decides.
     */
    @Override
    public boolean canBack() {
        boolean isRemove = true;
        if (mGiftBoardViewLayout.getVisibility() == VISIBLE) {
            mGiftBoardViewLayout.setVisibility(GONE);
            updateTalkWaquShow(true);
            if (mComboLayout.getVisibility() == VISIBLE) {
                isRemove = false;
            }
        } else {
            isRemove = super.canBack();
        }
        return isRemove;
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // Empties the three lookup maps and removes the children of the scroll view and the title
        // strip. mGiftFragments is left as it is, so loadData fetches again only if that list is
        // empty.
        if (mIndexTabCache != null) {
            mIndexTabCache.clear();
        }
        if (mTabIndexCache != null) {
            mTabIndexCache.clear();
        }
        if (tabFragmentCache != null) {
            tabFragmentCache.clear();
        }
        if (mTabScrollView != null) {
            mTabScrollView.removeAllViews();
        }
        if (mPagerTabListView != null) {
            mPagerTabListView.removeAllViews();
        }
    }

    /**
     * Fetches the full gift list only when no page fragments exist yet, so repeated calls do not
     * send repeated requests.
     */
    public void loadData() {
        if (CommonUtil.isEmpty(mGiftFragments)) {
            loadGiftData();
        }
    }

    /**
     * Users that are not sid users show their own payWadiamond. Everyone else shows the guest
     * balance, or 0 when there is no guest info.
     */
    public void updateWaDiamondData() {
        if (mUserInfo != null && !mUserInfo.isSidUser()) {
            mBalanceDiamondTv.setText(String.format("%1$s 蛙钻", mUserInfo.payWadiamond));
        } else {
            GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
            if (guestInfo != null) {
                mBalanceDiamondTv.setText(String.format("%1$s 蛙钻", guestInfo.wadiamond));
            } else {
                mBalanceDiamondTv.setText("0 蛙钻");
            }
        }
    }

    /**
     * Makes the ticket strip visible and gives it the tickets from the gift list response.
     */
    public void updateGiftTicketList(List<GiftTicket> giftTicketList) {
        if (mLiveGiftTicketView != null) {
            mLiveGiftTicketView.setVisibility(VISIBLE);
            mLiveGiftTicketView.fillGiftTicketList(giftTicketList);
        }
    }

    /**
     * The new-items dot stays hidden whenever the backpack button is selected, whatever show says.
     */
    public void updateBackpackTip(boolean show) {
        if (mBackPackTipView != null) {
            if (mBackPackBtn.isSelected()) {
                mBackPackTipView.setVisibility(GONE);
            } else {
                mBackPackTipView.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // mRefreshLayout is shown only after a failed or empty load, so a tap on it retries the
        // full list.
        if (v == mRefreshLayout) {
            loadGiftData();
        } else if (v == mGiftBoardViewLayout) {
            // A tap on the board layout closes the panel the same way hideView does elsewhere.
            hideView();
        } else if (v == mRechargeLayout) {
            // The pay screen opens only when LiveUtil.canBuy returns false. The refer passed on
            // gets the "_gift" suffix, and the request code is 138.
            if (!LiveUtil.canBuy(mAvLiveActivity, 0, mRefer, mAvLiveActivity.getLive(),
                    mAvLiveActivity.getString(R.string.login_tip_recharge_wadiamond), "recharge_wd", "live_inside", "wadiamond")) {
                PayActivity.invoke(mAvLiveActivity, "wadiamond", mRefer + "_gift", 138);
            }
        } else if (v == mDonateDiamondBtn) {
            // The donate button checks in this order: canBuy is false, the activity is still
            // alive, a gift and a quantity are chosen, and canDonate is true. Only then are stock
            // or balance checked.
            if (!LiveUtil.canBuy(mAvLiveActivity, 0, mRefer, mAvLiveActivity.getLive(),
                    mAvLiveActivity.getString(R.string.login_tip_send_gift), "send_wd", "live_inside", "wadiamond")) {
                if (!mAvLiveActivity.isFinishing()) {
                    if (mLiveGift == null || mLiveSubGift == null) {
                        CommonUtil.showToast("请选择礼物!");
                    } else {
                        if (!mAvLiveActivity.canDonate()) {
                            CommonUtil.showToast("正在同步您的星探蛙钻,请稍候再送礼物!");
                        } else {
                            // Backpack gifts are limited by the count held. For example, with 3 in
                            // stock and a quantity of 10 chosen, this shows a toast and sends
                            // nothing.
                            if (mIsBackpackGift) {
                                if (mLiveSubGift.num > mLiveGift.num) {
                                    CommonUtil.showToast("礼物库存数量不足");
                                    return;
                                }
                            } else {
                                // The price is the unit price times the quantity, less any ticket.
                                // For example, 10 × 66 = 660, and a 100 ticket brings it to 560.
                                // With a balance of 500, this opens recharge instead of sending.
                                int oriGiftPrice = mLiveGift.wadiamond * mLiveSubGift.num;
                                int saleGiftPrice = oriGiftPrice - (mGiftTicket != null ? mGiftTicket.wadiamond : 0);
                                if (saleGiftPrice > mUserInfo.payWadiamond) {
                                    rechargeWaDiamond();
                                    return;
                                }
                            }
                            // A new seq starts only from the donate button. Later taps on the
                            // combo ring reuse it, so all donations of one combo share that seq.
                            if (mLiveSubGift.isCombo()) {
                                mSeq = System.currentTimeMillis();
                            }
                            startDonateWaDiamond(mLiveSubGift.isCombo(), mIsBackpackGift);
                        }
                    }
                }
            }
        } else if (v == mComboLayout) {
            // A tap on the combo ring repeats the current gift. It needs a selection and a live
            // activity, but it skips canBuy and canDonate.
            if (mLiveGift == null || mLiveSubGift == null || mAvLiveActivity.isFinishing()) {
                return;
            }

            if (mIsBackpackGift) {
                if (mLiveSubGift.num > mLiveGift.num) {
                    CommonUtil.showToast("礼物库存数量不足");
                    return;
                }
            } else if (mLiveGift.wadiamond * mLiveSubGift.num > mUserInfo.payWadiamond) {
                rechargeWaDiamond();
                return;
            }
            startDonateWaDiamond(mLiveSubGift.isCombo(), mIsBackpackGift);
        } else if (v == mMoreGiftTv) {
            // The quantity picker works on the current gift, so it needs a gift to be chosen
            // first.
            if (mLiveGift == null) {
                CommonUtil.showToast("请选择礼物!");
            } else {
                if (mMoreGiftView == null) {
                    mMoreGiftView = new LiveMoreGiftView(mAvLiveActivity);
                    mMoreGiftView.setOnSelectGiftListener(this);
                }
                mMoreGiftView.showSubGiftList(mLiveGift);
            }
        } else if (v == mBackPackBtn) {
            // This jumps to the first page of the pack tab. The page change then reaches
            // updateSelectTab through onPageSelected, and that reloads the backpack. Nothing
            // happens when the button is already selected.
            if (!mBackPackBtn.isSelected()) {
                int position = getTabIndexByTabId("pack");
                mViewPager.setCurrentItem(position, false);
            }
        } else if (v == mChangeClothesTv) {
            if (!LiveUtil.canBuy(mAvLiveActivity, 0, mRefer,
                    mAvLiveActivity.getLive(), "登陆即可换装", "op", "live_inside", "wadiamond")) {
                // The shop opens only when the hall fragment has a skin URL. That URL is passed on
                // unchanged together with the "waqu_show_shop" key.
                if (StringUtil.isNotNull(mAvLiveActivity.getLiveHallFragment().mWaquShowSkinUrl)) {
                    mAvLiveActivity.getLiveGameHelper().showGameView("waqu_show_shop", mAvLiveActivity.getLiveHallFragment().mWaquShowSkinUrl);
                }
            }
        }
    }

    /**
     * The result is an empty string when no live is set, so request parameters never get a null
     * lsid.
     */
    public String getLiveLsid() {
        return mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid;
    }

    /**
     * 连击显隐操作
     *
     * @param showCombo true 显示连击，false 隐藏连击
     */
    public void showCombo(boolean showCombo) {
        if (showCombo) {
            mComboLayout.setVisibility(VISIBLE);
        } else {
            // When a combo is open, the server is told that it ended, using the id of the gift
            // chosen now. After that, the counter, the seq and the button lock are all reset, so
            // every hide starts the next tap from a clean state.
            if (mSeq != 0) {
                sendComTimeEndEvent(mSeq, mLiveGift.giftId);
            }
            mComboLayout.setVisibility(GONE);
            mComboCount = 0;
            mSeq = 0;
            handler.sendEmptyMessage(UNLOCK_COMBO_BTN);
        }
    }

    /**
     * 开始送礼
     *
     * @param isCombo true 连击，false 单击
     */
    private void startDonateWaDiamond(boolean isCombo, boolean isBackpackGift) {
        // A single donation sends one request with comboTime 0. In the combo branch, a tap that
        // arrives while the lock is held returns at once, before showCombo and the wqxiu check.
        if (!isCombo) {
            donateDiamond(mLiveGift, mLiveSubGift, mGiftTicket, null,
                    mLiveSubGift.num * mLiveGift.wadiamond, 0, isBackpackGift);
        } else {
            if (!mLockComboBtn) {
                mComboCount++;
                mLockComboBtn = true;
                // The order matters: reset the ring, drop any tick still pending, start one fresh
                // tick chain, and release the lock 500 ms later. Taps within those 500 ms are
                // dropped.
                handler.sendEmptyMessage(RESTART_COUNT_DOWN);
                handler.removeMessages(START_COUNT_DOWN);
                handler.sendEmptyMessage(START_COUNT_DOWN);
                handler.sendEmptyMessageDelayed(UNLOCK_COMBO_BTN, 500);
                // comboTime is the running count: the first tap of a combo sends 1, the second
                // sends 2, and so on.
                donateDiamond(mLiveGift, mLiveSubGift, mGiftTicket, null, mLiveSubGift.num * mLiveGift.wadiamond, mComboCount, isBackpackGift);
                // During a combo only the ring stays visible. The board is hidden, the talker show
                // comes back, and the pose switches to "lie".
                mGiftBoardViewLayout.setVisibility(GONE);
                updateTalkWaquShow(true);
                mAvLiveActivity.getWaquShowHelper().showDefaultWaquXiu("lie");
            } else {
                return;
            }
        }

        // Shows the ring for combo gifts. For single gifts, showCombo(false) also ends any combo
        // that was still open.
        showCombo(isCombo);

        // Gifts of the wqxiu_single and wqxiu_anchor types close the view after they are sent.
        // hideView keeps the view if the combo ring is showing.
        if ("wqxiu_single".equals(mLiveGift.imType) || "wqxiu_anchor".equals
                (mLiveGift.imType)) {
            hideView();
        }
    }

    /**
     * 送蛙趣秀
     *
     * @param liveGift      礼物对象
     * @param giftTicket    礼物券
     * @param anchor        主播
     * @param isBackpackGift 是否为礼物库礼物
     */
    public void donateWaquXiu(LiveGift liveGift, GiftTicket giftTicket, Anchor anchor, boolean
            isBackpackGift) {
        // Builds a one-unit sub gift and sends it through donateDiamond with comboTime 0, naming
        // anchor as the receiver.
        LiveSubGift subGift = new LiveSubGift();
        subGift.num = 1;
        donateDiamond(liveGift, subGift, giftTicket, anchor, liveGift.wadiamond + liveGift.num, 0,
                isBackpackGift);
    }

    /**
     * 赠送礼物
     * @param liveGift      礼物对象
     * @param liveSubGift   子礼物对象(包含赠送数量)
     * @param giftTicket    礼物券
     * @param anchor        接受礼物的主播，可为 null
     * @param waDiamond     礼物本身的价值（蛙钻）
     * @param comboTime     连击次数
     * @param isBackpackGift 是否为礼物库礼物
     */
    private void donateDiamond(final LiveGift liveGift, final LiveSubGift liveSubGift,
                               final GiftTicket giftTicket, final Anchor anchor, final int waDiamond, final int comboTime,
                               final boolean isBackpackGift) {
        // The balance changes before the request is sent, and waDiamondCallback reverses the same
        // amount on failure. For example, a balance of 1000, a price of 300 and a ticket of 50
        // give 1000 + 50 - 300 = 750.
        if (!isBackpackGift) { // 非 库礼物送礼
            if (giftTicket != null) {
                mUserInfo.payWadiamond = mUserInfo.payWadiamond + giftTicket.wadiamond - waDiamond;
            } else {
                mUserInfo.payWadiamond = mUserInfo.payWadiamond - waDiamond;
            }
            updateWaDiamondData();
            // The ticket view returns the ticket to use next, and that becomes mGiftTicket. The
            // combo flag comes from the mLiveSubGift field, not from the liveSubGift parameter.
            if (mLiveGiftTicketView != null && giftTicket != null) {
                boolean isCombo = mLiveSubGift != null && mLiveSubGift.isCombo();
                mGiftTicket = mLiveGiftTicketView.consumeGiftTicket(isCombo, liveGift, giftTicket);
            }
        }

        // Gifts of the "ar" type close the view at once; a toast after success confirms them.
        if ("ar".equals(liveGift.imType)) {
            hideView();
        }

        // The request is fire-and-forget. Its callbacks capture the method's final parameters, so
        // a later change of selection does not change what gets rolled back.
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().DONATE_WADIAMOND;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("lsid", getLiveLsid());
                params.put("comboTime", String.valueOf(comboTime));
                params.put("type", liveGift.giftId);
                params.put("num", String.valueOf(liveSubGift.num));
                // seq is read from the field when the params are built, so it is not captured with
                // the other values.
                params.put("seq", String.valueOf(mSeq));
                params.put("consumeType", isBackpackGift ? "pack" : "");// pack表示礼物库礼物
                params.put("tabId", liveGift.tabId); // 礼物lab页id
                if (anchor != null && StringUtil.isNotNull(anchor.uid)) {
                    params.put("targetUid", anchor.uid);
                }
                if (giftTicket != null) {
                    params.put("ticketWadiamond", String.valueOf(giftTicket.wadiamond)); // 使用的礼物券蛙钻值
                }
                return params;
            }

            @Override
            protected int getTimeOutMs() {
                // A 20 second timeout with retries turned off, so a timed-out donation is reported
                // as failed instead of being posted again.
                return 20 * 1000;
            }

            @Override
            protected boolean needRetry() {
                return false;
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                // Authorization failures and network errors both roll back the balance and the
                // ticket, with the same retry message.
                waDiamondCallback(isBackpackGift, liveSubGift.isCombo(), waDiamond,
                        giftTicket,"送礼物失败!请重试");
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                waDiamondCallback(isBackpackGift, liveSubGift.isCombo(), waDiamond,
                        giftTicket,"送礼物失败!请重试");
            }

            @Override
            protected void onSuccess(ResultInfoContent resultInfo) {
                // On success the backpack count is updated first. Then the returned message goes
                // to one display path: left-side gifts animate at once, and rain gifts are queued
                // as well; full-screen gifts and waqu-show gifts are only queued.
                if (resultInfo != null && resultInfo.success) {
                    refreshBackpackData();
                    if (resultInfo.imMsg != null) {
                        if (resultInfo.imMsg.isLeftInGift()) {
                            mAvLiveActivity.startGiftAnimate(resultInfo.imMsg);
                            if (resultInfo.imMsg.isRain) {
                                RoomGiftsManager.getInstance().addGift2Queue(
                                        resultInfo.imMsg);
                            }

                        } else if (resultInfo.imMsg.isFullScreenGift()) {
                            RoomGiftsManager.getInstance()
                                    .addFullScreenGift2Queue(resultInfo.imMsg);
                        } else if (resultInfo.imMsg.isWaquXiu()) {
                            RoomGiftsManager.getInstance().addGift2Queue(resultInfo.imMsg);
                        }
                    }
                    if ("ar".equals(liveGift.imType)) {
                        CommonUtil.showToast("赠送成功,期待主播变身吧");
                    }
                    // The analytics num is waDiamond, which is the full price before any ticket.
                    Analytics.getInstance().event("donate_wz", "refer:" + mRefer,
                            "source:" + mAvLiveActivity.getSourceRefer(),
                            "num:" + waDiamond, "lsid:" + getLiveLsid());
                } else {
                    // The server's own msg replaces the generic text whenever a result body came
                    // back.
                    String msg = "送礼物失败!请重试";
                    if (resultInfo != null) {
                        msg = resultInfo.msg;
                    }
                    waDiamondCallback(isBackpackGift, liveSubGift.isCombo(), waDiamond,
                            giftTicket, msg);
                }
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    private void waDiamondCallback(boolean isBackpackGift, boolean isCombo, int waDiamond,
                                   GiftTicket giftTicket, String msg) {
        // Applies the exact reverse of donateDiamond's change. For example, with a price of 300
        // and a ticket of 50, 250 goes back to the balance, and the ticket is handed back to the
        // ticket view.
        if (!isBackpackGift) { // 非 库礼物送礼
            if (giftTicket != null) {
                mUserInfo.payWadiamond = mUserInfo.payWadiamond + waDiamond - giftTicket.wadiamond;
            } else {
                mUserInfo.payWadiamond = mUserInfo.payWadiamond + waDiamond;
            }
            updateWaDiamondData();
            if (mLiveGiftTicketView != null && giftTicket != null) {
                mLiveGiftTicketView.callbackGiftTicket(false, isCombo, mLiveGift, giftTicket);
            }
        }
        CommonUtil.showToast(msg);
    }

    /**
     * 送礼物后，更新礼物列表
     */
    private void refreshBackpackData() {
        // Only backpack donations change stock. The count is lowered locally by the amount sent,
        // using the selection at the time the response arrives.
        if (mIsBackpackGift && mLiveGift != null && mLiveSubGift != null) {
            mLiveGift.num -= mLiveSubGift.num;
            // Stock has run out. For example, with 5 held and 5 sent, the count is 0. The pager
            // moves to the pack tab, the backpack reloads with this gift filtered out, and the
            // selection is cleared.
            if (mLiveGift.num <= 0) {
                int position = getTabIndexByTabId("pack");
                mViewPager.setCurrentItem(position, false);
                loadBackpackData(mLiveGift);
                updateSubGift(null);
            } else {
                // Stock remains, so each backpack page gets the new count in place, with no
                // reload.
                for (LivePageGiftFragment fragment : mGiftFragments) {
                    if ("pack".equals(fragment.getTabId())) {
                        fragment.updateBackpackGift(mLiveGift);
                    }
                }
            }
        }
    }

    /**
     * 连续礼物连击时间到,记录
     */
    private void sendComTimeEndEvent(final long seq, final String type) {
        // A GET that reports the end of a combo by lsid, gift type and seq. No result callbacks
        // are overridden here.
        new SimpleGsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                pb.append("lsid", getLiveLsid());
                pb.append("type", type);
                pb.append("seq", seq);

                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance()
                        .END_GIFT_COMBO);
            }

        }.start(ResultInfoContent.class);
    }

    /**
     * 获取蛙钻礼物列表
     */
    private void loadGiftData() {
        // Loads the full list, packOnly 0, covering all tabs plus the backpack and tickets. This
        // is the only request that sets mLiveGiftContent.
        new GsonRequestWrapper<LiveGiftContent>() {

            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                pb.append("lsid", getLiveLsid());
                pb.append("packOnly", "0");
                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI
                        .getInstance().LIST_WADIAMOND_GIFT);
            }

            // The spinner shows while the request runs, and either failure callback swaps it for
            // the retry button.
            @Override
            protected void onPreExecute() {
                showRefresh(true);
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                showRefresh(false);
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                showRefresh(false);
            }

            @Override
            protected void onSuccess(LiveGiftContent data) {
                // A response with no tabs counts as a failure and shows the retry button.
                if (data != null && !CommonUtil.isEmpty(data.typeList)) {
                    mLiveGiftContent = data;

                    mBackpackTab = mLiveGiftContent.pack;
                    // A non-null product list lets fillTabGiftList pad the backpack to a full
                    // page, so an empty backpack still gets one page of placeholders.
                    if (mBackpackTab.productList == null) {
                        mBackpackTab.productList = new ArrayList<>();
                    }
                    mRefreshLayout.setVisibility(GONE);
                    initViewPagerViews(0);

                    // Applies a tab request made by showView before the data had arrived.
                    if (StringUtil.isNotNull(mTabType) && !"default".equals
                            (mTabType)) {
                        int position = getTabIndexByTabId(mTabType);
                        mViewPager.setCurrentItem(position, false);
                    }
                    updateBackpackTip(mLiveGiftContent.isPackNew);
                    updateGiftTicketList(data.tickets);
                } else {
                    showRefresh(false);
                }
            }
        }.start(LiveGiftContent.class);
    }

    /**
     * Rebuilds everything derived from mLiveGiftContent: the fragments, the adapter contents, the
     * tab titles and the dots. position is the pager page to show afterwards.
     */
    private void initViewPagerViews(int position) {
        mGiftFragments = fillTabGiftList();
        mViewPager.setAdapter(pagerAdapter);
        // The adapter object is shared, so it must be notified after mGiftFragments has been
        // replaced.
        pagerAdapter.notifyDataSetChanged();
        mPagerTabAdapter.setList(getTabTitle());
        mPagerTabListView.setAdapter(mPagerTabAdapter);

        // The first dots are built for the first tab in typeList. updateIndicator and
        // setCurrentTab get position as it is. When the page changes, onPageSelected runs
        // updateSelectTab, which recomputes both for the real tab.
        GiftTab giftTab = mLiveGiftContent.typeList.get(0);

        fillPoint(giftTab.tabId);
        updateIndicator(position);
        setCurrentTab(position);

        mViewPager.setCurrentItem(position, false);
        // The page listener is set after the initial jump, so the first build does not run
        // updateSelectTab.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateSelectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 更新当前选中的礼物tab
     */
    private void updateSelectTab(int position) {
        // Scans the page-to-tab map for this position. The tabId stays "" when no page matches.
        Iterator<Map.Entry<Integer, String>> it = mIndexTabCache.entrySet().iterator();
        String fragmentTabId = "";
        while (it.hasNext()) {
            Map.Entry<Integer, String> item = it.next();
            if (item.getKey().intValue() == position) {
                fragmentTabId = item.getValue();
                break;
            }
        }
        // Defaults for ordinary tabs: the quantity button is shown and the shop button is hidden.
        mMoreGiftTv.setVisibility(VISIBLE);
        mChangeClothesTv.setVisibility(GONE);
        // Entering the pack tab from another tab shows a loading view and reloads the backpack.
        // Moving between pack pages does not reload, because the button is already selected.
        if ("pack".equals(fragmentTabId)) {
            mIsBackpackGift = true;
            if (!mBackPackBtn.isSelected()) {
                LivePageGiftFragment fragment = getBackpackFragment(mViewPager.getCurrentItem());
                if (fragment != null) {
                    fragment.showLoading();
                }
                loadBackpackData(null);
            }
            mBackPackBtn.setSelected(true);
        } else {
            // The "xiu" tab swaps the quantity button for the change-clothes button.
            if ("xiu".equals(fragmentTabId)) {
                mChangeClothesTv.setVisibility(VISIBLE);
                mMoreGiftTv.setVisibility(GONE);
            }
            mBackPackBtn.setSelected(false);
        }
        // The tab's position in typeList drives the title highlight. Unboxing here needs
        // fragmentTabId to be a key of mTabIndexCache.
        int currentIndex = mTabIndexCache.get(fragmentTabId);

        setCurrentTab(currentIndex);
        fillPoint(fragmentTabId);
        // The dot to light is the page's index within its own tab. For example, if a tab owns
        // pages 4 to 6, position 5 gives index 1, which is the second dot.
        ArrayList<LivePageGiftFragment> fragments = tabFragmentCache.get(fragmentTabId);
        int tempIndex = fragments.indexOf(mGiftFragments.get(position));
        updateIndicator(tempIndex);
    }

    /**
     * The scroll Runnable still waiting to run. Only the latest one is kept, so quick tab changes
     * scroll once.
     */
    private Runnable mTabSelector;

    /**
     * Marks only the child at this index as selected. A negative index clears every selection and
     * skips the scroll.
     */
    private void setCurrentTab(int postion) {
        for (int i = 0; i < mPagerTabListView.getChildCount(); i++) {
            View tempView = mPagerTabListView.getChildAt(i);
            if (i == postion) {
                tempView.setSelected(true);
            } else {
                tempView.setSelected(false);
            }
        }
        if (postion >= 0) {
            animateToTab(postion);
        }
    }

    /**
     * The scroll is posted so it runs after layout has given the tab its real position.
     */
    private void animateToTab(final int position) {
        final View tabView = mPagerTabListView.getChildAt(position);
        if (tabView != null) {
            if (mTabSelector != null) {
                removeCallbacks(mTabSelector);
            }
            mTabSelector = () -> {
                // This centres the tab within this view's width. For example, with the tab's left
                // edge at 400, a tab width of 100 and a view width of 600, the scroll goes to 400
                // - (600 - 100) / 2 = 150.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                mTabScrollView.smoothScrollTo(scrollPos, 0);
                mTabSelector = null;
            };
            post(mTabSelector);
        }
    }

    /**
     * Adds one dot per page, but only when the tab has two or more pages; a one-page tab shows no
     * dots. The tabId must be a key of tabFragmentCache.
     */
    private void fillPoint(String fragmentTabId) {
        mIndicatorLayout.removeAllViews();
        List<LivePageGiftFragment> fragments = tabFragmentCache.get(fragmentTabId);
        if (fragments.size() > 1) {
            for (int i = 0; i < fragments.size(); i++) {
                addPoint();
            }
        }
    }

    /**
     * 填充显示的礼物数据
     */
    private List<LivePageGiftFragment> fillTabGiftList() {
        // Needs mLiveGiftContent and returns null without it, so callers must have a loaded list.
        if (mLiveGiftContent != null) {
            if (mBackpackTab != null) {
                // The backpack tab is appended on every call. loadBackpackData removes the old one
                // first, so the tab appears only once.
                mLiveGiftContent.typeList.add(mBackpackTab);
            }
            if (!CommonUtil.isEmpty(mLiveGiftContent.typeList)) {
                // All three maps are rebuilt from scratch so that they match the new fragment
                // list.
                mIndexTabCache.clear();
                tabFragmentCache.clear();
                mTabIndexCache.clear();
                List<LivePageGiftFragment> fragments = new ArrayList<>();
                for (int i = 0; i < mLiveGiftContent.typeList.size(); i++) {
                    GiftTab tab = mLiveGiftContent.typeList.get(i);
                    mTabIndexCache.put(tab.tabId, i);
                    if (tab.productList != null) {
                        int itemNum = tab.productList.size();
                        // Pads each tab to a whole number of pages of eight with placeholder
                        // gifts. For example, 13 gifts leave 13 % 8 = 5, so 3 placeholders are
                        // added, giving 16 gifts and 2 pages. An empty list gets 8 placeholders,
                        // while exactly 8 gifts get none.
                        int lastPageItemNum = itemNum % 8;
                        if (lastPageItemNum != 0 || CommonUtil.isEmpty(tab.productList)) {
                            lastPageItemNum = 8 - lastPageItemNum;
                            for (int j = 0; j < lastPageItemNum; j++) {
                                LiveGift liveGift = getEmptyLiveGift();
                                tab.productList.add(liveGift);
                            }
                        }

                        // Each key is the map's current size, so page keys keep counting up across
                        // tabs and match the indexes in fragments.
                        for (int j = 0; j < tab.productList.size() / 8; j++) {
                            mIndexTabCache.put(mIndexTabCache.size(), tab.tabId);
                        }

                        ArrayList<LivePageGiftFragment> pageFragments = new ArrayList<>();
                        int pageNum = tab.productList.size() / 8;
                        for (int j = 0; j < pageNum; j++) {
                            ArrayList<LiveGift> tempGifts = new ArrayList<>();
                            // Each page gets its own copy of eight gifts, sliced from the padded
                            // list.
                            tempGifts.addAll(tab.productList.subList(j * 8, j * 8 + 8));
                            LivePageGiftFragment pageFragment = LivePageGiftFragment.getInstance(tempGifts, tab.tabId);
                            // A tap on a gift in one page clears the selection in every other
                            // page, so only one gift is highlighted across the whole pager.
                            pageFragment.setOnGiftClickListener((fragment, liveGift, isBackpackGift) -> {
                                mIsBackpackGift = isBackpackGift;
                                for (LivePageGiftFragment otherFragment : mGiftFragments) {
                                    if (otherFragment != fragment) {
                                        otherFragment.clearSelectGift();
                                    }
                                }
                                // Stamps and double xiu gifts open their own flows through
                                // updateSubGift and never stay selected on the board.
                                if (liveGift != null && (liveGift.isStamp() || "wqxiu_double".equals(liveGift.imType))) {
                                    fragment.clearSelectGift();
                                }
                                updateSubGift(liveGift);
                                // A null gift means the selection was removed, so the ticket strip
                                // goes back to its default state.
                                if (liveGift == null && mLiveGiftTicketView != null) {
                                    mLiveGiftTicketView.resetGiftTickerStatus();
                                }
                            });
                            // A page can ask for a fresh backpack; the list is reloaded with
                            // nothing filtered out.
                            pageFragment.setOnRefreshBackpackListener(() -> loadBackpackData(null));
                            fragments.add(pageFragment);
                            pageFragments.add(pageFragment);
                        }

                        tabFragmentCache.put(tab.tabId, pageFragments);
                    }
                }
                return fragments;
            }
        }
        // Returned when there is no content or typeList is empty. FragmentPagerAdapter then
        // reports 0 pages.
        return null;
    }

    /**
     * A placeholder used only to fill partial pages. Its id is "empty_gift" and its maxNum is 0.
     */
    public LiveGift getEmptyLiveGift() {
        LiveGift liveGift = new LiveGift();
        liveGift.giftId = "empty_gift";
        liveGift.maxNum = 0;
        return liveGift;
    }

    /**
     * 得到不包含背包的Tab标题
     */
    private List<GiftTab> getTabTitle() {
        // Keeps the order of typeList and drops the "pack" tab, which is opened through the
        // backpack button instead.
        List<GiftTab> tempList = new ArrayList<>();
        for (GiftTab tab : mLiveGiftContent.typeList) {
            if (!"pack".equals(tab.tabId)) {
                tempList.add(tab);
            }
        }
        return tempList;
    }

    /**
     * Each dot is an ImageView with 8 px margins on the left and right; updateIndicator later
     * marks one of them as enabled.
     */
    public void addPoint() {
        ImageView imageView = new ImageView(mAvLiveActivity);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParams.setMargins(8, 0, 8, 0);
        imageView.setLayoutParams(mParams);
        imageView.setBackgroundResource(R.drawable.bg_cicle_indicator);
        mIndicatorLayout.addView(imageView);
    }

    public void updateIndicator(int currentIndicator) {
        // A negative index leaves the dots unchanged. An index past the last dot disables them
        // all. For example, with 3 dots, index 1 enables only the middle one.
        if (currentIndicator >= 0) {
            for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
                View imageView = mIndicatorLayout.getChildAt(i);
                if (i == currentIndicator) {
                    imageView.setEnabled(true);
                } else {
                    imageView.setEnabled(false);
                }
            }
        }
    }

    /**
     * Asks the ticket strip for a usable ticket, taking into account the backpack flag, combo mode
     * and gift. Returns null with no gift or no strip.
     */
    private GiftTicket getGiftTicket(boolean isCombo, LiveGift liveGift) {
        if (liveGift != null && mLiveGiftTicketView != null) {
            return mLiveGiftTicketView.getAvailableTicket(mIsBackpackGift, isCombo, liveGift);
        }
        return null;
    }

    public void updateSubGift(LiveGift liveGift) {
        // Any change of gift first closes the combo ring, which also ends an open combo on the
        // server.
        showCombo(false);
        // Stamps and double xiu gifts start their flows at once. Both flows end in resetGift, so
        // neither becomes the board's selection.
        if (liveGift != null && liveGift.isStamp()) {
            mGiftTicket = getGiftTicket(false, liveGift);
            donateStamp(liveGift);
        } else if (liveGift != null && "wqxiu_double".equals(liveGift.imType)) {
            mGiftTicket = getGiftTicket(false, liveGift);
            donateDoubleXiu(liveGift, mGiftTicket);
        } else {
            // A null gift clears the selection and empties the quantity label.
            mLiveGift = liveGift;
            if (mLiveGift == null) {
                mLiveSubGift = null;
                updateGiftNum(0, false);
            } else {
                // Keeps the quantity now shown if the new gift offers it. For example, if the
                // label shows 10 and the gift offers 1, 10 and 66, the 10 option is kept. An empty
                // label counts as 1.
                LiveSubGift tempSubGift = getSameNumSubGiftByCurrentNum(liveGift);
                if (tempSubGift == null) {
                    // Otherwise the largest option is used, and the quantity button is enabled
                    // only if that option is above one.
                    mLiveSubGift = mLiveGift.getMaxLiveSubGift();
                    updateGiftNum(mLiveSubGift.num, mLiveSubGift.num > 1);
                } else {
                    mLiveSubGift = tempSubGift;
                    updateGiftNum(mLiveSubGift.num, true);
                }
                if (mLiveSubGift != null) {
                    // The ticket is chosen again for the new gift and for whether its quantity is
                    // a combo.
                    mGiftTicket = getGiftTicket(mLiveSubGift.isCombo(), liveGift);
                }
            }
        }
    }

    /**
     * Continues only when canBuy returns false. Backpack stamps skip the price check. Paid stamps
     * must cost no more than the balance, with no ticket subtracted.
     */
    private void donateStamp(LiveGift liveGift) {
        if (!LiveUtil.canBuy(mAvLiveActivity, 0, mRefer, mAvLiveActivity.getLive(),
                mAvLiveActivity.getString(R.string.login_tip_send_gift), "stamp", "live_inside", "wadiamond")) {
            if (mIsBackpackGift) {
                mAvLiveActivity.getStampViewHelper().showStampView(liveGift, true);
            } else {
                if (liveGift.wadiamond > mUserInfo.payWadiamond) {
                    // With too little balance, recharge opens and the method returns before
                    // hideView and resetGift.
                    rechargeWaDiamond();
                    return;
                } else {
                    mAvLiveActivity.getStampViewHelper().showStampView(liveGift, false);
                }
            }
            hideView();
        }
        // resetGift also runs when canBuy returns true, so the stamp is never left selected.
        resetGift();
    }

    private void donateDoubleXiu(LiveGift liveGift, GiftTicket giftTicket) {
        if (!LiveUtil.canBuy(mAvLiveActivity, 0, mRefer, mAvLiveActivity.getLive(),
                mAvLiveActivity.getString(R.string.login_tip_send_gift), "xiu", "live_inside", "wadiamond")) {
            // Unlike donateStamp, the view is hidden before the price check.
            hideView();
            if (mIsBackpackGift) {
                mAvLiveActivity.getLiveGiftHelper().showChooseMemberView(liveGift, null, true);
            } else {
                // The price here is the unit price less the mGiftTicket field. For example, 500 -
                // 100 = 400 needs a balance of at least 400.
                int saleGiftPrice = liveGift.wadiamond - (mGiftTicket == null ? 0 : mGiftTicket.wadiamond);
                if (saleGiftPrice > mUserInfo.payWadiamond) {
                    rechargeWaDiamond();
                    return;
                } else {
                    // The member chooser gets the ticket passed in; for a backpack gift it gets
                    // null.
                    mAvLiveActivity.getLiveGiftHelper().showChooseMemberView(liveGift, giftTicket, false);
                }
            }
        }
        resetGift();
    }

    /**
     * 重置礼物,子礼物数量
     */
    private void resetGift() {
        // Clears the gift and the quantity together and empties the quantity label, so no
        // half-cleared selection is left.
        mLiveGift = null;
        mLiveSubGift = null;
        updateGiftNum(0, false);
    }

    /**
     * Sets the gift together with a quantity entered elsewhere. The option returned by
     * getOtherNumSubGift has its num overwritten with that quantity. For a gift whose largest
     * option is 1, the quantity is forced to 1 and the button is disabled.
     */
    public void updateGiftNum(LiveGift liveGift, int num) {
        mLiveGift = liveGift;
        mLiveSubGift = mLiveGift.getOtherNumSubGift();
        if (mLiveGift.getMaxLiveSubGift().num == 1) { // 对于只有一种数量，不让点击
            mLiveSubGift.num = 1;
            updateGiftNum(mLiveSubGift.num, false);
        } else {
            mLiveSubGift.num = num;
            updateGiftNum(mLiveSubGift.num, true);
        }
    }

    /**
     * Zero or a negative value shows an empty label. getSameNumSubGiftByCurrentNum later reads an
     * empty label as 1.
     */
    private void updateGiftNum(int num, boolean enabled) {
        if (num <= 0) {
            mMoreGiftTv.setText("");
        } else {
            mMoreGiftTv.setText(String.valueOf(num));
        }
        mMoreGiftTv.setEnabled(enabled);
    }

    /**
     * 根据当前赠送数量获取相同数量的子礼物
     *
     * @param liveGift 礼物对象
     * @return 子礼物对象
     */
    private LiveSubGift getSameNumSubGiftByCurrentNum(LiveGift liveGift) {
        // Returns null when the gift is null or has no options, so the caller falls back to the
        // largest option.
        if (liveGift != null && !CommonUtil.isEmpty(liveGift.gifts)) {
            // The quantity comes from the label text, so this must run before the label is changed
            // for the new gift.
            String numStr = mMoreGiftTv.getText().toString();
            int num = 1;
            if (!StringUtil.isNull(numStr)) {
                num = Integer.valueOf(numStr);
            }
            // Returns the first option whose num equals the label's number, or null when none
            // matches.
            for (LiveSubGift gift : liveGift.gifts) {
                if (gift.num == num) {
                    return gift;
                }
            }
        }
        return null;
    }

    @Override
    public void onGiftSelected(LiveSubGift liveSubGift) {
        // The "more_gift_num" entry closes the panel and opens number input for the current gift.
        // Any other entry becomes the chosen quantity, with the quantity button enabled.
        if ("more_gift_num".equals(liveSubGift.giftId)) {
            hideView();
            mAvLiveActivity.getLiveGiftHelper().showGiftInputNumView(mLiveGift);
        } else {
            mLiveSubGift = liveSubGift;
            updateGiftNum(liveSubGift.num, true);
        }
    }

    private int getTabIndexByTabId(String tabId) {
        int position = 0;
        // ArrayMap keeps entries sorted by key hash, and an Integer's hash is its value, so the
        // first match is the tab's lowest page.
        Iterator<Map.Entry<Integer, String>> it = mIndexTabCache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, String> item = it.next();
            String tempTabId = item.getValue();
            if (tempTabId != null && tempTabId.equals(tabId)) {
                position = item.getKey().intValue();
                break;
            }
        }
        // Returns 0, the first page, when the tab is not found or tabId is null.
        return position;
    }

    /**
     * 单独获取背包数据
     *
     * @param delLiveGift 需要从背包移除的礼物对象,可为 null
     */
    public void loadBackpackData(final LiveGift delLiveGift) {

        // Loads only the backpack (packOnly 1) and rebuilds the whole pager around the new
        // backpack tab, keeping the current page index.
        new GsonRequestWrapper<LiveGiftContent>() {

            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                pb.append("lsid", getLiveLsid());
                pb.append("packOnly", "1");
                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI
                        .getInstance().LIST_WADIAMOND_GIFT);
            }

            // Failures change no UI here; an error only writes its code to the log.
            @Override
            protected void onAuthFailure(int errorCode) {
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                LogUtil.d("----------" + errorCode);
            }

            @Override
            protected void onSuccess(LiveGiftContent data) {
                // The response is ignored once the activity is finishing.
                if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                    if (data == null || data.pack == null || CommonUtil.isEmpty
                            (data.pack.productList)) { // 背包数据为空时，设置背包面板
                        setBackpackEmptyTip();
                    } else {
                        // The old backpack tab must leave typeList before the rebuild, because
                        // fillTabGiftList appends mBackpackTab again.
                        mLiveGiftContent.typeList.remove(mBackpackTab);
                        mBackpackTab = data.pack;
                        // Removes every entry with the used-up gift's id, even if the server still
                        // lists it.
                        if (delLiveGift != null) {
                            Iterator<LiveGift> it = mBackpackTab.productList.iterator();
                            while (it.hasNext()) {
                                LiveGift backpackGift = it.next();
                                if (delLiveGift.giftId.equals(backpackGift.giftId)) {
                                    it.remove();
                                }
                            }
                        }
                        mRefreshLayout.setVisibility(GONE);
                        updateBackpackTip(false);
                        // The rebuild keeps the current page index, and setCurrentItem is called
                        // with it again.
                        initViewPagerViews(mViewPager.getCurrentItem());
                    }
                }
            }

        }.start(LiveGiftContent.class);
    }

    /**
     * Shows the empty view on every backpack page, not just the one on screen.
     */
    private void setBackpackEmptyTip() {
        for (LivePageGiftFragment fragment : mGiftFragments) {
            if ("pack".equals(fragment.getTabId())) {
                fragment.setEmptyView();
            }
        }
    }

    /**
     * A state pager adapter that hands out the fragments already built in mGiftFragments instead
     * of creating new ones.
     */
    public class FragmentPagerAdapter extends FragmentStatePagerAdapter {

        public FragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mGiftFragments.get(position);
        }

        @Override
        public int getCount() {
            // Reports 0 pages until the first load builds the fragment list.
            return mGiftFragments == null ? 0 : mGiftFragments.size();
        }
    }

    /**
     * Binds tab titles from getTabTitle to the strip, without the backpack tab.
     */
    public class PagerTabAdapter extends AbsListAdapter<GiftTab> {

        public PagerTabAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            // A reused item view gets a new click listener each time it is bound, so the listener
            // always points at this tab.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.include_gift_pager_tab, null);
            }
            TextView tabTitleTv = (TextView) convertView.findViewById(R.id.tv_pager_tab);
            final GiftTab giftTab = getList().get(pos);
            tabTitleTv.setText(giftTab.tabName);

            tabTitleTv.setOnClickListener(v -> { // 更新显示
                int position = getTabIndexByTabId(giftTab.tabId);
                // While the backpack button is selected, the current pack page's selection is
                // cleared and the state is updated for the new page right away; then the pager
                // moves there.
                if (mBackPackBtn.isSelected()) {
                    LivePageGiftFragment currentFragment = getBackpackFragment(mViewPager.getCurrentItem());
                    if (currentFragment != null) {
                        mBackPackBtn.setSelected(false);
                        currentFragment.clearSelectGift();
                    }
                    updateSelectTab(position);
                }
                mViewPager.setCurrentItem(position, false);
            });
            return convertView;
        }
    }

    /**
     * Layout constructor with the same view setup and handler as the refer constructor. mRefer is
     * not assigned here.
     */
    public LiveGiftBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_gift_board_view, this);
        mViewPager = (ViewPager) findViewById(R.id.v_gift_view_pager);
        pagerAdapter = new FragmentPagerAdapter(this.mAvLiveActivity.getSupportFragmentManager());
        mTabScrollView = ((HorizontalScrollView) findViewById(R.id.hsv_recom_tab));
        this.mPagerTabListView = ((LinearListView) findViewById(R.id.live_gift_pager_title));
        this.mPagerTabListView.setFooterEnabled(false);
        mPagerTabAdapter = new PagerTabAdapter(getContext());
        mIndicatorLayout = ((LinearLayout) findViewById(R.id.llayout_indicator));
        mGiftBoardViewLayout = ((RelativeLayout) findViewById(R.id.rlayout_git_board_view));
        mRechargeLayout = ((LinearLayout) findViewById(R.id.llayout_recharge_diamond));
        mBalanceDiamondTv = ((TextView) findViewById(R.id.tv_diamond_balance));
        mDonateDiamondBtn = ((TextView) findViewById(R.id.tv_donate_diamond));
        mMoreGiftTv = ((TextView) findViewById(R.id.tv_more_gift));
        mChangeClothesTv = ((TextView) findViewById(R.id.tv_change_clothes));
        mComboLayout = ((RelativeLayout) findViewById(R.id.rlayout_combo));
        mProgressBar = ((CircleProgressBar) findViewById(R.id.cir_progress_bar));
        mComTv = ((TextView) findViewById(R.id.tv_combo));
        mRefreshLayout = ((RelativeLayout) findViewById(R.id.rlayout_refresh));
        mRefreshBtn = ((TextView) findViewById(R.id.tv_load_status_do));
        mRefreshProBar = ((ProgressBar) findViewById(R.id.pb_gift_loading));
        mBackPackTipView = findViewById(R.id.v_backpack_tip);
        mBackPackBtn = ((TextView) findViewById(R.id.tv_my_backpack));
        mLiveGiftTicketView = ((LiveGiftTicketView) findViewById(R.id.v_gift_ticket));

        mBackPackBtn.setOnClickListener(this);
        mGiftBoardViewLayout.setOnClickListener(this);
        mRechargeLayout.setOnClickListener(this);
        mDonateDiamondBtn.setOnClickListener(this);
        mComboLayout.setOnClickListener(this);
        mMoreGiftTv.setOnClickListener(this);
        mChangeClothesTv.setOnClickListener(this);
        mRefreshLayout.setOnClickListener(this);
        mMoreGiftTv.setVisibility(VISIBLE);
        this.mUserInfo = Session.getInstance().getCurUserInfo();

        hideWaquShow(true);

        // Same message protocol as the first constructor's handler: 50 ms ticks, a label step
        // every 20 ticks, and comboEnd at the maximum.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == START_COUNT_DOWN) {
                    int mProgress = LiveGiftBoardView.this.mProgressBar.getProgress();
                    mProgress++;
                    LiveGiftBoardView.this.mProgressBar.setProgress(mProgress);
                    if (mProgress % 20 == 0) {
                        LiveGiftBoardView.this.mComTv.setText(String.format("连击\n%1$s", new Object[]{Integer.valueOf(5 - mProgress / 20)}));
                    }
                    if (mProgress < LiveGiftBoardView.this.mProgressBar.getMaxProgress()) {
                        LiveGiftBoardView.this.handler.sendEmptyMessageDelayed(START_COUNT_DOWN, 50L);
                    } else {
                        LiveGiftBoardView.this.comboEnd();
                    }
                } else if (msg.what == RESTART_COUNT_DOWN) {
                    LiveGiftBoardView.this.mProgressBar.setProgress(0);
                    LiveGiftBoardView.this.mComTv.setText("连击\n5");
                } else if (msg.what == UNLOCK_COMBO_BTN) {
                    LiveGiftBoardView.this.mLockComboBtn = false;
                }
            }
        };
    }

    /**
     * Layout constructor with a default style. It repeats the second constructor's setup and
     * leaves mRefer unassigned.
     */
    @TargetApi(11)
    public LiveGiftBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_gift_board_view, this);
        mViewPager = (ViewPager) findViewById(R.id.v_gift_view_pager);
        pagerAdapter = new FragmentPagerAdapter(this.mAvLiveActivity.getSupportFragmentManager());
        mTabScrollView = ((HorizontalScrollView) findViewById(R.id.hsv_recom_tab));
        mPagerTabListView = ((LinearListView) findViewById(R.id.live_gift_pager_title));
        mPagerTabListView.setFooterEnabled(false);
        mPagerTabAdapter = new PagerTabAdapter(getContext());
        mIndicatorLayout = ((LinearLayout) findViewById(R.id.llayout_indicator));
        mGiftBoardViewLayout = ((RelativeLayout) findViewById(R.id.rlayout_git_board_view));
        mRechargeLayout = ((LinearLayout) findViewById(R.id.llayout_recharge_diamond));
        mBalanceDiamondTv = ((TextView) findViewById(R.id.tv_diamond_balance));
        mDonateDiamondBtn = ((TextView) findViewById(R.id.tv_donate_diamond));
        mMoreGiftTv = ((TextView) findViewById(R.id.tv_more_gift));
        mChangeClothesTv = ((TextView) findViewById(R.id.tv_change_clothes));
        mComboLayout = ((RelativeLayout) findViewById(R.id.rlayout_combo));
        mProgressBar = ((CircleProgressBar) findViewById(R.id.cir_progress_bar));
        mComTv = ((TextView) findViewById(R.id.tv_combo));
        mRefreshLayout = ((RelativeLayout) findViewById(R.id.rlayout_refresh));
        mRefreshBtn = ((TextView) findViewById(R.id.tv_load_status_do));
        mRefreshProBar = ((ProgressBar) findViewById(R.id.pb_gift_loading));
        mBackPackTipView = findViewById(R.id.v_backpack_tip);
        mBackPackBtn = ((TextView) findViewById(R.id.tv_my_backpack));
        mLiveGiftTicketView = ((LiveGiftTicketView) findViewById(R.id.v_gift_ticket));

        mBackPackBtn.setOnClickListener(this);
        mGiftBoardViewLayout.setOnClickListener(this);
        mRechargeLayout.setOnClickListener(this);
        mDonateDiamondBtn.setOnClickListener(this);
        mComboLayout.setOnClickListener(this);
        mMoreGiftTv.setOnClickListener(this);
        mChangeClothesTv.setOnClickListener(this);
        mRefreshLayout.setOnClickListener(this);
        mMoreGiftTv.setVisibility(VISIBLE);
        this.mUserInfo = Session.getInstance().getCurUserInfo();

        hideWaquShow(true);

        // Same countdown and unlock handling as the handlers in the other constructors.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == START_COUNT_DOWN) {
                    int mProgress = LiveGiftBoardView.this.mProgressBar.getProgress();
                    mProgress++;
                    LiveGiftBoardView.this.mProgressBar.setProgress(mProgress);
                    if (mProgress % 20 == 0) {
                        LiveGiftBoardView.this.mComTv.setText(String.format("连击\n%1$s", new Object[]{Integer.valueOf(5 - mProgress / 20)}));
                    }
                    if (mProgress < LiveGiftBoardView.this.mProgressBar.getMaxProgress()) {
                        LiveGiftBoardView.this.handler.sendEmptyMessageDelayed(START_COUNT_DOWN, 50L);
                    } else {
                        LiveGiftBoardView.this.comboEnd();
                    }
                } else if (msg.what == RESTART_COUNT_DOWN) {
                    LiveGiftBoardView.this.mProgressBar.setProgress(0);
                    LiveGiftBoardView.this.mComTv.setText("连击\n5");
                } else if (msg.what == UNLOCK_COMBO_BTN) {
                    LiveGiftBoardView.this.mLockComboBtn = false;
                }
            }
        };
    }
}
