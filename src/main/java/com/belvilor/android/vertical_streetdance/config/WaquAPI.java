/*
 * Holds one lazily created, shared instance whose fields are full request URLs, each built once by
 * joining a host prefix with a path while the instance is constructed. Most prefixes come from
 * getHost, which picks the online, offline or staging base from Config.LOG_CLOSED and the
 * app_common_host preference. The other getters return a preference value or a built-in default.
 * Because the strings are fixed when the instance is built, a changed preference only reaches them
 * after reset() replaces the shared instance. parseGetUrl and parseBackJsonValue turn a list of
 * name/value pairs into either a query string or a JSON object string.
 */
package com.belvilor.android.vertical_streetdance.config;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 自趣API接口管理类.
 *
 */
public class WaquAPI {

    //自趣视频API的地址IP
    public String BASE_WAQU_API_IP = "http://203.0.113.1/";
    //用户反馈API的地址IP
    public String BASE_FEEDBACK_API_IP = "http://203.0.113.2/";
    //运营以及帮助信息API的地址IP
    public String BASE_OP_API_IP = "http://203.0.113.2/";
    //图片API地址IP
    public String BASE_IMG_API_IP = "http://203.0.113.3/";
    //公共资源的地址IP
    public String BASE_STATIC_API_IP = "http://203.0.113.3/";
    //统计API地址IP
    public String BASE_STAT_API_IP = "http://203.0.113.4/";
    /**
     * Fallback that getPicStatHost returns when the url_picstat_api preference holds no value. The
     * getter reads this field on every call, so assigning a new value on the instance changes what
     * later calls return.
     */
    public String BASE_PICSTAT_API_IP = "http://203.0.113.5/";
    //自趣更新API地址
    public String BASE_APP_UPDATE_API_IP = "http://203.0.113.2/";
    //自趣相关活动(MHost)地址IP
    public String BASE_M_API_IP = "http://203.0.113.6/";

    //----------------------自趣API--------------------------
    //正式服务器URL
    private String BASE_ONLINE_URL = PrefsUtil.getCommonStringPrefs("url_waqu_api", BASE_WAQU_API_IP);
    //离线环境URL
    public String BASE_OFFLINE_URL = "http://203.0.113.7/";
    //测试环境URL
    public String BASE_STAGING_URL = "http://203.0.113.8/";

    //----------------------用户反馈API--------------------------
    //用户提交意见反馈
    public final String FEEDBACK = getFeedBackHost() + "send.json";
    //轮询获取消息
    public final String POLLING_MSG = getFeedBackHost() + "lm.json";
    //用户会话
    public final String FEEDBACK_SESSION = getFeedBackHost() + "user_msg.json";
    //用户获取消息条数
    public final String FETCH_FEEDBACK_INFO = getFeedBackHost() + "fetch_new_count.json";
    //举报直播间
    public final String REPORT_ROOM = getFeedBackHost() + "live/report";
    //举报视频
    public final String REPORT_VIDEO_URL = getFeedBackHost() + "video/report";
    //举报评论
    public final String REPORT_COMMENT = getFeedBackHost() + "comment/report";

    //----------------------运营及帮助信息API--------------------------
    //运营服务器反馈API地址｛仅用于帮助信息｝
    public String FEEDBACK_QA = getOpHost() + "shenjianji/h5/qa";

    //----------------------App更新信息API--------------------------
    //更新信息地址
    public String UPDATE_URL = getAppUpdateHost() + "m/and";

    //----------------------图片服务器API--------------------------
    //频道图标地址
    public String TOPIC_IMG_URL = getImgHost() + "topics/icon/%s.jpg";

    //----------------------主站公共资源API--------------------------
    //主站免流量更新协议
    public String WAQU_UPDATE_AGREEMENT = getStaticHost() + "ugc/agreement.html";

    //----------------------自趣招聘页面--------------------------
    //自趣招聘页面
    public String WAQU_EMPLOY_URL = getMHost() + "career";


    //----------------------自趣接口--------------------------
    //用户手机登录协议
    public final String USER_PHONE_LOGIN_AGREEMENT = getStaticHost()+"app/argeement/argeement.html";
    //贡献榜页面
    public final String LIVE_CONTRIBUTE = getHost()+"static/live/contribution.html?time="+System.currentTimeMillis()+"&appversion="+ WaquApplication.getInstance().getVersionName();
    //达人等级页面
    public final String LIVE_TALENT_RECRUIT=getHost()+"static/live/game/talentLevel.html?";
    //主播收入页面
    public final String LIVE_TALENT_INCOME=getHost()+"app/talent/income?appversion="+ WaquApplication.getInstance().getVersionName();
    //经纪公司页面
    public final String LIVE_TALENT_SIGN_CENTER = getHost()+"static/live/contract/centre.html?appversion="+ WaquApplication.getInstance().getVersionName();
    /**
     * Field initializers run in textual order during construction, so when this getHost call runs,
     * BASE_ONLINE_URL, BASE_OFFLINE_URL and BASE_STAGING_URL are already set. If those base fields
     * were moved below a URL field, getHost would return null there and the concatenation would
     * produce a URL starting with "null". The trailing ? leaves the query string for the caller to
     * append.
     */
    public final String LIVE_GIFT_TICKET = getHost()+"static/live/game/myTickets.html?";

