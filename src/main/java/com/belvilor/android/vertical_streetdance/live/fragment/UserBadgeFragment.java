/*
 * Shows the user's badges: a row of worn badges padded to three slots, and a grid of every badge,
 * both filled from one badge request. The automatic load runs in onCreateView when the page is
 * already visible, or in setUserVisibleHint when it becomes visible after its view exists, and the
 * flag isSetVisibleHintLoaded stops setUserVisibleHint from loading again. Retry callbacks from
 * LoadStatusView reload at any time. Tapping a worn badge takes it off and tapping an unworn grid
 * badge puts it on, both through changeBadge, whose response refreshes both lists through
 * updateUserBadge. A long press opens a tooltip with the name, expiry and remark.
 */
package com.belvilor.android.vertical_streetdance.live.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.adapter.UserGridBadgeAdapter;
import com.belvilor.android.vertical_streetdance.live.adapter.UserListBadgeAdapter;
import com.belvilor.android.vertical_streetdance.live.content.BadgeContent;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LinearListView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.grid.GridViewForScrollView;
import com.belvilor.android.vertical_streetdance.ui.widget.tooltip.Tooltip;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class UserBadgeFragment extends BaseFragment implements LoadStatusView.OnLoadErrorListener{

    private View mRootView;
    private LinearLayout mBadgeLayout;
    private LinearListView mListView;
    private LoadStatusView mStatusView;
    private BaseActivity mActivity;

    private String mSourceRefer;

    private UserListBadgeAdapter mListBadgeAdapter;
    private UserGridBadgeAdapter mGridBadgeAdapter;

    private Tooltip mTooltip;

    /**
     * The source is stored under "source_refer". onCreate reads it back and onFragmentResume
     * reports it to analytics.
     */
    public static UserBadgeFragment getInstance(String source){
        UserBadgeFragment fragment = new UserBadgeFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("source_refer", source);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, which supplies inflation, refer strings and the refer
        // sequence.
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mSourceRefer stays null, so the analytics page event would carry
        // "source:null".
        if(getArguments() != null){
            mSourceRefer = getArguments().getString("source_refer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused on later onCreateView calls.
        if(mRootView == null){
            initView();
        }
        // The reused root may still be attached to its previous parent, and Android will not add a
        // view that already has one.
        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }
        // This covers a hint set before the view existed, since isVisible() fails then inside
        // setUserVisibleHint. This branch loads each time onCreateView runs while visible,
        // whatever the flag says.
        if(getUserVisibleHint()){
            loadBadge();
            isSetVisibleHintLoaded = true;
        }

        return mRootView;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Page-start event carrying the refer, the source passed to getInstance, and the
        // activity's refer sequence.
        Analytics.getInstance().onPageStart("refer:live_privilege_badge", "source:"+mSourceRefer,"rseq:"+mActivity.getReferSeq());
    }

    private void initView() {
        mRootView = View.inflate(mActivity, R.layout.include_user_badge_view, null);
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);

        mBadgeLayout = (LinearLayout) mRootView.findViewById(R.id.llayout_user_badge);

        mListView = (LinearListView) mRootView.findViewById(R.id.ll_badge);
        mListBadgeAdapter = new UserListBadgeAdapter(mActivity);
        // Each worn-badge cell takes a third of the screen width, which matches the three slots
        // built in setUsingBadgeList.
        mListView.setItemWidth(ScreenUtil.getScreenWidth(mActivity) / 3);

        GridViewForScrollView gridView =  (GridViewForScrollView) mRootView.findViewById(R.id.gv_badge_view);
        mGridBadgeAdapter = new UserGridBadgeAdapter(mActivity);
        gridView.setAdapter(mGridBadgeAdapter);

        mStatusView.setLoadErrorListener(this);

        mListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {

            @Override
            public void onItemClick(View parent, View view, int position) {
                Badge badge = mListBadgeAdapter.getList().get(position);
                // Only entries with a badgeId are sent. Passing true selects the take-off wording
                // and dis=0 in changeBadge.
                if(badge != null && !StringUtil.isNull(badge.badgeId)){
                    changeBadge(true, badge);
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Badge badge = mGridBadgeAdapter.getList().get(position);
                if(badge != null && !StringUtil.isNull(badge.badgeId)) {
                    // A badge already worn gets a toast instead of a request.
                    if(badge.isCurrentOn){
                        CommonUtil.showToast(mActivity, "您已佩戴该徽章", Toast.LENGTH_SHORT);
                    } else {
                        changeBadge(false, badge);
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                Badge badge = mGridBadgeAdapter.getList().get(position);
                showPopup(badge, view);
                // Returning true consumes the long press, so the ordinary click does not also
                // fire.
                return true;
            }
        });

    }

    //显示徽章说明提示
    private void showPopup(Badge badge, View view) {
        // Only one tooltip is kept open at a time.
        if (mTooltip != null){
            mTooltip.dismiss();
            mTooltip = null;
        }

        String describe;
        String tempDescribe = badge.name+"  ";
        // A negative endTime means permanent. Otherwise the formatted expiry date is appended.
        if(badge.endTime<0) {
            describe = tempDescribe + "永久有效";
        }else{
            describe = tempDescribe + DateHelper.formatCreateTime(badge.endTime, "yyyy年MM月dd日") + "到期";
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(describe);
        // Both spans cover only the suffix after the name and two spaces. For a name "Star",
        // tempDescribe has length 6, so gray and the smaller size start at index 6 and run to the
        // end of describe.
        ssb.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_ccc)), tempDescribe.length(), describe.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(mActivity.getResources().getDimensionPixelSize(R.dimen.text_size_11)), tempDescribe.length(), describe.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The remark goes on its own line in the default style.
        ssb.append("\n");
        ssb.append(badge.remark);

        Tooltip.Builder builder = new Tooltip.Builder(view, R.style.badge_popup).setText(ssb);
        mTooltip = builder.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() stays false until the view is shown, so this path covers a page swiped into
        // view after its view exists. The flag makes this path load only once.
        if(!isSetVisibleHintLoaded && isVisibleToUser && isVisible()){
            loadBadge();
            isSetVisibleHintLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onError() {
        // Retry from the error state reloads the whole page.
        loadBadge();
    }

    @Override
    public void onEmptyError() {
        // Retry from the empty state also reloads.
        loadBadge();
    }

    private void loadBadge(){
        new GsonRequestWrapper<BadgeContent>() {

            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                // GET request to the badge endpoint with only the default parameters.
                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_BADGE);
            }

            @Override
            protected void onPreExecute() {
                // Hides the content while loading so old badges are not shown under the spinner.
                mBadgeLayout.setVisibility(View.GONE);
                mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mActivity.getRefer());
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                mBadgeLayout.setVisibility(View.GONE);
                mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, mActivity.getRefer());
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                mBadgeLayout.setVisibility(View.GONE);
                mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, mActivity.getRefer());
            }

            @Override
            protected void onSuccess(BadgeContent response) {
                updateUserBadge(response);
            }

        }.start(BadgeContent.class);
    }

    /**
     * 更新对应的数据
     */
    private void updateUserBadge(BadgeContent response){
        // An empty allBigBadges gives the empty state even when worn badges are present.
        if(response != null && !CommonUtil.isEmpty(response.allBigBadges)){
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, mActivity.getRefer());
            mBadgeLayout.setVisibility(View.VISIBLE);
            //佩戴的徽章
            setUsingBadgeList(response);
            //所有徽章
            setAllBadges(response.allBigBadges);
        }else{
            mBadgeLayout.setVisibility(View.GONE);
            mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, mActivity.getRefer());
        }
    }

    /**
     * 使用中的徽章
     */
    private void setUsingBadgeList(BadgeContent response){
        List<Badge> usingBadgeList = new ArrayList<Badge>();
        int maxBadgeSize = 3;
        Badge emptyBadge;
        // Nothing worn fills the row with three blank Badge objects.
        if(response.chatBigBadge == null && CommonUtil.isEmpty(response.disBigBadges)){
            for (int i = 0; i < maxBadgeSize; i++) {
                emptyBadge = new Badge();
                usingBadgeList.add(emptyBadge);
            }
        }else{
            // The chat badge comes first, then the displayed badges in server order.
            if(response.chatBigBadge != null){
                usingBadgeList.add(response.chatBigBadge);
            }

            if(!CommonUtil.isEmpty(response.disBigBadges)){
                usingBadgeList.addAll(response.disBigBadges);
            }

            // Pads up to three, e.g. a chat badge plus one displayed badge gives 2, so one blank
            // is added. More than three are kept as they are.
            if(usingBadgeList.size() < maxBadgeSize){
                int emptyCount = maxBadgeSize - usingBadgeList.size();
                for (int i = 0; i < emptyCount; i++) {
                    emptyBadge = new Badge();
                    usingBadgeList.add(emptyBadge);
                }
            }
        }

        mListBadgeAdapter.setList(usingBadgeList);
        // The adapter is reattached on every update instead of being notified.
        mListView.setAdapter(mListBadgeAdapter);
    }

    /**
     * 所有徽章
     */
    private void setAllBadges(List<Badge> allBadges){
        mGridBadgeAdapter.setList(allBadges);
        mGridBadgeAdapter.notifyDataSetChanged();
    }

    /**
     * 佩戴/卸下徽章
     */
    private void changeBadge(final boolean discharged, final Badge badge){
        // Skips the request while the activity is finishing, since the progress dialog needs a
        // live window.
        if(!mActivity.isFinishing()) {
            // discharged true means taking the badge off, and it picks the matching dialog text.
            final ProgressDialog dialog = MProgressDialog.dialog(mActivity, discharged ? "正在卸下" + badge.name + "徽章..." : "正在佩戴" + badge.name + "徽章...");
            new GsonRequestWrapper<BadgeContent>() {

                @Override
                protected String generalUrl() {
                    return WaquAPI.getInstance().USER_CHANGE_BADGE;
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> params = PostParams.getPostParams();
                    params.put("badgeId",badge.badgeId);
                    // "0" asks the server to take the badge off and "1" to wear it.
                    params.put("dis",discharged?"0":"1");
                    return params;
                }

                @Override
                protected void onAuthFailure(int errorCode) {
                    // An auth failure only closes the dialog, with no toast.
                    dismiss();
                }

                @Override
                protected void onError(int errorCode, VolleyError error) {
                    dismiss();
                    CommonUtil.showToast(mActivity, discharged ? "卸下" + badge.name + "徽章失败,请重试" : "佩戴" + badge.name + "徽章失败,请重试", Toast.LENGTH_SHORT);
                }

                @Override
                protected void onSuccess(BadgeContent message) {
                    dismiss();
                    // A response with success false shows the server's msg. A null response falls
                    // to updateUserBadge, which shows the empty state.
                    if(message != null && !message.success){
                        CommonUtil.showToast(mActivity, message.msg, Toast.LENGTH_SHORT);
                    } else {
                        updateUserBadge(message);
                        CommonUtil.showToast(mActivity, discharged ? "卸下" + badge.name + "徽章成功!" : "佩戴" + badge.name + "徽章成功!", Toast.LENGTH_SHORT);
                    }
                }

                private void dismiss(){
                    // The dialog is dismissed only while the activity is alive, because the
                    // request may finish after the user leaves.
                    if (mActivity != null && !mActivity.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            }.start(Request.Method.POST, BadgeContent.class);

        }
    }

}
