/*
 * Shows one article image full-screen inside an ArticleImagesActivity. It supports tap-to-close
 * and a long-press menu that saves the image to the gallery. A fragment created by getInstance
 * loads its image on creation only if its index equals the activity's initial index; otherwise
 * loadImage must be called from outside. The loading listener sets mIsShowSaveMenu, and
 * saveLocalImgToLocal uses it to refuse saving until a bitmap has actually loaded. Saving copies
 * the image's file from ImageLoader's disk cache, registers it with MediaStore and broadcasts a
 * media scan.
 */
package com.belvilor.android.vertical_streetdance.article.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.article.ArticleImagesActivity;
import com.belvilor.android.vertical_streetdance.popwindow.SavePicPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.photoview.PhotoView;
import com.belvilor.android.vertical_streetdance.ui.widget.photoview.PhotoViewAttacher;
import com.belvilor.android.vertical_streetdance.utils.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class ArticleImageFragment extends BaseFragment {

    private ArticleImagesActivity mContext;
    private boolean mIsShowSaveMenu;
    private SavePicPopupWindow mSavePicPopupWindow;
    private String mImageUrl;
    private View mRootView;
    private PhotoViewAttacher mAttacher;
    private PhotoView mPhotoView;

    public static ArticleImageFragment getInstance(String image, int index) {
        ArticleImageFragment fragment = new ArticleImageFragment();
        Bundle bundle = new Bundle(2);
        // Both values are stored as Serializable but read back with getInt and getString, which
        // works because they are boxed as Integer and String.
        bundle.putSerializable("image", image);
        bundle.putSerializable("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ArticleImagesActivity; onCreateView calls getInitIndex on it and the
        // tap handlers finish it.
        mContext = (ArticleImagesActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The root view is built only once and reused, so recreating the view does not reload the
        // image.
        if (mRootView == null) {
            int initIndex = getArguments().getInt("index");
            mImageUrl = getArguments().getString("image");
            mRootView = inflater.inflate(R.layout.fragment_article_image, container, false);
            initView();

            // Only the page the viewer opened on loads immediately; other pages start without a
            // bitmap until loadImage is called.
            if (initIndex == mContext.getInitIndex()) {
                loadImage();
            }
        }

        // A reused view may still be attached to its old parent, and adding a view that already
        // has a parent throws, so it is detached first.
        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        mPhotoView = (PhotoView) mRootView.findViewById(R.id.iv_face_photo_detail);
        mAttacher = new PhotoViewAttacher(mPhotoView, true);
        // Tapping the photo or the area around it closes the whole viewer; any open save menu is
        // dismissed first.
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                dismissPopupWindow();
                mContext.finish();
            }

            @Override
            public void onOutsidePhotoTap() {
                dismissPopupWindow();
                mContext.finish();
            }
        });
        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showSaveView();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    public void loadImage() {
        // Every callback except onLoadingComplete leaves saving disabled. A failed or cancelled
        // load therefore leaves the long-press menu unable to save.
        ImageLoaderUtil.preLoadImage(mImageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mIsShowSaveMenu = false;
                mRootView.findViewById(R.id.pb_loading_video).setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mIsShowSaveMenu = false;
                mRootView.findViewById(R.id.pb_loading_video).setVisibility(View.GONE);
                CommonUtil.showToast(getString(R.string.load_data_error));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mIsShowSaveMenu = true;
                mRootView.findViewById(R.id.pb_loading_video).setVisibility(View.GONE);
                mPhotoView.setImageBitmap(loadedImage);
                // The attacher must be updated after the bitmap changes so that zoom and bounds
                // match the new image.
                mAttacher.update();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                mIsShowSaveMenu = false;
                mRootView.findViewById(R.id.pb_loading_video).setVisibility(View.GONE);
            }
        });
    }

    private void showSaveView() {
        // A new popup is built on every long press, and the reference to the previous one is
        // replaced.
        mSavePicPopupWindow = null;
        mSavePicPopupWindow = new SavePicPopupWindow(mContext);
        mSavePicPopupWindow.mSavePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLocalImgToLocal();// 保存图片
                dismissPopupWindow();
            }
        });
        mSavePicPopupWindow.mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        mSavePicPopupWindow.show();
    }

    public void saveLocalImgToLocal() {
        // Does nothing until the bitmap has loaded, and also when the image is not in the disk
        // cache.
        if (!mIsShowSaveMenu) {
            return;
        }

        File file = ImageLoader.getInstance().getDiskCache().get(mImageUrl);
        if (file != null && file.exists()) {
            // The saved name is the cache file's name plus ".jpg". Saving the same image twice
            // finds the existing file and only shows a toast.
            String savePath = FileHelper.getUpLoadImagesDir() + file.getName() + ".jpg";
            File savedFile = new File(savePath);
            if (savedFile.exists()) {
                CommonUtil.showToast(mContext, "已保存", Toast.LENGTH_SHORT);
            } else {
                ImageUtil.copy(file.getAbsolutePath(), savePath);
                final String fileName = "general_article" + ".jpg";
                try {
                    // insertImage can throw FileNotFoundException, which is caught below and shown
                    // as a failure toast. The scan broadcast then makes the copied file visible to
                    // media apps.
                    MediaStore.Images.Media.insertImage(mContext.getContentResolver(), savePath, fileName, "示例视频保存图片");
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(savePath));
                    intent.setData(uri);
                    WaquApplication.getInstance().sendBroadcast(intent);
                    CommonUtil.showToast(mContext, "保存成功", Toast.LENGTH_SHORT);
                } catch (FileNotFoundException e) {
                    CommonUtil.showToast(mContext, "保存失败", Toast.LENGTH_SHORT);
                    LogUtil.e(e);
                }
            }
        }
    }

    private void dismissPopupWindow() {
        // Dismissal is skipped when the activity is finishing, when no popup has been created, or
        // when the popup is not showing.
        if (mContext != null && !mContext.isFinishing() && mSavePicPopupWindow != null && mSavePicPopupWindow.isShown()) {
            mSavePicPopupWindow.dismiss();
        }
    }
}
