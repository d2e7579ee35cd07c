package com.belvilor.android.framework.analytics;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计事件缓存，保存在数据库的事件表中，上报成功后删除
 */
public class EventCache {

	/**
	 * 保存事件
	 * @return 缓存中的事件数
	 */
	public synchronized int insertEvent(Event event) {
		try {
			EventDao dao = DaoManager.getDao(EventDao.class);
			dao.insert(event);
			return (int) dao.count();
		} catch (Exception e) {
			LogUtil.e(e);
			return 0;
		}
	}

	/** 最早的至多 2000 条事件 */
	public synchronized List<Event> getEventsLimit2000() {
		try {
			return DaoManager.getDao(EventDao.class).queryBuilder().limit(2000).list();
		} catch (Exception e) {
			LogUtil.e(e);
			return new ArrayList<Event>();
		}
	}

	/** 删除已上报的事件 */
	public synchronized void clearEvents(List<Event> events) {
		try {
			DaoManager.getDao(EventDao.class).deleteInTx(events);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
