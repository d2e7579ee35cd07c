/*
 * Custom bottom bar for a conversation settings screen that edits and saves a minimum "wadiamond"
 * value. Each constructor inflates the same layout and installs the same touch listener on the
 * input field. The listener shows a one-time tip dialog before editing is allowed.
 * setLowestWaDiamond fills the field, and saveLowest parses it and posts it to the friend-setting
 * URL. The host context must be a PrivateMsgSettingActivity, because the save path casts to it to
 * toggle saving and to finish it on success.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.ui.PrivateMsgSettingActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

public class ImConversationBottomView extends RelativeLayout {

	/**
	 * Input for the minimum value, found in the inflated layout; the touch listener, the setter
	 * and the save request all read or write it.
	 */
	private EditText mLowestWaDiamondEt;
	
	public ImConversationBottomView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_im_conversation_bottom_view, this);
		this.mLowestWaDiamondEt = (EditText) findViewById(R.id.et_lowest_wadiamond);
		mLowestWaDiamondEt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The flag defaults to true and is cleared on the first touch, so the tip appears
				// only once for as long as the preference stays false, across every instance of
				// this view.
				if (PrefsUtil.getCommonBooleanPrefs("sp_set_apply_wadiamond", true)) {
					PrefsUtil.saveCommonBooleanPrefs("sp_set_apply_wadiamond", false);
					
					final CommonDialog dialog = new CommonDialog(getContext());
					dialog.setMessage(getContext().getString(R.string.apply_wadiamond_tip));
					dialog.setPositiveListener("知道了", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if ((getContext() instanceof Activity) && !((Activity) getContext()).isFinishing()) {
								dialog.dismiss();
							}
						}
					});
					// The dialog is shown only while an Activity host is still running, but the
					// flag is already cleared, so a touch during finishing loses the tip.
					if ((getContext() instanceof Activity) && !((Activity) getContext()).isFinishing()) {
						dialog.showDialog();
					}
					
					// Returning true consumes this first touch, so the field does not react to it
					// and the user must touch again to edit.
					return true;
				} else {
					mLowestWaDiamondEt.setCursorVisible(true);
					// Returning false lets the EditText handle the touch normally, now with a
					// visible cursor.
					return false;
				}
			}
		});
	}
	
	/**
	 * Same inflate-and-listener setup as the one-argument constructor; used when the view is
	 * created from XML attributes.
	 */
	public ImConversationBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_im_conversation_bottom_view, this);
		this.mLowestWaDiamondEt = (EditText) findViewById(R.id.et_lowest_wadiamond);
		mLowestWaDiamondEt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (PrefsUtil.getCommonBooleanPrefs("sp_set_apply_wadiamond", true)) {
					PrefsUtil.saveCommonBooleanPrefs("sp_set_apply_wadiamond", false);
					
					final CommonDialog dialog = new CommonDialog(getContext());
					dialog.setMessage(getContext().getString(R.string.apply_wadiamond_tip));
					dialog.setPositiveListener("知道了", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if ((getContext() instanceof Activity) && !((Activity) getContext()).isFinishing()) {
								dialog.dismiss();
							}
						}
					});
					if ((getContext() instanceof Activity) && !((Activity) getContext()).isFinishing()) {
						dialog.showDialog();
					}
					
					return true;
				} else {
					mLowestWaDiamondEt.setCursorVisible(true);
					return false;
				}
			}
		});
	}
	
	/**
	 * Three-argument variant with the same setup, passing a default style attribute to the
	 * superclass.
	 */
	@TargetApi(11)
	public ImConversationBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(getContext(), R.layout.include_im_conversation_bottom_view, this);
		this.mLowestWaDiamondEt = (EditText) findViewById(R.id.et_lowest_wadiamond);
		mLowestWaDiamondEt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (PrefsUtil.getCommonBooleanPrefs("sp_set_apply_wadiamond", true)) {
					PrefsUtil.saveCommonBooleanPrefs("sp_set_apply_wadiamond", false);
					
					final CommonDialog dialog = new CommonDialog(getContext());
					dialog.setMessage(getContext().getString(R.string.apply_wadiamond_tip));
					dialog.setPositiveListener("知道了", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if ((getContext() instanceof Activity) && !((Activity) getContext()).isFinishing()) {
								dialog.dismiss();
							}
						}
					});
					if ((getContext() instanceof Activity) && !((Activity) getContext()).isFinishing()) {
						dialog.showDialog();
					}
					
					return true;
				} else {
					mLowestWaDiamondEt.setCursorVisible(true);
					return false;
				}
			}
		});
	}
	
	/**
	 * Any negative input falls back to 10, so -1 shows "10", while 0 and above are shown as given.
	 */
	public void setLowestWaDiamond(int lowestWaDiamond) {
		if (lowestWaDiamond >= 0) {
			mLowestWaDiamondEt.setText(String.valueOf(lowestWaDiamond));
		} else {
			mLowestWaDiamondEt.setText(String.valueOf(10));
		}
		// Places the cursor after the last character, e.g. at index 2 for "25".
		mLowestWaDiamondEt.setSelection(mLowestWaDiamondEt.getText().toString().length());
	}
	
	/**
	 * An empty field writes "0" back and saves 0; any other text goes through Integer.valueOf, so
	 * non-numeric or out-of-int-range text throws NumberFormatException before any request is
	 * made.
	 */
	public void saveLowest() {
		String wadiamondStr = mLowestWaDiamondEt.getText().toString();
		int wadiamond = 0;
		if (StringUtil.isNull(wadiamondStr)) {
			mLowestWaDiamondEt.setText("0");
		} else {
			wadiamond = Integer.valueOf(wadiamondStr);
		}
		saveLowestWaDiamond(wadiamond);
	}
	
	/**
	 * Disables the activity's save control and shows a progress dialog, then POSTs the value.
	 * Every callback path runs dismiss(), so saving is re-enabled on auth failure, error and
	 * success alike.
	 */
	private void saveLowestWaDiamond(final int waDiamond) {
		((PrivateMsgSettingActivity) getContext()).setSaveEnable(false);
		final ProgressDialog dialog = MProgressDialog.dialog(getContext(), "正在保存...");
		new GsonRequestWrapper<ResultInfoContent>() {
			
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().FRIEND_SETTING_URL;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				// The common post parameters are extended with the chosen value under the key
				// "wadiamond".
				ArrayMap<String, String> params = PostParams.getPostParams();
				params.put("wadiamond", String.valueOf(waDiamond));
				return params;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				dismiss();
				CommonUtil.showToast(ImConversationBottomView.this.getContext(), "保存失败,请重新登录!", Toast.LENGTH_SHORT);
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				dismiss();
				CommonUtil.showToast(ImConversationBottomView.this.getContext(), "保存失败!", Toast.LENGTH_SHORT);
			}

			@Override
			protected void onSuccess(ResultInfoContent response) {
				dismiss();
				if (response != null) {
					// Only a success flag stores the value locally, hides the cursor and the
					// keyboard, shows the server message or a default text, and then finishes the
					// host activity.
					if (response.success) {
						PrefsUtil.saveCommonIntPrefs("sp_apply_price", waDiamond);
						mLowestWaDiamondEt.setCursorVisible(false);
						ShortcutsUtil.hideSoftInput(ImConversationBottomView.this.getContext(), mLowestWaDiamondEt);
						CommonUtil.showToast(ImConversationBottomView.this.getContext(), StringUtil.isNotNull(response.msg) ? response.msg : "保存成功!", Toast.LENGTH_SHORT);
						((PrivateMsgSettingActivity) ImConversationBottomView.this.getContext()).finish();
					} else {
						// A response without the success flag leaves the screen open and shows the
						// server message if present.
						CommonUtil.showToast(ImConversationBottomView.this.getContext(), StringUtil.isNotNull(response.msg) ? response.msg : "保存失败!", Toast.LENGTH_SHORT);
					}
				} else {
					CommonUtil.showToast(ImConversationBottomView.this.getContext(), "保存失败!", Toast.LENGTH_SHORT);
				}
			}
			
			// Re-enables saving unconditionally, but closes the progress dialog only while the
			// host Activity is not finishing.
			private void dismiss() {
				((PrivateMsgSettingActivity) ImConversationBottomView.this.getContext()).setSaveEnable(true);
				if ((ImConversationBottomView.this.getContext() instanceof Activity) && !((Activity) ImConversationBottomView.this.getContext()).isFinishing()) {
					dialog.dismiss();
				}
			}
      
		}.start(Request.Method.POST, ResultInfoContent.class);
	}
}
