/*
 * Settings screen that loads stored preferences into switches and labels once when it is created,
 * and refreshes the login-dependent rows, the bind-phone row, the data-sync row and the cache size
 * each time it resumes. Taps on a row go through onClick, which opens a dialog, starts another
 * screen or flips the matching SlipButton; switch changes arrive in onChanged, which saves the
 * preference and logs an analytics event. Logging out asks for confirmation, then swaps the
 * session's current user for a default sid user through SwitchProfileFactory and tells the main
 * screen's handler. The data-sync row depends on mSyncMsg, which checkSyncWaquInfo fills on resume
 * and syncWaquInfo later shows as a confirmation before posting SyncWaquInfoTask. Cache size and
 * cache clearing run in AsyncTasks and post their results back to the label.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.TIMConversation;
import com.tencent.TIMManager;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.SDCardManager;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.account.AccountAction;
import com.belvilor.android.vertical_streetdance.account.action.LoginAction;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.PgcUserContent;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.profile.SwitchProfileFactory;
import com.belvilor.android.vertical_streetdance.task.SyncUserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.extendviews.DebugHostChangeView;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.ReminderDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.SlipButton;
import com.belvilor.android.vertical_streetdance.utils.DataCleanManager;
import com.belvilor.android.vertical_streetdance.utils.UpdateUtil;
import com.belvilor.android.vertical_streetdance.utils.UserUtil;

import java.util.List;

/**
 * One instance listens to every row click and every switch change, and tells them apart by
 * comparing view references in onClick and onChanged.
 */
public class SettingsActivity extends SwipeBackActivity implements View.OnClickListener, SlipButton.OnChangedListener {
    /**
     * Kept between calls so that quick repeated messages from showTextToast replace the text of
     * one toast instead of queueing a new toast for each tap.
     */
    private Toast toast = null;
    private RelativeLayout mClearCacheLayout;
    private RelativeLayout mSaveFileChangeRl, mLogoutRl;
    private RelativeLayout mResoluRl;
    private RelativeLayout mAutoZeromRl, mAutoRotateRl;
    private RelativeLayout mCheckUpdateRl;
    private RelativeLayout mBindPhoneRLayout;
    private RelativeLayout mCleanZeromRl, mMobilePlaySwitchRl, mMobileDownloadSwitchRl, mHardCodeSwitchRl;
    private TextView mAppCacheSizeTv;
    private TextView mAppVerSionTv;
    private TextView mBindPhoneTv;
    private TextView mZeromLenTv;
    private SlipButton mAutoZeromSv, mAutoRotateSv;
    private SlipButton mMobilePlaySwitchSv, mMobileDownloadSwitchSv,mHardCodeSwitchSv;

    private TextView mResoluValueTv;

    /**
     * Index of the checked download-resolution item: 0 for normal and 1 for super. It is also the
     * preselected item in switchResolu's dialog.
     */
    private int mSwitchChooseResolu;
    /**
     * Checked item for the play-resolution dialog, where 0, 1 and 2 map to normal, high and super.
     * It starts at the int default of 0 and changes only inside switchPlayResolu.
     */
    private int mSwitchPlayResoluIndex;
    private String mSourceRefer;
    /**
     * User captured once in initView and used as the profile key for the auto-rotate preference.
     * It stays null when getUserInfo throws.
     */
    private UserInfo userInfo;
    /**
     * Largest gap in milliseconds between two taps on the version row for the second tap to count
     * toward the debug-mode sequence.
     */
    private static final int CLICK_TIME = 1500;//连点
    private RelativeLayout mSnycWaquInfoRl;
    private ProgressDialog mSyncWaquDialog;
    /**
     * Message from the sync check. It stays null until checkSyncWaquInfo gets a successful answer,
     * and while it is empty a tap on the sync row posts the sync without asking first.
     */
    private String mSyncMsg;

