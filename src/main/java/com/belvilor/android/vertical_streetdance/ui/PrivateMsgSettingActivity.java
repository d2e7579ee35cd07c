/*
 * Lets the user set the lowest diamond amount for private messages and save it from the title bar.
 * The bottom view is seeded from the "sp_apply_price" preference, with 10 when it is unset, and
 * the save action calls saveLowest on that view.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.os.Bundle;
import android.view.View;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.view.ImConversationBottomView;

/**
 * 潜信设置
 *
 */
public class PrivateMsgSettingActivity extends BaseActivity implements View.OnClickListener{

	private ImConversationBottomView mConversationBottomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_pri_msg_setting_view);

		mTitleBar.mTitleContent.setText("消息设置");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setVisibility(View.VISIBLE);
		mTitleBar.mAction.setText("保存");
		mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
		mTitleBar.mAction.setOnClickListener(this);

		mConversationBottomView = (ImConversationBottomView)findViewById(R.id.conversation_bottom_view);
		mConversationBottomView.setLowestWaDiamond(PrefsUtil.getCommonIntPrefs("sp_apply_price", 10));
	}

	@Override
	public String getRefer() {
		return "pfpms";
	}

	/**
	 * Enables or disables the save action in the title bar.
	 */
	public void setSaveEnable(boolean isClickable) {
		mTitleBar.mAction.setEnabled(isClickable);
	}

	@Override
	public void onClick(View v) {
		// This listener is registered only on the save action, so every click here is a save.
		if (mConversationBottomView != null) {
			mConversationBottomView.saveLowest();
		}
	}


}
