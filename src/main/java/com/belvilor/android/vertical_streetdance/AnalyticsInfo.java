/*
 * Supplies an analytics client base class with the device MAC address, a fixed client tag, the
 * running app's version name and an underscore-joined header built from five shared-preference
 * integers. It also gathers string keys for the pages and events named in analytics reports. The
 * four protected overrides read their values on demand and keep nothing between calls. Only
 * getSpecialHeaderInfo reads storage that other code can change, so its result can differ from one
 * call to the next. The constructor does nothing beyond handing the context to AbstractClientInfo,
 * and the overrides need no call order among themselves.
 */
package com.belvilor.android.vertical_streetdance;

import android.content.Context;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.AbstractClientInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * The class declares no instance fields, so every instance returns the same values as any other.
 * Everything it adds is either a static constant or a value fetched inside an override.
 */
public class AnalyticsInfo extends AbstractClientInfo {
	/**
	 * Delegates to DeviceUtil on every call; nothing is cached here, so each request goes back to
	 * DeviceUtil.
	 */
	@Override
	protected String getMacAddress() {
		return DeviceUtil.getMacAddress();
	}
	/**
	 * The reported name is Config.CLIENT_TAG from the framework configuration, not
	 * BuildConfig.APPLICATION_ID. Changing the package id alone therefore leaves this value as it
	 * was.
	 */
	@Override
	protected String getAppName() {
		return Config.CLIENT_TAG;
	}
	/**
	 * The version is read from the WaquApplication instance at call time, not from the BuildConfig
	 * constants in this package. That instance must therefore be reachable whenever this hook is
	 * asked.
	 */
	@Override
	protected String getAppVersion() {
		return WaquApplication.getInstance().getVersionName();
	}
	/**
	 * Only forwards the context to AbstractClientInfo; this subclass has no fields of its own to
	 * set up.
	 */
	public AnalyticsInfo(Context context) {
		super(context);
	}

