/*
 * Callback contract for caching one native ad per list position, so that a recycled card shows the
 * same ad.
 */
package com.belvilor.android.vertical_streetdance.utils;

import com.belvilor.android.vertical_streetdance.ad.IBaseAd;

/**
 * 列表中的原生广告按位置保存，卡片复用时取回同一条广告
 */
public interface AppAdGetListener {

	void setNativeResponseByPosition(int position, IBaseAd response);

	/** 该位置没有广告时返回 null */
	IBaseAd getNativeResponseByPosition(int position);
}
