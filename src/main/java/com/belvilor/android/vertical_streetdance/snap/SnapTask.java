/*
 * Sends an upvote or cancel-upvote request for a snap and shows a toast with the result. The
 * snap's isUpvoted value, read once, selects the analytics event ("uvp" or "vp"), the endpoint and
 * the success text, so all three stay consistent. A null snap does nothing.
 */
package com.belvilor.android.vertical_streetdance.snap;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.components.SimpleGsonRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

public class SnapTask {
     public void praiseSnap(Snap snap,String refer) {
        if (snap != null) {
            // Captured before the request is built, so every callback sees the state from the
            // moment of the tap. This method does not change the snap's own flag.
            boolean isUpvoted = snap.isUpvoted;
            Analytics.getInstance().event(isUpvoted ? "uvp" : "vp", "info:" + snap.qudianId, "type:qudian");
            new SimpleGsonRequestWrapper<ResultInfoContent>() {
                @Override
                protected void onSuccess(ResultInfoContent response) {
                    // A null response shows no toast. A response with success false shows the
                    // server's msg instead.
                    if (response != null) {
                        if (response.success) {
                            if (isUpvoted) {
                                CommonUtil.showToast("取消点赞成功");
                            } else {
                                CommonUtil.showToast("点赞成功");
                            }
                        } else {
                            CommonUtil.showToast(response.msg);
                        }
                    }
                }

                @Override
                protected String generalUrl() {
                    return isUpvoted ? WaquAPI.getInstance().CANCEL_PRAISE_SNAP : WaquAPI.getInstance().PRAISE_SNAP;
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> params = PostParams.getPostParams();
                    // PostParams supplies the shared base parameters; only qudianId is added for
                    // this call.
                    params.put("qudianId", snap.qudianId);
                    return params;
                }
            }.start(Request.Method.POST, ResultInfoContent.class);
        }
    }
}