    /**
     * The host part is fixed when the instance is built. After the app_common_host or url_waqu_api
     * preference changes, this string keeps the old host until reset() creates a new instance.
     */
    public final String BOOTSTRAP_GENERAL = getHost() + "v4/bootstrap/general.json";
    public final String HOME_RECOMM = getHost() + "v4/recommv5/recommHome.json";
    //乐搜索API
    public final String SEARCH_VIDEOS = getHost() + "v5/search/clip/srchn.json";
    //老版本视频搜索API
    public final String SEARCH_OLD_VIDEOS = getHost() + "v5/search/srchn.json";
    //播放器视频搜索API
    public final String SEARCH_VIDEO_FOR_PLAY = getHost() + "v5/search/srchv2.json";
    //首频道页推荐提示
    public String SEARCH_PL_VIDEO_HOME = getHost() + "v5/search/srchhomec.json";
    //搜索提示
    public final String SEARCH_TIPS = getHost() + "v4/search/ssv5.json";
    //乐搜索搜索提示
    public final String SEARCH_SOURCE_TIPS = getHost() + "v5/search/sjjTip.json";
    //解析网页地址
    public final String PARSE_SITE_URL = "http://static.videotool.example/tool/script2.js";
    //搜索热词
    public final String SEARCH_HOT_KEYS = getHost() + "v4/search/guess.json";
    //乐搜索热词
    public final String SEARCH_SOURCE_KEYS = getHost() + "v5/search/sjjGuess.json";
    //获取相关视频
    public final String RELATE_VIDEOS = getHost() + "v4/recommv5/vrvCards.json";
    //视频是否做蛋判断
    public final String QUDAN_FLAG = getHost() + "v4/user/qudanFlag.json";
    /**
     * The qdrec paths in this group are joined to the same getHost base as the v4 paths, so they
     * all switch environment together.
     */
    public final String GET_TOPIC_SNAP = getHost() + "qdrec/topic/getQudians.json";
    public final String GET_TAG_VIDEO = getHost() + "qdrec/tag/getVideos.json";
    public final String GET_ALL_TAGS = getHost() + "qdrec/tag/recAllTags.json";
    public final String GET_GUESS_VIDEO = getHost() + "qdrec/material/getRecomVideos.json";
    //获取视频详情
    public final String GET_VIDEO_INFO = getHost() + "v4/video/getVideoInfo.json";
    //获取蛋详情
    public final String GET_PLAY_INFO = getHost() + "qudian/play/getPlayInfo.json";
    /**
     * Final, so the string cannot be repointed on the instance. A different host needs a new
     * instance through reset().
     */
    public final String DEL_MY_QUDIAN = getHost() + "qudian/creation/delMyQudian.json";
    public final String MUTI_DEL_QUDIAN_HIS = getHost() + "qudian/user/mutiDelQudianHis.json";
    //热门蛋列表
    public final String HOT_SNAP_LIST = getHost() + "v4/qudian/hot.json";
    //老版本关注蛋列表
    public final String ATTEND_SNAP_LIST = getHost() + "v4/qudian/followed.json";
    public final String USER_SNAP = getHost() + "qudian/user/getUserQudians.json";
    //获取稍后再看
    public final String GET_PLAY_LATER = getHost() + "v4/user/getPlayLater.json";
    public final String DEL_PLAY_LATER = getHost() + "v4/user/mutiDelPlayLater.json";
    //同步稍后再看
    public final String SYNC_PLAY_LATER = getHost() + "v4/user/addPlayLater.json";
    //用户动态列表
    public final String GET_USER_DYNA_LIST = getHost() + "v4/user/selectUsertrends.json";
    //猜你喜欢
    public final String GET_GUESS_YOU_WANT = getHost() + "qdrec/home/video.json";
    //频道首页推荐
    public final String TOPIC_HOME = getHost() + "v4/recommv5/topicHome.json";
    //频道视频列表推荐
    public final String TOPIC_VIDEO = getHost() + "v4/recommv5/topicVideo.json";
    //频道视单列表
    public final String TOPIC_PLAYLIST = getHost() + "v4/recommv5/topicQudan.json";
    //频道蛋列表
    public final String TOPIC_SNAP = getHost() + "v4/recommv5/topicQudian.json";
    //频道图文列表
    public final String TOPIC_ARTICLE = getHost() + "v4/recommv5/topicArticle.json";
    //频道获取用户关注
    public final String TOPIC_LIKE = getHost() + "v4/user/like.json";
    //获取应用配置信息
    public final String SERVICE_CONFIG = getHost() + "v4/config/appconfig.json";
    //频道同步接口
    public final String TOPIC_SYNC = getHost() + "v4/user/v5synclike.json";
    //频道信息上传接口
    public final String TOPIC_UPLOAD = getHost() + "v4/user/uploadliketopic.json";
    //首页关注栏目信息接口
    public final String PROFILE_SWITCH_TOPIC = getHost() + "v4/recommv5/topics.json";
    //频道导航接口
    public final String TOPIC_NAVIGATION = getHost() + "v4/topic/navigation.json";
    /**
     * Resolved once like the other fields. Its value depends only on getHost and the fixed path,
     * not on any per-user data.
     */
    public final String TOPIC_FOR_PROFILE = getHost() + "v4/nav/recommTopicNav.json";
    //推荐搜索词接口
    public final String RECOM_SEARCH_URL = getHost() + "v4/search/pguess.json";
    //推荐视频负反馈
    public final String NEGATIVE_FEEDBACK_URL = getHost() + "v4/recommv5/dislike.json";
    //订阅的视单列表
    public final String FAV_PLAYLIST_PAGE = getHost() + "v4/user/qudanSubCards.json";
    //视单视频列表
    public final String PLAYLIST_VIDEOS = getHost() + "v4/qudan/videos.json";
    /**
     * Unlike the neighbouring playlist URLs this field is not final, so code holding the instance
     * may overwrite it. reset() rebuilds it from getHost.
     */
    public String PLAYLIST_CONTROLLER_VIDEOS = getHost() + "v4/qudan/cpVideoCards.json";
    public final String PLAYLIST_VIDEO_CARDS = getHost() + "v4/qudan/videoCards.json";
    public final String TOP_PLAYLIST_VIDEO_CARDS = getHost() + "v4/qudan/bangdanVideoCards.json";
    public final String ADD_PLAYLIST = getHost() + "v4/user/addQD.json";
    public final String DEL_PLAYLIST = getHost() + "v4/user/delQD.json";
    public final String RECORD_PL_WATCH_WID = getHost() + "v4/qudan/recordWatchWid.json";
    /**
     * As with every getHost-based field, the environment that applies is the one in effect at
     * construction, not at request time.
     */
    public final String RECOMMEND_VIDEO_PL = getHost() + "v4/video/recommQudanByVideo.json";

