/*
 * Fills the header with the user's kept videos from local storage. loadFirstPageData starts a
 * worker thread that reads the downloaded kept videos from the DAO, ordered by favour time. The
 * thread wraps each one in a card of type "v" and posts the cards, inside a PlaylistVideosContent,
 * to the base handler as FILL_DATA. The whole list arrives at once, so previous-page and next-page
 * loads do nothing.
 */
package com.belvilor.android.vertical_streetdance.player.controller;

import android.content.Context;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.content.CardContent.Card;
import com.belvilor.android.vertical_streetdance.content.PlaylistVideosContent;
import com.belvilor.android.vertical_streetdance.player.view.KeptHeaderView;

import java.util.ArrayList;
import java.util.List;

public class KeptCardController extends BasePlayCardController {

    public KeptCardController(Context context, String from) {
        this.mHeaderView = new KeptHeaderView(context, from);
    }

    @Override
    public void loadFirstPageData(Video video) {
        // A null video starts no thread. loadData already rejects null before calling this.
        if (video != null) {
            new LoadKeptVideoTask().start();
        }
    }

    @Override
    public void loadPrePage() {
    }

    @Override
    public void loadNextPage() {
    }

    private List<Card> getKeptCardList(List<KeepVideo> keepVideos) {
        // An empty or null list gives null, and the content is still posted with null cards.
        if (CommonUtil.isEmpty(keepVideos)) {
            return null;
        }
        List<Card> cardList = new ArrayList<Card>();
        for (KeepVideo video : keepVideos) {
            // Null entries from the DAO are skipped, so the cards list can be shorter than the
            // input.
            if (video == null) {
                continue;
            }
            Card card = new Card();
            card.ct = "v";
            // A KeepVideo is stored in the card's video field, so it is used as a Video.
            card.video = video;
            cardList.add(card);
        }
        return cardList;
    }


    public class LoadKeptVideoTask extends Thread {

        @Override
        public void run() {
            // The DAO read runs on this worker thread. Its result is passed to the handler's
            // thread by message instead of touching the header here.
            List<Card> cardList = getKeptCardList(DaoManager.getDao(KeepVideoDao.class).getDownloadedListByFavorTime());
            PlaylistVideosContent playlist = new PlaylistVideosContent();
            playlist.cards = cardList;
            mHandler.sendMessage(mHandler.obtainMessage(FILL_DATA, playlist));
        }
    }

}
