/*
 * Response model for a live room: the Live and Anchor, mic and broker state, kick and forbid flags
 * with their messages, effects, PK and gift data, and tuning values such as the loop and wacoin
 * send intervals. Each field is filled on its own from the JSON, so any object field can be null
 * and any flag false when its key is missing.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.im.model.ChatEffect;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.model.WinAllModel;
import com.belvilor.android.vertical_streetdance.live.model.LiveWaCoinPk;
import com.belvilor.android.vertical_streetdance.live.model.OnLineMic;
import com.belvilor.android.vertical_streetdance.live.model.TopComment;
import com.belvilor.android.vertical_streetdance.live.model.VoiceGift;
import com.belvilor.android.vertical_streetdance.live.model.ZuanzuanLe;
import com.belvilor.android.vertical_streetdance.waqushow.model.WaquXiuDefaultInfo;

/**
 * 用户观看直播的主播，主播直播的相关信息
 */
public class LiveUserInfoContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public boolean isForbid;

    @Expose
    public UserInfo broker;

    @Expose
    public OnLineMic mic;

    @Expose
    public boolean isHaveMic;

    @Expose
    public boolean isHaveBrokerQua;

    @Expose
    public boolean isBroker;

    @Expose
    public String payZhuanpanUrl;

    @Expose
    public String showSkinUrl;

    @Expose
    public ZuanzuanLe zuanzuanle;

    @Expose
    public TopComment topComment;

    @Expose
    public String msg;

    /**
     * isKicked travels with kickMsg, and isForbid with forbidReason; the class does not tie each
     * pair together, so read both fields.
     */
    @Expose
    public boolean isKicked;

    @Expose
    public String kickMsg;

    @Expose
    public boolean isHelp;

    @Expose
    public Live live;

    @Expose
    public Anchor anchor;

    @Expose
    public String forbidReason;

    @Expose
    public int cdn;

    @Expose
    public WaquXiuDefaultInfo xiu;

    @Expose
    public ImExtUserInfo enterEffectMsg;

    @Expose
    public WinAllModel yingbf;

    @Expose
    public LiveWaCoinPk wacoinPk;

    @Expose
    public ChatEffect chatEffect;

    @Expose
    public VoiceGift voiceGift;

    @Expose
    public int ownShareNum;

    /**
     * Money-like values are doubles, so compare them with a tolerance rather than ==.
     */
    @Expose
    public double giftPackMoney;

    @Expose
    public double wacoinRat;

    /**
     * loopInterval pairs with loopMsg; this class states no unit for it.
     */
    @Expose
    public int loopInterval;

    @Expose
    public String loopMsg;

    @Expose
    public LiveOp liveOp;

    @Expose
    public int wacoinSendInterval;

    /**
     * A float, unlike the int interval above, so a fractional per-send count parses without loss.
     */
    @Expose
    public float wacoinSendPerCount;

    @Expose
    public String wacoinTaskUrl;

    @Expose
    public String firstMsg;

    @Expose
    public String liveTaskUrl;

    @Expose
    public Badge bigBadge;

    /**
     * Operation entry holding a picture and a target url.
     */
    public class LiveOp {

        @Expose
        public String pic;

        @Expose
        public String url;

    }
}