    //用户收藏视频
    public final String FAVOR_VIDEO = getHost() + "v4/user/mutiSaveVideo2Qudan.json";
    public final String CANCEL_FAVOR_VIDEO = getHost() + "v4/user/delMakeQudanVideo.json";
    //获取收藏列表
    public final String GET_FAVOR_VIDEO_LIST = getHost() + "v4/user/getCollect.json";

    //播放历史
    public final String PLAY_HISTORY = getHost() + "v4/user/getPlayHistory.json";
    /**
     * Shares the getHost base with SNAP_HISTORY on the next line, so both always point at the same
     * environment within one instance.
     */
    public final String RECORD_SNAP_HIS = getHost() + "qudian/play/recordQudianHis.json";
    public final String SNAP_HISTORY = getHost() + "qudian/user/myQudianHis.json";
    // 推送配置接口
    public final String PUSH_CONFIG = getHost() + "v4/user/uploadPushInfo.json";
    /**
     * With Config.LOG_CLOSED false and app_common_host set to online, this resolves against
     * BASE_ONLINE_URL, which itself came from url_waqu_api or BASE_WAQU_API_IP when the instance
     * was built.
     */
    public final String LOAD_UPDATE_VIDEO_COUNT = getHost() + "v4/user/subIndicatorRT.json";

    public final String GET_CHANNEL = getHost() + "qudian/creation/optionalTopic.json";

    //----------------------用户相关--------------------------

    //用户登录
    public final String USER_LOGIN = getHost() + "v4/user/login.json";
    //用户注销
    public final String USER_LOGOUT = getHost() + "v4/user/logout.json";
    //绑定新浪等账号
    public final String USER_BIND_PROFILE = getHost() + "v4/user/updateprofile.json";
    public final String CREATE_SNAP = getHost() + "qudian/creation/create.json";
    //验证码验证
    public final String USER_VERIFY = getHost() + "v4/v5register/sms_verify.json";
    //获取登录验证码
    public final String USER_GET_LOGIN_CODE = getHost() + "v4/user/sendUserPhoneLogin.json";

    //用户手机号登录
    public final String USER_MOBILE_LOGIN = getHost() + "v4/user/userPhoneLogin.json";
    /**
     * Registration and topic update both use getHost. Switching the test environment therefore
     * moves them together with the login endpoints above.
     */
    public final String USER_REGISTER = getHost() + "v4/v5register/post.json";
    public final String USER_UPDATE_TOPIC = getHost() + "v4/v5register/updatePgcTopic.json";
    //更新视单名字
    public final String USER_UPDATE_PL_NAME = getHost() + "v4/v5pgc/qudan/rename.json";

    //自趣登录绑定密信
    public final String SYNC_USER_DATA_URL = getHost() + "v4/login/syncUserData.json";
    //同步播放历史
    public final String USER_SYNC_PLAY_HISTORY = getHost() + "v4/user/syncPlayHistory.json";
    //通知列表
    public final String SUB_NOTICE = getHost() + "v4/user/subNoticeList.json";
    //游客用户信息
    public final String GUEST_USER_INFO = getHost() + "v4/user/guest_info.json";
    // 获取用户或pgc的详细信息
    public final String USER_PGC_INFO = getHost() + "v4/user/getUserOrPgcInfo.json";
    //获取pgc的主题，包括概念父类信息
    public final String USER_PGC_ROOT_TOPIC = getHost()+"v4/topic/topicRootPGC.json";
    //0流量播放功能统计
    public final String ZEROM_DOWNLOAD_REPORT = getHost() + "v4/user/0dataflowSucc.json";
    //获取密信是否能通过同一个账户登录自趣
    public String CHECK_WAQU_SYNC_URL = getHost() + "v4/user/getSyncLiveAble.json";
    //密信账户转自趣
    public String WAQU_INFO_SYNC_URL = getHost() + "v4/user/syncLiveToGeneral.json";

    //-------------------------广告相关----------------------------

    //百度广告数据
    public final String BAI_DU_AD_CONFIG = getHost() +"adv4/material/getAdInfos.json";
    //自趣广告配置
    public final String WAQU_SPLASH_AD_URL = getHost() + "v4/recommv5/waquBootAd.json";
    //--------------------------评论接口-----------------------------
    //获取评论
    public final String USER_OPINION_COMMENT = getHost()+"comment/new/opinion.json";
    //用户发表评论
    public final String USER_SEND_COMMENT = getHost()+"comment/opinion.json";
    //用户评论回复
    public final String USER_REPLY_COMMENT = getHost()+"comment/opinion/respond.json";
    //用户删除已发表评论
    public final String USER_DELETE_COMMENT = getHost()+"comment/del/opinion.json";
    //已发表的评论列表
    public final String USER_MY_COMMENT = getHost()+"notice/notice/list.json";
    public final String COMMENT_ME = getHost() + "v4/message/getReceivedComment.json";
    public final String PRAISE_ME = getHost() + "v4/message/getReceivedPraise.json";
    public final String MY_ALL_COMMENT = getHost() + "v4/message/getSendComment.json";
    public final String GET_SYS_PUSH_MSG = getHost() + "v4/message/getPushVideos.json";