	/**
	 * Every key here is a static final String initialised with a literal, so Java treats it as a
	 * compile-time constant and copies the text into each class that uses it. Changing a value
	 * means rebuilding those classes too. The undo form of an action is this class's action key
	 * with a leading u: lqd and ulqd, lp and ulp, vp and uvp, ltc and ultc.
	 */
	public final static String EVENT_UNKEEP_PLAYLIST = "ulqd";
	public final static String EVENT_KEEP_PLAYLIST = "lqd";
	/**
	 * Share keys share the sv stem: sv, svl, svt, sva, svqd, svurl and svi are all separate
	 * literals. Each must be changed on its own.
	 */
	public final static String EVENT_SHARE_PL = "svqd";
	/**
	 * The coin and diamond versions of a ranking are separate keys. The same split recurs in
	 * LIVE_TOP_WACOIN and LIVE_TOP_WADIAMOND, and in the fame_now and fame_diamond_now pages
	 * further down.
	 */
	public final static String LIVE_CONTRAIBUTION = "fame";//贡献榜
	public final static String LIVE_CONTRAIBUTION_DIAMOND = "fame_diamond";//财富贡献榜
	public final static String LIVE_TOP_WACOIN = "live_top_wacoin";//公聊顶
	public final static String LIVE_TOP_WADIAMOND = "live_top_wadiamond";//公聊财富值顶
	/**
	 * The two live timing keys are reported separately. A report under one is never counted under
	 * the other.
	 */
	public final static String LIVE_BUFFERING_TIME = "live_buft";//直播拉流卡顿次数，时长及首次加载时长
	public final static String LIVE_RENDER_TIME = "live_rdt";//播放缓存时长
	public final static String EVENT_PLAY_ACTION_LOOP = "pal";//视频循环播放
	public final static String EVENT_PLAY_ACTION_SLOW = "pas";//视频慢速播放
	/**
	 * Differs from EVENT_SEARCH ("search"), so a search action and its result arrive under two
	 * different keys.
	 */
	public final static String EVENT_SEARCH_RESULT = "sr";
	//活动
	public final static String APPLY_ATTEND = "apply_list";
	//信息流广告
	public final static String EVENT_AD_PRE_GET = "adreq";//预请求
	/**
	 * Pairs with EVENT_AD_PRE_GET: one key marks the request and this one the fetch outcome, so
	 * the two can be counted apart.
	 */
	public final static String EVENT_AD_GET = "adget";//广告位拉取结果
	public final static String EVENT_OP_CLICK = "opcli";//信息流栏目点击
	/**
	 * Holds the same string as EVENT_BAIDU_AD_CLCK, so reports sent under either name arrive under
	 * one key. Changing only one of them would split them.
	 */
	public final static String EVENT_CHILD_AD_CLICK = "adcli";//信息流广告点击
	public final static String EVENT_DOWNLOAD_AD_PKG = "addls";//下载广告APK
	public final static String EVENT_PL_BLCK_DOWNLOAD = "bd";//下载
	//闪拍
	public final static String EVENT_CARD_CHIPPS = "chipps";//名片点击上报
	public static final String PGC_UPLOAD_SUCCESS_NOTIFICATION = "pgc_upload_success_notification"; // PGC上传成功通知
	public static final String PGC_UPLOAD_FAIL_NOTIFICATION = "pgc_upload_fail_notificaiton"; // PGC上传失败通知
	//悬浮视频窗口
	public final static String PAGE_FLAG_FLOATING_LISTEN = "pfloatingl";//悬浮窗
	//PGC
	public static final String EVENT_PGC_CHOOSE_TOPIC = "cht", EVENT_CLICK_NOTIFY_VIDEOS = "clv", EVENT_SEND_NOTIFY_VIDEOS = "slv", EVENT_SEND_NOTIFY_HIT = "snh", 
		PAGE_PGC_USER_IDENTIFICATION = "pgc_user_iden", PAGE_CHOOSE_MATERIAL = "pcm", PAGE_COMPLETE_VIDEOS = "complete_video",
		PAGE_PGC_UPLOAD_VIDEO = "studio_video", PAGE_PGC_CHOOSE_LOCAL_VIDEO = "upload", //上传页面
		PAGE_INCOME_DIAMOND = "wadiamond_bill"; // 钱包钻石历史明细
	//pv
	public final static  String PAGE_FLAG_LAUNCH = "plaunch";//APP启动
	public final static  String PAGE_HOME = "phome";//主页面
	/**
	 * A format pattern rather than a finished key: String.format(PAGE_HOME_SNAP_RECOMMEND, "12")
	 * yields "psnap_12". Passing it unformatted would report the literal placeholder text.
	 */
	public final static  String PAGE_HOME_SNAP_RECOMMEND = "psnap_%1$s"; // 闪拍频道 + 推荐，%1$s 表示该频道的id
	public final static  String PAGE_HOME_SEARCH = "phome_search";// 主页面搜索页面
	public final static  String PAGE_FLAG_SEARCH_RESULT_ALL = "psresult_all";// 搜索所有结果（视频 快拍 tag 文章）
	public final static  String PAGE_FLAG_SEARCH_RESULT_ARTICLE = "psresult_article";// 搜索文章
	public final static  String PAGE_FLAG_SEARCH_RESULT_MATERIAL = "psresult_material";// 搜索物料
	/**
	 * "psnap" is also the prefix that PAGE_HOME_SNAP_RECOMMEND produces after formatting. "psnap"
	 * and "psnap_12" are still different strings, so channel pages and this page never collide.
	 */
	public final static  String PAGE_SNAP_HOME = "psnap";//快拍首页
	public final static  String PAGE_FLAG_PLAY_SMALL_RELATE_PL = "pplays_re_pl";//小视频播放页
	/**
	 * ptopic is the stem of the topic pages below (ptopic_snap, ptopic_qd, ptopic_vi,
	 * ptopic_article, ptopic_h). Those are written out in full, not built from this value at
	 * runtime.
	 */
	public final static  String PAGE_USER_TOPIC = "ptopic";//用户主页
	public final static  String PAGE_USER_ATTENTION_TOPIC = "plike_t";//我关注的话题
	public final static  String PAGE_FLAG_COMMENT_DETAIL = "comm_detail";//分集评论
	public final static  String PAGE_FLAG_TOPIC_GUIDE = "tguide";//兴趣定制
	public final static  String PAGE_FLAG_BADGE_LIST = "comm_dynamic";//徽章页面
	public final static  String PAGE_FLAG_SETTINGS = "psettings";//普通设置
	public final static  String PAGE_FLAG_SHARE_APP = "psaaa";//分享
	public final static  String PAGE_FLAG_PLAY_S = "pplays";//选集列表页
	public final static  String PAGE_FLAG_PLAY_BIG = "pplayb";//大视频播放页
	public final static  String PAGE_VIDEO_COMMENT_LIST = "pvideo_comment";//视频评论列表
	public final static  String PAGE_SNAP_PLAY = "psnap_play";//快拍播放页
	public final static  String PAGE_FLAG_SEARCH_TOPICS = "psearch_t";//搜索话题
	public final static  String PAGE_FLAG_SEARCH_VIDEO = "psearch_v";//搜索视频
	public final static  String PAGE_FLAG_EDIT_TOPIC = "etopic";//话题选择
	public final static  String PAGE_SNAP_TOPIC = "pst";// 快拍
	/**
	 * The base of the psresult_ family. The suffixed keys around it are separate literals, so
	 * renaming this one changes none of them.
	 */
	public final static  String PAGE_FLAG_SEARCH_RESULT = "psresult";//搜索
	public final static  String PAGE_FLAG_SEARCH_RESULT_QUDIAN = "psresult_snap";//搜索快拍
	public final static  String PAGE_FLAG_SEARCH_RESULT_LIKE = "psresult_l";//搜索相关集
	public final static  String PAGE_FLAG_SEARCH_RESULT_TAG = "psresult_tag";//搜索TAG
	public final static  String PAGE_FLAG_SEARCH_RESULT_USER = "psresult_p";//搜索用户
	public final static  String PAGE_FLAG_SEARCH_RESULT_VIDEO = "psresult_v";//搜索视频
	public final static  String PAGE_FLAG_KEEPED = "pmyv";//兴趣圈
	public final static  String PAGE_FLAG_PLAY = "player";//独立集页
	public final static  String PAGE_FLAG_SEARCH_RESULT_PL = "psresult_pl";//搜索结果分集
	public final static  String PAGE_FLAG_NATIVE_PLAY = "pnp";// 本地视频页面
	public final static  String PAGE_FLAG_PLAY_SMALL_LOCAL = "pplays_lv";// 小窗口播放本地视频
	//通知
	public final static  String PAGE_FLAG_NOTIFY_LATEST_VIDEO = "pnlv";//更新提醒
	public final static  String PAGE_FLAG_NOTIFY_PULL_VIDEO = "pnpv";//来拉视频，黑夜版
	public final static  String PAGE_FLAG_NOTIFY_PULL_VIDEO_NO_PIC = "pnpv_nopic";//来拉视频，白天版
	public final static  String PAGE_FLAG_NOTIFY_KEEP_VIDEO = "pnov";//有料分集
	public final static  String PAGE_FLAG_PL_DETAIL = "pqudan";//分集详情
	public final static  String PAGE_ATTENTION_PLAYLIST = "plike_qu";//分集关注
	public final static  String PAGE_RELATIVE_PLAYLIST = "pqudan_re_qudan";//相关分集
	public final static  String PAGE_USER_ATTEND_SNAP = "point_like";//关注的快拍
	public final static  String PAGE_USER_HOT_SNAP = "point_hot";//热门快拍
	public final static  String PAGE_SHARE_SNAP = "snap_share";//快拍分享
	public final static  String PAGE_SNAP_NOTICE = "snap_notify";//快拍详情
	/**
	 * The same string as EVENT_PLAY_CLICK_START further down. One is a page key and the other an
	 * event key, and they carry identical text.
	 */
	public final static  String PAGE_CREATE_SNAP = "pcs";//权品编辑
	public final static  String PAGE_USER_LIVE = "plive_tab";//我的直播
	public final static  String PAGE_FLAG_GUIDE = "guide";//引导页
	//闪拍
	public final static  String PAGE_PERSION_SNAP = "pps"; // 个人快拍列表
	//消息
	public final static  String PAGE_FLAG_HIS = "phis_video";//播放历史
	public final static  String PAGE_FLAG_HIS_SNAP = "phis_snap";//快拍播放历史
	public final static  String PAGE_FLAG_FEEDBACK = "pfb";//反馈
	//我
	public final static  String PAGE_MY_PRAISE_VIDEOS = "ppraise_video";//赞过视频分集
	public final static  String PAGE_FLAG_ACTIVITY_LATER_SEE = "watch_later";//稍后再看
	public final static  String PAGE_MY_PRAISE_SNAPS = "ppraise_snap";//赞过快拍
	public final static  String PAGE_FLAG_ACTIVITY_FAV = "pcollect";//视频收藏
	public final static  String PAGE_FLAG_FAV_ARTICLE = "pcollect_article";//文章收藏
	public final static  String EVENT_ROOT_PATH_CHANGED = "rpch";//变更存储路径
	//在看
	public final static  String PAGE_FLAG_HIS_ARTICLE = "phis_article";//我的文章的播放历史页
	public final static  String PAGE_FLAG_FEEDBACK_POINT = "pfpoint";//反馈后台处理结果
	//分享
	
