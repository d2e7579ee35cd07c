/*
 * A grid cell for a downloadable resource package that shows its picture, a selected background
 * when its position matches the grid's selection, and a download button. The button appears only
 * when the resource has a download URL and no zip exists at the gif load dir + "ar/" + id +
 * ".zip". initView must be given the inflated cell before setSnapResIv binds data to it. Tapping
 * the button starts a spinning icon and queues a download with GifDownloader. The download
 * callbacks post back to the main looper, either to stop the spinner and hide the button or to
 * show the failure icon and a toast.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.SnapResContent;
import com.belvilor.android.vertical_streetdance.live.helper.GifDownloader;

import java.io.File;

public class SnapResItemView extends RelativeLayout{
    private ImageView mSnapResIv;
    private TextView mSnapResBgTv;
    private GridSnapResView mSnapResView;
    private ImageView mDownloadResIv;
    private SnapResContent.SnapRes mSnapRes;

    public SnapResItemView(Context context,GridSnapResView snapResView) {
        super(context);
        // Only this constructor stores the grid view, and setSnapResIv reads its mSelectPost, so
        // cells bound to data need to come from this constructor.
        mSnapResView = snapResView;
    }

    public SnapResItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnapResItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(View view){
        mSnapResBgTv = (TextView)view.findViewById(R.id.bg_snap_res);
        mSnapResIv = (ImageView) view.findViewById(R.id.iv_snap_res);
        mDownloadResIv = (ImageView) view.findViewById(R.id.iv_download_res);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The cell is a square one fifth of the screen width, so a 1080px-wide screen gives 216 x
        // 216px.
        layoutParams.width = ScreenUtil.getScreenWidth(getContext()) / 5;
        layoutParams.height = ScreenUtil.getScreenWidth(getContext()) / 5;
        view.findViewById(R.id.rv_snap_res_view).setLayoutParams(layoutParams);

        mDownloadResIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a resource with a download URL has been bound by
                // setSnapResIv.
                if(mSnapRes == null || !StringUtil.isNotNull(mSnapRes.downloadUrl)){
                    return;
                }
                mDownloadResIv.setImageResource(R.drawable.ic_snap_res_loading);
                // The icon spins around its own centre, one turn per second at constant speed, and
                // repeats until clearAnimation is called.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setDuration(1000);
                mDownloadResIv.startAnimation(rotateAnimation);

                // 资源包已存在时不再下载
                File file = new File(FileHelper.getGifLoadDir() +"ar/"+ mSnapRes.id+".zip");
                if(!file.exists()){
                    // Downloads into the same "ar" folder that the existence checks look in.
                    GifDownloader.getInstance().addDownloadTask(1, mSnapRes.downloadUrl,
                            FileHelper.getGifLoadDir() +"ar", new GifDownloader.DownloadListener() {
                                @Override
                                public void onComplete(final File file) {
                                    // Only a non-null file that exists on disk hides the button;
                                    // the UI change is posted to the main looper so the view is
                                    // touched on the UI thread.
                                    if(file != null && file.exists()){
                                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mDownloadResIv.clearAnimation();
                                                mDownloadResIv.setVisibility(GONE);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailed(String message) {
                                    // On failure the spinner stops and the button stays
                                    // visible with its download icon.
                                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDownloadResIv.clearAnimation();
                                            mDownloadResIv.setImageResource(R.drawable.ic_down_load_failed);
                                            CommonUtil.showToast(getContext(),"下载失败", Toast.LENGTH_SHORT);
                                        }
                                    });
                                }
                            });
                }
            }
        });
    }

    public void setSnapResIv(SnapResContent.SnapRes snapRes, int position){
        // A null resource or one without a picture leaves the cell unchanged, including any state
        // left from its previous binding.
        if(snapRes != null  && StringUtil.isNotNull(snapRes.pic)){
            // This is the only place the bound resource is replaced; the click handler reads it.
            mSnapRes = snapRes;
            ImageLoaderUtil.loadImage(snapRes.pic, mSnapResIv, R.drawable.topic_default);
            if(StringUtil.isNotNull(snapRes.downloadUrl)){
                // The path is built the same way as in the click handler, so the button is hidden
                // exactly when a downloaded zip is present.
                File file = new File(FileHelper.getGifLoadDir() +"ar/"+ mSnapRes.id+".zip");
                if(!file.exists()){
                    mDownloadResIv.setVisibility(VISIBLE);
                }else{
                    mDownloadResIv.setVisibility(GONE);
                }
            }else{
                mDownloadResIv.setVisibility(GONE);
            }

            // The selected state of the background view marks the cell at the grid's current
            // selection position and clears it on the others.
            if(position == mSnapResView.mSelectPost){
                mSnapResBgTv.setSelected(true);
            }else{
                mSnapResBgTv.setSelected(false);
            }
        }
    }

}
