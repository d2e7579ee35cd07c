/*
 * Shows group members' faces in a horizontal list for the chat room id set through setChatRoomId.
 * It loads 20 members per request and continues from the server's last_pos cursor when the list is
 * scrolled to its right end. Rows come either from LoadDataTask or are pushed in through
 * onRefreshData, and both store the latest content in mContent, which supplies the next start
 * offset. isLoading is set in onPreExecute and cleared on error or success, and it makes loadData
 * drop any request started while another is running.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.adapter.ImGroupMemberAdapter;
import com.belvilor.android.vertical_streetdance.im.content.UserFaceContent;
import com.belvilor.android.vertical_streetdance.ui.widget.HorizontalListView;

/**
 * 群成员列表
 */

public class GroupMemberListView extends RelativeLayout implements HorizontalListView.OnLoadMoreListener{

    private ImGroupMemberAdapter memberAdapter;
    private String mChatRoomId;
    private UserFaceContent mContent;
    private boolean isLoading;

    public GroupMemberListView(Context context) {
        super(context);
        init(context);
    }

    public GroupMemberListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupMemberListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.live_im_group_member_list, this);
        HorizontalListView mHorizontalListView = (HorizontalListView) findViewById(R.id.hlv_group_member);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalListView.setLayoutManager(layoutManager);
        memberAdapter = new ImGroupMemberAdapter(context, "plive");
        mHorizontalListView.setAdapter(memberAdapter);
        mHorizontalListView.setOnLoadMoreListener(this);
    }

    public void setChatRoomId(String chatRoomId) {
        this.mChatRoomId = chatRoomId;
    }

    /**
     * Type 1 replaces the list starting from offset 0, and any other type appends a page from
     * mContent.last_pos. Calls made while isLoading is true are ignored, not queued.
     */
    public void loadData(int loadType) {
        if (!isLoading) {
            new LoadDataTask(loadType).start(UserFaceContent.class);
        }
    }

    @Override
    public void onLoadLeft() {

    }

    @Override
    public void onLoadRight() {
        // A last_pos of -1 marks the final page. With no content yet there is no cursor to
        // continue from, so no request is made.
        if (mContent != null && -1 != mContent.last_pos) {
            loadData(2);
        }
    }

    /**
     * 刷新头像数据
     */
    public void onRefreshData(UserFaceContent content) {
        // A null content is ignored. Otherwise it replaces the shown faces and becomes the cursor
        // source for the next right-end load.
        if (content != null){
            memberAdapter.setList(content.userFaces);
            memberAdapter.notifyDataSetChanged();
            mContent = content;
        }
    }

    private class LoadDataTask extends GsonRequestWrapper<UserFaceContent> {

        private int mLoadType = 2;

        public LoadDataTask(int type) {
            this.mLoadType = type;
        }

        @Override
        protected String generalUrl() {
            // Example: after a page with last_pos 20, loadData(2) sends start=20 and size=20.
            // loadData(1), or any load before content exists, sends start=0.
            ParamBuilder pb = new ParamBuilder();
            pb.append("groupId", mChatRoomId);
            pb.append("size", 20);
            if (mContent != null) {
                if (mLoadType != 1) {
                    pb.append("start", mContent.last_pos);
                } else {
                    pb.append("start", 0);
                }
            } else {
                pb.append("start", 0);
            }
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GROUP_MEMBER_LIST);
        }

        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected void onAuthFailure(int code) {
            isLoading = true;
        }

        @Override
        protected void onError(int status, VolleyError error) {
            isLoading = false;
        }

        @Override
        protected void onSuccess(UserFaceContent response) {
            // mContent is overwritten before the checks, so a null response drops the cursor and
            // stops onLoadRight paging. An empty page still updates last_pos but leaves the
            // adapter as it was.
            mContent = response;
            isLoading = false;
            if (mContent == null || CommonUtil.isEmpty(response.userFaces)) {
                return;
            }
            if (mLoadType == 1) {
                memberAdapter.setList(response.userFaces);
            }else {
                memberAdapter.addAll(response.userFaces);
            }
            memberAdapter.notifyDataSetChanged();
        }
    }
}