	public final static  String EVENT_FEEDBACK_SEND_CLICK = "fsc";//反馈点击
	/**
	 * The general share key; the more specific share events each use their own longer key starting
	 * with sv.
	 */
	public final static  String EVENT_SHARE = "sv";
	public final static  String EVENT_SHARE_LIVE = "svl";
	public final static  String EVENT_SHARE_TOPIC = "svt";
	public final static  String EVENT_SHARE_APP = "sva";
	public final static  String EVENT_RED_WACOIN_SHOW = "wbdis"; // 商业位展示
	public final static  String EVENT_RED_WACOIN_CLICK = "wbcli"; // 商业位点击
	//小摇摇
	public final static  String PAGE_BIND_ALIPAY_ACCOUNT = "pbind_ali_account";//跳转绑定支付宝账号
	public final static  String PAGE_BIND_BANK_ACCOUNT = "pbind_bank_account";//绑定银行卡跳转界面
	public final static  String PAGE_USER_CASH_LIST = "withdraw_his";//提现历史
	public final static  String PAGE_CASH_RESULT = "withdraw_suc";//提现结果
	public final static  String PAGE_MY_MSG = "pmm";//我的消息
	//self_media
	public final static  String PAGE_SELF_MEDIA_CENTER = "puser_h"; // 自媒体中心
	public final static  String PAGE_PRAISE_ME = "ppme";//他人点赞过我
	public final static  String PAGE_USER_GROUP = "puser_group";//我关注的自媒体群组
	public final static  String PAGE_USER_DYNAMIC = "puser_dynamic";//自媒体俱乐部
	public final static  String PAGE_UPLOAD_DYNAMIC = "u_dynamic";//自媒体俱乐部D发布
	public final static  String EVENT_RE_START_PLAY = "rsp"; // 功能卡直播重新开始播放调用
	public final static  String EVENT_START_PLAY = "stp";
	public final static  String EVENT_PLAY_WAIT = "plw"; // 等待播放消息
	/**
	 * Three stop-style keys with different strings exist: "st" here, plus EVENT_PLAY_STOP ("pes")
	 * and EVENT_PLAY_VIDEO_STOP ("pvs"). Choosing among them decides which counter a stop lands
	 * in.
	 */
	public final static  String EVENT_STOP_PLAY = "st";
	public final static  String EVENT_SAVE_VIDEO_ALBUM = "likva";//保存视频到本地相册
	public final static  String EVENT_SWITCH_PROFILE = "chpro";//清晰度切换
	public final static  String EVENT_SWITCH_RESOLU = "chcla";//分辨率切换
	public final static  String EVENT_PLAY_START_LOADING_STREAM = "psls";//拉流
	public final static  String EVENT_PLAY_RENDERING_START = "plirs";//渲染开始
	public final static  String EVENT_PULL_REFRESH = "refresh";
	/**
	 * The list-exposure keys share the ld stem (ldc, ldi, ldqd, lda, ldd, ldl, ldw). The click
	 * forms further down add a trailing c, as in ldlc and ldwc.
	 */
	public final static  String EVENT_LIST_DISPLAY_CIDS = "ldc";
	public final static  String EVENT_LIST_DISPLAY_SNAPS = "ldi";
	public final static  String EVENT_LIST_DISPLAY_PLS = "ldqd";
	public final static  String EVENT_LIST_DISPLAY_ARTICLE = "lda"; // 文章曝光
	//add for keep
	public final static  String EVENT_LIST_ITEM_KEEP_VIDEO = "likv";//列表保存视频点击
	public final static String EVENT_COMMON_CLICK = "commcli";// 通用点击事件
	/**
	 * Holds the same string as PAGE_FLAF_LOCAL_DRAFT, so both page names report as one page.
	 */
	public final static  String PAGE_FLAG_MY_WORK_ROOM = "studio_draft";//我的工作间
	public final static  String PAGE_FLAG_FEEDBACK_SESSION = "pfbs";//反馈详情
	public final static  String PAGE_FLAG_DOWN_LOADED_VIDEO = "pmym_f";//本机已下载
	public final static  String PAGE_FLAG_PL_BATCH = "bd_qd";//批量下载分集页
	public final static  String PAGE_FLAG_PGC_PL_COMMENT = "comm_qd";//PGCV分集评论
	public final static  String EVENT_CHOOSE_TOPIC = "chtopic";//选择话题
	public final static  String PAGE_ALL_TAGS = "ptag_list";//单独标签显示页
	public final static  String EVENT_LAUNCH_LIKE_TOPIC = "llt";//启动App独立统计
	//live
	public final static  String PAGE_LIVE_ATTEND = "follow";
	public final static  String PAGE_LIVE = "plive";
	public final static  String PAGE_LIVE_LIST_MEMBER = "paudience";
	public final static  String PAGE_LIVE_LEAVE = "plive_wait";
	public final static  String PAGE_MOBILE_PHONE_LOGIN = "p_mo_login"; // 手机号登录页面
	public final static  String EVENT_LIVE_END = "elive";
	/**
	 * Holds the same string as PAGE_MY_PRAVITE_MSG, so views logged under either name merge under
	 * one key.
	 */
	public final static String PAGE_IM_CONVERSITION_LIST = "privatemsg";// 私信消息列表
	public final static  String PAGE_EDIT_USER_INFO = "puser_edit"; // 编辑用户信息
	public final static  String PAGE_EDIT_USER_INFO_INPUT = "puser_edit_input"; // 编辑用户信息
	public final static String EVENT_USER_ACTION_OF_DAY = "uaod"; // 每日用户行为统计
	public final static  String PAGE_IM_SYS_TIP_LIST = "p_im_sys_l"; // 系统提示列表
	// 支付
	public final static String PAGE_LIVE_PAY = "recharge";
	public final static  String EVENT_PLAY_PRE = "pp"; // 前一个
	public final static  String EVENT_PLAY_NEXT = "pn"; // 下一个
	public final static  String PAGE_HOT_TOPIC = "phtopic";//热门合集页
	/**
	 * Shares "privatemsg" with PAGE_IM_CONVERSITION_LIST above. Editing only one of them separates
	 * the two.
	 */
	public final static  String PAGE_MY_PRAVITE_MSG = "privatemsg";
	public final static  String PAGE_MY_SYS_MSG = "sys_noti";
	public final static  String EVENT_SNAP_RECORD_END = "sre";
	public final static  String EVENT_SNAP_RECORD_START = "srs";
	public final static  String EVENT_ALL_PJUMP = "pjump";//播端上报所有跳转
	//粉丝页
	public final static String PAGE_LIVE_FANS = "fans";//粉丝列表
	public final static String PAGE_RANK = "my_rank";//排行榜
	public final static String PAGE_PRIVILEGE_STARS = "live_privilege_stars";//艺人专属
	public final static String PAGE_PRIVILEGE_CARS = "live_privilege_cars";//豪车坐骑
	public final static String PAGE_PRIVILEGE_BADGE = "live_privilege_badge";//徽章印记
	public final static String PAGE_PRIVILEGE_GRADE = "live_privilege_grade";//春秋贵族
	
