/*
 * Plays full-screen gift animations in the live activity through one shared instance:
 * playAnimation picks a view by the gift's donate_type, createAnimation builds that view on demand
 * and showAndAnimation calls showGift on it. setContext must run first, because without a live,
 * non-finishing activity playAnimation returns at once. lastDisplay and animDuration form a time
 * window that isDisplaying() reports to callers. destroy recycles the views and drops the
 * activity, so a new setContext is needed before the next playAnimation.
 */
package com.belvilor.android.vertical_streetdance.live.manager;

import android.os.Handler;
import android.os.Looper;

import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.view.LiveCarView;
import com.belvilor.android.vertical_streetdance.live.view.LiveFireworkView;
import com.belvilor.android.vertical_streetdance.live.view.LiveHammerView;
import com.belvilor.android.vertical_streetdance.live.view.LiveKissView;
import com.belvilor.android.vertical_streetdance.live.view.LiveMeteorShowerView;
import com.belvilor.android.vertical_streetdance.live.view.LivePlaneView;
import com.belvilor.android.vertical_streetdance.live.view.LiveRingView;
import com.belvilor.android.vertical_streetdance.live.view.LiveVillaView;
import com.belvilor.android.vertical_streetdance.live.view.LiveVolcanoView;
import com.belvilor.android.vertical_streetdance.live.view.LiveYachtView;
import com.belvilor.android.vertical_streetdance.live.view.SeeSeaAnimationView;

import java.lang.ref.WeakReference;

public class GiftAnimationFactory {
	/**
	 * Held weakly so the shared instance does not keep the activity alive; getAvLiveActivity also
	 * treats a finishing activity as absent.
	 */
	private WeakReference<AvLiveActivity> mActivityWeakReference;
	private LivePlaneView mLivePlaneView;
	private LiveVolcanoView mLiveVolcanoView;
	private LiveKissView mLiveKissView;
	private LiveFireworkView mLiveFireworkView;
	private LiveHammerView mLiveHammerView;
	private LiveYachtView mLiveYachtView;
	private LiveRingView mLiveRingView;
	private LiveVillaView mLiveVillaView;
	private LiveCarView mLiveCarView;
	private LiveMeteorShowerView mLiveMeteorShowerView;
	private SeeSeaAnimationView mSeeSeaAnimationView;
	/**
	 * Starts at construction time, and animDuration starts at 0, so isDisplaying() reports true
	 * for the first 2000 ms after the instance is created.
	 */
	private long lastDisplay = System.currentTimeMillis();
	private boolean isDisplaying = false;
	private Handler mHandler;
	/**
	 * Set on each playAnimation call: 6000 for "yanhua", otherwise the gift's lastDuration.
	 */
	private long animDuration;

	private static GiftAnimationFactory mInstance;

	private GiftAnimationFactory(){

	}

	/**
	 * The instance comes from FactoryHolder, whose static field is created once when that class is
	 * initialized.
	 */
	public static GiftAnimationFactory getInstance(){
		if(mInstance==null){
			mInstance = FactoryHolder.instance;
		}
		return mInstance;
	}

	/**
	 * Replaces the activity on every call, but the main-looper handler is created only the first
	 * time and kept afterwards.
	 */
	public void setContext(AvLiveActivity avLiveActivity){
		mActivityWeakReference = new WeakReference<>(avLiveActivity);
		if(mHandler==null){
			mHandler = new Handler(Looper.getMainLooper());
		}
	}
	public boolean isDisplaying() {
		// Example: after a gift with lastDuration 5000, this stays true until 7000 ms past
		// lastDisplay.
		return isDisplaying||System.currentTimeMillis()-lastDisplay<animDuration+2000;
	}
	private AvLiveActivity getAvLiveActivity(){
		if(mActivityWeakReference!=null){
			AvLiveActivity avLiveActivity = mActivityWeakReference.get();
			if( avLiveActivity != null && !avLiveActivity.isFinishing()){
				return avLiveActivity;
			}
		}
		return null;
	}

	public void playAnimation(final ImExtUserInfo userInfo ){
		if(getAvLiveActivity()==null||userInfo==null) {
			return;
		}

		// equals is called on the literal, so a null donate_type falls through to lastDuration
		// here instead of throwing.
		if("yanhua".equals(userInfo.donate_type)){
			animDuration=6000;
		}else{
			animDuration = userInfo.lastDuration;
		}
		final long now = System.currentTimeMillis();
		// Example: for "yanhua" the window is 6000 + 2000, so the flag is cleared once more than
		// 8000 ms have passed since lastDisplay.
		if(now-lastDisplay>animDuration+2000){
			isDisplaying = false;
		}
		if(isDisplaying){

			return;
		}
		AvLiveActivity avLiveActivity = getAvLiveActivity();
		if(avLiveActivity==null){
			return;
		}
		// The view must be created before it is shown, because showAndAnimation skips any view
		// that is still null.
		createAnimation(avLiveActivity,userInfo);
		showAndAnimation(userInfo);
		isDisplaying = false;
		// Records the start time that both this method and isDisplaying() measure the window from.
		lastDisplay = now;
	}


