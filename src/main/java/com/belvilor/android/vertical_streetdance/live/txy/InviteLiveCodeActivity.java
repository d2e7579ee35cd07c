/*
 * Screen where the user types an invite code and taps the title-bar action to check it against the
 * server. identifyInviteCode first rejects blank input and offline state with a toast, then shows
 * a progress dialog and POSTs the trimmed code with the common public parameters. The request
 * callbacks close the dialog. On a success flag they open InviteLiveActivity and finish this
 * screen; on a failure flag they toast the server message, and on any other failure they toast a
 * generic error. A text view also shows a fixed code that is copied to the clipboard on tap.
 */
package com.belvilor.android.vertical_streetdance.live.txy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.InviteLiveActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

@Deprecated
public class InviteLiveCodeActivity extends BaseActivity {


    private EditText mCodeEdt;
    private TextView mQQCode;

    public static void invoke(Activity act) {

        Intent intent = new Intent(act, InviteLiveCodeActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_layer_invite_code);
        initView();
    }

    private void initView() {
        // Reuses the base activity's title bar, hiding its search icon and turning its action text
        // into the button that submits the code.
        mTitleBar.mTitleContent.setText("申请认证");
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mAction.setText("下一步");
        mTitleBar.setActionVisible(true);
        mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
        mCodeEdt = (EditText) findViewById(R.id.edt_invite_code);
        mQQCode = (TextView) findViewById(R.id.qq_code);
        // The shown text and the copied text are separate literals, so change both together.
        mQQCode.setText("1234567890");
        mQQCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortcutsUtil.copy2Clipboard("1234567890");
            }
        });

        mTitleBar.mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                identifyInviteCode();
            }
        });

    }

    private void identifyInviteCode() {
        // The code is trimmed before the empty check, so whitespace-only input counts as empty and
        // sends no request.
        if (StringUtil.isNull(mCodeEdt.getText().toString().trim())) {
            CommonUtil.showToast(this, "请输入邀请码", Toast.LENGTH_SHORT);
            return;
        }
        if (!NetworkUtil.isConnected(this)) {
            CommonUtil.showToast(this, getString(R.string.net_error), Toast.LENGTH_SHORT);
            return;
        }
        // The dialog reference is final so the anonymous callbacks below can dismiss it; each
        // callback dismisses it only while the activity is not finishing.
        final Dialog dialog = MProgressDialog.dialog(this, "正在验证邀请码...");
        new GsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().LIVE_INVITE_CODE;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> param = new ArrayMap<String, String>();
                // The field is read again when the request builds its body rather than captured
                // earlier, so it holds whatever the edit text contains at that moment.
                param.put("code", mCodeEdt.getText().toString().trim());
                // Adds the shared public request parameters to the same map after the code.
                PostParams.generalPubParams(param);
                return param;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onAuthFailure(int status) {
                // An auth failure gets the same generic toast as a network error, so the user
                // cannot tell the two apart.
                CommonUtil.showToast(InviteLiveCodeActivity.this, "邀请码验证失败,请稍后重试", Toast.LENGTH_SHORT);
                if (!InviteLiveCodeActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onError(int status, VolleyError error) {
                if (!InviteLiveCodeActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
                CommonUtil.showToast(InviteLiveCodeActivity.this, "邀请码验证失败,请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            protected void onSuccess(ResultInfoContent content) {
                if (!InviteLiveCodeActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
                // A null response only closes the dialog and shows nothing, leaving the user on
                // the screen.
                if (content != null) {
                    if (content.success) {
                        // This screen finishes after launching the next one, so going back from
                        // InviteLiveActivity skips it.
                        InviteLiveActivity.invoke(InviteLiveCodeActivity.this);
                        InviteLiveCodeActivity.this.finish();
                    } else {
                        // On a false success flag the server's msg is shown as the toast text.
                        CommonUtil.showToast(InviteLiveCodeActivity.this, content.msg, Toast.LENGTH_SHORT);
                    }
                }
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    @Override
    public String getRefer() {
        return "pinvite_code";
    }
}
