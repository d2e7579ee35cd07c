/*
 * RecyclerView adapter that shows each Face as a circular avatar, loaded from its pic URL,
 * together with its name. The base adapter's inflateView and getViewHolder hooks produce a
 * FaceHolder whose initView finds the two views. onBindViewHolder then stores the current face in
 * a field and fills the holder through setFaceInfo.
 */
package com.belvilor.android.vertical_streetdance.snap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.snap.model.Face;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsRecyclerAdapter;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import de.hdodenhof.circleimageview.CircleImageView;

public class FacesAdapter extends AbsRecyclerAdapter<Face> {

    /**
     * Holds the face being bound. It is set in onBindViewHolder just before setFaceInfo reads it,
     * so it is only meaningful during a bind.
     */
    private Face mFace;

    public FacesAdapter(Context mContext, String mRefer) {
        super(mContext, mRefer);
    }

    @Override
    protected View inflateView(ViewGroup parent, int viewType) {
        return View.inflate(mContext, R.layout.list_item_face, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        return new FaceHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
        // Binding is skipped entirely when the list is empty.
        if (!CommonUtil.isEmpty(getList())) {
            mFace = getList().get(position);
            setFaceInfo((FaceHolder) holder);
        }
    }

    /**
     * Reads mFace, so it must run after onBindViewHolder assigns it.
     */
    private void setFaceInfo(FaceHolder holder) {
        ImageLoaderUtil.loadImage(mFace.pic, holder.mFaceAvatar);
        holder.mFaceName.setText(mFace.name);
    }

    public class FaceHolder extends AbsRecyclerViewHolder<Face> {

        public CircleImageView mFaceAvatar;;
        public TextView mFaceName;

        public FaceHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView(View itemView) {
            mFaceAvatar = (CircleImageView) itemView.findViewById(R.id.cir_face_avatar);
            mFaceName = (TextView) itemView.findViewById(R.id.tv_face_name);
        }
    }
}
