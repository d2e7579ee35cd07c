/*
 * Shows the watch-later list through the shared list fragment base and removes entries with a
 * direct POST request. Refresh and load-more both copy mLoadType onto the MyPlayLaterPresenter
 * before fetching. deleteVideo handles two cases: a bulk delete of the selected cards in
 * mVideosCache, and a single card passed in. The response then decides whether the card is dropped
 * from the list on the device, the whole list is reloaded, or an error toast is shown followed by
 * a reload.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.presenter.BasePresenter;
import com.belvilor.android.vertical_streetdance.presenter.MyPlayLaterPresenter;
import com.belvilor.android.vertical_streetdance.ui.BaseViewPageActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的稍后再看
 */
public class MyPlayLaterFragment extends BaseSOLVFragment {

    public static MyPlayLaterFragment getInstance() {
        return new MyPlayLaterFragment();
    }

    @Override
    protected AbsCardAdapter setAdapter() {
        return new HomeAdapter(mContext, mRefer);
    }

    @Override
    protected BasePresenter getPresenter() {
        return new MyPlayLaterPresenter();
    }

    @Override
    protected void onDataRefresh() {
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    protected void onDataMore() {
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    protected String getRefer() {
        return "watch_later";
    }

    @Override
    protected void changeTopicFilter() {

    }

    @Override
    protected void getFilterData() {

    }

    @Override
    public void onDelVideo() {
        showDelDialog();
        // Passing null sends deleteVideo down the bulk path, which uses the selected cards in
        // mVideosCache.
        deleteVideo(null);
    }

    public void deleteVideo(final CardContent.Card card) {

        if (!CommonUtil.isEmpty(mVideosCache) || card != null) {
            // Builds a wid list with a comma after each entry, e.g. cached wids a and b give
            // "a,b,".
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mVideosCache.size(); i++) {
                builder.append(((CardContent.Card) mVideosCache.get(i)).video.wid + ",");
            }
            new StringRequestWrapper() {
                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> params = new ArrayMap<String, String>();
                    if (card != null && card.video != null) {
                        if (StringUtil.isNotNull(card.video.wid)) {
                            params.put("wids", card.video.wid);
                        }
                    }
                    // The trailing comma is cut here, so "a,b," becomes "a,b". When the cache
                    // produced any wids, this value overwrites the single card's wid put above.
                    if (StringUtil.isNotNull(builder.toString())) {
                        params.put("wids", builder.substring(0, builder.length() - 1));
                    }
                    PostParams.generalPubParams(params);
                    return params;
                }

                @Override
                protected String generalUrl() {
                    return WaquAPI.getInstance().DEL_PLAY_LATER;
                }

                @Override
                protected void onAuthFailure(int errorNo) {
                    // The failure toast and reload happen only for a single-card delete with a
                    // non-empty wid; a failed bulk delete shows nothing.
                    if (card != null && card.video != null) {
                        if (StringUtil.isNotNull(card.video.wid)) {
                            CommonUtil.showToast(mContext, "删除视频失败，请稍后重试", Toast.LENGTH_SHORT);
                            mPresenter.getData(MyPlayLaterFragment.this, mRefer);
                        }
                    }
                }

                @Override
                protected void onError(int errorNo, VolleyError error) {
                    if (card != null && card.video != null) {
                        if (StringUtil.isNotNull(card.video.wid)) {
                            CommonUtil.showToast(mContext, "删除视频失败，请稍后重试", Toast.LENGTH_SHORT);
                            mPresenter.getData(MyPlayLaterFragment.this, mRefer);
                        }
                    }
                }

                @Override
                protected void onSuccess(String response) {
                    boolean isSuccess = false;
                    try {
                        // A response that is not JSON or has no boolean success field leaves
                        // isSuccess false and falls into the failure branch.
                        isSuccess = new JSONObject(response).getBoolean("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isSuccess) {
                        if (!CommonUtil.isEmpty(mVideosCache)) {
                            mVideosCache.clear();
                        }
                        // Single-card path: the card is removed from the list on the device, and a
                        // refetch is started first only when fewer than 5 cards were listed before
                        // the removal.
                        if (card != null && card.video != null && StringUtil.isNotNull(card.video.wid)) {
                            if (mAdapter.getList().size() < 5) {
                                mPresenter.getData(MyPlayLaterFragment.this, mRefer);
                            }
                            mAdapter.getList().remove(card);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ((BaseViewPageActivity) mContext).updataSelectStatus();
                            // Bulk path: the host activity's selection state is updated, the
                            // adapter is emptied and the list is fetched again.
                            CommonUtil.showToast(mContext, "删除视频成功", Toast.LENGTH_SHORT);
                            mAdapter.clean();
                            mAdapter.notifyDataSetChanged();
                            mPresenter.getData(MyPlayLaterFragment.this, mRefer);
                        }
                    } else {
                        CommonUtil.showToast(mContext, "删除视频失败，请稍后重试", Toast.LENGTH_SHORT);
                        mPresenter.getData(MyPlayLaterFragment.this, mRefer);
                    }
                }
            }.start(Request.Method.POST);
        }
    }

    @Override
    public void showTitleAction() {
        // Title-action visibility is mirrored to the host activity, which must be a
        // BaseViewPageActivity for this cast to succeed.
        super.showTitleAction();
        ((BaseViewPageActivity) mContext).showTitleAction();
    }

    @Override
    public void hideTitleAction() {
        super.hideTitleAction();
        ((BaseViewPageActivity) mContext).hideTitleAction();
    }
}
