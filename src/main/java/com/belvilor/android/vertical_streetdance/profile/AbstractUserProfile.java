/*
 * Switches the signed-in user on an AsyncTask while a non-cancelable progress dialog is shown.
 * switchProfile returns early if the activity is gone or another switch is running, marks a switch
 * as running, and waits two seconds off the UI thread before calling the subclass's doSwitch.
 * onPostExecute dismisses the dialog, calls switchFinish, clears the running flag, writes a log
 * and sends an analytics event. On success switchFinish saves the new and previous profiles before
 * notifying the listener.
 */
package com.belvilor.android.vertical_streetdance.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.account.AccountAction;
import com.belvilor.android.vertical_streetdance.utils.WriteLog2SDUtil;

public abstract class AbstractUserProfile {
    protected SwitchProfileFactory.SwitchProfileListener mListener;

    /**
     * Runs on the AsyncTask's background thread; returning true leads to switchSuccess and false
     * to switchFail.
     */
    protected abstract boolean doSwitch(UserInfo oldUser, final UserInfo newUser);

    protected void switchDb(UserInfo userInfo) {
    }

    /**
     * Static, so it blocks overlapping switches across all instances; set in onPreExecute and
     * cleared in onPostExecute, both on the UI thread.
     */
    public static boolean isChangeUser = false;

    public void switchProfile(final Activity activity, final UserInfo oldUser, final UserInfo newUser) {
        if (activity == null || activity.isFinishing())
            return;
        // A call made while a switch is running returns without any listener callback.
        if (isChangeUser) {
            return;
        }
        final ProgressDialog dialog = ProgressDialog.show(activity, null, "正在初始化数据...", false, false);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                isChangeUser = true;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    LogUtil.e(e);
                }
                return doSwitch(oldUser, newUser);
            }

            @Override
            protected void onPostExecute(Boolean switched) {
                // Skipped when the activity is finishing, since the dialog belongs to that
                // activity's window.
                if (activity.isFinishing() == false)
                    dialog.dismiss();
                switchFinish(switched, oldUser, newUser);
                // Cleared only after switchFinish, so a switch started from inside switchSuccess
                // or switchFail is still ignored.
                isChangeUser = false;
                WriteLog2SDUtil.append("the user is switch finish");
                WriteLog2SDUtil.writeLog();
                Analytics.getInstance().event("switch_profile", "type_result:" + switched);
            }
        }.execute();
    }

    public void setSwitchProfileListener(SwitchProfileFactory.SwitchProfileListener listener) {
        mListener = listener;
    }


    protected void switchFinish(boolean switched, UserInfo oldUser, UserInfo newUser) {
        if (mListener != null) {
            // Profiles are saved only when a listener is set; the new profile is saved before
            // loginOut and the listener callback run.
            if (switched) {
                PrefsUtil.saveProfile(newUser.profile);
                PrefsUtil.savePreProfile(oldUser.profile);
                loginOut(oldUser, newUser);
                mListener.switchSuccess(oldUser, newUser);
            } else {
                mListener.switchFail();
            }
        }
    }

    // 新旧用户都不是设备用户时，通知账户切换到新的profile
    private void loginOut(UserInfo oldUser, UserInfo newUser) {
        if (!newUser.isSidUser() && !oldUser.isSidUser()) {
            AccountAction.getInstance().didProfile(newUser.profile, null);
        }
    }
}