	private void createAnimation(AvLiveActivity avLiveActivity,ImExtUserInfo userInfo){
		// A switch on a null String throws NullPointerException; any donate_type not listed
		// creates nothing.
		switch(userInfo.donate_type){
		case "qiche" :
			if(mLiveCarView == null){
				mLiveCarView = new LiveCarView(avLiveActivity);
			}
			break;
		case "feiji" :	
			if(mLivePlaneView ==null){
				mLivePlaneView = new LivePlaneView(avLiveActivity);
			}
			break;
		case "zuanjie" :
			if(mLiveRingView == null){
				mLiveRingView = new LiveRingView(avLiveActivity);
			}
			break;
		case "chuizi" :
			if(mLiveHammerView==null){
				mLiveHammerView = new LiveHammerView(avLiveActivity);
			}
			break;
		case "meme" :
			// Unlike most cases, the kiss view is rebuilt on every call instead of being reused.
			mLiveKissView = new LiveKissView(avLiveActivity);
			break;
		case "sirendaoyu" :
			// Also rebuilt on every call, so it receives the animDuration of the current gift.
			mSeeSeaAnimationView = new SeeSeaAnimationView(avLiveActivity,animDuration);
			break;
		case "liuxingyu" :
			if(mLiveMeteorShowerView==null){
				mLiveMeteorShowerView = new LiveMeteorShowerView(avLiveActivity);
			}
			break;
		case "yanhua" :
			if(mLiveFireworkView==null){
				mLiveFireworkView = new LiveFireworkView(avLiveActivity);
			}
			break;
		case "youting" :
			if(mLiveYachtView==null){
				mLiveYachtView = new LiveYachtView(avLiveActivity);
			}
			break;
		case "bieshu" :		
			if(mLiveVillaView==null){
				mLiveVillaView = new LiveVillaView(avLiveActivity);
			}
			break;
		case "aidehuoshan" :			
			if(mLiveVolcanoView==null){
				mLiveVolcanoView = new LiveVolcanoView(avLiveActivity);
			}
			break;
		}
	}

	/**
	 * Calls showGift on the view that matches donate_type; an unknown type, or a view that was
	 * never created, shows nothing.
	 */
	private void showAndAnimation(ImExtUserInfo userInfo) {
		switch(userInfo.donate_type){
		case "qiche" :
			if(mLiveCarView != null){
				mLiveCarView.showGift(userInfo);
			}
			break;
		case "feiji" :	
			if(mLivePlaneView != null){
				mLivePlaneView.showGift(userInfo);
			}
			break;
		case "zuanjie" :
			if(mLiveRingView != null){
				mLiveRingView.showGift(userInfo);
			}
			break;
		case "chuizi" :
			if(mLiveHammerView!=null){
				mLiveHammerView.showGift(userInfo);
			}
			break;
		case "meme" :
			if(mLiveKissView != null){
				mLiveKissView.showGift(userInfo);
			}
			break;
		case "sirendaoyu" :
			if(mSeeSeaAnimationView != null){
				mSeeSeaAnimationView.showGift(userInfo);
			}
			break;
		case "liuxingyu" :
			if(mLiveMeteorShowerView !=null){
				mLiveMeteorShowerView.showGift(userInfo);
			}
			break;
		case "yanhua" :
			if(mLiveFireworkView !=null){
				mLiveFireworkView.showGift(userInfo);
			}
			break;
		case "youting" :
			if(mLiveYachtView !=null){
				mLiveYachtView.showGift(userInfo);
			}
			break;
		case "bieshu" :		
			if(mLiveVillaView != null){
				mLiveVillaView.showGift(userInfo);
			}
			break;
		case "aidehuoshan" :			
			if(mLiveVolcanoView != null){
				mLiveVolcanoView.showGift(userInfo);
			}
			break;
		}
	}


	public void destroy(){
		// Holds the class lock so this reset does not interleave with stop().
		synchronized (GiftAnimationFactory.class) {
			if(mLiveCarView!=null){
				mLiveCarView.recycle();
				mLiveCarView = null;
			}
			if(mLivePlaneView!=null){
				mLivePlaneView.recycle();
				mLivePlaneView = null;
			}
			if(mLiveMeteorShowerView!=null){
				mLiveMeteorShowerView.recycle();
				mLiveMeteorShowerView = null;
			}
			if(mLiveRingView!=null){
				mLiveRingView.recycle();
				mLiveRingView = null;
			}
			mSeeSeaAnimationView = null;
			if(mLiveKissView!=null){
				// The kiss view is stopped instead of recycled, and the sea view above is only
				// dropped.
				mLiveKissView.stop();
				mLiveKissView = null;
			}
			if(mLiveHammerView!=null){
				mLiveHammerView.recycle();
				mLiveHammerView = null;
			}
			if(mLiveFireworkView!=null){
				mLiveFireworkView.recycle();
				mLiveFireworkView = null;
			}
			if(mLiveYachtView!=null){
				mLiveYachtView.recycle();
				mLiveYachtView = null;
			}
			if(mLiveVillaView!=null){
				mLiveVillaView.recycle();
				mLiveVillaView = null;
			}
			if(mLiveVolcanoView!=null){
				mLiveVolcanoView.recycle();
				mLiveVolcanoView = null;
			}
			isDisplaying = false;
			// Clearing the reference makes playAnimation return early until setContext is called
			// again.
			mActivityWeakReference = null;
			System.gc();
		}
	}

	/**
	 * Only clears the flag; isDisplaying() can still report true while the time window since
	 * lastDisplay is open.
	 */
	public void stop(){
		synchronized (GiftAnimationFactory.class) {
			isDisplaying = false;
		}
	}

	private static class FactoryHolder{
		private static final GiftAnimationFactory instance = new GiftAnimationFactory();
	}




}
