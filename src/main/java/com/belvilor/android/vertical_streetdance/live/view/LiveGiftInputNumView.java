/*
 * Collects a custom gift count for one LiveGift, then hands control back to the gift board through
 * the activity's gift helper. showGiftInputNumView records the gift, shows the view, focuses the
 * input and opens the soft keyboard. Confirming checks the count against the gift's maxNum.
 * Tapping outside the field, or removing the view, reopens the board with a count of 0.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;
import com.belvilor.android.vertical_streetdance.live.txy.view.AbsBaseLiveView;

public class LiveGiftInputNumView extends AbsBaseLiveView implements View.OnClickListener {

	private EditText mInputGiftNumEt;
	private TextView mSureBtn;

	/**
	 * The gift being counted. It is set by showGiftInputNumView and passed back to the board on
	 * every exit path.
	 */
	private LiveGift mCurLiveGift;

	public LiveGiftInputNumView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_gift_input_num_view, this);

		mSureBtn = (TextView) findViewById(R.id.tv_sure_gift_num);
		mInputGiftNumEt = (EditText) findViewById(R.id.et_custom_gift_num);
		mSureBtn.setOnClickListener(this);
		
		setOnClickListener(this);
	}

	public LiveGiftInputNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_gift_input_num_view, this);

		mSureBtn = (TextView) findViewById(R.id.tv_sure_gift_num);
		mInputGiftNumEt = (EditText) findViewById(R.id.et_custom_gift_num);
		mSureBtn.setOnClickListener(this);
		
		setOnClickListener(this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveGiftInputNumView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_gift_input_num_view, this);

		mSureBtn = (TextView) findViewById(R.id.tv_sure_gift_num);
		mInputGiftNumEt = (EditText) findViewById(R.id.et_custom_gift_num);
		mSureBtn.setOnClickListener(this);
		
		setOnClickListener(this);
	}

	public void showGiftInputNumView(LiveGift liveGift) {
		mCurLiveGift = liveGift;
		showView();
		mInputGiftNumEt.requestFocus();
		showInputSoft(mInputGiftNumEt);
	}
	
	/**
	 * The board reopen is posted 100 ms ahead, whatever the base class answers. Removal of this
	 * view therefore always returns to the board with a count of 0.
	 */
	@Override
	public boolean canRemoved() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mAvLiveActivity.getLiveGiftHelper().showGiftBoardViewWithNum(mCurLiveGift, 0);
			}
		}, 100);
		return super.canRemoved();
	}

	@Override
	public void onClick(View v) {
		if(v == mSureBtn) {
			saveInputNum();
		} else {
			// The keyboard is hidden before returning, and a count of 0 is passed, so no custom
			// count is applied.
			hideInputSoft(true, mInputGiftNumEt);
			mAvLiveActivity.getLiveGiftHelper().showGiftBoardViewWithNum(mCurLiveGift, 0);
		}
	}

	public void saveInputNum() {
		String inputGiftNumStr = mInputGiftNumEt.getText().toString();
		// Empty text, or no gift recorded yet, gets the zero-count toast.
		if(StringUtil.isNull(inputGiftNumStr) || mCurLiveGift == null) {
			CommonUtil.showToast("输入数量不能为0");
		} else {
			// Integer.valueOf throws NumberFormatException when the text is not a valid int, for
			// example a value above 2147483647; such a count gets the maximum-count toast.
			int giftNum;
			try {
				giftNum = Integer.valueOf(inputGiftNumStr);
			} catch (NumberFormatException e) {
				CommonUtil.showToast("一次最多送"+mCurLiveGift.maxNum+"个礼物哦");
				return;
			}
			// For example, with maxNum 99: "0" gets the zero-count toast, "120" gets the
			// maximum-count toast, and "5" reopens the board with 5.
			if(giftNum == 0) {
				CommonUtil.showToast("输入数量不能为0");
			} else if(giftNum > mCurLiveGift.maxNum){
				CommonUtil.showToast("一次最多送"+mCurLiveGift.maxNum+"个礼物哦");
			} else {
				hideInputSoft(true, mInputGiftNumEt);
				mAvLiveActivity.getLiveGiftHelper().showGiftBoardViewWithNum(mCurLiveGift, giftNum);
				// The field is cleared only on success, so rejected input stays for the user to
				// correct.
				mInputGiftNumEt.setText("");
			}
		}
	}
}
