/*
 * Shows child topics as cells with a name and a circular image, reusing views through a tag-held
 * ViewHolder; TopicGridAdapter fills its nested grids with it.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import de.hdodenhof.circleimageview.CircleImageView;

public class TopicNaviAdapter extends AbsListAdapter<Topic> {
	
	public TopicNaviAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.list_item_navigation_topic, null);
			holder.mTopicName = (TextView) view.findViewById(R.id.tv_topic_name);
			holder.mTopicPic = (CircleImageView) view.findViewById(R.id.cir_topic_pic);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Topic topic = getList().get(pos);
		holder.mTopicName.setText(topic.name);
		
		// The image URL is TOPIC_IMG_URL formatted with the topic's cid, and
		// R.drawable.topic_default is passed as the default image.
		ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, topic.cid), holder.mTopicPic, R.drawable.topic_default);
		
		return view;
	}
	
	class ViewHolder {
		TextView mTopicName;
		CircleImageView mTopicPic;
	}

}
