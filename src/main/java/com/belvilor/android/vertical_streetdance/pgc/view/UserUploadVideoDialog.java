/*
 * Collects a video title and an agreement checkbox state before an upload. The constructor
 * inflates the layout, sizes the window and wires the controls to this object, so callers only
 * need showDialog to pre-fill the title and display it, and setPositiveOnClickListener to receive
 * the result. Confirming dismisses the dialog and then hands the trimmed title to the
 * PositiveListener. Cancelling hides the keyboard and dismisses, and tapping the agreement text
 * opens the agreement page in a web view. The checkbox both gates confirmation and recolors the
 * confirm text.
 */
package com.belvilor.android.vertical_streetdance.pgc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;

public class UserUploadVideoDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private TextView mPositiveTv;
    private TextView mCancelTv;
    private CheckBox mCheckBox;
    private TextView mAgreementTv;
    private EditText mVideoTitleEt;
    private String mVideoTitle;
    private String mRefer = "";
    private PositiveListener mlistener;

    public UserUploadVideoDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext = context;
        init();
    }

    public UserUploadVideoDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        mContext = context;
        init();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs from both constructors before the dialog is shown, so the views are looked up as soon
     * as setContentView has inflated them; each id must exist in the layout or the listener calls
     * below fail.
     */
    private void init() {
        this.setContentView(R.layout.layer_user_upload_video_dialog);
        initWindow();
        this.setCanceledOnTouchOutside(true);
        mPositiveTv = (TextView) findViewById(R.id.tv_positive);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mCheckBox = (CheckBox) findViewById(R.id.cb_check_info);
        mVideoTitleEt = (EditText) findViewById(R.id.ed_msg_content);
        mAgreementTv = (TextView) findViewById(R.id.tv_waqu_agreement);

        mCheckBox.setOnCheckedChangeListener(this);
        mPositiveTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        mAgreementTv.setOnClickListener(this);
    }

    private void initWindow() {
        Window win = getWindow();
        // Resizes the window when the keyboard opens and asks for the keyboard whenever the window
        // gains focus, so the title field stays above the keyboard.
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Clearing the decor padding lets the MATCH_PARENT width below reach the screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    public void showDialog(String videoTitle, String refer) {
        this.mVideoTitle = videoTitle;
        this.mRefer = refer;
        // append adds to whatever the field already holds, and a null or empty title leaves it
        // unchanged.
        mVideoTitleEt.append(StringUtil.isNull(videoTitle) ? "" : videoTitle);
        // onCheckedChanged fires only if the box was unchecked before; if it was already checked,
        // the confirm text keeps the color it already has.
        mCheckBox.setChecked(true);
        // show() runs first so the window exists before the agreement text is styled and the
        // delayed keyboard request runs.
        show();
        setAgreementText();
        showKeyBoard();
    }

    private void setAgreementText() {
        SpannableString sText = new SpannableString("已同意上传视频协议");
        // Colors from index 3 up to the trimmed length, 9 here, so the last six of the nine
        // characters are blue and the first three keep the default color.
        sText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_normal)), 3, sText.toString().trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAgreementTv.setText(sText);
    }

    public void setPositiveOnClickListener(PositiveListener listener) {
        this.mlistener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == mPositiveTv) {
            // With the box unchecked the tap does nothing at all, not even a toast.
            if (mCheckBox != null && mCheckBox.isChecked()) {
                // A title of only spaces counts as empty after trim, so a toast is shown and the
                // dialog stays open.
                if (StringUtil.isNull(mVideoTitleEt.getText().toString().trim())) {
                    CommonUtil.showToast(mContext, "请输入视频标题", Toast.LENGTH_SHORT);
                    return;
                }
                // The listener runs after dismiss and receives the trimmed text, not the raw field
                // contents.
                dismiss();
                if (mlistener != null) {
                    mlistener.positiveOnClick(mVideoTitleEt.getText().toString().trim());
                }
            }
        } else if (v == mCancelTv) {
            hideKeyBoard();
            dismiss();
        } else if (v == mAgreementTv) {
            Message message = new Message();
            message.title = "使用协议";
            message.url = WaquAPI.getInstance().WAQU_UPDATE_AGREEMENT;
            CommonWebviewActivity.invoke(mContext, message);
        }
    }

    private void showKeyBoard() {
        // The request runs 100 ms later, after show() has put the window on screen; focus goes to
        // the title field first so the forced show targets it.
        mVideoTitleEt.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 获取焦点
                mVideoTitleEt.requestFocus();
                // 调用系统输入法
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mVideoTitleEt, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    private void hideKeyBoard() {
        // 调用系统输入法收起键盘
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when the input method reports it is active; the title field's window token
        // selects which window's keyboard to close.
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(mVideoTitleEt.getWindowToken(), 0);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only recolors the confirm text; onClick reads the checked state again, so this color is
        // a hint, not the gate.
        if (isChecked) {
            mPositiveTv.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
        } else {
            mPositiveTv.setTextColor(mContext.getResources().getColor(R.color.gray_ccc));
        }
    }

    /**
     * Receives the trimmed, non-empty title when the user confirms with the box checked.
     */
    public interface PositiveListener {
        public void positiveOnClick(String title);
    }
}
