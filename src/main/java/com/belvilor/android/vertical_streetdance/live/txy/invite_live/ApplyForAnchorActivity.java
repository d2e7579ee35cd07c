/*
 * Collects form input (mRealName, gender, mIdentityCardNum, three photos, optional mAgentNum and
 * mQQNum) and sends it as a POST through the inner ApplyAnchor request. On start it fetches
 * earlier registration data with RegisterOldInfoTask and pre-fills the form, marking photos that
 * came from the server as already uploaded. On submit, submitMessage validates the fields in order
 * and addList queues the photos not yet uploaded into paths. UploadLiveControler and UploadHelper
 * upload them and report each result to the handler, which posts ApplyAnchor only after every
 * queued photo reports success. The ProgressDialog in pd is shared across these steps and
 * dismissed through cancleProgressDialog.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.RegisterOldInfoContent;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.model.UploadLiveData;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.manager.UploadLiveControler;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.RegisterOldInfoTask;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener, gender listener and registration-info callback, so user events
 * and the prefill result all arrive in this one instance.
 */
public class ApplyForAnchorActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, RegisterOldInfoTask.RegisterOldInfoListener {

    private EditText mRealName;

    private RadioButton mMan;

    private RadioButton mWomen;

    private EditText mIdentityCardNum;

    /**
     * Placeholder views shown until a slot has a photo; setIdentityCardImg and setData hide them
     * and show the matching ImageView instead.
     */
    private View mChooseIdentityCard1, mChooseIdentityCard2, mChooseIdentityCard3;

    /**
     * Clicking a shown photo re-opens the picker for the same slot, the same as clicking its
     * placeholder.
     */
    private ImageView mIdentityCard1, mIdentityCard2, mIdentityCard3;

    private CheckBox mCheckBox;

    private TextView mCommit;

    /**
     * mCause shows the rejection text from the server inside mCauseLayout, and mCloseCause hides
     * that layout again.
     */
    private TextView mAgreementTv, mCause;

    private View mCauseLayout;

    private ImageView mCloseCause;

    private EditText mAgentNum, mQQNum;

    /**
     * Holds either a local file path from the picker or a remote URL from setData; submitMessage
     * requires all three to be non-empty, and setIdentityCardImg uses the presence of "http" to
     * tell the two apart.
     */
    private String mIdentityCardImgPath1, mIdentityCardImgPath2, mIdentityCardImgPath3;

    /**
     * 0 when mMan is checked, 1 otherwise; ApplyAnchor sends 0 as "man" and any other value as
     * "lady".
     */
    private int sexType;

    /**
     * Request codes for the image picker; each also becomes the pos of the matching
     * UploadLiveData, which the handler uses to match upload reports to slots.
     */
    public final static int CHOOSE_IDENTITY_CARD_1 = 1, CHOOSE_IDENTITY_CARD_2 = 2, CHOOSE_IDENTITY_CARD_3 = 3;

    public final static String UPLOAD_SUCCESS_URL = "upload_success_url";

    /**
     * Photos queued for the current upload round, rebuilt by addList; its size is the number of
     * reports the handler waits for.
     */
    private List<UploadLiveData> paths;

    /**
     * One shared dialog reference; cancleProgressDialog dismisses it and sets it back to null.
     */
    private ProgressDialog pd = null;

    /**
     * Upload state per photo slot; a slot's path is only ever set together with its entry, which
     * getPostParams relies on when it reads path.
     */
    private UploadLiveData mUploadLiveData1, mUploadLiveData2, mUploadLiveData3, mUploadLiveData5;

    /**
     * Count of upload reports, success or failure, received in the current round; it is reset to 0
     * before every submit attempt.
     */
    private int mUploadSize;

    /**
     * Created on first use and then reused, so its button listeners are set once while its message
     * is refreshed on each show.
     */
    private CommonDialog commonDialog;

    /**
     * Starts the screen with no extras; all form data comes from the server fetch or from user
     * input.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, ApplyForAnchorActivity.class);
        context.startActivity(intent);
    }

    /**
     * A second call finds pd null and does nothing, so several callbacks may dismiss in turn
     * without error.
     */
    private void cancleProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    /**
     * Returns null when every entry in paths has success set, otherwise a non-null string built
     * from a failed entry's pos; callers only test the result for null.
     */
    private String checkUploadStatus() {
        String status = null;
        for (UploadLiveData path : paths) {
            if (!path.success) {
                status = path.pos + (path.pos == 5 ? "" : ", ");
            }
        }
        return status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_apply_for_anchor_activity);

