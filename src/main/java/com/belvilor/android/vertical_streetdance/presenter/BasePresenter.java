/*
 * Base for list presenters: getData(listener, refer) stores the listener and refer in shared
 * fields and only then calls the subclass's getData(), so both are set before any load runs. The
 * helpers convert between card lists, plain video lists and history records.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_streetdance.content.CardContent;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePresenter<T> {

	/**
	 * Subclasses read 1 as a first-page load; any other value makes them page on from the previous
	 * response's last position.
	 */
	public int mLoadType = 1;

	protected String mRefer;
	protected PresenterListener<T> mListener;

	public void getData(PresenterListener<T> listener, String refer) {
		this.mRefer = refer;
		this.mListener = listener;
		getData();
	}

	protected abstract void getData();

	protected List<Video> getVideos(List<CardContent.Card> cards) {
		List<Video> videos = new ArrayList<Video>();
		for (CardContent.Card card : cards) {
			// Header cards and cards without a video are dropped, so the result can be shorter
			// than the input.
			if ("v".equals(card.ct) && card.video != null) {
				videos.add(card.video);
			}
		}
		return videos;
	}

	protected List<CardContent.Card> getCards(List<Video> videos) {
		List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
		for (Video video : videos) {
			CardContent.Card card = new CardContent.Card();
			card.ct = "v";
			card.video = video;
			cards.add(card);
		}
		return cards;
	}

	protected List<HisVideo> transToHis(List<Video> videos) {
		List<HisVideo> hisVideos = new ArrayList<HisVideo>();
		for (Video video : videos) {
			HisVideo hisVideo = new HisVideo(video);
			hisVideo.setUpdateTime(video.getUpdateTime());
			hisVideos.add(hisVideo);
		}
		return hisVideos;
	}
}
