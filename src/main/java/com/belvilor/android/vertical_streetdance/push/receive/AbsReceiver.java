/*
 * Turns decoded push messages into system notifications, in-app local broadcasts, or nothing.
 * handleMessage first looks up the pushId in the PushSimpleMessage table. A repeat is only logged.
 * A new id is saved and then routed by type to one of the handle* methods. Each handler checks its
 * own preconditions: required ids, login state, whether a live page is open, and whether the app
 * is in the foreground. It then calls a show* method, which builds a PendingIntent through
 * NotificationHelper and posts it under an ID derived from the current time. When a post reports
 * success, the handler refreshes the badge and records an analytics event. Subclasses implement
 * receive to unpack their platform's intent and call handleMessage.
 */
package com.belvilor.android.vertical_streetdance.push.receive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.PushSimpleMessageDao;
import com.belvilor.android.framework.store.model.PushSimpleMessage;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.content.PgcUserContent;
import com.belvilor.android.vertical_streetdance.content.PushMessageContent;
import com.belvilor.android.vertical_streetdance.task.SyncUserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.ActionWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseTabActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.utils.BadgeNumUtil;
import com.belvilor.android.vertical_streetdance.utils.NotificationHelper;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

/**
 * Push消息接收抽象
 */
public abstract class AbsReceiver {

	/**
	 * 消息处理
	 * @param pushMessage
	 */
	protected void handleMessage(PushMessageContent pushMessage, Context context) {
		// A null message is ignored without touching the database or analytics.
		if(pushMessage != null) {
			//先从数据库查找是否已有相同数据
			PushSimpleMessage psm = DaoManager.getDao(PushSimpleMessageDao.class).getForEq(PushSimpleMessage.class, "pushId", pushMessage.pushId);
			// A stored row with the same pushId means this message was already handled, for
			// example when it arrives a second time. It is only counted under the "snh" event and
			// never shown again.
			if(psm != null) {
				LogUtil.d("---------handleMessage--hit--------");
				Analytics.getInstance().event("snh", "sc:" + pushMessage.pushSource, "pushId:" + pushMessage.pushId);
			} else {
				// The id is saved before dispatch, so even a type that matches no case below, or a
				// handler that declines to show anything, still blocks later copies of this
				// pushId.
				PushSimpleMessage simpleMessage = new PushSimpleMessage(pushMessage.pushId, pushMessage.pushSource, System.currentTimeMillis());
				DaoManager.getDao(PushSimpleMessageDao.class).save(simpleMessage);

				// refer carries the numeric type as text, for example "3" for a type value of 3.
				// Each NotificationHelper pending-intent call below receives it as its last
				// argument.
				pushMessage.refer = String.valueOf(pushMessage.type);
				// Types with no case here are recorded as seen but produce no notification or
				// broadcast.
				switch (pushMessage.type) {
					case PushMessageContent.PUSH_TEXT:
						handleCommonMsgPush(pushMessage, context, "ac_push_common");
						break;
					case PushMessageContent.PUSH_ARTICLE:
						handleDateIdPush(context, pushMessage, "ac_push_article");
						break;
					case PushMessageContent.PUSH_VIDEO:
						//VIP视频不受配置影响
						if(PrefsUtil.getCommonBooleanPrefs("flag_push_notice", true)) {
							handleVideoPush(pushMessage, context);
						}
						break;
					case PushMessageContent.PUSH_ACTION:
						handleActionPush(pushMessage, context);
						break;
					case PushMessageContent.PUSH_PGC_MSG:
						handlePgcMsgPush(pushMessage, context);
						break;
					case PushMessageContent.PUSH_LIVE_VIDEO_MSG:
						handleVideoPush(pushMessage, context);
						break;
					case PushMessageContent.PUSH_LIVE_MSG:
					case PushMessageContent.PUSH_TOPIC_LIVE_MSG:
						handleLiveMsgPush(pushMessage, context);
						break;
					case PushMessageContent.PUSH_AGENT_DIAMOND_OUT:
						handleAgentMsgPush(pushMessage, context);
						break;
					case PushMessageContent.PUSH_AGENT_COST_OUT:
						handleAgentMsgPush(pushMessage, context);
						break;
					case PushMessageContent.PUSH_GUARDIAN_SHIP:
						handleAgentMsgPush(pushMessage, context);
						break;
					case PushMessageContent.PUSH_DIAMOND_INCOME:
						handleDiamondIncomeActionPush(pushMessage, context);
						break;
					case PushMessageContent.PUSH_APPLY_FRIEND:
					case PushMessageContent.PUSH_ACCEPT_FRIEND:
						handleImMsgPush(pushMessage, context);
						break;
					case PushMessageContent.PUSH_NEW_FANS:
						handleCommonMsgPush(pushMessage, context, "ac_push_fans");
						break;
					case PushMessageContent.PUSH_COMMENT_ME:
						handleCommonMsgPush(pushMessage, context, "ac_comment_me");
						break;
					case PushMessageContent.PUSH_SNAP:
						handleSnapPush(pushMessage, context);
						break;
				}
			}
		}
	}

