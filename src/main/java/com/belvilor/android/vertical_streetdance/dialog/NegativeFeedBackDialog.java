/*
 * Shows a full-screen dialog whose inner panel lists negative-feedback tips for one feed item and
 * places that panel just below or above the view that was tapped. setDialogData fills the tip list
 * and a label-to-reason map. It must run before showDialog, which reads that map while working out
 * the panel's vertical offset. Tapping a tip posts the matching reason through NegativeFeedTask,
 * closes the dialog and calls the OnFeedBackTipClick listener. Tapping the watch-later text starts
 * AddLaterSeeTask and closes, and tapping outside the panel only closes.
 */
package com.belvilor.android.vertical_streetdance.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.task.AddLaterSeeTask;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NegativeFeedBackDialog extends Dialog implements View.OnClickListener {

    /**
     * Both constructors cast the context to Activity, so any other Context throws
     * ClassCastException; the Activity's finishing state gates both showing and dismissing.
     */
    private Activity mActivity;
    private RelativeLayout mRootRlayout;
    private LinearLayout mContainerLayout;
    private TextView mScanVideoLaterTv;
    private GridView mGridView;
    /**
     * Maps each shown label to the reason code sent to the server; it is rebuilt on every
     * setDialogData call.
     */
    private ArrayMap<String,String> keyMap;
    private NegativeTipAdapter mAdapter;
    private String mReferCid;
    private String mRefer;
    private OnFeedBackTipClick listener;
    private String feedId;
    private String ct;
    private boolean isNeedShowUp;

    public NegativeFeedBackDialog(Context context, String refer) {
        super(context, R.style.negative_dialog_style);
        mActivity = (Activity) context;
        mRefer = refer;
        init();
    }

    public NegativeFeedBackDialog(Context context, int theme) {
        super(context, R.style.negative_dialog_style);
        mActivity = (Activity) context;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The window width matches the parent and its height is the full screen height, so the root
     * layout covers the screen and a tap anywhere outside the panel reaches onClick as a root
     * click.
     */
    private void init() {
        setContentView(R.layout.layer_negative_feedback_view);
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = ScreenUtil.getScreenHeight(mActivity);
        win.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        mRootRlayout = (RelativeLayout) findViewById(R.id.rl_root_view);
        mContainerLayout = (LinearLayout) findViewById(R.id.ll_container);
        mScanVideoLaterTv = (TextView) findViewById(R.id.tv_scan_video_later);
        mGridView= (GridView) findViewById(R.id.gv_negative_query);
        mAdapter = new NegativeTipAdapter(mActivity);
        mGridView.setAdapter(mAdapter);
        mRootRlayout.setOnClickListener(this);
        mScanVideoLaterTv.setOnClickListener(this);
    }

    public void showDialog(View clickView) {
        if(mActivity != null && !mActivity.isFinishing()) {
            int[] windowPos =  calculatePopWindowPos(clickView,mContainerLayout);
            // Fallback when the offset is zero or negative: with a 1920 px screen and a panel
            // layout height of 400, the offset becomes 960 - 200 = 760, roughly centering the
            // panel.
            if (windowPos[1] <= 0){
                windowPos[1] = ScreenUtil.getScreenHeight(mActivity) / 2 - mContainerLayout.getLayoutParams().height / 2;
            }
            // Only the top margin of the panel's existing layout params changes, and it is written
            // before show() so it applies when the dialog is laid out.
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mContainerLayout.getLayoutParams();
            layoutParams.setMargins(0,windowPos[1],0,0);
            show();
        }
    }

    public void setDialogData(Topic topic, String ct, String id, String refer) {
        this.ct = ct;
        this.feedId = id;
        this.mReferCid = refer;
        List<String> negativeTips = new ArrayList<String>();
        keyMap = new ArrayMap<String, String>();
        // A topic with a non-empty name goes first in the list, keyed to its cid. If its name
        // equals one of the fixed labels, the map keeps one entry while the list shows that label
        // twice.
        if(topic != null && !StringUtil.isNull(topic.name)) {
            keyMap.put(topic.name, topic.cid);
            negativeTips.add(topic.name);
        }
        // The four fixed labels always follow, each mapped to its own reason code, so the map
        // holds 4 entries without a topic and usually 5 with one.
        keyMap.put("标题党", "title");
        keyMap.put("内容差", "badTip");
        keyMap.put("旧闻", "old");
        keyMap.put("不感兴趣", "dislike");
        negativeTips.add("标题党");
        negativeTips.add("内容差");
        negativeTips.add("旧闻");
        negativeTips.add("不感兴趣");
        mAdapter.setList(negativeTips);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Measures the panel unconstrained and compares its height with the room left under the anchor
     * minus a 60 dp margin. For example, at density 3 a 1920 px screen, anchor top 1500 and anchor
     * height 100 leave 1920 - 1500 - 100 - 180 = 140, less than a 400 px panel, so it opens
     * upward.
     */
    private int[] calculatePopWindowPos(View anchorView, View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        final int screenHeight = ScreenUtil.getScreenHeight(mActivity);
        final int screenWidth = ScreenUtil.getScreenWidth(mActivity);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight - ScreenUtil.dip2px(mActivity,60)) < windowHeight;
        if (isNeedShowUp) {
            windowPos[0] = screenWidth - windowWidth;
            // Opening upward subtracts the panel height plus 90 dp when a topic tip is present,
            // else plus 55 dp; with the numbers above that gives 1500 - 400 - 270 = 830 or 1500 -
            // 400 - 165 = 935.
            if (keyMap.size() > 4) {//含话题时多于4个tip
                windowPos[1] = anchorLoc[1] - windowHeight - ScreenUtil.dip2px(mActivity, 90);
            } else {
                windowPos[1] = anchorLoc[1] - windowHeight - ScreenUtil.dip2px(mActivity, 55);
            }
        } else {
            windowPos[0] = screenWidth - windowWidth;
            // Opening downward, the panel starts 20 dp above the anchor's bottom edge.
            windowPos[1] = anchorLoc[1] + anchorHeight - ScreenUtil.dip2px(mActivity,20);
        }
        LogUtil.d("-----location x = " + windowPos[0] + ", y = " + windowPos[1]);
        return windowPos;
    }

    /**
     * Skips dismiss once the Activity is finishing, the same guard showDialog applies before
     * show().
     */
    private void dismissDialog() {
        if(mActivity != null && !mActivity.isFinishing()) {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        if(view == mRootRlayout) {
            dismissDialog();
        } else if(view == mScanVideoLaterTv) {
            // The watch-later task uses the refer passed to the constructor, not the cid stored by
            // setDialogData.
            new AddLaterSeeTask(mActivity,feedId,mRefer).start();
            dismissDialog();
        }
    }

    private class NegativeTipAdapter extends AbsListAdapter<String> {

        public NegativeTipAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder. The click listener is replaced on every bind
            // so it captures the tip at the current position.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.list_item_negative_tip, null);
                holder = new ViewHolder();
                holder.mNegativeTipTv = (TextView) view.findViewById(R.id.tv_negative_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final String tip = getList().get(i);
            holder.mNegativeTipTv.setText(tip);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A report is posted only when the label maps to a non-empty code, so a topic
                    // with an empty cid sends nothing. The dialog closes and the listener runs
                    // whether or not a report was sent.
                    if (keyMap != null && StringUtil.isNotNull(keyMap.get(tip))) {
                        new NegativeFeedTask(keyMap.get(tip)).start(Request.Method.POST);//上报负反馈
                    }
                    dismissDialog();
                    if (listener != null) {//回调关闭该反馈view
                        listener.onFeedBackTipClick();
                    }
                }
            });
            return view;
        }

        class ViewHolder {
            TextView mNegativeTipTv;
        }
    }

    /**
     * Posts one negative-feedback reason. ct, feedId and mReferCid are read from the dialog when
     * the params are built, and null or blank values go out as empty strings.
     */
    private class NegativeFeedTask extends StringRequestWrapper {

        private String reason;

        public NegativeFeedTask(String reason) {
            this.reason = reason;
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().NEGATIVE_FEEDBACK_URL;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> pb = PostParams.getPostParams();
            pb.put("ct", StringUtil.isNull(ct) ? "" : ct);
            pb.put("id", StringUtil.isNull(feedId) ? "" : feedId);
            pb.put("reason", StringUtil.isNull(reason) ? "" : reason);
            pb.put("refer", StringUtil.isNull(mReferCid) ? "" : mReferCid);
            return pb;
        }

        @Override
        protected void onSuccess(String data) {
            // A successful response is only logged and changes no state.
            LogUtil.d("------response = " + data);
        }

        @Override
        protected void onError(int code, VolleyError error) {

        }

        @Override
        protected void onAuthFailure(int code) {

        }
    }

    /**
     * The callback runs after a tip tap has dismissed the dialog, so the caller can hide the item.
     */
    public void setOnFeedBackTipClick(OnFeedBackTipClick onFeedBackTipClick) {
        this.listener = onFeedBackTipClick;
    }

    public interface OnFeedBackTipClick {
        void onFeedBackTipClick();
    }
}
