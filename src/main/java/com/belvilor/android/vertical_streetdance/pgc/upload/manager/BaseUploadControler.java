/*
 * Base for controllers that keep a queue of items, a Handler and the current BaseResuambleUpload.
 * start hands off to startUpload, and stop cancels the current upload. Handler changes are passed
 * on to that upload when it exists. getOssClient builds the OSS client from STS data.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.manager;

import android.content.Context;
import android.os.Handler;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.belvilor.android.framework.store.model.STSData;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUploadControler<T> extends ABCUploadControler<T> {

	public BaseResuambleUpload  resuambleUpload;

	public List<T> list;

	public T uploadObject;
	
	public Handler handler;

	public BaseUploadControler() {
		// The list is created here, so setList and addContent never see a null list.
		list=new ArrayList<>();
	}

	@Override
	public void start() {
		startUpload();
	}

    /**
     * 功能：stop and cancel task.
     */
	@Override
	public void stop() {
		if (resuambleUpload!=null) {
			resuambleUpload.stopUpload();
		}
	}

	/**
	 * start uploading
	 */
	public abstract void startUpload();

	/**
	 * get osscient for resuamble file upload
	 * @param context
	 * @param stsData
     * @return
     */
	public OSS getOssClient(Context context, STSData stsData){
		OSSCredentialProvider credentialProvider = new STSGetter(stsData);
		OSSLog.enableLog();
		OSSLog.logD("enbaleLog");
		// Ten-second connect and socket timeouts with one retry; the endpoint is the STS host over
		// https.
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(10 * 1000); // 连接超时
		conf.setMaxErrorRetry(1); // 失败后最大重试次数
		conf.setSocketTimeout(10 * 1000); // socket超时
		return new OSSClient(context, "https://" + stsData.getHost(), credentialProvider, conf);
	}
	public abstract void startResuambleUpload(STSData stsData);

	@Override
	public void releaseHandler() {
		handler = null;
		if (resuambleUpload != null) {
			resuambleUpload.releaseHandler();
		}
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = null;
		this.handler = handler;
		// Only an upload that exists at this moment gets the handler.
		if (resuambleUpload != null) {
			resuambleUpload.setHandler(handler);
		}
	}

	@Override
	public void setList(List<T> list) {
		// Appends to the queue instead of replacing it; a null argument makes addAll throw.
		this.list.addAll(list);
	}

    /**
     * send handler
     * @param what
     * @param t
     */
	public abstract void sendHandler(int what,T t);

	public  void addContent(T content){
		if (content!=null) {
            list.add(content);
        }
	}

	
	
}
