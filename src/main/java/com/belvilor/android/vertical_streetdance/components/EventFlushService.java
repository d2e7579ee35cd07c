/*
 * IntentService run that records a daily activity event, may broadcast a pull-notification trigger
 * after a set hour, and then flushes analytics. It skips all of this during a user switch or while
 * offline.
 */
package com.belvilor.android.vertical_streetdance.components;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.AnalyticsInfo;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.profile.AbstractUserProfile;
import com.belvilor.android.vertical_streetdance.push.WaquPushReceiver;

import java.util.Calendar;

public class EventFlushService extends IntentService  {

	public EventFlushService() {
		super(EventFlushService.class.getSimpleName());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.d("--------EventFlushService-------");
		
		if(AbstractUserProfile.isChangeUser || !NetworkUtil.isConnected(this)) {
			return ;
		}
		
		//每天只上报一次用户活跃事件
		String dataKey = DateUtil.getYearConcatDay();
		// The pref holds the last reported day key, so "uaod" is sent at most once per key however
		// often the service runs.
		String userAction = PrefsUtil.getCommonStringPrefs("event_user_action_of_day", null);
		if(userAction == null || !userAction.equals(dataKey)) {
			Analytics.getInstance().event("uaod");
			PrefsUtil.saveCommonStringPrefs("event_user_action_of_day", dataKey);
		}
		
		Calendar cal = Calendar.getInstance();
		// The hour threshold comes from "sp_p_h_o_d" and defaults to 19. For example, at 20:00
		// with no flag stored for today, the explicit broadcast to WaquPushReceiver is sent, and
		// again on each such run until the stored flag equals today's key.
		if(cal.get(Calendar.HOUR_OF_DAY) >= PrefsUtil.getCommonIntPrefs("sp_p_h_o_d", 19)) {
			String flag = PrefsUtil.getCommonStringPrefs("flag_pull_notice_time", null);
			if(flag == null || !flag.equals(dataKey)) {
				Intent i= new Intent(this, WaquPushReceiver.class);
				i.setAction("com.belvilor.android.vertical_streetdance.WaquPullReceiver");
				WaquApplication.getInstance().sendBroadcast(i);
			}
			
		}
		
		flushEvnet();
	}
	
	private void flushEvnet() {
		// Client info is created on first use, so flush always has one set.
		if(Analytics.getInstance().getClientInfo() == null) {
			Analytics.getInstance().setClientInfo(new AnalyticsInfo(this));
		}
		Analytics.getInstance().flush();
	}
}
