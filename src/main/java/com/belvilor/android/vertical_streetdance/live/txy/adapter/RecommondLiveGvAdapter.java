/*
 * Backs a grid of recommended lives, each bound through a RecommondLiveItemView helper tagged on
 * its row. It records a browsing event for a live each time that live's row is bound. setRefer
 * supplies the refer string and may swap the context; both feed the event saved by
 * analyticsScanedLives.
 */
package com.belvilor.android.vertical_streetdance.live.txy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.txy.widget.RecommondLiveItemView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

public class RecommondLiveGvAdapter extends AbsListAdapter<Live> {
    private String mRefer;

    public RecommondLiveGvAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public void setRefer(String refer, Context context){
        this.mContext = context;
        this.mRefer = refer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            // A new helper with square layout params, one third of the screen width, is built on
            // every call, but on a recycled row it is replaced by the one already in the tag.
            RecommondLiveItemView mRecommondLiveItemView = new RecommondLiveItemView(mContext);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext) / 3,
                    ScreenUtil.getScreenWidth(mContext) / 3);
            mRecommondLiveItemView.setLayoutParams(lp);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.live_recommond_item_view, null);
                mRecommondLiveItemView.initView(convertView);
                convertView.setTag(mRecommondLiveItemView);
            } else {
                mRecommondLiveItemView = (RecommondLiveItemView) convertView.getTag();
            }
            mRecommondLiveItemView.setData(getList().get(position));
            // Runs on each bind, so scrolling a row out and back saves another event for the same
            // live.
            analyticsScanedLives(getList().get(position), mRefer, position);
            return convertView;
    }

    /**
     * 直播浏览记录
     * @param live 直播数据
     * @param refer 引用位置
     * @param position 位置
     */
    protected void analyticsScanedLives(Live live, String refer, int position) {
        // A null live records nothing. The event is built from the live's lsid, its hashCode and
        // the refer, and uid prefers the anchor's uid when an anchor is attached.
        if (live != null) {
            LPLiveEvent liveEvent = new LPLiveEvent(live.lsid, live.hashCode(), refer);
            liveEvent.position = position;
            liveEvent.uid = live.anchor != null ? live.anchor.uid : live.uid;
            liveEvent.ctag = live.ctag;
            liveEvent.liveStatus = live.liveStatus;
            // mContext must be a BaseActivity, otherwise this cast throws ClassCastException.
            liveEvent.rseq = ((BaseActivity) mContext).getReferSeq();
            DaoManager.getDao(LpLiveEventDao.class).save(liveEvent);
        }
    }
}
