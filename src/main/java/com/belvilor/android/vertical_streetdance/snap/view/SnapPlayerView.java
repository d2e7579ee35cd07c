/*
 * A player view that keeps all of WqIjkPlayerView's behaviour and only overrides inflate, loading
 * the snap-specific layout into this view.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.player.playview.WqIjkPlayerView;

/**
 * 使用独立布局的视频播放器
 */
public class SnapPlayerView extends WqIjkPlayerView {

    public SnapPlayerView(Context context) {
        super(context);
    }

    public SnapPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SnapPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflate(){
        inflate(getContext(), R.layout.include_wq_ijk_snap_play_view, this);
        // initView runs after inflation so that the views it looks up already exist in the new
        // layout.
        initView();
    }
}
