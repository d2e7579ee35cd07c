/*
 * Shows a list of Anchor objects as circular avatar images in a RecyclerView. The base adapter's
 * hooks run in order: inflateView builds the item layout, getViewHolder wraps it in a
 * MemberHolder, and onBindViewHolder loads the anchor's picture into that holder's image.
 */
package com.belvilor.android.vertical_streetdance.live.txy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsRecyclerAdapter;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import de.hdodenhof.circleimageview.CircleImageView;

public class AgentMemberAdapter extends AbsRecyclerAdapter<Anchor> {

    public AgentMemberAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    protected View inflateView(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item root's XML layout parameters are not resolved
        // against the RecyclerView.
        return LayoutInflater.from(mContext).inflate(R.layout.live_im_group_member_item, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View v, int viewType) {
        return new MemberHolder(mContext, v);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
        // The cast holds because getViewHolder only ever creates MemberHolder instances.
        final MemberHolder memberHolder = (MemberHolder) holder;
        Anchor anchor = getList().get(position);
        ImageLoaderUtil.loadImage(anchor.picAddress, memberHolder.mMemberIv);
    }

    public class MemberHolder extends AbsRecyclerViewHolder {
        public CircleImageView mMemberIv;

        public MemberHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView(View root) {
            // Looks up the circular image by id so onBindViewHolder can load each anchor's picture
            // into it.
            mMemberIv = (CircleImageView) root.findViewById(R.id.cir_member_pic);
        }
    }
}
