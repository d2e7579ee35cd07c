/*
 * Shows a received text message. Each constructor inflates the left-side text layout, and
 * setCardContent stores the message and its position before setMsgValue fills the time header, the
 * message text and the sender's avatar. The shared fields and helpers, such as setSendTime,
 * initPopup and setAvatarOnClickListener, come from AbsImTextView, so binding only works after
 * init has run.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMTextElem;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.utils.EmojiUtil;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 接收到的聊天消息
 */
public class ImReceiveTextView extends AbsImTextView {

    public ProgressBar mStatusPb;

    public ImReceiveTextView(Context context, String refer, ChatMsgListAdapter adapter) {
        super(context, refer, adapter);
        init();
    }

    public ImReceiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public ImReceiveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_text_left, this);
        mSendTimeTv = (TextView) findViewById(R.id.tv_sendtime);                                    //时间
        mChatcontentTv = (TextView) findViewById(R.id.tv_msg_content);                                //聊天内容
        mUserIv = (CircleImageView) findViewById(R.id.iv_user_avatar);                                              //对方头像
        mStatusPb = (ProgressBar) findViewById(R.id.pb_status);

        // Sets up the long-press copy menu and the avatar click through the base class; this must
        // come after the views they attach to have been found.
        initPopup();  //长按粘贴复制菜单
        setAvatarOnClickListener();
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
            // Only Text elements are rendered; any other kind leaves the card's time, text and
            // avatar as they were.
            if (elem != null && elem.getType() == TIMElemType.Text) {
                setSendTime();
                // The text goes through EmojiUtil instead of straight to setText, so the content
                // view receives the SpannableString it builds, with emoji handling applied.
                SpannableString spannableString = EmojiUtil.getInstace().getSpannableString(mContext, ((TIMTextElem) elem).getText());
                mChatcontentTv.setText(spannableString);
                ImExtUserInfo imExtUserInfo = mChatMsgInfo.getIMUserInfo();
                // Uses the sender's picture address when extended user info is attached, and
                // otherwise the bundled ic_me_user drawable.
                if (imExtUserInfo != null) {
                    ImageLoaderUtil.loadImage(imExtUserInfo.getFromUser().picAddress, mUserIv,
                            R.drawable.ic_me_user);
                }
                else {
                    ImageLoaderUtil.loadImage(R.drawable.ic_me_user, mUserIv);
                }
            }
        }
    }
}
