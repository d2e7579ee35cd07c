/*
 * Lists the user's feedback sessions in a ListView, fetched from the message polling endpoint with
 * app and device details as query parameters. onCreateView builds the list and a LoadStatusView
 * and starts the first fetch. The status view shows loading, error or completion, and its retry
 * callback fetches again. Tapping a row opens that session in FeedbackSessionActivity. The host
 * must be a FeedbackCenterActivity, and the rseq argument is sent with the page-start analytics
 * event.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.FbMessageSessionContent;
import com.belvilor.android.vertical_streetdance.ui.FeedbackCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.FeedbackSessionActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.FbSessionAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;

/***
 * 我的提问
 */
public class FeedbackMyPointFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener{
   
	private ListView mListView;
    private LoadStatusView mLoadStatusView;
    private FbSessionAdapter mAdapter;
    private FeedbackCenterActivity mContext;
    public  long mRseq;
    
    public static FeedbackMyPointFragment getInstance(long rseq)  
    {  
    	FeedbackMyPointFragment fragment = new FeedbackMyPointFragment();
	  	Bundle bundle = new Bundle(1);
	  	bundle.putLong("rseq", rseq);
	  	fragment.setArguments(bundle);
	  	return fragment;
    }
    
    /**
     * Because of this cast, attaching to any other activity fails with ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	mContext = (FeedbackCenterActivity)activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// getArguments must be non-null here, so instances are expected to come from getInstance.
    	mRseq = getArguments().getLong("rseq");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.layer_fb_my_point, null);
		mListView = (ListView) parentView.findViewById(R.id.lv_fb_reply_list);
        mLoadStatusView = (LoadStatusView) parentView.findViewById(R.id.lsv_load_fb_center);
        
        mAdapter = new FbSessionAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
        
        syncSessionList();
		return parentView;
	}
    
    @Override
	public void onFragmentResume() {
    	Analytics.getInstance().onPageStart("refer:pfpoint", "rseq:" + mRseq);
		
	}
    
    private void showLoading() {
    	// The loading, done and error statuses used here are always tagged "pfpoint".
    	mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, "pfpoint");
    }

    private void finishLoading() {
    	mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, "pfpoint");
    }

	/**
	 * A retry from the status view's error state repeats the fetch.
	 */
	@Override
	public void onError() {
		syncSessionList();
	}

	@Override
	public void onEmptyError() {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Adapter positions do not count list headers, so the header count is subtracted, e.g.
		// with one header a tap at position 3 opens the session at index 2.
		FeedbackSessionActivity.invoke(mContext, (FbMessageSession) mAdapter.getList().get(pos - mListView.getHeaderViewsCount()));
	}
	
	public void syncSessionList() {
		// Does nothing until onCreateView has created the status view.
		if (mLoadStatusView != null) {
			new GsonRequestWrapper<FbMessageSessionContent>() {

				@Override
				protected void onPreExecute() {
					showLoading();
				}

				@Override
				protected String generalUrl() {
					ParamBuilder pb = new ParamBuilder();
					pb.append("platform", Config.PLATFORM);
					pb.append("appName", Config.PACKAGE_ID);
					pb.append("version", Application.getInstance().getVersionName());
					pb.append("mobileInfo", Build.BRAND + "_" + Build.MODEL);
					pb.append("sysInfo", Build.VERSION.RELEASE);
					pb.append("net", NetworkUtil.getNetMode());
					
					// The parameter list is turned into a GET URL for POLLING_MSG by
					// WaquAPI.parseGetUrl.
					return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().POLLING_MSG);
				}

				@Override
				protected void onError(int code, VolleyError error) {
					finishLoading();
					// The error status appears only when nothing is shown yet, so a failed refresh
					// keeps the earlier list visible.
					if (mAdapter.getCount() == 0)
						mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, "pfpoint");
				}

				@Override
				protected void onSuccess(FbMessageSessionContent content) {
					finishLoading();
					// A null or empty result leaves the current list untouched; otherwise the list
					// is replaced and scrolled to the last session, e.g. index 9 of 10.
					if (content != null && !CommonUtil.isEmpty(content.datas)) {
						mAdapter.setList(content.datas);
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(content.datas.size() - 1);
					}
				}

				@Override
				protected void onAuthFailure(int code) {
					
				}
			}.start(FbMessageSessionContent.class);
		}
    }

}
