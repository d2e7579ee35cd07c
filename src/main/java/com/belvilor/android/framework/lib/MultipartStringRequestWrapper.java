package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 以 multipart/form-data 提交 POST 参数和 getFileUploads 给出的文件，应答按原文回调
 */
public abstract class MultipartStringRequestWrapper extends StringRequestWrapper {

	private static final String BOUNDARY = "----MultipartBoundary" + System.currentTimeMillis();

	/** 要上传的文件，key 为表单字段名，默认没有文件 */
	public Map<String, File> getFileUploads() {
		return null;
	}

	@Override
	Request<String> createRequest(int method, String url, final ArrayMap<String, String> params) {
		final Map<String, File> files = getFileUploads();
		return new WrapperRequest(method, url, params) {
			@Override
			public String getBodyContentType() {
				return "multipart/form-data; boundary=" + BOUNDARY;
			}

			@Override
			public byte[] getBody() {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					if (params != null) {
						for (Map.Entry<String, String> param : params.entrySet()) {
							writePart(out, "name=\"" + param.getKey() + "\"\r\n", param.getValue().getBytes("UTF-8"));
						}
					}
					if (files != null) {
						for (Map.Entry<String, File> file : files.entrySet()) {
							writePart(out, "name=\"" + file.getKey() + "\"; filename=\"" + file.getValue().getName()
									+ "\"\r\nContent-Type: application/octet-stream\r\n", FileUtils.readFileToByteArray(file.getValue()));
						}
					}
					out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				return out.toByteArray();
			}
		};
	}

	private static void writePart(ByteArrayOutputStream out, String disposition, byte[] data) throws IOException {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; " + disposition + "\r\n").getBytes("UTF-8"));
		out.write(data);
		out.write("\r\n".getBytes("UTF-8"));
	}
}
