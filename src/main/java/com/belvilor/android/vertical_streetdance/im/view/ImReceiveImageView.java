/*
 * Shows an image message received from the other party. setCardContent stores the message and
 * position, and setMsgValue then fills the send time, the thumbnail and the sender's avatar, but
 * only when the element is an Image. The thumbnail view uses this class as its click listener, and
 * onClick opens the full picture through showOrgPic from AbsImageMsgView. The long-press menu and
 * the avatar click are wired by base-class helpers during init.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 接收到的图片消息
 */
public class ImReceiveImageView extends AbsImageMsgView {

    public ImReceiveImageView(Context context, String refer, ChatMsgListAdapter adapter) {
        super(context, refer, adapter);
        init();
    }

    public ImReceiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public ImReceiveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Run by each constructor, so the inflated left-side layout and its views exist before any
     * setCardContent call; the fields assigned here are declared in the base class.
     */
    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_pic_left, this);
        mSendTimeTv = (TextView) findViewById(R.id.tv_sendtime);                                    //时间
        mUserIv = (CircleImageView) findViewById(R.id.iv_user_avatar);                                              //对方头像
        mRoundImgPic = (RoundedImageView) findViewById(R.id.rimg_chat_pic);

        initPopupWindow();  //长按粘贴复制菜单
        setAvatarOnClickListener();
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
            // Non-image elements leave the whole card untouched, including the time header, so
            // this view is meant to be bound only to image messages.
            if (elem != null && elem.getType() == TIMElemType.Image) {
                setSendTime();
                displayPicMsg(elem);
                ImExtUserInfo imExtUserInfo = mChatMsgInfo.getIMUserInfo();
                if (imExtUserInfo != null) {
                    // Loads the sender's picture address and passes ic_me_user as the extra
                    // argument; without extended user info, the default drawable is loaded
                    // directly instead.
                    ImageLoaderUtil.loadImage(imExtUserInfo.getFromUser().picAddress, mUserIv,
                            R.drawable.ic_me_user);
                } else {
                    ImageLoaderUtil.loadImage(R.drawable.ic_me_user, mUserIv);
                }
            }
        }
    }


    /**
     * 显示图片聊天信息
     */
    private void displayPicMsg(TIMElem elem) {
        TIMImageElem imageElem = (TIMImageElem) elem;
        // The element holds several TIMImage entries of different types. Each entry is logged, and
        // the first Thumb entry is loaded and ends the loop. If no Thumb is present, nothing is
        // loaded and the view keeps its previous bitmap.
        for (TIMImage image : imageElem.getImageList()) {
            LogUtil.d("image type: " + image.getType() +
                    " image size: " + image.getSize() +
                    " image height: " + image.getHeight() +
                    " image width: " + image.getWidth());
            if (image.getType() == TIMImageType.Thumb) {
                ImageLoaderUtil.loadImage(image.getUrl(), mRoundImgPic);
                break;
            }
        }
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        // The base class gets the click first and handles its own views there; this override only
        // adds the picture case.
        super.onClick(v);
        if (v == this.mRoundImgPic) {
            if (mChatMsgInfo == null) return;
            if (mChatMsgInfo.getElem() != null) {
                // The cast assumes the bound element is a TIMImageElem, which holds for the
                // messages this card displays.
                showOrgPic((TIMImageElem) mChatMsgInfo.getElem());
            }
        }
    }
}
