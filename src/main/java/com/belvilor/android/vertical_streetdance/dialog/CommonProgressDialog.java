/*
 * Shows a dialog with a circular progress bar and an optional caption. The back key cannot close
 * it. Both showDialog and disMisDialog do nothing while the owning activity is finishing or when
 * the dialog is already in the wanted state.
 */
package com.belvilor.android.vertical_streetdance.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.widget.CircleProgressBar;

public class CommonProgressDialog extends Dialog {

    /**
     * Filled by casting the constructor's context, so a context that is not an Activity makes
     * construction throw ClassCastException.
     */
    private Activity mContext;

    private CircleProgressBar mProgressBar;
    private TextView mShowTitleTv;
    public CommonProgressDialog(@NonNull Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }
    public CommonProgressDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.dialog_style);
        init(context);
    }
    private void init(Context context){
        this.mContext = (Activity) context;
        setContentView(R.layout.include_common_progress_dialog);
        mShowTitleTv = (TextView) findViewById(R.id.tv_show_des);
        mProgressBar = (CircleProgressBar) findViewById(R.id.common_progress_bar);
        // The maximum starts at 100 for every instance, and setMax can replace it later.
        mProgressBar.setMaxProgress(100);
        // Because it is not cancelable, callers must close it themselves with disMisDialog.
        setCancelable(false);
    }
    public void setShowTitle(String title){
        // Titles that StringUtil.isNull rejects leave the caption the layout already shows.
        if(!StringUtil.isNull(title)){
            mShowTitleTv.setText(title);
        }
    }

    public void setProgress(int progress){
        mProgressBar.setProgress(progress);
    }

    public void setMax(int maxProgress){
        mProgressBar.setMaxProgress(maxProgress);
    }

    public void showDialog(){
        // Skipping show for a finishing activity avoids adding a window to a dying activity, and
        // the isShowing check avoids a second show.
        if(mContext != null && !mContext.isFinishing() && !isShowing()){
            show();
        }
    }

    public void disMisDialog(){
        // Mirrors showDialog: it dismisses only a visible dialog whose activity is still alive.
        if(mContext != null && !mContext.isFinishing() && isShowing()){
            dismiss();
        }
    }
}
