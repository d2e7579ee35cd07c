/*
 * RecyclerView adapter for related snaps. It shows each snap's image and records every bound item
 * as a LquDianEvent in the local database. Items without a qudianId show the built-in ic_make_snap
 * drawable instead of a remote image. Because logging happens during binding, a row that is bound
 * again after scrolling is saved again.
 */
package com.belvilor.android.vertical_streetdance.snap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LquDianEventDao;
import com.belvilor.android.framework.store.model.LquDianEvent;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsRecyclerAdapter;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;

public class RelateSnapAdapter extends AbsRecyclerAdapter<Snap> {

    public RelateSnapAdapter(Context mContext, String mRefer) {
        super(mContext, mRefer);
    }

    @Override
    protected View inflateView(ViewGroup parent, int viewType) {
        return View.inflate(mContext, R.layout.list_item_relate_snap, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        return new SnapViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
        if (!CommonUtil.isEmpty(getList())) {
            Snap snap = getList().get(position);
            SnapViewHolder viewHolder = (SnapViewHolder) holder;
            // A snap with no qudianId gets the fixed drawable in place of its imgUrl.
            if (StringUtil.isNull(snap.qudianId)) {
                ImageLoaderUtil.loadImage(R.drawable.ic_make_snap, viewHolder.mSnapPic);
            } else {
                ImageLoaderUtil.loadImage(snap.imgUrl, viewHolder.mSnapPic);
            }
            // The topic cid falls back to an empty string when the snap has no topic.
            analyticsScanedSnaps(snap, snap.getTopic() == null ? "" : snap.getTopic().cid, mRefer, position);
        }
    }

    /**
     * 记录展示过的瞬刻，存入本地事件表
     */
    protected void analyticsScanedSnaps(Snap snap, String cid, String refer, int position) {
        if (snap != null) {
            // The event records qudianId, cid, ctag, the snap's hashCode and the refer. Position
            // and the activity's refer sequence are set after construction.
            LquDianEvent le = new LquDianEvent(snap.qudianId, cid, snap.ctag, snap.hashCode(), refer);
            le.position = position;
            // mContext must be a BaseActivity; any other context throws ClassCastException here.
            le.rseq = ((BaseActivity) mContext).getReferSeq();
            DaoManager.getDao(LquDianEventDao.class).save(le);
        }
    }

    public class SnapViewHolder extends AbsRecyclerViewHolder {

        private ImageView mSnapPic;

        public SnapViewHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView(View itemView) {
            mSnapPic = (ImageView) itemView.findViewById(R.id.img_snap_pic);
        }
    }
}
