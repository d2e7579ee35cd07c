/*
 * Callback for topic likes: it receives the liked topic with its list, or a cancellation.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public interface OnTopicLikedListener {
    void onTopicLiked(Topic topic, List<Topic> topicList);

    void onCancelLikeTopic();
}