    /**
     * Starts the screen with request code 101, so the caller's onActivityResult receives that code
     * when it closes; sourceRefer is reported as the page source in onResume.
     */
    public static void invoke(Activity originActivity, String sourceRefer) {
        Intent intent = new Intent(originActivity, SettingsActivity.class);
        intent.putExtra("sourceRefer", sourceRefer);
        originActivity.startActivityForResult(intent, 101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView sets the initial switch states before registListener
        // attaches this activity as their listener, so loading saved values does not run onChanged
        // or write them back.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_settings);
        enableAnalytics(false);
        getExtra();
        initView();
        registListener();
    }

    private void getExtra() {
        // initView later reads the same extra again without this null check.
        if (getIntent() != null) {
            mSourceRefer = getIntent().getStringExtra("sourceRefer");
        }
    }

    @Override
    public String getRefer() {
        return "psettings";
    }

    @Override
    protected void onResume() {
        // Everything refreshed here can change while another screen is on top, such as the login
        // state after a logout, the bound phone after PgcUserIdentiActivity, the cache size and
        // whether a sync is offered.
        super.onResume();
        checkSyncWaquInfo();
        setUserLogoutView();
        initBindPhoneLayer();
        initCacheSize();
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer, "rseq:" + getReferSeq());
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        //设置
        try {
            // getUserInfo can throw IllegalUserException; the error is only logged, and the field
            // stays null for the rest of the screen's life.
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
        mSourceRefer = getIntent().getStringExtra("sourceRefer");

        mTitleBar.setNaviViewHide();
        mTitleBar.mTitleContent.setText(R.string.menu_settings);

        //存储设置
        mSaveFileChangeRl = (RelativeLayout) findViewById(R.id.rl_savefile_change);

        //缓存管理
        mClearCacheLayout = (RelativeLayout) findViewById(R.id.layout_clear_app_cache);
        mAppCacheSizeTv = (TextView) findViewById(R.id.tv_app_cache);

        //清晰度
        mResoluRl = (RelativeLayout) findViewById(R.id.rl_resolu_change);
        mResoluValueTv = (TextView) findViewById(R.id.tv_resolu_value);

        //绑定手机
        mBindPhoneRLayout = (RelativeLayout) findViewById(R.id.rl_bind_phone);
        mBindPhoneTv = (TextView) findViewById(R.id.tv_bind_phone);

        //检查更新
        mCheckUpdateRl = (RelativeLayout) findViewById(R.id.rl_check_update);
        //当前版本
        mAppVerSionTv = (TextView) findViewById(R.id.tv_current_version);
        // The version label is the letter V followed by the application's version name.
        mAppVerSionTv.setText("V" + com.belvilor.android.framework.Application.getInstance().getVersionName());

        //自动转码
        mAutoZeromSv = (SlipButton) findViewById(R.id.sv_auto_zerom);
        mAutoZeromRl = (RelativeLayout) findViewById(R.id.rl_auto_zerom);

        //自动旋转
        mAutoRotateSv = (SlipButton) findViewById(R.id.sv_auto_rotate_screen);
        mAutoRotateRl = (RelativeLayout) findViewById(R.id.rl_auto_rotate_screen);

        //移动网络播放开关
        mMobilePlaySwitchSv = (SlipButton) findViewById(R.id.sv_mobile_play_video);
        mMobilePlaySwitchRl = (RelativeLayout) findViewById(R.id.rl_mobile_play_video);

        //硬解码
        mHardCodeSwitchSv = (SlipButton) findViewById(R.id.sv_hard_code_switch);
        mHardCodeSwitchRl = (RelativeLayout) findViewById(R.id.rl_hard_code_switch);

        //移动网络下载开关
        mMobileDownloadSwitchSv = (SlipButton) findViewById(R.id.sv_mobile_download_video);
        mMobileDownloadSwitchRl = (RelativeLayout) findViewById(R.id.rl_mobile_download_video);

        //缓存数量
        mZeromLenTv = (TextView) findViewById(R.id.tv_zerom_len);
        mCleanZeromRl = (RelativeLayout) findViewById(R.id.rl_clean_zerom);

        //退出
        mLogoutRl = (RelativeLayout) findViewById(R.id.rl_logout);
        mSnycWaquInfoRl = (RelativeLayout) findViewById(R.id.rl_sync_waqu);

        //初始化开关
        mAutoZeromSv.setCheckedNoCallback(PrefsUtil.getCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS, false));
        // Auto-rotate is stored per user profile with a default of on. The other switches use
        // common preferences with a default of off.
        mAutoRotateSv.setChecked(PrefsUtil.getProfileBooleanPrefs(userInfo, "flag_pre_auto_rotate", true));

        checkResoluView();
        initMobileDownLoadSwitch();
        initDebugMode();
        mHardCodeSwitchSv.setChecked(PrefsUtil.getCommonBooleanPrefs("flag_switch_hard_code", false));
    }

