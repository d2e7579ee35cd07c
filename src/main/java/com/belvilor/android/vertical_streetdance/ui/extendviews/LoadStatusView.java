/*
 * A status overlay that shows a loading bar, an empty or error panel with an icon, a message and
 * confirm text, or nothing, depending on the last setStatus call. setStatus stores the status and
 * a refer key and hides every sub-layout through loadCompletion. A per-status helper then fills in
 * the panel, and the refer key chooses the empty-state message and whether the main background
 * color is applied. The confirm text and the status area both send clicks to onClick. If a
 * listener was set with setLoadErrorListener, a confirm tap becomes onEmptyError or onError
 * according to the stored status.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;

public class LoadStatusView extends RelativeLayout implements View.OnClickListener {
    /**
     * 加载状态
     */
    public class Status {
        public static final int STATUS_LOADING = 0; /* 加载中 */
        public static final int STATUS_EMPTY = 1; /* 空 */
        public static final int STATUS_NET_ERROR = 2; /* 网络错误 */
        public static final int STATUS_COMPLETION = 3; /* 加载完毕 */
        public static final int STATUS_DATA_ERROR = 4; /* 数据错误 */
    }

    private RelativeLayout mLoadingBarRlayout, mLoadStatusRlayout;
    private LinearLayout mLoadStatusTipLayout;
    private ImageView mLoadStatusIv;
    private TextView mLoadStatusDesTv, mLoadStatusConfirmTv;// 提示信息、确认按钮信息
    /**
     * Refer key saved by setStatus; the show helpers compare it with fixed strings through equals,
     * so a null key matches none of them.
     */
    private String mRefer = "";

    /**
     * 错误监听
     */
    public interface OnLoadErrorListener {
        void onError();

        void onEmptyError();
    }

    /**
     * Null until setLoadErrorListener is called; onClick checks it, so confirm taps are ignored
     * when no listener is set.
     */
    private OnLoadErrorListener mLoadErrorListener;

    public LoadStatusView(Context context) {
        super(context);
        init(context);
    }

    public LoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the status layout into this view, wires both click targets and starts hidden in the
     * completion state; the casts assume the layout's ids have these widget types.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.include_load_status, this);
        mLoadingBarRlayout = (RelativeLayout) findViewById(R.id.status_pb_loading);
        mLoadStatusRlayout = (RelativeLayout) findViewById(R.id.rlayout_load_status);
        mLoadStatusIv = (ImageView) findViewById(R.id.iv_load_status);
        mLoadStatusDesTv = (TextView) findViewById(R.id.tv_load_status_des);
        mLoadStatusConfirmTv = (TextView) findViewById(R.id.tv_load_status_do);
        mLoadStatusTipLayout = (LinearLayout) findViewById(R.id.layout_load_status_tip);
        // Registering a listener makes the status area clickable, so taps on the panel are taken
        // here instead of by views behind it; onClick then ignores them.
        mLoadStatusRlayout.setOnClickListener(this);
        mLoadStatusConfirmTv.setOnClickListener(this);
        setStatus(Status.STATUS_COMPLETION, mRefer);
    }

    /**
     * 设置加载状态 已最后一次setStatus为准
     *
     * @param status
     */
    public void setStatus(int status, String refer) {
        // mLoadStatus must be set before any tap, because onClick reads it to choose which
        // callback to fire.
        mLoadStatus = status;
        mRefer = refer;
        // Hiding all three sub-layouts first means each case only shows what it needs; an unknown
        // status leaves this view visible but blank.
        loadCompletion();
        setVisibility(VISIBLE);
        switch (status) {
            case Status.STATUS_LOADING:
                mLoadStatusRlayout.setVisibility(View.GONE);
                mLoadingBarRlayout.setVisibility(View.VISIBLE);
                break;
            case Status.STATUS_EMPTY:
                showEmptyStatusView();
                break;
            case Status.STATUS_NET_ERROR:
                showNetErrorView();
                break;
            case Status.STATUS_DATA_ERROR:
                showDataErrorView();
                break;
            case Status.STATUS_COMPLETION:
                // The completion state hides the whole view, so none of the panel stays on screen.
                setVisibility(View.GONE);
                loadCompletion();
                break;
        }
    }

    /**
     * Shows the no-data icon, the data-error message and the refresh text on the confirm view, so
     * a confirm tap reports onError.
     */
    private void showDataErrorView() {
        mLoadStatusConfirmTv.setVisibility(VISIBLE);
        mLoadStatusIv.setImageResource(R.drawable.ic_no_data);
        setLoadStatusTv(getContext().getString(R.string.load_data_error), getContext().getString(R.string.go_to_refresh));
        mLoadStatusRlayout.setVisibility(View.VISIBLE);
        // The main background color set for ptopic stays on the status area in later calls; only
        // cancleStatusViewOnclick or setStatusBackgroudColor change it again.
        if ("ptopic".equals(mRefer)) {
            mLoadStatusRlayout.setBackgroundColor(getContext().getResources().getColor(R.color.bg_main));
        }
    }

    /**
     * Works like the data-error panel but uses the no-net icon and the network message.
     */
    private void showNetErrorView() {
        mLoadStatusConfirmTv.setVisibility(VISIBLE);
        mLoadStatusIv.setImageResource(R.drawable.ic_no_net);
        setLoadStatusTv(getContext().getString(R.string.load_net_error), getContext().getString(R.string.go_to_refresh));
        mLoadStatusRlayout.setVisibility(View.VISIBLE);
        if ("ptopic".equals(mRefer)) {
            mLoadStatusRlayout.setBackgroundColor(getContext().getResources().getColor(R.color.bg_main));
        }
    }

    /**
     * Chooses the empty message from the refer key; any key not listed gets the generic no-data
     * text.
     */
    private void showEmptyStatusView() {
        mLoadStatusRlayout.setVisibility(View.VISIBLE);
        if ("ptopic".equals(mRefer)) {
            mLoadStatusRlayout.setBackgroundColor(getContext().getResources().getColor(R.color.bg_main));
        }
        // setLoadStatusTv with a null confirm string hides the confirm text, so every branch below
        // ends with it hidden and onEmptyError cannot fire. The exception is snap_edit, which
        // shows the confirm text again after that call and keeps whatever text it last held.
        mLoadStatusConfirmTv.setVisibility(VISIBLE);
        mLoadStatusIv.setImageResource(R.drawable.ic_no_data);
        if ("pplays_lv".equals(mRefer)) {
            // The tip layout is shown only for pplays_lv; loadCompletion hides it again on the
            // next setStatus.
            mLoadStatusTipLayout.setVisibility(View.VISIBLE);
            setLoadStatusTv(getContext().getString(R.string.has_no_data), null);
        } else if ("phis_video".equals(mRefer)) {
            setLoadStatusTv(getContext().getString(R.string.has_no_his_video), null);
        } else if ("pmym_f".equals(mRefer)) {
            setLoadStatusTv(getContext().getString(R.string.has_no_keep_cache_video), null);
        } else if ("pmyv".equals(mRefer)) {
            setLoadStatusTv(getContext().getString(R.string.has_no_keep_video), null);
        } else if ("etopic".equals(mRefer)) {
            setLoadStatusTv(getContext().getString(R.string.has_no_like_channel), null);
        } else if ("phis_article".equals(mRefer)) {
            setLoadStatusTv(getContext().getString(R.string.has_no_his_article), null);
        } else if ("phis_snap".equals(mRefer)) {
            setLoadStatusTv(getContext().getString(R.string.has_no_his_snap), null);
        } else if ("psresult_all".equals(mRefer) || "psresult_v".equals(mRefer) || "psresult_pl".equals(mRefer)) {
            setLoadStatusTv(getContext().getString(R.string.has_no_search_result), null);
        } else if ("pplays".equals(mRefer)) {
            mLoadStatusConfirmTv.setVisibility(GONE);
            setLoadStatusTv(getContext().getString(R.string.has_no_data), null);
        } else if ("pplays_re_pl".equals(mRefer)) {
            mLoadStatusConfirmTv.setVisibility(GONE);
            setLoadStatusTv(getContext().getString(R.string.has_no_data), null);
        } else if ("ptopic_h".equals(mRefer)) {
            mLoadStatusConfirmTv.setVisibility(GONE);
            setLoadStatusTv(getContext().getString(R.string.has_no_data), null);
        } else if ("phome".equals(mRefer)) {
            mLoadStatusConfirmTv.setVisibility(VISIBLE);
            setLoadStatusTv(getContext().getString(R.string.has_no_data), null);
        } else if ("plike_qu".equals(mRefer)) {
            mLoadStatusConfirmTv.setVisibility(GONE);
            setLoadStatusTv(getContext().getString(R.string.no_attention_playlist), null);
        } else if ("plike_t".equals(mRefer)) {
            mLoadStatusConfirmTv.setVisibility(GONE);
            setLoadStatusTv(getContext().getString(R.string.no_attention_topic), null);
        } else if ("pvideo_comment".equals(mRefer)) {
            mLoadStatusConfirmTv.setVisibility(VISIBLE);
            // No other branch restores the removed padding or the hidden icon, so later states on
            // this same view show no icon.
            findViewById(R.id.layout_page_empty).setPadding(0, 0, 0, 0);
            mLoadStatusIv.setVisibility(View.GONE);
            setLoadStatusTv(getContext().getString(R.string.no_comment), null);
        } else if ("comm_qd".equals(mRefer)) {
            mLoadStatusConfirmTv.setVisibility(VISIBLE);
            setLoadStatusTv(getContext().getString(R.string.no_comment), null);
        } else if ("pmessage".equals(mRefer)) {
            mLoadStatusConfirmTv.setVisibility(VISIBLE);
            setLoadStatusTv(getContext().getString(R.string.no_user_msg), null);
        } else if ("studio_video".equals(mRefer)) {
            mLoadStatusConfirmTv.setVisibility(VISIBLE);
            setLoadStatusTv(getContext().getString(R.string.no_upload_video), null);
        } else if ("my_right".equals(mRefer)) {
            mLoadStatusConfirmTv.setVisibility(VISIBLE);
            setLoadStatusTv(getContext().getString(R.string.no_badge), null);
        } else if ("dynamic_detail".equals(mRefer)) {
            mLoadStatusConfirmTv.setVisibility(VISIBLE);
            setLoadStatusTv(getContext().getString(R.string.no_dynamic), null);
        } else if ("snap_edit".equals(mRefer)) {
            mLoadStatusIv.setImageResource(R.drawable.ic_no_res);
            // A hard-coded literal instead of a string resource, shown with its own icon.
            setLoadStatusTv("请求失败", null);
            mLoadStatusConfirmTv.setVisibility(View.VISIBLE);
        } else {
            mLoadStatusConfirmTv.setVisibility(VISIBLE);
            setLoadStatusTv(getContext().getString(R.string.has_no_data), null);
        }
    }

    /**
     * 设置状态提示信息
     *
     * @param desStr
     */
    public void setLoadStatusTv(String desStr, String confirmStr) {
        // A null string hides the matching text view instead of clearing it; for example, (msg,
        // null) shows msg and hides the confirm text.
        if (mLoadStatusDesTv != null) {
            if (desStr == null) {
                mLoadStatusDesTv.setVisibility(GONE);
            } else {
                mLoadStatusDesTv.setText(desStr);
                mLoadStatusDesTv.setVisibility(VISIBLE);
            }
        }
        if (mLoadStatusConfirmTv != null) {
            if (confirmStr == null) {
                mLoadStatusConfirmTv.setVisibility(GONE);
            } else {
                mLoadStatusConfirmTv.setText(confirmStr);
                mLoadStatusConfirmTv.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 加载完毕
     */
    public void loadCompletion() {
        // Hides the loading bar, the status panel and the tip layout but leaves this view's own
        // visibility unchanged.
        mLoadingBarRlayout.setVisibility(View.GONE);
        mLoadStatusRlayout.setVisibility(View.GONE);
        mLoadStatusTipLayout.setVisibility(GONE);
    }

    /**
     * 取消状态视图的点击
     */
    public void cancleStatusViewOnclick() {
        // Removes clicks and backgrounds from both this view and the status area; the confirm text
        // keeps its listener, so confirm taps still reach onClick.
        setBackgroundResource(R.drawable.transparent);
        setOnClickListener(null);
        setClickable(false);
        mLoadStatusRlayout.setBackgroundResource(R.drawable.transparent);
        mLoadStatusRlayout.setOnClickListener(null);
        mLoadStatusRlayout.setClickable(false);
    }

    /**
     * 设置状态背景色彩
     *
     * @param color
     */
    public void setStatusBackgroudColor(int color) {
        mLoadStatusRlayout.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm text dispatches; in the loading or completion state the stored status
        // matches neither branch, so the tap does nothing.
        if (mLoadStatusConfirmTv == v && mLoadErrorListener != null) {
            if (mLoadStatus == Status.STATUS_EMPTY) {
                mLoadErrorListener.onEmptyError();
            } else if (mLoadStatus == Status.STATUS_DATA_ERROR || mLoadStatus == Status.STATUS_NET_ERROR) {
                mLoadErrorListener.onError();
            }
        }
    }

    /**
     * Public and written only by setStatus; it starts at completion to match the hidden state that
     * init sets.
     */
    public int mLoadStatus = Status.STATUS_COMPLETION;

    public void setLoadErrorListener(OnLoadErrorListener listener) {
        mLoadErrorListener = listener;
    }
}
