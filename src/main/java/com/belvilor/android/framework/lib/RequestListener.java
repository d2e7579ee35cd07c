package com.belvilor.android.framework.lib;

/**
 * 请求完成回调：code 为 200 时 result 为返回内容，失败时为错误码且 result 为 null
 */
public abstract class RequestListener {

	public abstract void onComplete(int code, String result);
}
