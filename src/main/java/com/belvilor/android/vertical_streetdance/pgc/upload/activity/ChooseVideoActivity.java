/*
 * Lists the videos found on the device, grouped as a list of lists, so the user can pick one.
 * LocalVideoProvider reads them on a worker thread, and the result is posted to the main looper,
 * which fills a ChooseVideoAdapter and sets the load status view. The int extra "type" picks the
 * title and is passed to both the provider and the adapter. Each error or empty retry from the
 * status view runs the whole load again.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.pgc.upload.adapter.ChooseVideoAdapter;
import com.belvilor.android.vertical_streetdance.pgc.upload.choosevideo.LocalVideoProvider;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;

import java.util.List;

public class ChooseVideoActivity extends BaseActivity implements LoadStatusView.OnLoadErrorListener {

    /**
     * Key name for the type extra; invoke and initView use the literal "type", which is the same
     * string.
     */
    public static final String TYPE = "type";
    /**
     * Type values: CREATE_SNAP shows the choose_video title, and every other value shows
     * upload_video.
     */
    public static final int LIVE_TYPE = 0;
    public static final int UPLOAD_TYPE = 1;
    public static final int CREATE_SNAP = 2;

    private Context context;
    private int type;
    private List<List<UploadingVideo>> localVideos;
    private ListView listView;
    private ChooseVideoAdapter chooseVideoAdapter;
    private LoadStatusView mLoadStatusView;

    /**
     * Started for a result, so the caller's onActivityResult receives the requestCode given here.
     */
    public static void invoke(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, ChooseVideoActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getRefer() {
        return "upload";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_video_activity);
        initView();
    }

    private void initView() {
        this.context = this;
        // When the extra is absent, the type falls back to UPLOAD_TYPE.
        type = getIntent().getIntExtra("type", UPLOAD_TYPE);
        mTitleBar.setActionVisible(false);
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        if (type == CREATE_SNAP) {
            mTitleBar.mTitleContent.setText(R.string.choose_video);
        } else {
            mTitleBar.mTitleContent.setText(R.string.upload_video);
        }
        listView = (ListView) findViewById(R.id.local_video_views);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mLoadStatusView.setLoadErrorListener(this);
        // The loading status is shown before the worker starts; the posted runnable in setData
        // replaces it.
        showLoading();
        setData();
    }


    private void setData() {
        // Each call, retries included, starts its own thread and posts its own UI update.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LocalVideoProvider localVideoProvider = new LocalVideoProvider(context, type);
                // The field is assigned before the post, so the main-thread runnable reads this
                // load's result.
                localVideos = localVideoProvider.getLocalVideos();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (localVideos != null && localVideos.size() >= 0) {
                            // A new adapter is built on every load, so a retry replaces the list
                            // instead of appending to it.
                            chooseVideoAdapter = new ChooseVideoAdapter(context, type);
                            chooseVideoAdapter.addAll(localVideos);
                            listView.setAdapter(chooseVideoAdapter);
                        }
                        // The completion status is set first and replaced by the empty status when
                        // the list is null or empty, so the error listener can retry.
                        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
                        if (CommonUtil.isEmpty(localVideos)) {
                            mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Retry from the error status by reloading from scratch.
     */
    @Override
    public void onError() {
        setData();
    }

    @Override
    public void onEmptyError() {
        setData();
    }

    public void showLoading() {
        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
    }

}
