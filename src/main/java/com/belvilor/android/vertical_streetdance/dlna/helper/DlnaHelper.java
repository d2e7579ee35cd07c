/*
 * Singleton that casts a video URL to a chosen DLNA renderer through the control point of
 * AndroidUpnpService. Each control method looks up a service on the device of mTargetDeviceItem:
 * ConnectionManager for connect, AVTransport for the rest. It then executes an action callback,
 * most of them handed mHandle, a main-looper Handler whose message codes chain the next step: code
 * 2 calls setAvURL, code 3 sends Play and starts the 500 ms position poll under code 13, and code
 * 24 passes progress to the DlnaControlListener. MySerceConnection sets upnpService when the
 * Android service binds, so control calls need both it and a target first. releaseUpnpServer tears
 * everything down and drops the singleton.
 */
package com.belvilor.android.vertical_streetdance.dlna.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.dlna.cling.android.AndroidUpnpService;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Device;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.meta.Service;
import com.belvilor.android.vertical_streetdance.dlna.cling.model.types.UDAServiceType;
import com.belvilor.android.vertical_streetdance.dlna.content.DeviceItem;
import com.belvilor.android.vertical_streetdance.dlna.dmc.GetPositionInfoCallback;
import com.belvilor.android.vertical_streetdance.dlna.dmc.GetProtocolInfoCallback;
import com.belvilor.android.vertical_streetdance.dlna.dmc.GetTransportInfoCallback;
import com.belvilor.android.vertical_streetdance.dlna.dmc.PauseCallback;
import com.belvilor.android.vertical_streetdance.dlna.dmc.PlayerCallback;
import com.belvilor.android.vertical_streetdance.dlna.dmc.SeekCallback;
import com.belvilor.android.vertical_streetdance.dlna.dmc.SetAVTransportURIActionCallback;
import com.belvilor.android.vertical_streetdance.dlna.dmc.StopCallback;
import com.belvilor.android.vertical_streetdance.dlna.listener.DeviceAdOrRemLis;
import com.belvilor.android.vertical_streetdance.dlna.listener.DeviceRegistryListener;
import com.belvilor.android.vertical_streetdance.dlna.ui.DevicesPopupWindow;
import com.belvilor.android.vertical_streetdance.dlna.util.DlnaUtils;

import java.util.ArrayList;
import java.util.List;

public class DlnaHelper {

	/**
	 * Created lazily by getInstance and set back to null by releaseUpnpServer, so the next
	 * getInstance builds a fresh helper.
	 */
	private static DlnaHelper mInstance;
	public DeviceItem mTargetDeviceItem;// 最终要选择的设备
	private DevicesPopupWindow mDevicesPopupWindow;
	private DeviceRegistryListener mRegistryListener;
	private MySerceConnection mServiceConnection;
	/**
	 * Read by the code 13 poll, which stops rescheduling itself while this is true; nothing in
	 * this class assigns it.
	 */
	public static boolean isExit = false;
	/**
	 * Set true by connect and false by every stop call, including the stop at the start of
	 * connect.
	 */
	public static boolean isShooting = false;
	private DlnaControlListener mDlnaControlListener;
	private ProgressDialog mProgressDialog;
	/**
	 * Must be set, together with metaData, before setAvURL runs, which sends both as the transport
	 * URI and its metadata.
	 */
	public String mPlayUrl;
	public String metaData;
	/**
	 * Passed unchanged to SetAVTransportURIActionCallback; nothing in this class changes it.
	 */
	private int controlType = 1;
	private long currentVolume = 0;//当前音量
	public boolean isGetNoMediaPlay = false;
	public boolean isMute = false;
	private boolean threadGetState = false;
	private boolean mCheckVideoPlay = false;
	
	/**
	 * 搜索到的设备
	 */
	public List<DeviceItem> mDeviceItems = new ArrayList<DeviceItem>();
	/**
	 * 搜索服务
	 */
	public AndroidUpnpService upnpService;

	/**
	 * 获取DlnaHelper静态实例
	 * 
	 * @return DlnaHelper
	 */
	public static DlnaHelper getInstance() {
		if (mInstance == null) {
			mInstance = new DlnaHelper();
		}
		return mInstance;
	}

