/*
 * Shows an image message sent by the local user, together with its delivery state. setCardContent
 * stores the message and position, and setMsgValue fills the time header, the picture and the
 * avatar for Image elements. displayPicMsg also switches between a spinner and a failure icon.
 * Tapping the failure icon asks the adapter's mFailMsgClickListener to resend the message at this
 * position, and tapping the picture opens the full image through showOrgPic.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessageStatus;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 发出去的图片聊天卡片
 */
public class ImSendImageView extends AbsImageMsgView {

    /**
     * Spinner shown only while the message status is Sending.
     */
    private ProgressBar mStatusPb;
    /**
     * Failure indicator, shown only for SendFail, and also the control that triggers a resend.
     */
    private ImageView mMsgStatusIv;

    public ImSendImageView(Context context, String refer, ChatMsgListAdapter adapter) {
        super(context, refer, adapter);
        init();
    }

    public ImSendImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public ImSendImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_pic_right, this);
        mSendTimeTv = (TextView) findViewById(R.id.tv_sendtime);                                    //时间
        mUserIv = (CircleImageView) findViewById(R.id.iv_user_avatar);                                              //我的头像
        mRoundImgPic = (RoundedImageView) findViewById(R.id.rimg_chat_pic);
        mMsgStatusIv = (ImageView) findViewById(R.id.iv_msg_status);
        mStatusPb = (ProgressBar) findViewById(R.id.pb_status);

        initPopupWindow();  //长按粘贴复制菜单

        setAvatarOnClickListener();
        // Both the status icon and the picture report clicks to onClick below, which tells them
        // apart by comparing view references.
        mMsgStatusIv.setOnClickListener(this);
        mRoundImgPic.setOnClickListener(this);
    }

    @Override
    public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup parent) {
        if (chatMsgInfo != null) {
            mPosition = position;
            mChatMsgInfo = chatMsgInfo;
            setMsgValue();
        }
    }


    /**
     * 设置聊天数据
     */
    private void setMsgValue() {
        if (mChatMsgInfo != null) {
            TIMElem elem = mChatMsgInfo.getElem();
            if (elem != null && elem.getType() == TIMElemType.Image) {
                setSendTime();
                displayPicMsg(elem);
                ImExtUserInfo imExtUserInfo = mChatMsgInfo.getIMUserInfo();
                if (imExtUserInfo != null) {
                    // Unlike the received cards, no fallback drawable is passed for the avatar
                    // here.
                    ImageLoaderUtil.loadImage(imExtUserInfo.getFromUser().picAddress, mUserIv);
                } else {
                    ImageLoaderUtil.loadImage("", mUserIv);
                }
            }
        }
    }



    /**
     * 显示发出的图片聊天信息及发送状态
     */
    private void displayPicMsg(TIMElem elem) {
        // Sending shows the spinner, SendFail shows the icon and SendSucc shows neither; any other
        // status leaves both visibilities as the previous bind set them.
        if (mChatMsgInfo.getStatus() == TIMMessageStatus.Sending) {
            mStatusPb.setVisibility(View.VISIBLE);
            mMsgStatusIv.setVisibility(View.GONE);
        } else if (mChatMsgInfo.getStatus() == TIMMessageStatus.SendFail) {
            mStatusPb.setVisibility(View.GONE);
            mMsgStatusIv.setVisibility(View.VISIBLE);
        } else if (mChatMsgInfo.getStatus() == TIMMessageStatus.SendSucc) {
            mStatusPb.setVisibility(View.GONE);
            mMsgStatusIv.setVisibility(View.GONE);
        }

        TIMImageElem imageElem = (TIMImageElem) elem;
        // A message with a local file path is shown from that file. Without a path, the loading
        // drawable is shown first and is then replaced by the remote Thumb entry, if there is one.
        if (!StringUtil.isNotNull(imageElem.getPath())) {
            mRoundImgPic.setImageResource(R.drawable.bg_video_loading);
            for (TIMImage image : imageElem.getImageList()) {
                LogUtil.d("image type: " + image.getType() +
                        " image size: " + image.getSize() +
                        " image height: " + image.getHeight() +
                        " image width: " + image.getWidth());
                // The first Thumb entry is loaded and stops the loop; if there is none, the
                // loading drawable stays.
                if (image.getType() == TIMImageType.Thumb) {
                    ImageLoaderUtil.loadImage(image.getUrl(), mRoundImgPic);
                    break;
                }
            }
        }else {
            //显示本地图片
            ImageLoaderUtil.loadImage(imageElem.getPath(), mRoundImgPic);
        }
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == this.mMsgStatusIv) {
            //点击重发
            if (mAdapter.mFailMsgClickListener != null) {
                mAdapter.mFailMsgClickListener.onSendFailMsg(mPosition);
            }
        } else if (v == this.mRoundImgPic) {
            if (mChatMsgInfo == null) return;
            if (mChatMsgInfo.getElem() != null) {
                showOrgPic((TIMImageElem) mChatMsgInfo.getElem());
            }
        }
    }
}
