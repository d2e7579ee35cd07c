/*
 * Response model bundling a Poster, LivePublish stream settings, topics, a url list,
 * forbiddenEndTime with its cause, and a set of boolean feature switches.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_streetdance.live.model.Poster;

import java.io.Serializable;
import java.util.List;

public class LivePosterAvailableContent extends DataContent implements Serializable{

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public Poster poster;

    @Expose
    public LivePublish publish;

    @Expose
    public List<Topic> topics;

    @Expose
    public Topic topic;

    @Expose
    public List<String> urls;

    @Expose
    public long forbiddenEndTime;

    @Expose
    public String cause;

    /**
     * 能否接收礼物接口
     */
    @Expose
    public boolean receiceWacoin = true;

    /**
     * Like receiceWacoin and antoCalCity, starts as true, so a response that omits the key leaves
     * the switch on; the implicit no-argument constructor lets a Gson parse run this initializer.
     */
    @Expose
    public boolean activateMic = true;

    @Expose
    public boolean antoCalCity = true;

    /**
     * useLocalAr and the flags below start as false when their keys are absent.
     */
    @Expose
    public boolean useLocalAr;

    @Expose
    public boolean openSignedMatch;

    @Expose
    public boolean hardCodeAble;

    @Expose
    public String signedMatchContent;

    /**
     * Stream settings; bitRate and fps are ints, and no unit is stated in this class.
     */
    public class LivePublish implements Serializable{
        @Expose
        public String publishUrl;

        @Expose
        public String publishSource;

        @Expose
        public int bitRate;

        @Expose
        public int fps;
    }

}
