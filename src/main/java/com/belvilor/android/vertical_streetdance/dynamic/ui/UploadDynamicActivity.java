/*
 * Screen for composing a picture post: it takes an image path and a source tag from the starting
 * Intent, shows the picture in a square preview and collects a description of up to 140
 * characters. Tapping the picture opens a preview, and the edit label opens a chooser whose camera
 * option, like a gallery pick, leads to a crop step. Results come back through onActivityResult,
 * and each new crop resets the file to upload and re-checks the picture size. The title-bar action
 * checks network, image, text and sensitive words. startUploadDynamic then stores a DynamicPic
 * record for the logged-in user, starts the upload helper, sends a local broadcast and closes the
 * screen.
 */
package com.belvilor.android.vertical_streetdance.dynamic.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.dynamic.interfacer.CompressImageListener;
import com.belvilor.android.vertical_streetdance.im.manager.SensitiveWordManager;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.CropActivity;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.popwindow.ChooseCoverPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.PhotoViewActivity;
import com.belvilor.android.vertical_streetdance.utils.ImageUtil;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

import java.io.File;

/**
 * Click handlers, activity results and the upload step share mDynamicPicPath,
 * mSaveCompressImagePath and mCameraPicPath; views are bound only in initView, so the handlers
 * rely on onCreate having taken the non-finishing branch.
 */
public class UploadDynamicActivity extends BaseActivity implements View.OnClickListener {

    private EditText mDynamicDescEt;
    private TextView mDynamicDescCount, mDynamicPicEditTv;
    private ImageView mDynamicPicIv;

    /**
     * Path of the picture currently shown: set from the launching Intent, replaced by each crop
     * result, and set to an empty string when setData rejects a picture as too small.
     */
    private String mDynamicPicPath;
    /**
     * A new timestamped path is built on each camera launch and read back when the result for
     * request 130 arrives.
     */
    private String mCameraPicPath;//*拍照保存地址
    private ChooseCoverPopupWindow mChoosePicPopupWindow;
    private Dialog mProgressDialog;//*生成文件 loading 弹框
    private CompressImageListener mListener; //*压缩回调接口
    /**
     * Null means no upload file is prepared yet; each new gallery pick or crop resets it, and the
     * publish action then falls back to mDynamicPicPath, so the uploaded file can be the
     * uncompressed picture.
     */
    private String mSaveCompressImagePath;//*压缩后的地址
    /**
     * Source tag from the Intent, used here only in the analytics call in onResume.
     */
    private String mSourceRefer;

    /**
     * Starts the screen with the picture path and source tag under the same extra keys that
     * getExter reads back, so the keys must match on both sides.
     */
    public static void invoke(Context context, String dynamicPicPath, String sourceRefer) {
        Intent intent = new Intent(context, UploadDynamicActivity.class);
        intent.putExtra("dynamic_pic_path", dynamicPicPath);
        intent.putExtra("source_refer", sourceRefer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_dynamic_view);
        enableAnalytics(false);
        getExter();

        // Without a picture there is nothing to post, so the screen closes before any view is
        // bound.
        if (StringUtil.isNull(mDynamicPicPath)) {
            finish();
        } else {
            initView();
            setData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from preview, camera or crop reports the page start
        // again.
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer, "rseq:" + getReferSeq());
    }

    private void getExter() {
        mDynamicPicPath = this.getIntent().getStringExtra("dynamic_pic_path");
        mSourceRefer = this.getIntent().getStringExtra("source_refer");
    }

    private void setData() {
        // After a rejection the path is empty, so this check is skipped until a new crop supplies
        // a path.
        if (StringUtil.isNotNull(mDynamicPicPath)) {

            int[] widthHeight = ImageUtil.getImageWidthHeight(mDynamicPicPath);

            // 判断上传图片尺寸太小
            if (widthHeight[0] < 300 && widthHeight[1] < 300) {
                CommonUtil.showToast(mContext, "图片尺寸太小，请重新选取", Toast.LENGTH_SHORT);
                mDynamicPicPath = "";
                ImageLoaderUtil.loadImageFromDisk(mDynamicPicPath, mDynamicPicIv);
            } else {
                // Dropping the cache entry first makes a picture rewritten under the same path, as
                // with an in-place crop of a camera shot, load again from disk instead of from the
                // cache.
                ImageLoaderUtil.removeCacheFromUrl(mDynamicPicPath);
                ImageLoaderUtil.loadImageFromDisk(mDynamicPicPath, mDynamicPicIv);
            }

        }
    }

