/*
 * Renders a contact list grouped by pinyin initial and shows a letter header only on the first row
 * of each initial. Tapping an avatar works in one of two ways. For live creators it fetches the
 * user's details and opens the live portrait screen; for everyone else it opens the personal
 * center. The private-chat button is hidden on the current user's own row.
 */
package com.belvilor.android.vertical_streetdance.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.im.model.ImFriend;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Im联系人里按字母排序的适配器
 */
public class ImFriendSortAdapter extends AbsListAdapter<ImFriend> {

	protected String mRefer;
	/**
	 * Stays null when getUserInfo throws IllegalUserException in the constructor. Avatar taps with
	 * a uid then go to the personal center.
	 */
	private UserInfo mUserInfo;

	public ImFriendSortAdapter(Context context, String refer) {
		super(context);
		mRefer = refer;
		try{
			mUserInfo = Session.getInstance().getUserInfo();
		}catch(IllegalUserException e){}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_im_friends, null);
			holder.mLetterTv = (TextView) convertView.findViewById(R.id.tv_letter);
			holder.mAvatarImg = (CircleImageView) convertView.findViewById(R.id.cir_user_pic);
			holder.mNickNameTv = (TextView) convertView.findViewById(R.id.tv_user_nickname);
			holder.mPrivateChatTv = (TextView) convertView.findViewById(R.id.tv_chat_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImFriend entity = getList().get(position);
		// The header shows when this row is the first one whose pinyin starts with the same
		// character. For example, with pinyin a.., a.., b.., row 2 finds 'b' first at 2 and shows
		// a header, while row 1 finds 'a' at 0 and hides it. This requires non-empty pinyin and
		// rows ordered by it.
		char section = entity.pinyin.charAt(0);
		int letterPostion = getPositionForSection(section);
		if (position == letterPostion) {
			holder.mLetterTv.setVisibility(View.VISIBLE);
			// The header text comes from getFirstLetter, not from the pinyin character used for
			// matching.
			holder.mLetterTv.setText(entity.getFirstLetter().toUpperCase());
		} else {
			holder.mLetterTv.setVisibility(View.GONE);
		}
		holder.mNickNameTv.setText(entity.nickName);

		ImageLoaderUtil.loadImage(entity.picAddress, holder.mAvatarImg, R.drawable.ic_me_user);
		holder.mAvatarImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isNotNull(entity.uid)) {
					if(mUserInfo != null && mUserInfo.isLiveCreater){
						showUserCard(entity.uid);
					}else{
						PersonalCenterActivity.invoke(mContext, entity.uid, mRefer);
					}
				}
			}
		});
		// Visibility is reset on every bind because a recycled row may still carry GONE from an
		// earlier current-user row.
		holder.mPrivateChatTv.setVisibility(View.VISIBLE);
		//判断是否是当前用户
		if(Session.getInstance().isCurrentUser(entity.uid)) {
			holder.mPrivateChatTv.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private void showUserCard(String uid) {
		// Fetches the user's live info asynchronously, and failures are ignored. The portrait
		// screen opens only if an anchor comes back and the signed-in user is not a sid user.
		UserInfoTask userInfoTask = new UserInfoTask(mContext, uid ,new UserInfoTask.LiveUserInfoListener(){
			@Override
			public void getUserInfoFail() {
			}
			@Override
			public void getUserInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
				if (liveUserInfoContent != null && liveUserInfoContent.anchor != null) {
					try {
						UserInfo user = Session.getInstance().getUserInfo();
						if (!user.isSidUser()) {
							String mGuardUid = "";
							String mLiveAnchorUid = "";
							Live  mLive = null;
							if(mContext != null){
								// Room details come from the hosting AvLiveActivity. Any exception
								// in this block is logged and nothing opens.
								mLive = ((AvLiveActivity)mContext).getLive();
							}
							
							// With no live room, the guard and anchor uids stay empty strings and
							// lsid is passed as "".
							if(mLive != null) {
								if(mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
									mGuardUid = mLive.guardianship.uid;
								}
								
								if(StringUtil.isNotNull(mLive.uid)) {
									mLiveAnchorUid = mLive.uid;
								}
							}
							
							// 进入头像界面
							LivePortraitActivity.invoke(mContext,liveUserInfoContent.anchor,
									mGuardUid,mLiveAnchorUid, 
									mLive ==null ? "" : mLive.lsid,
									user.isLiveCreater,mRefer,"chat");
						}
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
			}
		});
		userInfoTask.start(LiveUserInfoContent.class);
	}

	class ViewHolder {
		TextView mLetterTv;
		CircleImageView mAvatarImg;
		TextView mNickNameTv;
		TextView mPrivateChatTv;
	}

	// 返回首字母第一次出现的位置，没有则返回-1
	public int getPositionForSection(char section) {
		for (int i = 0; i < getCount(); i++) {
			char firstChar = getList().get(i).pinyin.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}
