/*
 * An enter-effect overlay for a user joining the live room. showGift downloads the effect's
 * background and main image, decodes both from the local cache, and on the main thread marks the
 * view as shown through the parent class. It then fills in the user name and optional pretty code
 * and plays two animations. In one, the name bar slides in from the left; in the other, an
 * EnterView is drawn from the two bitmaps. mEnterView holds the running effect until stop releases
 * it and clears the container.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.DownloadContent;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.helper.FilesDownloader;
import com.belvilor.android.vertical_streetdance.live.view.AbsLiveFragmentChildView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveNewEnterEfView extends AbsLiveFragmentChildView {
    private TextView mEnterName;//用户名称
    private ImageView mPrettyCodeIcon;//炫酷靓号
    private TextView mEnterCodeTv;//靓号
    private View mEnterNameLv;
    private View mYellowLineTop;//靓号上方分割线
    private View mYellowLineBottom;//靓号下方分割线
    private RelativeLayout mEnterViewContainer;
    private FilesDownloader mDownloader;//资源下载器
    /**
     * The effect now playing, or null when none has started or stop has run.
     */
    private EnterView mEnterView;
    public LiveNewEnterEfView(Context context) {
        super(context);
        initView();;
    }

    /**
     * This constructor is used when the view is built from XML and also runs initView.
     */
    public LiveNewEnterEfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.live_enteref_view, this);
        mEnterName = (TextView)view.findViewById(R.id.enter_name);
        mEnterCodeTv = (TextView)view.findViewById(R.id.enter_code);
        mEnterNameLv = view.findViewById(R.id.enter_name_lv);
        mPrettyCodeIcon = (ImageView)view.findViewById(R.id.pretty_code_icon);
        mYellowLineTop = view.findViewById(R.id.yellow_line_top);
        mYellowLineBottom = view.findViewById(R.id.yellow_line_bottom);
        mEnterViewContainer = (RelativeLayout)view.findViewById(R.id.enter_view_container);
        mDownloader = new FilesDownloader();
    }

    /**
     * 展示礼物
     *
     * @param info 消息体
     */
    @Override
    public void showGift(ImExtUserInfo info) {
        // The effect runs only if both image URLs are non-empty. Otherwise the call does nothing.
        if (info != null && info.enterEffect != null && StringUtil.isNotNull(info.enterEffect.totalBg)//特效整体背景图
                && StringUtil.isNotNull(info.enterEffect.master)) {//主演（或卡片图）
            mDownloader.addUrls(generateDownloadList(info.enterEffect.totalBg, info.enterEffect.master));
            mDownloader.startDownload(new FilesDownloader.FilesDownloadListener() {
                @Override
                public void onComplete() {
                    Bitmap mBg = createBitmap(info.enterEffect.totalBg);
                    Bitmap mMaster = createBitmap(info.enterEffect.master);
                    if (mBg != null && mMaster != null) {
                        // Posting to the main looper keeps all view changes on the UI thread,
                        // whatever thread reports that the download finished.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showNewEnterGift(info);
                                startAnimation(info, mBg, mMaster);
                            }
                        });

                    }
                }

                @Override
                public void onSingleComplete(String fileName, String descFilePath) {

                }

                // If a download fails, the effect can still play from images already in the cache,
                // but only when nothing is showing now. If either bitmap is missing, nothing is
                // shown.
                @Override
                public void onFailed(String msg, String url) {
                    LogUtil.d("picsDownload: msg = " + msg + "  url = " + url);
                    if (!isShowing()) {
                        Bitmap mBg = createBitmap(info.enterEffect.totalBg);
                        Bitmap mMaster = createBitmap(info.enterEffect.master);
                        if (mBg != null && mMaster != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showNewEnterGift(info);
                                    startAnimation(info, mBg, mMaster);
                                }
                            });

                        }
                    }
                }
            });
        }
    }

    /**
     * 生成需要下载的内容
     */
    private List<DownloadContent> generateDownloadList(String totalBg, String master) {
        List<DownloadContent> list = new ArrayList<DownloadContent>();
        if (StringUtil.isNotNull(totalBg)) {
            DownloadContent totalBgContent = new DownloadContent(totalBg, FileHelper.getGifLoadDir());
            list.add(totalBgContent);
        }
        if (StringUtil.isNotNull(master)) {
            DownloadContent masterContent = new DownloadContent(master, FileHelper.getGifLoadDir());
            list.add(masterContent);
        }
        return list;
    }

    /**
     * Lets the Runnable reach the parent's showGift, since a plain super call inside it would
     * refer to the Runnable's own supertype.
     */
    private void showNewEnterGift(ImExtUserInfo info) {
        super.showGift(info);
    }

    private void startAnimation(ImExtUserInfo info, Bitmap background, Bitmap master) {
        mEnterName.setText(info.data + "   ");
        // The pretty-code text, its icon and both divider lines are shown or hidden together.
        if (StringUtil.isNotNull(info.prettyCode)) {
            mEnterCodeTv.setText(info.prettyCode);
            mEnterCodeTv.setVisibility(VISIBLE);
            mPrettyCodeIcon.setVisibility(VISIBLE);
            mYellowLineTop.setVisibility(VISIBLE);
            mYellowLineBottom.setVisibility(VISIBLE);
        } else {
            mYellowLineBottom.setVisibility(GONE);
            mYellowLineTop.setVisibility(GONE);
            mEnterCodeTv.setVisibility(GONE);
            mPrettyCodeIcon.setVisibility(GONE);
        }
        // Over 1000 ms, the linear animation moves translationX from -300 to 0, so the name bar
        // slides in from 300 px left of its resting place.
        ValueAnimator eteranimator = ValueAnimator.ofFloat(-300, 0);
        eteranimator.setTarget(mEnterNameLv);
        eteranimator.setInterpolator(new LinearInterpolator());
        eteranimator.setDuration(1000);
        eteranimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mEnterNameLv.setTranslationX((Float) animation.getAnimatedValue());
            }
        });

        // A totalDuration of zero or less falls back to 3000. For example, 0 gives 3000, while
        // 4500 stays 4500.
        mEnterView = new EnterView(getContext(),
                info.enterEffect.totalDuration <=0 ? 3000:info.enterEffect.totalDuration, master,
                background,info.enterEffect.settlePos, info.enterEffect.settleDurationRat,info.enterEffect.settlePreRat);
        // The effect fills the container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mEnterView.setLayoutParams(layoutParams);
        mEnterViewContainer.addView(mEnterView);
        //执行动画
        mEnterNameLv.setVisibility(VISIBLE);
        eteranimator.start();
        mEnterView.start();
    }

    /**
     * 生成属性动画的bitmap
     */
    private Bitmap createBitmap(String url) {
        Bitmap bitmap = null;
        // The cache name is the hash of the part between the last "/" and the last "."; e.g.
        // "a/b/star.png" gives "star".hashCode(). A URL with no "." in its last segment gives null.
        if (url.lastIndexOf(".") <= url.lastIndexOf("/")) {
            return null;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
        fileName = String.valueOf(fileName.hashCode());

        // The cached file is looked up under the hashed name with no extension, and a missing file
        // gives null.
        File file = new File(FileHelper.getGifLoadDir() + fileName);
        if (file.exists()) {
            try {
                bitmap = BitmapFactory.decodeFile(FileHelper.getGifLoadDir() + fileName);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return bitmap;
    }

    @Override
    public void stop() {
        // Cleanup runs only when an effect exists. The parent's stop runs in every case.
        if (mEnterView != null){
            mEnterView.release();
            mEnterView = null;
            isShowing = false;
            mEnterNameLv.setVisibility(GONE);
            mEnterViewContainer.removeAllViews();
        }
        super.stop();
    }

    @Override
    public void recycle() {

    }
}
