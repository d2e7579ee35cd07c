/*
 * Lets an AvLiveActivity show the in-live message panel, either as the conversation list or opened
 * directly on a chat with one anchor. The LiveMsgConversationView is created on first use and then
 * reused. For that reason, every public method calls checkConversationView before it touches the
 * view.
 */
package com.belvilor.android.vertical_streetdance.im.helper;

import android.content.Intent;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.im.view.LiveMsgConversationView;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;

public class LiveConversationHelper {

    private AvLiveActivity mAvLiveActivity;

    private LiveMsgConversationView mLiveConversationView;

    public LiveConversationHelper(AvLiveActivity activity) {
        this.mAvLiveActivity = activity;
    }

    private void checkConversationView() {
        // Creates the view only once; later calls keep the existing instance.
        if(mLiveConversationView == null) {
            mLiveConversationView = new LiveMsgConversationView(mAvLiveActivity);
        }
    }

    public void showLiveConversationView() {
        checkConversationView();
        mLiveConversationView.showView();
        mLiveConversationView.showConversationView();
    }

    public void showChatDetailView(Anchor mAnchor) {
        // A null anchor falls back to showing the conversation list.
        if(mAnchor == null) {
            showLiveConversationView();
        }else{
            checkConversationView();
            mLiveConversationView.showView();
            // Only uid and nickName are copied into a new UserInfo for the chat target.
            UserInfo userInfo = new UserInfo();
            userInfo.uid = mAnchor.uid;
            userInfo.nickName = mAnchor.nickName;
            mLiveConversationView.openChatDetail(userInfo);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded even if the view did not exist yet, in which case it is created
        // first.
        checkConversationView();
        mLiveConversationView.onActivityResult(requestCode, resultCode, data);
    }
}
