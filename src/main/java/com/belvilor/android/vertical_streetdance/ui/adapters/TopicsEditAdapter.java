/*
 * Backs a rearrangeable grid of topics in TopicsEditActivity, showing each topic's name and image
 * and a like toggle that appears only while the activity is in edit mode. As an
 * OnRearrangeListener it receives drag callbacks: setHideItem marks one position to draw as a
 * background placeholder and refreshes the grid, and reorderItems moves a topic within the backing
 * list. Like toggles and reorders both set the activity's mTopicsChanged flag. The context must be
 * a TopicsEditActivity that is also a BaseActivity, or the casts in getView and its click handler
 * throw.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.keeper.TopicKeeper;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicsEditActivity;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.ui.widget.grid.OnRearrangeListener;

public class TopicsEditAdapter extends AbsListAdapter<Topic> implements
        OnRearrangeListener {

    /**
     * -1 matches no position, so no cell is hidden until setHideItem is called with a real index.
     */
    private int mHidePosition = -1;

    public TopicsEditAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {
        final Topic topic = getList().get(pos);
        // A new view is inflated on every call and convertView is not reused, so no state carries
        // over between cells.
        View view = mInflater.inflate(R.layout.list_item_move_grid_topic, null);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        final ImageView likeAction = (ImageView) view.findViewById(R.id.img_like);
        CircleImageView iconLay = (CircleImageView) view.findViewById(R.id.img_like_lay);
        CircleImageView icon = (CircleImageView) view.findViewById(R.id.sdv_img_share);

        name.setText(topic.name);

        // The initial icon reflects the like state stored in TopicDao at bind time.
        boolean liked = DaoManager.getDao(TopicDao.class).liked(topic.cid);
        likeAction.setImageResource(liked ? R.drawable.ic_tool_liked_2
                : R.drawable.ic_tool_like_2);

        if (((TopicsEditActivity) mContext).isEidtStatus) {
            likeAction.setVisibility(View.VISIBLE);
            iconLay.setVisibility(View.VISIBLE);
        } else {
            iconLay.setVisibility(View.GONE);
            likeAction.setVisibility(View.GONE);
        }
        ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL,topic.cid), icon, R.drawable.topic_default);
        iconLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TopicsEditActivity) mContext).mTopicsChanged = true;
                // The like state is read again at click time instead of using the bind-time value,
                // so repeated taps alternate between like and unlike without a rebind.
                boolean liked = DaoManager.getDao(TopicDao.class).liked(
                        topic.cid);
                if (liked) {
                    TopicKeeper.doUnlike(topic, true, false, null, ((BaseActivity)mContext).getRefer(), "");
                    likeAction.setImageResource(R.drawable.ic_tool_like_2);
                } else {
                    TopicKeeper.doLike(topic, true, false, ((BaseActivity)mContext).getRefer(), true);
                    likeAction.setImageResource(R.drawable.ic_tool_liked_2);
                }
            }
        });
        // The cell at mHidePosition keeps its slot but shows the background image in place of its
        // content; every other cell shows its content.
        if (pos == mHidePosition) {
            view.findViewById(R.id.rl_grid_topic).setVisibility(View.GONE);
            view.findViewById(R.id.iv_grid_topic_bg).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.rl_grid_topic).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_grid_topic_bg).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void reorderItems(int oldIndex, int newIndex) {
        try {
            // Moves rather than swaps: with [A, B, C, D], reorderItems(0, 2) removes A to get [B,
            // C, D], then inserts at index 2, giving [B, C, A, D]. No refresh is issued here,
            // while setHideItem does call notifyDataSetChanged.
            Topic topic = mList.remove(oldIndex);
            mList.add(newIndex, topic);
            ((TopicsEditActivity) mContext).mTopicsChanged = true;
        } catch (Exception e) {
            // Out-of-range indices are logged rather than thrown to the caller.
            LogUtil.e(e);
        }
    }

    @Override
    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

}
