/*
 * Feeds the cover grid. Position 0 is a white add tile built in code, and every later position
 * shows poster pos-1 through a LiveCoverView kept as the row view's tag. getCount adds one for
 * that tile, so five posters give six cells and position 3 shows list item 2.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.model.Poster;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.View.LiveCoverView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

public class LiveCoverGvAdapter extends AbsListAdapter<Poster>{
    private Context context;
    public LiveCoverGvAdapter(Context context) {
        super(context);
        this.context =context;
    }

    @Override
    public int getCount() {
        return super.getCount()+1;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        View mView;
        if(pos==0){
            mView = new LinearLayout(context);
            // This matches the LiveCoverView cell size so the add tile lines up. The icon is a
            // sixth of the screen width with twelfth-width margins, for example 180px with 90px
            // margins on a 1080px screen.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((ScreenUtil.getScreenWidth(context) -ScreenUtil.dip2px(context,12))/3,(ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context,12))/3);
            mView.setLayoutParams(params);
            mView.setBackgroundResource(R.color.white);
            ImageView mImg =  new ImageView(context);
            mImg.setImageResource(R.drawable.ic_add_black);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.width = ScreenUtil.getScreenWidth(context)/6;
            lparams.height = ScreenUtil.getScreenWidth(context)/6;
            lparams.gravity = Gravity.CENTER;
            lparams.leftMargin = ScreenUtil.getScreenWidth(context)/12;
            lparams.topMargin = ScreenUtil.getScreenWidth(context)/12;
            lparams.bottomMargin = ScreenUtil.getScreenWidth(context)/12;
            mImg.setLayoutParams(lparams);
            ((LinearLayout)mView).addView(mImg );
        }else{
            LiveCoverView liveCoverView;
            // Only a recycled view carrying a LiveCoverView tag is reused. The add tile has no
            // tag, so when it is handed back here a fresh item layout is inflated.
            if(view!=null && view.getTag()!=null && ((LiveCoverView) view.getTag()).coverImageView!=null ){
                liveCoverView = (LiveCoverView) view.getTag();
            }else{
                liveCoverView = new LiveCoverView(context);
                view = mInflater.inflate(R.layout.live_cover_item_view,null);
                liveCoverView.initView(view);
                // The tag ties the inflated layout to its holder, so later getView calls can
                // rebind it without looking up the child views again.
                view.setTag(liveCoverView);
            }
            liveCoverView.setCoverView(getList().get(pos-1));
            mView = view;
        }
        return mView;
    }
}
