/*
 * Runs the editing panel of the video editor, where the user adds text, picture or AR stickers and
 * a backing track. A tap on an add button sets mSelectType, and showSelectionView then switches
 * the panels; for text, picture and AR it also starts a GetSnapResTask, whose success builds one
 * GridSnapResView page per tab for the view pager. Picking a grid item creates a StickerView in
 * the activity's sticker layout and registers it with mVideoSelect, and the activity's text field
 * rewrites the selected sticker's text as the user types. initSnapHandle must run before stickers
 * are added or text is edited, because it looks up the activity views those paths use.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.Music;
import com.belvilor.android.vertical_streetdance.content.SnapResContent;
import com.belvilor.android.vertical_streetdance.content.SnapTab;
import com.belvilor.android.vertical_streetdance.live.txy.widget.CustomRelativeLayout;
import com.belvilor.android.vertical_streetdance.snap.SnapHandler;
import com.belvilor.android.vertical_streetdance.snap.ui.ChooseSnapMusicActivity;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapVideoEditActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CustomViewPager;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as listener for grid item clicks, load-status retries, sticker touches and music waveform
 * progress, so all of these callbacks land on this view's shared state.
 */
public class SnapVideoHandleView extends RelativeLayout implements View.OnClickListener, GridSnapResView.onResItemClickListener,
		LoadStatusView.OnLoadErrorListener, StickerView.OnStickerTouchListener, MusicWaveFormView.ChangeProgressListener {
	
	private SnapVideoEditActivity mContext;
	public VideoEditSelectionView mVideoSelect;//视频截取
	
	private RelativeLayout mExpressionRl;//操作区域
	private PageSlidingIndicator mIndicator;
	private CustomViewPager mViewPager;//特效表情包viewpage
	private TabPageIndicatorAdapter mTabAdapter;

	private RelativeLayout mStickerRlView;//贴图区域

	private SnapResContent mResContent;//特效表情包数据缓存
	private List<GridSnapResView> mGridSnapResViews;//特效表情包显示列表

	private EditText mMsgContentET;//文字编辑框
	private RelativeLayout mMsgContentRl;//文字编辑框布局
	private TextView mMsgSendTv;//文字发送按钮
	private LoadStatusView mStatusView;//加载状态
	private LinearLayout mSnapMusicView;//贴音乐布局
	private LinearLayout mCurrentMusicTv;//音乐缺省图
	private TextView mMusicNameTv;//音乐名字
	private RelativeLayout mWaveViewContainer;//音乐截取view
	private ImageView mRemoveMusic;//删除音乐缺省图
	private StickerView mSelStickerView;//当前选中的贴图
	private MusicWaveFormView mMusicWaveFormView;//音乐截取区域
	private TextView mMusicStartTime;//音乐开始时间
	private TextView mMusicEndTime;//音乐结束时间
	private View mVolumeLv;//音量调试view

	/**
	 * Current edit mode: -1 nothing open, 0 text, 1 picture, 2 music, 3 AR; it chooses the request
	 * URL, the sticker type stored on new stickers and whether a "推荐" tab is added.
	 */
	private int mSelectType=-1;

	public SnapVideoHandleView(Context context) {
		super(context);
		init(context);
	}

	public SnapVideoHandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SnapVideoHandleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SnapVideoHandleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context){
		// The hosting context must be a SnapVideoEditActivity, otherwise this cast throws.
		mContext=(SnapVideoEditActivity)context;
		LayoutInflater.from(getContext()).inflate(R.layout.include_snap_video_handle, this);
		mVideoSelect=(VideoEditSelectionView)findViewById(R.id.vsv_snap);
		// Runs with mSelectType still -1 and before the other views are looked up, so only the
		// default branch runs, and that branch null-checks each view it touches.
		showSelectionView(false);

		mExpressionRl=(RelativeLayout)findViewById(R.id.rl_expression);
		mViewPager=(CustomViewPager)findViewById(R.id.v_view_pager);
		mIndicator=(PageSlidingIndicator)findViewById(R.id.page_indicator);
		mCurrentMusicTv=(LinearLayout)findViewById(R.id.tv_current_music);
		mWaveViewContainer=(RelativeLayout)findViewById(R.id.lv_wave_view_container);
		mSnapMusicView=(LinearLayout)findViewById(R.id.snap_music_view);
		mMusicNameTv=(TextView)findViewById(R.id.tv_music_name);
		mMusicStartTime=(TextView)findViewById(R.id.tv_music_start_time);
		mMusicEndTime=(TextView)findViewById(R.id.tv_music_end_time);
		mRemoveMusic=(ImageView)findViewById(R.id.iv_remove_music);
		mStatusView=(LoadStatusView)findViewById(R.id.load_status_view);
		mVolumeLv=findViewById(R.id.lv_snap_volume);

		findViewById(R.id.rl_add_text).setOnClickListener(this);
		findViewById(R.id.rl_add_picture).setOnClickListener(this);
		findViewById(R.id.rl_add_music).setOnClickListener(this);
		findViewById(R.id.rl_add_ar).setOnClickListener(this);
		findViewById(R.id.lv_more_music).setOnClickListener(this);
		findViewById(R.id.tv_snap_handle_cancel).setOnClickListener(this);
		findViewById(R.id.tv_snap_handle_ok).setOnClickListener(this);
		findViewById(R.id.iv_remove_music).setOnClickListener(this);//音乐删除

		// The activity itself handles the fixed 30 second switch and the seek bar drags of the
		// selection view.
		mVideoSelect.setOnSwich30sListener(mContext);//固定30秒
		mVideoSelect.setOnSeekBarChangeListener(mContext);//拖动view
		mStatusView.setLoadErrorListener(this);
	}

	/**
	 * 设置特效表情包viewpager
	 */
	private void initViewPager(){
		initSnapResView();
		mIndicator.setTextSizeId(R.dimen.text_size_15);

		if(mTabAdapter==null){
			mTabAdapter = new TabPageIndicatorAdapter();
			mViewPager.setAdapter(mTabAdapter);
			mTabAdapter.finishUpdate(mViewPager);
			mIndicator.setViewPager(mViewPager);
		}
		mIndicator.notifyDataSetChanged();
		mTabAdapter.notifyDataSetChanged();
		mIndicator.setCurrentItem(0);
	}

	public void setVolumViewVisible(int visible){
		mVolumeLv.setVisibility(visible);
	}

	private class TabPageIndicatorAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Assumes initSnapResView has filled mGridSnapResViews. If the response had neither
			// tabs nor dataList the list may still be null here, which counts as no pages.
			return mGridSnapResViews==null?0:mGridSnapResViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself is the key object, which isViewFromObject then matches by
			// identity.
			container.addView(mGridSnapResViews.get(position));
			return mGridSnapResViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Falls back to an empty title when the tab list is empty or the tab entry is null.
			return CommonUtil.isEmpty(mResContent.tabs)
					||mResContent.tabs.size()<position
					||mResContent.tabs.get(position)==null?""
					:mResContent.tabs.get(position).name;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				// The page list may have been cleared and rebuilt before the pager destroys old
				// pages, so the index is checked and any failure is only logged.
				if(!CommonUtil.isEmpty(mGridSnapResViews)&&mGridSnapResViews.size()>position){
					container.removeView(mGridSnapResViews.get(position));
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * 设置特效表情包view
	 */
	private void initSnapResView(){
		mIndicator.setVisibility(View.VISIBLE);
		if(mResContent!=null){
			// Every mode except text gets a "推荐" tab with an empty id inserted at index 0;
			// mResContent is replaced by each new response, so this insertion targets the fresh
			// data.
			if(mSelectType!=0){//贴图添加"推荐"
				SnapTab tab=new SnapTab();
				tab.tabId="";
				tab.name="推荐";
				mResContent.getSnapTabs().add(0,tab);
			}
			if(!CommonUtil.isEmpty(mResContent.tabs)) {
				// The list is created only when null or empty and then cleared, so an existing
				// list object is reused across loads.
				if(CommonUtil.isEmpty(mGridSnapResViews)){
					mGridSnapResViews =new ArrayList<GridSnapResView>();
				}
				mGridSnapResViews.clear();
				for(int i = 0; i< mResContent.tabs.size(); i++){
					GridSnapResView snapResView;
					// The recommended tab receives the whole response so it can show dataList
					// directly; other tabs get only their tab id.
					if(mResContent.tabs.get(i).name.equals("推荐")&&!CommonUtil.isEmpty(mResContent.dataList)){
						snapResView=new GridSnapResView(mContext,mSelectType,mResContent.tabs.get(i).tabId,mResContent);
					}else{
						snapResView=new GridSnapResView(mContext,mSelectType,mResContent.tabs.get(i).tabId);
					}
					snapResView.initGridSnapResView("snap_edit",this,this);
					mGridSnapResViews.add(snapResView);
				}
			}else if(!CommonUtil.isEmpty(mResContent.dataList)){
				if(CommonUtil.isEmpty(mGridSnapResViews)){
					mGridSnapResViews =new ArrayList<GridSnapResView>();
				}
				mGridSnapResViews.clear();
				GridSnapResView snapResView=new GridSnapResView(mContext,mSelectType,"");
				snapResView.initGridSnapResView("snap_edit",this,this);
				mGridSnapResViews.add(snapResView);
				mIndicator.setVisibility(View.GONE);
			}
		}
	}

	/**设置当前选中的贴图*/
	public void setSelSticker(StickerView selSticker){
		mSelStickerView=selSticker;
	}

	/**获取所有贴图*/
	public List<StickerView> getCaptionStickers(){
		return mVideoSelect.getStickers();
	}

	/**判断是否编辑文字状态等*/
	public boolean isEditViewShow(){
		// If the edit panel is open, closes it the same way as the cancel button and returns true;
		// returns false when nothing was open.
		if(mExpressionRl!=null&&mExpressionRl.getVisibility()==View.VISIBLE){
			setVolumViewVisible(View.GONE);
			mExpressionRl.setVisibility(View.GONE);
			mSelectType=-1;
			showSelectionView(false);
			showActionBtn(true);
			// A sticker still showing its drag controller was not confirmed, so it is removed.
			if(mSelStickerView!=null&&mSelStickerView.isShowDrawController())
				onDelete(mSelStickerView);
			return true;
		}
		return false;
	}

	public void setShowVolumView(Music music){
		// The volume control is shown only for music that has a non-empty url.
		if(music!=null&&StringUtil.isNotNull(music.url)){
			mVolumeLv.setVisibility(View.VISIBLE);
		} else {
			mVolumeLv.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes the activity's sticker layout to the given width and height and wires the text-editing
	 * views; both the sticker and text paths use views found here.
	 */
	public void initSnapHandle(int width,int height){
		mStickerRlView=(RelativeLayout)mContext.findViewById(R.id.stickerview_layout);
		mStickerRlView.getLayoutParams().width=width;
		mStickerRlView.getLayoutParams().height=height;

		mMsgSendTv=(TextView)mContext.findViewById(R.id.tv_send_msg);
		mMsgContentET=(EditText)mContext.findViewById(R.id.et_snap_text);
		mMsgContentRl=(RelativeLayout) mContext.findViewById(R.id.rl_edit_content);
		CustomRelativeLayout relativeLayout=(CustomRelativeLayout)mContext.findViewById(R.id.crl_snap_poster_layout);
		// The text edit bar is visible exactly while the soft keyboard is shown.
		relativeLayout.setSoftInputMethodListener(showSoft -> mMsgContentRl.setVisibility(showSoft?View.VISIBLE:View.GONE));
		mMsgContentET.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Each keystroke rewrites the text of whichever sticker is currently selected.
				if(mSelStickerView!=null){
					mSelStickerView.resetText(charSequence.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The send button turns blue when the field has text and gray when it is empty.
				mMsgSendTv.setTextColor(getResources().getColor(editable.length()>0? R.color.blue_normal: R.color.text_color_gray));
			}
		});
		mMsgSendTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_add_text://文字
				mSelectType=0;
				mContext.showClipGuard();
				showSelectionView(true);
				initSelection();
				break;
			case R.id.rl_add_picture://图片
				mSelectType=1;
				mContext.showClipGuard();
				showSelectionView(true);
				initSelection();
				break;
			case R.id.rl_add_music://音乐
				mSelectType=2;
				// Re-shows the volume control only when a waveform is already visible, which means
				// music was already chosen.
				if(mMusicWaveFormView!=null&&mMusicWaveFormView.getVisibility()==View.VISIBLE){
					setVolumViewVisible(VISIBLE);
				}
				showSelectionView(false);
				initSelection();
				break;
			case R.id.rl_add_ar://ar
				mSelectType=3;
				showSelectionView(true);
				initSelection();
				break;
			case R.id.tv_send_msg:
				// The keyboard is hidden after a 100 ms delay rather than immediately.
				mMsgContentET.postDelayed(() ->
								ShortcutsUtil.hideSoftInput(mContext, mMsgContentET)
						, 100);
				break;
			// Cancel discards a sticker still showing its controller; the OK branch below keeps it
			// and resumes playback.
			case R.id.tv_snap_handle_cancel://取消编辑
				if(mSelStickerView!=null&&mSelStickerView.isShowDrawController())
					onDelete(mSelStickerView);
				setVolumViewVisible(View.GONE);
				mExpressionRl.setVisibility(View.GONE);
				mSelectType=-1;
				showSelectionView(false);
				showActionBtn(true);
				break;
			case R.id.tv_snap_handle_ok://完成编辑
				mExpressionRl.setVisibility(View.GONE);
				setVolumViewVisible(View.GONE);
				mSelectType=-1;
				showSelectionView(false);
				showActionBtn(true);
				mContext.startPlay();
				break;
			case R.id.lv_more_music://更多音乐
				ChooseSnapMusicActivity.invoke(mContext);
				mContext.pausePlay();
				break;
			// Resets the music panel to its empty state; nulling the waveform makes
			// setWaveFormView build a new one next time.
			case R.id.iv_remove_music://删除音乐
				mContext.removeMusic();
				mVolumeLv.setVisibility(View.GONE);
				mRemoveMusic.setVisibility(View.GONE);
				mWaveViewContainer.removeAllViews();
				mMusicWaveFormView=null;
				mCurrentMusicTv.setVisibility(View.VISIBLE);
				mMusicEndTime.setVisibility(View.GONE);
				mMusicStartTime.setVisibility(View.GONE);
				mMusicNameTv.setText("");
				break;
		}
	}

	/**显示和隐藏编辑区域*/
	public void showSelectionView(boolean show){
		// The show flag only controls the selection strip; the panel contents are chosen by
		// mSelectType.
		mVideoSelect.setVisibility(show?VISIBLE:GONE);
		switch (mSelectType){
			case 0://文字
				showActionBtn(false);
				mExpressionRl.setVisibility(View.VISIBLE);//操作区域
				mSnapMusicView.setVisibility(View.GONE);
				mViewPager.setVisibility(View.VISIBLE);
				mStatusView.setVisibility(View.VISIBLE);
				// Each time text, picture or AR is opened a new request starts, and its response
				// replaces mResContent.
				new GetSnapResTask().start(SnapResContent.class);
				break;
			case 1://图片
				showActionBtn(false);
				mExpressionRl.setVisibility(View.VISIBLE);
				mSnapMusicView.setVisibility(View.GONE);
				mViewPager.setVisibility(View.VISIBLE);
				mStatusView.setVisibility(View.VISIBLE);
				new GetSnapResTask().start(SnapResContent.class);
				break;
			case 2://音乐
				showActionBtn(false);
				mExpressionRl.setVisibility(View.VISIBLE);
				mSnapMusicView.setVisibility(View.VISIBLE);
				// Opening music mode with no track chosen goes straight to the music picker and
				// pauses playback.
				if (mContext.mMusic == null) {
					ChooseSnapMusicActivity.invoke(mContext);
					mContext.pausePlay();
				}
				mViewPager.setVisibility(View.GONE);
				mIndicator.setVisibility(View.GONE);
				mStatusView.setVisibility(View.GONE);
				break;
			case 3://ar
				showActionBtn(false);
				mExpressionRl.setVisibility(View.VISIBLE);
				mSnapMusicView.setVisibility(View.GONE);
				mViewPager.setVisibility(View.VISIBLE);
				mStatusView.setVisibility(View.VISIBLE);
				new GetSnapResTask().start(SnapResContent.class);
				break;
			// Closing: hides the music and resource panels and drops the pager's child views.
			default:
				if (mSnapMusicView != null)//贴音乐布局
					mSnapMusicView.setVisibility(View.GONE);
				if (mViewPager != null) {//特效表情包viewpage
					mViewPager.setVisibility(View.GONE);
					mViewPager.removeAllViews();
				}
				if (mStatusView != null)//加载状态
					mStatusView.setVisibility(View.GONE);
				if (mIndicator != null)//特效表情包indicator
					mIndicator.setVisibility(View.GONE);
				break;
		}
	}

	private void showActionBtn(boolean show){
		 findViewById(R.id.ll_snap_handle_action).setVisibility(show?VISIBLE:GONE);
	}

	private void initSelection(){
		// Feeds the selection strip the temp folder plus the activity's video path, duration and
		// aspect ratio, then asks the activity's handler to start its progress updates.
		mVideoSelect.init(new File(SnapHandler.TEMP_PATH),mContext.getVideoPath(),mContext.getVideoDuration(),mContext.getVideoAspectRatio());
		mContext.mHandler.sendEmptyMessage(SnapVideoEditActivity.HANDLE_PROGRESS);
	}

	/**
	 * One request per load; each response rebuilds the resource pages.
	 */
	private class GetSnapResTask extends GsonRequestWrapper<SnapResContent> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING,"");
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			// mSelectType is read when the URL is built: 0 gives the text resources, 1 the image
			// resources, any other value the AR resources.
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),(mSelectType==0?WaquAPI.getInstance().GET_SNAP_TEXT_REST:mSelectType==1?WaquAPI.getInstance().GET_SNAP_IMAGE_RES:WaquAPI.getInstance().GET_SNAP_AR_RES));
		}

		@Override
		protected void onAuthFailure(int code) {
			// Auth failures and network errors both end in the empty state with the tab strip
			// hidden.
			mIndicator.setVisibility(View.GONE);
			mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY,"snap_edit");
		}

		@Override
		protected void onError(int code, VolleyError error) {
			mIndicator.setVisibility(View.GONE);
			mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY,"snap_edit");
		}

		@Override
		protected void onSuccess(final SnapResContent response) {
			// A null response is treated like an error and shows the empty state.
			if (response != null) {
				mResContent = response;
				mIndicator.setVisibility(View.VISIBLE);
				initViewPager();
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION,"snap_edit");
			} else {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY,"snap_edit");
				mIndicator.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(SnapResContent.SnapRes snapRes, int pos) {
		mContext.pausePlay();
		// AR items never add a sticker; others are capped by the count held in mVideoSelect, so
		// with 7 stickers present a tap only shows the limit toast.
		if(mSelectType!=3) {
			if(mVideoSelect.getStickers().size()>=7)
				CommonUtil.showToast(mContext.getString(R.string.snap_sticker_max_count));
			else
				addStickerView(snapRes);
		}
	}

	@Override
	public void onError() {
		// Both retry paths rerun the request for the current mSelectType.
		new GetSnapResTask().start(SnapResContent.class);
	}

	@Override
	public void onEmptyError() {
		new GetSnapResTask().start(SnapResContent.class);
	}

	@Override
	public void onSeekToStart() {
		mContext.pausePlay();
	}

	@Override
	public void onStartPlay(boolean isControlVideo, int startPosition) {
		if(mContext!=null){
			// startPosition is in seconds and is scaled to milliseconds; for example a start of 12
			// with a 15000 ms video labels the range 12000 to 27000 ms.
			mMusicStartTime.setText(StringUtil.generateTime(startPosition*1000));
			mMusicEndTime.setText(StringUtil.generateTime(startPosition*1000+mContext.getVideoDuration()));
			// When the waveform drives playback, the video rewinds to 0 and the music region moves
			// to the new start.
			if (isControlVideo) {
				mContext.seekTo(0);
				mContext.changeMusicRegion(startPosition*1000);
			}
		}
	}

	/**添加贴图*/
	private void addStickerView(SnapResContent.SnapRes snapRes){
		// Items without a picture URL add nothing; the bitmap comes from the image cache, and the
		// sticker is placed using the item's margins.
		if(StringUtil.isNotNull(snapRes.pic)) {
			Bitmap bitmap = ImageLoaderUtil.getBitmapFromCache(snapRes.pic);
			final StickerView stickerView = new StickerView(mContext, true,mStickerRlView);
			stickerView.setOnStickerTouchListener(this);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			stickerView.setTextDraw(bitmap,snapRes.marginLeft,snapRes.marginTop,snapRes.marginRight,snapRes.marginBottom);
			mStickerRlView.addView(stickerView, rl);
			// The mode is stored on the resource so that later taps on this sticker know whether
			// it holds text.
			snapRes.type=mSelectType;
			mSelStickerView=stickerView;
			mSelStickerView.mSnapRes=snapRes;
			// Text stickers take the item's font color and open the edit bar with an empty field
			// and the keyboard.
			if(mSelectType==0){
				stickerView.setFontColor(snapRes.fontColor);
				mMsgContentRl.setVisibility(VISIBLE);
				mMsgContentET.requestFocus();
				mMsgContentET.setText("");
				mMsgContentET.postDelayed(() -> ShortcutsUtil.showSoftInput(mContext, mMsgContentET), 100);
			}
			// Registering with mVideoSelect is what the seven-sticker limit and getCaptionStickers
			// count.
			mVideoSelect.addSnapRes(mSelStickerView);
		}
	}

	/**
	 * Removes the sticker from both the on-screen layout and the selection strip's list; in text
	 * mode it also hides the keyboard and clears the field.
	 */
	public void onDelete(StickerView stickerView){
		mStickerRlView.removeView(stickerView);
		mVideoSelect.removeSnapRes(stickerView);
		if(mSelectType==0){
			mMsgContentET.postDelayed(() ->
							ShortcutsUtil.hideSoftInput(mContext, mMsgContentET)
					, 100);
			mMsgContentET.setText("");
		}
	}

	/**
	 * While one sticker moves, the controllers of all others are hidden, so only one shows at a
	 * time.
	 */
	public void onMoving(StickerView stickerView){
		mVideoSelect.hideOtherStickerController(stickerView);
	}

	public void onClick(final StickerView stickerView){
		mContext.pausePlay();
		// The selection is set before the field is filled, so the watcher fired by setText writes
		// the same text back to this sticker.
		mSelStickerView=stickerView;
		mVideoSelect.hideOtherStickerController(stickerView);
		// Only text stickers open the edit bar, with their text loaded and the cursor at its end.
		if(stickerView.mSnapRes.type==0) {
			mMsgContentRl.setVisibility(VISIBLE);
			mMsgContentET.requestFocus();
			mMsgContentET.setText(stickerView.getText());
			mMsgContentET.setSelection(stickerView.getText().length());
			mMsgContentET.postDelayed(() -> ShortcutsUtil.showSoftInput(mContext, mMsgContentET), 100);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The keyboard is hidden whenever this view leaves the window, provided initSnapHandle has
		// run.
		if(mMsgContentET!=null)
			ShortcutsUtil.hideSoftInput(mContext, mMsgContentET);
	}

	/**
	 * Shows the chosen track: its title, a range starting at 00:00 and ending at the video
	 * duration, and the remove button.
	 */
	public void setWaveFormView(Music music){
		mVolumeLv.setVisibility(VISIBLE);
		mContext.showMusicGuard();
		mMusicNameTv.setText(music.title);
		mMusicStartTime.setText("00:00");
		mMusicEndTime.setVisibility(View.VISIBLE);
		mMusicStartTime.setVisibility(View.VISIBLE);
		mMusicEndTime.setText(StringUtil.generateTime(mContext.getVideoDuration()));
		mCurrentMusicTv.setVisibility(View.GONE);
		mRemoveMusic.setVisibility(View.VISIBLE);
		// The waveform view is reused if one exists and is re-added to a freshly emptied container
		// with 10, 10 and 20 px margins.
		if (mMusicWaveFormView == null) {
			mMusicWaveFormView = new MusicWaveFormView(mContext,this);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.leftMargin = 10;
		params.rightMargin = 10;
		params.topMargin = 20;
		mWaveViewContainer.removeAllViews();
		mWaveViewContainer.addView(mMusicWaveFormView, params);
		// The video end time is divided by 1000 into seconds, for example 30000 becomes 30, and
		// passed with the track length and its recommended start.
		mMusicWaveFormView.setDuration(mVideoSelect.getEndTime()/1000, (int)music.duration,music.recomStartPos);
	}

	public void videoPauseOrPlay(boolean isPlay,boolean isSeekToZero){
		// Playback changes reach the music only while a waveform is visible.
		if (mMusicWaveFormView != null&&mMusicWaveFormView.getVisibility()==View.VISIBLE) {
			mMusicWaveFormView.pauseMusic(isPlay,isSeekToZero);
		}
	}
}
