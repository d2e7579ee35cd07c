/*
 * A live-room panel that fetches a list of expressions from the server and shows them in a grid.
 * Each constructor inflates the layout, attaches the adapter and calls loadData. The request
 * callbacks drive the LoadStatusView and fill the adapter. Tapping a cell calls sendLiveFace,
 * which finds the group conversation for the room's chatroom id and, for type-1 items, puts a
 * random number into the gif URL. It then shows the expression locally through the activity's face
 * helper and sends it as an IM message. setSitType should be called before cells are tapped,
 * because sitType is passed to both the local display and the message.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.content.LiveFaceContent;
import com.belvilor.android.vertical_streetdance.live.model.LiveFace;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;

/**
 * 直播间表情
 */
public class LiveFaceBoardView extends AbsBaseLiveView {

    private LoadStatusView mStatusView;

    private GridView mGridView;

    private LiveFaceAdapter mAdapter;

    private String sitType;

    public LiveFaceBoardView(Context context, String  refer) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.include_live_face_board_view, this);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mGridView = (GridView) findViewById(R.id.gv_diamond);
        mAdapter = new LiveFaceAdapter(getContext());
        mGridView.setAdapter(mAdapter);
        hideWaquShow(true);
        loadData();
        this.mRefer = refer;
    }

    public LiveFaceBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.include_live_face_board_view, this);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mGridView = (GridView) findViewById(R.id.gv_diamond);
        mAdapter = new LiveFaceAdapter(getContext());
        mGridView.setAdapter(mAdapter);
        hideWaquShow(true);
        loadData();
    }

    public LiveFaceBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.include_live_face_board_view, this);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mGridView = (GridView) findViewById(R.id.gv_diamond);
        mAdapter = new LiveFaceAdapter(getContext());
        mGridView.setAdapter(mAdapter);
        hideWaquShow(true);
        loadData();
    }

    public void setSitType(String sitType) {
        this.sitType = sitType;
    }

    /**
     * The URL is built from a fresh ParamBuilder with no parameters added here. onPreExecute shows
     * the loading state. Auth failures and request errors both become a data error when the device
     * is connected, or a network error when it is not.
     */
    public void loadData() {
        new GsonRequestWrapper<LiveFaceContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_EXPRESSION_ON_MIC);
            }

            @Override
            protected void onPreExecute() {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mRefer);
            }

            @Override
            protected void onAuthFailure(int errType) {
                if (NetworkUtil.isConnected(getContext())) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, mRefer);
                } else {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, mRefer);
                }
            }

            @Override
            protected void onError(int errType, VolleyError error) {
                if (NetworkUtil.isConnected(getContext())) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, mRefer);
                } else {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, mRefer);
                }
            }

            @Override
            protected void onSuccess(LiveFaceContent response) {
                // Completion is set first and then overwritten with an error when the response is
                // null or its productList is empty. The previous list stays in the adapter in that
                // case.
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, mRefer);
                if (response == null || CommonUtil.isEmpty(response.productList)) {
                    if (NetworkUtil.isConnected(getContext())) {
                        mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, mRefer);
                    } else {
                        mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, mRefer);
                    }
                } else {
                    // The list is replaced, not appended, so calling loadData again refreshes the
                    // grid.
                    mAdapter.setList(response.productList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }.start(LiveFaceContent.class);
    }

    private class LiveFaceAdapter extends AbsListAdapter<LiveFace> {

        public LiveFaceAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            // Recycled views reuse their ViewHolder from the tag, and only new views are inflated.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.include_list_item_live_face, null);
                holder.mFaceImg = (ImageView) view.findViewById(R.id.img_live_face);
                holder.mFaceName = (TextView) view.findViewById(R.id.tv_live_face_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final LiveFace liveFace = getList().get(pos);
            ImageLoaderUtil.loadImage(liveFace.pic, holder.mFaceImg, R.drawable.transparent);
            holder.mFaceName.setText(liveFace.name);
            // The listener is rebuilt on every bind, so a recycled view sends its current item,
            // not the one it first showed.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendLiveFace(liveFace);
                }
            });
            return view;
        }
    }

    private class ViewHolder {
        public ImageView mFaceImg;
        public TextView mFaceName;
    }

    /**
     * This sets the listener on the whole panel. Grid cells keep their own listeners, so this only
     * catches taps outside them.
     */
    public void setOnEmptyClick(OnClickListener listener) {
        this.setOnClickListener(listener);
    }

    /**
     * This field is reassigned on every send.
     */
    private TIMConversation conversation;

    /**
     * Returns a value from 1 to randMax. Any randMax of 1 or less gives 1. For randMax 5, a random
     * value of 0.99 gives (int)4.95 + 1 = 5, so the clamp below only guards the upper bound.
     */
    private int getRandomValue(int randMax) {
        if (randMax <= 1) {
            return 1;
        }
        int count = (int) (Math.random() * randMax) + 1;
        return count > randMax ? randMax : count;
    }

    private void sendLiveFace(LiveFace liveFace) {
        // Every condition must hold. Otherwise the tap is ignored without feedback.
        if (liveFace != null && !StringUtil.isNull(liveFace.gif) && mAvLiveActivity != null && mAvLiveActivity.getLive() != null && !StringUtil.isNull(mAvLiveActivity.getLive().chatroomId)) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mAvLiveActivity.getLive().chatroomId);
            if (conversation != null) {
                String gifUrl = liveFace.gif;
                // Only type-1 items get the substitution, and each occurrence is replaced with the
                // same number. For example, "a_${rand}.gif" with randMax 3 might become "a_2.gif".
                if(liveFace.type==1){
                    if(StringUtil.isNotNull(gifUrl) && gifUrl.contains("${rand}")){
                        gifUrl=gifUrl.replace("${rand}",String.valueOf(getRandomValue(liveFace.randMax)));
                    }
                }
                LogUtil.d("------gifUrl = "+gifUrl);
                if(StringUtil.isNull(gifUrl)){
                    return;
                }
                // Logged with the item id before the expression is shown or sent.
                Analytics.getInstance().event("send_expre", "eid:" + liveFace.id);
                // The expression is shown locally before sending, so the sender sees it whatever
                // happens to delivery. Both send callbacks below are empty, so no outcome is
                // reported.
                mAvLiveActivity.getLiveFaceHelper().showFaceEmojView(sitType,gifUrl, liveFace.times);
                TIMMessage msg = new TIMMessage();
                // The message carries the same sitType, URL and times as the local display, which
                // lets receivers show the same animation.
                msg.addElement(ImExtUserInfo.getFaceEmojExtElem(sitType,gifUrl, liveFace.times));
                conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(final TIMMessage msg) {
                    }
                });
            }
        }
    }
}
