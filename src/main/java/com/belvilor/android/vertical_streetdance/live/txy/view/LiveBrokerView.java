/*
 * A live-room badge that shows the current guardian's avatar and a "热榜" rank label, and opens the
 * guard purchase dialog. setAgent fills it from a Live, setGuard from an IM user payload, and
 * offlineGuard forgets the guardian. Without a guardian picture, a live creator sees the icon
 * hidden and anyone else sees the add placeholder. A tap on the icon opens the guardian's profile
 * when mGuardUid is set; otherwise the BeforeGuard request fetches prices and shows the dialog.
 * setAgent or setGuard must run before any click, since onClick dereferences mLiveActivity, and
 * BeforeGuard also needs the mLive that only setAgent stores.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveBrokerView extends LinearLayout implements View.OnClickListener {
    private ImageView mAgentIcon;

    private TextView mAgentBtn;

    private LinearLayout mAgentView;

    /**
     * Uid of the current guardian, the switch between opening a profile and starting the purchase
     * flow. It is only overwritten when a payload carries a non-empty uid, so a payload without
     * one keeps the previous value; offlineGuard nulls it.
     */
    private String mGuardUid;

    /**
     * Host activity, cast from the BaseActivity given to setAgent or setGuard; the cast throws
     * ClassCastException for any other activity type.
     */
    private AvLiveActivity mLiveActivity;

    /**
     * Set only by setAgent; read by the price request URL, the dialog data and the profile launch.
     */
    private Live mLive;

    /**
     * Created on first use in showGuardDialog and reused afterwards.
     */
    public LiveGuardDialog mLiveGuardDialog;

    /**
     * True from BeforeGuard.onPreExecute until one of its callbacks runs; only the label and
     * layout click path checks it.
     */
    private boolean mLoadingData;

    /**
     * All three constructors inflate the same layout and route every child's clicks to this view's
     * onClick, which tells them apart by identity.
     */
    public LiveBrokerView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_agent_view, this);
        mAgentIcon = (ImageView) findViewById(R.id.cir_agent_view);
        mAgentBtn = (TextView) findViewById(R.id.tv_live_agent);
        mAgentView = (LinearLayout) findViewById(R.id.live_agent_layout);
        mAgentIcon.setOnClickListener(this);
        mAgentBtn.setOnClickListener(this);
        mAgentView.setOnClickListener(this);
    }

    public LiveBrokerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_agent_view, this);
        mAgentIcon = (ImageView) findViewById(R.id.cir_agent_view);
        mAgentBtn = (TextView) findViewById(R.id.tv_live_agent);
        mAgentView = (LinearLayout) findViewById(R.id.live_agent_layout);
        mAgentIcon.setOnClickListener(this);
        mAgentBtn.setOnClickListener(this);
        mAgentView.setOnClickListener(this);
    }

    /**
     * The annotation only silences the API-level lint check for the three-argument super
     * constructor.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveBrokerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_agent_view, this);
        mAgentIcon = (ImageView) findViewById(R.id.cir_agent_view);
        mAgentBtn = (TextView) findViewById(R.id.tv_live_agent);
        mAgentView = (LinearLayout) findViewById(R.id.live_agent_layout);
        mAgentIcon.setOnClickListener(this);
        mAgentBtn.setOnClickListener(this);
        mAgentView.setOnClickListener(this);
    }

    /**
     * Rank 3 gives the label "热榜3", and a rank of 0 or below gives plain "热榜". If the session
     * lookup throws, mUserInfo stays null and the viewer is treated as a non-creator, so the
     * placeholder is loaded.
     */
    public void setAgent(BaseActivity mLiveActivity, Live mLive) {
        this.mLive = mLive;
        this.mLiveActivity = (AvLiveActivity) mLiveActivity;
        UserInfo mUserInfo = null;
        try {
            mUserInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
        if (mLive != null && mLive.guardianship != null) {
            if (StringUtil.isNotNull(mLive.guardianship.uid)) {
                mGuardUid = mLive.guardianship.uid;
            }
            if (mLive.guardianship.rank > 0) {
                mAgentBtn.setText("热榜" + String.valueOf(mLive.guardianship.rank));
            } else {
                mAgentBtn.setText("热榜");
            }
            if (StringUtil.isNotNull(mLive.guardianship.picAddress)) {
                mAgentIcon.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(mLive.guardianship.picAddress, mAgentIcon);
            } else {
                if (mUserInfo != null && mUserInfo.isLiveCreater) {
                    mAgentIcon.setVisibility(View.GONE);
                } else {
                    ImageLoaderUtil.loadImage(R.drawable.ic_add_agent, mAgentIcon);
                }
            }
        } else {
            if (mUserInfo != null && mUserInfo.isLiveCreater) {
                mAgentIcon.setVisibility(View.GONE);
            } else {
                ImageLoaderUtil.loadImage(R.drawable.ic_add_agent, mAgentIcon);
            }
        }
    }

    /**
     * A null payload gets the same fallback as a Live without guardianship. A payload with
     * guardianship but no picture leaves the icon's image and visibility as they were, and one
     * without guardianship changes nothing; mLive is never touched here.
     */
    public void setGuard(BaseActivity mLiveActivity, ImExtUserInfo extUserInfo) {
        this.mLiveActivity = (AvLiveActivity) mLiveActivity;
        UserInfo mUserInfo = null;
        try {
            mUserInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
        if (extUserInfo == null) {
            if (mUserInfo != null && mUserInfo.isLiveCreater) {
                mAgentIcon.setVisibility(View.GONE);
            } else {
                ImageLoaderUtil.loadImage(R.drawable.ic_add_agent, mAgentIcon);
            }
            return;
        }
        if (extUserInfo.guardianship != null) {
            if (StringUtil.isNotNull(extUserInfo.guardianship.uid)) {
                mGuardUid = extUserInfo.guardianship.uid;
            }
            if (extUserInfo.guardianship.rank > 0) {
                mAgentBtn.setText("热榜" + String.valueOf(extUserInfo.guardianship.rank));
            } else {
                mAgentBtn.setText("热榜");
            }
            LogUtil.d("------rank = " + extUserInfo.guardianship.rank);
            if (StringUtil.isNotNull(extUserInfo.guardianship.picAddress)) {
                mAgentIcon.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(extUserInfo.guardianship.picAddress, mAgentIcon);
            }
        }
    }

    /**
     * With the uid cleared, the next icon tap goes to the purchase flow; the label keeps its last
     * rank text.
     */
    public void offlineGuard() {
        mGuardUid = null;
        UserInfo mUserInfo = null;
        try {
            mUserInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            e.printStackTrace();
        }
        if (mUserInfo != null && mUserInfo.isLiveCreater) {
            mAgentIcon.setVisibility(View.GONE);
        } else {
            ImageLoaderUtil.loadImage(R.drawable.ic_add_agent, mAgentIcon);
        }
    }

    @Override
    public void onClick(View v) {
        // The forbidden check runs first and ends every click path when it returns true.
        if (mLiveActivity.isForbidden(true)) {
            return;
        }

        if (v == mAgentIcon) {
            // A true return from LiveUtil.canBuy ends the click before any guard logic runs.
            if (LiveUtil.canBuy(mLiveActivity, 0, mLiveActivity.getRefer(), mLiveActivity.getLive(),
                    mLiveActivity.getString(R.string.login_tip_start_live), "guard", "live_inside", "wadiamond")) {
                return;
            }
            // No known guardian means the tap starts the price request, as a tap on the label
            // does.
            if (!StringUtil.isNotNull(mGuardUid)) {
                new BeforeGuard().start(Request.Method.GET);
            } else {
                UserInfoTask userInfoTask = new UserInfoTask(mLiveActivity, mGuardUid,
                        new UserInfoTask.LiveUserInfoListener() {
                            @Override
                            public void getUserInfoFail() {
                            }

                            @Override
                            public void getUserInfoSuccess(LiveUserInfoContent content) {
                                if (content != null && content.anchor != null) {
                                    // This local shadows the field and is filled only from
                                    // mLive.guardianship. A guardian known only through setGuard
                                    // is therefore passed as "", as is a missing anchor uid or
                                    // lsid.
                                    String mGuardUid = "";
                                    String mLiveAnchorUid = "";
                                    if (mLive != null) {
                                        if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
                                            mGuardUid = mLive.guardianship.uid;
                                        }
                                        if (StringUtil.isNotNull(mLive.uid)) {
                                            mLiveAnchorUid = mLive.uid;
                                        }
                                    }
                                    LivePortraitActivity.invoke(mLiveActivity, content.anchor, mGuardUid,
                                            mLiveAnchorUid, mLive == null ? "" : mLive.lsid,
                                            false,
                                            mLiveActivity.getRefer(),
                                            "chat");
                                }
                            }
                        });
                userInfoTask.start(LiveUserInfoContent.class);
                // The prefs flag is cleared as soon as the lookup starts, whatever its result.
                PrefsUtil.saveCommonBooleanPrefs("flag_first_show_guard", false);
            }
        } else if (v == mAgentView || v == mAgentBtn) {
            if (LiveUtil.canBuy(mLiveActivity, 0, mLiveActivity.getRefer(), mLiveActivity.getLive(),
                    mLiveActivity.getString(R.string.login_tip_start_live), "guard", "live_inside", "wadiamond")) {
                return;
            }
            // Only this path refuses a second request while one is in flight; a tap on the icon
            // does not check the flag.
            if (mLoadingData) {
                CommonUtil.showToast("数据正在加载中...");
                return;
            }

            PrefsUtil.saveCommonBooleanPrefs("flag_first_show_guard", false);
            new BeforeGuard().start(Request.Method.GET);
        }
    }

    /**
     * GET request to GUARD_BEFORE keyed by the live's lsid and anchor uid; its JSON body gives the
     * prices passed to showGuardDialog.
     */
    private class BeforeGuard extends StringRequestWrapper {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingData = true;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            // mLive and mLive.anchor must be non-null here, which holds only after setAgent
            // received a Live with an anchor.
            builder.append("lsid", mLive.lsid);
            builder.append("anchor", mLive.anchor.uid);
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(),
                    WaquAPI.getInstance().GUARD_BEFORE);
        }

        /**
         * Clears the loading flag so the label can retry, then picks the toast by connectivity;
         * onError does the same.
         */
        @Override
        protected void onAuthFailure(int status) {
            mLoadingData = false;

            if (!NetworkUtil.isConnected(mLiveActivity)) {
                CommonUtil.showToast("网络未连接");
            } else {
                CommonUtil.showToast("加载数据失败，请稍后重试");
            }
        }

        @Override
        protected void onError(int status, VolleyError error) {
            mLoadingData = false;

            if (!NetworkUtil.isConnected(mLiveActivity)) {
                CommonUtil.showToast("网络未连接");
            } else {
                CommonUtil.showToast("加载数据失败，请稍后重试");
            }
        }

        @Override
        protected void onSuccess(String content) {
            mLoadingData = false;

            // Both values default to 100. If "bottomPrice" parses but "markup" is missing, getInt
            // throws after the first read, so bottomPrice keeps the parsed value and markup stays
            // 100.
            int bottomPrice = 100;

            int markup = 100;

            try {
                JSONObject jsonObject = new JSONObject(content);
                bottomPrice = jsonObject.getInt("bottomPrice");
                markup = jsonObject.getInt("markup");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // the bottom price doubles as the origin price
            showGuardDialog(bottomPrice, bottomPrice, markup);
        }
    }

    /**
     * Without mLive the dialog is shown with whatever data it held before. The page-start event is
     * logged only when the dialog goes from hidden to shown, with the current time in milliseconds
     * as rseq.
     */
    public void showGuardDialog(int originPrice, int bottomPrice, int markup) {
        if (mLiveGuardDialog == null) {
            mLiveGuardDialog = new LiveGuardDialog(mLiveActivity);
        }
        if (mLive != null) {
            mLiveGuardDialog.setData(mLive, originPrice, bottomPrice, markup);
        }
        if (!mLiveGuardDialog.isShowing()) {
            mLiveGuardDialog.showDialog();
            Analytics.getInstance().onPageStart("refer:" + "pguard",
                    "source:" + mLiveActivity.getSourceRefer(),
                    "rseq:" + System.currentTimeMillis());
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void cancleGuardDialog() {
        if (mLiveGuardDialog != null && mLiveGuardDialog.isShowing()) {
            mLiveGuardDialog.dismiss();
        }
    }
}
