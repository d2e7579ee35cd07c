/*
 * Chat screen for one-to-one IM with a given user. invoke starts it only when the IM login has
 * succeeded; otherwise it shows a toast. init runs from both onCreate and onNewIntent: it reads
 * the target UserInfo, clears ImChatDetailView's cache when the target uid changes, then hands the
 * target to the view and reloads. Activity results are forwarded to the chat view.
 */
package com.belvilor.android.vertical_streetdance.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.im.view.ImChatDetailView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

/**
 * 聊天详情页
 */
public class ChatDetailActivity extends BaseActivity {

    public static void invoke(Context context, UserInfo mToUserInfo, String sourceRefer) {
        // Login state is read from the application's QAVSDK control at launch time only.
        if (!WaquApplication.getInstance().getQavsdkControl().getIsLoginSuccess()) {
            CommonUtil.showToast("IM\u672a\u767b\u5f55\u6210\u529f!");
        } else {
            Intent intent = new Intent(context, ChatDetailActivity.class);
            intent.putExtra("extra_im_user", mToUserInfo);
            intent.putExtra("sourceRefer", sourceRefer);
            context.startActivity(intent);
        }
    }

    private ImChatDetailView mImChatDetailView;
    private UserInfo mToUserInfo;
    private String mSourceRefer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.live_im_group_chat);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because init reads getIntent(); without it, init would reuse the old
        // extras.
        setIntent(intent);
        // 使用新的Intent重新初始化数据
        init();
    }

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            mSourceRefer = intent.getStringExtra("sourceRefer");
            mImChatDetailView = (ImChatDetailView) findViewById(R.id.layer_im_chat_view);
            UserInfo toUserInfo = (UserInfo) intent.getSerializableExtra("extra_im_user");
            // 如果切换了另外一个聊天对象，需要清除缓存
            if (mToUserInfo != null && toUserInfo != null && StringUtil.isNotNull(mToUserInfo.uid) && !mToUserInfo.uid.equals(toUserInfo.uid)) {
                mImChatDetailView.clearCache();
            }
            mToUserInfo = toUserInfo;
            mImChatDetailView.setChatInfo(false, mToUserInfo, getRefer());
            mImChatDetailView.initData(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().onPageStart("refer:" + getRefer(),
                "source:" + mSourceRefer,
                "rseq:" + getReferSeq());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guards the case where init never ran because the intent was null.
        if (mImChatDetailView != null) {
            mImChatDetailView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getRefer() {
        return "chat";
    }

}
