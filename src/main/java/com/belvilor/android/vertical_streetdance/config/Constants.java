package com.belvilor.android.vertical_streetdance.config;

import android.os.Environment;

/**
 * 私信图片使用的目录，均以分隔符结尾，可直接拼接文件名
 */
public class Constants {

	private static final String IM_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/waqu/im/";

	/** 拍照发送的图片 */
	public static final String TENCENT_IMAG_DIR = IM_DIR + "camera/";

	/** 查看过的原图缓存，文件名为图片 uuid + ".jpg" */
	public static final String ORG_IMG_CACHE_DIR = IM_DIR + "org_img/";
}
