/*
 * Binds an ImGroupInfo into the fans-item layout as one list card, showing the group name and
 * picture, and turns the apply button into a badge with the forbid icon for groups flagged forbid.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ImGroupInfo;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * IM群组的Item view
 */
public class ImGroupItemView extends AbstractCard<ImGroupInfo> {

    private CircleImageView mAvatar;
    private TextView mNickName;
    private ImageButton mApplyBtn;
    private ImGroupInfo mGrouopInfo;


    /**
     * All three constructors finish with init, so the child views exist before setCardContent
     * runs.
     */
    public ImGroupItemView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public ImGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImGroupItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_fans_item_view, this);
        mAvatar = (CircleImageView) findViewById(R.id.iv_user_avatar);
        mNickName = (TextView) findViewById(R.id.tv_user_nickname);
        mApplyBtn = (ImageButton) findViewById(R.id.btn_apply);
    }

    /**
     * A null groupInfo leaves whatever the card showed before unchanged.
     */
    @Override
    public void setCardContent(ImGroupInfo groupInfo, int position, ViewGroup viewGroup) {
        if (groupInfo != null) {
            mGrouopInfo = groupInfo;
            mNickName.setText(groupInfo.groupName);
            ImageLoaderUtil.loadImage(groupInfo.pic, mAvatar, R.drawable.ic_me_user);
            // The button is hidden first on each bind, so a card reused for a group that is not
            // forbidden does not keep the badge from its previous group.
            mApplyBtn.setVisibility(GONE);

            if (groupInfo.forbid) {
                mApplyBtn.setVisibility(VISIBLE);
                mApplyBtn.setImageResource(R.drawable.ic_group_forbid);
            }
        }
    }

}
