/*
 * Works as a multiplication lock: setLockTip picks two random digits and stores their product as
 * the expected answer, and each tap on the number grid is checked digit by digit. A correct answer
 * locks the keypad and shows the right icon. After one second it unlocks and calls
 * checkPwdSuccessed. A wrong digit shakes the tip area, and when the shake ends the input is
 * cleared and checkPwdFailed is called. A correct first digit of a two-digit answer that gets no
 * second digit within five seconds also fails. Tapping the question text draws a new question.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.adapters.CalculatorNumberAdapter;

import java.util.Random;

public class SwitchLockView extends RelativeLayout implements AdapterView.OnItemClickListener {

	private Context mContext;
	private GridView mNumberGridView;
	private TextView mNumberResultTv;
	private TextView mInputTipTv;
	private CalculatorNumberAdapter mAdapter;
	private ImageView mResultIv;
	private OnCheckPwdListener mListener;

	private LinearLayout mNumberTipLayout;

	private int firstNumber, secondNumber;
	private String mResult;

	private final int TIME_OUT = 1;
	private final int RESULT_OK = 2;
	/**
	 * isKeyBoardLocked makes onItemClick drop taps while a result icon or shake is showing.
	 * isResultSuccessed stays true from a correct answer until RESULT_OK is handled, and is
	 * exposed by isResultSuccess.
	 */
	private boolean isKeyBoardLocked;
	private boolean isResultSuccessed;

	/**
	 * A Handler built without a Looper argument binds to the thread that constructs the view, so
	 * the delayed TIME_OUT and RESULT_OK messages run on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				// Arrives five seconds after a correct first digit. If the shown text still
				// differs from the answer (answer "56" with only "5" typed), the attempt fails.
				if(!StringUtil.isNull(mResult)){
					if(!mResult.equals(mNumberResultTv.getText().toString().trim())) {
						showErrorAnim();
					}
				}
				break;
			case RESULT_OK:
				// Unlocks and clears the success flag before the callback, so the view is back to
				// idle when the listener runs.
				isKeyBoardLocked = false;
				isResultSuccessed = false;
				if(null != mListener){
					mListener.checkPwdSuccessed();
				}
				break;
			}
		}
	};

	public SwitchLockView(Context context) {
		super(context);
		init(context);
	}

	public SwitchLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.layer_identity_switch_lock, this);

		mInputTipTv = (TextView) findViewById(R.id.tv_input_tip);
		mNumberResultTv = (TextView) findViewById(R.id.tv_number_result);
		mResultIv = (ImageView) findViewById(R.id.iv_number_result);
		mNumberTipLayout = (LinearLayout) findViewById(R.id.layer_number_tip);
		mNumberGridView = (GridView) findViewById(R.id.gv_lock_number);

		mAdapter = new CalculatorNumberAdapter(mContext);
		mNumberGridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mNumberGridView.setOnItemClickListener(this);
		
		mInputTipTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setLockTip();
				
			}
		});

		setLockTip();
	}

	private void setLockTip() {
		// Each factor is 0–9, so the product is 0–81 and has one or two digits, the only lengths
		// onItemClick handles; for example 7 and 8 give "56".
		firstNumber = new Random().nextInt(10);
		secondNumber = new Random().nextInt(10);
		mResult = String.valueOf(firstNumber * secondNumber);
		mInputTipTv.setText(firstNumber + "  X  " + secondNumber + "  =  ");
		// Clears the previous input and result icon so that a new question starts blank.
		mNumberResultTv.setText("");
		mResultIv.setVisibility(View.GONE);
	}	

	public void hideTipLayer() {
		findViewById(R.id.layer_lock_tip).setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (isKeyBoardLocked || StringUtil.isNull(mResult)) {
				return;
			}
			// Any tap cancels a pending timeout; only a correct first digit of a two-digit answer
			// schedules a new one.
			mHandler.removeMessages(TIME_OUT);

			String result = "0";
			//grid中 0在9位置
			if (position != 9) {
				// All other positions map to position + 1, so grid positions 0–8 give digits 1–9.
				result = String.valueOf(position + 1);
			}

			// For a one-digit answer the single tap decides the result; for 3 × 2 = "6", tapping
			// position 5 gives "6" and succeeds.
			if(mResult.length() == 1){
				mNumberResultTv.setText(result);
				if (mResult.equals(result)) {
					showSuccessAnim();
				} else {
					showErrorAnim();
				}
			}else if(mResult.length() == 2){
				// For a two-digit answer the first tap must match the first digit and the second
				// tap the second digit.
				String typedResult = mNumberResultTv.getText().toString().trim();
				if(!mResult.equals(typedResult)) {
					if(StringUtil.isNull(typedResult)){
						mNumberResultTv.setText(result);
						// A wrong first digit fails at once, while a correct one waits up to 5000
						// ms for the second digit before TIME_OUT treats it as failed.
						if (!result.equals(mResult.substring(0, 1))) {
							showErrorAnim();
						} else {
							mHandler.sendEmptyMessageDelayed(TIME_OUT, 5000);
						}
					} else if(typedResult.length() == 1){
						// Appends the new tap to the digit already shown, so "5" plus "6" gives
						// "56". Only the second digit is compared, since the first already
						// matched.
						mNumberResultTv.setText(typedResult.concat(result));
						if (result.equals(mResult.substring(1, 2))) {
							showSuccessAnim();
						} else {
							showErrorAnim();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception while handling a tap is logged and swallowed, so a bad tap cannot
			// crash the view.
			LogUtil.e(e);
		}
	}

	public boolean isResultSuccess() {
		return isResultSuccessed;
	}

	private void showSuccessAnim() {
		// Locks the keypad at once so extra taps during the one-second wait for RESULT_OK are
		// ignored.
		isKeyBoardLocked = true;
		isResultSuccessed = true;
		mResultIv.setVisibility(View.VISIBLE);
		mResultIv.setImageResource(R.drawable.ic_number_right);
		mHandler.sendEmptyMessageDelayed(RESULT_OK, 1000);
	}

	private void showErrorAnim() {
		// While the view is gone there is no shake, lock or failure callback, so a late TIME_OUT
		// does nothing.
		if(null == mNumberTipLayout || getVisibility() == View.GONE){
			return;
		}
		isKeyBoardLocked = true;
		mResultIv.setVisibility(View.VISIBLE);
		mResultIv.setImageResource(R.drawable.ic_number_wrong);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		mNumberTipLayout.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the shake ends, the input and icon are cleared and the keypad unlocks, but
				// the same question stays for another try.
				mNumberResultTv.setText("");
				isKeyBoardLocked = false;
				mResultIv.setVisibility(View.GONE);
				if(null != mListener){
					mListener.checkPwdFailed();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
	
	public interface OnCheckPwdListener{
		void checkPwdSuccessed();
		
		void checkPwdFailed();
	}
	
	public void setOnCheckPwdListener(OnCheckPwdListener listener){
		this.mListener = listener;
	}
}
