package com.belvilor.android.framework;

import com.belvilor.android.framework.update.UpdateService;

/**
 * 框架服务管理，Application.onCreate 中初始化
 */
public class ServiceManager {

	private static UpdateService updateService;

	public static void init(Application application) {
		updateService = new UpdateService(application);
	}

	public static UpdateService getUpdateService() {
		return updateService;
	}
}
