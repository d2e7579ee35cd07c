/*
 * Base card for text messages that adds a long-press popup on the message text, offering copy and
 * delete.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.vertical_streetdance.im.widget.PopupList;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsImTextView extends AbsChatMsgView {

	protected TextView mChatcontentTv;

	public AbsImTextView(Context context, String mRefer, ChatMsgListAdapter adapter) {
		super(context, mRefer, adapter);
	}

	public AbsImTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public AbsImTextView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Binds a PopupList to mChatcontentTv with the items in order copy, then delete; the chosen
	 * index maps to the branches below, so reordering the list changes which action runs.
	 */
	protected void initPopup() {
		PopupList popupList = new PopupList();
		List<String> popupMenuItemList = new ArrayList<String>();
		popupMenuItemList.add("复制");
		popupMenuItemList.add("删除");

		popupList.init(mContext, mChatcontentTv, popupMenuItemList, new PopupList.OnPopupListClickListener() {
			@Override
			public void onPopupListClick(View contextView, int contextPosition, int position) {
				// Both actions need the adapter and its long-click listener, so copy is skipped as
				// well when there is no listener.
				if (mAdapter != null && mAdapter.mChatMsgLongClickListener != null) {
					// Index 0 copies the visible text, skipping it when empty; any other index
					// deletes the message at mPosition through the adapter's listener.
					if (position == 0) {
						String textContent = mChatcontentTv.getText().toString();
						if (StringUtil.isNotNull(textContent)) {
							ShortcutsUtil.copy2Clipboard(textContent);
						}
					} else {
						mAdapter.mChatMsgLongClickListener.onDeleteMsg(mPosition);
					}
				}
			}
		});

		ImageView v = new ImageView(mContext);
		v.setImageResource(R.drawable.popuplist_arrow);
		popupList.setIndicatorView(v);
		// Arrow indicator sized 16 by 8 dp, converted to pixels for the current screen.
		popupList.setIndicatorSize(ScreenUtil.dip2px(mContext, 16), ScreenUtil.dip2px(mContext, 8));
	}

}
