/*
 * Shows a bottom sheet of share targets and sends a video, playlist, topic, live stream, snap,
 * snap tag, article, arbitrary URL or the app itself to WXAgent, TencentAgent, SinaAuth, the
 * clipboard, Bluetooth or a web share page. Callers start it through the invoke overloads, which
 * pack the content and a source type into extras. A link matching the app scheme can instead carry
 * the target in its query, and then the share happens at once without the grid. onCreate reads
 * input in initExtra, then initView either shares directly or fills the grid; onItemClick maps the
 * tapped label to a target constant and routes by source type to a method that fills a static URL
 * template, calls the agent, records the choice in preferences and logs an analytics event. The
 * static helpers liveShare, snapShare and loginShare let other screens share without opening this
 * page.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.share.model.CommonShare;
import com.belvilor.android.vertical_streetdance.share.tencent.TencentAgent;
import com.belvilor.android.vertical_streetdance.ui.adapters.AppsAdapter;
import com.belvilor.android.vertical_streetdance.ui.widget.AttentionPlDialog;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;
import com.belvilor.android.vertical_streetdance.wxapi.WXAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Host used as the base of every share template below when the flag_base_share_url preference
	 * has no value.
	 */
	private static final String BASE_SHARE_URL = WaquAPI.getInstance().getHost();

	/**
	 * The templates are static, so they are built once when the class loads; a later change to the
	 * flag_base_share_url preference only takes effect in a new process. The two slots take the
	 * video wid and the target constant, so wid abc with target 1 gives wid=abc&appfrom=1.
	 */
	private static String shareVideoUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL)
			+ "godcut/share/video.html?source=mobileclient&appname="
			+ Config.CLIENT_TAG
			+ "&wid=%s&appfrom=%s&platform=" + Config.PLATFORM;

	/**
	 * Thumbnail base for videos. The wid is appended directly rather than formatted in, and the
	 * result is used for QQ, QZone and the web share links.
	 */
	private static final String shareVideoImgUrl = WaquAPI.getInstance().getPicStatHost() + "is/img/";

	/**
	 * Three slots: playlist id, the target constant placed after platform and client tag inside
	 * appfrom, and a type word. Every caller passes playlist, so id 42 with target 0 gives
	 * qdid=42&appfrom=<platform>-<tag>-0&type=playlist.
	 */
	private static String sharePlaylistUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL)
			+ "godcut/share/qudan.html?source=mobileclient&qdid=%s"
			+ "&appfrom=" + Config.PLATFORM + "-" + Config.CLIENT_TAG + "-%s&type=%s&platform=" + Config.PLATFORM;

	/**
	 * Slots are filled with topic cid, topic name and target in that order by continueShareTopic;
	 * the name is inserted as given.
	 */
	private static String shareTopicUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL)
			+ "godcut/share/topic.html?source=mobileclient&cid=%s&cidName=%s&appfrom=" + Config.PLATFORM + "-" + Config.CLIENT_TAG + "-%s&platform=" + Config.PLATFORM;

	/**
	 * Slots are the live lsid, uid and target; used by both continueLiveShare and the static
	 * liveShare.
	 */
	private static String shareLiveUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL)
			+ "share/live.html?lsid=%s&uid=%s&source=mobileclient&appfrom=" + Config.PLATFORM + "-" + Config.CLIENT_TAG + "-%s&platform=" + Config.PLATFORM;

	/**
	 * Slots are the snap qudianId, uid and target; shared by shareBySnap and snapShare.
	 */
	private static String shareSnapUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL)
			+ "godcut/share/play.html?wid=%s&uid=%s&source=mobileclient&appfrom=" + Config.PLATFORM + "-" + Config.CLIENT_TAG + "-%s&platform=" + Config.PLATFORM;
	
	/**
	 * The only slot is the tag text itself; no target number is added to this link.
	 */
	private static String shareSnapTagUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL)
			+ "godcut/share/tag.html?tag=%s";
	
	/**
	 * Slots are the article id and the target constant.
	 */
	private static String shareArticleUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL)
			+ "static/godcut/article.html?article_id=%s&source=mobileclient&appName=" + Config.CLIENT_TAG + "&appfrom=" + Config.PLATFORM + "-" + Config.CLIENT_TAG + "-%s&platform=" + Config.PLATFORM;

	/**
	 * Default picture for content without an image. It has no format slot, so the String.format
	 * calls that pass Config.CLIENT_TAG return it unchanged.
	 */
	private static final String IMAGE_URL = WaquAPI.getInstance().getStaticHost() + "icon/20160518.jpg";

	/**
	 * One slot for appfrom. continueShare and loginShare fill it with the target constant, while
	 * the copy-link case fills it with Config.CLIENT_TAG.
	 */
	private static final String SHARE_APP_URL = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL)
			+ "godcut/share/app.html?source=mobileclient&appname=" + Config.CLIENT_TAG +"&appfrom=%s"+ "&platform=" + Config.PLATFORM;
	
	/**
	 * 设置横竖屏
	 */
	private int mScreenMode = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Content models. initExtra fills at most one of them, chosen by mShareSourceType, and the
	 * matching share method returns quietly when its model is null.
	 */
	private Video mVideo;
	private PlayList mPlayList;
	private Topic mTopic;
	public LinearLayout mShareLayout;
	/**
	 * Refer tag passed into every analytics event. The non-scheme path overwrites it with the
	 * extra, which is null when absent, so events then log refer:null.
	 */
	private String mRefer = "";
	/**
	 * Only read as the tid field of the video analytics event.
	 */
	private String mChannelWid = "";
	/**
	 * Decides which content is shared; both the field and the extra lookup default to
	 * SHARE_APP_TYPE.
	 */
	private int mShareSourceType;
	/**
	 * Source types. onItemClick routes 1, 2, 3, 4, 6, 10, 11 and 12 to their own methods and sends
	 * every other value, 5 included, to the app share. 7, 8 and 9 are only written to preferences,
	 * by loginShare, liveShare and continueCommonShare.
	 */
	public static final int SHARE_APP_TYPE = 0;
	public static final int SHARE_VIDEO_TYPE = 1;
	public static final int SHARE_PLAYLIST_TYPE = 2;
	public static final int SHARE_COMMON_TYPE = 3;
	public static final int SHARE_TOPIC_TYPE = 4;
	public static final int SHARE_ALBUM_TYPE = 5;
	public static final int SHARE_LIVE_TYPE = 6;
	public static final int SHARE_LOGIN_TYPE = 7;
	public static final int SHARE_START_LIVE_TYPE = 8;
	public static final int SHARE_COMMON_CALLBACK_TYPE = 9;
	public static final int SHARE_COMMON_SNAP_TYPE = 10;
	public static final int SHARE_COMMON_SNAP_TAG_TYPE = 11;
	public static final int SHARE_ARTICLE_TYPE = 12;
	private CommonShare mCommonShare;
	private Live mLive;
	private Snap mSnap;
	private String mSnapTag;
	private AttentionPlDialog mAttentionDialog;
	/**
	 * Playlist offered by showAttentionPlDialog; getTipPlaylist seeds it from mPlayList and may
	 * replace it with a server recommendation.
	 */
	private PlayList mTipPlayList;
	private Article mArticle;

	/**
	 * Share targets. The chosen value is stored by saveShareType, sent in analytics and
	 * substituted into appfrom in the share URLs, so renumbering changes all three. The value 5 is
	 * unassigned and Bluetooth sits at 7 out of order.
	 */
	public static final int SHARE_TYPE_WX = 0;
	public static final int SHARE_TYPE_WX_FRIEND = 1;
	public static final int SHARE_TYPE_QQ = 2;
	public static final int SHARE_TYPE_SINA_WEIBO = 3;
	public static final int SHARE_TYPE_QZONE = 4;
	public static final int SHARE_TYPE_TENCENT_WEIBO = 6;
	public static final int SHARE_TYPE_TIEBA = 8;
	public static final int SHARE_TYPE_DOUBAN = 9;
	public static final int SHARE_TYPE_BLUTOOTH = 7;
	public static final int SHARE_TYPE_COPY_URL = 10;

	/**
	 * Grid and adapter are created only in the grid branch of initView; they stay null when a
	 * scheme link triggered the share.
	 */
	public GridView mShareGridView;
	public AppsAdapter mAdapter;

	/**
	 * Every invoke overload puts its content under a fixed extra key, adds refer and usually
	 * share_type, and starts the page for a result with request code 147 and a hold exit
	 * animation. A context that is not an Activity gets nothing started. This overload sets no
	 * share_type, so initExtra falls back to the app share.
	 */
	public static void invoke(Context context, String refer) {
		Intent intent = new Intent(context, 
				ShareActivity.class);
		intent.putExtra("refer", refer);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}

	/**
	 * The topic extra is only read when shareType is SHARE_TOPIC_TYPE; any other value leaves
	 * mTopic null.
	 */
	public static void invoke(Context context, Topic topic, String refer, int shareType) {
		Intent intent = new Intent(context,
				ShareActivity.class);
		intent.putExtra("topic", topic);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareType);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}

	/**
	 * The video extra is read only when shareType is SHARE_VIDEO_TYPE; channelWid later appears as
	 * the tid field of the video analytics event.
	 */
	public static void invoke(Context context, Video video, String refer, String channelWid, int shareType) {
		Intent intent = new Intent(context, 
				ShareActivity.class);
		intent.putExtra("video", video);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareType);
		intent.putExtra("channelWid", channelWid);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}

	/**
	 * The playlist extra is read only when shareType is SHARE_PLAYLIST_TYPE; channelWid is stored
	 * but not used by the playlist path.
	 */
	public static void invoke(Context context, PlayList playList, String refer, String channelWid, int shareType) {
		Intent intent = new Intent(context, 
				ShareActivity.class);
		intent.putExtra("playlist", playList);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareType);
		intent.putExtra("channelWid", channelWid);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}

	/**
	 * The CommonShare extra is read only when shareType is SHARE_COMMON_TYPE, and commonShareUrl
	 * then requires its shareUrl to be non-empty.
	 */
	public static void invoke(Context context, CommonShare commonShare, String refer, int shareType) {
		Intent intent = new Intent(context,
				ShareActivity.class);
		intent.putExtra("common_share", commonShare);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareType);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}
	
	/**
	 * The live extra is read only when shareType is SHARE_LIVE_TYPE.
	 */
	public static void invoke(Context context, Live live, String refer, String channelWid, int shareType) {
		Intent intent = new Intent(context, 
				ShareActivity.class);
		intent.putExtra("live", live);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareType);
		intent.putExtra("channelWid", channelWid);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}
	
	/**
	 * Same as the other video overload plus screen_mode. initView changes the requested
	 * orientation only when this value is 0; the default ORIENTATION_PORTRAIT is not 0, so calls
	 * without it skip that step.
	 */
	public static void invoke(Context context, Video video, String refer, String channelWid, int shareType,int screenMode) {
		Intent intent = new Intent(context,
				ShareActivity.class);
		intent.putExtra("video", video);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareType);
		intent.putExtra("channelWid", channelWid);
		intent.putExtra("screen_mode", screenMode);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}
	
	/**
	 * The snap extra is read only when shareType is SHARE_COMMON_SNAP_TYPE.
	 */
	public static void invoke(Context context, Snap snap, String refer, int shareType) {
		Intent intent = new Intent(context,
				ShareActivity.class);
		intent.putExtra("snap", snap);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareType);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}
	
	/**
	 * String overload keyed snapTag. A bare null second argument matches the Topic, CommonShare,
	 * Snap and Article overloads too and will not compile without a cast.
	 */
	public static void invoke(Context context, String snapTag, String refer, int shareType) {
		Intent intent = new Intent(context,
				ShareActivity.class);
		intent.putExtra("snapTag", snapTag);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareType);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}
	
	/**
	 * The article travels under extra_article and is read only for SHARE_ARTICLE_TYPE.
	 */
	public static void invoke(Context context, Article article, String refer, int shareType) {
		Intent intent = new Intent(context,
				ShareActivity.class);
		intent.putExtra("extra_article", article);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareType);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The page reports its own page-start event in onResume.
		enableAnalytics(false);

		setContentView(R.layout.layer_blutooth_share);
		// initExtra must run first: loadShareIcon reads mCommonShare, and initView reads
		// mShareSourceType and schemeShareType, all set there.
		initExtra();
		loadShareIcon();
		initView();
	}

	/**
	 * Starts loading the common share icon early so that continueCommonShare's cache lookup for
	 * the WX targets may find it; on a miss those targets fall back to the app icon.
	 */
	private void loadShareIcon() {
		if (mCommonShare != null) {
			if (StringUtil.isNotNull(mCommonShare.shareIcon)) {
				ImageLoaderUtil.preLoadImage(mCommonShare.shareIcon, null);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the fixed page id from getRefer together with the caller's refer.
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mRefer);
	}

	/**
	 * Target chosen by the last onItemClick; onActivityResult reads it to hand results to
	 * TencentAgent or SinaAuth. The scheme path never assigns it, so it stays -1 there.
	 */
	private int shareType = -1;
	/**
	 * Target parsed from a scheme link's type parameter; -1 means no link target, which makes
	 * initView show the grid.
	 */
	private int schemeShareType = -1;
	private void initExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			// A data URI means the page was opened from a link; the extras are then ignored
			// entirely.
			Uri data = intent.getData();
			if (data != null) {
				String scheme = data.getScheme();
				String host = data.getHost();
				// This local shadows the shareType field, so the field is untouched here.
				String shareType = data.getQueryParameter("type");
				// Only links whose scheme equals the scheme_name string are acted on; any other
				// URI keeps the app source type and no target, so the grid is shown.
				if (StringUtil.isNotNull(getString(R.string.scheme_name)) && getString(R.string.scheme_name).equals(scheme)) {
					if (!StringUtil.isNull(shareType)) {
						// A non-numeric type parameter makes Integer.valueOf throw
						// NumberFormatException out of onCreate.
						schemeShareType = Integer.valueOf(shareType);
					}
					// Host share.url builds a CommonShare from the url, icon, title, desc and
					// callback parameters. Any other host keeps the default app source type, so a
					// link with a type and an unknown host still shares the app.
					if ("share.url".equals(host)) {
						mShareSourceType = SHARE_COMMON_TYPE;
						mCommonShare = new CommonShare();
						mCommonShare.shareUrl = data.getQueryParameter("url");
						mCommonShare.shareIcon = data.getQueryParameter("icon");
						mCommonShare.shareTitle = data.getQueryParameter("title");
						mCommonShare.shareDesc = data.getQueryParameter("desc");
						mCommonShare.shareCallback = data.getQueryParameter("callback");
					} else if ("share.app".equals(host)) {
						mShareSourceType = SHARE_APP_TYPE;
					}
				}
			} else  {
				mRefer = intent.getStringExtra("refer");
				mChannelWid = intent.getStringExtra("channelWid");
				// Defaults: app share when share_type is absent, portrait when screen_mode is
				// absent.
				mShareSourceType = intent.getIntExtra("share_type", SHARE_APP_TYPE);
				mScreenMode = intent.getIntExtra("screen_mode", Configuration.ORIENTATION_PORTRAIT);
				// Only the extra that matches the source type is read. A mismatched pair leaves
				// the model null, and the share method then returns without doing anything.
				if (mShareSourceType == SHARE_VIDEO_TYPE) {
					mVideo = (Video) intent.getSerializableExtra("video");
				} else if (mShareSourceType == SHARE_PLAYLIST_TYPE) {
					mPlayList = (PlayList) intent.getSerializableExtra("playlist");
				} else if (mShareSourceType == SHARE_TOPIC_TYPE) {
					mTopic = (Topic)intent.getSerializableExtra("topic");
				} else if (mShareSourceType == SHARE_LIVE_TYPE) {
					mLive = (Live)intent.getSerializableExtra("live");
				} else if (mShareSourceType == SHARE_COMMON_TYPE){
					mCommonShare = (CommonShare) intent.getSerializableExtra("common_share");
				} else if (mShareSourceType == SHARE_COMMON_SNAP_TYPE) {
					mSnap = (Snap) intent.getSerializableExtra("snap");
				} else if (mShareSourceType == SHARE_COMMON_SNAP_TAG_TYPE) {
					mSnapTag = intent.getStringExtra("snapTag");
				} else if (mShareSourceType == SHARE_ARTICLE_TYPE) {
					mArticle = (Article)intent.getSerializableExtra("extra_article");
				}
			}
		}
	}

	private void initView() {
		// Link path: share straight away with no grid, then finish unless the target is Sina,
		// whose page is left open. closePage finishes at once here because mShareLayout is still
		// null; isFinishing covers commonShareUrl having already closed the page.
		if (schemeShareType != -1) {
			if (mShareSourceType == SHARE_COMMON_TYPE) {
				commonShareUrl(schemeShareType);
			} else if (mShareSourceType == SHARE_APP_TYPE) {
				shareAppBy(schemeShareType);
			}
			if (schemeShareType != SHARE_TYPE_SINA_WEIBO && !isFinishing()) {
				closePage(false);
			}
		} else {
			// Runs only when screen_mode was passed as 0. It reads the per-user auto-rotate
			// preference, which defaults to true; a session error is logged and the lookup
			// proceeds with a null user.
			if (mScreenMode == 0) {
				UserInfo user = null;
				try {
					user = Session.getInstance().getUserInfo();
				} catch (IllegalUserException e) {
					LogUtil.e(e);
				}
				boolean isAutoRotate = PrefsUtil.getProfileBooleanPrefs(user, "flag_pre_auto_rotate", true);
				//设置方向可以旋转
				if (isAutoRotate) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}

			mShareLayout = (LinearLayout) findViewById(R.id.layout_share_grid);
			mShareGridView = (GridView) findViewById(R.id.gv_share_view);

			mAdapter = new AppsAdapter(this);
			mShareGridView.setAdapter(mAdapter);

			// getApps always adds at least the copy-link entry, so the list is never empty here.
			List<AppInfo> list = getApps();

			if (!CommonUtil.isEmpty(list)) {
				mAdapter.setList(list);
				mAdapter.notifyDataSetChanged();
			}

			// Listeners are attached only after the adapter holds its list, because onItemClick
			// indexes into that list.
			registListener();

			// Posted so the slide-in starts on a later pass of the UI loop, once the layout has
			// been attached.
			mShareLayout.post(new Runnable() {
				@Override
				public void run() {
					mShareLayout.startAnimation(AnimationUtils.loadAnimation(ShareActivity.this,
							R.anim.slide_in_bottom));
				}
			});
		}
	}

	/**
	 * Tapping the content area outside the grid dismisses the page without sharing.
	 */
	private void registListener() {
		mShareGridView.setOnItemClickListener(this);

		findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				closePage(false);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Reset so that a label no branch matches leaves -1. Most share methods then match no
		// switch case but still record and log -1.
		shareType = -1;
		// The target is chosen by the entry's label text, so these literals must match the ones
		// added in getApps exactly.
		String tag = mAdapter.getList().get(position).label;
		if (tag.equals("微信好友")) {
			shareType = SHARE_TYPE_WX;
		} else if (tag.equals("微信朋友圈")) {
			shareType = SHARE_TYPE_WX_FRIEND;
		} else if (tag.equals("QQ")) {
			shareType = SHARE_TYPE_QQ;
		} else if (tag.equals("新浪微博")) {
			shareType = SHARE_TYPE_SINA_WEIBO;
		} else if (tag.equals("QQ空间")) {
			shareType = SHARE_TYPE_QZONE;
		} else if (tag.equals("腾讯微博")) {
			shareType = SHARE_TYPE_TENCENT_WEIBO;
		} else if (tag.equals("百度贴吧")) {
			shareType = SHARE_TYPE_TIEBA;
		} else if (tag.equals("豆瓣")) {
			shareType = SHARE_TYPE_DOUBAN;
		} else if (tag.equals("蓝牙邀请")) {
			shareType = SHARE_TYPE_BLUTOOTH;
		} else if (tag.equals("复制链接")) {
			shareType = SHARE_TYPE_COPY_URL;
		}

		// Source types without a branch of their own fall through to the app share.
		if (mShareSourceType == SHARE_VIDEO_TYPE) {
			shareVideoBy(shareType);
		} else if (mShareSourceType == SHARE_PLAYLIST_TYPE) {
			sharePlaylist(shareType);
		} else if (mShareSourceType == SHARE_COMMON_TYPE) {
			commonShareUrl(shareType);
		} else if (mShareSourceType == SHARE_TOPIC_TYPE) {
			shareByTopic(shareType);
		} else if (mShareSourceType == SHARE_LIVE_TYPE) {
			shareByLive(shareType);
		} else if (mShareSourceType == SHARE_COMMON_SNAP_TYPE) {
			shareBySnap(shareType);
		} else if (mShareSourceType == SHARE_COMMON_SNAP_TAG_TYPE) {
			shareBySnapTag(shareType);
		} else if (mShareSourceType == SHARE_ARTICLE_TYPE) {
			shareByArticle(shareType);
		} else {
			shareAppBy(shareType);
		}

		// QQ, QZone and Sina keep the page open so their agents can return through
		// onActivityResult; every other target closes the page now.
		if (shareType != SHARE_TYPE_SINA_WEIBO
				&& shareType != SHARE_TYPE_QQ
				&& shareType != SHARE_TYPE_QZONE) {
			closePage(true);
		}
	}

	/**
	 * Offline shows a toast and keeps the page; nothing is recorded in that case.
	 */
	private void shareAppBy(int shareType) {
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
		} else {
			continueShare(shareType);
		}
	}

	private void continueShare(int shareType) {
		String shareTitle = getString(R.string.share_title);
		String shareContent = getString(R.string.share_content);
		// Since IMAGE_URL has no slot, imgUrl equals IMAGE_URL.
		String imgUrl = String.format(IMAGE_URL, Config.CLIENT_TAG);
		// appfrom is the target number, e.g. QQ (2) gives appfrom=2.
		String shareUrl = String.format(SHARE_APP_URL, shareType);

		switch (shareType) {
			case SHARE_TYPE_WX:
				// WX receives a decoded bitmap of the bundled app icon rather than a URL; the last
				// argument is the only difference between the WX and WX_FRIEND calls.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				WXAgent.sendMsgToWx(shareTitle, bitmap, shareContent, shareUrl, false);
				break;
			case SHARE_TYPE_WX_FRIEND:
				Bitmap friendBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				WXAgent.sendMsgToWx(shareTitle, friendBitmap, shareContent, shareUrl, true);
				break;
			case SHARE_TYPE_SINA_WEIBO:
				// Sina gets a single text: the content followed directly by the link.
				SinaAuth.getInstance().sendMsgToSinaWeibo(this, shareContent + shareUrl);
				break;
			case SHARE_TYPE_QQ:
				TencentAgent.getInstance().sendMsgToQQ(this, shareTitle, shareContent, imgUrl, shareUrl);
				break;
			case SHARE_TYPE_QZONE:
				TencentAgent.getInstance().sendMsgToQZone(this, shareTitle, shareContent, imgUrl, shareUrl);
				break;
			case SHARE_TYPE_BLUTOOTH:
				// checkBlutoothStatus already shows its own toast when no adapter exists, and this
				// branch then adds a second toast.
				if (checkBlutoothStatus()) {
					bluetoothInvite();
					Analytics.getInstance().event("bsc");
				} else {
					CommonUtil.showToast(this, "不支持蓝牙", Toast.LENGTH_SHORT);
				}
				break;
			case SHARE_TYPE_COPY_URL:
				ShortcutsUtil.copy2Clipboard(String.format(SHARE_APP_URL, Config.CLIENT_TAG));
				break;
		}

		// Recorded for every target that reaches this point, including -1 and targets without a
		// case.
		saveShareType(SHARE_APP_TYPE, shareType);
		Analytics.getInstance().event("sva", "refer:" + mRefer, "target:"+ shareType);
	}

	/**
	 * 检测手机是否支持蓝牙
	 * @return boolean
	 */
	public boolean checkBlutoothStatus(){
		// Support here means only that a default adapter exists; whether the radio is on is not
		// checked.
		boolean isSupport = false;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter == null){
			Toast.makeText(this, R.string.blutooth_not_support, Toast.LENGTH_SHORT).show();
		} else{
			isSupport = true;
		}
		return isSupport;
	}

	/**
	 * Offers the app's own installed package file. It builds an ACTION_SEND for that path, lists
	 * the matching activities and targets the first one whose package name contains bluetooth. If
	 * none matches, nothing is started and no message is shown. Lookup failures are logged and
	 * swallowed. The result comes back with request code 10002, where onActivityResult matches
	 * neither branch because the target is Bluetooth.
	 */
	private void bluetoothInvite() {
		try {
			PackageManager packageManager = getPackageManager();
			String path = packageManager.getPackageInfo(getPackageName(), 0).applicationInfo.sourceDir;
			Intent sendIntent = new Intent();
			sendIntent.setAction("android.intent.action.SEND");
			sendIntent.setType("*/*");
			sendIntent.putExtra("android.intent.extra.STREAM",
					Uri.fromFile(new File(path)));

			List<ResolveInfo> list = packageManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

			ApplicationInfo bluetoothAppInfo = null;
			ResolveInfo bluetoothResolve = null;
			for (ResolveInfo resolve : list) {

				if (resolve.activityInfo.packageName.contains("bluetooth")) {
					// The returned info only marks that a match was found; the activity name comes
					// from bluetoothResolve.
					bluetoothAppInfo = getPackageManager().getApplicationInfo(resolve.activityInfo.packageName, PackageManager.GET_META_DATA);
					bluetoothResolve = resolve;
					break;
				}
			}

			if (bluetoothAppInfo != null) {
				sendIntent.setClassName(bluetoothResolve.activityInfo.packageName, bluetoothResolve
						.activityInfo.name);
				startActivityForResult(sendIntent, 10002);
			}

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public String getRefer() {
		// Fixed page identifier used in the onResume analytics event.
		return "psaaa";
	}

	/**
	 * An entry is added only when the matching SDK key string resource is non-empty: both WX
	 * entries share one key, and QQ and QZone share another. Bluetooth is offered only for app
	 * shares, and copy link is always last. With all three keys set and a video source the grid
	 * holds six entries; the app source adds a seventh.
	 */
	public List<AppInfo> getApps() {

		List<AppInfo> list = new ArrayList<AppInfo>(6);

		if (!StringUtil.isNull(Application.getInstance().getString(R.string.weixin_appid))) {
			list.add(new AppInfo(getResources().getDrawable(R.drawable.ic_share_wechat), "微信好友"));
			list.add(new AppInfo(getResources().getDrawable(R.drawable.ic_share_wechat_pq_select), "微信朋友圈"));
		}

		if (!StringUtil.isNull(Application.getInstance().getString(R.string.sina_wb_appkey))) {
			list.add(new AppInfo(getResources().getDrawable(R.drawable.ic_share_weibo), "新浪微博"));
		}

		if (!StringUtil.isNull(Application.getInstance().getString(R.string.tencent_hl_appid))) {
			list.add(new AppInfo(getResources().getDrawable(R.drawable.ic_share_qq), "QQ"));
			list.add(new AppInfo(getResources().getDrawable(R.drawable.ic_share_qzone), "QQ空间"));
		}

		if (mShareSourceType == SHARE_APP_TYPE) {
			list.add(new AppInfo(getResources().getDrawable(R.drawable.ic_login_bluetooth), "蓝牙邀请"));
		}

		list.add(new AppInfo(getResources().getDrawable(R.drawable.ic_share_copy), "复制链接"));

		return list;
	}

	/**
	 * Closes without sharing when the CommonShare or its url is missing, or when the target is
	 * above QZone and not copy link. Because && binds tighter than ||, target 8 closes while -1
	 * passes on to continueCommonShare. Offline only shows a toast.
	 */
	private void commonShareUrl(int shareType) {//url类型分享
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
		} else if (mCommonShare == null || StringUtil.isNull(mCommonShare.shareUrl) || shareType > SHARE_TYPE_QZONE && shareType != SHARE_TYPE_COPY_URL) {
			closePage(false);
		} else {
			continueCommonShare(shareType);
		}
	}

	private void continueCommonShare(int shareType) {

		String shareTitle;
		// Title, description and icon each fall back to a default when empty; the icon falls back
		// to IMAGE_URL.
		if (StringUtil.isNotNull(mCommonShare.shareTitle)) {
			shareTitle = mCommonShare.shareTitle;
		} else {
			shareTitle = getString(R.string.share_title);
		}

		String shareContent;
		if (StringUtil.isNotNull(mCommonShare.shareDesc)) {
			shareContent = mCommonShare.shareDesc;
		} else {
			shareContent = getString(R.string.share_content);
		}

		String shareIcon;
		if (StringUtil.isNotNull(mCommonShare.shareIcon)) {
			shareIcon = mCommonShare.shareIcon;
		} else {
			shareIcon = IMAGE_URL;
		}

		switch (shareType) {
			case SHARE_TYPE_WX:
			case SHARE_TYPE_WX_FRIEND:
				// WX needs a bitmap, so only an icon that is already cached is used; a miss sends
				// the app icon instead.
				Bitmap bitmap = ImageLoaderUtil.getBitmapFromCache(shareIcon);
				LogUtil.d("--------img url = " + shareIcon + ", imgExists in disk = " + (bitmap != null));
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				}
				WXAgent.sendMsgToWx(shareTitle, bitmap, shareContent, mCommonShare.shareUrl, shareType == SHARE_TYPE_WX_FRIEND);
				break;
			case SHARE_TYPE_SINA_WEIBO:
				SinaAuth.getInstance().sendMsgToSinaWeibo(this, shareContent + mCommonShare.shareUrl);
				break;
			case SHARE_TYPE_QQ:
				TencentAgent.getInstance().sendMsgToQQ(this, shareTitle, shareContent, shareIcon, mCommonShare.shareUrl);
				break;
			case SHARE_TYPE_QZONE:
				TencentAgent.getInstance().sendMsgToQZone(this, shareTitle, shareContent, shareIcon, mCommonShare.shareUrl);
				break;
			case SHARE_TYPE_COPY_URL:
				ShortcutsUtil.copy2Clipboard(mCommonShare.shareUrl);
				break;
		}

		// A non-empty callback records SHARE_COMMON_CALLBACK_TYPE in place of SHARE_COMMON_TYPE.
		if (StringUtil.isNotNull(mCommonShare.shareCallback)) {
			saveShareType(SHARE_COMMON_CALLBACK_TYPE, shareType);
		} else {
			saveShareType(SHARE_COMMON_TYPE, shareType);
		}
		Analytics.getInstance().event("svurl", "refer:" + mRefer, "target:" + shareType);
	}

	private void shareByTopic(int shareType) {
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
		} else {
			// A null topic returns without closing; onItemClick still closes the page for targets
			// outside QQ, QZone and Sina.
			if (mTopic == null) {
				return;
			}

			// Targets above QZone other than copy link close the page unshared, so Tieba and
			// Douban are never used for topics.
			if (shareType > SHARE_TYPE_QZONE && shareType != SHARE_TYPE_COPY_URL) {
				closePage(false);
			} else {
				continueShareTopic(shareType);
			}
		}
	}

	private void continueShareTopic(int shareType) {
		// The title embeds the topic name, while the content text is fixed.
		String shareTitle = "这里有好多" + mTopic.name + "视频，赶紧来看吧！";
		String shareContent = "撩妹纸，笑逗逼，涨姿势，你看主播你随意，你是主播你做主！";
		// The image comes from WaquAPI's TOPIC_IMG_URL template filled with the cid; WX looks it
		// up in the cache, and QQ and QZone send it as a URL.
		String imgUrl = String.format(WaquAPI.getInstance().TOPIC_IMG_URL, mTopic.cid);
		String shareUrl = String.format(shareTopicUrl, mTopic.cid, mTopic.name, shareType);

		switch (shareType) {
			case SHARE_TYPE_WX:
			case SHARE_TYPE_WX_FRIEND:
				Bitmap bitmap = ImageLoaderUtil.getBitmapFromCache(imgUrl);
				LogUtil.d("--------img url = " + imgUrl + ", imgExists in disk = " + (bitmap != null));
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				}
				WXAgent.sendMsgToWx(shareTitle, bitmap, shareContent, shareUrl, shareType == SHARE_TYPE_WX_FRIEND);
				break;
			case SHARE_TYPE_SINA_WEIBO:
				SinaAuth.getInstance().sendMsgToSinaWeibo(this, shareContent + shareUrl);
				break;
			case SHARE_TYPE_QQ:
				TencentAgent.getInstance().sendMsgToQQ(this, shareTitle, shareContent, imgUrl, shareUrl);
				break;
			case SHARE_TYPE_QZONE:
				TencentAgent.getInstance().sendMsgToQZone(this, shareTitle, shareContent, imgUrl, shareUrl);
				break;
			case SHARE_TYPE_COPY_URL:
				ShortcutsUtil.copy2Clipboard(shareUrl);
				break;
		}

		saveShareType(SHARE_TOPIC_TYPE, shareType);
		Analytics.getInstance().event("svt", "tid:" + mTopic.cid, "refer:" + mRefer,  "target:" + shareType);
	}

	private void shareVideoBy(int shareType) {
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
		} else {
			// Unlike the topic and common paths, no target range check applies, so every case in
			// continueShareVideo can run.
			if (mVideo == null) {
				return;
			}

			continueShareVideo(shareType);
		}
	}

	private void continueShareVideo(int shareType) {
		String shareTitle;
		if (StringUtil.isNotNull(mVideo.title)) {
			shareTitle = mVideo.title;
		} else {
			shareTitle = getString(R.string.share_title);
		}

		String shareSummary = getString(R.string.share_content);
		// For example, wid abc with target 9 gives wid=abc&appfrom=9.
		String shareUrl = String.format(shareVideoUrl, mVideo.wid, shareType);
		String img = shareVideoImgUrl + mVideo.wid;

		switch (shareType) {
			case SHARE_TYPE_WX:
			case SHARE_TYPE_WX_FRIEND:
				// WX looks up mVideo.imgUrl in the cache, while QQ and QZone send shareVideoImgUrl
				// plus wid instead.
				Bitmap bitmap = ImageLoaderUtil.getBitmapFromCache(mVideo.imgUrl);
				LogUtil.d("--------img url = " + mVideo.imgUrl + ", imgExists in cache = " + (bitmap != null));
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				}
				WXAgent.sendMsgToWx(shareTitle, bitmap, shareSummary, shareUrl, shareType == SHARE_TYPE_WX_FRIEND);
				break;
			case SHARE_TYPE_SINA_WEIBO:
				// The Sina text is the title, not the summary, followed by the link.
				SinaAuth.getInstance().sendMsgToSinaWeibo(this, shareTitle + shareUrl);
				break;
			case SHARE_TYPE_QQ:
				TencentAgent.getInstance().sendMsgToQQ(this, shareTitle, shareSummary, img, shareUrl);
				break;
			case SHARE_TYPE_QZONE:
				TencentAgent.getInstance().sendMsgToQZone(this, shareTitle, shareSummary, img, shareUrl);
				break;
			case SHARE_TYPE_TIEBA:
				// Tieba and Douban open a web page whose address getVideoShareUrl builds; Tieba
				// uses TieBaWebviewActivity and Douban uses CommonWebviewActivity.
				Message message = new Message();
				message.title = "百度贴吧";
				message.url = getVideoShareUrl(mVideo, shareType, "tieba");
				TieBaWebviewActivity.invoke(this,  message);
				break;
			case SHARE_TYPE_DOUBAN:
				Message doubanMessage = new Message();
				doubanMessage.title = "豆瓣";
				doubanMessage.url = getVideoShareUrl(mVideo, shareType, "douban");
				CommonWebviewActivity.invoke(this, doubanMessage);
				break;
			case SHARE_TYPE_COPY_URL:
				ShortcutsUtil.copy2Clipboard(shareUrl);
				break;
		}

		saveShareType(SHARE_VIDEO_TYPE, shareType);
		// mChannelWid is logged as tid here.
		Analytics.getInstance().event("sv", "wid:" + mVideo.wid, "tid:" + mChannelWid, "refer:" + mRefer, "target:" + shareType);
	}

	private void shareByArticle(int shareType) {

		// Guard and share are combined in one method: offline shows a toast, and a null article
		// returns without sharing.
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}

		if (mArticle == null) {
			return;
		}
		String shareTitle = mArticle.title;
		String shareSummary = getResources().getString(R.string.share_content);
		String shareImgUrl = mArticle.getFirstPic();
		String shareUrl = String.format(shareArticleUrl, mArticle.articleId, shareType);

		// An empty title falls back to share_title, and an empty first picture falls back to
		// IMAGE_URL, before any target uses them.
		if (StringUtil.isNull(shareTitle)) {
			shareTitle = getResources().getString(R.string.share_title);
		}
		if (StringUtil.isNull(shareImgUrl)) {
			shareImgUrl = IMAGE_URL;
		}

		switch (shareType) {
			case SHARE_TYPE_WX:
			case SHARE_TYPE_WX_FRIEND:
				Bitmap bitmap = ImageLoaderUtil.getBitmapFromCache(shareImgUrl);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				}
				WXAgent.sendMsgToWx(shareTitle, bitmap, shareSummary, shareUrl, shareType == SHARE_TYPE_WX_FRIEND);
				break;

			case SHARE_TYPE_SINA_WEIBO:
				SinaAuth.getInstance().sendMsgToSinaWeibo(this, shareTitle + shareUrl);
				break;
			case SHARE_TYPE_QQ:
				TencentAgent.getInstance().sendMsgToQQ(this, shareTitle, shareSummary, shareImgUrl, shareUrl);
				break;
			case SHARE_TYPE_QZONE:
				TencentAgent.getInstance().sendMsgToQZone(this, shareTitle, shareSummary, shareImgUrl, shareUrl);
				break;
			case SHARE_TYPE_TIEBA:
				Message commonWebMessage = new Message();
				commonWebMessage.title = "百度贴吧";
				// Unlike videos, articles pass their already-resolved title, summary, image and
				// link to getCommonShareUrl.
				commonWebMessage.url = getCommonShareUrl("tieba", shareTitle, shareSummary, shareImgUrl, shareUrl);
				TieBaWebviewActivity.invoke(this, commonWebMessage);
				break;

			case SHARE_TYPE_DOUBAN:
				Message doubanWebMessage = new Message();
				doubanWebMessage.title = "豆瓣";
				doubanWebMessage.url = getCommonShareUrl("douban", shareTitle, shareSummary, shareImgUrl, shareUrl);
				CommonWebviewActivity.invoke(this, doubanWebMessage);
				break;
			case SHARE_TYPE_COPY_URL:
				ShortcutsUtil.copy2Clipboard(shareUrl);
				break;
		}

		saveShareType(SHARE_ARTICLE_TYPE, shareType);
		Analytics.getInstance().event("sv", "type:article", "info:" + mArticle.articleId, "refer:" + mRefer, "target:" + shareType);
	}

	/**
	 * Builds the share-service query string. The video link, image, title and the share_content
	 * string are each encoded by getEncodeContent, the to parameter names the channel, and
	 * firstime appends the current time in milliseconds, so two calls never produce the same URL.
	 */
	private String getVideoShareUrl(Video video, int shareType, String channel) {

		String videoShareUrl = "http://s.share.baidu.com/?click=1&";
		videoShareUrl += "url=" + getEncodeContent(String.format(shareVideoUrl, video.wid, shareType));
		videoShareUrl += "&ie=utf-8&to=" + channel;
		videoShareUrl += "&type=text";
		videoShareUrl += "&pic=" + getEncodeContent(shareVideoImgUrl + video.wid);
		videoShareUrl += "&title=" + getEncodeContent(video.title);
		videoShareUrl += "&sign=on";
		videoShareUrl += "&desc=" + getEncodeContent(getString(R.string.share_content));
		videoShareUrl += "&comment=" + getEncodeContent(getString(R.string.share_content));
		videoShareUrl += "&apiType=0&buttonType=0";
		videoShareUrl += "&firstime=" + System.currentTimeMillis();

		LogUtil.d("douban ----> share url = " + videoShareUrl);

		return videoShareUrl;
	}

	/**
	 * Same query layout as getVideoShareUrl but with caller-supplied values; desc fills both the
	 * desc and comment parameters.
	 */
	private String getCommonShareUrl(String channel, String title, String desc, String imgUrl, String url) {
		String shareUrl = "http://s.share.baidu.com/?click=1&";
		shareUrl += "url=" + getEncodeContent(url);
		shareUrl += "&ie=utf-8&to=" + channel;
		shareUrl += "&type=text";
		shareUrl += "&pic=" + getEncodeContent(imgUrl);
		shareUrl += "&title=" + getEncodeContent(title);
		shareUrl += "&sign=on";
		shareUrl += "&desc=" + getEncodeContent(desc);
		shareUrl += "&comment=" + getEncodeContent(desc);
		shareUrl += "&apiType=0&buttonType=0";
		shareUrl += "&firstime=" + System.currentTimeMillis();

		LogUtil.d(channel + " ----> share url = " + shareUrl);

		return shareUrl;
	}

	/**
	 * Content for which StringUtil.isNull is true comes back unchanged, so a null becomes the text
	 * null once concatenated. Encoding is form encoding in UTF-8, so a space becomes +. The
	 * exception branch logs and returns an empty string.
	 */
	private static String getEncodeContent(String content) {
		if (StringUtil.isNull(content)) {
			return content;
		} else {
			try {
				return URLEncoder.encode(content, "utf-8");
			} catch (UnsupportedEncodingException e) {
				LogUtil.e(e);
				return "";
			}
		}
	}

	private void sharePlaylist(int shareType) {
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
		} else {
			if (mPlayList == null) {
				return;
			}

			continuePlaylistShare(shareType);
		}
	}

	private void continuePlaylistShare(int shareType) {
		// Image fallback chain: the playlist image, then the first video's imgUrl when the list is
		// non-empty, then IMAGE_URL.
		String playlistImg = mPlayList.image;
		if (StringUtil.isNull(playlistImg) && !CommonUtil.isEmpty(mPlayList.videos)) {
			playlistImg = mPlayList.videos.get(0).imgUrl;
		}
		if (StringUtil.isNull(playlistImg)) {
			playlistImg = String.format(IMAGE_URL, Config.CLIENT_TAG);
		}
		String shareTitle;
		if (StringUtil.isNotNull(mPlayList.name)) {
			shareTitle = mPlayList.name;
		} else {
			shareTitle = getString(R.string.share_title);
		}
		String shareSummary = getResources().getString(R.string.share_content);
		// Every branch formats sharePlaylistUrl afresh with the same id, target and playlist
		// arguments.
		switch (shareType) {
			case SHARE_TYPE_WX:
			case SHARE_TYPE_WX_FRIEND:
				Bitmap bitmap = ImageLoaderUtil.getBitmapFromCache(playlistImg);
				if (bitmap == null) {
					// A cache miss for playlists and lives falls back to ic_headline rather than
					// the app icon.
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_headline);
				}
				WXAgent.sendMsgToWx(shareTitle, bitmap, shareSummary,
						String.format(sharePlaylistUrl, mPlayList.id, shareType, "playlist"), shareType == SHARE_TYPE_WX_FRIEND);
				break;

			case SHARE_TYPE_SINA_WEIBO:
				SinaAuth.getInstance().sendMsgToSinaWeibo(this, shareTitle + String.format(sharePlaylistUrl, mPlayList.id, shareType, "playlist"));
				break;
			case SHARE_TYPE_QQ:
				TencentAgent.getInstance().sendMsgToQQ(this, shareTitle, shareSummary, playlistImg, String.format(sharePlaylistUrl, mPlayList.id, shareType, "playlist"));
				break;
			case SHARE_TYPE_QZONE:
				TencentAgent.getInstance().sendMsgToQZone(this, shareTitle, shareSummary, playlistImg, String.format(sharePlaylistUrl, mPlayList.id, shareType, "playlist"));
				break;
			case SHARE_TYPE_TIEBA:
				Message message = new Message();
				message.title = "百度贴吧";
				message.url = getPlaylistShareUrl(mPlayList, shareType, "tieba");
				TieBaWebviewActivity.invoke(this, message);
				break;
			case SHARE_TYPE_DOUBAN:
				Message doubanMessage = new Message();
				doubanMessage.title = "豆瓣";
				doubanMessage.url = getPlaylistShareUrl(mPlayList, shareType, "douban");
				CommonWebviewActivity.invoke(this, doubanMessage);
				break;
			case SHARE_TYPE_COPY_URL:
				ShortcutsUtil.copy2Clipboard(String.format(sharePlaylistUrl, mPlayList.id, shareType, "playlist"));
				break;
		}

		saveShareType(SHARE_PLAYLIST_TYPE, shareType);
		Analytics.getInstance().event("svqd", "qdid:" + mPlayList.id, "refer:" + mRefer,  "target:" + shareType);
	}

	private void shareByLive(int shareType) {
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
		} else {
			if (mLive == null) {
				return;
			}

			continueLiveShare(shareType);
		}
	}

	private void continueLiveShare(int shareType) {
		// An empty thumbnail falls back to IMAGE_URL.
		String liveImg = mLive.thumbnailUrl;
		if (StringUtil.isNull(liveImg)) {
			liveImg = String.format(IMAGE_URL, Config.CLIENT_TAG);
		}
		switch (shareType) {
			case SHARE_TYPE_WX:
			case SHARE_TYPE_WX_FRIEND:
				Bitmap bitmap = ImageLoaderUtil.getBitmapFromCache(liveImg);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_headline);
				}
				// For WX the title is the live name or a fixed invitation text and the description
				// is getLiveShareName; QQ and QZone swap the two.
				WXAgent.sendMsgToWx(StringUtil.isNull(mLive.name) ? "快来看我的直播吧！" : mLive.name, bitmap, getLiveShareName(mLive),
						String.format(shareLiveUrl, mLive.lsid, mLive.uid, shareType), shareType == SHARE_TYPE_WX_FRIEND);
				break;

			case SHARE_TYPE_SINA_WEIBO:
				SinaAuth.getInstance().sendMsgToSinaWeibo(this, getLiveShareName(mLive) + "  " + (StringUtil.isNull(mLive.name) ? "快来看我的直播吧！" : mLive.name) + String.format(shareLiveUrl, mLive.lsid, mLive.uid, shareType));
				break;
			case SHARE_TYPE_QQ:
				TencentAgent.getInstance().sendMsgToQQ(this, getLiveShareName(mLive), StringUtil.isNull(mLive.name) ? "快来看我的直播吧！" : mLive.name, liveImg,
						String.format(shareLiveUrl, mLive.lsid, mLive.uid, shareType));
				break;
			case SHARE_TYPE_QZONE:
				TencentAgent.getInstance().sendMsgToQZone(this, getLiveShareName(mLive), StringUtil.isNull(mLive.name) ? "快来看我的直播吧！" : mLive.name, liveImg,
						String.format(shareLiveUrl, mLive.lsid, mLive.uid, shareType));
				break;
			case SHARE_TYPE_COPY_URL:
				ShortcutsUtil.copy2Clipboard(String.format(shareLiveUrl, mLive.lsid, mLive.uid, shareType));
				break;
		}

		// The lsid of the last shared live is saved under flag_share_live_lsid before the generic
		// share record.
		PrefsUtil.saveCommonStringPrefs("flag_share_live_lsid", mLive.lsid);
		saveShareType(SHARE_LIVE_TYPE, shareType);
		Analytics.getInstance().event("svl", "lsid:" + mLive.lsid, "livestatus:" + mLive.liveStatus, "refer:" + mRefer,  "target:" + shareType);
	}

	/**
	 * Static variant for callers outside this page. It sends only for QQ, WX chat and Sina and
	 * uses thumbnailUrl without fallback for QQ. Any target, even one it did not send, is recorded
	 * as SHARE_START_LIVE_TYPE and logged; a null live does nothing.
	 */
	public static void liveShare(Live live, Activity activity, int shareType, String refer) {
		if (live != null) {
			if (shareType == SHARE_TYPE_QQ) {
				TencentAgent.getInstance().sendMsgToQQ(activity, getLiveShareName(live), StringUtil.isNull(live.name) ? "快来看我的直播吧！" : live.name, live.thumbnailUrl,
						String.format(shareLiveUrl, live.lsid, live.uid, shareType));
			} else if (shareType == SHARE_TYPE_WX){
				Bitmap bitmap = ImageLoaderUtil.getBitmapFromCache(live.thumbnailUrl);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon);
				}
				WXAgent.sendMsgToWx(getLiveShareName(live), bitmap, StringUtil.isNull(live.name) ? "快来看我的直播吧！" : live.name, String.format(shareLiveUrl, live.lsid, live.uid, shareType), false);
			} else if (shareType == SHARE_TYPE_SINA_WEIBO){
				SinaAuth.getInstance().sendMsgToSinaWeibo(activity,
						getLiveShareName(live) + "  "+(StringUtil.isNull(live.name) ? "快来看我的直播吧！" : live.name) + String.format(shareLiveUrl, live.lsid, live.uid, shareType));
			}
			saveShareType(SHARE_START_LIVE_TYPE, shareType);
			Analytics.getInstance().event("svl", "lsid:" + live.lsid, "livestatus:" + live.liveStatus, "refer:" + refer,  "target:" + shareType);

		}
	}
	
	/**
	 * Static snap share for QQ, WX chat, WX timeline, QZone and Sina. The title is a fixed phrase
	 * when Session.isCurrentUser matches snap.uid. Otherwise QQ and QZone insert snap.title into
	 * it, and WX and Sina insert the nickname. Nothing is saved to preferences, and a null snap
	 * does nothing.
	 */
	public static void snapShare(Snap snap, Activity activity, int shareType, String refer) {
		if (snap != null) {
			// A missing userInfo gives an empty nickname.
			String nickName = snap.userInfo == null ? "" : snap.userInfo.nickName;
			if (shareType == SHARE_TYPE_QQ) {
				TencentAgent.getInstance().sendMsgToQQ(activity, Session.getInstance().isCurrentUser(snap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" + snap.title + "的神剪辑", snap.title, snap.imgUrl,
						String.format(shareSnapUrl, snap.qudianId, snap.uid, shareType));
			} else if (shareType == SHARE_TYPE_WX){
				Bitmap bitmap = ImageLoaderUtil.getBitmapFromCache(snap.imgUrl);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon);
				}
				WXAgent.sendMsgToWx(Session.getInstance().isCurrentUser(snap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" + nickName + "的神剪辑", bitmap, snap.title,
						String.format(shareSnapUrl, snap.qudianId, snap.uid, shareType), false);
			} else if (shareType == SHARE_TYPE_WX_FRIEND){
				Bitmap bitmap = ImageLoaderUtil.getBitmapFromCache(snap.imgUrl);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon);
				}
				WXAgent.sendMsgToWx(Session.getInstance().isCurrentUser(snap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" + nickName + "的神剪辑", bitmap, snap.title,
						String.format(shareSnapUrl, snap.qudianId, snap.uid, shareType), true);
			} else if (shareType == SHARE_TYPE_QZONE) {
				TencentAgent.getInstance().sendMsgToQZone(activity, Session.getInstance().isCurrentUser(snap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" + snap.title + "的神剪辑", snap.title, snap.imgUrl,
						String.format(shareSnapUrl, snap.qudianId, snap.uid, shareType));
			} else if (shareType == SHARE_TYPE_SINA_WEIBO){
				SinaAuth.getInstance().sendMsgToSinaWeibo(activity,
						(Session.getInstance().isCurrentUser(snap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" + nickName + "的神剪辑") + snap.title  + String.format(shareSnapUrl, snap.qudianId, snap.uid, shareType));
			}
			// tid is logged as null when the snap has no topic.
			Analytics.getInstance().event("svi", "iid:" + snap.qudianId, "tid:" + (snap.getTopic() == null?null:snap.getTopic().cid), "refer:" + refer,  "target:" + shareType);
		}
	}
	
	private void shareBySnap(int shareType) {
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
		} else {
			// Instance variant using the inherited mContext for the agents. It also handles copy
			// link and, like snapShare, does not call saveShareType; a null snap does nothing.
			if (mSnap != null) {
				String nickName = "";
				if (mSnap.userInfo != null) {
					nickName = mSnap.userInfo.nickName;
				}
				switch (shareType) {
					case SHARE_TYPE_WX:
					case SHARE_TYPE_WX_FRIEND:
						Bitmap bitmap = ImageLoaderUtil.getBitmapFromCache(mSnap.imgUrl);
						if (bitmap == null) {
							bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
						}
						WXAgent.sendMsgToWx(Session.getInstance().isCurrentUser(mSnap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" + nickName + "的神剪辑", bitmap, mSnap.title,
								String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, shareType), shareType == SHARE_TYPE_WX_FRIEND);
						break;

					case SHARE_TYPE_SINA_WEIBO:
						SinaAuth.getInstance().sendMsgToSinaWeibo(mContext,
								(Session.getInstance().isCurrentUser(mSnap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看") + nickName + "的神剪辑" + mSnap.title
										+ String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, shareType));
						break;
					case SHARE_TYPE_QQ:
						TencentAgent.getInstance().sendMsgToQQ(mContext,
								Session.getInstance().isCurrentUser(mSnap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" + nickName + "的神剪辑", mSnap.title, mSnap.imgUrl,
								String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, shareType));
						break;
					case SHARE_TYPE_QZONE:
						TencentAgent.getInstance().sendMsgToQZone(mContext,
								Session.getInstance().isCurrentUser(mSnap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" + nickName + "的神剪辑", mSnap.title, mSnap.imgUrl,
								String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, shareType));
						break;
					case SHARE_TYPE_COPY_URL:
						ShortcutsUtil.copy2Clipboard(String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, shareType));
						break;
				}
				Analytics.getInstance().event("svi", "iid:" + mSnap.qudianId, "tid:" + (mSnap.getTopic() == null?null:mSnap.getTopic().cid), "refer:" + mRefer,  "target:" + shareType);

			}
		}
	}
	
	private void shareBySnapTag(int shareType) {
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
		} else {
			// An empty or null tag does nothing at all, not even the analytics event.
			if (!TextUtils.isEmpty(mSnapTag)) {
				// For tag dance the title becomes 我在参加#dance#活动，一起来玩玩吧.
				String shareTitle = String.format("我在参加#%s#活动，一起来玩玩吧", mSnapTag);
				// Positional slots: %1$s takes the app_name string and %2$s the tag.
				String shareContent = String.format("到%1$s观看更多#%2$s#相关的精彩瞬间", getString(R.string.app_name), mSnapTag);
				String shareUrl = String.format(shareSnapTagUrl, mSnapTag);
				switch (shareType) {
					case SHARE_TYPE_WX:
					case SHARE_TYPE_WX_FRIEND:
						// WX always gets the app icon for tags, and QQ and QZone always get
						// IMAGE_URL.
						Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
						WXAgent.sendMsgToWx(shareTitle, bitmap, shareContent, shareUrl, shareType == SHARE_TYPE_WX_FRIEND);
						break;

					case SHARE_TYPE_SINA_WEIBO:
						SinaAuth.getInstance().sendMsgToSinaWeibo(mContext, shareTitle + shareContent + shareUrl);
						break;
					case SHARE_TYPE_QQ:
						TencentAgent.getInstance().sendMsgToQQ(mContext, shareTitle, shareContent, IMAGE_URL, shareUrl);
						break;
					case SHARE_TYPE_QZONE:
						TencentAgent.getInstance().sendMsgToQZone(mContext, shareTitle, shareContent, IMAGE_URL, shareUrl);
						break;
					case SHARE_TYPE_COPY_URL:
						ShortcutsUtil.copy2Clipboard(shareUrl);
						break;
				}
				// Tags reuse the topic event name svt with the tag as tid.
				Analytics.getInstance().event("svt", "tid:" + mSnapTag, "refer:"+mRefer,"target:"+shareType);
			}
		}
	}

	/**
	 * Static app share for QZone, WX timeline and Sina, with the target number formatted into
	 * appfrom. Other targets send nothing but are still saved as SHARE_LOGIN_TYPE and logged.
	 */
	public static void loginShare(Activity activity, int shareType, String refer) {
		if (shareType == SHARE_TYPE_QZONE) {
			TencentAgent.getInstance().sendMsgToQZone(activity, activity.getString(R.string.share_title), activity.getString(R.string.share_content), String.format(IMAGE_URL, Config.CLIENT_TAG),
					String.format(SHARE_APP_URL, shareType));
		} else if (shareType == SHARE_TYPE_WX_FRIEND) {
			Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon);
			WXAgent.sendMsgToWx(activity.getString(R.string.share_title), bitmap, activity.getString(R.string.share_content),
					String.format(SHARE_APP_URL, shareType), true);
		} else if (shareType == SHARE_TYPE_SINA_WEIBO){
			SinaAuth.getInstance().sendMsgToSinaWeibo(activity, activity.getString(R.string.share_content) + String.format(SHARE_APP_URL, shareType));
		}
		saveShareType(SHARE_LOGIN_TYPE, shareType);
		Analytics.getInstance().event("sva", "refer:" + refer, "target:"+shareType);
	}

	/**
	 * The key flag_share_type receives the source type and flag_share_source_type the target, and
	 * readers must use that pairing. Each call overwrites both, so only the latest share is kept.
	 */
	private static void saveShareType(int shareSourceType, int shareType) {
		PrefsUtil.saveCommonIntPrefs("flag_share_type", shareSourceType);
		PrefsUtil.saveCommonIntPrefs("flag_share_source_type", shareType);
	}

	/**
	 * Builds the anchor nickname followed by a status tag. For example, anchor A with status 100
	 * gives A【正在直播】; a null live gives an empty string, and a missing anchor gives only the tag.
	 */
	private static String getLiveShareName(Live live) {
		if (live == null) {
			return "";
		} else {
			StringBuilder builder = new StringBuilder("");
			if (live.anchor != null) {
				builder.append(StringUtil.isNotNull(live.anchor.nickName) ? live.anchor.nickName : "");
			}
			// Status values 100 and 200 have their own tags; any other value, including 0, gets
			// the third.
			if (live.liveStatus == 100) {
				builder.append("【正在直播】");
			} else if (live.liveStatus == 200) {
				builder.append("【直播预告】");
			} else {
				builder.append("【直播回看】");
			}
			return builder.toString();
		}
	}

	/**
	 * Same query layout as getVideoShareUrl. The image falls back to the first video's imgUrl but
	 * not to IMAGE_URL, so it can stay empty.
	 */
	private String getPlaylistShareUrl(PlayList playlist, int shareType, String channel) {

		String playlistImg = playlist.image;
		if (StringUtil.isNull(playlistImg) && !CommonUtil.isEmpty(playlist.videos)) {
			playlistImg = playlist.videos.get(0).imgUrl;
		}

		String videoShareUrl = "http://s.share.baidu.com/?click=1&";
		videoShareUrl += "url=" + getEncodeContent(String.format(sharePlaylistUrl, playlist.id, shareType, "playlist"));
		videoShareUrl += "&ie=utf-8&to=" + channel;
		videoShareUrl += "&type=text";
		videoShareUrl += "&pic=" + getEncodeContent(playlistImg);
		videoShareUrl += "&title=" + getEncodeContent(playlist.name);
		videoShareUrl += "&sign=on";
		videoShareUrl += "&desc=" + getEncodeContent(getString(R.string.share_content));
		videoShareUrl += "&comment=" + getEncodeContent(getString(R.string.share_content));
		videoShareUrl += "&apiType=0&buttonType=0";
		videoShareUrl += "&firstime=" + System.currentTimeMillis();

		LogUtil.d("playlist share ----> share url = " + videoShareUrl);

		return videoShareUrl;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are routed by the shareType field rather than by requestCode. QQ and QZone pass
		// the result to TencentAgent and then close; Sina passes it to SinaAuth and the page stays
		// open.
		if (shareType == SHARE_TYPE_QQ || shareType == SHARE_TYPE_QZONE) {
            TencentAgent.getInstance().onActivityResult(requestCode, resultCode, data);
            if (!isFinishing()) {
	            closePage(true);
            }
		} else if (shareType == SHARE_TYPE_SINA_WEIBO) {
	        SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
	    }
	}

	public void closePage(boolean closeAnimation) {
		// isFinishing keeps a second close from starting another slide-out while one is running.
		if (!isFinishing()) {
			// the share grid is not set up when sharing directly from a scheme link
			if (mShareLayout == null) {
				finish();
				return;
			}
			Animation slideOutBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
			// Cancels a slide-in that may still be running before the slide-out starts.
			mShareLayout.clearAnimation();
			mShareLayout.startAnimation(slideOutBottom);
			slideOutBottom.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The page finishes only after the slide-out has ended.
					mShareLayout.setVisibility(View.GONE);
					finish();
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}

	private void showAttentionPlDialog() {
		// Finishes at once when there is no tip playlist or it is already liked or marked
		// makeQudan; otherwise it shows the dialog, and dismissing the dialog finishes the page.
		if (mTipPlayList == null || mTipPlayList.liked) {
			finish();
		} else if (mTipPlayList.makeQudan) {
			finish();
		} else {
			mAttentionDialog = new AttentionPlDialog(this);
			if (!isFinishing()) {
				if (mVideo != null) {
					// The dialog type is self when the tip playlist id equals the video's playlist
					// and recom otherwise; without a video it is always self.
					mAttentionDialog.setPlType(mTipPlayList.id.equals(mVideo.playlist) ? "self" : "recom");
					mAttentionDialog.showDialog(mTipPlayList, mVideo, mRefer);
				} else {
					mAttentionDialog.setPlType("self");
					mAttentionDialog.showDialog(mTipPlayList, mRefer);
				}
				mAttentionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back uses the same slide-out path instead of the default immediate finish.
		closePage(false);
	}

	@Override
	public void finish() {
		// Every exit, including closePage and dialog dismissal, ends with the hold transition in
		// place of the default animation.
		super.finish();
		overridePendingTransition(R.anim.slide_hold, R.anim.slide_hold);
	}

	/**
	 * Seeds mTipPlayList from mPlayList. For a video it then asks RECOMMEND_VIDEO_PL with wid,
	 * qdid and cid, sending empty strings for a missing playlist or topic. A non-empty response
	 * replaces the seed, while errors and auth failures leave it in place. The request is
	 * asynchronous, so the value may still be the seed when read right after this call.
	 */
	private void getTipPlaylist() {
		if (mPlayList != null) {
			mTipPlayList = mPlayList;
		}
		if (mVideo != null) {
			new StringRequestWrapper() {

				@Override
				protected String generalUrl() {
					ParamBuilder pb = new ParamBuilder();
					pb.append("wid", mVideo.wid);
					pb.append("qdid", StringUtil.isNotNull(mVideo.playlist) ? mVideo.playlist : ""); //私有合辑qdid
					pb.append("cid", mVideo.getTopic() == null ? "" : mVideo.getTopic().cid); //视频topicId
					return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().RECOMMEND_VIDEO_PL);
				}
				@Override
				protected void onSuccess(String result) {
					if (!StringUtil.isNull(result)) {
						mTipPlayList = JsonUtil.fromJson(result, PlayList.class);
					}

				}
				@Override
				protected void onError(int errorCode, VolleyError err) {}

				@Override
				protected void onAuthFailure(int loginStatus) {}
			}.start(Request.Method.GET);
		}
	}
}
