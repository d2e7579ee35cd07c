/*
 * Fetches the server-side app configuration for a signed-in user and copies its fields into common
 * and per-user preferences. start records today's date key and sends the request only when the
 * session has a user. generalUrl adds an isfirst flag. onSuccess writes the values it receives. A
 * block of per-day work runs only when the stored per-user sync date differs from the date
 * captured in start, so it runs at most once a day for each profile.
 */
package com.belvilor.android.vertical_streetdance.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.ServiceConfigContent;

public class ServiceConfigTask extends GsonRequestWrapper<ServiceConfigContent> {

    /**
     * Date key set in start and compared in onSuccess against the stored per-user sync date, so
     * onSuccess depends on start having run first.
     */
    private String mCurrentDay;

    @Override
    public void start(Class<ServiceConfigContent> t) {
        // The date is taken before the request goes out, so the response is recorded under the day
        // the request began, even if it arrives after midnight.
        mCurrentDay = DateUtil.getYearConcatDay();
        UserInfo userInfo = null;
        try {
            userInfo = Session.getInstance().getUserInfo();
            // If there is no user, or getUserInfo throws IllegalUserException (swallowed below),
            // super.start is never called and no request is sent.
            if(userInfo != null){
                super.start(t);
            }
        } catch (IllegalUserException e) {
        }
    }

