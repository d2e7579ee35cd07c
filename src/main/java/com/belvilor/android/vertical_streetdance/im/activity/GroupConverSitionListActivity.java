/*
 * Shows the group conversation list and keeps it current. The list view reloads on every resume. A
 * message listener registered in onCreate also reloads it when new messages arrive, but only while
 * this screen is the top activity. The listener is removed in onDestroy, so registration and
 * removal pair up over the activity's lifetime.
 */
package com.belvilor.android.vertical_streetdance.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.view.ImConversationListView;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

import java.util.List;

/**
 * 
 * @ClassName: GroupConverSitionListActivity 
 * @Description: 群聊列表
 */
public class GroupConverSitionListActivity extends BaseActivity {

	private ImConversationListView mImConversationListView;

	/**
	 * Starts this screen from the given activity with no extras.
	 */
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, GroupConverSitionListActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_im_conversation_layer);
		mImConversationListView  = (ImConversationListView) findViewById(R.id.lv_conversition);
		TIMManager.getInstance().addMessageListener(msgListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mImConversationListView.initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TIMManager.getInstance().removeMessageListener(msgListener);
	}

	// 添加消息监听器
	private TIMMessageListener msgListener = new TIMMessageListener() {  //消息监听器
		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {  //收到新消息
			// Reloads only when this class is the top activity, so an instance left in the back
			// stack does not rebuild its list for every incoming batch.
			if(LiveUtil.isTopActivity(GroupConverSitionListActivity.class.getName())){
				mImConversationListView.initData();
			}
			return false;
		}
	};
	
	@Override
	public String getRefer() {
		// Page identifier that the base class reports as this screen's refer.
		return "p_im_group_con_l";
	}
}
