/*
 * Lets a user view and change the minimum wadiamond price of the single on-mic seat.
 * loadSettingData fetches the current setting for the live room's lsid, fills the input with the
 * current price and only then shows the view with a slide-in, so a failed load leaves the view
 * hidden. The plus and minus buttons step the price by the server's changeDiff, kept between the
 * server minimum and 999999999, and submitSettingPrice posts the input text as setMin. The flags
 * isLoadData and isSubmitSetting drop repeat requests while one is pending, and each shown request
 * callback clears its flag.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.SeatSettingContent;

public class OnMicSeatSettingView extends AbsBaseLiveView implements View.OnClickListener{

    /**
     * Stays null until a load succeeds; until then the plus and minus buttons do nothing and
     * submit skips the minimum check.
     */
    private SeatSettingContent mSeatSettingContent;
    private EditText mMinWaDiamondET;
    private LinearLayout mContentLayout;

    private boolean isSubmitSetting;//防止多次提交
    /**
     * True while the settings request is pending, so repeat loadSettingData calls are dropped.
     */
    private boolean isLoadData;
    private TextView mSubmitTv;
    public ImageView mPlusIv;
    public ImageView mMinusIv;

    public OnMicSeatSettingView(Context context) {
        super(context);
        init();
    }

    public OnMicSeatSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OnMicSeatSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(mAvLiveActivity).inflate(R.layout.layer_online_seat_setting, this);
        mSubmitTv = (TextView) findViewById(R.id.tv_setting_submit);
        mMinWaDiamondET = (EditText) findViewById(R.id.tv_cost_wadiamond_count);
        mContentLayout = (LinearLayout) findViewById(R.id.llayout_content);
        mPlusIv = (ImageView) findViewById(R.id.iv_plus);
        mMinusIv = (ImageView) findViewById(R.id.iv_minus);

        setOnClickListener(this);
        mSubmitTv.setOnClickListener(this);
        mPlusIv.setOnClickListener(this);
        mMinusIv.setOnClickListener(this);
    }

    public void loadSettingData() {

        if(!isLoadData){
            new GsonRequestWrapper<SeatSettingContent>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The flag is set as the request starts, and the auth failure, error and
                    // success callbacks each clear it.
                    isLoadData = true;
                }

                @Override
                protected String generalUrl() {
                    ParamBuilder pb = new ParamBuilder();
                    // Without a current live the query sends an empty lsid.
                    pb.append("lsid", mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
                    return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_MIC_SETTING_URL);
                }

                @Override
                protected void onAuthFailure(int errorNo) {
                    isLoadData = false;
                }

                @Override
                protected void onError(int errorNo, VolleyError error) {
                    isLoadData = false;
                }

                @Override
                protected void onSuccess(SeatSettingContent response) {
                    isLoadData = false;
                    // The view opens only for a successful response that carries a single-seat
                    // setting; in any other case the flag is cleared and nothing is shown.
                    if (response != null && response.success && response.single != null) {
                        mSeatSettingContent = response;
                        // The input starts at currentWadiamond, while minWadiamond is kept only as
                        // the lower bound for the checks and the minus button.
                        mMinWaDiamondET.setText(String.valueOf(mSeatSettingContent.single.currentWadiamond));
                        mMinWaDiamondET.setSelection(mMinWaDiamondET.getText().toString().length());
                        showView();
                        showViewAnim(mContentLayout, getAnimation(R.anim.slide_in_bottom));
                    }
                }
            }.start(SeatSettingContent.class);
        }

    }

    private void submitSettingPrice(){
        if(!NetworkUtil.isConnected(mAvLiveActivity)){
            CommonUtil.showToast(mAvLiveActivity,mAvLiveActivity.getString(R.string.net_error),Toast.LENGTH_SHORT);
            return;
        }
        int setPrice = getInputPrice();
        // For example, with a server minimum of 50 an input of 40 is rejected here. If no setting
        // was loaded, this check is skipped.
        if(mSeatSettingContent != null && mSeatSettingContent.single != null && setPrice < mSeatSettingContent.single.minWadiamond){
            CommonUtil.showToast(mAvLiveActivity,"最低价不能少于"+mSeatSettingContent.single.minWadiamond+"蛙钻",Toast.LENGTH_SHORT);
            return;
        }

        if(!isSubmitSetting){
            new GsonRequestWrapper<SeatSettingContent>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    isSubmitSetting = true;
                }

                @Override
                protected String generalUrl() {
                    return WaquAPI.getInstance().SET_MIC_SETTING_URL;
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("lsid", mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
                    // The trimmed input text is posted as it is, not the parsed setPrice, so the
                    // request sends what the user typed.
                    params.put("setMin", String.valueOf(mMinWaDiamondET.getText().toString().trim()));
                    // Shared public parameters are added to the same map after the
                    // request-specific ones.
                    PostParams.generalPubParams(params);
                    return params;
                }

                @Override
                protected void onAuthFailure(int errorNo) {
                    submitSettingFail("");
                }

                @Override
                protected void onError(int errorNo, VolleyError error) {
                    submitSettingFail("");
                }

                @Override
                protected void onSuccess(SeatSettingContent response) {
                    isSubmitSetting = false;
                    if(response != null && response.success){
                        CommonUtil.showToast(mAvLiveActivity,"设置成功",Toast.LENGTH_SHORT);
                        hideView();
                        // The analytics click event is sent only when the server reports success.
                        Analytics.getInstance().event("btncli", "type:mp_pri", "refer:" + mAvLiveActivity.getRefer());
                    }else{
                        //msg ：返回失败原因
                        submitSettingFail(response == null ? "" : response.msg);
                    }
                }
            }.start(Request.Method.POST,SeatSettingContent.class);

        }
    }

    /**
     * Clears the submit guard first, so the user can retry after any failure.
     */
    private void submitSettingFail(String msg){
        isSubmitSetting = false;
        CommonUtil.showToast(mAvLiveActivity,StringUtil.isNull(msg) ? "设置失败,请稍后重试" : msg,Toast.LENGTH_SHORT);
    }

    /**
     * Empty, non-numeric or out-of-range text gives 0 instead of throwing.
     */
    private int getInputPrice(){
        int price = 0;
        try {
            if(!StringUtil.isNull(mMinWaDiamondET.getText().toString().trim())){
                price = Integer.valueOf(mMinWaDiamondET.getText().toString().trim());
            }
        }catch (Exception e){
            LogUtil.e(e);
        }
        return price;
    }



    private void plusPrice(){
        if(mSeatSettingContent != null && mSeatSettingContent.single != null ){
            // The step is the server's changeDiff when it is positive, otherwise 10.
            int stepPrice = 10;
            if(mSeatSettingContent.single.changeDiff > 0){
                stepPrice = mSeatSettingContent.single.changeDiff;
            }
            int setPrice = getInputPrice();
            // For example, with step 10, an input of 999999995 becomes 1000000005, which is
            // written as 999999999. An input already at or above that cap only shows a toast.
            if(setPrice >= 999999999){
                CommonUtil.showToast(mAvLiveActivity,"最低价不能再大了",Toast.LENGTH_SHORT);
            }else{
                setPrice = setPrice + stepPrice;
                mMinWaDiamondET.setText(String.valueOf(setPrice > 999999999 ? 999999999 : setPrice));
            }
        }

    }

    private void minusPrice(){
        if(mSeatSettingContent != null && mSeatSettingContent.single != null ){
            int stepPrice = 10;
            if(mSeatSettingContent.single.changeDiff > 0){
                stepPrice = mSeatSettingContent.single.changeDiff;
            }
            int setPrice = getInputPrice();
            // For example, with minimum 100 and step 10, an input of 105 drops to 95, which is
            // written as 100. An input of 100 or less only shows a toast.
            if(setPrice <= mSeatSettingContent.single.minWadiamond){
                CommonUtil.showToast(mAvLiveActivity,"不能更低了",Toast.LENGTH_SHORT);
            }else{
                setPrice = setPrice - stepPrice;
                mMinWaDiamondET.setText(String.valueOf(setPrice < mSeatSettingContent.single.minWadiamond ? mSeatSettingContent.single.minWadiamond : setPrice));

            }
        }

    }

    @Override
    public void onClick(View v) {
        // A tap on the background, outside the buttons, hides the soft keyboard for the price
        // input.
        if(v == this){
            hideInputSoft(true,mMinWaDiamondET);
        }else if(v == mSubmitTv){
            submitSettingPrice();
        }else if(v == mPlusIv){
            plusPrice();
        }else if(v == mMinusIv){
            minusPrice();
        }
    }
}
