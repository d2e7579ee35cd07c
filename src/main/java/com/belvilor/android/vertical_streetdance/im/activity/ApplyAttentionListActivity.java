/*
 * List screen for mutual-follow applications. The page itself only holds the source refer.
 * ApplyAttendView, found in the layout, is set up with initView(false) and then asked to load its
 * data. onResume reports the page start with the refer, the source and the refer sequence.
 */
package com.belvilor.android.vertical_streetdance.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.view.ApplyAttendView;
import com.belvilor.android.vertical_streetdance.ui.SwipeBackActivity;

/**
 * 申请互相关注列表页
 */
public class ApplyAttentionListActivity extends SwipeBackActivity {
    /**
     * getStringExtra returns null when the extra is absent, so this empty default survives only
     * when getIntent() is null.
     */
    private String mSourceRefer = "";

    public static void invoke(Context context, String sourceRefer) {
        Intent intent = new Intent(context, ApplyAttentionListActivity.class);
        intent.putExtra("source_refer", sourceRefer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableAnalytics(false);
        setContentView(R.layout.apply_attention_list_view);

        initExtra();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().onPageStart("refer:" + getRefer(),
                "source:" + mSourceRefer,
                "rseq:" + getReferSeq());
    }

    //初始化参数
    private void initExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            mSourceRefer = intent.getStringExtra("source_refer");
        }
    }

    //初始化view
    private void initView() {
        ApplyAttendView applyAttendView = (ApplyAttendView) findViewById(R.id.apply_base_view);
        // initView must run before loadData, so the view is configured when data arrives.
        applyAttendView.initView(false);
        applyAttendView.loadData();
    }

    @Override
    public String getRefer() {
        return "apply_list";
    }

}
