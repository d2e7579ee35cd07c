/*
 * Shows a deprecated header listing recommended tags in a flow layout capped at three lines, plus
 * an entry that opens the full tag list. init inflates the layout and looks up the views. setData
 * then rebuilds the tags, each one built by getTag, and a delayed check decides whether the
 * full-list entry is shown. mRefer is passed on to every screen opened from here.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.task.ReportClickTagTask;
import com.belvilor.android.vertical_streetdance.ui.AllTagsActivity;
import com.belvilor.android.vertical_streetdance.ui.TagDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * 推荐标签 header view
 */
@Deprecated
public class RecommendHeaderView extends LinearLayout {

    private Context mContext;
    private TagFlowLayout mRecommendTag;
    private RelativeLayout mAllTopic;
    private LinearLayout mRecomTagsLayout;
    /**
     * Stays null when the view is inflated from XML, because only the constructor that takes a
     * refer argument sets it.
     */
    private String mRefer;

    public RecommendHeaderView(Context context, String refer) {
        super(context);
        mRefer = refer;
        init();
    }

    public RecommendHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mContext = getContext();
        // Inflates with this view as parent, so the children below can be found with findViewById.
        LayoutInflater.from(mContext).inflate(R.layout.include_recommend_tag, this);
        mRecomTagsLayout = (LinearLayout) findViewById(R.id.llayout_recom_tags);
        mRecommendTag = (TagFlowLayout) findViewById(R.id.flayout_recommend_tag);
        mRecommendTag.setMaxLines(3);
        mAllTopic = (RelativeLayout) findViewById(R.id.rl_all_topic);
    }

    public void setData(final int totalTagCount, List<CardContent.RecTag> rectTags) {
        // An empty list hides the whole tag section; tags from an earlier call stay in the flow
        // layout but are not seen.
        if (CommonUtil.isEmpty(rectTags)) {
            mRecomTagsLayout.setVisibility(GONE);
        } else {
            mRecomTagsLayout.setVisibility(VISIBLE);
            // Old tags are cleared first, so repeated calls don't stack tags.
            mRecommendTag.removeAllViews();
            for (int i = 0; i < rectTags.size(); i++) {
                mRecommendTag.addView(getTag(rectTags.get(i)));
            }
            // Runs 100 ms later on the UI thread, so it reads the flow layout's counts after that
            // delay rather than right after the views were added. The full-list entry shows when
            // fewer tags than totalTagCount were added, or when exactly that many were added but
            // getViewCount() reports fewer; otherwise it is hidden. Example: a total of 12 with 10
            // tags added shows it.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRecommendTag.getChildCount() < totalTagCount) {
                        mAllTopic.setVisibility(VISIBLE);
                    } else if (mRecommendTag.getChildCount() == totalTagCount) {
                        if (mRecommendTag.getViewCount() < totalTagCount) {
                            mAllTopic.setVisibility(VISIBLE);
                        } else {
                            mAllTopic.setVisibility(GONE);
                        }
                    } else {
                        mAllTopic.setVisibility(GONE);
                    }
                }
            }, 100);
            // The listener is set again on each non-empty call, replacing the earlier one.
            mAllTopic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AllTagsActivity.invoke(getContext(), mRefer);
                }
            });
        }
    }

    /**
     * Builds one tag chip. Its text comes from tag.tag, and the new marker shows only when isNew
     * is true. A tap opens the tag's detail page and starts a report task with the same tag text.
     */
    private View getTag(final CardContent.RecTag tag) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.include_reom_tag, null);
        TextView keyNameTv = (TextView) view.findViewById(R.id.tv_key_name);
        TextView newTv = (TextView) view.findViewById(R.id.tv_new);
        keyNameTv.setText(tag.tag);
        if (tag.isNew) {
            newTv.setVisibility(VISIBLE);
        } else {
            newTv.setVisibility(GONE);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TagDetailActivity.invoke(getContext(), mRefer, tag.tag);
                new ReportClickTagTask().start(tag.tag);
            }
        });
        return view;
    }


}
