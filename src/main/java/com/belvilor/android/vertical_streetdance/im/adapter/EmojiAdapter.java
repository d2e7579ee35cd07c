package com.belvilor.android.vertical_streetdance.im.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.im.utils.EmojiUtil;

import java.util.List;

/**
 * One page of the emoji picker; each item is an emoji name (EmojiUtil.EMOJI_DELETE_NAME for the
 * delete key), shown as its emoji.
 */
public class EmojiAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mEmojis;

	public EmojiAdapter(Context context, List<String> emojis) {
		mContext = context;
		mEmojis = emojis;
	}

	@Override
	public int getCount() {
		return mEmojis == null ? 0 : mEmojis.size();
	}

	@Override
	public Object getItem(int position) {
		return mEmojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(mContext);
			view.setGravity(Gravity.CENTER);
			view.setTextSize(24);
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(mContext, 48)));
		}
		String name = mEmojis.get(position);
		view.setText(EmojiUtil.EMOJI_DELETE_NAME.equals(name) ? "\u232B" : EmojiUtil.getInstace().getEmojiChar(name));
		return view;
	}
}
