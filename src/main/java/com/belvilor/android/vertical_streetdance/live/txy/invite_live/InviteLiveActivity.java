/*
 * Runs the screen where a user sets up a live broadcast: it shows a camera preview, takes a title
 * of up to 30 characters and a cover image, holds several toggles, and then starts the broadcast
 * or publishes a preview. Pressing start or a share button passes through shareAndStartLive and
 * checkStatus. A local cover is uploaded first through UploadHelper, and the result comes back to
 * the handler. Next, either a chat group is created (createChatRoom) or the session is requested
 * at once (createLive), depending on how far mLiveTime lies beyond now compared with mInterval.
 * onCreateSessionSuccess then shares first, if a target was picked, and resumes from onResume or
 * the share broadcast, or goes straight to doStartLiveOrForectLive. That method either finishes
 * with a preview notice or hands the live to AvLiveActivity. Fields such as mShareType,
 * isShareReturn, mCoverPath, mChatRoomId and live carry state between these asynchronous steps.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.vertical_streetdance.content.LivePosterAvailableContent;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.model.Poster;
import com.belvilor.android.vertical_streetdance.live.model.UploadLiveData;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.control.QavsdkControl;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.manager.UploadLiveControler;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.CloseLiveTask;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.CreateSessionTask;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.RevokeLiveTask;
import com.belvilor.android.vertical_streetdance.live.wq.st.STLicenseUtils;
import com.belvilor.android.vertical_streetdance.live.wq.st.STUtils;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.share.tencent.TencentAgent;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.ui.ShareActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InviteLiveActivity extends BaseActivity implements View.OnClickListener, CreateSessionTask.CreateSeesionListener, RevokeLiveTask.RevokeLiveListener, CloseLiveTask.CloseLiveListener {

    /**
     * Maximum title length, used both for the counter text and for trimming input in
     * EditChangedListener.
     */
    private static final int LIMIT_COUNT = 30;

    public static final String CONTENT = "content";
    public static final String LIVE_TOPIC = "live_topic";
    public static final int CHOOSE_TOPIC = 1;
    public static final int END_LIVE_FORCE = 5;

    /**
     * Upload list handed to UploadLiveControler; checkStatus rebuilds it to hold only mLiveData
     * before each upload.
     */
    private List<UploadLiveData> paths;
    private UploadLiveData mLiveData;
    private LivePosterAvailableContent mPosterContent;
    private Topic mTopicCid;
    private EditText mLiveName;
    private TextView mLiveNameLimit;
    private ImageView mCoverImg;
    /**
     * Progress dialog shown from shareAndStartLive until a step finishes or fails;
     * cancleProgressDialog nulls it so later dismiss calls do nothing.
     */
    private ProgressDialog pd = null;
    /**
     * True while no share is pending. It is set false just before sharing, and whichever of
     * onResume or the share broadcast runs first sets it back, so the live continues only once.
     */
    private boolean isShareReturn = true;
    /**
     * Chosen share target, or -1 for none; every early-exit path resets it to -1 so a later plain
     * start does not share.
     */
    private int mShareType = -1;
    private String mCoverPath;
    private Live live;
    private Poster poster;
    private String mChatRoomId;
    /**
     * One hour in milliseconds (3,600,000). A start time further ahead than this is treated as a
     * preview rather than an immediate live.
     */
    private long mInterval = 60 * 60 * 1000;
    /**
     * Planned start time in epoch milliseconds, compared with System.currentTimeMillis(); at its
     * default of 0 the difference is negative, which selects the immediate-live path.
     */
    private long mLiveTime;
    private CommonDialog mSignDialog;
    /**
     * Set only when the user confirms the signed-match dialog, and sent with the session request.
     */
    private boolean mOpenSignedMatch;
    private UserInfo userInfo;
    private CheckBox mActivateMicCb;
    private CheckBox mActivateVoiceCb;
    private ImageButton mAcceptButton;
    /**
     * Starts enabled; flipped by the city toggle and passed to CreateSessionTask.
     */
    private boolean mAutoShowCity = true;
    private ImageButton mAutoShowCityButton;

    /**
     * Receives cover-upload results after checkStatus registers it with UploadLiveControler, plus
     * the forced-close request posted from onCreateSessionSuccess.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Read before the switch, so it may be null for messages that carry no such extra,
            // such as END_LIVE_FORCE.
            UploadLiveData liveData = (UploadLiveData) msg.getData().getSerializable("action_upload_live_path");
            switch (msg.what) {
                // Upload failed: the dialog closes and the user is asked to pick and upload the
                // cover again.
                case 134:
                    cancleProgressDialog();
                    CommonUtil.showToast(mContext, "封面上传失败，请重新选择上传", Toast.LENGTH_LONG);
                    break;
                case 135:
                    cancleProgressDialog();
                    //删除本地上传的图片
                    if (new File(mCoverPath).exists()) {
                        deleteFile(new File(mCoverPath));
                    }
                    if(liveData != null) {
                        mCoverPath = liveData.path;
                    }

                    // Same choice as in checkStatus. For example, with mLiveTime 0 the difference
                    // is negative, so mLiveTime is reset and the chat group is created before the
                    // session.
                    if (mLiveTime - System.currentTimeMillis() > mInterval) {
                        createLive();
                    } else {
                        mLiveTime = 0;
                        createChatRoom();
                    }
                    break;
                // Closes the user's existing live; onCloseLiveSuccess then calls createLive again
                // to retry the session request.
                case END_LIVE_FORCE:
                    CloseLiveTask mCloseLiveTask = new CloseLiveTask(mContext, live, null, false, InviteLiveActivity.this);
                    mCloseLiveTask.start(Request.Method.POST, LiveUserInfoContent.class);
                    break;
                default:
                    break;
            }
        }
    };

    public static void invoke(Context context) {
        Intent intent = new Intent(context, InviteLiveActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes the poster content read in initView; without it, defaults apply (no poster cover, no
     * signed-match dialog, Tencent source).
     */
    public static void invoke(Context context, LivePosterAvailableContent content) {
        Intent intent = new Intent(context, InviteLiveActivity.class);
        intent.putExtra(CONTENT, content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_live_activity_view);
        // Registered before any share can start, so a share result broadcast cannot be missed;
        // onDestroy unregisters it.
        registerBroadcastReceiver();
        initView();
        // Pauses background uploads while this screen is open; onDestroy restarts them with
        // startUpload.
        UploadHelper.getInstance().stop(0);

        // Leaves any audio/video room still held by the shared QavsdkControl before a new live is
        // prepared.
        exitRoom();

        STUtils.copyModelFiles(this);

        // A failed license check only shows a toast; setup continues.
        if (!STLicenseUtils.checkLicense(mContext)) {
            runOnUiThread(() -> CommonUtil.showToast("请尽快升级到最新版本！"));
        }
    }

    private void exitRoom() {
        QavsdkControl mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
        if (mQavsdkControl != null)
            mQavsdkControl.exitRoom();
    }

    private void initView() {
        paths = new ArrayList<UploadLiveData>();
        mLiveData = new UploadLiveData();

        // The no-argument invoke puts no CONTENT extra in, so mPosterContent may be null: no content.
        mPosterContent = (LivePosterAvailableContent) getIntent().getSerializableExtra(CONTENT);
        if (mPosterContent != null && mPosterContent.poster != null) {
            poster = mPosterContent.poster;
        }

        // The dialog appears only when the content enables signed matches and has message text;
        // cancel just closes it, leaving mOpenSignedMatch false.
        if (mPosterContent != null && mPosterContent.openSignedMatch && StringUtil.isNotNull(mPosterContent.signedMatchContent)) {
            mSignDialog = new CommonDialog(mContext);
            mSignDialog.setTitle("是否发起签约竞赛");
            mSignDialog.setMessage(mPosterContent.signedMatchContent);
            mSignDialog.setCancelListener(R.string.app_cancel, v -> {
                if (mSignDialog != null && mSignDialog.isShowing()) {
                    mSignDialog.dismiss();
                }
            });
            mSignDialog.setPositiveListener(R.string.app_sure, v -> {
                mOpenSignedMatch = true;
                if (mSignDialog != null && mSignDialog.isShowing()) {
                    mSignDialog.dismiss();
                }
            });
            mSignDialog.showHtmlDialog();
        }
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // Push-buffer type for a camera preview surface; the callback below opens and releases the
        // camera as the surface comes and goes.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(callback);

        mLiveName = (EditText) findViewById(R.id.tv_create_live_name);
        RelativeLayout coverImgLayout = (RelativeLayout) findViewById(R.id.add_cover_layout);
        mCoverImg = (ImageView) findViewById(R.id.add_cover);

        mLiveName.addTextChangedListener(new EditChangedListener());
        mLiveNameLimit = (TextView) findViewById(R.id.live_name_count_limit);

        TextView startLive = (TextView) findViewById(R.id.start_live);

        ImageView sinaShare = (ImageView) findViewById(R.id.share_sina_weibo);
        ImageView QQShare = (ImageView) findViewById(R.id.share_qq);
        ImageView WXShare = (ImageView) findViewById(R.id.share_wx);

        ImageButton inviteLiveClose = (ImageButton) findViewById(R.id.invite_live_close);
        LinearLayout acceptWabiLayout = (LinearLayout) findViewById(R.id.accept_wabi_layout);
        mAcceptButton = (ImageButton) findViewById(R.id.accept_wabi_button);
        mActivateMicCb = (CheckBox) findViewById(R.id.cb_check_mic);
        mActivateVoiceCb = (CheckBox) findViewById(R.id.cb_check_voice);

        LinearLayout autoShowCityLayout = (LinearLayout) findViewById(R.id.auto_show_city_layout);
        mAutoShowCityButton = (ImageButton) findViewById(R.id.auto_show_city_button);

        // A poster from the content becomes the default cover URL, so checkStatus skips the upload
        // when that URL contains "http".
        if (poster != null) {
            mCoverPath = poster.url;
            mLiveData.path = mCoverPath;
            paths.clear();
            ImageLoaderUtil.loadBigImage(mCoverPath, mCoverImg, R.drawable.bg_video_loading);

        } else {
            mCoverImg.setImageResource(R.drawable.ic_img_loading);
        }

        inviteLiveClose.setOnClickListener(this);
        coverImgLayout.setOnClickListener(this);
        startLive.setOnClickListener(this);
        sinaShare.setOnClickListener(this);
        QQShare.setOnClickListener(this);
        WXShare.setOnClickListener(this);
        acceptWabiLayout.setOnClickListener(this);
        mAcceptButton.setOnClickListener(this);
        mAutoShowCityButton.setOnClickListener(this);
        autoShowCityLayout.setOnClickListener(this);
        setMicCheckListener();
        // Overwrites the stored flag on every launch from the content (false when there is none),
        // so a toggle made in an earlier visit does not carry over.
        PrefsUtil.saveCommonBooleanPrefs("accept_wabi", mPosterContent != null && mPosterContent.receiceWacoin);
        // With publish settings present, one of the mic or voice boxes starts checked; without
        // them, the voice box is hidden.
        if (mPosterContent != null && mPosterContent.publish != null) {
            if (mPosterContent.activateMic) {
                mActivateMicCb.setChecked(true);
            } else {
                mActivateVoiceCb.setChecked(true);
            }
        } else {
            mActivateVoiceCb.setVisibility(View.GONE);
        }
        if (PrefsUtil.getCommonBooleanPrefs("accept_wabi", true)) {
            mAcceptButton.setImageResource(R.drawable.ic_checked_puple);
        } else {
            mAcceptButton.setImageResource(R.drawable.ic_uncheck_wabi);
        }

        if (mAutoShowCity) {
            mAutoShowCityButton.setImageResource(R.drawable.ic_checked_puple);
        } else {
            mAutoShowCityButton.setImageResource(R.drawable.ic_uncheck_wabi);
        }

        // If the session has no valid user, userInfo stays null; it is later read in
        // createChatRoom and createRoom.
        try {
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Makes the mic and voice boxes act as a radio pair. The checked box is disabled so it cannot
     * be unchecked directly, and checking the other one unchecks it, which re-enables it through
     * its own listener.
     */
    private void setMicCheckListener() {
        mActivateMicCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mActivateMicCb.setEnabled(false);
                    mActivateVoiceCb.setChecked(false);
                } else {
                    mActivateMicCb.setEnabled(true);
                }
            }
        });
        mActivateVoiceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mActivateMicCb.setChecked(false);
                    mActivateVoiceCb.setEnabled(false);
                } else {
                    mActivateVoiceCb.setEnabled(true);
                }
            }
        });
    }

    private Camera mCamera;

    /**
     * True while a preview is running; initCamera stops it before changing parameters.
     */
    private boolean bIfPreview;

    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                int cameraIndex = FindFrontCamera();
                if (cameraIndex == -1) {
                    cameraIndex = FindBackCamera();
                }
                mCamera = Camera.open(cameraIndex);
                if (mCamera != null) {
                    mCamera.setPreviewDisplay(surfaceHolder);
                }
            } catch (Exception e) {
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
                Log.d("-------fail", "fail");
                LogUtil.e(e);
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Preview parameters depend on orientation and surface, so they are applied here
            // rather than in surfaceCreated.
            initCamera();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                bIfPreview = false;
                mCamera.release();
                mCamera = null;
            }
        }
    };

    /**
     * Stops a running preview before setParameters, then restarts it. Errors are only printed,
     * leaving the preview off.
     */
    private void initCamera() {
        if (bIfPreview) {
            mCamera.stopPreview();
        }
        if (null != mCamera) {
            try {

                Camera.Parameters parameters = mCamera.getParameters();
                // Portrait rotates both the display and the saved image by 90 degrees; landscape
                // uses no rotation.
                if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    parameters.set("orientation", "portrait");
                    parameters.set("rotation", 90);
                    mCamera.setDisplayOrientation(90);
                } else {
                    parameters.set("orientation", "landscape");
                    mCamera.setDisplayOrientation(0);
                }
                Camera.Size suitableSize = getSuitableSize();
                parameters.setPreviewSize(suitableSize.width, suitableSize.height);
                mCamera.setParameters(parameters);
                mCamera.startPreview();
                bIfPreview = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the supported preview size whose width/height ratio is closest to the screen's
     * height/width ratio. For example, a 1920×1080 screen gives 1.78: 1280×720 (1.78, distance 0)
     * beats 640×480 (1.33, distance 0.44). The starting distance of 3 means a size is chosen only
     * if within 3; otherwise index 0 is returned. An empty list makes get(0) throw, which
     * initCamera's catch absorbs.
     */
    private Camera.Size getSuitableSize() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        int pos = 0;
        float mStandardSizeRate = (float) ScreenUtil.getScreenHeight(mContext) / (float) ScreenUtil.getScreenWidth(mContext);
        float mDistance = 3;
        for (int k = 0; k < sizes.size(); k++) {
            float mRate = (float) sizes.get(k).width / (float) sizes.get(k).height;
            float mAbsRate = Math.abs(mStandardSizeRate - mRate);
            if (mDistance > mAbsRate)
                pos = k;
            if (mDistance > mAbsRate)
                mDistance = mAbsRate;
        }
        return sizes.get(pos);
    }

    @Override
    public String getRefer() {
        return "clive";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isShareReturn && mShareType != -1) {
            isShareReturn = true;
            doStartLiveOrForectLive();
            mShareType = -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from the cover picker: the chosen path replaces mCoverPath and becomes the only
        // upload entry, marked as a poster upload.
        if (resultCode == 132) {
            if (data == null) {
                return;
            }
            mCoverPath = data.getExtras().getString("photo_path");
            paths.clear();
            mLiveData.path = mCoverPath;
            mLiveData.type = UploadLiveData.UPLOAD_LIVE_POSTER;
            paths.add(mLiveData);

            // A path containing "http" is loaded as a remote image; anything else is decoded as a
            // local file, sampled to about 100dp square.
            if (mCoverPath.contains("http")) {
                ImageLoaderUtil.loadBigImage(mCoverPath, mCoverImg, R.drawable.bg_video_loading);
            } else {
                Bitmap bitmap = ImageLoaderUtil.getSampleBmp(mCoverPath, ScreenUtil.dip2px(mContext, 100), ScreenUtil.dip2px(mContext, 100));
                mCoverImg.setImageBitmap(bitmap);
            }
        }

        // The QQ and Weibo share SDKs need the result passed on. WeChat returns through the
        // broadcast.
        if (mShareType == ShareActivity.SHARE_TYPE_QQ) {
            TencentAgent.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (mShareType == ShareActivity.SHARE_TYPE_SINA_WEIBO) {
            SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Final branch after the session is created: a start time at least an hour ahead finishes with
     * a preview notice; anything sooner opens the live room via createRoom.
     */
    private void doStartLiveOrForectLive() {
        if (mLiveTime - System.currentTimeMillis() >= mInterval) {
            CommonUtil.showToast(mContext, "发布直播预告成功", Toast.LENGTH_LONG);
            cancleProgressDialog();

            finish();

        } else {
            cancleProgressDialog();
            createRoom();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_live_close:
                finish();
                break;
            case R.id.add_cover_layout:
                LiveCoverPicActivity.invoke(mContext);
                break;
            // Toggles the stored accept flag and its icon; createLive reads the preference,
            // defaulting to true.
            case R.id.accept_wabi_layout:
            case R.id.accept_wabi_button:
                if (PrefsUtil.getCommonBooleanPrefs("accept_wabi", true)) {
                    mAcceptButton.setImageResource(R.drawable.ic_uncheck_wabi);
                    PrefsUtil.saveCommonBooleanPrefs("accept_wabi", false);
                } else {
                    mAcceptButton.setImageResource(R.drawable.ic_checked_puple);
                    PrefsUtil.saveCommonBooleanPrefs("accept_wabi", true);
                }
                break;
            case R.id.auto_show_city_layout:
            case R.id.auto_show_city_button:
                if (mAutoShowCity) {
                    mAutoShowCityButton.setImageResource(R.drawable.ic_uncheck_wabi);
                } else {
                    mAutoShowCityButton.setImageResource(R.drawable.ic_checked_puple);
                }
                mAutoShowCity = !mAutoShowCity;
                break;
            // Each share button records its target before the common start path;
            // onCreateSessionSuccess later uses mShareType to decide whether to share first.
            case R.id.share_sina_weibo:
                this.mShareType = ShareActivity.SHARE_TYPE_SINA_WEIBO;
                shareAndStartLive();
                break;
            case R.id.share_qq:
                this.mShareType = ShareActivity.SHARE_TYPE_QQ;
                shareAndStartLive();
                break;
            case R.id.share_wx:
                this.mShareType = ShareActivity.SHARE_TYPE_WX;
                shareAndStartLive();
                break;
            // Plain start leaves mShareType as it is, normally -1, so no share happens.
            case R.id.start_live:
                shareAndStartLive();
                break;
        }
    }

    /**
     * Guards on SDK initialization and network, then shows a non-cancelable progress dialog whose
     * text depends on sharing and preview-versus-live, and continues in checkStatus.
     */
    private void shareAndStartLive() {
        if (!WaquApplication.getInstance().getQavsdkControl().getIsInitSuccess()) {
            CommonUtil.showToast(mContext, "系统正在准备中，请稍后重试", Toast.LENGTH_SHORT);
            mShareType = -1;
        } else if (!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast(mContext, "网络异常，请检查网络！", Toast.LENGTH_LONG);
            mShareType = -1;
        } else {
            pd = new ProgressDialog(mContext);
            if (mShareType != -1) {
                if (mLiveTime - System.currentTimeMillis() >= mInterval) {
                    pd.setMessage("分享并发布预告");
                } else {
                    pd.setMessage("分享并开启主播");
                }
            } else {
                if (mLiveTime - System.currentTimeMillis() >= mInterval) {
                    pd.setMessage("发布预告");
                } else {
                    pd.setMessage("开启直播");
                }
            }
            pd.setCancelable(false);
            pd.show();
            checkStatus();
        }
    }

    /**
     * Requires login and a cover. A remote cover goes straight to chat-group or session creation,
     * while a local one is uploaded first and resumes in the handler.
     */
    private void checkStatus() {
        if (!Session.getInstance().isLogined()) {
            CommonUtil.showToast(mContext, "请先登录", Toast.LENGTH_LONG);
            cancleProgressDialog();
            mShareType = -1;
            return;
        }

        if (StringUtil.isNull(mCoverPath)) {
            CommonUtil.showToast(mContext, "请选择封面图", Toast.LENGTH_LONG);
            cancleProgressDialog();
            mShareType = -1;
            return;
        }

        paths.clear();
        paths.add(mLiveData);
        if (mCoverPath.contains("http")) {
            if (mLiveTime - System.currentTimeMillis() < mInterval) {
                mLiveTime = 0;
                createChatRoom();
            } else {
                createLive();
            }
        } else {
            // Any running live upload is stopped before the new list and handler are installed, so
            // results reach only this screen's handler.
            UploadHelper.getInstance().stopLiveUpload();
            UploadLiveControler.getInstance().setList(paths);
            UploadLiveControler.getInstance().setHandler(handler);
            UploadHelper.getInstance().startUploadLive();
        }
    }

    private void cancleProgressDialog() {
        // Skipped while finishing, and pd is then left set.
        if (pd != null && !isFinishing()) {
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public void onCreateSessionSuccess(LiveUserInfoContent response) {
        if (response == null) {
            CommonUtil.showToast(mContext, "出错了，请稍后尝试", Toast.LENGTH_LONG);
            cancleProgressDialog();
        } else {
            if (response.live != null) {
                live = response.live;
                live.chatroomId = mChatRoomId;
                live.hardCodeAble = mPosterContent != null && mPosterContent.hardCodeAble;
                // Reaching the else branch means getLiveSource found both mPosterContent and its
                // publish settings non-null, so the publish fields can be read.
                if ("tencent".equals(getLiveSource())) {
                    live.source = "tencent";
                } else if (mPosterContent.publish != null) {
                    live.fps = mPosterContent.publish.fps;
                    live.bitRate = mPosterContent.publish.bitRate;
                    live.publishUrl = mPosterContent.publish.publishUrl;
                    live.source = mPosterContent.publish.publishSource;
                }
                if (response.live.liveStatus == 200) {
                    Analytics.getInstance().event("notice", "lsid:" + response.live.lsid);
                }
                if (response.live.anchor != null) {
                    LiveUtil.saveBeforeLiveFansCount(response.live.anchor.fansCount);
                }
            }
            if (response.success) {
                // With a share target picked (WeChat, QQ or Weibo), sharing happens first. The live
                // or preview then continues from onResume or the share broadcast, not from here.
                if (mShareType >= 0) {
                    isShareReturn = false;
                    shareNotice(live, mShareType);
                } else {
                    doStartLiveOrForectLive();
                }
            } else {
                if (response.msg == null) {
                    cancleProgressDialog();
                    CommonUtil.showToast(mContext, "出错了，请稍后尝试", Toast.LENGTH_LONG);
                } else if (response.msg.equals("101")) {
                    cancleProgressDialog();
                    CommonUtil.showToast(mContext, "还未进行手机验证", Toast.LENGTH_LONG);
                    ApplyForAnchorActivity.invoke(mContext);
                } else if (response.msg.equals("105")) {
                    cancleProgressDialog();
                    CommonUtil.showToast(mContext, "您尚无权限进行直播", Toast.LENGTH_LONG);
                    ApplyForAnchorActivity.invoke(mContext);
                } else if (response.msg.equals("110")) {
                    cancleProgressDialog();
                    CommonUtil.showToast(mContext, "您的手机号已经被注册", Toast.LENGTH_LONG);
                } else if (response.msg.equals("115")) {
                    // With no scheduled time, the existing live is closed through END_LIVE_FORCE
                    // and the progress dialog stays up until the close finishes. With a scheduled
                    // time, the user is asked whether to revoke the pending preview, and
                    // onRevokeLiveSuccess retries createLive.
                    if (mLiveTime <= 0) {
                        handler.sendEmptyMessage(END_LIVE_FORCE);
                    } else {
                        cancleProgressDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("你有一条预告尚未撤销，是否撤销预告？");
                        builder.setNegativeButton(R.string.app_cancel, (dialogInterface, which) -> dialogInterface.cancel());
                        builder.setPositiveButton(R.string.app_sure, (dialogInterface, which) -> {
                            RevokeLiveTask mTask = new RevokeLiveTask(mContext, live.lsid, this);
                            mTask.start(Request.Method.POST, ResultInfoContent.class);
                            dialogInterface.cancel();
                        });
                        builder.create().show();
                    }

                } else {
                    cancleProgressDialog();
                    CommonUtil.showToast(mContext, "出错了，请稍后尝试", Toast.LENGTH_LONG);
                }
            }
        }
    }

    @Override
    public void onCreateSessionFail() {
        cancleProgressDialog();
        LogUtil.d("---create session  ---fail");
    }

    @Override
    public void onRevokeLiveFail() {
        cancleProgressDialog();
    }

    /**
     * Retry after the pending preview is revoked.
     */
    @Override
    public void onRevokeLiveSuccess() {
        createLive();
    }

    /**
     * Retry after the forced close posted by the handler.
     */
    @Override
    public void onCloseLiveSuccess(LiveUserInfoContent normalContent) {
        createLive();
    }

    @Override
    public void onCloseLiveFail() {
        cancleProgressDialog();
    }

    @Override
    public void onCloseLivePre() {

    }

    /**
     * Hands the created live to AvLiveActivity. The camera is released first so the next screen
     * can open it, and this screen finishes. A null live ends the screen with an error toast
     * instead.
     */
    private void createRoom() {
        cancleProgressDialog();
        if (!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast(mContext, R.string.net_error, Toast.LENGTH_LONG);
        } else {
            ShortcutsUtil.hideSoftInput(this, mLiveName);
            if (live == null) {
                CommonUtil.showToast(this, "开启直播异常，请重新开启直播", Toast.LENGTH_SHORT);
                finish();
            } else {
                live.thumbnailUrl = mCoverPath;
                // Stores the live's lsid per user in preferences.
                PrefsUtil.setLiveLsid(userInfo, "live_lsid", live.lsid);
                releaseCamera();
                finish();
                // Local AR is requested when there is no poster content or the content enables it.
                AvLiveActivity.invoke(mContext, true, live, getRefer(), 0,
                        mPosterContent == null || mPosterContent.useLocalAr);
            }
        }
    }

    /**
     * Clears the field on the calling thread so later callbacks see null, then stops and releases
     * the old camera on a new thread; a second call finds null and its thread does nothing.
     */
    private void releaseCamera() {
        final Camera camera = mCamera;
        mCamera = null;
        bIfPreview = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                }
            }
        }).start();
    }

    /**
     * Returns "tencent" unless publish settings name a source and the mic box is unchecked; in
     * that case the configured source is used.
     */
    private String getLiveSource() {
        if (mPosterContent == null || mPosterContent.publish == null || StringUtil.isNull(mPosterContent.publish.publishSource)) {
            return "tencent";
        } else if (!mActivateMicCb.isChecked()) {
            return mPosterContent.publish.publishSource;
        } else {
            return "tencent";
        }
    }

    private void createLive() {
        // Sends the cover path, trimmed title, start time, chat group id, topic cid (empty when
        // none), source, accept flag, mic state, city flag and signed-match choice.
        CreateSessionTask createSessionTask = new CreateSessionTask(mContext, mCoverPath, mLiveName.getText().toString().trim(), String.valueOf(mLiveTime), mChatRoomId, true, mTopicCid != null && !StringUtil.isNull(mTopicCid.cid) ? mTopicCid.cid : "", getLiveSource(), PrefsUtil.getCommonBooleanPrefs("accept_wabi", true), mActivateMicCb.isChecked(), mAutoShowCity, mOpenSignedMatch, this);
        createSessionTask.start(Request.Method.POST, LiveUserInfoContent.class);
    }

    /**
     * Creates a group with the user's nickname as the only member and the current time as its
     * name. On success the group id is kept for onCreateSessionSuccess and the session request
     * follows.
     */
    private void createChatRoom() {
        ArrayList<String> members = new ArrayList<>();
        members.add(userInfo.nickName);
        TIMGroupManager.getInstance().createGroup("ChatRoom", members, String.valueOf(System.currentTimeMillis()), new TIMValueCallBack<String>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                CommonUtil.showToast(mContext, "创建聊天室失败,请稍后重试" + errorCode, Toast.LENGTH_SHORT);
                cancleProgressDialog();
                // For error codes 6013 and 6014, INIT_IM_SDK goes to the main handler.
                if ((errorCode == 6013 || errorCode == 6014)
                        && WaquApplication.getInstance().getMainMessageHandler() != null) {
                    WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(MainTabActivity.INIT_IM_SDK);
                }
            }

            @Override
            public void onSuccess(String groupId) {
                mChatRoomId = groupId;
                createLive();
            }
        });
    }

    /**
     * Keeps the title within LIMIT_COUNT: the counter is updated on each change, and input beyond
     * the limit is cut back after it is applied.
     */
    private class EditChangedListener implements TextWatcher {

        private CharSequence editedText;
        private int editStart;
        private int editEnd;
        private final int charMaxNum = LIMIT_COUNT;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            editedText = s;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length against the limit, for example "12/30".
            mLiveNameLimit.setText(s.length() + "/" + LIMIT_COUNT);
        }

        public void afterTextChanged(Editable s) {

            editStart = mLiveName.getSelectionStart();
            editEnd = mLiveName.getSelectionEnd();
            // When the text is longer than 30, the character just before the cursor is deleted and
            // the trimmed text is set back into the field.
            if (editedText.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mLiveName.setText(s);
                mLiveName.setSelection(tempSelection);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        if (mShareBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mShareBroadcastReceiver);
        }
        // Removes the cover only when its path contains "http" and also exists as a local file.
        if (StringUtil.isNotNull(mCoverPath) && mCoverPath.contains("http") && new File(mCoverPath).exists()) {
            deleteFile(new File(mCoverPath));
        }

        UploadHelper.getInstance().startUpload();
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none.
     */
    private int FindFrontCamera() {
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return camIdx;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when there is none.
     */
    private int FindBackCamera() {
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return camIdx;
            }
        }
        return -1;
    }

    private void shareNotice(Live mLive, int shareType) {
        ShareActivity.liveShare(mLive, this, shareType, getRefer());
    }

    /**
     * Listens for share results sent through LocalBroadcastManager, the route that covers targets
     * not handled in onActivityResult.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_share_fail");
        intentFilter.addAction("action_share_success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mShareBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mShareBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isShareReturn) {
                return;
            }
            isShareReturn = true;
            if (action.equals("action_share_fail") || action.equals("action_share_success")) {
                mShareType = -1;
                doStartLiveOrForectLive();
            }
        }
    };

    /**
     * Deletes a file, or a directory after recursively deleting its contents; missing paths are
     * skipped.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        this.deleteFile(files[i]);
                    }
                }
            }
            file.delete();
        }
    }

}
