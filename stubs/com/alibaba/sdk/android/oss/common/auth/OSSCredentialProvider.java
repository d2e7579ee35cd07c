// Stand-in for the Alibaba OSS SDK (not available here): where the client gets its credentials, before each request.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {

    OSSFederationToken getFederationToken();
}
