/*
 * Builds the rows of a list of recommended search keywords, one row per recommendation group.
 * getView picks the group's label text, colour, line limit for its keyword flow and a kwPos index
 * from the group name, then fills a FlowLayout with one tappable view per keyword via
 * getSingleKeyView. Tapping a keyword opens SearchResultActivity with that keyword, the refer
 * string given to the constructor and the row's kwPos. Only the first row shows the
 * update-category link, whose clicks go to the listener registered through
 * setOnUpdateCategoryListener.
 */
package com.belvilor.android.vertical_streetdance.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.NewUserRecomContent;
import com.belvilor.android.vertical_streetdance.search.ui.SearchResultActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.ui.widget.flowlayout.FlowLayout;

public class SearchRecomAdapter extends AbsListAdapter<NewUserRecomContent.RecomSearch> {
    private String mRefer;
    private OnUpdateCategoryListener mListener;
    /**
     * Rewritten on every getView call; each keyword view gets the value as a parameter, so its
     * click handler keeps its own row's index rather than this shared field.
     */
    int kwPos = -1;

    public SearchRecomAdapter(Context context, String refer) {
        super(context);
        this.mRefer = refer;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_search_recom, null);
            holder = new ViewHolder();
            holder.mRecomNameTv = (TextView) convertView.findViewById(R.id.tv_recom_name);
            holder.mUpdateCategoryTv = (TextView) convertView.findViewById(R.id.tv_update_category);
            holder.mFlRecomTipView = (FlowLayout) convertView.findViewById(R.id.fl_recom_tip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewUserRecomContent.RecomSearch searchRecom = getList().get(pos);
        // Only row 0 shows the update-category link, so a recycled first-row view handed to
        // another position must have it hidden again.
        holder.mUpdateCategoryTv.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
        // Group name maps to kwPos: general_women gives 1, general_aged 2, general_child 3, and
        // any other name (including null) gives 0 with the default styling; the aged and child
        // groups are limited to one line of keywords, the others to three.
        if ("general_aged".equals(searchRecom.name)) {
            holder.mRecomNameTv.setTextColor(mContext.getResources().getColor(R.color.general_old_color));
            holder.mRecomNameTv.setText("[老人]");
            holder.mFlRecomTipView.setMaxLines(1);
            kwPos = 2;
        } else if ("general_child".equals(searchRecom.name)) {
            holder.mRecomNameTv.setTextColor(mContext.getResources().getColor(R.color.general_child_color));
            holder.mRecomNameTv.setText("[儿童]");
            holder.mFlRecomTipView.setMaxLines(1);
            kwPos = 3;
        } else if ("general_women".equals(searchRecom.name)) {
            holder.mRecomNameTv.setTextColor(mContext.getResources().getColor(R.color.general_women_color));
            holder.mRecomNameTv.setText("[女生]");
            holder.mFlRecomTipView.setMaxLines(3);
            kwPos = 1;
        } else {
            holder.mRecomNameTv.setTextColor(mContext.getResources().getColor(R.color.general_men_color));
            holder.mRecomNameTv.setText("[男生]");
            holder.mFlRecomTipView.setMaxLines(3);
            kwPos = 0;
        }
        // Recycled row views still hold the previous row's keyword views, so they are cleared
        // before adding this row's keywords.
        holder.mFlRecomTipView.removeAllViews();
        for (String key : searchRecom.data) {
            holder.mFlRecomTipView.addView(getSingleKeyView(key, kwPos));
        }
        holder.mUpdateCategoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be registered after the rows have
                // been built; with none set, the click does nothing.
                if (mListener != null) {
                    mListener.updateCategory();
                }
            }
        });
        return convertView;
    }

    private View getSingleKeyView(final String searchTip, final int kwPos) {
        // Inflated without a parent, so the XML layout params are not applied and margins are set
        // by hand below.
        TextView keyTv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.include_search_tip_key, null);
        keyTv.setText(searchTip);
        keyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the adapter's context to Activity, so the adapter must be created with an
                // Activity context.
                SearchResultActivity.invoke((Activity) mContext, searchTip, mRefer, 7, kwPos);
            }
        });

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginVer = mContext.getResources().getDimensionPixelSize(R.dimen.padding5);
        // Left margin 0, top and bottom one padding5, right two of them; e.g. padding5 = 5px gives
        // margins (0, 5, 10, 5).
        params.setMargins(0, marginVer, marginVer * 2, marginVer);
        keyTv.setLayoutParams(params);
        return keyTv;
    }

    class ViewHolder {
        TextView mRecomNameTv;
        TextView mUpdateCategoryTv;
        FlowLayout mFlRecomTipView;
    }

    public void setOnUpdateCategoryListener(OnUpdateCategoryListener listener) {
        mListener = listener;
    }

    public interface OnUpdateCategoryListener {
        public void updateCategory();
    }
}