	/**
	 * Snap推送
	 * @param pushMessage
	 * @param context
	 */
	private void handleSnapPush(PushMessageContent pushMessage, Context context) {
		// The badge and the "slv" event happen only when showSnapNotification reports that it
		// posted.
		boolean result = showSnapNotification(pushMessage);
		if(result) {
			BadgeNumUtil.sendBadgeNumber(context);
			// An empty or null ts is sent as "pts:" with nothing after it rather than "pts:null".
			// Every handler below follows the same pattern.
			Analytics.getInstance().event("slv", "type:"  + pushMessage.type, "ctag:" + pushMessage.ctag, 
					"pts:" + (StringUtil.isNull(pushMessage.ts)?"":pushMessage.ts), "sc:" + pushMessage.pushSource);
		}
	}

	/**
	 * 视频推送
	 * @param pushMessage
	 * @param context
	 */
	private void handleVideoPush(PushMessageContent pushMessage, Context context) {
		// A video push without wid is dropped silently. showNotification reads wid for its
		// fallback analytics.
		if(pushMessage.wid != null) {
			boolean result = showNotification(pushMessage, context);
			if(result) {
				BadgeNumUtil.sendBadgeNumber(context);
				Analytics.getInstance().event("slv", "type:"  + pushMessage.type, "ctag:" + pushMessage.ctag, 
						"sc:" + pushMessage.pushSource, "v:" + pushMessage.wid, "pts:" + (StringUtil.isNull(pushMessage.ts)?"":pushMessage.ts));
			}
		}
	}

	/**
	 * Action推送
	 * @param pushMessage
	 * @param context
	 */
	private void handleActionPush(PushMessageContent pushMessage, Context context) {
		// Both actionUrl and actionId must be present. Only actionId is logged as "v:".
		if(pushMessage.actionUrl != null && pushMessage.actionId != null) {
			boolean result = showActionNotification(pushMessage, context);
			if(result) {
				BadgeNumUtil.sendBadgeNumber(context);
				Analytics.getInstance().event("slv", "sc:" + pushMessage.pushSource, "type:"  
						+ pushMessage.type, "ctag:" + pushMessage.ctag, "v:" + pushMessage.actionId, "pts:" + (StringUtil.isNull(pushMessage.ts)?"":pushMessage.ts));
			}
		}
	}

	/**
	 * 钻石收入Action推送
	 */
	private void handleDiamondIncomeActionPush(PushMessageContent pushMessage, Context context) {
		// The diamond-income path has no preconditions, and showDiamondIncomeNotification always
		// returns true, so the badge and event always follow.
		boolean result = showDiamondIncomeNotification(pushMessage);
		if(result) {
			BadgeNumUtil.sendBadgeNumber(context);
			Analytics.getInstance().event("slv", "sc:" + pushMessage.pushSource, "type:"  
					+ pushMessage.type, "ctag:" + pushMessage.ctag, "v:" + pushMessage.actionId, "pts:" + (StringUtil.isNull(pushMessage.ts)?"":pushMessage.ts));
		}
	}

