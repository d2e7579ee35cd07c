/*
 * Shows a share message received from the other party, using the left-side share layout. Each
 * constructor inflates it and binds the title, content, picture, avatar and content container into
 * fields declared by AbsSareMsgView. setCardContent stores the message and position, then calls
 * the inherited setMsgValue to fill them. Taps on the content container go to the onClick
 * inherited from the base class.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 分享消息
 */
public class ImReciveShareView extends AbsSareMsgView {

    public ImReciveShareView(Context context, String refer, ChatMsgListAdapter adapter) {
        super(context, refer, adapter);
        init();
    }

    public ImReciveShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public ImReciveShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.live_im_share_item_left, this);
        mSendTimeTv = (TextView) findViewById(R.id.tv_sendtime);
        mShareTitleTv = (TextView) findViewById(R.id.tv_share_title);
        mShareContentTv = (TextView) findViewById(R.id.tv_share_content);
        mShareIv = (RoundedImageView) findViewById(R.id.iv_share_pic);
        mUserIv = (CircleImageView) findViewById(R.id.iv_user_avatar);
        mShareContentlayout = (LinearLayout) findViewById(R.id.ll_share_content);

        // Must follow the findViewById calls, because the container field is only set by them;
        // clicks on it are sent to the inherited onClick.
        mShareContentlayout.setOnClickListener(this);

        initPopup();
        setAvatarOnClickListener();
    }

    @Override
    public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup parent) {
        // A null message is ignored, so the card keeps whatever it last displayed.
        if (chatMsgInfo != null) {
            mPosition = position;
            mChatMsgInfo = chatMsgInfo;
            setMsgValue();
        }
    }
}
