/*
 * Describes the JSON extension payload that travels in a TIM custom element alongside chat and
 * live-room messages, and builds such payloads for sending. Incoming payloads fill the
 * Gson-exposed fields, where type names the message kind and donate_type the gift kind, and the
 * predicate methods classify a message from those two strings. The JSON-object builders start from
 * getUserBasicData, which describes the sender from the session user or else the guest record, add
 * their own keys and encode the result as UTF-8; getVoiceExtElem serializes voice info through
 * JsonUtil instead. The JSON-object builders log any exception and still return the element,
 * possibly without data.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.google.gson.annotations.Expose;
import com.tencent.TIMCustomElem;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.store.model.Guardianship;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.im.content.ImVoiceContent;
import com.belvilor.android.vertical_streetdance.im.content.UserFaceContent;
import com.belvilor.android.vertical_streetdance.live.model.GiftTicket;
import com.belvilor.android.vertical_streetdance.live.model.LiveWaCoinPk;
import com.belvilor.android.vertical_streetdance.live.model.OnLineMic;
import com.belvilor.android.vertical_streetdance.live.model.RedPack;
import com.belvilor.android.vertical_streetdance.live.model.TopComment;
import com.belvilor.android.vertical_streetdance.live.model.WaquAr;
import com.belvilor.android.vertical_streetdance.live.model.ZuanzuanLe;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;
import com.belvilor.android.vertical_streetdance.waqushow.model.WaquXiuImInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

public class ImExtUserInfo implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public static final String MSG_CHAT_BIG_VIDEO = "message_chat_big_video";
	public static final String MSG_CHAT_WEB = "message_chat_web";

	/**
	 * Values of the type field; every comparison below puts the constant first, so matching is
	 * case-sensitive and a null type matches nothing.
	 */
	public static final String JOIN = "join";//进入直播间　
	public static final String UPDATE_BADGE = "update_badge";//更新勋章
	public static final String UPDATE_ASSET = "asset";//更新资产
	public static final String SHARE = "share";//分享
	public static final String QUIT = "quit";//退出
	public static final String NOTICE = "notice";//提示信息
	public static final String ADD_ATTEND_FRIEND = "add_attend_friend";//加关注，相互关注为好友
	public static final String ENTER = "enter";//用户或观众进入直播间
	public static final String LIKE = "like";//点赞
	public static final String DONATE = "donate";//送礼物
	public static final String FORBID = "forbid";//禁言
	public static final String UNFORBID = "unforbid";//解禁言
	public static final String C_FORBID_LIVE = "c_red_card";//禁止直播
	public static final String C_WHITE_CARD = "c_white_card";//一张白卡直播警告
	public static final String C_WARNING_LIVE = "c_yellow_card";//收到一张黄色警告卡
	public static final String CHANGE_LIVE_MOD = "change_live_mod";//更换我的封面
	public static final String CHANGE_LIVE_COMMON = "live_common";//直播基础数据
	public static final String CHANGE_LIVE_WADIMOND = "live_wadiamond";//直播钻石数量
	public static final String LIVE_EXCEPTION = "live_error";//直播视频异常
	public static final String SYS_MSG_TICKET_FRESH = "ticketFresh";//礼物券数据刷新
	public static final String TENCENT_CDN_TYPE = "cdn_c";		//腾讯云cdn地址

	public static final String P_CUSTOM_TIP = "p_custom_tip";
	public static final String P_FORBID_GROUP = "p_forbid_group";
	public static final String P_MEM_JOIN_SUC = "p_mem_join_suc";
	public static final String P_OWN_APPLIED = "p_own_applied";

	public static final String TOP_COMMENT = "top_comment";// 置顶评论
	public static final String MIC_ON = "mic_on";//上麦
	public static final String MIC_FRESH = "mic_fresh";//刷新麦位（用户音量等数据）
	public static final String MIC_SET = "mic_set";//操作麦位（禁用、解禁、下麦等）
	public static final String MIC_BAN = "mic_ban";//操作麦位（禁用、解禁、下麦等）
	public static final String MIC_UNBAN = "mic_unban";//操作麦位（禁用、解禁、下麦等）
	public static final String MIC_FIG = "mic_fig";//操作麦位（禁用、解禁、下麦等）
	public static final String MIC_SYS_OFF = "mic_sys_off";// 下麦通知
	/**
	 * drawType values; an int field defaults to 0, so a payload without drawType reads as
	 * DRAW_LOVE.
	 */
	public static final int DRAW_COIN = 1;// 钻石抽奖
	public static final int DRAW_LOVE = 0;// 爱心抽奖
	public static final String YING_BA_FANG = "yingbf";// 赢吧坊
	public static final String WACOIN_REWARD_CHANGE = "wacoin_reward_change";// 获誉变化
	public static final String ZUAN_ZUAN_LE = "zuanzuanle";//赚赚乐
	public static final String ENTER_EFFECT = "enter_effect";//进场特效
	public static final String FANS_CHANGE = "fansChange";//主播粉丝数变化
	public static final String JOIN_EFFECT = "join_effect";//进场特效
	public static final String SHARE_LIVE = "share_live";//主播分享直播
	public static final String WADIAMOND_RAIN = "wadiamond_rain";//钻石雨
	public static final String GLOBAL_TOP_COMMENT = "global_top_comment";//投屏
	
	/**
	 * Values of donate_type, the gift kind inside a DONATE message; isFullScreenGift, isLeftInGift
	 * and isWaquXiu each test a subset of them.
	 */
	public static final String DONATE_TYPE_AR = "ar";//AR
	public static final String DONATE_TYPE_DIAMOND = "wadiamond";//wadiamond:钻石
	public static final String DONATE_TYPE_GIFT = "gift";//gift:礼物
	public static final String DONATE_TYPE_RING = "zuanjie";//zuanjie:钻戒
	public static final String DONATE_TYPE_CAR = "qiche";//qiche:汽车
	public static final String DONATE_TYPE_PLANE = "feiji";//feiji:飞机
	public static final String DONATE_TYPE_DRAW = "draw";//draw:抽奖券赠送
	public static final String DONATE_TYPE_WABI = "wabi";
	
	/**
	 * isWaCoin matches this donate_type only together with type DONATE.
	 */
	public static final String DONATE_WABI_FALL = "wabi_fall";//wabi_fall:爱心雨礼物

	public static final String DONATE_TYPE_YOUTING = "youting";// youting:游艇
	public static final String DONATE_TYPE_ISLAND = "sirendaoyu";// sirendaoyu:私人岛屿
	public static final String DONATE_TYPE_MEME = "meme";
	public static final String DONATE_TYPE_HAMMER = "chuizi";
	public static final String DONATE_TYPE_LIUXINGYU = "liuxingyu";// liuxingyu
	public static final String DONATE_TYPE_YANHUA = "yanhua";
	public static final String DONATE_TYPE_VILLA = "bieshu";
	public static final String DONATE_TYPE_VOLCANO = "aidehuoshan";

	public static final String DONATE_TYPE_VOICE = "voice";
	public static final String DONATE_TYPE_STAMP = "stamp";

	public static final String RED_PACK = "redpack";// 红包礼物
	public static final String RED_PACK_GRAB = "redpackGrab";//有人抢红包
	public static final String RED_PACK_GIFT = "redpackGift";// 红包派发的礼物

	public static final String GUARDIANSHIP_BECOME_KEY = "guardianship_become_key";
	public static final String GUARDIANSHIP_BE_REBBED_KEY = "guardianship_be_robbed_key";
	public static final String GUARDIANSHIP_DECLINE_KEY = "guardianship_decline_key";
	public static final String GUARDIANSHIP_GLOBAL_KEY = "guardianship_global_key";
	public static final String GUARDIANSHIP_OFFLINE_KEY = "guardianship_offline_key";
	public static final String GUARDIANSHIP_NOGUARD_RANK = "non_guardianship_loop_get_rank_key";// 没有守护的多次刷成爱心榜单

	public static final String CHAT_EFFECT = "chat_effect";// 弹幕样式

	public static final String LIVE_PK_TYPE = "wacoinPk";//wacoin战
	public static final String FACE_EMOJ_TYPE = "emoj_gif";//表情消息
	public static final String OTHER_ROOM_GIFT = "other_room_gift";//其他直播间送礼消息
	public static final String FLOAT_NOTICE = "float_notice";//广播 其他直播
	
	public static final String DONATE_TYPE_XIU_SINGLE = "wqxiu_single";//哇趣秀--单排
	public static final String DONATE_TYPE_XIU_DOUBLE = "wqxiu_double";//哇趣秀--双排
    public static final String DONATE_TYPE_XIU_ANCHOR = "wqxiu_anchor";//哇趣秀--主播
    public static final String DONATE_TYPE_XIU_NONE = "wqxiu_none";//哇趣秀--无人
	
	/**
	 * Holds DRAW_COIN or DRAW_LOVE.
	 */
	@Expose
	public int drawType;
	
	@Expose
	public String drawComment;
	
	/**腾讯聊天实体类data数据，即哇趣服务器发送的内容**/

	@Expose
	public EnterEffect enterEffect;

	@Expose
	public JoinEffect joinEffect;
	
	@Expose
	public ZuanzuanLe zuanzuanle;

	@Expose
	public int priority;

	// 哇比刷屏
	@Expose
	public boolean isRain;
	// 哇比刷屏数量
	@Expose
	public long wabiCount;

	// 是否被踢
	@Expose
	public boolean isKicked;

	@Expose
	public Badge bigBadge;

	// 是否禁言
	@Expose
	public boolean isForbid;
	@Expose
	public String forbidReason;

	/**
	 * Must be positive, together with comboTime, for isCombo to report a combo.
	 */
	@Expose
	public long seq;

	@Expose
	public int comboTime;

	/**
	 * Filled lazily by getToUser when the payload omits it.
	 */
	@Expose
	public UserInfo toUser;

	@Expose
	public List<UserInfo> toUsers;

	@Expose
	public UserInfo broker;
	
	/**
	 * When the payload has none, getFromUser builds it from the flat uid, nickName and pic, which
	 * getUserBasicData writes next to fromUser for logged-in senders and alone for guests.
	 */
	@Expose
	public UserInfo fromUser;

	@Expose
	public String uid;

	@Expose
	public String nickName;

	@Expose
	public String anchorNickName;

	@Expose
	public String pic;

	/**
	 * Message kind, one of the type constants above; an unknown string makes every predicate false
	 * except isDiamondRain when isRain is set.
	 */
	@Expose
	public String type;

	/**
	 * Gift kind, meaningful together with type DONATE for isWaCoin, isLeftInGift and isWaquXiu;
	 * isFullScreenGift reads it without checking type.
	 */
	@Expose
	public String donate_type;

	@Expose
	public String data;

	@Expose
	public String giftName;

	@Expose
	public String giftPic;

	@Expose
	public int level;

	// 最近在线状态标识
	@Expose
	public String sitType;

	@Expose
	public int num;
	
	@Expose
	public String prettyCode;

	@Expose
	public int fansCount;

	// 多倍率
	@Expose
	public int times;

	@Expose
	public int donateWacoin;

	@Expose
	public String badgeDress;

	// 用户坐标
	@Expose
	public List<DrawPoint> pointList;

	// 用户表情列表-表情内容（GIF，面板看的那个）
	@Expose
	public UserFaceContent headUserFaces;

	// 礼券
	@Expose
	public List<GiftTicket> tickets;
	
	//连贯礼物剩余时间
	@Expose
	public long lastDuration = 3 * 1000;

	@Expose
	public ChatEffect chatEffect;

	/**
	 * A payload without onlineCount leaves -1, which stays distinct from a real count of 0.
	 */
	@Expose
	public int onlineCount = -1;

	@Expose
	public Guardianship guardianship;

	@Expose
	public LiveWaCoinPk wacoinPk;

	// type:draw 是否雨
	@Expose
	public String rainPic;

	//--44红包--//
	@Expose
	public RedPack redpack;

	@Expose
	public TopComment topComment;

	@Expose
	public long wadiamondTotalCount;//主播获得钻石数

	@Expose
	public String lsid;//实例id

	@Expose
	public ImAsset asset;// 用户资产

	@Expose
	public String charColor;//  聊天文本字体颜色

	@Expose
	public String bgColor;//聊天文本框背景颜色

	@Expose
	public double rat;// recyclerView屏幕宽度比 0-1

	@Expose
	public WinAllModel yingbf;

	@Expose
	public OnLineMic mic;

	@Expose
	public ImShareInfo chatWeb;

	// AR 信息
	@Expose
	public WaquAr ar;

	@Expose
	public WaquXiuImInfo waquXiu;
	
	/**
	 * Returns the payload's fromUser or, on the first call without one, builds a UserInfo from the
	 * flat uid, nickName and pic and stores it, so later calls return that same object. Example: a
	 * guest payload with uid, nickName and pic only yields a fromUser with those values, pic
	 * landing in picAddress.
	 */
	public UserInfo getFromUser(){
		if(fromUser != null){
			return fromUser;
		}else {
			fromUser = new UserInfo();
			fromUser.uid = this.uid;
			fromUser.nickName = this.nickName;
			fromUser.picAddress = this.pic;
			return fromUser;
		}
	}

	/**
	 * Same lazy fallback as getFromUser, from the same flat uid, nickName and pic fields, so
	 * without an explicit toUser both methods return users with identical values; the built object
	 * is stored in toUser.
	 */
	public UserInfo getToUser(){
		if(toUser != null){
			return toUser;
		}else {
			toUser = new UserInfo();
			toUser.uid = this.uid;
			toUser.nickName = this.nickName;
			toUser.picAddress = this.pic;
			return toUser;
		}
	}

	/**
	 * Sender data plus a nested toUser object for toUserInfo; a null toUserInfo leaves toUser out.
	 */
	public static TIMCustomElem getCustomExtElem(UserInfo toUserInfo) {
		TIMCustomElem elem = new TIMCustomElem();
		try {
			JSONObject json = getUserBasicData(toUserInfo);
			elem.setData(json.toString().getBytes("utf-8"));
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return elem;
	}

	/**
	 * Adds badgeDress only when the badge pic passes StringUtil.isNotNull, and copies the chat
	 * effect colours into bgColor and charColor, the same names as the fields incoming payloads
	 * fill.
	 */
	public static TIMCustomElem getCustomExtElemInLive(ChatEffect chatEffect, Badge badge) {
		TIMCustomElem elem = new TIMCustomElem();
		try {
			JSONObject json = getUserBasicData(null);
			if (badge != null && StringUtil.isNotNull(badge.pic)) {
				json.put("badgeDress", badge.pic);
			}
			if (chatEffect != null) {
				json.put("bgColor", chatEffect.backgroudColor);
				json.put("charColor", chatEffect.charColor);
			}
			elem.setData(json.toString().getBytes("utf-8"));
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return elem;
	}

	/**
	 * Removes any level that getUserBasicData set, then marks the payload NOTICE with the text in
	 * data.
	 */
	public static TIMCustomElem getCustomNoticeElem(String systemMsg) {
		TIMCustomElem elem = new TIMCustomElem();
		try {
			JSONObject json = getUserBasicData(null);
			json.remove("level");
			json.put("type", NOTICE);
			json.put("data", systemMsg);
			elem.setData(json.toString().getBytes("utf-8"));
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return elem;
	}

	/**
	 * The emoji keys are added only for a logged-in session; otherwise the element carries just
	 * the sender data with no type.
	 */
	public static TIMCustomElem getFaceEmojExtElem(String mSitType, String expressionUrl, int times) {
		TIMCustomElem elem = new TIMCustomElem();
		try {
			JSONObject json = getUserBasicData(null);
			if (Session.getInstance().isLogined()) {
				json.put("sitType", mSitType);
				json.put("type", FACE_EMOJ_TYPE);
				json.put("data", expressionUrl);
				json.put("times", times);
			}
			elem.setData(json.toString().getBytes("utf-8"));
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return elem;
	}

	/**
	 * type is always the given action; data gets the fixed mutual-follow text only when the action
	 * is ADD_ATTEND_FRIEND.
	 */
	public static TIMCustomElem getFriendExtElem(String action, UserInfo toUserInfo) {
		TIMCustomElem elem = new TIMCustomElem();
		try {
			JSONObject json = getUserBasicData(toUserInfo);
			json.put("type", action);
			if (ADD_ATTEND_FRIEND.equals(action)) {
				json.put("data", "你们已互相关注了");
			}
			elem.setData(json.toString().getBytes("utf-8"));
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return elem;
	}

	/**
	 * Serializes the voice info alone, without sender data; only UnsupportedEncodingException is
	 * caught, so anything JsonUtil throws reaches the caller.
	 */
	public static TIMCustomElem getVoiceExtElem(ImVoiceContent.ImVoiceInfo voiceInfo) {
		TIMCustomElem elem = new TIMCustomElem();
		try {
			elem.setData(JsonUtil.toJson(voiceInfo).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e);
		}
		return elem;
	}

	/**
	 * A null session user, or one for which isSidUser is true, is described by the guest record
	 * with level fixed at 1 and no nested fromUser; with no guest record either, only toUser can
	 * appear. A logged-in user is written twice, as a nested fromUser with picAddress and as flat
	 * uid, nickName, pic and level. On an exception the partly filled object is returned after
	 * logging.
	 */
	private static JSONObject getUserBasicData(UserInfo toUserInfo) {
		JSONObject json = new JSONObject();
		try {
			UserInfo sessionUser = Session.getInstance().getCurUserInfo();
			if (sessionUser == null || sessionUser.isSidUser()) {
				GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
				if (guestInfo != null) {
					json.put("uid", guestInfo.id);
					json.put("nickName", guestInfo.nickName);// 记忆名称--如果非空
					json.put("pic", guestInfo.picAddress);
					json.put("level", 1);
				}
			} else {
				JSONObject jsonUserObject = new JSONObject();
				jsonUserObject.put("uid", sessionUser.uid);
				jsonUserObject.put("nickName", sessionUser.nickName);// 记忆名称--如果非空
				jsonUserObject.put("picAddress", sessionUser.picAddress);
				jsonUserObject.put("level", sessionUser.level);

				json.put("fromUser", jsonUserObject);//fromUser(targetUser)
				json.put("uid", sessionUser.uid);
				json.put("nickName", sessionUser.nickName);
				json.put("pic", sessionUser.picAddress);
				json.put("level", sessionUser.level);
			}
			if (toUserInfo != null) {
				JSONObject jsonToUserObject = new JSONObject();
				jsonToUserObject.put("uid", toUserInfo.uid);
				jsonToUserObject.put("nickName", toUserInfo.nickName);// 记忆名称--如果非空
				jsonToUserObject.put("picAddress", toUserInfo.picAddress);
				json.put("toUser", jsonToUserObject);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return json;
	}

	/**
	 * True only for a DONATE message whose donate_type is DONATE_WABI_FALL.
	 */
	public boolean isWaCoin() {
		return ImExtUserInfo.DONATE.equals(type) && ImExtUserInfo.DONATE_WABI_FALL.equals(donate_type);
	}

	/**
	 * Needs a diamond or gift DONATE plus positive comboTime and seq; example: a gift donate with
	 * comboTime 3 and seq 0 is not a combo.
	 */
	public boolean isCombo() {
		return isLeftInGift() && comboTime > 0 && seq > 0;
	}

	/**
	 * Tests donate_type alone, not type, against the eleven constants listed, from
	 * DONATE_TYPE_RING through DONATE_TYPE_VOLCANO.
	 */
	public boolean isFullScreenGift() {
		return ImExtUserInfo.DONATE_TYPE_RING.equals(donate_type) || DONATE_TYPE_CAR.equals(donate_type)
			|| DONATE_TYPE_PLANE.equals(donate_type) || DONATE_TYPE_ISLAND.equals(donate_type)
			|| ImExtUserInfo.DONATE_TYPE_MEME.equals(donate_type) || DONATE_TYPE_HAMMER.equals(donate_type)
			|| ImExtUserInfo.DONATE_TYPE_LIUXINGYU.equals(donate_type) || DONATE_TYPE_YOUTING.equals(donate_type)
			|| ImExtUserInfo.DONATE_TYPE_YANHUA.equals(donate_type) || ImExtUserInfo.DONATE_TYPE_VILLA.equals(donate_type)
			|| ImExtUserInfo.DONATE_TYPE_VOLCANO.equals(donate_type);
	}

	public boolean isLeftInGift() {
		return ImExtUserInfo.DONATE.equals(type) && (ImExtUserInfo.DONATE_TYPE_DIAMOND.equals(donate_type)
			|| ImExtUserInfo.DONATE_TYPE_GIFT.equals(donate_type));
	}

	/**
	 * Either a WADIAMOND_RAIN type or the isRain flag is enough, so a message of any type with
	 * isRain true counts.
	 */
	public boolean isDiamondRain() {
		return WADIAMOND_RAIN.equals(type) || isRain;
	}

	/**
	 * Matches MIC_ON, MIC_FRESH, MIC_SET, MIC_FIG and MIC_SYS_OFF; MIC_BAN and MIC_UNBAN are not
	 * in the list.
	 */
	public boolean isLineMicMsg(){
		return ImExtUserInfo.MIC_ON.equals(type) || ImExtUserInfo.MIC_FRESH.equals(type)
			|| ImExtUserInfo.MIC_SET.equals(type) || ImExtUserInfo.MIC_FIG.equals(type) || ImExtUserInfo.MIC_SYS_OFF.equals(type);
	}

	/**
	 * A DONATE message with any of the four DONATE_TYPE_XIU kinds.
	 */
	public boolean isWaquXiu() {
		return ImExtUserInfo.DONATE.equals(type) && (ImExtUserInfo.DONATE_TYPE_XIU_SINGLE.equals(donate_type)
				|| ImExtUserInfo.DONATE_TYPE_XIU_DOUBLE.equals(donate_type)
				|| ImExtUserInfo.DONATE_TYPE_XIU_ANCHOR.equals(donate_type)
				|| ImExtUserInfo.DONATE_TYPE_XIU_NONE.equals(donate_type));
	}


}
