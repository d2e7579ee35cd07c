/*
 * Renders a centred tip or system row in the chat list. setCardContent stores the message and its
 * list position, then setMsgValue first decides whether the send time is shown and then picks the
 * body text from the kind of the message element. The time header reads the adapter inherited from
 * AbstractCard and compares this row's timestamp with the row above it, so position must be the
 * element's index in that adapter's list.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMSNSSystemElem;
import com.tencent.TIMSNSSystemType;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

public class ImGroupTipView extends AbstractCard<ChatMsgInfo> {

    private int mPosition;
    private ChatMsgInfo mChatMsgInfo;
    private TextView mSendTimeTv;
    private TextView mChatContentTv;

    public ImGroupTipView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public ImGroupTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImGroupTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A null message is ignored, so the view keeps whatever it last displayed.
     */
    @Override
    public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup parent) {
        if (chatMsgInfo != null) {
            mChatMsgInfo = chatMsgInfo;
            mPosition = position;
            setMsgValue();
        }
    }

    /**
     * Called from every constructor; inflates the tip layout into this view and caches the two
     * text views that setMsgValue and setSendTime rely on.
     */
    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_group_tips, this);
        mSendTimeTv = (TextView) findViewById(R.id.tv_sendtime);
        mChatContentTv = (TextView) findViewById(R.id.tv_msg_content);
    }

    private void setMsgValue() {
        setSendTime();
        TIMElem elem = mChatMsgInfo.getElem();
        // The enum type checks run before the instanceof checks, so an element whose type is
        // SNSTips gets the fixed greeting even if it is also a TIMSNSSystemElem.
        if (elem.getType() == TIMElemType.GroupTips) {
            DisplayGroupTips(elem);
        } else if (elem.getType() == TIMElemType.SNSTips) {
            // 添加个好友啥的提示
            mChatContentTv.setText("小蛙欢迎您");
        } else if (elem instanceof TIMSNSSystemElem) {
            TIMSNSSystemElem tipsElem = (TIMSNSSystemElem) elem;
            // Only the add-friend subtype gets the accepted-request sentence; every other SNS
            // system subtype falls back to the same greeting as SNSTips.
            if (tipsElem.getSubType() == TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND) {
                // 添加个好友啥的提示
                mChatContentTv.setText("我通过了你的好友验证请求，现在我们可以开始聊天了");
            } else {
                mChatContentTv.setText("小蛙欢迎您");
            }
        } else if (elem instanceof TIMGroupSystemElem) {
            TIMGroupSystemElem tipsElem = (TIMGroupSystemElem) elem;
            // The group system element carries its text as raw bytes, decoded here as UTF-8; if
            // decoding throws, the content text is left as it was.
            byte[] data = tipsElem.getUserData();
            String str;
            try {
                str = new String(data, "utf-8");
                mChatContentTv.setText(str);
            } catch (Exception ex) {

            }
        }
    }

    private void DisplayGroupTips(TIMElem elem) {

    }

    private void setSendTime() {
        // The first row always shows its time because there is no earlier message to compare with.
        if (mPosition == 0) {
            mSendTimeTv.setVisibility(View.VISIBLE);
            // getTime is multiplied by 1000 before formatting, so it is held in seconds; the
            // pattern shows month, day, hour and minute.
            mSendTimeTv.setText(DateUtil.formatDate(mChatMsgInfo.getTime() * 1000L, "MM月dd日 HH:mm"));
        } else {
            try {
                // With no adapter, or a position at or past the adapter's count, the header
                // visibility is not touched here.
                if (mAdapter != null && mPosition < mAdapter.getCount()) {
                    // Compares with the message one row above (position - 1).
                    ChatMsgInfo previousMsgInfo = mAdapter.getList().get(mPosition - 1);
                    if (previousMsgInfo != null) {
                        // The threshold is 5L * 60 = 300, in the same seconds as getTime, so
                        // DateUtil.longInterval judges the gap against five minutes; if it is long
                        // enough the header is shown, otherwise it is removed with GONE.
                        if (DateUtil.longInterval(mChatMsgInfo.getTime(), previousMsgInfo.getTime(), 5L * 60)) {
                            mSendTimeTv.setText(DateUtil.formatDate(mChatMsgInfo.getTime() * 1000L, "MM月dd日 HH:mm"));
                            mSendTimeTv.setVisibility(View.VISIBLE);
                        } else {
                            mSendTimeTv.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
                mSendTimeTv.setVisibility(View.GONE);
            }
        }
    }
}
