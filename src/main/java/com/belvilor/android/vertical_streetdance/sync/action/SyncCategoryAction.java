/*
 * Fetches the user's topic categories from the server and replaces the local category table,
 * reporting the result to a listener. doAction sends the request only when the session has a valid
 * user. onSuccess replaces stored rows only when the returned list is non-empty, so an empty reply
 * keeps the old rows but still reports success. Null content, network errors, auth failures and
 * exceptions while saving all report failure.
 */
package com.belvilor.android.vertical_streetdance.sync.action;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CategoryContent;

/**
 * 同步分类.
 */
public class SyncCategoryAction extends GsonRequestWrapper<CategoryContent> {
	/**
	 * May be null. Every callback checks it before use.
	 */
	private final OnSyncCateListener mListener;

	public SyncCategoryAction(OnSyncCateListener listener) {
		this.mListener = listener;
	}

	public void doAction() {
		UserInfo user = null;
		try {
			user = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}
		// Without a valid user no request starts, and the listener hears nothing.
		if (user != null) {
			start(CategoryContent.class);
		}
	}

	@Override
	protected String generalUrl() {
		ParamBuilder param = new ParamBuilder();
		return WaquAPI.getInstance().parseGetUrl(param.getParamList(), WaquAPI.getInstance().TOPIC_FOR_PROFILE);
	}

	@Override
	protected void onAuthFailure(int status) {
		if (mListener != null) {
			mListener.onSyncCateFailed();
		}
	}

	@Override
	protected void onError(int status, VolleyError error) {
		if (mListener != null) {
			mListener.onSyncCateFailed();
		}
	}

	@Override
	protected void onSuccess(CategoryContent content) {
		try {
			if (content != null) {
				LogUtil.d("-----> category sync category list size  = " + (!CommonUtil.isEmpty(content.userCateList) ? content.userCateList.size() : 0));
				// Rows are deleted before the save. If save throws, the catch reports failure
				// after the old rows are already gone.
				if (!CommonUtil.isEmpty(content.userCateList)) {
					DaoManager.getDao(CategoryDao.class).deleteAll();
					DaoManager.getDao(CategoryDao.class).save(content.userCateList, false);
				}
				if (mListener != null) {
					mListener.onSyncCateSuccess();
				}
			} else {
				if (mListener != null) {
					mListener.onSyncCateFailed();
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
			if (mListener != null) {
				mListener.onSyncCateFailed();
			}
		}
	}

	/**
	 * After a request starts, exactly one of these methods runs, provided a listener is set.
	 */
	public interface OnSyncCateListener {
		public void onSyncCateSuccess();

		public void onSyncCateFailed();
	}

}
