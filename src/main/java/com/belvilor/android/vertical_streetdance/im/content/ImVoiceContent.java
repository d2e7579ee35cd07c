/*
 * Data holder for a voice message response: a success flag, a message text, a voice id and the
 * nested ImVoiceInfo that describes the sender and their counts. Only fields marked @Expose take
 * part in Gson conversion.
 */
package com.belvilor.android.vertical_streetdance.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.vertical_streetdance.waqushow.model.WaquXiuImInfo;

public class ImVoiceContent extends DataContent{

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public String voiceId;

    @Expose
    public ImVoiceInfo imMsg;

    /**
     * Nested details of the message sender, filled from the imMsg object of the same response.
     */
    public static class ImVoiceInfo{

        @Expose
        public String uid;

        @Expose
        public String donate_type;

        @Expose
        public String nickName;

        @Expose
        public String type;

        @Expose
        public String pic;

        @Expose
        public String data;

        /**
         * Defaults to -1 when the data lacks this field, because Gson leaves a missing field at
         * its initial value.
         */
        @Expose
        public long wabiCount = -1;

        @Expose
        public long wadiamondTotalCount;

        @Expose
        public int level;

        /**
         * Also defaults to -1 when the data lacks this field, so an absent count can be told apart
         * from zero.
         */
        @Expose
        public int onlineCount = -1;

        @Expose
        public double rat;

        @Expose
        public int fansCount;

        @Expose
        public Badge bigBadge;

        @Expose
        public WaquXiuImInfo waquXiu;
        @Expose
        public int priority;
        /**
         * 该条消息显示的时间
         */
        @Expose
        public long lastDuration = 3000;
    }
}