    //编辑文字模板获取接口
    public final String GET_SNAP_TEXT_REST = getHost() + "qudian/creation/listImageMaterials.json";
    //编辑表情模板获取
    public final String GET_SNAP_IMAGE_RES = getHost() + "qudian/creation/listImageExpresses.json";
    //编辑AR模板获取
    public final String GET_SNAP_AR_RES = getHost() + "qudian/creation/listArResources.json";
    //编辑音乐获取
    public final String GET_MUSIC_LIST = getHost() + "qudian/creation/listMusics.json";
    //动态点赞
    public final String DYNATIC_PRAISE = getHost()+"comment/praise.json";
    //评论详情
    public final String COMMENT_DETAIL = getHost()+"comment/new/opinion/information.json";
    //评论点赞
    public final String COMMENT_PRAISE = getHost()+ "comment/opinion/praise.json";

    //-------------------------pgc----------------------------
    //pgc获取上传视频sts
    public final String UPLOAD_VIDEO_STS = getHost()+"pgc/upload/init.json";
    //获取已上传视频的sts
    public final String UPLOADED_VIDEO_STS = getHost()+"pgc/upload/resume.json";
    //获取已上传视频列表
    public final String UPLOAD_VIDEO_LIST = getHost() + "v4/user/video/list.json";
    //从后台删除视频
    public final String OFFLINE_UPLOAD_VIDEO = getHost()+"pgc/video/ajaxOffline.json";
    //修改视频名称
    public final String UPDATE_VIDEO_NAME = getHost()+"pgc/video/ajaxModify.json";