	/**
	 * Agent推送
	 * @param pushMessage
	 * @param context
	 */
	private void handleAgentMsgPush(PushMessageContent pushMessage, Context context) {
		// The push needs a logged-in user and an anchorId, and is skipped entirely while a live
		// page is open.
		if(Session.getInstance().isLogined() && !StringUtil.isNull(pushMessage.anchorId) && !WaquApplication.getInstance().hasLivePage()) {
			try {
				UserInfo userInfo = Session.getInstance().getCurUserInfo();
				if(userInfo == null || userInfo.isSidUser()
						|| StringUtil.isNull(userInfo.uid)) {
					return;
				}
				// Only the user whose uid equals the push's brokerId sees it. Others, sid users
				// and users without a uid return here with no output.
				if(!userInfo.uid.equals(pushMessage.brokerId)) {
					return;
				}
			} catch (Exception e) {
				LogUtil.e(e);
				return;
			}
			// Every agent type except guardian-ship starts a SyncUserInfoTask for PgcUserContent
			// before the alert is delivered.
			if(Session.getInstance().isLogined() && pushMessage.type != PushMessageContent.PUSH_GUARDIAN_SHIP) {
				new SyncUserInfoTask().start(PgcUserContent.class);
			}

			Activity activity = WaquApplication.getInstance().getTopActivity();
			if(activity != null && activity instanceof BaseActivity) {
				// PUSH_AGENT_COST_OUT keeps this default action. The other two agent types
				// override it.
				String action = "action_agent_cost_out";
				if(pushMessage.type == PushMessageContent.PUSH_AGENT_DIAMOND_OUT) {
					action = "action_agent_diamon_out";
				}else if(pushMessage.type == PushMessageContent.PUSH_GUARDIAN_SHIP) {
					action = "action_guardian_ship";
				}
				// A tab page's visibility is judged by its parent MainTabActivity's isStop flag. A
				// running parent gets an in-app broadcast carrying anchorId, title and lsid.
				// Otherwise a system notification is posted.
				if (activity instanceof BaseTabActivity) {
					if(activity.getParent() != null && activity.getParent() instanceof MainTabActivity && !((MainTabActivity)activity.getParent()).isStop) {
						Intent intent = new Intent();
						intent.setAction(action);
						intent.putExtra("extra_anchor", pushMessage.anchorId);
						intent.putExtra("extra_message", pushMessage.title);
						intent.putExtra("live_lsid", pushMessage.lsid);
						LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
					}else {
						boolean result = showAgentNotification(pushMessage, context);
						if(result) {
							BadgeNumUtil.sendBadgeNumber(context);
							Analytics.getInstance().event("slv", "sc:" + pushMessage.pushSource, "type:"  
									+ pushMessage.type, "ctag:" + pushMessage.ctag, "v:" + pushMessage.anchorId, "pts:" + (StringUtil.isNull(pushMessage.ts)?"":pushMessage.ts));
						}
					} 
				}else if(!((BaseActivity)activity).isOnStop()) {
					Intent intent = new Intent();
					intent.setAction(action);
					intent.putExtra("extra_anchor", pushMessage.anchorId);
					intent.putExtra("extra_message", pushMessage.title);
					intent.putExtra("live_lsid", pushMessage.lsid);
					LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
				}else {
					boolean result = showAgentNotification(pushMessage, context);
					if(result) {
						BadgeNumUtil.sendBadgeNumber(context);
						Analytics.getInstance().event("slv", "sc:" + pushMessage.pushSource, "type:"  
								+ pushMessage.type, "ctag:" + pushMessage.ctag, "v:" + pushMessage.anchorId, "pts:" + (StringUtil.isNull(pushMessage.ts)?"":pushMessage.ts));
					}
				}
			}else {
				boolean result = showAgentNotification(pushMessage, context);
				if(result) {
					BadgeNumUtil.sendBadgeNumber(context);
					Analytics.getInstance().event("slv", "sc:" + pushMessage.pushSource, "type:"  
							+ pushMessage.type, "ctag:" + pushMessage.ctag, "v:" + pushMessage.anchorId, "pts:" + (StringUtil.isNull(pushMessage.ts)?"":pushMessage.ts));
				}
			}
		}
	}

