/*
 * Collects analytics events in an EventCache and uploads them in batches through EventSender,
 * using the AbstractClientInfo string as the header. event stores an event while Config.ANALYTICS
 * is on and queues an upload once insertEvent returns 20 or more. flush queues an upload without
 * that check. Uploads run on one single-thread executor, so they happen one after another in
 * submission order. Events leave the cache only after a send succeeds.
 */
package com.belvilor.android.framework.analytics;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Analytics {

	private static Analytics instance;

	/**
	 * 访客信息
	 */
	private AbstractClientInfo clientInfo;
	private static char EVENT_SEPARATOR = ';';

	/**
	 * The single worker means queued uploads never run at the same time.
	 */
	private ExecutorService insertExecutor = Executors.newSingleThreadExecutor();
	private EventCache eventCache = new EventCache();
	private EventSender eventSender = new EventSender();

	/**
	 * Threshold compared against the count returned by insertEvent. Reaching it schedules an
	 * upload.
	 */
	private static int EVNET_COUNT_FLUSH = 20;

	public static Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	protected Analytics() {
	}

	public AbstractClientInfo getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(AbstractClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	public EventCache getEventCache() {
		return eventCache;
	}

	public void setEventCache(EventCache eventCache) {
		this.eventCache = eventCache;
	}

	public EventSender getEventSender() {
		return eventSender;
	}

	public void setEventSender(EventSender eventSender) {
		this.eventSender = eventSender;
	}

	private String generalArgs(String... args) {
		String suffixString = "";
		if (args != null && args.length != 0) {
			StringBuilder suffix = new StringBuilder(args[0]);
			for (String s : args) {
				suffix.append(",").append(s);
			}
			suffixString = suffix.toString();
		}
		return suffixString;
	}

	/**
	 * 页面开始事件
	 *
	 * @param args
	 */
	public void onPageStart(String... args) {
		event("ps", args);
	}

	/**
	 * 记录统计事件,缓存数量达到阈值时发送
	 *
	 * @param type
	 * @param args
	 */
	public void event(String type, String... args) {
		// With analytics switched off, nothing is cached or sent.
		if (Config.ANALYTICS) {
			String headerInfo = "";
			// Without client info set, events carry an empty header string.
			if (clientInfo != null) {
				headerInfo = clientInfo.getSpecialHeaderInfo();
			}
			Event event = new Event(type, headerInfo, args);
			int count = eventCache.insertEvent(event);
			// The upload runs off the calling thread, and each insert returning 20 or more submits
			// its own task.
			if (count >= EVNET_COUNT_FLUSH) {
				insertExecutor.submit(new Runnable() {

					@Override
					public void run() {
						sendEvents();
					}
				});
			}
		}
	}

	/**
	 * 发送缓存中统计事件
	 */
	public void flush() {
		if (Config.ANALYTICS) {
			insertExecutor.submit(new Runnable() {

				@Override
				public void run() {
					sendEvents();
				}
			});
		}
	}

	/**
	 * 发送缓存中统计事件
	 */
	protected void sendEvents() {
		List<Event> events = eventCache.getEventsLimit2000();
		if (!CommonUtil.isEmpty(events)) {
			// Joins the info strings of the events with ';', e.g. events a, b and c become
			// "a;b;c".
			StringBuilder eventSb = new StringBuilder(events.get(0).getInfo());
			int len = events.size();
			for (int i = 1; i < len; i++) {
				eventSb.append(EVENT_SEPARATOR);
				eventSb.append(events.get(i).getInfo());
			}
			// Only the events just read are cleared, and only on success, so a failed send leaves
			// them cached for the next flush or threshold upload.
			if (eventSender.send(clientInfo.getClientInfo(), eventSb.toString())) {
				eventCache.clearEvents(events);
			}
		}
	}
}