    //----------------------直播相关--------------------------
    //主播关注
    public final String ATTEND_ANCHOR = getHost()+"live/user/followUser.json";
    //取消关注主播
    public final String CANCEL_ATTEND_ANCHOR = getHost()+"live/user/cancelFollowUser.json";
    //关注频道
    public final String ATTEND_TOPIC = getHost()+"qudian/user/focusTag.json";
    //取消关注频道
    public final String CANCEL_ATTEND_TOPIC = getHost()+"qudian/user/unfocusTag.json";
    //创建云通道
    public final String CREATE_SESSION = getHost()+"live/session/create_session.json";
    //开始直播
    public final String START_LIVE = getHost()+"live/session/forenotice_start_live.json";
    //关闭直播
    public final String CLOSE_LIVE = getHost()+"live/session/end_live.json";
    //直播间信息
    public final String LIVE_INFO = getHost()+"live/session/live_info.json";
    //申请主播
    public final String APPLY_ANCHOR = getHost()+"live/register/live.json";
    //是否已申请过主播
    public final String NEED_2_REGISTER = getHost()+"live/register/need2Register.json";
    //用户所在的直播室列表
    public final String GROUP_MEMBER_LIST = getHost()+"live/callbackclient/getGroupUserInfos.json";
    //获取主播的粉丝
    public final String USER_FANS = getHost()+"live/user/fans.json";
    //获取用户的关注
    public final String USER_ATTEND = getHost()+"live/user/follows.json";
    //主播用户钻石收入详情header
    public final String USER_LIVE_DIAMOND = getHost()+"live/session/live_bill.json";
    //主播准备开播接口
    public final String FORECAST_LIVE_INFO = getHost()+"live/session/live_forenotice.json";
    //生成封面上传图片sts
    public final String UPLOAD_LIVE_STS = getHost() + "upload/create.json";
    //before直播
    public final String LIVE_BEFORE = getHost() + "live/session/before_live.json";
    //直播间封面删除
    public final String LIVE_DELETE_POSTERS = getHost() + "live/poster/deletePoster.json";
    //撤销直播
    public final String REVOKE_LIVE = getHost() + "live/session/revoke_live.json";
    //直播间用户信息
    public final String LIVE_USER_INFO = getHost() + "live/user/info.json";
    //心跳上报
    public final String HEART_REPOST = getHost() + "live/session/alive_report.json";
    //通过channleid上报
    public final String CHANNELID_REPORT = getHost() + "live/session/reported_live_channel.json";
    //老用户认证
    public final String LIVE_REGISTER_OLD_INFO = getHost() + "live/register/old_info.json";
    //验证身份
    public final String LIVE_IDENTI_CHECK_CODE = getHost() + "v4/sms/check_code.json";
    //获取验证码
    public final String LIVE_IDENTI_SEND_CODE = getHost() + "v4/sms/send_code.json";
    //选择封面
    public final String LIVE_POSTER_AVAILABLE = getHost() + "live/poster/available.json";
    //打赏
    public final String LIVE_DONATE = getHost() + "live/session/donate.json";
    //绑定邀请码
    public final String LIVE_INVITE_CODE = getHost() + "v4/invitation/useInvitationCode.json";
    //获取用户中心资料
    public final String USER_CENTER = getHost() + "live/user/getNewPersonInfo.json";
    //获取直播间话题分类
    public final String LIVE_TYPE = getHost() + "live/session/live_topics.json";
    //编辑用户信息
    public final String EDIT_USER_INFO = getHost() + "v4/user/updateInfo.json";
    //相册删除照片
    public final String DELETE_PHOTO = getHost() + "live/photoAlbum/deletePhoto.json";
    //禁言
    public final String SILENT_USER = getHost() + "live/user/silentInLive.json";
    public final String GENERAL_WABI = getHost() + "live/user/general_wabi.json";
    //视频前贴片广告
    public final String PRE_VIDEO_LIVE_URL = getHost() + "adv4/play/ad503.json";
    //获取商品列表（哇币，钻石等）
    public final String LIVE_PRODUCT = getHost() + "live/product/list.json";
    //获取哇币红包列表
    public final String LIVE_SPECIAL_PRODUCT = getHost() + "live/product/liveRedPack.json";
    //购买哇币
    public final String BUY_WACION = getHost() + "live/buy/wacoin.json";
    //购买钻石
    public final String BUY_WADIAMOND = getHost() + "live/buy/wadiamond.json";
    //微信web支付
    public final String CREATE_ORDER_FOR_WX_WEB = getHost() + "live/buy/wechatMwebBuyOne.json";
    //查询是否支付成功
    public final String CHECK_PAY_RESULT = getHost() + "live/buy/orderPaymentStatus.json";
    //推荐页直播
    public final String GET_LIVE_RECOMMOND_LIVES = getHost() + "v4/recommv5/postlive_recomm.json";
    //我的钱包
    public final String GET_USER_WALLET = getHost() + "live/user/myPurse.json";
    //账单明细
    public final String GET_USER_BILL = getHost() + "live/user/myBill.json";
    //返回支持的银行列表
    public final String GET_BANK_LIST = getHost() + "pay/bank/getBankCardInfo.json";
    //绑定支付账号
    public final String BIND_PAY_ACCOUNT = getHost() + "pay/bank/addCard.json";
    //置顶评论
    public final String DONATE_TOP_COMMENT = getHost() + "live/session/donate_top_comment.json";
    //设置置顶评论收费
    public final String SET_TOP_COMMENT = getHost() + "live/session/set_top_comment_min.json";
    //弹幕赠送钻石
    public final String DONATE_WADIAMOND = getHost() + "live/session/donate_wadiamond.json";
    // 兑换哇钻状态和选项
    public final String DIAMOND_EXCHANGE_WADIAMOND = getHost() + "live/user/applyIncomeTransferPay.json";
    // 钻石提现
    public final String DIAMOND_CASH = getHost() + "live/cashdraw/apply.json";
    // 提现前的数据
    public final String DIAMOND_CASH_INFO = getHost() + "live/cashdraw/newBefore.json";
    //获取敏感词
    public final String FORBIDEN_WORD = getStaticHost() + "live/sensitive_word.json";
    //获取分享内容
    public final String SHARE_LIVE = getHost() + "live/session/share_live.json";
    //钻石贡献榜
    public final String WADIAMOND_CONTRIBUTION = getHost()+"static/live/diamondContribution.html?time="+System.currentTimeMillis()+"&appversion="+ WaquApplication.getInstance().getVersionName();
    //直播间钻石贡献榜
    public final String LIVE_TOP_WADIAMOND=getHost()+"static/live/liveDiamondContribution.html?time="+ System.currentTimeMillis()+"&appversion="+ WaquApplication.getInstance().getVersionName();
    //直播间哇币贡献榜
    public final String LIVE_TOP_WACOIN=getHost()+"static/live/liveCoinContribution.html?time="+ System.currentTimeMillis()+"&appversion="+ WaquApplication.getInstance().getVersionName();
    //经纪人会员
    public final String LIVE_ANGENT_MEMBER = getHost()+"live/broker/list.json";
    /**
     * These broker endpoints differ only in path. Each is a plain getHost concatenation with no
     * query part.
     */
    public final String BEFORE_AGENT = getHost()+"live/broker/before.json";
    public final String AGENT_BIDDING = getHost()+"live/broker/bidding.json";
    public final String GET_LIVE_BROKERS = getHost()+"live/broker/getLiveTenBrokers.json";
    /**
     * System.currentTimeMillis() and the version name are evaluated once, while the instance is
     * built. The time parameter therefore stays the same on every use until reset() creates a new
     * instance. Building this field also calls WaquApplication.getInstance(), so the application
     * object must be reachable before the first getInstance().
     */
    public final String ANCHOR_AGENT_REPORT=getHost()+"august/middlemen/anchor?time="+System.currentTimeMillis()+"&appversion="+ WaquApplication.getInstance().getVersionName();
    public final String AGENT_HELP = getOpHost() + "live/h5/qa/q/19/preview";
    //搜索页面添加视频到视单
    public final String ATTEND_SEARCH_VIDEO = getHost() + "v4/user/saveSrchQudan.json";
    //搜索页面从视单中删除视频
    public final String CANCEL_SEARCH_VIDEO = getHost() + "v4/user/cancelSrchQudan.json";
    //连麦用户信息
    public final String GET_MIC_INFO_URL = getHost() +"live/mic/getMicInfo.json";
    //我的等级
    public final String MY_LEVEL = getHost() +"static/live/myLevel.html";
    //我的坐骑
    public final String MY_CARS = getHost() +"static/live/game/mount.html";

