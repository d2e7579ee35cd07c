/*
 * A panel where a viewer sets a diamond bid and a message to pin a top comment during a live show,
 * and submits it. updateTopComment supplies the current TopComment, which sets the minimum bid and
 * the plus/minus step, so it must run before the plus or minus buttons are used. Submitting runs a
 * chain of checks: login, minimum bid, balance, non-empty text, then a sensitive-word check. It
 * then subtracts the bid from the cached balance before posting, and adds it back on any failure.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.TopCommentContent;
import com.belvilor.android.vertical_streetdance.im.manager.SensitiveWordManager;
import com.belvilor.android.vertical_streetdance.live.model.TopComment;
import com.belvilor.android.vertical_streetdance.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;

/**
 * 赠送表白内容配置view.
 * 
 */
public class LiveShowLoveView extends AbsBaseLiveView implements View.OnClickListener {

	private EditText mLoveContentEt, mCostDiamondTv;
	private TextView mLoveTipTv, mSubmitBtn;
	private ImageView mPlusBtn, mMinusBtn;
	private TopComment mCurTopComment;
	/**
	 * UserInfo read once when the view is built; its payWadiamond balance is checked before
	 * submitting and changed directly by submitLoveContent.
	 */
	private UserInfo mUserInfo;

	public LiveShowLoveView(Context context) {
		super(context);
		initView();
	}

