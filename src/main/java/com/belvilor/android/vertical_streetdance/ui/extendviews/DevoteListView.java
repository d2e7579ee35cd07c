/*
 * A strip showing up to three top contributors' avatars for an anchor. setDevoteListData stores
 * the anchor and refer value, then shows the strip only for a real anchor with a non-empty list,
 * filling avatars in list order. Each filled avatar keeps its Anchor as the view tag. A tap on the
 * strip opens LiveContraibutionActivity for the anchor, and a tap on a tagged avatar opens
 * PersonalCenterActivity for that user; both screens receive the stored refer value.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.LiveContraibutionActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DevoteListView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private View mRootView;
    private CircleImageView mFirstUserPic;
    private CircleImageView mSecondUserPic;
    private CircleImageView mThirdUserPic;
    /**
     * Kept only so that onClick can open the contribution screen for this anchor.
     */
    private Anchor mAnchor;
    /**
     * Passed unchanged to both screens this view opens.
     */
    private String mRefer;

    public DevoteListView(Context context) {
        super(context);
        init(context);
    }

    public DevoteListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DevoteListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DevoteListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Shared by all four constructors, so the layout and listeners are wired the same way however
     * the view is created.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.include_devote_list_view, this);
        mRootView = findViewById(R.id.root_view);
        mFirstUserPic = (CircleImageView) findViewById(R.id.ic_first_user_pic);
        mSecondUserPic = (CircleImageView) findViewById(R.id.ic_second_user_pic);
        mThirdUserPic = (CircleImageView) findViewById(R.id.ic_third_user_pic);

        mRootView.setOnClickListener(this);
        mFirstUserPic.setOnClickListener(this);
        mSecondUserPic.setOnClickListener(this);
        mThirdUserPic.setOnClickListener(this);
    }

    public void setDevoteListData(Anchor anchor, List<Anchor> list, String refer) {
        mAnchor = anchor;
        mRefer = refer;
        // The strip is hidden when the anchor is null, when its isAnchor flag is false, or when
        // the list is empty or null.
        if (mAnchor != null && mAnchor.isAnchor && !CommonUtil.isEmpty(list)) {
            mRootView.setVisibility(VISIBLE);
            // A size of 1 fills the first avatar, 2 fills two, and 3 or more fill the first three;
            // later entries are ignored. Slots not filled on this call keep their earlier
            // visibility and tag.
            switch (list.size()) {
                case 1:
                    setDevoteInfo(mFirstUserPic, list.get(0));
                    break;
                case 2:
                    setDevoteInfo(mFirstUserPic, list.get(0));
                    setDevoteInfo(mSecondUserPic, list.get(1));
                    break;
                default:
                    setDevoteInfo(mFirstUserPic, list.get(0));
                    setDevoteInfo(mSecondUserPic, list.get(1));
                    setDevoteInfo(mThirdUserPic, list.get(2));
                    break;
            }
        } else {
            mRootView.setVisibility(GONE);
        }
    }

    /**
     * A null entry hides its avatar. Otherwise the avatar is shown, tagged and loaded from
     * picAddress.
     */
    private void setDevoteInfo(CircleImageView userPicImg, Anchor userInfo) {
        if (userInfo == null) {
            userPicImg.setVisibility(GONE);
        } else {
            userPicImg.setVisibility(VISIBLE);
            // onClick reads this tag to find out which user to open.
            userPicImg.setTag(userInfo);
            ImageLoaderUtil.loadImage(userInfo.picAddress, userPicImg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mRootView) {
            if (mAnchor != null) {
                LiveContraibutionActivity.invoke(mContext, mAnchor.uid, 0, mRefer);
            }
        } else if ((v == mFirstUserPic || v == mSecondUserPic || v == mThirdUserPic) && v.getTag() != null) {
            PersonalCenterActivity.invoke(getContext(), (Anchor) v.getTag(), mRefer);
        }
    }
}
