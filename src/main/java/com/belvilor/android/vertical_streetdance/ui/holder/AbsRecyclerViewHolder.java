/*
 * Makes the whole item view clickable and reports each click with the holder's position to an
 * optional listener. Subclasses find their child views in initView, which runs from this
 * constructor before their own field initializers.
 */
package com.belvilor.android.vertical_streetdance.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvilor.android.framework.utils.ScreenUtil;

public abstract class AbsRecyclerViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener{
	
	private OnItemClickListener mListener = null;
	protected Context mContext;
	
	public AbsRecyclerViewHolder(Context context, View itemView){
		super(itemView);
		mContext = context;
		itemView.setOnClickListener(this);
		initView(itemView);
	}
	
	protected abstract void initView(View itemView);
	
	public void onClick(View v) {
		if(mListener!=null){
			// Clicks made before a listener is set are dropped.
			mListener.onItemClick(v, getPosition());
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		mListener = listener;
	}
	
    public interface OnItemClickListener{
        void onItemClick(View view, int postion);
    }
    
	protected int getVideoImgWidth(){
		if(ScreenUtil.WIDTH == 0){
			ScreenUtil.setDisplay(mContext);
		}
		// Takes the screen width minus 30dp and scales it by 375/990 in integer math; e.g. a
		// 1080px width and a 90px margin give 375.
		return (ScreenUtil.WIDTH- ScreenUtil.dip2px(mContext, 30.0F))*375/990;
	}
}
