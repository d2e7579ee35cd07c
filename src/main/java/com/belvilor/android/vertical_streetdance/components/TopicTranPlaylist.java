/*
 * Takes a map keyed by topic id and loads each topic from the local TopicDao. It unfollows every
 * topic found with source "phome", then lists them in a non-cancelable TopicTranPlDialog. Pressing
 * the dialog's button deletes the user's "sync_tran_pl" profile key.
 */
package com.belvilor.android.vertical_streetdance.components;

import android.content.DialogInterface;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.keeper.TopicKeeper;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.CardScrollTopicAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 将已转为趣单的频道取消关注，并弹窗提示用户
 *
 */
public class TopicTranPlaylist {
	private BaseActivity mContext;
	public TopicTranPlaylist(BaseActivity context) {
		mContext = context;
	}

	public void showTranPl(Map<String, List<PlayList>> playlistMap) {

		List<Topic> tranList = new ArrayList<Topic>(playlistMap.size());
		for(String tIdKey : playlistMap.keySet()) {
			// Ids with no local topic are skipped; if none are found, nothing is unfollowed or
			// shown.
			Topic t = DaoManager.getDao(TopicDao.class).load(tIdKey);
			if(t != null) {
				tranList.add(t);
			}
		}
		if(!CommonUtil.isEmpty(tranList)) {
			for(Topic t : tranList) {
				//取消关注
				TopicKeeper.doUnlike(t, false, "phome");
			}
			
			// The list is display-only: items can't be clicked and the like control is hidden.
			CardScrollTopicAdapter cAdapter = new CardScrollTopicAdapter(mContext, "phome");
			cAdapter.setList(tranList);
			cAdapter.setClickable(false);
			cAdapter.hideLike();
			TopicTranPlDialog.Builder builder = new TopicTranPlDialog.Builder(mContext);
			// Because the dialog can't be cancelled, the user must press the button, which clears
			// the key.
			builder.setCancelable(false);
			builder.setTitle("以下频道已转为趣单");
			builder.setMessage("到“关注”查看");
			builder.setViewAdapter(cAdapter);
			builder.setSingleButton("知道了", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//清除"转存"的订阅信息
					UserInfo userInfo = null;
					// If the session throws, userInfo stays null and is still passed to
					// deleteProfileKey.
					try {
						userInfo = Session.getInstance().getUserInfo();
					} catch (IllegalUserException e) {
						LogUtil.e(e);
					}
					PrefsUtil.deleteProfileKey(userInfo, "sync_tran_pl");
				}
			});
			// The unfollows above have already happened, so a finishing activity only loses the
			// dialog and keeps the key.
			if (!mContext.isFinishing()) {
				builder.create().show();
			}
		}
	}
}