    public final String MY_STARS = getHost() +"static/live/game/anchorLevel4Privilege2.html";
    //获取抽奖礼物列表
    public final String DRAW_GIFT_LIST=getHost() +"live/session/listDrawGift.json";
    /**
     * Lives under the same live/session path as the donate endpoints above and is resolved against
     * the same host.
     */
    public final String DONATE_DRAW_GIFT=getHost() +"live/session/donate_draw.json";
    //获取挥手和倒计时的礼物
    public final String GET_EXPRESSION_ON_MIC=getHost() +"live/session/listExpressionOnMic.json";
    //上麦
    public final String ACTION_ON_MIC_URL=getHost() +"live/mic/onMic.json";
    //下麦
    public final String ACTION_OFF_MIC_URL=getHost() +"live/mic/offMic.json";
    //mic禁言
    public final String ACTION_BAN_MIC_URL=getHost() +"live/mic/banMic.json";
    //取消禁言
    public final String ACTION_UNBAN_MIC_URL=getHost() +"live/mic/unbanMic.json";
    //获取连麦的状态
    public final String GET_MIC_SETTING_URL=getHost() +"live/mic/getAnchorMicSetting.json";
    //连麦设置
    public final String SET_MIC_SETTING_URL=getHost() +"live/mic/setAnchorMicSetting.json";
    //礼物列表更新接口
    public final String LIST_WADIAMOND_GIFT=getHost() +"live/session/listGiftTabs.json";
    //连麦用户上报讲话时间
    public final String SET_MIC_SPEAKING_URL=getHost() +"live/mic/recordSpeak.json";
    //抢红包
    public final String GRAB_RED_PACK=getHost() +"live/session/grabRedpack.json";
    //无门槛礼包
    public final String GIFT_BAG_URL=getHost() +"live/session/getNochargePack.json";
    //结束连击
    public final String END_GIFT_COMBO=getHost() +"live/session/endGiftCombo.json";
    //守护
    public final String GUARD_LIST=getHost() +"live/guardianship/topList.json";
    /**
     * The guardianship endpoints share one base and path prefix, so all of them follow a single
     * host choice per instance.
     */
    public final String GUARD_BEFORE=getHost() +"live/guardianship/before.json";
    public final String BECOME_GUARD=getHost() +"live/guardianship/becomeOrPK.json";
    public final String SEND_NOTICE=getHost() +"live/guardianship/announcement.json";
    public final String OFFLINE_GUARD=getHost() +"live/guardianship/offline.json";
    //视频前贴片插入广告需要跳过时候调用
    public final String JUMP_PRE_AD_URL=getHost() +"v4/recommv5/preVideoAdSkip.json";
    //直播间禁言列表
    public final String FORBID_LIST = getHost() + "live/callbackclient/getForbidUserInfos.json";
    //解除禁言
    public final String UNSILENT_USER = getHost() + "live/user/unsilent.json";
    //钻钻乐
    public final String ZUANZUANLE_STATU = getHost()+"live/zuanzuanle/status.json";
    /**
     * The join variants use the same prefix as the status URL two lines above, so a host change
     * applies to all three together.
     */
    public final String ZUANZUANLE_JOIN = getHost()+"live/zuanzuanle/join.json";
    public final String ZUANZUANLE_JOIN_ALL = getHost()+"live/zuanzuanle/joinOneOff.json";
    //徽章
    public final String USER_BADGE = getHost()+"live/user/myBadge.json";
    /**
     * Plain getHost concatenation. The badge URLs change environment only through reset().
     */
    public final String USER_ALL_BADGE = getHost()+"live/user/getUserBadge.json";
    public final String USER_CHANGE_BADGE = getHost()+"live/user/changeBadgeDis.json";
    //切换直播模式
    public final String CHANGE_LIVE_MODE_URL = getHost() +"live/session/changeLiveMod.json";
    //清除直播间的记录
    public final String CLEAR_USER_RECORD_URL = getHost() +"live/user/delMyBill.json";
    //趣音服务
    public final String LIVE_DONATE_VOICE=getHost()+"live/session/donate_voice.json";
    /**
     * Paired with LIVE_DONATE_VOICE on the line above. Both are resolved once with the same host.
     */
    public final String LIVE_END_DONATE_VOICE=getHost()+"live/session/endVoiceGift.json";
    //上报直播间聊天
    public final String LIVE_RECORD_CHAT = getHost() +"live/session/recordChat.json";
    //回播页面推荐
    public final String PLAYBACK_RECOMM=getHost()+"v4/nav/playbackRecomm.json";
    //pk
    public final String LIVE_PK_CANCEL_URL = getHost() +"live/pk/anchorCancelPk.json";
    /**
     * Like the cancel URL above, a getHost-based string fixed at construction.
     */
    public final String LIVE_PK_JOIN_URL = getHost() +"live/pk/anchorJoinPk.json";
    public final String LIVE_BEFORE_JOIN_PK_URL = getHost() +"live/pk/beforeJoinPk.json";
    //制作页面的数据
    //获取支持的解析网站
    public final String GET_PARSER_SUPPORT_URL = getHost() +"qudian/creation/listVideoStations.json";
    //自定义模板混插接口
    public final String GET_COMMON_MOULD_URL = getHost() +"static/h5/z1/index.html";
    //密聊页面
    public String PRIVATE_MSG_URL = getHost()+"v4/user/privateLetterPaged.json";
    //好友设置哇钻
    public final String GET_FRIEND_SETTING = getHost()+"v4/user/getFriendSettingWadiamond.json";
    //好友请求接口
    public final String APPLY_ATTEND = getHost()+"v4/user/addApplyFriend.json";
    //好友设置
    public final String FRIEND_SETTING_URL = getHost()+"v4/user/friendSetting.json";
    //获取请求列表
    public String GET_APPLY_ATTEND_LIST = getHost() +"v4/user/myFriendApply.json";
    //处理好友请求
    public String AGREE_OR_PASS_APPLY = getHost() +"v4/user/passOrIgnoreAddFriend.json";
    //踢人
    public final String KICK_MEMBER = getHost()+"live/user/kickUser.json";
    //踢人列表
    public final String KICK_MEMBER_LIST = getHost()+"live/user/getKickedList.json";
    //好友列表
    public String FRIEND_LIST_URL = getHost() +"v4/user/myFriends.json";
    //清空申请的未处理列表
    public String CLEAN_INVITE_FRIENDS = getHost() +"v4/user/cleanFriendApplyList.json";
    //取消踢人
    public final String UNBAN_KICK_MEMBER = getHost()+"live/user/unBan.json";
    //图文
    //上传
    public final String UPLOAD_DYNAMIC = getHost()+"v4/user/tuwen.json";
    //删除动态
    public final String DYNATIC_DELETE_URL = getHost()+"v4/user/trendsDel.json";
    //获取动态列表
    public final String DYNATIC_DATA_GET_URL = getHost() +"v4/user/trends.json";
    //动态详情
    public final String DYNATIC_DETAIL = getHost() +"v4/user/v5TuwenDetail.json";
    //动态消息
    public final String DYNAMIC_MESSAGE_LIST = getHost() +"v4/dynamic/list.json";
    /**
     * Shares the v4/dynamic prefix with DYNAMIC_MESSAGE_LIST, so both always target the same
     * environment.
     */
    public final String DYNAMIC_MESSAGE_CLEAN = getHost() +"v4/dynamic/clean.json";
    //秀
    public final String GET_ALL_XIUS = getHost() +"live/xiu/getAllXiuResources.json";
    /**
     * Final getHost-based string. Replacing the host requires a new instance.
     */
    public final String GET_XIU = getHost() +"live/xiu/getSpecXiuResources.json";
    /**
     * Points at a static HTML page on the main API host rather than at the static-resource host
     * from getStaticHost.
     */
    public final String TURN_URL=getHost() +"static/live/game/zhuanpan4.html";
    //彩票
    public final String POST_BIND_LOTTERY_INFO = getHost()+"v4/lottery/followLotteryShopkeeper.json";
    //我的创作
    public final String MY_PUBLISH_SNAP = getHost()+"qudian/creation/myQudians.json";
    //相似蛋
    public final String RELATED_SNAP = getHost()+"qudian/play/relQudian.json";
    //赞蛋
    public final String PRAISE_SNAP = getHost()+"qudian/play/upvotedQudian.json";
    //取消赞蛋
    public final String CANCEL_PRAISE_SNAP = getHost()+"qudian/play/cancelVotedQudian.json";
    //点赞的视频
    public final String MY_PRAISE_VIDEO_URL = getHost()+"v4/user/getUserPraiseVideo.json";
    //热门频道
    public final String HOT_TOPICS = getHost() + "v4/search/srchTopics.json";
    //我赞过的蛋
    public final String MY_PRAISE_QUDIAN_URL = getHost()+"qudian/creation/myUpvotedQudians.json";
    //首页主题标签
    public final String MAIN_NAVI_TOPIC_URL = getHost()+"qdrec/home/topicTabs.json";
    //首页关注
    public final String MAIN_NAVI_FOLLOW = getHost()+"qdrec/home/follow.json";
    //首页推荐
    public final String MAIN_NAVI_RECOMM = getHost()+"qdrec/home/recom.json";
    //主题聚合页面
    public final String MAIN_NAVI_TOPIC_DETAIL = getHost()+"qdrec/home/topicDetail.json";
    //自趣用户详情页
    public final String USER_CENTER_URL = getHost() + "qudian/user/getPersonInfo.json";
    //获取tag视频
    public final String GET_TAG_VIDEOS=getHost() + "qdrec/material/getTagVideos.json";
    //清空蛋的观看历史
    public final String CLEAN_QUDIAN_HIS = getHost() + "qudian/user/cleanQudianHis.json";
    //清空视频历史
    public final String CLEAN_PLAY_HIS = getHost() + "v4/user/cleanPlayHistory.json";
    //已经制作完成视频列表
    public final String COMPLETE_VIDEO_LIST = getHost() + "qudian/user/getPgcVideos.json";
    //检验tag是否存在，并喜欢此tag
    public final String CHECK_AND_LIKE_TAG_URL = getHost() + "qudian/user/checkAndLikeTag.json";
    //上报点击tag信息
    public final String REPORT_CLICK_TAG_URL = getHost() + "qudian/user/clickTagReport.json";
    //月度钻石详情页面
    public final String MONTH_DIAMOND_URL = getHost() + "static/live/monthDiamondDetails.html";
    //图文接口
    //获取图文详情
    public final String GET_ARTICLE_INFO = getHost() + "v4/article/getArticleInfo.json";
    //上报图文播放历史
    public final String RECORD_ARTICLE = getHost() + "v4/article/recordWatch.json";
    //删除播放历史
    public final String DEL_WATCH_ARTICLES = getHost() + "v4/article/mutiDelWatch.json";
    //删除所有播放历史
    public final String DEL_ALL_WATCH_ARTICLES = getHost() + "v4/article/delAllWatch.json";
    //历史
    public final String GET_ARTICLE_HISTORY = getHost() + "v4/article/getWatchHistory.json";
    //收藏图文
    public final String FAVORITE_ARTICLE = getHost() + "v4/article/favArticle.json";
    //获取收藏列表
    public final String GET_FAVOR_ARTICLE_LIST = getHost() + "v4/article/getFavArticles.json";
    //删除多个收藏
    public final String DEL_FAVORITE_ARTICLES = getHost() + "v4/article/mutiDelFavArticle.json";
    //相关图文
    public final String RELATE_ARTICLES = getHost() + "v4/recommv5/vrvArticles.json";