	/**
	 * 好友申请、接受消息
	 * @param pushMessage
	 * @param context
	 */
	private void handleImMsgPush(PushMessageContent pushMessage, Context context) {
		// Friend pushes need a logged-in user. Unlike the other handlers, no analytics event is
		// recorded here.
		if(pushMessage != null && Session.getInstance().isLogined()) {
			// Apply-friend increments the stored "sp_apply_count" by one and broadcasts
			// "action_apply_friend" even while a live page is open. Only the notification below is
			// suppressed there.
			if(pushMessage.type == PushMessageContent.PUSH_APPLY_FRIEND) {
				Intent intent = new Intent();
				String action = "action_apply_friend";
				PrefsUtil.saveCommonIntPrefs("sp_apply_count", PrefsUtil.getCommonIntPrefs("sp_apply_count", 0) + 1);
				intent.setAction(action);
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
			}
			if(!WaquApplication.getInstance().hasLivePage()) {
				boolean result = showFriendNotification(pushMessage);
				if(result) {
					BadgeNumUtil.sendBadgeNumber(context);
				}
			}
		}
	}

	/**
	 * PGC视频、趣单
	 * @param pushMessage
	 * @param context
	 */
	private void handlePgcMsgPush(PushMessageContent pushMessage, Context context) {
		// The push needs either wid or pid. In the event, "ntype" is "video" when wid is set,
		// otherwise "qudan", and "v" is wid when present, otherwise pid.
		if(!StringUtil.isNull(pushMessage.wid) || !StringUtil.isNull(pushMessage.pid)) {
			boolean result = showPgcNotification(pushMessage, context);
			if(result) {
				BadgeNumUtil.sendBadgeNumber(context);
				Analytics.getInstance().event("slv", "sc:" + pushMessage.pushSource, "type" 
						+ ":"  + pushMessage.type, "ctag:" + pushMessage.ctag, "ntype:" + (StringUtil.isNotNull(pushMessage.wid)?"video":"qudan"), "v" 
						+ ":" + (StringUtil.isNull(pushMessage.wid)?pushMessage.pid:pushMessage.wid), "pts:" + (StringUtil.isNull(pushMessage.ts)?"":pushMessage.ts));
			}
		}
	}

	/**
	 * 普通类型推送
	 * @param pushMessage
	 * @param context
	 */
	private void handleCommonMsgPush(PushMessageContent pushMessage, Context context, String action) {
		// The action passed in decides which NotificationHelper target the notification opens:
		// "ac_push_common", "ac_push_fans" or "ac_comment_me" from handleMessage.
		boolean result = showCommonNotification(pushMessage, action);
		if(result) {
			BadgeNumUtil.sendBadgeNumber(context);
			Analytics.getInstance().event("slv", "type:"  + pushMessage.type, "ctag:" + pushMessage.ctag, 
					"pts:" + (StringUtil.isNull(pushMessage.ts)?"":pushMessage.ts), "sc:" + pushMessage.pushSource);
		}

	}

	/**
	 * 直播提醒推送
	 * @param pushMessage
	 * @param context
	 */
	private void handleLiveMsgPush(PushMessageContent pushMessage, Context context) {
		// Live reminders need an lsid and are suppressed while a live page is already open.
		if(!StringUtil.isNull(pushMessage.lsid) && !WaquApplication.getInstance().hasLivePage()) {
			boolean result = showLiveNotification(pushMessage);
			if(result) {
				BadgeNumUtil.sendBadgeNumber(context);
				Analytics.getInstance().event("slv", "type:"  + pushMessage.type, "ctag:" + pushMessage.ctag, 
						"sc:" + pushMessage.pushSource, "lsid:" + pushMessage.lsid, "pts:" + (StringUtil.isNull(pushMessage.ts)?"":pushMessage.ts));
			}
		}
	}

