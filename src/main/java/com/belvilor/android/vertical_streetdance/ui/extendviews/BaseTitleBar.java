/*
 * Builds a reusable title bar from one inflated layout and gives callers its child views as public
 * fields, so screens configure the bar through those views or through the mode setters here. A
 * blank view at the top is sized to the status bar height, which is read from preferences or
 * looked up once and cached. The center area switches between a plain title, a recommended-search
 * keyword or edit box, and a PageSlidingIndicator inflated on first request. Each mode hides the
 * title and the center content it replaces. The logo button finishes the hosting activity.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

public class BaseTitleBar extends LinearLayout implements View.OnClickListener {
	public View mTitleBarView;
	public ImageButton mImageLogo;
	public CircleImageView mLeftAvatarImgView;
	public TextView mTitleContent;
	public TextView mLittleTitleContentTv;
	public View mNaviView;
	public ImageButton mImageSearch;
	public ImageButton mImageAction;
	public ImageButton mImageAction2;
	/**
	 * Created only on the first call to getPageIndicator or getPageIndicatorMatch and null until
	 * then, which the search setters check for.
	 */
	private PageSlidingIndicator mPageIndicator;
	private View blankView;
	private RelativeLayout mCenterContentRlayout;
	//推荐搜索关键词
	public TextView mSearchContentTv;
	public LinearLayout mSearchContentLayout;
	public EditText mSearchEditEt;
	
	
	public CircleImageView mCircleImageView;//编辑按钮
	public ImageView mSmallSearchIv;//小的搜索图标
	public ImageView mShareImageView;//分享的图片
	public TextView mAction;
	public TextView mAction3;
	public TextView mActionAttention;
	
	public TextView mMsgCountTv;
	public BaseTitleBar(Context context) {
		super(context);
		init();
	}
	public BaseTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_base_title_bar, this);
		blankView = findViewById(R.id.blankview);
		LinearLayout.LayoutParams blankParams = (LayoutParams) blankView.getLayoutParams();
		// Sizes the spacer to the status bar by changing the existing params object in place.
		blankParams.height = getStatusBarHeight();

		mTitleBarView = findViewById(R.id.ralyout_title_bar);
		mImageLogo = (ImageButton) findViewById(R.id.img_logo);
		mLeftAvatarImgView=(CircleImageView) findViewById(R.id.cir_user_avatar);
		mTitleContent = (TextView) findViewById(R.id.tv_title_content);
		mLittleTitleContentTv = (TextView) findViewById(R.id.tv_little_title_content);
		mNaviView = findViewById(R.id.v_navi_area);
		mImageSearch = (ImageButton) findViewById(R.id.img_search);
		mImageAction = (ImageButton) findViewById(R.id.img_action);
		mImageAction2 = (ImageButton) findViewById(R.id.img_action2);
		mCircleImageView = (CircleImageView)findViewById(R.id.iv_circle_image);
		mSmallSearchIv = (ImageView)findViewById(R.id.iv_small_search);
		mShareImageView = (ImageView)findViewById(R.id.iv_share_img); 
		
		mAction = (TextView) findViewById(R.id.btn_action);
		mAction3 = (TextView) findViewById(R.id.btn_action3);
		mActionAttention = (TextView) findViewById(R.id.btn_action_attention);
		mCenterContentRlayout = (RelativeLayout) findViewById(R.id.rl_center_content);
		mSearchContentTv = (TextView) findViewById(R.id.tv_recom_search);
		mSearchContentLayout = (LinearLayout) findViewById(R.id.ll_recom_search);
		mSearchEditEt = (EditText) findViewById(R.id.et_recom_search);
		mMsgCountTv = (TextView) findViewById(R.id.tv_title_msg_count);
		// Only the logo gets a click handler here; the other buttons are left for callers to wire.
		mImageLogo.setOnClickListener(this);
		
	}

	public void setBlankViewVisible(boolean flag) {
		if (flag) blankView.setVisibility(View.VISIBLE);
		else blankView.setVisibility(View.GONE);
	}

	public int getStatusBarHeight() {
		int height = 0;
		// A height cached in common preferences by an earlier successful lookup is returned
		// directly.
		height = PrefsUtil.getCommonIntPrefs("status_bar_height", 0);
		if(height <= 0) {
			// 22 dp is what gets returned if the lookup below throws.
			height = ScreenUtil.dip2px(getContext(), 22);
			try {
				// Reads the status_bar_height dimension id from the platform's internal R$dimen
				// class by reflection and resolves it to pixels.
				Class<?> clazz = Class.forName("com.android.internal.R$dimen");
				Object object = clazz.newInstance();
				int resId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
				height = getResources().getDimensionPixelSize(resId);

				// Only a successful lookup is cached, so after a failure the lookup runs again on
				// the next call.
				PrefsUtil.saveCommonIntPrefs("status_bar_height", height);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return height;
	}

	public void setBlankViewDrawable(int res) {
		blankView.setBackgroundResource(res);
	}
	
	public void setCircleImageView(String url){
		// The image is made visible even when url is empty, and then keeps whatever it showed
		// before.
		mCircleImageView.setVisibility(VISIBLE);
		if (StringUtil.isNotNull(url)) {
			ImageLoaderUtil.loadImage(url, mCircleImageView);
		}
	}

	public void setTitleBgResource(int res) {
		mTitleBarView.setBackgroundResource(res);
	}

	@Override
	public void onClick(View v) {
		// Finishes the activity only when the context is an Activity; otherwise the tap does
		// nothing.
		if (v == mImageLogo && getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}

	public void setNaviViewHide(){
		mNaviView.setVisibility(View.GONE);
	}
	
	public void setActionVisible(boolean visible){
		if (visible) {
			mAction.setVisibility(View.VISIBLE);
		}else {
			mAction.setVisibility(View.GONE);
		}
	}
	
	public void showOffLineView(){
		mImageLogo.setImageResource(R.drawable.ic_off_line);
	}
	public void showLeftSearchView(){
		mImageLogo.setImageResource(R.drawable.ic_search_white);
		mImageSearch.setVisibility(View.GONE);
	}
	
	//设置关键词
	public void setRecomSearchText(String text){
		// Switches the center to keyword mode, hiding the title and any indicator already created.
		mSearchContentTv.setText(text);
		mSearchContentLayout.setVisibility(View.VISIBLE);
		mTitleContent.setVisibility(View.GONE);
		if(mPageIndicator != null){
			mPageIndicator.setVisibility(View.GONE);
		}
	}
	//设置搜索框
	public void setEditSearchView(){
		// Edit mode hides the keyword text but shows the same container with the edit field.
		mSearchContentTv.setVisibility(View.GONE);
		mSearchContentLayout.setVisibility(View.VISIBLE);
		mTitleContent.setVisibility(View.GONE);
		if(mPageIndicator != null){
			mPageIndicator.setVisibility(View.GONE);
		}
		mSearchEditEt.setVisibility(View.VISIBLE);
	}
	
	//设置title的布局
	public void setContentLayoutCenter() {
		// Replaces the center layout's params outright, so any earlier size or rules are dropped.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mCenterContentRlayout.setLayoutParams(rp);
	}

	public PageSlidingIndicator getPageIndicator() {
		// Both indicator getters share this field, so whichever runs first decides the layout;
		// later calls to either one return that same instance.
		if (mPageIndicator == null) {
			// Inflates into the center layout and looks up the indicator inside it.
			mPageIndicator = (PageSlidingIndicator) LayoutInflater.from(getContext()).inflate(R.layout.include_page_sliding_indicator, mCenterContentRlayout).findViewById(R.id.page_indicator);
			RelativeLayout.LayoutParams   lp = (RelativeLayout.LayoutParams) mPageIndicator.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mPageIndicator.setTextSizeId(R.dimen.text_size_mid);
			mTitleContent.setVisibility(View.GONE);
			mSearchContentLayout.setVisibility(View.GONE);
		}
		return mPageIndicator;
	}

	public PageSlidingIndicator getPageIndicatorMatch() {
		if (mPageIndicator == null) {
			mPageIndicator = (PageSlidingIndicator) LayoutInflater.from(getContext()).inflate(R.layout.include_page_sliding_indicator_match, mCenterContentRlayout).findViewById(R.id.page_indicator);
			RelativeLayout.LayoutParams   lp = (RelativeLayout.LayoutParams) mPageIndicator.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mPageIndicator.setTextSizeId(R.dimen.text_size_mid);
			// Unlike getPageIndicator, this variant also passes false to setShouldExpand.
			mPageIndicator.setShouldExpand(false);
			mTitleContent.setVisibility(View.GONE);
			mSearchContentLayout.setVisibility(View.GONE);
		}
		return mPageIndicator;
	}
}