    /**
     * The single shared instance. It is null until the first getInstance() call and is cleared and
     * rebuilt by reset().
     */
    private static WaquAPI instance = null;

    /**
     * Creates the instance on first call and returns the same object afterwards. Creation runs
     * every field initializer, which reads preferences and calls WaquApplication.getInstance().
     */
    public static WaquAPI getInstance() {
        if (null == instance) {
            instance = new WaquAPI();
        }
        return instance;
    }

    /**
     * 重置API
     */
    public void reset() {
        // Dropping the reference first makes the following getInstance() build a fresh object. The
        // new object re-reads every host preference and getHost's environment choice into all URL
        // fields. Code that kept a reference to the old instance still sees the old URLs.
        instance = null;
        // Without this call the next getInstance() would create the instance lazily anyway.
        // Calling it here does the rebuild at reset time instead.
        getInstance();
    }

    /**
     * 获取API主机地址
     */
    public String getHost() {
        // When Config.LOG_CLOSED is true the app_common_host preference is ignored, and the online
        // base is always returned.
        if (Config.LOG_CLOSED) {
            return BASE_ONLINE_URL;
        } else {
            // An unset preference yields "offline", so a build with logging enabled targets
            // BASE_OFFLINE_URL unless something has stored another value.
            String preKey = PrefsUtil.getCommonStringPrefs("app_common_host", "offline");
            // The comparisons are exact and case-sensitive. For example, "Online" does not match
            // and falls through to staging.
            if ("offline".equals(preKey)) {
                return BASE_OFFLINE_URL;
            } else if ("online".equals(preKey)) {
                return BASE_ONLINE_URL;
            } else {
                // Any value other than exactly "offline" or "online", including the empty string,
                // selects the staging base.
                return BASE_STAGING_URL;
            }
        }
    }

