/*
 * Implements the LiveControl contract on top of the application-wide QavsdkControl, using the
 * handler, live and user fields inherited from LiveControl. For the creator, a local
 * surface-created broadcast starts the stream push and enables the camera. A successful enable
 * then starts recording and schedules the alive report. A successful push yields a channel id,
 * which is reported to the server; checkStreamReport re-pushes or re-reports until that report
 * succeeds. Viewers call hostRequestView to subscribe to the host's big camera view. onDestroy
 * exits the room, destroys the media controllers and unregisters the receiver.
 */
package com.belvilor.android.vertical_streetdance.live.txy.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;
import com.tencent.av.TIMAvManager;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.av.sdk.AVView;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.control.LiveControl;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnCameraChangeListener;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnRoomActionListener;
import com.belvilor.android.vertical_streetdance.live.wq.st.CameraDisplay;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 腾讯播放与推拉流控制类
 */
public class TencentControl extends LiveControl {
	/**
	 * Only one remote view is requested at a time; this size fixes both request arrays and the
	 * count passed to requestViewList.
	 */
	private static final int MAX_REQUEST_VIEW_COUNT = 1;
	private QavsdkControl mQavsdkControl;
	//本地保存的请求VIEW列表
	private AVView[] mRequestViewList = null;
	/**
	 * Parallel to mRequestViewList: index 0 holds the identifier whose view sits at index 0.
	 */
	private String[] mRequestIdentifierList = null;
	private SurfaceReceiver mSurfaceReceiver;
	/**
	 * Raw channel id from the last successful push; 0 if no push has succeeded, and
	 * stopMultiStream sends it as is.
	 */
	private long mStreamChannelIdLong;
	/**
	 * Unsigned decimal form of the channel id; after a successful report it is replaced by the
	 * server's "msg" value.
	 */
	private String mStreamChannelIdStr;
	/**
	 * Set only by a successful report response; while false, checkStreamReport keeps retrying.
	 */
	private boolean mReportChannelSuccess;
	/**
	 * True after a push error with any code other than 40000415, or when mLive was null; it makes
	 * checkStreamReport push again instead of only reporting.
	 */
	private boolean mChannelTimeout;
	/**
	 * Last camera-enable result for the creator, read by SurfaceReceiver after toggling the
	 * camera.
	 */
	private int mOnOffCameraErrorCode = 0;
	private int mSwitchCameraErrorCode = 0;

	/**
	 * Both fields must be set before initControl, which uses mAvLiveActivity for the network type
	 * and receiver registration.
	 */
	public TencentControl(AvLiveActivity avLiveActivity, String sourceType) {
		mAvLiveActivity = avLiveActivity;
		mSourceType = sourceType;
		initControl();
	}


	public QavsdkControl getQavsdkControl(){
		return mQavsdkControl;
	}

	@Override
	public void initControl() {
		// The instance is shared through the application, so its room and context state outlive
		// this controller.
		mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
		mQavsdkControl.setNetType(LiveUtil.getNetWorkType(mAvLiveActivity));
		mRequestViewList = new AVView[MAX_REQUEST_VIEW_COUNT];
		mRequestIdentifierList = new String[MAX_REQUEST_VIEW_COUNT];
		mSurfaceReceiver = new SurfaceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belvilor.android.vertical_streetdance.ACTION_SURFACE_CREATED");
		// Registered with the local broadcast manager; onDestroy unregisters it with the same
		// manager.
		LocalBroadcastManager.getInstance(mAvLiveActivity).registerReceiver(mSurfaceReceiver, filter);
	}

