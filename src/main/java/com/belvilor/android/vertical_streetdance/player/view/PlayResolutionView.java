/*
 * Shows the resolution levels the PlayView's current VideoResolu offers and switches playback when
 * one is tapped. showPlayResolutionView reads that VideoResolu, shows the super and high entries
 * only when its urls list them, and highlights the active level. A tap maps to "normal", "high" or
 * "super" and goes to switchVideoResolu, which calls PlayView.switchResolu and saves the choice as
 * a preference only on Wi-Fi. mCurrResoluType holds the level shown as selected. setPlayView must
 * be called before setCurVideo, showPlayResolutionView or a tap on an entry, since those
 * dereference mPlayView.
 */
package com.belvilor.android.vertical_streetdance.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.player.playview.PlayView;

/**
 * 点播的清晰度选择视图
 */
public class PlayResolutionView extends RelativeLayout implements View.OnClickListener {

    private TextView mNormalResoluTv;
    private TextView mHdResoluTv;
    private TextView mSupreResoluTv;
    /**
     * Holds "normal", "high" or "super", or null until setCurVideo, showPlayResolutionView or a
     * tap sets it; switchVideoResolu compares against it to ignore re-selecting the current level.
     */
    private String mCurrResoluType;
    private PlayView mPlayView;
    /**
     * When null, switchVideoResolu falls back to PlayView.getCurrentVideo.
     */
    private Video mCurVideo;

    public PlayResolutionView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_play_resolution_view, this);
        mNormalResoluTv = (TextView) findViewById(R.id.tv_play_normal_resol);
        mHdResoluTv = (TextView) findViewById(R.id.tv_play_hd_resol);
        mSupreResoluTv = (TextView) findViewById(R.id.tv_play_super_resol);

        mNormalResoluTv.setOnClickListener(this);
        mHdResoluTv.setOnClickListener(this);
        mSupreResoluTv.setOnClickListener(this);

        // Taps on the container reach onClick too; they match no entry and only hide the view.
        this.setOnClickListener(this);
    }

    public PlayResolutionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_play_resolution_view, this);
        mNormalResoluTv = (TextView) findViewById(R.id.tv_play_normal_resol);
        mHdResoluTv = (TextView) findViewById(R.id.tv_play_hd_resol);
        mSupreResoluTv = (TextView) findViewById(R.id.tv_play_super_resol);

        mNormalResoluTv.setOnClickListener(this);
        mHdResoluTv.setOnClickListener(this);
        mSupreResoluTv.setOnClickListener(this);

        this.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PlayResolutionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_play_resolution_view, this);
        mNormalResoluTv = (TextView) findViewById(R.id.tv_play_normal_resol);
        mHdResoluTv = (TextView) findViewById(R.id.tv_play_hd_resol);
        mSupreResoluTv = (TextView) findViewById(R.id.tv_play_super_resol);

        mNormalResoluTv.setOnClickListener(this);
        mHdResoluTv.setOnClickListener(this);
        mSupreResoluTv.setOnClickListener(this);

        this.setOnClickListener(this);
    }

    public void setPlayView(PlayView playView) {
        mPlayView = playView;
    }

    public void setCurVideo(Video video) {
        // Only a first or different video, by equals, resets the level; passing the same video
        // again keeps any level chosen since.
        if (mCurVideo == null || !mCurVideo.equals(video)) {
            mCurVideo = video;

            // If the player has no VideoResolu, mCurrResoluType keeps its previous value. Any
            // value other than super or high maps to normal.
            VideoResolu videoResolu = mPlayView.getVideoResolu();
            if (videoResolu != null) {
                if ("super".equals(videoResolu.resolu)) {
                    mCurrResoluType = "super";
                } else if ("high".equals(videoResolu.resolu)) {
                    mCurrResoluType = "high";
                } else {
                    mCurrResoluType = "normal";
                }
            }
        }
    }

    public void showPlayResolutionView() {
        VideoResolu videoResolu = mPlayView.getVideoResolu();
        // With no VideoResolu nothing is refreshed, so the entries keep their earlier visibility
        // and highlight.
        if (videoResolu != null) {
            fillResoluData(videoResolu);
            updateResolutionStatus(videoResolu);
        }
    }

    /**
     * 获取当前设置的清晰度
     * @return normal/high/super
     */
    public String getCurVideoResolu() {
        // Before any level is set, returns the saved "flag_play_resolution" preference, or
        // "normal" when none is stored.
        return StringUtil.isNotNull(mCurrResoluType) ? mCurrResoluType : PrefsUtil.getCommonStringPrefs("flag_play_resolution", "normal");
    }

    /**
     * 更新清晰度状态
     */
    private void updateResolutionStatus(VideoResolu videoResolu) {
        // Clearing all three first leaves exactly one entry highlighted after the branch; the
        // branch also resyncs mCurrResoluType with the player's level.
        mSupreResoluTv.setBackgroundResource(R.drawable.transparent);
        mHdResoluTv.setBackgroundResource(R.drawable.transparent);
        mNormalResoluTv.setBackgroundResource(R.drawable.transparent);
        if ("super".equals(videoResolu.resolu)) {
            mCurrResoluType = "super";
            mSupreResoluTv.setBackgroundResource(R.drawable.bg_corner_white_stoke_20);
        } else if ("high".equals(videoResolu.resolu)) {
            mCurrResoluType = "high";
            mHdResoluTv.setBackgroundResource(R.drawable.bg_corner_white_stoke_20);
        } else {
            mCurrResoluType = "normal";
            mNormalResoluTv.setBackgroundResource(R.drawable.bg_corner_white_stoke_20);
        }
    }

    /**
     * 填充清晰度数据
     */
    private void fillResoluData(VideoResolu videoResolu) {
        // The normal entry is never hidden here; only super and high start hidden and reappear if
        // urls contains them, and any other string just shows normal.
        mSupreResoluTv.setVisibility(View.GONE);
        mHdResoluTv.setVisibility(View.GONE);

        if (!CommonUtil.isEmpty(videoResolu.urls)) {
            for (String resoluStr : videoResolu.urls) {
                if ("super".equals(resoluStr)) {
                    mSupreResoluTv.setVisibility(View.VISIBLE);
                } else if ("high".equals(resoluStr)) {
                    mHdResoluTv.setVisibility(View.VISIBLE);
                } else {
                    mNormalResoluTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Matched by identity; a tap on the container skips all three and goes straight to hiding.
        if (v == mNormalResoluTv) {
            switchVideoResolu("normal");
        } else if (v == mHdResoluTv) {
            switchVideoResolu("high");
        } else if (v == mSupreResoluTv) {
            switchVideoResolu("super");
        }

        if (mPlayView != null) {
            mPlayView.hideVideoResoluView();
        }
    }

    private void switchVideoResolu(String resoluType) {
        // Re-tapping the selected level does nothing here; onClick still hides the view.
        if (!resoluType.equals(mCurrResoluType)) {
            // Off Wi-Fi the new level applies to this playback only and the stored preference is
            // left unchanged.
            if (NetworkUtil.isWifiAvailable()) {
                PrefsUtil.saveCommonStringPrefs("flag_play_resolution", resoluType);
            }
            mCurrResoluType = resoluType;

            // Requires setPlayView to have been called.
            mPlayView.switchResolu(mCurVideo == null ? mPlayView.getCurrentVideo() : mCurVideo, mCurrResoluType);
            if (mPlayView != null) {
                mPlayView.hideVideoResoluView();
            }
        }
    }
}
