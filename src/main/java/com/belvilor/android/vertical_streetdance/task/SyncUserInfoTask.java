/*
 * Refreshes the signed-in user's profile from the server and merges it into the session's
 * UserInfo, which is then saved through the DAO. The room id, the bind-mobile state and a lottery
 * address go to preferences and LiveUtil. After any response carrying userInfo, the main tab
 * handler is told to update the user center.
 */
package com.belvilor.android.vertical_streetdance.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.PgcUserContent;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;

public class SyncUserInfoTask extends GsonRequestWrapper<PgcUserContent> {

    @Override
    protected String generalUrl() {
        ParamBuilder pb = new ParamBuilder();
        // showPgc is sent as "false" on every request.
        pb.append("showPgc", "false");
        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_PGC_INFO);
    }

    @Override
    protected void onAuthFailure(int code) {

    }

    @Override
    protected void onError(int code, VolleyError error) {

    }

    @Override
    protected void onSuccess(PgcUserContent res) {
        if (res != null && res.userInfo != null) {
            UserInfo userInfo;
            try {
                userInfo = Session.getInstance().getUserInfo();
                // If isSidUser is true, there is no merge, no save and no lottery address update;
                // only the handler message below is still sent.
                if(!userInfo.isSidUser()){
                    // Nickname, avatar and tlsSig replace local values only when non-empty, so a
                    // blank server value keeps the old one. The fields after them are copied
                    // exactly as sent, blanks included.
                    if(StringUtil.isNotNull(res.userInfo.nickName)){
                        userInfo.nickName = res.userInfo.nickName;
                    }

                    if(StringUtil.isNotNull(res.userInfo.picAddress)){
                        userInfo.picAddress = res.userInfo.picAddress;
                    }

                    if(StringUtil.isNotNull(res.userInfo.tlsSig)){
                        userInfo.tlsSig = res.userInfo.tlsSig;
                    }

                    userInfo.pgc_act = res.userInfo.pgc_act;
                    userInfo.pgc_cid = res.userInfo.pgc_cid;

                    userInfo.focusCount = res.userInfo.focusCount;
                    userInfo.fansCount = res.userInfo.fansCount;
                    userInfo.payWadiamond = res.userInfo.payWadiamond;
                    userInfo.havePay = res.userInfo.havePay;
                    userInfo.level = res.userInfo.level;
                    userInfo.city = res.userInfo.city;
                    userInfo.gender = res.userInfo.gender;
                    userInfo.starLevel = res.userInfo.starLevel;
                    userInfo.bindMobile = res.userInfo.bindMobile;
                    userInfo.compelBindMobile = res.userInfo.compelBindMobile;
                    userInfo.trendsCount = res.userInfo.trendsCount;

                    //保存用户在直播间的ID
                    PrefsUtil.saveCommonIntPrefs("sp_room_id", res.userInfo.roomId);

                    //强制绑定手机号
                    LiveUtil.saveBindMobileState(res.userInfo.compelBindMobile);

                    // The merged object is saved only after every field above has been set.
                    DaoManager.getDao(UserInfoDao.class).saveOrUpdate(userInfo);
                    // An absent lottery address is stored as an empty string, clearing any earlier
                    // one.
                    PrefsUtil.saveCommonStringPrefs("flag_lottery_html_address", StringUtil.isNotNull(res.lotteryHtmlAdress) ? res.lotteryHtmlAdress : "");
                }
            } catch (IllegalUserException e) {
                e.printStackTrace();
            }
            // Sent whenever the response contained userInfo, whether or not the merge ran. It is
            // skipped when the application has no main handler.
            if (WaquApplication.getInstance().getMainMessageHandler() != null) {
                WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(MainTabActivity.UPDATE_USER_CENTER);
            }
        }
    }

}
