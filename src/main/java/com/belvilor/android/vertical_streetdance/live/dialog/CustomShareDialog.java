/*
 * Holds a title, a content text, an image URL and two button listeners set through the setters,
 * then builds a dialog from them in create(). The values are read only inside create(), so every
 * setter must be called before it. create() inflates the layout, fills the title, image and
 * content views, and wires OK and Cancel buttons. Each button hides the keyboard, dismisses the
 * dialog, and then calls its listener: OK passes the text typed into the edit field, Cancel passes
 * an empty string.
 */
package com.belvilor.android.vertical_streetdance.live.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

/**
 * 直播分享弹框
 */
public class CustomShareDialog {

	/**
	 * Used to inflate the layout, build the AlertDialog, and show or hide the soft keyboard.
	 */
	private Context mContext;

	private String mShareTitle;
	private String mShareContent;
	private String mSharePic;

	private OnDialogClickListener positiveBtnClickListener;
	private OnDialogClickListener negativeBtnClickListener;

	public CustomShareDialog(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 设置大标题
	 * @param mShareTitle
	 */
	public void setShareTitle(String mShareTitle) {
		this.mShareTitle = mShareTitle;
	}

	/**
	 * 设置内容
	 * @param mShareContent
	 */
	public void setShareContent(String mShareContent) {
		this.mShareContent = mShareContent;
	}

	/**
	 * 设置图片
	 * @param sharePic
	 */
	public void setSharePic(String sharePic) {
		this.mSharePic = sharePic;
	}

	public void setPositiveBtnClickListener(OnDialogClickListener listener) {
		this.positiveBtnClickListener = listener;
	}

	public void setNegativeBtnClickListener(OnDialogClickListener listener) {
		this.negativeBtnClickListener = listener;
	}

	/**
	 * Returns a new, unshown Dialog on every call, so the caller must call show(); setters called
	 * afterwards do not change a dialog already built.
	 */
	public Dialog create() {
		View view = View.inflate(mContext, R.layout.live_share_group, null);
		TextView shareTitleTv = (TextView) view.findViewById(R.id.tv_share_title);
		ImageView sharePicIv = (ImageView) view.findViewById(R.id.img_share_pic);
		TextView shareContentTv = (TextView)view.findViewById(R.id.tv_share_content);
		final EditText contentEt = (EditText) view.findViewById(R.id.ed_share_content);

		shareTitleTv.setText(mShareTitle);
		ImageLoaderUtil.loadImage(mSharePic, sharePicIv);
		shareContentTv.setText(mShareContent);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		// Together with setCanceledOnTouchOutside(false) below, the back key and outside taps
		// cannot close the dialog, so it closes only through its two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.app_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The keyboard is hidden before dismissing so it is not left open once the dialog
				// window is gone.
				ShortcutsUtil.hideSoftInput(mContext, contentEt);
				dialog.dismiss();
				if (positiveBtnClickListener != null) {
					// The text is read after dismiss(); the EditText still holds what the user
					// typed.
					positiveBtnClickListener.onClick(dialog, contentEt.getText().toString());
				}
			}
		});
		builder.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShortcutsUtil.hideSoftInput(mContext, contentEt);
				dialog.dismiss();
				if (negativeBtnClickListener != null) {
					// Cancel always reports an empty string, whatever was typed.
					negativeBtnClickListener.onClick(dialog, "");
				}
			}
		});

		//弹出软件盘
		contentEt.postDelayed(new Runnable() {
			@Override
			public void run() {
				contentEt.requestFocus();
				ShortcutsUtil.showSoftInput(mContext, contentEt);
			}
		}, 100);

		Dialog createDialog = builder.create();
		createDialog.setCanceledOnTouchOutside(false);
		return createDialog;
	}

	/**
	 * content is the typed text for the positive button and "" for the negative one.
	 */
	public interface OnDialogClickListener {
		/**
		 * 点击弹窗按钮的回调
		 * @param dialog
		 * @param content
		 */
		void onClick(DialogInterface dialog, String content);
	}
}
