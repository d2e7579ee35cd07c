/*
 * Lets the user choose and decorate a cover image for a recorded snap, then returns the updated
 * snap to the caller. Scrolling the thumbnail strip grabs a frame from the local video file in the
 * background and makes it the current poster. The crop entry hands that image to a separate crop
 * screen and reads the result back. Picking a text resource from the grid places one sticker over
 * the image whose text follows the edit field. On confirm, the image view with its sticker is
 * rendered into the current image file, and the snap's path and size are updated. The fields
 * mCropPath, mCropWidth and mCropHeight describe the current poster image, and every step reads or
 * replaces them.
 */
package com.belvilor.android.vertical_streetdance.snap.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.SnapResContent;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.CropActivity;
import com.belvilor.android.vertical_streetdance.live.txy.widget.CustomRelativeLayout;
import com.belvilor.android.vertical_streetdance.snap.SnapHandler;
import com.belvilor.android.vertical_streetdance.snap.view.GridSnapResView;
import com.belvilor.android.vertical_streetdance.snap.view.StickerView;
import com.belvilor.android.vertical_streetdance.snap.view.VideoThumbSelecter;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;
import com.belvilor.wqedit.WqEditInterface;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SnapPosterCropActivity extends BaseActivity implements View.OnClickListener, StickerView.OnStickerTouchListener, GridSnapResView.onResItemClickListener, LoadStatusView.OnLoadErrorListener, VideoThumbSelecter.OnScrolledListener {
    /**
     * Starts this screen for a result with request code 123; the finished screen returns the
     * updated snap under the same "snap" extra.
     */
    public static void invoke(Activity activity, Snap snap) {
        Intent intent = new Intent(activity, SnapPosterCropActivity.class);
        intent.putExtra("snap", snap);
        activity.startActivityForResult(intent, 123);
    }

    private TextView mMsgSendTv;
    private EditText mMsgContentET;
    private RelativeLayout mMsgContentRl;
    private Snap mSnap;
    /**
     * Path of the image now shown as the poster; it starts as the snap's image and is replaced by
     * grabbed frames or crop results.
     */
    private String mCropPath;
    private int mCropWidth;
    private int mCropHeight;
    /**
     * The snap's original size, kept so a freshly grabbed frame, which is uncropped, can restore
     * the crop size.
     */
    private int mOriginSnapPicWidth, mOriginSnapPicHeight;
    private RelativeLayout mStickerRlView;
    private StickerView mStickerView;
    private RelativeLayout mImageViewRl;
    private ImageView mVideoPosterIv;
    private GridSnapResView mSnapResView;
    private VideoThumbSelecter mSelectionThumb;

    /**
     * Tag passed to the resource grid so its requests are labelled with this screen.
     */
    @Override
    public String getRefer() {
        return "sp_crop";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapporter_crop);

        mTitleBar.mTitleContent.setText("封面剪辑");
        mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_right);
        mTitleBar.mImageAction.setVisibility(View.VISIBLE);
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mImageAction.setOnClickListener(this);

        mSnap = (Snap) getIntent().getSerializableExtra("snap");
        mMsgSendTv = findViewById(R.id.tv_send_msg);
        mMsgContentET = findViewById(R.id.et_snap_text);
        mMsgContentRl = findViewById(R.id.rl_edit_content);
        mSnapResView = findViewById(R.id.snap_res_view);
        mVideoPosterIv = findViewById(R.id.iv_snap_crop_view);
        mImageViewRl = findViewById(R.id.rl_snap_image);
        mStickerRlView = findViewById(R.id.stickerview_layout);

        mCropPath = mSnap.imgUrl;
        mOriginSnapPicWidth = mSnap.width;
        mOriginSnapPicHeight = mSnap.height;
        mCropWidth = mSnap.width;
        mCropHeight = mSnap.height;

        initThumbSelecter();

        mMsgSendTv.setOnClickListener(this);
        findViewById(R.id.iv_snap_crop_entry).setOnClickListener(this);
        // Makes the poster area a square as wide as the screen; reSizeSnapIv fits the image inside
        // this square.
        findViewById(R.id.rl_snap_poster).getLayoutParams().height = ScreenUtil.getScreenWidth(SnapPosterCropActivity.this);
        CustomRelativeLayout customRelativeLayout = findViewById(R.id.crl_snap_poster_layout);
        // The edit row is shown only while the soft keyboard is open.
        customRelativeLayout.setSoftInputMethodListener(showSoft -> mMsgContentRl.setVisibility(showSoft ? View.VISIBLE : View.GONE));

        mMsgContentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mStickerView != null) {
                    mStickerView.resetText(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send label turns blue once the field holds any text and gray when it is
                // empty.
                mMsgSendTv.setTextColor(getResources().getColor((s.length() > 0) ? R.color.blue_normal : R.color.text_color_gray));
            }
        });
    }

    private void initSnapResView() {
        mSnapResView.initGridSnapResView(getRefer(), this, this);
        new GetSnapResTask().start(SnapResContent.class);
    }

    private void initImages() {
        ImageLoaderUtil.loadImage(mCropPath, mVideoPosterIv, R.drawable.transparent);
        reSizeSnapIv();
    }

    /**
     * Starts the resource request, shows the initial poster, then builds the thumbnail strip from
     * the local video, whose duration is cast to int.
     */
    private void initThumbSelecter() {
        initSnapResView();
        initImages();

        mSelectionThumb = findViewById(R.id.thumb_gallery);
        mSelectionThumb.initImages(mSnap.localPath, (int) mSnap.duration, getAspectRatio(mSnap.videoSize));
        mSelectionThumb.setOnScrolledListener(this);
    }

    /**
     * Parses a "W*H" size string into width over height, e.g. "720*1280" gives 0.5625; an empty
     * string, a single part or a zero in either part keeps the 0.75 default.
     */
    private float getAspectRatio(String videoSize) {
        float ratio = 0.75f;//default
        if (!TextUtils.isEmpty(videoSize)) {
            String[] videoSizeArray = videoSize.split("\\*");
            if (videoSizeArray.length > 1 && Float.parseFloat(videoSizeArray[0]) != 0 && Float.parseFloat(videoSizeArray[1]) != 0) {
                ratio = Float.parseFloat(videoSizeArray[0]) / Float.parseFloat(videoSizeArray[1]);
            }
        }
        return ratio;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSelectionThumb.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Any sticker is first merged into the image file and then removed, so the crop screen
            // receives the image with its text already part of it.
            case R.id.iv_snap_crop_entry:
                if (mStickerView != null) {
                    mergeImage();
                    onDelete(mStickerView);
                }
                CropActivity.invoke(this, null, mCropPath, false, false);
                break;
            case R.id.img_action:
                // The snap is updated only when there is a path and both sizes are non-zero;
                // otherwise its previous values are returned.
                if (mCropPath != null && mCropHeight != 0 && mCropWidth != 0) {
                    mSnap.imgUrl = mCropPath;
                    mSnap.height = mCropHeight;
                    mSnap.width = mCropWidth;
                }
                // The merge writes into mCropPath, the path just stored in the snap, so the
                // returned snap points at the image with the text included.
                mergeImage();//默认做文字贴合
                Intent dataIntent = new Intent();
                dataIntent.putExtra("snap", mSnap);
                setResult(RESULT_OK, dataIntent);
                finish();
                ShortcutsUtil.hideSoftInput(this, mMsgContentET);
                break;
            case R.id.tv_send_msg:
                // Only hides the keyboard after 100 ms; the keyboard listener then hides the edit
                // row, and the sticker already holds the typed text.
                mMsgContentET.postDelayed(() -> {
                    ShortcutsUtil.hideSoftInput(SnapPosterCropActivity.this, mMsgContentET);
                }, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only request code 131 with RESULT_OK; missing width or height extras fall back
        // to the snap's current size.
        if (requestCode == 131 && resultCode == RESULT_OK) {
            mCropPath = data.getStringExtra("crop_img_path");
            mCropWidth = data.getIntExtra("width", mSnap.width);
            mCropHeight = data.getIntExtra("height", mSnap.height);
            initImages();
        }
    }

    /**
     * Fits the image into a screen-wide square while keeping its ratio. With a 1080 px screen,
     * 1280x720 gives 1080x607 and 720x1280 gives 607x1080 (integer division). When both sizes are
     * zero the first branch is taken and the box becomes a 1080 square.
     */
    private void reSizeSnapIv() {
        int width, height;
        if (mCropWidth >= mCropHeight) {
            width = ScreenUtil.getScreenWidth(mContext);
            height = mCropWidth == 0 ? width : width * mCropHeight / mCropWidth;
        } else {
            height = ScreenUtil.getScreenWidth(mContext);
            width = height * mCropWidth / mCropHeight;
        }
        mImageViewRl.getLayoutParams().width = width;
        mImageViewRl.getLayoutParams().height = height;

        mVideoPosterIv.getLayoutParams().width = width;
        mVideoPosterIv.getLayoutParams().height = height;
    }

    /**
     * Places a new text sticker using the resource's cached picture, margins and font color;
     * nothing happens when the resource has no picture.
     */
    private void addStickerTextView(SnapResContent.SnapRes snapRes) {
        if (!TextUtils.isEmpty(snapRes.pic)) {
            Bitmap bitmap = ImageLoaderUtil.getBitmapFromCache(snapRes.pic);
            //每次必须且只能显示一个
            if (mStickerRlView.getChildCount() > 0) {
                mStickerRlView.removeView(mStickerView);
                mStickerView = null;
            }

            // The sticker is told about its parent layout and is centred within it.
            mStickerView = new StickerView(this, true, mStickerRlView);
            mStickerView.setOnStickerTouchListener(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mStickerView.setTextDraw(bitmap, snapRes.marginLeft, snapRes.marginTop, snapRes.marginRight, snapRes.marginBottom);
            mStickerView.setFontColor(snapRes.fontColor);
            mStickerView.resetText(mMsgContentET.getText().toString());
            mStickerRlView.addView(mStickerView, params);

            mMsgContentRl.setVisibility(View.VISIBLE);
            mMsgContentET.requestFocus();
            // Clearing the field fires the text watcher, which now sees the new sticker and resets
            // its text to empty, so each new sticker starts blank.
            mMsgContentET.setText("");
            // The keyboard is opened after a 100 ms delay, once the field has taken focus.
            mMsgContentET.postDelayed(() -> ShortcutsUtil.showSoftInput(mContext, mMsgContentET), 100);
        }
    }

    /**
     * Renders the image container, including the sticker, into a bitmap the size of the container
     * on screen and overwrites the file at mCropPath with it as JPEG at quality 100. Without a
     * sticker the file is left as it is.
     */
    private void mergeImage() {
        if (mStickerView != null) {
            Bitmap mergeImage = Bitmap.createBitmap(mImageViewRl.getWidth(), mImageViewRl.getHeight(), Bitmap.Config.ARGB_8888);
            // Turns off the sticker's drawn controls before drawing, so they do not appear in the
            // saved image.
            mStickerView.setShowDrawController(false);
            Canvas canvas = new Canvas(mergeImage);
            mImageViewRl.draw(canvas);

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(mCropPath);
                mergeImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                // Evicts the cached image for this path, because the file now has new content
                // under the same path.
                ImageLoaderUtil.removeCacheFromUrl(mCropPath);
            } catch (FileNotFoundException e) {
                LogUtil.e(e);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    @Override
    public void onDelete(StickerView stickerView) {
        mStickerRlView.removeView(mStickerView);
        mStickerView = null;
        mMsgContentET.postDelayed(() -> ShortcutsUtil.hideSoftInput(SnapPosterCropActivity.this, mMsgContentET), 100);
        mMsgContentET.setText("");
    }

    @Override
    public void onMoving(StickerView stickerView) {
    }

    @Override
    public void onClick(StickerView stickerView) {
        mMsgContentRl.setVisibility(View.VISIBLE);
        mMsgContentET.requestFocus();
        mMsgContentET.setText(stickerView.getText());
        mMsgContentET.setSelection(stickerView.getText().length());
        mMsgContentET.postDelayed(() -> ShortcutsUtil.showSoftInput(SnapPosterCropActivity.this, mMsgContentET), 100);
    }

    @Override
    public void onError() {
        new GetSnapResTask().start(SnapResContent.class);
    }

    @Override
    public void onEmptyError() {
        new GetSnapResTask().start(SnapResContent.class);
    }

    @Override
    public void onItemClick(SnapResContent.SnapRes res, int pos) {
        addStickerTextView(res);
    }

    /**
     * Set while a frame grab is running; scroll events that arrive during a grab are dropped, not
     * queued.
     */
    private boolean isPosterCroping;   //截图中

    @Override
    public void onScrollUp() {

    }

    /**
     * Grabs the frame at the scrolled time from the local video and makes it the poster when the
     * grab succeeds.
     */
    @Override
    public void onScrolled(long time) {
        if (!isPosterCroping) {
            isPosterCroping = true;
            new AsyncTask<Void, Void, Boolean>() {
                String imageUrl;

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // The file name is built from the time capped at the duration times 1000,
                    // while the grab itself uses the time as given.
                    imageUrl = SnapHandler.generalImgUrl(String.valueOf(time > mSnap.duration * 1000L ? mSnap.duration * 1000L : time));
                    return WqEditInterface.getInstance().getOperation().grabberImageFromVideoFile(mSnap.localPath, time, 1, 1, imageUrl);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // Runs on the main thread, so the flag is cleared before any later scroll
                    // event can read it.
                    isPosterCroping = false;
                    if (success && !TextUtils.isEmpty(imageUrl)) {
                        mCropPath = imageUrl;
                        // A new frame is uncropped, so the crop size returns to the original snap
                        // size.
                        mCropWidth = mOriginSnapPicWidth;
                        mCropHeight = mOriginSnapPicHeight;
                        // The same time can produce the same file name again, so the cached image
                        // is evicted before reloading.
                        ImageLoaderUtil.removeCacheFromUrl(mCropPath);
                        initImages();
                    }
                }
            }.execute();
        }
    }

    /**
     * Fetches the text resource list for the grid, showing the loading state first; an auth
     * failure, an error or a null response all give the grid null data.
     */
    private class GetSnapResTask extends GsonRequestWrapper<SnapResContent> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mSnapResView != null) {
                mSnapResView.setStatusLoading();
            }
        }

        @Override
        protected String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            return WaquAPI.getInstance().parseGetUrl(
                    paramBuilder.getParamList(), WaquAPI.getInstance().GET_SNAP_TEXT_REST);
        }

        @Override
        protected void onAuthFailure(int code) {
            if (mSnapResView != null) {
                mSnapResView.setData(null);
            }
        }

        @Override
        protected void onError(int code, VolleyError error) {
            if (mSnapResView != null) {
                mSnapResView.setData(null);
            }
        }

        @Override
        protected void onSuccess(SnapResContent response) {
            if (mSnapResView != null) {
                if (response != null) {
                    mSnapResView.setData(response);
                } else {
                    mSnapResView.setData(null);
                }
            }
        }
    }

}
