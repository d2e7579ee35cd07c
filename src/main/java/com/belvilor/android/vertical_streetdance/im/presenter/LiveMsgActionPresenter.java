/*
 * Interface of open and close actions for the live-room message UI. It covers the apply list, the
 * chat detail for a given UserInfo, the friend list, and hiding the conversation view.
 */
package com.belvilor.android.vertical_streetdance.im.presenter;

import com.belvilor.android.framework.store.model.UserInfo;

public interface LiveMsgActionPresenter {

    void openApplyListView();
    void closeApplyView();

    void openChatDetail(UserInfo userInfo);
    void hideChatDetailView();

    void openFriendListView();
    void closeFriendView();

    void hideConversationView();



}
