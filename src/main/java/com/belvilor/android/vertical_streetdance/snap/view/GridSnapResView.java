/*
 * Presents one tab's snap resources in a grid, with a LoadStatusView over it that shows loading,
 * empty, network-error or completion states. Constructors inflate the layout and run initView,
 * which wires the grid to a GvSnapResAdapter and starts in the loading state. The type-and-tab
 * constructors also either apply supplied content or fetch it through GetSnapResTask. The task's
 * callbacks end in setData, which either fills the adapter or shows an empty or network-error
 * status. A host calls initGridSnapResView to attach click and retry listeners, and can read
 * mSelectPost for the last clicked position.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.SnapResContent;
import com.belvilor.android.vertical_streetdance.snap.adapter.GvSnapResAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;

public class GridSnapResView extends RelativeLayout implements AdapterView.OnItemClickListener {
    private GridView mGridView;
    private LoadStatusView mStatusView;
    private GvSnapResAdapter mAdapter;
    private Context mContext;
    private String mTabId;
    /**
     * type 0文本  1图片  其他AR
     */
    private int mType;
    /**
     * Grid position of the last item clicked while a listener was set; -1 until the first such
     * click. The adapter is given this view in initView and is refreshed after each change.
     */
    public int mSelectPost = -1;
    private onResItemClickListener mOnItemClickListener;
    /**
     * LoadStatusView的监听事件
     */
    private LoadStatusView.OnLoadErrorListener mLoadErrorListener;
    /**
     * 上一个页面的来源
     */
    private String mRefer;

    public interface onResItemClickListener {
        void onItemClick(SnapResContent.SnapRes res, int pos);
    }

    public GridSnapResView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.grid_snap_res_view, this);
        initView();
    }

    public GridSnapResView(Context context, int type, String tabId) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.grid_snap_res_view, this);
        initView();
        // mTabId and mType must be set before getData, because the task's generalUrl reads them to
        // build the request. initView must already have run, so that onPreExecute finds the status
        // view and the adapter.
        mContext = context;
        mTabId = tabId;
        mType = type;
        getData();
    }

    public GridSnapResView(Context context, int type, String tabId, SnapResContent snapResContent) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.grid_snap_res_view, this);
        initView();
        mContext = context;
        mTabId = tabId;
        mType = type;
        // Supplied content skips the network; null content falls back to fetching.
        if(snapResContent == null) {
            getData();
        } else {
            setData(snapResContent);
        }
    }

    public GridSnapResView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.grid_snap_res_view, this);
        initView();
    }

    public GridSnapResView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.grid_snap_res_view, this);
        initView();
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.gv_snap_res_view);
        mStatusView = (LoadStatusView) findViewById(R.id.load_status_view);
        // The adapter is created once per view, so later setData calls replace its list, not the
        // adapter itself.
        mAdapter = new GvSnapResAdapter(getContext(), this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, "snap_edit");
    }

    public void setStatusLoading() {
        // The grid is cleared even when the status view is hidden, so a retry never shows stale
        // items; the loading state is shown only if the status view is visible.
        if(mAdapter != null) {
            mAdapter.clean();
        }
        if(mStatusView.getVisibility() == View.VISIBLE) {
            mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, "snap_edit");
        }
    }

    /**
     * 初始化
     *
     * @param refer                详情页的refer
     * @param onItemClickListener 条目点击监听
     * @param loadErrorListener   错误重试
     */
    public void initGridSnapResView(String refer, onResItemClickListener onItemClickListener, LoadStatusView.OnLoadErrorListener loadErrorListener) {
        this.mRefer = refer;
        this.mLoadErrorListener = loadErrorListener;
        this.mOnItemClickListener = onItemClickListener;
        // Without a retry listener the status view is hidden altogether, which also keeps
        // setStatusLoading from changing it.
        if (mLoadErrorListener != null) {
            mStatusView.setVisibility(VISIBLE);
            mStatusView.setLoadErrorListener(mLoadErrorListener);
        } else {
            mStatusView.setVisibility(GONE);
        }

        if (mOnItemClickListener != null) {
            this.mOnItemClickListener = onItemClickListener;
        }
    }

    public void setData(SnapResContent snapResContent) {
        // Both failure callbacks pass null here, so a failed request and an empty response end the
        // same way: network error when there is no connection, empty otherwise.
        if (snapResContent == null || CommonUtil.isEmpty(snapResContent.dataList)) {
            if (!NetworkUtil.isConnected(getContext())) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, "snap_edit");
            } else {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, "snap_edit");
            }
            return;
        }

        mAdapter.setList(snapResContent.dataList);
        mAdapter.notifyDataSetChanged();
        mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, "snap_edit");
    }

    private void getData() {
        new GetSnapResTask().start(SnapResContent.class);
    }

    private class GetSnapResTask extends GsonRequestWrapper<SnapResContent> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GridSnapResView.this.setStatusLoading();
        }

        @Override
        protected String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            params.append("tabId", mTabId);
            String url = "";
            // mType selects the endpoint: 0 and 1 each have their own, and every other value uses
            // the AR one. All three get the same tabId parameter.
            if (mType == 0) {
                url = WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().GET_SNAP_TEXT_REST);
            } else if (mType == 1) {
                url = WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().GET_SNAP_IMAGE_RES);
            } else {
                url = WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().GET_SNAP_AR_RES);
            }
            return url;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            GridSnapResView.this.setData(null);
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            GridSnapResView.this.setData(null);
        }

        @Override
        protected void onSuccess(SnapResContent serverResp) {
            // A null body leaves the view unchanged, so the status stays at loading.
            if (serverResp == null)
                return;

            GridSnapResView.this.setData(serverResp);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter == null || CommonUtil.isEmpty(mAdapter.getList()) || mAdapter.getList().get(position) == null) {
            return;
        }
        SnapResContent.SnapRes snapRes = mAdapter.getList().get(position);
        // The selection is recorded and the grid redrawn only when a listener is attached; without
        // one, a click changes nothing.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(snapRes, position);
            mSelectPost = position;
            mAdapter.notifyDataSetChanged();
        }
    }
}