	@Override
	public boolean hostRequestView(String identifier) {
		// Nothing is requested, and false is returned, unless a context and room exist and the
		// identifier is an endpoint in that room.
		if (mQavsdkControl == null || mQavsdkControl.getAVContext() == null
				|| mQavsdkControl.getAVContext().getRoom() == null
				|| null == mQavsdkControl.getAVContext().getRoom().getEndpointById(identifier)) {
			return false;
		}

		AVView view = new AVView();
		view.videoSrcType = AVView.VIDEO_SRC_TYPE_CAMERA;
		view.viewSizeType = AVView.VIEW_SIZE_TYPE_BIG;
		mRequestViewList[0] = view;
		mRequestIdentifierList[0] = identifier;
		mRequestViewList[0].viewSizeType = AVView.VIEW_SIZE_TYPE_BIG;

		//请求VIEW列表
		int ret = mQavsdkControl.getAVContext().getRoom().requestViewList(mRequestIdentifierList,mRequestViewList, MAX_REQUEST_VIEW_COUNT, mRequestViewListCompleteCallback);
		LogUtil.d("--------request code = " + ret);
		LogUtil.d("--------request code = " + ret);
		// A 1004 return code is forwarded to the handler as a message with that same what value.
		if(mHandler  != null && ret == 1004){
			mHandler.sendEmptyMessage(1004);
		}
		// The remote view is laid out right after the request, before the completion callback
		// fires. The callback only posts REQUEST_VIEW_SUCCESS.
		mQavsdkControl.setRemoteHasVideo(true, identifier, 0);

		// The loading view is cancelled whatever requestViewList returned.
		mHandler.sendEmptyMessage(AvLiveActivity.WHAT_DELAY_CANCEL_LOADING_VIEW);
		return true;
	}

	//请求VIEW列表结果回调
	private AVRoomMulti.RequestViewListCompleteCallback mRequestViewListCompleteCallback =
			new AVRoomMulti.RequestViewListCompleteCallback() {

				@Override
				public void OnComplete(String[] identifierList,
									   AVView[] viewList, int count, int result) {
					LogUtil.d("---------RequestViewListCompleteCallback.OnComplete, i2 = " + result);
					// The result is only logged; REQUEST_VIEW_SUCCESS is posted for any result.
					mHandler.sendEmptyMessage(AvLiveActivity.REQUEST_VIEW_SUCCESS);
				}
			};

	@Override
	public void onCreate(Context context, View contentView) {
		if(mQavsdkControl != null){
			mQavsdkControl.onCreate(context, contentView, false);
		}
	}

	@Override
	public void onResume() {
		if(mQavsdkControl != null){
			mQavsdkControl.onResume();
		}
	}

	@Override
	public void onPause() {
		if(mQavsdkControl != null){
			mQavsdkControl.onPause();
		}
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
		// The room is exited before the controllers are destroyed; any exception is logged so that
		// the receiver unregistration still gets attempted.
		try {
			if(mQavsdkControl != null){
				mQavsdkControl.exitRoom();
				mQavsdkControl.onDestroy();
			}
			if (mSurfaceReceiver != null){
				LocalBroadcastManager.getInstance(mAvLiveActivity).unregisterReceiver(mSurfaceReceiver);
			}
		}catch (Exception e){
			LogUtil.e(e);
		}
	}

	@Override
	public void setBeauty(int beautyLevel, float value) {
		// Only beauty level 3 applies, and only when the SDK reports beauty as enabled; values
		// above 9 are capped, so 12 becomes 9, while lower values pass unchanged.
		if(AVVideoCtrl.isEnableBeauty() && beautyLevel == 3){
			if (value > 9) {
				value = 9;
			}
			mQavsdkControl.getAVContext().getVideoCtrl().inputBeautyParam(value);
		}
	}

	@Override
	public void showSticker(String folder) {

	}

	@Override
	public void setMirror(boolean isMirror) {

	}

	@Override
	public void autoFocusCamera() {
		try {
			// The camera object from the video controller is cast to android.hardware.Camera and
			// focused with no callback; errors are logged.
			if (mQavsdkControl != null && mQavsdkControl.getAVContext() != null
					&& mQavsdkControl.getAVContext().getVideoCtrl().getCamera() != null) {
					((Camera) mQavsdkControl.getAVContext().getVideoCtrl().getCamera())
							.autoFocus(null);
			}
		}catch (Exception e){
			LogUtil.e(e);
		}
	}

