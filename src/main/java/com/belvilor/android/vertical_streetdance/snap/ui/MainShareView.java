/*
 * A share panel shown at the end of the home screen. It holds one Snap, shows its cover, and
 * offers a close button, a cover tap that opens the player, and several share buttons. Each share
 * button writes its channel to the host activity's mShareSource and then calls
 * ShareActivity.snapShare. Every click hides the panel. The setVisibility override keeps the panel
 * hidden while no snap is set, so setFaceVideo must be called before the panel is shown.
 */
package com.belvilor.android.vertical_streetdance.snap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.ShareActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.MainSnapActivity;

/**
 * 首页结束分享界面
 */
public class MainShareView extends RelativeLayout implements View.OnClickListener {
    /**
     * The snap being shared. While it is null, the panel stays hidden and a cover tap does
     * nothing.
     */
    private Snap mSnap;

    private ImageView mShareImgIv; //视频封面
    private ImageButton mShareCloseIb; //关闭按钮
    private ImageView mShareQQIv; //QQ
    private ImageView mShareFriendsIv; //朋友圈
    private ImageView mShareWXIv; //微信
    private ImageView mShareSinaIv; //新浪微博
    private ImageView mShareQZoneIv; //QQ空间

    /**
     * Each constructor inflates the layout into this view before initView runs, because initView
     * looks up the inflated children.
     */
    public MainShareView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layer_main_share_view, this);
        initView();
    }

    public MainShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layer_main_share_view, this);
        initView();
    }


    public MainShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layer_main_share_view, this);
        initView();
    }

    private void initView() {
        mShareImgIv = (ImageView) findViewById(R.id.iv_share_img);
        mShareCloseIb = (ImageButton) findViewById(R.id.ib_share_close);
        mShareQQIv = (ImageView) findViewById(R.id.iv_share_qq);
        mShareFriendsIv = (ImageView) findViewById(R.id.iv_share_friends);
        mShareWXIv = (ImageView) findViewById(R.id.iv_share_wx);
        mShareSinaIv = (ImageView) findViewById(R.id.iv_share_sina);
        mShareQZoneIv = (ImageView) findViewById(R.id.iv_share_qzone);

        mShareCloseIb.setOnClickListener(this);
        mShareQQIv.setOnClickListener(this);
        mShareFriendsIv.setOnClickListener(this);
        mShareWXIv.setOnClickListener(this);
        mShareSinaIv.setOnClickListener(this);
        mShareQZoneIv.setOnClickListener(this);
        mShareImgIv.setOnClickListener(this);

        // The root view listens too, so a tap on the background matches no branch and only reaches
        // the final hide.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference against the fields set in initView.
        if (view == mShareCloseIb) {
            //关闭
            setVisibility(View.GONE);
        } else if (view == mShareQQIv) {
            ((MainSnapActivity) getContext()).mShareSource = ShareActivity.SHARE_TYPE_QQ;
            // The channel is stored on the host before sharing starts. The cast requires this view
            // to sit inside a MainSnapActivity, or it throws ClassCastException.
            ShareActivity.snapShare(mSnap, (MainSnapActivity) getContext(), ShareActivity.SHARE_TYPE_QQ, "vshare");
        } else if (view == mShareFriendsIv) {
            ((MainSnapActivity) getContext()).mShareSource = ShareActivity.SHARE_TYPE_WX_FRIEND;
            ShareActivity.snapShare(mSnap, (MainSnapActivity) getContext(), ShareActivity.SHARE_TYPE_WX_FRIEND, "vshare");
        } else if (view == mShareWXIv) {
            ((MainSnapActivity) getContext()).mShareSource = ShareActivity.SHARE_TYPE_WX;
            ShareActivity.snapShare(mSnap, (MainSnapActivity) getContext(), ShareActivity.SHARE_TYPE_WX, "vshare");
        } else if (view == mShareSinaIv) {
            ((MainSnapActivity) getContext()).mShareSource = ShareActivity.SHARE_TYPE_SINA_WEIBO;
            ShareActivity.snapShare(mSnap, (MainSnapActivity) getContext(), ShareActivity.SHARE_TYPE_SINA_WEIBO, "vshare");
        } else if (view == mShareQZoneIv) {
            ((MainSnapActivity) getContext()).mShareSource = ShareActivity.SHARE_TYPE_QZONE;
            ShareActivity.snapShare(mSnap, (MainSnapActivity) getContext(), ShareActivity.SHARE_TYPE_QZONE, "vshare");
        } else if (view == mShareImgIv) {
            // With no snap there is nothing to play, and returning here also skips the final hide.
            if (mSnap == null) {
                return;
            }
            // Opens the player for the snap whose cover was tapped.
            SnapPlayActivity.invoke(getContext(), mSnap, -1, "vshare");
        }
        // Every branch that does not return ends here, including share taps and background taps.
        setVisibility(View.GONE);
    }

    /**
     * A null snap or a blank imgUrl leaves the cover image as it was. Setting a snap is what
     * allows the panel to become visible.
     */
    public void setFaceVideo(Snap snap) {
        this.mSnap = snap;
        if (mSnap != null && StringUtil.isNotNull(mSnap.imgUrl)) {
            ImageLoaderUtil.loadImage(mSnap.imgUrl, mShareImgIv);
        }
    }

    /**
     * Catches every visibility change, so callers cannot show the panel without a snap. For
     * example, setVisibility(VISIBLE) while mSnap is null still results in GONE.
     */
    @Override
    public void setVisibility(int visibility) {
        // 没有视频时始终隐藏
        super.setVisibility(mSnap == null ? View.GONE : visibility);
    }

}
