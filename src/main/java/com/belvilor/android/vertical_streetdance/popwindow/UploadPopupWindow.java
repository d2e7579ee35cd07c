/*
 * Shows a bottom sheet of upload actions, rename and delete, over the current activity's content
 * view. The isProcessing flag given to the constructor keeps the rename item out of the menu,
 * while delete is always listed. show places the popup and fades in the menu area, then a delayed
 * handler message slides the item container up and makes each item in mMenuItemViews visible.
 * Tapping the menu area outside the items dismisses the popup.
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

public class UploadPopupWindow {

	public Context mContext;
	private PopupWindow mPopupWindow;
	private ViewGroup mMenuContainer;
	private ViewGroup mMenuArea;

	public TextView mTvUpdateVideoName;
	public TextView mTvDelete;

	/**
	 * Only views in this list become visible; anything else in the container stays GONE.
	 */
	protected List<View> mMenuItemViews;

	/**
	 * Bound to the Looper of the constructing thread. After the delay it shows the container,
	 * slides it up from one parent height below over 200 ms and reveals the listed items.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			View view = (View) msg.obj;
			view.setVisibility(View.VISIBLE);
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_PARENT, 1.0F,
					Animation.RELATIVE_TO_SELF, 0.0F);
			animation.setDuration(200L);
			view.setAnimation(animation);
			animation.start();
			for (View mView : mMenuItemViews) {
				mView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Read only by resetMenuContainer, which runs in the constructor, so the flag cannot change
	 * the menu after construction.
	 */
	private boolean isProcessing;

	public UploadPopupWindow(Context context, boolean isProcessing) {

		mContext = context;
		this.isProcessing = isProcessing;
		View view = LayoutInflater.from(context).inflate(R.layout.include_item_menu, null);
		mPopupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());

		mMenuContainer = (ViewGroup) view.findViewById(R.id.v_menu_container);
		mMenuArea = (ViewGroup) view.findViewById(R.id.v_menu_area);
		mMenuArea.setOnClickListener(new ExOnclickListener());

		mTvUpdateVideoName = createMenuView(R.string.update_video_name);
		mTvDelete = createMenuView(R.string.action_delete);

		// The list must exist before resetMenuContainer fills it.
		mMenuItemViews = new ArrayList<View>();
		resetMenuContainer();
	}

	private class ExOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			dismiss();
		}
	}

	public void hideUpdateVideoName() {
		// The rename view stays in the container; removing it from the list only keeps the handler
		// from showing it. With isProcessing true it was never listed, so the call changes
		// nothing.
		mMenuItemViews.remove(mTvUpdateVideoName);
    }

	protected void resetMenuContainer() {
		mMenuItemViews.clear();
		// While processing, only delete is offered: isProcessing true gives one item, false gives
		// rename then delete.
		if (!isProcessing) {
			mMenuItemViews.add(mTvUpdateVideoName);
		}
		mMenuItemViews.add(mTvDelete);
		mMenuContainer.removeAllViews();
		for (View v : mMenuItemViews) {
			v.setVisibility(View.GONE);
			mMenuContainer.addView(v);
		}
	}

	private void startMenuAnimation() {
		mMenuArea.setVisibility(View.GONE);
		AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
		animation.setDuration(260L);
		mMenuArea.setVisibility(View.VISIBLE);
		mMenuArea.setAnimation(animation);
		animation.start();

		// The container starts sliding 160 ms into the 260 ms fade-in of the menu area.
		int delay = 160;
		Message msg = new Message();
		msg.obj = mMenuContainer;
		mHandler.sendMessageDelayed(msg, delay);
	}

	public void show() {
		// Skipped when the popup is already showing, so the animation is not replayed; the cast
		// requires a BaseActivity context.
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			View parent = ((BaseActivity) mContext).findViewById(android.R.id.content);
			// From Nougat on, the popup is anchored with BOTTOM gravity; earlier releases use
			// NO_GRAVITY at the same offsets.
			if (SdkLevelUtil.isNougatOrLater()) {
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
			mPopupWindow.setFocusable(false);
		}
	}

	protected TextView createMenuView(int text) {
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Items are separated by a 0.7 dp top margin and padded 10 dp above and below; the text
		// size is read in pixels and applied as pixels.
		pm.setMargins(0, ScreenUtil.dip2px(mContext, 0.7f), 0, 0);

		TextView tv = new TextView(mContext);
		tv.setLayoutParams(pm);
		tv.setBackgroundColor(mContext.getResources().getColor(R.color.bg_card_color));
		tv.setPadding(0, ScreenUtil.dip2px(mContext, 10.0F), 0, ScreenUtil.dip2px(mContext, 10.0F));
		tv.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_mid));
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setVisibility(View.GONE);
		return tv;
	}	
}
