/*
 * Shows at most one local reminder per day for a downloaded video that has no history record and
 * whose cover image is already cached. The push-notice preference, the hour window and the date
 * saved under FLAG_LOCAL_NOTICE are checked in that order. Only when showNotification reports
 * success are the badge updated, today's date saved and the analytics event sent, so a failed
 * display leaves the day open for another try.
 */
package com.belvilor.android.vertical_streetdance.push.receive;

import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.content.PushMessageContent;
import com.belvilor.android.vertical_streetdance.utils.BadgeNumUtil;

import java.util.Calendar;
import java.util.List;

/**
 * 本地通知接收器
 *
 */
public class LocalReceiver extends AbsReceiver {

	/**
	 * Preference key holding the date string of the last local notice that succeeded; it is
	 * compared with DateUtil.getYearConcatDay() to allow one notice per day.
	 */
	private static final String FLAG_LOCAL_NOTICE = "flag_local_notice";

	@Override
	public void receive(Context context, Intent intent) {
		// 是否允许推送通知
		boolean showNotice = PrefsUtil.getCommonBooleanPrefs("flag_push_notice", true);
		if (showNotice) {
			// 取得当前小时
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// 判断时间(只在8点到22点之间提示)
			if (hour >= 8 && hour <= 22) {
				// 当前日期
				String noticeTime = DateUtil.getYearConcatDay();
				// 之前通知日期
				String latestNoticeTime = PrefsUtil.getCommonStringPrefs(FLAG_LOCAL_NOTICE, null);
				// Null means no local notice has succeeded yet, and any stored date other than
				// today also passes.
				if (latestNoticeTime == null || !latestNoticeTime.equals(noticeTime)) {
					// 当前队列是否空
					List<ZeromVideo> videoList = DaoManager.getDao(ZeromVideoDao.class).getDownloadedList(true);
					if (CommonUtil.isEmpty(videoList)) {
						return;
					}
					Video notifyVideo = null;
					// Takes the first video in list order that has no HisVideo row with the same
					// wid and has a cached cover bitmap; if none qualifies, notifyVideo stays null
					// and nothing is shown or saved.
					for (ZeromVideo video : videoList) {
						HisVideo hisVideo = DaoManager.getDao(HisVideoDao.class).getForEq(HisVideo.class, "wid", video.wid);
						if (hisVideo == null) {
							if (ImageLoaderUtil.getBitmapFromCache(video.imgUrl) != null) {
								notifyVideo = video;
								break;
							}
						}
					}
					if (notifyVideo != null) {
						PushMessageContent pMessageContent = new PushMessageContent();
						pMessageContent.notifyVideo = notifyVideo;
						pMessageContent.ctag = notifyVideo.ctag;
						pMessageContent.wid = notifyVideo.wid;
						pMessageContent.refer = "pnlv";
						boolean result = showNotification(pMessageContent, context);
						if (result) {
							BadgeNumUtil.sendBadgeNumber(context);
							PrefsUtil.saveCommonStringPrefs(FLAG_LOCAL_NOTICE, noticeTime);
							Analytics.getInstance().event("slv", "v:" + pMessageContent.wid, "type:pnlv", "ctag:" + pMessageContent.ctag,
								"pts:" + pMessageContent.ts);
						}
					}
				}
			}
		}
	}

}
