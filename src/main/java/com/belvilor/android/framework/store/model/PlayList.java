/*
 * Models a playlist record that moves through Gson and Java serialization. Its identity is its id
 * alone, so two instances with the same id are equal and hash alike. Its topic is resolved on
 * demand: getTopic takes the first id from topicids, or failing that from the comma-separated cid,
 * loads it through TopicDao and keeps the result in the topic field. getCreateTime folds the
 * stored like and create times into one value, preferring liketime.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayList implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	
	public static final int TYPE_TOP_PLAYLIST = 2;
	public static final int TYPE_LIVE = 6;
	public static final int TYPE_SEARCH = 7;
	
	public PlayList(){
		
	}

	public PlayList(String id) {
		this.id = id;
	}
	
	public PlayList(String id, String name, String image, int total,
					long update, long update_count, int favCount, long watchCount,long createTime,
					String lastVideoWid, String wids, long favtime, String cid, int status,
					String orderby,int type,String ctag,boolean liked) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.total = total;
		this.update = update;
		this.update_count = update_count;
		this.favCount = favCount;
		this.watchCount = watchCount;
		this.createTime = createTime;
		this.lastVideoWid = lastVideoWid;
		this.wids = wids;
		this.favtime = favtime;
		this.cid = cid;
		this.status = status;
		this.orderby = orderby;
		this.type = type;
		this.ctag = ctag;
		this.liked = liked;
	}

	/**
	 * Starts as true for every instance built through one of the constructors.
	 */
	@Expose
	public boolean inSubFlow = true;

	/**
	 * 趣单ID
	 */
	@Expose
	public String id;
	
	/**
	 * 趣单名
	 */
	@Expose
	public String name;

	/**
	 * 封面图片
	 */
	@Expose
	public String image;
	
	/**
	 * 总视频数
	 */
	@Expose
	public int total;
	
	/**
	 * 更新视频数
	 */
	@Expose
	public int updateVideoCount;
	
	/**
	 * 趣单最后更新时间
	 */
	@Expose
	public long update;

	@Expose
	public long favtime;
	
	public String wids;

	@Expose
	public long update_count;

	@Expose
	public int favCount;

	@Expose
	public long watchCount;

	@Expose
	public String lastVideoWid;

	protected long createTime;
	
	public String cid;

	@Expose
	public int type; // 1-post:(专辑),2-post:(歌单),3-post:(Pgc播单),4-post(网红和Vlog播单)
	
	@Expose
	public UserInfo pgc;
	
	@Expose
	public int status; // -1：未关注，2:关注 0:创建者

	@Expose
	public String ctag;

	@Expose
	public boolean liked;

	@Expose
	public boolean isPinned;//是否置顶

	@Expose
	public String query;

	public String orderby;
	
	@Expose
	public Anchor anchor;
	
	@Expose
	public ArrayList<Live> lives;
	
	@Expose
	public String[] topicids;
	
	@Expose
	public ArrayList<ScanVideo> videos;
	
	public Topic topic;
	
	@Expose
	public long liketime;
	
	@Expose
	public boolean hot;

	@Expose
	public int renameStatus; // 1 未改名,2:主播 修改了名字3：平台修改了名字 4 或者改成其他值都认为 已经改过名字,不能重命名

	@Expose
	public boolean sensitive;//触发过敏感词

	@Expose
	public boolean updateSign;
    @Expose
    public int commentCount;

	/**
	 * 0 非系统趣单，
	 * !=0 和系统时间比较，超过1天则为特殊趣单（不关注也能算收藏）
	 */
	@Expose
	public long dailyLastUpdate;
	
	/**
	 * 系列视频数量
	 */
	@Expose
	public int zhuanjiCount;

	@Expose
	public boolean makeQudan;

	/**
	 * Returns liketime when it is non-zero, else createTime, else the current clock. With liketime
	 * 0 and createTime 0 the value changes on each call.
	 */
	public long getCreateTime() {
		return liketime != 0 ? liketime : (createTime == 0 ? System.currentTimeMillis() : createTime);
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	/**
	 * topicids takes priority over cid: a cid of "12,34" with no topicids loads topic "12".
	 * Returns null only when both are empty, and overwrites the cached topic field on every call
	 * that reaches the DAO.
	 */
	public Topic getTopic() {
		String[] cids = topicids;
		if (CommonUtil.isEmpty(cids)) {
			if (StringUtil.isNull(cid)) {
				return null;
			}
			cids = cid.split(",");
		}
		topic = DaoManager.getDao(TopicDao.class).load(cids[0]);
		return topic;
	}

	/**
	 * Hashes only id. When StringUtil.isNull reports the id as null, the result is 31 * 17 + 0 =
	 * 527.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		result = prime * result + (StringUtil.isNull(id) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * An instance with a null id equals only itself, which stays consistent with the id-only hash.
	 */
	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof PlayList && id != null && id.equals(((PlayList)obj).id));
	}
}
