/*
 * Gson page of uploaded videos: totals for videos, comments, up-votes and plays, an onlineCount, a
 * last_pos int, a Topic list and the UploadingVideo entries.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UploadingVideo;

import java.util.List;

public class UploadVideoContent extends DataContent{

	@Expose
	public int totalNum;
	@Expose
	public int totalCommentNum;
	@Expose
	public int totalUpVotedNum;
	@Expose
	public int totalPlayNum;
	@Expose
	public int onlineCount;
	@Expose
	public int last_pos;
	@Expose
	public List<Topic> topics;
	@Expose
	public List<UploadingVideo> videos;
}