        initView();

        // getData runs after initView because the prefill in setData writes into the views found
        // there.
        getData();
        // Calls UploadHelper's stop with 0 while this screen is open; onDestroy calls startUpload
        // on the same helper.
        UploadHelper.getInstance().stop(0);
    }

    private void getData() {

        // The task reports back through getOldInfoSuccess or getOldInfoFail, and each of those
        // dismisses the dialog shown below.
        RegisterOldInfoTask mTask = new RegisterOldInfoTask(this);
        mTask.start(RegisterOldInfoContent.class);

        // Reuses the dialog already held in pd, if any, instead of creating a second one.
        if (pd == null) {
            pd = new ProgressDialog(mContext);
        }
        pd.setMessage("\u6b63\u5728\u83b7\u53d6\u4fe1\u606f");
        pd.setCancelable(false);
        pd.show();

    }

    private void initView() {
        // paths must exist before any submit, since addList clears it and the handler reads its
        // size.
        paths = new ArrayList<>();
        mTitleBar.setActionVisible(true);
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mAction.setVisibility(View.GONE);
        mTitleBar.mTitleContent.setText("\u4e3b\u64ad\u8ba4\u8bc1");
        mRealName = (EditText) findViewById(R.id.real_name);
        mMan = (RadioButton) findViewById(R.id.radio_man);
        mWomen = (RadioButton) findViewById(R.id.radio_women);
        ((RadioGroup) mMan.getParent()).setOnCheckedChangeListener(this);
        mIdentityCardNum = (EditText) findViewById(R.id.identity_card);
        mChooseIdentityCard1 = findViewById(R.id.choose_identity_card_1);
        mChooseIdentityCard2 = findViewById(R.id.choose_identity_card_2);
        mChooseIdentityCard3 = findViewById(R.id.choose_identity_card_3);
        mIdentityCard1 = (ImageView) findViewById(R.id.identity_card_1);
        mIdentityCard2 = (ImageView) findViewById(R.id.identity_card_2);
        mIdentityCard3 = (ImageView) findViewById(R.id.identity_card_3);
        mAgreementTv = (TextView) findViewById(R.id.tv_waqu_agreement);
        mCheckBox = (CheckBox) findViewById(R.id.cb_check_info);
        mCommit = (TextView) findViewById(R.id.apply_for_anchor_sure);
        mCauseLayout = findViewById(R.id.cause_layout);
        mCause = (TextView) findViewById(R.id.tv_cause);
        mCloseCause = (ImageView) findViewById(R.id.cause_close);
        mQQNum = (EditText) findViewById(R.id.et_qq_num);
        mAgentNum = (EditText) findViewById(R.id.et_anent_num);

        mChooseIdentityCard1.setOnClickListener(this);
        mChooseIdentityCard2.setOnClickListener(this);
        mChooseIdentityCard3.setOnClickListener(this);
        mIdentityCard1.setOnClickListener(this);
        mIdentityCard2.setOnClickListener(this);
        mIdentityCard3.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        mCloseCause.setOnClickListener(this);
        mAgreementTv.setOnClickListener(this);
        mCommit.setText("\u786e\u8ba4\u5e76\u63d0\u4ea4");

        // Defaults are the agreement box checked and mMan selected; setData may change the gender
        // once the prefill arrives.
        mCheckBox.setChecked(true);
        mMan.setChecked(true);
        setAgreementText();
    }

    private void setAgreementText() {
        SpannableString ss = new SpannableString("\u5df2\u540c\u610f\u86d9\u8da3\u76f4\u64ad\u7528\u6237\u8bb8\u53ef\u53ca\u670d\u52a1\u534f\u8bae");
        // Colors the characters from index 3 to the end of the trimmed text, leaving the first
        // three in the default color.
        ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_normal)), 3, ss.toString().trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAgreementTv.setText(ss);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not inspected; a slot changes only when data is non-null, while
        // setIdentityCardImg runs for every request code.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHOOSE_IDENTITY_CARD_1:
                if (data != null) {
                    // Resolves the picked Uri to an absolute file path through FileHelper.
                    mIdentityCardImgPath1 = FileHelper.getImageAbsolutePath(mContext, data.getData());

                    // The first pick creates the entry with pos equal to the request code; a later
                    // pick replaces path and clears success only when the stored path is non-empty
                    // and differs, so re-picking an identical path keeps the slot's upload state.
                    if (mUploadLiveData1 == null) {
                        mUploadLiveData1 = new UploadLiveData();
                        mUploadLiveData1.pos = 1;
                        mUploadLiveData1.path = mIdentityCardImgPath1;
                        mUploadLiveData1.success = false;
                        mUploadLiveData1.type = 0;
                    } else {
                        if (StringUtil.isNotNull(mUploadLiveData1.path) && !mUploadLiveData1.path.equals(mIdentityCardImgPath1)) {
                            mUploadLiveData1.path = mIdentityCardImgPath1;
                            mUploadLiveData1.success = false;
                        }
                    }
                }
                break;
            case CHOOSE_IDENTITY_CARD_2:
                if (data != null) {
                    mIdentityCardImgPath2 = FileHelper.getImageAbsolutePath(mContext, data.getData());

                    if (mUploadLiveData2 == null) {
                        mUploadLiveData2 = new UploadLiveData();
                        mUploadLiveData2.pos = 2;
                        mUploadLiveData2.type = 0;
                        mUploadLiveData2.path = mIdentityCardImgPath2;

                    } else {
                        if (StringUtil.isNotNull(mUploadLiveData2.path) && !mUploadLiveData2.path.equals(mIdentityCardImgPath2)) {
                            mUploadLiveData2.path = mIdentityCardImgPath2;
                            mUploadLiveData2.success = false;
                        }
                    }
                }
                break;
            case CHOOSE_IDENTITY_CARD_3:
                if (data != null) {
                    mIdentityCardImgPath3 = FileHelper.getImageAbsolutePath(mContext, data.getData());

                    if (mUploadLiveData3 == null) {
                        mUploadLiveData3 = new UploadLiveData();
                        mUploadLiveData3.pos = 3;
                        mUploadLiveData3.type = 0;
                        mUploadLiveData3.path = mIdentityCardImgPath3;

                    } else {
                        if (StringUtil.isNotNull(mUploadLiveData3.path) && !mUploadLiveData3.path.equals(mIdentityCardImgPath3)) {
                            mUploadLiveData3.path = mIdentityCardImgPath3;
                            mUploadLiveData3.success = false;
                        }
                    }
                }
                break;
        }
        setIdentityCardImg();
    }

    /**
     * Shows local photos only: a path containing "http" came from setData, which already loaded it
     * with loadImage, so it is skipped here. A picked local path is loaded from disk and its
     * placeholder hidden.
     */
    private void setIdentityCardImg() {
        if (mUploadLiveData1 != null && StringUtil.isNotNull(mIdentityCardImgPath1) && !mIdentityCardImgPath1.contains("http")) {
            mChooseIdentityCard1.setVisibility(View.GONE);
            mIdentityCard1.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImageFromDisk(mIdentityCardImgPath1, mIdentityCard1);
        }
        if (mUploadLiveData2 != null && StringUtil.isNotNull(mIdentityCardImgPath2) && !mIdentityCardImgPath2.contains("http")) {
            mChooseIdentityCard2.setVisibility(View.GONE);
            mIdentityCard2.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImageFromDisk(mIdentityCardImgPath2, mIdentityCard2);
        }
        if (mUploadLiveData3 != null && StringUtil.isNotNull(mIdentityCardImgPath3) && !mIdentityCardImgPath3.contains("http")) {
            mChooseIdentityCard3.setVisibility(View.GONE);
            mIdentityCard3.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImageFromDisk(mIdentityCardImgPath3, mIdentityCard3);
        }
    }

    @Override
    public String getRefer() {
        return "apply_for_anchor";
    }

    @Override
    public void onClick(View view) {
        // Both the placeholder and the shown photo of a slot open the picker with that slot's
        // request code.
        if (view == mChooseIdentityCard1 || view == mIdentityCard1) {
            startImgPick(CHOOSE_IDENTITY_CARD_1);
        } else if (view == mChooseIdentityCard2 || view == mIdentityCard2) {
            startImgPick(CHOOSE_IDENTITY_CARD_2);
        } else if (view == mChooseIdentityCard3 || view == mIdentityCard3) {
            startImgPick(CHOOSE_IDENTITY_CARD_3);
        } else if (view == mAgreementTv) {
            // Builds a framework Message carrying a title and the agreement URL, which
            // CommonWebviewActivity then opens.
            com.belvilor.android.framework.store.model.Message message = new com.belvilor.android.framework.store.model.Message();
            message.title = "\u4f7f\u7528\u534f\u8bae";
            message.url = WaquAPI.getInstance().WAQU_UPDATE_AGREEMENT;
            CommonWebviewActivity.invoke(mContext, message);
        } else if (view == mCommit) {
            // The dialog is shown before validation runs, so every failing branch of submitMessage
            // has to dismiss it.
            pd = new ProgressDialog(mContext);
            pd.setMessage("\u6b63\u5728\u7533\u8bf7\u4e3b\u64ad");
            pd.setCancelable(false);
            pd.show();
            // Reset so the handler counts only the reports of this round.
            mUploadSize = 0;
            submitMessage();
        } else if (view == mCloseCause) {
            mCauseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the picker on external images; the result returns to onActivityResult under the given
     * request code.
     */
    private void startImgPick(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == mMan.getId()) {
            sexType = 0;
        } else {
            sexType = 1;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows its toast and
     * dismisses pd: agreement box, login, mRealName, the mIdentityCardNum format, all three photo
     * paths, then mQQNum (checkQQ shows its own toast). When not logged in the activity finishes
     * instead.
     */
    private void submitMessage() {

        if (!mCheckBox.isChecked()) {
            CommonUtil.showToast(mContext, "\u8bf7\u786e\u8ba4\u5df2\u9605\u8bfb\u76f4\u64ad\u534f\u8bae", Toast.LENGTH_LONG);
            cancleProgressDialog();
        } else if (!Session.getInstance().isLogined()
                ) {
            CommonUtil.showToast(mContext, "\u8bf7\u5148\u767b\u5f55", Toast.LENGTH_LONG);
            finish();
        } else if (TextUtils.isEmpty(mRealName.getText().toString().trim())) {
            CommonUtil.showToast(mContext, "\u8bf7\u8f93\u5165\u60a8\u7684\u771f\u5b9e\u59d3\u540d", Toast.LENGTH_LONG);
            cancleProgressDialog();
        } else if (!checkIdCard(mIdentityCardNum.getText().toString().trim())) {
            CommonUtil.showToast(mContext, "\u8bf7\u8f93\u5165\u6b63\u786e\u683c\u5f0f\u7684\u8eab\u4efd\u8bc1\u53f7", Toast.LENGTH_LONG);
            cancleProgressDialog();
        } else if (StringUtil.isNull(mIdentityCardImgPath1) || StringUtil.isNull(mIdentityCardImgPath2) || StringUtil.isNull(mIdentityCardImgPath3)) {
            CommonUtil.showToast(mContext, "\u8bf7\u5b8c\u5584\u60a8\u7684\u8eab\u4efd\u8bc1\u7167\u4fe1\u606f", Toast.LENGTH_LONG);
            cancleProgressDialog();
        } else if (!checkQQ(mQQNum.getText().toString())) {
            cancleProgressDialog();
        } else {
            // A non-empty mAgentNum needs confirmation in showAgtentTip first, so the dialog is
            // dismissed here and the upload starts from that dialog's positive button.
            if (StringUtil.isNotNull(mAgentNum.getText().toString())) {
                cancleProgressDialog();
                showAgtentTip();
            } else {
                // addList returns true when some photo still needs uploading; the request is then
                // sent by the handler once all reports arrive. With nothing to upload, such as all
                // three photos prefilled from the server with success true, the request is posted
                // at once.
                if (addList()) {
                    // The list and handler are set on UploadLiveControler before startUploadLive
                    // so that results reach this activity's handler.
                    UploadLiveControler.getInstance().setList(paths);
                    UploadLiveControler.getInstance().setHandler(handler);
                    UploadHelper.getInstance().startUploadLive();
                } else {
                    cancleProgressDialog();
                    new ApplyAnchor().start(Request.Method.POST, ResultInfoContent.class);
                }
            }
        }
    }

    /**
     * After the user confirms, the positive button repeats the upload-or-post branch of
     * submitMessage with a fresh progress dialog and counter.
     */
    private void showAgtentTip() {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(mContext);
            commonDialog.setCancelListener("\u91cd\u65b0\u586b\u5199", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                }
            });

            commonDialog.setPositiveListener("\u786e\u8ba4\u63d0\u4ea4", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                    pd = new ProgressDialog(mContext);
                    pd.setMessage("\u6b63\u5728\u7533\u8bf7\u4e3b\u64ad");
                    pd.setCancelable(false);
                    pd.show();
                    mUploadSize = 0;
                    if (addList()) {
                        UploadLiveControler.getInstance().setList(paths);
                        UploadLiveControler.getInstance().setHandler(handler);
                        UploadHelper.getInstance().startUploadLive();
                    } else {
                        cancleProgressDialog();
                        new ApplyAnchor().start(Request.Method.POST, ResultInfoContent.class);
                    }
                }
            });
        }
        // Formatted on every show so it reflects the current mAgentNum text together with a string
        // resource.
        commonDialog.setMessage(String.format("\u8bf7\u786e\u8ba4\u4f60\u7684\u5173\u8054\u661f\u63a2%1$s\uff1a\n%2$s", getString(R.string.waqu_num), mAgentNum.getText().toString()));
        commonDialog.setLayoutCenter();
        commonDialog.showDialog();
    }

    /**
     * Accepts a nonzero digit, 13 to 16 digits, then one letter or digit, 15 to 18 characters in
     * all. Example: 123456789012345678 matches as 1, sixteen digits, then 8, while any input
     * starting with 0 fails.
     */
    private boolean checkIdCard(String idCard) {
        String regex = "[1-9]\\d{13,16}[a-zA-Z0-9]{1}";
        return Pattern.matches(regex, idCard);
    }

    /**
     * Shows its own toast on failure, so submitMessage only dismisses the dialog. A valid value is
     * a nonzero digit followed by 5 to 10 digits, 6 to 11 in all; 12345 fails as too short.
     */
    private boolean checkQQ(String qq) {
        if (StringUtil.isNull(qq)) {
            CommonUtil.showToast(mContext, "\u8bf7\u8f93\u5165\u60a8\u7684QQ\u53f7", Toast.LENGTH_LONG);
            return false;
        } else if (!qq.matches("[1-9][0-9]{5,10}")) {
            CommonUtil.showToast(mContext, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684QQ\u53f7", Toast.LENGTH_LONG);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds paths from the slots that exist and still have success false, and reports whether
     * any was added. Example: slot 1 prefilled with success true and slots 2 and 3 newly picked
     * gives a list of two, so the handler waits for two reports.
     */
    private boolean addList() {
        boolean isUpload = false;
        paths.clear();

        if (mUploadLiveData1 != null && !mUploadLiveData1.success) {
            paths.add(mUploadLiveData1);
            isUpload = true;
        }

        if (mUploadLiveData2 != null && !mUploadLiveData2.success) {
            paths.add(mUploadLiveData2);
            isUpload = true;
        }

        if (mUploadLiveData3 != null && !mUploadLiveData3.success) {
            paths.add(mUploadLiveData3);
            isUpload = true;
        }

        if (mUploadLiveData5 != null && !mUploadLiveData5.success) {
            paths.add(mUploadLiveData5);
            isUpload = true;
        }

        LogUtil.d("-----path----" + paths.size());
        return isUpload;
    }

    // Upload progress messages: 135 = one image uploaded, 134 = one image failed, 136 = waiting
    private Handler handler = new Handler() {
        // Each message carries the reporting UploadLiveData under the key action_upload_live_path,
        // read before the switch.
        public void handleMessage(android.os.Message msg) {

            Bundle bundle = msg.getData();
            UploadLiveData mData = (UploadLiveData) bundle.getSerializable("action_upload_live_path");
            switch (msg.what) {
                case 135:
                    // Copies the reported path and success flag into the queued entry with the
                    // same pos; paths holds the slot objects themselves, so getPostParams later
                    // reads the reported path.
                    for (int i = 0; i < paths.size(); i++) {
                        if (paths.get(i).pos == mData.pos) {
                            paths.get(i).path = mData.path;
                            paths.get(i).success = mData.success;
                        }
                    }
                    LogUtil.d("------liveData success---" + mData.pos);
                    mUploadSize++;

                    // When the report count equals the queued count the round is over: uploads
                    // stop, and the request is sent only if every entry succeeded. Example: with
                    // two queued, the first 135 makes the count 1 and waits; the second makes it 2
                    // and posts.
                    if (mUploadSize == paths.size()) {
                        UploadHelper.getInstance().stopLiveUpload();
                        String status = checkUploadStatus();
                        if (StringUtil.isNull(status)) {
                            cancleProgressDialog();
                            new ApplyAnchor().start(Request.Method.POST, ResultInfoContent.class);
                        } else {
                            cancleProgressDialog();
                            CommonUtil.showToast(mContext, "\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20", Toast.LENGTH_LONG);
                        }
                    }

                    break;
                // A failure still counts toward the round, so any round with a failure ends in the
                // failure toast; the failed entry keeps success false, and addList queues it again
                // on the next submit.
                case 134:
                    mUploadSize++;
                    LogUtil.d("------liveData  fail---" + mData.pos);
                    if (mUploadSize == paths.size()) {
                        UploadHelper.getInstance().stopLiveUpload();
                        cancleProgressDialog();
                        checkUploadStatus();
                        CommonUtil.showToast(mContext, "\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20", Toast.LENGTH_LONG);
                    }
                    break;

                // Waiting reports are only logged and do not count toward the round.
                case 136:
                    LogUtil.d("------liveData  wait--" + mData.pos);
                    break;
            }
        }
    };

    @Override
    public void getOldInfoFail() {
        cancleProgressDialog();
        CommonUtil.showToast(mContext, "\u83b7\u53d6\u6ce8\u518c\u4fe1\u606f\u9519\u8bef", Toast.LENGTH_LONG);
    }

    @Override
    public void getOldInfoSuccess(RegisterOldInfoContent content) {
        cancleProgressDialog();
        // A null content or a null detail leaves the form untouched, since setData reads detail
        // without checking it.
        if (content == null || content.detail == null) {
            LogUtil.d("----\u83b7\u53d6\u6ce8\u518c\u4fe1\u606f\u5931\u8d25\u2014\u2014\u2014\u2014\u2014\u2014");
        } else {
            setData(content);
        }
    }

    private void setData(RegisterOldInfoContent content) {
        // A non-empty cause changes the submit button text and shows the cause text in the banner.
        if (StringUtil.isNotNull(content.cause)) {
            mCommit.setText("\u91cd\u65b0\u63d0\u4ea4");
        }

        if (StringUtil.isNotNull(content.cause)) {
            mCauseLayout.setVisibility(View.VISIBLE);
            mCause.setText("\u5ba1\u6838\u5931\u8d25\uff1a " + content.cause);
        }

        if (StringUtil.isNotNull(content.qq)) {
            mQQNum.setText(content.qq);
        }

        if (StringUtil.isNotNull(content.agentNum)) {
            mAgentNum.setText(content.agentNum);
        }

        if (StringUtil.isNotNull(content.detail.realname)) {
            mRealName.setText(content.detail.realname);
        }

        // Any gender value other than "man" selects mWomen; checking a button fires
        // onCheckedChanged, which updates sexType.
        if (StringUtil.isNotNull(content.detail.gender)) {
            if (content.detail.gender.equals("man")) {
                mMan.setChecked(true);
            } else {
                mWomen.setChecked(true);
            }
        }

        if (StringUtil.isNotNull(content.detail.cardid)) {
            mIdentityCardNum.setText(content.detail.cardid);
        }

        // Server photos count as uploaded: success true keeps them out of addList, and the URL is
        // loaded with loadImage. An entry that already exists, from a pick made before this
        // response, keeps its own path and state.
        if (StringUtil.isNotNull(content.detail.pic0)) {
            mIdentityCardImgPath1 = content.detail.pic0;

            mChooseIdentityCard1.setVisibility(View.GONE);
            mIdentityCard1.setVisibility(View.VISIBLE);
            if (mUploadLiveData1 == null) {
                mUploadLiveData1 = new UploadLiveData();
                mUploadLiveData1.path = content.detail.pic0;
                mUploadLiveData1.success = true;
                mUploadLiveData1.pos = 1;
            }
            ImageLoaderUtil.loadImage(content.detail.pic0, mIdentityCard1);
        }

        if (StringUtil.isNotNull(content.detail.pic1)) {
            mIdentityCardImgPath2 = content.detail.pic1;
            mChooseIdentityCard2.setVisibility(View.GONE);
            mIdentityCard2.setVisibility(View.VISIBLE);
            if (mUploadLiveData2 == null) {
                mUploadLiveData2 = new UploadLiveData();
                mUploadLiveData2.path = content.detail.pic1;
                mUploadLiveData2.success = true;
                mUploadLiveData2.pos = 2;
            }
            ImageLoaderUtil.loadImage(content.detail.pic1, mIdentityCard2);
        }

        if (StringUtil.isNotNull(content.detail.pic2)) {
            mIdentityCardImgPath3 = content.detail.pic2;
            mChooseIdentityCard3.setVisibility(View.GONE);
            mIdentityCard3.setVisibility(View.VISIBLE);
            if (mUploadLiveData3 == null) {
                mUploadLiveData3 = new UploadLiveData();
                mUploadLiveData3.path = content.detail.pic2;
                mUploadLiveData3.success = true;
                mUploadLiveData3.pos = 3;
            }
            ImageLoaderUtil.loadImage(content.detail.pic2, mIdentityCard3);
        }
    }

    /**
     * A non-cancelable dialog whose single button closes the activity as well as the dialog.
     */
    private void showMsgDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg);
        builder.setNegativeButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * The POST parameters are read from the form when the request is built; it is started only
     * when every queued photo has uploaded or none needed it.
     */
    private class ApplyAnchor extends GsonRequestWrapper<ResultInfoContent> {

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().APPLY_ANCHOR;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            // handPic, frontPic and conPic come from slots 1, 2 and 3; those entries are non-null
            // here because submitMessage required all three paths and a path is set only together
            // with its entry.
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("realName", mRealName.getText().toString().trim());
            map.put("gender", sexType == 0 ? "man" : "lady");
            map.put("cardId", mIdentityCardNum.getText().toString().trim());
            map.put("handPic", mUploadLiveData1.path);
            map.put("frontPic", mUploadLiveData2.path);
            map.put("conPic", mUploadLiveData3.path);

            // mAgentNum and mQQNum are added only when non-empty, each trimmed.
            if (StringUtil.isNotNull(mAgentNum.getText().toString())) {
                map.put("agentNum", mAgentNum.getText().toString().trim());
            }
            if (StringUtil.isNotNull(mQQNum.getText().toString())) {
                map.put("qq", mQQNum.getText().toString().trim());
            }
            // generalPubParams adds the common parameters into the same map before it is returned.
            PostParams.generalPubParams(map);
            return map;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            CommonUtil.showToast(mContext, "\u521b\u5efa\u76f4\u64ad\u5931\u8d25", Toast.LENGTH_LONG);
        }

        @Override
        protected void onError(int errorCode, VolleyError volleyError) {
            LogUtil.d("-----\u9519\u8bef \uff0d\uff0d\uff0d" + errorCode + "-----error---" + volleyError.getMessage());
            CommonUtil.showToast(mContext, mContext.getString(R.string.offline_upload_video_fail), Toast.LENGTH_LONG);
        }

        @Override
        protected void onSuccess(ResultInfoContent content) {
            // content.success opens a dialog that finishes the activity; a failure whose msg is
            // "121" gets its own closing dialog, while other failures and a null body only show a
            // toast and leave the form open for another try.
            if (content != null) {
                if (content.success) {
                    showMsgDialog("\u8d44\u6599\u5df2\u63d0\u4ea4\uff0c\u5c06\u57283\u4e2a\u5de5\u4f5c\u65e5\u5185\u5b8c\u6210\u5ba1\u6838\uff0c\u5ba1\u6838\u901a\u8fc7\u5373\u53ef\u5f00\u64ad");
                } else {
                    if (content.msg.equals("121")) {
                        showMsgDialog("\u8be5\u8eab\u4efd\u4fe1\u606f\u5df2\u7ecf\u88ab\u8ba4\u8bc1\u8fc7\uff0c\u4e0d\u80fd\u91cd\u590d\u4f7f\u7528");
                    } else {
                        CommonUtil.showToast(mContext, "\u51fa\u9519\u4e86\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5", Toast.LENGTH_LONG);
                    }
                }
            } else {
                CommonUtil.showToast(mContext, "\u51fa\u9519\u4e86\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5", Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UploadHelper.getInstance().startUpload();
    }
}