	/**
	 * DateId 推送
	 * @param context
	 * @param pushMessage
	 */
	private void handleDateIdPush(Context context, PushMessageContent pushMessage, String action) {
		// The action comes from handleMessage and is "ac_push_article" for article pushes.
		boolean result = showDateIdNotification(pushMessage, action);
		if(result) {
			BadgeNumUtil.sendBadgeNumber(context);
			Analytics.getInstance().event("slv", "type:"  + pushMessage.type, "ctag:" + pushMessage.ctag, 
					"pts:" + (StringUtil.isNull(pushMessage.ts)?"":pushMessage.ts), "sc:" + pushMessage.pushSource);
		}
	}

	/** 
	 * 显示Notification
	 * @param pushMessage
	 * @param context
	 */
	boolean showNotification(PushMessageContent pushMessage, Context context) {
		// Package-private, unlike the other show* methods.
		boolean result = false;
		Notification notification = null;
		try {
			// API 16 and later try a big-view notification, and older versions try a custom
			// layout.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// 多图notification
				notification = NotificationHelper.getBigViewNotification(context, pushMessage);
			}else {
				// 自定义notification
				notification = NotificationHelper.getCustomNotification(context, pushMessage);
			}
			// Either builder may return null. The plain video notification then stands in, and a
			// "pnpv_nopic" event is logged. Unlike the handlers, this event passes ts unchecked.
			if (notification == null) {
				// 普通notification
				notification = NotificationHelper.getVideoCommonNotification(context, pushMessage);
				Analytics.getInstance().event("slv", "v:" + pushMessage.wid, "sc:" 
						+ pushMessage.pushSource, "type:" + "pnpv_nopic", "ctag:" + pushMessage.ctag, "pts:" + pushMessage.ts);
			}
		} catch (Exception e) {
			// An exception from any builder is only logged. Whatever notification was assigned
			// before the failure, possibly null, decides the outcome below.
			LogUtil.e(e);
		}
		if(notification != null) {
			long curStamp = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);  
			// The ID is the millisecond timestamp from its fifth digit on. A 13-digit value leaves
			// 9 digits, which always fits in an int.
			notificationManager.notify(Integer.parseInt(String.valueOf(curStamp).substring(4, String.valueOf(curStamp).length())), notification);
			// The helper's cache is released only after a successful post.
			NotificationHelper.releaseCache();
			result = true;
		}

		return result;
	}

	/**
	 * Action Notification
	 */
	private boolean showActionNotification(PushMessageContent pushMessage, Context context) {
		boolean result = false;
		String tickerText = pushMessage.title;
		Intent intent = new Intent();
		intent.putExtra("notification_extra_msg", pushMessage);
		intent.setClass(Application.getInstance(), ActionWebviewActivity.class);
		// The notification ID doubles as the request code, so each action push keeps its own
		// pending intent and extras.
		int notifyId = Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(5));
		// FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take this
		// intent's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = getNotification(tickerText, pushMessage.desc, tickerText, contentIntent);
		NotificationManager mNotificationManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);  
		// A missing NotificationManager leaves the result false, so the caller skips the badge and
		// analytics.
		if(mNotificationManager != null) {
			mNotificationManager.notify(notifyId, notification);
			result = true;
		}

		return result;
	}

	/**
	 * Agent提示
	 * @param pushMessage
	 * @return
	 */
	private boolean showAgentNotification(PushMessageContent pushMessage, Context context) {
		boolean result = false;
		// A fixed default ticker and title are used when the push has no title.
		String tickerText = "示例应用";
		if(StringUtil.isNotNull(pushMessage.title)) {
			tickerText = pushMessage.title;
		}

		// Each agent type opens its own target. Diamond-out is the default, cost-out and
		// guardian-ship override it. Only guardian-ship reuses its broadcast action string.
		String action = "ac_agent_diamond_out_msg";
		if(pushMessage.type == PushMessageContent.PUSH_AGENT_COST_OUT) {
			action = "ac_agent_cost_out_msg";
		}else if(pushMessage.type == PushMessageContent.PUSH_GUARDIAN_SHIP) {
			action = "action_guardian_ship";
		}
		
		PendingIntent contentIntent = NotificationHelper.geAgentPendingIntent(pushMessage, action, pushMessage.refer);
		Notification notification = getNotification(tickerText, pushMessage.desc, tickerText, contentIntent);
		NotificationManager mNotificationManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);  
		if(mNotificationManager != null) {
			// The ID is the timestamp from its sixth digit on, 8 digits for a 13-digit millisecond
			// value.
			mNotificationManager.notify(Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(5)), notification);
			result = true;
		}
		return result;
	}

	/**
	 * 好友消息推送
	 * 
	 * @param pushMessage
	 */
	private boolean showFriendNotification(PushMessageContent pushMessage) {
		String tickerText = pushMessage.title;
		// The default already equals the apply-friend value. PUSH_ACCEPT_FRIEND switches it to
		// "ac_accept_friend".
		String action = "ac_apply_friend";
		if(pushMessage.type == PushMessageContent.PUSH_APPLY_FRIEND) {
			action = "ac_apply_friend";
		}else if(pushMessage.type == PushMessageContent.PUSH_ACCEPT_FRIEND){
			action = "ac_accept_friend";
		}

		PendingIntent contentIntent = NotificationHelper.getAcceptFriendPendingIntent(pushMessage, action, pushMessage.refer);
		Notification notification = getNotification(tickerText, pushMessage.desc, tickerText, contentIntent);
		NotificationManager mNotificationManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);  
		mNotificationManager.notify(Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(5)), notification);

		// Returns true without checking the NotificationManager, so the caller always updates the
		// badge.
		return true;
	}

	/**
	 * 钻石收入Action消息
	 * @param pushMessage
	 * @return
	 */
	private boolean showDiamondIncomeNotification(PushMessageContent pushMessage) {
		// Falls back to the same fixed ticker as the agent notification when the title is empty.
		String tickerText = "示例应用";
		if(StringUtil.isNotNull(pushMessage.title)) {
			tickerText = pushMessage.title;
		}

		String action = "ac_diamond_income_msg";
		PendingIntent contentIntent = NotificationHelper.getDiamonIncomePendingIntent(pushMessage, action, pushMessage.refer);

		Notification notification = getNotification(tickerText, pushMessage.desc, tickerText, contentIntent);
		NotificationManager mNotificationManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);  
		mNotificationManager.notify(Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(5)), notification);
		// Always reports success, so handleDiamondIncomeActionPush always logs.
		return true;
	}

	/**
	 * PGC视频、趣单
	 * @param pushMessage
	 * @param context
	 * @return
	 */
	private boolean showPgcNotification(PushMessageContent pushMessage, Context context) {
		boolean result = false;
		// Any exception while building or posting is logged and reported as false, so no badge or
		// event follows.
		try {
			PendingIntent contentIntent = NotificationHelper.getPendingIntent(pushMessage, "ac_pgc_msg", pushMessage.refer);
			Notification notification = getNotification(pushMessage.title, pushMessage.desc, pushMessage.title, contentIntent);
			NotificationManager mNotificationManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);  
			if(mNotificationManager != null) {
				mNotificationManager.notify(Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(5)), notification);
				result = true;
			} 
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return result;
	}

	/**
	 * 国外直播、话题直播推送
	 * @param pushMessage
	 * @return
	 */
	private boolean showLiveNotification(PushMessageContent pushMessage) {
		boolean result = false;
		String tickerText = pushMessage.title;
		// "ac_live_msg" is the default, which PUSH_LIVE_MSG keeps.
		String action = "ac_live_msg";
		if(pushMessage.type == PushMessageContent.PUSH_FORE_LIVE_MSG) {
			action = "ac_fore_live_msg";
		}else if(pushMessage.type == PushMessageContent.PUSH_TOPIC_LIVE_MSG) {
			action = "ac_topic_live_msg";
		}
		
		PendingIntent contentIntent = NotificationHelper.getLivePendingIntent(pushMessage, action, pushMessage.refer);
		Notification notification = getNotification(tickerText, pushMessage.desc, tickerText, contentIntent);
		NotificationManager mNotificationManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);  
		if(mNotificationManager != null) {
			mNotificationManager.notify(Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(5)), notification);
			result = true;
		}
		return result;
	}

	/**
	 * 普通消息推送
	 * @param pushMessage
	 * @return
	 */
	private boolean showCommonNotification(PushMessageContent pushMessage, String action) {
		boolean result = false;
		String tickerText = pushMessage.title;
		// An empty or null action falls back to "ac_push_common".
		PendingIntent contentIntent = NotificationHelper.getCommonPendingIntent(pushMessage, StringUtil.isNull(action) ? "ac_push_common": action, pushMessage.refer);
		Notification notification = getNotification(tickerText, pushMessage.desc, tickerText, contentIntent);
		NotificationManager mNotificationManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);  
		if(mNotificationManager != null) {
			mNotificationManager.notify(Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(5)), notification);
			result = true;
		}
		return result;
	}

	/**
	 * DateId 类型notification
	 */
	private boolean showDateIdNotification(PushMessageContent pushMessage, String action) {
		boolean result = false;
		String tickerText = pushMessage.title;
		// The target is chosen by the action argument passed in from handleDateIdPush.
		PendingIntent contentIntent = NotificationHelper.getDateIdPendingIntent(pushMessage, action, pushMessage.refer);
		Notification notification = getNotification(tickerText, pushMessage.desc, tickerText, contentIntent);
		NotificationManager mNotificationManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);  
		if(mNotificationManager != null) {
			mNotificationManager.notify(Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(5)), notification);
			result = true;
		}
		return result;
	}
	
	/**
	 * Snap推送
	 * @param pushMessage
	 * @return
	 */
	private boolean showSnapNotification(PushMessageContent pushMessage) {
		boolean result = false;
		String tickerText = pushMessage.title;
		// Snap notifications always use the "ac_push_snap" action.
		PendingIntent contentIntent = NotificationHelper.getSnapPendingIntent(pushMessage, "ac_push_snap", pushMessage.refer);
		Notification notification = getNotification(tickerText, pushMessage.desc, tickerText, contentIntent);
		NotificationManager mNotificationManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);  
		if(mNotificationManager != null) {
			mNotificationManager.notify(Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(5)), notification);
			result = true;
		}
		return result;
	}

	/**
	 * 获取Notification
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private Notification getNotification(CharSequence contentTitle, CharSequence contentText, CharSequence tickerText, PendingIntent contentIntent) {
		Notification.Builder builder = new Notification.Builder(Application.getInstance());
		// Lollipop and later use a separate small icon and add the app icon as a large bitmap,
		// decoded on every call. Older versions use the app icon as the small icon.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(R.drawable.notifacation_icon).setLargeIcon(BitmapFactory.decodeResource(WaquApplication.getInstance().getResources(), R.drawable.app_icon));
		}else {
			builder.setSmallIcon(R.drawable.app_icon);
		}

		builder.setTicker(tickerText);
		builder.setWhen(System.currentTimeMillis());
		// Default sound and lights play, and auto-cancel removes the notification once tapped.
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		builder.setAutoCancel(true);

		// A null title or text is simply not set rather than passed to the builder.
		if (contentTitle != null) {
			builder.setContentTitle(contentTitle);
		}

		if (contentText != null) {
			builder.setContentText(contentText);
		}

		builder.setContentIntent(contentIntent);
		// build() is used on Jelly Bean and later. Earlier versions fall back to the deprecated
		// getNotification().
		return SdkLevelUtil.isJellyBeanOrLater() ? builder.build() : builder.getNotification();
	}

	/**
	 * 收到消息
	 */
	public abstract void receive(Context context, Intent intent);
}
