/*
 * Sends a POST to the BECOME_GUARD endpoint and turns the reply into one of two listener
 * callbacks. The same endpoint serves both the guard request and, when isPk is set, a PK request.
 * The caller passes every value to the constructor and then starts the task through the
 * GsonRequestWrapper base. The base calls generalUrl and getPostParams to build the request, and
 * its outcome arrives through onAuthFailure, onError or onSuccess.
 */
package com.belvilor.android.vertical_streetdance.live.txy.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

public class BecomeGuardOrPkTask extends GsonRequestWrapper<ResultInfoContent> {
	private String anchor;
	private String lsid;
	private int wadiamond;
	private String declaration;
	private boolean isPk;
	private String pkAnchor;
	private BecomeGuardListener mListener;

	public BecomeGuardOrPkTask(String anchor, String lsid, int wadiamond, String declaration,
			boolean isPk, String pkAnchor, BecomeGuardListener listener) {
		super();
		this.anchor = anchor;
		this.lsid = lsid;
		this.wadiamond = wadiamond;
		this.declaration = declaration;
		this.isPk = isPk;
		this.pkAnchor = pkAnchor;
		this.mListener = listener;
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().BECOME_GUARD;
	}

	/**
	 * A string field is added only when StringUtil.isNotNull accepts it, so a missing anchor,
	 * lsid, declaration or pkAnchor is left out of the body. wadiamond and isPk are always sent as
	 * text; for example, 50 and false become "50" and "false". The shared public parameters are
	 * added last.
	 */
	@Override
	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> postParams = new ArrayMap<String, String>();
		if (StringUtil.isNotNull(anchor)) {
			postParams.put("anchor", anchor);
		}
		if (StringUtil.isNotNull(lsid)) {
			postParams.put("lsid", lsid);
		}
		postParams.put("wadiamond", String.valueOf(wadiamond));
		if (StringUtil.isNotNull(declaration)) {
			postParams.put("declaration", declaration);
		}
		postParams.put("isPk", String.valueOf(isPk));
		if (StringUtil.isNotNull(pkAnchor)) {
			postParams.put("pkAnchor", pkAnchor);
		}
		PostParams.generalPubParams(postParams);
		return postParams;
	}

	/**
	 * Auth failure and transport error both call onFail with an empty message, so the listener
	 * sees them as one kind of failure.
	 */
	@Override
	protected void onAuthFailure(int errorCode) {
		if (mListener != null) {
			mListener.onFail("");
		}
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {
		if (mListener != null) {
			mListener.onFail("");
		}
	}

	@Override
	protected void onSuccess(ResultInfoContent response) {
		// A null body counts as failure. Otherwise the server's success flag picks the callback,
		// and on refusal the server's msg is passed through as is.
		if (response == null) {
			if (mListener != null) {
				mListener.onFail("");
			}
			return;
		}
		if (response.success) {
			if (mListener != null) {
				mListener.onSuccess();
			}
		} else {
			if (mListener != null) {
				mListener.onFail(response.msg);
			}
		}
	}

	/**
	 * 成为守护回调接口
	 */
	public interface BecomeGuardListener {

		public void onSuccess();

		public void onFail(String msg);
	}

}
