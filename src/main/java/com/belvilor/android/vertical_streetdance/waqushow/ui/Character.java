/*
 * Drives one Spine character in the show. It builds a skeleton and animation state from shared
 * skeleton data, mirrors the skeleton horizontally for the anchor, and runs animations at 1.8
 * times speed. A caller loads either an action through loadActionSkeleton, which positions the
 * skeleton, dresses it from downloaded dress assets and then plays, or a gift script through
 * loadGiftSkeleton. The caller then calls update each frame and draws getSkeleton(). The status
 * string picks both the screen position and the play mode. Statuses other than lie, standing,
 * editable and talking count as a one-off show, and when that show completes the character
 * disposes the show and either starts the next queued show or rebuilds the default action.
 */
package com.belvilor.android.vertical_streetdance.waqushow.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.live.manager.RoomGiftsManager;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

/**
 * 角色
 */
public class Character extends AnimationState.AnimationStateAdapter{

	private WaquShow mWaquShow;
	private AvLiveActivity mAvLiveActivity;

	private Skeleton mWaquShowSkeleton;
	private AnimationStateData animationStateData;
	private AnimationState animationState;
	private WaquShowAsset mWaquShowAsset;

	/**
	 * Set to true when a one-off show starts playing and cleared in onShowCompleted; the lie,
	 * standing, editable and talking paths never set it.
	 */
	private boolean isDisplaying;

	public Character(AvLiveActivity avLiveActivity, WaquShow waquShow, WaquShowAsset waquShowAsset, SkeletonData skeletonData, boolean isAnchor) {
		this.mAvLiveActivity = avLiveActivity;
		this.mWaquShow = waquShow;
		this.mWaquShowAsset = waquShowAsset;

		mWaquShowSkeleton = new Skeleton(skeletonData);
		mWaquShowSkeleton.setFlipX(isAnchor);

		animationStateData = new AnimationStateData(skeletonData);
		animationState = new AnimationState(animationStateData);
		
		animationState.setTimeScale(1.8F);
	}
	
	public boolean isDisplaying(){
		return isDisplaying;
	}

	/**
	 * Plays on track 0. Returns false for a null name or missing data, and also when the call is
	 * not forced and the animation found is already the current one. A name that is absent from
	 * the skeleton data returns true without changing anything. Any exception nulls the state,
	 * data and skeleton, which turns update into a no-op, and then runs the completion handling.
	 */
	boolean applyAnimation(String animationName, boolean loop, boolean force) {
		boolean retVal = false;
		if(animationName != null && animationStateData != null && animationStateData.getSkeletonData() != null){
			try {
				Animation animation = animationStateData.getSkeletonData().findAnimation(animationName);
				AnimationState.TrackEntry current = animationState.getCurrent(0);
				Animation oldAnimation = current == null ? null : current.getAnimation();
				if (!force && oldAnimation == animation) retVal = false;
				else if (animation == null) {
					retVal = true;
				} else {
					animationState.setAnimation(0, animationName, loop);
					retVal = true;
				}
			} catch (Exception e) {
				LogUtil.e(e);
				animationState = null;
				animationStateData = null;
				mWaquShowSkeleton = null;

				onShowCompleted();
			}
		}
		return retVal;
	}

	private void play(String action, String status){
		if(!StringUtil.isNull(action)){
			String animationName = WaquShowAsset.parseAnimationName(action);
			if(!StringUtil.isNull(animationName)){
				if("lie".equals(status)){ //躺下
					applyAnimation(animationName, true, true);
				}else if("standing".equals(status) || "editable".equals(status) || "talking".equals(status)){//入场站立
					applyAnimation(animationName, false, true);
				}else{
					// The listener is removed before it is added, so repeated shows leave exactly
					// one registration, through which complete ends the show.
					isDisplaying = true;
					animationState.removeListener(this);
					animationState.addListener(this);

					applyAnimation(animationName, false, true);
				}
			}
		}
	}