    private void initView() {
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mAction.setVisibility(View.VISIBLE);
        mTitleBar.mAction.setText("发布");
        mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
        mTitleBar.mTitleContent.setText("发动态");
        mDynamicDescEt = (EditText) findViewById(R.id.dynamic_desc);
        mDynamicDescCount = (TextView) findViewById(R.id.tv_dynamic_desc_count);
        mDynamicPicIv = (ImageView) findViewById(R.id.iv_dynamic_pic);
        mDynamicPicEditTv = (TextView) findViewById(R.id.tv_dynamic_pic_edit);


        // The preview is made square, with each side equal to the screen width minus two margin15
        // gaps; for example, a 1080 px screen with a 45 px margin gives 990 by 990. The margin is
        // cast to int before it is doubled.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mDynamicPicIv.getLayoutParams();
        params.width = ScreenUtil.getRtScreenWidth(mContext) - (int) getResources().getDimension(R.dimen.margin15) * 2;
        params.height = ScreenUtil.getRtScreenWidth(mContext) - (int) getResources().getDimension(R.dimen.margin15) * 2;
        mDynamicPicIv.setLayoutParams(params);

        mDynamicDescEt.postDelayed(() -> ShortcutsUtil.showSoftInput(mContext, mDynamicDescEt), 1000);
        initListener();
    }

