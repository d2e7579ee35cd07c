/*
 * Adapter whose rows are each a whole list of UploadingVideo items, drawn by a LocalVideoView
 * built with the type given to the constructor.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.pgc.upload.view.LocalVideoView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

import java.util.List;

public class ChooseVideoAdapter extends AbsListAdapter<List<UploadingVideo>> {

	private Context context;
	private int mType;

	public ChooseVideoAdapter(Context context, int type) {
		super(context);
		this.context = context;
		mType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh LocalVideoView is created on each call, but on a recycled row it is replaced by
		// the one stored in the row's tag.
		LocalVideoView localVideoView = new LocalVideoView(context, mType);
		if (convertView == null) {
			// The layout is inflated with the new LocalVideoView as its root, so the returned view
			// is that LocalVideoView itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.local_video_view, localVideoView);
			localVideoView.initView(convertView);
			convertView.setTag(localVideoView);
		} else {
			localVideoView = (LocalVideoView) convertView.getTag();
		}
		// The list at this position is handed to the view as a whole.
		localVideoView.setLocalVideo(getList().get(position));
		return convertView;
	}

}