    /**
     * 当版本不是线上版本时，开启切换host的功能
     */
    private void initDebugMode() {
        // The host-switch easter egg exists only when Config.LOG_CLOSED is false; otherwise the
        // version row has no click listener.
        if (!Config.LOG_CLOSED) {
            findViewById(R.id.rl_app_version).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap inside CLICK_TIME of the previous tap counts down, and any other tap
                    // restarts the sequence with index 5. For example, tap 1 resets, taps 2 to 6
                    // show 5, 4, 3, 2 and 1 and lower index, and on tap 6 index reaches 0 and the
                    // debug view is added. Later quick taps drive index below zero, so the view is
                    // not added again until a slow tap resets it.
                    if (clickTime != 0 && System.currentTimeMillis() - clickTime <= CLICK_TIME) {
                        // Each counted tap moves clickTime forward, so the 1500 ms window is
                        // measured from the previous tap and not from the first one.
                        clickTime = System.currentTimeMillis();
                        showTextToast("快速点击" + index + "次后，将开启debug模式");
                        index--;
                        if (index == 0) {
                            DebugHostChangeView serverChangeView = new DebugHostChangeView(mContext);
                            // The debug view is laid over the window's content root, on top of the
                            // settings layout, and is not placed in any row.
                            ViewGroup contentView = (ViewGroup) mContext.getWindow().findViewById(android.R.id.content);
                            contentView.addView(serverChangeView);
                        }
                    } else {
                        clickTime = System.currentTimeMillis();
                        index = 5;
                    }
                }
            });
        }
    }

    /**
     * 显示文字Toast
     *
     * @param text
     */
    private void showTextToast(String text) {
        // The toast is built on first use and later only gets new text, so showing it again while
        // visible updates the message.
        if (toast == null) {
            toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();

    }

    /**
     * Countdown and time of the last tap for the debug sequence. Both start at zero, and a
     * clickTime of 0 always counts as a fresh start.
     */
    private int index;
    private long clickTime;

    /**
     * 开启服务
     *
     * @param toggle
     */
    private void toggleZeromService(boolean toggle) {
        // Turning auto-download on starts all downloads through DownloadHelper; turning it off
        // calls stopZerom only.
        if (toggle) {
            DownloadHelper.getInstance().startAll();
        } else {
            DownloadHelper.getInstance().stopZerom();
        }
    }

    /**
     * 初始化网络切换
     */
    private void initMobileDownLoadSwitch() {
        // Both mobile-network switches read common preferences that default to off when the key
        // has never been saved.
        mMobilePlaySwitchSv.setChecked(PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_play", false));
        mMobileDownloadSwitchSv.setChecked(PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_down_load", false));
    }

    /**
     * 设置用户退出按钮
     */
    private void setUserLogoutView() {
        // Called on resume and again after a successful logout, so the row follows the session's
        // current login state.
        mLogoutRl.setVisibility(Session.getInstance().isLogined() ? View.VISIBLE : View.GONE);
    }

    /**
     * 检查分辨率设置
     */
    private void checkResoluView() {
        setResoluValue();
        setPlayResoluValue();
    }

    private void setResoluValue() {
        // Any stored value other than exactly "super", including the default "normal", shows the
        // normal label and sets index 0.
        String resoluStr = PrefsUtil.getCommonStringPrefs("flag_download_resolu", "normal");
        if ("super".equals(resoluStr)) {
            mResoluValueTv.setText(R.string.video_super_resolu);
            mSwitchChooseResolu = 1;
        } else {
            mResoluValueTv.setText(R.string.video_normal_resolu);
            mSwitchChooseResolu = 0;
        }
    }

    private void setPlayResoluValue() {
        // Reads the wifi play resolution and falls back to "normal" both when the key is missing
        // and when the stored string is empty.
        String serverResoluStr = PrefsUtil.getCommonStringPrefs("sp_wifi_play_resolution", "normal");
        if (StringUtil.isNull(serverResoluStr)) {
            serverResoluStr = "normal";
        }
        PrefsUtil.getCommonStringPrefs("flag_play_resolution", serverResoluStr);
    }

    /**
     * 事件注册
     */
    private void registListener() {
        // mCleanZeromRl gets a click listener here, but onClick has no branch for it, so tapping
        // that row does nothing.
        mBindPhoneRLayout.setOnClickListener(this);
        mClearCacheLayout.setOnClickListener(this);
        mAutoZeromRl.setOnClickListener(this);
        mCleanZeromRl.setOnClickListener(this);
        mAutoZeromSv.setOnChangedListener(this);
        mAutoRotateSv.setOnChangedListener(this);
        mAutoRotateRl.setOnClickListener(this);
        mSaveFileChangeRl.setOnClickListener(this);
        mResoluRl.setOnClickListener(this);
        mCheckUpdateRl.setOnClickListener(this);
        mMobileDownloadSwitchRl.setOnClickListener(this);
        mMobileDownloadSwitchSv.setOnChangedListener(this);
        mMobilePlaySwitchRl.setOnClickListener(this);
        mMobilePlaySwitchSv.setOnChangedListener(this);
        mHardCodeSwitchRl.setOnClickListener(this);
        mHardCodeSwitchSv.setOnChangedListener(this);
        mLogoutRl.setOnClickListener(this);
        mSnycWaquInfoRl.setOnClickListener(this);
    }

    private void initBindPhoneLayer() {
        // Uses getCurUserInfo, which needs no exception handling, unlike the getUserInfo call in
        // initView. This local shadows the userInfo field.
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // The row and its divider line are shown together, and only for a known user who is not a
        // sid user.
        if (userInfo != null && !userInfo.isSidUser()) {
            mBindPhoneRLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.v_phone_line).setVisibility(View.VISIBLE);
            // With no bound number the row reads 未绑定 and shows a right arrow as a hint that it can
            // be tapped; with a number it shows the number and no arrow.
            if (StringUtil.isNull(userInfo.bindMobile)) {
                mBindPhoneTv.setText("未绑定");
                mBindPhoneTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_item_right, 0);
            } else {
                mBindPhoneTv.setText(userInfo.bindMobile);
                mBindPhoneTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            mBindPhoneRLayout.setVisibility(View.GONE);
            findViewById(R.id.v_phone_line).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // This row only re-reads the resolution labels. The auto-download switch itself is changed
        // through onChanged.
        if (view == mAutoZeromRl) {
            checkResoluView();
        } else if (view == mClearCacheLayout) {
            clearAppCache();
        } else if (view == mAutoRotateRl) {
            // The new state comes from the stored preference, not from the switch. Flipping the
            // switch leaves the saving to onChanged.
            boolean curIsOpenRotate = PrefsUtil.getProfileBooleanPrefs(userInfo, "flag_pre_auto_rotate", true);
            mAutoRotateSv.setChecked(!curIsOpenRotate);
        } else if (view == mMobilePlaySwitchRl) {
            boolean isMPlay = PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_play", false);
            mMobilePlaySwitchSv.setChecked(!isMPlay);
        } else if (view == mMobileDownloadSwitchRl) {
            boolean isMdown = PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_down_load", false);
            mMobileDownloadSwitchSv.setChecked(!isMdown);
        } else if (view == mHardCodeSwitchRl) {
            boolean isEnable = PrefsUtil.getCommonBooleanPrefs("flag_switch_hard_code", false);
            mHardCodeSwitchSv.setChecked(!isEnable);
        } else if (view == mSaveFileChangeRl) {
            SwitchCardActivity.invoke(this);
        } else if (view == mResoluRl) {
            switchResolu();
        } else if (view == mLogoutRl) {
            showLogoutDialog();
        } else if (view == mSnycWaquInfoRl) {
            syncWaquInfo();
        } else if (view == mCheckUpdateRl) {
            UpdateUtil.checkBackgroundDate(mContext, true);
        }else if (view == mBindPhoneRLayout) {
            // A tap opens identity verification only when no phone is bound; with a number bound
            // it does nothing. The row is refreshed on the next onResume.
            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            if (userInfo != null) {
                if (StringUtil.isNull(userInfo.bindMobile)) {
                    PgcUserIdentiActivity.invoke(PgcUserIdentiActivity.USER_SETTING_IDENTIFICATION, this);
                }
            }
        }
    }

    private void initCacheSize() {
        // The cache size is measured off the main thread, and onPostExecute writes the label back
        // on the main thread.
        new AsyncTask<Void, Void, Double>() {

            @Override
            protected Double doInBackground(Void... params) {
                return DataCleanManager.getImgAndVideoCacheSize();
            }

            @Override
            protected void onPostExecute(Double size) {
                // Sizes of 10.0 * 1024 or less, and a null result, leave the label blank. For
                // example, 20480 is shown formatted through getFormatSize and 5000 is shown as an
                // empty string.
                if (size != null && size > 10.0 * 1024) {
                    mAppCacheSizeTv.setText(DataCleanManager.getFormatSize(size));
                } else {
                    mAppCacheSizeTv.setText("");
                }
            }

        }.execute();
    }

    private void clearAppCache() {
        // Cleaning runs in the background and always reports true. The toast and the new
        // measurement follow on the main thread, so the label shows the size left after cleaning.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                DataCleanManager.cleanImgAndVideoCache();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean r) {
                CommonUtil.showToast(mContext, "缓存已经全部清空", Toast.LENGTH_SHORT);
                initCacheSize();
            }


        }.execute();
    }

    /**
     * 弹出框让用户确定清除全部聊天记录
     */
    private void clearImMsg() {
        // The confirm button dismisses the dialog when the screen is still alive and then clears
        // the chat history in either case; cancel only dismisses.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage("清空所有聊天记录,以释放本地存储空间吗?");
        dialog.setPositiveListener(R.string.app_sure, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    dialog.dismiss();
                }
                doClearImMsg();
            }
        });
        dialog.setCancelListener(R.string.app_cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        if (!isFinishing()) {
            dialog.showDialog();
        }
    }

    private void checkSyncWaquInfo() {
        // With no network the method returns without touching the row, so the row keeps whatever
        // visibility it had before.
        if (!NetworkUtil.isConnected(this)) {
            return;
        }

        // A logged-out user never sees the sync row or its divider, and no request is sent.
        if (!Session.getInstance().isLogined()) {
            findViewById(R.id.v_sync_waqu_line).setVisibility(View.GONE);
            mSnycWaquInfoRl.setVisibility(View.GONE);
        } else {
            new GsonRequestWrapper<ResultInfoContent>() {

                // Auth failures and network errors are ignored here, so the row keeps its earlier
                // visibility and mSyncMsg keeps its earlier value.
                @Override
                protected void onAuthFailure(int status) {
                }

                @Override
                protected void onError(int status, VolleyError error) {
                }

                @Override
                protected void onSuccess(ResultInfoContent resultInfoContent) {
                    // The row is shown only for a non-null response whose success flag is set. The
                    // message is stored as well, and it becomes the confirmation text in
                    // syncWaquInfo.
                    if (resultInfoContent == null || !resultInfoContent.success) {
                        findViewById(R.id.v_sync_waqu_line).setVisibility(View.GONE);
                        mSnycWaquInfoRl.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.v_sync_waqu_line).setVisibility(View.VISIBLE);
                        mSnycWaquInfoRl.setVisibility(View.VISIBLE);
                        mSyncMsg = resultInfoContent.msg;
                    }
                }

                @Override
                protected String generalUrl() {
                    ParamBuilder paramBuilder = new ParamBuilder();
                    // Builds a GET URL from ParamBuilder's default parameter list and
                    // CHECK_WAQU_SYNC_URL.
                    return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().CHECK_WAQU_SYNC_URL);
                }
            }.start(ResultInfoContent.class);
        }
    }

    /**
     * 数据同步
     */
    private void syncWaquInfo() {
        // Unlike the silent check on resume, a tap made offline shows the no-network toast.
        if (!NetworkUtil.isConnected(this)) {
            CommonUtil.showToast(getString(R.string.no_net_error));
            return;
        }

        // If the check returned no message, the sync is posted right away. Otherwise the message
        // is shown first, and only the "马上搬家" button posts it.
        if (StringUtil.isNull(mSyncMsg)) {
            new SyncWaquInfoTask().start(Request.Method.POST, ResultInfoContent.class);
        } else {
            final CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setMessage(mSyncMsg);
            commonDialog.setPositiveListener("马上搬家", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The request is started before the dialog is hidden, so the task's own
                    // progress dialog opens while the confirm dialog is still closing.
                    new SyncWaquInfoTask().start(Request.Method.POST, ResultInfoContent.class);
                    commonDialog.hidDialog();
                }
            });
            commonDialog.setCancelListener("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commonDialog.hidDialog();
                }
            });
            commonDialog.showDialog();
        }
    }

    private void doClearImMsg() {
        // The progress dialog is shown for the whole loop and closed in both branches before the
        // same success toast appears.
        ProgressDialog dialog = MProgressDialog.dialog(this, "正在清空聊天记录..");
        List<TIMConversation> list = TIMManager.getInstance().getConversionList();
        if (CommonUtil.isEmpty(list)) {
            dialog.dismiss();
            CommonUtil.showToast(this, "已清空聊天记录", Toast.LENGTH_SHORT);
        } else {
            // Each non-null conversation is removed, together with its local messages, by its type
            // and peer. Null entries are skipped.
            for (TIMConversation conversation : list) {
                if (conversation != null) {
                    TIMManager.getInstance().deleteConversationAndLocalMsgs(conversation.getType(), conversation.getPeer());
                }
            }

            // The empty-list branch dismisses without this check, while this branch skips
            // dismissing when the screen is finishing.
            if (!isFinishing()) {
                dialog.dismiss();
            }
            CommonUtil.showToast(this, "已清空聊天记录", Toast.LENGTH_SHORT);
        }
    }

    private void showLogoutDialog() {
        // Both buttons hide the dialog; only the confirm button goes on to doLogout.
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle("注销登录");
        commonDialog.setMessage("注销登录就无法同步登录信息了，确定注销吗？");
        commonDialog.setCancelListener("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commonDialog.hidDialog();
            }
        });
        commonDialog.setPositiveListener("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commonDialog.hidDialog();
                doLogout();
            }
        });
        commonDialog.showDialog();
    }

    private void doLogout() {
        // The logout event is logged before any check, so it is recorded even when getUserInfo
        // fails below.
        Analytics.getInstance().event("lgout", "refer:" + getRefer());
        UserInfo oldUser = null;
        try {
            // When the current user cannot be read, the user sees a failure toast and the method
            // returns before any server or local logout.
            oldUser = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            e.printStackTrace();
            CommonUtil.showToast(SettingsActivity.this, "退出失败，请重试", Toast.LENGTH_SHORT);
            return;
        }
        // The server is told about the logout only when online, but the local switch to a default
        // user below happens either way.
        if (NetworkUtil.isConnected(this)) {
            AccountAction.getInstance().didLogout(null);
        }

        UserInfo newUser = UserUtil.getDefaultSidUserInfo();
        // The switch goes from the captured user to a fresh default sid user. The listener decides
        // whether the screen closes or stays open.
        SwitchProfileFactory.switchUser(this, oldUser, newUser, new SwitchProfileFactory.SwitchProfileListener() {

            @Override
            public void switchSuccess(UserInfo oldUser, UserInfo newUser) {
                // Analytics are flushed and the three message counters are set to 0, so the next
                // user starts with no unread badges carried over from the old account.
                Analytics.getInstance().flush();
                CommonUtil.showToast(SettingsActivity.this, "退出成功", Toast.LENGTH_SHORT);
                PrefsUtil.saveCommonIntPrefs("flag_message_count", 0);
                PrefsUtil.saveCommonIntPrefs("flag_update_comment_msg_count", 0);
                PrefsUtil.saveCommonIntPrefs("flag_update_praise_msg_count", 0);
                // Re-checks the session so the logout row follows the new user's login state
                // before the screen closes.
                setUserLogoutView();
                LoginAction.initLoginTip();
                UploadHelper.getInstance().stop(0);
                // Main-screen handler may be absent. In that case no switch-profile notice is sent,
                // but the logout itself still finishes.
                if (WaquApplication.getInstance().getMainMessageHandler() != null) {
                    // 通知主界面切换用户资料
                    Message message = new Message();
                    message.what = MainTabActivity.MESSAGE_SWITCH_FROFILE_SUCCESS;
                    // The bundle carries both users under the keys old_user and new_user, which is
                    // why its initial capacity is 2.
                    Bundle data = new Bundle(2);
                    data.putSerializable("old_user", oldUser);
                    data.putSerializable("new_user", newUser);
                    message.setData(data);
                    WaquApplication.getInstance().getMainMessageHandler().sendMessage(message);
                }
                // The screen closes only after a successful switch; when the switch fails it stays
                // open showing the toast.
                finish();
            }

            @Override
            public void switchFail() {
                CommonUtil.showToast(SettingsActivity.this, "退出失败，请重试", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 切换清晰度对话框
     */
    private void switchResolu() {
        // The dialog opens with the current index checked. For example, a stored "super" checks
        // item 1, and choosing item 0 saves "normal" and relabels the row as normal.
        final AlertDialog.Builder switchResoluDialog = new AlertDialog.Builder(this);
        switchResoluDialog.setSingleChoiceItems(R.array.switch_resolu, mSwitchChooseResolu,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the item that is already checked saves nothing. The dialog still
                        // closes, and the analytics event is logged for every pick.
                        if (which != mSwitchChooseResolu) {
                            mSwitchChooseResolu = which;
                            switch (mSwitchChooseResolu) {
                                case 0:
                                    PrefsUtil.saveCommonStringPrefs("flag_download_resolu", "normal");
                                    break;
                                case 1:
                                    PrefsUtil.saveCommonStringPrefs("flag_download_resolu", "super");
                                    break;
                            }
                            setResoluValue();
                        }
                        dialog.dismiss();
                        Analytics.getInstance().event("esetting", "type:dlpri", "dto:" + which);
                    }
                }).create().show();
    }

    /**
     * 切换播放清晰度对话框
     */
    private void switchPlayResolu() {
        // Same pattern as switchResolu, with three items: index 0, 1 and 2 save normal, high and
        // super under flag_play_resolution.
        final AlertDialog.Builder switchResoluDialog = new AlertDialog.Builder(this);
        switchResoluDialog.setSingleChoiceItems(R.array.switch_play_resolu, mSwitchPlayResoluIndex,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != mSwitchPlayResoluIndex) {
                            mSwitchPlayResoluIndex = which;
                            switch (mSwitchPlayResoluIndex) {
                                case 0:
                                    PrefsUtil.saveCommonStringPrefs("flag_play_resolution", "normal");
                                    break;
                                case 1:
                                    PrefsUtil.saveCommonStringPrefs("flag_play_resolution", "high");
                                    break;
                                case 2:
                                    PrefsUtil.saveCommonStringPrefs("flag_play_resolution", "super");
                                    break;
                            }
                            setPlayResoluValue();
                        }
                        dialog.dismiss();
                        // The event is logged with the chosen index even when it matches the
                        // current one.
                        Analytics.getInstance().event("esetting", "type::chru", "dto:" + which);
                    }
                }).create().show();
    }

    private void initSaveAddressValue() {
        // Only writes the session root path and each external storage path to the log; nothing on
        // screen changes.
        List<SDCardManager.SDCardInfo> sdcardPaths = SDCardManager.getExternalStorageDirectory();
        LogUtil.d("---path root = " + Session.getInstance().getRootPath());
        for (SDCardManager.SDCardInfo sdCardInfo : sdcardPaths) {
            LogUtil.d("---path = " + sdCardInfo.path);
        }
    }

    @Override
    public void onChanged(View view, boolean checked) {
        // Each branch saves the new state first and then logs an esetting event whose dto is 1 for
        // on and 0 for off.
        if (view == mAutoZeromSv) {
            PrefsUtil.saveCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS, checked);
            // Besides saving the flag, the download service is started or stopped at once to match
            // it.
            toggleZeromService(checked);
            Analytics.getInstance().event("esetting", "type:caz", "dto:" + (checked ? 1 : 0));
        } else if (view == mAutoRotateSv) {
            // Saved against the user captured in initView, the same key onCreate and the row click
            // read with.
            PrefsUtil.saveProfileBooleanPrefs(userInfo, "flag_pre_auto_rotate", checked);
            Analytics.getInstance().event("esetting", "type:spin", "dto:" + (checked ? 1 : 0));
        } else if (view == mMobileDownloadSwitchSv) {
            PrefsUtil.saveCommonBooleanPrefs("flag_switch_mobile_down_load", checked);
            Analytics.getInstance().event("esetting", "type:chauth", "dto:" + (checked ? 1 : 0));
            //开关控制
            if (checked) {
                DownloadHelper.getInstance().startAll();
            } else {
                if (com.belvilor.android.framework.Application.isRuningService(mContext, KeepDownloadService.class.getName())) {
                    DownloadHelper.getInstance().stop();
                }
            }
        } else if (view == mMobilePlaySwitchSv) {
            PrefsUtil.saveCommonBooleanPrefs("flag_switch_mobile_play", checked);
            Analytics.getInstance().event("esetting", "type:chauthp", "dto:" + (checked ? 1 : 0));
        } else if (view == mHardCodeSwitchSv) {
            PrefsUtil.saveCommonBooleanPrefs("flag_switch_hard_code", checked);
            Analytics.getInstance().event("esetting", "type:hardcode", "dto:" + (checked ? 1 : 0));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showProDialog() {
        if (!isFinishing()) {
            // The dialog is not cancelable, so only hideProDialog can close it. Nothing is shown
            // when the screen is finishing, and the field then keeps its old value.
            mSyncWaquDialog = ProgressDialog.show(this, null, "正在努力搬家...", false, false);
        }
    }

    private void hideProDialog() {
        // Dismisses only a dialog that exists and is showing on a screen that is not finishing, so
        // calls from late request callbacks do nothing once the screen is closing.
        if (mSyncWaquDialog != null && !isFinishing() && mSyncWaquDialog.isShowing()) {
            mSyncWaquDialog.dismiss();
        }
    }

    /**
     * Posts the sync request with PostParams to WAQU_INFO_SYNC_URL. The progress dialog opens
     * before sending, and each outcome closes it before reporting.
     */
    private class SyncWaquInfoTask extends GsonRequestWrapper<ResultInfoContent> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProDialog();
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            return PostParams.getPostParams();
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().WAQU_INFO_SYNC_URL;
        }

        /**
         * Auth failures and network errors both end in the same generic failure toast.
         */
        @Override
        protected void onAuthFailure(int status) {
            hideProDialog();
            CommonUtil.showToast("数据同步失败,请稍后重试");
        }

        @Override
        protected void onError(int status, VolleyError error) {
            hideProDialog();
            CommonUtil.showToast("数据同步失败,请稍后重试");
        }

        @Override
        protected void onSuccess(ResultInfoContent result) {
            hideProDialog();
            // A null body counts as failure. On success the profile is refreshed both now and
            // after a delay.
            if (result == null) {
                CommonUtil.showToast("数据同步失败,请稍后重试");
            } else if (result.success) {

                // 立即刷新个人资料
                new SyncUserInfoTask().start(PgcUserContent.class);

                // 40秒后再刷新个人资料
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        new SyncUserInfoTask().start(PgcUserContent.class);
                    }
                }, 40000);

                // The result dialog appears only when the server sent a message, and both show and
                // dismiss are skipped once the screen is finishing.
                if (StringUtil.isNotNull(result.msg)) {
                    ReminderDialog.Builder builder = new ReminderDialog.Builder(SettingsActivity.this);
                    builder.setMessage(result.msg);
                    builder.setButton("马上体验新精彩", new ReminderDialog.DialogClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog) {
                            if (!isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    ReminderDialog dialog = builder.create();
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
            } else {
                // When the server rejects the sync, its own message is shown if there is one, and
                // otherwise the generic failure text.
                CommonUtil.showToast(StringUtil.isNull(result.msg) ? "数据同步失败,请稍后重试" : result.msg);
            }
        }
    }
}
