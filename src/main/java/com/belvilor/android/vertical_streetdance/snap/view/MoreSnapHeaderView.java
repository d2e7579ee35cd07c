/*
 * Builds a header for a snap's author: avatar, nickname, fan count and a follow button, followed
 * by a horizontal list of related snaps. The whole block starts hidden. setSnap shows it when the
 * snap carries user info, and setMoreSnapList shows it unconditionally. While the view is attached
 * to a window it listens for local follow broadcasts and keeps the button in step with them. Taps
 * open the author's personal page, send a follow request or play a related snap, and
 * updateAttendStatus turns the stored userInfo.isFocus into the button's look.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.receiver.AttendReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.snap.adapter.RelateSnapAdapter;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPlayActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.ui.widget.HorizontalListView;

import java.util.List;

public class MoreSnapHeaderView extends LinearLayout implements View.OnClickListener, AbsRecyclerViewHolder.OnItemClickListener, ReceiverCallBack {
    private LinearLayout mMoreSnapLayout;
    private CircleImageView mUserPic;
    private TextView mUserNickNameTv;
    private TextView mFansCountTv;
    private TextView mAttendBtn;
    private HorizontalListView mSnapListView;
    private RelateSnapAdapter mSnapAdapter;
    private AttendReceiver mAttendReceiver;
    private String mRefer;
    /**
     * The last non-null snap passed to setSnap. The click and broadcast handlers read it, so after
     * setSnap(null) it still holds the previous snap.
     */
    private Snap mSnap;

    public MoreSnapHeaderView(Context context, String refer) {
        super(context);
        mRefer = refer;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_more_snap_view, this);
        mMoreSnapLayout = (LinearLayout) findViewById(R.id.llayout_more_snap_header);
        mUserPic = (CircleImageView) findViewById(R.id.cir_user_pic);
        mUserNickNameTv = (TextView) findViewById(R.id.tv_user_nickname);
        mFansCountTv = (TextView) findViewById(R.id.tv_user_fans_count);
        mAttendBtn = (TextView) findViewById(R.id.tv_like_btn);
        mSnapListView = (HorizontalListView) findViewById(R.id.hlv_more_snap);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSnapListView.setLayoutManager(lm);
        // mRefer must be set before init runs, because the adapter takes it here; the constructor
        // assigns it first.
        mSnapAdapter = new RelateSnapAdapter(getContext(), mRefer);
        mSnapListView.setAdapter(mSnapAdapter);
        setListeners();
        // Hidden until data arrives through setSnap or setMoreSnapList.
        mMoreSnapLayout.setVisibility(View.GONE);
    }

    private void setListeners() {
        mAttendBtn.setOnClickListener(this);
        mMoreSnapLayout.setOnClickListener(this);
        mSnapAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is created on every attach and the field holds the latest one, so
        // onDetachedFromWindow unregisters the same instance that was registered.
        mAttendReceiver = new AttendReceiver(this);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mAttendReceiver, mAttendReceiver.getIntentFilter());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttendReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAttendReceiver);
        }
    }

    /**
     * 设置mSnap的信息
     *
     * @param snap
     */
    public void setSnap(Snap snap) {
        if (snap == null) {
            mMoreSnapLayout.setVisibility(View.GONE);
        } else {
            mSnap = snap;
            // A snap without userInfo is still stored, and the header click handler then falls
            // back to the snap's uid.
            if (snap.userInfo != null) {
                mMoreSnapLayout.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(mSnap.userInfo.picAddress, mUserPic, R.drawable.ic_me_user);
                mUserNickNameTv.setText(mSnap.userInfo.nickName);
                // The fan count goes through CommonUtil.getFilterCount and is placed before the
                // word for fans by the positional %1$s format.
                mFansCountTv.setText(String.format("%1$s粉丝", CommonUtil.getFilterCount(mSnap.userInfo.fansCount)));
                // No follow button is offered on the current user's own snap.
                if (Session.getInstance().isCurrentUser(snap.userInfo.uid)) {
                    mAttendBtn.setVisibility(View.GONE);
                } else {
                    updateAttendStatus();
                }
            } else {
                mMoreSnapLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 修改关注状态
     */
    final void updateAttendStatus() {
        // Reads mSnap.userInfo, so both must be non-null. setSnap and the broadcast handler check
        // both first, and the follow click checks them before starting its request. Once the
        // author is followed, the button is restyled and then hidden, so it only shows for authors
        // not yet followed.
        if (mSnap.userInfo.isFocus) {
            mAttendBtn.setText(R.string.app_btn_attended);
            mAttendBtn.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
            mAttendBtn.setVisibility(GONE);
        } else {
            mAttendBtn.setText(R.string.app_btn_attend);
            mAttendBtn.setTextColor(getResources().getColor(R.color.text_color_white));
            mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn);
            mAttendBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置更多相关的短视频
     *
     * @param snapList
     */
    public void setMoreSnapList(List<Snap> snapList) {
        // The header is shown even for an empty list; then only the related-snap row is hidden and
        // the adapter cleared. Calling this after setSnap(null) therefore makes the block visible
        // again.
        mMoreSnapLayout.setVisibility(View.VISIBLE);
        if (CommonUtil.isEmpty(snapList)) {
            mSnapListView.setVisibility(GONE);
            mSnapAdapter.clean();
        } else {
            mSnapListView.setVisibility(VISIBLE);
            mSnapAdapter.setList(snapList);
        }
        mSnapAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view == mMoreSnapLayout) {
            if (mSnap != null) {
                if (mSnap.userInfo == null) {
                    PersonalCenterActivity.invoke(getContext(), mSnap.uid, mRefer);
                } else {
                    PersonalCenterActivity.invoke(getContext(), mSnap.userInfo, mRefer);
                }
            }
        } else if (view == mAttendBtn) {
            // The follow request needs the author's userInfo, and the button is refreshed only
            // after the request reports success.
            if (mSnap == null || mSnap.userInfo == null)
                return;
            new AttendMediaTask().doAction(getContext(), mSnap.userInfo, mRefer, new AttendMediaTask.AttendMediaListener() {
                @Override
                public void onAttendMediaSuccess() {
                    updateAttendStatus();
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int postion) {
        // The position indexes the adapter's current list and is also passed on to
        // SnapPlayActivity; a null entry is skipped.
        Snap snap = mSnapAdapter.getList().get(postion);
        if (snap != null) {
            SnapPlayActivity.invoke(getContext(), snap, postion, mRefer);
        }
    }

    @Override
    public void onReceiverCallBack(Intent intent) {
        String action = intent.getAction();
        if ("attend_receiver".equals(action)) {
            Anchor anchor = (Anchor) intent.getSerializableExtra("extra_anchor");
            // Broadcasts are ignored if there is no anchor or no current author, if the anchor's
            // uid fails StringUtil.isNotNull, or if the author is the current user, whose button
            // stays hidden.
            if (anchor == null
                    || mSnap == null || mSnap.userInfo == null || !StringUtil.isNotNull(anchor.uid)
                    || Session.getInstance().isCurrentUser(mSnap.userInfo.uid))
                return;
            // Only a broadcast about this header's author updates the stored follow flag, which
            // then redraws the button.
            if (anchor.uid.equals(mSnap.userInfo.uid)) {
                mSnap.userInfo.isFocus = anchor.isFocus;
                updateAttendStatus();
            }
        }
    }
}
