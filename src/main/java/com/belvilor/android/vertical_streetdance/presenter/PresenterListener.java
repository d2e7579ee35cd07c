/*
 * Callback contract through which a presenter delivers items, an empty result, or topics.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public interface PresenterListener <T> {
	/**
	 * hasEnd tells the receiver that no further page follows.
	 */
	public void onProvideVideos(List<T> videos, boolean hasEnd);
	public void onEmpty();
	public void onProvideTopics(List<Topic> topics);
}