	public final static String PAGE_PRIVILEGE = "my_right";//我的特权
	
	public final static String EVENT_SEND_DIAMOND = "donate_wz";//发送松果(送礼)
	public final static String EVENT_SHARE_URL = "svurl";//分享URL
	public final static String EVENT_SHARE_LOGIN = "sa";//分享后是否跳转短信或者微信
	//拉流预览页
	public final static String PAGE_LIVE_PORTRAIT_DIALOG = "puser_dia";//弹出窗
	public final static String EVENT_BAIDU_AD_DISPLAY_IDS = "addis"; // 百度广告展现
	/**
	 * Same value as EVENT_CHILD_AD_CLICK above, so ad clicks reported through either name are
	 * indistinguishable by key.
	 */
	public final static String EVENT_BAIDU_AD_CLCK = "adcli";
	//活动
	public final static String EVENT_BANNER_DISPLAY_IDS = "opdis"; // Banner展现
	public static final String EVENT_TOPIC_FTOPIC = "ftopic"; // 话题频道
	/**
	 * EVENT_CANCLE_ATTEND_USER on the next line is this key with a leading u.
	 */
	public final static String EVENT_ATTEND_USER = "lp"; // 关注用户
	public final static String EVENT_CANCLE_ATTEND_USER = "ulp"; //取消关注用户
	public final static String PAGE_LIVE_ATTENTION = "plive_tab_like";
	/**
	 * Same value as EVENT_SETTINGS further down, so both names report one settings event.
	 */
	public final static String EVENT_SETTING_SWITCH = "esetting"; // 设置开关事件
	public final static String EVENT_PLAY_HEADER = "pplay_detail"; // 播放上探页面
	public final static String EVENT_PLAY_SEARCH_HEADER = "pplay_search"; // 播放搜索页面
	public final static String PAGE_COMMENT_ME = "pcomment"; // 我的评论
	public final static String PAGE_MY_PUSH_MSG = "push_msg"; // 我的推送
	/**
	 * Holds the same string as EVENT_PLAY_NETWORK two lines below. Both names therefore send
	 * "btncli".
	 */
	public final static String EVENT_O_C_PL = "btncli" ; // 状态栏 通知栏 桌面快捷 方式按钮点击
	public final static String EVENT_PLAY_NATIVE = "ploc" ; // 播放本地资源
	/**
	 * Shares "btncli" with EVENT_O_C_PL, so its reports cannot be separated from those of
	 * EVENT_O_C_PL by key alone.
	 */
	public final static String EVENT_PLAY_NETWORK = "btncli"; // 下载 ok
	//Live
	public final static  String PAGE_EXCHANGE_WACOIN = "pchange";
	public final static  String PAGE_LIVE_WACOIN_FAME = "fame_now";
	public final static  String PAGE_LIVE_WADIAMOND_FAME = "fame_diamond_now";
	public final static  String PAGE_LIVE_PAY_DIAMOND = "diamond_recharge";
	public final static  String PAGE_DIAMOND_CASH = "withdraw";
	public final static  String PAGE_USER_WALLET = "mywallet";
	//live
	public static final String PAGE_INVITE_LIVE = "clive";//开播
	public static final String PAGE_CHOOSE_CHANNEL = "pcchannel";//频道
	public static final String PAGE_CHOOSE_LIVE_COVER = "pcover";//封面
	public static final String PAGE_CLOSE_LIVE = "plive_end";//下播
	public final static  String PAGE_LIVE_CROP = "pcut";//封面裁剪
	public final static String PAGE_GUARD = "pguard";
	public final static String EVENT_LOGIN = "lgin";
	public final static String EVENT_LOGIN_COMPLETE = "lginr";
	public final static String EVENT_LOGOUT = "lgout";
	public final static  String PAGE_SWITCH_CARD = "pswitch_card";//切换卡
	public static final String PAGE_INVITE_CODE = "pinvite_code"; // 填写邀请码
	public static final String PAGE_GUESS_YOU_LIKE = "material_recomm"; // 个人中心推荐
	public static final String PAGE_INVITE_FRIENDS = "pshare"; // 邀请好友得松果
	public static final String PAGE_AGENT_OFFER = "apply_broker"; // 申请经纪人
	public final static  String PAGE_SNAP_CROP = "snap_cut";//快拍封面裁剪
	public final static  String PAGE_LIVE_KICK = "live_kick";//踢人
	public final static  String PAGE_LIVE_KICK_FOREVER = "live_kick_forever";//永久禁播
	public static final String PAGE_LIVE__AGENT_LIST_MEMBER = "pbroker"; // 中介成员列表
	public static final String PAGE_LIVE_KICK_MEMBER = "kick_list"; // 踢人列表
	public static final String PAGE_LIVE_FORBID = "mute_list"; // 禁言列表
	public final static  String EVENT_LIVE_VIDEO_STREAM = "llsv";
	public final static  String EVENT_LIVE_SOUND_STREAM = "llsa";
	public final static  String EVENT_PLAY_SEEK = "pseek";
	public static final String PAGE_APPLY_ATTEND_SEND = "send_apply"; // 申请发送页面
	public static final String PAGE_APPLY_FORANCHOR = "apply_for_anchor"; // 申请成为艺人
	public static final String EVENT_LIST_ITEM_DELFILE = "delfile"; // 删除缓存视频
	/**
	 * Distinct from EVENT_STOP_PLAY and EVENT_PLAY_VIDEO_STOP, so each of the three records a
	 * separate count.
	 */
	public final static  String EVENT_PLAY_STOP = "pes";
	public final static  String EVENT_PLAY_VIDEO_STOP = "pvs";
	public static final String PAGE_FOLLOW = "follow_list"; // 关注列表
	public static final String PAGE_DYNAMIC_MESSAGE_LIST = "dynamic_msg"; // 动态未读消息
	public static final String PAGE_DYNAMIC_DETAIL = "dynamic_detail"; // 动态详情
	public static final String PAGE_GROUP_CHAT_DETAIL = "chat"; // 群聊
	public static final String PAGE_IM_GROUP_CONVERSITION_LIST = "p_im_group_con_l"; // 群聊列表
	public static final String EVENT_VERSION_UPDATE = "app_update"; // 版本更新提示事件
	public static final String PAGE_EXCHANGE_WADIAMOND = "pchange_wadiamond";//go to exchange diamond
	public static final String PAGE_FLAG_PRI_MSG_SET = "pfpms"; // 私信设置
	public final static  String PAGE_FLAG_T_QUDIAN = "ptopic_snap";//话题快拍
	public final static  String PAGE_FLAG_T_QUDAN = "ptopic_qd";//话题分集
	public final static  String PAGE_FLAG_T_VIDEO = "ptopic_vi";//话题视频
	public final static  String PAGE_FLAG_T_ARTICLE = "ptopic_article";//话题文章
	public final static  String PAGE_FLAG_T_HOME = "ptopic_h";//话题首页
	public static final String PAGE_MATERIAL_TAG_VIDEO = "ptag_video"; // 视频物料tag页面
	public static final String PAGE_MATERIAL_TAG_SNAP = "ptag_snap"; // 快拍物料tag页面
	public final static String EVENT_PLAY_LOADING_INFO = "pli"; // 播放器加载信息
	public static final String PAGE_FLAG_POLLING_MESSAGE = "ppm"; // 轮询消息
	public static final String EVENT_FILTER_FAV_HIS_TRANSPORT = "ffht"; // 筛选收藏历史传输
	public static final String EVENT_ACTION_DELETE_PRAISE = "uvp";
	public static final String EVENT_ACTION_IN_SNAP_CLICK_PLAY = "inp";
	public static final String EVENT_ACTION_IN_SNAP_SHARE = "svi";
	public static final String EVENT_ACTION_IN_SNAP_START_PLAY = "istp";
	public static final String EVENT_ACTION_IN_SNAP_STOP_PLAY = "ist";
	/**
	 * EVENT_ACTION_DELETE_PRAISE ("uvp") is this key with a leading u.
	 */
	public static final String EVENT_ACTION_PRAISE = "vp";
	public static final String EVENT_AGENT_BID = "broker_bid";
	public static final String EVENT_AIR_PLAY = "aire";
	public static final String EVENT_BLUTOOTH_SHARE_CLICK = "bsc";
	public static final String EVENT_CHANGE_GUIDE = "chguide";
	public static final String EVENT_CHECK_READ_SPEED = "rdsp";
	public static final String EVENT_DOWNLOAD_VIDEO_LOST_COUNT = "dvlc";
	public static final String EVENT_LAUNCH = "lh";
	/**
	 * EVENT_UNDO_LIKE_TOPIC_CLICK ("ultc") is this key with a leading u.
	 */
	public static final String EVENT_LIKE_TOPIC_CLICK = "ltc";
	public static final String EVENT_LIST_DISPLAY_DYNAMICS = "ldd";
	public static final String EVENT_LIST_DISPLAY_LIVES = "ldl";
	/**
	 * The click counterpart of EVENT_LIST_DISPLAY_LIVES: the same stem with a trailing c.
	 * EVENT_LIST_DISPLAY_WIDS_CLICK follows the same pattern.
	 */
	public static final String EVENT_LIST_DISPLAY_LIVE_CLICK = "ldlc";
	public static final String EVENT_LIST_DISPLAY_WIDS = "ldw";
	public static final String EVENT_LIST_DISPLAY_WIDS_CLICK = "ldwc";
	public static final String EVENT_LIST_LIVE_INFO_SUCCESS = "lls";
	public static final String EVENT_PASSIVE_VIDEO_LOST_COUNT = "pdvlc";
	public static final String EVENT_PLAY_CLICK_PAUSE = "pcp";
	public static final String EVENT_PLAY_CLICK_START = "pcs";
	public static final String EVENT_PLAY_SCREEN_SWITCH = "pss";
	public static final String EVENT_PLAY_VIDEO_FAILURE = "pvf";
	public static final String EVENT_PLAY_VIDEO_SWITCH_PLAYER = "chplayer";
	public static final String EVENT_PRE_VIDEO_END = "adst";
	public static final String EVENT_SEARCH = "search";
	public static final String EVENT_SEND_COMMON = "comm";
	public static final String EVENT_SEND_WACOIN = "donate_wb";
	/**
	 * Same string as EVENT_SETTING_SWITCH, so these two names are interchangeable as far as the
	 * report key goes.
	 */
	public static final String EVENT_SETTINGS = "esetting";
	public static final String EVENT_SKIP_AD_CLCK = "adskip";
	public static final String EVENT_SYN_DATA_RESULT = "lginsr";
	public static final String EVENT_UNDO_LIKE_TOPIC_CLICK = "ultc";
	public static final String PAGE_ARTICLE_DETAIL = "article_detail";
	/**
	 * Same value as PAGE_FLAG_MY_WORK_ROOM ("studio_draft").
	 */
	public static final String PAGE_FLAF_LOCAL_DRAFT = "studio_draft";
	public static final String PAGE_FLAF_MY_PUBLISH_SNAP = "studio_snap";
	public static final String PAGE_FLAF_MY_SNAP = "pfmps";
	public static final String PAGE_FLAG_ACTION_WEBVIEW = "pawv";
	public static final String PAGE_FLAG_COMMON_WEBVIEW = "pcwv";
	public static final String PAGE_FLAG_DOWN_LOADED_VIDEO_FROM_USER = "pmym_f_u";
	public static final String PAGE_FLAG_FEEDBACK_COMMON = "pfcommon";
	public static final String PAGE_FLAG_TOP_PL_DETAIL = "ptop_qudan";
	public static final String PAGE_MAIN_SHARE_SNAP = "vshare";
	public static final String PAGE_MY_LOTTERY = "pmy_lottery";
	public static final String PAGE_PHOTO_VIEW = "photo_view";
	public static final String PAGE_PHOTO_VIEW_PAGER = "photo_view_pager";
	public static final String PAGE_RELATED_SNAP = "re_interest";
	public static final String PAGE_SHOW_LOGIN = "lgtip";
	public static final String PAGE_SITE_PARSER_VIDEO = "p_parser";
	public static final String PAGE_SNAPS_FOR_TAG = "pstag";
	public static final String PAGE_SNAP_EDIT = "snap_edit";
	public static final String PAGE_USER_CENTER = "pme";
	public static final String PAGE_USER_COMMENT = "pmessage";
	public static final String PAGE_USER_INCOME_LIST = "income_his";
	public static final String PAGE_USER_LIVE_AD = "plive_ad";
	public static final String PAGE_USER_RECHARGE_LIST = "recharge_his";
	/**
	 * This and PAGE_ZERO_FLOW both hold "pzerom", so the two pages report as one.
	 */
	public static final String PAGE_ZERO_CACHE_VIDEO_LIST = "pzerom";
	public static final String PAGE_ZERO_FLOW = "pzerom";
	public static final String PAGE_ZERO_FLOW_SETTING = "pdown_settings";

