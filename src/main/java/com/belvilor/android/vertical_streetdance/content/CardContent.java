/*
 * Maps the feed reply, which carries paging figures, banners, topics, music tabs and the main list
 * of Card entries, each tagged by a type constant. Since it extends AdDataContent, it also
 * inherits flowPage for ad placement. Card owns the one piece of logic. getCardTopicsByTc turns
 * the compact cid/ctag pairs from the reply into full Topic rows from the local TopicDao table,
 * and caches the result inside that Card.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;
import com.belvilor.android.vertical_streetdance.ad.model.WaquPreAd;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.comment.wrapper.CommentWrapper;
import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;
import com.belvilor.android.vertical_streetdance.model.HotKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardContent extends AdDataContent {

    /**
     * The type strings below are compared with plain string equality. CARD_TYPE_RECOM_TOPIC and
     * CARD_TYPE_TOPIC are both topic, so a check against either one matches the same cards.
     */
    public static final String CARD_TITLE_TYPE = "show_title";
    public static final String CARD_TYPE_VIDEO = "v";
    public static final String CARD_TYPE_PLAYLIST = "q";
    public static final String CARD_TYPE_TAG_VIDEO = "tag_video";
    public static final String CARD_TYPE_REC_TAG = "rec_tag";
    public static final String CARD_TYPE_ENTER = "h5_ad";
    public static final String CARD_TYPE_SMALL = "small";
    public static final String CARD_TYPE_BIG = "big";
    public static final String CARD_TYPE_RECOM_TOPIC = "topic";
    public static final String CARD_TYPE_TREND = "trend";
    public static final String CARD_TYPE_USERS = "tr_user";
    public static final String CARD_TYPE_COMMENT = "comment";
    public static final String CARD_TYPE_COMMENT_ENTRANCE = "comment_entrance";
    public static final String CARD_TYPE_ARTICLE = "article";
    public static final String CARD_TYPE_WATCH_AGAIN = "watch_again";
    public static final String CARD_GUARD_TITLE = "card_guard_title";//守护卡片的title
    public static final String CARD_GUARD = "guardianship";//守护卡片
    public static final String CARD_TYPE_TOP_PLAYLIST = "top";//置顶卡片
    public static final String CARD_TYPE_GUESS_VIDEO = "videoGuess";//猜你喜欢卡片
    public static final String CARD_TYPE_LIVE_USER = "live_u";
    public static final String CARD_TYPE_LIVES = "lives";

    public static final String CARD_TYPE_WAQU_AD = "wqad";
    public static final String CARD_TYPE_SUG_VIDEO = "sug_video";
    public static final String CARD_TYPE_SNAP_DRAFT = "qudian_draft";
    public static final String CARD_AGENT = "broker";//经纪人卡片
    public static final String CARD_TYPE_RECOM_LIVES = "recom_lives";

    /**
     * This live value is the same string as WAP_ENTER_TARGETTAB_LIVE, but the two constants are
     * declared separately.
     */
    public static final String CARD_TYPE_LIVE = "live";//直播卡片
    public static final String CARD_TYPE_SNAP = "qudian";
    public static final String CARD_TYPE_ARTICLE_ONE = "one";
    public static final String CARD_TYPE_ARTICLE_TWO = "two";
    public static final String CARD_TYPE_ARTICLE_ZERO = "zero";

    public static final String CARD_TYPE_MUSIC = "music";
    public static final String CARD_TYPE_AD = "ad";
    public static final String CARD_TYPE_LOCAL_AD = "local_ad";//本地广告卡片
    public static final String CARD_TYPE_BAI_DU_NATIVE_AD = "bdad";//百度广告卡片
    public static final String CARD_TYPE_SEARCH = "search";
    public static final String CARD_TYPE_PTC = "ptc";//偏题卡片
    public static final String CARD_TYPE_TOPIC = "topic";

    public static final String WAP_ENTER_TARGETTAB_LIVE = "live";
    @Expose
    public String[] topicTabs;
    @Expose
    public int totalNum;
    @Expose
    public int totalTagCount;
    @Expose
    public int last_pos;
    @Expose
    public List<Banner> op;
    @Expose
    public List<Topic> topics;
    @Expose
    public List<MusicTab> cateTabs;
    /**
     * This is the main ordered list of feed cards. Each Card fills only the fields that fit its
     * kind, and leaves the rest null or zero.
     */
    @Expose
    public List<Card> cards;
    /**
     * The top-level key qudan holds one PlayList for the whole reply. Card.playlist reads the same
     * key name, but inside each card.
     */
    @Expose
    public PlayList qudan;//置顶卡片
    @Expose
    public String last_watch_wid;//walo的参数
    @Expose
    public Video lastWatchVideo;//walo的参数
    @Expose
    public String suggestQuery;//walo 的参数
    @Expose
    public int start_pos;//walo的参数
    @Expose
    public boolean isFocus;//聚焦tab的标志
    @Expose
    public int totalUpVotedNum;//直播间的参数,总共赞数
    @Expose
    public int totalCommentNum;//直播间的参数,总共评论数
    @Expose
    public int totalPlayNum;//直播间的参数,总共播放数
    @Expose
    public boolean isInActivity;//是否参加势力范围
    @Expose
    public WaquPreAd adContent;//创作人赛的内容广告
    @Expose
    public ArrayList<String> corrects;//宠粉节的参数key  显示预告还是结果
    /**
     * RecTag is an inner class that is not static, and Card.recTag uses it too.
     */
    @Expose
    public ArrayList<RecTag> recTags;

    /**
     * These cid/ctag pairs are static because Card.topics stores them. getCardTopicsByTc turns
     * them into Topic objects.
     */
    public static class TopicCtag {
        @Expose
        public String cid;
        @Expose
        public String ctag;
    }

    public static class MusicTab {
        @Expose
        public String pic;
        @Expose
        public String cateId;
        @Expose
        public String name;
    }

    public class RecTag{
        @Expose
        public String tag;
        @Expose
        public boolean isNew;
        @Expose
        public int qudianCount;
        @Expose
        public int videoCount;
    }


    public class Top {
        @Expose
        public String imageUrl;
        @Expose
        public String targetUrl;
        @Expose
        public List<Anchor> top;
    }

    public class LocalAd {
        @Expose
        public String cid;
        @Expose
        public List<String> picList;
        @Expose
        public int joinNum;
    }

    public class Wtop {
        @Expose
        public String imageUrl;
        @Expose
        public String targetUrl;
    }

    public class Guardianship {
        @Expose
        public String guid;
        @Expose
        public String uid;
        @Expose
        public String lsid;
        @Expose
        public boolean current;
        @Expose
        public int rank;
        @Expose
        public int wadiamond;
        @Expose
        public String nickName;
        @Expose
        public String gnickName;
        @Expose
        public String picAddress;
        @Expose
        public String gpicAddress;
        @Expose
        public String declaration;
    }

    /**
     * Card is static, so Gson and other code can create it without a CardContent instance. Most of
     * its fields are exposed server data, filled according to the card kind.
     */
    public static class Card {

        private List<Topic> cardTopics;
        @Expose
        public String vdt;
        @Expose
        public Video video;
        @Expose
        public Music music;
        @Expose
        public Article article;
        @Expose
        public WaquAdvertisement waquAdvert;
        @Expose
        public int ad_type;
        @Expose
        public TagVideo tagVideo;
        /**
         * SerializedName maps the JSON key qudan onto the field named playlist.
         */
        @Expose
        @SerializedName("qudan")
        public PlayList playlist;
        @Expose
        public ArrayList<Video> videos;
        @Expose
        public ArrayList<Anchor> users;
        @Expose
        public ArrayList<TopicCtag> topics;
        @Expose
        public List<Live> lives;
        @Expose
        public String title;
        @Expose
        public String ct;
        @Expose
        public String date;
        @Expose
        public Live live;
        @Expose
        public Snap qudian;
        @Expose
        public Topic topic;
        @Expose
        public Top top;
        @Expose
        public Wtop wtop;
        @Expose
        public int start;
        @Expose
        public RecTag recTag;
        @Expose
        public List<HotKey> hotkeys;
        @Expose
        public DynamicInfo trend;
        @Expose
        public Guardianship guardianship;
        @Expose
        public CommentWrapper comment;
        @Expose
        public WapEntrance h5Ad;
        @Expose
        public LocalAd localAd;
        @Expose
        public Anchor broker;

        public int tempInt;

        public String filterCid;

        /**
         * This replaces the cache outright. A non-empty list passed here is what later
         * getCardTopicsByTc calls return.
         */
        public void setCardTopics(List<Topic> cardTopics) {
            this.cardTopics = cardTopics;
        }

        /**
         * This resolves each cid in topics to the stored Topic, copies the pair's ctag onto it,
         * and caches the list. For example, with pairs (a,x) and (b,y) where only a is stored
         * locally, it returns [Topic a with ctag x], and b is dropped.
         */
        public List<Topic> getCardTopicsByTc(List<TopicCtag> topics){
            // A null or empty argument returns a shared immutable empty list. The cache is left
            // untouched, and nothing is written to it.
            if (CommonUtil.isEmpty(topics)){
                return Collections.emptyList();
            }
            // Once a non-empty list is cached, it is returned as it is, whatever topics are passed
            // in later.
            if (!CommonUtil.isEmpty(cardTopics)){
                return cardTopics;
            }
            // The list is sized to the input as an upper bound, since missing rows are skipped.
            cardTopics = new ArrayList<Topic>(topics.size());
            Topic t;
            for (int i = 0, len = topics.size(); i < len; i++) {
                // This makes one database lookup per pair, matching on the cid column, so the cost
                // grows with the number of topics.
                t = DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", topics.get(i).cid);
                // Pairs with no stored Topic are skipped. If none resolve, the cache stays empty,
                // and the next call queries the database again.
                if (t != null) {
                    // This writes the ctag onto the Topic object that the DAO returned, and the
                    // reply's ctag wins.
                    t.ctag = topics.get(i).ctag;
                    cardTopics.add(t);
                }
            }
            return cardTopics;
        }

        public int scrollPosition;
    }

    public class TagVideo {
        @Expose
        public String tag;
        @Expose
        public int videoCount;
        @Expose
        public List<Video> videos;
    }

    /**
     * Holds the data for an h5_ad card. upvotedNum is a String here, not a number.
     */
    public class WapEntrance {
        @Expose
        public String desc;
        @Expose
        public String h5Url;
        @Expose
        public String bigImg;
        @Expose
        public String tag;
        @Expose
        public String userName;
        @Expose
        public String userImg;
        @Expose
        public String upvotedNum;
        @Expose
        public String refer;
        @Expose
        public String adid;

        @Expose
        public String targetTab;
    }
}
