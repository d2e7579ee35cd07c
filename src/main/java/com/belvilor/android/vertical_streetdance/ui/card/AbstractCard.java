/*
 * Base class for feed cards: it holds the card's refer strings, adapter, host Activity and bound
 * CardContent.Card, and records impression events for the items a card shows. Subclasses fill the
 * view in setCardContent. Each analytics helper builds one event from the item, a refer string and
 * the host BaseActivity's refer sequence, then saves it through DaoManager's DAO for that event
 * type. getCardRefer, getQuery and getPlOfVideo derive shared event fields from mCard, mRefer and
 * mAdapter, so those fields should be set before the helpers run.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LarticleEventDao;
import com.belvilor.android.framework.store.dao.LcwEventDao;
import com.belvilor.android.framework.store.dao.LddEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.LquDianEventDao;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.store.model.LBannerEvent;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.store.model.LPlwEvent;
import com.belvilor.android.framework.store.model.LadEvent;
import com.belvilor.android.framework.store.model.LarticleEvent;
import com.belvilor.android.framework.store.model.LcwEvent;
import com.belvilor.android.framework.store.model.LddEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.store.model.LquDianEvent;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.UserRecommendActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;

public abstract class AbstractCard<T> extends LinearLayout{

    /**
     * Page refer string. getCardRefer appends the card type to it, and the event helpers pass
     * either this value or a caller-given refer into each event.
     */
    public String mRefer;
    /**
     * Copied into the referCid field of video, playlist and snap events. mReferWid below goes only
     * into video and playlist events.
     */
    public String mReferCid;
    public String mReferWid;
    /**
     * Supplies the search query for events through getQuery. When it is null the query is the
     * empty string.
     */
    public AbsCardAdapter<T> mAdapter;
    /**
     * Host Activity, cast from the Context in the first two constructors. The analytics helpers
     * cast getContext() to BaseActivity instead, so the host must be one for them to work.
     */
    public Activity mContext;
    /**
     * Card currently bound. When it is null, getCardRefer returns the bare refer and the
     * card-based helpers save nothing.
     */
    public CardContent.Card mCard;
    public int mPosition;
    public boolean isTransed;

    /**
     * Constructor for cards built in code. The Context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public AbstractCard(Context context, String refer) {
        super(context);
        mContext = (Activity) context;
        mRefer = refer;
    }

    public AbstractCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (Activity) context;
    }

    /**
     * Passes the arguments to LinearLayout and sets neither mContext nor mRefer, so both stay null
     * for cards built this way.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AbstractCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Implemented by each card to fill its views from the given item and its list position.
     */
    public abstract void setCardContent(T card, int position, ViewGroup parent);

    public String getCardRefer() {
        // For mRefer "home" and a card of type "v" this yields "home_v"; with no card bound it
        // yields just "home".
        return mCard == null ? mRefer : mRefer + "_" + mCard.ct;
    }

    public String getQuery() {
        return mAdapter != null ? mAdapter.getQuery() : "";
    }

    /**
     * Returns the category id of the host screen: the current topic's cid on a
     * TopicDetailActivity, the current category id on a UserRecommendActivity, and "" on any other
     * host.
     */
    public String getOtherId() {
        String topicId = "";
        if (getContext() instanceof TopicDetailActivity) {
            topicId = ((TopicDetailActivity) getContext()).getCurTopic().cid;
        } else if (getContext() instanceof UserRecommendActivity) {
            topicId = ((UserRecommendActivity) getContext()).getCurrentCategoryId();
        }
        return topicId;
    }

    /**
     * True only when 0 <= start <= end <= title length. For a 5-character title, (2,5) passes
     * while (3,2) and (0,6) fail. Title must be non-null whenever end >= start.
     */
    protected boolean checkRange(String title, int start, int end) {
        boolean ret = false;
        if (end >= start) {
            int len = title.length();
            if (start <= len && end <= len) {
                if (start >= 0 && end >= 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Records a banner impression keyed by the banner's hashCode. The refer sequence goes both
     * into the constructor and into rseq.
     */
    protected void analyticsScanedLBans(Banner banner, String refer, int position) {
        if (banner != null) {
            LBannerEvent lb = new LBannerEvent(String.valueOf(banner.hashCode()), banner.id,
                    refer, ((BaseActivity) getContext()).getReferSeq());
            lb.opid = banner.id;
            lb.qdid = banner.qdid;
            lb.type = banner.type;
            lb.position = position;
            lb.rseq = ((BaseActivity) getContext()).getReferSeq();
            DaoManager.getDao(LBanEventDao.class).save(lb);
        }
    }

    /**
     * Records an ad impression keyed by the bound card's hashCode, so nothing is saved when no
     * card is bound. picStyle is wrapped as "pic!<style>#"; for example, style "2" gives "pic!2#".
     */
    protected void analyticsScanedBaiDuLads(String refer, int position, String adId,
            String adTitle, String type, String picStyle) {
        if (mCard != null) {
            LadEvent le = new LadEvent(String.valueOf(mCard.hashCode()), adId, refer,
                    ((BaseActivity) getContext()).getReferSeq());
            le.position = position;
            le.type = type;
            le.title = adTitle;
            le.otherinfo = "pic!" + picStyle + "#";
            DaoManager.getDao(LadEventDao.class).save(le);
        }
    }

    /**
     * Records the same event as the method above, but keyed by the advert's hashCode and gated on
     * the advert rather than on the card.
     */
    protected void analyticsScanedOtherLads(WaquAdvertisement advert, String refer, int position,
            String adId, String adTitle, String type, String picStyle) {
        if (advert != null) {
            LadEvent le = new LadEvent(String.valueOf(advert.hashCode()), adId, refer,
                    ((BaseActivity) getContext()).getReferSeq());
            le.position = position;
            le.type = type;
            le.title = adTitle;
            le.otherinfo = "pic!" + picStyle + "#";
            DaoManager.getDao(LadEventDao.class).save(le);
        }
    }

    /**
     * otherinfo is the caller's value, with "#" and the topic cid appended when the card has a
     * topic. For example, "x" with cid "12" gives "x#12".
     */
    protected void analyticsScanedLcws(int position, String other) {
        if (mCard != null) {
            LcwEvent le = new LcwEvent(mCard.ct, mCard.hashCode(), getCardRefer(),
                    ((BaseActivity) getContext()).getReferSeq());
            le.position = position;
            if (mCard.topic == null) {
                le.otherinfo = other;
            } else {
                le.otherinfo = other + "#" + mCard.topic.cid;
            }
            DaoManager.getDao(LcwEventDao.class).save(le);
        }
    }

    /**
     * Needs both an article and a bound card. The event carries the article id and the card's
     * hashCode.
     */
    protected void analyticsArticle(Article article, String refer, int position) {
        if (article != null && mCard != null) {
            LarticleEvent la = new LarticleEvent(article.articleId, mCard.hashCode(), refer,
                    ((BaseActivity) getContext()).getReferSeq());
            la.ctag = article.ctag;
            la.position = position;
            DaoManager.getDao(LarticleEventDao.class).save(la);
        }
    }

    /**
     * otherInfo carries the id from getPlOfVideo. An id "abc" gives "qdid!abc#", and no id gives
     * "qdid!#".
     */
    protected void analyticsScanedWids(Video video, String cid, String refer, int position) {
        if (video != null) {
            LdwEvent le = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
            le.position = position;
            le.referCid = mReferCid;
            le.query = getQuery();
            le.referWid = mReferWid;
            le.rseq = ((BaseActivity) getContext()).getReferSeq();
            le.otherInfo = "qdid!" + getPlOfVideo() + "#";
            DaoManager.getDao(LdwEventDao.class).save(le);
        }
    }

    /**
     * uid is the uid of the anchor of the dynamic's tuwen, or "" when either the tuwen or its
     * anchor is missing.
     */
    protected void analyticsScanedDynamics(DynamicInfo dynamicInfo, String refer, int position) {
        if (dynamicInfo != null) {
            LddEvent ldd = new LddEvent(dynamicInfo.trId, dynamicInfo.hashCode(), refer,
                    ((BaseActivity) getContext()).getReferSeq());
            ldd.position = position;
            ldd.ctag = dynamicInfo.ctag;
            ldd.uid = dynamicInfo.tuwen != null && dynamicInfo.tuwen.anchor != null ? dynamicInfo.tuwen.anchor.uid
                    : "";
            DaoManager.getDao(LddEventDao.class).save(ldd);
        }
    }

    /**
     * uid prefers the anchor's uid over the live's own. ctag uses the live's ctag unless
     * StringUtil.isNull flags it, then falls back to the anchor's ctag, and to "" when there is no
     * anchor.
     */
    protected void analyticsScanedLives(Live live, String refer, int position) {
        if (live != null) {
            LPLiveEvent liveEvent = new LPLiveEvent(live.lsid, live.hashCode(), refer);
            liveEvent.position = position;
            liveEvent.uid = live.anchor != null ? live.anchor.uid : live.uid;
            liveEvent.ctag = StringUtil.isNull(live.ctag) ? (live.anchor == null ? "" : live.anchor.ctag) : live.ctag;
            liveEvent.liveStatus = live.liveStatus;
            liveEvent.rseq = ((BaseActivity) getContext()).getReferSeq();
            DaoManager.getDao(LpLiveEventDao.class).save(liveEvent);
        }
    }

    /**
     * Finds the playlist id for a video event. One is returned only for cards of type "v" outside
     * the three search-result refers whose display type is not "small". In that case the video's
     * qudan id wins over its playlist string. Every other case, including a missing video, gives
     * "".
     */
    private String getPlOfVideo() {
        if (mCard != null && "v".equals(mCard.ct)) {
            if ("psresult_v".equals(mRefer) || "psresult_pl".equals(mRefer)
                    || "psresult_all".equals(mRefer)) {
                return "";
            } else {
                if ("small".equals(mCard.vdt)) {
                    return "";
                } else {
                    if (mCard.video != null) {
                        if (mCard.video.qudan != null) {
                            return mCard.video.qudan.id;
                        } else {
                            return StringUtil.isNull(mCard.video.playlist) ? ""
                                    : mCard.video.playlist;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Saves nothing when refer is flagged by StringUtil.isNull. wids holds up to the first two
     * video wids joined by "_", such as "w1_w2", or is empty for an empty list. otherInfo is
     * "islik!1#" when liked and "islik!0#" otherwise.
     */
    protected void analyticsScanedPlids(PlayList pl, String refer, int pos) {
        if (pl != null && !StringUtil.isNull(refer)) {
            StringBuilder wids = new StringBuilder("");
            if (!CommonUtil.isEmpty(pl.videos)) {
                wids.append(pl.videos.get(0).wid);
                if (pl.videos.size() > 1) {
                    wids.append("_").append(pl.videos.get(1).wid);
                }
            }

            LPlwEvent le = new LPlwEvent(pl.id, pl.hashCode(), refer);
            le.position = pos;
            le.referCid = mReferCid;
            le.syb = pl.update_count;
            le.query = getQuery();
            le.referWid = mReferWid;
            le.ctag = pl.ctag;
            le.cid = pl.getTopic() == null ? "" : pl.getTopic().cid;
            le.rseq = ((BaseActivity) getContext()).getReferSeq();
            le.wids = wids.toString();
            le.otherInfo = "islik!" + (pl.liked ? 1 : 0) + "#";
            DaoManager.getDao(LPlwEventDao.class).save(le);
        }
    }

    /**
     * topic is dereferenced without a null check, so callers must pass one. otherinfo is
     * "#islik!1" only when status equals 1, and "#islik!0" for any other status.
     */
    protected void analyticsScanedCids(Topic topic, String refer) {
        LpwEvent le = new LpwEvent(topic.cid, topic.hashCode(), refer,
                ((BaseActivity) getContext()).getReferSeq());
        le.otherinfo = "#islik!" + (topic.status == 1 ? 1 : 0);
        DaoManager.getDao(LpwEventDao.class).save(le);
    }

    /**
     * Records a snap impression keyed by its qudian id. Unlike video and playlist events, it
     * carries no referWid.
     */
    protected void analyticsScanedSnaps(Snap snap, String cid, String refer, int position) {
        if (snap != null) {
            LquDianEvent le = new LquDianEvent(snap.qudianId, cid, snap.ctag, snap.hashCode(),
                    refer);
            le.position = position;
            le.referCid = mReferCid;
            le.query = getQuery();
            le.rseq = ((BaseActivity) getContext()).getReferSeq();
            DaoManager.getDao(LquDianEventDao.class).save(le);
        }
    }
}
