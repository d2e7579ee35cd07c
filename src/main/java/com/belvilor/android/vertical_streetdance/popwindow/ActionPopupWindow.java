/*
 * Base class for a bottom action menu shown in a PopupWindow. The constructor inflates the menu
 * layout, builds five hidden text items and adds them to the container in a fixed order. show
 * displays the popup over the activity content and fades in the menu area. 160 ms later a handler
 * message slides the container up and reveals every item. Tapping the menu area dismisses the
 * popup, and subclasses reach the items through protected fields.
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionPopupWindow {
    protected String mRefer = "";
    public Context mContext;

    protected PopupWindow mPopupWindow;

    protected ViewGroup mMenuContainer;
    protected ViewGroup mMenuArea;
    protected TextView mTvShare;
    protected TextView mTvDelete;
    protected TextView mTvKeep;
    protected TextView mTvFavor;
    protected TextView mScanLaterTv;

    protected List<View> mMenuItemViews;

    /**
     * Handler() binds to the Looper of the constructing thread, so this class must be created on a
     * thread with a looper, such as the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            View view = (View) msg.obj;
            view.setVisibility(View.VISIBLE);

            Animation ani;
            // X stays at 0; Y starts one parent height down (RELATIVE_TO_PARENT 1.0f) and ends at
            // its own position, so the container slides up into place over 200 ms.
            ani = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0);
            ani.setDuration(200);
            view.setAnimation(ani);
            ani.start();
            // Every item in the list becomes visible here, undoing the GONE set by
            // resetMenuContainer and createMenuView.
            for (View mView : mMenuItemViews) {
                mView.setVisibility(View.VISIBLE);
            }
        }
    };

    public ActionPopupWindow(Context context) {
        mContext = context;

        View view = LayoutInflater.from(mContext).inflate(R.layout.include_item_menu, null);
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets the popup close on outside touches and the back key on older
        // platform versions.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());

        mMenuContainer = (ViewGroup) view.findViewById(R.id.v_menu_container);
        mMenuArea = (ViewGroup) view.findViewById(R.id.v_menu_area);
        // Tapping the menu area itself dismisses the popup.
        mMenuArea.setOnClickListener(new ExOnclickListener());

        mTvShare = createMenuView(R.string.action_share);
        mTvDelete = createMenuView(R.string.action_delete);
        mTvKeep = createMenuView(R.string.action_keep);
        mTvFavor = createMenuView(R.string.action_favor);
        mScanLaterTv = createMenuView(R.string.action_scan_later);

        // The list is created after the items exist; resetMenuContainer fills it.
        mMenuItemViews = new ArrayList<>();

        resetMenuContainer();
    }

    protected void resetMenuContainer() {
        // Clearing the list and removing the container's children first allows repeated calls
        // without adding any item twice, which addView would reject for a view that already has a
        // parent.
        mMenuItemViews.clear();
        mMenuItemViews.add(mScanLaterTv);
        mMenuItemViews.add(mTvKeep);
        mMenuItemViews.add(mTvFavor);
        mMenuItemViews.add(mTvDelete);
        mMenuItemViews.add(mTvShare);

        mMenuContainer.removeAllViews();
        for (View v : mMenuItemViews) {
            v.setVisibility(View.GONE);
            // Items go in the order scan later, keep, favor, delete, share, each hidden until the
            // delayed handler message.
            mMenuContainer.addView(v);
        }
    }

    private void startMenuAnimation() {
        mMenuArea.setVisibility(View.GONE);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        // The fade lasts 260 ms and the container message fires at 160 ms, so the slide starts
        // before the fade ends.
        alpha.setDuration(260);
        mMenuArea.setVisibility(View.VISIBLE);
        mMenuArea.setAnimation(alpha);
        alpha.start();

        int handlerTime = 160;
        Message msg = new Message();
        msg.obj = mMenuContainer;
        mHandler.sendMessageDelayed(msg, handlerTime);
    }

    public void show() {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            //特殊处理Android N相对其他版本的变化
            View parent = ((BaseActivity)mContext).findViewById(android.R.id.content);
            // Android N and later anchor at the bottom, and earlier versions use NO_GRAVITY at (0,
            // 0).
            if(SdkLevelUtil.isNougatOrLater()) {
                mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            } else {
                mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            }
            mPopupWindow.setFocusable(true);
            startMenuAnimation();
        }
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            // Focus is turned off after dismissing, and show turns it back on.
            mPopupWindow.setFocusable(false);
        }
    }

    public boolean isShowing() {
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }

    protected TextView createMenuView(int text) {
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(mContext);
        tv.setLayoutParams(pm);
        tv.setBackgroundColor(mContext.getResources().getColor(R.color.bg_card_color));
        tv.setPadding(0, ScreenUtil.dip2px(mContext, 15), 0, ScreenUtil.dip2px(mContext, 15));
        tv.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
        // scaling it twice.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_mid));
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setVisibility(View.GONE);

        return tv;
    }

    private class ExOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
