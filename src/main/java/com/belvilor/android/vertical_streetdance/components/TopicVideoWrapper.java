/*
 * Pairs a Topic with an integer videoSize in public fields set by the constructor.
 */
package com.belvilor.android.vertical_streetdance.components;

import com.belvilor.android.framework.store.model.Topic;

public class TopicVideoWrapper {
	public Topic topic;
	public int videoSize;
	
	public TopicVideoWrapper(Topic topic, int videoSize) {
		this.topic = topic;
		this.videoSize = videoSize;
	}
}
