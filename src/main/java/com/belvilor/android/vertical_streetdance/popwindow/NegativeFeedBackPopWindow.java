/*
 * Shows a full-width feedback popup next to a clicked view and dims the hosting activity while it
 * is open. The constructor wraps the given content view in a focusable PopupWindow. showPopuWindow
 * asks calculatePopWindowPos for screen coordinates, shows the popup there and lowers the activity
 * window alpha, which the dismiss listener restores. The context must be an Activity because its
 * window is cast and changed.
 */
package com.belvilor.android.vertical_streetdance.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

public class NegativeFeedBackPopWindow {
    private PopupWindow mPopupWindow;
    private View mClickView;
    private View mShowView;
    private Context mCotext;


    public NegativeFeedBackPopWindow(Context context, View clickView, View showView){
        this.mCotext=context;
        this.mClickView=clickView;
        this.mShowView=showView;
        mPopupWindow=new PopupWindow(mShowView,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,true);
        //点击外部消失
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    public void showPopuWindow(){
        //设置show的位置，根据控制的位置和高度，可以判断window能够显示的下的位置
        final int[] windowPos =calculatePopWindowPos(mClickView, mShowView);
        // The coordinates are absolute screen values, so START|TOP gravity puts the popup's
        // top-left corner exactly at them.
        mPopupWindow.showAtLocation(mShowView,
                Gravity.START|Gravity.TOP,
                windowPos[0],
                windowPos[1]);
        // lp is captured by the dismiss listener so the same attributes object gets its alpha put
        // back to 1.0.
        final WindowManager.LayoutParams lp=((Activity)mCotext).getWindow().getAttributes();
        lp.alpha=0.5f;//0.0-1.0
        ((Activity)mCotext).getWindow().setAttributes(lp);

        //PopupWindow消失时恢复背景透明度
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha=1.0f;
                ((Activity)mCotext).getWindow().setAttributes(lp);
            }
        });
    }

    //计算出来的位置，y方向就在anchorView的上面和下面对齐显示，x方向就是与屏幕右边对齐显示
    //如果anchorView的位置有变化，就可以适当自己额外加入偏移来修正
    private int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高度和宽度
        final int screenHeight = ScreenUtil.getScreenHeight(mCotext);
        final int screenWidth = ScreenUtil.getScreenWidth(mCotext);
        // 测量contentView
        contentView.measure(0, 0);
        // 计算contentView的高度和宽度
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            // Both branches right-align the popup: x is the screen width minus the measured width,
            // e.g. 1080 - 400 = 680.
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] - windowHeight;
        } else {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] + anchorHeight;
        }

        LogUtil.d("-----location x = " + windowPos[0] + ", y = " + windowPos[1]);
        return windowPos;
    }
}
