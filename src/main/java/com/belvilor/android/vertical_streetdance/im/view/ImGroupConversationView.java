package com.belvilor.android.vertical_streetdance.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.helper.ImMessageUtil;
import com.belvilor.android.vertical_streetdance.im.model.ImMessageConversation;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

/**
 * Row for one conversation in the live room message list.
 */
public class ImGroupConversationView extends AbstractCard<ImMessageConversation> {

    private TextView mUserName;
    private TextView mSendTime;
    private TextView mLastMessage;
    private TextView mUnreadNum;
    private CircleImageView mAvatar;

    public ImMessageConversation mImConversation;
    public int mPosition;


    public ImGroupConversationView(Context context, String refer) {
        super(context, refer);
        init();
    }

    @Override
    public void setCardContent(ImMessageConversation content, int position, ViewGroup parent) {
        // Content without a message is skipped, so a recycled row keeps showing its previous
        // conversation.
        if (content == null || content.getMessage() == null){
            return;
        }
        mImConversation = content;
        mPosition = position;
        setValue();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.live_layer_conversation_item, this);
        mUserName = (TextView) findViewById(R.id.tv_msg_name);
        mSendTime = (TextView) findViewById(R.id.tv_msg_time);
        mLastMessage = (TextView) findViewById(R.id.tv_msg_content);
        mUnreadNum = (TextView) findViewById(R.id.tv_msg_unread_num);
        mAvatar = (CircleImageView) findViewById(R.id.iv_msg_avatar);
    }

    public void setValue() {
        if (mImConversation != null) {
            mUserName.setText(mImConversation.getNickName());
            if (mImConversation.getMessage() != null) {
                mSendTime.setText(DateHelper.getTimeStr(mImConversation.getMessage().timestamp()));
                mLastMessage.setText(ImMessageUtil.getMsgContent(mImConversation.getMessage()));
            }

            if (mImConversation.getUnRead() > 0) {
                mUnreadNum.setVisibility(VISIBLE);
                // Counts over 99 show as "99+" on the wide badge; 1 to 99 show the exact number on
                // the small badge.
                if(mImConversation.getUnRead() > 99){
                    mUnreadNum.setText(String.format("%1$s+", 99));
                    mUnreadNum.setBackgroundResource(R.drawable.ic_unread_count_big);
                }else{
                    mUnreadNum.setText(String.valueOf(mImConversation.getUnRead()));
                    mUnreadNum.setBackgroundResource(R.drawable.ic_unread_count_small);
                }
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not a badge
                // is shown.
                mUnreadNum.setVisibility(INVISIBLE);
            }

            // Only "c_c2c" conversations load the peer's avatar; every other type shows the
            // default user icon.
            if ("c_c2c".equals(mImConversation.getType())) {
                ImageLoaderUtil.loadImage(mImConversation.getAvatar(), mAvatar, R.drawable.ic_me_user);
            } else {
                ImageLoaderUtil.loadImage(R.drawable.ic_me_user, mAvatar);
            }
        }
    }


}
