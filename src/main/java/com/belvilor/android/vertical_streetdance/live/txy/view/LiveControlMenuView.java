/*
 * Shows the broadcaster's bottom menu layer and routes each tap to one of several actions: the
 * host's message listener, the activity's beauty and on-mic helpers, a confirm dialog that
 * switches the live mode on the server, or a mirror toggle. Every tap first hides the menu.
 * showView reloads entry labels, icons and mirror state from the current Live object and the
 * "flag_live_mirror" preference before the content slides in. A mode switch runs from
 * changeLiveType's dialog to switchLiveMode's POST, and only a successful response changes local
 * state, through the activity's changeLiveMode.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.av.sdk.AVVideoCtrl;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

/**
 * 控制菜单
 */
public class LiveControlMenuView extends AbsBaseLiveView implements View.OnClickListener {
    /**
     * Created on the first switch request and reused after that; its title, message and listeners
     * are set again each time.
     */
    private CommonDialog mCommonDialog;

    private TextView mMessageMenuTv;
    private TextView mMicMenuTv;
    private TextView mBeautMenuTv;
    private TextView mChangeLiveMenuTv;
    private TextView mMirrorMenuTv;
    private LinearLayout mMenuContentLayer;

    /**
     * Only message-entry taps reach this listener; while it is null those taps just hide the menu.
     */
    private OnMenuClick mListener;

    public LiveControlMenuView(Context context) {
        super(context);
        initView();
    }

    public LiveControlMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveControlMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflates into this view itself, using the base class's mAvLiveActivity as context, so
        // the findViewById calls below resolve the layout's children.
        LayoutInflater.from(mAvLiveActivity).inflate(R.layout.layer_live_menu, this);
        mMessageMenuTv = (TextView) findViewById(R.id.tv_message_menu);
        mMicMenuTv = (TextView) findViewById(R.id.tv_mic_menu);
        mBeautMenuTv = (TextView) findViewById(R.id.tv_beaut_menu);
        mChangeLiveMenuTv = (TextView) findViewById(R.id.tv_change_live_menu);
        mMirrorMenuTv = (TextView) findViewById(R.id.tv_mirror_menu);
        mMenuContentLayer = (LinearLayout) findViewById(R.id.layer_menu_content);

        mMessageMenuTv.setOnClickListener(this);
        mMicMenuTv.setOnClickListener(this);
        mBeautMenuTv.setOnClickListener(this);
        mChangeLiveMenuTv.setOnClickListener(this);
        mMirrorMenuTv.setOnClickListener(this);

