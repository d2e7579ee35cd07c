/*
 * Shows a confirmation dialog for removing a viewer from a live room. The user picks either a
 * removal for the current broadcast only or a permanent ban, then confirms to post the request.
 * The caller must call setAnchor with the target user and live session id before showDialog.
 * showDialog returns without showing when the user, its name or its uid is missing. The chosen
 * mode lives in mType: onClick switches it, changeDesc shows it, and the inner request task reads
 * it together with mAnchor and lsid to build the POST body. Every task callback closes the dialog
 * if it is still showing.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

public class KickMemberDialog extends Dialog implements View.OnClickListener{

    /**
     * The two values of mType, sent unchanged as the request's type parameter.
     */
    private static final String ONLY = "only";
    private static final String FOREVER = "forever";

    private Anchor mAnchor;
    private TextView mPositiveTv;
    private TextView mCancelTv;
    private TextView mTitleTv;

    /**
     * Starts in the limited mode, which matches the icons set in init; showDialog calls changeDesc
     * so the description agrees with it.
     */
    private String mType = ONLY;
    private TextView mDesc;
    private ImageButton mKickMemberButton;
    private ImageButton mKickMemberForeverButton;
    private View mKickMemberView;
    private View mKickMemberForeverView;
    private Context mContext;
    private String lsid;

    public KickMemberDialog(Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }

    public KickMemberDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        init(context);
    }

    /**
     * Inflates the layout and wires every clickable part; each option's row view and its icon
     * button share this listener, so tapping either one selects that option.
     */
    private void init(Context context) {
        mContext = context;
        setContentView(R.layout.kick_member_dialog_view);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mPositiveTv = (TextView) findViewById(R.id.btn_sure);
        mCancelTv = (TextView) findViewById(R.id.btn_cancel);
        mDesc = (TextView) findViewById(R.id.kick_member_desc);

        mKickMemberView = findViewById(R.id.kick_member_view);
        mKickMemberButton = (ImageButton) findViewById(R.id.kick_member_button);
        mKickMemberForeverView = findViewById(R.id.kick_member_forever);
        mKickMemberForeverButton = (ImageButton) findViewById(R.id.kick_member_forever_button);
        mKickMemberButton.setImageResource(R.drawable.ic_selected_blue_sel);
        mKickMemberForeverButton.setImageResource(R.drawable.ic_selected_blue_nor);

        mKickMemberView.setOnClickListener(this);
        mKickMemberButton.setOnClickListener(this);
        mKickMemberForeverView.setOnClickListener(this);
        mKickMemberForeverButton.setOnClickListener(this);
        mPositiveTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        if(v == mPositiveTv) {
            // The request starts only when the target uid and lsid are known; otherwise the tap
            // does nothing and the dialog stays open. On success or failure the task's callbacks
            // dismiss the dialog, not this branch.
            if(mAnchor != null && StringUtil.isNotNull(mAnchor.uid) && StringUtil.isNotNull(lsid)) {
                new KickMemberTask().start(Request.Method.POST, ResultInfoContent.class);
            }
        } else if(v == mCancelTv){
            if(isShowing()) {
                dismiss();
            }
        } else if(v == mKickMemberView || v == mKickMemberButton){
            // Tapping the option that is already chosen is ignored, so the icons and description
            // change only on a real switch.
            if(!mType.equals(ONLY)) {
                mKickMemberButton.setImageResource(R.drawable.ic_selected_blue_sel);
                mKickMemberForeverButton.setImageResource(R.drawable.ic_selected_blue_nor);
                mType = ONLY;
                changeDesc();
            }
        } else if(v == mKickMemberForeverView || v == mKickMemberForeverButton){
            if(!mType.equals(FOREVER)) {
                mKickMemberButton.setImageResource(R.drawable.ic_selected_blue_nor);
                mKickMemberForeverButton.setImageResource(R.drawable.ic_selected_blue_sel);
                mType = FOREVER;
                changeDesc();
            }
        }
    }


    /**
     * Stores the target user and live session id; these must be set before showDialog, and the
     * task reads them again when it builds its parameters.
     */
    public void setAnchor(Anchor mAnchor, String lsidStr) {
        this.mAnchor = mAnchor;
        this.lsid = lsidStr;
    }

    /**
     * Sets the description and its colour for the current mode: grey for the one-broadcast kick,
     * red for the permanent ban.
     */
    private void changeDesc() {
        if(mType.equals(ONLY)) {
            mDesc.setText("本场直播，该用户无法再进入直播间");
            mDesc.setTextColor(mContext.getResources().getColor(R.color.gray_ccc));
        } else if(mType.equals(FOREVER)){
            mDesc.setText("永久封禁后，该用户永远不能进入直播间");
            mDesc.setTextColor(mContext.getResources().getColor(R.color.red_normal));
        }
    }

    public void showDialog() {
        if(mAnchor == null ||StringUtil.isNull(mAnchor.nickName) || StringUtil.isNull(mAnchor.uid)) {
            return;
        }
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
        titleBuilder.append("踢出");
        titleBuilder.append(mAnchor.nickName);
        // The highlight starts after the two-character prefix, so for a five-character name the
        // blue span covers indices 2 to 7 of the title.
        int start = 2;
        titleBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_normal)), start, start + mAnchor.nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTitleTv.setText(titleBuilder);
        changeDesc();
        // Shows only for an Activity context that is not finishing, so no dialog is attached to a
        // window that is being torn down.
        if(mContext != null && mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
            show();
        }
    }


    /**
     * A new instance is created on each confirm tap; it builds its parameters from the dialog's
     * current fields.
     */
    private class KickMemberTask extends GsonRequestWrapper<ResultInfoContent> {

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().KICK_MEMBER;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("fanId", mAnchor.uid);
            params.put("type", mType);
            params.put("lsid", lsid);
            // The shared public parameters go into the same map after the kick-specific ones.
            PostParams.generalPubParams(params);
            return params;
        }

        /**
         * An auth failure closes the dialog without showing any message.
         */
        @Override
        protected void onAuthFailure(int errorCode) {
            if(isShowing()) {
                dismiss();
            }
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            if(isShowing()) {
                dismiss();
            }
            // The message depends on connectivity: a not-connected notice when offline, otherwise
            // a generic retry message.
            if(!NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast("网络未连接");
            } else {
                CommonUtil.showToast("踢人失败，请稍后重试");
            }
        }

        @Override
        protected void onSuccess(ResultInfoContent content) {
            if(isShowing()) {
                dismiss();
            }
            // A null result closes the dialog with no message. Otherwise a success shows the
            // success toast, and a failure shows the server's msg, or the generic retry message
            // when msg is empty.
            if(content != null) {
                if(content.success) {
                    CommonUtil.showToast("踢人成功");
                } else if(StringUtil.isNotNull(content.msg)) {
                    CommonUtil.showToast(content.msg);
                } else {
                    CommonUtil.showToast("踢人失败，请稍后重试");
                }
            }
        }
    }
}