	@Override
	public void onSwitchCamera() {
		// A nonzero immediate code clears the in-switch flag and shows a toast; a zero code means
		// the outcome arrives later in onSwitchCameraComplete.
		mSwitchCameraErrorCode = mQavsdkControl.toggleSwitchCamera();
		if(mSwitchCameraErrorCode != 0){
			mQavsdkControl.setIsInSwitchCamera(false);
			CommonUtil.showToast(mAvLiveActivity, "摄像头切换失败!", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean isAvContentAvailable() {
		return true;
	}

	@Override
	public void enterRoom(int relatin_id, boolean autoCreate) {
		if (mQavsdkControl != null) {
			mQavsdkControl.enterRoom(relatin_id, autoCreate);
		}
	}

	@Override
	public void exitRoom() {
		if (mQavsdkControl != null) {
			mQavsdkControl.exitRoom();
		}
	}

	@Override
	public void setNetType(int type) {
		if(mQavsdkControl != null){
			mQavsdkControl.setNetType(type);
		}
	}

	@Override
	public  String setFlashMode() {
		// Toggles between torch and off and returns the mode from before the toggle, so "torch"
		// returns "torch" and turns the light off; it returns "off" when no parameters exist.
		Camera.Parameters params = (Camera.Parameters) mQavsdkControl.getAVContext().getVideoCtrl()
				.getCameraPara();
		if (params == null) {
			return "off";
		}
		String flashMode = params.getFlashMode();

		if ("torch".equals(flashMode)) {
			params.setFlashMode("off");
		} else {
			params.setFlashMode("torch");
		}
		if (mQavsdkControl != null) {
			mQavsdkControl.getAVContext().getVideoCtrl().setCameraPara(params);
		}
		return flashMode;
	}


	@Override
	public void setOnRoomActionListener(final OnRoomActionListener itemAction) {
		// Also kept locally so SurfaceReceiver can call onRoomViewCreated.
		this.onRoomActionListener = itemAction;
		if (mQavsdkControl != null) {
			mQavsdkControl.setOnRoomActionListener(itemAction);
		}
	}

	@Override
	public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
		if (mQavsdkControl != null) {
			// Wraps the caller's listener: the internal handling runs first, then the result is
			// forwarded.
			mQavsdkControl.getAVVideoControl().setOnCameraChangeListener(
					new OnCameraChangeListener() {
						@Override
						public void onEnableCameraComplete(boolean opened, int result) {
							// Only the creator acts on the result. On success while not paused it
							// posts WHAT_DELAY_CANCEL_LOADING_VIEW, sets ids, starts recording and
							// posts WHAT_DELAY_ALIVE_REPORT after 10000 ms. Whatever the result, a
							// non-front camera is then switched.
							if (mUserInfo.isLiveCreater) {
								mOnOffCameraErrorCode = result;
								if(mOnOffCameraErrorCode == 0x0 && !mIsPaused){
									mHandler.sendEmptyMessage(AvLiveActivity.WHAT_DELAY_CANCEL_LOADING_VIEW);
									mQavsdkControl.setSelfId(mLive.uid);
									mQavsdkControl.setLocalHasVideo(opened, mLive.uid);
									recordVideo(true);
									if (mHandler != null) {
										mHandler.sendEmptyMessageDelayed(AvLiveActivity.WHAT_DELAY_ALIVE_REPORT, 10000);
									}
								}
								if (!currentCameraIsFront){
									onSwitchCamera();
								}
							}
							if (listener != null) {
								listener.onEnableCameraComplete(opened, result);
							}
						}

						@Override
						public void onSwitchCameraComplete(boolean opened, int result) {
							// On a nonzero result only the error code is stored; the caller's
							// listener is not notified.
							mSwitchCameraErrorCode = result;
							if (mSwitchCameraErrorCode == 0){
								currentCameraIsFront = mQavsdkControl.getIsFrontCamera();
								mQavsdkControl.setLocalHasVideo(true, mLive.uid);
								if (mHandler != null) {
									// Autofocus is requested 2000 ms after a successful switch.
									mHandler.sendEmptyMessageDelayed(AvLiveActivity.WHAT_CAMERA_AUTO_FOUCS,2000);
								}
								if (listener != null){
									listener.onSwitchCameraComplete(opened, result);
								}
								LogUtil.d("---------onSwitchCamera: "+ currentCameraIsFront);
							}
						};
					});
		}
	}

	@Override
	public void setFpsChangeListener(CameraDisplay.FpsChangeListener listener) {

	}

	@Override
	public void checkStreamReport(){
		// Once a report has succeeded this does nothing; otherwise a timed-out push is retried, or
		// just the id report is retried.
		if(!mReportChannelSuccess){
			if (mChannelTimeout) {
				pushStreamAction(true);
			}else{
				channelIdReport();
			}
		}
	}

	/**
	 * 腾讯sdk录像开始与结束
	 * @param isRecord
     */
	@Override
	public void recordVideo(boolean isRecord){
		// Only the creator records; the live room id serves as both room id and relation id.
		if(mUserInfo != null && mUserInfo.isLiveCreater){
			TIMAvManager.RoomInfo roomInfo = TIMAvManager.getInstance().new RoomInfo();
			roomInfo.setRoomId(mLive.roomId);
			roomInfo.setRelationId(mLive.roomId);
			if(isRecord){
				startRecord(roomInfo);
			}else{
				stopRecord(roomInfo);
			}
		}
	}

	private void startRecord(TIMAvManager.RoomInfo roomInfo){
		if(mLive != null){
			TIMAvManager.RecordParam recParam = TIMAvManager.getInstance().new RecordParam();
			// 设置录制文件命名参数，可以设置为wid
			if(!CommonUtil.isEmpty(mLive.wids) && StringUtil.isNotNull(mLive.wids.get(0))){
				recParam.setFilename(mLive.wids.get(0));
			}else{
				recParam.setFilename(mLive.lsid);
			}
			//	录制标识
			recParam.setClassId(0);
			//取值 true：转码，false：不转码
			recParam.setTransCode(false);
			//取值，true：截图，false：不截图
			recParam.setSreenShot(false);
			//取值，true：打水印，false：不打水印
			recParam.setWaterMark(false);
			TIMAvManager.getInstance().requestMultiVideoRecorderStart(roomInfo, recParam, new TIMCallBack() {
				@Override
				public void onError(int code, String error) {
					LogUtil.d("--------------Record error" + code + " : " + error);
				}

				@Override
				public void onSuccess() {
					LogUtil.d("-------------begin to record");

				}
			});
		}
	}

	private void stopRecord(TIMAvManager.RoomInfo roomInfo){
		TIMAvManager.getInstance().requestMultiVideoRecorderStop(roomInfo, new TIMValueCallBack<List<String>>() {
			@Override
			public void onError(int code, String desc) {
				LogUtil.d("--------------stop record error " + code + " : " + desc);
				mHandler.sendEmptyMessage(AvLiveActivity.WHAT_END_LIVE_NORMAL);
			}

			@Override
			public void onSuccess(List<String> strings) {
				// An empty file list finishes the activity directly. Otherwise the names are
				// comma-joined, so ["a","b"] becomes "a,b", and sent as WHAT_END_LIVE_NORMAL under
				// "vids". The error path sends WHAT_END_LIVE_NORMAL with no data.
				if (CommonUtil.isEmpty(strings)){
					LogUtil.d("-----stop record---files为空");
					mAvLiveActivity.finish();
				}else{
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < strings.size(); i++){
						builder.append(strings.get(i));
						builder.append(",");
					}
					// Drops the trailing comma; the list is non-empty here, so the builder holds
					// at least one comma.
					builder.delete(builder.length() - 1, builder.length());
					String record = builder.toString();
					LogUtil.d("---stop record---file:====" + record);
					Message msg = new Message();
					msg.what = AvLiveActivity.WHAT_END_LIVE_NORMAL;
					Bundle data = new Bundle(1);
					data.putString("vids", record);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	public void pushStreamAction(boolean pushStream) {
		// Non-creators do nothing. With no live data, the timeout flag is set so the next
		// checkStreamReport attempts the push again.
		if(mUserInfo != null && mUserInfo.isLiveCreater) {
			if(mLive == null){
				mChannelTimeout = true;
			}else{
				TIMAvManager.RoomInfo roomInfo = TIMAvManager.getInstance().new RoomInfo();
				roomInfo.setRoomId(mLive.roomId);
				roomInfo.setRelationId(mLive.roomId);
				if(pushStream){
					pushMultiStream(roomInfo);
				}else{
					stopMultiStream(roomInfo);
				}
			}
		}
	}

	private void pushMultiStream(TIMAvManager.RoomInfo roominfo) {
		if(mUserInfo != null) {
			TIMAvManager.StreamParam streamParam = TIMAvManager.getInstance().new StreamParam();
			// The nickname names the channel, and with a fixed suffix also describes it; output is
			// both HLS and RTMP.
			streamParam.setChannelName(mUserInfo.nickName);
			streamParam.setEncode(TIMAvManager.StreamEncode.HLS_AND_RTMP);
			streamParam.setChannelDescr(mUserInfo.nickName + "的直播");
			TIMAvManager.getInstance().requestMultiVideoStreamerStart(roominfo, streamParam, new TIMValueCallBack<TIMAvManager.StreamRes>() {
				@Override
				public void onError(int code, String desc) {
					// For example, code 40000415 leaves the flag false, so checkStreamReport only
					// retries the report, which does nothing while no channel id string exists.
					mChannelTimeout = code != 40000415;
					LogUtil.d("----------------pushMultiStreams onError " + code + " : " + desc);
				}

				@Override
				public void onSuccess(TIMAvManager.StreamRes streamRes) {
					mChannelTimeout = false;
					mStreamChannelIdLong = streamRes.getChnlId();
					try {
						// A negative id is read as unsigned 64-bit by adding 2^64, so -1 becomes
						// "18446744073709551615". A non-negative id is converted as is below.
						if (mStreamChannelIdLong < 0 ){
							BigInteger bigInteger = BigInteger.valueOf(mStreamChannelIdLong);
							mStreamChannelIdStr = String.valueOf(bigInteger.add(BigInteger.ZERO.flipBit(64)));
						}
					}catch (Exception e){
						LogUtil.e(e);
					}
					// Non-negative ids are converted directly; negative ones were already set in
					// the try block.
					if (mStreamChannelIdLong >= 0){
						mStreamChannelIdStr = String.valueOf(mStreamChannelIdLong);
					}
					// Every successful push triggers a report of the new id.
					channelIdReport();
					LogUtil.d("-----------------pushMultiStreams channelid: " + mStreamChannelIdLong + " flipBit: "  + mStreamChannelIdStr);
				}
			});
		}
	}

	private void stopMultiStream(TIMAvManager.RoomInfo roominfo) {
		// The stop request carries only the last stored channel id.
		List<Long> myList = new ArrayList<>();
		myList.add(mStreamChannelIdLong);
		TIMAvManager.getInstance().requestMultiVideoStreamerStop(roominfo, myList, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				LogUtil.d("-----------stopMultiStream.onError: " + code + " : " + desc);
			}

			@Override
			public void onSuccess() {
				LogUtil.d("-----------stopMultiStream.onSuccess()");
			}
		});
	}

	/**
	 * Synchronized on this instance so push callbacks and checkStreamReport do not overlap; it
	 * does nothing until a channel id string exists.
	 */
	private synchronized void channelIdReport() {
		if (mStreamChannelIdStr != null) {
			new JSONObjectRequestWrapper(){
				@Override
				protected String generalUrl() {
					ParamBuilder pb = new ParamBuilder();
					pb.append("lsid", mLive.lsid);
					pb.append("channelId", mStreamChannelIdStr);
					return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().CHANNELID_REPORT);
				}

				@Override
				protected void onSuccess(JSONObject data) {
					// Success is recorded only when the response has "msg"; a response without it
					// leaves the flag unchanged, so checkStreamReport retries.
					if (data != null && data.has("msg")) {
						try {
							mReportChannelSuccess = true;
							mStreamChannelIdStr = data.getString("msg");
							LogUtil.d("-------channelIdReport.onSuccess-------- " + mStreamChannelIdStr);
						} catch (Exception e) {
							LogUtil.e(e);
						}
					}
				}

				@Override
				protected void onError(int ret, VolleyError error) {
					// Request and auth failures both clear the flag so the next checkStreamReport
					// retries the report.
					mReportChannelSuccess = false;
				}

				@Override
				protected void onAuthFailure(int error) {
					mReportChannelSuccess = false;
				}
			}.start(Request.Method.POST);
		}
	}

	private class SurfaceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d("---------onReceive action = " + action);

			// This is the only action in the registered filter; pushStreamAction itself acts only
			// for the creator.
			if (action.equals("com.belvilor.android.vertical_streetdance.ACTION_SURFACE_CREATED")) {
				LogUtil.d("---------initTIMGroup groupId" + mLive.chatroomId);
				pushStreamAction(true);
				if (mUserInfo.isLiveCreater) {
					// Checks the last stored enable result; a nonzero value clears the on/off flag
					// so the camera can be toggled again.
					mQavsdkControl.toggleEnableCamera();
					if (mOnOffCameraErrorCode != 0x0) {
						mQavsdkControl.setIsInOnOffCamera(false);
					}
				}

				if(onRoomActionListener != null){
					// The room-view callback fires for every user, creator or viewer.
					onRoomActionListener.onRoomViewCreated();
				}
			}
		}
	}
}