	/**
	 * Builds a positional header of five integers separated by underscores: topic type, topic
	 * count, playlist type, playlist count and launch count. The position of each number is its
	 * meaning, so reordering the appends changes what a reader of the header sees.
	 */
	@Override
	protected String getSpecialHeaderInfo() {
		// Starts empty and grows by string concatenation. Each int is appended in decimal, so a
		// negative value shows up as "-1" between separators.
		String specialHeader = "";
		// The fallbacks passed are 0, -1, 0, -1 and 1 in order. If every read returns its
		// fallback, the header is "0_-1_0_-1_1".
		specialHeader += PrefsUtil.getCommonIntPrefs("topic_type", 0) + "_";
		specialHeader += PrefsUtil.getCommonIntPrefs("topic_count", -1) + "_";
		// With stored values topic_type 2, topic_count 5, playlist_type 1, playlist_count 3 and
		// flag_app_launch_count 7, the lines produce "2_5_1_3_7".
		specialHeader += PrefsUtil.getCommonIntPrefs("playlist_type", 0) + "_";
		specialHeader += PrefsUtil.getCommonIntPrefs("playlist_count", -1) + "_";
		// The last value is appended without a trailing underscore, so the header always has
		// exactly four separators and no trailing one.
		specialHeader += PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1);
		
		// Reads the preferences again on each call and caches nothing. A later call reflects any
		// counts written since.
		return specialHeader;
	}
}