    @Override
    protected String generalUrl() {
        ParamBuilder pb = new ParamBuilder();
        // isfirst is "true" only when the stored launch count equals 1. A missing count defaults
        // to 1, so it also sends "true"; a count of 2 sends "false".
        pb.append("isfirst", String.valueOf(PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1) == 1));
        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().SERVICE_CONFIG);
    }

    @Override
    protected void onAuthFailure(int code) {

    }

    @Override
    protected void onError(int code, VolleyError error) {

    }

    @Override
    protected void onSuccess(ServiceConfigContent data) {
        if (data != null) {
            UserInfo userInfo = null;
            try {
                // If the lookup fails, the exception is only logged and userInfo stays null for
                // the profile-pref calls below.
                userInfo = Session.getInstance().getUserInfo();
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }
            // When cnts is absent this whole block is skipped, and the previously cached counts
            // stay as they were.
            if (data.cnts != null) {
                //缓存数量到本地
                PrefsUtil.saveCommonIntPrefs("topic_count",
                        data.cnts.likeTopicCnt);
                PrefsUtil.saveCommonIntPrefs("playlist_count",
                        data.cnts.likedQudanCnt);
                PrefsUtil.saveCommonIntPrefs("flag_update_video_count",
                        data.cnts.updateFlowCnt);
                PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_count",
                        data.cnts.trendsCnt);
                PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_msg_count",
                        data.cnts.trendsMsgCnt);
                PrefsUtil.saveCommonStringPrefs("flag_update_dynamic_msg_pic",
                        data.cnts.picAddress);
            }

            PrefsUtil.saveCommonIntPrefs("play_layer_number",
                    data.play_layer_number);

            PrefsUtil.saveCommonIntPrefs("comment_opinion_count",
                    data.comment_opinion_count);

            PrefsUtil.saveCommonBooleanPrefs("sp_show_live_tab",
                    data.show_live_tab);

            PrefsUtil.saveCommonBooleanPrefs("sp_show_pre_video",
                    data.show_pre_video);

            PrefsUtil.saveCommonIntPrefs("sp_show_continue_pre_video",
                    data.pre_video_live_ad_continuous_enabled);

            PrefsUtil.saveCommonBooleanPrefs("flag_show_talent_income",
                    data.talent_income);
            PrefsUtil.saveCommonBooleanPrefs("flag_show_sign_center",
                    data.signed_center_open);
            //保存分享的地址
            PrefsUtil.saveCommonStringPrefs("flag_base_share_url",
                    data.share_url);

            PrefsUtil.saveCommonIntPrefs("no_focus_show_hand_second_interval",
                    data.no_focus_show_hand_second_interval);

            // The launch page is written only while the stored value is still the "-1" default.
            // The first non-empty fallPage received is kept, and later ones are ignored.
            String commonLaunchPage = PrefsUtil.getCommonStringPrefs("launch_land_new_page", "-1");
            if ("-1".equals(commonLaunchPage)) {
                if (StringUtil.isNotNull(data.fallPage)) {
                    PrefsUtil.saveCommonStringPrefs("launch_land_new_page", data.fallPage);
                }
            }

            // 当前日期，控制一日内查询一次
            String synchTime = PrefsUtil.getProfileStringPrefs(userInfo, "sp_s_c_s_t", "");
            // Example: on a second response the same day the stored date equals mCurrentDay, so
            // the pull hour, the root topics and the key deletions are skipped. On the first
            // response of a new day they all run.
            if (!synchTime.equals(mCurrentDay)) {
                PrefsUtil.saveProfileStringPrefs(userInfo, "sp_s_c_s_t", mCurrentDay);
                PrefsUtil.saveCommonIntPrefs("sp_p_h_o_d", data.pull_hour);
                if (data.rootTopics != null) {
                    StringBuilder stringBuilder = new StringBuilder("");
                    // Each id is followed by a comma, so ["a","b"] is stored as "a,b," and an
                    // empty list as "".
                    for (String t : data.rootTopics) {
                        stringBuilder.append(t).append(",");
                    }
                    PrefsUtil.saveCommonStringPrefs("app_root_topic_ids", stringBuilder.toString());
                }
                // These per-user keys are cleared once a day, so nothing cached under them carries
                // over into a new day.
                PrefsUtil.deleteProfileKey(userInfo, "sp_p_c");
                PrefsUtil.deleteProfileKey(userInfo, "sp_z_v_c");
                PrefsUtil.deleteProfileKey(userInfo, "sp_k_v_c");
                PrefsUtil.deleteProfileKey(userInfo, "sp_r_t_c");
                PrefsUtil.deleteProfileKey(userInfo, "sp_ad_switch");
            }

            //是否展示评论中的热门,和评论列表的最新标签,
            PrefsUtil.saveCommonBooleanPrefs("show_top_comment",
                    data.with_top_comment);

            PrefsUtil.saveCommonLongPrefs("wacoin_send_pause",
                    data.wacoin_send_pause);

            PrefsUtil.saveCommonStringPrefs("local_play_first",
                    data.local_play_first);

            PrefsUtil.saveCommonStringPrefs("tab_me_reward_url",
                    data.reward_url);
            PrefsUtil.saveCommonStringPrefs("tab_me_reward_title",
                    data.reward_title);

            PrefsUtil.saveCommonBooleanPrefs("live_guest_chat_on",
                    data.live_guest_chat_on);

            PrefsUtil.saveCommonLongPrefs("sp_play_probesize",
                    data.play_probesize);
            // This is written as a fixed "high" on every successful response, whatever the server
            // sent.
            PrefsUtil.saveCommonStringPrefs("sp_wifi_play_resolution", "high");

            //最大允许的视频录制时长
            PrefsUtil.saveCommonIntPrefs("sp_record_max", data.record_max);

            //短视频录制的最小视频时长
            PrefsUtil.saveCommonIntPrefs("sp_record_min", data.record_min);

            //录播视频是否使用硬编码
            PrefsUtil.saveCommonBooleanPrefs("sp_record_hardware", data.record_hardware_encode);

            // The server's downloadble flag is stored under the sp_verify_open key.
            PrefsUtil.saveCommonBooleanPrefs("sp_verify_open", data.downloadble);

            //视频页是否显示视频快照功能
            PrefsUtil.saveCommonBooleanPrefs("sp_show_snap_tip", data.show_create_snap_tip);

            //客态促活直播间的支付是否开启
            PrefsUtil.saveCommonBooleanPrefs("sp_guest_pay_enable", data.guest_pay_enable);
            //直播间发私信是否需要关注
            PrefsUtil.saveCommonBooleanPrefs("sp_send_im_need_focus",data.send_im_need_each_focus);
        }
    }

}