	public LiveShowLoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveShowLoveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.include_live_show_love_view, this);
		mPlusBtn = (ImageView) findViewById(R.id.tv_plus);
		mMinusBtn = (ImageView) findViewById(R.id.tv_minus);
		mCostDiamondTv = (EditText) findViewById(R.id.tv_cost_wadiamond_count);
		mLoveTipTv = (TextView) findViewById(R.id.tv_show_love_tip);
		mLoveContentEt = (EditText)findViewById(R.id.et_love_content);
		mSubmitBtn = (TextView) findViewById(R.id.tv_submit_love);

		findViewById(R.id.llayout_show_love).setOnClickListener(this);
		mPlusBtn.setOnClickListener(this);
		mMinusBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		// Clicks on this view itself are routed to onClick too and fall into its final branch,
		// which hides the soft keyboard.
		setOnClickListener(this);

		mUserInfo = Session.getInstance().getCurUserInfo();
	}

	/** 更新置顶留言数据 */
	public void updateTopComment(TopComment topComment) {
		mCurTopComment = topComment;
		mLoveTipTv.setText(topComment.globalThrehold);

		int curWadiamond = getCurrentWaDiamond();
		// The bid field is only raised to the minimum, never lowered. For example, with
		// minWadiamond 10, an empty field (read as 0) becomes "10", while an entered 50 stays.
		if (curWadiamond < topComment.minWadiamond) {
			mCostDiamondTv.setText(String.valueOf(topComment.minWadiamond));
		}
	}

	@Override
	public void onClick(View v) {
		// Plus and minus dereference mCurTopComment, so they rely on updateTopComment having been
		// called.
		if (v == mPlusBtn) {
			int curWadiamond = getCurrentWaDiamond();
			if(curWadiamond >=  999999999) {
				CommonUtil.showToast(getContext(), "最高价不能高于999999999蛙钻!", Toast.LENGTH_SHORT);
			}else {
				curWadiamond += mCurTopComment.btnAddStep;
				mCostDiamondTv.setText(String.valueOf(curWadiamond));
			}
		} else if (v == mMinusBtn) {
			int curWadiamond = getCurrentWaDiamond();
			// The step is subtracted first and the result is compared with the minimum. With min
			// 10 and step 5, a value of 12 would go to 7 and is refused, so the field keeps 12.
			curWadiamond -= mCurTopComment.btnAddStep;
			if (curWadiamond < mCurTopComment.minWadiamond) {
				CommonUtil.showToast(mAvLiveActivity, "不能更低啦", Toast.LENGTH_SHORT);
			} else {
				mCostDiamondTv.setText(String.valueOf(curWadiamond));
			}
		} else if (v == mSubmitBtn) {
			checkWaDiamondAndSubmit();
		} else if (v.getId() != R.id.llayout_show_love) {
			hideInputSoft(true, mLoveContentEt);
		}
	}

	/** 获取蛙钻数据 */
	private int getCurrentWaDiamond() {
		String wadiamond = mCostDiamondTv.getText().toString();
		// An empty field counts as 0; otherwise the text is parsed as a decimal int.
		return StringUtil.isNull(wadiamond) ? 0 : Integer.valueOf(wadiamond);
	}

	/** 检测当前蛙钻数 */
	private void checkWaDiamondAndSubmit() {
		if (mCurTopComment != null) {
			// Without user info, or when isSidUser() is true, the else branch sends the user to
			// the login screen instead of submitting.
			if (mUserInfo != null && !mUserInfo.isSidUser()) {
				int curWadiamond = getCurrentWaDiamond();
				if (curWadiamond < mCurTopComment.minWadiamond) {
					CommonUtil.showToast("出价必须不能少于"+mCurTopComment.minWadiamond+"蛙钻");
				} else {
					// A bid above the cached balance opens recharge instead of submitting.
					if (curWadiamond > mUserInfo.payWadiamond) {
						rechargeWaDiamond();
					} else {
						String content = mLoveContentEt.getText().toString();
						if (StringUtil.isNull(content)) {
							CommonUtil.showToast(mAvLiveActivity, "请输入表白内容", Toast.LENGTH_SHORT);
						} else {
							// The text is rejected if replacing sensitive words would change it,
							// meaning it contains at least one.
							if(!content.equals(SensitiveWordManager.getInstance().replaceSensitiveWord(content))) {
								CommonUtil.showToast(mAvLiveActivity, "表白包含敏感词,请重新输入", Toast.LENGTH_SHORT);
							}else {
								submitLoveContent(curWadiamond, content);
							}
						}
					}
				}
			} else {
				LoginControllerActivity.invoke(mAvLiveActivity, 0, mAvLiveActivity.getRefer(), 
						mAvLiveActivity.getLive(), mAvLiveActivity.getString(R.string.login_tip_show_love), "show_love");
			}
		}
	}

	/** 提交表白内容 */
	private void submitLoveContent(final long wadiamond, final  String loveContent) {
		Analytics.getInstance().event("btncli", "type:top_con", "source:"+ mAvLiveActivity.getSourceRefer());
		// The balance is deducted before the request is sent; each failure path calls rollBack to
		// add the same amount back.
		mUserInfo.payWadiamond -= wadiamond;
		new GsonRequestWrapper<TopCommentContent>() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().DONATE_TOP_COMMENT;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				// An empty lsid is sent when the activity has no live object.
				params.put("lsid", mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
				params.put("comment", loveContent);
				params.put("wadiamond", String.valueOf(wadiamond));
				PostParams.generalPubParams(params);
				return params;
			}

			@Override
			protected boolean needRetry() {
				// Retries are off, so a timed-out POST is not resent and cannot deduct twice on
				// the server side.
				return false;
			}

			@Override
			protected int getTimeOutMs() {
				return 20000;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				rollBack();
				CommonUtil.showToast(mAvLiveActivity, "表白失败!请重试", Toast.LENGTH_SHORT);
			}

			@Override
			protected void onError(int status, VolleyError error) {
				rollBack();
				CommonUtil.showToast(mAvLiveActivity, "表白失败!请重试", Toast.LENGTH_SHORT);
			}

			@Override
			protected void onSuccess(TopCommentContent response) {
				if (response == null) {
					rollBack();
					CommonUtil.showToast(mAvLiveActivity, "表白失败!请重试", Toast.LENGTH_SHORT);
				} else {
					if (!response.success) {
						// On a refusal, the server's minimum replaces the local one, so the next
						// minus press or submit check uses the new floor.
						mCurTopComment.minWadiamond = response.minWadiamond;
						rollBack();
						CommonUtil.showToast(mAvLiveActivity, response.msg, Toast.LENGTH_SHORT);
					} else {
						if(response.imMsg != null && response.imMsg.topComment != null) {
							// Showing the pinned comment depends on the response carrying
							// imMsg.topComment; the input is still cleared and success shown
							// without it.
							mAvLiveActivity.showLoveView(response.imMsg.topComment);
						}
						mLoveContentEt.setText("");
						hideInputSoft(true, mLoveContentEt);
						CommonUtil.showToast(mAvLiveActivity, "表白成功!", Toast.LENGTH_SHORT);
					}
				}
			}

			private void rollBack() {
				mUserInfo.payWadiamond += wadiamond;
			}
		}.start(Request.Method.POST, TopCommentContent.class);
	}
}
