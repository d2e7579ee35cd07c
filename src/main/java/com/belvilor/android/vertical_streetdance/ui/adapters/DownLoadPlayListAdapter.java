/*
 * List adapter for offline-download settings: each row shows a playlist name and a switch telling
 * whether that playlist is included. The user's excluded playlist ids are kept in preferences as
 * one string in which each id is followed by ";", and the switch reads and edits that string. When
 * the ZERO_DOWNLOAD_STATUS preference is off, every switch is bound as off, and a user change is
 * undone with a toast.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.widget.SlipButton;

public class DownLoadPlayListAdapter extends AbsListAdapter<CardContent.Card> {

	public DownLoadPlayListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_down_load_manager, null);
		    holder = new ViewHolder();
		    holder.mTitleView =  (TextView) convertView.findViewById(R.id.tv_title);
		    holder.mSlipButton =  (SlipButton) convertView.findViewById(R.id.sw_down_load);
		    convertView.setTag(holder);
		} else {
			 holder = (ViewHolder) convertView.getTag();
		}

		final CardContent.Card card =  getList().get(position);
		if (card != null && card.playlist != null) {
			final PlayList playList = card.playlist;
			holder.mTitleView.setText(playList.name);
			UserInfo userInfo = null;
			// A failed session lookup is only logged. userInfo then stays null and is still passed
			// to the prefs helpers.
			try {
				userInfo = Session.getInstance().getUserInfo();
			} catch (IllegalUserException e1) {
				LogUtil.e(e1);
			}

			String playListIds = PrefsUtil.getExcludePids(userInfo);
			boolean isOpenZeroCache = PrefsUtil.getCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS, false);
			// Switch state is off when the feature is off, and on when no ids are excluded.
			// Otherwise it is off only if this id is in the excluded list. setCheckedNoCallback
			// keeps the listener from firing during binding.
			if (!isOpenZeroCache) {
				holder.mSlipButton.setCheckedNoCallback(false);
			} else {
				if (StringUtil.isNull(playListIds)) {
					holder.mSlipButton.setCheckedNoCallback(true);
				} else {
					// Ids are matched whole, bounded by ";" on both sides, as in the listener below.
					if ((";" + playListIds).contains(";" + playList.id + ";")) {
						holder.mSlipButton.setCheckedNoCallback(false);
					} else {
						holder.mSlipButton.setCheckedNoCallback(true);
					}
				}
			}

			final UserInfo finalUserInfo = userInfo;
			final ViewHolder finalHolder = holder;
			holder.mSlipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
				
				@Override
				public void onChanged(View v, boolean checkState) {
					boolean isOpenZeroCache = PrefsUtil.getCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS, false);
					if (isOpenZeroCache) {
						String playListIds = PrefsUtil.getExcludePids(finalUserInfo);
						if (checkState) {
							if (!StringUtil.isNull(playListIds) && (";" + playListIds).contains(";" + playList.id + ";")) {
								// Removing an id: with "12;34;" and id 34, the string ";12;34;"
								// becomes ";12;", and dropping the leading ";" leaves "12;".
								String ids = (";" + playListIds).replace(";" + playList.id + ";", ";").substring(1);
								PrefsUtil.saveExcludePids(finalUserInfo, ids);
							}
						} else {
							if (StringUtil.isNull(playListIds)) {
								// Adding keeps the trailing-";" form; for example, "12;" plus id
								// 56 gives "12;56;".
								PrefsUtil.saveExcludePids(finalUserInfo, playList.id + ";");
							} else {
								PrefsUtil.saveExcludePids(finalUserInfo, playListIds + playList.id + ";");
							}
						}
					} else {
						// With the feature off, the switch is flipped back without a callback, so
						// the stored exclusions stay unchanged.
						finalHolder.mSlipButton.setCheckedNoCallback(!checkState);
						CommonUtil.showToast(mContext, "请开启自动离线!", Toast.LENGTH_SHORT);
					}
					
				}
			});
		}
		return convertView;
	}
	
	class ViewHolder {
		public TextView mTitleView;
		public SlipButton mSlipButton;
	}

}
