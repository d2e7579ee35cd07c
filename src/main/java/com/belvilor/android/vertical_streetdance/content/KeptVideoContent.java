/*
 * Adds KeepVideo entries and their topics to the play-card fields inherited from
 * AbstractPlayCardContent.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class KeptVideoContent extends AbstractPlayCardContent {

	@Expose
	public List<KeepVideo> videos;

	@Expose
	public List<Topic> topics;
	
}
