/*
 * Builds the header of an anchor's personal-center screen: follow and fan counts, a follow button,
 * room id, grade, signature, a contributor list and a photo grid. Each constructor inflates the
 * layout and registers this view as the click, grid-item and follow-task listener. setAnchor fills
 * the texts and stores the anchor that later clicks and callbacks read. While the view is
 * attached, a local broadcast receiver for "attend_receiver" keeps the follow button in step with
 * follow changes for the same uid.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.im.receiver.AttendReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveUserAttendActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveUserFansActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.adapter.PersonalPhotoAdapter;
import com.belvilor.android.vertical_streetdance.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PhotoViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterHeaderView extends LinearLayout implements View.OnClickListener,ReceiverCallBack,AttendMediaTask.AttendMediaListener , AdapterView.OnItemClickListener {
	/**
	 * Field initializers run after super(context), so getContext() already returns the
	 * constructor's context; any context that is not a PersonalCenterActivity throws
	 * ClassCastException when the view is built.
	 */
	private PersonalCenterActivity mActivity = (PersonalCenterActivity)getContext();
	private LinearLayout mAttendLayout;
	private LinearLayout mFansLayout;
	private DevoteListView mDevoteLayout;
	private TextView mAttendCountTv;
	private TextView mFansCountTv;
	private TextView mAttendBtn;
	private TextView mRoomIdTv;
	private TextView mUGradeTv;
	private TextView mAnchorDescTv;
	private GridView mAlbumGridView;
	private PersonalPhotoAdapter mPhotoAdapter;
	private AttendReceiver mAttendReceiver;
	private Anchor mAnchor;
	/**
	 * Set only by the refer constructor; on the XML constructors it stays null, and that null
	 * reaches the adapter and the contributor list.
	 */
	private String mRefer;
	
	public PersonalCenterHeaderView(Context context, String refer) {
		super(context);
		inflate(getContext(), R.layout.include_personal_center_header, this);
		mAttendLayout = (LinearLayout) findViewById(R.id.llayout_anchor_attend);
		mFansLayout = (LinearLayout) findViewById(R.id.llayout_anchor_fans);
		mDevoteLayout = (DevoteListView)findViewById(R.id.ll_devote_list);
		mAttendCountTv = (TextView) findViewById(R.id.tv_attend_count);
		mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
		mAttendBtn = (TextView) findViewById(R.id.tv_attend_btn);
		mRoomIdTv = (TextView) findViewById(R.id.tv_room_id);
		mUGradeTv = (TextView) findViewById(R.id.tv_grade);
		mAnchorDescTv = (TextView) findViewById(R.id.tv_anchor_desc);
		mAlbumGridView = (GridView)findViewById(R.id.gv_photo_album);
        // Uses the parameter rather than mRefer, because mRefer is not assigned until the end of
        // this constructor.
        mPhotoAdapter = new PersonalPhotoAdapter(getContext(),refer);
		mPhotoAdapter.setEditMode(false);
        mAlbumGridView.setAdapter(mPhotoAdapter);
		mAlbumGridView.setOnItemClickListener(this);
		mAttendLayout.setOnClickListener(this);
		mFansLayout.setOnClickListener(this);
		mAttendBtn.setOnClickListener(this);
		mRefer = refer;
		
	}

	public PersonalCenterHeaderView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_personal_center_header, this);
		mAttendLayout = (LinearLayout) findViewById(R.id.llayout_anchor_attend);
		mFansLayout = (LinearLayout) findViewById(R.id.llayout_anchor_fans);
		mDevoteLayout = (DevoteListView)findViewById(R.id.ll_devote_list);
		mAttendCountTv = (TextView) findViewById(R.id.tv_attend_count);
		mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
		mAttendBtn = (TextView) findViewById(R.id.tv_attend_btn);
		mRoomIdTv = (TextView) findViewById(R.id.tv_room_id);
		mUGradeTv = (TextView) findViewById(R.id.tv_grade);
		mAnchorDescTv = (TextView) findViewById(R.id.tv_anchor_desc);
		mAlbumGridView = (GridView)findViewById(R.id.gv_photo_album);
		// Nothing has assigned mRefer on this path, so the adapter receives null.
		mPhotoAdapter = new PersonalPhotoAdapter(getContext(), mRefer);
		mPhotoAdapter.setEditMode(false);
		mAlbumGridView.setAdapter(mPhotoAdapter);
		mAlbumGridView.setOnItemClickListener(this);
		mAttendLayout.setOnClickListener(this);
		mFansLayout.setOnClickListener(this);
		mAttendBtn.setOnClickListener(this);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PersonalCenterHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(getContext(), R.layout.include_personal_center_header, this);
		mAttendLayout = (LinearLayout) findViewById(R.id.llayout_anchor_attend);
		mFansLayout = (LinearLayout) findViewById(R.id.llayout_anchor_fans);
		mDevoteLayout = (DevoteListView)findViewById(R.id.ll_devote_list);
		mAttendCountTv = (TextView) findViewById(R.id.tv_attend_count);
		mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
		mAttendBtn = (TextView) findViewById(R.id.tv_attend_btn);
		mRoomIdTv = (TextView) findViewById(R.id.tv_room_id);
		mUGradeTv = (TextView) findViewById(R.id.tv_grade);
		mAnchorDescTv = (TextView) findViewById(R.id.tv_anchor_desc);
		mAlbumGridView = (GridView)findViewById(R.id.gv_photo_album);
		mPhotoAdapter = new PersonalPhotoAdapter(getContext(), mRefer);
		mPhotoAdapter.setEditMode(false);
		mAlbumGridView.setAdapter(mPhotoAdapter);
		mAlbumGridView.setOnItemClickListener(this);
		mAttendLayout.setOnClickListener(this);
		mFansLayout.setOnClickListener(this);
		mAttendBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new receiver is created on each attach and handed this view as its callback;
		// onDetachedFromWindow unregisters it, so broadcasts are handled only while the view is on
		// screen.
		mAttendReceiver = new AttendReceiver(this);
		IntentFilter attendIntentFilter = new IntentFilter();
		attendIntentFilter.addAction("attend_receiver");
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAttendReceiver, attendIntentFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Guards a detach that happens without a prior attach, when no receiver exists yet.
		if(mAttendReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAttendReceiver);
		}
	}
	
	/**
	 * A null anchor is ignored, which leaves the previous anchor and all texts unchanged. The
	 * follow button is hidden when the anchor is the logged-in user, because a user cannot follow
	 * themselves.
	 */
	public void setAnchor(Anchor anchor) {
		if(anchor != null) {
			this.mAnchor = anchor;
			mAttendCountTv.setText(CommonUtil.getFilterCount(anchor.focusCount));
			mFansCountTv.setText(CommonUtil.getFilterCount(anchor.fansCount));
			updateAttendStatus(mAnchor != null && mAnchor.isFocus);
			mRoomIdTv.setText(String.valueOf(anchor.roomId));
			// The level is inserted into the format_grade string resource.
			mUGradeTv.setText(String.format(getResources().getString(R.string.format_grade),anchor.level));
			mAnchorDescTv.setText(anchor.autograph);

			if (Session.getInstance().isCurrentUser(mAnchor.uid)) {
				mAttendBtn.setVisibility(GONE);
			} else {
				mAttendBtn.setVisibility(VISIBLE);
			}
			// The adapter also gets the anchor, so both views read the same object.
			mPhotoAdapter.setAnchor(mAnchor);
		}
	}
	
	/**
	 * Trims the caller's list in place to at most four photos: with six items, subList(4,
	 * 6).clear() removes indexes 4 and 5, and the caller's list is now four long. A null list is
	 * passed to the adapter unchanged.
	 */
	public void setPhotoAlbum(List<PhotoAlbum> photoAlbum) {
		if (photoAlbum != null && photoAlbum.size() > 4)
			photoAlbum.subList(4, photoAlbum.size()).clear();
		mPhotoAdapter.setList(photoAlbum);
		mPhotoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Passes the current mAnchor, so call this after setAnchor; otherwise the contributor list
	 * receives null.
	 */
	public void setDevoteListData(List<Anchor> anchors) {
		if(mDevoteLayout != null)
			mDevoteLayout.setDevoteListData(mAnchor,anchors,mRefer);
	}

	/**
	 * Tapping the follow or fan count needs a login: a guest is sent to the login screen tagged
	 * "follow" or "fans", and a logged-in user opens the matching list for the anchor's uid. The
	 * follow button runs AttendMediaTask with this view as listener, and success comes back
	 * through onAttendMediaSuccess.
	 */
	@Override
	public void onClick(View v) {
		if(v == mAttendLayout) {
			if(!Session.getInstance().isLogined()) {
				LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "follow");
			} else {
				if(mAnchor != null) {
					LiveUserAttendActivity.invoke(mActivity,mAnchor.uid,mActivity.getRefer());
				}
			}

		} else if(v == mFansLayout) {
			if(!Session.getInstance().isLogined()) {
				LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "fans");
			} else {
				if(mAnchor != null) {
					LiveUserFansActivity.invoke(mActivity,mAnchor.uid,mActivity.getRefer());
				}
			}

		} else if(v == mAttendBtn) {
			if(mAnchor != null){
				new AttendMediaTask().doAction(mActivity, mAnchor, mActivity.getRefer(), this);
			}
		}
	}

	/**
	 * Redraws from mAnchor.isFocus; the task was given this same Anchor instance, so a change it
	 * makes to that object shows up here.
	 */
	@Override
	public void onAttendMediaSuccess() {
		updateAttendStatus(mAnchor != null && mAnchor.isFocus);
	}

	/**
	 * Applies a broadcast only when it carries an anchor whose uid equals the current non-empty
	 * uid. It copies isFocus into mAnchor so that later redraws agree with the button.
	 */
	@Override
	public void onReceiverCallBack(Intent intent) {
		String action = intent.getAction();
		if ("attend_receiver".equals(action)) {
			Anchor result = (Anchor)intent.getSerializableExtra("extra_anchor");
			if (result != null && mAnchor != null && StringUtil.isNotNull(mAnchor.uid) && mAnchor.uid.equals(result.uid)) {
				mAnchor.isFocus = result.isFocus;
				updateAttendStatus(mAnchor.isFocus);
			}
		}
	}

	/**
	 * true shows the "attended" text in the third main color on the selected background; false
	 * shows the "attend" text in white on the normal background.
	 */
	public void updateAttendStatus(boolean isFouc) {
		if(isFouc) {
			mAttendBtn.setText(R.string.app_btn_attended);
			mAttendBtn.setTextColor(getResources().getColor(R.color.text_color_third_main));
			mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
		} else {
			mAttendBtn.setText(R.string.app_btn_attend);
			mAttendBtn.setTextColor(getResources().getColor(R.color.text_color_white));
			mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn);
		}
	}

	/**
	 * Opens the photo pager at the tapped position. A list that is not an ArrayList fails the
	 * cast, and any exception is only logged, so the tap does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			PhotoViewPagerActivity.invoke(getContext(), (ArrayList) mPhotoAdapter.getList(), position);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
