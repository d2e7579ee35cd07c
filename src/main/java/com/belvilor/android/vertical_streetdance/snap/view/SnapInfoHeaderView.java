/*
 * Fills the header shown above a snap video with its title and topic, play count, publish time, a
 * card for the source video, and a copy of the comment entrance. Every constructor inflates the
 * same layout, looks up the child views, casts the context to SnapPlayActivity, and builds a topic
 * adapter with that activity's referrer. setSnap and setMediaInfo both write the play count and
 * the time from different models. setMediaInfo also stores the content that onClick later reads to
 * open the source video. isCommentViewShow is called with a scroll direction and shows or hides
 * the comment-entrance copy depending on where it sits on screen.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.comment.view.CommentEntranceView;
import com.belvilor.android.vertical_streetdance.snap.adapter.VideoTopicAdapter;
import com.belvilor.android.vertical_streetdance.snap.content.MediaInfoContent;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPlayActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LinearListView;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情头部
 */
public class SnapInfoHeaderView extends LinearLayout implements View.OnClickListener{
    private LinearLayout mVideoInfoHeaderLayout;//视频详情布局
    private TextView mSnapTitleTv;//视频标题
    private LinearListView mTopicListView;//相关话题列表
    private TextView mVideoPlayCountTv;//播放次数
    private TextView mVideoCreateTimeTv;//视频发布时间

    private LinearLayout mSnapSourceLayout;//源视频布局
    private ImageView mSnapSourceIv;//源视频封面
    private TextView mSnapSourceTitleTv;//源视频标题
    private TextView mSnapSourceDurationTv;//源视频时长

    private SnapPlayActivity mActivity;

    private VideoTopicAdapter mTopicAdapter;

    private MediaInfoContent mMediaInfoContent;

    private CommentEntranceView mCommentEntranceCopyView;
    public SnapInfoHeaderView(Context context) {
        super(context);
        // The cast requires the view to be created inside a SnapPlayActivity; any other context
        // throws ClassCastException during construction.
        mActivity = (SnapPlayActivity) getContext();
        inflate(getContext(), R.layout.include_snap_info_header_view, this);
        mVideoInfoHeaderLayout = (LinearLayout)findViewById(R.id.llayout_video_info_header);
        mSnapTitleTv = (TextView)findViewById(R.id.tv_snap_title);
        mTopicListView = (LinearListView) findViewById(R.id.llv_topics);
        mVideoPlayCountTv = (TextView)findViewById(R.id.tv_play_count);
        mVideoCreateTimeTv = (TextView)findViewById(R.id.tv_create_time);
        mSnapSourceLayout = (LinearLayout)findViewById(R.id.llayout_snap_source);
        mSnapSourceIv = (ImageView) findViewById(R.id.iv_snap_source_pic);
        mSnapSourceTitleTv = (TextView)findViewById(R.id.tv_snap_source_title);
        mSnapSourceDurationTv = (TextView)findViewById(R.id.tv_source_video_duration);
        mCommentEntranceCopyView = (CommentEntranceView) findViewById(R.id.v_comment_entrance_view);
        // Created once and reused by every updateTopicsAndTitle call; only its list is replaced.
        mTopicAdapter = new VideoTopicAdapter(getContext(), mActivity.getRefer());
        setListeners();
    }

