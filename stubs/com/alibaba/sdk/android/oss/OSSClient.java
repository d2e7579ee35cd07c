// Stand-in for the Alibaba OSS SDK (not available here): a small working store that asks its credential provider
// for the token before each upload and refuses an expired one, copies each upload to
// <files dir>/oss/<bucket>/<object>, reports progress, then posts the request's callbackBody (with ${bucket},
// ${object} and ${size} filled in) to its callbackUrl and answers with that server's reply, as OSS does.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class OSSClient implements OSS {

    private final File root;
    private final ClientConfiguration conf;
    private final OSSCredentialProvider credentialProvider;

    /**
     * The endpoint is ignored; uploads go to local files instead of the OSS endpoint that the real
     * client talks to.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.root = new File(context.getFilesDir(), "oss");
        this.conf = conf;
        this.credentialProvider = credentialProvider;
    }

    @Override
    public OSSAsyncTask asyncResumableUpload(final ResumableUploadRequest request,
            final OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> callback) {
        final OSSAsyncTask task = new OSSAsyncTask();
        task.start(new Runnable() {
            @Override
            public void run() {
                ResumableUploadResult result;
                try {
                    if (credentialProvider.getFederationToken().getExpiration() <= System.currentTimeMillis() / 1000) {
                        throw new ServiceException("SecurityTokenExpired: the security token has expired");
                    }
                    long size = store(request, task);
                    result = new ResumableUploadResult(callBack(request, size));
                } catch (ClientException e) {
                    callback.onFailure(request, e, null);
                    return;
                } catch (ServiceException e) {
                    callback.onFailure(request, null, e);
                    return;
                }
                callback.onSuccess(request, result);
            }
        });
        return task;
    }

    /**
     * Copies the whole file in one pass and keeps no checkpoint, so a new attempt always starts at
     * byte zero. The SDK's resumable upload sends the file in parts and can resume from its
     * record.
     */
    private long store(ResumableUploadRequest request, OSSAsyncTask task) throws ClientException {
        File source = new File(request.getUploadFilePath());
        File target = new File(new File(root, request.getBucketName()), request.getObjectKey());
        target.getParentFile().mkdirs();
        OSSProgressCallback<ResumableUploadRequest> progress = request.getProgressCallback();
        long total = source.length();
        long done = 0;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (task.isCanceled()) {
                    throw new ClientException("upload canceled");
                }
                out.write(buffer, 0, n);
                done += n;
                if (progress != null) {
                    progress.onProgress(request, done, total);
                }
            }
        } catch (IOException e) {
            throw new ClientException(e);
        }
        return done;
    }

    private String callBack(ResumableUploadRequest request, long size) throws ServiceException {
        Map<String, String> param = request.getCallbackParam();
        String url = param == null ? null : param.get("callbackUrl");
        if (url == null || url.isEmpty()) {
            return null;
        }
        // Only ${bucket}, ${object} and ${size} are filled in here; other variables the service
        // knows, such as ${etag}, stay as written.
        String body = param.get("callbackBody") == null ? "" : param.get("callbackBody");
        body = body.replace("${bucket}", request.getBucketName())
                .replace("${object}", request.getObjectKey()).replace("${size}", String.valueOf(size));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(conf.connectionTimeout);
            connection.setReadTimeout(conf.socketTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            if (connection.getResponseCode() >= 300) {
                throw new ServiceException("callback failed: HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, n);
                }
            }
            return reply.toString("UTF-8");
        } catch (IOException e) {
            throw new ServiceException("callback failed: " + e);
        }
    }
}