        // The root listens too, so a tap on the layer background reaches onClick, matches no
        // branch, and only hides the menu.
        setOnClickListener(this);
    }

    public void setOnMenuClickListener(OnMenuClick l) {
        mListener = l;
    }

    private void changeLiveType() {
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mAvLiveActivity);
        }

        String tipWaCoin = "切换普通直播后，将允许房间观众直接赠送主播蛙币和各种礼物。";

        // Captured as final so the positive button switches the same Live object that the dialog
        // text was built from.
        final Live live = mAvLiveActivity.getLive();
        // When receiveWacoin is true the dialog offers the diamond mode, and when it is false the
        // common mode, which matches the type that switchLiveMode sends.
        mCommonDialog.setTitle(live.receiveWacoin ? "切换蛙钻直播" : "切换普通直播");
        mCommonDialog.setMessage(!live.receiveWacoin ? tipWaCoin : "切换蛙钻直播后，房间观众将无法直接赠送主播蛙币，主播已收到蛙币保留。");
        mCommonDialog.setPositiveListener("切换", new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.hidDialog();
                // The dialog is closed before the request starts; the outcome is shown later by a
                // toast or by changeLiveMode.
                switchLiveMode(live);
            }
        });
        mCommonDialog.setCancelListener("放弃", new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.hidDialog();
            }
        });
        mCommonDialog.showDialog();
    }

    @Override
    public void showView() {
        // This only makes the beauty entry visible and never hides it, so a hidden entry stays
        // hidden until beauty is enabled.
        if (AVVideoCtrl.isEnableBeauty()) {
            mBeautMenuTv.setVisibility(VISIBLE);
        }
        if (mAvLiveActivity != null && mAvLiveActivity.getLive() != null) {
            // The entry is labelled with the mode a tap would switch to, using the same
            // receiveWacoin mapping as the dialog title.
            mChangeLiveMenuTv.setText(mAvLiveActivity.getLive().receiveWacoin ? "蛙钻直播" : "普通直播");
            mChangeLiveMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, mAvLiveActivity.getLive().receiveWacoin ? R.drawable.ic_change_live_diamond : R.drawable.ic_change_live_wacoin, 0, 0);
        }
        initMirrorMenu();

        // The entries are refreshed before the base class shows the view, so the layer never
        // appears with stale labels. After that the content slides in from the bottom.
        super.showView();
        showViewAnim(mMenuContentLayer, getAnimation(R.anim.slide_from_bottom));
    }

    /**
     * There are three states. A non-waqu source hides the entry; the front camera shows the on or
     * off icon from the preference, which defaults to true; any other camera shows the forbid
     * icon.
     */
    public void initMirrorMenu() {
        if (!mAvLiveActivity.isWaquSource()) {
            mMirrorMenuTv.setVisibility(GONE);
        } else if (mAvLiveActivity.isFrontCamera()) {
            if (PrefsUtil.getCommonBooleanPrefs("flag_live_mirror", true)) {
                mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_on, 0, 0);
            } else {
                mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_off, 0, 0);
            }
        } else {
            mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_forbid, 0, 0);
        }
    }

    public void showMicMenu(boolean show) {
        if (show) {
            mMicMenuTv.setVisibility(VISIBLE);
        } else {
            mMicMenuTv.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Runs for every tap, including taps on the root and on mirror taps that the branches
        // below ignore.
        hideView();
        if (v == mMessageMenuTv) {
            if (mListener != null)
                mListener.onMessageMenuClick();

        } else if (v == mBeautMenuTv) {
            mAvLiveActivity.getLiveBeautyHelper().showBeautyView();
        } else if (v == mMicMenuTv) {
            mAvLiveActivity.getLiveOnMicHelper().showSettingView();
        } else if (v == mChangeLiveMenuTv) {
            // Guarded so no dialog is opened on a finishing activity or without a Live to switch.
            if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing() && mAvLiveActivity.getLive() != null) {
                changeLiveType();
            }
        } else if (v == mMirrorMenuTv&& mAvLiveActivity.isFrontCamera()) {
            Analytics.getInstance().event("btncli", "type:mirror");
            // Flips the preference and the activity's mirror setting together, so the next
            // initMirrorMenu call reads the new value.
            if (PrefsUtil.getCommonBooleanPrefs("flag_live_mirror", true)) {
                CommonUtil.showToast(mAvLiveActivity, "观众与你看到的是相反的了", Toast.LENGTH_SHORT);
                mAvLiveActivity.setMirror(false);
                PrefsUtil.saveCommonBooleanPrefs("flag_live_mirror", false);
                mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_on, 0, 0);
            } else {
                CommonUtil.showToast(mAvLiveActivity, "观众与你看到的是一样的了", Toast.LENGTH_SHORT);
                mAvLiveActivity.setMirror(true);
                PrefsUtil.saveCommonBooleanPrefs("flag_live_mirror", true);
                mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_off, 0, 0);
            }
        }
    }

    //切换直播模式
    private void switchLiveMode(final Live live) {
        // Checked again because the dialog button can be tapped after the activity has started
        // finishing.
        if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
            return;
        }
        if (live == null || live.anchor == null) {
            CommonUtil.showToast("切换失败");
            return;
        }
        new GsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().CHANGE_LIVE_MODE_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("lsid", live.lsid);
                // Sends the target mode. For example, receiveWacoin true sends "live_wadiamond"
                // and false sends "live_common".
                params.put("type", live.receiveWacoin ? "live_wadiamond" : "live_common");
                params.put("uid", live.anchor.uid);
                return params;
            }

            @Override
            protected boolean needRetry() {
                // The switch is attempted once; a failure is reported only by a toast.
                return false;
            }

            @Override
            protected void onSuccess(ResultInfoContent response) {
                // The activity may finish while the request is in flight, and then the response is
                // dropped.
                if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
                    return;
                }
                // A missing response or imMsg counts as a failure. The toast shows the server's
                // msg when it is present, otherwise the generic failure text.
                if (response == null || response.imMsg == null) {
                    if (response != null)
                        CommonUtil.showToast(StringUtil.isNull(response.msg) ? "切换失败" : response.msg);
                    else
                        CommonUtil.showToast("切换失败");
                } else {
                    if (response.success) {
                        // The analytics label comes from the donate_type the server returns: "wz"
                        // for "live_wadiamond", otherwise "wb".
                        Analytics.getInstance().event("btncli", "type:change_" + ("live_wadiamond".equals(response.imMsg.donate_type) ? "wz" : "wb"));
                        // Local mode state changes only here, from the server's IM message, not
                        // from the type that was requested.
                        mAvLiveActivity.changeLiveMode(response.imMsg, false);
                    } else {
                        CommonUtil.showToast(StringUtil.isNull(response.msg) ? "切换失败" : response.msg);
                    }
                }
            }

            @Override
            protected void onError(int error, VolleyError volleyError) {
                // Network errors and auth failures give the same generic toast and leave the mode
                // unchanged.
                CommonUtil.showToast("切换失败");
            }

            @Override
            protected void onAuthFailure(int authority) {
                CommonUtil.showToast("切换失败");
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    public interface OnMenuClick {
        void onMessageMenuClick();
    }
}
