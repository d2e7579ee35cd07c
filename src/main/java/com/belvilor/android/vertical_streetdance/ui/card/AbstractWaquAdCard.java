/*
 * Handles a tap on a card's in-house advert. It logs a click event, then either opens the advert
 * URL in a web view or starts an app download, asking the user first when the advert requests it.
 * doWaquAdvertAction is the entry point. downLoadApp and checkDownApp are the download paths and
 * read mCard.waquAdvert, which the entry point has already checked for null.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.SystemUtil;
import com.belvilor.android.vertical_streetdance.ad.manager.DownloadApkManager;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;

public abstract class AbstractWaquAdCard<T> extends AbstractCard<T> {

    /**
     * Sent as the "pos" value of the click event. This field hides the inherited mPosition, so the
     * two hold separate values.
     */
    public int mPosition;
    /**
     * Sent as the "pic" value of the click event; defaults to 1.
     */
    protected int adType = 1;

    public AbstractWaquAdCard(Context context, String refer) {
        super(context, refer);
    }

    public AbstractWaquAdCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The click is logged before the network check, so taps made offline are still counted. rseq
     * is the host's refer sequence, or the current time in milliseconds when the host is not a
     * BaseActivity.
     */
    protected void doWaquAdvertAction() {
        if (mCard != null && mCard.waquAdvert != null) {
            Analytics.getInstance().event("adcli", "title:" + mCard.waquAdvert.title,
                    "pic:" + adType, "type:" + mCard.waquAdvert.action,
                    "pos:" + mPosition, "adid:" + mCard.waquAdvert.adid,
                    "refer:" + mRefer + "_" + mCard.waquAdvert.source, "rseq:"
                            + (mContext instanceof BaseActivity ? ((BaseActivity) mContext).getReferSeq()
                            : System.currentTimeMillis()));

            // With no connection, shows an error toast and returns before opening any web page or
            // starting any download.
            if (!NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast(mContext.getString(R.string.no_net_error));
                return;
            }

            // This block applies only to download adverts (TYPE_ACTION_DOWNLOAD) that name a
            // package. Status 0 falls through to the normal flow. Any other status except 3 starts
            // the download at once, without the confirmation dialog.
            if (StringUtil.isNotNull(mCard.waquAdvert.packageName)) {
                // The status is looked up for any advert that names a package, even when its
                // action is not a download.
                int status = SystemUtil.getAppStatus(mContext, mCard.waquAdvert);
                if (mCard.waquAdvert.action == WaquAdvertisement.TYPE_ACTION_DOWNLOAD) {
                    // status 3: the download is already running
                    if (status == 3) {
                        CommonUtil.showToast("正在下载...");
                        return;
                    } else if (status != 0) {
                        downLoadApp();
                        return;
                    }
                }
            }

            // TYPE_ACTION_WAP opens the advert URL in a web view. Every other action goes through
            // the download confirmation path.
            if (mCard.waquAdvert.action == WaquAdvertisement.TYPE_ACTION_WAP) {
                // The web page receives the advert's URL and title, refer "pgamedetail", the
                // card's refer as source and the ad id as info.
                Message message = new Message();
                message.url = mCard.waquAdvert.url;
                message.title = mCard.waquAdvert.title;
                message.refer = "pgamedetail";
                message.source = getCardRefer();
                message.info = mCard.waquAdvert.adid;
                CommonWebviewActivity.invoke(mContext, message);
            } else {
                checkDownApp();
            }
        }
    }

    /**
     * Starts the download service before handing the advert to the manager's APK download.
     */
    private void downLoadApp() {
        if (mCard != null && mCard.waquAdvert != null) {
            DownloadApkManager.startApkDownLoadService();
            DownloadApkManager.getInstance().startApkDownLoad(mCard.waquAdvert);
        }
    }

    /**
     * Asks for confirmation only when isDownloadTip is set; otherwise it downloads at once. When
     * NetworkUtil.isMobileAvailable is true the dialog shows a mobile-network message. Otherwise
     * it names the app, using the advert title when appName is empty.
     */
    private void checkDownApp() {
        if (mCard.waquAdvert.isDownloadTip) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("温馨提示");
            if (NetworkUtil.isMobileAvailable()) {
                builder.setMessage("当前是移动网络,确认下载吗?");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skips the download if the Activity has started finishing by the time the
                        // user confirms.
                        if (!mContext.isFinishing()) {
                            dialog.dismiss();
                            downLoadApp();
                        }
                    }
                });
            } else {
                builder.setMessage("确认下载" + (TextUtils.isEmpty(mCard.waquAdvert.appName) ? mCard.waquAdvert.title : mCard.waquAdvert.appName) + "？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!mContext.isFinishing()) {
                            dialog.dismiss();
                            downLoadApp();
                        }
                    }
                });
            }
            // Keeps the dialog from being shown on an Activity that is already finishing.
            if (!mContext.isFinishing()) {
                builder.show();
            }
        } else {
            downLoadApp();
        }
    }

}
