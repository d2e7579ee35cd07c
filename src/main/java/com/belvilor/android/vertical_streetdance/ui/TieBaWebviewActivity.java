/*
 * Starts the common web page activity with the Message in the extra_message extra and reports its
 * pages under refer ptbwv.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.store.model.Message;

/**
 * Baidu Tieba share page: the common web page with the share url of the Message, under its own
 * refer.
 */
public class TieBaWebviewActivity extends CommonWebviewActivity {

	public static void invoke(Context context, Message message) {
		Intent intent = new Intent(context, TieBaWebviewActivity.class);
		intent.putExtra("extra_message", message);
		context.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "ptbwv";
	}
}