    public SnapInfoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (SnapPlayActivity) getContext();
        inflate(getContext(), R.layout.include_snap_info_header_view, this);
        mVideoInfoHeaderLayout = (LinearLayout)findViewById(R.id.llayout_video_info_header);
        mSnapTitleTv = (TextView)findViewById(R.id.tv_snap_title);
        mTopicListView = (LinearListView) findViewById(R.id.llv_topics);
        mVideoPlayCountTv = (TextView)findViewById(R.id.tv_play_count);
        mVideoCreateTimeTv = (TextView)findViewById(R.id.tv_create_time);
        mSnapSourceLayout = (LinearLayout)findViewById(R.id.llayout_snap_source);
        mSnapSourceIv = (ImageView) findViewById(R.id.iv_snap_source_pic);
        mSnapSourceTitleTv = (TextView)findViewById(R.id.tv_snap_source_title);
        mSnapSourceDurationTv = (TextView)findViewById(R.id.tv_source_video_duration);
        mCommentEntranceCopyView = (CommentEntranceView) findViewById(R.id.v_comment_entrance_view);
        mTopicAdapter = new VideoTopicAdapter(getContext(), mActivity.getRefer());
        setListeners();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SnapInfoHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (SnapPlayActivity) getContext();
        inflate(getContext(), R.layout.include_snap_info_header_view, this);
        mVideoInfoHeaderLayout = (LinearLayout)findViewById(R.id.llayout_video_info_header);
        mSnapTitleTv = (TextView)findViewById(R.id.tv_snap_title);
        mTopicListView = (LinearListView) findViewById(R.id.llv_topics);
        mVideoPlayCountTv = (TextView)findViewById(R.id.tv_play_count);
        mVideoCreateTimeTv = (TextView)findViewById(R.id.tv_create_time);
        mSnapSourceLayout = (LinearLayout)findViewById(R.id.llayout_snap_source);
        mSnapSourceIv = (ImageView) findViewById(R.id.iv_snap_source_pic);
        mSnapSourceTitleTv = (TextView)findViewById(R.id.tv_snap_source_title);
        mSnapSourceDurationTv = (TextView)findViewById(R.id.tv_source_video_duration);
        mCommentEntranceCopyView = (CommentEntranceView) findViewById(R.id.v_comment_entrance_view);
        mTopicAdapter = new VideoTopicAdapter(getContext(), mActivity.getRefer());
        setListeners();
    }

    private void setListeners(){
        // Only the source-video card handles clicks; onClick checks for this view.
        mSnapSourceLayout.setOnClickListener(this);
    }

    public void setSnap(Snap snap){
        // A null snap leaves every field as it was.
        if(snap != null){
            mVideoInfoHeaderLayout.setVisibility(VISIBLE);

            mVideoPlayCountTv.setText(CommonUtil.getFilterCount(snap.watchNum));
            mVideoCreateTimeTv.setText(DateHelper.transTimeToString(String.valueOf(snap.created)));
            // The single topic is wrapped in a one-element list because updateTopicsAndTitle and
            // the adapter work on lists; the prefixed title is built from it.
            if(snap.getTopic() != null){
                List<Topic> topicList = new ArrayList<>();
                topicList.add(snap.getTopic());
                updateTopicsAndTitle(snap ,topicList);
            }else{
                // Without a topic the title is shown plain and the topic row is removed from the
                // layout.
                mSnapTitleTv.setText(snap.title);
                mTopicListView.setVisibility(GONE);
            }

        }
    }
    public void setMediaInfo(MediaInfoContent mediaInfoContent){
        if(mediaInfoContent != null){
            // Kept for onClick, which reads sourceVideo from it when the card is tapped.
            mMediaInfoContent = mediaInfoContent;
            if(mMediaInfoContent.qudianInfo != null){
                mVideoInfoHeaderLayout.setVisibility(VISIBLE);

                mVideoPlayCountTv.setText(CommonUtil.getFilterCount(mMediaInfoContent.qudianInfo.watchNum));
                mVideoCreateTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mMediaInfoContent.qudianInfo.created)));
            }
            // The card is shown only when a source video object exists and its ct is "v";
            // otherwise its visibility is not changed here.
            if(mediaInfoContent.sourceVideo != null && mediaInfoContent.sourceVideo.video != null && "v".equals(mediaInfoContent.sourceVideo.ct)){
                mSnapSourceLayout.setVisibility(VISIBLE);
                mSnapSourceTitleTv.setText(mediaInfoContent.sourceVideo.video.title);
                ImageLoaderUtil.loadImage(mediaInfoContent.sourceVideo.video.imgUrl, mSnapSourceIv);
                // The duration is truncated to an int before DateHelper formats it.
                mSnapSourceDurationTv.setText(DateHelper.generateTime((int) mediaInfoContent.sourceVideo.video.duration));
            }
        }
    }

    private void updateTopicsAndTitle(Snap snap, List<Topic> topicList) {
        // An empty list changes nothing, and if updateVideoTitle's check fails the title keeps its
        // previous text.
        if(!CommonUtil.isEmpty(topicList)){
            updateVideoTitle(snap,topicList.get(0));
            mTopicAdapter.setList(topicList);
            mTopicListView.setVisibility(VISIBLE);
            // The list is set on the adapter before the adapter is attached, so the row is built
            // from the current topics.
            mTopicListView.setAdapter(mTopicAdapter);
        }
    }
    private void updateVideoTitle(Snap snap ,Topic topic) {
        if(snap != null && topic != null && !StringUtil.isNull( topic.name)) {
            // The text is the topic name, five spaces, then the title; the spans below cover only
            // the name, so for the name "Pop" they cover indices 0 to 3 and the title starts at
            // index 8.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(topic.name + "     " + snap.title);
            ForegroundColorSpan topicTitleSpan = new ForegroundColorSpan(
                    0x00000000);

            // EXCLUSIVE_INCLUSIVE means text inserted at the end of the name would take on the
            // span, while text inserted before it would not.
            stringBuilder.setSpan(topicTitleSpan, 0, topic.name.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // 9dp is converted to pixels because AbsoluteSizeSpan with one argument takes a pixel
            // size.
            AbsoluteSizeSpan topicTitleSpanSize = new AbsoluteSizeSpan(ScreenUtil.dip2px(mActivity, 9));
            stringBuilder.setSpan(topicTitleSpanSize, 0, topic.name.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mSnapTitleTv.setText(stringBuilder);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mSnapSourceLayout){
            // Reads the content stored by setMediaInfo, so a tap is only handled once that method
            // has been given non-null content.
            if(mMediaInfoContent.sourceVideo != null){
                PlayActivity.invoke(getContext(), mMediaInfoContent.sourceVideo.video,
                        -1, mActivity.getRefer());
            }
        }
    }

    public CommentEntranceView getCommentEntranceCopyView() {
        return mCommentEntranceCopyView;
    }
    public void setCommentEntranceVisible(boolean isShow) {
        mCommentEntranceCopyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
    /**
     * Returns whether the comment-entrance copy ends up visible; isUp matters only when the view
     * sits at screen y 0.
     */
    public boolean isCommentViewShow(boolean isUp) {
        boolean isShow = true;
        int location[] = new int[2];
        mCommentEntranceCopyView.getLocationOnScreen(location);
        // A y of 0 is decided by the scroll direction: scrolling up shows the copy and scrolling
        // down hides it.
        if (location[1] == 0) {
            if (isUp) {//往上滑动
                mCommentEntranceCopyView.setVisibility(VISIBLE);
            } else {
                mCommentEntranceCopyView.setVisibility(GONE);
                isShow = false;
            }
        } else {
            // Otherwise the copy stays visible while its top plus the crop-height dimension
            // reaches past the screen bottom: with a 1920px screen, y 1800 and a 200px dimension,
            // 2000 > 1920 keeps it shown.
            if (location[1] + getResources().getDimensionPixelSize(R.dimen.snap_video_crop_height) > ScreenUtil.getScreenHeight(getContext())) {
                mCommentEntranceCopyView.setVisibility(VISIBLE);

            } else {
                mCommentEntranceCopyView.setVisibility(GONE);
                isShow = false;
            }
        }
        return isShow;
    }
}
