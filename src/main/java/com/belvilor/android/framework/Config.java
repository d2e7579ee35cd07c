package com.belvilor.android.framework;

import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;

import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 参数配置
 * 解析和管理应用内部的基础参数变量配置，包括渠道号、包名后缀、发布平台等参数
 * 解析XMl文件，获取私有变量值
 */
public class Config {

	/**
	 * 应用启动的 flag
	 */
	public static final String APP_INITED = "app_inited";

	/**
	 * 客户端渠道号（App包名唯一标识）eg:"awkward"
	 */
	public static String CLIENT_TAG = "awkward";
	//(应用)包名后缀 default: same as CLIENT_TAG
	/**
	 * (应用)包名后缀
	 */
	public static String PACKAGE_ID = CLIENT_TAG;
	
	/**
	 * 客户端打包渠道：即分发渠道 eg:0000
	 */
	public static String PARTNER_ID = "0000";
	
	/**
	 * 应用启动渠道（来源）
	 */
	public static String LAUNCH_TYPE = "and";
	
	/**
	 * 发布平台（网站/应用平台）and:android
	 */
	public static String PLATFORM = "and";

	/**
	 * 客户端默认频道 ids  
	 */
	public static String DEFAULT_TOPICIDS = "";
	
	/**
	 * 客户端默认频道 names
	 */
	public static String DEFAULT_TOPICNAME = "";
	
	/**
	 * 用户配置广告播出开关
	 */
	public static boolean AD_OPENED = false;

	/**
	 * Profile keys; DEFAULT_PROFILES accepts any of these from config.xml.
	 */
	public static final String GENERAL_MEN = "general_men";
	public static final String GENERAL_WOMEN = "general_women";
	public static final String GENERAL_CHILD = "general_child";
	public static final String GENERAL_ADULT = "general_adult";
	public static final String GENERAL_AGED = "general_aged";
	public static final String GENERAL_AND = "general_and";
	/**
	 * 用户习惯融合 key
	 * <br>男-女-少儿-青年-中老年-机型（Andriod）
	 */
	public static String DEFAULT_PROFILES = GENERAL_AND;
	
	/**
	 * 用户配置日志信息打印开关
	 */
	public static boolean LOG_CLOSED = true;
	
	/**
	 * 数据分析开关，默认从 config.xml 中读取
	 */
	public static boolean ANALYTICS = true;
	
	/**
	 * 应用内部 log 信息发送口令（区别同发布渠道，主要用于日志信息区分）
	 */
	public static String LOG_TAG = CLIENT_TAG;
	/**
	 * 应用内部 log 信息投放接口 Url（log信息上报地址）
	 */
	public static String LOG_URL = "http://203.0.113.1/";

	/**
	 * App 本地数据库名称（由客户端定制）
	 */
	public static String DEFAULT_DATABASE = CLIENT_TAG + ".db";

	/**
	 * 登录认证接口
	 */
	private static String AUTH_URL = "http://203.0.113.2/";

	/**
	 * 轮询Handler
	 */
	public static String ALARM_POLLING_HANDLER;
	/**
	 * 自动轮询时间间隔
	 */
	public static long POLLING_INTERVAL;

	/**
	 * 图片加载默认颜色
	 */
	public static String IMAGE_DEF_COLOR = "#77B2CF;#7EA3B0;#A99DCA;#7F9DC1;#98CAAE;#E2D0EB";

	/**
	 * 获取版本名称
	 * @return 版本名称
	 */
	public static String getVn() {
		// Valid only after Application.onCreate has set the instance.
		return Application.getInstance().getVersionName();
	}

