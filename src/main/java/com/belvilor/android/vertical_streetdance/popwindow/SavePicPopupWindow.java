/*
 * Shows a bottom sheet with a save-picture item and a cancel item over the current activity's
 * content view. show places the popup, then startMenuAnimation fades in the menu area and posts a
 * delayed message whose handler slides the menu container up and makes each listed item visible.
 * mMenuItemViews decides which items appear: resetMenuContainer puts both items into it and into
 * the container, hidden, and hideUpdateVideoName drops the save item from it. Tapping the menu
 * area outside the items dismisses the popup.
 */
package com.belvilor.android.vertical_streetdance.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

import java.util.ArrayList;
import java.util.List;

//保存图片的弹出框
public class SavePicPopupWindow {

    public Context mContext;
    public TextView mSavePic;
    public TextView mCancle;
    private PopupWindow mPopupWindow;
    private ViewGroup mMenuContainer;
    private ViewGroup mMenuArea;
    /**
     * Holds the items the handler makes visible; a view that is in the container but not in this
     * list stays GONE.
     */
    protected List<View> mMenuItemViews;
    /**
     * Created with no Looper, so it runs on the thread that constructs the popup. The translation
     * starts one parent height down and ends at the view's own position, sliding the container up
     * from the bottom over 200 ms.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            View view = (View) msg.obj;
            view.setVisibility(View.VISIBLE);
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0F);
            animation.setDuration(200L);
            view.setAnimation(animation);
            animation.start();
            for (View mView : mMenuItemViews) {
                mView.setVisibility(View.VISIBLE);
            }
        }
    };

    public SavePicPopupWindow(Context context) {

        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.include_item_menu, null);
        mPopupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets the popup close on outside touches.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());

        mMenuContainer = (ViewGroup) view.findViewById(R.id.v_menu_container);
        mMenuArea = (ViewGroup) view.findViewById(R.id.v_menu_area);
        mMenuArea.setOnClickListener(new ExOnclickListener());

        mSavePic = createMenuView(R.string.save_pic);
        mCancle = createMenuView(R.string.cancel_save);

        // The list is created after both items exist and before resetMenuContainer fills it.
        mMenuItemViews = new ArrayList<>();
        resetMenuContainer();
    }

    private class ExOnclickListener implements View.OnClickListener {
        public void onClick(View view) {
            dismiss();
        }
    }

    public void hideUpdateVideoName() {
        // Only the list entry is removed; the save view stays in the container, but the handler
        // never shows it, so it remains hidden until resetMenuContainer runs again.
        mMenuItemViews.remove(mSavePic);
    }

    protected void resetMenuContainer() {
        mMenuItemViews.clear();
        mMenuItemViews.add(mSavePic);
        mMenuItemViews.add(mCancle);
        mMenuContainer.removeAllViews();
        for (View v : mMenuItemViews) {
            v.setVisibility(View.GONE);
            mMenuContainer.addView(v);
        }
    }

    private void startMenuAnimation() {
        mMenuArea.setVisibility(View.GONE);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(260L);
        mMenuArea.setVisibility(View.VISIBLE);
        mMenuArea.setAnimation(animation);
        animation.start();

        // The container starts sliding in 160 ms after the 260 ms fade of the menu area begins.
        int delay = 160;
        Message msg = new Message();
        msg.obj = mMenuContainer;
        mHandler.sendMessageDelayed(msg, delay);
    }

    public void show() {
        // The isShowing check keeps a second show from re-adding the popup and replaying the
        // animation; the context must be a BaseActivity because of the cast.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            View parent = ((BaseActivity) mContext).findViewById(android.R.id.content);
            // Nougat and later anchor it with BOTTOM gravity; older releases use NO_GRAVITY.
            if (SdkLevelUtil.isNougatOrLater()) {
                mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            } else {
                mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            }
            mPopupWindow.setFocusable(true);
            startMenuAnimation();
        }
    }

    public boolean isShown(){
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            // Focus is dropped after dismiss and set again by the next show.
            mPopupWindow.setFocusable(false);
        }
    }

    protected TextView createMenuView(int text) {
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The 0.7 dp top margin leaves a thin gap between stacked items.
        pm.setMargins(0, ScreenUtil.dip2px(mContext, 0.7F), 0, 0);
        TextView tv = new TextView(mContext);
        tv.setLayoutParams(pm);
        tv.setBackgroundColor(mContext.getResources().getColor(R.color.bg_card_color));
        tv.setPadding(0, ScreenUtil.dip2px(mContext, 10.0F), 0, ScreenUtil.dip2px(mContext, 10.0F));
        tv.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_mid));
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setVisibility(View.GONE);
        return tv;
    }
}