    private void initListener() {
        mTitleBar.mAction.setOnClickListener(this);
        mDynamicPicEditTv.setOnClickListener(this);
        mDynamicPicIv.setOnClickListener(this);
        mDynamicDescEt.addTextChangedListener(new EditChangedListener());
        // Both outcomes close the loading dialog and go on to the upload, so a failed compression
        // still posts; startUploadDynamic then reads whatever file mSaveCompressImagePath names.
        mListener = new CompressImageListener() {
            @Override
            public void compressSuccess() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                LogUtil.d("compress image success");
                startUploadDynamic();
            }

            @Override
            public void compressFail() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                LogUtil.d("compress image fail");
                startUploadDynamic();
            }
        };
    }

    /**
     * 开始上传动态图片
     */
    private void startUploadDynamic() {

        // An IllegalUserException and a missing user both leave userInfo null and open the login
        // screen; the post is then not stored and this screen stays open.
        UserInfo userInfo = null;
        try {
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }

        if (userInfo == null || StringUtil.isNull(userInfo.uid)) {
            LoginControllerActivity.invoke(UploadDynamicActivity.this, 0, getRefer(), getString(R.string.login_tip_commmon), "");
            return;
        }


        // Size and rotation are read from the file that will be uploaded, not from the preview
        // path.
        int[] dynamicPicWidthHeight = ImageUtil.getImageWidthHeight(mSaveCompressImagePath);
        LogUtil.d("compress image weith + height = " + dynamicPicWidthHeight[0] + " : " + dynamicPicWidthHeight[1]);
        LogUtil.d("compress image weith + height =  rote" + ImageUtil.getPicRotate(mSaveCompressImagePath));
        int rotate = ImageUtil.getPicRotate(mSaveCompressImagePath);

        long time = System.currentTimeMillis();
        // The id is an MD5 name built from the user id, the millisecond time and a suffix, so two
        // posts by the same user get the same id only if they are created in the same millisecond.
        String dynamicId = userInfo.uid + "_" + time + "_pic";
        Md5FileNameGenerator generator = new Md5FileNameGenerator();
        dynamicId = generator.generate(dynamicId);
        LogUtil.d("动态ID  = " + dynamicId);
        DynamicPic dynamicPic = new DynamicPic(dynamicId);
        dynamicPic.createTime = time;
        dynamicPic.publishStatus = 1;
        dynamicPic.nativePic = mSaveCompressImagePath;
        dynamicPic.desc = mDynamicDescEt.getText().toString().trim();
        // ratio is height over width of the stored pixels, taken before any rotation swap, while
        // width and height are swapped for 90 or 270 degrees; for example, a 1200 by 800 file with
        // rotation 90 gets ratio 0.667, width 800 and height 1200.
        dynamicPic.ratio = (float) dynamicPicWidthHeight[1] / dynamicPicWidthHeight[0];
        dynamicPic.width = rotate == 90 || rotate == 270 ? dynamicPicWidthHeight[1] : dynamicPicWidthHeight[0];
        dynamicPic.height = rotate == 90 || rotate == 270 ? dynamicPicWidthHeight[0] : dynamicPicWidthHeight[1];
        dynamicPic.aliStatus = 0;
        dynamicPic.uid = userInfo.uid;
        // The steps run in this order: store the record, start the upload helper, send the
        // broadcast, close the screen. LocalBroadcastManager delivers the event only inside this
        // app process.
        DaoManager.getDao(DynamicPicDao.class).insert(dynamicPic);
        UploadHelper.getInstance().startUploadAllDynamic();
        LogUtil.d("宽高比  = " + dynamicPic.ratio);
        Intent intent = new Intent("action_start_upload_dynamic_success");
        LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
        finish();
    }

    @Override
    public String getRefer() {
        // Fixed refer tag used in analytics and passed to the login screen in startUploadDynamic.
        return "u_dynamic";
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so each branch matches exactly one of the three views
        // registered in initListener.
        if (v == mDynamicPicIv) {
            if (StringUtil.isNotNull(mDynamicPicPath)) {
                PhotoViewActivity.invoke(mContext, mDynamicPicPath);
            } else {
                CommonUtil.showToast(mContext, "请选择图片", Toast.LENGTH_SHORT);
            }
        } else if (v == mDynamicPicEditTv) {
            choosePic();
        } else if (v == mTitleBar.mAction) {
            ShortcutsUtil.hideSoftInput(this, mDynamicPicEditTv);
            if (!NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast(mContext, "网络未连接", Toast.LENGTH_SHORT);
            } else {
                // When no upload file is prepared, the shown picture is used. This assignment
                // stays even if the text checks below fail, until a new pick or crop resets it.
                if (!StringUtil.isNotNull(mSaveCompressImagePath)) {
                    if (StringUtil.isNotNull(mDynamicPicPath)) {
                        mSaveCompressImagePath = mDynamicPicPath;
                    } else {
                        CommonUtil.showToast(mContext, "请选择图片", Toast.LENGTH_SHORT);
                        return;
                    }
                }
                String desc = mDynamicDescEt.getText().toString().trim();

                if (StringUtil.isNull(desc)) {
                    CommonUtil.showToast(mContext, "请输入文字描述", Toast.LENGTH_SHORT);
                } else if (SensitiveWordManager.getInstance().hasSensitiveWord(desc)) {
                    CommonUtil.showToast(mContext, "内容包含敏感词", Toast.LENGTH_SHORT);
                } else {
                    File file = new File(mSaveCompressImagePath);
                    LogUtil.d("compress image size =" + file.length());

                    // If the file no longer exists, the tap does nothing and shows no message.
                    if (file.exists()) {
                        startUploadDynamic();
                    }
                }
            }
        }
    }

    private void choosePic() {
        ShortcutsUtil.hideSoftInput(this, mDynamicPicEditTv);
        // The popup and its camera listener are built once and reused on later taps.
        if (mChoosePicPopupWindow == null) {
            mChoosePicPopupWindow = new ChooseCoverPopupWindow(mContext);
            mChoosePicPopupWindow.setOnSelectFromCameraListener(() -> {
                // Each launch gets a new timestamped .jpg, so earlier captures are not
                // overwritten. The path is kept in a field because the result under 130 is matched
                // by request code and read from this path.
                mCameraPicPath = FileHelper.getLiveCoverDir() + System.currentTimeMillis() + ".jpg";

                File photoFile = new File(mCameraPicPath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, 130);
            });
        }
        // The popup is not shown while the activity is finishing.
        if (!isFinishing()) {
            mChoosePicPopupWindow.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for all three request codes, so the current
        // picture and paths stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 129:
                    if (data != null && data.getData() != null) {
                        // A new gallery pick drops the prepared upload file and deletes the
                        // previous picture file before cropping. The crop gets an empty save path
                        // here, unlike the camera case, which passes its capture path.
                        mSaveCompressImagePath = null;
                        if (StringUtil.isNotNull(mDynamicPicPath) && new File(mDynamicPicPath).exists()) {
                            FileHelper.delete(mDynamicPicPath);
                        }
                        LogUtil.d("rechoose dynamic pic = " + mDynamicPicPath);
                        startPhotoZoom(data.getData(), "");
                    }
                    break;
                // Request 130 is the camera capture started in choosePic; the camera writes to
                // mCameraPicPath, so that file must exist here before it is cropped in place.
                case 130:
                    if (!StringUtil.isNull(mCameraPicPath) && new File(mCameraPicPath).exists()) {
                        File file = new File(mCameraPicPath);
                        Uri uri = Uri.fromFile(file);
                        startPhotoZoom(uri, mCameraPicPath);
                        LogUtil.d("rechoose dynamic pic = " + mCameraPicPath);
                        LogUtil.d("rechoose dynamic pic size = " + new File(mCameraPicPath).length());
                    } else {
                        CommonUtil.showToast(mContext, "选择图片失败，请重新选择！", Toast.LENGTH_SHORT);
                    }
                    break;
                // The crop result carries the new path under crop_img_path, and setData then
                // re-runs the size check and refreshes the preview; missing data or extras leave
                // the state unchanged.
                case 131:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            mDynamicPicPath = extras.getString("crop_img_path");
                            mSaveCompressImagePath = null;
                            setData();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Passes the Uri and save path to CropActivity; onActivityResult reads a crop result under
     * request 131.
     */
    public void startPhotoZoom(Uri uri, String savePath) {
        CropActivity.invoke(mContext, uri, savePath, false, true);
    }

    /**
     * 压缩图片
     */
    private void comPressImage() {
        LogUtil.d("compress image start");
        // The dialog is created once and reused on later compressions.
        if (mProgressDialog == null) {
            mProgressDialog = MProgressDialog.dialog(mContext, "加载图片中...");
        }
        if (!isFinishing()) {
            mProgressDialog.show();
        }
        // A picture whose path contains live_cover is compressed in place; any other gets a new
        // timestamped file whose extension follows the source, so a.png gives a .png file and
        // anything else a .jpg file.
        if (StringUtil.isNotNull(mDynamicPicPath) && mDynamicPicPath.contains("live_cover")) {
            mSaveCompressImagePath = mDynamicPicPath;
        } else {
            mSaveCompressImagePath = FileHelper.getLiveCoverDir() + System.currentTimeMillis() + (mDynamicPicPath.endsWith("png") ? ".png" : ".jpg");
        }
        // Compression runs on a new thread so the UI thread stays free; mListener then dismisses
        // the dialog and starts the upload.
        new Thread(() -> {
            //*开始压缩图片
            ImageUtil.compressPicture(mDynamicPicPath, mSaveCompressImagePath, 2048, 80, mListener);
        }).start();
    }

    /**
     * *当输入框变化时实时更新
     */
    private class EditChangedListener implements TextWatcher {
        /**
         * Keeps the text reference passed to beforeTextChanged for the length check in
         * afterTextChanged.
         */
        private CharSequence textBeforeChange;//*监听前的文本
        private int editStart;//*光标开始位置
        private int editEnd;  //*光标结束位置
        private final int charMaxNum = 140;//*最大字数

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            textBeforeChange = s;
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            mDynamicDescCount.setTextColor(getResources().getColor(R.color.gray_ccc));
            // Shows the characters left out of charMaxNum, so 120 typed shows 20; the count can
            // briefly go negative before afterTextChanged trims the text.
            mDynamicDescCount.setText(String.valueOf(charMaxNum - s.length()));
        }

        public void afterTextChanged(Editable s) {
            editStart = mDynamicDescEt.getSelectionStart();
            editEnd = mDynamicDescEt.getSelectionEnd();
            // textBeforeChange holds the CharSequence passed to beforeTextChanged, so its length is read here
            // after the edit; once it exceeds charMaxNum, one character before the cursor is
            // deleted and the text is set again with the cursor restored to editStart.
            if (textBeforeChange.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mDynamicDescEt.setText(s);
                mDynamicDescEt.setSelection(tempSelection);
            }
        }
    }
}
