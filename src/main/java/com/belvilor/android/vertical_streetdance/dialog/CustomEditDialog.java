/*
 * Builds an edit-text dialog. The nested Builder gathers the title, prefilled text, hint, tip
 * line, button labels and listeners, then create() inflates the layout, fills the views and wires
 * the buttons. It also schedules the soft keyboard when the edit box is visible. create() does not
 * show the dialog, so the caller calls show().
 */
package com.belvilor.android.vertical_streetdance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

public class CustomEditDialog extends Dialog {

    public CustomEditDialog(Context context) {
        super(context);
        // 点击空白处关闭
        setCanceledOnTouchOutside(true);
    }

    public CustomEditDialog(Context context, int theme) {
        super(context, theme);
        // 点击空白处关闭
        setCanceledOnTouchOutside(true);
    }

    /**
     * Only the three flag setters return the Builder, so the text and listener setters cannot be
     * chained.
     */
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mEditContent;
        private String mEditContentTip;
        private String mEditContentHint;
        /**
         * A label id is used only when its matching listener is non-null, and it must then name a
         * real string resource for setText(int).
         */
        private int mPosBtnResId, mNegBtnResId;
        /**
         * Affects only the positive button; the negative button always dismisses.
         */
        private boolean mAutoDismiss = true;
        private OnDialogClickListener positiveBtnClickListener;
        private OnDialogClickListener negativeBtnClickListener;
        private boolean cancelable = true;
        private boolean cancelOnTouch = true;
        private boolean isTitleMsgStyle;

        public Builder(Context context) {
            this.mContext = context;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public void setEditContent(String content) {
            this.mEditContent = content;
        }
        public void setEditContentTip(String content) {
            this.mEditContentTip = content;
        }
        public void setEditContentHint(String hint) {
            this.mEditContentHint = hint;
        }
        public void setAutoDismiss(boolean autoDismiss){
            this.mAutoDismiss = autoDismiss;
        }

        public void setPositiveBtnClickListener(int posBtnResId, OnDialogClickListener listener) {
            this.mPosBtnResId = posBtnResId;
            this.positiveBtnClickListener = listener;
        }

        public void setNegativeBtnClickListener(int negBtnResId, OnDialogClickListener listener) {
            this.mNegBtnResId = negBtnResId;
            this.negativeBtnClickListener = listener;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel){
            this.cancelOnTouch = cancel;
            return this;
        }

        public Builder setTitleMsgStyle(boolean isTitleMsgStyle) {
            this.isTitleMsgStyle = isTitleMsgStyle;
            return this;
        }

        public CustomEditDialog create(){
            final CustomEditDialog dialog = new CustomEditDialog(mContext, R.style.dialog_force_recomm);
            dialog.setCancelable(cancelable);
            // These builder flags overwrite the touch-outside default that the constructor set.
            dialog.setCanceledOnTouchOutside(cancelOnTouch);

            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.dialog_custom_alert, null);
            TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
            final EditText contentEt = (EditText)view.findViewById(R.id.ed_content);
            TextView tipTv = (TextView) view.findViewById(R.id.tv_content_tip);
            TextView sureBtn = (TextView) view.findViewById(R.id.btn_sure);
            TextView cancelBtn = (TextView) view.findViewById(R.id.btn_cancel);
            // Lets a long title wrap to two lines at 16sp instead of staying on one line.
            if (isTitleMsgStyle) {
                titleTv.setSingleLine(false);
                titleTv.setMaxLines(2);
                titleTv.setTextSize(16);
            }
            titleTv.setText(mTitle);
            // The edit box becomes visible if either a hint or prefilled content is given;
            // otherwise it keeps the layout's own visibility.
            if(StringUtil.isNotNull(mEditContentHint)){
                contentEt.setVisibility(View.VISIBLE);
                contentEt.setHint(mEditContentHint);
            }
            if(StringUtil.isNotNull(mEditContent)){
                contentEt.setVisibility(View.VISIBLE);
                contentEt.append(mEditContent);
            }
            if(StringUtil.isNotNull(mEditContentTip)){
                tipTv.setText(mEditContentTip);
                tipTv.setVisibility(View.VISIBLE);
            }
            // The button is made visible and labelled only when a listener exists.
            if (positiveBtnClickListener != null) {
                sureBtn.setVisibility(View.VISIBLE);
                sureBtn.setText(mPosBtnResId);
                sureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With autoDismiss off, the dialog and keyboard stay up, so the listener
                        // can check the text and dismiss through the DialogInterface it receives.
                        if (mAutoDismiss){
                            ShortcutsUtil.hideSoftInput(mContext, contentEt);
                            dialog.dismiss();
                        }
                        // Receives the text as it stands at click time; with autoDismiss on, this
                        // runs after the dialog has been dismissed.
                        positiveBtnClickListener.onClick(dialog, contentEt.getText().toString());
                    }
                });
            }
            if (negativeBtnClickListener != null) {
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setText(mNegBtnResId);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The keyboard is hidden before dismissing, while the edit box is still
                        // attached.
                        ShortcutsUtil.hideSoftInput(mContext, contentEt);
                        dialog.dismiss();
                        negativeBtnClickListener.onClick(dialog, contentEt.getText().toString());
                    }
                });
            }

            // The 100 ms delay lets focus and the keyboard request run after the dialog window
            // exists; the visibility check limits this to dialogs that actually show the edit box.
            if(contentEt.getVisibility() == View.VISIBLE){
                contentEt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentEt.requestFocus();
                        ShortcutsUtil.showSoftInput(mContext, contentEt);
                    }
                }, 100);

            }

            dialog.setContentView(view);
            return dialog;
        }
    }

    /**
     * Both buttons pass the dialog and the current edit-box text.
     */
    public interface OnDialogClickListener {
        public void onClick(DialogInterface dialog, String content);
    }
}
