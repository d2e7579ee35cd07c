/*
 * A tile that shows one live room's cover picture, forced to a square a third of the screen wide,
 * together with its online count. Every constructor inflates the same layout into the view and
 * then finds the picture and text through initView.
 */
package com.belvilor.android.vertical_streetdance.live.txy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;

public class RecommondLiveItemView extends RelativeLayout {

    private ImageView mLivePic;
    private TextView mOnLineCount;

    public RecommondLiveItemView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mRoomView = mInflater.inflate(R.layout.live_recommond_item_view, this);
        initView(mRoomView);
    }

    public RecommondLiveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mRoomView = mInflater.inflate(R.layout.live_recommond_item_view, this);
        initView(mRoomView);
    }

    public RecommondLiveItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mRoomView = mInflater.inflate(R.layout.live_recommond_item_view, this);
        initView(mRoomView);
    }

    public void initView(View mRoomView) {
        mLivePic = (ImageView) mRoomView.findViewById(R.id.recommond_live_pic);
        mOnLineCount = (TextView) mRoomView.findViewById(R.id.tv_online_count);

        // The square's side is screen width / 3, e.g. 360 by 360 on a 1080-pixel screen.
        LayoutParams params = new LayoutParams(ScreenUtil.getScreenWidth(getContext()) / 3,
                ScreenUtil.getScreenWidth(getContext()) / 3);
        mLivePic.setLayoutParams(params);
    }

    public void setData(Live live) {
        // A null live leaves the tile as it was. The picture loads only for a non-null URL, and a
        // negative count keeps the old text, while 25 shows as "25在线".
        if(live != null) {
            if (StringUtil.isNotNull(live.imageUrl)) {
                ImageLoaderUtil.loadImage(live.imageUrl, mLivePic);
            }
            if(live.onlineCount >= 0) {
                mOnLineCount.setText(String.valueOf(live.onlineCount) + "在线");
            }
        }
    }
}
