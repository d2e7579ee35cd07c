/*
 * Shows a grid of hot topics for a query and returns the one the user picks to the calling
 * activity. requestData stores the query in mCurrentQ and starts a GetTagsTask, whose URL is built
 * from that field, so status-view retries repeat the last query. When the keyword field is empty,
 * a successful load puts the topics saved in preferences as JSON ahead of the server's list and
 * drops server entries with the same topic. Picking an item sets the result, saves the item at the
 * front of that history, which holds at most six, and finishes.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.CardContent.Card;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.TagSelectItemView;
import com.belvilor.android.vertical_streetdance.ui.widget.SearchTopicView;
import com.belvilor.android.vertical_streetdance.ui.widget.grid.GridViewForScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HotTopicsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
        ,LoadStatusView.OnLoadErrorListener{

    /**
     * Request code passed to startActivityForResult by invoke. Because it is not final, assigning
     * it changes the code used by later invoke calls.
     */
    public static int HOT_TOPIC_REQUEST = 0;

    /**
     * Preference key under which the picked-topic history is stored as a JSON list of Card.
     */
    private static final String HOT_SEARCH_TOPICS = "hot_search_topics";
    private LoadStatusView mStatusView;
    private SearchTopicView mTitleView;
    private TagSelectAdapter mAdapter;
    /**
     * Query read by GetTagsTask.generalUrl when it builds the URL, so it must be assigned before
     * the task starts, as requestData does. The retry callbacks reuse it.
     */
    private String mCurrentQ = "";

    /**
     * Started for a result so that the chosen topic comes back to the caller in the "hot_topic"
     * extra.
     */
    public static void invoke(Activity act) {
        Intent intent = new Intent(act, HotTopicsActivity.class);
        act.startActivityForResult(intent, HOT_TOPIC_REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        setContentView(R.layout.activity_hot_topics_view);
        initView();
    }
    private void initView() {
        mTitleView = (SearchTopicView) findViewById(R.id.v_search_title);
        mTitleView.setEditFilter();
        mTitleView.requestFocus();
        GridViewForScrollView gridScrollView = (GridViewForScrollView) findViewById(R.id.gv_topic_view);
        mAdapter = new TagSelectAdapter(mContext);
        gridScrollView.setAdapter(mAdapter);
        mStatusView = (LoadStatusView) findViewById(R.id.view_status);
        // The loading status stays visible until one of the GetTagsTask callbacks replaces it.
        mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING , getRefer());
        gridScrollView.setOnItemClickListener(this);
        mStatusView.setLoadErrorListener(this);

        mTitleView.mSearchActionTv.setVisibility(View.VISIBLE);
        mTitleView.mSearchActionTv.setOnClickListener(this);

        mTitleView.mKeywordEdit.setOnEditorActionListener(mEditorActionListener);
        mTitleView.mKeywordEdit.setOnClickListener(this);
        mCurrentQ = "";
        requestData(mCurrentQ);
    }

    /**
     * On any editor action, searches the typed text, or the hint text when the field is empty, or
     * "" when there is no hint. Returning true consumes the action.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            String keyword = mTitleView.mKeywordEdit.getText().toString();
            if(StringUtil.isNull(keyword)) {
                keyword = mTitleView.mKeywordEdit.getHint() == null ? "" : mTitleView.mKeywordEdit.getHint().toString();
            }
            requestData(keyword);
            return true;
        }
    };

    @Override
    public String getRefer() {
        return "phtopic";
    }

    /**
     * The keyword field also sends its clicks here, but only the search-action view does anything,
     * and it only closes the screen.
     */
    @Override
    public void onClick(View v) {
        if(v == mTitleView.mSearchActionTv) {
            finish();
        }
    }

    /**
     * The result is set before finish so the caller receives it. The list check guards against a
     * click arriving while the adapter holds no items.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!CommonUtil.isEmpty(mAdapter.getList()) && mAdapter.getList().get(position) != null) {
            Intent intent=new Intent();
            intent.putExtra("hot_topic", mAdapter.getList().get(position).topic);
            setResult(Activity.RESULT_OK, intent);
            saveHistory(mAdapter.getList().get(position));
            finish();
        }
    }

    /**
     * Returns null when nothing is stored, so callers test the result with CommonUtil.isEmpty
     * rather than iterating it directly.
     */
    private ArrayList<Card> loadHistory(){
        String history = PrefsUtil.getCommonStringPrefs(HOT_SEARCH_TOPICS, null);
        if(!TextUtils.isEmpty(history)) {
            return (ArrayList<Card>) JsonUtil.fromJson(history, new TypeToken<List<Card>>() {
            }.getType());
        }
        return null;
    }
    /**
     * Moves the picked topic to the front and keeps the newest six. For example, with history
     * [A,B,C,D,E,F], picking D gives [D,A,B,C,E,F]. Picking a new G gives seven entries, and the
     * subList from 6 to 7 (F) is removed.
     */
    private void saveHistory(Card card){
        ArrayList<Card> hisList = loadHistory();
        if(!CommonUtil.isEmpty(hisList)){
            Iterator<Card> iterator = hisList.iterator();
            while (iterator.hasNext()) {
                Card hisCard = iterator.next();
                // Only the first entry with the same topic is removed. That is enough because
                // every save goes through this step, so the stored list never gets two entries
                // with the same topic.
                if(hisCard.topic != null && hisCard.topic.equals(card.topic)){
                    iterator.remove();
                    break;
                }
            }
            hisList.add(0, card);
            if(hisList.size() > 6) {
                hisList.removeAll(hisList.subList(6, hisList.size()));
            }
        } else {
            hisList = new ArrayList<>();
            hisList.add(card);
        }
        PrefsUtil.saveCommonStringPrefs(HOT_SEARCH_TOPICS ,JsonUtil.toJson(hisList));
    }
    /**
     * Both retry callbacks from the status view repeat the request with the last query.
     */
    @Override
    public void onError() {
        requestData(mCurrentQ);
    }

    @Override
    public void onEmptyError() {
        requestData(mCurrentQ);
    }

    public void requestData(String q) {
        this.mCurrentQ = q;
        new GetTagsTask().start(CardContent.class);
    }

    /**
     * Each requestData call creates a new task. Its callbacks change mStatusView and mAdapter
     * directly.
     */
    private class GetTagsTask extends GsonRequestWrapper<CardContent> {
        @Override
        protected String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("q", mCurrentQ);
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().HOT_TOPICS);
        }

        @Override
        protected void onAuthFailure(int errorType) {
            // The network-error status is used when there is no connection and the empty status for
            // other failures. The
            // same choice is made in onError and for an empty response.
            if (!NetworkUtil.isConnected(mContext)) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR , getRefer());
            } else {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY , getRefer());
            }
        }

        @Override
        protected void onError(int errorType, VolleyError error) {
            if (!NetworkUtil.isConnected(mContext)) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR , getRefer());
            } else {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY , getRefer());
            }
        }

        @Override
        protected void onSuccess(CardContent content) {
            // The loading status is cleared with the completion status before the content is checked. An empty
            // result then switches it to one of the error statuses.
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION , getRefer());
            if (content != null && !CommonUtil.isEmpty(content.cards)) {
                // This checks the text field, not mCurrentQ. A search made from the hint text
                // while the field is empty still gets the history merged in.
                if(StringUtil.isNull(mTitleView.mKeywordEdit.getText().toString())) {
                    //获取历史记录
                    List<Card> hisList = loadHistory();
                    if(!CommonUtil.isEmpty(hisList)){
                        // For each history card, every server card with the same topic is removed.
                        // The history is then inserted at the front in its stored order. For
                        // example, server [X,A,Y] with history [A,B] becomes [X,Y] and then
                        // [A,B,X,Y].
                        for(Card hisCard : hisList) {
                            Iterator<Card> iterator = content.cards.iterator();
                            while (iterator.hasNext()) {
                                Card card = iterator.next();
                                if(card.topic != null && card.topic.equals(hisCard.topic)){
                                    iterator.remove();
                                }
                            }
                        }
                        content.cards.addAll(0, hisList);
                    }
                }
                mAdapter.setList(content.cards);
                mAdapter.notifyDataSetChanged();
            } else {
                // The old results are cleared so that an empty response does not leave the
                // previous grid showing under the error status.
                mAdapter.setList(null);
                mAdapter.notifyDataSetChanged();
                if (!NetworkUtil.isConnected(mContext)) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR , getRefer());
                } else {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY , getRefer());
                }
            }
        }
    }

    /**
     * Fills the grid with one TagSelectItemView per Card, showing only its topic.
     */
    private class TagSelectAdapter extends AbsListAdapter<Card> {

        private TagSelectAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A fresh item view is built on every call. When a recycled convertView is passed in,
            // the view stored in its tag is used instead and the new one is discarded.
            TagSelectItemView tagSelectItemView = new TagSelectItemView(mContext);
            if(convertView == null){
                convertView = tagSelectItemView;
                convertView.setTag(tagSelectItemView);
            } else {
                tagSelectItemView = (TagSelectItemView) convertView.getTag();
            }
            // Reads the Card at pos from the adapter list set in onSuccess and shows its topic
            // text.
            tagSelectItemView.setTagTv(getList().get(pos).topic);
            return convertView;
        }
    }
}
