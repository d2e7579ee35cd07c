/*
 * Opens the detail and comment list for one dynamic entry. It is launched either with a full
 * DynamicInfo and its list position, or with only an id, in which case a DynamicInfo holding just
 * trId is built. With neither it finishes at once. When the entry's tuwen has a nonzero
 * publishStatus, a locally stored DynamicPic with the same id replaces the passed one if found.
 * The CommentListView is then bound to the entry and receives forwarded activity results. onResume
 * reports a page-start event with source, position and ctag.
 */
package com.belvilor.android.vertical_streetdance.dynamic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.comment.view.CommentListView;
import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;
import com.belvilor.android.vertical_streetdance.ui.SwipeBackActivity;

/**
 * 动态详情
 */
public class DynamicDetailActivity extends SwipeBackActivity {

    private CommentListView mCommentListView;
    private DynamicInfo mDynamicInfo;
    private String mSouceRefer;
    private int mPos;
    private String mCtag = "";

    public static void invoke(Context context, DynamicInfo dynamicInfo, String source,int pos){
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("extra_dynamic",dynamicInfo);
        intent.putExtra("source_refer",source);
        intent.putExtra("pos",pos);
        context.startActivity(intent);
    }

    public static void invoke(Context context, String rid,String source){
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("extra_dynamic_rid",rid);
        intent.putExtra("source_refer",source);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "dynamic_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page event is sent by hand in onResume instead, with the extra source, position and
        // ctag fields.
        enableAnalytics(false);
        setContentView(R.layout.layer_dynamic_detail);
        mDynamicInfo = (DynamicInfo) getIntent().getSerializableExtra("extra_dynamic");
        mSouceRefer = getIntent().getStringExtra("source_refer");
        // pos falls back to 0 when launched through the id-only invoke, which sets no position.
        mPos = getIntent().getIntExtra("pos",0);
        if(mDynamicInfo == null){
            String rid = getIntent().getStringExtra("extra_dynamic_rid");
            // Without an entry or an id there is nothing to show, and the return keeps initView
            // from running after finish.
            if(StringUtil.isNull(rid)){
                finish();
                return;
            }else{
                mDynamicInfo = new DynamicInfo();
                mDynamicInfo.trId = rid;
            }
        }else if(mDynamicInfo.tuwen != null&& mDynamicInfo.tuwen.publishStatus != 0){
            DynamicPic dynamicPic = DaoManager.getDao(DynamicPicDao.class).load(mDynamicInfo.trId);
            if(dynamicPic != null){
                mDynamicInfo.tuwen = dynamicPic;
            }
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ctag falls back to an empty string when the entry or its ctag is missing, so the event
        // gets an empty value instead of null.
        Analytics.getInstance().onPageStart("refer:"+getRefer(),"source:"+mSouceRefer,"rseq:"+getReferSeq(),"pos:"+mPos,"ctag:"+(mDynamicInfo != null&&!StringUtil.isNull(mDynamicInfo.ctag)?mDynamicInfo.ctag:""));
    }

    private void initView(){
        mTitleBar.setNaviViewHide();
        mTitleBar.mTitleContent.setText(R.string.dynamic_detail);
        mCommentListView = (CommentListView) findViewById(R.id.v_comment);
        mCommentListView.initListView(getRefer(), "dynamic");
        mCommentListView.setDynamic(mDynamicInfo,true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the comment view before the base class; the null check covers an activity
        // that finished before initView ran.
        if(mCommentListView!= null){
            mCommentListView.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