	public Skeleton getSkeleton() {
		return mWaquShowSkeleton;
	}

	/**
	 * Advances the animation by dt seconds, scaled by the state's time scale, and poses the
	 * skeleton; this does nothing once an exception has nulled the state or the skeleton.
	 */
	public void update(float dt) {
		if(animationState != null && mWaquShowSkeleton != null){
			animationState.update(dt);
			animationState.apply(mWaquShowSkeleton);
		}
	}

	@Override
	public void start(AnimationState.TrackEntry entry) {
		
	}

	@Override
	public void end(AnimationState.TrackEntry entry) {
		
	}

	@Override
	public void event(AnimationState.TrackEntry entry, Event event) {
		
	}

	/**
	 * Called through the listener added in play each time an animation on this state completes.
	 */
	@Override
	public void complete(AnimationState.TrackEntry entry) {
		onShowCompleted();
	}

	/**
	 * Does nothing while the activity is finishing. Otherwise it disposes the show's model, then
	 * asks the gift manager to start the next queued show. If none starts and the status is not
	 * editable, it resets the displayed name and then either hides the show or rebuilds the
	 * default action for the current status.
	 */
	private void onShowCompleted() {
		isDisplaying = false;

		if(mWaquShow != null && mAvLiveActivity != null && !mAvLiveActivity.isFinishing()){
			//移除模型资源
			mWaquShow.dispose();
			
			boolean res = RoomGiftsManager.getInstance().playWaquShow();
			if(!res && !"editable".equals(mAvLiveActivity.getWaquShowHelper().getStatus())){
				mWaquShow.setMyName("我");
				if(mAvLiveActivity.getWaquShowHelper().isNeedHide()){
					mWaquShow.setHide(true);
				} else {
					mWaquShow.buildDefaultAction(null, mAvLiveActivity.getWaquShowHelper().getWaquXiuDefaultInfo(), mAvLiveActivity.getWaquShowHelper().getStatus());
				}
			}
		}
	}
	
	/**
	 * Positions the skeleton in pixels relative to the Gdx surface width. Side statuses place it
	 * 102dp in from the right edge at a height that depends on the status, and welcome sits 60dp
	 * further right, i.e. at x = width - 42dp. The fullscreen and perform statuses centre it
	 * horizontally. An unknown status leaves the position unchanged, and a null status throws from
	 * the switch.
	 */
	private void setupPosition(String status) {
		int screenWidth = Gdx.graphics.getWidth();
		int characterWidth = ScreenUtil.dip2px(mAvLiveActivity, 102);
		switch (status) {
        case "standing"://站立不动 挖趣秀编辑演出状态
        case "editable":
        	mWaquShowSkeleton.setPosition(screenWidth - characterWidth, ScreenUtil.dip2px(mAvLiveActivity, 280));
            break;
        case "lie"://躺下
        	mWaquShowSkeleton.setPosition(screenWidth - characterWidth, ScreenUtil.dip2px(mAvLiveActivity, 140));
            break;
        case "talking":
        	mWaquShowSkeleton.setPosition(screenWidth - characterWidth, ScreenUtil.dip2px(mAvLiveActivity, 120));
        	break;
        case "fullscreen"://全屏模式
        	mWaquShowSkeleton.setPosition(Gdx.graphics.getWidth() / 2, 0);
            break;
        case "perform":
        	mWaquShowSkeleton.setPosition(Gdx.graphics.getWidth() / 2,  ScreenUtil.dip2px(mAvLiveActivity, 242));
            break;
        case "welcome"://进场欢迎
        	mWaquShowSkeleton.setPosition(screenWidth - characterWidth+ ScreenUtil.dip2px(mAvLiveActivity, 60),
            		ScreenUtil.dip2px(mAvLiveActivity, 242));
        	break;
    }
	}

