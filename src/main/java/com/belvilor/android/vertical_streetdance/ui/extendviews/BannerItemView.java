/*
 * Renders one banner tile with an image, title, flag and description, and reports taps on the
 * whole tile. setBanner stores a non-null banner and refreshes the child views from it.
 * setPosition and setOnBannerItemClickListener supply the values passed back when the tile is
 * clicked. When the banner's showTitle is empty, the title, flag and description are hidden
 * together.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;

public class BannerItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Null until setBanner gets a non-null banner, so a click before that passes null to the
     * listener.
     */
    private Banner mBanner;
    private ImageView mBannerImgView;
    private TextView mBannerTitle;
    private TextView mBannerFlag;
    private TextView mBannerDesc;
    /**
     * Supplied by the caller through setPosition and returned unchanged in the click callback. It
     * defaults to 0.
     */
    private int mPosition;
    private OnBannerItemClickListener mListener;

    public BannerItemView(Context context) {
        super(context);
        init();
    }

    public BannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public BannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_banner_item_view, this);

        mBannerImgView = (ImageView) findViewById(R.id.img_banner);
        mBannerTitle = (TextView) findViewById(R.id.tv_banner_title);
        mBannerFlag = (TextView) findViewById(R.id.tv_banner_flag);
        mBannerDesc = (TextView) findViewById(R.id.tv_banner_dec);

        // The whole tile is the click target; onClick checks v == this before notifying the
        // listener.
        setOnClickListener(this);
    }

    public void setBanner(Banner banner) {
        // A null banner is ignored, so the tile keeps showing the previous banner's content.
        if (banner != null) {
            mBanner = banner;
            updateView();
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mListener = listener;
    }

    private void updateView() {
        ImageLoaderUtil.loadImage(mBanner.picUrl, mBannerImgView);
        mBannerTitle.setText(mBanner.showTitle);

        // The description text is replaced only when StringUtil.isNotNull accepts it; otherwise
        // the TextView keeps its earlier text.
        if (StringUtil.isNotNull(mBanner.desc)) {
            mBannerDesc.setVisibility(VISIBLE);
            mBannerDesc.setText(mBanner.desc);
        }

        // All three views are made visible first, so a tile that hid them for an earlier banner
        // shows them again.
        mBannerFlag.setVisibility(View.VISIBLE);
        mBannerTitle.setVisibility(View.VISIBLE);
        mBannerDesc.setVisibility(View.VISIBLE);

        // TextUtils.isEmpty is true for both null and "", and in either case all three text views
        // are hidden.
        if (TextUtils.isEmpty(mBanner.showTitle)) {
            mBannerFlag.setVisibility(View.GONE);
            mBannerTitle.setVisibility(View.GONE);
            mBannerDesc.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            if (mListener != null) {
                mListener.onBannerItemClick(this, mBanner, mPosition);
            }
        }
    }

    /**
     * Callback for a tapped tile. It receives the tile, its current banner and the position set by
     * setPosition.
     */
    public interface OnBannerItemClickListener {
        void onBannerItemClick(BannerItemView view, Banner banner, int position);
    }
}
