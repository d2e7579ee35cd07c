/*
 * Shows each Anchor as a round avatar in a recycler list and opens that member's profile page when
 * the avatar is tapped. The base AbsRecyclerAdapter supplies the list, the context and the refer
 * value. This adapter inflates the item layout, wraps it in MemberHolder, and in onBindViewHolder
 * sets a click handler for each position. A tap by a logged-out user goes to the login screen.
 * Otherwise the tap fetches the member's details with UserInfoTask and, on success, launches
 * LivePortraitActivity with the guard and anchor ids read from the hosting live activity.
 */
package com.belvilor.android.vertical_streetdance.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsRecyclerAdapter;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import de.hdodenhof.circleimageview.CircleImageView;

public class ImGroupMemberAdapter extends AbsRecyclerAdapter<Anchor>{

    public ImGroupMemberAdapter(Context mContext, String mRefer) {
        super(mContext, mRefer);
    }

    @Override
    protected View inflateView(ViewGroup parent, int viewType) {
        // Passing null as the parent inflates the item without attaching it; the RecyclerView
        // attaches the view itself.
        return LayoutInflater.from(mContext).inflate(R.layout.live_im_group_member_item,null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        return new MemberHolder(mContext,view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder absRecyclerViewHolder, int position) {
        MemberHolder holder = (MemberHolder) absRecyclerViewHolder;
        // Declared final so the anonymous click listener can still read this position's Anchor
        // after binding returns.
        final Anchor info = getList().get(position);
        // A new listener is set on every bind and replaces the one from the row's previous use, so
        // a recycled holder opens the member it now shows.
        holder.mMemberIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Session.getInstance().isLogined()) {
                    // The login screen receives the current Live only when the context is an
                    // AvLiveActivity; otherwise it receives null.
                    LoginControllerActivity.invoke((Activity) mContext, 0, mRefer,mContext instanceof AvLiveActivity ? ((AvLiveActivity) mContext).getLive() : null,mContext.getString(R.string.login_tip_commmon), "audience");
                } else {
                    // The request looks up the uid captured from this row, and the result comes
                    // back through the listener below.
                    UserInfoTask userInfoTask = new UserInfoTask(mContext, info.uid, new UserInfoTask.LiveUserInfoListener() {
                        @Override
                        public void getUserInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
                            if (liveUserInfoContent != null && liveUserInfoContent.anchor != null) {
                                try {
                                    UserInfo userInfo = Session.getInstance().getUserInfo();
                                    // Only users for whom isSidUser() is false get the profile
                                    // page; for other users the tap does nothing.
                                    if (!userInfo.isSidUser()) {
                                        String mLiveAnchorUid ="";
                                        String mGuardUid="";
                                        Live mLive = null;
                                        if(mContext!=null){
                                            mLive=((AvLiveActivity) mContext).getLive();
                                        }
                                        if(mLive!=null){
                                            // The guard and anchor ids stay empty strings unless
                                            // the Live and its fields hold non-null values.
                                            if(mLive.guardianship!=null&&StringUtil.isNotNull(mLive.guardianship.uid)){
                                                mGuardUid=mLive.guardianship.uid;
                                            }
                                            if(StringUtil.isNotNull(mLive.uid)){
                                                mLiveAnchorUid=mLive.uid;
                                            }
                                        }
                                        // When no Live is available, the live session id is passed
                                        // as an empty string.
                                        LivePortraitActivity.invoke(mContext, liveUserInfoContent.anchor, mGuardUid, mLiveAnchorUid,(mLive==null? "":mLive.lsid), userInfo.isLiveCreater,mRefer, "audience");
                                    }
                                } catch (Exception e) {
                                    // Any exception while reading session or live data is logged,
                                    // and the tap is dropped.
                                    LogUtil.e(e);
                                }
                            }
                        }

                        @Override
                        public void getUserInfoFail() {
                        }
                    });
                    // The response is parsed into LiveUserInfoContent, which the success callback
                    // receives.
                    userInfoTask.start(LiveUserInfoContent.class);
                }
            }
        });
        // ic_me_user is shown in place of the avatar until the image loads.
        ImageLoaderUtil.loadImage(info.picAddress,holder.mMemberIv,R.drawable.ic_me_user);
    }

    /**
     * Holds the one avatar view of a row; the base holder calls initView to look it up.
     */
    public class MemberHolder extends AbsRecyclerViewHolder{

        public CircleImageView mMemberIv;

        public MemberHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView(View itemView) {
            mMemberIv = (CircleImageView) itemView.findViewById(R.id.cir_member_pic);
        }
    }
}