	/**
	 * Returns early when the assets or the activity are missing or the activity is finishing. The
	 * action plays only when setupSkin reports every needed dress as ready; otherwise the skeleton
	 * is positioned but stays unplayed.
	 */
	public void loadActionSkeleton(String roleId, String actionId, int[] dressIds, String status) {

		if(mWaquShowAsset == null || mAvLiveActivity == null || mAvLiveActivity.isFinishing()){
			return;
		}

		setupPosition(status);
		int[] roleDressIds = WaquShowAsset.parseRoleDressIds(roleId);
		boolean res = setupSkin(status, dressIds, roleDressIds);
		if(res){
			LogUtil.d("下载蛙趣秀 paly   =========");
			play(actionId, status);
		}
	}

	/**
	 * Unlike loadActionSkeleton, this skips the activity check and the dressing step and plays the
	 * script directly.
	 */
	public void loadGiftSkeleton(String scriptId, String status) {
		setupPosition(status);
		play(scriptId, status);
	}

	/**
	 * Dresses the skeleton from seven dress ids, one per index. It uses roleDressIds when dressIds
	 * is null or not exactly seven long. Entries of -1 are skipped. It returns false, so nothing
	 * plays, as soon as a needed dress has not been downloaded.
	 */
	private boolean setupSkin(String status, int[] dressIds, int[] roleDressIds) {
		
		if(mAvLiveActivity == null || mAvLiveActivity.isFinishing()){
			return false;
		}

		//基准服装 dressIds为空或者数据错误
		if(dressIds == null || dressIds.length != 7){
			//默认服装也为空
			if(roleDressIds == null || roleDressIds.length != 7){
				return false;
			}
			//dressIds设置为默认的基准服装对象
			dressIds = roleDressIds;
		}
		
		for (int i = 0; i < dressIds.length; i++) {
			// The lie status only uses the first three entries, indices 0 to 2.
			if("lie".equals(status) && i > 2){
				break;
			}
			if (dressIds[i] == -1) {
				continue;
			}
			//挖趣秀服装id
			int dressXiuId = -1;
			
			// This is an identity check, so it is true only when the fallback above was taken; in
			// that case every base dress must already exist.
			if(dressIds == roleDressIds){ //基准服装需要下载之后才能获取
				if(!WaquShowAsset.isDressExist(String.valueOf(roleDressIds[i]))){//未完成基础角色服装下载
					return false;
				}
				dressXiuId = dressIds[i];
			}else{
				// The requested dress is used first, then the base dress at the same index; if
				// neither exists, the method returns false and waits.
				if(WaquShowAsset.isDressExist(String.valueOf(dressIds[i]))){
					dressXiuId = dressIds[i];
				}else if(roleDressIds != null && i < roleDressIds.length && WaquShowAsset.isDressExist(String.valueOf(roleDressIds[i]))){
					//使用基础服装id
					dressXiuId  = roleDressIds[i];
				}else{
					//原始角色服装dressIds对应服装左右未下载完成，等待,可能当前脱光
					return false;
				}
			}
			if(dressXiuId != -1){
			// Each slot in the dress asset hands its current attachment to the main skeleton's
			// slot whose name equals the attachment name, and names with no matching slot are
			// ignored. A later dress overwrites an earlier one where they share a slot.
			SkeletonData skeletonData = mWaquShowAsset.loadDressAssets(String.valueOf(dressXiuId));
			if(skeletonData != null){
				Skeleton jsonSkeleton = new Skeleton(skeletonData);
				Array<Slot> slots = jsonSkeleton.getSlots();
				for (Slot slot : slots) {
					Attachment attachment = slot.getAttachment();
					if(attachment != null && !StringUtil.isNull(attachment.getName())){
						Slot skSlot = mWaquShowSkeleton.findSlot(attachment.getName());
						if (skSlot != null) {
							skSlot.setAttachment(attachment);
						}
					}
				}
			}
		}
		}
		return true;
	}
}
