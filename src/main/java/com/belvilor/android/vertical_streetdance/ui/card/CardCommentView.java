/*
 * Renders one comment card in a feed list: the current reply with its author, text, picture and
 * praise count, up to two parent comments, and the item it was posted on. setCardContent resets
 * shared sections to hidden and then picks a layout mode from mRefer ("pcomment", "ppme",
 * "psnap_play" or any other value); each mode calls the set* helpers that reveal only the sections
 * that apply. mCard, mPosition and the header and level flags are kept from the last bind so that
 * onClick can act on the same comment the user sees. Clicks go out as reply callbacks through
 * OnCommentClickListener, as praise toggles through CommentTask, or as launches of profile,
 * detail, photo and play screens.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Comment;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.article.ArticleDetailActivity;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.comment.ui.CommentDetailActivity;
import com.belvilor.android.vertical_streetdance.comment.wrapper.CommentWrapper;
import com.belvilor.android.vertical_streetdance.comment.wrapper.OnCommentClickListener;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;
import com.belvilor.android.vertical_streetdance.dynamic.ui.DynamicDetailActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPlayActivity;
import com.belvilor.android.vertical_streetdance.task.CommentTask;
import com.belvilor.android.vertical_streetdance.ui.PhotoViewActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public class CardCommentView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

    /**
     * Header strip for the "hot" or "latest" label; only setCommentLabel changes its visibility.
     */
    private TextView mCommentLableTv;
    private LinearLayout mCommentLableLayout;

    /**
     * Views for parents[0] of the wrapper, filled by setFirstComment.
     */
    private TextView mFirstCommentName;
    private TextView mFirstCommentFloor;
    private TextView mFirstCommentTime;
    private TextView mFirstCommentContent;
    private TextView mFirstCommentPraise;
    private TextView mAllReplyCommentBtn;

    /**
     * Views for parents[1] of the wrapper, filled by setEndComment.
     */
    private TextView mEndCommentName;
    private TextView mEndCommentFloor;
    private TextView mEndCommentTime;
    private TextView mEndCommentContent;
    private TextView mEndCommentPraise;

    private TextView mCommentSource;

    /**
     * Row showing the "view all N replies" text; shown only when the wrapper's total is above 3,
     * and a click opens the comment detail screen.
     */
    private LinearLayout mCommentCountLayout;

    /**
     * Views for the wrapper's currentComment, the reply this card is about, filled by
     * setReplyComment.
     */
    private RelativeLayout mCommentLayout;
    private CircleImageView mUserPic;
    private TextView mReplyUserName;
    private TextView mLevelTv;
    private TextView mReplyFloorTv;
    private TextView mReplyTime;
    private TextView mReplyCommentPraise;
    private TextView mReplyCommentTv;
    private ImageView mReplyCommentPic;
    private ImageView mReplyCommentPicFlag;

    /**
     * Source block with a thumbnail, used when the reply has no parent comments in the "pcomment"
     * and "ppme" modes.
     */
    private ImageView mOriginSourceIv;
    private TextView mOriginSourceTv;
    private LinearLayout mOriginSourceLayout;

    private RelativeLayout mCommentPicLayout;
    /**
     * Text-only source row, used when parent comments are shown.
     */
    private LinearLayout mCommentSourceLayout;

    private LinearLayout mOriginalCommentLayout;
    private LinearLayout mBottomFloorCommentLayout;
    private LinearLayout mTopFloorCommentLayout;
    private LinearLayout mEllipsisCommentLayout;

    /**
     * Target for reply clicks; it is set only by the three-argument constructor, so cards built
     * from XML never raise reply callbacks.
     */
    private OnCommentClickListener mOnCommentClickListener;

    /**
     * Card from the last successful setCardContent; onClick reads it at click time, so it must
     * match what the views show.
     */
    private CardContent.Card mCard;

    /** 是否为评论详情页的头部评论 */
    private boolean isHeaderView;

    /**
     * Copied from the adapter on each bind when it is a HomeAdapter; with any other adapter the
     * previous value stays.
     */
    private boolean isShowUserLevel;

    /**
     * List position from the last bind, passed on to the play and detail screens opened by
     * gotoPlay.
     */
    private int mPosition;

    /**
     * Code-built card: the refer string goes to the superclass and the listener is stored before
     * init inflates the layout.
     */
    public CardCommentView(Context context, String refer, OnCommentClickListener clickListener) {
        super(context, refer);
        mOnCommentClickListener = clickListener;
        init();
    }

    /**
     * Layout-inflated constructors; both leave mOnCommentClickListener null.
     */
    public CardCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public CardCommentView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates list_item_comment into this view before any findViewById, because every lookup
     * below searches the inflated children. All clickable children and the card itself share this
     * one listener, and onClick tells them apart by identity.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.list_item_comment, this);
        mCommentLableLayout = (LinearLayout) findViewById(R.id.llayout_comment_label);
        mCommentLableTv = (TextView) findViewById(R.id.tv_comment_label);
        mCommentLayout = (RelativeLayout) findViewById(R.id.rlayout_comment);
        mUserPic = (CircleImageView) findViewById(R.id.cir_comment_avatar);
        mReplyUserName = (TextView) findViewById(R.id.tv_replay_user_name);
        mLevelTv = (TextView) findViewById(R.id.tv_my_level);
        mReplyTime = (TextView) findViewById(R.id.tv_comment_time);
        mReplyFloorTv = (TextView) findViewById(R.id.tv_reply_comment_floor);
        mReplyCommentPraise = (TextView) findViewById(R.id.tv_replay_comment_praise);
        mReplyCommentTv = (TextView) findViewById(R.id.tv_reply_comment);
        mCommentPicLayout = (RelativeLayout) findViewById(R.id.rlayout_comment_pic);
        mReplyCommentPic = (ImageView) findViewById(R.id.img_comment_pic);
        mReplyCommentPicFlag = (ImageView) findViewById(R.id.img_comment_pic_flag);

        mOriginalCommentLayout = (LinearLayout) findViewById(R.id.llayout_original_comment);
        mFirstCommentName = (TextView) findViewById(R.id.tv_first_comment_user_nickname);
        mFirstCommentFloor = (TextView) findViewById(R.id.tv_first_comment_floor);
        mFirstCommentTime = (TextView) findViewById(R.id.tv_first_comment_time);
        mFirstCommentPraise = (TextView) findViewById(R.id.tv_first_comment_praise);
        mFirstCommentContent = (TextView) findViewById(R.id.tv_first_floor_comment_content);
        mBottomFloorCommentLayout = (LinearLayout) findViewById(R.id.llayout_bottom_floor_comment);

        mTopFloorCommentLayout = (LinearLayout) findViewById(R.id.llayout_top_floor_comment);
        mEllipsisCommentLayout = (LinearLayout) findViewById(R.id.llayout_middle_comment);
        mCommentCountLayout = (LinearLayout) findViewById(R.id.llayout_comment_count);
        mCommentSourceLayout = (LinearLayout) findViewById(R.id.llayout_comment_source);

        mOriginSourceLayout = (LinearLayout) findViewById(R.id.lv_include_origin_source);
        mOriginSourceIv = (ImageView) findViewById(R.id.iv_source_img);
        mOriginSourceTv = (TextView) findViewById(R.id.tv_source_title);

        mEndCommentName = (TextView) findViewById(R.id.tv_end_comment_user_nickname);
        mEndCommentFloor = (TextView) findViewById(R.id.tv_end_comment_floor);
        mEndCommentTime = (TextView) findViewById(R.id.tv_end_comment_time);
        mEndCommentPraise = (TextView) findViewById(R.id.tv_end_comment_praise);
        mEndCommentContent = (TextView) findViewById(R.id.tv_end_floor_comment);
        mAllReplyCommentBtn = (TextView) findViewById(R.id.tv_all_replay_comment);
        mCommentSource = (TextView) findViewById(R.id.tv_comment_source);

        mUserPic.setOnClickListener(this);
        mReplyUserName.setOnClickListener(this);

        mFirstCommentName.setOnClickListener(this);
        mEndCommentName.setOnClickListener(this);

        mReplyCommentPic.setOnClickListener(this);
        mCommentCountLayout.setOnClickListener(this);
        mReplyCommentPraise.setOnClickListener(this);
        mFirstCommentPraise.setOnClickListener(this);
        mEndCommentPraise.setOnClickListener(this);
        mBottomFloorCommentLayout.setOnClickListener(this);
        mEllipsisCommentLayout.setOnClickListener(this);
        mTopFloorCommentLayout.setOnClickListener(this);
        mCommentSourceLayout.setOnClickListener(this);
        mOriginSourceLayout.setOnClickListener(this);
        // A click on any area of the card not taken by a child counts as a reply to the current
        // comment.
        setOnClickListener(this);
    }

    /**
     * Must be called before setCardContent, since the background colour and the floor label read
     * this flag during the bind.
     */
    public void setIsHeaderView(boolean isHeaderView) {
        this.isHeaderView = isHeaderView;
    }

    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {

        if (card == null || card.comment == null) {
            return;
        }

        this.mPosition = position;

        mCard = card;
        // Refreshed on every bind so the level badge follows the adapter's current setting.
        if (mAdapter != null && mAdapter instanceof HomeAdapter) {
            isShowUserLevel = ((HomeAdapter) mAdapter).isShowUserLevel;
        }
        // Only comment detail non-header rows get a transparent background; every other row, and
        // the header row of the detail screen, gets the card colour.
        if (isCommentDetail()) {
            // 评论详情页，列表项
            if (isHeaderView) {
                // 评论详情页，头部的列表项
                mCommentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bg_card_color));
            } else {
                // 评论详情页，其他列表项
                mCommentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            }
        } else {
            // 其他列表项
            mCommentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bg_card_color));
        }
        // Views are reused across binds, so these sections are hidden first; the mode helpers
        // below only make visible what the new data needs.
        CommentWrapper commentWrapper = getCommentWrapper();
        mOriginalCommentLayout.setVisibility(View.GONE);
        mCommentCountLayout.setVisibility(View.GONE);
        mCommentSourceLayout.setVisibility(View.GONE);
        mReplyCommentPicFlag.setVisibility(View.GONE);
        mOriginSourceLayout.setVisibility(View.GONE);

        // 点赞的赞按钮允许点击
        changePraiseClickState(true);

        // A switch on a String throws NullPointerException when the value is null, so mRefer must
        // be set before any bind.
        switch (mRefer) {
            case "pcomment":
                // 全部评论
                setAllComment(commentWrapper);
                break;
            case "ppme":
                // 赞
                praiseMe(commentWrapper);
                break;
            case "psnap_play":
                // 播放页
                setSnapComment(commentWrapper);
                break;
            default:
                // 其他页面
                otherComment(commentWrapper);
                break;
        }
    }

    /**
     * Full-comment mode: when the reply has no parents the source is shown with its picture,
     * otherwise the parent chain and the text-only source are shown.
     */
    private void setAllComment(CommentWrapper commentWrapper) {
        setReplyComment(commentWrapper);
        if (commentWrapper == null || CommonUtil.isEmpty(commentWrapper.parents)) {
            setCommentSourceWithPic(commentWrapper);
        } else {
            setCommentParent(commentWrapper);
            setCommentSource(commentWrapper);
        }
    }

    /**
     * Same layout as setAllComment, but afterwards the praise button is disabled and the reply
     * text is hidden. These steps must follow setReplyComment, which sets the praise text and
     * makes the reply text visible. changePraiseClickState(true) runs in setCardContent before the
     * switch, so the false call here is the one that holds.
     */
    private void praiseMe(CommentWrapper commentWrapper) {
        setReplyComment(commentWrapper);
        if (commentWrapper == null || CommonUtil.isEmpty(commentWrapper.parents)) {
            setCommentSourceWithPic(commentWrapper);
        } else {
            setCommentParent(commentWrapper);
            setCommentSource(commentWrapper);
        }
        // 点赞按钮禁用点击
        changePraiseClickState(false);
        // 点赞我的，不显示评论内容
        mReplyCommentTv.setVisibility(View.GONE);
    }

    /**
     * 其他页面的评论
     * @param commentWrapper
     */
    private void otherComment(CommentWrapper commentWrapper) {
        // The label only changes its visibility in this mode and in setSnapComment; the "pcomment"
        // and "ppme" modes leave it as the last bind set it.
        setCommentLabel(commentWrapper);
        setReplyComment(commentWrapper);
        setCommentParent(commentWrapper);
        setCommentSource(commentWrapper);
    }

    /**
     * 播放页评论
     * @param commentWrapper
     */
    private void setSnapComment(CommentWrapper commentWrapper) {
        setCommentLabel(commentWrapper);
        setReplyComment(commentWrapper);
        setCommentParent(commentWrapper);
        // The play screen already shows the item being commented on, so the source row stays
        // hidden even though setCardContent has hidden it already.
        mCommentSourceLayout.setVisibility(View.GONE);
    }

    /**
     * 设置回复的文本内容
     * @param commentWrapper
     */
    private void setReplyComment(CommentWrapper commentWrapper) {
        // Nothing is changed when there is no current comment, so the reply views then keep
        // whatever the previous bind wrote.
        if (commentWrapper != null && commentWrapper.currentComment != null) {
            mReplyUserName.setVisibility(View.VISIBLE);
            mReplyCommentTv.setVisibility(View.VISIBLE);
            mReplyTime.setVisibility(View.VISIBLE);
            Comment comment = commentWrapper.currentComment;
            if (comment != null) {
                ImageLoaderUtil.loadImage(comment.pic, mUserPic, R.drawable.topic_default);
                mReplyUserName.setText(comment.nickName);

                mLevelTv.setVisibility(View.GONE);
                if (isShowUserLevel) {
                    mLevelTv.setVisibility(View.VISIBLE);
                    // Levels of zero or below show as "Lv. 1"; for example level 0 becomes "Lv. 1"
                    // and level 4 becomes "Lv. 4".
                    mLevelTv.setText(String.format("Lv. %1$s", comment.level > 0 ? comment.level : 1));
                }
                mCommentPicLayout.setVisibility(View.GONE);
                // The picture area is shown only for a non-null thumbnail URL; the full imgUrl is
                // used later by the photo viewer.
                if(StringUtil.isNotNull(comment.thumbImgUrl)) {
                    mCommentPicLayout.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.loadImage(comment.thumbImgUrl, mReplyCommentPic);
                }
                mReplyCommentTv.setText(comment.content);
                // Comments whose isValid flag is false are drawn in red, and onClick ignores reply
                // clicks on them.
                if (comment.isValid) {
                    mReplyCommentTv.setTextColor(getResources().getColor(
                            R.color.text_color_second_main));
                } else {
                    mReplyCommentTv.setTextColor(getResources().getColor(
                            R.color.red_normal));
                }
                mReplyFloorTv.setVisibility(View.GONE);
                // Floor numbers appear only in the comment detail list and never on its header
                // row; a floor of 12 shows as "12楼".
                if (isCommentDetail() && comment.floor > 0 && !isHeaderView) {
                    mReplyFloorTv.setVisibility(View.VISIBLE);
                    mReplyFloorTv.setText(String.format("%1$s楼", comment.floor));
                }
                mReplyTime.setText(DateHelper.transTimeToString(comment.createTime));

                updatePraiseStatus(mReplyCommentPraise, comment);
            }
        }
    }

    /**
     * 设置点赞按钮允许点击
     * @param isClick
     */
    private void changePraiseClickState(boolean isClick) {
        // Disabling also clears the selected state and the count text; enabling only makes the
        // button clickable again and leaves its text to updatePraiseStatus. A non-clickable view
        // receives no click events, so onClick never sees this button in the "ppme" mode.
        if (isClick) {
            mReplyCommentPraise.setClickable(true);
        } else {
            mReplyCommentPraise.setSelected(false);
            mReplyCommentPraise.setClickable(false);
            mReplyCommentPraise.setText("");
        }
    }

    /**
     * Returns null before the first successful bind.
     */
    private CommentWrapper getCommentWrapper() {
        return mCard != null ? mCard.comment : null;
    }

    private boolean isCommentDetail() {
        return "comm_detail".equals(mRefer);
    }

    /**
     * 设置评论的标签
     * @param commentWrapper
     */
    private void setCommentLabel(CommentWrapper commentWrapper) {
        // A null wrapper leaves the label as it was. When both flags are set, the hot label wins.
        if (commentWrapper != null) {
            if (commentWrapper.isHotLabel || commentWrapper.isLastLabel) {
                mCommentLableLayout.setVisibility(View.VISIBLE);
                if (commentWrapper.isHotLabel) {
                    mCommentLableTv.setText("热门评论");
                } else {
                    mCommentLableTv.setText("最新评论");
                }
            } else {
                mCommentLableLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts below 1 show no number, so 0 gives an empty label and 5 gives "5". The colour and the
     * left drawable both follow isPraise, which doPraise flips.
     */
    private void updatePraiseStatus(TextView praiseTextView, Comment comment) {
        praiseTextView.setText(comment.praiseCount < 1 ? "" : String.valueOf(comment.praiseCount));
        praiseTextView.setTextColor(getResources().getColor(
                comment.isPraise ? R.color.blue_normal
                        : R.color.text_color_second_main));
        praiseTextView.setCompoundDrawablesWithIntrinsicBounds(
                comment.isPraise ? R.drawable.ic_praise_sel : R.drawable.ic_praise_nor, 0, 0, 0);
    }

    /**
     * 设置评论的父评论，显示规则：
     * a. 少于3条只显示第一条
     * b. 等于3条显示第一条和最后一条
     * c. 多于3条再显示省略号和查看全部回复
     * @param commentWrapper
     */
    private void setCommentParent(CommentWrapper commentWrapper) {
        // Does nothing for a null wrapper or an empty parent list. The branch depends on total,
        // not on the size of parents, so for any total of 3 or more parents must hold at least two
        // entries. For total 7 the count row reads "查看全部7条回复".
        if (commentWrapper != null && !CommonUtil.isEmpty(commentWrapper.parents)) {
            mOriginalCommentLayout.setVisibility(View.VISIBLE);
            if (commentWrapper.total < 3) {
                setFirstComment(commentWrapper.parents.get(0));
                mTopFloorCommentLayout.setVisibility(View.GONE);
                mEllipsisCommentLayout.setVisibility(View.GONE);
            } else if (commentWrapper.total == 3) {
                setFirstComment(commentWrapper.parents.get(0));
                setEndComment(commentWrapper.parents.get(1));
                mTopFloorCommentLayout.setVisibility(View.VISIBLE);
                mEllipsisCommentLayout.setVisibility(View.GONE);
            } else {
                setFirstComment(commentWrapper.parents.get(0));
                setEndComment(commentWrapper.parents.get(1));
                mTopFloorCommentLayout.setVisibility(View.VISIBLE);
                mEllipsisCommentLayout.setVisibility(View.VISIBLE);
                mCommentCountLayout.setVisibility(View.VISIBLE);
                mAllReplyCommentBtn.setText(String.format("查看全部%1$s条回复", commentWrapper.total));
            }
        }
    }

    /**
     * Shows the text-only source row first and hides it again when the content type ct is not one
     * of "v", "qudian", "trend" or "article", or when the payload for that type is missing. A
     * trend item also needs its tuwen part, whose desc is shown as the title.
     */
    private void setCommentSource(CommentWrapper commentWrapper) {
        if (commentWrapper != null && commentWrapper.source != null) {
            mCommentSourceLayout.setVisibility(View.VISIBLE);
            if ("v".equals(commentWrapper.source.ct)) {
                Video video = commentWrapper.source.video;
                if (video != null) {
                    mCommentSource.setText(video.title);
                } else {
                    // 数据为空，就不显示了
                    mCommentSourceLayout.setVisibility(View.GONE);
                }
            } else if ("qudian".equals(commentWrapper.source.ct)) {
                Snap snap = commentWrapper.source.qudian;
                if (snap != null) {
                    mCommentSource.setText(snap.title);
                } else {
                    // 数据为空，就不显示了
                    mCommentSourceLayout.setVisibility(View.GONE);
                }
            } else if ("trend".equals(commentWrapper.source.ct)) {
                DynamicInfo dynamic = commentWrapper.source.trend;
                if (dynamic != null && dynamic.tuwen != null) {
                    mCommentSource.setText(dynamic.tuwen.desc);
                } else {
                    // 数据为空，就不显示了
                    mCommentSourceLayout.setVisibility(View.GONE);
                }
            } else if ("article".equals(commentWrapper.source.ct)) {
                Article article = commentWrapper.source.article;
                if (article != null) {
                    mCommentSource.setText(article.title);
                } else {
                    // 数据为空，就不显示了
                    mCommentSourceLayout.setVisibility(View.GONE);
                }
            } else {
                // 未知类型，不显示
                mCommentSourceLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置带图片的评论来源
     * @param commentWrapper
     */
    private void setCommentSourceWithPic(CommentWrapper commentWrapper) {
        // The picture block stays hidden unless the type is known and its payload is present,
        // because setCardContent has hidden it. For trend and article items the first picture in
        // the list is used, and an empty URL is passed to the loader when the list is empty.
        if (commentWrapper != null && commentWrapper.source != null) {
            if ("v".equals(commentWrapper.source.ct) && commentWrapper.source.video != null) {
                mOriginSourceLayout.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(commentWrapper.source.video.imgUrl, mOriginSourceIv);
                mOriginSourceTv.setText(commentWrapper.source.video.title);
            } else if ("qudian".equals(commentWrapper.source.ct) && commentWrapper.source.qudian != null) {
                mOriginSourceLayout.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(commentWrapper.source.qudian.imgUrl, mOriginSourceIv);
                mOriginSourceTv.setText(commentWrapper.source.qudian.title);
            } else if ("trend".equals(commentWrapper.source.ct) && commentWrapper.source.trend != null && commentWrapper.source.trend.tuwen != null) {
                mOriginSourceLayout.setVisibility(View.VISIBLE);
                String picUrl = "";
                if (!CommonUtil.isEmpty(commentWrapper.source.trend.tuwen.picUrls)) {
                    picUrl = commentWrapper.source.trend.tuwen.picUrls.get(0);
                }
                ImageLoaderUtil.loadImage(picUrl, mOriginSourceIv);
                mOriginSourceTv.setText(commentWrapper.source.trend.tuwen.desc);
            } else if ("article".equals(commentWrapper.source.ct) && commentWrapper.source.article != null) {
                mOriginSourceLayout.setVisibility(View.VISIBLE);
                if (!CommonUtil.isEmpty(commentWrapper.source.article.pics)) {
                    ImageLoaderUtil.loadImage(commentWrapper.source.article.pics.get(0), mOriginSourceIv);
                } else {
                    ImageLoaderUtil.loadImage("", mOriginSourceIv);
                }
                mOriginSourceTv.setText(commentWrapper.source.article.title);
            }
        }
    }

    /**
     * Names longer than 8 characters are cut to 8 plus "..." and written back into the Comment
     * model. A 12-character name becomes 11 characters, and a later bind of the same object cuts
     * it again to the same text, because the first 8 characters do not change.
     */
    private void setFirstComment(Comment comment) {
        // 昵称最长8个字，超出用...代替
        if (comment.nickName.length() > 8) {
            comment.nickName = comment.nickName.substring(0, 8) + "...";
        }
        mFirstCommentName.setText(comment.nickName);

        // Unlike the reply floor, parent floors are shown in every mode whenever floor is above 0.
        mFirstCommentFloor.setVisibility(View.GONE);
        if (comment.floor > 0) {
            mFirstCommentFloor.setVisibility(View.VISIBLE);
            mFirstCommentFloor.setText(String.format("%1$s楼", comment.floor));
        }

        mFirstCommentTime.setText(DateHelper.transTimeToString(comment.createTime));
        mFirstCommentContent.setText(comment.content);
        if (comment.isValid) {
            mFirstCommentContent.setTextColor(getResources().getColor(
                    R.color.text_color_second_main));
        } else {
            mFirstCommentContent.setTextColor(getResources().getColor(
                    R.color.red_normal));
        }
        updatePraiseStatus(mFirstCommentPraise, comment);
    }

    /**
     * Same as setFirstComment but for parents[1]; the nickname truncation here also changes the
     * shared model.
     */
    private void setEndComment(Comment comment) {
        // 昵称最长8个字，超出用...代替
        if (comment.nickName.length() > 8) {
            comment.nickName = comment.nickName.substring(0, 8) + "...";
        }
        mEndCommentName.setText(comment.nickName);
        mEndCommentFloor.setVisibility(View.GONE);
        if (comment.floor > 0) {
            mEndCommentFloor.setVisibility(View.VISIBLE);
            mEndCommentFloor.setText(String.format("%1$s楼", comment.floor));
        }

        mEndCommentTime.setText(DateHelper.transTimeToString(comment.createTime));
        mEndCommentContent.setText(comment.content);
        if (comment.isValid) {
            mEndCommentContent.setTextColor(getResources().getColor(
                    R.color.text_color_second_main));
        } else {
            mEndCommentContent.setTextColor(getResources().getColor(
                    R.color.red_normal));
        }
        updatePraiseStatus(mEndCommentPraise, comment);
    }

    @Override
    public void onClick(View v) {
        // The whole-card click is ignored in the "ppme" mode, without a listener, and for invalid
        // current comments; otherwise the listener gets both the wrapper and the comment being
        // replied to.
        if (v == this) {
            // 回复
            // 赞我的评论，不能点击回复
            if (mOnCommentClickListener != null && !"ppme".equals(mRefer)) {
                CommentWrapper wrapper = getCommentWrapper();
                if (wrapper != null && wrapper.currentComment != null
                        && wrapper.currentComment.isValid) {
                    mOnCommentClickListener.onCommentClick(wrapper, mCard.comment.currentComment);
                }
            }
        } else if (v == mBottomFloorCommentLayout) {
            // 第一条回复
            if (mCard != null && mCard.comment != null && !CommonUtil.isEmpty(mCard.comment.parents) && mOnCommentClickListener != null) {
                Comment comment = mCard.comment.parents.get(0);
                if (comment.isValid) {
                    mOnCommentClickListener.onCommentClick(null, comment);
                }
            }
        } else if (v == mTopFloorCommentLayout) {
            // 最后的回复
            if (mCard != null && mCard.comment != null && !CommonUtil.isEmpty(mCard.comment.parents) && mOnCommentClickListener != null) {
                // parents[1] is read only when the list has more than one entry, so a card with
                // total below 3 and one parent does nothing here.
                if (mCard.comment.parents.size() > 1) {
                    Comment comment = mCard.comment.parents.get(1);
                    if (comment.isValid) {
                        mOnCommentClickListener.onCommentClick(null, mCard.comment.parents.get(1));
                    }
                }
            }
        } else if (v == mEllipsisCommentLayout) {
            // 省略号
        } else if (v == mUserPic || v == mReplyUserName) {
            // 用户头像和昵称->进入用户中心
            if (mCard != null && mCard.comment != null && mCard.comment.currentComment != null) {
                // Opens the profile of the current reply's author, with mRefer passed on as the
                // referrer.
                PersonalCenterActivity.invoke(mContext, mCard.comment.currentComment.uid, mRefer);
            }
        } else if (v == mCommentCountLayout) {
            // 查看全部回复
            if (mCard != null && mCard.comment != null && mCard.comment.currentComment != null) {
                CommentDetailActivity.invoke(mContext, mCard.comment.currentComment, mRefer);
            }
        } else if (v == mReplyCommentPic) {
            // 回复图片
            if (getCommentWrapper() != null && getCommentWrapper().currentComment != null) {
                // Gives the viewer both the thumbnail and the full image URL of the current reply.
                PhotoViewActivity.invoke(mContext, mCard.comment.currentComment.thumbImgUrl, mCard.comment.currentComment.imgUrl);
            }
        } else if (v == mCommentSourceLayout) {
            // 评论的来源
            if (getCommentWrapper() != null && getCommentWrapper().currentComment != null) {
                // The source is itself a CardContent.Card, which gotoPlay routes by its ct type.
                CardContent.Card card = getCommentWrapper().source;
                if (card != null) {
                    gotoPlay(card);
                }
            }
        } else if (v == mReplyCommentPraise) {
            // 回复的赞
            if (getCommentWrapper() != null) {
                Comment comment = getCommentWrapper().currentComment;
                if (comment != null) {
                    // The reply praise is reached only while the button is clickable, which is
                    // every mode except "ppme".
                    doPraise(mReplyCommentPraise, comment);
                }
            }
        } else if (v == mFirstCommentPraise) {
            // 第一条评论的赞
            CommentWrapper commentWrapper = getCommentWrapper();
            if (commentWrapper != null && !CommonUtil.isEmpty(commentWrapper.parents)) {
                Comment firstComment = commentWrapper.parents.get(0);
                doPraise(mFirstCommentPraise, firstComment);
            }
        } else if (v == mEndCommentPraise) {
            // 最后一条评论的赞
            CommentWrapper commentWrapper = getCommentWrapper();
            // Same size check as the top-floor click, because the end comment exists only when
            // parents has two or more entries.
            if (commentWrapper != null && !CommonUtil.isEmpty(commentWrapper.parents) && commentWrapper.parents.size() > 1) {
                Comment endComment = commentWrapper.parents.get(1);
                doPraise(mEndCommentPraise, endComment);
            }
        } else if (v == mOriginSourceLayout) {
            // 带图片的评论来源
            if (getCommentWrapper() != null && getCommentWrapper().currentComment != null) {
                CardContent.Card card = getCommentWrapper().source;
                if (card != null) {
                    gotoPlay(card);
                }
            }
        } else if (v == mFirstCommentName) {
            // Parent author names open the profile of that parent comment's author.
            CommentWrapper commentWrapper = getCommentWrapper();
            if (commentWrapper != null && !CommonUtil.isEmpty(commentWrapper.parents)) {
                Comment firstComment = commentWrapper.parents.get(0);
                PersonalCenterActivity.invoke(mContext, firstComment.uid, mRefer);
            }
        } else if (v == mEndCommentName) {
            CommentWrapper commentWrapper = getCommentWrapper();
            if (commentWrapper != null && !CommonUtil.isEmpty(commentWrapper.parents) && commentWrapper.parents.size() > 1) {
                Comment endComment = commentWrapper.parents.get(1);
                PersonalCenterActivity.invoke(mContext, endComment.uid, mRefer);
            }
        }
    }

    /**
     * 根据不同的类型，跳入不同的页面
     * @param card
     */
    private void gotoPlay(CardContent.Card card) {
        // Picks the screen from ct: "qudian" goes to SnapPlayActivity, "v" to PlayActivity,
        // "trend" to DynamicDetailActivity and "article" to ArticleDetailActivity. Any other type
        // opens nothing. The article screen gets getCardRefer() instead of mRefer and no position,
        // and the trend screen takes the refer before the position.
        if ("qudian".equals(card.ct)) {
            SnapPlayActivity.invoke(mContext, card.qudian, mPosition, mRefer);
        } else if ("v".equals(card.ct)) {
            PlayActivity.invoke(mContext, card.video, mPosition, mRefer);
        } else if ("trend".equals(card.ct)) {
            DynamicDetailActivity.invoke(mContext, card.trend, mRefer, mPosition);
        } else if ("article".equals(card.ct)) {
            ArticleDetailActivity.invoke(mContext, card.article, getCardRefer());
        }
    }

    private void doPraise(TextView praiseBtn, Comment comment) {
        // The toggle below runs only when this call returns false. The arguments come from this
        // class, and the login prompt text comes from the string resources.
        boolean isLoginAndBind = LiveUtil.loginAndBindPhone(mContext, 0, mRefer,
                null, mContext.getString(R.string.login_tip_commmon), "", "play_video");
        if (!isLoginAndBind) {
            // Invalid comments cannot be praised. For valid ones the request is issued and the
            // local state is flipped at once without reading any result from it. For example
            // isPraise true with a count of 1 becomes false with 0, so the label shows no number.
            if (comment.isValid) {
                new CommentTask().praiseComment(comment);
                if (comment.isPraise) {
                    // 本来已经点赞了，点一下就取消
                    comment.isPraise = false;
                    comment.praiseCount--;
                } else {
                    // 本来没有点赞，点亮赞
                    comment.isPraise = true;
                    comment.praiseCount++;
                }
                // Redraws only the button that was tapped. The Comment object is shared with
                // mCard, so the next bind of this card shows the same state.
                updatePraiseStatus(praiseBtn, comment);
            }
        }
    }

}
