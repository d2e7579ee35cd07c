/*
 * Keeps native ads keyed by list position, so a list can store an ad when it is fetched and read
 * it back when that position is drawn. Both methods do nothing, and the getter returns null, while
 * mRootView is null. Subclasses are expected to set mRootView once their view exists.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.support.v4.util.ArrayMap;
import android.view.View;

import com.belvilor.android.vertical_streetdance.ad.IBaseAd;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;

public abstract class BaseAdFragment extends BaseFragment implements AppAdGetListener {
    public View mRootView;
    public ArrayMap<Integer, IBaseAd> mBaiduAdMap = new ArrayMap<>();

    /**
     * 保存广告的插入点
     */
    @Override
    public void setNativeResponseByPosition(int position, IBaseAd bean) {
        if (mRootView != null) {
            // The map is recreated lazily in case it was cleared to null. A later put at the same
            // position replaces the earlier ad.
            if (mBaiduAdMap == null) {
                mBaiduAdMap = new ArrayMap<>();
            }
            mBaiduAdMap.put(position, bean);
        }
    }

    /**
     * 此处return了广告数据
     */
    @Override
    public IBaseAd getNativeResponseByPosition(int position) {
        if (mRootView != null) {
            // A position with no stored ad gives null, so callers must handle a missing ad.
            if (mBaiduAdMap != null && !mBaiduAdMap.isEmpty() && mBaiduAdMap.containsKey(position)) {
                return mBaiduAdMap.get(position);
            }
            return null;
        }
        return null;
    }



}