	/**
	 * 应用配置信息初始化
	 */
	public static void init() {
		// Depends on Application.getInstance being set, so init must run from or after
		// Application.onCreate.
		AssetManager am = Application.getInstance().getAssets();
		InputStream is = null;
		try {
			is = am.open("config.xml");
			readConfigXml(is);
		} catch (Exception e) {
			// A missing or unparsable config.xml kills the process, since every later setting
			// depends on it.
			System.exit(-1);
		}
		try {
			// partner.xml is optional; failures here are only logged and the defaults from
			// config.xml stay.
			readMetaInfPartnerXml();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 解析资源文件（config.xml）
	 * @param is 输入流  config.xml文件流
	 * @throws Exception
	 */
	private static void readConfigXml(InputStream is) throws Exception {
		try {
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			saxFactory.setNamespaceAware(true);
			SAXParser saxParser = saxFactory.newSAXParser();
			saxParser.parse(is, new ConfigXmlHandler());
		} catch (Exception e) {
			// The parser cause is dropped; only this message reaches init.
			throw new Exception("parse config error");
		} finally {
			if (null != is) {
				is.close();
			}
		}
	}
	
	/**
	 * 解析Xml配置文件中的参数
	 * <br>--<partner> -- id
	 * <br>--<partner> -- tIds
	 * <br>--<partner> -- tName
	 * @param is 
	 * @param isMetaInf 为 true 时忽略解析错误
	 * @throws Exception
	 */
	private static void readPartnerXml(InputStream is, boolean isMetaInf) throws Exception {
		try {
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			saxFactory.setNamespaceAware(true);
			SAXParser saxParser = saxFactory.newSAXParser();
			saxParser.parse(is, new PartnerXmlHandler());
		} catch (Exception e) {
			// Errors are swallowed only for the META-INF copy, and any fields set before the error
			// remain changed.
			if (!isMetaInf) {
				throw new Exception("parse partner error");
			}
		} finally {
			if (null != is) {
				is.close();
			}
		}
	}

	/**
	 * 解析Xml配置文件中渠道参数
	 */
	private static void readMetaInfPartnerXml() {
		ApplicationInfo info = Application.getInstance().getApplicationInfo();
		String srcDir = info.sourceDir;
		String lookup = "META-INF/partner.xml";
		ZipFile zipFile = null;
		try {
			// The APK is opened as a zip because META-INF entries are not reachable through
			// AssetManager.
			zipFile = new ZipFile(srcDir);
			Enumeration<?> entries = zipFile.entries();
			ZipEntry zipEntry;
			while (entries.hasMoreElements()) {
				zipEntry = (ZipEntry) entries.nextElement();
				if (lookup.equals(zipEntry.getName())) {
					InputStream is = zipFile.getInputStream(zipEntry);
					readPartnerXml(is, true);
					// Only the first entry with this exact name is parsed.
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (null != zipFile) {
				try {
					zipFile.close();
				} catch (IOException e) {
					LogUtil.e(e);
				}
			}
		}
	}
	
	/**
	 * 获取授权Url： accredit
	 * @return AUTH_URL + "au/"
	 */
	public static String getAuthUrl() {
		// A server-pushed base URL in prefs overrides the built-in one; the value must end with a
		// slash, since "au/" is appended directly.
		return PrefsUtil.getCommonStringPrefs("url_picstat_api", AUTH_URL).concat("au/");
	}
	
	/** 
	 * 获取日志数据上传Url： log
	 * @return LOG_URL + "m/"
	 */
	public static String getLogUrl() {
		// Same rule as getAuthUrl: the stored or default base must end with a slash before "m/" is
		// appended.
		return PrefsUtil.getCommonStringPrefs("url_stat_api", LOG_URL).concat("m/");
	}
	
	/**
	 * 获取主界面资源接口地址
	 * getCommonStringPrefs在PrefsUtil中定义 
	 */
	public static String getWaquUrl() {
		return PrefsUtil.getCommonStringPrefs("url_waqu_api", "http://203.0.113.3/");
	}

	/**
	 * 应用配置资源文件解析器
	 * config.xml
	 */
	private static class ConfigXmlHandler extends DefaultHandler {

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Matching uses localName, compared case-insensitively.
			if ("config".equalsIgnoreCase(localName)) {
				// Read before client-tag is applied, so a missing package-suffix falls back to the
				// old CLIENT_TAG, not the one set in the same element.
				PACKAGE_ID = StringUtil.getValueOrDefault(attributes.getValue("package-suffix"), CLIENT_TAG);
				CLIENT_TAG = StringUtil.getValueOrDefault(attributes.getValue("client-tag"), CLIENT_TAG);
				LAUNCH_TYPE = StringUtil.getValueOrDefault(attributes.getValue("launch_type"), LAUNCH_TYPE);
				PLATFORM = StringUtil.getValueOrDefault(attributes.getValue("platform"), PLATFORM);
				DEFAULT_PROFILES = StringUtil.getValueOrDefault(attributes.getValue("profiles"), DEFAULT_PROFILES);
			}else if ("database".equalsIgnoreCase(localName)){
				DEFAULT_DATABASE = StringUtil.getValueOrDefault(attributes.getValue("name"), DEFAULT_DATABASE);
			}else if ("log".equalsIgnoreCase(localName)) {
				LOG_URL = StringUtil.getValueOrDefault(attributes.getValue("url"), LOG_URL);
				// A missing tag falls back to CLIENT_TAG as already updated by an earlier config
				// element, not to the current LOG_TAG.
				LOG_TAG = StringUtil.getValueOrDefault(attributes.getValue("tag"), CLIENT_TAG);
				LOG_CLOSED = Boolean.parseBoolean(StringUtil.getValueOrDefault(attributes.getValue("closed"), String.valueOf(LOG_CLOSED)));
				AD_OPENED = Boolean.parseBoolean(StringUtil.getValueOrDefault(attributes.getValue("ad_opened"), 
						String.valueOf(AD_OPENED)));
				ANALYTICS = Boolean.parseBoolean(StringUtil.getValueOrDefault(attributes.getValue("analytics"), String.valueOf(ANALYTICS)));
			} else if ("polling".equalsIgnoreCase(localName)) {
				ALARM_POLLING_HANDLER = attributes.getValue("handler");
				// A polling element without interval throws NumberFormatException, which fails the
				// whole parse and exits the app.
				POLLING_INTERVAL = Long.parseLong(attributes.getValue("interval"));
			} else if ("blacklist".equalsIgnoreCase(localName)) {
				String blackList = attributes.getValue("name");
				// The name is stored as is, including null when the attribute is missing.
				PrefsUtil.saveCommonStringPrefs(DeviceUtil.FLAG_BLACK_LIST, blackList);
			} else if("video".equalsIgnoreCase(localName)) {
				AUTH_URL = StringUtil.getValueOrDefault(attributes.getValue("auth-url"), AUTH_URL);
			}else if("imgcolor".equalsIgnoreCase(localName)) {
				//从配置文件读取图片默认颜色
				IMAGE_DEF_COLOR = StringUtil.getValueOrDefault(attributes.getValue("value"), IMAGE_DEF_COLOR);
				// Runs during Application.onCreate through Config.init, after the empty color
				// array was assigned, so this list replaces it.
				Application.getInstance().setImageColor(IMAGE_DEF_COLOR.split(";"));
			}
		}
	}

	/**
	 * partner.xml 配置文件解析器
	 * APK 内 META-INF/partner.xml
	 */
	private static class PartnerXmlHandler extends DefaultHandler {

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("partner".equalsIgnoreCase(localName)) {
				PARTNER_ID = StringUtil.getValueOrDefault(attributes.getValue("id"), PARTNER_ID);
				// Unlike the partner id, missing topic ids and names reset to empty rather than
				// keeping earlier values.
				DEFAULT_TOPICIDS = StringUtil.getValueOrDefault(attributes.getValue("tIds"), "");
				DEFAULT_TOPICNAME = StringUtil.getValueOrDefault(attributes.getValue("tName"), "");
			}
		}
	}
}
