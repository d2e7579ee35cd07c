/*
 * Builds and shows a dialog with one message and one button. Callers set the text, button label,
 * click callback and cancel flags on the Builder, then call create(). create() inflates the
 * dialog_reminder layout, fills its message and button views and wires the button to the stored
 * DialogClickListener. show() sets an empty BitmapDrawable as the window background before
 * showing, and does nothing while the dialog is already visible.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;

public class ReminderDialog extends Dialog {

    /**
     * Receives the dialog itself, so the listener decides whether to dismiss it; clicking the
     * button does not close the dialog by any other path.
     */
    public interface DialogClickListener {
        void onClick(DialogInterface dialog);
    }

    public static class Builder {

        private Context context;
        private String message;
        private String btnText;
        private View contentView;
        private DialogClickListener onClickListener;
        /**
         * Both flags default to true, so a built dialog can be closed with the back key and by
         * touching outside unless the caller turns them off.
         */
        private boolean cancelable = true;
        private boolean cancelOnTouch = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setView(View rootView) {
            this.contentView = rootView;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.cancelOnTouch = cancel;
            return this;
        }

        public Builder setButton(String btnText, DialogClickListener onClickListener) {
            this.btnText = btnText;
            this.onClickListener = onClickListener;
            return this;
        }

        /**
         * Builder values are read only here, so setter calls made after create() have no effect on
         * a dialog that already exists.
         */
        public ReminderDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ReminderDialog dialog = new ReminderDialog(context, R.style.dialog_force_recomm);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOnTouch);

            // The layout is inflated with no parent, so its size comes from the MATCH_PARENT width
            // and WRAP_CONTENT height passed to addContentView.
            View layout = inflater.inflate(R.layout.dialog_reminder, null);
            TextView messageTv = (TextView) layout.findViewById(R.id.message);
            TextView btnTv = (TextView) layout.findViewById(R.id.button);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            messageTv.setText(message);
            btnTv.setText(btnText);
            btnTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener (setButton never called, or called with null), a button
                    // click does nothing and the dialog stays open.
                    if (onClickListener != null) {
                        onClickListener.onClick(dialog);
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }

    public ReminderDialog(@NonNull Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    public ReminderDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        if (!isShowing()) {
            // A BitmapDrawable with no bitmap draws nothing, so the themed window background is
            // replaced and only the layout's own background shows.
            getWindow().setBackgroundDrawable(new BitmapDrawable());
            super.show();
        }
    }
}