    /**
     * 获取用户反馈主机地址
     */
    public String getFeedBackHost() {
        // Reads the preference on every call, so this getter reflects a changed url_feedback_api
        // at once. The feedback URL fields built from it keep the value they got at construction.
        return PrefsUtil.getCommonStringPrefs("url_feedback_api", BASE_FEEDBACK_API_IP);
    }

    /**
     * 获取运营主机地址
     */
    public String getOpHost() {
        // Same pattern with url_op_api. FEEDBACK_QA and AGENT_HELP captured its result when the
        // instance was built.
        return PrefsUtil.getCommonStringPrefs("url_op_api", BASE_OP_API_IP);
    }

    /**
     * 获取公共资源主机地址
     */
    public String getStaticHost() {
        // The static host is used both for HTML pages such as the agreement pages and for
        // FORBIDEN_WORD, so overriding url_static_api moves all of them after a reset.
        return PrefsUtil.getCommonStringPrefs("url_static_api", BASE_STATIC_API_IP);
    }

    /**
     * 获取图片统计主机地址
     */
    public String getPicStatHost() {
        return PrefsUtil.getCommonStringPrefs("url_picstat_api", BASE_PICSTAT_API_IP);
    }

    /**
     * 获取统计主机地址
     */
    public String getStatHost() {
        // Returns url_stat_api when set, otherwise BASE_STAT_API_IP, reading both on each call.
        return PrefsUtil.getCommonStringPrefs("url_stat_api", BASE_STAT_API_IP);
    }

    /**
     * 获取图片主机地址
     */
    public String getImgHost() {
        // TOPIC_IMG_URL keeps a %s placeholder after this host, so callers format it with an id
        // before use.
        return PrefsUtil.getCommonStringPrefs("url_img_api", BASE_IMG_API_IP);
    }

    /**
     * 获取自趣活动主机地址
     */
    public String getMHost() {
        return PrefsUtil.getCommonStringPrefs("url_m_api", BASE_M_API_IP);
    }

    /**
     * 获取app更新地址
     */
    public String getAppUpdateHost() {
        // UPDATE_URL is built from this getter, but that field is not final and can be reassigned
        // on the instance.
        return PrefsUtil.getCommonStringPrefs("url_app_update_api", BASE_APP_UPDATE_API_IP);
    }

    /**
     * 解析GET的URL
     */
    public String parseGetUrl(List<NameValuePair> params, String path) {
        StringBuilder sBuffer = new StringBuilder();
        // A null or empty path, as judged by StringUtil.isNull, contributes nothing. The result
        // may then be just the query part or an empty string.
        if (!StringUtil.isNull(path)) {
            sBuffer.append(path);
        }
        String url;
        // With no parameters the path is returned unchanged, with no ? appended and nothing
        // logged.
        if (CommonUtil.isEmpty(params)) {
            url = sBuffer.toString();
        } else {
            for (int i = 0, count = params.size(); i < count; i++) {
                NameValuePair param = params.get(i);
                // The ? is written when index 0 is reached, before that entry's name and value are
                // checked.
                if (i == 0) {
                    sBuffer.append("?");
                }
                // Entries whose name or value StringUtil.isNull rejects are left out of the query
                // entirely.
                if (StringUtil.isNull(param.getName()) || StringUtil.isNull(param.getValue())) {
                    continue;
                }
                // The & separator is chosen by list index, not by whether an earlier entry was
                // written.
                if (i != 0) {
                    sBuffer.append("&");
                }
                // Only the value is passed through URLEncoder.encode, which turns a space into +
                // and escapes characters such as & and =. The name is appended as given.
                sBuffer.append(param.getName()).append("=").append(URLEncoder.encode(param.getValue()));
            }
            url = sBuffer.toString();
            // Logging happens only in the branch with parameters, after the full URL is assembled.
            LogUtil.d("request url ------> " + url);
        }
        return url;
    }

    /**
     * 解析json数据
     */
    public String parseBackJsonValue(List<NameValuePair> params) {
        // Builds a flat JSON object text from the pairs, with every value written as a JSON
        // string. For example, uid="7" and name=a"b give {"uid":"7","name":"a\"b"}.
        StringBuilder sBuffer = new StringBuilder();
        sBuffer.append("{");
        // An empty or null-checked list gives exactly {}.
        if (CommonUtil.isEmpty(params)) {
            sBuffer.append("}");
        } else {
            int cntParams = params.size();
            for (int i = 0; i < cntParams; i++) {
                NameValuePair param = params.get(i);
                // JSONObject.quote adds surrounding quotes and escapes characters such as quotes
                // and backslashes in both name and value. Numeric-looking values therefore still
                // arrive as strings.
                sBuffer.append(JSONObject.quote(param.getName())).append(":").append(JSONObject.quote(param.getValue()));
                // A comma follows every entry except the last, so the output has no trailing
                // comma. Duplicate names are written as repeated keys without merging.
                if (i != cntParams - 1) {
                    sBuffer.append(",");
                }
            }
            // The closing brace is added after the loop, so the object is closed even when the
            // list holds a single entry.
            sBuffer.append("}");
        }
        return sBuffer.toString();
    }
}
