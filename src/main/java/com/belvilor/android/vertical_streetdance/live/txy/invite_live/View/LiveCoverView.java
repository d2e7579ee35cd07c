/*
 * Renders one tile of the cover-picture grid for LiveCoverPicActivity. The adapter inflates a
 * layout and passes it to initView, which finds the child views and sizes them; setCoverView is
 * then called for each poster bound to the tile. In edit mode a tapped overlay adds or removes the
 * poster from the activity's shared selection set and asks the activity to refresh, so selection
 * state lives in the activity rather than in this view.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.model.Poster;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.LiveCoverPicActivity;

public class LiveCoverView extends RelativeLayout{
    private Context context;
    /**
     * Owner of the edit-mode flag and the selection set. It is cast from the context, so the view
     * must be created by that activity through the one-argument constructor, the only one that
     * stores context.
     */
    private LiveCoverPicActivity mActivity;
    public View mEditModel;
    public ImageView coverImageView;
    public ImageView mImgEdit;
    private RelativeLayout mContentRlayer;
    public LiveCoverView(Context context) {
        super(context);
        this.context=context;
    }

    public LiveCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(View mView){
        mActivity = (LiveCoverPicActivity)context;
        mEditModel = mView.findViewById(R.id.v_edit_model);
        mImgEdit = (ImageView)mView.findViewById(R.id.sdv_img_edit);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEditModel.getLayoutParams();
        // Three squares share the screen width minus 12dp. With a 1080px screen and 36px for 12dp,
        // each side is (1080-36)/3 = 348px.
        params.width= (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(),12))/3;
        params.height= (ScreenUtil.getScreenWidth(getContext()) -ScreenUtil.dip2px(getContext(),12))/3;
        mEditModel.setLayoutParams(params);
        mContentRlayer = (RelativeLayout)mView.findViewById(R.id.layer_content);
        coverImageView = (ImageView)mView.findViewById(R.id.cover_item_image_view);
        params = (RelativeLayout.LayoutParams) mContentRlayer.getLayoutParams();
        params.width= (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(),12))/3;
        params.height= (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(),12))/3;
        mContentRlayer.setLayoutParams(params);
    }

    public void setCoverView(final Poster poster){
        ImageLoaderUtil.loadBigImage(poster.url,coverImageView,R.drawable.bg_video_loading);
        // Posters whose default_status is 1 never get the overlay, so they cannot be selected.
        if(mActivity.isEditMode && poster.default_status!=1){
            mEditModel.setVisibility(View.VISIBLE);
        }else{
            mEditModel.setVisibility(View.GONE);
        }
        // Membership goes through the set's contains, so it depends on how Poster defines
        // equality.
        if(mActivity.getVideoSet().contains(poster)){
            mImgEdit.setImageResource(R.drawable.ic_selected);
        }else{
            mImgEdit.setImageResource(R.drawable.ic_unselected);
        }
        // The listener is rebound on every call because recycled tiles show different posters, and
        // the captured poster is the one just bound.
        mEditModel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mActivity.getVideoSet().contains(poster)){
                    mImgEdit.setImageResource(R.drawable.ic_unselected);
                    mActivity.getVideoSet().remove(poster);
                }else{
                    if(poster.default_status!=1){
                        mImgEdit.setImageResource(R.drawable.ic_selected);
                        mActivity.getVideoSet().add(poster);
                    }
                }
                mActivity.updataSelectStatus();
            }
        });
    }
}