	/**
	 * 开始连接设备
	 */
	public void connect() {
		// Stops any earlier session on the current target first; that clears isShooting, so it is
		// set true only afterwards.
		stop();
		isShooting = true;
		showProgress("连接中，请稍后...");
		try {
			// A null target or an unbound upnpService throws here and ends in the catch below,
			// which only prints the trace.
			Device device = mTargetDeviceItem.getDevice();
			Service service = device.findService(new UDAServiceType(
					"ConnectionManager"));
			if (service != null) {
				// Asks the renderer about video/mp4 support; the callback gets the control point
				// and mHandle.
				upnpService.getControlPoint().execute(
						new GetProtocolInfoCallback(service, upnpService.getControlPoint(), "video/mp4", mHandle));
			} else {
				LogUtil.d("connect fail");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 开始播放
	 */
	public void play() {
		try {
			Device device = mTargetDeviceItem.getDevice();
			Service service = device.findService(new UDAServiceType(
					"AVTransport"));
			if (service != null) {
				Log.e("start connect", "start connect");
				// Normally reached from handler code 3, after the transport URI step.
				upnpService.getControlPoint().execute(
						new PlayerCallback(service, mHandle));
			} else {
				Log.e("null", "null");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * seekBar 跳转
	 * 
	 * @param position
	 */
	public void seekBarPosition(long position) {
		try {
			Device device = mTargetDeviceItem.getDevice();
			Log.e("control action", "seekBarPosition");
			Service service = device.findService(new UDAServiceType(
					"AVTransport"));
			// The position is turned into a time string by DlnaUtils.secToTime before it goes to
			// SeekCallback.
			String seekTime = DlnaUtils.secToTime(position);
			if (service != null) {
				upnpService.getControlPoint().execute(
						new SeekCallback(WaquApplication.getInstance().getTopActivity(), service, seekTime, mHandle));
			} else {
				Log.e("null", "null");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取播放状态
	 */
	public void getTransportInfo(boolean isPlay) {
		try {
			Device device = mTargetDeviceItem.getDevice();
			Service service = device.findService(new UDAServiceType(
					"AVTransport"));
			if (service != null) {
				// Called with isPlay false from code 1 after a successful connect.
				upnpService.getControlPoint().execute(
						new GetTransportInfoCallback(service, mHandle, isPlay, 3));
			} else {
				LogUtil.d("getTransportInfo fail");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取播放进度
	 */
	public void getPositionInfo() {
		try {
			Device device = mTargetDeviceItem.getDevice();
			Service service = device.findService(new UDAServiceType(
					"AVTransport"));
			if (service != null) {
				// Run on each tick of the code 13 poll, every 500 ms while the poll lives.
				upnpService.getControlPoint().execute(
						new GetPositionInfoCallback(service, mHandle, WaquApplication.getInstance().getTopActivity()));
			} else {
				LogUtil.d("getPositionInfo fail");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setPlayErrorMessage() {
		Intent intent = new Intent();
		// Sent from the current top Activity; code 22 is the only caller.
		intent.setAction("com.zxt.droiddlna.action.video.connect.error");
		WaquApplication.getInstance().getTopActivity().sendBroadcast(intent);
	}

	/**
	 * 停止获取播放进度
	 */
	private void stopGetPosition() {
		Message msg = new Message();
		msg.what = 13;
		// arg1 = 1 makes case 13 treat this message as a stop request instead of a poll tick.
		msg.arg1 = 1;
		mHandle.sendMessage(msg);
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread, where the dialog and
	 * listener calls are made; each case is keyed by msg.what.
	 */
	private Handler mHandle = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			LogUtil.d("播放进度 = " + msg.what);
			switch (msg.what) {
			case 0:
				// Drops every pending message, the 500 ms poll included, before the renderer is
				// told to stop.
				removeCallbacksAndMessages(null);
				stop();
				Analytics.getInstance().event("aire", "type:kAirPlaySendFaild");
				disProgress();
				if(mDlnaControlListener != null){
					mDlnaControlListener.connectFail();
				}

				break;
			case 1:
				Analytics.getInstance().event("aire", "type:kAirPlaySendSuccess");
				if(mDlnaControlListener != null){
					mDlnaControlListener.connectSuc();
				}
				// After connectSuc, queries the transport state with isPlay false.
				getTransportInfo(false);
				break;
			case 2:
				setAvURL();
				break;
			case 3:
				// The poll starts 500 ms after Play is sent, and each tick in case 13 schedules
				// the next.
				sendEmptyMessageDelayed(13, 500);
				play();
				break;
			case 15:
				disProgress();
				break;
			case 16:
				disProgress();
				break;
			case 17:
				disProgress();
				if(mDlnaControlListener != null){
					mDlnaControlListener.playFail();
				}
				break;
			case 25:
				mCheckVideoPlay = true;
				break;
			case 22:
				disProgress();
				setPlayErrorMessage();
				// This posts a 13 with arg1 = 1, which case 13 treats as a stop request and
				// clears the pending poll.
				stopGetPosition();
				break;
			// 从设备获取播放进度
			case 13:
				if (msg.arg1 == 1) {
					// A stop request clears any queued tick and is not itself rescheduled.
					removeMessages(13);
					break;
				}
				getPositionInfo();
				// Besides a stop request, isExit is the only flag that breaks the self-rescheduling 500 ms loop.
				if (!isExit) {
					sendEmptyMessageDelayed(13, 500);
				}
				break;
			case 24:
				// Both values arrive as strings in the message Bundle and are turned into ints by
				// DlnaUtils.getRealTime.
				int duration = DlnaUtils.getRealTime(msg.getData().getString("duration"));
				int progress = DlnaUtils.getRealTime(msg.getData().getString("progress"));
				// Equal nonzero values cancel the poll: duration 120 with progress 120 stops it,
				// while 0 for either keeps it running.
				if(duration !=0 && progress !=0 && duration == progress){
					removeMessages(13);
				}
				if(duration !=0 && progress !=0 && duration != progress){
					// The connecting dialog is hidden once real progress below the duration is
					// reported.
					disProgress();
				}
				if(mDlnaControlListener != null){
					// The listener gets both values in every case, zeros included.
					mDlnaControlListener.getProgress(duration, progress);
				}
				break;
			}
		};
	};
	String relTime;
	int currentPlayPosition;
	/**
	 * 新设置AVTransportURL
	 */
	public void setAvURL() {
		// Posting to the main looper keeps the dialog on the UI thread even when setAvURL is
		// called from another thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				showProgress("连接中，请稍后...");
			}
		});
		try {
			Device device = mTargetDeviceItem.getDevice();
			Service service = device.findService(new UDAServiceType(
					"AVTransport"));
			if (service != null) {
				upnpService.getControlPoint().execute(
						new SetAVTransportURIActionCallback(service, mPlayUrl, metaData, mHandle,  controlType));
			} else {
				Log.e("null", "null");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 暂停视频
	 */
	public void pause() {
		try {
			Device device = mTargetDeviceItem.getDevice();
			Service service = device.findService(new UDAServiceType(
					"AVTransport"));
			if (service != null) {
				// PauseCallback gets no handler, so no message comes back to mHandle for a pause.
				upnpService.getControlPoint().execute(
						new PauseCallback(service));
			} else {
				Log.e("null", "null");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 显示设备列表
	 * 
	 * @param context
	 * @param url
	 */
	public void showDevices(Context context, String url, DlnaChooseDeviceListener chooseDeviceListener) {
		Analytics.getInstance().event("aire", "type:kAirPlayLogOpenList");
		// Any open device list is dismissed first, so only one is on screen at a time.
		if(mDevicesPopupWindow != null){
			mDevicesPopupWindow.disMiss();
		}
		// The registry listener forwards device events to whichever window this field holds.
		mDevicesPopupWindow = new DevicesPopupWindow(context, chooseDeviceListener);
		mDevicesPopupWindow.showDialog();
	}
	
	public void missDevicePopView(){
		if(mDevicesPopupWindow != null){
			mDevicesPopupWindow.disMiss();
		}
	}

	/**
	 * 停止视频投屏播放
	 */
	public void stop() {
		// Cleared even when no target is set.
		isShooting = false;
		if (mTargetDeviceItem != null) {
			try {
				Device device = mTargetDeviceItem.getDevice();
				Service service = device.findService(new UDAServiceType(
						"AVTransport"));
				// Any exception here, such as from an unbound upnpService, is only printed.
				upnpService.getControlPoint()
						.execute(
								new StopCallback(service));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 获得RegistryListener
	 * 
	 * @param lis
	 * @return
	 */
	public DeviceRegistryListener getRegistryListener(DeviceAdOrRemLis lis) {
		// Built once and reused; later calls return the same listener.
		if (mRegistryListener == null) {
			// Device events go to the list shown now, as showDevices builds a new one each time.
			mRegistryListener = new DeviceRegistryListener(new DeviceAdOrRemLis() {
				@Override
				public void deviceAdd(DeviceItem deviceItem) {
					if (mDevicesPopupWindow != null) {
						mDevicesPopupWindow.deviceAdd(deviceItem);
					}
				}

				@Override
				public void deviceRem(DeviceItem deviceItem) {
					if (mDevicesPopupWindow != null) {
						mDevicesPopupWindow.deviceRem(deviceItem);
					}
				}
			});
		}
		return mRegistryListener;
	}

	/**
	 * 给Registry添加监听
	 */
	public void addRegistryListener() {
		// Does nothing until getRegistryListener or getServiceConnection has built the listener.
		if (mRegistryListener != null) {
			upnpService.getRegistry().addListener(mRegistryListener);
		}
	}

	/**
	 * 释放Upnp服务
	 */
	public void releaseUpnpServer() {
		// The renderer is stopped first, while upnpService and the target are still set.
		stop();
		mDeviceItems.clear();
		if (mDevicesPopupWindow != null) {
			mDevicesPopupWindow = null;
		}
		if (upnpService != null) {
			// The registry is shut down before the listener is removed; upnpService stays set
			// through both steps and is cleared only after.
			upnpService.getRegistry().shutdown();
		}
		if (upnpService != null) {
			upnpService.getRegistry().removeListener(mRegistryListener);
		}
		if (upnpService != null) {
			upnpService = null;
		}
		// Unbinding a connection that is no longer bound is ignored.
		if (mServiceConnection != null) {
			try {
				WaquApplication.getInstance().unbindService(mServiceConnection);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		if (mDevicesPopupWindow != null) {
			mDevicesPopupWindow = null;
		}
		if (mServiceConnection != null) {
			mServiceConnection = null;
		}
		if (mRegistryListener != null) {
			mRegistryListener = null;
		}
		// Clears pending messages, the poll included; getHandler returns null from here on.
		mHandle.removeCallbacksAndMessages(null);
		mHandle = null;
		mInstance = null;
	}

	/**
	 * resume Registry
	 */
	public void resume() {
		if (upnpService != null) {
			// Does nothing while upnpService is not bound.
			upnpService.getRegistry().resume();
		}
	}

	/**
	 * 获得ServiceConnection
	 * 
	 * @param deviceListener
	 * @return
	 */
	public MySerceConnection getServiceConnection(DeviceAdOrRemLis deviceListener) {
		if (mServiceConnection == null) {
			// Created once around the shared mDeviceItems list, so the connection clears the same
			// list object this helper exposes.
			mServiceConnection = new MySerceConnection(getRegistryListener(deviceListener), mDeviceItems);
		}
		return mServiceConnection;
	}

	/**
	 * 刷新设备
	 */
	public void refreshDevices() {
		if (upnpService != null) {
			// The local list and the registry are both emptied before the new search, so found
			// devices are added afresh.
			mDeviceItems.clear();
			upnpService.getRegistry().removeAllRemoteDevices();
			upnpService.getControlPoint().search();
		}
	}
	
	public interface DlnaChooseDeviceListener{
		void chooseDevice();
	}
	
	/**
	 * This class calls only connectSuc, connectFail, playFail and getProgress.
	 */
	public interface DlnaControlListener{
		void setUrlSuc();
		void setUrlFail();
		void playSuc();
		void playFail();
		void connectSuc();
		void connectFail();
		void getProgress(int duration, int progress);
	}
	
	public void setDlnaControlListener(DlnaControlListener dlnaControlListener){
		this.mDlnaControlListener = dlnaControlListener;
	}
	
	/**
	 * 返回主线程Handler
	 */
	public Handler getHandler() {
		// Null after releaseUpnpServer.
		return mHandle != null ? mHandle : null;
	}
	/**
	 * 显示ProgressDialog
	 * 
	 * @param msg
	 */
	public void showProgress(String msg) {
		// A dialog that is not showing is rebuilt on the current top Activity with the new text.
		// A dialog that is already showing only has its text updated.
		if (mProgressDialog == null || !mProgressDialog.isShowing())
            mProgressDialog = MProgressDialog.dialog(WaquApplication.getInstance().getTopActivity(), msg);
        else {
        	mProgressDialog.setMessage(msg);
        }
	}
	/**
	 * 隐藏ProgressDialog
	 */
	public void disProgress() {
		// Dismisses without clearing the field; showProgress builds a new dialog next time, since
		// this one is no longer showing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}


}
