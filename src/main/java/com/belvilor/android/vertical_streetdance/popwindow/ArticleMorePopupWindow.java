/*
 * Shows a two-entry favor/share menu in a full-width PopupWindow over the current activity,
 * without using the ActionPopupWindow base. The constructor inflates the layout and creates both
 * entries hidden, then adds them to the container. show(faved) sets the favor label, places the
 * window and starts an animation. The menu area fades in over 260 ms, and 160 ms later a Handler
 * message slides the container up and reveals the entries. The two TextViews are public so callers
 * can attach their own click handlers; a tap on the menu area only dismisses. mContext must be a
 * BaseActivity, and the object should be built on the UI thread because the Handler binds to the
 * creating thread's looper.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

import java.util.ArrayList;
import java.util.List;

public class ArticleMorePopupWindow {

	public Context mContext;
	private PopupWindow mPopupWindow;
	private ViewGroup mMenuArea;
	private ViewGroup mMenuContainer;
	public TextView mShareTv;
	public TextView mFavTv;
	protected List<View> mMenuItemViews;
	/**
	 * msg.obj must be a View. It slides from one parent height below its place up to its own
	 * position, and the hidden entries are made visible at the same time.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	View view = (View) msg.obj;
        	view.setVisibility(View.VISIBLE);
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(200);
            view.setAnimation(animation);
            animation.start();
            for(View mView:mMenuItemViews){
                mView.setVisibility(View.VISIBLE);
            }
        }

    };

	public ArticleMorePopupWindow(Context context) {
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(R.layout.include_item_menu, null);
		// The window is focusable and given a non-null background drawable, which PopupWindow
		// needs to dismiss on outside touches and the back key.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mMenuContainer = (ViewGroup)view.findViewById(R.id.v_menu_container);
		mMenuArea = (ViewGroup)view.findViewById(R.id.v_menu_area);
		mMenuArea.setOnClickListener(new ExOnclickListener());
		mFavTv = createMenuView(R.string.action_favor);
		mShareTv = createMenuView(R.string.action_share);
		// The list must exist before resetMenuContainer() runs, because that method clears and
		// refills it.
		mMenuItemViews = new ArrayList<View>();
		resetMenuContainer();
	}

	public void setFavStatus(boolean faved) {
		if (mFavTv != null) {
			mFavTv.setText(faved ? R.string.action_un_favor : R.string.action_favor);
		}
	}

	/**
	 * Rebuilds the container with favor above share. Both start GONE so the slide animation
	 * reveals them.
	 */
	protected void resetMenuContainer() {
		mMenuItemViews.clear();
		mMenuItemViews.add(mFavTv);
		mMenuItemViews.add(mShareTv);
		mMenuContainer.removeAllViews();
		for(View v :mMenuItemViews){
			v.setVisibility(View.GONE);
			mMenuContainer.addView(v);
		}
	}
	
	private void startMenuAnimation(){
		// Toggling GONE then VISIBLE restarts the fade even when the area was already visible.
		mMenuArea.setVisibility(View.GONE);
		AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
		animation.setDuration(260);
        mMenuArea.setVisibility(View.VISIBLE);
        mMenuArea.setAnimation(animation);
        animation.start();
        // The 160 ms delay starts the slide while the 260 ms fade is still running.
        int delay = 160;
        Message msg=new Message();
        msg.obj=mMenuContainer;
        mHandler.sendMessageDelayed(msg, delay);		
	}

	public void show(boolean faved) {
		setFavStatus(faved);
		// Skips everything when the window is already showing, so repeated calls do not restart
		// the animation.
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			View parent = ((BaseActivity) mContext).findViewById(android.R.id.content);
			// Nougat and later place the window with BOTTOM gravity; earlier versions use
			// NO_GRAVITY at offset 0,0.
			if (SdkLevelUtil.isNougatOrLater()) {
				mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			} else {
				mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
			}
			mPopupWindow.setFocusable(true);		
			startMenuAnimation();
		}
	}

	public boolean isShown() {
		return mPopupWindow.isShowing();
	}

	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow.setFocusable(false);
		}
	}

	/**
	 * Builds a full-width white row with 15 dp vertical padding and centered main-colored text.
	 * The row starts hidden until the menu animation shows it.
	 */
	protected TextView createMenuView(final int text) {
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(mContext);
		tv.setLayoutParams(pm);
		tv.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		tv.setPadding(0, ScreenUtil.dip2px(mContext, 15), 0, ScreenUtil.dip2px(mContext, 15));
		tv.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.text_size_big));
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setVisibility(View.GONE);
		return tv;
	}

	/**
	 * Any tap on the menu area view closes the popup.
	 */
	private class ExOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            dismiss();
        }

    }

}
